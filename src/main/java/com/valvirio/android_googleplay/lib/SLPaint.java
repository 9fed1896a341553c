package com.valvirio.android_googleplay.lib;

import android.graphics.Paint;

/**
	SLPaint

	@note	Paintクラス。

*/
public class SLPaint extends SLObject
{
	/**
		コンストラクタ

		@param	なし。
		@retval	なし。
	*/
	public SLPaint()
	{
		// Field initializers have already run here, so mObj exists. It is reset first so the
		// settings below start from the Paint defaults.
		mObj.reset();
		mObj.setAntiAlias(true);
		// The font is built on this same Paint, so font changes and Paint changes affect one
		// object.
		mpFont = new SLFont(mObj);
		mObj.setStrokeWidth(1.0f);

		// Fills the float buffer from the initial colour, so the buffer matches mColor before any
		// setColor call.
		mColor.conv(mColorBuf);

		// ボールドにする
		get().setFakeBoldText(true);
	}


	/**
		内部Paint取得

		@param	なし。
		@retval	Paint
	*/
	public android.graphics.Paint get()
	{
		// This returns the internal Paint itself. Colour changes made through it do not reach
		// mColor or mColorBuf.
		return mObj;
	}

	/**
		内部SLColor取得

		@param	なし。
		@retval	SLColor
	*/
	public SLColor getColor()
	{
		return mColor;
	}

	/**
		色バッファ取得

		@param	なし。
		@retval	float[]
	*/
	public float[] getColorBuf()
	{
		// This returns the internal array itself. Writing to it does not update mColor or the
		// Paint.
		return mColorBuf;
	}

	/**
		内部SLFont取得

		@param	なし。
		@retval	SLFont
	*/
	public SLFont getFont()
	{
		return mpFont;
	}

	/**
		フォントオフセット取得

		@param	なし。
		@retval	フォントオフセット
	*/
	public float getFontOffset()
	{
		return mpFont.getOffset();
	}

	/**
		線幅取得

		@param	なし。
		@retval	線幅
	*/
	public float getStrokeWidth()
	{
		return mObj.getStrokeWidth();
	}

	/**
		テキストサイズ(フォントサイズ)取得

		@param	なし。
		@retval	フォントサイズ
	*/
	public float getTextSize()
	{
		return mObj.getTextSize();
	}

	/**
		UIフォント取得

		@param	なし。
		@retval	SLFont
	*/
	public SLFont getUIFont()
	{
		return mpFont.getFont();
	}

	/**
		色設定

		@param	c	色
		@retval	true	...	変化あり。
				false	...	変化なし。
	*/
	public boolean setColor(int c)
	{
		// The Paint and the buffer are always rewritten. The result only reports whether the
		// packed colour value differs from before.
		int	old = mColor.color;

		mColor.set(c);
		mColor.conv(mColorBuf);
		// The components are taken back from mColor after set(), so mColor, the buffer and the
		// Paint stay in step.
		mObj.setARGB(mColor.a, mColor.r, mColor.g, mColor.b);

		return (old != mColor.color);
	}

	/**
		色設定

		@param	r	赤(R×8bit)
		@param	g	緑(G×8bit)
		@param	b	青(B×8bit)
		@retval	true	...	変化あり。
				false	...	変化なし。
	*/
	public boolean setColor(int r, int g, int b)
	{
		int old = mColor.color;

		mColor.set(r, g, b);
		mColor.conv(mColorBuf);
		mObj.setARGB(mColor.a, mColor.r, mColor.g, mColor.b);

		return (old != mColor.color);
	}

	/**
		色設定

		@param	a	透過(A×8bit)
		@param	r	赤(R×8bit)
		@param	g	緑(G×8bit)
		@param	b	青(B×8bit)
		@retval	true	...	変化あり。
				false	...	変化なし。
	*/
	public boolean setColor(int a, int r, int g, int b)
	{
		int old = mColor.color;

		mColor.set(a, r, g, b);
		mColor.conv(mColorBuf);
		mObj.setARGB(mColor.a, mColor.r, mColor.g, mColor.b);

		return (old != mColor.color);
	}

	/**
		色設定

		@param	c	色。
		@retval	true	...	変化あり。
				false	...	変化なし。
	*/
	public boolean setColor(SLColor c)
	{
		return setColor(c.color);
	}

	/**
		線幅設定

		@param	w	線幅
		@retval	なし。
	*/
	public void setStrokeWidth(float w)
	{
		mObj.setStrokeWidth(w);
	}

	/**
		テキストサイズ(フォントサイズ)設定

		@param	t	フォントサイズ
		@retval	なし。
	*/
	public void setTextSize(float t)
	{
		mObj.setTextSize(t);
		// Text size is pushed to both the Paint and the font so the two cannot disagree.
		mpFont.setSize(t);
	}

	
	private Paint	mObj = new Paint();			///< Paint
	private SLColor	mColor = new SLColor();		///< SLColor
	private float[] mColorBuf = new float[4];	///< 色バッファ
	private SLFont	mpFont;						///< SLFont
}
