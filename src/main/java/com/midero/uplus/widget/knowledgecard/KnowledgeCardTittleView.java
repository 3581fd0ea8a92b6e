/*
 * Lays out a list of exam-point titles as a grid of horizontal rows inside a vertical scroll view.
 * Each cell shows a title, a background that marks the selected cell, and a state icon taken from
 * an id-to-state map. How many cells fit in a row comes from the view width and a text-size
 * dimension. The grid is rebuilt by setTittles and again after every size change, and each rebuild
 * refills three parallel view lists in title order. Selection and state updates then restyle the
 * cells by index, without rebuilding the grid.
 */
package com.midero.uplus.widget.knowledgecard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeCardTittleView extends ScrollView implements View.OnClickListener {

	private LinearLayout contentView;
	private final int DEFAULT_MAX_ROW_COUNT = 4;
	/**
	 * Despite its name, this holds the number of cells placed in each row.
	 */
	private int maxRowCount = DEFAULT_MAX_ROW_COUNT;
	/**
	 * Holds the number of completely filled rows, not the total number of rows.
	 */
	private int colCount = 0;
	private List<ExamPointInfo> tittles;
	private List<TextView> txtViews;
	private List<ImageView> bgViews;
	private List<ImageView> imgViews;
	/**
	 * This starts at the configured screen width and is replaced by the measured width in
	 * onSizeChanged.
	 */
	private int width = UplusConfig.SCREEN_WIDTH;
	private RelativeLayout relativeLayout;
	/**
	 * These four fields keep only the cell built most recently; the lists above keep every cell.
	 */
	private ImageView bgView;
	private TextView txtView;
	private ImageView imgView;

	private int selectPoisition = 0;
	private KnowledgeTittleSelectListener tittleSelectListener;
	private Map<String, Integer> stateMap;

	/**
	 * 知识点选择事件。
	 * */
	public interface KnowledgeTittleSelectListener {
		void onTittleSelect(int selectPosition);
	}

	public void setTittleSelectListener(KnowledgeTittleSelectListener listener) {
		this.tittleSelectListener = listener;
	}

	public KnowledgeCardTittleView(Context context) {
		super(context);
		txtViews = new ArrayList<TextView>();
		bgViews = new ArrayList<ImageView>();
		imgViews = new ArrayList<ImageView>();
		init();
	}

	public KnowledgeCardTittleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		txtViews = new ArrayList<TextView>();
		bgViews = new ArrayList<ImageView>();
		imgViews = new ArrayList<ImageView>();
		init();
	}

	private void init() {
		setMaxRowCount();
		setPadding(5, 10, 0, 15);
	}

	private int getCount() {
		return tittles == null ? 0 : tittles.size();
	}
	public int getColCount(){
		return colCount;
	}
	private Object getItem(int position) {
		return tittles.get(position);
	}

	private void setMaxRowCount() {
		if (width <= 0) {
			maxRowCount = DEFAULT_MAX_ROW_COUNT;
		} else {
			int oneSize = getResources().getDimensionPixelSize(R.dimen.small_text_size) * 8;
			// For example, a width of 1080 px with a 30 px text size gives 1080 / 240 = 4 cells
			// per row. The floor of 1 keeps the later divisions by this value away from zero.
			maxRowCount = Math.max(1, width / oneSize);
		}
	}

	public void setTittles(List<ExamPointInfo> tittles, int selectPosition) {
		this.tittles = tittles;
		selectPoisition = selectPosition;
		createLayoutView();
	}

	private void mearsureColCount() {// 计算出行列数
		if (maxRowCount == 0) {
			colCount = 0;
		} else {
			// For example, 10 titles at 4 per row give 2 full rows.
			colCount = getCount() / maxRowCount;
		}
	}

	private void createLayoutView() {
		this.removeAllViews();
		mearsureColCount();

		if (contentView == null) {
			contentView = new LinearLayout(getContext());
		}
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.removeAllViews();
		contentView.setPadding(0, 0, 0, UplusUtils.dip2px(getContext(), 14));
		int count = getCount();
		if (count == 0) {
			// With no titles the old views are removed and nothing is added, and the layout params
			// are left as they were.
			return;
		}
		// With 10 titles at 4 per row, this gives colNum 2 and lastRowCount 2, then 3 rows holding
		// 4, 4 and 2 cells.
		int colNum = count / maxRowCount;// 行数
		int lastRowCount = count % maxRowCount;// 最后一行不满的布局内控件个数

		if (lastRowCount != 0) {// 最后一行没有填满所以现在里面的行数+1
			colNum++;
		}
		// Cells are added to these lists in position order, so list index i always matches title
		// i. updateState and updateTextViewList depend on this.
		bgViews.clear();
		txtViews.clear();
		imgViews.clear();
		for (int i = 0; i < colNum; i++) {
			if (i == colNum - 1) {
				if (lastRowCount != 0) {// 最后一行不满的布局内控件个数
					contentView.addView(getLinearView(lastRowCount, i));
				} else {
					contentView.addView(getLinearView(maxRowCount, i));
				}
			} else {
				contentView.addView(getLinearView(maxRowCount, i));
			}
		}
		
		FrameLayout.LayoutParams lp = null;
		// When there are more than 4 full rows, the view is capped at 200 px tall and the rest is
		// reached by scrolling.
		if(colCount>4){
			lp =new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 200);
		}else{
			lp =new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		this.setLayoutParams(lp);
		this.addView(contentView);
	}

	private View getLinearView(int count, int colCount) {
		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < count; i++) {
			// The index of a title is the row times the cells per row, plus the column: row 2,
			// column 1 at 4 per row is title 9.
			layout.addView(getBaseView(maxRowCount * colCount + i));
		}
		return layout;
	}

	private View getBaseView(int position) {
		relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.knowledge_card_relayout,
				null);
		// Every cell gets an equal share of the width, less 6 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / maxRowCount - 6,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(params);
		bgView = (ImageView) relativeLayout.findViewById(R.id.knowledge_card_bg);
		bgView.setTag(position);
		bgViews.add(bgView);
		txtView = (TextView) relativeLayout.findViewById(R.id.knowledge_card_txt);
		txtView.setText(tittles.get(position).getExamPoint());
		// The tag holds the title's position, which onClick reads back. Only the text view
		// responds to taps.
		txtView.setTag(position);
		txtView.setOnClickListener(this);
		txtViews.add(txtView);
		imgView = (ImageView) relativeLayout.findViewById(R.id.knowledge_card_img);
		String examPointId = tittles.get(position).getExamPointId();
		int state = getStateFromMap(examPointId);
		updateImageView(imgView, position, state);
		imgViews.add(imgView);
		if (position == selectPoisition) {
			setViewSelect(bgView, txtView, imgView);
		} else {
			setViewNoSelect(bgView, txtView, imgView);
		}
		return relativeLayout;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		init();
		// The rebuild is posted to run later instead of running inside the size callback. It
		// clears and refills the view lists for the new width.
		this.post(new Runnable() {

			@Override
			public void run() {
				createLayoutView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		if (tittleSelectListener != null) {
			// This only reports the tapped position; the highlight changes only when the caller
			// then calls setSelectPosition.
			tittleSelectListener.onTittleSelect(position);
		}
	}

	public void setSelectPosition(int position) {
		this.selectPoisition = position;
		updateTextViewList(position);
		// The icons are redrawn as well, because an icon's drawable depends on whether its cell is
		// selected.
		updateState(stateMap);
	}
	
	public void updateState(Map<String, Integer> stateMap){
		this.stateMap = stateMap;
		if (tittles != null) {
			int count = tittles.size();
			for (int i = 0; i < count; i++) {
				String examPointId = tittles.get(i).getExamPointId();
				int state = getStateFromMap(examPointId);
				// This assumes the grid has been built for the current titles, so that imgViews
				// holds one entry per title.
				updateImageView(imgViews.get(i), i, state);
			}
		}
	}

	private void updateImageView(ImageView imageView, int position, int state) {
		if (imageView == null) {
			return;
		}
		switch (state) {
		case -1:
			imageView.setVisibility(View.GONE);
			break;
		case 0:
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(getImgIdByState(position, state));
			break;
		case 1:
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(getImgIdByState(position, state));
			break;
		// Any state other than -1, 0 or 1 leaves the icon exactly as it was.
		default:
			break;
		}
	}

	private int getImgIdByState(int position, int state) {
		int id = 0;
		// The selected cell uses white icons on its highlighted background. State 0 shows the
		// exclamation mark and any other state shows the tick.
		if (position == selectPoisition) {
			if (state == 0) {
				id = R.drawable.exclamatory_white;
			} else {
				id = R.drawable.tick_white;
			}
		} else {
			if (state == 0) {
				id = R.drawable.exclamatory_normal;
			} else {
				id = R.drawable.tick_normal;
			}
		}
		return id;
	}

	private int getStateFromMap(String examPointId) {
		int state = -1;
		// A missing map, an empty map, an empty id or an id not found in the map all give -1,
		// which hides the icon.
		if (stateMap == null || stateMap.isEmpty() || TextUtils.isEmpty(examPointId))
			return state;

		Integer iObj = stateMap.get(examPointId);
		if (iObj != null)
			state = iObj.intValue();

		return state;
	}

	private void updateTextViewList(int selectPosition) {
		for (int i = 0; i < getCount(); i++) {
			ImageView tmpBgView = bgViews.get(i);
			TextView tmpTextView = txtViews.get(i);
			ImageView tmpImageView = imgViews.get(i);
			if (i == selectPosition) {
				setViewSelect(tmpBgView, tmpTextView, tmpImageView);
			} else {
				setViewNoSelect(tmpBgView, tmpTextView, tmpImageView);
			}
		}
	}

	private void setViewSelect(ImageView bgView, TextView textView, ImageView imgView) {
		bgView.setBackgroundResource(R.drawable.knowledge_card_clicked);
		// The selected cell gets the clicked background and white text; all other cells get the
		// normal background and darker text.
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	private void setViewNoSelect(ImageView bgView, TextView textView, ImageView imgView) {
		bgView.setBackgroundResource(R.drawable.knowledge_card_normal);
		textView.setTextColor(getResources().getColor(R.color.black_color6));
	}

}
