/*
 * Writes each reported throwable to the error log under one fixed tag.
 */
package crash;

import android.util.Log;

/**
 * 崩溃上报：没有可连接的上报服务，每条报告（信息和堆栈）以 error 级别写入日志
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void postThrowable(Throwable throwable) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
