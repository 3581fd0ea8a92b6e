/*
 * Queues event records on one background HandlerThread, so saving stays off the caller's thread
 * and runs in posting order.
 */
package com.midero.uplus.datecollection;

import android.os.Handler;
import android.os.HandlerThread;

public class DataCollectter {
    private static Handler handler = null;

    static {
        HandlerThread handlerThread = new HandlerThread("UplusDataCollection");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    static public void onEvent(EventInfo info) {
        postSaveInfo(info, false);
    }

    static public void onAppStart(EventInfo info) {
        postSaveInfo(info, true);
    }

    static private void postSaveInfo(EventInfo info, boolean commit) {
        // The second SaveInfoThread argument is false for every post in this class; the third
        // carries the commit flag.
        handler.post(new SaveInfoThread(info, false, commit));

    }

    static public void closeCollection() {
        handler.post(new SaveInfoThread(null, false, false));
    }

}
