package com.midero.uplus;

import static org.junit.Assert.assertEquals;

import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;

import org.junit.Test;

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
}
