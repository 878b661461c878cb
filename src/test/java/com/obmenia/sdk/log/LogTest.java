/*
 * Checks the Log wrapper through Robolectric's ShadowLog. Messages without a tag go under "buer"
 * with a "methodName : caller(File:line)---\t" prefix, and an empty tag falls back to "buer" too.
 * Messages over 1000 characters are split into 1000-character entries. Log.init on the test
 * application switches logging off. The @After hook sets the private static Debug flag back by
 * reflection, so one test's switch-off does not silence the others.
 */
package com.obmenia.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Debug is static and outlives a single test, so it is reset after each test to keep the tests
     * independent of their order.
     */
    @After
    public void debugOn() throws Exception {
        Field debug = Log.class.getDeclaredField("Debug");
        debug.setAccessible(true);
        debug.set(null, true);
    }

    @Test
    public void levelsTagAndCallerPrefix() {
        Log.w("careful");
        Log.e("", "empty tag");
        Log.i("game", "own tag");
        List<ShadowLog.LogItem> buer = ShadowLog.getLogsForTag("buer");
        assertEquals(android.util.Log.WARN, buer.get(0).type);
        assertTrue(buer.get(0).msg, buer.get(0).msg.matches(
                "methodName : levelsTagAndCallerPrefix\\(LogTest.java:\\d+\\)---\tcareful"));
        assertEquals(android.util.Log.ERROR, buer.get(1).type);
        assertTrue(buer.get(1).msg.endsWith("\tempty tag"));
        assertEquals(android.util.Log.INFO, ShadowLog.getLogsForTag("game").get(0).type);
    }

    @Test
    public void longMessagesGoInThousandCharChunks() {
        // 2500 characters give three entries (1000, 1000, 500) per call, six in all. Log.e's
        // second and third chunks carry no prefix. Log.i's second chunk, at index 4, carries it.
        String message = "a".repeat(1000) + "b".repeat(1000) + "c".repeat(500);
        Log.e(message);
        Log.i(message);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("buer");
        assertEquals(6, logs.size());
        assertTrue(logs.get(0).msg.endsWith("\t" + "a".repeat(1000)));
        assertEquals("b".repeat(1000), logs.get(1).msg);
        assertEquals("c".repeat(500), logs.get(2).msg);
        assertTrue(logs.get(4).msg.startsWith("methodName : ") && logs.get(4).msg.endsWith("\t" + "b".repeat(1000)));
    }

    @Test
    public void initWithoutLogIniTurnsLoggingOff() {
        Log.init(RuntimeEnvironment.getApplication());
        Log.e("hidden");
        assertTrue(ShadowLog.getLogsForTag("buer").isEmpty());
    }
}
