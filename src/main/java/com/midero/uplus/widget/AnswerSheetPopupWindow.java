/*
 * Shows a full-screen quiz answer sheet as a popup, with one numbered cell per question grouped
 * into multiple-choice, short-answer and long-answer sections, in either an answering mode or a
 * result mode. The counts given to the constructor fix how many cells each section gets, and the
 * screen width fixes how many cells fit on a row. showPopupWindow builds the popup lazily and
 * rebuilds it when the background theme or the sheet mode changes. It then repaints every cell
 * from the problem lists and highlights the current question. Taps on a cell or a button dismiss
 * the popup and then report to the registered OnItemChangeListener.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerSheetPopupWindow implements OnClickListener {

	public static final int ANSWER_SHEET = 0, ANSWER_RESULT_SHEET = 1;
	/**
	 * Cells per row; the constructor replaces this with the width-based value from initRowNum
	 * before any layout is built.
	 */
	private int ROW_NUM = 6;

	private final int ERROR_SELECTED_IMG = R.drawable.error_selected;
	private final int ERROR_NO_SELECTED_IMG = R.drawable.error_no_selected;
	private final int RIGHT_SELECTED_IMG = R.drawable.right_selected;
	private final int RIGHT_NO_SELECTED_IMG = R.drawable.right_no_selected;
	private final int ANSWER_SELECTED_IMG = R.drawable.answer_selected;
	private final int ANSWER_NO_SELECTED_IMG = R.drawable.answer_no_selected;
	private final int NO_ANSWER_SELECTED_IMG = R.drawable.no_answer_selected;
	private final int NO_ANSWER_NO_SELECTED_IMG = R.drawable.no_answer_no_selected;

	private Context context;
	
	private PopupWindow popupWindow;
	private TextView nameText, calenderTextView, timeView, spendTimeTextView;
	private Button parseButton, commitButton, againButton;
	private TextView scoreTextView;
	private ViewGroup resultScoreView;
	private View commitButtonView;
	private List<TextView> multiChoiceViewList;
	private List<TextView> shortAnswerViewList;
	private List<TextView> longAnswerViewList;

	private OnItemChangeListener onItemChangeListener;
	/**
	 * Question counts per section: index 0 is multiple-choice, 1 short-answer and 2 long-answer;
	 * they are read each time the cells are created.
	 */
	private int[] numArray;
	/**
	 * Mode the current popup was built for; a different mode on the next show forces a rebuild,
	 * because the two modes set different visibilities and listeners.
	 */
	private int lastAnswerType = ANSWER_SHEET;

	/**
	 * Theme type the popup was inflated under; it starts null, so the first show records the theme
	 * and builds the popup.
	 */
	private String currentStyleType;
	public AnswerSheetPopupWindow(Context context, int[] numArray) {
		this.context = context;
		this.numArray = numArray;
		initRowNum();
	}

	// 根据屏幕宽度计算每行可放置的选项个数
	private void initRowNum(){
		// Decoded only to measure the width of the unanswered background that every new cell
		// starts with.
		Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_answer_no_selected);
		int width = bp.getWidth();
		int screenWidth = UplusConfig.SCREEN_WIDTH;
		
		float forSpace = screenWidth - UplusUtils.dip2px(context, 10) * 2;
		float textSize = (context.getResources().getDimension(R.dimen.small_text_size) );
		forSpace = forSpace - (UplusUtils.dip2px(context, 10) * 2 + textSize * 4);
		
		// The usable width is the screen minus two 10 dp paddings, minus two more 10 dp paddings
		// and four text widths; each cell takes its image width plus the spacing on both sides.
		// Example: 1080 px screen, 10 dp = 30 px, text size 36 px, image 90 px, spacing 10 px
		// gives (1080 - 60 - 60 - 144) / (90 + 20) = 816 / 110, truncated to 7 cells per row.
		ROW_NUM = (int) (forSpace / (width + context.getResources().getDimension(R.dimen.answer_sheet_circle_space) * 2f));
	}
	
	public void setOnItemChangeListener(
			OnItemChangeListener onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}
	
	/**
	 * 创建类型的TextView列表
	 */
	public void createTextViewList(){
		// Fresh cells are built on every popup creation because the previous cells still belong to
		// the old layout, and a view can have only one parent; existing lists are cleared and
		// refilled rather than reallocated.
		if(multiChoiceViewList == null){
			multiChoiceViewList = new ArrayList<TextView>();
		}else{
			multiChoiceViewList.clear();
		}
		
		if(shortAnswerViewList == null){
			shortAnswerViewList = new ArrayList<TextView>();
		}else{
			shortAnswerViewList.clear();
		}
		
		if(longAnswerViewList == null){
			longAnswerViewList = new ArrayList<TextView>();
		}else{
			longAnswerViewList.clear();
		}
		
		// One LayoutParams instance is shared by all cells, so every cell gets the same margin on
		// all four sides.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int space = (int) context.getResources().getDimension(R.dimen.answer_sheet_circle_space);
		lp.topMargin = space;
		lp.bottomMargin = space;
		lp.rightMargin = space;
		lp.leftMargin = space;
		
		// 创建选择题选项卡
		for(int i = 0; i < numArray[0]; i++){
			multiChoiceViewList.add(getInitTextView(lp, i, 0));
		}
		
		// 创建填空题选项卡
		for(int i = 0; i < numArray[1]; i++){
			// Indexes continue across sections: with 5 multiple-choice cells, the first
			// short-answer cell gets index 5 and label "6".
			shortAnswerViewList.add(getInitTextView(lp, multiChoiceViewList.size() + i, 1));
		}
		
		// 创建解答题选项卡
		for(int i = 0; i < numArray[2]; i++){
			// Long-answer cells are tagged with type 3, and that value is what onItemSelected
			// receives for this section.
			longAnswerViewList.add(getInitTextView(lp, multiChoiceViewList.size() + shortAnswerViewList.size() + i, 3));
		}
	}
	
	/**
	 * 创建选项图标
	 * @param lp
	 * @param i
	 * @param type
	 * @return
	 */
	private TextView getInitTextView(LinearLayout.LayoutParams lp, int i, int type){
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// The label is the 1-based global question number; the draw methods rewrite it with the
		// same numbering on each show.
		textView.setText((i + 1) + "");
		Holder holder = new Holder();
		holder.type = type;
		// Holder carries the section type and the global zero-based index back to onClick through
		// the view tag.
		holder.index = i;
		
		textView.setTag(holder);
		// onClick treats any view other than the three buttons as a cell and reads its Holder tag.
		textView.setOnClickListener(this);
		textView.setBackgroundResource(R.drawable.no_answer_no_selected);
		textView.setLayoutParams(lp);
		return textView;
	}
	
	/**
	 * 创建答题卡对象
	 */
	public void createPopupWindow(int answerSheetType){
		// Inflated without a parent because it becomes the popup's own content view.
		View view = LayoutInflater.from(context).inflate(R.layout.answer_sheet_view, null);
		LinearLayout xuanzeSheetView = (LinearLayout) view.findViewById(R.id.multi_choice_sheet);
		LinearLayout tiankongSheetView = (LinearLayout) view.findViewById(R.id.short_answer_sheet);
		LinearLayout jiedaSheetView = (LinearLayout) view.findViewById(R.id.long_answer_sheet);
		
		createTextViewList();

		parseButton = (Button) view.findViewById(R.id.parse_button);
		commitButton = (Button) view.findViewById(R.id.commit_button);
		againButton = (Button) view.findViewById(R.id.sheet_test_again_button);
		
		nameText = (TextView) view.findViewById(R.id.name);
		
		scoreTextView = (TextView) view.findViewById(R.id.score_text);
		resultScoreView = (ViewGroup) view.findViewById(R.id.answer_sheet_result_score_ll);
		commitButtonView = view.findViewById(R.id.answer_sheet_commit_ll);
		timeView = (TextView) view.findViewById(R.id.time_or_delete);
		spendTimeTextView = (TextView) view.findViewById(R.id.spend_time);
		calenderTextView = (TextView) view.findViewById(R.id.calendar_textview);
		
		view.findViewById(R.id.cancel_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
		
		// Each section container receives one vertical block of rows built from that section's
		// cells.
		xuanzeSheetView.addView(getAnswerLinearLayout(multiChoiceViewList));
		tiankongSheetView.addView(getAnswerLinearLayout(shortAnswerViewList));
		jiedaSheetView.addView(getAnswerLinearLayout(longAnswerViewList));
		// Result mode hides the commit area and the time limit, shows the score and the retry
		// button, and wires only the retry button to this listener. Answering mode does the
		// reverse and wires the parse and commit buttons.
		if(answerSheetType == ANSWER_RESULT_SHEET){
			commitButtonView.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);
			resultScoreView.setVisibility(View.VISIBLE);
			againButton.setVisibility(View.VISIBLE);
			againButton.setOnClickListener(this);
		}else{
			commitButtonView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			resultScoreView.setVisibility(View.GONE);
			againButton.setVisibility(View.GONE);
			
			parseButton.setOnClickListener(this);
			commitButton.setOnClickListener(this);
		}
		
		// Full-screen and focusable, so touches and keys go to the popup; the transparent
		// ColorDrawable gives the window a background without covering the inflated layout.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
	}
	
	/**
	 * 显示答题卡
	 * @param anchor
	 * @param answerSheetType
	 * @param problemSet
	 * @param multiChoiceProblemList
	 * @param shortAnswerProblemList
	 * @param longAnswerProblemList
	 * @param currentPosition
	 */
	public void showPopupWindow(final View anchor, final int answerSheetType, final ProblemSet problemSet, 
			List<Problem> multiChoiceProblemList, List<Problem> shortAnswerProblemList, List<Problem> longAnswerProblemList, int currentPosition){
		//style主题与当前不一致时重新创建
		if(!BgThemeManager.getInstance().getType().equals(currentStyleType)){
			// Dropping the popup forces a re-inflate, so the layout picks up the new theme type.
			popupWindow = null;
			currentStyleType = BgThemeManager.getInstance().getType();
		}
		
		if(popupWindow == null || lastAnswerType != answerSheetType){
			createPopupWindow(answerSheetType);
			lastAnswerType = answerSheetType;
		}
		
		// A null problemSet only blanks the name here; both draw methods read problemSet fields,
		// so they need it non-null.
		nameText.setText(problemSet == null ? "" : (problemSet.getName()+""));
		// Any mode other than the two constants leaves the cells as they were last drawn.
		if(answerSheetType == AnswerSheetPopupWindow.ANSWER_SHEET){
			drawAnserSheetView(problemSet, multiChoiceProblemList, shortAnswerProblemList, longAnswerProblemList, currentPosition);
		}else if(answerSheetType == AnswerSheetPopupWindow.ANSWER_RESULT_SHEET){
			drawAnserResultView(problemSet, multiChoiceProblemList, shortAnswerProblemList, longAnswerProblemList, currentPosition);
		}
		// Shifted down by the bold divider's height in pixels, so the sheet starts just below the
		// anchor and its divider.
		popupWindow.showAsDropDown(anchor, 0, context.getResources().getDimensionPixelSize(R.dimen.divider_line_bold));
	}
	
	/**
	 * 绘制答题卡的数据
	 * @param problemSet
	 * @param multiChoiceProblemList
	 * @param shortAnswerProblemList
	 * @param longAnswerProblemList
	 * @param currentPosition 当前的position
	 */
	private void drawAnserSheetView(ProblemSet problemSet, 
			List<Problem> multiChoiceProblemList, List<Problem> shortAnswerProblemList, List<Problem> longAnswerProblemList, int currentPosition){
		timeView.setText(context.getResources().getString(R.string.limite_time_info1) + 
						problemSet.getLimiteTime() + 
						context.getResources().getString(R.string.limite_time_info2));
		
		// These loops run over the problem list sizes and index the matching cell lists, so no
		// problem list may be longer than the cell count numArray gave its section.
		for(int i = 0; i < multiChoiceProblemList.size(); i++){
			drawAnswerSheetTextView(multiChoiceProblemList.get(i), multiChoiceViewList.get(i), i+1);
		}
		
		for(int i = 0; i < shortAnswerProblemList.size(); i++){
			drawAnswerSheetTextView(shortAnswerProblemList.get(i), shortAnswerViewList.get(i), i + 1 + multiChoiceProblemList.size());
		}
		
		for(int i = 0; i < longAnswerProblemList.size(); i++){
			drawAnswerSheetTextView(longAnswerProblemList.get(i), longAnswerViewList.get(i), i + 1 + multiChoiceProblemList.size() + shortAnswerProblemList.size());
		}
		
		// 根据答题状态，绘制当前题对应的backgroundColor
		if(currentPosition >= 0){
			if(currentPosition < multiChoiceProblemList.size()){
				int position = currentPosition;
				drawSheetCurrentAnswerTextView(multiChoiceProblemList.get(position), multiChoiceViewList.get(position), currentPosition + 1);
			}else if(currentPosition < multiChoiceProblemList.size() + shortAnswerProblemList.size()){
				int position = currentPosition - multiChoiceProblemList.size();
				drawSheetCurrentAnswerTextView(shortAnswerProblemList.get(position), shortAnswerViewList.get(position), currentPosition + 1);
			}else if(currentPosition < multiChoiceProblemList.size() + shortAnswerProblemList.size() + longAnswerProblemList.size()){
				int position = currentPosition - multiChoiceProblemList.size() - shortAnswerProblemList.size();
				drawSheetCurrentAnswerTextView(longAnswerProblemList.get(position), longAnswerViewList.get(position), currentPosition + 1);
			}
		}
	} 
	
	private void drawAnswerSheetTextView(Problem problem, TextView view, int position){
		
		// Only two looks exist: the empty state, and any other state, which is drawn as answered
		// with white text.
		if(problem.getAnswerSate() == Constant.ANSWER_EMTPY){// 未答
			view.setBackgroundResource(R.drawable.no_answer_no_selected);
			view.setTextColor(context.getResources().getColor(R.color.black_color));
			view.setText(position + "");
		}else{// 已答
			view.setBackgroundResource(R.drawable.answer_no_selected);
			view.setTextColor(context.getResources().getColor(R.color.white));
			view.setText(position + "");
		}
		
	}
	
	private void drawSheetCurrentAnswerTextView(Problem problem, TextView view, int position){
		// Same two-way split as drawAnswerSheetTextView, but with the selected backgrounds that
		// mark the current question.
		if(problem.getAnswerSate() == Constant.ANSWER_EMTPY){
			view.setBackgroundResource(R.drawable.no_answer_selected);
			view.setTextColor(context.getResources().getColor(R.color.black_color));
			view.setText(position + "");
		}else{// 已答
			view.setBackgroundResource(R.drawable.answer_selected);
			view.setTextColor(context.getResources().getColor(R.color.white));
			view.setText(position + "");
		}
	}
	
	/**
	 * 绘制答题结果的选择当前题
	 * @param problem
	 * @param view
	 * @param position
	 */
	private void drawResultCurrentAnswerTextView(Problem problem, TextView view, int position){
		view.setTextColor(context.getResources().getColor(R.color.white));
		view.setText(position + "");
		// Any state other than correct, unanswered included, gets the error background.
		if(problem.getAnswerSate() == Constant.ANSWER_CORRECT){
			view.setBackgroundResource(R.drawable.right_selected);
		}else{
			view.setBackgroundResource(R.drawable.error_selected);
		}
	}
	
	/**
	 * 绘制答题结果视图
	 * @param problemSet
	 * @param multiChoiceProblemList
	 * @param shortAnswerProblemList
	 * @param longAnswerProblemList
	 * @param currentPosition
	 */
	private void drawAnserResultView(ProblemSet problemSet, 
			List<Problem> multiChoiceProblemList, List<Problem> shortAnswerProblemList, List<Problem> longAnswerProblemList, int currentPosition){
		// The spend time uses integer division by 60 plus one, so 125 gives 3 and 0 gives 1; the
		// limit follows in parentheses.
		spendTimeTextView.setText(context.getResources().getString(R.string.spend_time, (problemSet.getSpendTime() / 60 + 1) + "")
				+ " ( " + context.getResources().getString(R.string.request_time, problemSet.getLimiteTime() + "")+ " ) ");
		scoreTextView.setText(problemSet.getScore() + "");
		// The date shown is the current date at display time, not one stored with the problem set.
		calenderTextView.setText(context.getResources().getString(R.string.test_calender) + UplusUtils.getCurrentDate());
		
		// These loops run over the cell list sizes and index the problem lists, so each problem
		// list must hold at least as many entries as its section has cells.
		for(int i = 0; i < multiChoiceViewList.size(); i++){
			drawResultTextView(multiChoiceProblemList.get(i), multiChoiceViewList.get(i), i + 1);
		}
		
		for(int i = 0; i < shortAnswerViewList.size(); i++){
			drawResultTextView(shortAnswerProblemList.get(i), shortAnswerViewList.get(i), multiChoiceProblemList.size() + i + 1);
		}
		
		for(int i = 0; i < longAnswerViewList.size(); i++){
			drawResultTextView(longAnswerProblemList.get(i), longAnswerViewList.get(i), multiChoiceProblemList.size() + shortAnswerProblemList.size() + i + 1);
		}
		// 根据答题状态，绘制当前题对应的backgroundColor
		if(currentPosition >= 0){
			if(currentPosition < multiChoiceProblemList.size()){
				int position = currentPosition;
				drawResultCurrentAnswerTextView(multiChoiceProblemList.get(position), multiChoiceViewList.get(position), currentPosition + 1);
			}else if(currentPosition < multiChoiceProblemList.size() + shortAnswerProblemList.size()){
				int position = currentPosition - multiChoiceProblemList.size();
				drawResultCurrentAnswerTextView(shortAnswerProblemList.get(position), shortAnswerViewList.get(position), currentPosition + 1);
			}else if(currentPosition < multiChoiceProblemList.size() + shortAnswerProblemList.size() + longAnswerProblemList.size()){
				int position = currentPosition - multiChoiceProblemList.size() - shortAnswerProblemList.size();
				drawResultCurrentAnswerTextView(longAnswerProblemList.get(position), longAnswerViewList.get(position), currentPosition + 1);
			}
		}
		
	}
	
	private void drawResultTextView(Problem problem, TextView view, int position){
		view.setTextColor(Color.WHITE);
		view.setText(position + "");
		// Any state other than correct, unanswered included, is drawn with the error background.
		if(problem.getAnswerSate() == Constant.ANSWER_CORRECT){// 回答正确
			view.setBackgroundResource(R.drawable.right_no_selected);
		}else{
			view.setBackgroundResource(R.drawable.error_no_selected);
		}
	}
	
	/**
	 * 取消答题卡对象
	 */
	public void cancelPopupWindow(){
		// Does nothing if the popup has not been built yet.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 获得列表选项视图(每行ROW_NUM个TextView视图)
	 * @param viewList
	 * @return
	 */
	private LinearLayout getAnswerLinearLayout(List<TextView> viewList){
		
		int restNum = viewList.size() % ROW_NUM; // 最后一行的个数
		// Rows come from ceiling division: 14 cells at 6 per row gives restNum 2 and 3 rows,
		// filled as 6, 6, then 2.
		int rows = viewList.size() / ROW_NUM + ((restNum != 0) ? 1 : 0); // 行数
		
		LinearLayout totalLl = new LinearLayout(context);
		totalLl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		totalLl.setOrientation(LinearLayout.VERTICAL);
		// An empty section yields an empty vertical container, so nothing is drawn for it.
		if(viewList == null || viewList.isEmpty()){
			return totalLl;
		}
		
		for(int i = 0; i < rows; i++){
			
			LinearLayout rowLl = new LinearLayout(context);
			rowLl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rowLl.setOrientation(LinearLayout.HORIZONTAL);
			
			if(i == rows -1 && restNum != 0){
				for(int j = 0; j < restNum; j++){
					rowLl.addView(viewList.get(i * ROW_NUM + j));
				}
			}else{
				for(int j = 0; j < ROW_NUM; j++){
					rowLl.addView(viewList.get(i * ROW_NUM + j));
				}
			}
			
			totalLl.addView(rowLl);
		}
		return totalLl;
	}
	
	@Override
	public void onClick(View v) {
		
		// Every branch dismisses the popup first and then notifies the listener, if one is set.
		if(v == parseButton){
			cancelPopupWindow();
			if(onItemChangeListener != null){
				onItemChangeListener.onParseClicked();
			}
		}else if(v == commitButton){
			cancelPopupWindow();
			
			if(onItemChangeListener != null){
				onItemChangeListener.onHandPaper();
			}
		}else if(v == againButton){
			cancelPopupWindow();
			
			if(onItemChangeListener != null){
				onItemChangeListener.onTestAgain();
			}
		}else{
			// Cells are the only views besides the three buttons that use this listener, so the
			// tag here is a Holder.
			Holder holder = (Holder) v.getTag();
			cancelPopupWindow();
			
			if(onItemChangeListener != null){
				onItemChangeListener.onItemSelected(holder.type, holder.index);
			}
		}
	}
	
	/**
	 * Per-cell tag: type is 0, 1 or 3 for the three sections, and index is the global zero-based
	 * question index.
	 */
	class Holder{
		int type;
		int index;
	}
	
	public interface OnItemChangeListener{ 
		/**
		 * position is the global zero-based question index, not the index within the section.
		 */
		public void onItemSelected(int type, int position);
		public void onParseClicked(); // 解析
		public void onHandPaper(); // 交卷
		public void onTestAgain(); // 重做
	}
}
