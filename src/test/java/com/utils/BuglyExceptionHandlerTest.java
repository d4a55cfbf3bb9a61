/*
 * Feeds BuglyExceptionHandler.postJSException repeated, empty and distinct messages and checks
 * which ones reach CrashReporter's log tag.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuglyExceptionHandlerTest {

    @Test
    public void eachDistinctMessageReachesTheCrashLogOnce() {
        BuglyExceptionHandler.postJSException("TypeError: a is undefined");
        BuglyExceptionHandler.postJSException("TypeError: a is undefined");
        BuglyExceptionHandler.postJSException("");
        BuglyExceptionHandler.postJSException("ReferenceError: b is not defined");

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("CrashReporter");
        // The repeat and the empty string are dropped, leaving two reports.
        assertEquals(2, reports.size());
        assertEquals("TypeError: a is undefined", reports.get(0).msg);
        // Reports keep arrival order.
        assertEquals("ReferenceError: b is not defined", reports.get(1).msg);
        // Each report carries a throwable, so a stack trace is logged along with the message.
        assertNotNull(reports.get(0).throwable);
    }
}
