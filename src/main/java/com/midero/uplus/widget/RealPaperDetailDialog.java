/*
 * Shows the details of one Commidity in a centered dialog and switches its download controls to
 * match a download state code. A caller opens it with show(Commidity, int). That call fills the
 * title, size and count, loads the description through the DAO, lists the description's child node
 * strings as rows, then picks one state view. Later pushes through updateView and
 * updateProgressBar are applied only when their id matches the Commidity last shown. Button clicks
 * pass that same Commidity to the DetailDialogClickListener, and dismissing scrolls the content
 * back to the top.
 */
package com.midero.uplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.dao.ComDescriptionDao;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.ComDescription;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class RealPaperDetailDialog extends Dialog implements
		View.OnClickListener {
	private Context mContext;
	private LayoutInflater layoutInflater;

    private View dialogCloseBtn;
	private TextView paperTitle;
	private TextView numText;
	private TextView sizeText;
	private TextView paperDetail;
	private TextView downloadBtn;
	private View continueDownloadBtn;
	private UplusProgressBar progressBar;
	private TextView downloadFailed;
	private View downloadCancelBtn;
	private TextView cataLogTitle;
	private View progressView;
	private View alreadyAddView;
	private ScrollView scrollView;
	private LinearLayout itemListRootView;
	private DetailDialogClickListener clickListener;
	private Commidity commidity;
	/**
	 * Child node strings of the current description; set to null when no description is found, and
	 * rebuilt into rows by addItem on every showBaseView.
	 */
	private List<String> paperList;
	public interface DetailDialogClickListener{
		public void addToDownload(Commidity commidity);
		public void cancelDownload(Commidity commidity);
	}
	private DaoManager daoManager;
	/**
	 * The layout is set and the views are bound here, so every field the other methods read exists
	 * once construction returns; with a null listener, only the close button does anything.
	 */
	public RealPaperDetailDialog(Context context,DetailDialogClickListener listener) {
		super(context, R.style.NormalDialog);
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.realpaper_detail_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(true);
		clickListener=listener;
		initView();
	}

	private void initView() {
		paperTitle = (TextView) findViewById(R.id.paper_title);
		numText = (TextView) findViewById(R.id.num_text);
		sizeText = (TextView) findViewById(R.id.size_text);
		downloadBtn = (TextView) findViewById(R.id.download_now);
		downloadBtn.setOnClickListener(this);
		downloadFailed = (TextView) findViewById(R.id.download_failed);
		downloadCancelBtn=findViewById(R.id.download_cancel);
		downloadCancelBtn.setOnClickListener(this);
		paperDetail = (TextView) findViewById(R.id.detail_text);
		cataLogTitle=(TextView)findViewById(R.id.catalog_title);
		continueDownloadBtn=findViewById(R.id.continue_download);
		continueDownloadBtn.setOnClickListener(this);
		progressView = findViewById(R.id.download_progress);
		alreadyAddView=findViewById(R.id.already_add);
		progressBar=(UplusProgressBar)findViewById(R.id.dialog_progress);
		dialogCloseBtn=findViewById(R.id.dialog_close_btn);
		dialogCloseBtn.setOnClickListener(this);
		itemListRootView=(LinearLayout)findViewById(R.id.item_list_root);
		paperDetail.setOnClickListener(this);
		scrollView=(ScrollView)findViewById(R.id.dialog_scroll);
		// paperList is still null at this point, so this call only empties the item container;
		// rows appear after the first show.
		addItem();
		
	}
	
	/**
	 * The state is applied before super.show so the dialog never opens with the controls left over
	 * from a previous item.
	 */
	public void show(Commidity commidity,int state) {
		refreshView(commidity,state);
		super.show();
	}

	/**
	 * A null commidity leaves the dialog and the stored item unchanged; otherwise the base view is
	 * rebuilt and one state view is chosen, and any code not matched by a case gets the
	 * free-download button.
	 */
	private void refreshView(Commidity commidity,int state) {
		if (commidity != null) {
			this.commidity = commidity;
			showBaseView();
			switch (state) {
			case Constant.DOWNLOAD_SUCCESS:
				showDownloadSuccess();
				break;
			case Constant.DOWNLOAD_FAILED:
				showDownloadFaildView();
				break;
			case Constant.DOWNLOAD_STOP:
				showDownloadStopView();
				break;
			case Constant.DOWNLOAD_RUN:
				showDownloadingView();
				break;
			case Constant.DOWNLOAD_WAIT:
				showDownloadWaitView();
				break;

			case Constant.UPDATE:
				showDownloadUpdateView();
				break;
			default:
				showPrepareDownloadView();
				break;
			}
		}
	}

	/**
	 * Pushes for other items, or arriving before anything was shown, are ignored; a match re-runs
	 * the whole refresh, including the DAO lookup, not just the buttons.
	 */
	public void updateView(String commidityId,int state){
		if(commidityId!=null&&commidity!=null&&commidityId.equals(commidity.getCommidityId())){
			refreshView(commidity,state);
		}
	}
	/**
	 * Only the bar value changes here; whether the progress area is visible is left to the state
	 * views.
	 */
	public void updateProgressBar(String commidityId,int progress){
		if(commidity!=null&&commidity.getCommidityId().equals(commidityId)){
			progressBar.setProgress(progress);
		}
	}
	/**
	 * Every field is rewritten from the stored commidity, so a reused dialog shows no leftovers. A
	 * missing description hides the detail text and clears paperList, so addItem leaves the list
	 * empty; a description with empty text only hides the detail text.
	 */
	private void showBaseView() {
		paperTitle.setText(commidity.getName());
		sizeText.setText(UplusUtils.getSizeStr(commidity.getSize()));
		numText.setText(mContext.getString(R.string.problemset_num, ""
				+ commidity.getCount()));
		// Visibility by type is set before the list is rebuilt, so for real-paper and
		// entrance-exam packages the rows are still added, but into a hidden container.
		showDiffrentTypeDialog();
		daoManager=DaoManager.getInstance();
		ComDescriptionDao comDescriptionDao=daoManager.getComDescriptionDao();
		ComDescription comDescription=comDescriptionDao.getComDescriptionById(commidity.getDescriptionId());
		if(comDescription!=null){
			if(TextUtils.isEmpty(comDescription.getDescription())){
				paperDetail.setVisibility(View.GONE);
			}else{
				paperDetail.setVisibility(View.VISIBLE);
				paperDetail.setText(comDescription.getDescription());
			}
			paperList=comDescription.getChildrenNodes();
		}else{
			paperDetail.setVisibility(View.GONE);
			paperList=null;
		}
		addItem();
	}

	/**
	 * 
	 * @Function:  根据试卷类型显示不同效果
	 */
	private void showDiffrentTypeDialog() {
		// Real-paper and entrance-exam packages hide the count, catalog title and list. Exercise
		// packages show the list under a different title but still hide the count, and every other
		// type shows all three.
		if (commidity.getType()==PackageCategoryType.REAL_PAPER_PACKAGE||commidity.getType()==PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE) {
			numText.setVisibility(View.GONE);
			cataLogTitle.setVisibility(View.GONE);
			itemListRootView.setVisibility(View.GONE);

		} else if(commidity.getType()==PackageCategoryType.EXERCISE_PACKAGE){
			cataLogTitle.setVisibility(View.VISIBLE);
			itemListRootView.setVisibility(View.VISIBLE);
			numText.setVisibility(View.GONE);
			cataLogTitle.setText(mContext.getResources().getString(R.string.catalog_title_syn));
			
		}else {
			cataLogTitle.setVisibility(View.VISIBLE);
			itemListRootView.setVisibility(View.VISIBLE);
			numText.setVisibility(View.VISIBLE);
			cataLogTitle.setText(mContext.getResources().getString(R.string.paper_list));
		}
	}

	

	/**
	 * 
	 * @Function: 显示准备下载的界面，即下载免费按钮
	 */
	private void showPrepareDownloadView() {
		downloadBtn.setVisibility(View.VISIBLE);
		continueDownloadBtn.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		alreadyAddView.setVisibility(View.GONE);
		downloadBtn.setText(mContext.getString(R.string.download_free));
	}
	/**
	 * 
	 * @Function: 显示 更新 界面，即立即更新按钮
	 */
	private void showDownloadUpdateView() {
		downloadBtn.setVisibility(View.VISIBLE);
		continueDownloadBtn.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		alreadyAddView.setVisibility(View.GONE);
		downloadBtn.setText(mContext.getString(R.string.download_update1));
		
	}
	/**
	 * 
	 * @Function: 显示正在下载的进度，即下载进度显示
	 */
	private void showDownloadingView() {
		// showProgressView already makes progressView visible; this state also hides the label
		// that the failure and wait views leave visible.
		showProgressView();
		progressBar.setProgressDrawable(R.drawable.download_progress);
		progressView.setVisibility(View.VISIBLE);
		alreadyAddView.setVisibility(View.GONE);
		downloadFailed.setVisibility(View.GONE);
	}
	/**
	 * 
	 * @Function: 显示下载失败的界面，即 下载失败，点击重新下载
	 */
	private void showDownloadFaildView() {
		showProgressView();
		// The progress area stays visible with the failure drawable and label, and the bar is not
		// reset, so it keeps its last value.
		progressBar.setProgressDrawable(R.drawable.download_faild_progress);
		alreadyAddView.setVisibility(View.GONE);
		downloadFailed.setVisibility(View.VISIBLE);
		downloadFailed.setText(mContext.getString(R.string.download_failed));
		
	}
	/**
	 * 
	 * @Function:  显示下载暂停的界面，即继续下载按钮
	 */
	private void showDownloadStopView() {
		downloadBtn.setVisibility(View.GONE);
		continueDownloadBtn.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		alreadyAddView.setVisibility(View.GONE);
	}
	/**
	 * 
	 * @Function: 显示等待下载的界面，即正在下载0%
	 */
	private void showDownloadWaitView() {
		// Waiting reuses the progress layout with the normal drawable, but shows the wait text in
		// the label otherwise used for failures.
		showProgressView();
		progressBar.setProgressDrawable(R.drawable.download_progress);
		downloadFailed.setVisibility(View.VISIBLE);
		downloadFailed.setText(mContext.getString(R.string.wait_download));
		
	}
	/**
	 * 
	 * @Function:  隐藏下载按钮和下载完成按钮，并显示下载进度
	 */
	private void showProgressView() {
		downloadBtn.setVisibility(View.GONE);
		continueDownloadBtn.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		alreadyAddView.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * @Function: 显示下载完成界面
	 */
	private void showDownloadSuccess() {
		downloadBtn.setVisibility(View.GONE);
		continueDownloadBtn.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		alreadyAddView.setVisibility(View.VISIBLE);
	}
	/**
	 * The no-argument show does nothing, so the dialog cannot open without an item and a state;
	 * callers use show(Commidity, int), which reaches Dialog.show through super.
	 */
	@Override
	public void show() {
		//禁用
	}

	/**
	 * Each string in paperList becomes one inflated row; removing all views first stops repeated
	 * refreshes from stacking rows.
	 */
	private void addItem() {
		itemListRootView.removeAllViews();
		if(paperList!=null&&!paperList.isEmpty()){
			for(int i=0;i<paperList.size();i++){
				View convertView = layoutInflater.inflate(
						R.layout.paper_info_item, null);
				TextView tv=(TextView)convertView.findViewById(R.id.paper_list_info_title);
				tv.setText(String.valueOf(paperList.get(i)));
				itemListRootView.addView(convertView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v==dialogCloseBtn){
			dismiss();
		}else if(v==downloadBtn){
			if(clickListener!=null){
				clickListener.addToDownload(commidity);
			}
			
		}else if(v==continueDownloadBtn){
			if(clickListener!=null){
				clickListener.addToDownload(commidity);
			}
		}else if(v==downloadCancelBtn){
			if(clickListener!=null){
				clickListener.cancelDownload(commidity);
			}
		}
		
	}
	/**
	 * The scroll position is reset before dismissing so the next show starts at the top.
	 */
	public void dismiss() {
		scrollView.scrollTo(0, 0);
		super.dismiss();
	}

}
