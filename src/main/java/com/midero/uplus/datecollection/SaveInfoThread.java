/*
 * Appends one EventInfo line to the current user's event file on a background thread, then
 * optionally closes the writer or triggers an upload. The writer and the file it points at are
 * static, so all instances share one open stream and reuse it while events keep going to the same
 * file. A missing file is first created with a PostBaseInfo header line.
 */
package com.midero.uplus.datecollection;

import com.baidu.mobstat.StatService;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.utils.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SaveInfoThread implements Runnable {

	private Object fileLocker = new Object();
	private static BufferedWriter bufferWriter;
	private static File writerFile;
	private EventInfo eventInfo;
	private boolean closeWriter;
	private boolean commitData = false;

	public SaveInfoThread(EventInfo eventInfo, boolean closeWriter,
			boolean commitData) {
		this.eventInfo = eventInfo;
		this.closeWriter = closeWriter;
		this.commitData = commitData;
	}

	@Override
	public void run() {
		if (eventInfo != null) {
			saveEventInfoToFile(eventInfo);
		}
		if (closeWriter) {
			closeWriter();
		}
	}

	private void saveEventInfoToFile(EventInfo eventInfo) {
		synchronized (fileLocker) {
			try {
				File file = new File(UserDirHelper.getEventInfoDir(),
						eventInfo.getUserId() + ".txt");
				// After the header is written, writerFile usually still names the previous file,
				// so the check below closes the header writer and the same file is reopened in
				// append mode, putting the event line after the header.
				if (!file.exists()) {
					closeWriter();
					file = getNewEventInfoFile(file, eventInfo);
				}
				if (file == null) {
					return;
				}
				if (bufferWriter != null && !file.equals(writerFile)) {
					closeWriter();
				}
				if (bufferWriter == null) {
					LogUtil.i("dataCollection", "bufferWriter is null");
					FileWriter writer = new FileWriter(file, true);
					bufferWriter = new BufferedWriter(writer);
				}
				writerFile = file;
				bufferWriter.write(eventInfo.toString());
				bufferWriter.write("\r\n");
				bufferWriter.flush();
			} catch (IOException e) {
				LogUtil.i("dataCollection", "saveInfoToFile have a Exception : "
						+ e.toString());
				// Failures are also reported as a statistics event, then the writer is dropped so
				// the next call opens a fresh one.
				StatService.onEvent(AppContext.context, "data_collect_false", eventInfo.getUserId() + " " +  e.toString());
				closeWriter();
			}
			// Runs after both a successful write and an IOException, still under the lock, but not
			// when the file could not be created.
			if (commitData) {
				DataCommiter.commitData();
			}
		}
	}

	/**
	 * The field is cleared only when close succeeds.
	 */
	private void closeWriter() {
		try {
			if (bufferWriter != null) {
				bufferWriter.close();
				bufferWriter = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getNewEventInfoFile(File file, EventInfo eventInfo) {
		try {
			if (!file.exists()) {
				boolean re = file.createNewFile();
				if (!re) {
					return null;
				}
			}
			FileWriter writer = new FileWriter(file);
			bufferWriter = new BufferedWriter(writer);
			PostBaseInfo baseInfo = new PostBaseInfo();
			baseInfo.setUserId(eventInfo.getUserId());
			bufferWriter.write(baseInfo.toString());
			bufferWriter.write("\r\n");
			bufferWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}
}
