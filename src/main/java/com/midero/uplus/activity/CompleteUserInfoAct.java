/*
 * Collects a profile for an account that arrives through a third-party login, one step per
 * fragment, and then registers it in the background. onCreate reads the account type and nickname
 * from the launching Intent and adds the name fragment. Each fragment reports back through
 * onFragmentAction, which stores the name, study phase and grade in fields and moves to the next
 * fragment. When the grade step finishes, loginToUplus builds a UserInfo from those fields plus
 * the Intent's openId and sex and runs LoginTask, whose outcome sets the activity result before
 * the activity finishes.
 */
package com.midero.uplus.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.fragment.FragmentActionInterface;
import com.midero.uplus.fragment.SetGradeFragment;
import com.midero.uplus.fragment.SetNameFragment;
import com.midero.uplus.fragment.SetPhaseAndGradeFragment;
import com.midero.uplus.fragment.SetSectionFragment;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.widget.ProgressDialog;

import java.util.Map;

import org.json.JSONException;

public class CompleteUserInfoAct extends BaseActivity implements FragmentActionInterface{

	/**
	 * Holds -1 when the Intent has no "accountType" extra, and then loginToUplus sends no request;
	 * the values 2 and 3 choose which analytics events are logged.
	 */
	private int accountType;
	/**
	 * Stays -1 until the grade step reports; it is then stored as either the junior or the senior
	 * grade of the UserInfo, depending on studyPhase.
	 */
	private int gradeId = -1;
	private ProgressDialog dialog;
	private String userName;
	/**
	 * Starts empty rather than null, so SetNameFragment and PreferStore always get a string; it is
	 * saved only after a successful login.
	 */
	private String thirdPartNickName="";
	private int studyPhase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complete_user_info_layout);
		accountType = getIntent().getIntExtra("accountType", -1);
		String nickname = getIntent().getStringExtra("name");//获取第三方的昵称
		if(nickname!=null) {
			thirdPartNickName = nickname;
		}

		Log.d(TAG, "nickname:"+nickname);
		// RESULT_OK is the result the caller sees if the user leaves before LoginTask completes;
		// LoginTask replaces it with 112 or 113.
		setResult(Activity.RESULT_OK);
		initView();
		toSetNameFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(3 == accountType) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_REGISTER_SINA_NAME, "p_register_sina_name", "");
		}else if(2 == accountType) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_REGISTER_QQ_NAME, "p_register_qq_name", "");
		}
	}

	private void initView() {
		dialog = new ProgressDialog(this, ProgressDialog.DIALOG_ICON);
		View backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void loginToUplus() {
		if(3 == accountType) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_REGISTER_SINA_DONE, "c_register_sina_done", "");
		}else if(2 == accountType) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_REGISTER_QQ_DONE, "c_register_qq_done", "");
		}
		String openId = getIntent().getStringExtra("openId");
		LogUtil.i(TAG, "loginToUplus openId:"+openId);
		int sex = getIntent().getIntExtra("sex", -1);
		// Both the account type and the openId must be present; without them the grade step ends
		// with no request, no dialog and the activity left open.
		if(accountType != -1 && openId != null) {
			UserInfo info = new UserInfo();
			info.setAccountType(accountType);
			info.setOpenId(openId);
			info.setUserName(userName);
			info.setSex(sex);
			info.setStudyPhase(studyPhase);
			// Only the junior phase fills gradeId and every other phase fills the senior grade, so
			// studyPhase JUNIOR_TYPE with grade 5 gives setGradeId(5) and leaves the senior field
			// unset.
			if(studyPhase==Constant.PhaseType.JUNIOR_TYPE){
				info.setGradeId(gradeId);
			}else{
				info.setSeniorGradeId(gradeId);
			}
			
			new LoginTask().execute(info);
			LogUtil.i(TAG, "loginToUplus info:"+info);
		}
	}

	private void toSetPhaseAndGradeFragment() {
		SetPhaseAndGradeFragment newFragment = new SetPhaseAndGradeFragment();
		newFragment.setAccountType(accountType);
		replaceFragment(newFragment);
	}
	private void toSetSectionFragment() {
		Fragment newFragment = new SetSectionFragment();
		replaceFragment(newFragment);
	}
	private void toSetGradeFragment(int sectionType) {
		SetGradeFragment newFragment = new SetGradeFragment();
		newFragment.setSectionType(sectionType);
		replaceFragment(newFragment);
	}
	
	/**
	 * Uses add without the back stack, so the name fragment is the base screen that the later
	 * steps return to when Back pops them.
	 */
	private void toSetNameFragment() {
		LogUtil.d(TAG, "toSetNameFragment ");
		SetNameFragment newFragment = new SetNameFragment();
		newFragment.setUserName(thirdPartNickName);//设置用户昵称
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content, newFragment);
		transaction.commitAllowingStateLoss();
	}
	/**
	 * Each later step goes on the back stack so Back undoes one step at a time;
	 * commitAllowingStateLoss lets the commit run after the state is saved, where commit would
	 * throw.
	 */
	private void replaceFragment(Fragment newFragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Replace whatever is in the content view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.content, newFragment);
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onFragmentAction(int action, Map<String, Object> params) {
		LogUtil.d(TAG, "onClick action = " + action);
		LogUtil.d(TAG, "onClick params = " + params);
		switch (action) {
			case ACTION_SET_SECTION_NEXT:{
				Object sectionTypeObject = params.get(ACTION_SET_SECTION_NEXT_KEY_SECTION);
				// Falls back to the junior phase when the section value is missing or is not an
				// Integer.
				int sectionType = Constant.PhaseType.JUNIOR_TYPE;
				if(sectionTypeObject!=null && sectionTypeObject instanceof Integer){
					sectionType = (Integer) sectionTypeObject;
				}
				studyPhase = sectionType;
				toSetGradeFragment(sectionType);
			}
			break;
			case ACTION_SET_NAME_DONE:{
				String userName = (String) params.get(ACTION_SET_NAME_DONE_KEY_NAME);
				toSetPhaseAndGradeFragment();
				this.userName = userName;
			}
			break;
			case ACTION_SET_GRADE_DONE:{
				// Both keys must be present as Integer values, because the unboxing casts throw
				// otherwise.
				int phaseType = (Integer) params.get(ACTION_SET_SECTION_NEXT_KEY_SECTION);
				studyPhase = phaseType;
				int gradeType = (Integer) params.get(ACTION_SET_GRADE_DONE_KEY_GRADE);
				gradeId = gradeType;
				loginToUplus();
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Runs thirdPartLogin off the UI thread, shows the progress dialog for the duration of the
	 * call, and finishes the activity whatever the outcome.
	 */
	class LoginTask extends AsyncTask<UserInfo, Integer, Boolean>{

		private UserInfo userInfo = null;
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();

			// On success the nickname is saved and the result is 112; on failure the result is
			// 113.
			if(result) {
				userInfo.getOpenId();
				new PreferStore(CompleteUserInfoAct.this).saveThirdPartNickName(thirdPartNickName);
				setResult(112);
			}else {
				setResult(113);
			}
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(UserInfo... params) {
			userInfo = params[0];
			UserBusiness ub = new UserBusiness(AppContext.context);
			boolean loginResult = false;
			try {
				Map<?, ?> result = ub.thirdPartLogin(userInfo);
				String resultCode = (String) result.get("resultCode");
				// Only the result code "110" counts as success; any other code, or any of the
				// caught exceptions, returns false.
				if("110".equals(resultCode)) {
					loginResult = true;
				}
			} catch (JsondataException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return loginResult;
		}
		
	}


}
