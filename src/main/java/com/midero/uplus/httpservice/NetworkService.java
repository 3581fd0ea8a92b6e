/*
 * Sends POST requests to the single base URL and returns the reply text. getResult builds a
 * URL-encoded form body, or a multipart body when input streams are given. It attaches the stored
 * session cookies, sends the body with a fixed length and reads the text only on HTTP 200.
 * getResponseResult parses that text into a NetResponse. commitData runs getResult on a new thread
 * and only logs failures. The synchronous methods block for up to the connect and read timeouts,
 * so they belong off the main thread.
 */
package com.midero.uplus.httpservice;

import android.content.Context;
import android.text.TextUtils;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 向服务器提交serviceId和param，返回服务器的应答
 */
public class NetworkService {
	private static final String TAG = NetworkService.class.getSimpleName();
	private static final String CHARSET = UplusConfig.DEFAULT_CHARSET;
	private static final String LINE_END = "\r\n";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private Context mContext;

	public NetworkService(Context context) {
		mContext = context;
	}

	public String getResult(Map<String, String> params) throws NetworkException, NetworkConnectException {
		return getResult(params, null);
	}

	/**
	 * 提交请求，files不为空时以multipart/form-data上传
	 * @return 服务器返回的文本
	 */
	public String getResult(Map<String, String> params, List<InputStream> files)
			throws NetworkException, NetworkConnectException {
		// params must not be null; its serviceId entry is only logged here.
		LogUtil.d(TAG, "request " + params.get("serviceId"));
		HttpURLConnection conn = null;
		try {
			int status;
			// Failures while connecting, writing or reading the status become
			// NetworkConnectException; a non-200 status or a failed body read becomes
			// NetworkException.
			try {
				conn = (HttpURLConnection) new URL(UplusConfig.BASE_URL).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				String cookie = getCookie();
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}
				byte[] body;
				// A null or empty file list falls back to the plain form encoding.
				if (files == null || files.isEmpty()) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					body = getFormBody(params);
				} else {
					// The timestamp makes the boundary unlikely to appear inside field values or
					// file data.
					String boundary = "----UplusBoundary" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = getMultipartBody(params, files, boundary);
				}
				// The whole body is built in memory first so its exact length is known;
				// fixed-length mode then sends it without chunking.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				status = conn.getResponseCode();
			} catch (IOException e) {
				throw new NetworkConnectException(e.toString());
			}
			// Any status other than 200, other 2xx codes included, is treated as an error.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new NetworkException("http status " + status);
			}
			try {
				InputStream in = conn.getInputStream();
				String result = IOUtils.toString(in, CHARSET);
				in.close();
				return result;
			} catch (IOException e) {
				throw new NetworkException(e.toString());
			}
		} finally {
			// Disconnecting in finally releases the connection on every path, including thrown
			// exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public NetResponse getResponseResult(Map<String, String> params)
			throws NetworkException, NetworkConnectException {
		return getResponseResult(params, null);
	}

	/**
	 * 提交请求并解析应答：body.content中的结果码、描述，content本身以"content"存入数据
	 */
	public NetResponse getResponseResult(Map<String, String> params, List<InputStream> files)
			throws NetworkException, NetworkConnectException {
		String result = getResult(params, files);
		// An empty reply gives code -1 instead of an exception.
		if (TextUtils.isEmpty(result)) {
			return new NetResponse(-1, null);
		}
		try {
			// The extracted content string, not the raw reply, is parsed and then stored under
			// "content" for callers.
			String content = UplusUtils.getContentJson(result);
			JSONObject json = new JSONObject(content);
			NetResponse response = new NetResponse(json.optInt(Constant.KEY_RESULT_OPT_CODE, -1),
					json.optString(Constant.KEY_RESULT_OPT_DESC, null));
			response.putData("content", content);
			return response;
		} catch (JSONException e) {
			LogUtil.e(TAG, "bad response: " + e);
			// Malformed JSON is logged and turned into code -1, so callers see a failed result
			// rather than an exception.
			return new NetResponse(-1, null);
		}
	}

	/**
	 * 在后台线程提交数据，不等待结果
	 */
	public void commitData(final Map<String, String> params) {
		// Each call starts a fresh thread, with no result returned and no retry.
		new Thread() {
			@Override
			public void run() {
				try {
					getResult(params);
				} catch (NetworkException e) {
					LogUtil.e(TAG, "commitData failed: " + e);
				} catch (NetworkConnectException e) {
					LogUtil.e(TAG, "commitData failed: " + e);
				}
			}
		}.start();
	}

	/** 登录时保存的会话 */
	private String getCookie() {
		// The session ids are read on every request, so ids saved at login take effect on the next
		// call.
		PreferStore ps = new PreferStore(mContext);
		String jsessionId = ps.getJSessionId();
		String serverSessionId = ps.getServerSessionId();
		StringBuilder cookie = new StringBuilder();
		if (!TextUtils.isEmpty(jsessionId)) {
			cookie.append("JSESSIONID=").append(jsessionId);
		}
		if (!TextUtils.isEmpty(serverSessionId)) {
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			cookie.append("SERVERSESSIONID=").append(serverSessionId);
		}
		// For example, ids a and b give "JSESSIONID=a; SERVERSESSIONID=b"; with neither id, null
		// means no Cookie header is sent.
		return cookie.length() > 0 ? cookie.toString() : null;
	}

	private byte[] getFormBody(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Pairs are joined by & in the map's iteration order.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are URL-encoded in CHARSET; a null value makes URLEncoder throw
			// NullPointerException.
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return sb.toString().getBytes(CHARSET);
	}

	/** 表单字段在前，文件依次为file0、file1... */
	private byte[] getMultipartBody(Map<String, String> params, List<InputStream> files, String boundary)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each field part is the boundary line, a disposition with the key, a text content
			// type and a blank line, followed by the value and CRLF.
			String head = "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
					+ "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END;
			out.write(head.getBytes(CHARSET));
			out.write(entry.getValue().getBytes(CHARSET));
			out.write(LINE_END.getBytes(CHARSET));
		}
		// Files are named file0, file1 and so on by list position; each stream is read to its end
		// and left open for the caller to close.
		for (int i = 0; i < files.size(); i++) {
			String head = "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"file" + i + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
			out.write(head.getBytes(CHARSET));
			IOUtils.copy(files.get(i), out);
			out.write(LINE_END.getBytes(CHARSET));
		}
		// The closing boundary carries two trailing dashes and ends the body.
		out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
		return out.toByteArray();
	}
}
