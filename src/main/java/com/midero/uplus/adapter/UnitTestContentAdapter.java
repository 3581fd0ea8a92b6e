/*
 * Feeds an expandable list from two problem packages, a unit package and a term package, whose
 * child nodes are laid end to end as one run of groups, each group's children being problem sets.
 * setPackage stores both packages and prunes groups that have no children, so it should run before
 * the list asks for counts or views. A group position below the unit package's size maps into the
 * unit package and the rest map into the term package. onClick uses the same split to stamp the
 * package id and category type on the tapped problem set before handing it to the registered
 * listener, reading the set and its position back from the view holder that getChildView left as
 * the row's tag.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class UnitTestContentAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
	/**
	 * Used for inflating rows and for reading strings and colors.
	 */
	private Context context;
	private ProblemPackage unitPackage;
	private ProblemPackage termPackage;
	
	private QueryProblemSetBusiness problemSetBusiness;
	/**
	 * Optional; when null, taps on child rows do nothing.
	 */
	private OnUnitTestItemClickListener listener;
	
	public UnitTestContentAdapter(Context context){
		problemSetBusiness = new QueryProblemSetBusiness();
		this.context = context;
	}
	
	public void setOnItemHitListener(OnUnitTestItemClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Either package may be null, which counts as zero groups. Childless groups are removed from
	 * the lists returned by getChildNodes, so the packages passed in are changed, not only this
	 * adapter's view of them.
	 */
	public void setPackage(ProblemPackage unitPackage,ProblemPackage termPackage){
		this.unitPackage = unitPackage;
		this.termPackage = termPackage;
		removeNoChildNode(this.unitPackage);
		removeNoChildNode(this.termPackage);
	}
	
	private void removeNoChildNode(ProblemPackage problemPackage){
		if(problemPackage != null && problemPackage.getChildNodes() != null && !problemPackage.getChildNodes().isEmpty()){
			List<? extends UPlusNode> nodeList = problemPackage.getChildNodes();
			// The index advances only when a node is kept, because removing at i shifts the next
			// node into slot i; e.g. children [A empty, B empty, C] removes A, then B, now at
			// index 0, then keeps C.
			for(int i=0;i<nodeList.size();){
				UPlusNode node = nodeList.get(i);
				if(node.getChildNodes() == null || node.getChildNodes().isEmpty()){
					nodeList.remove(i);
				}else{
					i++;
				}
			}
		}
	}
	
	public Resources getResources(){
		return context.getResources();
	}
	
	@Override
	public int getGroupCount() {
		// Unit groups come first, then term groups; e.g. 3 unit and 2 term groups give 5.
		return getPackageChildSize(unitPackage)+getPackageChildSize(termPackage);
	}
	
	private int getPackageChildSize(ProblemPackage problemPackage){
		return  problemPackage == null || problemPackage.getChildNodes() == null?0:problemPackage.getChildNodes().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A position past both packages yields a null group and therefore zero children.
		Object obj = getGroup(groupPosition);
		int size = 0;
		if(obj != null){
			UPlusNode group = (UPlusNode) obj;
			size = group.getChildNodes() == null?0:group.getChildNodes().size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With 3 unit groups and 2 term groups, positions 0 to 2 read unit children 0 to 2,
		// positions 3 and 4 read term children 0 and 1, and position 5 or beyond returns null.
		int unitPackageSize = getPackageChildSize(unitPackage);
		int termPackageSize = getPackageChildSize(termPackage);
		UPlusNode returnNode = null;
		if(groupPosition < unitPackageSize){
			//从单元包中取值
			returnNode = unitPackage.getChildNodes().get(groupPosition);
		}else if(groupPosition-unitPackageSize < termPackageSize){
			//从期考包中取值
			returnNode = termPackage.getChildNodes().get(groupPosition-unitPackageSize);
		}
		return returnNode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		UPlusNode group = (UPlusNode) getGroup(groupPosition);
		return group.getChildNodes().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and child ids repeat across groups, which matches hasStableIds
		// returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Rows are recycled: a new view is inflated only when none is offered, and its looked-up
		// children are kept in a holder stored as the tag.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sync_test_chapter_item, null);
			holder.sectionNameText = (TextView) convertView
					.findViewById(R.id.section_name);
			holder.sectionTagText = (TextView) convertView
					.findViewById(R.id.section_tag);
			holder.borderView = (View) convertView
					.findViewById(R.id.border_view);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		UPlusNode chapter = (UPlusNode) getGroup(groupPosition);
		holder.sectionNameText.setText(chapter.getName());
		// The number is the 1-based position across both packages, so after 3 unit groups the
		// first term group shows 4; the tag background is also chosen by group position.
		holder.sectionTagText.setText(""+(groupPosition+1));
		holder.sectionTagText.setBackgroundDrawable(UplusUtils
				.getSectionTagBgDrawable(groupPosition));
		if (isExpanded) {
			holder.sectionNameText.setTextColor(ResourceUtil
					.getColor(R.color.text_color0));
		} else {
			holder.sectionNameText.setTextColor(ResourceUtil
					.getColor(R.color.text_color2));
		}
		// The top group hides its divider, and every other group shows it.
		if(groupPosition == 0){
			holder.borderView.setVisibility(View.GONE);
		}else{
			holder.borderView.setVisibility(View.VISIBLE);
		}
		// Only the last group, and only while collapsed, gets the rounded bottom; once expanded
		// its children sit below it and the last child takes that shape instead.
		if(!isExpanded && groupPosition == getGroupCount()-1){
			convertView.setBackgroundResource(R.drawable.rounded_rectangle_bottom);
		}else{
			convertView.setBackgroundResource(R.drawable.white_item_bg1);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Children of every group are cast to ProblemSet, so groups must hold only problem sets.
		ProblemSet problemSet = (ProblemSet) getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sync_examination_list_item, null);
			holder.tagText = (TextView) convertView.findViewById(R.id.examination_num);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.examination_name);
			holder.scoreText = (TextView)convertView.findViewById(R.id.score_text);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// The label puts the 1-based child position into the unit_tag string, restarting at 1 in
		// each group.
		holder.tagText.setText(getResources().getString(R.string.unit_tag, ""+(childPosition+1)));
		holder.nameText.setText(problemSet.getName());
		holder.scoreText.setVisibility(View.VISIBLE);
		setScoreView(problemSet, holder.scoreText);
		// The holder records the problem set and both positions so onClick can work out which
		// package the row belongs to.
		holder.problemSet = problemSet;
		holder.groupPosition = groupPosition;
		holder.childPosition = childPosition;
		convertView.setOnClickListener(this);
		if(groupPosition == getGroupCount()-1 && isLastChild){
			convertView.setBackgroundResource(R.drawable.rounded_rectangle_bottom);
		}else{
			convertView.setBackgroundResource(R.drawable.white_item_bg1);
		}
		return convertView;
	}
	
	/**
	 * Null sets, NODE_EMPTY and any state other than answering or answered show blank text. An
	 * answering set shows the no_finish string and an answered set shows its score through the
	 * get_score string, each with its own color.
	 */
	private void setScoreView(ProblemSet problemSet,TextView scoreView){
		if(problemSet != null){
			if(problemSet.getState() == UPlusNodeState.NODE_EMPTY){
				scoreView.setText("");
			}else{
				if(problemSet.getState() == UPlusNodeState.NODE_ANSWERING){
					scoreView.setText(getResources().getString(R.string.no_finish));
					scoreView.setTextColor(getResources().getColor(R.color.text_color0));
				}else if(problemSet.getState() == UPlusNodeState.NODE_ANSWERED){
					scoreView.setText(getResources().getString(R.string.get_score, ""+problemSet.getScore()));
					scoreView.setTextColor(getResources().getColor(R.color.text_color3));
				}else{
					scoreView.setText("");
				}
			}
		}else{
			scoreView.setText("");
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child taps are handled by the click listener set on each row in getChildView, not
		// through child selection.
		return false;
	}

	class GroupViewHolder {
		public TextView sectionNameText;
		public TextView sectionTagText;
		public View selectBorderView;
		public View borderView;
	}

	class ChildViewHolder {
		public TextView nameText;
		public TextView tagText;
		public int groupPosition;
		public int childPosition;
		public ProblemSet problemSet;
		public TextView scoreText;
	}

	@Override
	public void onClick(View v) {
		// The tag is the ChildViewHolder set in getChildView.
		ChildViewHolder holder = (ChildViewHolder)v.getTag();
		if(listener != null){
			UPlusNode node = (UPlusNode) getGroup(holder.groupPosition);
			// The problem set is modified before the listener is called: its parent id becomes the
			// id of the group it sits under.
			holder.problemSet.setParentId(node.getId());
			// Same split as getGroup: positions below the unit group count belong to the unit
			// package, all others to the term package.
			if(holder.groupPosition < getPackageChildSize(unitPackage)){
				//从单元包中取值
				holder.problemSet.setPackageId(unitPackage.getId());
				holder.problemSet.setCategoryType(PackageCategoryType.UNIT_EXAMINATION_PACKAGE);
			}else{
				//从期考包中取值
				holder.problemSet.setPackageId(termPackage.getId());
				holder.problemSet.setCategoryType(PackageCategoryType.TERM_EXAMINATION_PACKAGE);
			}
			listener.onHit(holder.problemSet);
		}
	}
	
	public interface OnUnitTestItemClickListener{
		public void onHit(ProblemSet problemSet);
	}
}
