/*
 * Extends the Android Canvas with helpers that take x, y, width and height instead of right and
 * bottom edges, draw text from its top edge instead of its baseline, and copy a sub-rectangle of a
 * bitmap. It also caches the canvas matrix in nine floats so getX and getY can report the current
 * translation, but that cache changes only when updateValue is called.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;

public class SLCanvas extends Canvas {
	private float[]		mValue = new float[9];

	public SLCanvas() {
		super();
	}

	public SLCanvas(Bitmap bitmap) {
		super(bitmap);
	}
	
	public void clear() {
		drawColor(0, PorterDuff.Mode.CLEAR);
	}
	public void clear(int x, int y, int width, int height) {
		save();
		super.clipRect(x, y, x+width, y+height);
		drawColor(0, PorterDuff.Mode.CLEAR);
		restore();
	}
	/**
	 * Overrides Canvas.clipRect with four floats, so every float call on this canvas, drawImage
	 * included, reads the last two values as width and height.
	 */
	public boolean clipRect(float x, float y, float width, float height) {
		return super.clipRect(x, y, x+width, y+height);
	}
	/**
	 * Intersects the clip with four strips (left, top, right and bottom) that cover 0,0 to 320,480
	 * around the given rectangle, so the rectangle itself is clipped out.
	 */
	public void clipRectEx(float x, float y, float width, float height) {
		Path p=new Path();
		p.moveTo(0, 0);p.lineTo(x, 0);p.lineTo(x, y+height);p.lineTo(0, y+height);
		p.moveTo(x, 0);p.lineTo(x, y);p.lineTo(320, y);p.lineTo(320, 0);
        p.moveTo(x+width, y);p.lineTo(320, y);p.lineTo(320, 480);p.lineTo(x+width, 480);
        p.moveTo(0, y+height);p.lineTo(x+width, y+height);p.lineTo(x+width, 480);p.lineTo(0, 480);
        clipPath(p);
	}
	public void clipRectEx(SLVec2[] vtx, int cnt) {
		Path p=new Path();
		p.moveTo(vtx[0].x, vtx[0].y);
		for (int i=1; i<cnt; i++) {
			p.lineTo(vtx[i].x, vtx[i].y);
		}
		clipPath(p);
	}
	public void drawFillRect(float x, float y, float w, float h, Paint paint) {
		paint.setStyle(Style.FILL_AND_STROKE);
		drawRect(x, y, x+w, y+h, paint);
	}
	public void drawImage(Bitmap bitmap, float dx, float dy, float sx, float sy, float sw, float sh, Paint paint) {
			save();
			// Example: dx=10, dy=20, sx=32, sy=0, sw=sh=16 clips to 10..26 by 20..36 and
			// translates by -22,20, so bitmap pixel 32,0 lands on 10,20.
			clipRect(dx, dy, sw, sh);
			translate(dx-sx, dy-sy);
			super.drawBitmap(bitmap, 0, 0, paint);
			restore();
	}
    public void drawImage(Bitmap bitmap, float left, float top, Paint paint) {
		super.drawBitmap(bitmap, left, top, paint);
    }
    public void drawImage(Bitmap bitmap, int _blank_, Paint paint) {
		super.drawBitmap(bitmap, 0, 0, paint);
    }
    public void drawImage(Bitmap bitmap, Paint paint) {
		super.drawBitmap(bitmap, 0, 0, paint);
    }
    public void drawText(String text, float x, float y, Paint paint) {
    	paint.setTextAlign(Align.LEFT);
    	paint.setStyle(Style.FILL_AND_STROKE);
		// Overrides Canvas.drawText, so y is the top of the text and adding the negative ascent
		// reaches the baseline; the caller's paint keeps the new alignment and style.
		super.drawText(text, x, y+(-paint.getFontMetrics().ascent), paint);
    }
    public void drawTextEx(String text, float x, float y, Paint paint, float spacing)
    {
    	float l = paint.getTextSize() + spacing;
    	for (int i=0; i<text.length(); i++)
    	{
    		String s = text.substring(i, i+1);
    		float sw = paint.measureText(s);
    		float dx = (l - sw) / 2f;
			drawText(s, x, y, paint);
			x += l;
    	}
    }
    /**
     * Reads the cached matrix, so call updateValue after any translate, save or restore before
     * relying on it.
     */
    public float getX() {
    	return mValue[Matrix.MTRANS_X];
    }
    public float getY() {
    	return mValue[Matrix.MTRANS_Y];
    }
    public void setContext(Bitmap bitmap) {
    	setBitmap(bitmap);
    }
    public void updateValue() {
    	getMatrix().getValues(mValue);
    }
}
