/*
 * Packs and unpacks 8-bit red, green, blue and alpha channels into one int laid out as RRGGBBAA,
 * with red in the top byte and alpha in the bottom. Both the channels and the packed value are
 * kept in public fields.
 */
package com.valvirio.android_googleplay.lib;

public class SLColor {

	public static final int COLOR_WHITE = 0xffffffff;
	public static final int COLOR_BLACK = 0x000000ff;
	public static final int COLOR_RED = 0xff0000ff;
	public static final int COLOR_GREEN = 0x00ff00ff;
	public static final int COLOR_BLUE = 0x0000ffff;

	public int a,r,g,b;
	public int color;
	
	/**
	 * Starts as opaque black, since the three-value set adds alpha 255.
	 */
	public SLColor() {
		set(0, 0, 0);
	}
	public SLColor(int c) {
		set(c);
	}
	public SLColor(int R, int G, int B) {
		set(R, G, B);
	}
	public SLColor(int R, int G, int B, int A) {
		set(R, G, B, A);
	}
	static public SLColor[] CreateArray(int num) {
		SLColor[] color = new SLColor[num];
		for(int i=0; i<num; i++) {
			color[i] = new SLColor();
		}
		return color;
	}
	static public int RGB(int R, int G, int B) {
		int c;
		// Each channel is masked to its low byte before shifting, e.g. RGB(255,128,0) gives
		// 0xff8000ff.
		c  = ((R&0xff)<<24);
		c |= ((G&0xff)<<16);
		c |= ((B&0xff)<< 8);
		c |= 0xff;
		return c;
	}
	static public int RGBA(int R, int G, int B, int A) {
		int c;
		c  = ((R&0xff)<<24);
		c |= ((G&0xff)<<16);
		c |= ((B&0xff)<< 8);
		c |= (A&0xff);
		return c;
	}
	public void conv(byte[] c) {
		c[0] = (byte)(r & 0xff);
		c[1] = (byte)(g & 0xff);
		c[2] = (byte)(b & 0xff);
		c[3] = (byte)(a & 0xff);
	}
	/**
	 * Scales each channel to 0..1 in r, g, b, a order; c needs at least four entries.
	 */
	public void conv(float[] c) {
		c[0] = r / 255.0f;
		c[1] = g / 255.0f;
		c[2] = b / 255.0f;
		c[3] = a / 255.0f;
	}
	public void set(int c) {
		r = (c >> 24) & 0xff;
		g = (c >> 16) & 0xff;
		b = (c >>  8) & 0xff;
		a = c & 0xff;
		color = c;
	}
	public void set(int R, int G, int B) {
        set(R,G,B,255);
	}
	public void set(int R, int G, int B, int A) {
		r = R & 0xff;
		g = G & 0xff;
		b = B & 0xff;
		a = A & 0xff;
		color = RGBA(R, G, B, A);
	}
}
