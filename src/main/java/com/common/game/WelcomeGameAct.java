/*
 * Launch activity that, on create, either starts app initialization through the base class's
 * initSuccess or closes itself. luncherException returns true when onCreate should still call
 * initSuccess, and false when it has already called initSuccess or finish.
 */
package com.common.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.common.common.RecordTimeHelper;
import com.common.common.UserApp;
import com.common.common.act.BaseWelcomeAct;
import com.common.common.act.v2.AppStateHelper;
import com.common.common.utils.ActivityStackHelper;
import com.common.common.utils.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * 游戏入口
 */
public class WelcomeGameAct extends BaseWelcomeAct {
    private boolean isAutoTestPointLoaded = false;

    @Override
    public void initAppTask() {
    }

    @Override
    protected void initControls() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (luncherException()) initSuccess();
    }

    /**
     * The common case returns true early: this activity is the task root, the tracked stack holds
     * at most one activity, or no tracked activity is the held game activity.
     */
    private boolean luncherException() {
        boolean taskRoot = isTaskRoot();
        if (taskRoot) {
            return true;
        }
        List<Activity> list = ActivityStackHelper.getInstance(UserApp.curApp()).getActivityList();
        if (list.size() <= 1) {
            return true;
        }

        // 以下是异常逻辑
        boolean gameActExits = false;
        // Matches by identity; a null holder leaves gameActExits false.
        for (Activity activity : list) {
            if (activity != null) {
                if (AppStateHelper.getInstance().getGameActHolder() != null) {
                    if (activity == AppStateHelper.getInstance().getGameActHolder().getAct()) {
                        gameActExits = true;
                    }
                }
            }
        }
        if (!gameActExits) {
            return true;
        }

        /**
         * 检查scheme标记，并初始化app
         */
        Intent intent = getIntent();
        // Initializes here and returns false so that onCreate does not call initSuccess a second
        // time.
        if (intent != null && "comopen".equals(intent.getScheme())) {
            initSuccess();
            RecordTimeHelper.onNewEvent("start_act_scheme");
            return false;
        }

        Logger.LogD("WelcomeGameAct", "gameActExits:" + gameActExits + ", taskRoot:" + taskRoot);
        // Index 1 exists because smaller lists returned above. A game-activity match initializes
        // and anything else finishes; either way the class name is logged.
        Activity activity = list.get(1);
        if (activity != null) {
            String lastActClassName = activity.getClass().getName();
            Logger.LogD("WelcomeGameAct", "lastActClassName:" + lastActClassName);
            //准备初始化APP流程
            if (AppStateHelper.getInstance().getGameActHolder() != null
                    && activity == AppStateHelper.getInstance().getGameActHolder().getAct()) {
                initSuccess();
            } else {
                finish();
            }

            HashMap<String, Object> logMaps = new HashMap<>();
            logMaps.put("last_act_name", lastActClassName);
            RecordTimeHelper.onNewEvent("start_act_exception", logMaps);
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it cannot dismiss this screen; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
