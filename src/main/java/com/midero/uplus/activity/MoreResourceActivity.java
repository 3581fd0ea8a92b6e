/*
 * Shows one page-loaded list of downloadable resources for the type passed in the intent, filtered
 * by a three-column selector fragment, and starts, stops and retries their downloads. Queries run
 * on the calling thread and append pages to commidityCacheList. stateMap mirrors each item's
 * download status by commodity id, and the adapter shares both collections. Selector clicks reset
 * paging and reload page 1; a bottom pull appends the next page. Download events from the shared
 * SingleDownloadManager flow through updateUI, which writes stateMap and refreshes the open dialog
 * and the list.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.StoreHouseListAdapter;
import com.midero.uplus.business.QueryCommidityBusiness;
import com.midero.uplus.business.ResDownloadInfoBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.service.SingleDownloadManager;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CommonSelectorFragment;
import com.midero.uplus.widget.RealPaperDetailDialog;
import com.midero.uplus.widget.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the list, its row buttons, the selector, the detail dialog and the
 * download manager, so every callback lands here and changes the same shared state.
 */
public class MoreResourceActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	StoreHouseListAdapter.StoreHouseClickListener, SingleDownloadManager.SingleDownloadListener,
	CommonSelectorFragment.OnTextClickListener, RealPaperDetailDialog.DetailDialogClickListener,
	RefreshListView.AddFragmentListener, RefreshListView.ListViewRefreshListener {

    /**
     * Intent extra read in initData; any value other than the three types below makes initUIByType
     * finish the activity.
     */
    public static final String MORE_TYPE = "moreType";
    public static final int SYNC_BLOCK_TYPE = 0;
    public static final int MOCK_BLOCK_TYPE = 1;
    public static final int PAST_EXAM_TYPE = 2;

    private int type = SYNC_BLOCK_TYPE;

    private RefreshListView resourceListView;
    private StoreHouseListAdapter listAdapter;
    private View noContentView;

    /**
     * Every loaded page is appended here; adapter positions and click positions index straight
     * into it, so it is cleared only when the filters change.
     */
    private List<Commidity> commidityCacheList = new ArrayList<Commidity>();

    private TextView tittleText;
    private View backClickView;

    private View downloadManagerView;

    private SingleDownloadManager downloadManager;
    /**
     * Commodity id to download status, or -1 when no download record exists; created in
     * getCommidityList before initView hands it to the adapter.
     */
    private Map<String, Integer> stateMap;
    private QueryCommidityBusiness queryCommidityBusiness;
    private ResDownloadInfoBusiness downloadInfoBusiness;

    /**
     * A null filter means that column is not restricted in the query.
     */
    private String subject = null;
    private String publisher = null;
    private String grade = null;
    private String fascicule = null;
    private String area = null;
    private String year = null;
    /**
     * One-based page index passed to the query; reset to 1 whenever the filters change.
     */
    private int pagePosition = 1;
    private boolean hasMore = false;
    private TextView footTextView;
    private boolean isLoadingData = false;

    private TextView selectedTextInfo;
    private RealPaperDetailDialog detailDialog;
    CommonSelectorFragment fragment;

    /**
     * initData must run before initView, because the adapter is built from the list and stateMap
     * that the first query fills; the footer call inside that first query is skipped since the
     * footer view does not exist yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.more_resource_layout);
	initData();
	initView();
	addFragment();
	showResourceListView();
	hideSeletedInfo();
	if (commidityCacheList == null || commidityCacheList.isEmpty()) {
	    showNoContentView();
	} else {
	    showResourceListView();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The listener is set again on every resume and each status is reloaded from the stored
	// records, so the list matches them after returning from another screen.
	if (downloadManager == null) {
	    downloadManager = SingleDownloadManager.getInstance();
	}
	downloadManager.setDownloadListener(this);
	updateCurrentStateMap();
	updateListView();
    }

    /**
     * Looks up each cached item's stored record and writes its status, or -1 when none exists,
     * without re-querying commodities.
     */
    private void updateCurrentStateMap() {
	ResDownloadInfo downloadInfo;
	for (Commidity commidity : commidityCacheList) {
	    downloadInfo = downloadInfoBusiness.getResourceById(commidity.getCommidityId());
	    stateMap.put(commidity.getCommidityId(), downloadInfo == null ? -1 : downloadInfo.getStatus());
	}
    }

    private void initData() {
	queryCommidityBusiness = new QueryCommidityBusiness();
	downloadInfoBusiness = new ResDownloadInfoBusiness();
	downloadManager = SingleDownloadManager.getInstance();
	downloadManager.setDownloadListener(this);
	type = getIntent().getIntExtra(MORE_TYPE, SYNC_BLOCK_TYPE);
	getCommidityList();
    }

    /**
     * Runs the query synchronously for the current filters, page and type, then appends the
     * results and records their download states.
     */
    private void getCommidityList() {
	isLoadingData = true;
	List<Commidity> commidityList = queryCommidityBusiness.getOnePageOfCommidityInfo(subject, publisher, grade, fascicule, area, year,
		pagePosition, type);
	// a full page of 20 means more pages may follow
	if (commidityList.size() == 20) {
	    // For example, page 1 returns 20 items and hasMore becomes true; if page 2 returns 7,
	    // hasMore becomes false and the footer text shows.
	    hasMore = true;
	} else if (commidityList.size() < 20) {
	    hasMore = false;
	}
	isLoadingData = false;
	// Created on first use here, because this runs during initData before any other code touches
	// the map.
	if (stateMap == null) {
	    stateMap = new HashMap<String, Integer>();
	}
	ResDownloadInfo downloadInfo;
	for (Commidity commidity : commidityList) {
	    commidityCacheList.add(commidity);
	    downloadInfo = downloadInfoBusiness.getResourceById(commidity.getCommidityId());
	    stateMap.put(commidity.getCommidityId(), downloadInfo == null ? -1 : downloadInfo.getStatus());
	}
	showFootView();
    }

    private void initView() {
	resourceListView = (RefreshListView) findViewById(R.id.resource_list_view);
	resourceListView.setRefreshMode(RefreshListView.BOTTOM_REFRESH_MODE);
	resourceListView.setListener(this);
	resourceListView.setAddFragmentListener(this);
	listAdapter = new StoreHouseListAdapter(this, commidityCacheList, stateMap);
	listAdapter.setClickListener(this);
	// The footer is added as non-selectable and before setAdapter, which older ListView versions
	// require.
	View view = LayoutInflater.from(this).inflate(R.layout.list_footview_layout, null);
	footTextView = (TextView) view.findViewById(R.id.foot_text);
	footTextView.setText("");
	footTextView.setVisibility(View.GONE);
	resourceListView.addFooterView(view, null, false);
	resourceListView.setAdapter(listAdapter);
	resourceListView.setOnItemClickListener(this);
	noContentView = findViewById(R.id.no_content_view);
	tittleText = (TextView) findViewById(R.id.title_txt);
	backClickView = findViewById(R.id.back_view);
	backClickView.setOnClickListener(this);

	downloadManagerView = findViewById(R.id.download_manager_view);
	downloadManagerView.setOnClickListener(this);
	selectedTextInfo = (TextView) findViewById(R.id.selected_text_info);
	initUIByType();
	showSelectedInfo();
	showFootView();
    }

    /**
     * The fragment is built once: the past-exam type gets subject, region and year columns, others
     * get subject, version and grade, in the same order paserData reads them.
     */
    private void addFragment() {
	if (fragment == null) {
	    fragment = new CommonSelectorFragment();
	    if (type == PAST_EXAM_TYPE) {
		fragment.setContent(this, getAreaSelectorList(), null);
	    } else {
		fragment.setContent(this, getTestSelectorList(), null);
	    }
	    fragment.setOnTextClickListener(this);
	    fragment.setType(type);
	}
	FragmentManager fragmentManager = getSupportFragmentManager();
	FragmentTransaction ft = fragmentManager.beginTransaction();
	ft.replace(R.id.selector_fragment, fragment);
	// commitAllowingStateLoss lets the transaction run even if state has already been saved, at
	// the cost of losing it on restore.
	ft.commitAllowingStateLoss();
    }

    /**
     * The footer text is shown only once no further page is expected.
     */
    private void showFootView() {
	if (footTextView != null) {
	    if (hasMore) {
		footTextView.setVisibility(View.GONE);
	    } else {
		footTextView.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Joins the non-null filters with spaces; with only subject "A" and year "B" set the text
     * becomes "A B". If every filter is null the view keeps its current visibility.
     */
    private void showSelectedInfo() {

	String textShowInfo = "";
	textShowInfo += subject == null ? "" : subject + " ";
	textShowInfo += publisher == null ? "" : publisher + " ";
	textShowInfo += grade == null ? "" : grade + " ";
	textShowInfo += fascicule == null ? "" : fascicule + " ";
	textShowInfo += area == null ? "" : area + " ";
	textShowInfo += year == null ? "" : year;
	if (!TextUtils.isEmpty(textShowInfo)) {
	    selectedTextInfo.setVisibility(View.VISIBLE);
	    selectedTextInfo.setText(textShowInfo);
	}
    }

    private void hideSeletedInfo() {
	selectedTextInfo.setVisibility(View.GONE);
    }

    /**
     * An unknown type closes the screen instead of showing a title.
     */
    private void initUIByType() {
	switch (type) {
	case SYNC_BLOCK_TYPE:
	    showSyncUI();
	    break;
	case MOCK_BLOCK_TYPE:
	    showMockUI();
	    break;
	case PAST_EXAM_TYPE:
	    showPastExamUI();
	    break;
	default:
	    finish();
	    break;
	}
    }

    private void showSyncUI() {
	tittleText.setText(getString(R.string.sync_block));
    }

    private void showMockUI() {
	tittleText.setText(getString(R.string.mock_block));
    }

    private void showPastExamUI() {
	tittleText.setText(getString(R.string.past_exam_block));
    }

    private void showNoContentView() {
	noContentView.setVisibility(View.VISIBLE);
    }

    private void showResourceListView() {
	noContentView.setVisibility(View.GONE);
    }

    /**
     * The dialog is created once and reused; it opens with the status cached in stateMap.
     */
    private void showDetailDialog(Commidity commidity) {
	if (commidity != null) {
	    if (detailDialog == null) {
		detailDialog = new RealPaperDetailDialog(this, this);
	    }
	    detailDialog.show(commidity, getStateFromMap(commidity));
	}
    }

    /**
     * Returns -1, the same value used for items with no download record, when the map, the item or
     * its entry is missing.
     */
    private int getStateFromMap(Commidity commidity) {
	int state = -1;
	if (stateMap != null && commidity != null) {
	    Object obj = stateMap.get(commidity.getCommidityId());
	    if (obj != null && obj instanceof Integer) {
		state = (Integer) obj;
	    }
	}
	return state;
    }

    /**
     * Handles the back and download-manager views, both registered with this activity in initView.
     */
    @Override
    public void onClick(View v) {
	if (v == backClickView) {
	    onBackPressed();
	} else if (v == downloadManagerView) {
	    Intent intent = new Intent(this, DownloadManagerActivity.class);
	    startActivity(intent);
	}
    }

    private List<List<String>> getTestSelectorList() {
	List<List<String>> listList = new ArrayList<List<String>>();
	listList.add(initList(R.array.more_resource_subject_string_arr));
	listList.add(initList(R.array.more_resource_version_string_arr));
	listList.add(initList(R.array.more_resource_grade_string_arr));
	return listList;
    }

    private List<List<String>> getAreaSelectorList() {
	List<List<String>> listList = new ArrayList<List<String>>();
	listList.add(initList(R.array.more_resource_subject_string_arr));
	listList.add(initList(R.array.first_province_select_string_arr));
	listList.add(initList(R.array.years_select_string_arr));
	return listList;
    }

    /**
     * Copies a string-array resource into a mutable list for the selector.
     */
    private List<String> initList(int resourceId) {
	List<String> list = new ArrayList<String>();
	String[] values = getResources().getStringArray(resourceId);
	for (int i = 0; i < values.length; i++) {
	    list.add(values[i]);
	}
	return list;
    }

    @Override
    public void onTextClick(String selectedTextFirst, String selectedTextSecond, String selectedTextThird) {
	updateSelectData(selectedTextFirst, selectedTextSecond, selectedTextThird);
    }

    /**
     * Changing any filter discards the loaded pages and states, reloads page 1, then rebinds the
     * adapter so it sees the refreshed collections.
     */
    private void updateSelectData(String selectedTextFirst, String selectedTextSecond, String selectedTextThird) {
	paserData(selectedTextFirst, selectedTextSecond, selectedTextThird);

	commidityCacheList.clear();
	if (stateMap != null) {
	    stateMap.clear();
	}
	pagePosition = 1;
	getCommidityList();
	if (commidityCacheList == null || commidityCacheList.isEmpty()) {
	    showNoContentView();
	} else {
	    showResourceListView();
	}
	listAdapter.setList(commidityCacheList, stateMap);
	listAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the three selector texts onto query filters by type; when a column still holds the
     * literal it is compared with here, that filter is cleared to null.
     */
    private void paserData(String firstStr, String secondStr, String thirdStr) {
	if (type == SYNC_BLOCK_TYPE || type == MOCK_BLOCK_TYPE) {
	    if ("\u79d1\u76ee".equals(firstStr)) {
		subject = null;
	    } else {
		subject = firstStr;
	    }
	    if ("\u7248\u672c(11)".equals(secondStr)) {
		publisher = null;
	    } else {
		publisher = secondStr;
	    }
	    if ("\u5e74\u7ea7".equals(thirdStr)) {
		grade = null;
		fascicule = null;
	    } else if ("\u4e2d\u8003\u590d\u4e60".equals(thirdStr)) {
		grade = "\u521d\u4e2d\u901a\u7528";
		fascicule = "\u5168\u4e00\u518c";
		publisher = null;
	    } else {
		// grade text is the first three characters, the rest is the volume
		grade = thirdStr.substring(0, 3);
		fascicule = thirdStr.substring(3);
		// A one-character volume is replaced by the longer form compared here; other suffixes pass
		// through unchanged.
		if ("\u4e0a".equals(fascicule)) {
		    fascicule = "\u4e0a\u518c";
		} else if ("\u4e0b".equals(fascicule)) {
		    fascicule = "\u4e0b\u518c";
		}
	    }
	} else if (type == PAST_EXAM_TYPE) {
	    if ("\u79d1\u76ee".equals(firstStr)) {
		subject = null;
	    } else {
		subject = firstStr;
	    }
	    if ("\u5730\u533a".equals(secondStr)) {
		area = null;
	    } else {
		area = secondStr;
	    }
	    if ("\u5e74\u4efd".equals(thirdStr)) {
		year = null;
	    } else {
		year = thirdStr;
	    }
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    /**
     * Forwards a status change to the dialog if one was ever created; the dialog receives the key
     * and decides what to redraw.
     */
    private void updateCommidityDetailDialog(String key, int state) {
	if (key != null) {
	    if (detailDialog != null) {
		detailDialog.updateView(key, state);
	    }
	}
    }

    private void updateListView() {
	listAdapter.setList(commidityCacheList, stateMap);
	listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The position indexes commidityCacheList directly, so it must match the adapter's row order.
	Commidity commidity = commidityCacheList.get(position);
	showDetailDialog(commidity);
    }

    @Override
    public void downloadClick(int position) {
	addToDownload(commidityCacheList.get(position));
    }

    @Override
    public void continueDownloadClick(int position) {
	addToDownload(commidityCacheList.get(position));
    }

    @Override
    public void parseDownloadClick(int position) {
	cancelDownload(commidityCacheList.get(position));
    }

    /**
     * Deletes the file recorded for this item, if present, so the new attempt starts from an empty
     * file.
     */
    @Override
    public void retryDownloadClick(int position) {
	Commidity commidity = commidityCacheList.get(position);
	ResDownloadInfo downloadInfo = downloadInfoBusiness.getResourceById(commidity.getCommidityId());
	if (downloadInfo != null) {
	    File file = new File(downloadInfo.getFileDir(), downloadInfo.getFileName());
	    if (file.exists()) {
		file.delete();
	    }
	}
	addToDownload(commidity);
    }

    @Override
    public void removeFromDownloadClick(int position) {
	cancelDownload(commidityCacheList.get(position));
    }

    /**
     * The event is logged before the network check, so it is recorded even when the download
     * cannot start.
     */
    @Override
    public void addToDownload(Commidity commidity) {
	DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_QLIB_DOWNLOAD, "c_qlib_download", "");
	if (!NetworkStatus.getInstance(this).isNetWorkEnable()) {
	    UplusUtils.showToast(this, getString(R.string.no_network1), Gravity.CENTER);
	} else {
	    ResDownloadInfo resDownloadInfo = getResDownloadInfo(commidity);
	    if (resDownloadInfo != null) {
		downloadManager.addDownloadTask(resDownloadInfo);
		updateUI(resDownloadInfo);
	    }
	}
    }

    /**
     * Reuses the stored record for the item or creates and saves a new one, then always points it
     * at the entity cache directory with the relation id plus ".zip" as its name.
     */
    private ResDownloadInfo getResDownloadInfo(Commidity commidity) {
	ResDownloadInfo resource = null;
	if (commidity == null) {
	    resource = null;
	} else {
	    if (downloadInfoBusiness == null) {
		downloadInfoBusiness = new ResDownloadInfoBusiness();
	    }
	    resource = downloadInfoBusiness.getResourceById(commidity.getCommidityId());
	    if (resource == null) {
		resource = getNewDownloadTask(commidity);
		downloadInfoBusiness.addResource(resource);
	    }
	    resource.setFileDir(UserDirHelper.getEntityCacheDir().toString());
	    resource.setFileName(commidity.getRelationId() + ".zip");
	}
	return resource;
    }

    /**
     * Builds a record waiting in the queue, copying the id, URL and size from the commodity.
     */
    private ResDownloadInfo getNewDownloadTask(Commidity commidity) {
	ResDownloadInfo resource = null;
	if (commidity == null) {
	    resource = null;
	} else {
	    resource = new ResDownloadInfo();
	    resource.setId(commidity.getCommidityId());
	    resource.setResourceUrl(commidity.getResourceLocation());
	    resource.setResourceSize(commidity.getSize());
	    resource.setFileDir(UserDirHelper.getEntityCacheDir().toString());
	    resource.setFileName(commidity.getRelationId() + ".zip");
	    resource.setStatus(Constant.DOWNLOAD_WAIT);
	}
	return resource;
    }

    /**
     * Stops the task, then a failed record is reset to -1 and a running one to stopped, both
     * saved; any other status is left as it was.
     */
    @Override
    public void cancelDownload(Commidity commidity) {
	if (commidity != null) {
	    ResDownloadInfo downloadInfo = getResDownloadInfo(commidity);
	    if (downloadInfo != null) {
		downloadManager.stopDownloadTask(downloadInfo);
		switch (downloadInfo.getStatus()) {
		case Constant.DOWNLOAD_FAILED:
		    downloadInfo.setStatus(-1);
		    if (downloadInfoBusiness == null) {
			downloadInfoBusiness = new ResDownloadInfoBusiness();
		    }
		    downloadInfoBusiness.updateResource(downloadInfo);
		    break;
		case Constant.DOWNLOAD_RUN:
		    downloadInfo.setStatus(Constant.DOWNLOAD_STOP);
		    if (downloadInfoBusiness == null) {
			downloadInfoBusiness = new ResDownloadInfoBusiness();
		    }
		    downloadInfoBusiness.updateResource(downloadInfo);
		    break;
		default:
		    break;
		}
		updateUI(downloadInfo);
	    }
	}
    }

    /**
     * The single path for status changes: updates stateMap, the dialog and the list together.
     */
    private void updateUI(ResDownloadInfo downloadInfo) {
	if (downloadInfo != null) {
	    stateMap.put(downloadInfo.getId(), downloadInfo.getStatus());
	    updateCommidityDetailDialog(downloadInfo.getId(), downloadInfo.getStatus());
	    updateListView();
	}
    }

    @Override
    public void updateSuccessfull(ResDownloadInfo downloadInfo) {
    }

    @Override
    public void beginDownloadTask(ResDownloadInfo downloadInfo) {
	updateUI(downloadInfo);
    }

    /**
     * Marks the object as running without touching stateMap or the stored record, and pushes
     * progress by id to the dialog and adapter instead of rebuilding the list.
     */
    @Override
    public void updateProgressBar(ResDownloadInfo downloadInfo, int progressBarSize) {
	if (downloadInfo != null) {
	    downloadInfo.setStatus(Constant.DOWNLOAD_RUN);
	    if (detailDialog != null) {
		detailDialog.updateProgressBar(downloadInfo.getId(), progressBarSize);
	    }
	    listAdapter.updateProgressBar(downloadInfo.getId(), progressBarSize);
	}
    }

    @Override
    public void downloadSuccess(ResDownloadInfo downloadInfo) {
	updateUI(downloadInfo);
    }

    @Override
    public void downloadPause(ResDownloadInfo downloadInfo) {
    }

    @Override
    public void downloadFalse(ResDownloadInfo downloadInfo) {
	updateUI(downloadInfo);
    }

    @Override
    public void sdCardIsSmall() {
	UplusUtils.showToast(this, getString(R.string.sd_card_small), Gravity.CENTER);
    }

    /**
     * Shows the selector only when it is hidden, and hides the filter summary while the selector
     * is visible.
     */
    @Override
    public void addTopFragment() {
	FragmentManager fragmentManager = getSupportFragmentManager();
	FragmentTransaction ft = fragmentManager.beginTransaction();
	ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
	if (fragment.isHidden()) {
	    ft.show(fragment);
	    ft.commitAllowingStateLoss();
	    hideSeletedInfo();
	}
    }

    /**
     * Hiding the selector brings back the summary of the chosen filters.
     */
    @Override
    public void hideFragment() {
	FragmentManager fragmentManager = getSupportFragmentManager();
	FragmentTransaction ft = fragmentManager.beginTransaction();
	ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
	ft.hide(fragment);
	ft.commitAllowingStateLoss();
	showSelectedInfo();
    }

    @Override
    public void onPullToPRefresh() {
    }

    /**
     * Loads the next page only when more may exist and no load is running; the footer state is
     * refreshed either way.
     */
    @Override
    public void onPullBottomRefresh() {
	if (hasMore && !isLoadingData) {
	    pagePosition++;
	    getCommidityList();
	    listAdapter.setList(commidityCacheList, stateMap);
	    listAdapter.notifyDataSetChanged();
	}
	showFootView();
    }
}
