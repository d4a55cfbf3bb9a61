/*
 * Locates the game activity without naming its class: the manifest entry answering ACTION_GAME in
 * this package is resolved, then the tracked activity stack is searched for a live instance of
 * that class.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.common.common.UserApp;
import com.common.common.utils.ActivityStackHelper;

/**
 * 游戏 Activity 的状态。Manifest 中响应 ACTION_GAME 的 Activity 就是游戏
 */
public class AppStateHelper {
    public static final String ACTION_GAME = "com.common.game.action.GAME";

    private static final AppStateHelper instance = new AppStateHelper();

    public static AppStateHelper getInstance() {
        return instance;
    }

    public static Intent getGameIntent(Context context) {
        // Restricting the intent to this package keeps other apps' handlers of the same action out
        // of resolution.
        return new Intent(ACTION_GAME).setPackage(context.getPackageName());
    }

    /**
     * 游戏 Activity 存在时返回它的 holder，否则为 null
     */
    public GameActHolder getGameActHolder() {
        UserApp app = UserApp.curApp();
        // resolveActivity returns null when no activity in the manifest handles the action, and
        // that case yields no holder.
        ComponentName game = getGameIntent(app).resolveActivity(app.getPackageManager());
        if (game == null) {
            return null;
        }
        // The list runs newest first, so if several instances exist the most recently created one
        // is returned.
        for (Activity activity : ActivityStackHelper.getInstance(app).getActivityList()) {
            // Class names must be equal, so an instance of a subclass of the game activity does
            // not match.
            if (activity.getClass().getName().equals(game.getClassName())) {
                // A new holder is made on each call; nothing is cached between calls.
                return new GameActHolder(activity);
            }
        }
        return null;
    }

    public static class GameActHolder {
        private final Activity act;

        GameActHolder(Activity act) {
            this.act = act;
        }

        public Activity getAct() {
            return act;
        }
    }
}
