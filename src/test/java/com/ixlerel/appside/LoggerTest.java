/*
 * Checks Logger's level filter and the way its log method maps Android priorities. The output is
 * read back from Robolectric's ShadowLog by tag, and each line is expected to end with ": " plus
 * the formatted message.
 */
package com.ixlerel.appside;

import android.util.Log;

import com.ixlerel.appside.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void levelsFilterAndLogMapsPriorities() {
        // Under Warning, info and the first ASSERT call are both dropped. ASSERT is written at
        // DEBUG, which lies below Warning, so it only shows up after the level is lowered to
        // Verbose.
        Logger.setMinLevel(Logger.LogLevel.Warning);
        Logger.info("LoggerTest", "info");
        Logger.warn("LoggerTest", "warn %d", 1);
        Logger.log(Log.ASSERT, "LoggerTest", "assert");
        Logger.log(Log.ERROR, "LoggerTest", "error");
        Logger.setMinLevel(Logger.LogLevel.Verbose);
        Logger.log(Log.ASSERT, "LoggerTest", "assert");
        Logger.log(Log.VERBOSE, "LoggerTest", "verbose");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
        int[] types = {Log.WARN, Log.ERROR, Log.DEBUG, Log.VERBOSE};
        String[] messages = {"warn 1", "error", "assert", "verbose"};
        assertEquals(types.length, logs.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertTrue(logs.get(i).msg, logs.get(i).msg.endsWith(": " + messages[i]));
        }
    }

    @Test
    public void aBadFormatStringIsLeftUnformatted() {
        // A %d given a string cannot be formatted. The message is expected to keep the raw pattern
        // rather than fail.
        Logger.warn("LoggerTest", "count %d", "many");
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").get(0).msg.endsWith(": count %d"));
    }
}
