/*
 * Decides when to upload collected events and queues the upload on its own background thread.
 * Under APP_START, each commitData call uploads. Under TIME, an upload waits until TIME_INTERVAL
 * has passed since the stored last commit time. When UplusConfig.TEST is set, nothing is uploaded.
 */
package com.midero.uplus.datecollection;

import android.os.Handler;
import android.os.HandlerThread;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.utils.UplusConfig;

import java.util.UUID;

public class DataCommiter {
    public final static long TIME_INTERVAL = 3600 * 1000;//1小时

    private static Handler handler = null;

    static {
        HandlerThread handlerThread = new HandlerThread("UplusDataCommit");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    static public void commitData() {
        if (!UplusConfig.TEST) {
            if (UploadStrategy.strategy == UploadStrategy.TIME) {
                commitDataOfTime();
            } else if (UploadStrategy.strategy == UploadStrategy.APP_START) {
                commitDataCommon();
            }
        }
    }

    static private void commitDataCommon() {
        PreferStore store = new PreferStore(AppContext.context);
        // A fresh random UUID is saved as the event directory name before the upload task is
        // queued.
        UUID uuid = UUID.randomUUID();
        store.saveEventInfoDirName(uuid.toString());
        handler.post(new CommitEventInfoThread());
    }

    static private void commitDataOfTime() {
        PreferStore store = new PreferStore(AppContext.context);
        long currentTime = System.currentTimeMillis();
        long lastTime = store.getLastCommitTime();

        // With the last commit at t, a call at t + 3,599,999 ms is skipped and one at t +
        // 3,600,000 ms uploads. The time is saved before the upload runs, so the hour restarts
        // whatever the upload's outcome.
        if ((currentTime - lastTime) >= TIME_INTERVAL) {
            store.saveLastCommitTime(currentTime);
            commitDataCommon();
            handler.post(new CommitEventInfoThread());
        }
    }

}
