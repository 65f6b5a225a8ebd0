package com.alretro.ve.agent.remote;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.alretro.ve.agent.VGInterface;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VisionGuard Launcher SDK 와 연동하기 위한 클래스
 *
 * <pre>
 *      << VisionGuard Launcher SDK 사용 방법 >>
 *
 *      1. VGRemote vgRemote = new VGRemote(this); 로 VGRemote를 생성합니다.
 *      2. vgRemote.VGRunCMD(VGRemote.CMD_VG_PERMISSION); 의 코드로 VGL에 필요한 권한을 받아옵니다.
 *      3. vgRemote.VGRunCMD(VGRemote.CMD_VG_RUN); 의 코드로 VGL를 실행합니다.
 *      4. vgRemote.close();로 VGRemote를 닫습니다.
 * </pre>
 */
public class VGRemote {
	/**
	 * The agent app that this class binds to and launches. checkClientInstalled looks up this
	 * package.
	 */
	private static final String CLIENT_PACKAGENAME = "com.alretro.ve.agent";
	private static final String CLIENT_SERVICE = "com.alretro.ve.agent.remote.RemoteService";
	private static final String CLIENT_MAIN_ACTIVITY = "com.alretro.ve.agent.home.ui.HomeActivity";
	public static final int CMD_VG_PERMISSION = 1;
	public static final int CMD_POLICY_SAVE = 2;
	public static final int CMD_POLICY_APPLY = 3;
	public static final int CMD_VG_RUN = 4;
	public static final int CMD_VG_SECURITY_THREAT = 5;

	/**
	 * Replies are strings: either ERROR_SUCC or a makeErrorMsg result of the form
	 * "-1,<code>|<detail>".
	 */
	public static final String ERROR_SUCC = "0";
	public static final String ERROR_FAIL = "-1";

	/**
	 * Codes are grouped by hundreds: 1xx install, 2xx connection and command, 3xx permissions, 4xx
	 * input and policy file, 5xx policy setting.
	 */
	public static final int ERROR_CLIENT_NOT_INSTALLED = 101;

	public static final int ERROR_CLIENT_NOT_CONNECTABLE = 201;
	public static final int ERROR_CLIENT_CONNECTING = 202;
	public static final int ERROR_COMMAND_UNKNOWN = 203;

	public static final int ERROR_SAVE_PERMISSION_NOT_GRANTED = 301; //저장소 권한 에러
	public static final int ERROR_PHONE_PERMISSION_NOT_GRANTED = 302; //전화 권한 에러
	public static final int ERROR_VG_NOT_RUNNING = 303; // VGL이 실행되지 않은 상태
	public static final int ERROR_OVERLAY_PERMISSION_NOT_GRANTED = 304; //오버레이 권한 에러

	public static final int ERROR_JSONPARSING_FAIL = 401;
	public static final int ERROR_DATA_TYPE_FAIL = 402;
	public static final int ERROR_PARAMETER_UNAVAILABLE = 403;
	public static final int ERROR_POLICY_FILE_NOT_FOUND = 404;
	public static final int ERROR_POLICY_FILE_IO = 405;

	public static final int ERROR_SCAN_REALTIME_POLICY_SETTING_FAIL = 504; // 실시간 검사 설정 실패
	public static final int ERROR_SCAN_RESERVATION_POLICY_SETTING_FAIL = 505; // 예약 검사 설정 실패
	public static final int ERROR_SCAN_ROOTING_POLICY_SETTING_FAIL = 506; // 루팅 검사 설정 실패
	public static final int ERROR_SCAN_RESERVATION_TIME_POLICY_SETTING_FAIL = 507; // 예약 검사 시간 설정 실패

	public static final int ERROR_UPDATE_AUTO_POLICY_SETTING_FAIL = 508; // 자동 업데이트 설정 실패
	public static final int ERROR_UPDATE_RESERVATION_POLICY_SETTING_FAIL = 509; // 예약 업데이트 설정 실패
	public static final int ERROR_UPDATE_RESERVATION_TIME_POLICY_SETTING_FAIL = 510; // 예약 업데이트 시간 설정 실패

	public static final int ERROR_USER_SCAN_REALTIME_POLICY_SETTING_FAIL = 511; // 사용자 실시간 검사 설정 실패
	public static final int ERROR_USER_SCAN_RESERVATION_POLICY_SETTING_FAIL = 512; // 사용자 예약 검사 설정 실패
	public static final int ERROR_USER_SCAN_ROOTING_POLICY_SETTING_FAIL = 513; // 사용자 루팅 검사 설정 실패

	public static final int ERROR_USER_UPDATE_AUTO_POLICY_SETTING_FAIL = 514; // 사용자 자동 업데이트 설정 실패
	public static final int ERROR_USER_UPDATE_RESERVATION_POLICY_SETTING_FAIL = 515; // 사용자 예약 업데이트 설정 실패

	public static final int ERROR_LOG_LIMIT_FAIL = 516;	//로그개수 설정 실패

	private Context mContext;
	private VGInterface vgInterface = null;
	private VGObserver mObserver = null;
	boolean receiverCheck = false;
	public static final String SECYRITYACTION = "SEND_SCURITY_CONTENTS";
	public static final String SECYRITYLIST = "SECYRITYLIST";
	// 에이전트 앱이 가진 signature 권한: 이 권한이 없는 앱이 보낸 BroadCast는 받지 않음
	public static final String SECURITY_PERMISSION = "com.alretro.ve.agent.permission.SEND_SECURITY_CONTENTS";

	/**
	 * VisionGuard Launcher SDK를 AIDL방식으로 연동하기 위한 Constructor
	 */
    public VGRemote(Context context) {
		// This constructor does not bind. The first VGRunCMD starts binding and returns
		// ERROR_CLIENT_CONNECTING.
		this.mContext = context;
	}
	/**
	 * VisionGuard Launcher SDK를 AIDL방식으로 연동하기 위한 Constructor
	 * @param context
	 * @param observer VisionGuard Launcher SDK와 binding 이후 결과를 받기 위한 observer 객체
	 */

	public VGRemote(Context context, VGObserver observer) {
		this.mContext = context;
		this.mObserver = observer;
		// The result is ignored here. Binding completes asynchronously and is reported through
		// onBinded.
		connSetting();
	}
	/**
	 * VisionGuard Launcher SDK와 연결됨과 동시에 BroadCast를 받기 위한  Receiver를 설정하는 함수
	 */
	private int connSetting() {
		// Returns 0 only when already connected or bound; otherwise it returns an error code.
		// Because bindService connects asynchronously, the first call returns
		// ERROR_CLIENT_CONNECTING, and a command must be sent again after onBinded.
		if (vgInterface != null)
			return 0;

		if (!checkClientInstalled()) {
			return VGRemote.ERROR_CLIENT_NOT_INSTALLED;
		}
		// The receiver is registered once per instance, and receiverCheck records this so close
		// can unregister it.
		if (!checkReceiver()) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SECYRITYACTION);
			// The flags overload exists from API 33, and RECEIVER_EXPORTED lets broadcasts from
			// the agent app in. In both branches, only senders holding SECURITY_PERMISSION are
			// delivered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				mContext.registerReceiver(securityContentsReceiver, intentFilter, SECURITY_PERMISSION, null, Context.RECEIVER_EXPORTED);
			else
				mContext.registerReceiver(securityContentsReceiver, intentFilter, SECURITY_PERMISSION, null);
			setReceiverState(true);
		}
		// While binding is pending, the call reports ERROR_CLIENT_CONNECTING instead of binding
		// again.
		if (!needsBind()) {
			return (STATE_BINDING == mBindState) ? VGRemote.ERROR_CLIENT_CONNECTING
					: 0;
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(CLIENT_PACKAGENAME, CLIENT_SERVICE));
		// On failure the state stays NON_BOUND, so the next call tries to bind again.
		if (!mContext.bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE)) {
			return VGRemote.ERROR_CLIENT_NOT_CONNECTABLE;
		}

		setState(STATE_BINDING);
		return VGRemote.ERROR_CLIENT_CONNECTING;
	}

	private boolean checkClientInstalled() {
		try {
			// Only presence matters; NameNotFoundException means the agent is not installed.
			mContext.getPackageManager().getPackageInfo(CLIENT_PACKAGENAME,
					PackageManager.GET_CONFIGURATIONS);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	ServiceConnection mSrvConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// vgInterface is set before the observer runs, so onBinded can already send commands.
			vgInterface = VGInterface.Stub.asInterface(service);
			if (mObserver != null)
				mObserver.onBinded();
			setState(STATE_BINDED);
		}

		public void onServiceDisconnected(ComponentName className) {
			vgInterface = null;
			if (mObserver != null)
				mObserver.onUnbinded();
			// Resetting to NON_BOUND makes the next VGRunCMD bind again.
			setState(STATE_NON_BOUND);
		}
	};

	private static final int STATE_NON_BOUND = 0;
	private static final int STATE_BINDING = 1;
	private static final int STATE_BINDED = 2;
	private int mBindState = STATE_NON_BOUND;

	private boolean needsBind() {
		return (mBindState == STATE_NON_BOUND);
	}

	private synchronized void setState(int state) {
		mBindState = state;
	}

	/**
	 * VG가 Binding된 상태를 해제하고 닫기 위한 함수
	 */
	public void close() {
		try {
			// unbindService throws when the service is not bound. The exception is ignored so
			// close also works on an instance that never bound.
			mContext.unbindService(mSrvConn);
		} catch (Exception e) {
		}
		closeUnRegisterReceiver();
		vgInterface = null;
		setState(STATE_NON_BOUND);
	}

	private BroadcastReceiver securityContentsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mObserver != null)
				mObserver.onRegistedReceiver(intent);
			setReceiverState(true);
		}
	};
	/**
	 * VisionGuard Launcher SDK로부터 BroadCast를 받기 위해 등록한 Receiver를 해제하는 함수
	 */
	public void closeUnRegisterReceiver() {
		// unregisterReceiver throws for a receiver that is not registered, so the flag guards the
		// call.
		if (!checkReceiver())
			return;
		mContext.unregisterReceiver(securityContentsReceiver);
		setReceiverState(false);
	}
	/**
	 * VisionGuard 메시지 전송하는 함수
	 * @param command 전송할 메시지의 상태
	 * @return VisionGuard가 받은 메시지에 출력되는 결과값
	 */
	public String VGRunCMD(final int command) {
		return VGRunCMD(command, null);
	}
	/**
	 * VisionGuard 메시지 전송하는 함수
	 * @param command 전송할 메시지의 상태
	 * @param data 전송할 메시지의 파라메터 값
	 * @return VisionGuard가 받은 메시지에 출력되는 결과값
	 */
	public String VGRunCMD(final int command, String data) {
		// The connection is checked before the command, so an unknown command sent while unbound
		// returns the install or connecting error rather than ERROR_COMMAND_UNKNOWN.
		int returnCode = connSetting();

		if (returnCode != 0) {
			return makeErrorMsg(returnCode);
		}

		returnCode = checkValue(command, data);

		if (returnCode != 0) {
			return makeErrorMsg(returnCode);
		}

		String sendData = "";
		switch (command) {
			case CMD_VG_PERMISSION:
			case CMD_VG_SECURITY_THREAT:
			case CMD_POLICY_APPLY:
				break;
			case CMD_POLICY_SAVE:
				// For CMD_POLICY_SAVE, data is an asset path, and the asset's text is sent rather
				// than the path.
				BufferedInputStream bis = null;
				try {
					AssetManager assetManager = this.mContext.getAssets();
					bis = new BufferedInputStream(assetManager.open(data));
					// available() sizes the buffer. For an empty asset the buffer has length 0,
					// read returns 0 at once, and the call ends with ERROR_DATA_TYPE_FAIL.
					int available = bis.available();
					byte[] buffer = new byte[available];
					int read;
					while ((read = bis.read(buffer, 0, buffer.length)) > 0) {
						sendData = sendData + new String(buffer, 0, read, "utf-8");
					}
					if (sendData == null || sendData.equals("")) {
						return makeErrorMsg(VGRemote.ERROR_DATA_TYPE_FAIL);
					}
					// 정책 파일 내용이 JSON 형식인지 확인
					new JSONObject(sendData);
				} catch (FileNotFoundException e) {
					// This handler must stay before the IOException one, because
					// FileNotFoundException is a subclass of IOException.
					StringWriter error = new StringWriter();
					e.printStackTrace(new PrintWriter(error));
					// The stack trace text becomes the detail after "|".
					return makeErrorMsg(VGRemote.ERROR_POLICY_FILE_NOT_FOUND, error.toString());
				} catch (IOException e) {
					StringWriter error = new StringWriter();
					e.printStackTrace(new PrintWriter(error));
					return makeErrorMsg(VGRemote.ERROR_POLICY_FILE_IO, error.toString());
				} catch (JSONException e) {
					StringWriter error = new StringWriter();
					e.printStackTrace(new PrintWriter(error));
					return makeErrorMsg(VGRemote.ERROR_JSONPARSING_FAIL, error.toString());
				} finally {
					try {
						if (bis != null) {
							bis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case CMD_VG_RUN:
				// On API 29 and above, the home activity is started directly and runTask is never
				// called.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// Device OS is AOS 10 or more
					System.out.println("[VGLauncherSDK] Device OS checked more than AOS10, CMD_VG_RUN commmand replace function operating start.");
					Intent startIntent = new Intent(Intent.ACTION_MAIN);
					startIntent.setComponent(new ComponentName(CLIENT_PACKAGENAME, CLIENT_MAIN_ACTIVITY));
					startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pi = PendingIntent.getActivity(mContext, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					try {
						pi.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
					// A cancelled PendingIntent is only logged, and ERROR_SUCC is still returned.
					return ERROR_SUCC;
				}
				// Below API 29, CMD_VG_RUN goes through runTask with empty data.
				break;
			default:
				return makeErrorMsg(VGRemote.ERROR_COMMAND_UNKNOWN);
		}

		try {
			// Every command except CMD_POLICY_SAVE sends an empty string, never null.
			return vgInterface.runTask(command, sendData);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached only after a RemoteException.
		return makeErrorMsg(VGRemote.ERROR_CLIENT_NOT_CONNECTABLE);
	}

	public static String makeErrorMsg(final int errorCode) {
		return makeErrorMsg(errorCode, null);
	}

	/**
	 * [ERROR]
	 * @param errorCode
	 * 		에러 코드
	 * @param errorMsg
	 *      포함할 에러 메시지
	 */
	public static String makeErrorMsg(final int errorCode, final String errorMsg) {
		// makeErrorMsg(404) gives "-1,404|" and makeErrorMsg(404, "x") gives "-1,404|x". The "|"
		// is always present, even without a detail.
		return (errorMsg == null) ? VGRemote.ERROR_FAIL + "," + errorCode + "|"
				: VGRemote.ERROR_FAIL + "," + errorCode + "|"+ errorMsg;
	}


	public static String makeErrorMsg(final String errorCode) {
		return makeErrorMsg(errorCode, null);
	}

	/**
	 * [ERROR]
	 * @param errorCode
	 * 		에러 코드
	 * @param errorMsg
	 *      포함할 에러 메시지
	 */
	public static String makeErrorMsg(final String errorCode, final String errorMsg) {
		// Same format for an error code that is already a string.
		return null == errorMsg ? VGRemote.ERROR_FAIL + "," + errorCode + "|"
				: VGRemote.ERROR_FAIL + "," + errorCode + "|"+ errorMsg;
	}

	/**
	 * Returns 0 or an error code. Only CMD_POLICY_SAVE needs data, and that data must be non-null
	 * and non-empty.
	 */
	public int checkValue(final int command, final String data) {
		switch (command) {
			case CMD_VG_PERMISSION:
			case CMD_VG_SECURITY_THREAT:
			case CMD_VG_RUN:
			case CMD_POLICY_APPLY:
				return 0;
			case CMD_POLICY_SAVE:
				if (data != null && data.length() != 0)
					return 0;
				return VGRemote.ERROR_PARAMETER_UNAVAILABLE;
			default:
				return VGRemote.ERROR_COMMAND_UNKNOWN;
		}
	}

	private boolean checkReceiver() {
		return receiverCheck;
	}

	private synchronized void setReceiverState(boolean state) {
		receiverCheck = state;
	}
}
