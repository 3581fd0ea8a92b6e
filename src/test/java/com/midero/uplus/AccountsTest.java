package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.BaseSettingActivity;
import com.midero.uplus.activity.ChangeUserIDActivity;
import com.midero.uplus.activity.CompleteUserInfoAct;
import com.midero.uplus.activity.DeleteUserIDActivity;
import com.midero.uplus.activity.FindPwdTabsActivity;
import com.midero.uplus.activity.IndextActivity;
import com.midero.uplus.activity.LoginActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.activity.RegisterActivity;
import com.midero.uplus.activity.RegisterAgreementActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.YXTUserLoginActivity;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.widget.ProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class AccountsTest extends UplusTestCase {

	/** Registration by phone: code asked and checked, name, phase and grade, then logged in on the main screen. */
	@Test
	public void registerByPhone() throws Exception {
		registerByPhone(startApp(), "13900139000", "abc123", "王芳", R.id.grade3);
		UserInfo user = UserInfoManager.getInstance().getCurrentUserInfo();
		assertEquals("王芳", user.getUserName());
		assertEquals("13900139000", user.getAccount());
		assertEquals(164, user.getGradeId());
		assertEquals(141, user.getStudyPhase());
	}

	/** Log out back to the login screen with the account filled in; a wrong password and an empty one are refused; the right one logs in; the account is offered at the next login; no password is stored. */
	@Test
	public void logoutAndLogInAgain() throws Exception {
		MainActivity main = newUser();
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.cancle_account_btn).performClick();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("13800138000", ((TextView) login.findViewById(R.id.input_username)).getText().toString());

		logIn(login, "13800138000", "");
		assertEquals(login.getString(R.string.toakt_input_pwd), toast());
		logIn(login, "13800138000", "wrong1");
		waitFor(() -> login.getString(R.string.login_failed).equals(toast()));

		type(login.getWindow().getDecorView(), R.id.input_username, "");
		login.findViewById(R.id.user_name_pull).performClick();
		ListView accounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.user_name_list);
		accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.list_account).performClick();
		assertEquals("13800138000", ((TextView) login.findViewById(R.id.input_username)).getText().toString());
		type(login.getWindow().getDecorView(), R.id.input_sercet, "abc123");
		login.findViewById(R.id.login_begin).performClick();
		next(MainActivity.class);
		assertEquals("李明", UserInfoManager.getInstance().getCurrentUserInfo().getUserName());
		// the password isn't kept on the device
		assertNull(DaoManager.getInstance().getUserDao().getUserInfo(UserInfoManager.getInstance().getCurrentUserId()).getPwd());
	}

	/** Registers an e-mail address from the login screen: no code step. */
	private static RegisterActivity startEmailRegistration(String email) throws Exception {
		RegisterActivity register = next(RegisterActivity.class);
		View account = page(register);
		((CompoundButton) account.findViewById(R.id.email_register)).setChecked(true);
		type(account, R.id.input_un, email);
		type(account, R.id.input_pd, "abc123");
		((CompoundButton) account.findViewById(R.id.check_img)).setChecked(true);
		account.findViewById(R.id.next_to_verfy).performClick();
		return register;
	}

	private static MainActivity registerByEmail(LoginActivity login, String email) throws Exception {
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = startEmailRegistration(email);
		View name = pageWith(register, R.id.input_reallyname);
		type(name, R.id.input_reallyname, "张芳");
		name.findViewById(R.id.next_step).performClick();
		View grade = pageWith(register, R.id.regist_done);
		((CompoundButton) grade.findViewById(R.id.grade1)).setChecked(true);
		grade.findViewById(R.id.regist_done).performClick();
		return next(MainActivity.class);
	}

	/** Registration by e-mail: the address is checked for existence, no code step; the agreement opens; an address already registered is refused. */
	@Test
	public void registerByEmail() throws Exception {
		LoginActivity login = startApp();
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		page(register).findViewById(R.id.midero_protocol).performClick();
		RegisterAgreementActivity agreement = next(RegisterAgreementActivity.class);
		assertEquals("file:///android_asset/agreements.html", shadowOf((WebView) agreement.findViewById(R.id.agree)).getLastLoadedUrl());

		registerByEmail(login, "fang@example.com");
		assertEquals("fang@example.com", UserInfoManager.getInstance().getCurrentUserInfo().getAccount());
		assertEquals(0, UserInfoManager.getInstance().getCurrentUserInfo().getAccountType());

		login.findViewById(R.id.login_register).performClick();
		RegisterActivity again = startEmailRegistration("fang@example.com");
		waitFor(() -> again.getString(R.string.error_code_89).equals(toast()));
	}

	/** With a session saved, a new start of the app goes straight to the main screen. */
	@Test
	public void newStartResumesTheSession() throws Exception {
		newUser();
		newProcess();
		Robolectric.buildActivity(IndextActivity.class).setup();
		next(LoginActivity.class);
		next(MainActivity.class);
		assertEquals("李明", UserInfoManager.getInstance().getCurrentUserInfo().getUserName());
	}

	/** A new third-party user completes the profile first (the QQ, Weibo or YXT nickname offered), then reaches the main screen. */
	private MainActivity completeProfile(Activity caller, String name) throws Exception {
		CompleteUserInfoAct complete = next(CompleteUserInfoAct.class);
		View page = pageWith(complete, R.id.input_reallyname);
		if (name != null) {
			type(page, R.id.input_reallyname, name);
		}
		page.findViewById(R.id.next_step).performClick();
		View grade = pageWith(complete, R.id.regist_done);
		((CompoundButton) grade.findViewById(R.id.grade1)).setChecked(true);
		grade.findViewById(R.id.regist_done).performClick();
		returnTo(caller, complete);
		return next(MainActivity.class);
	}

	/** QQ and Weibo sign-in: a new user completes the profile first, a known one reaches the main screen at once; an answer without a uid leaves no dialog. */
	@Test
	public void signInWithQqAndWeibo() throws Exception {
		LoginActivity login = startApp();
		login.findViewById(R.id.qq_login).performClick();
		MainActivity main = completeProfile(login, "小红");
		UserInfo qqUser = UserInfoManager.getInstance().getCurrentUserInfo();
		assertEquals("小红", qqUser.getUserName());
		assertEquals(2, qqUser.getAccountType());
		String account = ((TextView) personalInfo(main).findViewById(R.id.account_text)).getText().toString();
		assertTrue(account, account.matches("QQ:QQ用户\\w{4}"));
		// the app's data cleared, the QQ user stays with QQ: the known user's nickname is kept again
		login = logOut(main);
		RuntimeEnvironment.getApplication().getSharedPreferences("uplus_prefer", 0).edit().clear().commit();
		login.findViewById(R.id.qq_login).performClick();
		main = next(MainActivity.class);
		assertEquals(qqUser.getAccountId(), UserInfoManager.getInstance().getCurrentUserId());
		assertEquals(account, ((TextView) personalInfo(main).findViewById(R.id.account_text)).getText().toString());

		login = logOut(main);
		login.findViewById(R.id.sinaweibo_login).performClick();
		main = completeProfile(login, null);
		UserInfo weiboUser = UserInfoManager.getInstance().getCurrentUserInfo();
		assertTrue(weiboUser.getUserName().startsWith("微博用户"));
		login = logOut(main);
		login.findViewById(R.id.sinaweibo_login).performClick();
		main = next(MainActivity.class);
		assertEquals(weiboUser.getAccountId(), UserInfoManager.getInstance().getCurrentUserId());

		// Weibo's answer without a uid: no dialog is left over the login screen
		login = logOut(main);
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_social_stand_in", 0).edit().putString("uid", "").commit();
		login.findViewById(R.id.sinaweibo_login).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	private static YXTUserLoginActivity yxtRequest(String requestId) {
		Intent request = new Intent(RuntimeEnvironment.getApplication(), YXTUserLoginActivity.class);
		request.putExtra("REQUEST_FROM", "yxt");
		request.putExtra("REQUEST_ID", requestId);
		return Robolectric.buildActivity(YXTUserLoginActivity.class, request).setup().get();
	}

	/** The YXT app's request: a new YXT user completes the profile (the YXT name offered), a known one reaches the main screen at once; no request id ends the screen. */
	@Test
	public void signInWithYxt() throws Exception {
		startApp();
		YXTUserLoginActivity yxt = yxtRequest("REQ-7788");
		MainActivity main = completeProfile(yxt, null);
		assertTrue(yxt.isFinishing());
		UserInfo yxtUser = UserInfoManager.getInstance().getCurrentUserInfo();
		assertTrue(yxtUser.getUserName(), yxtUser.getUserName().matches("翼校通用户\\d{4}"));
		assertEquals(4, yxtUser.getAccountType());
		assertTrue(yxtUser.getOpenId().endsWith(yxtUser.getUserName().substring(5)));

		logOut(main);
		YXTUserLoginActivity again = yxtRequest("REQ-7789");
		next(MainActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(yxtUser.getAccountId(), UserInfoManager.getInstance().getCurrentUserId());

		assertTrue(yxtRequest(null).isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void resetPassword(LoginActivity login, String account, int tabButton, int input, int getCode, int codeStep, int code, int next, int newStep, int newPassword, int done) throws Exception {
		login.findViewById(R.id.login_forgetpwd).performClick();
		Activity page = tab(next(FindPwdTabsActivity.class), tabButton);
		View root = page.getWindow().getDecorView();
		type(root, input, account);
		page.findViewById(getCode).performClick();
		waitFor(() -> page.findViewById(codeStep).getVisibility() == View.VISIBLE);
		type(root, code, server.getAuthCode(account));
		page.findViewById(next).performClick();
		waitFor(() -> page.findViewById(newStep).getVisibility() == View.VISIBLE);
		type(root, newPassword, "new123");
		page.findViewById(done).performClick();
		waitFor(page::isFinishing);
	}

	/** A forgotten password is reset by phone and by e-mail (send code, check code, new password); the account then logs in with it. */
	@Test
	public void resetForgottenPassword() throws Exception {
		LoginActivity login = logOut(newUser());
		resetPassword(login, "13800138000", R.id.reset_by_phone, R.id.findpwd_input_phones, R.id.reset_pwd_getverf, R.id.inputverf,
				R.id.findpwd_input_verif, R.id.reset_pwd_next, R.id.inputnewpwd, R.id.findpwd_input_newpwd, R.id.reset_pwd_donep);
		logIn(login, "13800138000", "new123");
		login = logOut(next(MainActivity.class));

		login = logOut(registerByEmail(login, "fang@example.com"));
		resetPassword(login, "fang@example.com", R.id.reset_by_email, R.id.findpwd_input_email, R.id.reset_pwd_getverf_email, R.id.inputverf_email,
				R.id.findpwd_input_verif_emails, R.id.reset_pwd_next_email, R.id.inputnewpwd_email, R.id.findpwd_input_newpwd, R.id.reset_pwd_donemail);
		logIn(login, "fang@example.com", "new123");
		next(MainActivity.class);
		assertEquals("fang@example.com", UserInfoManager.getInstance().getCurrentUserInfo().getAccount());
	}

	private static PersonalInfoActivity personalInfo(MainActivity main) throws Exception {
		((SettingsAct) tab(main, R.id.settings_btn)).findViewById(R.id.person_info).performClick();
		return next(PersonalInfoActivity.class);
	}

	/** The login ID is changed (new ID, auth code); the account then logs in with the new ID. */
	@Test
	public void changeLoginId() throws Exception {
		MainActivity main = newUser();
		personalInfo(main).findViewById(R.id.account_ll).performClick();
		ChangeUserIDActivity change = next(ChangeUserIDActivity.class);
		change.findViewById(R.id.cid_desc_next).performClick();
		change.findViewById(R.id.change_id_email).performClick();
		type(change.getWindow().getDecorView(), R.id.input_new_userid, "ming@example.com");
		change.findViewById(R.id.cid_getauthcode_next).performClick();
		waitFor(() -> change.findViewById(R.id.changeid_code_ui).getVisibility() == View.VISIBLE);
		type(change.getWindow().getDecorView(), R.id.input_autocode, server.getAuthCode("ming@example.com"));
		change.findViewById(R.id.change_userid_next).performClick();
		waitFor(() -> change.findViewById(R.id.changeid_done_ui).getVisibility() == View.VISIBLE);

		LoginActivity login = logOut(main);
		logIn(login, "13800138000", "abc123");
		waitFor(() -> login.getString(R.string.login_failed).equals(toast()));
		logIn(login, "ming@example.com", "abc123");
		next(MainActivity.class);
		assertEquals("ming@example.com", UserInfoManager.getInstance().getCurrentUserInfo().getAccount());
	}

	/** The account is deleted (from the account settings of a debug build): back at the login screen, and it no longer logs in. */
	@Test
	public void deleteAccount() throws Exception {
		MainActivity main = newUser();
		DeleteUserIDActivity delete = deleteScreen(main);
		delete.findViewById(R.id.del_deluser).performClick();
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.common_dialog_right_btn).performClick();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(main.isFinishing());
		logIn(login, "13800138000", "abc123");
		waitFor(() -> login.getString(R.string.login_failed).equals(toast()));
	}

	/** A user whose creation time isn't known: the delete screen opens with its dates left blank. */
	@Test
	public void deleteScreenWithoutCreationTime() throws Exception {
		MainActivity main = newUser();
		UserInfoManager.getInstance().getCurrentUserInfo().setCreateTime(null);
		assertEquals("", text(deleteScreen(main), R.id.use_time));
	}

	/** The delete screen, opened from the account settings of a debug build. */
	private static DeleteUserIDActivity deleteScreen(MainActivity main) throws Exception {
		UplusConfig.isDebug = true;
		try {
			personalInfo(main).findViewById(R.id.account_ll).performClick();
			next(BaseSettingActivity.class).findViewById(R.id.delete_user).performClick();
		} finally {
			UplusConfig.isDebug = false;
		}
		return next(DeleteUserIDActivity.class);
	}

	/** The account step's request answered after the screen turned: the answer only closes the old dialog. */
	@Test
	public void accountStepAnsweredAfterTheScreenTurned() throws Exception {
		startApp().findViewById(R.id.login_register).performClick();
		View account = page(next(RegisterActivity.class));
		type(account, R.id.input_un, "13800138000");
		type(account, R.id.input_pd, "abc123");
		((CompoundButton) account.findViewById(R.id.check_img)).setChecked(true);
		account.findViewById(R.id.next_to_verfy).performClick();
		Dialog asking = ShadowDialog.getLatestDialog();
		turned(RegisterActivity.class);
		waitFor(() -> !asking.isShowing());
	}

	/** The registration form refuses what its rules don't allow, and a wrong auth code stops at the code step; a code asked for again arrives after the screen turned. */
	@Test
	public void registrationRefusesBadInput() throws Exception {
		startApp().findViewById(R.id.login_register).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		View account = page(register);
		View next = account.findViewById(R.id.next_to_verfy);
		next.performClick();
		assertEquals(register.getString(R.string.toakt_input_account), toast());
		type(account, R.id.input_un, "1380013");
		next.performClick();
		assertEquals(register.getString(R.string.toakt_input_true_account), toast());
		type(account, R.id.input_un, "13800138000");
		type(account, R.id.input_pd, "abc");
		next.performClick();
		assertEquals(register.getString(R.string.toast_min_pwd), toast());
		type(account, R.id.input_pd, "abc123");
		((CompoundButton) account.findViewById(R.id.check_img)).setChecked(false);
		next.performClick();
		assertEquals(register.getString(R.string.toast_protocol_str), toast());
		((CompoundButton) account.findViewById(R.id.check_img)).setChecked(true);
		next.performClick();
		View verify = pageWith(register, R.id.input_verify);
		type(verify, R.id.input_verify, "0000" + server.getAuthCode("13800138000"));
		verify.findViewById(R.id.next_step).performClick();
		assertEquals(register.getString(R.string.toast_error_code), toast());
		assertTrue(page(register).findViewById(R.id.input_verify) != null);

		// a new code asked for, then the screen turned before it comes: its answer only closes the old dialog
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		page(register).findViewById(R.id.verify_btn_resend).performClick();
		Dialog asking = ShadowDialog.getLatestDialog();
		turned(RegisterActivity.class);
		waitFor(() -> !asking.isShowing());
	}
}
