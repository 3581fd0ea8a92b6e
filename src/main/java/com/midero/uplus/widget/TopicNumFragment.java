/*
 * Builds an answer sheet of numbered circles for three problem groups: multiple choice, short
 * answer and long answer. Callers pass in the problem lists and the display mode before the view
 * is created. onCreate works out how many circles fit in a row from the screen width, and
 * onCreateView turns each problem into a tagged TextView, lays each group out in rows and hides
 * the headings of empty groups. Numbering continues across groups, and a tapped circle reports its
 * problem type and its 0-based position across all groups to the registered listener.
 */
package com.midero.uplus.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.Problem;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicNumFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * RESULT_TYPE colors circles by correctness and DEFAULT_TYPE by whether a problem was
	 * answered. Any other value leaves circles with no text and no background.
	 */
	public static final int RESULT_TYPE = 0;
	public static final int DEFAULT_TYPE = 1;
	
	private List<Problem> multiChoiceProblemList;
	private List<Problem> shortAnswerProblemList;
	private List<Problem> longAnswerProblemList;
	
	private List<TextView> multiChoiceViewList;
	private List<TextView> shortAnswerViewList ;
	private List<TextView> longAnswerViewList;
	
	private OnTopicNumClickListener onTopicNumClickListener;
	
	private int type = DEFAULT_TYPE;
	
	/**
	 * Circles per row. The default of 6 is replaced in onCreate by the number that fits on screen.
	 */
	private int ROW_NUM = 6;
	
	private final int ERROR_NO_SELECTED_IMG = R.drawable.error_no_selected;
	private final int RIGHT_NO_SELECTED_IMG = R.drawable.right_no_selected;
	private final int ANSWER_NO_SELECTED_IMG = R.drawable.answer_no_selected;
	private final int NO_ANSWER_NO_SELECTED_IMG = R.drawable.no_answer_no_selected;
	
	private TextView multiChoiceInfoView;
	private TextView shortAnswerInfoView;
	private TextView longAnswerInfoView;
	
	public void setOnTopicNumClickListener(OnTopicNumClickListener onTopicNumClickListener) {
		this.onTopicNumClickListener = onTopicNumClickListener;
	}

	public TopicNumFragment() {
		
	}
	
	/**
	 * A null list is replaced with an empty one, so that group simply gets no circles; the other
	 * two setters do the same.
	 */
	public void setMultiChoiceProblemList(List<Problem> multiChoiceProblemList) {
		this.multiChoiceProblemList = multiChoiceProblemList;
		if(this.multiChoiceProblemList == null) {
			this.multiChoiceProblemList = new ArrayList<Problem>();
		}
	}

	public void setShortAnswerProblemList(List<Problem> shortAnswerProblemList) {
		this.shortAnswerProblemList = shortAnswerProblemList;
		if(this.shortAnswerProblemList == null) {
			this.shortAnswerProblemList = new ArrayList<Problem>();
		}
	}

	
	public void setLongAnswerProblemList(List<Problem> longAnswerProblemList) {
		this.longAnswerProblemList = longAnswerProblemList;
		if(this.longAnswerProblemList == null) {
			this.longAnswerProblemList = new ArrayList<Problem>();
		}
	}

	/**
	 * Must be set before onCreateView, because text, colors and images are chosen only while the
	 * circles are being built.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so ROW_NUM is ready when the rows are laid out.
		initRowNum();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_number_ll, null);
		
		LinearLayout multiChoiceSheetView = (LinearLayout) view.findViewById(R.id.multi_choice_sheet);
		LinearLayout shortAnswerSheetView = (LinearLayout) view.findViewById(R.id.short_answer_sheet);
		LinearLayout longAnswerSheetView = (LinearLayout) view.findViewById(R.id.long_answer_sheet);

		multiChoiceInfoView = (TextView) view.findViewById(R.id.multi_choice_info);
		shortAnswerInfoView = (TextView) view.findViewById(R.id.short_answer_info);
		longAnswerInfoView = (TextView) view.findViewById(R.id.long_answer_info);
		
		
		// Builds the circles first, because the three layout calls and the heading visibility
		// checks below all read these lists.
		createTextViewList();
		
		multiChoiceSheetView.addView(getAnswerLinearLayout(multiChoiceViewList));
		shortAnswerSheetView.addView(getAnswerLinearLayout(shortAnswerViewList));
		longAnswerSheetView.addView(getAnswerLinearLayout(longAnswerViewList));
		
		showInfoView(multiChoiceViewList, multiChoiceInfoView);
		showInfoView(shortAnswerViewList, shortAnswerInfoView);
		showInfoView(longAnswerViewList, longAnswerInfoView);
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
	
	/**
	 * A group heading is shown only when that group has at least one circle.
	 */
	private void showInfoView(List<TextView> viewList, TextView infoView) {
		if(viewList == null || viewList.isEmpty()) {
			infoView.setVisibility(View.GONE);
		}else {
			infoView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clearing rather than appending stops circles from doubling when the view is created again.
	 * Fresh TextViews are built on every call.
	 */
	public void createTextViewList() {
		if(multiChoiceViewList == null) {
			multiChoiceViewList = new ArrayList<TextView>();
		}else {
			multiChoiceViewList.clear();
		}
		
		if(shortAnswerViewList == null) {
			shortAnswerViewList = new ArrayList<TextView>();
		}else {
			shortAnswerViewList.clear();
		}
		
		if(longAnswerViewList == null) {
			longAnswerViewList = new ArrayList<TextView>();
		}else {
			longAnswerViewList.clear();
		}
		
		// One LayoutParams object is shared by every circle, giving each circle the same margin on
		// all four sides.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		int space = (int)getResources().getDimension(R.dimen.answer_sheet_circle_space);
		lp.topMargin = space;
		lp.bottomMargin = space;
		lp.rightMargin = space;
		lp.leftMargin = space;
		
		
		if(multiChoiceProblemList != null) {
			for(int index = 0 ; index < multiChoiceProblemList.size(); index ++) {
				multiChoiceViewList.add(getInitTextView(lp , index, multiChoiceProblemList.get(index)));
			}
		}
		
		if(shortAnswerProblemList != null) {
			for(int index = 0 ; index < shortAnswerProblemList.size(); index ++) {
				// Short answers are numbered after all multiple-choice ones. With 10
				// multiple-choice problems, the first short answer gets index 10 and label 11.
				shortAnswerViewList.add(getInitTextView(lp , multiChoiceViewList.size() + index, shortAnswerProblemList.get(index)));
			}
		}
		
		if(longAnswerProblemList != null) {
			for(int index = 0 ; index < longAnswerProblemList.size(); index ++) {
				// Long answers continue after both earlier groups, so their index is offset by the
				// sizes of both.
				longAnswerViewList.add(getInitTextView(lp , multiChoiceViewList.size() + shortAnswerViewList.size() + index, longAnswerProblemList.get(index)));
			}
		}
		
	}
	
	/**
	 * index is the 0-based position across all groups, and the label shown is index + 1. The
	 * Holder tag carries the type and the index back to onClick.
	 */
	private TextView getInitTextView(LinearLayout.LayoutParams lp , int index ,Problem problem) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		
		Holder holder = new Holder();
		holder.type = problem.getProblemType();
		holder.index = index;
		textView.setTag(holder);
		
		textView.setOnClickListener(this);
		
		setResultTextColor(textView , problem , index+1);
		textView.setLayoutParams(lp);
		return textView;
	}

	private void setResultTextColor(TextView textView , Problem problem , int number) {
		
		if(type == DEFAULT_TYPE) {
			// -1: not answered
			if(problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
				textView.setTextColor(getResources().getColor(R.color.black_color));
				textView.setText(number + "");
				textView.setBackgroundResource(NO_ANSWER_NO_SELECTED_IMG);
			}else {
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setText(number + "");
				textView.setBackgroundResource(ANSWER_NO_SELECTED_IMG);
			}
		}else if(type == RESULT_TYPE) {
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setText(number + "");
			// 1: answered correctly
			if(problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
				textView.setBackgroundResource(RIGHT_NO_SELECTED_IMG);
			}else {
				textView.setBackgroundResource(ERROR_NO_SELECTED_IMG);
			}
		}
	}
	
	/**
	 * Fits circles into the screen width minus twice dip2px(10), where each circle takes the
	 * drawable's width plus the spacing on both sides. Example: a 1080 px screen less 2 × 30 px
	 * leaves 1020 px; a 120 px drawable with 15 px spacing takes 150 px per circle; 1020 / 150 =
	 * 6.8, which truncates to 6. The result must be at least 1, because getAnswerLinearLayout
	 * divides by it.
	 */
	private void initRowNum() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), NO_ANSWER_NO_SELECTED_IMG);
		int bitmapWidth = bitmap.getWidth();
		float width = UplusConfig.SCREEN_WIDTH - 2 * UplusUtils.dip2px(getActivity(), 10);
		ROW_NUM = (int) (width / (bitmapWidth + 2 * getResources().getDimension(R.dimen.answer_sheet_circle_space)));
	}
	
	/**
	 * Splits the circles into rows of ROW_NUM, with a shorter last row for the remainder. For
	 * example, 14 circles with ROW_NUM 6 give rowNum 3 and restNum 2, so the rows hold indices
	 * 0–5, 6–11 and 12–13. An empty group returns a hidden container.
	 */
	private LinearLayout getAnswerLinearLayout(List<TextView> viewList) {
		int size = viewList.size();
		int restNum = size % ROW_NUM;
		int rowNum = size / ROW_NUM;
		if(restNum != 0) {
			rowNum ++;
		}
		
		LinearLayout totalLl = new LinearLayout(getActivity());
		totalLl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		totalLl.setOrientation(LinearLayout.VERTICAL);
		
		if(viewList == null || viewList.isEmpty()) {
			totalLl.setVisibility(View.GONE);
		}else {
			for(int i = 0 ; i < rowNum ; i ++) {
				LinearLayout rowLl = new LinearLayout(getActivity());
				rowLl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				rowLl.setOrientation(LinearLayout.HORIZONTAL);
				
				if(i == rowNum -1 && restNum != 0) {
					for(int j = 0 ; j< restNum ; j ++) {
						rowLl.addView(viewList.get(ROW_NUM * i + j));
					}
				}else {
					for(int j = 0 ; j< ROW_NUM ; j ++) {
						rowLl.addView(viewList.get(ROW_NUM * i + j));
					}
				}
				totalLl.addView(rowLl);
			}
		}
		
		return totalLl;
	}
	
	/**
	 * Tag stored on each circle: type is the problem's type, and index is its 0-based position
	 * across all groups.
	 */
	class Holder{
		int type;
		int index;
	}

	@Override
	public void onClick(View v) {
		// Every view this listener is attached to was tagged with a Holder in getInitTextView, so
		// the cast holds.
		Holder holder = (Holder) v.getTag();
		if(onTopicNumClickListener != null) {
			onTopicNumClickListener.onTopicNumClick(holder.type, holder.index);
		}
		
	}
	
	public interface OnTopicNumClickListener{
		void onTopicNumClick(int type , int index);
	}

	
}
