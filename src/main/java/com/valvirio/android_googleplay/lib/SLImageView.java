/*
 * Draws a rectangular cut of a bitmap in one of two ways: through SLCanvas, using source and
 * destination rects that calc refreshes, or through SLRender3D in render, using the cut position,
 * view size, draw scale, rotation and cached alpha. The cut is set in pixels or as a cell of an
 * equal grid over the image, and setting the cut size also resizes the view.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Rect;
import android.graphics.RectF;

public class SLImageView extends SLView
{
	//切り抜き関係
	protected SLVec2 mCutPos = new SLVec2();
	protected SLVec2 mCutSize = new SLVec2();
	protected SLBitmap mpImage;

	protected	Rect mSrcRect = new Rect();
	protected	RectF mPosRect = new RectF();
	
	protected int mAlpha;

	//切り抜き分割数
	protected int mCutX;
	protected int mCutY;
	/**
	 * Grid columns, rows and chosen cell used by setCutIndex; the index is -1 until a cell is
	 * chosen.
	 */
	protected int mCutIdx;
	
	
	private void init()
	{
		mCutPos.set(0f,0f);
		mCutSize.set(1f,1f);
		mpImage = null;
		mFlag.on(128);
		
		setAlpha(255);

		mCutX = 1;
		mCutY = 1;
		mCutIdx = -1;
	}
	

	public SLImageView()
	{
		init();
	}

	
	public SLImageView(SLBitmap image)
	{
		init();
		setImage(image);
	}


	public SLImageView(SLBitmap image,float x,float y,float w,float h)
	{
		init();
		setImage(image,x,y,w,h);
	}

	
	@Override
	public void calc()
	{
		super.calc();

		// The source rect truncates the cut to whole pixels, while the destination starts at the
		// origin with the unrounded cut size.
		mSrcRect.top	= (int)mCutPos.y;
		mSrcRect.left	= (int)mCutPos.x;
		mSrcRect.bottom	= (int)(mSrcRect.top + mCutSize.y);
		mSrcRect.right	= (int)(mSrcRect.left + mCutSize.x);
		mPosRect.left	= 0f;
		mPosRect.right	= mCutSize.x;

		mPosRect.top	= 0f;
		mPosRect.bottom	= mCutSize.y;
	}


	@Override
	public void drawSub(SLCanvas canvas)
	{
		if(isUsed())
		{
			canvas.drawBitmap(mpImage.getUIImage(),mSrcRect,mPosRect,mPaint.get());
		}
	}

	
	public int	getCutIndex(){return mCutIdx;}
	public SLVec2	getCutPos(){return new SLVec2(mCutPos);}
	public SLVec2	getCutSize(){return new SLVec2(mCutSize);}
	public boolean isUsed(){return(mpImage != null);}

	
	@Override
	public void render(float x, float y)
	{
		if(mpImage != null)
		{
			// A negative scale mirrors the image, so the origin moves back by size times scale;
			// width 64 with scale -1 shifts x left by 64.
			if(mDrawScale.x < 0f){x += mSize.x * mDrawScale.x;}
			if(mDrawScale.y < 0f){y += mSize.y * mDrawScale.y;}

			SLRender3D.SetColor(255,255,255,mAlpha);
			SLRender3D.SetTransform(mDrawScale.x,mDrawScale.y,mRotate);
			SLRender3D.DrawImage(mpImage,x,y,mCutPos.x,mCutPos.y,mSize.x,mSize.y);
		}
	}
	

	@Override
	public void setAlpha(int alpha)
	{
		super.setAlpha(alpha);
		// Cache the paint's resulting alpha, which render hands to SLRender3D.
		mAlpha = mPaint.getColor().a;
	}

	
	public void setCutData(float x,float y,float w,float h)
	{
		setCutPos(x,y);
		setCutSize(w,h);
	}
	
	
	public void setCutDataIndex(int x,int y,int idx)
	{
		mCutX		= x;
		mCutY		= y;
		
		setCutIndex(idx);
	}

	
	public void setCutIndex(int idx)
	{
		// Needs mpImage set and a nonzero grid. Cells run row by row: a 256x128 image in a 4x2
		// grid with idx 5 gives a 64x64 cut at (64,64).
		mCutIdx = idx;

		{
		float	w = mpImage.getWidth();
		float	h = mpImage.getHeight();

		float	cw = (w / mCutX);
		float	ch = (h / mCutY);
		
		float	cx = (mCutIdx % mCutX) * w / mCutX;
		float	cy = (mCutIdx / mCutX) * h / mCutY;

		setCutData(cx,cy,cw,ch);
		}
	}
	
	
	public void setCutPos(float x,float y)
	{
		if(x != mCutPos.x || y != mCutPos.y)
		{
			mCutPos.set(x,y);
			mFlag.on(32);
			mFlag.on(64);
		}
	}
	
	
	public void setCutSize(float w,float h)
	{
		mCutSize.set(w,h);
		setSize(w,h);
	}
	

	public void setImage(SLBitmap image)
	{
		// A null image leaves the current image and cut unchanged.
		if(image != null)
		{
			setImage(image,0f,0f,image.getWidth(),image.getHeight());
		}
	}

	
	public void setImage(SLBitmap image,float x,float y,float w,float h)
	{
		setCutData(x,y,w,h);
		mpImage = image;
	}
}
