/*
 * Drives the welcome screen through a full launch and through relaunches over a running task,
 * checking which activity opens and which startup events RecordTimeHelper logs. Launcher.launch
 * opens the launcher activity and each one it starts, and relaunch reopens the welcome screen as a
 * non-root activity.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.common.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGameActTest {

    /**
     * Class name that the manifest's game entry resolves to.
     */
    private static final String GAME = "engine.GameActivity";

    @Test
    public void launchLeadsIntoTheGame() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);

        Activity shown = Launcher.launch();

        assertEquals(GAME, shown.getClass().getName());
        // getMainAct must find this same instance on the tracked stack, not a new one.
        assertSame(shown, UserApp.curApp().getMainAct());
    }

    @Test
    public void relaunchWithSchemeComopenEntersTheGame() throws Exception {
        Launcher.launch();

        // A view intent with the comopen scheme while the game is on the stack restarts the game
        // and logs exactly one scheme event.
        WelcomeGameAct welcome = relaunch(new Intent(Intent.ACTION_VIEW, Uri.parse("comopen://game")));

        assertTrue(welcome.isFinishing());
        assertEquals(GAME, startedActivity());
        assertEquals(1, events("start_act_scheme").size());
        assertTrue(events("start_act_exception").isEmpty());
    }

    @Test
    public void relaunchOverTheGameEntersTheGame() throws Exception {
        Launcher.launch();

        // A plain intent over the game logs one exception event naming the game as the last
        // activity and still starts the game.
        WelcomeGameAct welcome = relaunch(new Intent());

        assertTrue(welcome.isFinishing());
        assertEquals(GAME, startedActivity());
        List<String> events = events("start_act_exception");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("last_act_name=" + GAME));
    }

    @Test
    public void relaunchOverAnotherActivityOnlyFinishesTheWelcomeScreen() throws Exception {
        Launcher.launch();
        // This plain activity is created after the game, so it is now the newest on the stack.
        Robolectric.buildActivity(Activity.class).setup();

        WelcomeGameAct welcome = relaunch(new Intent());

        assertTrue(welcome.isFinishing());
        // Here nothing is started; the welcome screen only finishes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> events = events("start_act_exception");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("last_act_name=android.app.Activity"));
    }

    @Test
    public void relaunchWithNoGameOnTheStackIsANormalLaunch() throws Exception {
        // No launch came first, so the stack holds no game activity.
        Robolectric.buildActivity(Activity.class).setup();

        WelcomeGameAct welcome = relaunch(new Intent(Intent.ACTION_VIEW, Uri.parse("comopen://game")));

        assertTrue(welcome.isFinishing());
        assertEquals(GAME, startedActivity());
        // Without a game on the stack, even the scheme intent is an ordinary launch and logs
        // neither event.
        assertTrue(events("start_act_scheme").isEmpty());
        assertTrue(events("start_act_exception").isEmpty());
    }

    @Test
    public void backKeyIsSwallowed() {
        WelcomeGameAct welcome = Robolectric.buildActivity(WelcomeGameAct.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Returning true consumes the press.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Not tracked, so its release starts no back navigation.
        assertEquals(0, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
    }

    /** Opens the welcome screen again in the running task, as the launcher does while the game runs. */
    private static WelcomeGameAct relaunch(Intent intent) {
        ActivityController<WelcomeGameAct> controller = Robolectric.buildActivity(WelcomeGameAct.class, intent);
        // Must precede setup, so onCreate already sees the welcome screen as not the task root,
        // the relaunch case.
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    private static String startedActivity() {
        // Each call pops one recorded start, so a test reads starts in order.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0).activityInfo.name;
    }

    private static List<String> events(String event) {
        // The prefix "event:" + name + "," matches the message format RecordTimeHelper writes, and
        // the comma keeps one name from matching a longer one.
        return ShadowLog.getLogsForTag("RecordTimeHelper").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.startsWith("event:" + event + ","))
                .collect(Collectors.toList());
    }
}
