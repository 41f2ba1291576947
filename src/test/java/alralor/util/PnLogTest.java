/*
 * Tests PnLog's static switches, reading output through ShadowLog under tag "T". debug, warn and
 * info write only when debugEnabled is on, errorAlways always writes, and infoWhenEnabled follows
 * infoEnabled alone. Both flags are reset after each test.
 */
package alralor.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PnLogTest {

    @After
    public void reset() {
        PnLog.debugEnabled = false;
        PnLog.infoEnabled = false;
    }

    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("T");
    }

    @Test
    public void gatedLogsNeedDebugEnabledAlwaysLogsDoNot() {
        PnLog.debug("T", "hidden");
        PnLog.errorAlways("T", "shown");
        PnLog.infoWhenEnabled("T", "hidden too");
        // Only the errorAlways line appears while both flags are off.
        assertEquals(1, logs().size());
        assertEquals(Log.ERROR, logs().get(0).type);

        PnLog.debugEnabled = true;
        PnLog.warn("T", "now shown");
        PnLog.debug("T", "");
        // The count is 2 (the error plus the warn), so debug with an empty message wrote nothing
        // even with debugging on.
        assertEquals(2, logs().size());
        assertEquals("now shown", logs().get(1).msg);
    }

    @Test
    public void infoWhenEnabledFollowsItsOwnFlag() {
        PnLog.infoEnabled = true;
        PnLog.infoWhenEnabled("T", "info");
        PnLog.info("T", "needs debug");
        // Only the infoWhenEnabled line appears, because info still needs debugEnabled.
        assertEquals(1, logs().size());
        assertEquals(Log.INFO, logs().get(0).type);
    }
}
