/*
 * Runnable walk-through of the SDK as a calling app sees it. Robolectric plays the phone: it
 * returns RemoteService's binder when the app binds and grants the permissions the agent checks.
 * The caller then sends each command through VGRemote in a usable order, printing every reply and
 * the settings the policy produced. The order is permission check, policy save, policy apply, run
 * and threat query, and at the end the binding and the receiver are closed.
 */
package com.alretro.ve.agent.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretro.ve.agent.Utils.ConfigSharedPreference;
import com.alretro.ve.agent.home.ui.HomeActivity;
import com.alretro.ve.agent.remote.RemoteService;
import com.alretro.ve.agent.remote.VGObserver;
import com.alretro.ve.agent.remote.VGRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start: a calling app uses the SDK on a phone that Robolectric plays.
 * Run with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();

		// the phone's part: binding RemoteService hands its real binder to the caller,
		// and the user has granted the agent's permissions
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class),
				Robolectric.setupService(RemoteService.class).onBind(new Intent()));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// With storage, phone state and overlay all allowed, the permission command passes every
		// check.
		ShadowSettings.setCanDrawOverlays(true);

		// the calling app
		VGRemote vgRemote = new VGRemote(app, new VGObserver() {
			public void onBinded() {
				System.out.println("onBinded");
			}

			public void onUnbinded() {
				System.out.println("onUnbinded");
			}

			public void onRegistedReceiver(Intent intent) {
				System.out.println("threats: " + intent.getStringArrayListExtra(VGRemote.SECYRITYLIST));
			}
		});
		// This delivers the bind callback; VGRemoteTest shows that a command sent before it gets
		// an error reply.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("CMD_VG_PERMISSION: " + vgRemote.VGRunCMD(VGRemote.CMD_VG_PERMISSION));
		// Save must come before apply, because apply reads the file the save wrote. VGRemoteTest
		// reads that file back and finds policy JSON there, not this name.
		System.out.println("CMD_POLICY_SAVE: " + vgRemote.VGRunCMD(VGRemote.CMD_POLICY_SAVE, "policy.json"));
		System.out.println("CMD_POLICY_APPLY: " + vgRemote.VGRunCMD(VGRemote.CMD_POLICY_APPLY));
		ConfigSharedPreference config = ConfigSharedPreference.getInstance();
		System.out.println("settings: rooting scan " + config.getRootingScan(app)
				+ " (user may change: " + config.getRootingScanEnable(app) + "), real-time scan "
				+ config.getRealTimeScan(app) + " (user may change: " + config.getRealTimeScanEnable(app)
				+ "), log limit " + config.getLogLimit(app));

		System.out.println("CMD_VG_RUN: " + vgRemote.VGRunCMD(VGRemote.CMD_VG_RUN));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		System.out.println("HomeActivity:\n"
				+ ((TextView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getText());

		System.out.println("CMD_VG_SECURITY_THREAT: " + vgRemote.VGRunCMD(VGRemote.CMD_VG_SECURITY_THREAT));
		// The threat broadcast reaches the observer only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		vgRemote.close();
		vgRemote.closeUnRegisterReceiver();
	}
}
