/*
 * Robolectric tests for the ConfigSharedPreference singleton. They cover the gate rule that
 * refuses a flag's setter while its enable key is false, round trips of each stored value, the
 * defaults of unset keys, and the -1 or false answers for a null Context. Robolectric gives each
 * test a fresh application with empty preferences, so the tests do not depend on one another's
 * order.
 */
package com.alretro.ve.agent.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigSharedPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConfigSharedPreference config = ConfigSharedPreference.getInstance();

    @Test
    public void gatedFlagIsWrittenOnlyWhileItsEnableKeyIsTrue() {
        // The enable key starts false, so the setter refuses and reports false without writing.
        assertFalse(config.setRealTimeScan(context, true));
        assertFalse(config.getRealTimeScan(context));

        assertTrue(config.setRealTimeScanEnable(context, true));
        assertTrue(config.setRealTimeScan(context, true));
        // Closing the gate after true was written leaves that true in place, and the later false
        // write is refused.
        assertTrue(config.setRealTimeScanEnable(context, false));

        assertFalse(config.setRealTimeScan(context, false));
        assertTrue(config.getRealTimeScan(context));
    }

    @Test
    public void valuesAreStoredUnderTheirOwnKeysInTheConfigFile() {
        config.setScheduleScanDay(context, 1);
        config.setScheduleScanHour(context, 2);
        config.setScheduleScanMin(context, 3);
        config.setScheduleUpdateDay(context, 4);
        config.setScheduleUpdateHour(context, 5);
        config.setScheduleUpdateMin(context, 6);
        config.setRootingStatus(context, Constant.RootingStatus.ROOTING.ordinal());
        config.setLogLimit(context, 7);
        config.setNotificationActivate(context, false);

        assertEquals(1, config.getScheduleScanDay(context));
        assertEquals(2, config.getScheduleScanHour(context));
        assertEquals(3, config.getScheduleScanMin(context));
        assertEquals(4, config.getScheduleUpdateDay(context));
        assertEquals(5, config.getScheduleUpdateHour(context));
        assertEquals(6, config.getScheduleUpdateMin(context));
        assertEquals(Constant.RootingStatus.ROOTING.ordinal(), config.getRootingStatus(context));
        assertFalse(config.getNotificationActivate(context));
        // Reading the preferences file directly pins the file name and the log_limit key, not just
        // the getter's answer.
        assertEquals(7, context.getSharedPreferences("vguard_agent_config", 0).getInt("log_limit", 0));
    }

    @Test
    public void unsetKeysReadAsTheirDefaults() {
        assertEquals(0, config.getFirstRun(context));
        assertEquals(0, config.getScheduleScanDay(context));
        assertEquals(Constant.RootingStatus.UNKNOWN.ordinal(), config.getRootingStatus(context));
        assertEquals(100, config.getLogLimit(context));
        // Notification activation defaults to true while the other flags here default to false,
        // and the log limit defaults to 100.
        assertTrue(config.getNotificationActivate(context));
        assertFalse(config.getScheduleUpdate(context));
    }

    @Test
    public void nullContextGivesMinusOneOrFalse() {
        // Without a Context the getters answer -1 or false, even getNotificationActivate whose
        // stored default is true, and the setters report false.
        assertEquals(-1, config.getLogLimit(null));
        assertEquals(-1, config.getRootingStatus(null));
        assertFalse(config.getNotificationActivate(null));
        assertFalse(config.setLogLimit(null, 5));
        assertFalse(config.setRootingScanEnable(null, true));
    }
}
