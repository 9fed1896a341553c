/*
 * Keeps a rectangle's width and height in size; the x and y given to the constructor go to a Pos
 * that stores nothing.
 */
package com.valvirio.android_googleplay.lib;

/** 整数の矩形 */
public class SLCutPos
{
	public static class Pos
	{
		public void set(int x, int y) {}	// 原点は誰も読まない
	}

	public static class Size
	{
		public int w, h;
		public void set(int w, int h) { this.w = w; this.h = h; }
	}

	public Pos pos = new Pos();
	public Size size = new Size();

	public SLCutPos(int x, int y, int w, int h)
	{
		pos.set(x, y);
		size.set(w, h);
	}
}
