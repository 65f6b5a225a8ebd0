/*
 * Shows the agent's stored protection settings as one plain TextView filled in onCreate from the
 * ConfigSharedPreference singleton. Each flag prints as on or off, and each schedule prints as a
 * day number with a zero-padded time.
 */
package com.alretro.ve.agent.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alretro.ve.agent.Utils.ConfigSharedPreference;

/**
 * Agent 메인 화면: 현재 보호 설정을 보여준다
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConfigSharedPreference config = ConfigSharedPreference.getInstance();
		TextView textView = new TextView(this);
		// The text is built once per onCreate, so a setting changed while the screen is open shows
		// only when the activity is created again.
		textView.setText("Real-time scan: " + onOff(config.getRealTimeScan(this))
				+ "\nRooting scan: " + onOff(config.getRootingScan(this))
				+ "\nAuto update: " + onOff(config.getAutoUpdate(this))
				+ "\nScheduled scan: " + onOff(config.getScheduleScan(this))
				+ " (day " + config.getScheduleScanDay(this) + ", "
				+ time(config.getScheduleScanHour(this), config.getScheduleScanMin(this)) + ")"
				+ "\nScheduled update: " + onOff(config.getScheduleUpdate(this))
				+ " (day " + config.getScheduleUpdateDay(this) + ", "
				+ time(config.getScheduleUpdateHour(this), config.getScheduleUpdateMin(this)) + ")"
				+ "\nLog limit: " + config.getLogLimit(this));
		setContentView(textView);
	}

	private static String onOff(boolean on) {
		return on ? "on" : "off";
	}

	private static String time(int hour, int min) {
		// Each part is padded to at least two digits, so hour 7 and minute 5 give 07:05.
		return String.format("%02d:%02d", hour, min);
	}
}
