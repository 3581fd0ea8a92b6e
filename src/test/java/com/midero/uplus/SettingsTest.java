package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.activity.LoginActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.widget.SchoolChoiceDialog;
import com.midero.uplus.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends UplusTestCase {

	/** Name, sex, grade, QQ and a school picked through province, city and school are saved, and come back from the server after a new start. */
	@Test
	public void editPersonalInfo() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		settings.findViewById(R.id.person_info).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		View root = info.getWindow().getDecorView();
		type(root, R.id.input_username, "李小明");
		info.findViewById(R.id.girl_select).performClick();
		info.findViewById(R.id.nine_grade).performClick();
		type(root, R.id.user_qq_txt, "123456");
		info.findViewById(R.id.junior_choice_lin).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		((WheelView) area.findViewById(R.id.wheel_view2)).setCurrentItem(1);
		area.findViewById(R.id.common_dialog_right_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SchoolChoiceDialog);
		Dialog school = ShadowDialog.getLatestDialog();
		((WheelView) school.findViewById(R.id.wheel_view)).setCurrentItem(1);
		school.findViewById(R.id.common_dialog_right_btn).performClick();
		assertEquals("北京朝阳区/北京市朝阳区第一中学", text(info, R.id.junior_pro_city_txt));
		info.findViewById(R.id.save).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		info.onBackPressed();
		assertTrue(info.isFinishing());
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 0, null);
		assertEquals("北京市朝阳区第一中学九年级", text(settings, R.id.userGrade_txt));

		settings = tab(login("13800138000", "abc123"), R.id.settings_btn);
		assertEquals("李小明", text(settings, R.id.userName_txt));
		assertEquals("北京市朝阳区第一中学九年级", text(settings, R.id.userGrade_txt));
		settings.findViewById(R.id.person_info).performClick();
		info = next(PersonalInfoActivity.class);
		assertEquals("123456", text(info, R.id.user_qq_txt));
	}

	private MainActivity login(String account, String password) throws Exception {
		LoginActivity login = startApp();
		type(login.getWindow().getDecorView(), R.id.input_username, account);
		type(login.getWindow().getDecorView(), R.id.input_sercet, password);
		login.findViewById(R.id.login_begin).performClick();
		return next(MainActivity.class);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
