/*
 * Draws a string once into a bitmap at the fixed mFontSize, uploads it as a texture, and queues a
 * draw command scaled by the paint's text size over mFontSize. Textures are cached under a key of
 * colour, scaled letter spacing and text. The map is access-ordered, so once it holds more than
 * CACHE_MAX entries the least recently drawn one is released. Draw commands come from a ring of
 * STACK_MAX reused SLStackObj, so each slot is overwritten 256 draws later.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
	SLTextContext

	@note	文字列を fontSize px で Bitmap に描いてテクスチャにし、描画時の文字サイズに拡縮して SLRender3D に積む。
			作ったテクスチャは文字列・色・文字間ごとに CACHE_MAX 個まで使い回す。
*/
public class SLTextContext extends SLObject
{
	private static final int CACHE_MAX = 128;
	private static final int STACK_MAX = 256;

	private int				mFontSize;								///< テクスチャに描く文字サイズ(px)
	private Paint			mPaint = new Paint();					///< 描画用
	private SLStackObj[]	mStack = SLStackObj.CreateArray(STACK_MAX);	///< 描画コマンド
	private int				mStackIdx;
	/**
	 * The third argument true selects access order, so get() moves a hit to the end.
	 * removeEldestEntry runs after each put and releases the evicted texture before the entry is
	 * dropped.
	 */
	private LinkedHashMap<String, SLBitmap> mCache = new LinkedHashMap<String, SLBitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SLBitmap> e)
		{
			if (size() > CACHE_MAX) {
				e.getValue().release();
				return true;
			}
			return false;
		}
	};

	public SLTextContext(int fontSize)
	{
		mFontSize = fontSize;
	}

	/** 文字列を描く(x, y は左上) */
	public void drawString(String str, float x, float y, SLPaint paint)
	{
		drawString(str, x, y, false, 0, paint);
	}

	/**
		文字列を描く

		@param	charOfs	true のとき一文字ずつ ofs ずらして描く
		@param	ofs		文字間の追加幅
	*/
	public void drawString(String str, float x, float y, boolean charOfs, float ofs, SLPaint paint)
	{
		float size = paint.getTextSize();
		if (str.length() == 0 || size <= 0) {
			return;
		}
		// For example, a paint size of 24 with mFontSize 48 gives a scale of 0.5.
		float scale = size / mFontSize;
		if (!charOfs) {
			ofs = 0;
		}
		SLColor c = paint.getColor();
		// The spacing is stored in texture pixels, because the bitmap is drawn at mFontSize: an
		// ofs of 2 at scale 0.5 becomes 4.
		String key = c.color + "," + ofs / scale + "," + str;
		SLBitmap bmp = mCache.get(key);
		if (bmp == null) {
			bmp = createText(str, ofs / scale, paint.get(), Color.rgb(c.r, c.g, c.b));
			mCache.put(key, bmp);
		}

		SLStackObj stack = mStack[mStackIdx];
		// The index wraps from 255 back to 0.
		mStackIdx = (mStackIdx + 1) % STACK_MAX;
		stack.init();
		SLRender3D.SetTextStack(stack, bmp, x, y, 0, 0, bmp.getWidth(), bmp.getHeight());
		// fd[4] and fd[5] are the x and y scale, so this shrinks or grows the mFontSize bitmap to
		// the requested size.
		stack.fd[4] *= scale;
		stack.fd[5] *= scale;
		SLRender3D.AddStack(stack);
	}

	@Override
	public void release()
	{
		// clear() does not call removeEldestEntry, so every cached texture is released here first.
		for (SLBitmap b : mCache.values()) {
			b.release();
		}
		mCache.clear();
		super.release();
	}


	/** 文字列のテクスチャを作る */
	private SLBitmap createText(String str, float ofs, Paint src, int color)
	{
		mPaint.set(src);
		mPaint.setTextSize(mFontSize);
		mPaint.setColor(color);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// For example, a measured width of 100 with an ofs of -2 over 5 characters gives 90.
		float w = mPaint.measureText(str) + ofs * str.length();
		// a negative char offset (CTextView: digit width - font size) can exceed a narrow font's width
		Bitmap b = Bitmap.createBitmap(Math.max(1, (int)Math.ceil(w) + 1), (int)Math.ceil(fm.descent - fm.ascent) + 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		if (ofs == 0) {
			// The ascent is negative, so putting the baseline at -ascent places the top of the
			// glyphs at row 0.
			canvas.drawText(str, 0, -fm.ascent, mPaint);
		} else {
			float cx = 0;
			for (int i = 0; i < str.length(); i++) {
				String ch = str.substring(i, i + 1);
				canvas.drawText(ch, cx, -fm.ascent, mPaint);
				// Each character advances by its own width plus the extra spacing.
				cx += mPaint.measureText(ch) + ofs;
			}
		}
		SLBitmap bmp = new SLBitmap();
		bmp.create(b);
		// The texture is built from the bitmap before its CPU-side buffer is dropped.
		bmp.genTexture();
		bmp.releaseBuffer();
		return bmp;
	}
}
