/*
 * Per-touch record for tap detection: the last press and release times in ms and a consecutive tap
 * count; CreateArray leaves no element null.
 */
package com.valvirio.android_googleplay.lib;

/** タップ判定用データ */
class SLTapData {
	public long touchTime;		//!<最後に押した時刻(ms)
	public long releaseTime;	//!<最後に離した時刻(ms)
	public int tapCnt;			//!<連続タップ回数

	/** 配列として生成 */
	public static SLTapData[] CreateArray(int num)
	{
		SLTapData[] p = new SLTapData[num];
		for (int i = 0; i < num; i++) {
			p[i] = new SLTapData();
		}
		return p;
	}
}
