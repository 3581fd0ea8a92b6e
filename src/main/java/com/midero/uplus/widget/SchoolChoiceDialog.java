/*
 * Shows a wheel of schools inside a CommonDialog with cancel and confirm buttons and a search
 * field. Typing filters the full list by substring of the school name into a reused cache list and
 * reloads the wheel with it. When nothing matches, the cache holds a single placeholder entry with
 * id 0. currentSchool follows the wheel and resets to the first entry on every reload, and confirm
 * passes it to the OnSchoolSelectedListener before dismissing.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midero.uplus.R;
import com.midero.uplus.model.School;
import com.midero.uplus.widget.wheel.OnWheelChangedListener;
import com.midero.uplus.widget.wheel.WheelView;
import com.midero.uplus.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SchoolChoiceDialog extends CommonDialog {
	private List<School> schools;
	private OnSchoolSelectedListener schoolListener;
	private School currentSchool;
	private EditText searchText;
	private View searchView;
	private WheelView wheelView;
	private ArrayWheelAdapter<School> wheelAdapter;
	private List<School> cacheSchools;

	/**
	 * Counts the full list given to the constructor or setSchools, not the filtered list on the
	 * wheel.
	 */
	public int getSchoolCount() {
		return schools == null ? 0 : schools.size();
	}

	/**
	 * init runs right after the list is stored, because the adapter and the first currentSchool
	 * are built from it.
	 */
	public SchoolChoiceDialog(Context context, List<School> schools) {
		super(context, null,
				new String[] { context.getString(R.string.cancel_button_str),
						context.getString(R.string.sure_button_str) },
				1);
		this.schools = schools;
		init();
	}

	/**
	 * Replaces the full list and reloads the wheel with it, which drops any filtered view; the
	 * search text is left as it is.
	 */
	public void setSchools(List<School> schools) {
		this.schools = schools;
		changeWheelView(this.schools);
	}

	public void setOnSchoolSelectedListener(OnSchoolSelectedListener listener) {
		this.schoolListener = listener;
	}

	private void init() {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.school_choice_layout, null);
		searchView = rootView.findViewById(R.id.search_button);
		searchText = (EditText) rootView.findViewById(R.id.search_text);
		searchText.addTextChangedListener(textWatcher);
		wheelView = (WheelView) rootView.findViewById(R.id.wheel_view);
		wheelView.setCyclic(false);
		wheelView.setVisibleItems(5);
		wheelAdapter = new ArrayWheelAdapter<School>(context, schools);
		wheelView.setViewAdapter(wheelAdapter);
		wheelView.showRightGreenBar = true;
		// With no schools there is no selection, so confirming would report null.
		currentSchool = (schools == null || schools.isEmpty()) ? null : schools
				.get(0);
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps the reported selection and the adapter's highlighted index in step as the
				// wheel turns.
				currentSchool = wheelAdapter.getItemObject(newValue);
				wheelAdapter.setCurrentSelect(newValue);
			}
		});
		this.setRightBtnTextColor(context.getResources().getColor(
				R.color.app_green));
		this.setContentView(rootView);
		searchView.setOnClickListener(this);
		this.setOnDialogButtonClickListener(dialogListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == searchView) {
		}
	}

	private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {

		@Override
		public void onRightButtonClick(Object tag) {
			// Confirm reports whatever the wheel last held, which can be the placeholder entry
			// after a search with no matches, or null for an empty list.
			if (schoolListener != null) {
				schoolListener.onSchoolSelected(currentSchool);
			}
			dismiss();
		}

		@Override
		public void onLeftButtonClick(Object tag) {
			dismiss();
		}

		@Override
		public void onDialogDismiss(Object tag) {

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The cache list is reused across keystrokes instead of being reallocated. For
			// example, text found in two names leaves those two schools, and text found in no name
			// leaves only the placeholder.
			if (cacheSchools == null) {
				cacheSchools = new ArrayList<School>();
			} else {
				cacheSchools.clear();
			}
			for (School school : schools) {
				if (school.name.contains(s)) {
					cacheSchools.add(school);
				}
			}
			if (cacheSchools.isEmpty()) {
				School otherScholl = new School();
				otherScholl.id = 0;
				otherScholl.name = context.getString(R.string.other_school);
				cacheSchools.add(otherScholl);
			}
			changeWheelView(cacheSchools);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The adapter is detached and set again after its items change, and the wheel moves to
	 * position 0 so it agrees with the currentSchool set just above.
	 */
	private void changeWheelView(List<School> schools) {
		if (wheelView != null && wheelAdapter != null) {
			currentSchool = (schools == null || schools.isEmpty()) ? null
					: schools.get(0);
			wheelAdapter.setItems(schools);
			wheelView.setViewAdapter(null);
			wheelView.setViewAdapter(wheelAdapter);
			wheelView.setCurrentItem(0);
		}
	}

	public interface OnSchoolSelectedListener {
		public void onSchoolSelected(School school);
	}
}
