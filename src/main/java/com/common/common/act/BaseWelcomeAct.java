/*
 * Welcome screen base: creation sets up controls, then starts the subclass's init task, which
 * calls initSuccess to swap this screen for the game.
 */
package com.common.common.act;

import android.app.Activity;
import android.os.Bundle;

import com.common.common.act.v2.AppStateHelper;

/**
 * 欢迎页：创建时初始化，初始化成功后进入游戏
 */
public abstract class BaseWelcomeAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Controls are set up before the task starts, so the task may already use them.
        initControls();
        initAppTask();
    }

    public abstract void initAppTask();

    protected abstract void initControls();

    /**
     * 打开游戏并关闭欢迎页
     */
    protected void initSuccess() {
        startActivity(AppStateHelper.getGameIntent(this));
        // Finishing after the start removes the welcome screen from the back stack.
        finish();
    }
}
