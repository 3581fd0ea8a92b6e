/*
 * Builds a stack of filter rows, each a horizontally scrolling line of texts in which one entry is
 * selected and drawn in the highlight colour. setContent must run before the view is created,
 * since onCreateView reads the context and groups it stores; selectPositions holds the chosen
 * index per row and is shared by drawing and click handling. Each click updates that row, repaints
 * all rows and reports the selected texts of the first three rows.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件：每行一组文字，每组选中一个，选中变化时回调三组当前的文字
 */
public class CommonSelectorFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private List<List<String>> contentList;
	/**
	 * Holds one entry per row, an index into that row's list of texts.
	 */
	private int[] selectPositions;
	private List<List<TextView>> textViewList = new ArrayList<List<TextView>>();
	private OnTextClickListener onTextClickListener;
	private int type;// 资源类型

	public interface OnTextClickListener {
		void onTextClick(String selectedTextFirst, String selectedTextSecond, String selectedTextThird);
	}

	/**
	 * @param contentList 每组的文字，第一个为“全部”
	 * @param selectTexts 每组初始选中的文字，为null时选中每组第一个
	 */
	public void setContent(Context context, List<List<String>> contentList, List<String> selectTexts) {
		this.context = context;
		this.contentList = contentList;
		selectPositions = new int[contentList.size()];
		for (int i = 0; i < selectPositions.length; i++) {
			// indexOf gives -1 for a text not in the row and max turns that into 0, e.g. for the
			// row All, A, B the text B gives 2 and C gives 0; selectTexts needs at least one entry
			// per row.
			selectPositions[i] = selectTexts == null ? 0 : Math.max(0, contentList.get(i).indexOf(selectTexts.get(i)));
		}
	}

	public void setOnTextClickListener(OnTextClickListener listener) {
		this.onTextClickListener = listener;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		int padding = UplusUtils.dip2px(context, 10);
		// The dimension is already in pixels, so the text size is set with COMPLEX_UNIT_PX to
		// avoid scaling it twice.
		float textSize = getResources().getDimension(R.dimen.middle_text_size);
		// Cleared so that recreating the view does not leave TextViews from the previous view in
		// the list.
		textViewList.clear();
		for (int i = 0; i < contentList.size(); i++) {
			HorizontalScrollView scrollView = new HorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			List<TextView> rowTextViews = new ArrayList<TextView>();
			List<String> texts = contentList.get(i);
			for (int j = 0; j < texts.size(); j++) {
				TextView textView = new TextView(context);
				textView.setText(texts.get(j));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textView.setPadding(padding, padding, padding, padding);
				// The tag carries the row and column, so one click handler serves every text.
				textView.setTag(new int[] { i, j });
				textView.setOnClickListener(this);
				rowLayout.addView(textView);
				rowTextViews.add(textView);
			}
			textViewList.add(rowTextViews);
			scrollView.addView(rowLayout);
			rootView.addView(scrollView);
		}
		updateTextColor();
		return rootView;
	}

	private void updateTextColor() {
		int selectColor = getResources().getColor(R.color.app_green);
		int normalColor = getResources().getColor(R.color.black_color);
		for (int i = 0; i < textViewList.size(); i++) {
			List<TextView> rowTextViews = textViewList.get(i);
			for (int j = 0; j < rowTextViews.size(); j++) {
				// Each row gets one highlighted text, the one at that row's selected index.
				rowTextViews.get(j).setTextColor(j == selectPositions[i] ? selectColor : normalColor);
			}
		}
	}

	private String getSelectText(int row) {
		// Rows past the last give null, so with two rows the third argument of onTextClick is
		// null, and rows beyond the third are never reported.
		return row < contentList.size() ? contentList.get(row).get(selectPositions[row]) : null;
	}

	@Override
	public void onClick(View v) {
		int[] position = (int[]) v.getTag();
		selectPositions[position[0]] = position[1];
		updateTextColor();
		if (onTextClickListener != null) {
			onTextClickListener.onTextClick(getSelectText(0), getSelectText(1), getSelectText(2));
		}
	}
}
