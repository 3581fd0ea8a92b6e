/*
 * Lists downloaded store resources with their state and lets the user start, pause, cancel, retry
 * or delete them. On each resume the activity registers itself with the SingleDownloadManager
 * singleton and rebuilds commidityList and stateMap from the stored download records. The adapter
 * shares both collections, so changes appear after notifyDataSetChanged. Download callbacks and
 * button actions update stateMap by resource id. Deletion runs on a worker thread and reports back
 * through a handler message, which reloads the list.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.DownloadItemListAdapter;
import com.midero.uplus.business.DataHandlerBusiness;
import com.midero.uplus.business.QueryCommidityBusiness;
import com.midero.uplus.business.ResDownloadInfoBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.service.SingleDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：商店下载的资源及其状态
 */
public class DownloadManagerActivity extends BaseActivity implements SingleDownloadManager.SingleDownloadListener,
		DownloadItemListAdapter.DownloadItemClickListener {
	private static final int DELETE_FINISH_WHAT = 1;

	private View noContentView;
	private DownloadItemListAdapter listAdapter;
	private List<Commidity> commidityList = new ArrayList<Commidity>();
	/**
	 * Maps a resource id to the status shown for it; the adapter holds the same map, so it is
	 * changed in place and never replaced.
	 */
	private Map<String, Integer> stateMap = new HashMap<String, Integer>();
	private SingleDownloadManager downloadManager = SingleDownloadManager.getInstance();
	private ResDownloadInfoBusiness downloadInfoBusiness = new ResDownloadInfoBusiness();
	private QueryCommidityBusiness queryCommidityBusiness = new QueryCommidityBusiness();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager_activity);
		findViewById(R.id.back_view).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tittle_text);
		titleText.setText(getString(R.string.download_manager_str));
		noContentView = findViewById(R.id.no_download_text);
		ListView listView = (ListView) findViewById(R.id.download_list_view);
		listAdapter = new DownloadItemListAdapter(this, commidityList, stateMap);
		listAdapter.setDownloadItemClickLisetner(this);
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		downloadManager.setDownloadListener(this);
		loadDownloadList();
	}

	private void loadDownloadList() {
		commidityList.clear();
		stateMap.clear();
		for (ResDownloadInfo downloadInfo : downloadInfoBusiness.getAllResources()) {
			// Records marked -1 by a cancel are hidden, and so are records whose commodity can no
			// longer be found.
			if (downloadInfo.getStatus() == -1) {
				continue;
			}
			Commidity commidity = queryCommidityBusiness.getCommidityById(downloadInfo.getId());
			if (commidity != null) {
				commidityList.add(commidity);
				stateMap.put(downloadInfo.getId(), getCurrentStatus(downloadInfo));
			}
		}
		updateListView();
	}

	// 数据库里的等待状态不在下载队列中时为暂停
	private int getCurrentStatus(ResDownloadInfo downloadInfo) {
		String id = downloadInfo.getId();
		// Live manager state wins: an id the manager is downloading shows DOWNLOAD_RUN even if its
		// record still holds an older status.
		if (downloadManager.isDownloadingTask(id)) {
			return Constant.DOWNLOAD_RUN;
		} else if (downloadInfo.getStatus() == Constant.DOWNLOAD_WAIT && !downloadManager.isInDownloadTaskList(id)) {
			return Constant.DOWNLOAD_STOP;
		}
		return downloadInfo.getStatus();
	}

	private void updateListView() {
		listAdapter.notifyDataSetChanged();
		noContentView.setVisibility(commidityList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void updateUI(ResDownloadInfo downloadInfo) {
		stateMap.put(downloadInfo.getId(), downloadInfo.getStatus());
		updateListView();
	}

	private void deleteResFile(ResDownloadInfo downloadInfo) {
		File file = new File(downloadInfo.getFileDir(), downloadInfo.getFileName());
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void itemStartClick(String commidityId) {
		if (!NetworkStatus.getInstance(this).isNetWorkEnable()) {
			showToast(R.string.no_network1);
			return;
		}
		ResDownloadInfo downloadInfo = downloadInfoBusiness.getResourceById(commidityId);
		// The record's status is shown right after queueing; later changes arrive through the
		// listener callbacks.
		downloadManager.addDownloadTask(downloadInfo);
		updateUI(downloadInfo);
	}

	@Override
	public void itemPauseClick(String commidityId) {
		ResDownloadInfo downloadInfo = downloadInfoBusiness.getResourceById(commidityId);
		downloadManager.stopDownloadTask(downloadInfo);
		updateUI(downloadInfo);
	}

	@Override
	public void itemCancelClick(String commidityId) {
		ResDownloadInfo downloadInfo = downloadInfoBusiness.getResourceById(commidityId);
		// Only a task that is queued or running is stopped; the partial file is then deleted and
		// the record is marked -1 so the reload drops it.
		if (downloadManager.isInDownloadTaskList(commidityId)) {
			downloadManager.stopDownloadTask(downloadInfo);
		}
		deleteResFile(downloadInfo);
		downloadInfo.setStatus(-1);
		downloadInfoBusiness.updateResource(downloadInfo);
		loadDownloadList();
	}

	@Override
	public void itemDeleteClick(String commidityId) {
		final Commidity commidity = queryCommidityBusiness.getCommidityById(commidityId);
		showProgressDialog(getString(R.string.del_str));
		// Deletion runs off the main thread; the DELETE_FINISH_WHAT message is handled in
		// handleMessage, which closes the dialog and reloads.
		new Thread() {
			@Override
			public void run() {
				new DataHandlerBusiness().deleteCommidity(commidity);
				handler.sendEmptyMessage(DELETE_FINISH_WHAT);
			}
		}.start();
	}

	@Override
	public void itemRetryClick(String commidityId) {
		// A retry discards the file at the target path first; the network check in itemStartClick
		// still applies.
		deleteResFile(downloadInfoBusiness.getResourceById(commidityId));
		itemStartClick(commidityId);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == DELETE_FINISH_WHAT) {
			dismissProgressDialog();
			// The static need_refresh flags are set only here, after the worker thread has
			// finished deleting, so the other two screens see them only once the data is gone.
			SyncExerciseAct.need_refresh = true;
			RealExamPaperActivity.need_refresh = true;
			loadDownloadList();
		}
	}

	@Override
	public void updateProgressBar(ResDownloadInfo downloadInfo, int progressBarSize) {
		// Progress means the task is running, so the status is set to DOWNLOAD_RUN without a full
		// list refresh; only the adapter's progress bar for that id is updated.
		stateMap.put(downloadInfo.getId(), Constant.DOWNLOAD_RUN);
		listAdapter.updateProgressBar(downloadInfo.getId(), progressBarSize);
	}

	@Override
	public void beginDownloadTask(ResDownloadInfo downloadInfo) {
		updateUI(downloadInfo);
	}

	@Override
	public void downloadSuccess(ResDownloadInfo downloadInfo) {
		updateUI(downloadInfo);
	}

	@Override
	public void downloadFalse(ResDownloadInfo downloadInfo) {
		updateUI(downloadInfo);
	}

	@Override
	public void sdCardIsSmall() {
		showToast(R.string.sd_card_small);
	}

	@Override
	public void updateSuccessfull(ResDownloadInfo downloadInfo) {
	}

	@Override
	public void downloadPause(ResDownloadInfo downloadInfo) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_view) {
			finish();
		}
	}
}
