/*
 * Downloads one TaskInfo's URL to its storage location on a background thread and reports
 * progress, success or failure to a CommonDownloadListener on the main thread. prepareDownload
 * picks the write target by type: NORMAL_TYPE writes straight to the storage file, and the other
 * types write to a sibling ".tmp" file. CHECK_NETFILE_TYPE first compares the server copy with the
 * local one and may skip the download. doInBackground then fetches either the whole body or, if
 * setCanBreakDown(true) was called before execute, the rest of the temp file by byte range.
 * onPostExecute then moves the result into place or deletes it.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;

import com.midero.uplus.update.TaskInfo;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<TaskInfo, File, String> {
	CommonDownloadListener listener;
	TaskInfo task;
	File outFile = null;
	File localFile = null;
	int currentPersent = -1;

	private long serverTime = 0;
	private long serverFileUpdateTime = 0;

	private int type = NORMAL_TYPE;
	public static final int NORMAL_TYPE = 0;
	public static final int RETRY_TYPE = 1;
	public static final int CHECK_NETFILE_TYPE = 2;

	private boolean canBreakDown = false;
	private boolean downloadSuccess = false;
	/**
	 * True only when prepareDownload asked for a download; onPostExecute reports to the listener
	 * only in that case, so an unchanged file in check mode produces no callback at all.
	 */
	private boolean doDownload = false;

	public DownloadAsyncTask(CommonDownloadListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCanBreakDown(boolean canBreakDown) {
		this.canBreakDown = canBreakDown;
	}

	@Override
	protected String doInBackground(TaskInfo... params) {
		task = params[0];
		downloadSuccess = false;
		doDownload = false;
		InputStream in = null;
		HttpURLConnection conn = null;
		RandomAccessFile randomFile = null;
		try {
			if (prepareDownload()) {
				doDownload = true;
				URL url = new URL(task.getDownloadUrl());
				conn = (HttpURLConnection) url.openConnection();

				if (canBreakDown) {
					doBreakDown(conn, url, in, randomFile);
				} else {
					doNormalDown(conn, url, in, randomFile);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadSuccess = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (randomFile != null) {
					randomFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private boolean prepareDownload() throws IOException {
		boolean needDownload = true;
		outFile = new File(task.getStorageLocation() + ".tmp");
		localFile = new File(task.getStorageLocation());
		switch (type) {
		case CHECK_NETFILE_TYPE:
			needDownload = checkNetFile();
			break;
		case NORMAL_TYPE:
			// NORMAL_TYPE writes directly over the storage file and clears localFile so nothing is
			// deleted before the rename; it then falls through to the default branch to create the
			// file if absent.
			outFile = localFile;
			localFile = null;
		default:
			if (!outFile.exists()) {
				try {
					outFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return needDownload;
	}

	private boolean checkNetFile() throws IOException {
		boolean haveChange = true;
		if (localFile.exists()) {
			URL url = new URL(task.getDownloadUrl());
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			serverFileUpdateTime = conn.getLastModified();
			long localTime = UplusUtils
					.getFileModifiedTime(task.getDownloadUrl());
			long localSize = localFile.length();
			long serverSize = conn.getContentLength();
			// The file counts as unchanged only if the server's Last-Modified is not newer than
			// the time recorded for this URL and the sizes match; e.g. local 5000 bytes against
			// server 5200 forces a fresh download even with equal times.
			if (!(serverFileUpdateTime > localTime || localSize != serverSize)) {
				haveChange = false;
			} else {
				if (outFile.exists()) {
					outFile.delete();
				}
				outFile.createNewFile();
			}
		}
		return haveChange;
	}

	private void doBreakDown(HttpURLConnection conn, URL url, InputStream in,
			RandomAccessFile randomFile) throws IOException {
		// Bytes already in the temp file from an earlier attempt become the range start; e.g. 3000
		// bytes on disk sends RANGE bytes=3000- and writing resumes at offset 3000.
		long startPos = outFile.length();

		conn.setRequestMethod("HEAD");
		conn.setConnectTimeout(10000);
		serverTime = conn.getHeaderFieldDate("Date", 0);

		task.setTotalSize(conn.getContentLength());
		conn.disconnect();
		HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
		try {
			conn1.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			conn1.setConnectTimeout(10000);
			if (outFile.length() < task.getTotalSize()) {
				in = conn1.getInputStream();
				randomFile = new RandomAccessFile(outFile, "rw");
				randomFile.seek(outFile.length());
				byte[] buffer = new byte[1024];
				int c = 0;

				while ((c = in.read(buffer)) != -1) {
					randomFile.write(buffer, 0, c);
					publishProgress(outFile);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (randomFile != null) {
				randomFile.close();
			}
			conn1.disconnect();
		}

		// Success requires the file to match the advertised total exactly and be non-empty, so a
		// zero Content-Length or an interrupted stream counts as failure.
		if (outFile.length() == task.getTotalSize()
				&& outFile.length() != 0 ) {
			downloadSuccess = true;
		}
	}

	private void doNormalDown(HttpURLConnection conn, URL url, InputStream in,
			RandomAccessFile randomFile) throws IOException {
		conn.setConnectTimeout(10000);
		try {
			in = conn.getInputStream();
			serverFileUpdateTime = conn.getLastModified();
			if (outFile != null) {
				randomFile = new RandomAccessFile(outFile, "rw");
				// The target is truncated first, so the total set next is just the response
				// length; e.g. Content-Length 5000 gives totalSize 5000.
				randomFile.setLength(0);
				task.setTotalSize(outFile.length() + conn.getContentLength());
			}
			randomFile.seek(outFile.length());

			byte[] buffer = new byte[1024];
			int c = 0;

			while ((c = in.read(buffer)) != -1) {
				randomFile.write(buffer, 0, c);
				publishProgress(outFile);
			}
			downloadSuccess = true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (randomFile != null) {
				randomFile.close();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(File... values) {
		// Progress is the current file length over totalSize, rounded to a whole percent; e.g.
		// 2500 of 5000 bytes gives 50.
		double persent = values[0].length() / (double) task.getTotalSize();
		LogUtil.i("DownloadTask", " downloadSize : " + persent);
		int downloadPercent = (int) Math.round(persent * 100);
		if (listener != null) {
			listener.haveDownloadPercent(this, downloadPercent);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (doDownload) {
			dealDoDownloadResult();
		}

	}

	private void dealDoDownloadResult() {
		if (downloadSuccess) {
			// localFile is null in NORMAL_TYPE, so only temp-file modes delete the previous copy
			// before renaming.
			if (localFile != null && localFile.exists()) {
				localFile.delete();
			}
			File file = new File(task.getStorageLocation());
			outFile.renameTo(file);
			if (type == CHECK_NETFILE_TYPE && file.exists()) {
				UplusUtils.setFileModifiedTime(task.getDownloadUrl(),
						serverFileUpdateTime);
			}
			if (listener != null) {
				listener.downloadSuccess(this, serverTime);
			}
		} else {
			// On failure the partial target is removed; in NORMAL_TYPE that is the storage file
			// itself, in other modes only the temp file.
			outFile.delete();
			if (listener != null) {
				listener.downloadFalse(this);
			}
		}
	}

	public interface CommonDownloadListener {
		void haveDownloadPercent(Object source, int percent);

		void downloadSuccess(Object source, long serverTime);

		void downloadFalse(Object source);
	}
}
