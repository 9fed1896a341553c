package com.valvirio.android_googleplay.lib;

public class SLRectView extends SLView
{
	/**
		コンストラクタ

		@param	nw	幅
		@param	nh	高さ
		@param	nc	色
		@retval	なし。
	*/
	public SLRectView(float nw, float nh, int nc)
	{
		// This constructor places the view at the origin.
		super(0.0f, 0.0f, nw, nh);
		setColor(nc);
	}

	/**
		コンストラクタ

		@param	nx	Ｘ座標
		@param	ny	Ｙ座標
		@param	nw	幅
		@param	nh	高さ
		@param	nc	色
		@retval	なし。
	*/
	public SLRectView(float nx, float ny, float nw, float nh, int nc)
	{
		super(nx, ny, nw, nh);
		setColor(nc);
	}
	

	/**
		描画サブ関数

		@param	c	キャンバス
		@retval	なし。
	*/
	@Override
	protected void drawSub(SLCanvas c)
	{
		// Fills from the local origin at the unscaled size. The view position is not added here.
		c.drawFillRect(0.0f, 0.0f, mSize.x, mSize.y, mPaint.get());
	}

	/**
		描画関数(3D)

		@param	x	描画Ｘ座標
		@param	y	描画Ｙ座標
		@retval	なし。
	*/
	@Override
	public void render(float x, float y)
	{
		SLRender3D.InitTransform();

		// Only the size is scaled by mDrawScale. x and y are used as given.
		SLRender3D.DrawFillRect(x, y, (mSize.x * mDrawScale.x), (mSize.y * mDrawScale.y), getColor());
	}
	
}
