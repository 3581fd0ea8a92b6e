/*
 * Shows the knowledge-share topics of one subject in a list that supports pull-to-refresh and
 * load-more. onResume calls onFragShow, which uses shouldRefresh to compare its stored study
 * phase, content type and category type with the current values in UserInfoManager and
 * KnowledgeShareManager. When they differ, or a refresh was requested, it first shows the list
 * cached in KnowledgeShareManager and then starts a pull refresh, which goes through
 * KJRefreshListener to startToGetNewPosts. Each network response updates infosManager, writes the
 * result back to the KnowledgeShareManager cache, and calls refreshView to sync the adapter and
 * the empty or error tip. Adapter actions and results from the detail screen delete, report,
 * update or remove single topics.
 */
package com.midero.uplus.knowledgeshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.KnowledgeShareInformActivity;
import com.midero.uplus.activity.KnowledgeShareTopicDetailActivity;
import com.midero.uplus.asynctask.GetPostsMsgAsyncTask;
import com.midero.uplus.business.RefreshInfosManager;
import com.midero.uplus.fragment.BaseFragment;
import com.midero.uplus.fragment.GeneralActionCallback;
import com.midero.uplus.fragment.TipFragment;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.refreshlistview.KJListView;
import com.midero.uplus.widget.refreshlistview.KJRefreshListener;

import java.util.List;
import java.util.Map;

public class KnowledgeShareTopicListFragment extends BaseFragment {
	protected final String TAG = getClass().getSimpleName();
	private static final String EXTRA_SUBJECT_ID = "extra_subject_id";

	/**
	 * Holds the topic list that the adapter displays and that every load, delete and detail result
	 * changes; its page count is set in onCreate.
	 */
	private RefreshInfosManager<KnowledgeShareTopic> infosManager = new RefreshInfosManager<>();
	private KnowledgeShareTopicListAdapter postsAdapter;
	private KJListView listView;

	/**
	 * Stays -1 until onCreate reads the argument given to newInstance, or until setSubjectId
	 * changes it.
	 */
	private int subjectId = -1;
	private View rootView;
	/**
	 * These three values are snapshots taken when the fragment is constructed, and shouldRefresh
	 * compares them with the current global values to detect a change.
	 */
	private int contentType = KnowledgeShareManager.getInstance().getContentType();
	private int catgoryType = KnowledgeShareManager.getInstance().getCatgoryType();
	private int phaseId = UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase();
	private GetPostsMsgAsyncTask getPostsMsgAsyncTask;

	public static final int TIP_TYPE_NO = 0;
	public static final int TIP_TYPE_EMPTY = 1;
	public static final int TIP_TYPE_ERROR = 2;

	private TipFragment mNoContenTipFragment;
	private TipFragment mNoErrorFragment;
	/**
	 * Starts true so the first onFragShow always loads, and setNeedRefresh can force one more
	 * reload; shouldRefresh clears it.
	 */
	private boolean needRefresh = true;
	private PopupWindow mDeleteMenu;
	private PopupWindow mInformMenu;
	/**
	 * Set by generalCallback just before a menu opens; the menu buttons read it at click time,
	 * because their listeners are created only once.
	 */
	private KnowledgeShareTopic selectTopic;

	/**
	 * onCreate reads EXTRA_SUBJECT_ID from the arguments, so the fragment should be created
	 * through this factory.
	 */
	public static final KnowledgeShareTopicListFragment newInstance(int subjectId) {
		KnowledgeShareTopicListFragment topicListFragment = new KnowledgeShareTopicListFragment();
		Bundle args = new Bundle(1);
		args.putInt(EXTRA_SUBJECT_ID, subjectId);
		topicListFragment.setArguments(args);
		return topicListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subjectId = getArguments().getInt(EXTRA_SUBJECT_ID);
		infosManager.setPageCount(KnowledgeShareManager.SHARE_TOPIC_LIST_DEFAULT_COUNT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.knowledge_share_topic_list_fragment, null);
		listView = (KJListView) rootView.findViewById(R.id.list_view);
		// The adapter starts with the list infosManager holds now; refreshListView passes it the
		// current list again after each change.
		postsAdapter = new KnowledgeShareTopicListAdapter(mActivity, infosManager.getInfos());
		inflater.inflate(R.layout.knowlege_share_topic_list_empty_foot_view, null);
		listView.setAdapter(postsAdapter);
		// Pull-down runs startToGetNewPosts and pull-up runs startToLoadMore; each stops its own
		// indicator in its response callback.
		listView.setOnRefreshListener(new KJRefreshListener() {
			@Override
			public void onRefresh() {
				startToGetNewPosts();
			}

			@Override
			public void onLoadMore() {
				startToLoadMore();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KnowledgeShareTopic topic = (KnowledgeShareTopic) parent.getItemAtPosition(position);
				toDetailActivity(topic);
			}
		});
		listView.setPullRefreshEnable(true);
		// Load-more stays off until refreshListView turns it on because infosManager reports more
		// topics.
		listView.setPullLoadEnable(false);
		postsAdapter.setGeneralCallback(generalCallback);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume: subjectId = " + subjectId);
		// Runs the same change check that outside callers get through the public onFragShow, so
		// coming back to this screen reloads only when something changed.
		onFragShow();
	}

	/**
	 * Only changes the subject used by later requests and cache lookups; it does not reload by
	 * itself.
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getCatgoryType() {
		return catgoryType;
	}

	public void setCatgoryType(int catgoryType) {
		this.catgoryType = catgoryType;
	}

	/**
	 * Returns true when needRefresh is set or any of the three stored values differs from the
	 * current one, then stores the current values and clears the flag, so a second call returns
	 * false until something changes again. For example, if phase 3 is stored and the user is now
	 * in phase 4, it returns true and stores 4. It returns false while the fragment is not
	 * attached.
	 */
	private boolean shouldRefresh() {
		if (!isAdded()) {
			return false;
		}
		int curPhaseId = UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase();
		int curContentType = KnowledgeShareManager.getInstance().getContentType();
		int curCatgoryType = KnowledgeShareManager.getInstance().getCatgoryType();
		if (needRefresh || phaseId != curPhaseId || contentType != curContentType || catgoryType != curCatgoryType) {
			phaseId = curPhaseId;
			contentType = curContentType;
			catgoryType = curCatgoryType;
			needRefresh = false;
			LogUtil.i(TAG, "shouldRefresh needRefresh : " + needRefresh);
			LogUtil.i(TAG, "shouldRefresh phaseId : " + phaseId);
			LogUtil.i(TAG, "shouldRefresh contentType : " + contentType);
			LogUtil.i(TAG, "shouldRefresh catgoryType : " + catgoryType);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * listView is null before onCreateView, so this guard makes onFragShow harmless when it is
	 * called early.
	 */
	private void pullRefresh() {
		if (listView != null && isAdded()) {
			listView.pullRefresh();
		}
	}

	/**
	 * Shows the cached list at once, keyed by the subject, content and category template, and then
	 * fetches fresh data by a pull refresh.
	 */
	public void onFragShow() {
		LogUtil.i(TAG, "onFragShow : subjectId = " + subjectId);
		if (shouldRefresh()) {
			KnowledgeShareTopic topicNew = getParamTopicNew();
			List<KnowledgeShareTopic> topicList = KnowledgeShareManager.getInstance().getTopicList(topicNew);
			infosManager.setInfos(topicList);
			refreshView();
			pullRefresh();
		}
	}

	/**
	 * An empty list shows the empty tip. A null list is not counted as empty, so it removes the
	 * tips instead.
	 */
	private void refreshView() {
		if (isAdded()) {
			refreshListView();
			List<KnowledgeShareTopic> infos = infosManager.getInfos();
			if (infos != null && infos.size() == 0) {
				showTipFragment(TIP_TYPE_EMPTY);
			} else {
				showTipFragment(TIP_TYPE_NO);
			}
		}
	}

	/**
	 * 刷新列表
	 */
	private void refreshListView() {
		postsAdapter.setTopics(infosManager.getInfos());
		postsAdapter.notifyDataSetChanged();
		// Load-more is turned on or off after every change to the list, following
		// infosManager.haveMoreInfos.
		listView.setPullLoadEnable(infosManager.haveMoreInfos());
	}

	private void removeAllTipFragment() {
		removeTipFragment(mNoContenTipFragment);
		removeTipFragment(mNoErrorFragment);
	}

	/**
	 * Does nothing while detached, because the tip fragments go through getChildFragmentManager.
	 */
	private void showTipFragment(int tipType) {
		if (isAdded()) {
			switch (tipType) {
			case TIP_TYPE_NO:
				removeAllTipFragment();
				break;
			case TIP_TYPE_EMPTY:
				showContentEmptyTips();
				break;
			case TIP_TYPE_ERROR:
				showErrorTips();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends adapter actions on by their action string: delete and inform store the topic in
	 * selectTopic and open a popup menu, while click opens the detail screen. Any other action
	 * string is ignored.
	 */
	private GeneralActionCallback generalCallback = new GeneralActionCallback() {

		@Override
		public void onAction(String action, Map<String, Object> params) {
			LogUtil.d(TAG, "onAction action = " + action);
			if (KnowledgeShareTopicListAdapter.GENEARAL_ACTION_DELETE_TOPIC.equals(action)) {
				selectTopic = (KnowledgeShareTopic) params
						.get(KnowledgeShareTopicListAdapter.GENEARAL_DATA_TOPIC);
				showDeleteMenu();
			} else if (KnowledgeShareTopicListAdapter.GENEARAL_ACTION_INFORM_TOPIC.equals(action)) {
				selectTopic = (KnowledgeShareTopic) params
						.get(KnowledgeShareTopicListAdapter.GENEARAL_DATA_TOPIC);
				showInformMenu();
			} else if (KnowledgeShareTopicListAdapter.GENEARAL_ACTION_CLICK_TOPIC.equals(action)) {
				KnowledgeShareTopic topic = (KnowledgeShareTopic) params
						.get(KnowledgeShareTopicListAdapter.GENEARAL_DATA_TOPIC);
				toDetailActivity(topic);
			}
		}
	};

	/**
	 * 加载最新数据得到回调
	 */
	private void startToGetNewPosts() {
		LogUtil.d(TAG, "startToGetNewPosts");
		// A template with no time asks for the newest page and also serves as the cache key for
		// putTopicList.
		final KnowledgeShareTopic topicNew = getParamTopicNew();
		OnResponseListener postsListener = new OnResponseListener() {

			@Override
			public void onResponse(NetResponse response) {
				// Stops the refresh indicator before anything else, so it stops on success and on
				// failure.
				listView.stopPullRefresh();
				// Only a response with code 110 is treated as success; any other code or a null
				// response goes to the failure branch.
				if (response != null && 110 == response.getCode()) {
					List<KnowledgeShareTopic> topicList = null;
					Object object = response.getData("result");
					if (object != null) {
						topicList = (List<KnowledgeShareTopic>) object;
					}
					// On success the whole list is replaced rather than merged, and the same list
					// is cached under the template.
					infosManager.setInfos(topicList);
					KnowledgeShareManager.getInstance().putTopicList(topicNew, topicList);
					refreshView();
				} else {
					String desc = NetResponse.getDesc(response,
							ResourceUtil.getString(R.string.data_loaded_failed));
					showToast(desc);
					// A failed refresh keeps any list already shown and only shows a toast; the
					// error tip appears only when nothing is listed.
					if (isContentEmpty()) {
						showTipFragment(TIP_TYPE_ERROR);
					}
				}
			}
		};

		LogUtil.i(TAG, " startToGetNewPosts : topic = " + topicNew);
		KnowledgeShareManager.getInstance().getKnowledgeShareTopicListNew(postsListener, topicNew);
	}

	/**
	 * 加载更多回调
	 */
	private void startToLoadMore() {
		LogUtil.d(TAG, "startToLoadMore");
		// The template carries the time of the last shown topic, which the older-page request uses
		// as its starting point.
		final KnowledgeShareTopic topicNew = getParamTopicOld();
		OnResponseListener postsListener = new OnResponseListener() {

			@Override
			public void onResponse(NetResponse response) {
				listView.stopLoadMore();
				if (response != null && 110 == response.getCode()) {
					List<KnowledgeShareTopic> topicList = null;
					Object object = response.getData("result");
					if (object != null) {
						topicList = (List<KnowledgeShareTopic>) object;
						LogUtil.d(TAG, "getListSize = " + UplusUtils.getListSize(topicList));
					}
					// The new page goes to setCacheInfos, and then the manager's whole resulting
					// list is cached under the template, not just the page.
					infosManager.setCacheInfos(topicList);
					KnowledgeShareManager.getInstance().putTopicList(topicNew, infosManager.getInfos());
					boolean isEnoughOldPost = infosManager.haveMoreInfos();
					if (!isEnoughOldPost) {
						LogUtil.d(TAG, "getCachePostsSize() = " + infosManager.getCachePostsSize());
						LogUtil.d(TAG, "hasMore = " + isEnoughOldPost);
					}

					refreshView();
				} else {
					String desc = NetResponse.getDesc(response,
							ResourceUtil.getString(R.string.data_loaded_failed));
					showToast(desc);
				}
			}
		};

		if (topicNew != null) {
			LogUtil.i(TAG, " startToLoadMore : topic = " + topicNew);
			KnowledgeShareManager.getInstance().getKnowledgeShareTopicListOld(postsListener,
					topicNew);
		} else {
			// With no template the request is skipped, but the load-more indicator still has to be
			// stopped.
			listView.stopLoadMore();
		}
	}

	/**
	 * 详情页返回后更新或移除对应话题
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns the topic it changed and whether it was deleted. The topic is
		// found with indexOf, so the match depends on KnowledgeShareTopic.equals, and a topic that
		// is not in the list leaves the list as it is. The list from infosManager is changed in
		// place before the adapter is notified.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == KnowledgeShareTopicDetailActivity.RESULT_CODE_TOPIC_DETAIL && data != null) {
				KnowledgeShareTopic topic = (KnowledgeShareTopic) data.getSerializableExtra(KnowledgeShareTopicDetailActivity.DATA_KEY_TOPIC);
				boolean isDelete = data.getBooleanExtra(KnowledgeShareTopicDetailActivity.DATA_KEY_IS_DELETE, false);
				LogUtil.d(TAG, "onActivityResult isDelete:" + isDelete);
				List<KnowledgeShareTopic> infos = infosManager.getInfos();
				if (topic != null && !UplusUtils.isEmpty(infos)) {

					int index = infos.indexOf(topic);
					if (index >= 0) {
						if (isDelete) {// 如果删除，则移除这一条
							infos.remove(index);
						} else {// 否则，只刷新这一条
							infos.set(index, topic);
						}
						if (postsAdapter != null) {
							postsAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels a running posts task so it cannot finish after the fragment has detached.
		if (getPostsMsgAsyncTask != null && !getPostsMsgAsyncTask.isCancelled()) {
			getPostsMsgAsyncTask.cancel(true);
		}
	}

	/**
	 * Builds a request template from the current subject, content type and category type, with no
	 * time set.
	 */
	private KnowledgeShareTopic getParamTopicNew() {
		KnowledgeShareTopic topic = new KnowledgeShareTopic();
		topic.setSubjectId(subjectId);
		topic.setContentType(contentType);
		topic.setCategoryType(catgoryType);
		return topic;
	}

	/**
	 * Copies the time of the last topic in infosManager into a template that also carries the
	 * current filters.
	 */
	private KnowledgeShareTopic getParamTopicOld() {
		KnowledgeShareTopic ltPost = infosManager.getLastInfo();
		KnowledgeShareTopic topic = new KnowledgeShareTopic();
		topic.setTime(ltPost.getTime());
		topic.setSubjectId(subjectId);
		topic.setContentType(contentType);
		topic.setCategoryType(catgoryType);
		return topic;
	}

	/**
	 * The popup is built once and reused afterwards. A transparent background drawable, together
	 * with setOutsideTouchable, lets a touch outside the popup dismiss it, and the cancel button
	 * and background view dismiss it too.
	 */
	private void showDeleteMenu() {

		if (mDeleteMenu == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.knowledge_share_opt_menu_layout, null);
			mDeleteMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mDeleteMenu.setFocusable(true);
			mDeleteMenu.setOutsideTouchable(true);
			mDeleteMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
			View okBtn = view.findViewById(R.id.ok_btn);
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// deleteTopic reads selectTopic at click time, so it acts on the topic chosen
					// most recently, not on the one chosen when the menu was built.
					deleteTopic(selectTopic);
					mDeleteMenu.dismiss();
				}
			});

			View cancelBtn = view.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteMenu.dismiss();
				}
			});
			View backgroud = view.findViewById(R.id.backgroud);
			backgroud.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteMenu.dismiss();
				}
			});
		}
		mDeleteMenu.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * A null topic sends no request. On success the topic is removed through deleteCacheInfo, and
	 * refreshView then shows the empty tip if it was the last one; on failure only a toast is
	 * shown.
	 */
	private void deleteTopic(final KnowledgeShareTopic topic) {
		if (topic != null) {
			OnResponseListener listener = new OnResponseListener() {

				@Override
				public void onResponse(NetResponse response) {
					LogUtil.d(TAG, "onResponse " + response);
					if (response != null && 110 == response.getCode()) {
						infosManager.deleteCacheInfo(topic);
						refreshView();
						showToast(ResourceUtil.getString(R.string.knowledge_share_delete_topic_sucess));
					} else {
						String desc = NetResponse.getDesc(response,
								ResourceUtil.getString(R.string.knowledge_share_opt_topic_failed));
						showToast(desc);
					}
				}
			};
			KnowledgeShareManager.getInstance().deleteKnowledgeShareTopicAsync(listener, topic);
		}
	}

	/**
	 * Uses the same layout as the delete menu with the confirm button relabeled; confirming opens
	 * the inform screen and passes selectTopic under the "topic" extra.
	 */
	private void showInformMenu() {

		if (mInformMenu == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.knowledge_share_opt_menu_layout, null);
			mInformMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mInformMenu.setFocusable(true);
			mInformMenu.setOutsideTouchable(true);
			mInformMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
			TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
			okBtn.setText(R.string.knowledge_share_inform);
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), KnowledgeShareInformActivity.class);
					intent.putExtra("topic", selectTopic);
					startActivity(intent);
					mInformMenu.dismiss();
				}
			});

			View cancelBtn = view.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInformMenu.dismiss();
				}
			});
			View backgroud = view.findViewById(R.id.backgroud);
			backgroud.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInformMenu.dismiss();
				}
			});
		}
		mInformMenu.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Each tip fragment is created on first use and reused on later calls.
	 */
	private void showContentEmptyTips() {
		if (mNoContenTipFragment == null) {
			mNoContenTipFragment = new TipFragment();
			mNoContenTipFragment.setImgId(R.drawable.momo_weiqu);
			mNoContenTipFragment
					.setTextUp(getString(R.string.knowledge_sharee_topic_list_no_content_tip));
		}
		replaceTipFragment(mNoContenTipFragment);
	}

	private void replaceTipFragment(Fragment newFragment) {
		// Skips a fragment that is already added. commitAllowingStateLoss lets network callbacks
		// that arrive after the state is saved still change the tip without throwing.
		if (newFragment != null && !newFragment.isAdded()) {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction fmTransaction = fm.beginTransaction();
			fmTransaction.replace(R.id.tip_content, newFragment);
			fmTransaction.commitAllowingStateLoss();
		}
	}

	private void removeTipFragment(Fragment newFragment) {
		// Removes only a fragment that is attached, so calling removeAllTipFragment when no tip is
		// shown does nothing.
		if (newFragment != null && newFragment.isAdded()) {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction fmTransaction = fm.beginTransaction();
			fmTransaction.remove(newFragment);
			fmTransaction.commitAllowingStateLoss();
		}
	}

	private void showErrorTips() {
		if (mNoErrorFragment == null) {
			mNoErrorFragment = new TipFragment();
			mNoErrorFragment.setImgId(R.drawable.momo_256_surprise);
			mNoErrorFragment.setTextUp(getString(R.string.knowledge_share_topic_list_error));
		}
		replaceTipFragment(mNoErrorFragment);
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	private boolean isContentEmpty() {
		// isContentEmpty treats any list of size 0 as empty, and this is what decides whether the
		// error tip appears after a failed refresh.
		return infosManager.getInfosSize() == 0;
	}

	private void toDetailActivity(KnowledgeShareTopic topic) {
		if (topic != null) {
			Intent intent = new Intent(mActivity, KnowledgeShareTopicDetailActivity.class);
			intent.putExtra(KnowledgeShareTopicDetailActivity.DATA_KEY_TOPIC, topic);
			// Opened for a result so that onActivityResult can apply the edits or the deletion
			// made on the detail screen.
			startActivityForResult(intent, KnowledgeShareTopicDetailActivity.RESULT_CODE_TOPIC_DETAIL);
		}
	}
}
