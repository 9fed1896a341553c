/*
 * Draws a stretchable frame or button from a source image, either through a canvas (drawSub) or by
 * queueing textured quads to SLRender3D (render). Corners are copied at 8 pixels square, edges and
 * the centre are stretched, and bits in mLFlag drop chosen sides and corners or apply clip
 * rectangles. For the button type, CreateFrameImage first renders one strip set per distinct
 * height into the shared buffer gpBmp and records each height and its row; setSize looks the
 * height up in mSizeIdx, and both draw paths then copy from that cache instead of the source
 * image. Setters raise bit 64 of mFlag only when the value they change actually differs. The
 * static work arrays are shared by every instance and overwritten on each render call.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.graphics.Bitmap;

import com.valvirio.android_googleplay.lib.SLBit;
import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLCanvas;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLPaint;
import com.valvirio.android_googleplay.lib.SLRect;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLStackData;
import com.valvirio.android_googleplay.lib.SLVec2;

class CFrameView extends SLImageView {
	/**
	 * Cache buffer size; each distinct button height takes one row of this 256 x 512 bitmap.
	 */
	private static final int BIMG_SIZE_WIDTH = 256;
	private static final int BIMG_SIZE_HEIGHT = 512;
	/**
	 * One cached strip is 24 pixels wide: an 8-pixel left cap, an 8-pixel middle column (at
	 * BIMG_POS1) and an 8-pixel right cap (at BIMG_POS2).
	 */
	private static final int BIMG_SIZE_W = 24;
	private static final int BIMG_SIZE_SW = 8;
	/**
	 * Pressed strips start at x 128, past the normal ones, which end at 5 * 24 = 120.
	 */
	private static final int BIMG_SIZE_OFSX = 128;
	private static final int BIMG_POS1 = 8;
	private static final int BIMG_POS2 = 16;

	/* フレームタイプ */
	public static final int TYPE_NONE = -1;
	public static final int TYPE_FRAME = 0;
	public static final int TYPE_BUTTON_1 = 1;
	/**
	 * TYPE_FRAME_2 ignores mFrameIdx and always reads source cell 3 in both draw paths.
	 */
	public static final int TYPE_FRAME_2 = 2;
	public static final int TYPE_MAX = 3;

	/* フレームの太さ */
	public static final int FRAME_WIDTH = 3;

	/* ローカルフラグ */
	public static final int LOCAL_FLAG_LINE_OFF = (0x000f); // ライン消し
	/**
	 * Side bits are also reached as 1 << m with m 0 top, 1 bottom, 2 left, 3 right, matching the
	 * edge arrays in drawSub and render.
	 */
	public static final int LOCAL_FLAG_UP_OFF = (0x0001); // 上側消し
	public static final int LOCAL_FLAG_DOWN_OFF = (0x0002); // 下側消し
	public static final int LOCAL_FLAG_LEFT_OFF = (0x0004); // 左側消し
	public static final int LOCAL_FLAG_RIGHT_OFF = (0x0008); // 右側消し

	public static final int LOCAL_FLAG_CORNER_OFF = (0x0f00); // コーナー消し
	/**
	 * Corner bits are tested together with the two adjacent side bits when deciding whether a
	 * corner is drawn.
	 */
	public static final int LOCAL_FLAG_LU_OFF = (0x0100); // 左上消し
	public static final int LOCAL_FLAG_RU_OFF = (0x0200); // 右上消し
	public static final int LOCAL_FLAG_RD_OFF = (0x0400); // 右下消し
	public static final int LOCAL_FLAG_LD_OFF = (0x0800); // 左下消し

	public static final int LOCAL_FLAG_ALL_OFF = (0x0f0f); // 全消し
	/* 新規フラグ */
	public static final int LOCAL_FLAG_CLIP = (0x08000000); // クリップ
	/**
	 * Shifted left by the clip slot number, so slots 0 to 4 use bits 0x00100000 to 0x01000000, all
	 * inside LOCAL_FLAG_CLIP_NALL.
	 */
	public static final int LOCAL_FLAG_CLIP_N = (0x00100000); // クリップＮ指定
	public static final int LOCAL_FLAG_CLIP_FRAME = (0x10000000); // フレームクリップ
	public static final int LOCAL_FLAG_CLIP_NALL = (0x0ff00000); // フラグ
																	// すべて

	/* クリップ最大 */
	public static final int CLIP_MAX = 5; // 固定バッファ
												// クリップできる矩形の最大

	protected static int[] gSizeList = new int[32]; // サイズリスト
	/**
	 * Parallel to gSizeList: the y offset in gpBmp of the row holding that height's strips; both
	 * arrays hold at most 32 entries.
	 */
	protected static int[] gSizeData = new int[32]; // サイズごとオフセット
	/**
	 * Number of valid entries; setSize searches only this many.
	 */
	protected static int gSizeListCnt;

	/**
	 * Filled by CreateFrameImage and read by the button path whenever mSizeIdx is not -1.
	 */
	public static SLBitmap gpBmp; // 描画バックバッファＲＴ

	/* 作業バッファ */
	private static SLStackData[] gStack = SLStackData.CreateArray(20); // 汎用スタック
	private static SLRect[] gRect = SLRect.CreateArray(20);
	private static SLVec2[] gPos = SLVec2.CreateArray(20);
	/**
	 * Four edges, two segments each, start and end point; render fills it with references to gPos
	 * elements, so writing through gPos2 changes gPos.
	 */
	private static SLVec2[][][] gPos2 = new SLVec2[4][2][2];
	private static SLVec2 pos = new SLVec2(); // 描画座標
	private static SLVec2 scale = new SLVec2(); // 描画スケール

	private int mType; // 種別
	private boolean mUseTitle; // タイトル使用フラグ
	private int mFrameIdx; // フレーム番号
	private SLPaint mPaintSub = new SLPaint(); // サブカラー

	/**
	 * Holds both the side/corner suppression bits and the clip bits.
	 */
	private SLBit mLFlag = new SLBit();
	/**
	 * Slots 0 to 4 come from clipRectOn(no, rect); slot CLIP_MAX holds the frame clip. The
	 * caller's rectangle object is stored, not copied.
	 */
	private SLRect[] mCRect = new SLRect[CLIP_MAX + 1]; // クリップ矩形 CLIP_MAX がフレーム

	/**
	 * Selects the pressed look: x + 128 in the cache, or the lower half of the source image.
	 */
	private boolean mbPush;

	/**
	 * -1 when the current height has no cached row.
	 */
	private int mSizeIdx;

	/**
	 * フレームイメージリソース生成
	 */
	public static void CreateFrameImage(SLImage pImage, int[] size, int sizeCnt) {
		// A temporary button view draws every strip. During this, setSize searches only rows
		// already counted, so the new row is not yet found and the view draws from the source
		// image, not from the cache being built.
		int i, ofsY;

		/* メモリ確保 */
		gpBmp = SLBitmap.CreateRenderBuffer(BIMG_SIZE_WIDTH, BIMG_SIZE_HEIGHT);
		pImage.setNearest(true);

		CFrameView pView = new CFrameView(pImage);

		pView.setType(pImage, TYPE_BUTTON_1);

		/* サイズリストバッファ */
		gSizeListCnt = 0;

		// Draw calls go into gpBmp until SwapReset at the end.
		gpBmp.genTexture();
		SLRender3D.SwapSubBuffer(gpBmp);
		SLRender3D.SetBlend(false);
		SLRender3D.SetBGColor(0);
		SLRender3D.SetBasePriority(3);

		// Repeated heights are skipped: sizes {40, 48, 40} give rows at y 0 and 40 and
		// gSizeListCnt 2, the third reusing index 0.
		for (i = 0, ofsY = 0; i < sizeCnt; i++) {
			int idx, j;
			int h;

			/* サイズリストから重複確認 */
			for (idx = 0; idx < gSizeListCnt; idx++) {
				if (gSizeList[idx] == size[i]) {
					break;
				}
			}

			if (idx == gSizeListCnt) {

				/* 同サイズが無い時だけデータ生成を実行 */
				h = size[i];

				/* 登録 */
				gSizeList[gSizeListCnt] = h;
				gSizeData[gSizeListCnt] = ofsY;

				pView.setSize(BIMG_SIZE_W, h);

				// j picks frame j % 5 and pressed when j / 5 is 1; j = 7 is frame 2 pressed, drawn
				// at x 2 * 24 + 128 = 176.
				for (j = 0; j < 5 * 2; j++) {

					/* 描画タイプ別設定 */
					pView.setFrameIdx(j % 5);

					pView.setBaseColor(0, (j / 5) == 1);
					pView.calc();
					pView.render(new SLVec2(j % 5 * BIMG_SIZE_W + j / 5
							* BIMG_SIZE_OFSX, ofsY), new SLVec2(1, 1));
				}

				ofsY += h;
				gSizeListCnt++;

			}
		}
		if (pView != null)
			SLFunc.ObjRelease(pView);
		SLRender3D.SwapReset();
	}

	/**
	 * フレームイメージリソース解放
	 */
	public static void ReleaseFrameImage() {
		if (gpBmp != null) {
			SLFunc.ObjRelease(gpBmp);
			gpBmp = null;
		}
	}

	/**
	 * initialize sets the defaults: plain frame, no title, frame 0, half-transparent black fill,
	 * no flags, not pressed, alpha 255, no cached size.
	 */
	public CFrameView(SLImage pImage) {
		super(pImage);

		initialize(pImage);
	}

	/**
	 * クリップ ＯＦＦ
	 */
	public void clipRectOff() {
		// mCRect entries are left in place; without the flag bits no draw path reads them.
		mLFlag.off(LOCAL_FLAG_CLIP);
		mLFlag.off(LOCAL_FLAG_CLIP_FRAME);
		mLFlag.off(LOCAL_FLAG_CLIP_NALL);
		mFlag.on(64);
	}

	/**
	 * クリップ ＯＮ
	 */
	public void clipRectOn(int no, SLRect pRect) {
		/* クリップ矩形登録 */
		mCRect[no] = pRect;

		/* クリップフラグ登録 */
		mLFlag.on(LOCAL_FLAG_CLIP);
		// no must be 0 to CLIP_MAX - 1; drawSub reads only those slots, and render ignores these
		// per-slot clips altogether.
		mLFlag.on((LOCAL_FLAG_CLIP_N << no));
		mFlag.on(64);
	}

	/**
	 * クリップ ＯＮ フレームＵＶクリップ
	 */
	public void clipRectOn(SLRect pRect) {
		/* クリップ矩形登録 */
		mCRect[CLIP_MAX] = pRect;

		/* クリップフラグ登録 */
		mLFlag.on(LOCAL_FLAG_CLIP_FRAME);

		// Only the frame edges and corners are clipped by this rectangle; the background is not.
		mFlag.on(64);
	}

	@Override
	public void drawSub(SLCanvas c) {
		Bitmap pBd;
		float w, h;
		float sw;
		boolean[] bLineClip = new boolean[4];
		float[] edge = new float[4];
		float[] edgeStrech = new float[4];
		SLVec2[] edgeScale = new SLVec2[4];
		SLVec2[] drawPos = new SLVec2[4];
		SLRect[] edgeClip = new SLRect[4];

		int idx, idx0, idx1, idx2, idx3, k;

		// Cached button: copy the left and right 8-pixel caps, then stretch the 8-pixel middle
		// column by sw to fill the remaining width.
		if (mSizeIdx != -1 && mType == TYPE_BUTTON_1) {
			pBd = gpBmp.getUIImage();

			/* 描画 */
			h = gSizeList[mSizeIdx];
			int push = mbPush ? (BIMG_SIZE_OFSX) : 0;
			int sx, sy;
			sx = push + BIMG_SIZE_W * mFrameIdx;
			sy = gSizeData[mSizeIdx];

			c.save();
			c.drawImage(pBd, 0f, 0f, sx, sy, BIMG_POS1, (int) h, mPaint.get());
			c.drawImage(pBd, mSize.x - BIMG_POS1, 0f, sx + BIMG_SIZE_W
					- BIMG_POS1, sy, BIMG_POS1, (int) h, mPaint.get());
			// For width 100, sw = (100 - 16) / 8 = 10.5.
			sw = (mSize.x - 2 * BIMG_POS1) / BIMG_POS1;
			c.clipRect(BIMG_POS1, 0, mSize.x - 2 * BIMG_POS1, h);
			c.translate(-(sx + 1 * BIMG_POS1) * sw, -sy);
			c.scale(sw, 1);
			c.drawImage(pBd, mPaint.get());
			c.restore();
		} else {
			// Source layout: square cells side by side, cell n at x n * h2. TYPE_FRAME uses the
			// full image height; other types use half, top row normal and bottom row pressed.
			// Height 64, frame 2 pressed gives h2 32, ofsX 64, ofsY 32.
			pBd = mpImage.getUIImage();

			int n = mFrameIdx;
			if (mType == TYPE_FRAME_2) {
				n = 3;
			}

			/* クリップ応答 */
			SLRect[] clipRects = new SLRect[20];
			int clipCnt = 0;
			// This save is balanced by the restore at the very end of this branch.
			if (mLFlag.isOn(LOCAL_FLAG_CLIP)) {
				c.save();
				for (k = 0; k < CLIP_MAX; k++) {
					if (mLFlag.isOn(LOCAL_FLAG_CLIP_N << k)) {
						clipRects[clipCnt++] = mCRect[k];
					}
				}
				for (k = 0; k < clipCnt; k++) {
					c.clipRectEx(clipRects[k].x, clipRects[k].y, clipRects[k].w, clipRects[k].h);
				}
			}

			int h2;
			int ofsY;
			int ofsX;

			/* 辺の描画先オフセット */
			if (mType == TYPE_FRAME) {
				h2 = mpImage.getHeight();
				ofsX = n * h2;
				ofsY = 0;
				w = 0;
				h = 0;
			} else {
				h2 = mpImage.getHeight() / 2;
				ofsX = n * h2;
				ofsY = (mbPush) ? h2 : 0;
				w = BIMG_POS1;
				h = BIMG_POS1;
			}

			/* クリップライン確認 */
			bLineClip[0] = mLFlag.isOn(LOCAL_FLAG_UP_OFF | LOCAL_FLAG_LEFT_OFF
					| LOCAL_FLAG_LU_OFF);
			bLineClip[1] = mLFlag.isOn(LOCAL_FLAG_UP_OFF | LOCAL_FLAG_RIGHT_OFF
					| LOCAL_FLAG_RU_OFF);
			bLineClip[2] = mLFlag.isOn(LOCAL_FLAG_DOWN_OFF
					| LOCAL_FLAG_RIGHT_OFF | LOCAL_FLAG_RD_OFF);
			bLineClip[3] = mLFlag.isOn(LOCAL_FLAG_DOWN_OFF
					| LOCAL_FLAG_LEFT_OFF | LOCAL_FLAG_LD_OFF);

			/* 背景描画 */
			c.save();
			edge[0] = bLineClip[0] ? 0 : BIMG_POS1; // 左上端
			edge[1] = bLineClip[1] ? 0 : BIMG_POS1; // 右上端
			edge[2] = bLineClip[2] ? 0 : BIMG_POS1; // 右下端
			edge[3] = bLineClip[3] ? 0 : BIMG_POS1; // 左下端

			// TYPE_FRAME fills an octagon chamfered by edge; 100 x 60 with no flags gives (8,0),
			// (92,0), (100,8), (100,52), (92,60), (8,60), (0,52), (0,8).
			if (mType == TYPE_FRAME) {
				/* 頂点の描画座標 */
				drawPos = new SLVec2[8];
				drawPos[0] = new SLVec2(edge[0], 0);
				drawPos[1] = new SLVec2(mSize.x - edge[1], 0);
				drawPos[2] = new SLVec2(mSize.x, edge[1]);
				drawPos[3] = new SLVec2(mSize.x, mSize.y - edge[2]);
				drawPos[4] = new SLVec2(mSize.x - edge[2], mSize.y);
				drawPos[5] = new SLVec2(edge[3], mSize.y);
				drawPos[6] = new SLVec2(0, mSize.y - edge[3]);
				drawPos[7] = new SLVec2(0, edge[0]);

				// 背景を不透明度つきで塗りつぶす
				c.clipRectEx(drawPos, drawPos.length);
				c.drawFillRect(0, 0, mSize.x, mSize.y, mPaintSub.get());

			} else {
				/* 頂点の描画座標 */
				drawPos = new SLVec2[12];
				drawPos[0] = new SLVec2(edge[0], 0);
				drawPos[1] = new SLVec2(mSize.x - edge[1], 0);
				drawPos[2] = new SLVec2(mSize.x - edge[1], edge[1]);
				drawPos[3] = new SLVec2(mSize.x, edge[1]);
				drawPos[4] = new SLVec2(mSize.x, mSize.y - edge[2]);
				drawPos[5] = new SLVec2(mSize.x - edge[2], mSize.y - edge[2]);
				drawPos[6] = new SLVec2(mSize.x - edge[2], mSize.y);
				drawPos[7] = new SLVec2(edge[3], mSize.y);
				drawPos[8] = new SLVec2(edge[3], mSize.y - edge[3]);
				drawPos[9] = new SLVec2(0, mSize.y - edge[3]);
				drawPos[10] = new SLVec2(0, edge[0]);
				drawPos[11] = new SLVec2(edge[0], edge[0]);

				c.clipRectEx(drawPos, drawPos.length);
				c.save();
				/* 引き延ばし */
				SLVec2 ofs = new SLVec2((mSize.x - 2 * BIMG_POS1)
						/ (h2 - 2 * BIMG_POS1), (mSize.y - 2 * BIMG_POS1)
						/ (h2 - 2 * BIMG_POS1));
				c.clipRect(BIMG_POS1, BIMG_POS1, mSize.x - 2 * BIMG_POS1,
						mSize.y - 2 * BIMG_POS1);
				// The translation puts source point (ofsX + 8, ofsY + 8) at (8, 8) after scaling:
				// x = -ofsX + (ofsX + 8)(1 - s) + s(ofsX + 8) = 8, and likewise for y. With width
				// 120 and h2 32, ofs.x = 104 / 16 = 6.5.
				c.translate(
						-ofsX + (ofsX + BIMG_POS1)
								* (1 - ofs.x),
						-ofsY - (ofsY + BIMG_POS1)
								* (ofs.y - 1));

				c.scale(ofs.x, ofs.y);
				c.drawImage(pBd, mPaint.get());
				c.restore();
			}

			/* 辺の描画座標 */
			drawPos[0] = new SLVec2(w, 0);
			drawPos[1] = new SLVec2(w, mSize.y - BIMG_POS1);
			drawPos[2] = new SLVec2(0, h);
			drawPos[3] = new SLVec2(mSize.x - BIMG_POS1, h);

			/* 辺の描画元矩形 */
			idx0 = ofsX + BIMG_POS1;
			idx1 = ofsY;
			idx2 = ofsY + (h2 - BIMG_POS1);
			idx3 = ofsY + BIMG_POS1;

			edgeClip[0] = new SLRect(idx0, idx1, h2 - 2 * BIMG_POS1, BIMG_POS1);
			edgeClip[1] = new SLRect(idx0, idx2, h2 - 2 * BIMG_POS1, BIMG_POS1);
			edgeClip[2] = new SLRect(ofsX, idx3, BIMG_POS1, h2 - 2 * BIMG_POS1);
			edgeClip[3] = new SLRect(ofsX + h2 - BIMG_POS1, idx3, BIMG_POS1,
					h2 - 2 * BIMG_POS1);

			// TYPE_FRAME stretches by the full size over 8; other types map the cell's inner h2 -
			// 16 span onto the inner size - 16 span.
			if (mType == TYPE_FRAME) {
				edgeStrech[0] = edgeStrech[1] = mSize.x / BIMG_POS1;
				edgeStrech[2] = edgeStrech[3] = mSize.y / BIMG_POS1;
			} else {
				edgeStrech[0] = edgeStrech[1] = (mSize.x - 2 * BIMG_POS1)
						/ (h2 - 2 * BIMG_POS1);
				edgeStrech[2] = edgeStrech[3] = (mSize.y - 2 * BIMG_POS1)
						/ (h2 - 2 * BIMG_POS1);
			}

			edgeScale[0] = new SLVec2(edgeStrech[0], 1);
			edgeScale[1] = new SLVec2(edgeStrech[1], 1);
			edgeScale[2] = new SLVec2(1, edgeStrech[2]);
			edgeScale[3] = new SLVec2(1, edgeStrech[3]);

			/* フレームクリップ応答 */
			if (mLFlag.isOn(LOCAL_FLAG_CLIP_FRAME)) {
				c.save();
				c.clipRectEx(mCRect[CLIP_MAX].x, mCRect[CLIP_MAX].y, mCRect[CLIP_MAX].w, mCRect[CLIP_MAX].h);
			}

			/* 辺の描画 */
			int[] lipm = new int[4];
			lipm[0] = 2;
			lipm[1] = 3;
			lipm[3] = 1;
			for (k = 0; k < 4; k++) {
				idx = lipm[k];
				if (!mLFlag.isOn(1 << idx)) {
					c.save();
					// Chosen so that the source rectangle's top-left lands on drawPos[idx] after
					// scaling, with the stretch growing away from it.
					c.translate(
							(drawPos[idx].x - edgeClip[idx].x)
									- (edgeScale[idx].x - 1)
									* (BIMG_POS1 + ofsX),
							(drawPos[idx].y - edgeClip[idx].y)
									- (edgeScale[idx].y - 1)
									* (BIMG_POS1 + ofsY));
					c.scale(edgeScale[idx].x, edgeScale[idx].y);
					c.clipRect(edgeClip[idx].x, edgeClip[idx].y,
							edgeClip[idx].w, edgeClip[idx].h);
					c.drawImage(pBd, mPaint.get());
					c.restore();
				}
			}

			/* フレームクリップ応答 */
			if (mLFlag.isOn(LOCAL_FLAG_CLIP_FRAME)) {
				c.restore();
			}

			/* タイトル */
			if (mType == TYPE_FRAME && mUseTitle) {
				c.save();
				c.translate(drawPos[0].x + 15, drawPos[0].y);
				c.drawFillRect(
						0, 0,
						mSize.x - 2 * 15,
						BIMG_POS1 / 2, mPaint.get());
				c.restore();
			}

			// Closes the save made before the background, removing the polygon clip before the
			// corners are drawn.
			c.restore();

			/* コーナーの描画 */
			drawPos[0] = new SLVec2(0, 0);
			drawPos[1] = new SLVec2(mSize.x - BIMG_POS1, 0);
			drawPos[2] = new SLVec2(mSize.x - BIMG_POS1, mSize.y - BIMG_POS1);
			drawPos[3] = new SLVec2(0, mSize.y - BIMG_POS1);

			/* コーナーの描画元矩形 */
			edgeClip[0] = new SLRect(ofsX + BIMG_POS1 - BIMG_POS1, ofsY,
					BIMG_POS1, BIMG_POS1);
			edgeClip[1] = new SLRect(ofsX + h2 - BIMG_POS1, ofsY, BIMG_POS1,
					BIMG_POS1);
			edgeClip[2] = new SLRect(ofsX + h2 - BIMG_POS1, ofsY + h2
					- BIMG_POS1, BIMG_POS1, BIMG_POS1);
			edgeClip[3] = new SLRect(ofsX + BIMG_POS1 - BIMG_POS1, ofsY + h2
					- BIMG_POS1, BIMG_POS1, BIMG_POS1);

			/* フレームクリップ応答 */
			if (mLFlag.isOn(LOCAL_FLAG_CLIP_FRAME)) {
				c.save();
				c.clipRectEx(mCRect[CLIP_MAX].x, mCRect[CLIP_MAX].y, mCRect[CLIP_MAX].w, mCRect[CLIP_MAX].h);
			}

			for (k = 0; k < 4; k++) {
				if (!bLineClip[k]) {
					c.save();
					c.translate(drawPos[k].x - edgeClip[k].x,
							drawPos[k].y - edgeClip[k].y);
					c.clipRect(edgeClip[k].x, edgeClip[k].y, edgeClip[k].w,
							edgeClip[k].h);
					c.drawImage(pBd, mPaint.get());
					c.restore();
				}
			}

			/* フレームクリップ応答 */
			if (mLFlag.isOn(LOCAL_FLAG_CLIP_FRAME)) {
				c.restore();
			}
			
			/* クリップ応答 */
			if (mLFlag.isOn(LOCAL_FLAG_CLIP)) {
				c.restore();
			}
		}
	}

	@Override
	public int getType() {
		return mType;
	}

	public void initialize(SLImage pImage) {

		mType = TYPE_FRAME;
		mUseTitle = false;

		mFrameIdx = 0;

		mPaintSub.setColor(0, 0, 0, 128);

		mLFlag.set(0);

		mbPush = false;

		this.setImage(pImage);
		this.setAlpha(255);

		mSizeIdx = -1;

	}

	/**
	 * 押下かどうか
	 * */
	public boolean isPush() {
		return mbPush;
	}

	@Override
	public void render(float x, float y) {

		// pos and scale are shared statics, valid only for this call.
		pos.set(x, y);
		scale.set(mDrawScale);

		SLRender3D.SetTransform(scale.x, scale.y, 0);

		// Cached button as three quads: left cap, right cap taken 16 pixels into the strip, and
		// the middle column stretched to width - 16 (84 for width 100).
		if (mSizeIdx != -1 && mType == TYPE_BUTTON_1) {
			int push = mbPush ? (BIMG_SIZE_OFSX) : 0;
			int sx, sy, h;

			SLRender3D.SetColor(255, 255, 255, mAlpha);
			h = gSizeList[mSizeIdx];
			sx = push + BIMG_SIZE_W * mFrameIdx;
			sy = gSizeData[mSizeIdx];

			SLStackData[] pStack = gStack;
			int i;
			int stackCnt = 0;

			for (i = 0; i < 3; i++) {
				pStack[i].init();
				pStack[i].w = BIMG_POS1;
				pStack[i].h = h;
				pStack[i].color.set(255, 255, 255, mAlpha);
			}
			pStack[0].cx = sx;
			pStack[0].cy = sy;
			stackCnt++;

			pStack[1].x = mSize.x - BIMG_POS1;
			pStack[1].cx = sx + BIMG_POS2;
			pStack[1].cy = sy;
			stackCnt++;

			pStack[2].x = BIMG_POS1;
			pStack[2].cx = sx + BIMG_POS1;
			pStack[2].cy = sy;
			pStack[2].dw = mSize.x - 2 * BIMG_POS1;
			stackCnt++;

			SLRender3D.DrawImage(gpBmp, pos.x, pos.y, 0, 0, pStack, stackCnt);

			return;
		}

		SLImage pImage = (SLImage) mpImage;
		if (pImage == null) {
			return;
		}

		SLStackData[] pStack = gStack;
		int i;
		int stackCnt = 0;

		// At most 13 entries are used: one background, eight edge segments and four corners.
		for (i = 0; i < 20; i++) {
			pStack[i].init();
		}

		int n;
		n = mFrameIdx;
		float h;
		float sx, sy;

		if (mType == TYPE_FRAME_2) {
			n = 3;
		}

		SLRender3D.SetColor(255, 255, 255, mAlpha);

		if (mType == TYPE_FRAME) {
			h = pImage.getHeight();
			sx = n * h;
			sy = 0;
		} else {
			h = pImage.getHeight() / 2;
			sx = n * h;
			sy = (mbPush) ? h : 0;
		}

		/* クリップライン確認 */
		boolean[] bLineClip = new boolean[4];
		bLineClip[0] = mLFlag.isOn(LOCAL_FLAG_UP_OFF | LOCAL_FLAG_LEFT_OFF | LOCAL_FLAG_LU_OFF);
		bLineClip[1] = mLFlag.isOn(LOCAL_FLAG_UP_OFF | LOCAL_FLAG_RIGHT_OFF | LOCAL_FLAG_RU_OFF);

		bLineClip[2] = mLFlag.isOn(LOCAL_FLAG_DOWN_OFF | LOCAL_FLAG_RIGHT_OFF | LOCAL_FLAG_RD_OFF);
		bLineClip[3] = mLFlag.isOn(LOCAL_FLAG_DOWN_OFF | LOCAL_FLAG_LEFT_OFF | LOCAL_FLAG_LD_OFF);

		/* 背景描画 */
		float[] edge = new float[4];
		// The background polygon is inset 1.5 pixels and chamfered by 7 rather than 8, keeping it
		// under the frame lines.
		float n2 = BIMG_POS1 - 1;
		float[] w2 = { 1.5f, 1.5f, 1.5f, 1.5f };
		edge[0] = bLineClip[0] ? 0 : n2; // 左上端
		edge[1] = bLineClip[1] ? 0 : n2; // 右上端
		edge[2] = bLineClip[2] ? 0 : n2; // 右下端
		edge[3] = bLineClip[3] ? 0 : n2; // 左下端

		if (mType == TYPE_FRAME) {
			int idx = 0;
			/* 頂点の描画座標 */
			gPos[idx++].set(w2[2] + edge[0], w2[0]);
			gPos[idx++].set(mSize.x - edge[1] - w2[3], w2[0]);
			gPos[idx++].set(mSize.x - w2[3], w2[0] + edge[1]);
			gPos[idx++].set(mSize.x - w2[3], mSize.y - edge[2] - w2[1]);
			gPos[idx++].set(mSize.x - edge[2], mSize.y - w2[1]);
			gPos[idx++].set(w2[2] + edge[3], mSize.y - w2[1]);
			gPos[idx++].set(w2[2], mSize.y - edge[3] - w2[1]);
			gPos[idx++].set(w2[2], w2[0] + edge[0]);

			float[] drawPosX = new float[10];
			float[] drawPosY = new float[10];
			for (int k = 0; k < idx; k++) {
				drawPosX[k] = pos.x + gPos[k].x;
				drawPosY[k] = pos.y + gPos[k].y;
			}

			// 背景を不透明度つきで塗りつぶす
			SLRender3D.DrawPolygon(drawPosX, drawPosY, idx, mPaintSub
					.getColor().color);

		} else {
			// Non-frame types draw the cell's inner (h - 16) square stretched over the area from
			// (8, 8) to size - 8 as one quad.
			stackCnt = 0;
			pStack[stackCnt].x = BIMG_POS1;
			pStack[stackCnt].y = BIMG_POS1;

			pStack[stackCnt].cx = sx + BIMG_POS1;
			pStack[stackCnt].cy = sy + BIMG_POS1;
			pStack[stackCnt].w = h - 2 * BIMG_POS1;
			pStack[stackCnt].h = h - 2 * BIMG_POS1;
			pStack[stackCnt].dw = mSize.x - 2 * BIMG_POS1;
			pStack[stackCnt].dh = mSize.y - 2 * BIMG_POS1;
			stackCnt++;
		}

		/* 辺の描画先（始点・終点の組） */
		int idx = 0;

		gPos[idx++].set(edge[0], 0);
		gPos[idx++].set(mSize.x - edge[1], BIMG_POS1);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(edge[3], mSize.y - BIMG_POS1);
		gPos[idx++].set(mSize.x - edge[2], mSize.y);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(0, edge[0]);
		gPos[idx++].set(BIMG_POS1, mSize.y - edge[3]);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(mSize.x - BIMG_POS1, edge[1]);
		gPos[idx++].set(mSize.x, mSize.y - edge[2]);
		gPos[idx++].set(0, 0);
		gPos[idx++].set(0, 0);

		int k, l, m;
		int[] lipm = new int[4];
		lipm[0] = 2;
		lipm[1] = 3;
		lipm[3] = 1;
		m = 0;
		for (k = 0; k < gPos2.length; k++) {
			for (l = 0; l < gPos2[k].length; l++) {
				for (int p = 0; p < gPos2[k][l].length; p++) {
					gPos2[k][l][p] = gPos[m++];
				}
			}
		}

		/* 辺の描画元矩形 */
		idx = 0;
		float xx = h - 2 * BIMG_POS1;
		float yy = h - 2 * BIMG_POS1;

		gRect[idx++].set((sx + BIMG_POS1), sy, xx, BIMG_POS1);
		gRect[idx++].set((sx + BIMG_POS1), sy + h - BIMG_POS1, xx, BIMG_POS1);

		gRect[idx++].set(sx, sy + BIMG_POS1, BIMG_POS1, yy);
		gRect[idx++].set(sx + h - BIMG_POS1, sy + BIMG_POS1, BIMG_POS1, yy);

		for (k = 0; k < 4; k++) {
			m = lipm[k];
			if (!mLFlag.isOn(1 << m)) {

				/* クリップ機能 */
				if (mLFlag.isOn(LOCAL_FLAG_CLIP_FRAME)
						&& mCRect[CLIP_MAX].x < gPos2[m][0][1].x
						&& mCRect[CLIP_MAX].x + mCRect[CLIP_MAX].w > gPos2[m][0][0].x
						&& mCRect[CLIP_MAX].y < gPos2[m][0][1].y
						&& mCRect[CLIP_MAX].y + mCRect[CLIP_MAX].h > gPos2[m][0][0].y
						&& m >= 2) {
					for (int p = 0; p < gPos2[m][1].length; p++) {
						gPos2[m][1][p].set(gPos2[m][0][p]);
					}
					gPos2[m][0][1].y = mCRect[CLIP_MAX].y;
					gPos2[m][1][0].y = mCRect[CLIP_MAX].y + mCRect[CLIP_MAX].h;
				}

				for (l = 0; l < 2; l++) {
					float dw, dh;
					// Drops empty or inverted segments, which includes the unused second segment
					// and any part fully covered by the clip.
					if (gPos2[m][l][0].x >= gPos2[m][l][0 + 1].x
							|| gPos2[m][l][0].y >= gPos2[m][l][0 + 1].y) {
						continue;
					}
					dw = gPos2[m][l][0 + 1].x - gPos2[m][l][0].x;
					dh = gPos2[m][l][0 + 1].y - gPos2[m][l][0].y;
					pStack[stackCnt].x = gPos2[m][l][0].x;
					pStack[stackCnt].y = gPos2[m][l][0].y;
					pStack[stackCnt].cx = gRect[m].x;
					pStack[stackCnt].cy = gRect[m].y;
					pStack[stackCnt].w = gRect[m].w;
					pStack[stackCnt].h = gRect[m].h;

					pStack[stackCnt].dw = dw;
					pStack[stackCnt].dh = dh;

					stackCnt++;

				}

			}

		}
		SLRender3D.InitTransform();

		/* コーナーの描画元矩形 */
		idx = 0;
		gRect[idx++].set(sx, sy, BIMG_POS1, BIMG_POS1);
		gRect[idx++].set(sx + h - BIMG_POS1, sy, BIMG_POS1, BIMG_POS1);
		gRect[idx++].set(sx + h - BIMG_POS1, sy + h - BIMG_POS1, BIMG_POS1,
				BIMG_POS1);
		gRect[idx++].set(sx, sy + h - BIMG_POS1, BIMG_POS1, BIMG_POS1);

		idx = 0;
		gPos[idx++].set(0, 0);
		gPos[idx++].set(mSize.x - BIMG_POS1, 0);
		gPos[idx++].set(mSize.x - BIMG_POS1, mSize.y - BIMG_POS1);
		gPos[idx++].set(0, mSize.y - BIMG_POS1);

		// A corner is skipped when it is cut by flags or when the frame clip overlaps its 8 x 8
		// box.
		for (k = 0; k < 4; k++) {
			if (bLineClip[k]
					|| (mLFlag.isOn(LOCAL_FLAG_CLIP_FRAME)
							&& mCRect[CLIP_MAX].x < gPos[k].x + BIMG_POS1
							&& mCRect[CLIP_MAX].x + mCRect[CLIP_MAX].w > gPos[k].x
							&& mCRect[CLIP_MAX].y < gPos[k].y + BIMG_POS1
							&& mCRect[CLIP_MAX].y + mCRect[CLIP_MAX].h > gPos[k].y)) {
				continue;
			}
			pStack[stackCnt].x = gPos[k].x;
			pStack[stackCnt].y = gPos[k].y;
			pStack[stackCnt].cx = gRect[k].x;
			pStack[stackCnt].cy = gRect[k].y;
			pStack[stackCnt].w = gRect[k].w;
			pStack[stackCnt].h = gRect[k].h;
			stackCnt++;
		}

		// Every quad gets the view alpha, and all of them are sent in one DrawImage call.
		if (stackCnt != 0) {
			for (k = 0; k < stackCnt; k++) {
				pStack[k].color.set(255, 255, 255, mAlpha);
			}

			SLRender3D.DrawImage(pImage, pos.x, pos.y, 0, 0, pStack, stackCnt);

		}
	}

	/**
	 * すべてのオフセットをＯＦＦ
	 */
	public void resetFrameOff() {
		// Clears every side and corner bit; bit 64 is raised only when the mask tested on
		// beforehand.
		int bit = LOCAL_FLAG_LINE_OFF | LOCAL_FLAG_CORNER_OFF; // リセット
		if (mLFlag.isOn(bit)) {
			mFlag.on(64);
		}
		mLFlag.setBool(bit, false);
	}

	/**
	 * ベースカラー設定
	 *
	 * @param base
	 *            ベースカラー
	 * @param push
	 *            押下状態
	 */
	public void setBaseColor(int base, boolean push) {

		// setColor returns whether a change should raise bit 64 of mFlag.
		if (mPaintSub.setColor(base)) {
			mFlag.on(64);
		}

		setPush(push);
	}

	/**
	 * 指定フレーム設定
	 *
	 * @param frameIdx
	 *            フレーム番号
	 */
	public void setFrameIdx(int frameIdx) {

		if (frameIdx != mFrameIdx) {
			mFrameIdx = frameIdx;
			mFlag.on(64);
		}
	}

	/**
	 * 各カクカクオフセット設定
	 *
	 * @param type
	 *            定数指定の数値
	 */
	public void setFrameOff(int type, boolean bOnOff) {
		// type may be a combined mask such as LOCAL_FLAG_ALL_OFF.
		if (mLFlag.isOn(type) != bOnOff) {
			mLFlag.setBool(type, bOnOff);
			mFlag.on(64);
		}
	}

	/**
	 * 押下状態設定
	 *
	 * @param push
	 *            押下状態
	 */
	public void setPush(boolean push) {
		if (mbPush != push) {
			mbPush = push;
			mFlag.on(64);
		}
	}

	@Override
	public void setSize(float w, float h) {

		super.setSize(w, h);

		int i;
		/* サイズインデックスを検索 */
		mSizeIdx = -1;

		// The key is the height cut to an int, so 40.7 finds the row for 40; width is not part of
		// the key because cached strips stretch horizontally.
		for (i = 0; i < gSizeListCnt; i++) {
			if (gSizeList[i] == (int) h) {
				mSizeIdx = i;
				break;
			}
		}

	}

	/**
	 * タイプ設定
	 *
	 * @param pImage
	 *            描画元イメージ
	 * @param type
	 *            フレームタイプ
	 */
	public void setType(SLImage pImage, int type) {
		// initialize clears flags, push state and mSizeIdx, so setSize must be called after
		// setType for the cache to be found.
		if (type != mType) {
			initialize(pImage);
			mType = type;
			mFlag.on(64);
		}
	}

	/**
	 * タイトル使用設定 ０：しない １：する
	 */
	public void useTitle(boolean b) {

		if (mUseTitle != b) {
			mUseTitle = b;
			// 96 sets bit 32 as well as the bit 64 the other setters use.
			mFlag.on(96);
		}
	}
}
