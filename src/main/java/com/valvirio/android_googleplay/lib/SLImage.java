/*
 * Loads image data into a bitmap object from a resource id or from a binary buffer, with its own
 * reader for 8-bit palette bitmaps. For a buffer starting with the two bitmap signature bytes it
 * tries that reader first; on failure, or for other data, it falls back to create(byte[]). After
 * loading, the flag bits choose nearest filtering, a drawable Bitmap, genTexture and, for buffer
 * input, release of the pixel buffer. Palette images keep a 256-entry RGBA palette and one index
 * byte per pixel, which createUIImage expands to ARGB and which setPaletteColor and
 * setTransparentIndex edit in place.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;

//=============================================================================
// クラス
//=============================================================================

// イメージデータクラス
public class SLImage
extends SLBitmap {
	
	//=========================================================================
	// 定数
	//=========================================================================
	// 定数 - フラグ
	public static final int FLAG_SIZE_FIX = (1 << 0);
	public static final int FLAG_TEX_2D = (1 << 1);
	public static final int FLAG_TEX_3D = (1 << 2);
	public static final int FLAG_NEAREST_MIN = (1 << 4);
	public static final int FLAG_NEAREST_MAG = (1 << 5);
	public static final int FLAG_RELEASE_BUFFER = (1 << 8);
	public static final int FLAG_TEX_ALL = (FLAG_RELEASE_BUFFER | FLAG_TEX_3D);
	/**
	 * Equals FLAG_RELEASE_BUFFER | FLAG_TEX_3D, since FLAG_TEX_ALL already holds the release bit;
	 * FLAG_TEX_2D is not part of it.
	 */
	public static final int FLAG_DEFAULT = (FLAG_RELEASE_BUFFER | FLAG_TEX_ALL);

	// 定数 - タイプ
	public static final int TYPE_PNG = 0;
	public static final int TYPE_BMP = 1;
	public static final int TYPE_BMP8 = 2;
	public static final int TYPE_MAX = 3;
	public static final int TYPE_NONE = -1;

	//=========================================================================
	// フィールド
	//=========================================================================
	protected int mType;								// タイプ
	
	// パレット
	protected int mTPIdx;
	/**
	 * Saved RGB of the palette entry made transparent, restored when the transparent index
	 * changes; mTPIdx is -1 when none is set.
	 */
	protected byte[] mTPIdxColor = new byte[3];
	
	//=========================================================================
	// 生成
	//=========================================================================
	public SLImage() {
		init();
	}
	
	public static SLImage CreateImage(int id) { return CreateImage(id, FLAG_DEFAULT); }
	/**
	 * Returns null when create(id) fails; the flags are applied only to a successfully loaded
	 * image.
	 */
	public static SLImage CreateImage(int id, int flag) {
		SLImage		base;				// ベースデータ
		boolean		ret;

		base = new SLImage();
		ret = base.create(id);
		if (!ret) {
			if (base != null) { SLFunc.ObjRelease(base); } base = null;
		} else {
			// 使用可能な状態であれば各種フラグ設定
			if ((flag & SLImage.FLAG_NEAREST_MIN) != 0) {
				base.setNearestMin(true);
			}
			if ((flag & SLImage.FLAG_NEAREST_MAG) != 0) {
				base.setNearest(true);
			}
			if ((flag & FLAG_TEX_2D) != 0) {
				base.createUIImage();
			}
			if ((flag & FLAG_TEX_3D) != 0) {
				base.genTexture();
			}
		}
			
		return base;
	}
	
	// binaryによる生成
	public static SLImage CreateImage(SLBinary binary) { return CreateImage(binary, FLAG_DEFAULT); }
	public static SLImage CreateImage(SLBinary binary, int flag) {
		SLImage		base;				// ベースデータ
		byte		pData[];
		boolean		ret;

		// 読み込んだデータが有効なのか検証
		if (!binary.isUsed()) {
			ret = false;
			base = null;
		} else {
			pData = binary.getBuffer();
			
			// 先頭二バイトがBMPのデータであるかを検証
			if (pData[0] == 0x42 && pData[1] == 0x4d) {
				base = new SLImage();
				base.mData = pData;
				ret = base.createBitmapImage(binary, flag);
				if (ret) {
					// 各種フラグ設定
					if ((flag & SLImage.FLAG_NEAREST_MIN) != 0) {
						base.setNearestMin(true);
					}
					if ((flag & SLImage.FLAG_NEAREST_MAG) != 0) {
						base.setNearest(true);
					}
					if ((flag & FLAG_TEX_2D) != 0) {
						base.createUIImage();
					}
					if ((flag & FLAG_TEX_3D) != 0) {
						base.genTexture();
					}
					
					// バッファ内容を解放 (OpenGL側へ転送後に解放するフラグ)
					if ((flag & FLAG_RELEASE_BUFFER) != 0)
						base.releaseBuffer();
					
					// On the palette path the source binary's buffer is released too, and the
					// image is returned early.
					binary.releaseBuffer();
					
					return base;
				}
				
				// A failed palette read falls through to the fallback loader with a fresh image.
				if (base != null) SLFunc.ObjRelease(base);
			}
			
			base = new SLImage();
			base.mData = pData;
			ret = base.create(binary.getBuffer());
			if (!ret) {
				if (base != null) { SLFunc.ObjRelease(base); base = null; }
			} else {
				// 使用可能な状態であれば各種フラグ設定
				if ((flag & SLImage.FLAG_NEAREST_MIN) != 0) {
					base.setNearestMin(true);
				}
				if ((flag & SLImage.FLAG_NEAREST_MAG) != 0) {
					base.setNearest(true);
				}
				
				if ((flag & FLAG_TEX_2D) != 0) {
					base.createUIImage();
				}
				if ((flag & FLAG_TEX_3D) != 0) {
					base.genTexture();
				}
			
				// バッファ内容を解放 (OpenGL側へ転送後に解放するフラグ)
				if ((flag & FLAG_RELEASE_BUFFER) != 0)
					base.releaseBuffer();
			}
			
			// The fallback path drops its reference to the input bytes before returning.
			if (base != null) base.mData = null;
		}
		
		return base;
	}
	
	// 初期化
	private void init() {
		mType = TYPE_NONE;
		mTPIdx = -1;
	}
	
	//=========================================================================
	// 設定
	//=========================================================================
	// ビットマップのロード
	public boolean createBitmapImage(SLBinary binary, int flag) {
		int		width;
		int		height;
		int		bitsOffset;
		int		infoSize;
		short	bitCount;
		int		ii;
		byte	byDat[];
		int		idx;
		byte	pSrc[];
		boolean	ret;

		// Windows（リトル）エンディアン
		binary.littleEndian();

		// ファイル種類
		binary.skip(2);

		// ファイルサイズ
		binary.getInt();

		// 予約
		binary.skip(4);

		// ファイル先頭から画像データまでのオフセット
		bitsOffset = binary.getInt(); // 画像部分へのオフセット

		// 情報ヘッダのサイズ
		infoSize = binary.getInt(); // 情報ヘッダのサイズ

		// 画像サイズ
		if (infoSize == 0x28)
		{
			// 画像の幅
			width = binary.getInt();
			
			// 画像の高さ
			height = binary.getInt();
			
			// プレーン数
			binary.skip(2);
			
			// 色ビット数
			bitCount = binary.getShort();
			
			// 圧縮方法
			binary.skip(4);
			
			// 画像データ部のサイズ
			binary.getInt();
			
			// 横方向解像度
			binary.skip(4);
			
			// 縦方向解像度
			binary.skip(4);
			
			// 格納パレット数
			binary.skip(4);
			
			// 重要色数
			binary.skip(4);
			
		} else if (infoSize == 0x0c)
			{
			// 画像の幅
			width = binary.getShort();
			
			// 画像の高さ
			height = binary.getShort();
			
			// プレーン数
			binary.skip(2);
			
			// 色ビット数
			bitCount = binary.getShort();
		}
		else
			{
			// Any other header size is rejected before anything is created.
			return false;
		}
		
		// 反転の禁止
		if (height < 0) {
			// A negative height is refused, and only 8 bits per pixel is supported; every other
			// bit count fails.
			ret = false;
		} else if (bitCount == 8) {
			// 8bitパレット形式で生成
			ret = create(1, width, height, true);
			if (!ret) return false;
			
			// パレットの作成
			byDat = new byte[1024];
			
			// Each file entry is four bytes: the first three go to slots 2, 1 and 0, the fourth is
			// skipped and alpha is forced to 0xFF, so entries end up in the order createUIImage
			// reads as R, G, B, A.
			for (ii = 0, idx = 0; ii < 256; ii++, idx+=4) {
				byDat[idx+3] = (byte)0xFF;
				byDat[idx+2] = (byte)(binary.getByte() & 0xFF);
				byDat[idx+1] = (byte)(binary.getByte() & 0xFF);
				byDat[idx+0] = (byte)(binary.getByte() & 0xFF);
				binary.skip(1); // 予約
			}
			
			mPalette = byDat;
			
			// データ部の読み込みと格納
			mPaletteData = new byte[height*width];
			
			pSrc = binary.getBuffer();
			for (ii = 0; ii < height; ii++) {
				// Source rows are padded to a multiple of 4 bytes, so width 5 reads from
				// bitsOffset, then +8, +16 and so on, while destination rows are packed at 5
				// bytes.
				System.arraycopy(pSrc, bitsOffset + ii*((width+3)&~3), mPaletteData, ii*width, width);
			}
			
			pSrc = null;
			
			ret = true;
		} else {
			ret = false;
		}
		
		return ret;
	}

	// 描画用ビットマップ生成
	public Bitmap createUIImage() {
		int ii, jj;
		int ptSrc;
		int ptDst;
		int col[];
		byte pal[];
		byte palData[];
	
		// Returns the cached Bitmap if one exists; only palette images are expanded here.
		if (mBmp == null) {
			// 8bitパレット形式以外は親クラスで生成
			if (mTexType != 1) {
				return super.createUIImage();
			}
			
			pal = mPalette;
			palData = mPaletteData;
			
			// パレットフォーマットには対応しないのでARGBに変換
			ptSrc = 0;
			ptDst = 0;
			// Sized to the texture dimensions; pixels outside mWidth by mHeight stay 0, fully
			// transparent.
			col = new int[mTexWidth*mTexHeight];
			
			for (ii = 0; ii < mHeight; ii++) {
				for (jj = 0; jj < mWidth; jj++) {
					ptDst = ii*mTexWidth + jj;
					ptSrc = ii*mWidth + jj;
					// Each index selects four palette bytes: slot 3 becomes alpha and slots 0, 1
					// and 2 become red, green and blue, so index 7 reads bytes 28 to 31.
					col[ptDst] = ((pal[(palData[ptSrc]&0xFF)*4+3]&0xFF)<<24) |
								 ((pal[(palData[ptSrc]&0xFF)*4+0]&0xFF)<<16) |
								 ((pal[(palData[ptSrc]&0xFF)*4+1]&0xFF)<<8)  |
								 ((pal[(palData[ptSrc]&0xFF)*4+2]&0xFF));
				}
			}
			
			mBmp = Bitmap.createBitmap(col, mTexWidth, mTexHeight, Bitmap.Config.ARGB_8888);
		}
		
		return mBmp;
	}
	
	// 指定パレットの色を変更(入れ替わる)
	public void setPaletteColor(int idx, int r, int g, int b, int a) {
		switch (mTexType) {
			case 1:	// 8bitパレット形式
				// Indices outside 0 to 255 and non-palette images are ignored, and nothing is
				// rebuilt here.
				if (!(idx > 255 | idx < 0)) {
					mPalette[idx*4+0] = (byte)(r&0xFF);
					mPalette[idx*4+1] = (byte)(g&0xFF);
					mPalette[idx*4+2] = (byte)(b&0xFF);
					mPalette[idx*4+3] = (byte)(a&0xFF);
				}
				break;
				
			default:
				break;
		}
	}

	// 透過色のインデックス設定
	public void setTransparentIndex(int idx) {
		int		ii;
		boolean	isUpd = false;
		
		switch (mTexType) {
			case 1:	// 8bitパレット形式
				// 前回と同じなら処理を抜ける
				if (idx == mTPIdx)
					return;
				
				// インデックスが範囲内か
				if (!(idx >= 256 || idx < -1)) {
					// Valid values run from -1, which only clears, through 255. The previous entry
					// gets its saved RGB back with alpha 0xFF, whatever alpha it had before.
					if (mTPIdx >= 0) {
						// 前の透過を元に戻す
						ii = (mTPIdx) * 4;
						mPalette[ii+0] = (byte)(mTPIdxColor[0]&0xFF);
						mPalette[ii+1] = (byte)(mTPIdxColor[1]&0xFF);
						mPalette[ii+2] = (byte)(mTPIdxColor[2]&0xFF);
						mPalette[ii+3] = (byte)0xFF;
						
						if (mData != null)
							isUpd = true;
					}
					
					if (idx >= 0) {
						// 透過色の保持
						ii = (idx) * 4;
						// Saves the RGB before zeroing all four bytes, so this entry draws fully
						// transparent.
						mTPIdxColor[0] = mPalette[ii+0];
						mTPIdxColor[1] = mPalette[ii+1];
						mTPIdxColor[2] = mPalette[ii+2];
						
						// 現在の色を透過にかえる
						mPalette[ii+0] = 0;
						mPalette[ii+1] = 0;
						mPalette[ii+2] = 0;
						mPalette[ii+3] = 0;
						
						if (mData != null)
							isUpd = true;
					}

					// データが存在する場合は描画用ビットマップを作り直す
					if (isUpd) {
						// releaseContext comes before createUIImage, which otherwise returns the
						// Bitmap it already built.
						releaseContext();
						createUIImage();
					}
					
					// Recorded only for accepted values, so an out-of-range index leaves the old
					// one in place.
					mTPIdx = idx;
					
					// テクスチャ更新
					updateTexture();
				}
				break;
				
			default:
				break;
		}
	}
	
	// パレットの更新設定
	public void updatePalette() {
		// Meant to follow setPaletteColor; it only forwards to updateTexture.
		updateTexture();
	}
}
