/*
 * Binds a list of downloadable packages to rows. Each row shows descriptive text, a cover, a
 * status area with a progress bar, and an operation bar that stays hidden until the row is tapped.
 * A row's status comes from the caller's state map, keyed by commodity id, and its progress from a
 * map that updateProgressBar fills; getView reads both again each time it binds a row. The adapter
 * is the click listener for every row and button. Tapping a row toggles its operation bar and
 * records it in showPosition, so after a refresh at most one row stays expanded. Tapping a button
 * passes the row's commodity id to the registered DownloadItemClickListener.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.BookCoverViewHolder;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.UplusProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadItemListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Maps commodity id to a download status constant. It may be null, and then every row binds
	 * with status -1.
	 */
	private Map<String, Integer> stateMap;
	private List<Commidity> mList;
	private Context context;
	/**
	 * getView looks up progress by commodity id, so the ids passed to updateProgressBar must be
	 * commodity ids for a row's bar to move.
	 */
	private Map<String, Integer> progressSizeMap;
	private DownloadItemClickListener downloadItemClickListener;
	/**
	 * Index of the row whose operation bar is expanded, or -1 when none is; only one index is kept
	 * at a time.
	 */
	private int showPosition = -1;

	/**
	 * Each callback receives the commodity id of the tapped row; the update button also calls
	 * itemStartClick.
	 */
	public interface DownloadItemClickListener {
		public void itemStartClick(String commidityId);

		public void itemPauseClick(String commidityId);

		public void itemCancelClick(String commidityId);

		public void itemDeleteClick(String commidityId);

		public void itemRetryClick(String commidityId);
	}

	public DownloadItemListAdapter(Context context, List<Commidity> commidityList, Map<String, Integer> stateMap) {
		this.stateMap = stateMap;
		this.mList = commidityList;
		this.context = context;
		progressSizeMap = new HashMap<String, Integer>();
	}

	public void setDownloadItemClickLisetner(DownloadItemClickListener downloadItemClickListener) {
		this.downloadItemClickListener = downloadItemClickListener;
	}

	/**
	 * Stores the value and then rebinds the whole list, so each progress tick redraws every
	 * visible row.
	 */
	public void updateProgressBar(String taskId, int size) {
		this.progressSizeMap.put(taskId, size);
		notifyDataSetChanged();
	}

	/**
	 * Ids with no recorded progress read as 0.
	 */
	public int getProbressBarSize(String taskId) {
		Integer size = this.progressSizeMap.get(taskId);
		return size == null ? 0 : size.intValue();
	}

	/**
	 * Replaces the list and the map without calling notifyDataSetChanged. progressSizeMap and
	 * showPosition are kept, so an expanded index now points at whatever item sits at that index
	 * in the new list.
	 */
	public void setContentList(List<Commidity> downloadList, Map<String, Integer> stateMap) {
		this.mList = downloadList;
		this.stateMap = stateMap;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself rather than the Commidity at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_list_item, null);
			holder = getNewHolder(convertView);
			// Storing the holder as the tag lets a recycled row reuse its looked-up views instead
			// of calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Commidity commidity = mList.get(position);
		// 展示文本
		showText(holder, commidity);
		// Stays -1 when there is no state map or it has no entry for this commodity id.
		int state = -1;
		if (stateMap != null) {
			Object obj = stateMap.get(commidity.getCommidityId());
			if (obj != null) {
				state = (Integer) obj;
			}
		}
		// Status is kept on the holder because showCurrentStatusLayout, showOperationItem and
		// later doItemClick all read it from there.
		holder.status = state;
		// Even positions get bg1 and odd positions get bg2, so row 0 uses bg1 and row 1 uses bg2.
		if (position % 2 == 0) {
			holder.itemView.setBackgroundResource(R.drawable.chapter_item_bg1);
		} else {
			holder.itemView.setBackgroundResource(R.drawable.chapter_item_bg2);
		}
		// 展示封面
		showBaseCoverView(holder, mList.get(position));
		// A status with no matching case changes nothing, so the status views keep what the
		// recycled row last showed.
		showCurrentStatusLayout(position, holder);
		showOrHideOperationItem(position, holder);
		// Recycled views carry an old holder, so the position is rewritten on every bind; onClick
		// uses it to index mList.
		holder.position = position;
		setTagAndListener(holder);
		// A missing entry sets the bar to 0, so a recycled row does not keep the previous item's
		// progress.
		Integer currentSize = progressSizeMap.get(commidity.getCommidityId());
		holder.progressBar.setProgress(currentSize == null ? 0 : currentSize);
		return convertView;
	}

	/**
	 * Picks one of three text layouts. An exercise package whose grade level is "初中通用" shows
	 * subject plus name. Real-paper and entrance-exam packages show only the name. Any other
	 * package shows subject, publisher and grade level, with the fascicule on the second line. The
	 * second line is set to "" in the first two cases, so a recycled row does not keep an old
	 * fascicule.
	 */
	private void showText(Holder holder, Commidity commidity) {
		int type = commidity.getType();
		if ("初中通用".equals(commidity.getGradelevel()) && type == PackageCategoryType.EXERCISE_PACKAGE) {
			holder.subjectAndPublisherView.setText(commidity.getSubject() + commidity.getName());
			holder.gradeLevelView.setText("");
		} else if ((type == PackageCategoryType.REAL_PAPER_PACKAGE) || type == PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE) {
			holder.subjectAndPublisherView.setText(commidity.getName());
			holder.gradeLevelView.setText("");
		} else {
			holder.subjectAndPublisherView.setText(commidity.getSubject() + commidity.getPublisher() + commidity.getGradelevel());
			holder.gradeLevelView.setText(commidity.getFascicule());
		}
		holder.sizeView.setText(UplusUtils.getSizeStr(commidity.getSize().longValue()));
	}

	/**
	 * Looks up every row view once. The status views are found inside itemView, and the progress
	 * bar inside downloadLayoutView, so those layouts must contain them.
	 */
	private Holder getNewHolder(View convertView) {
		Holder holder = new Holder();
		holder.itemView = convertView.findViewById(R.id.item_view);
		View view = holder.itemView.findViewById(R.id.book_cover_view);
		holder.coverHolder = new BookCoverViewHolder(view);
		holder.operateItemView = convertView.findViewById(R.id.operate_item);
		holder.cancelView = convertView.findViewById(R.id.cancel_view);
		holder.pauseView = convertView.findViewById(R.id.pause_view);
		holder.deleteView = convertView.findViewById(R.id.delete_view);
		holder.startView = convertView.findViewById(R.id.start_view);
		holder.retryView = convertView.findViewById(R.id.retry_view);
		holder.updateView = convertView.findViewById(R.id.update_view);
		holder.subjectAndPublisherView = (TextView) convertView.findViewById(R.id.resource_name1);
		holder.gradeLevelView = (TextView) convertView.findViewById(R.id.resource_name2);
		holder.sizeView = (TextView) convertView.findViewById(R.id.problemset_size);
		holder.downloadSuccessView = (TextView) holder.itemView.findViewById(R.id.download_success);
		holder.downloadFalseView = holder.itemView.findViewById(R.id.download_false);
		holder.downloadLayoutView = holder.itemView.findViewById(R.id.download_layout);
		holder.downloadInfoView = (TextView) holder.itemView.findViewById(R.id.download_info);
		holder.downloadPauseView = holder.itemView.findViewById(R.id.download_pause);
		holder.infoText = (TextView) holder.itemView.findViewById(R.id.download_text_info);
		holder.progressBar = (UplusProgressBar) holder.downloadLayoutView.findViewById(R.id.progress_bar);
		return holder;
	}

	private void showBaseCoverView(Holder holder, Commidity commidity) {
		if (null != commidity) {
			holder.coverHolder.bookCoverImg.setTag(holder.coverHolder.bookInfoView);
			holder.coverHolder.showCoverImg(commidity);
			holder.coverHolder.showCoverText(commidity, false);
		}

	}

	/**
	 * Each layout method sets the visibility of the success, failed, progress-layout and info
	 * views itself, because the row may be recycled from an item in another state.
	 */
	private void showCurrentStatusLayout(int position, Holder holder) {
		switch (holder.status) {
		case Constant.DOWNLOAD_SUCCESS:
			showDownloadSuccessLayout(holder);
			break;
		case Constant.DOWNLOAD_FAILED:
			showDownloadFailedLayout(holder);
			break;
		case Constant.DOWNLOAD_STOP:
			showDownloadStopLayout(holder);
			break;
		case Constant.DOWNLOAD_RUN:
			showDownloadRunLayout(holder);
			break;
		case Constant.DOWNLOAD_WAIT:
			showDownloadWaitLayout(holder);
			break;
		case Constant.UPDATE:
			showDownloadUpdateLayout(holder);
			break;
		default:
			break;
		}
	}

	/**
	 * Every clickable view is tagged with the same holder and shares this adapter as its listener.
	 * onClick then finds the row from the tag and tells the buttons apart by comparing view
	 * identity.
	 */
	private void setTagAndListener(Holder holder) {
		holder.itemView.setTag(holder);
		holder.startView.setTag(holder);
		holder.pauseView.setTag(holder);
		holder.deleteView.setTag(holder);
		holder.cancelView.setTag(holder);
		holder.retryView.setTag(holder);
		holder.updateView.setTag(holder);
		holder.itemView.setOnClickListener(this);
		holder.startView.setOnClickListener(this);
		holder.cancelView.setOnClickListener(this);
		holder.pauseView.setOnClickListener(this);
		holder.deleteView.setOnClickListener(this);
		holder.retryView.setOnClickListener(this);
		holder.updateView.setOnClickListener(this);
	}

	/**
	 * Rows other than showPosition are collapsed, which also hides the bar on a recycled view that
	 * was expanded for another item.
	 */
	private void showOrHideOperationItem(int position, Holder holder) {
		if (position == showPosition) {
			showOperationItem(holder);
		} else {
			holder.operateItemView.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles based on the bar's current visibility, then rebinds all rows. Example: if row 2 is
	 * open and row 5 is tapped, showPosition becomes 5 and the refresh collapses row 2 through
	 * showOrHideOperationItem.
	 */
	private void doItemClick(Holder holder) {
		if (holder.operateItemView.getVisibility() == View.GONE) {
			showOperationItem(holder);
			showPosition = holder.position;
			notifyDataSetChanged();
		} else {
			hideOperationItem(holder);
			showPosition = -1;
			notifyDataSetChanged();
		}
	}

	private void hideOperationItem(Holder holder) {
		holder.operateItemView.setVisibility(View.GONE);
	}

	/**
	 * DOWNLOAD_RUN offers cancel and pause; SUCCESS offers delete; FAILED offers retry and cancel;
	 * UPDATE offers update and delete. DOWNLOAD_WAIT, DOWNLOAD_STOP and any other status fall to
	 * the default and offer start and cancel. Each helper sets all six buttons, so no button from
	 * a previous state stays visible.
	 */
	private void showOperationItem(Holder holder) {
		switch (holder.status) {
		case Constant.DOWNLOAD_RUN:
			showDownloadingOperation(holder);
			break;
		case Constant.DOWNLOAD_SUCCESS:
			showDownloadedOperation(holder);
			break;
		case Constant.DOWNLOAD_FAILED:
			showDownloadFaildOperation(holder);
			break;
		case Constant.UPDATE:
			showDownloadUpdateOperation(holder);
			break;
		default:
			showDownloadPauseOperation(holder);
			break;
		}
	}

	// 展示下载时的操作，有取消和暂停
	private void showDownloadingOperation(Holder holder) {
		holder.operateItemView.setVisibility(View.VISIBLE);
		holder.cancelView.setVisibility(View.VISIBLE);
		holder.pauseView.setVisibility(View.VISIBLE);
		holder.retryView.setVisibility(View.GONE);
		holder.deleteView.setVisibility(View.GONE);
		holder.startView.setVisibility(View.GONE);
		holder.updateView.setVisibility(View.GONE);
	}

	// 展示已下载成功的操作。有删除
	private void showDownloadedOperation(Holder holder) {
		holder.operateItemView.setVisibility(View.VISIBLE);
		holder.cancelView.setVisibility(View.GONE);
		holder.pauseView.setVisibility(View.GONE);
		holder.retryView.setVisibility(View.GONE);
		holder.deleteView.setVisibility(View.VISIBLE);
		holder.startView.setVisibility(View.GONE);
		holder.updateView.setVisibility(View.GONE);
	}

	// 展示下载失败的操作。有重试和取消
	private void showDownloadFaildOperation(Holder holder) {
		holder.operateItemView.setVisibility(View.VISIBLE);
		holder.cancelView.setVisibility(View.VISIBLE);
		holder.pauseView.setVisibility(View.GONE);
		holder.retryView.setVisibility(View.VISIBLE);
		holder.deleteView.setVisibility(View.GONE);
		holder.startView.setVisibility(View.GONE);
		holder.updateView.setVisibility(View.GONE);
	}

	// 展示下载更新的操作。有更新和删除
	private void showDownloadUpdateOperation(Holder holder) {
		holder.operateItemView.setVisibility(View.VISIBLE);
		holder.cancelView.setVisibility(View.GONE);
		holder.pauseView.setVisibility(View.GONE);
		holder.retryView.setVisibility(View.GONE);
		holder.deleteView.setVisibility(View.VISIBLE);
		holder.startView.setVisibility(View.GONE);
		holder.updateView.setVisibility(View.VISIBLE);
	}

	// 展示下载暂停的操作。有开始、取消
	private void showDownloadPauseOperation(Holder holder) {
		holder.operateItemView.setVisibility(View.VISIBLE);
		holder.cancelView.setVisibility(View.VISIBLE);
		holder.pauseView.setVisibility(View.GONE);
		holder.retryView.setVisibility(View.GONE);
		holder.deleteView.setVisibility(View.GONE);
		holder.startView.setVisibility(View.VISIBLE);
		holder.updateView.setVisibility(View.GONE);
	}

	// 展示下载成功的页面
	private void showDownloadSuccessLayout(Holder holder) {
		holder.downloadSuccessView.setVisibility(View.VISIBLE);
		holder.downloadLayoutView.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.GONE);
	}

	// 展示下载失败的页面
	private void showDownloadFailedLayout(Holder holder) {
		holder.downloadSuccessView.setVisibility(View.GONE);
		holder.downloadLayoutView.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.VISIBLE);
		holder.infoText.setVisibility(View.GONE);
	}

	// 展示下载时的界面
	private void showDownloadRunLayout(Holder holder) {
		holder.downloadSuccessView.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadLayoutView.setVisibility(View.VISIBLE);
		holder.downloadInfoView.setVisibility(View.VISIBLE);
		holder.downloadPauseView.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.GONE);
		holder.downloadInfoView.setText(context.getText(R.string.downloading_str));
	}

	// 展示下载暂停时的界面
	private void showDownloadStopLayout(Holder holder) {
		holder.downloadSuccessView.setVisibility(View.GONE);
		holder.downloadLayoutView.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.VISIBLE);
		// Stop and update states replace the progress layout with a blue text line in infoText.
		holder.infoText.setText(context.getString(R.string.download_parese));
		holder.infoText.setTextColor(context.getResources().getColor(R.color.blue_color));
	}

	// 展示等待下载的页面
	private void showDownloadWaitLayout(Holder holder) {
		holder.downloadSuccessView.setVisibility(View.GONE);
		holder.downloadLayoutView.setVisibility(View.VISIBLE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.downloadInfoView.setVisibility(View.VISIBLE);
		holder.downloadPauseView.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.GONE);
		holder.downloadInfoView.setText(context.getText(R.string.wait_download));
	}

	// 展示更新的界面
	private void showDownloadUpdateLayout(Holder holder) {
		holder.downloadSuccessView.setVisibility(View.GONE);
		holder.downloadLayoutView.setVisibility(View.GONE);
		holder.downloadFalseView.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.VISIBLE);
		holder.infoText.setText(context.getString(R.string.download_update));
		holder.infoText.setTextColor(context.getResources().getColor(R.color.blue_color));
	}

	/**
	 * Per-row cache of looked-up views, plus the position and status of the item last bound to the
	 * row.
	 */
	class Holder {
		BookCoverViewHolder coverHolder;
		TextView subjectAndPublisherView;
		TextView gradeLevelView;
		View itemView;
		TextView sizeView;
		View downloadSuccessView;
		TextView downloadInfoView;
		public UplusProgressBar progressBar;
		View downloadFalseView;
		View downloadLayoutView;
		View downloadPauseView;
		View operateItemView;
		View cancelView;
		View pauseView;
		View deleteView;
		View retryView;
		View startView;
		View updateView;
		TextView infoText;
		int position;
		int status;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// Only views tagged with a Holder are handled; a button click is ignored when no listener
		// is registered.
		if (obj != null && obj instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			if (holder.itemView == v) {
				doItemClick(holder);
			} else if (holder.startView == v && downloadItemClickListener != null) {
				downloadItemClickListener.itemStartClick(mList.get(holder.position).getCommidityId());
				// showPosition is reset without a refresh, so the bar stays visible until the next
				// notifyDataSetChanged rebinds the rows.
				showPosition = -1;
			} else if (holder.pauseView == v && downloadItemClickListener != null) {
				downloadItemClickListener.itemPauseClick(mList.get(holder.position).getCommidityId());
				showPosition = -1;
			} else if (holder.cancelView == v && downloadItemClickListener != null) {
				downloadItemClickListener.itemCancelClick(mList.get(holder.position).getCommidityId());
				showPosition = -1;
			} else if (holder.deleteView == v && downloadItemClickListener != null) {
				downloadItemClickListener.itemDeleteClick(mList.get(holder.position).getCommidityId());
				showPosition = -1;
			} else if (holder.retryView == v && downloadItemClickListener != null) {
				downloadItemClickListener.itemRetryClick(mList.get(holder.position).getCommidityId());
				showPosition = -1;
			} else if (holder.updateView == v && downloadItemClickListener != null) {
				// Update reuses itemStartClick, so the listener cannot tell an update tap from a
				// start tap.
				downloadItemClickListener.itemStartClick(mList.get(holder.position).getCommidityId());
				showPosition = -1;
			}
		}
	}
}
