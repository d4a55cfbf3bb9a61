/*
 * Logs startup events at debug level, tagged with the milliseconds passed since UserApp recorded
 * its start.
 */
package com.common.common;

import android.os.SystemClock;

import com.common.common.utils.Logger;

import java.util.HashMap;

/**
 * 记录启动事件：事件名、参数和应用启动以来的时间
 */
public class RecordTimeHelper {
    private static final String TAG = "RecordTimeHelper";

    public static void onNewEvent(String event) {
        onNewEvent(event, new HashMap<>());
    }

    public static void onNewEvent(String event, HashMap<String, Object> params) {
        // Both stamps come from elapsedRealtime, so the difference stays valid across deep sleep;
        // before UserApp.onCreate has run, curApp() is null and this throws.
        long time = SystemClock.elapsedRealtime() - UserApp.curApp().getStartTime();
        Logger.LogD(TAG, "event:" + event + ", params:" + params + ", time:" + time + "ms");
    }
}
