package com.alretro.ve.agent;

interface VGInterface {
	String runTask(int command, String data);
}
