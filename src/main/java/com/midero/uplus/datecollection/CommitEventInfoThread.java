/*
 * Uploads collected event-info data. run lists the entries under the event-info root, zips each
 * into a sibling archive and POSTs the archive bytes to the configured commit server. It deletes
 * the archive and its source only after an HTTP 200. Results are reported as StatService events
 * tagged with the current user id. On a failed status while off wifi, uploadFile calls itself once
 * through openConnection's carrier-dependent proxy choice.
 */
package com.midero.uplus.datecollection;

import com.baidu.mobstat.StatService;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommitEventInfoThread implements Runnable {

	@Override
	public void run() {

		List<File> files = getCommitFiles();
		LogUtil.i("dataCollection", "commit thread start and file size : " + files.size());
		// Read once and used only to tag failure events from this loop.
		String uId = new PreferStore(AppContext.context).getCurrentUserId();
		for (File file : files) {
			// The archive sits next to its source with ".zip" appended, so "abc" becomes "abc.zip"
			// in the same parent directory.
			File zipFile = new File(file.getParent(), file.getName() + ".zip");
			try {
				UplusFileUtil.zipFile(file, zipFile);
				if (uploadFile(zipFile, false)) {
					UplusFileUtil.deleteFile(zipFile);
					UplusFileUtil.deleteFilesAndRootPath(file);
				} else {
					// A rejected upload ends the whole pass, leaving this entry and any later ones
					// for a later run. The leftover archive is not zipped again because
					// getCommitFiles skips ".zip" names.
					break;
				}
			} catch (Exception e) {
				LogUtil.e("dataCollection", "zip file faild : " + file.getName());
				e.printStackTrace();
				StatService.onEvent(AppContext.context, "data_commit_false", uId + " " + e.toString());
				continue;
			}
		}

	}

	/**
	 * Returns the root's children, excluding the directory returned by getEventInfoDir and any
	 * ".zip" archives. listFiles yields null when the root cannot be listed, and that becomes an
	 * empty list, so run does nothing.
	 */
	private List<File> getCommitFiles() {
		final File eventInfoRootDir = UserDirHelper.getEventInfoRootDir();
		final File eventInfoDir = UserDirHelper.getEventInfoDir();
		File[] files = eventInfoRootDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.equals(eventInfoDir) && !file.getName().endsWith(".zip");
			}
		});
		return files == null ? new ArrayList<File>() : Arrays.asList(files);
	}

	/**
	 * Streams the file as the request body in 1024-byte chunks and returns true only for HTTP 200.
	 * Each caught exception is logged with a short code, reported, and yields false.
	 */
	private boolean uploadFile(File file, boolean useProxy) {
		boolean flag = false;
		String uId = new PreferStore(AppContext.context).getCurrentUserId();
		OutputStream out = null;
		InputStream in = null;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(UplusConfig.DATA_COMMIT_SERVER);

			if (useProxy) {
				httpConn = openConnection(url);
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			initHttpConnection(httpConn);
			httpConn.connect();
			out = httpConn.getOutputStream();
			in = new FileInputStream(file);
			int len = -1;
			byte[] bb = new byte[1024];
			while ((len = in.read(bb)) != -1) {
				out.write(bb, 0, len);
			}
			out.flush();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				flag = true;
				StatService.onEvent(AppContext.context, "data_commit_success", uId);
				LogUtil.i("dataCollection", "commit eventinfo success");
			} else {
				// Off wifi, retry once through the carrier's WAP proxy
				if (!useProxy && !NetworkStatus.getInstance(AppContext.context).isWifiConnected()) {
					// The inner call passes useProxy true, which fails this condition, so at most
					// two attempts are made and the retry's result becomes the return value.
					flag = uploadFile(file, true);
					StatService.onEvent(AppContext.context, "data_commit_false", "UP" + uId);
				} else {
					StatService.onEvent(AppContext.context, "data_commit_false", uId);
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			LogUtil.i("dataCollection", "Exception MUE");
			StatService.onEvent(AppContext.context, "data_commit_false", uId + " MUE");
		} catch (SocketTimeoutException e2) {
			e2.printStackTrace();
			LogUtil.i("dataCollection", "Exception STE");
			StatService.onEvent(AppContext.context, "data_commit_false", uId + " STE");
		} catch (ConnectException e3) {
			e3.printStackTrace();
			LogUtil.i("dataCollection", "Exception CE");
			StatService.onEvent(AppContext.context, "data_commit_false", uId + " CE");
		} catch (IOException e4) {
			e4.printStackTrace();
			LogUtil.i("dataCollection", "Exceptionn IE");
			StatService.onEvent(AppContext.context, "data_commit_false", uId + " IE");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (httpConn != null) {
					httpConn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return flag;
	}

	/**
	 * Picks a proxy by the lowercased network type prefix: cmwap, uniwap and 3gwap use the first,
	 * ctwap the second. Anything else, including a null type mapped to "", connects directly.
	 */
	private HttpURLConnection openConnection(URL url) throws IOException {
		Proxy proxyCm = null, proxyCt = null;
		proxyCm = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		proxyCt = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
		String netWorkType = NetworkStatus.getInstance(AppContext.context).getNetworkTypeWIFI2G3G();
		if (netWorkType != null) {
			netWorkType = netWorkType.toLowerCase();
		} else {
			netWorkType = "";
		}
		if (netWorkType.startsWith("cmwap") || netWorkType.startsWith("uniwap") || netWorkType.startsWith("3gwap")) {
			return  (HttpURLConnection) url.openConnection(proxyCm);
		} else if (netWorkType.startsWith("ctwap")) {
			return (HttpURLConnection) url.openConnection(proxyCt);
		} else {
			return (HttpURLConnection) url.openConnection();
		}
	}

	/**
	 * Must run before connect, since request settings cannot change once connected. Because
	 * redirects are not followed, a redirect status is not 200 and counts as a failure. The 10000
	 * ms connect timeout is one source of the SocketTimeoutException caught in uploadFile.
	 */
	private void initHttpConnection(HttpURLConnection httpConn) {
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setInstanceFollowRedirects(false);
		httpConn.setUseCaches(false);
		httpConn.setRequestProperty("Connection", "Keep-Alive");
		httpConn.setRequestProperty("ENCTYPE", "multipart/form-data");
		try {
			httpConn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		httpConn.setRequestProperty("Content-Type", "gzip");
		httpConn.setConnectTimeout(10000);
	}

}
