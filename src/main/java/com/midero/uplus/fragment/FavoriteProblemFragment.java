/*
 * Shows the user's favorited problems for one chosen problem package as a list, or an empty-state
 * hint when there are none. initData reads the study phase, loads the favorite packages, picks the
 * current package from the name saved in preferences, and gathers that package's favorite sets;
 * for English it also puts reading, cloze and word sets in front. initView binds the adapter to
 * that list, and showView switches between the list and the empty hint. Picking a book in the
 * bookshelf panel saves its name and reruns the load through refreshDataAndView, which also runs
 * on resume when favorites or the favorite word count changed.
 */
package com.midero.uplus.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.EnglishWordListActivity;
import com.midero.uplus.activity.ErrorTopicDetailAct;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.adapter.ErrorTopicListAdapter;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.model.ErrorProblemPacakge;
import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.BookshelfPanelWindow;
import com.midero.uplus.widget.PopWinListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteProblemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ProblemManager.FavoriteTopicChangeListener {
   private TextView bookTextView;
   private BookshelfPanelWindow bookPopWindow;
   private ListView errorTopicListView;
   private View noErrorTopicView;
   private View bookClickView;
   /**
    * Sets shown in the list, in display order; replaced by a new list on each load and handed to
    * the adapter, so clicked positions are read against it.
    */
   private List<ErrorProblemSet> errorProblemSetList;
   /**
    * Package whose favorites are shown; null when there are no favorite packages, and showView and
    * updateBookTitle both check it first.
    */
   private ErrorProblemPacakge currentErrorPackage;
   private ErrorTopicListAdapter errorTopicListAdapter;
   private TextView topicExamTip;
   private TextView mTopicsTip;
   /**
    * Index of currentErrorPackage in packageList, passed to the bookshelf panel to mark the
    * current book.
    */
   private int currentSelectedPosition = 0;
   private TextView noTopicTipUp;
   private TextView noTopicTipDown;
   private ImageView noTopicTipImg;
   /**
    * Study phase used to query favorite packages; starts as senior and is replaced by the current
    * user's phase in initData.
    */
   private int currentPhaseType = Constant.PhaseType.SENIOR_TYPE;
   private View dividerLine;
   
   public static final int REQUES_CODE_DETAIL = 100;
   public static final int RESULT_CODE_UPDATE = 200;
   private List<UPlusNode> packageList;
   /**
    * Set when favorites change while the fragment is resumed, so the next onResume reloads.
    */
   private boolean needUpdateFavoriteTopic;
   /**
    * Favorite English word count at the last load, compared in checkWordCountChanged to notice
    * words favorited or removed elsewhere.
    */
   private int mWordCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.error_problem_fragment, container, false);
		// Data loads before the views are built because initView hands errorProblemSetList to the
		// adapter and updateBookTitle reads currentErrorPackage; showView runs last since it
		// toggles those views.
		initData();
		initView(view);
		showView();
		return view;
	}

   private void showView() {
      if (currentErrorPackage == null || errorProblemSetList == null||errorProblemSetList.isEmpty()) {
      	DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_WRONG, "p_wrong", "");
    	  showNoErrorTopicView();
      } else {
      	DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_WRONG_EMPTY, "p_wrong_empty", "");
    	  showErrorTopicView();
      }
   }

   private void initData() {
      errorProblemSetList = new ArrayList<ErrorProblemSet>();
      UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
      if(userInfo != null){
			currentPhaseType = userInfo.getStudyPhase();
      }
      // Package selection needs packageList and the problem sets need the selected package, so
      // these three steps must run in this order.
      packageList = getPakcageList();
      setCurrentPackage();
      getProblemList();
   }
   
   private void getProblemList() {
	   if(currentErrorPackage != null){
		   // Replaces the list with the package's sets; when currentErrorPackage is null the empty
		   // list made by the caller stays in place.
		   errorProblemSetList = ProblemManager.getInstance().getFavoriteProblemSetList(currentErrorPackage);
		   // For English each extra set is inserted at index 0, so later inserts land in front:
		   // starting from [A, B] the list becomes [Read, A, B], then [Cloze, Read, A, B], then
		   // [Words, Cloze, Read, A, B].
		   if(SettingManager.getInstance().getSubjectId() == Constant.SubjectId.ENGLISH){
			   addReadFavorSet(currentErrorPackage.getId());
			   addClozeFavorSet(currentErrorPackage.getId());
			   addEnglishWordFavorSet();
			   // Records the count so onResume can tell whether word favorites changed while away.
			   mWordCount = EnglishWordManager.getInstance().getAllFavorWordCount();
		   }
	   }
   }
   
   private void addReadFavorSet(String packageById){
	   QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
	   List<Problem> readProblemList = queryProblemBusiness.getFavorProblemsByParams(packageById, Constant.ProblemType.READING_COMPREHENSION_TYPE);
	   // A reading set is added only when the package has favorited reading problems; a null or
	   // empty result adds nothing.
	   if (readProblemList != null && !readProblemList.isEmpty()) {
			String readName = getString(R.string.english_read);
			ErrorProblemSet readFavorSet = ProblemManager.getInstance().getErrorProblemSet(readName);
			// Count and children both come from the query result, so three favorited reading
			// problems give a set showing 3.
			readFavorSet.setProblemNum(readProblemList.size());
			readFavorSet.setChildNodes1(readProblemList);
			readFavorSet.setProblemSetType(ErrorProblemSet.PROBLEM_SET_TYPE_READ);
			addErrorProblemSet(0, readFavorSet);
	   }
   }
   
   private void addClozeFavorSet(String packageById){
	   QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
	   List<Problem> clozeProblemList = queryProblemBusiness.getFavorProblemsByParams(packageById, Constant.ProblemType.CLOZE_TEST_TYPE);
	   // Same pattern as the reading set, for cloze problems; nothing is added when none are
	   // favorited.
	   if (clozeProblemList != null && !clozeProblemList.isEmpty()) {
			String clozeName = getString(R.string.english_cloze);
			ErrorProblemSet clozeFavorSet = ProblemManager.getInstance().getErrorProblemSet(clozeName);
			clozeFavorSet.setProblemNum(clozeProblemList.size());
			clozeFavorSet.setChildNodes1(clozeProblemList);
			clozeFavorSet.setProblemSetType(ErrorProblemSet.PROBLEM_SET_TYPE_CLOZE);
			addErrorProblemSet(0, clozeFavorSet);
	   }
   }
   
   private void addEnglishWordFavorSet(){
	   // Word favorites are taken across all words, not by package, and only their count is stored
	   // on the set, not the words themselves.
	   List<EnglishWord> englishWords = EnglishWordManager.getInstance().getAllFavorWord();
	   if(!UplusUtils.isEmpty(englishWords)){
		   String favoriteWord = getString(R.string.word_favor);
		   ErrorProblemSet wordFavorSet = ProblemManager.getInstance().getErrorProblemSet(favoriteWord);
		   wordFavorSet.setProblemNum(englishWords.size());
		   addErrorProblemSet(0,wordFavorSet);
	   }
   }
   
   private void addErrorProblemSet(int postion,ErrorProblemSet errorProblemSet){
	   // Recreates the list when ProblemManager returned null in getProblemList, so the insert
	   // below always has a list to go into.
	   if(errorProblemSetList == null){
		   errorProblemSetList = new ArrayList<ErrorProblemSet>();
	   }
	   errorProblemSetList.add(postion,errorProblemSet);
   }

   private void setCurrentPackage() {
      PreferStore store = new PreferStore(getActivity());
      // Name of the package last picked in the bookshelf panel, saved by the panel's selection
      // handler.
      String errorPackageName = store.getLastErrorTopicInfo();
      if(packageList != null && !packageList.isEmpty()){
	      // With no saved name the first package is used; if that first entry is some other node
	      // type, currentErrorPackage keeps its earlier value.
	      if(TextUtils.isEmpty(errorPackageName)){
	    	  UPlusNode node = packageList.get(0);
	    	  if(node == null || node instanceof ErrorProblemPacakge){
	    		  currentErrorPackage = (ErrorProblemPacakge)node;
	    		  currentSelectedPosition = 0;
	    	  }
	      }else{
	          // Looks up the saved package by name and stops at the first match; if none matches,
	          // the first entry is used instead.
	          for (int i = 0; i < packageList.size(); i++) {
	        	  UPlusNode node = packageList.get(i);
	        	  if(node != null && (node instanceof ErrorProblemPacakge)){
	        		  ErrorProblemPacakge errorProblemPacakge = (ErrorProblemPacakge)node;
	        		  if(errorProblemPacakge.getName().equals(errorPackageName)){
	        			  currentErrorPackage = errorProblemPacakge;
	        			  currentSelectedPosition = i;
	        			  return;
	        		  }
	        	  }
	          }
		      currentErrorPackage = (ErrorProblemPacakge) packageList.get(0);
		      currentSelectedPosition = 0;
	      }
      }else{
    	  // No favorite packages at all: showView then shows the empty hint and updateBookTitle
    	  // hides the book picker.
    	  currentErrorPackage = null;
      }
      
   }

   private void initView(View view) {
      bookTextView = (TextView) view.findViewById(R.id.book_text);
      bookClickView = view.findViewById(R.id.book_click_view);
      bookClickView.setOnClickListener(this);
      noErrorTopicView = view.findViewById(R.id.no_error_topic_ll);

      errorTopicListView = (ListView) view.findViewById(R.id.error_topic_list);
      // The adapter holds this list object; a reload builds a new list, so refreshDataAndView has
      // to hand it to the adapter again.
      errorTopicListAdapter = new ErrorTopicListAdapter(getActivity(), errorProblemSetList);
      errorTopicListView.setAdapter(errorTopicListAdapter);
      errorTopicListView.setOnItemClickListener(this);
      topicExamTip = (TextView) view.findViewById(R.id.topic_exam_tip);
      topicExamTip.setText(R.string.favorite_topic_exam_tip);
      mTopicsTip = (TextView) view.findViewById(R.id.topics_tip);
      mTopicsTip.setText(getString(R.string.favorite_topic_description));

      //未收藏题目时的提示内容
      noTopicTipUp = (TextView) view.findViewById(R.id.no_topic_text_up);
      noTopicTipUp.setText(getString(R.string.no_favorite_topic_description_up));
      noTopicTipDown = (TextView) view.findViewById(R.id.no_topic_text_down);
      noTopicTipDown.setText(getString(R.string.no_favorite_topic_description_down));
      // Replaces the plain text just set with the version from getImageText, which adds the
      // favorite icon and colors part of the sentence.
      noTopicTipDown.setText(getImageText());
      noTopicTipImg = (ImageView) view.findViewById(R.id.no_topic_img);
      noTopicTipImg.setImageResource(R.drawable.momo_256);
      // Tapping this hint opens the main screen on its sync exercise tab through toSyncActiviy.
      noTopicTipDown.setOnClickListener(this);
      
      dividerLine = (View) view.findViewById(R.id.divider_line);
      updateBookTitle();
   }

   private void updateBookTitle(){
	    int visbility = View.VISIBLE;
		int subjectId = SettingManager.getInstance().getSubjectId();
		// Title and picker are hidden when there is no package or the subject is English, and the
		// divider follows the same visibility.
		if(currentErrorPackage == null || subjectId == Constant.SubjectId.ENGLISH){
			bookTextView.setText("");
			visbility = View.GONE;
		}else{
			bookTextView.setText(QueryPackageBusiness.getPackageShowName(currentErrorPackage));
		}
		bookClickView.setVisibility(visbility);
		dividerLine.setVisibility(visbility);
   }
   
   private void refreshDataAndView() {
	   Log.d(TAG, "refreshDataAndView");
	   // Repeats the initData sequence from a fresh list, then points the adapter at the new list
	   // before refreshing it.
	   errorProblemSetList = new ArrayList<ErrorProblemSet>();
	   packageList = getPakcageList();
	   setCurrentPackage();
	   getProblemList();
	   errorTopicListAdapter.setErrorProblemSetList(errorProblemSetList);
	   errorTopicListAdapter.notifyDataSetChanged();
	   // Visibility is set after the adapter update so the list or empty hint matches the new
	   // data.
	   showView();
	   updateBookTitle();
   }
   
   //展示没有 错题的view
   private void showNoErrorTopicView() {
      errorTopicListView.setVisibility(View.GONE);
      topicExamTip.setVisibility(View.GONE);
      mTopicsTip.setVisibility(View.GONE);
      noErrorTopicView.setVisibility(View.VISIBLE);
      mTopicsTip.setVisibility(View.GONE);
   }
   
   //展示有收藏题 的列表
   private void showErrorTopicView() {
      errorTopicListView.setVisibility(View.VISIBLE);
	   // Only reached when currentErrorPackage is non-null, as showView checks that first; the
	   // exam tip shows only for the common junior grade.
	   if(currentErrorPackage.getGradeId() == Constant.GradeType.Junior_Common){
		   topicExamTip.setVisibility(View.VISIBLE);
	   }else{
		   topicExamTip.setVisibility(View.GONE);
	   }
      mTopicsTip.setVisibility(View.VISIBLE);
      noErrorTopicView.setVisibility(View.GONE);
   }

   //点击书本后，出现的panel
   private void showBookShelfPanel(View v) {
	   if(packageList != null && !packageList.isEmpty()){
	      // The panel is built once and reused; later taps only give it fresh data and the
	      // selected index.
	      if (bookPopWindow == null) {
	         bookPopWindow = new BookshelfPanelWindow(getActivity(), packageList, new PopWinListener() {
	            @Override
	            public void onItemSelected(Object grade, Object subject, Object publisher) {
	            }

	            @Override
	            public void onItemSelected(Object object, int position) {
	               if(object instanceof ErrorProblemPacakge){
	            	   DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_WRONG_DROPDOWN_BOOK, "c_wrong_dropdown_book", "");
	            	   currentErrorPackage = (ErrorProblemPacakge)object;
	            	   currentSelectedPosition = position;
		               PreferStore store = new PreferStore(getActivity());
		               // Saving the name here lets setCurrentPackage inside refreshDataAndView
		               // pick this package again when it rebuilds the package list.
		               store.saveLastErrorTopicInfo(currentErrorPackage.getName());
		               getProblemList();
		               refreshDataAndView();
	               }
	            }

	            @Override
	            public void onAddClick() {
	            }

	            @Override
	            public void onItemDelete(Object error, int errorPageId) {
	            }

	            @Override
	            public void onDismiss() {
	               // The panel is only closed, not discarded, so the next tap shows the same
	               // window again.
	               bookPopWindow.dismiss();
	            }
	         }, 4);
	      }
	      bookPopWindow.setData(packageList);
	      // Recomputed on every show because currentErrorPackage may have changed since the panel
	      // was last opened.
	      currentSelectedPosition = getSelcetedPosition();
	      bookPopWindow.showPanelWindow(v, currentSelectedPosition, 1);
	   }
   }
   
   private int getSelcetedPosition(){
	   if(packageList != null && !packageList.isEmpty()){
	       // Matches by equals and returns the first hit; gives -1 when the package is not in the
	       // list or the list is empty.
	       if(currentErrorPackage != null){
	    	   for(int i = 0;i<packageList.size();i++){
	    		   ErrorProblemPacakge errorProblemPacakge = (ErrorProblemPacakge)packageList.get(i);
	    		   if(errorProblemPacakge.equals(currentErrorPackage)){
	    			   return i;
	    		   }
	    	   }
	    	   return -1;
	       }else{
	    	   // With no current package the first entry becomes current as well, so the panel
	    	   // opens with index 0 marked.
	    	   currentErrorPackage = (ErrorProblemPacakge)packageList.get(0);
	    	   return 0;
	       }
       }else{
    	   return -1;
       }
   }

   @Override
   public void onClick(View v) {
      if (v == bookClickView) {
    	  DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_WRONG_DROPDOWN, "c_wrong_dropdown", "");
		  showBookShelfPanel(v);
      }else if(v == noTopicTipDown){
    	  toSyncActiviy();
      }
   }

   @Override
   public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	  DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_WRONG_CHAPTER, "click_wrong_chapter", "");
	  // position is read against errorProblemSetList, the list last given to the adapter.
	  ErrorProblemSet errorProblemSet = errorProblemSetList.get(position);
	  // Word sets open the word list screen and every other set type opens the problem detail
	  // screen; both are tagged with the favorite set type.
	  if(errorProblemSet.getProblemSetType() == ErrorProblemSet.PROBLEM_SET_TYPE_WORD){
		  Intent intent = new Intent(getActivity(), EnglishWordListActivity.class);
		  intent.putExtra("errorTopicSet", errorProblemSet);
		  intent.putExtra(EnglishWordListActivity.PROBLEM_SET_TYPE_KEY, ProblemManager.PROBLEM_SET_TYPE_FAVORITE);
		  startActivity(intent);
	  }else{
		  Intent intent = new Intent(getActivity(), ErrorTopicDetailAct.class);
		  intent.putExtra(ErrorTopicDetailAct.ERROR_TOPIC_SET, errorProblemSet);
		  intent.putExtra(ErrorTopicDetailAct.PROBLEM_SET_TYPE_KEY, ProblemManager.PROBLEM_SET_TYPE_FAVORITE);
		  startActivity(intent);  
	  }
      LogUtil.d(TAG, "errorProblemSet:" + errorProblemSet);
   }
   private SpannableStringBuilder getImageText() {
		String topicDescriptionDown = getString(R.string.no_favorite_topic_description_down);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_favorite_solid);
		SpannableStringBuilder stateSb = UplusUtils.getImageText(topicDescriptionDown,drawable);
		// Coloring runs from the first full-width comma to one before the builder's end, as the
		// span end is exclusive; with the comma at 5 and a length of 12, indexes 5 to 10 are
		// colored.
		int startIndex = topicDescriptionDown.indexOf('，');
		int endIndex = stateSb.length() - 1;
		LogUtil.d(TAG, "startIndex= " + startIndex);
		LogUtil.d(TAG, "endIndex= " + endIndex);
		// With no comma indexOf gives -1, and the text is left uncolored.
		if (startIndex >= 0 && startIndex <= endIndex) {
			ForegroundColorSpan textSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color3));
			stateSb.setSpan(textSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return stateSb;
	}
   
   private void toSyncActiviy(){
	   LogUtil.d(TAG, "toMainActiviy");
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// CLEAR_TOP closes the activities above an existing MainActivity in the task instead of
		// stacking another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MainActivity.INTENT_PARAM_TAB, MainActivity.TAB_SYNC_EXERCISE);
		startActivity(intent);
   }

	@Override
	public void onFavoriteTopicChange() {
		// While resumed the reload is only flagged for the next onResume; when not resumed the
		// data and views are rebuilt at once.
		if(this.isResumed()){
			this.needUpdateFavoriteTopic = true;
		}else{
			refreshDataAndView();
		}
	}
	
	 @Override
	  public void onResume() {
	      super.onResume();
	      // Reloads when a favorite change was flagged or the English favorite word count differs
	      // from the last load.
	      if(needUpdateFavoriteTopic || checkWordCountChanged()){
	    	  refreshDataAndView();
	      }
	   }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     // Registered here and removed in onDestroy, so changes are heard for the whole life of
	     // the fragment, including while it is stopped.
	     ProblemManager.getInstance().addFavoriteTopicChangeListener(this);
	 }

	 
	 @Override
	 public void onDestroy() {
	     super.onDestroy();
	     ProblemManager.getInstance().removeFavoriteTopicChangeListener(this);
	 }

	 private boolean checkWordCountChanged(){
		 boolean isChange = false;
		 // Only English tracks favorite words; for any other subject this returns false.
		 if(SettingManager.getInstance().getSubjectId() == Constant.SubjectId.ENGLISH){
			 int wordCount = EnglishWordManager.getInstance().getAllFavorWordCount();
			 if(mWordCount != wordCount){
				 isChange = true;
				 // Storing the new count means a repeat call with no further change returns false;
				 // a stored 3 against a current 5 returns true and stores 5.
				 mWordCount = wordCount;
			 }
		 }
		 return isChange;
	 }
	 
	 private List<UPlusNode> getPakcageList(){
		 // Packages are filtered by currentPhaseType, so initData must set the phase before this
		 // runs.
		 List<UPlusNode> packageList = ProblemManager.getInstance().getProblemPackagesBySetType(ProblemManager.PROBLEM_SET_TYPE_FAVORITE,currentPhaseType);
		 return packageList;
	 }
}
