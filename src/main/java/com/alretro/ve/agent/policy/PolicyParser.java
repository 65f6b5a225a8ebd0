/*
 * Loads a policy stored as one line of JSON from a file and copies its settings into the
 * ConfigSharedPreference singleton. parsePolicy must run first, because it caches the parsed
 * object that every set...Policy method reads and returns early without. For the rooting,
 * realtime, auto-update and both reservation features, a setter reads a user-option int and a type
 * int. A nonzero type turns the feature on and zero turns it off. The matching Enable preference
 * is written true before the value, then written false again only when the user-option is 0. Read
 * and parse errors are printed and swallowed, so callers see only a null result or preferences
 * left as they were.
 */
package com.alretro.ve.agent.policy;

import android.content.Context;

import com.alretro.ve.agent.Utils.ConfigSharedPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one path and at most one parsed policy per instance; the usual sequence is construct,
 * parsePolicy, then any of the setters, which call different preference setters and so do not
 * depend on each other's order.
 */
public class PolicyParser {

	private String mPolicyFilePath;
	private Context mContext;
	/**
	 * Written only by parsePolicy, and kept across calls, so a failed later parse leaves the
	 * earlier object in place.
	 */
	private JSONObject mPolicyObject;

	public PolicyParser(Context context, String filePath) {
		mContext = context;
		mPolicyFilePath = filePath;
	}

	public JSONObject parsePolicy() {
		// A null or empty path returns null at once without touching mPolicyObject, which stays
		// null if never parsed.
		if (mPolicyFilePath == null || mPolicyFilePath.equals(""))
			return null;

		BufferedReader br = null;
		try {
			// Only the first line is read, so pretty-printed JSON whose first line is just "{"
			// fails to parse and leaves mPolicyObject unchanged.
			br = new BufferedReader(new FileReader(new File(mPolicyFilePath)));
			String txt = br.readLine();

			System.err.println("policy : [" + txt + "]");

			// An empty file makes readLine return null, so no new object is built and the previous
			// value is returned.
			if (txt != null)
				mPolicyObject = new JSONObject(txt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught error, so the reader is closed whichever way the
			// try block ends.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null if nothing was ever parsed, otherwise the latest successfully parsed object, which
		// may be from an earlier call.
		return mPolicyObject;
	}

	public void setRootingScanPolicy() {
		if (mPolicyObject == null)
			return;

		try {
			// Both keys are read before any write, so a missing or non-numeric key throws
			// JSONException and leaves all rooting preferences unchanged.
			int isUserAvailable = mPolicyObject.getInt("rootingUserOpt");
			int isEnableRootingScan = mPolicyObject.getInt("rootingType");
			// If the singleton is null, nothing is written and no error is reported.
			if(ConfigSharedPreference.getInstance() != null) {
				// Example: rootingUserOpt 0 and rootingType 1 write enable true, scan true, enable
				// false, ending with scan on and enable off; rootingUserOpt 1 and rootingType 0
				// end with scan off and enable on.
				if (isUserAvailable == 0) {
					// Only exactly 0 means off; any other value, such as 2 or -1, turns the scan
					// on.
					if (isEnableRootingScan == 0) {
						ConfigSharedPreference.getInstance().setRootingScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRootingScan(mContext, false);
						ConfigSharedPreference.getInstance().setRootingScanEnable(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setRootingScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRootingScan(mContext, true);
						ConfigSharedPreference.getInstance().setRootingScanEnable(mContext, false);
					}
				} else {
					if (isEnableRootingScan == 0) {
						ConfigSharedPreference.getInstance().setRootingScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRootingScan(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setRootingScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRootingScan(mContext, true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setRealtimeServicePolicy() {
		if (mPolicyObject == null)
			return;

		try {
			// Same read-then-write pattern as the rooting setter, driven by realtimeUserOpt and
			// realtimeType.
			int isUserAvailable = mPolicyObject.getInt("realtimeUserOpt");
			int isEnableRealtimeService = mPolicyObject.getInt("realtimeType");
			if(ConfigSharedPreference.getInstance() != null) {
				if (isUserAvailable == 0) {
					if (isEnableRealtimeService == 0) {
						ConfigSharedPreference.getInstance().setRealTimeScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRealTimeScan(mContext, false);
						ConfigSharedPreference.getInstance().setRealTimeScanEnable(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setRealTimeScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRealTimeScan(mContext, true);
						ConfigSharedPreference.getInstance().setRealTimeScanEnable(mContext, false);
					}
				} else {
					if (isEnableRealtimeService == 0) {
						ConfigSharedPreference.getInstance().setRealTimeScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRealTimeScan(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setRealTimeScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setRealTimeScan(mContext, true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setAutoUpdatePolicy() {
		if (mPolicyObject == null)
			return;

		try {
			// Same pattern as the rooting setter, driven by autoUpdateUserOpt and autoUpdateType.
			int isUserAvailable = mPolicyObject.getInt("autoUpdateUserOpt");
			int isEnableAutoUpdate = mPolicyObject.getInt("autoUpdateType");
			if(ConfigSharedPreference.getInstance() != null) {
				if (isUserAvailable == 0) {
					if (isEnableAutoUpdate == 0) {
						ConfigSharedPreference.getInstance().setAutoUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setAutoUpdate(mContext, false);
						ConfigSharedPreference.getInstance().setAutoUpdateEnable(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setAutoUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setAutoUpdate(mContext, true);
						ConfigSharedPreference.getInstance().setAutoUpdateEnable(mContext, false);
					}
				} else {
					if (isEnableAutoUpdate == 0) {
						ConfigSharedPreference.getInstance().setAutoUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setAutoUpdate(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setAutoUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setAutoUpdate(mContext, true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setReservationUpdatePolicy() {
		if (mPolicyObject == null)
			return;

		try {
			int isUserAvailable = mPolicyObject.getInt("reservationUpdateUserOpt");
			int isEnableReservationUpdate = mPolicyObject.getInt("reservationUpdateType");
			int reservationDayBit = mPolicyObject.getInt("reservationUpdateDay");

			// Expects "H:M" text: for "07:30", indexOf gives 2, so substring(0,2) "07" becomes 7
			// and substring(3,5) "30" becomes 30. With no colon, substring(0,-1) throws
			// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. The
			// JSONException catch handles neither, so they reach the caller. This parsing runs
			// even when the type is 0.
			String reservationTime = mPolicyObject.getString("reservationUpdateTime");
			int reservationHour = Integer.parseInt(reservationTime.substring(0, reservationTime.indexOf(":")));
			int reservationMinute = Integer.parseInt(reservationTime.substring(reservationTime.indexOf(":") + 1, reservationTime.length()));
			if(ConfigSharedPreference.getInstance() != null) {
				if (isUserAvailable == 0) {
					// Day, hour and minute are written only when the type is nonzero; turning the
					// feature off leaves the stored schedule as it was.
					if (isEnableReservationUpdate == 0) {
						ConfigSharedPreference.getInstance().setScheduleUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleUpdate(mContext, false);
						ConfigSharedPreference.getInstance().setScheduleUpdateEnable(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setScheduleUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleUpdate(mContext, true);

						// The day value and the parsed hour and minute are stored as given, with
						// no range check, so "25:99" stores 25 and 99.
						ConfigSharedPreference.getInstance().setScheduleUpdateDay(mContext, reservationDayBit);
						ConfigSharedPreference.getInstance().setScheduleUpdateHour(mContext, reservationHour);
						ConfigSharedPreference.getInstance().setScheduleUpdateMin(mContext, reservationMinute);
						ConfigSharedPreference.getInstance().setScheduleUpdateEnable(mContext, false);
					}
				} else {
					if (isEnableReservationUpdate == 0) {
						ConfigSharedPreference.getInstance().setScheduleUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleUpdate(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setScheduleUpdateEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleUpdate(mContext, true);

						ConfigSharedPreference.getInstance().setScheduleUpdateDay(mContext, reservationDayBit);
						ConfigSharedPreference.getInstance().setScheduleUpdateHour(mContext, reservationHour);
						ConfigSharedPreference.getInstance().setScheduleUpdateMin(mContext, reservationMinute);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setReservationScanPolicy() {
		if (mPolicyObject == null)
			return;

		try {
			// Mirrors setReservationUpdatePolicy using the reservationUserOpt, reservationType,
			// reservationDay and reservationTime keys, including the same "H:M" parsing and
			// uncaught errors.
			int isUserAvailable = mPolicyObject.getInt("reservationUserOpt");
			int isEnableReservationScan = mPolicyObject.getInt("reservationType");
			int reservationDayBit = mPolicyObject.getInt("reservationDay");

			String reservationTime = mPolicyObject.getString("reservationTime");
			int reservationHour = Integer.parseInt(reservationTime.substring(0, reservationTime.indexOf(":")));
			int reservationMinute = Integer.parseInt(reservationTime.substring(reservationTime.indexOf(":") + 1, reservationTime.length()));
			if(ConfigSharedPreference.getInstance() != null) {
				if (isUserAvailable == 0) {
					if (isEnableReservationScan == 0) {
						ConfigSharedPreference.getInstance().setScheduleScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleScan(mContext, false);
						ConfigSharedPreference.getInstance().setScheduleScanEnable(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setScheduleScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleScan(mContext, true);

						// Written only when the type is nonzero; a zero type keeps the previously
						// stored day and time.
						ConfigSharedPreference.getInstance().setScheduleScanDay(mContext, reservationDayBit);
						ConfigSharedPreference.getInstance().setScheduleScanHour(mContext, reservationHour);
						ConfigSharedPreference.getInstance().setScheduleScanMin(mContext, reservationMinute);
						ConfigSharedPreference.getInstance().setScheduleScanEnable(mContext, false);
					}
				} else {
					if (isEnableReservationScan == 0) {
						ConfigSharedPreference.getInstance().setScheduleScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleScan(mContext, false);
					} else {
						ConfigSharedPreference.getInstance().setScheduleScanEnable(mContext, true);
						ConfigSharedPreference.getInstance().setScheduleScan(mContext, true);

						ConfigSharedPreference.getInstance().setScheduleScanDay(mContext, reservationDayBit);
						ConfigSharedPreference.getInstance().setScheduleScanHour(mContext, reservationHour);
						ConfigSharedPreference.getInstance().setScheduleScanMin(mContext, reservationMinute);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLogLimitPolicy() {
		if (mPolicyObject == null)
			return;

		try {
			int logLimit = mPolicyObject.getInt("logLimit");
			// Negative values are replaced, so -5 stores 100, while 0 and positive values such as
			// 250 are stored unchanged.
			if(logLimit < 0) {
				logLimit = 100; //default set to 100
			}
			ConfigSharedPreference.getInstance().setLogLimit(mContext, logLimit);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
}
