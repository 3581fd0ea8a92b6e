/*
 * Gets a ProblemSet for a section or a knowledge point and passes it to a GetProblemsListener.
 * operation() signals the start and shows progress. It then either asks the server for problem IDs
 * with GetProblemIdsTask, or, in section mode with loadNew off, first tries the set stored
 * locally. The task answers through the shared handler with GetProblemIdsTask.WHAT, and
 * handleMessage picks the section or knowledge parser by type. The first returned set's problems
 * are then fetched with ProblemsDownloadTask. Results end in loadProblemsSuccess or
 * loadProblemsFalse, and both cast onOperationListener to GetProblemsListener, so one must be set
 * before operation() runs.
 */
package com.midero.uplus.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.midero.uplus.R;
import com.midero.uplus.asynctask.GetProblemIdsTask;
import com.midero.uplus.asynctask.ProblemsDownloadTask;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GetProblemsOperation extends Operation {
	/**
	 * Used only in knowledge mode, where it is passed to the task as the section to query.
	 */
	private String sectionId;
	private GetProblemIdsTask getProblemIdsTask;
	private ProblemSet newProblemSet;
	/**
	 * True (the default) always queries the server; false tries the locally stored set first.
	 */
	private boolean loadNew = true;
	private int phaseType;
	private String packageId;
	/**
	 * Equal to GET_SECTIONS_PROBLEMS selects section mode; any other value takes the knowledge
	 * branches in startToGetProblemIds and dealLoadProblemIdsResult.
	 */
	private int type;
	private int knowledgeType = KNOWLEDGE_ANALYSE;
	
	public static final int GET_KNOWLEDGE_PROBLEMS = 0;
	public static final int GET_SECTIONS_PROBLEMS = 1;
	
	public static final int KNOWLEDGE_ANALYSE = 1;
	public static final int KNOWLEDGE_CARD = 2;
	
	protected final String TAG = getClass().getSimpleName();

	public static interface GetProblemsListener extends OnOperationListener {
		public void getProblemsSucess(ProblemSet problemSet);
		public void getProblemsFalse();
		public void onStartGetProblems();
	}

	public GetProblemsOperation(Context context, String packageId,
			int phaseType, int type) {
		super(context);
		this.type = type;
		this.packageId = packageId;
		this.phaseType = phaseType;
		LogUtil.d(TAG, "GetProblemsOperation " + packageId);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhaseType(int phaseType) {
		this.phaseType = phaseType;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadNew(boolean flag) {
		loadNew = flag;
	}

	/**
	 * A single argument is wrapped in a one-element array. Several IDs must be passed as one
	 * String[], so that the array's runtime type is String[]; separate String arguments arrive in
	 * an Object[] and the cast fails. With loadNew off, only the first ID is used, and knowledge
	 * mode is rejected with a RuntimeException.
	 */
	@Override
	public void operation(Object... args) {
		((GetProblemsListener) onOperationListener).onStartGetProblems();
		showProgressDialog(getString(R.string.problem_loading));
		String[] strs;
		if (args.length == 1) {
			strs = new String[] { (String) args[0] };
		} else {
			strs = (String[]) args;
		}
		if (loadNew) {
			startToGetProblemIds(strs);
		} else {
			if (type == GET_KNOWLEDGE_PROBLEMS) {
				throw new RuntimeException("only sync can load old problemSet");
			}
			loadProblemSet(strs[0]);
		}
	}

	/**
	 * Looks up the stored set for the section at the current difficulty from SettingManager, and
	 * asks the server when none exists. A stored set that is not NODE_EMPTY and passes
	 * checkProblemSet succeeds at once. Otherwise its problems are downloaded again, and a null ID
	 * array is passed on as a null list.
	 */
	private void loadProblemSet(String sectionId) {
		QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
		ProblemSet problemSet = queryProblemSetBusiness
				.getSyncProblemSetBySectionId(sectionId, SettingManager
						.getInstance().getDifficultyType());
		if (problemSet == null) {// 不存在问题集
			startToGetProblemIds(sectionId);
		} else {// 问题集存在数据库中
			newProblemSet = problemSet;
			boolean checkOk = false;
			if (problemSet.getState() != UPlusNodeState.NODE_EMPTY) {
				QueryProblemSetBusiness queryBusiness = new QueryProblemSetBusiness();
				checkOk = queryBusiness.checkProblemSet(problemSet);
			}
			if (checkOk) {
				loadProblemsSuccess();
			} else {
				// 重新下载题目
				showProgressDialog(getString(R.string.problem_loading));
				if (problemSet.getProblemIds() == null) {
					downloadProblems(null);
				} else {
					downloadProblems(Arrays.asList(problemSet.getProblemIds()));
				}
			}
		}
	}

	/**
	 * Needs an SD card with at least Constant.SD_MIX_FREE_SIZE MB free before anything is queried.
	 * Any earlier task is cancelled, so the field holds only the newest one. Section mode sends
	 * the package and SyncTestManager.currentPackageVersion; knowledge mode sends the package,
	 * sectionId and knowledgeType.
	 */
	private void startToGetProblemIds(String... ids) {
		if (!UserDirHelper.ExistSDCard()) {
			loadProblemsFalse(getString(R.string.no_sd_card));
			return;
		}
		if (UserDirHelper.getSDFreeMBSize() < Constant.SD_MIX_FREE_SIZE) {
			loadProblemsFalse(getString(R.string.sd_card_small));
			return;
		}
		showProgressDialog(getString(R.string.problem_loading));
		cancelLoadProblemIds();
		if (type == GET_SECTIONS_PROBLEMS) {
			getProblemIdsTask = new GetProblemIdsTask(handler, phaseType, GetProblemIdsTask.QUERY_SECTION);
			getProblemIdsTask.setType(0);
			getProblemIdsTask.setPackageId(packageId);
			getProblemIdsTask.setPackageVersion(SyncTestManager.currentPackageVersion);
		} else {
			getProblemIdsTask = new GetProblemIdsTask(handler, phaseType, GetProblemIdsTask.QUERY_KNOWLEDGE);
			getProblemIdsTask.setPackageId(packageId);
			getProblemIdsTask.setSectionId(sectionId);
			getProblemIdsTask.setKnowledgeType(knowledgeType);
		}
		getProblemIdsTask.execute(ids);
	}

	private void cancelLoadProblemIds() {
		if (getProblemIdsTask != null) {
			getProblemIdsTask.cancel(true);
			getProblemIdsTask = null;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == GetProblemIdsTask.WHAT) {
			Bundle bundle = msg.getData();
			dealLoadProblemIdsResult(bundle);
		}
	}

	private void dealLoadProblemIdsResult(Bundle bundle) {
		if (type == GET_SECTIONS_PROBLEMS) {
			dealSyncProblemIdsResult(bundle);
		} else {
			dealKnowledgeProblemIdsResult(bundle);
		}

	}

	/**
	 * Reads "result", then either "problemSets" (cast unchecked to ArrayList<ProblemSet>) or
	 * "error_msg".
	 */
	private void dealSyncProblemIdsResult(Bundle bundle) {
		if (bundle == null) {
			loadProblemsFalse(null);
		}
		boolean loadSuccess = bundle.getBoolean("result", false);
		if (loadSuccess) {
			Serializable obj = bundle.getSerializable("problemSets");
			loadProblemIdsSuccess(obj == null ? null : (ArrayList<ProblemSet>) obj);
		} else {
			loadProblemsFalse(bundle.getString("error_msg"));
		}
	}

	/**
	 * A null or empty list counts as failure. Otherwise only element 0 is used, so for a list of
	 * three sets the other two are ignored.
	 */
	private void loadProblemIdsSuccess(List<ProblemSet> problemSets) {
		if (problemSets == null || problemSets.isEmpty()) {
			loadProblemsFalse(null);
		} else {
			newProblemSet = problemSets.get(0);
			downloadProblems(Arrays.asList(newProblemSet.getProblemIds()));
		}
	}

	/**
	 * Progress updates are ignored; each downloadSuccess callback reports success and each
	 * downloadFalse reports failure to the listener.
	 */
	private void downloadProblems(List<String> problemIds) {
		ProblemsDownloadTask problemsTask = new ProblemsDownloadTask(
				problemIds);
		problemsTask.setDownloadListener(new ProblemsDownloadTask.ProblemDownloadListener() {
			@Override
			public void updateProgress(String
					problemId, int difficultyType, int size) {
			}

			@Override
			public void downloadSuccess(String problemId, int difficultyType) {
				loadProblemsSuccess();
			}

			@Override
			public void downloadFalse(String problemId, int difficultyType, int size) {
				loadProblemsFalse(null);
			}
		});
		problemsTask.execute();
	}

	private void dealKnowledgeProblemIdsResult(Bundle bundle) {
		if (bundle == null) {
			loadProblemsFalse(null);
		}
		boolean loadSuccess = bundle.getBoolean("result", false);
		if (loadSuccess) {
			Serializable obj = bundle.getSerializable("problemSets");
			// The topic map is stored in a static field of SyncTestManager only when present, so a
			// reply without it keeps the previous map.
			Serializable mapObj = bundle.getSerializable("knowledgeAndTopicMap");
			if (mapObj != null) {
				SyncTestManager.knowledgeAndTopicMap = (Map) mapObj;
			}
			loadProblemIdsSuccess(obj == null ? null : (ArrayList<ProblemSet>) obj);
		} else {
			loadProblemsFalse(bundle.getString("error_msg"));
		}
	}

	private void loadProblemsSuccess() {
		dismissProgressDialog();
		((GetProblemsListener) onOperationListener).getProblemsSucess(newProblemSet);
	}

	/**
	 * A null or empty message falls back to the generic failure string; the toast is shown before
	 * the listener is told.
	 */
	private void loadProblemsFalse(String errorMsg) {
		dismissProgressDialog();
		String s = TextUtils.isEmpty(errorMsg) ? getString(R.string.get_problems_failed) : errorMsg;
		UplusUtils.showToast(getContext(), s, Gravity.CENTER);
		((GetProblemsListener) onOperationListener).getProblemsFalse();
	}

	public int getKnowledgeType() {
		return knowledgeType;
	}

	public void setKnowledgeType(int knowledgeType) {
		this.knowledgeType = knowledgeType;
	}

}
