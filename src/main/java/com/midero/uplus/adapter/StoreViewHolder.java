/*
 * Holds the view lookups for one store row and switches that row between download states. It does
 * this by toggling which panels are visible, setting label text and writing an action type into
 * the DataHolder tagged on the row's click view. showViewState maps a Constant state code, or -1
 * for none, to one show method. The progress states share showHaveProgressBarView and then set the
 * info text and pause view themselves. Any method that reads the tag needs the DataHolder already
 * set on clickView, otherwise the cast tag is null. The five string constants are the types the
 * adapter's onClick compares against.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.BookCoverViewHolder;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.widget.UplusProgressBar;

public class StoreViewHolder {
	
	public static final String PREPARE = "prepare";
	public static final String DOWNLOAD = "download";
	public static final String FALSE = "false";
	public static final String PARSE = "parse";
	public static final String WAIT = "wait";
	
	private Context mContext;
	
	/**
	 * Views of one inflated row, found once in getNewHolder and reused through the row's tag when
	 * the list recycles it. Being an inner class, it can only be created through a StoreViewHolder
	 * instance.
	 */
	public class Holder {
		public BookCoverViewHolder coverHolder;
		public TextView resourceName1;
		public TextView resourceName2;
		public TextView sizeText;
		public TextView downloadPrepareText;
		public TextView downloadSuccessText;
		public View downloadView;
		public View downloadFalseView;
		public View downloadPauseView;
		public View clickView;
		public UplusProgressBar progressBar;
		public TextView infoText;
		
		public View updateDataView;
	}
	
	/**
	 * Per-bind tag on clickView. The adapter sets position and the show methods set type, which
	 * stays null in states that set none.
	 */
	public class DataHolder{
		public String type;
		public int position;
	}
	
	public StoreViewHolder(Context context) {
		super();
		this.mContext = context;
	}
	
	
	/**
	 * Returns a new instance on each call so rows never share one tag object.
	 */
	public DataHolder getDataHolder(){
		return new DataHolder();
	}
	
	public Holder getNewHolder(View view) {
		Holder holder = new Holder();
		View rootView = view.findViewById(R.id.book_cover_view);
		holder.coverHolder = new BookCoverViewHolder(rootView);
		holder.resourceName1 = (TextView) view.findViewById(R.id.resource_name1);
		holder.resourceName2 = (TextView) view.findViewById(R.id.resource_name2);
		holder.sizeText = (TextView) view.findViewById(R.id.problemset_size);
		holder.downloadPrepareText = (TextView) view.findViewById(R.id.download_prepare);
		holder.downloadView = view.findViewById(R.id.download_layout);
		holder.downloadFalseView = view.findViewById(R.id.download_false);
		holder.downloadPauseView = view.findViewById(R.id.download_pause);
		holder.downloadSuccessText = (TextView) view.findViewById(R.id.download_success);
		// Looked up inside downloadView, so the progress bar must be a descendant of that layout.
		holder.progressBar = (UplusProgressBar) holder.downloadView.findViewById(R.id.progress_bar);
		holder.infoText = (TextView) view.findViewById(R.id.download_info);
		holder.clickView = view.findViewById(R.id.click_view);
		holder.updateDataView = view.findViewById(R.id.update_now);
		return holder;
	}
	
	/**
	 * Shown for items with no recorded state: the free-download label with type PREPARE, so a
	 * click reaches downloadClick.
	 */
	public void showPrepareDownloadView(Holder holder) {
		holder.downloadPrepareText.setVisibility(View.VISIBLE);
		holder.updateDataView.setVisibility(View.GONE);
		holder.downloadSuccessText.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadView.setVisibility(View.GONE);
		DataHolder dataHolder = (DataHolder)holder.clickView.getTag();
		holder.downloadPrepareText.setText(mContext.getString(R.string.download_free));
		dataHolder.type = StoreViewHolder.PREPARE;
		holder.clickView.setClickable(true);
	}
	/**
	 * Same panels as the prepare view but with update text; it keeps type PREPARE, so an update
	 * click also reaches downloadClick.
	 */
	public void showUpdateDownloadView(Holder holder) {
		holder.downloadPrepareText.setVisibility(View.VISIBLE);
		holder.updateDataView.setVisibility(View.GONE);
		holder.downloadSuccessText.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadView.setVisibility(View.GONE);
		DataHolder dataHolder = (DataHolder)holder.clickView.getTag();
		holder.downloadPrepareText.setText(mContext.getString(R.string.download_update1));
		dataHolder.type = StoreViewHolder.PREPARE;
		holder.clickView.setClickable(true);
	}
	/**
	 * Shows only the update-now view and writes no type; with the fresh DataHolder the adapter
	 * tags on each bind, the type here stays null.
	 */
	public void showUpdateDataView(Holder holder) {
		holder.downloadPrepareText.setVisibility(View.GONE);
		holder.downloadSuccessText.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadView.setVisibility(View.GONE);
		holder.downloadPauseView.setVisibility(View.GONE);
		holder.updateDataView.setVisibility(View.VISIBLE);
		holder.clickView.setClickable(true);
	}
	/**
	 * FALSE makes a click reach retryDownloadClick.
	 */
	public void showDownloadFalseView(Holder holder) {
		holder.downloadPrepareText.setVisibility(View.GONE);
		holder.updateDataView.setVisibility(View.GONE);
		holder.downloadSuccessText.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.VISIBLE);
		holder.downloadView.setVisibility(View.GONE);
		DataHolder dataHolder = (DataHolder)holder.clickView.getTag();
		dataHolder.type = StoreViewHolder.FALSE;
		holder.clickView.setClickable(true);
	}
	
	/**
	 * Not clickable, so a finished item ignores taps; no type is written.
	 */
	public void showDownloadSuccessView(Holder holder) {
		holder.downloadPrepareText.setVisibility(View.GONE);
		holder.downloadSuccessText.setVisibility(View.VISIBLE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadView.setVisibility(View.GONE);
		holder.updateDataView.setVisibility(View.GONE);
		holder.clickView.setClickable(false);
	}
	
	/**
	 * Progress panel with the info text hidden and the pause view shown; PARSE makes a click reach
	 * downloadClick.
	 */
	public void showDownloadParseView(Holder holder) {
		showHaveProgressBarView(holder);
		holder.infoText.setVisibility(View.GONE);
		holder.downloadPauseView.setVisibility(View.VISIBLE);
		DataHolder dataHolder = (DataHolder)holder.clickView.getTag();
		dataHolder.type = StoreViewHolder.PARSE;
		holder.clickView.setClickable(true);
	}
	
	/**
	 * Shared base for the progress states: hides the other panels and shows downloadView. It
	 * leaves infoText, downloadPauseView, the type and clickability to the caller.
	 */
	public void showHaveProgressBarView(Holder holder) {
		holder.downloadPrepareText.setVisibility(View.GONE);
		holder.updateDataView.setVisibility(View.GONE);
		holder.downloadSuccessText.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadView.setVisibility(View.VISIBLE);
	}

	
	/**
	 * DOWNLOAD makes a click reach parseDownloadClick.
	 */
	public void showDownloadingView(Holder holder) {
		showHaveProgressBarView(holder);
		holder.infoText.setVisibility(View.VISIBLE);
		holder.downloadPauseView.setVisibility(View.GONE);
		holder.infoText.setText(R.string.downloading_str);
		DataHolder dataHolder = (DataHolder)holder.clickView.getTag();
		dataHolder.type = StoreViewHolder.DOWNLOAD;
		holder.clickView.setClickable(true);
	}
	
	
	/**
	 * Not clickable and writes no type, so taps during unzip do nothing.
	 */
	public void showUnZipView(Holder holder){
		showHaveProgressBarView(holder);
		holder.infoText.setVisibility(View.VISIBLE);
		holder.downloadPauseView.setVisibility(View.GONE);
		holder.infoText.setText(R.string.unzip);
		holder.clickView.setClickable(false);
	}
	
	
	/**
	 * WAIT makes a click reach removeFromDownloadClick.
	 */
	public void showWaitDownloadView(Holder holder) {
		showHaveProgressBarView(holder);
		holder.infoText.setVisibility(View.VISIBLE);
		holder.downloadPauseView.setVisibility(View.GONE);
		holder.infoText.setText(R.string.wait_download);
		DataHolder dataHolder = (DataHolder)holder.clickView.getTag();
		dataHolder.type = StoreViewHolder.WAIT;
		holder.clickView.setClickable(true);
	}
	
	/**
	 * DOWNLOAD_SUCCESS and UPDATE_SUCCESS both use the success view. A code matching no case
	 * changes nothing, so a recycled row keeps the panels it showed last.
	 */
	public void showViewState(int state,  Holder holder){
		switch(state){
		case Constant.DOWNLOAD_SUCCESS:
			showDownloadSuccessView(holder);
			break;
		case Constant.DOWNLOAD_FAILED:
			showDownloadFalseView(holder);
			break;
		case Constant.DOWNLOAD_STOP:
			showDownloadParseView(holder);
			break;
		case Constant.DOWNLOAD_RUN:
			showDownloadingView(holder);
			break;
		case Constant.DOWNLOAD_WAIT:
			showWaitDownloadView(holder);
			break;
		case Constant.UNZIP_RUN:
			showUnZipView(holder);
			break;
		case Constant.UPDATE:
			showUpdateDownloadView(holder);
			break;
		case Constant.WAIT_UPDATE:
			showUpdateDataView(holder);
			break;
		case Constant.UPDATE_SUCCESS:
			showDownloadSuccessView(holder);
			break;
		case -1:
			showPrepareDownloadView(holder);
			break;
		}
	}
}
