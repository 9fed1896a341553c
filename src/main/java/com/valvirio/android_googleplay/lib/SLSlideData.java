/*
 * Per-touch record for slide detection: recent movement deltas (newest first), a speed and a
 * direction code; CreateArray fills every slot.
 */
package com.valvirio.android_googleplay.lib;

import java.util.ArrayList;

/** スライド判定用データ */
class SLSlideData {
	public ArrayList<SLVec2> pos = new ArrayList<SLVec2>();	//!<直近の移動量(新しい順)
	public float speed;		//!<スライド速度
	public int state;		//!<スライド方向(SLTouchPanel.SLIDE_STATE_*)

	/** 配列として生成 */
	public static SLSlideData[] CreateArray(int num)
	{
		SLSlideData[] p = new SLSlideData[num];
		for (int i = 0; i < num; i++) {
			p[i] = new SLSlideData();
		}
		return p;
	}
}
