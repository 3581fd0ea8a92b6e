package com.midero.uplus.thirdpart;

import com.midero.uplus.model.UserInfo;

/**
 * 查询第三方帐号对应的用户信息回调
 */
public interface QueryUserInfoListener {

	/**
	 * 查询完成，未注册的帐号userInfo为null
	 * @param userInfo
	 */
	public void queryComplete(UserInfo userInfo);

	/**
	 * 查询出错
	 */
	public void queryError();
}
