/*
 * The start command's launcher: Robolectric is the host here, and this does what Android does when
 * the app icon is tapped. The Application from the manifest is created, the MAIN/LAUNCHER activity
 * opens, then each activity that one starts; a finishing one is destroyed. It prints the log and
 * the activity shown at the end, and asserts nothing.
 */
package com.common.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the activity that the intent resolves to, as Android would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        return controller.get();
    }

    /** Opens the launcher activity and each one it starts; returns the one shown at the end. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            Activity activity = start(intent);
            if (!activity.isFinishing()) {
                shown = activity;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        return shown;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity shown = launch();
        System.out.println("Shown: " + (shown == null ? "none" : shown.getClass().getName()));
    }
}
