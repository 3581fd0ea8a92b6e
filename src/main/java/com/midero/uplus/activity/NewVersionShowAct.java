/*
 * Shows the release notes of the version in VersionManager.remoteVersion and downloads the new APK
 * when the update button is tapped. DownloadTak writes the file into the app directory in the
 * background. It resumes from the bytes already on disk with an HTTP Range header and reports
 * progress as a percentage in a custom notification and on the button. On success it opens the
 * package installer through a view intent, and on failure it shows a toast. The static
 * isDownloading flag blocks a second download and makes leaving the screen ask for confirmation;
 * confirming clears continueDownload so the download loop stops.
 */
package com.midero.uplus.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.update.RemoteVersionInfo;
import com.midero.uplus.update.TaskInfo;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.OnDialogButtonClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NewVersionShowAct extends BaseActivity implements
		OnDialogButtonClickListener {

	public static final int NO_UPDATE_SOFTWARE = 0;
	public static final int UPDATE_SOFTWARE = 1;

	private TextView tittleText;
	private View setBackLin;
	private List<String> versionInfoList;
	private ListView versionInfoListView;
	private VersionAdapter versionAdapter;
	private RemoteVersionInfo remoteInfo;
	private TextView versionShow;
	private TextView updateTxtBtn;

	/**
	 * Result codes from doInBackground; a download that reaches the end of the stream keeps
	 * current at 0, which equals DOWNLOAD_SUCCESS.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_CANCEL = 1;
	private static final int DOWNLOAD_FAILED = 2;
	private RemoteViews contentView;
	private Notification notification;
	static final int NOTIFY_ID = 0x110;
	private NotificationManager mNotificationManager;
	private TaskInfo task;
	private DownloadTak downloadTask;
	/**
	 * Static, so every instance of this screen sees the same value; set at the start of
	 * doInBackground and cleared in its finally block.
	 */
	public static boolean isDownloading = false;

	/**
	 * Read by the download loop between chunks; onRightButtonClick sets it to false to stop the
	 * download.
	 */
	private boolean continueDownload = true;
	private CommonDialog commonDialog;

	/**
	 * Starts at -1 so the first progress update, even at 0%, is greater and gets shown.
	 */
	int currentPersent = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_software);
		remoteInfo = VersionManager.remoteVersion;
		// Without remote version info there is nothing to show, so the screen closes at once.
		if (remoteInfo == null) {
			finish();
		} else {
			tittleText = (TextView) this.findViewById(R.id.tittle_text);
			tittleText.setText(getString(R.string.update_software));
			setBackLin = this.findViewById(R.id.back_view);
			setBackLin.setOnClickListener(listener);
			versionShow = (TextView) findViewById(R.id.version_show);
			versionShow.setText("(V" + remoteInfo.getVersionName() + ")");
			versionAdapter = new VersionAdapter(this, remoteInfo.getFixInfo());
			versionInfoListView = (ListView) findViewById(R.id.verion_info_list);
			versionInfoListView.setDividerHeight(0);
			versionInfoListView.setAdapter(versionAdapter);
			versionInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					versionAdapter.notifyDataSetInvalidated();
				}

			});
			updateTxtBtn = (TextView) findViewById(R.id.update_software_btn);
			updateTxtBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDownloading) {
						UplusUtils.showToast(NewVersionShowAct.this,
								getString(R.string.downloading_file),
								Gravity.CENTER);
					} else {
						// Must run before the task starts, because showNotification and
						// onPostExecute use mNotificationManager and contentView.
						initNotification();
						continueDownload = true;
						downloadTask = new DownloadTak();
						downloadTask.execute();
					}
				}
			});
		}
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		contentView = new RemoteViews(getPackageName(),
				R.layout.update_notification_layout);
	}

	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_view:
					onBack();
					break;
			}
		}
	};

	private void onBack() {
		if (isDownloading) {
			if (commonDialog == null) {
				// Built once and reused. The left button only dismisses it, and the right button
				// stops the download and closes the screen.
				commonDialog = new CommonDialog(this,
						UplusUtils.getTextView(getString(R.string.exist_downloading), this),
						new String[] { getString(R.string.cancel_button_str),
								getString(R.string.sure_button_str) },
						1);
				commonDialog.setOnDialogButtonClickListener(this);
			}
			if (commonDialog != null) {
				commonDialog.showDialog();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// While downloading, every key press, not only back, is consumed and goes to the
		// confirmation dialog.
		if (isDownloading) {
			consumed = true;
			onBack();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void showNotification(int persent) {
		updateButtonText();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.icon = R.drawable.app_icon;
		contentView.setTextViewText(R.id.notificationTitle, getString(R.string.update_notification_title));
		contentView.setCharSequence(R.id.notificationPercent, "setText",
				persent + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, persent,
				false);
		PendingIntent.getActivity(this, 0,
				getViewAppIntent(), 0);
		final PendingIntent contentIntent;
		// Below 100% tapping the notification reopens this screen; at 100% it opens the downloaded
		// APK.
		if (persent < 100) {
			Intent i = new Intent(this, NewVersionShowAct.class);
			contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		} else {
			contentIntent = PendingIntent.getActivity(this, 0,
					getViewAppIntent(), 0);
		}
		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
		mNotificationManager.notify(NOTIFY_ID, notification);
	}

	private void updateButtonText() {
		if (isDownloading) {
			// For example, at 42% the button reads the downloading text followed by "(42%)" and
			// cannot be pressed.
			updateTxtBtn.setText(getString(R.string.downloading_file)
					+ "(" + currentPersent + "%)");
			updateTxtBtn.setEnabled(false);
		} else {
			updateTxtBtn.setText(getString(R.string.update_now));
			updateTxtBtn.setEnabled(true);
		}
	}

	class DownloadTak extends AsyncTask<TaskInfo, File, Integer> {

		File outFile = null;

		@Override
		protected Integer doInBackground(TaskInfo... params) {
			isDownloading = true;
			task = getTask();
			outFile = new File(task.getStorageLocation());
			if (!outFile.exists()) {
				try {
					outFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			InputStream in = null;
			RandomAccessFile raf = null;
			int current = 0;
			try {
				// Size before this run; if the server reports a length and the file is already at
				// least that long, the download is treated as done without reading any data.
				long oldSize = outFile.length();
				getTotalSize(task);
				if (task.getTotalSize() > 0 && oldSize >= task.getTotalSize()) {
					return DOWNLOAD_SUCCESS;
				}
				// Resume from the bytes already written to disk
				URL url = new URL(task.getDownloadUrl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// For example, with 300 bytes on disk the header is "bytes=300-". A 206 reply is
				// appended at offset 300; any other reply truncates the file, so the following
				// seek goes to 0 and the whole file is rewritten.
				conn.setRequestProperty("RANGE", "bytes=" + outFile.length()
						+ "-");
				conn.setConnectTimeout(10 * 1000);
				in = conn.getInputStream();
				raf = new RandomAccessFile(outFile, "rw");
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					raf.setLength(0);
				}
				raf.seek(outFile.length());
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = in.read(buf)) != -1) {
					// Checked once per 1024-byte chunk; returning here still runs finally, which
					// closes the streams and clears isDownloading.
					if (!continueDownload) {
						return DOWNLOAD_CANCEL;
					}
					raf.write(buf, 0, len);
					// The File is passed so the main thread can compute the percentage from its
					// current length.
					publishProgress(outFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes DOWNLOAD_FAILED; a failed createNewFile above is only
				// logged, and the later open then fails into this path.
				current = DOWNLOAD_FAILED;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isDownloading = false;
			}
			return current;
		}

		private void getTotalSize(TaskInfo task) throws IOException {
			URL url = new URL(task.getDownloadUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			// Uses a separate connection just for the size; getContentLength gives -1 when the
			// server sends no length.
			task.setTotalSize(conn.getContentLength());
			conn.disconnect();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Integer result) {
			// DOWNLOAD_CANCEL matches neither branch, so a cancelled run only resets the button,
			// removes the notification and closes the dialog.
			if (result.intValue() == DOWNLOAD_SUCCESS) {
				startActivity(getViewAppIntent());
			} else if (result.intValue() == DOWNLOAD_FAILED) {
				UplusUtils.showToast(NewVersionShowAct.this,
						getString(R.string.download_apk_failed),
						Gravity.CENTER);
			}
			updateButtonText();
			mNotificationManager.cancel(NOTIFY_ID);
			if (commonDialog != null) {
				commonDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		protected void onProgressUpdate(File... values) {
			// For example, 512000 of 1024000 bytes gives 0.5, which rounds to 50. Only increases
			// are shown, so each percentage is posted at most once.
			double persent = values[0].length()
					/ (double) task.getTotalSize();
			int downloadPercent = (int) Math.round(100 * persent);
			if (downloadPercent > currentPersent) {
				currentPersent = downloadPercent;
				showNotification(currentPersent);
			}
			super.onProgressUpdate(values);
		}
	}

	private TaskInfo getTask() {
		// The download URL is the configured update URL plus the app name, and the file is stored
		// under that same name in the app directory.
		TaskInfo rst = new TaskInfo();
		rst.setFileName(remoteInfo.getAppName());
		rst.setDownloadUrl(UplusConfig.APP_UPDATE_URL
				+ remoteInfo.getAppName());
		rst.setStorageLocation(UserDirHelper.getAppDir() + "/"
				+ rst.getFileName());
		return rst;
	}

	private Intent getViewAppIntent() {
		Intent viewAPPIntent = new Intent();
		viewAPPIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewAPPIntent.setAction(android.content.Intent.ACTION_VIEW);
		// Reads task, so it is valid only after doInBackground has set task through getTask.
		viewAPPIntent.setDataAndType(Uri.fromFile(new File(task
						.getStorageLocation())),
				"application/vnd.android.package-archive");
		return viewAPPIntent;
	}

	private void dismissDialog() {
		if (commonDialog != null) {
			commonDialog.dismiss();
		}
	}

	public class VersionAdapter extends ArrayAdapter<String> {
		private Context context;

		public VersionAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			this.context = context;
			// Also stores the list in the outer field that getView reads row text from.
			versionInfoList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.update_software_list_item, null);
			}
			LinearLayout versionInfoLin = (LinearLayout) convertView
					.findViewById(R.id.version_info_lin);
			TextView versionInfoTxt = (TextView) convertView
					.findViewById(R.id.grade_text);
			versionInfoTxt.setText(versionInfoList.get(position));
			// Even and odd rows alternate background colors.
			if (position % 2 == 0) {
				versionInfoLin.setBackgroundColor(getResources().getColor(
						R.color.ground_color));
			} else {
				versionInfoLin.setBackgroundColor(getResources().getColor(
						R.color.chapter_item_bg));
			}
			return convertView;
		}
	}

	@Override
	public void onLeftButtonClick(Object obj) {
		dismissDialog();
	}

	@Override
	public void onRightButtonClick(Object obj) {
		// Only flags the running task to stop and closes the screen; the background loop returns
		// DOWNLOAD_CANCEL when it reads its next chunk, and onPostExecute then cleans up.
		if (isDownloading) {
			if (downloadTask != null) {
				continueDownload = false;
				dismissDialog();
				updateButtonText();
				finish();
			}
		}
	}

	@Override
	public void onDialogDismiss(Object obj) {

	}
}
