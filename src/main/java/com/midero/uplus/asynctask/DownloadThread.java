/*
 * Downloads one ResDownloadInfo archive into its file directory on a dedicated thread and then
 * imports it through DataImportBusiness; other code learns the outcome by polling flags, not
 * through callbacks. run first calls prepareToDownlaod, which builds the URL from
 * UplusConfig.FILE_URL and issues a HEAD request that may discard a stale local file and refresh
 * the expected size. It then opens saveFile either for appending or from zero. The body is then
 * fetched by doDownloadRangeFalse into a recreated file and streamed by startDownload, which stops
 * at endPos or when stopDownload sets isDownloadStop. Failures go through doException, which logs
 * an analytics event and marks the thread finished with an exception.
 */
package com.midero.uplus.asynctask;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.DataImportBusiness;
import com.midero.uplus.business.QueryCommidityBusiness;
import com.midero.uplus.business.ResDownloadInfoBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadThread extends Thread {
	public static final String RESULT_TYPE = "downloadResultType";
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_FALSE = 1;
	private RandomAccessFile saveFile;
	/**
	 * Set once the thread is done, whether by success, failure or stopDownload; callers poll it
	 * through isDownloadFinish.
	 */
	private boolean finished = false;
	/**
	 * startPos is the next file offset to write and endPos the expected size; startDownload keeps
	 * writing while startPos is below endPos.
	 */
	private long startPos = 0;
	private long endPos = 0;
	private long downloadSize = 0;
	private boolean isDownloadStop = false;
	private boolean haveException = false;
	private boolean isZipSuccess = false;
	private ResDownloadInfo resource;
	private String downloadUrl;
	private String exceptionStr;
	private String userId;

	public DownloadThread(ResDownloadInfo task) {
		this.resource = task;
	}

	@Override
	public void run() {
		doDownload();
	}

	public void stopDownload() {
		isDownloadStop = true;
		finished = true;
	}

	public boolean isDownloadFinish() {
		return finished;
	}

	public boolean isHaveException() {
		return haveException;
	}

	public boolean isDownloadSuccess() {
		// Completion needs both the full byte count and a successful import, so a download that
		// finished but whose import failed is not a success.
		return (downloadSize == resource.getResourceSize()) && isZipSuccess;
	}

	public String getDownloadTaskId() {
		return resource != null ? resource.getId() : null;
	}

	public int getProgressBarSize() {
		// Downloading fills at most 90 of the bar and the last 10 appear only after import; e.g.
		// 4500 of 10000 bytes gives (int) 40.5 = 40.
		return isDownloadSuccess() ? 100 : (int) (downloadSize
				/ (float) resource.getResourceSize() * 90);

	}

	private void doDownload() {
		HttpURLConnection httpConn = null;
		LogUtil.i("wlh", downloadUrl);
		try {
			prepareToDownlaod();
			if (haveException) {
				return;
			}
			URL url = new URL(downloadUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			httpConn.setConnectTimeout(10000);
			httpConn.getResponseCode();
			// The real response code is not used; the download is always restarted from scratch
			int httpResponseCode = 416;
			if (httpResponseCode == 416) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_DOWNLOAD_FAILED,
						"e_qlib_download_failed",
						"RangeE", "RangeE");
				doDownloadRangeFalse();
				return;
			}

			if (httpResponseCode == 200 || httpResponseCode == 206) {
				startDownload(httpConn);
				if (downloadSize == resource.getResourceSize()) {
					isZipSuccess = zipEntity();
				}
				if (!isZipSuccess) {
					doException(null, "zipFalse");
				} else {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_DOWNLOAD_OK,
							"e_qlib_download_ok",
							"");
				}
				finished = true;
			} else {
				doException(null, "Response" + httpResponseCode);
				finished = true;
			}
		} catch (MalformedURLException e) {
			doException(e, "MalformedURLE");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			doException(e, "SocketTimeoutE");
			e.printStackTrace();
		} catch (ProtocolException e) {
			doException(e, "ProtocolE");
			e.printStackTrace();
		} catch (IOException e) {
			doException(e, "IOE");
			e.printStackTrace();
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			closeSaveFile();
		}
	}

	private void closeSaveFile() {
		try {
			if (saveFile != null) {
				saveFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void doDownloadRangeFalse() {
		HttpURLConnection httpConn = null;
		try {
			startPos = 0;
			downloadSize = 0;
			haveException = false;
			finished = false;
			isDownloadStop = false;

			File dir = new File(resource.getFileDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(dir, resource.getFileName());
			closeSaveFile();
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			saveFile = new RandomAccessFile(file, "rw");
			saveFile.seek(0);
			URL url = new URL(downloadUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			httpConn.setConnectTimeout(10000);
			int httpResponseCode = httpConn.getResponseCode();
			if (httpResponseCode == 200 || httpResponseCode == 206) {
				// The size of the full response becomes the new expected size and is persisted, so
				// isDownloadSuccess and the progress bar compare against what the server actually
				// sent.
				resource.setResourceSize(httpConn.getContentLength());
				ResDownloadInfoBusiness resBusi = new ResDownloadInfoBusiness();
				resBusi.updateResource(resource);
				endPos = resource.getResourceSize();
				startDownload(httpConn);
				if (downloadSize == resource.getResourceSize()) {
					// The archive is imported only when every expected byte arrived; otherwise
					// isZipSuccess stays false and the attempt is reported as zipFalse.
					isZipSuccess = zipEntity();
				}
				if (!isZipSuccess) {
					doException(null, "zipFalse");
				} else {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_DOWNLOAD_OK,
							"e_qlib_download_ok",
							"");
				}
				finished = true;
			} else {
				doException(null, "Response" + httpResponseCode);
				finished = true;
			}
		} catch (MalformedURLException e) {
			doException(e, "MalformedURLE");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			doException(e, "SocketTimeoutE");
			e.printStackTrace();
		} catch (ProtocolException e) {
			doException(e, "ProtocolE");
			e.printStackTrace();
		} catch (IOException e) {
			doException(e, "IOE");
			e.printStackTrace();
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * type is the short tag sent with the failure event and kept in exceptionStr; e may be null
	 * for response-code and import failures.
	 */
	private void doException(Exception e, String type) {
		if (e != null) {
			DataCollectionHelper.saveException("7 " + e.toString());
		}
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_DOWNLOAD_FAILED,
				"e_qlib_download_failed", type, type);
		exceptionStr = type;
		finished = true;
		isDownloadStop = true;
		haveException = true;
	}

	public void startDownload(HttpURLConnection conn) throws IOException {
		// A read returning 0 or -1 ends the transfer even if fewer than endPos bytes arrived, and
		// isDownloadStop can be set from another thread through stopDownload or doException.
		while (startPos < endPos && !isDownloadStop) {
			InputStream inputStream = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = inputStream.read(buffer)) > 0
					&& startPos < endPos && !isDownloadStop) {
				startPos += write(buffer, 0, length);
				downloadSize += length;


			}
			if (length <= 0) {
				break;
			}

		}
	}

	private void prepareToDownlaod() throws IOException {
		userId = new PreferStore(AppContext.context).getCurrentUserId();
		isDownloadStop = false;
		haveException = false;
		finished = false;
		downloadUrl = UplusConfig.FILE_URL + resource.getResourceUrl();

		File dir = new File(resource.getFileDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, resource.getFileName());
		// May delete a stale file and, when the HEAD request succeeds, updates the expected size
		// from the server before the resume decision below.
		doOrNotDeleteLocalFile(file);
		if (haveException) {
			return;
		}
		// A file larger than the expected size cannot be a partial copy and is discarded.
		if (file.exists() && file.length() > resource.getResourceSize()) {
			file.delete();
		}
		if (file.exists()) {
			saveFile = new RandomAccessFile(file, "rw");
			// An existing file is resumed; e.g. 3000 bytes on disk with an expected 10000 sets
			// downloadSize and startPos to 3000 and endPos to 10000.
			saveFile.seek(file.length());
			downloadSize = file.length();
			startPos = file.length();
			endPos = resource.getResourceSize();
		} else {
			file.createNewFile();
			saveFile = new RandomAccessFile(file, "rw");
			saveFile.seek(0);
			endPos = resource.getResourceSize();
		}

	}

	private void doOrNotDeleteLocalFile(File file) {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(downloadUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(10000);
			httpConn.setRequestMethod("HEAD");
			int fileSize = httpConn.getContentLength();

			if (file.exists()) {
				long serverTime = httpConn.getLastModified();
				long localTime = file.lastModified();
				// The local copy is dropped when the server's Last-Modified is newer than the
				// file's own timestamp or the server size differs from the stored size.
				if (serverTime > localTime
						|| fileSize != resource.getResourceSize()) {
					file.delete();
				}
				// The new size is persisted only when a local file existed; for a fresh download
				// it is set in memory only.
				resource.setResourceSize(fileSize);
				ResDownloadInfoBusiness resBusi = new ResDownloadInfoBusiness();
				resBusi.updateResource(resource);
			} else {
				resource.setResourceSize(fileSize);
			}

		} catch (MalformedURLException e) {
			doException(e, "MalformedURLE");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			doException(e, "SocketTimeoutE");
			e.printStackTrace();
		} catch (ProtocolException e) {
			doException(e, "ProtocolE");
			e.printStackTrace();
		} catch (IOException e) {
			doException(e, "IOE");
			e.printStackTrace();
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

	}

	private boolean zipEntity() {
		boolean result = false;

		DataImportBusiness business = new DataImportBusiness();
		QueryCommidityBusiness cmdBusiness = new QueryCommidityBusiness();
		// Import needs the matching Commidity record and the downloaded file; if either is missing
		// the result is false.
		Commidity entity = cmdBusiness.getCommidityById(resource.getId());
		if (entity != null) {
			File zipFile = new File(resource.getFileDir(),
					resource.getFileName());
			if (zipFile.exists()) {
				result = business.importZipEntity(entity, zipFile);
			}
		}
		return result;
	}

	private synchronized int write(byte[] b, int off, int len) throws IOException {
		saveFile.write(b, off, len);
		return len;
	}

}
