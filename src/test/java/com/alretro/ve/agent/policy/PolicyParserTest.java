/*
 * Robolectric tests that write a policy JSON line into the app's files directory and run
 * PolicyParser over it in RemoteService.applyPolicy's order. Each test then checks what lands in
 * ConfigSharedPreference. They cover a locked policy, which sets each feature and closes its
 * enable gate, and a user-changeable one, which leaves the gates open. They also cover a missing
 * file and a missing key.
 */
package com.alretro.ve.agent.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alretro.ve.agent.Utils.ConfigSharedPreference;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyParserTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ConfigSharedPreference config = ConfigSharedPreference.getInstance();

	/**
	 * All five features get the same userOpt and type. The schedules are fixed: update on day 2 at
	 * 03:30, and scan on day 64 at 23:05.
	 */
	private static String policy(int userOpt, int type, int logLimit) {
		return "{\"rootingUserOpt\":" + userOpt + ",\"rootingType\":" + type
				+ ",\"realtimeUserOpt\":" + userOpt + ",\"realtimeType\":" + type
				+ ",\"autoUpdateUserOpt\":" + userOpt + ",\"autoUpdateType\":" + type
				+ ",\"reservationUpdateUserOpt\":" + userOpt + ",\"reservationUpdateType\":" + type
				+ ",\"reservationUpdateDay\":2,\"reservationUpdateTime\":\"03:30\""
				+ ",\"reservationUserOpt\":" + userOpt + ",\"reservationType\":" + type
				+ ",\"reservationDay\":64,\"reservationTime\":\"23:05\""
				+ ",\"logLimit\":" + logLimit + "}";
	}

	private void apply(String json) throws IOException {
		File file = new File(context.getFilesDir(), "policy.json");
		try (FileWriter writer = new FileWriter(file)) {
			// The trailing newline ends the single line the parser reads.
			writer.write(json + "\n");
		}
		PolicyParser parser = new PolicyParser(context, file.getPath());
		parser.parsePolicy();
		parser.setRootingScanPolicy();
		parser.setRealtimeServicePolicy();
		parser.setAutoUpdatePolicy();
		parser.setReservationUpdatePolicy();
		parser.setReservationScanPolicy();
		parser.setLogLimitPolicy();
	}

	@Test
	public void lockedPolicySetsValuesAndClosesTheGates() throws IOException {
		// userOpt 0 with type 1 turns every feature on and closes every gate. Each HH:MM time is
		// split into hour and minute, so 23:05 becomes 23 and 5.
		apply(policy(0, 1, 500));

		assertTrue(config.getRootingScan(context));
		assertTrue(config.getRealTimeScan(context));
		assertTrue(config.getAutoUpdate(context));
		assertTrue(config.getScheduleUpdate(context));
		assertTrue(config.getScheduleScan(context));
		assertFalse(config.getRootingScanEnable(context));
		assertFalse(config.getRealTimeScanEnable(context));
		assertFalse(config.getAutoUpdateEnable(context));
		assertFalse(config.getScheduleUpdateEnable(context));
		assertFalse(config.getScheduleScanEnable(context));
		assertEquals(2, config.getScheduleUpdateDay(context));
		assertEquals(3, config.getScheduleUpdateHour(context));
		assertEquals(30, config.getScheduleUpdateMin(context));
		assertEquals(64, config.getScheduleScanDay(context));
		assertEquals(23, config.getScheduleScanHour(context));
		assertEquals(5, config.getScheduleScanMin(context));
		assertEquals(500, config.getLogLimit(context));

		// With the gate closed the user setter is refused and the policy's value stays.
		assertFalse(config.setRealTimeScan(context, false));
		assertTrue(config.getRealTimeScan(context));

		// A second locked policy with type 0 switches the features off again while the gates stay
		// closed.
		apply(policy(0, 0, 500));
		assertFalse(config.getRootingScan(context));
		assertFalse(config.getScheduleScan(context));
		assertFalse(config.getScheduleScanEnable(context));
	}

	@Test
	public void userChangeablePolicyLeavesTheGatesOpen() throws IOException {
		// A non-default limit is seeded so the effect of the policy's -1 can be seen.
		config.setLogLimit(context, 7);
		apply(policy(1, 0, -1));

		assertFalse(config.getRootingScan(context));
		assertFalse(config.getRealTimeScan(context));
		assertFalse(config.getScheduleScan(context));
		assertTrue(config.getRootingScanEnable(context));
		assertTrue(config.getRealTimeScanEnable(context));
		assertTrue(config.getAutoUpdateEnable(context));
		assertTrue(config.getScheduleUpdateEnable(context));
		assertTrue(config.getScheduleScanEnable(context));
		// With type 0 the scan day 64 from the JSON is not stored, and a logLimit of -1 leaves the
		// limit at 100 rather than the seeded 7.
		assertEquals(0, config.getScheduleScanDay(context));
		assertEquals(100, config.getLogLimit(context));

		// Open gates let the user setter write again.
		assertTrue(config.setRealTimeScan(context, true));

		apply(policy(1, 1, 100));
		assertTrue(config.getAutoUpdate(context));
		assertTrue(config.getScheduleUpdateEnable(context));
		// With type 1 the update time is stored even though the gate stays open.
		assertEquals(30, config.getScheduleUpdateMin(context));
	}

	@Test
	public void missingFileOrKeyLeavesThoseSettingsAsTheyWere() throws IOException {
		PolicyParser parser = new PolicyParser(context, new File(context.getFilesDir(), "none.json").getPath());
		// For a missing file parsePolicy returns null, and the log limit still reads its default
		// of 100 afterwards.
		assertNull(parser.parsePolicy());
		parser.setLogLimitPolicy();
		assertEquals(100, config.getLogLimit(context));

		// Dropping only the scan time key leaves scheduled scan at its default off. The update
		// schedule and the log limit from the same file still apply.
		apply(policy(0, 1, 500).replace("\"reservationTime\":\"23:05\",", ""));
		assertFalse(config.getScheduleScan(context));
		assertTrue(config.getScheduleUpdate(context));
		assertEquals(500, config.getLogLimit(context));
	}
}
