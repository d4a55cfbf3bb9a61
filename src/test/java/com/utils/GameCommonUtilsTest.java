/*
 * Calls GameCommonUtils the way the game does after a full launch, checking the back flag, how the
 * game ID is read from manifest metadata and cached, class lookup, and sharing through
 * ShareHelper.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.common.game.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The JS bridge, called as the game calls it once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class GameCommonUtilsTest {

    private Application app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Launching first puts the game activity on the stack, so sharing starts from it.
        Launcher.launch();
    }

    @Test
    public void appGoBackSetsTheFlagOnlyForPositiveNumbers() {
        // Zero and negative values clear the flag; only a positive value sets it.
        GameCommonUtils.appGoBack(0);
        assertFalse(GameCommonUtils.isGoBack);
        GameCommonUtils.appGoBack(2);
        assertTrue(GameCommonUtils.isGoBack);
        GameCommonUtils.appGoBack(-1);
        assertFalse(GameCommonUtils.isGoBack);
    }

    @Test
    public void getGameIdReadsTheManifestAndKeepsOnlyANonEmptyValue() {
        // Clearing the cached ID makes the next call read the manifest again.
        GameCommonUtils.GameID = "";
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The manifest value is saved so it can be put back after the key is removed.
        int manifestId = metaData.getInt("gameID");
        metaData.remove("gameID");

        // A missing key yields the empty string, and that value is not kept.
        assertEquals("", GameCommonUtils.getGameID());
        metaData.putInt("gameID", manifestId);
        assertEquals("10086", GameCommonUtils.getGameID());
        metaData.putInt("gameID", 1);
        // Once a non-empty ID is stored, later calls return it without reading the changed
        // metadata.
        assertEquals("10086", GameCommonUtils.getGameID());
    }

    @Test
    public void getGameIdReadsAStringValueAndSurvivesNoMetaData() {
        GameCommonUtils.GameID = "";
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // With no metadata bundle at all the result is still the empty string, not an exception.
        info.metaData = null;
        assertEquals("", GameCommonUtils.getGameID());

        info.metaData = new Bundle();
        info.metaData.putString("gameID", "g10086");
        // A string value is returned as it stands.
        assertEquals("g10086", GameCommonUtils.getGameID());
    }

    @Test
    public void hasClassTellsWhetherTheClassLoads() {
        assertTrue(GameCommonUtils.hasClass("com.utils.BuglyExceptionHandler"));
        assertFalse(GameCommonUtils.hasClass("com.utils.NoSuchClass"));
    }

    @Test
    public void shareAppSharesAJsonImageListAndSkipsAnyOtherList() {
        GameCommonUtils.shareApp(1, "Title", "Desc", "https://example.com/game", "[\"content://img/a.png\",\"content://img/b.png\"]", 0);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The game activity exists, so the chooser is started from it and needs no new task.
        assertEquals("started from the game's activity", 0, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Title\nDesc\nhttps://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(Uri.parse("content://img/a.png"), Uri.parse("content://img/b.png")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        // A value that is not a JSON array starts no activity.
        GameCommonUtils.shareApp(1, "Title", "Desc", "https://example.com/game", "content://img/a.png", 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
