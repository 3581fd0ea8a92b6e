/*
 * Shows the favourite operation actions returned by OperationActionManager in a list, with a tip
 * view shown in place of content when there are none. The inner adapter reads the activity's
 * operationActions field directly, so refreshData only swaps that reference and notifies the
 * adapter. Tapping a row opens OperationActionAct for a result, and a RESULT_OK reply to that
 * request reloads the favourites, so changes made on the detail screen show up on return.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.OperationActionManager;
import com.midero.uplus.model.OperationAction;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class OperationActionFavorActivity extends BaseActivity{
	private View backView;
	private ListView listView;
	private View tipContent;
	private OperationActionListAdapter mAdapter;
	private List<OperationAction> operationActions;
	private static final int REQUEST_CODE_DETAIL=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_action_favor_activity);
		// initView must run first, because refreshData uses mAdapter and tipContent, which
		// initView creates and looks up.
		initView();
		//设置数据
		refreshData();
	}
	
	private void refreshData(){
		// Replaces the whole list reference rather than editing it; the adapter sees the new list
		// only through notifyDataSetChanged below.
		operationActions=OperationActionManager.getInstance().getAllFavorOperationAction();
		LogUtil.d(TAG, "refreshData "+operationActions);
		mAdapter.notifyDataSetChanged();
		showOrHideEmptyTips();
	}
	
	private void showOrHideEmptyTips(){
		if(UplusUtils.isEmpty(operationActions)){
			tipContent.setVisibility(View.VISIBLE);
		}else{
			tipContent.setVisibility(View.GONE);
		}
	}
	
	private void initView(){
		backView=findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		tipContent=findViewById(R.id.tip_content);
		listView=(ListView)findViewById(R.id.listview);
		mAdapter=new OperationActionListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The clicked position indexes the same list the adapter counts, so row N opens
				// element N of operationActions.
				toDetailActivity(operationActions.get(position));
			}
		});
	}
	
	private void toDetailActivity(OperationAction operationAction){
		Intent intent=new Intent(this,OperationActionAct.class);
		intent.putExtra("PARAMS_OPERATION_ACTION", operationAction);
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
	}
	
	@Override
	public void onClick(View v) {
		if(v==backView){
			onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the detail screen reloads the list; a cancelled one keeps
		// the current list.
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_CODE_DETAIL){
				refreshData();
			}
		}
	}
	
	public class OperationActionListAdapter extends BaseAdapter{
		private LayoutInflater inflater=getLayoutInflater();
		@Override
		public int getCount() {
			LogUtil.d(TAG, "getCount "+UplusUtils.getListSize(operationActions));
			return UplusUtils.getListSize(operationActions);
		}

		@Override
		public Object getItem(int position) {
			return operationActions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so the child views are
			// looked up only when a row is first inflated.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.operation_action_favor_list_item, null);
				ViewHolder holder=new ViewHolder();
				convertView.setTag(holder);
				holder.nameTxt=(TextView)convertView.findViewById(R.id.name);
				holder.chapterTag=(TextView)convertView.findViewById(R.id.section_tag);
			}
			ViewHolder holder=(ViewHolder)convertView.getTag();
			OperationAction action=(OperationAction)getItem(position);
			String name=action.getActivityName();
			holder.nameTxt.setText(name);
			// Rows are numbered from one: position 0 shows "1" and position 4 shows "5", and the
			// tag background is also chosen from the position.
			holder.chapterTag.setText(""+(position+1));
			holder.chapterTag.setBackgroundDrawable(UplusUtils.getSectionTagBgDrawable(position));
			return convertView;
		}
		
		private class ViewHolder{
			TextView nameTxt;
			TextView chapterTag;
		}
		
	}
}
