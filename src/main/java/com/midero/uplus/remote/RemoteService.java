package com.midero.uplus.remote;

public class RemoteService {
	/***
	 * 提交服务请求
	 * 
	 * @param service
	 *            服务请求号
	 * @param data
	 *            服务请求提交的json包
	 * @return 返回服务json包
	 */
	public String commit(int service, String data) {
		// Every call returns null whatever the service number or data, so callers must handle a
		// null reply.
		return null;
	}

	/**
	 * 服务同步请求
	 * 
	 * @param service
	 *            服务请求号
	 * @param data
	 *            服务请求提交的json包
	 * @param session
	 */
	public String query(int service, String data, int session) {
		return null;
	}

	/***
	 * 重新发送通信失败的请求
	 */
	public void resendFailedCommits() {

	}

}
