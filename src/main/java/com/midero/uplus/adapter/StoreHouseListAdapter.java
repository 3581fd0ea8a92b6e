/*
 * Binds a list of Commidity records to store rows and turns taps on each row's click area into
 * StoreHouseClickListener calls. Each row gets an alternating background, title text, size, cover,
 * download-state panel and progress bar. getView asks StoreViewHolder for a fresh DataHolder
 * holding the row position and tags it onto the click view. Only after that do StoreViewHolder's
 * state methods write the action type into that tag, and onClick reads the type back to pick a
 * callback. Download states come from the caller's stateMap and progress values from
 * progressSizeMap, both keyed by commodity id.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midero.uplus.R;
import com.midero.uplus.adapter.StoreViewHolder.DataHolder;
import com.midero.uplus.adapter.StoreViewHolder.Holder;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.utils.UplusUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreHouseListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<Commidity> list;
	private StoreViewHolder viewHolder;
	/**
	 * Progress per id, filled by updateProgressBar and read in getView; setList does not clear it.
	 */
	private Map<String, Integer> progressSizeMap;
	/**
	 * Download state code per commodity id; an id missing here is shown as state -1.
	 */
	private Map<String, Integer> stateMap;
	private StoreHouseClickListener clickListener;
	
	public StoreHouseListAdapter(Context context, List<Commidity> list,  Map<String, Integer> stateMap){
		this.context = context;
		this.list = list;
		this.stateMap = stateMap;
		progressSizeMap = new HashMap<String, Integer>();
		viewHolder = new StoreViewHolder(context);
	}
	
	public void setClickListener(StoreHouseClickListener clickListener){
		this.clickListener = clickListener;
	}
	
	/**
	 * Replaces the data without notifying the list, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(List<Commidity> list,  Map<String, Integer> stateMap){
		this.list = list;
		this.stateMap = stateMap;
	}
	
	/**
	 * getView looks progress up by commodity id, so taskId must equal a getCommidityId value for a
	 * bar to move.
	 */
	public void updateProgressBar(String taskId, int size){
		progressSizeMap.put(taskId, size);
		notifyDataSetChanged();
	}
	
	public int getProbressBarSize(String id){
		Integer size = progressSizeMap.get(id);
		// Returns 0 when no progress was recorded for the id.
		return size == null ? 0 : size;
	}
	
	/**
	 * Linear scan returning the first commodity whose id matches, or null when none does or the
	 * list is null or empty; id must be non-null because equals is called on it.
	 */
	public Commidity getCommidityById(String id){
		if(list != null && !list.isEmpty()){
			for(int i = 0; i < list.size(); i++){
				Commidity commidity = list.get(i);
				if(id.equals(commidity.getCommidityId())){
					return commidity;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		// Unlike getCommidityById, this assumes the list is non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Commidity commidity = list.get(position);
		Holder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.storehouse_item_layout, null);
			holder = viewHolder.getNewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Even positions use the first background and odd ones the second, so rows 0 and 2 look
		// alike and row 1 differs.
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.drawable.chapter_item_bg1);
		}else{
			convertView.setBackgroundResource(R.drawable.chapter_item_bg2);
		}
		showText(holder, commidity);
		holder.sizeText.setText(UplusUtils.getSizeStr(commidity.getSize()));
		setViewClickListener(holder);
		// A fresh DataHolder per bind keeps a recycled row from carrying the previous item's
		// position. It must be tagged on clickView before showView, because the state methods
		// fetch this tag and write the type into it.
		DataHolder dataHolder = viewHolder.getDataHolder();
		dataHolder.position = position;
		holder.clickView.setTag(dataHolder);
		showView(holder, commidity);
		Integer size = progressSizeMap.get(commidity.getCommidityId());
		// Missing progress shows as 0 so a recycled row does not keep another item's bar.
		holder.progressBar.setProgress(size == null ? 0 : size);
		return convertView;
	}
	
	/**
	 * An exercise package with the fixed grade-level text shows subject plus name. A real-paper or
	 * entrance-exam package shows only the name. All others show subject, publisher and grade
	 * level, with the fascicule on the second line. The second line is cleared in the first two
	 * cases so recycled rows lose old text.
	 */
	private void showText(Holder holder, Commidity commidity){
		int type = commidity.getType();
		if("初中通用".equals(commidity.getGradelevel()) && type == PackageCategoryType.EXERCISE_PACKAGE){
			holder.resourceName1.setText(commidity.getSubject() + commidity.getName());
			holder.resourceName2.setText("");
		}else if((type == PackageCategoryType.REAL_PAPER_PACKAGE) || (type == PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE)){
			holder.resourceName1.setText(commidity.getName());
			holder.resourceName2.setText("");
		}else{
			holder.resourceName1.setText(commidity.getSubject() + commidity.getPublisher() + commidity.getGradelevel());
			holder.resourceName2.setText(commidity.getFascicule());
		}
	}
	
	private void showView(Holder holder, Commidity commidity){
		if(commidity == null){
			viewHolder.showPrepareDownloadView(holder);
		}else{
			// -1 means no recorded state; showViewState maps it to the prepare-download view.
			int state = -1;
			if(stateMap != null){
				Object object = stateMap.get(commidity.getCommidityId());
				if(object != null){
					state = (Integer)object;
				}
			}
			showBaseCoverView(holder, commidity);
			viewHolder.showViewState(state, holder);
		}
	}
	
	private void setViewClickListener(Holder holder){
		holder.clickView.setOnClickListener(this);
	}
	
	private void showBaseCoverView(Holder holder, Commidity resource){
		holder.coverHolder.bookCoverImg.setTag(holder.coverHolder.bookInfoView);
		holder.coverHolder.showCoverImg(resource);
		holder.coverHolder.showCoverText(resource, false);
	}

	/**
	 * PREPARE and PARSE both call downloadClick, DOWNLOAD calls parseDownloadClick, FALSE calls
	 * retryDownloadClick and WAIT calls removeFromDownloadClick. A type left null by the state
	 * methods matches no branch, so nothing is called.
	 */
	@Override
	public void onClick(View view) {
		DataHolder dataHolder = (DataHolder)view.getTag();
		String type = dataHolder.type;
		if(clickListener == null){
			return;
		}
		if(StoreViewHolder.PREPARE.equals(type)){
			clickListener.downloadClick(dataHolder.position);
		}else if(StoreViewHolder.PARSE.equals(type)){
			clickListener.downloadClick(dataHolder.position);
		}else if(StoreViewHolder.DOWNLOAD.equals(type)){
			clickListener.parseDownloadClick(dataHolder.position);
		}else if(StoreViewHolder.FALSE.equals(type)){
			clickListener.retryDownloadClick(dataHolder.position);
		}else if(StoreViewHolder.WAIT.equals(type)){
			clickListener.removeFromDownloadClick(dataHolder.position);
		}
	}
	
	public static interface StoreHouseClickListener{
		public void downloadClick(int position);
		public void retryDownloadClick(int position);
		public void removeFromDownloadClick(int position);
		public void parseDownloadClick(int position);
		
		public void continueDownloadClick(int position);
	}
}
