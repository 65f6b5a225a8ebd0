package com.alretro.ve.agent.remote;

import android.content.Intent;

/*
* VisionGuard Launcher SDK를 사용하면서 이벤트 받기 위한 Callback 선언
*/
public interface VGObserver {
	/*
	* VisionGuard Launcher SDK와 binding이 성공했을 때 전달되는 이벤트 
	*/
	public void onBinded();
	/*
	* VisionGuard Launcher SDK와 unbinding 되었을 때 전달되는 이벤트
	*/
	public void onUnbinded();
	/*
	* VisionGuard Launcher SDK로 부터 BroadCast 이벤트를 받았을 때 전달되는 이벤트
	*/
	public void onRegistedReceiver(Intent intent);
}
