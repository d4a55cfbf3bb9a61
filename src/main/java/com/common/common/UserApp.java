/*
 * Entry point of the process: onCreate records this instance and a start time, fills
 * AppContextProvider and starts activity tracking. getMainAct then asks AppStateHelper, which
 * searches that tracked stack for the game activity.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.common.common.act.v2.AppStateHelper;
import com.common.common.utils.ActivityStackHelper;

/**
 * 应用入口：Android 启动时最先创建
 */
public class UserApp extends Application {
    private static UserApp curApp;

    private long startTime;

    public static UserApp curApp() {
        return curApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        curApp = this;
        startTime = SystemClock.elapsedRealtime();
        AppContextProvider.getInstance().setContext(this);
        // Called for its side effect of registering lifecycle callbacks; activities are created
        // only after onCreate returns, so every one of them is tracked.
        ActivityStackHelper.getInstance(this);
    }

    /**
     * 游戏的 Activity，还没有时为 null
     */
    public Activity getMainAct() {
        AppStateHelper.GameActHolder holder = AppStateHelper.getInstance().getGameActHolder();
        return holder == null ? null : holder.getAct();
    }

    /**
     * Package-private and read only by RecordTimeHelper, which subtracts it from the current
     * elapsed time.
     */
    long getStartTime() {
        return startTime;
    }
}
