/*
 * Process-wide holder for one Context, set by UserApp.onCreate and read by ShareHelper when no
 * game activity exists, so callers need no Context of their own.
 */
package com.common.common;

import android.content.Context;

/**
 * 保存应用的 Context，由 UserApp 启动时设置
 */
public class AppContextProvider {
    private static final AppContextProvider instance = new AppContextProvider();

    private Context context;

    public static AppContextProvider getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so no activity is held alive by this singleton; a
        // null argument throws here.
        this.context = context.getApplicationContext();
    }
}
