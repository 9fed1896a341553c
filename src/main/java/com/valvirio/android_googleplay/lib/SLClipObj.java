/*
 * Keeps up to eight rectangles, each tagged with its own slot number, or with -1 when the slot is
 * free. setRect fills the first free slot and checkRect returns the tag of an exact match.
 */
package com.valvirio.android_googleplay.lib;

class SLClipObj {
	public SLRect[] rect = new SLRect[8];
	public int[] idx = new int[8];
	public SLClipObj() {
		for (int i=0; i<rect.length; i++) {
			rect[i] = new SLRect();
			idx[i] = -1;
		}
	}
	static public SLClipObj[] CreateArray(int num) {
		SLClipObj[] obj = new SLClipObj[num];
		for (int i=0; i<num; i++) {
			obj[i] = new SLClipObj();
		}
		return obj;
	}
	public int checkRect(float x, float y, float w, float h) {
		int result = -1;
		for (int i=0; i<rect.length; i++) {
			if ((idx[i] != -1)&&(rect[i].x == x)&&(rect[i].y == y)&&(rect[i].w == w)&&(rect[i].h == h)) {
				result = idx[i];
				break;
			}
		}
		return result;
	}
	public void clear() {
		for (int i=0; i<rect.length; i++) {
			idx[i] = -1;
		}
	}
	public int setRect(float x, float y, float w, float h) {
		int i;
		int result = -1;
		for (i=0; i<rect.length; i++) {
			if (idx[i] == -1) {
				result = i;
				break;
			}
		}
		// When all eight slots are taken, every slot is freed and the rectangle goes into slot 0,
		// while -1 is still returned.
		if (result == -1) {
			for (i=0; i<rect.length; i++) {
				idx[i] = -1;
			}
			i=0;
		}
		rect[i].set(x, y, w, h);
		idx[i] = i;
		return result;
	}
}
