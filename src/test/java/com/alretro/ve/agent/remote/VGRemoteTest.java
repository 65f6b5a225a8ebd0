/*
 * Robolectric tests of VGRemote talking to the real RemoteService binder in the same process, with
 * VGObserver callbacks recorded into two lists. They check binding and unbinding, and the reply
 * string for each command and for each failure. They also check the file and settings that a save
 * and an apply produce, the home screen a run command opens, and which threat broadcasts reach the
 * observer. Most tests go through connect, so the bind has been delivered before any command is
 * sent.
 */
package com.alretro.ve.agent.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretro.ve.agent.Utils.ConfigSharedPreference;
import com.alretro.ve.agent.Utils.Constant;
import com.alretro.ve.agent.VGInterface;
import com.alretro.ve.agent.home.ui.HomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class VGRemoteTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConfigSharedPreference config = ConfigSharedPreference.getInstance();
	/**
	 * Observer events in arrival order; received keeps each delivered threat intent.
	 */
	private final List<String> events = new ArrayList<>();
	private final List<Intent> received = new ArrayList<>();
	/**
	 * Kept so a test can call runTask directly, bypassing VGRemote.
	 */
	private VGInterface binder;

	private final VGObserver observer = new VGObserver() {
		public void onBinded() {
			events.add("binded");
		}

		public void onUnbinded() {
			events.add("unbinded");
		}

		public void onRegistedReceiver(Intent intent) {
			received.add(intent);
		}
	};

	@Before
	public void bindAgentService() {
		// the host's part: binding RemoteService hands its real binder to the caller
		binder = (VGInterface) Robolectric.setupService(RemoteService.class).onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RemoteService.class), binder.asBinder());
	}

	private VGRemote connect() {
		VGRemote remote = new VGRemote(app, observer);
		// The looper is idled so the connection callback has run before the test sends commands.
		shadowOf(Looper.getMainLooper()).idle();
		return remote;
	}

	@Test
	public void connectBindsAndCloseUnbinds() {
		VGRemote remote = new VGRemote(app, observer);
		// The bind callback has not run yet, so the test expects an error string here instead of a
		// service reply.
		assertEquals("-1,202|", remote.VGRunCMD(VGRemote.CMD_VG_PERMISSION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("binded"), events);
		// Creating VGRemote registers one bind and one receiver for the threat action. close and
		// closeUnRegisterReceiver each undo one of them.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(VGRemote.SECYRITYACTION)).size());

		remote.close();
		remote.closeUnRegisterReceiver();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(VGRemote.SECYRITYACTION)).isEmpty());
	}

	@Test
	public void agentNotInstalled() {
		// With the agent package removed, the test expects an error reply and no bind event.
		shadowOf(app.getPackageManager()).removePackage("com.alretro.ve.agent");
		assertEquals("-1,101|", new VGRemote(app, observer).VGRunCMD(VGRemote.CMD_VG_PERMISSION));
		assertTrue(events.isEmpty());
	}

	@Test
	public void permissionAnswersTheFirstMissingOne() {
		VGRemote remote = connect();
		// Each grant moves the reply on to the next check in checkPermission's order, until all
		// three pass and the reply is 0.
		assertEquals("-1,301|", remote.VGRunCMD(VGRemote.CMD_VG_PERMISSION));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("-1,302|", remote.VGRunCMD(VGRemote.CMD_VG_PERMISSION));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("-1,304|", remote.VGRunCMD(VGRemote.CMD_VG_PERMISSION));
		ShadowSettings.setCanDrawOverlays(true);
		assertEquals("0", remote.VGRunCMD(VGRemote.CMD_VG_PERMISSION));
	}

	@Test
	public void policySaveStoresOneLineAndApplySetsTheSettings() throws Exception {
		VGRemote remote = connect();
		assertEquals("0", remote.VGRunCMD(VGRemote.CMD_POLICY_SAVE, "policy.json"));
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(app.getFilesDir(), "policy.json")))) {
			// The stored line is policy JSON, not the name passed in. A second readLine returning
			// null confirms that the save wrote a single line.
			assertTrue(reader.readLine().contains("\"logLimit\": 500"));
			assertNull(reader.readLine());
		}

		assertEquals("0", remote.VGRunCMD(VGRemote.CMD_POLICY_APPLY));
		// The sent policy mixes options: rooting scan is on and locked, and real-time scan is off
		// but user-changeable.
		assertTrue(config.getRootingScan(app));
		assertFalse(config.getRootingScanEnable(app));
		assertFalse(config.getRealTimeScan(app));
		assertTrue(config.getRealTimeScanEnable(app));
		assertEquals(64, config.getScheduleScanDay(app));
		assertEquals(500, config.getLogLimit(app));
	}

	@Test
	public void policyErrors() {
		VGRemote remote = connect();
		// A save with no data, a save naming a missing file and an apply before any save each get
		// an error reply.
		assertEquals("-1,403|", remote.VGRunCMD(VGRemote.CMD_POLICY_SAVE));
		assertTrue(remote.VGRunCMD(VGRemote.CMD_POLICY_SAVE, "none.json").startsWith("-1,404|"));
		assertEquals("-1,404|", remote.VGRunCMD(VGRemote.CMD_POLICY_APPLY));
	}

	@Test
	public void runOpensHomeShowingTheSettings() throws Exception {
		config.setScheduleScanEnable(app, true);
		config.setScheduleScan(app, true);
		config.setScheduleScanDay(app, 64);
		config.setScheduleScanHour(app, 7);
		config.setScheduleScanMin(app, 5);
		VGRemote remote = connect();
		assertEquals("0", remote.VGRunCMD(VGRemote.CMD_VG_RUN));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
		String screen = ((TextView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		// time() pads hour 7 and minute 5 to 07:05. The log limit was never set, so the default
		// 100 shows.
		assertTrue(screen, screen.contains("Scheduled scan: on (day 64, 07:05)"));
		assertTrue(screen, screen.contains("Log limit: 100"));

		// before SDK 29 the SDK sends the command and the service starts the screen
		assertEquals("0", binder.runTask(VGRemote.CMD_VG_RUN, ""));
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void securityThreatReachesTheObserver() throws Exception {
		VGRemote remote = connect();
		// A ROOTING status, with real-time scan still at its default off, puts both threats into
		// the first broadcast.
		config.setRootingStatus(app, Constant.RootingStatus.ROOTING.ordinal());
		assertEquals("0", remote.VGRunCMD(VGRemote.CMD_VG_SECURITY_THREAT));
		config.setRootingStatus(app, Constant.RootingStatus.ORIGINAL.ordinal());
		config.setRealTimeScanEnable(app, true);
		// The gate is opened before the flag is set to true, so the second broadcast carries an
		// empty list.
		config.setRealTimeScan(app, true);
		assertEquals("0", remote.VGRunCMD(VGRemote.CMD_VG_SECURITY_THREAT));
		// another app's broadcast of the same action is not the agent's
		PackageInfo otherApp = new PackageInfo();
		otherApp.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(otherApp);
		app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent(VGRemote.SECYRITYACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// Only the agent's two broadcasts arrive; the one sent from another package's context
		// never reaches the observer.
		assertEquals(2, received.size());
		assertEquals(Arrays.asList("ROOTING", "REALTIME_OFF"), received.get(0).getStringArrayListExtra(VGRemote.SECYRITYLIST));
		assertTrue(received.get(1).getStringArrayListExtra(VGRemote.SECYRITYLIST).isEmpty());
	}

	@Test
	public void commandToAServiceThatIsGoneFails() {
		// The bound Stub's runTask throws DeadObjectException, as a binder whose process has died
		// does, and the test expects this error reply.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class),
				new VGInterface.Stub() {
					public String runTask(int command, String data) throws RemoteException {
						throw new DeadObjectException();
					}
				});
		assertEquals("-1,201|", connect().VGRunCMD(VGRemote.CMD_VG_PERMISSION));
	}

	@Test
	public void unknownCommand() throws Exception {
		// Command 9 matches no case, and the reply is the same whether it goes through VGRemote or
		// straight to the binder.
		assertEquals("-1,203|", connect().VGRunCMD(9));
		assertEquals("-1,203|", binder.runTask(9, ""));
	}
}
