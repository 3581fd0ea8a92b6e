/*
 * Shows classmate ranking rows built from maps keyed school_rank, user_name, the three medal
 * counts, img_path and user_id. getView reuses rows through Holder and styles ranks 1–3 apart from
 * the rest. It stripes backgrounds by even or odd position, then overrides the background and
 * medal colours for the current user's row. Because rows are recycled, each rank branch sets the
 * visibility, margin and colours it relies on. getCount, getItem and getView read the field data,
 * not the list given to super.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 
 * @category 同学排名item适配器，
 **/

public class ClassmateRankAdapter extends ArrayAdapter<Map<String, Object>> {

	private Context context;

	private List<Map<String, Object>> data;

	/**
	 * Shared by all rows: the default head picture is shown for empty, loading and failed images,
	 * and loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	public ClassmateRankAdapter(Context context, List<Map<String, Object>> data) {
		super(context, 0, data);
		this.context = context;
		this.data = data;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_head_pic).showImageOnFail(R.drawable.default_head_pic)
				.showImageOnLoading(R.drawable.default_head_pic).build();
	}

	/**
	 * Replaces the list that getCount, getItem and getView read. It does not notify, so callers
	 * must call notifyDataSetChanged.
	 */
	public void setRankList(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.classmate_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// Going through String.valueOf accepts either an Integer or a String value. A missing or
		// non-numeric rank makes parseInt throw.
		int rank = Integer.parseInt(String.valueOf(map.get("school_rank")));

		// Ranks 1–3 use the separate top-three label and indent the picture 20 dp; all other ranks
		// use the plain label and a 9 dp indent.
		if (rank == 1 || rank == 2 || rank == 3) {
			holder.rankTextView.setVisibility(View.GONE);
			holder.rankTextViewFirstThree.setVisibility(View.VISIBLE);
			holder.rankTextView.setBackgroundColor(getColor(R.color.app_green));
			holder.rankTextView.setTextColor(getColor(R.color.white));
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			// Changes the existing layout params in place, converting dp to pixels.
			layoutParams.leftMargin = UplusUtils.dip2px(context, 20);
			if (rank == 1) {
				setTextColor(getColor(R.color.black_color), holder);
			} else if (rank == 2 || rank == 3) {
				setTextColor(getColor(R.color.black_color), holder);
			} else {
				setTextColor(getColor(R.color.gray_color), holder);
			}
		} else {
			holder.rankTextView.setVisibility(View.VISIBLE);
			holder.rankTextViewFirstThree.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			layoutParams.leftMargin = UplusUtils.dip2px(context, 9);
			holder.rankTextView.setBackgroundColor(getColor(R.color.transparent));
			holder.rankTextView.setTextColor(getColor(R.color.gray_color));
			setTextColor(getColor(R.color.gray_color), holder);
		}
		holder.rankTextView.setText(String.valueOf(rank));
		holder.rankTextViewFirstThree.setText(String.valueOf(rank));
		holder.name.setText(String.valueOf(map.get("user_name")));
		holder.goldNum.setText(getNumFromObj(map.get("gold_medal_numb")));
		holder.sliverNum.setText(getNumFromObj(map.get("silver_medal_numb")));
		holder.bronzeNum.setText(getNumFromObj(map.get("copper_medal_numb")));
		// A missing img_path stays null instead of becoming the text "null" before the URL is
		// built.
		String urlPath = map.get("img_path") == null ? null : String.valueOf(map.get("img_path"));
		ImageLoader.getInstance().displayImage(UserUrlHelper.getHeadPicUrl(urlPath), holder.imageView, options);
		// Even positions get ground_color and odd positions get chapter_item_bg.
		if (position % 2 == 0) {
			holder.layout.setBackgroundColor(getColor(R.color.ground_color));
		} else {
			holder.layout.setBackgroundColor(getColor(R.color.chapter_item_bg));
		}

		// IDs are compared as strings. The owner's row gets the rank_owner drawable and red medal
		// counts, applied after the stripe so that they win.
		if (String.valueOf(map.get("user_id")).equals(UserInfoManager.getInstance().getCurrentUserInfo().getAccountId())) {
			// 设置本人背景

			holder.layout.setBackgroundResource(R.drawable.rank_owner);
			holder.goldNum.setTextColor(getColor(R.color.red_color1));
			holder.sliverNum.setTextColor(getColor(R.color.red_color1));
			holder.bronzeNum.setTextColor(getColor(R.color.red_color1));
		}

		return convertView;
	}

	/****
	 * 创建Holder
	 * 
	 * @param convertView
	 * @return
	 */
	private Holder createHolder(View convertView) {
		Holder holder = new Holder();
		holder.layout = (LinearLayout) convertView.findViewById(R.id.classmate_item_layout);
		holder.rankTextView = (TextView) convertView.findViewById(R.id.rank);
		holder.rankTextViewFirstThree = (TextView) convertView.findViewById(R.id.rank_first_three);
		holder.imageView = (ImageView) convertView.findViewById(R.id.image);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.goldNum = (TextView) convertView.findViewById(R.id.goldNum);
		holder.sliverNum = (TextView) convertView.findViewById(R.id.sliverNum);
		holder.bronzeNum = (TextView) convertView.findViewById(R.id.bronzeNum);
		return holder;
	}

	/**
	 * Only Integer values are shown. Null or any other type gives "", a negative value gives "0",
	 * and 7 gives "7", so a Long or String count shows as blank.
	 */
	private String getNumFromObj(Object obj) {
		String numStr = "";
		if (obj == null) {
			return numStr;
		}

		if (obj instanceof Integer) {
			int num = (Integer) obj;
			if (num < 0) {
				return "0";
			}
			return "" + num;
		} else {
			return numStr;
		}

	}

	/**
	 * Applies one colour to the name and all three medal counts.
	 */
	private void setTextColor(int color, Holder holder) {
		holder.name.setTextColor(color);
		holder.goldNum.setTextColor(color);
		holder.sliverNum.setTextColor(color);
		holder.bronzeNum.setTextColor(color);
	}

	private int getColor(int colorId) {
		return context.getResources().getColor(colorId);
	}

	class Holder {
		private LinearLayout layout;

		private TextView rankTextView;

		private TextView rankTextViewFirstThree;

		private ImageView imageView;

		private TextView name;

		private TextView goldNum;

		private TextView sliverNum;

		private TextView bronzeNum;

	}
}
