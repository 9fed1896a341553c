/*
 * Mutable 2D float vector: Sub returns a new object, while add, sub and set change this one in
 * place.
 */
package com.valvirio.android_googleplay.lib;

/** 2Dベクトル */
public class SLVec2
{
	public float x;
	public float y;

	public SLVec2() {}
	/**
	 * Copies the values of v, so later changes to v do not affect this vector.
	 */
	public SLVec2(SLVec2 v) { set(v); }
	public SLVec2(float x, float y) { set(x, y); }

	/** 配列として生成 */
	public static SLVec2[] CreateArray(int num)
	{
		SLVec2[] p = new SLVec2[num];
		for (int i = 0; i < num; i++) {
			p[i] = new SLVec2();
		}
		return p;
	}

	/** a - b */
	public static SLVec2 Sub(SLVec2 a, SLVec2 b) { return new SLVec2(a.x - b.x, a.y - b.y); }

	public void add(SLVec2 v) { x += v.x; y += v.y; }
	public void set(SLVec2 v) { x = v.x; y = v.y; }
	public void set(float x, float y) { this.x = x; this.y = y; }
	public void sub(SLVec2 v) { x -= v.x; y -= v.y; }
}
