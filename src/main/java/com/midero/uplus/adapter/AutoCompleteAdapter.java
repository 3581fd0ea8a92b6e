/*
 * Feeds an autocomplete dropdown from a list of strings. mOriginalValues holds the full list given
 * at construction, and mObjects holds the latest filter result. getMobject falls back to the full
 * list until a filter result has been published. ArrayFilter computes matches in performFiltering,
 * and publishResults swaps mObjects and notifies observers. The listener is only stored and
 * returned for callers.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.midero.uplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * Null until the first publishResults.
	 */
	private List<String> mObjects;
	private final Object mLock = new Object();
	private ArrayFilter mFilter;
	private List<String> mOriginalValues;
	/**
	 * Maximum number of prefix matches returned; 0 or less means no cap.
	 */
	private int maxMatch = 2;
	/**
	 * Caps the result for an empty prefix when positive. Nothing in this class changes it, so an
	 * empty prefix yields the whole list.
	 */
	private int maxLength = -1;
	AutoCompleteListener listener;

	public AutoCompleteAdapter(Context c, List<String> list) {
		context = c;
		this.mOriginalValues = list;
	}

	/**
	 * The third argument sets maxMatch.
	 */
	public AutoCompleteAdapter(Context c, List<String> list, int maxMathc) {
		context = c;
		this.mOriginalValues = list;
		maxMatch = maxMathc;
	}

	public AutoCompleteListener getListener() {
		return listener;
	}

	public void setListener(AutoCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public Filter getFilter() {
		// Created lazily, and then the same filter is reused.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	public List<String> getMobject() {
		return mObjects == null ? mOriginalValues : mObjects;
	}

	@Override
	public int getCount() {
		return getMobject().size();
	}

	@Override
	public Object getItem(int position) {
		return getMobject().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.simple_list_item_for_autocomplete, null);
			holder.tv = (TextView) convertView.findViewById(R.id.list_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String value = getMobject().get(position);
		holder.tv.setText(value);
		return convertView;
	}

	public List<String> getAllItems() {
		return mOriginalValues;
	}

	class ViewHolder {
		TextView tv;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// For an empty or null prefix the result is a new copy of the original list, never the
			// list itself.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					Log.i("tag", "mOriginalValues.size=" + mOriginalValues.size());
					ArrayList<String> list;
					if (maxLength > 0) {
						list = new ArrayList<String>();
						for (int i = 0; i < maxLength && i < mOriginalValues.size(); i++) {
							list.add(mOriginalValues.get(i));
						}
					} else {
						list = new ArrayList<String>(mOriginalValues);
					}

					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching ignores case because both sides are lower-cased with the default
				// locale; a value matches when it starts with the prefix.
				String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

				final List<String> values = mOriginalValues;
				final int count = values.size();

				final ArrayList<String> newValues = new ArrayList<String>(count);

				for (int i = 0; i < count; i++) {
					final String value = values.get(i);
					final String valueText = value.toLowerCase(Locale.getDefault());

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					}
					// Stops once maxMatch matches are found. For example, with maxMatch 2, prefix
					// "ab" and values ab1, ab2, ab3, the loop stops after ab2 and returns [ab1,
					// ab2].
					if (maxMatch > 0 && newValues.size() > maxMatch - 1) {
						break;
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// noinspection unchecked
			mObjects = (List<String>) results.values;
			// With no matches, observers are told the data is invalid instead of merely changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	public interface AutoCompleteListener {

		void onItemRemove(String account);

		void onSelected(String account);

		void onClear();
	}
}
