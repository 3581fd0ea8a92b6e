/*
 * Shows chapter nodes as an expandable list. Each group row has the section name, its 1-based
 * index, a practiced tag and medal counts. Most groups have one child row with the exam-point
 * count and two buttons. A node with section type 3 gets no child, and its group shows a tip and a
 * practiced-count line from SyncExerciseManager instead. Both buttons carry their group position
 * as a tag, and onClick passes it to SyncTestContentClickListener according to the view id.
 * setSubjectId must come before rows are inflated, because medal visibility is decided only then.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.SyncExerciseManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;
import java.util.Map;

public class SyncTestContentAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
	private Context context;
	private List<UPlusNode> chapterList;
	/**
	 * 0 selects the basic-practice label in child rows; any other value selects the hard-practice
	 * label.
	 */
	private int type = 0;
	private SyncTestContentClickListener listener;
	
	/**
	 * Per node id: gold, silver and bronze counts at indexes 0, 1 and 2.
	 */
	private Map<String, Integer[]> medalMap;
	
	/**
	 * Ids of sections that get the practiced tag; ignored while isYydc is true.
	 */
	private List<String> practicedSectionIds;
	/**
	 * Compared with the English and math subject ids in initMedalView.
	 */
	private int subjectId;
	private boolean isYydc = false;
	
	public SyncTestContentAdapter(Context context, List<UPlusNode> chapterList, int type){
		this.context = context;
		this.chapterList = chapterList;
		this.type = type;
	}
	
	public void setListener(SyncTestContentClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Replaces the data without notifying the list; the caller must call notifyDataSetChanged, as
	 * with the other setters.
	 */
	public void setChapterList(List<UPlusNode> chapterList, int type){
		this.chapterList = chapterList;
		this.type = type;
	}
	
	public void setMedalMap(Map<String, Integer[]> medalMap){
		this.medalMap = medalMap;
	}
	
	public void setPracticedSectionIds(List<String> ids){
		this.practicedSectionIds = ids;
	}
	
	/**
	 * Returns a new {0,0,0} when the map is null or empty or has no entry for id, so callers can
	 * always read indexes 0 to 2. A stored array must have at least three entries.
	 */
	private Integer[] getMedalsById(String id){
		Integer[] medalArr = new Integer[]{0,0,0};
		if(medalMap == null || medalMap.isEmpty()){
			return medalArr;
		}
		Object object = medalMap.get(id);
		if(object != null){
			medalArr = (Integer[])object;
		}
		return medalArr;
	}
	
	/**
	 * isYydc forces every section to read as unpracticed; otherwise a section counts as practiced
	 * only if its id is in the list.
	 */
	private boolean isPracticed(String sectionId){
		if(isYydc){
			return false;
		}
		if(practicedSectionIds != null && practicedSectionIds.contains(sectionId)){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A group has at most one child, so this row shows its group's data and reports the group
	 * position.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if(convertView == null){
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sync_test_chapter_children, null);
			holder.card = (TextView)convertView.findViewById(R.id.card);
			holder.cardNum = (TextView)convertView.findViewById(R.id.card_num);
			holder.basePractice = (TextView)convertView.findViewById(R.id.basic_practice);
			holder.examPointView = convertView.findViewById(R.id.exam_point_btn);
			holder.problemSetView = convertView.findViewById(R.id.problemSet_btn);
			// Listeners are set once at inflation; the group position is re-tagged on every bind
			// below so a recycled row reports its current group.
			holder.examPointView.setOnClickListener(this);
			holder.problemSetView.setOnClickListener(this);
			initMedalView(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder)convertView.getTag();
		}
		// Concatenation turns the int into text, because setText with a bare int would treat it as
		// a resource id.
		holder.cardNum.setText("" + chapterList.get(groupPosition).getExamPointSize());
		if(type == 0){
			holder.basePractice.setText(ResourceUtil.getString(R.string.basic_practice));
		}else{
			holder.basePractice.setText(ResourceUtil.getString(R.string.hard_practice));
		}
		updateMedalView(convertView, holder, groupPosition);
		holder.examPointView.setTag(groupPosition);
		holder.problemSetView.setTag(groupPosition);
		// The last child of the last group gets the rounded divider background so the list ends
		// with a rounded corner.
		if((groupPosition == (getGroupCount() - 1)) && isLastChild ){
			convertView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rounded_rectangle_top_divider));
		}else{
			convertView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rectangle_top_divider));
		}
		// Padding is reset after the background, since setting a drawable background can apply
		// that drawable's own padding.
		convertView.setPadding(0, 0, 0, 0);
		return convertView;
	}
	
	/**
	 * Hides a count of zero or less; for example, medals {2,0,1} show gold 2 and bronze 1 and hide
	 * silver.
	 */
	private void showOrHideMedal(TextView tv, int num){
		if(num <= 0){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText("" + num);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Section type 3 nodes have no child; every other node has exactly one.
		boolean haveExerciseCard = chapterList.get(groupPosition).getSectionType() != 3;
		return haveExerciseCard ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapterList;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups.
		return chapterList == null ? 0 : chapterList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if(convertView == null){
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sync_test_chapter_item, null);
			holder.sectionNameText = (TextView)convertView.findViewById(R.id.section_name);
			holder.sectionTagText = (TextView)convertView.findViewById(R.id.section_tag);
			holder.borderView = convertView.findViewById(R.id.border_view);
			holder.problemSetTag = (ImageView)convertView.findViewById(R.id.problemset_tag);
			holder.longAnswerChapterTip = convertView.findViewById(R.id.long_answer_chapter_tip);
			holder.numText = (TextView)convertView.findViewById(R.id.num_text);
			initMedalView(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		UPlusNode chapterNode = chapterList.get(groupPosition);
		holder.sectionNameText.setText(dealName(chapterNode.getName()));
		// Shows the 1-based index, so position 0 shows 1.
		holder.sectionTagText.setText("" + (groupPosition + 1));
		holder.sectionTagText.setBackgroundDrawable(UplusUtils.getSectionTagBgDrawable(groupPosition));
		
		// A group counts as selected only when it is expanded and has a child, so an expanded
		// type-3 group keeps the unselected color and can still take the rounded bottom.
		boolean isSelect = isExpanded && (getChildrenCount(groupPosition) > 0);
		if(isSelect){
			holder.sectionNameText.setTextColor(ResourceUtil.getColor(R.color.text_color1));
		}else{
			holder.sectionNameText.setTextColor(ResourceUtil.getColor(R.color.text_color2));
		}
		
		boolean isPracticed = isPracticed(chapterNode.getId());
		if(isPracticed){
			holder.problemSetTag.setVisibility(View.VISIBLE);
			// The first group uses the rounded tag image, matching the top edge of the list.
			if(groupPosition == 0){
				holder.problemSetTag.setImageDrawable(ResourceUtil.getDrawable(R.drawable.green_problemset_tag_rouned));
			}else{
				holder.problemSetTag.setImageDrawable(ResourceUtil.getDrawable(R.drawable.green_problemset_tag));
			}
		}else{
			holder.problemSetTag.setVisibility(View.GONE);
		}
		updateMedalView(convertView, holder, groupPosition);
		if(chapterNode.getSectionType() == 3){
			holder.sectionTagText.setVisibility(View.GONE);
			holder.longAnswerChapterTip.setVisibility(View.VISIBLE);
			holder.numText.setVisibility(View.VISIBLE);
			// The count is formatted into the practiced-section string resource as its argument.
			int num = SyncExerciseManager.getInstance().getSectionExerciseProblemNum(chapterNode.getId());
			String numStr = context.getString(R.string.practiced_str_section, num);
			holder.numText.setText(numStr);
		}else{
			holder.sectionTagText.setVisibility(View.VISIBLE);
			holder.longAnswerChapterTip.setVisibility(View.GONE);
			holder.numText.setVisibility(View.GONE);
		}
		// No border above the first group.
		if(groupPosition == 0){
			holder.borderView.setVisibility(View.GONE);
		}else{
			holder.borderView.setVisibility(View.VISIBLE);
		}
		// The last group gets a rounded bottom only when it is not selected; when selected, its
		// child row ends the list instead.
		if(!isSelect && (groupPosition == getGroupCount() -1)){
			convertView.setBackgroundResource(R.drawable.rounded_rectangle_bottom);
		}else{
			convertView.setBackgroundResource(R.drawable.white_item_bg1);
		}
		return convertView;
	}
	
	/**
	 * Trims the name, then drops everything up to and including the first space, so "Unit1
	 * Fractions" becomes "Fractions". A name without a space is returned trimmed. Trimming first
	 * keeps a leading space from leaving the name unchanged.
	 */
	private String dealName(String name){
		String name1 = name.trim();
		if(!TextUtils.isEmpty(name1) && name1.contains(" ")){
			name1 = name1.substring(name1.indexOf(" ") + 1);
		}
		return name1;
	}
	
	
	
	class ChildViewHolder extends BaseViewHolder{
		public TextView card;
		public TextView cardNum;
		public TextView basePractice;
		public View examPointView;
		public View problemSetView;
	}
	
	class GroupViewHolder extends BaseViewHolder{
		public TextView numText;
		public TextView sectionNameText;
		public TextView sectionTagText;
		public View borderView;
		public View selectBorderView;
		public ImageView problemSetTag;
		public View longAnswerChapterTip;
	}
	
	class BaseViewHolder{
		public TextView goldNum;
		public TextView silverNum;
		public TextView bronzeNum;
		public TextView noMedal;
		public View medalParent;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if(listener != null){
			// The tag is the Integer group position set in getChildView, so only those two buttons
			// may use this listener.
			int groupPos = (Integer)v.getTag();
			switch(v.getId()){
			case R.id.exam_point_btn:
				listener.onExamPointClick(groupPos);
				break;
			case R.id.problemSet_btn:
				listener.onProblemSetClick(groupPos);
				break;
			default:
				break;
			}
		}
	}
	
	public static interface SyncTestContentClickListener{
		public void onExamPointClick(int groupPos);
		public void onProblemSetClick(int groupPos);
	}
	
	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	
	/**
	 * Runs only when a row is inflated, so medal visibility follows subjectId at that moment and a
	 * recycled row keeps it even if subjectId later changes.
	 */
	private void initMedalView(View rootView, BaseViewHolder holder){
		holder.goldNum = (TextView)rootView.findViewById(R.id.gold_num);
		holder.silverNum = (TextView)rootView.findViewById(R.id.silver_num);
		holder.bronzeNum = (TextView)rootView.findViewById(R.id.bronze_num);
		holder.noMedal = (TextView)rootView.findViewById(R.id.no_medal);
		holder.medalParent = rootView.findViewById(R.id.medal_parent);
		boolean isGroup = holder instanceof GroupViewHolder;
		// medals show on group rows for English and on child rows for math
		boolean showMedal = (isGroup && (subjectId == Constant.SubjectId.ENGLISH)) || (!isGroup && (subjectId == Constant.SubjectId.MATH));
		if(showMedal){
			holder.medalParent.setVisibility(View.VISIBLE);
		}else{
			holder.medalParent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on every bind, so a recycled row always reflects its current node. The no-medal label
	 * shows only when all three counts are zero, and each count then goes through showOrHideMedal.
	 */
	private void updateMedalView(View rootView, BaseViewHolder holder, int groupPosition){
		Integer[] medalNum = getMedalsById(chapterList.get(groupPosition).getId());
		if((medalNum[0] == 0) && (medalNum[1] == 0) && (medalNum[2] == 0)){
			holder.noMedal.setVisibility(View.VISIBLE);
		}else{
			holder.noMedal.setVisibility(View.GONE);
		}
		showOrHideMedal(holder.goldNum, medalNum[0]);
		showOrHideMedal(holder.silverNum, medalNum[1]);
		showOrHideMedal(holder.bronzeNum, medalNum[2]);
	}

	public boolean isYydc() {
		return isYydc;
	}

	public void setYydc(boolean isYydc) {
		this.isYydc = isYydc;
	}
}
