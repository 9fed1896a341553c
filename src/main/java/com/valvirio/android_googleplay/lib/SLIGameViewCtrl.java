package com.valvirio.android_googleplay.lib;

/**
 * Declares the setup, per-update and per-frame control hooks that SLGameView implements.
 */
interface SLIGameViewCtrl {
	
	// 更新制御
	public void calc();
	
	// 実行制御
	public void ctrl();
	
	// 初期化
	public void init();
}
