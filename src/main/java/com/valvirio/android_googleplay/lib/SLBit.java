/*
 * Holds one int of flags; each method takes a mask, so several bits can be tested or changed at
 * once, and isOn is true when any masked bit is set.
 */
package com.valvirio.android_googleplay.lib;

/** ビットフラグ */
public class SLBit
{
	private int mBit;

	/** 配列として生成 */
	public static SLBit[] CreateArray(int num)
	{
		SLBit[] p = new SLBit[num];
		for (int i = 0; i < num; i++) {
			p[i] = new SLBit();
		}
		return p;
	}

	public void clear() { mBit = 0; }
	public boolean isOff(int mask) { return (mBit & mask) == 0; }
	public boolean isOn(int mask) { return (mBit & mask) != 0; }
	public void off(int mask) { mBit &= ~mask; }
	public void on(int mask) { mBit |= mask; }
	public void set(int bit) { mBit = bit; }
	public void setBool(int mask, boolean flag) { if (flag) on(mask); else off(mask); }
}
