/*
 * Bound service that answers integer commands from a client through an AIDL binder. It can check
 * the agent's permissions, store a policy string in its files directory, apply that stored policy
 * to the shared settings, open HomeActivity, or broadcast the current threat list. Every reply is
 * a String, either VGRemote.ERROR_SUCC or a VGRemote.makeErrorMsg result. A policy must be saved
 * before it can be applied, because the two commands meet only through the one file under
 * getFilesDir.
 */
package com.alretro.ve.agent.remote;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;

import com.alretro.ve.agent.Utils.ConfigSharedPreference;
import com.alretro.ve.agent.Utils.Constant;
import com.alretro.ve.agent.VGInterface;
import com.alretro.ve.agent.home.ui.HomeActivity;
import com.alretro.ve.agent.policy.PolicyParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * VisionGuard Launcher SDK(VGRemote)가 binding 하는 서비스
 */
public class RemoteService extends Service {
	private static final String POLICY_FILE_NAME = "policy.json";

	/**
	 * Every client gets this same binder. Only the policy-save command uses the data argument, and
	 * any command number without a case gets the unknown-command error.
	 */
	private final VGInterface.Stub mBinder = new VGInterface.Stub() {
		@Override
		public String runTask(int command, String data) {
			switch (command) {
				case VGRemote.CMD_VG_PERMISSION:
					return checkPermission();
				case VGRemote.CMD_POLICY_SAVE:
					return savePolicy(data);
				case VGRemote.CMD_POLICY_APPLY:
					return applyPolicy();
				case VGRemote.CMD_VG_RUN:
					Intent intent = new Intent(RemoteService.this, HomeActivity.class);
					// A Service is not an activity context, so Android requires
					// FLAG_ACTIVITY_NEW_TASK here; without it startActivity throws.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return VGRemote.ERROR_SUCC;
				case VGRemote.CMD_VG_SECURITY_THREAT:
					return sendSecurityThreat();
				default:
					return VGRemote.makeErrorMsg(VGRemote.ERROR_COMMAND_UNKNOWN);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The checks run in a fixed order and the first missing grant decides the reply, so a caller
	 * learns of one missing permission per call.
	 */
	private String checkPermission() {
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			return VGRemote.makeErrorMsg(VGRemote.ERROR_SAVE_PERMISSION_NOT_GRANTED);
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			return VGRemote.makeErrorMsg(VGRemote.ERROR_PHONE_PERMISSION_NOT_GRANTED);
		if (!Settings.canDrawOverlays(this))
			return VGRemote.makeErrorMsg(VGRemote.ERROR_OVERLAY_PERMISSION_NOT_GRANTED);
		return VGRemote.ERROR_SUCC;
	}

	private File getPolicyFile() {
		return new File(getFilesDir(), POLICY_FILE_NAME);
	}

	// PolicyParser는 첫 줄만 읽으므로 한 줄로 저장
	private String savePolicy(String data) {
		// FileWriter truncates the file, so each save replaces the previous policy rather than
		// appending to it.
		try (FileWriter writer = new FileWriter(getPolicyFile())) {
			// A pretty-printed JSON body keeps its meaning, because spaces outside strings are
			// plain JSON whitespace.
			writer.write(data.replace('\r', ' ').replace('\n', ' '));
			return VGRemote.ERROR_SUCC;
		} catch (IOException e) {
			e.printStackTrace();
			return VGRemote.makeErrorMsg(VGRemote.ERROR_POLICY_FILE_IO);
		}
	}

	private String applyPolicy() {
		File policyFile = getPolicyFile();
		if (!policyFile.exists())
			return VGRemote.makeErrorMsg(VGRemote.ERROR_POLICY_FILE_NOT_FOUND);

		PolicyParser parser = new PolicyParser(this, policyFile.getPath());
		// parsePolicy runs first. Each following set call then writes one feature's settings into
		// ConfigSharedPreference, in the same sequence PolicyParserTest uses.
		parser.parsePolicy();
		parser.setRootingScanPolicy();
		parser.setRealtimeServicePolicy();
		parser.setAutoUpdatePolicy();
		parser.setReservationUpdatePolicy();
		parser.setReservationScanPolicy();
		parser.setLogLimitPolicy();
		return VGRemote.ERROR_SUCC;
	}

	private String sendSecurityThreat() {
		ArrayList<String> threats = new ArrayList<>();
		// A threat is listed only for a stored ROOTING status or a real-time scan that is off. The
		// broadcast goes out even when the list is empty, so the receiver also hears that nothing
		// is wrong.
		if (ConfigSharedPreference.getInstance().getRootingStatus(this) == Constant.RootingStatus.ROOTING.ordinal())
			threats.add(Constant.LogType.ROOTING.name());
		if (!ConfigSharedPreference.getInstance().getRealTimeScan(this))
			threats.add(Constant.LogType.REALTIME_OFF.name());

		Intent intent = new Intent(VGRemote.SECYRITYACTION);
		intent.putStringArrayListExtra(VGRemote.SECYRITYLIST, threats);
		sendBroadcast(intent);
		return VGRemote.ERROR_SUCC;
	}
}
