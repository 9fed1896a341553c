/*
 * Draws filled rectangles, lines, images and text through SLRender3D, using one static SLPaint as
 * the current color, line width and text size. The setters and the color and width overloads
 * change that shared paint, so a color passed to one call stays in force for every later call
 * until it is changed again. Each drawing method first refreshes the canvas's cached matrix and
 * adds only its translation to the given coordinates; any scale or rotation in the canvas matrix
 * is not applied.
 */
package com.valvirio.android_googleplay.lib;

public class SLDraw {
	static public SLPaint mPaint = new SLPaint();
	
	static public void DrawFillRect(SLCanvas canvas, float x, float y, float width, float height) {
		// updateValue must come before getX and getY, or they return the translation from the
		// previous refresh.
		canvas.updateValue();
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawFillRect(canvas.getX()+x, canvas.getY()+y, width, height);
	}
	static public void DrawFillRect(SLCanvas canvas, float x, float y, float width, float height, int color) {
		SetColor(color);
		DrawFillRect(canvas, x, y, width, height);
	}
	/**
	 * The line width set here stays in mPaint, though this fill passes only color and position to
	 * SLRender3D.
	 */
	static public void DrawFillRectEx(SLCanvas canvas, float x, float y, float width, float height, float lineWidth) {
		SetLineWidth(lineWidth);
		DrawFillRect(canvas, x, y, width, height);
	}
	static public void DrawFillRectEx(SLCanvas canvas, float x, float y, float width, float height, int color, float lineWidth) {
		SetColor(color);
		DrawFillRectEx(canvas, x, y, width, height, lineWidth);
	}
	static public void DrawImage(SLCanvas canvas, SLBitmap img, float x, float y) {
		canvas.updateValue();
		// Images always go out with opaque white, 0xffffffff, rather than the paint's color;
		// mPaint itself is left unchanged.
		SLRender3D.SetColor(SLColor.RGBA(255, 255, 255, 255));
		SLRender3D.DrawImage(img, canvas.getX()+x, canvas.getY()+y);
	}
	static public void DrawLine(SLCanvas canvas, float x0, float y0, float x1, float y1) {
		canvas.updateValue();
		float dx = canvas.getX();
		float dy = canvas.getY();
		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(dx+x0, dy+y0, dx+x1, dy+y1);
	}
	/**
	 * Sets the shared color first, so this line is drawn with it and it stays the color for later
	 * calls.
	 */
	static public void DrawLine(SLCanvas canvas, float x0, float y0, float x1, float y1, int color) {
		SetColor(color);
		canvas.updateValue();
		float dx = canvas.getX();
		float dy = canvas.getY();
		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(dx+x0, dy+y0, dx+x1, dy+y1);
	}
	static public void DrawLineEx(SLCanvas canvas, float x0, float y0, float x1, float y1, float lineWidth) {
		SetLineWidth(lineWidth);
		canvas.updateValue();
		float dx = canvas.getX();
		float dy = canvas.getY();
		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(dx+x0, dy+y0, dx+x1, dy+y1);
	}
	static public void DrawLineEx(SLCanvas canvas, float x0, float y0, float x1, float y1, int color, float lineWidth) {
		SetColor(color);
		DrawLineEx(canvas, x0, y0, x1, y1, lineWidth);
	}
	static public void DrawRect(SLCanvas canvas, float x, float y, float width, float height) {

	}
	static public void DrawRect(SLCanvas canvas, float x, float y, float width, float height, int color) {
		SetColor(color);
		DrawRect(canvas, x, y, width, height);
	}
	static public void DrawRectEx(SLCanvas canvas, float x, float y, float width, float height, float lineWidth) {
		SetLineWidth(lineWidth);
		DrawRect(canvas, x, y, width, height);
	}
	static public void DrawRectEx(SLCanvas canvas, float x, float y, float width, float height, int color, float lineWidth) {
		SetColor(color);
		DrawRectEx(canvas, x, y, width, height, lineWidth);
	}
	static public void DrawText(SLCanvas canvas, String str, float x, float y) {
		canvas.updateValue();
		// Text size is pushed from mPaint on each call, so SetTextSize affects only text drawn
		// after it.
		SLRender3D.SetTextSize(mPaint.getTextSize());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawText(str, canvas.getX()+x, canvas.getY()+y);
	}
	static public void DrawText(SLCanvas canvas, String str, float x, float y, int color) {
		SetColor(color);
		DrawText(canvas, str, x, y);
	}
	/**
	 * Call before drawing to reset the shared paint to antialiased, black and one unit wide.
	 */
	static public void Initialize() {
		mPaint.get().setAntiAlias(true);
		SetColor(0,0,0);
		SetLineWidth(1f);
	}
	static public void SetColor(int color) {
		mPaint.setColor(color);
	}
	static public void SetColor(int R, int G, int B) {
		mPaint.setColor(R, G, B);
	}
	static public void SetLineWidth(float lineWidth) {
		mPaint.setStrokeWidth(lineWidth);
	}
	static public void SetTextSize(float textSize) {
		mPaint.setTextSize(textSize);
	}
}
