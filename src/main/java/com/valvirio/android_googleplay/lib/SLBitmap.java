/*
 * Keeps an image's pixels on the CPU side, either a decoded Bitmap or palette indices plus a
 * 256-entry RGBA palette, until genTexture() converts them to RGBA and uploads them into a GL
 * texture padded to power-of-two sizes. A render buffer instead gets an empty texture, a 16-bit
 * depth renderbuffer and a framebuffer joining them. GL calls need the current GL context;
 * release() deletes the GL objects and drops all pixel data.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
	SLBitmap

	@note	画像とその GL テクスチャ(大きさは2のべき乗)。PNG などは BitmapFactory で読む。
			mTexType 1 は 8bit パレット形式(パレットは RGBA 各1バイト)。
*/
public class SLBitmap extends SLObject
{
	protected int		mTexType;		///< 0 RGBA / 1 8bitパレット
	protected int		mWidth;			///< 画像幅
	protected int		mHeight;		///< 画像高さ
	protected int		mTexWidth;		///< テクスチャ幅
	protected int		mTexHeight;		///< テクスチャ高さ
	protected byte[]	mPalette;		///< パレット(256色 x RGBA)
	protected byte[]	mPaletteData;	///< パレット番号
	protected byte[]	mData;			///< ファイルデータ
	protected Bitmap	mBmp;			///< Canvas 描画用

	private Bitmap		mSrc;			///< 読み込んだ画素(releaseBuffer まで)
	private int			mTexName;		///< テクスチャ
	private int			mFrameBuffer;	///< フレームバッファ(レンダーバッファのとき)
	private int			mDepthBuffer;	///< 深度バッファ(レンダーバッファのとき)
	private boolean		mRender;		///< レンダーバッファかどうか
	private boolean		mNearest;		///< 拡大をニアレストに
	private boolean		mNearestMin;	///< 縮小をニアレストに

	public SLBitmap() {}

	/** 描画先テクスチャ(FBO)を作る。genTexture() で GL 側を作成 */
	public static SLBitmap CreateRenderBuffer(int w, int h)
	{
		SLBitmap bmp = new SLBitmap();
		bmp.setSize(w, h);
		bmp.mRender = true;
		return bmp;
	}

	/** 画像ファイルデータから */
	public boolean create(byte[] data)
	{
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		return (b != null) && create(b);
	}

	/** raw リソースから */
	public boolean create(int rid)
	{
		// Reads the raw resource once to learn its length and again to get the bytes; a failed
		// read yields an unused SLBinary and so false.
		SLBinary bin = SLFile.GetResData(rid, 0, SLFile.GetResSize(rid));
		return bin.isUsed() && create(bin.getBuffer());
	}

	/** 空の画像(palette のときパレットも用意) */
	public boolean create(int type, int w, int h, boolean palette)
	{
		mTexType = type;
		setSize(w, h);
		if (palette) {
			mPalette = new byte[256 * 4];
			// One palette index per image pixel, row by row with stride w; pixels() looks each one
			// up as four bytes in mPalette.
			mPaletteData = new byte[w * h];
		}
		return true;
	}

	/** Bitmap から(SLTextContext 用) */
	boolean create(Bitmap b)
	{
		mTexType = 0;
		mSrc = b;
		setSize(b.getWidth(), b.getHeight());
		return true;
	}

	/** Canvas 描画用 Bitmap */
	public Bitmap createUIImage()
	{
		if (mBmp == null) {
			// The Canvas bitmap is the same object as the decoded pixels, so it stays alive after
			// releaseBuffer() until releaseContext().
			mBmp = mSrc;
		}
		return mBmp;
	}

	/** GL テクスチャを作って画素を送る */
	public void genTexture()
	{
		int[] id = new int[1];
		if (mTexName == 0) {
			GLES20.glGenTextures(1, id, 0);
			mTexName = id[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		setFilter();
		// For a render buffer, or after releaseBuffer(), pixels() is null, so GL only allocates
		// the texture storage.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mTexWidth, mTexHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels());

		if (mRender && mFrameBuffer == 0) {
			GLES20.glGenFramebuffers(1, id, 0);
			mFrameBuffer = id[0];
			GLES20.glGenRenderbuffers(1, id, 0);
			mDepthBuffer = id[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBuffer);
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mTexWidth, mTexHeight);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexName, 0);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mDepthBuffer);
			// Binding 0 restores the default framebuffer so later drawing is not sent here.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}
	}

	public int getFrameBuffer() { return mFrameBuffer; }
	public int getHeight() { return mHeight; }
	public int getTexHeight() { return mTexHeight; }
	public int getTexName() { return mTexName; }
	public int getTexWidth() { return mTexWidth; }
	public Bitmap getUIImage() { return mBmp; }
	public int getWidth() { return mWidth; }

	/** 画素データを解放(テクスチャは残る) */
	public void releaseBuffer()
	{
		mSrc = null;
		mPaletteData = null;
		mData = null;
	}

	/** Canvas 描画用 Bitmap を解放 */
	public void releaseContext() { mBmp = null; }

	@Override
	public void release()
	{
		int[] id = new int[1];
		if (mTexName != 0) {
			id[0] = mTexName;
			GLES20.glDeleteTextures(1, id, 0);
		}
		if (mFrameBuffer != 0) {
			id[0] = mFrameBuffer;
			GLES20.glDeleteFramebuffers(1, id, 0);
			id[0] = mDepthBuffer;
			GLES20.glDeleteRenderbuffers(1, id, 0);
		}
		// Zeroed names let genTexture() create new GL objects if it is called again.
		mTexName = mFrameBuffer = mDepthBuffer = 0;
		releaseBuffer();
		releaseContext();
		mPalette = null;
		super.release();
	}

	/** 拡大をニアレストにするか */
	public void setNearest(boolean flag)
	{
		mNearest = flag;
		updateFilter();
	}

	/** 縮小をニアレストにするか */
	public void setNearestMin(boolean flag)
	{
		mNearestMin = flag;
		updateFilter();
	}

	/** 画素(パレット)を送り直す */
	public void updateTexture()
	{
		ByteBuffer buf = pixels();
		// Does nothing before genTexture() or once the pixel data has been released.
		if (mTexName != 0 && buf != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mTexWidth, mTexHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
		}
	}


	/** テクスチャ用 RGBA 画素(画素がないとき null) */
	private ByteBuffer pixels()
	{
		if ((mTexType == 1) ? (mPaletteData == null) : (mSrc == null)) {
			return null;
		}
		// Direct buffers start zeroed, so the padding right of mWidth and below mHeight stays
		// transparent black; e.g. a 100x60 image fills 100 of 128 texels in each of the first 60
		// of 64 rows.
		ByteBuffer buf = ByteBuffer.allocateDirect(mTexWidth * mTexHeight * 4);
		int[] row = new int[mWidth];
		for (int y = 0; y < mHeight; y++) {
			buf.position(y * mTexWidth * 4);
			if (mTexType == 1) {
				for (int x = 0; x < mWidth; x++) {
					buf.put(mPalette, (mPaletteData[y * mWidth + x] & 0xff) * 4, 4);
				}
			} else {
				mSrc.getPixels(row, 0, mWidth, 0, y, mWidth, 1);
				for (int c : row) {
					// Bitmap pixels are packed ARGB ints; this writes them in GL's R, G, B, A byte
					// order.
					buf.put((byte)(c >> 16)).put((byte)(c >> 8)).put((byte)c).put((byte)(c >>> 24));
				}
			}
		}
		buf.position(0);
		return buf;
	}

	/** 大きさ(テクスチャは2のべき乗) */
	private void setSize(int w, int h)
	{
		mWidth = w;
		mHeight = h;
		mTexWidth = pow2(w);
		mTexHeight = pow2(h);
	}

	private static int pow2(int n)
	{
		int p = 1;
		while (p < n) p <<= 1;
		return p;
	}

	/** 拡大縮小フィルタ設定(テクスチャをバインドした状態で) */
	private void setFilter()
	{
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mNearestMin ? GLES20.GL_NEAREST : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, mNearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR);
	}

	/** 作成済みテクスチャのフィルタを更新 */
	private void updateFilter()
	{
		if (mTexName != 0) {
			// Leaves this texture bound to GL_TEXTURE_2D.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
			setFilter();
		}
	}
}
