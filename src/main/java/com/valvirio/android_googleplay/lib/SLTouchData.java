/*
 * Holds one touch slot: whether it is pressed, its position and its start time; CreateArray builds
 * one filled slot per index.
 */
package com.valvirio.android_googleplay.lib;

/**
 * AndroidタッチパネルのX、Y座標を格納
 */
class SLTouchData {
	public boolean touch;	//!<タッチ中かどうか
	public SLVec2 pos;		//!<タッチ座標
	public long time;		//!<タッチ開始時刻

	/////////////////////////////////////////////////////////
	//＜関数＞

	public SLTouchData() {
		pos = new SLVec2();
		init();
	}

	/** 配列として生成 */
	public static SLTouchData[]	CreateArray(int num)
	{
		SLTouchData[]	p;

		p = new SLTouchData[num];
		for(int i=0; i<num; i++) {
			p[i] = new SLTouchData();
		}

		return p;
	}

	/** コピー */
	public void		copy(final SLTouchData src)
	{
		touch   = src.touch;
		// Copies values into this slot's own vector rather than sharing the source's vector.
		pos.set(src.pos);
		time    = src.time;
	}

	/** 初期化 */
	public void		init()
	{
		touch   = false;
		pos.set(0,0);
		time    = 0;
	}
};
