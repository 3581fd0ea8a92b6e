/*
 * Drives a chapter caching control inflated from a layout, switching between an idle prompt, a
 * progress bar with pause/continue and delete actions, a failure/retry state and a finished state.
 * Outside code pushes state codes and progress through onCacheStateChanged, which routes through
 * updateView to the show methods. Taps on the inner views go through one click listener that
 * changes the view first and then notifies the optional CacheViewListener. cacheSize and
 * isPauseClicked are shared by both paths: cacheSize feeds the texts and the bar, and
 * isPauseClicked decides whether the pause button pauses or resumes.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.dao.CacheInfo;
import com.midero.uplus.utils.LogUtil;

public class CacheChapterViewHolder {
	private Context context;
	public View mainView;
	private ImageView cacheView;
	private TextView progressTextView;
	private TextView delTextView;
	private TextView pauseTextView;
	private TextView cachePromptTextView;
	private ProgressBar cacheBar;
	public View cacheProgressView;
	public View cacheInfoView;
	
	/**
	 * Last progress value received; used as the format argument of the caching and success strings
	 * and as the bar's progress.
	 */
	private int cacheSize =0;
	/**
	 * True while the pause button offers continue or retry, so the next tap resumes; false while
	 * caching runs.
	 */
	private boolean isPauseClicked =false;
	private boolean errorMake=false;
	private boolean isCached=false;
	public CacheChapterViewHolder(Context context) {
		super();
		this.context = context;
		init();
	}

	public void setCacheViewListener(CacheViewListener listener){
		this.cacheViewListener= listener;
	}
	private void init() {
		mainView = LayoutInflater.from(context).inflate(
				R.layout.cache_chapter_main, null);
		cacheView = (ImageView) mainView.findViewById(R.id.wifi_cache);
		cacheView.setOnClickListener(onClickListener);
		progressTextView = (TextView) mainView.findViewById(R.id.progress);
		// cacheSize is still 0 here, so the caching text starts at 0.
		progressTextView.setText(String.format(context.getResources().getString(R.string.caching), cacheSize));
		
		delTextView = (TextView) mainView.findViewById(R.id.progress_del);
		delTextView.setOnClickListener(onClickListener);
		
		pauseTextView = (TextView) mainView.findViewById(R.id.progress_pause);
		pauseTextView.setOnClickListener(onClickListener);
		
		cachePromptTextView = (TextView) mainView
				.findViewById(R.id.cache_prompt);
		cachePromptTextView.setOnClickListener(onClickListener);
		cachePromptTextView.setText(context.getResources().getString(R.string.cache_prompts));
		cacheProgressView = mainView.findViewById(R.id.cache_progress);
		cacheInfoView = mainView.findViewById(R.id.cache_info);
		cacheBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
		if (isCached) {
			showSuccessView();
			
		}
	}

	
	/**
	 * Any value other than 1 to 4 falls to the default, which also resets cacheSize to 0.
	 */
	private void updateView(int state){
		
		switch (state) {
		case 1:
			// 进度条状态
			updateProgressBar();
			break;
		case 2:
			// 失败状态;
			showFailedView();
			break;
		case 3:
			// 成功状态
			showSuccessView();
			break;
		case 4:
			// 暂停;
			showContinueView();
			break;
		default:
			// 初始状态
			showInitView();
			break;
		}
	}
	/**
	 * Only refreshes text and bar from cacheSize and does not switch panels, so it relies on the
	 * progress panel already being visible.
	 */
	private void updateProgressBar(){
		progressTextView.setText(String.format(context.getResources().getString(R.string.caching), cacheSize));
		cacheBar.setProgress(cacheSize);
	}
	/**
	 * showContinueView and showFailedView both set isPauseClicked, so a tap after a pause or a
	 * failure resumes, and a tap while running pauses. The errorMake branch also restarts progress
	 * from 0.
	 */
	private void procPauseViewOnclick() {
		if (errorMake) {
			cacheSize =0;
			showPauseView();
			errorMake=false;
			if(cacheViewListener!=null){
				cacheViewListener.continueViewOnClick();
			}
		}else if (isPauseClicked) {// 点击继续缓存
			showPauseView();
			if(cacheViewListener!=null){
				cacheViewListener.continueViewOnClick();
			}
		} else {// 点击暂停缓存
			showContinueView();
			if(cacheViewListener!=null){
				cacheViewListener.pauseViewOnclick();
			}
		}
		
	}

	private void showPauseView(){
		showOrHideBar(true);
		isPauseClicked=false;
		pauseTextView.setText(context.getResources().getString(R.string.pause_text));
		pauseTextView.setTextColor(context.getResources().getColor(R.color.black));
		Drawable drawPar = mainView.getResources().getDrawable(R.drawable.cache_chapter_progressbar_base);
		// The new drawable takes the old one's bounds so it draws at the same size without waiting
		// for a layout pass.
		drawPar.setBounds(cacheBar.getProgressDrawable().getBounds());
		cacheBar.setProgressDrawable(drawPar);
		// ProgressBar ignores a setProgress equal to its current value, so setting 0 first makes
		// the next value a real change that reaches the swapped drawable.
		cacheBar.setProgress(0);
		updateProgressBar();
	}
	
	/**
	 * Paused look: the bar keeps the current cacheSize under a different drawable, and the next
	 * pause tap resumes.
	 */
	private void showContinueView() {
		showOrHideBar(true);
		isPauseClicked = true;
		progressTextView.setText(context.getResources().getString(R.string.download_parese));
		pauseTextView.setText(context.getResources().getString(R.string.continue_text));
		pauseTextView.setTextColor(context.getResources().getColor(R.color.green_color1));
		Drawable drawPar = mainView.getResources().getDrawable(R.drawable.cache_chapter_progressbar_back);
		drawPar.setBounds(cacheBar.getProgressDrawable().getBounds());
		cacheBar.setProgressDrawable(drawPar);
		cacheBar.setProgress(0);
		cacheBar.setProgress(cacheSize);
	}

	/**
	 * Disables the icon and prompt so a finished chapter cannot start caching again until
	 * showInitView re-enables them.
	 */
	private void showSuccessView() {
		showOrHideBar(false);
		cacheView.setBackgroundResource(R.drawable.change_done);
		cacheView.setClickable(false);
		cachePromptTextView.setClickable(false);
		cachePromptTextView.setText(String.format(context.getResources().getString(R.string.cache_success), cacheSize));
	}

	/**
	 * Setting isPauseClicked routes the retry tap through the resume branch of
	 * procPauseViewOnclick.
	 */
	private void showFailedView() {
		showOrHideBar(true);
		progressTextView.setText(context.getResources().getString(R.string.cache_failed));
		pauseTextView.setText(context.getResources().getString(R.string.retry));
		pauseTextView.setTextColor(context.getResources().getColor(R.color.app_green));
		isPauseClicked = true;
		Drawable drawPar = mainView.getResources().getDrawable(R.drawable.cache_chapter_progressbar_back);
		drawPar.setBounds(cacheBar.getProgressDrawable().getBounds());
		cacheBar.setProgressDrawable(drawPar);
		cacheBar.setProgress(0);
		cacheBar.setProgress(cacheSize);
		
	}

	/**
	 * The two panels are mutually exclusive: true shows the progress panel, false the info panel.
	 */
	private void showOrHideBar(boolean isShow) {
		if (isShow) {
			cacheInfoView.setVisibility(View.GONE);
			cacheProgressView.setVisibility(View.VISIBLE);
		}else{
			cacheInfoView.setVisibility(View.VISIBLE);
			cacheProgressView.setVisibility(View.GONE);
		}
	}
	private void startCacheView() {
		showOrHideBar(true);
		showPauseView();
	}
	/**
	 * One listener serves all four clickable views, matched by identity; the view is updated
	 * before the callback, so the UI changes even with no listener set.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == cacheView || v == cachePromptTextView) {//开始缓存
				startCacheView();
				if(cacheViewListener!=null){
					cacheViewListener.startCacheView();
				}
			}else if(v == delTextView){//取消下载
				LogUtil.i("wlh", "del click");
				showInitView();
				if(cacheViewListener!=null){
					cacheViewListener.cancelCacheView();
				}
			}else if (v == pauseTextView) {
				procPauseViewOnclick();
			} 
			
		}
	};

	/**
	 * Clears progress and flags, and re-enables the icon and prompt that showSuccessView disabled.
	 */
	private void showInitView(){
		showOrHideBar(false);
		cacheSize=0;
		errorMake=false;
		isPauseClicked=false;
		cacheView.setClickable(true);
		cacheView.setBackgroundResource(R.drawable.cache_button_bg);
		cachePromptTextView.setText(context.getString(R.string.cache_prompts));
		cachePromptTextView.setClickable(true);
	}
	/**
	 * info must be non-null; progress is stored before the state is applied so the chosen view
	 * shows it.
	 */
	public void onCacheStateChanged(CacheInfo info) {
		cacheSize = info.getProgress();
		updateView(info.getState());
	}
	
	public void onCacheStateChanged(int state,int cache) {
		cacheSize = cache;
		updateView(state);
	}
	
	/**
	 * Keeps the previous cacheSize, so the view re-renders with the last known progress.
	 */
	public void onCacheStateChanged(int state) {
		updateView(state);
	}
	private CacheViewListener cacheViewListener;
	/**
	 * Optional; each callback fires only after the view has already changed.
	 */
	public interface CacheViewListener{
		public void pauseViewOnclick();
		public void continueViewOnClick();
		public void startCacheView();
		public void cancelCacheView();
	}
}
