/*
 * Builds the game's Android view stack and drives its frame loop. The constructor picks a virtual
 * screen 320 wide, with a height scaled from the display and capped at 570. It stacks this view,
 * an OpenGL ES 2 surface that renders on request and a touch panel in one FrameLayout, then starts
 * a background thread. That thread idles until the window first gains focus, then requests
 * renders, paced by the frame-rate object once setup is done. Each calc call runs init once after
 * first focus and ctrl afterwards, and releaseApp tears the libraries down and ends the thread.
 */
package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

//=============================================================================
// クラス
//=============================================================================

//---------------------------------------------------------
// SLGameView : ゲーム表示用ビュークラス
//---------------------------------------------------------
public class SLGameView
extends SurfaceView
implements SLIGameViewCtrl, Runnable {
	
	//---------------------------------------------------------
	// 定数
	//---------------------------------------------------------
	public static final int PRI_BACK	= 0;
	public static final int PRI_CENTER	= 1;
	public static final int PRI_FRONT	= 2;
	public static final int PRI_MAX		= 3;
	
	//---------------------------------------------------------
	// 変数
	//---------------------------------------------------------
	private FrameLayout mViewList = null;
	private Paint mPaint = null;
	
	/**
	 * Volatile because releaseApp writes it while the run loop on the background thread reads it
	 * to decide when to stop.
	 */
	protected	volatile boolean	mReleaseApp; // アプリケーション解放完了フラグ
	
	protected SLFps		mFps = null;		// フレーム管理
	protected SLTouchPanel	mTouchPanel = null;		// タッチ情報
	
	protected final int	DEFAULT_WIDTH = 320;
	protected final int	DEFAULT_HEIGHT = 420;
	
	protected int		mWidth = DEFAULT_WIDTH;				// 実画面幅
	protected int		mHeight = DEFAULT_HEIGHT;			// 実画面高さ
	/**
	 * Real pixels per virtual pixel: the display width divided by 320.
	 */
	protected float		mScale = 1;
	
	private SLCutPos	mCanvasCutPos = new SLCutPos(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	private SLColor		mBgColor = new SLColor(255, 255, 255);
	private Matrix		mCanvasMtx = new Matrix();
	private Bitmap		mCanvasTex = null;
	
	protected SLCanvas		mCanvas = null;
	
	private GLSurfaceView	mSView = null;
	private SLOpenGLView		mSLView = null;
	
	private Display			mDisp = null;
	protected Thread		mThread;
	private boolean			mSuspend = false;
	private boolean			mFirstFlag = true;
	private boolean			mInitFlag = true;
		
	protected SLBitmap 	mRenderBmp = new SLBitmap();
	
	//---------------------------------------------------------
	// 関数
	//---------------------------------------------------------
	public SLGameView(Context context, boolean flag) {
		super(context);
		mDisp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		SLFunc.SetContext(context);
		
		FrameLayout.LayoutParams	layout = null;
		
		// フルサイズモード
		if (!flag) {
			mWidth = mDisp.getWidth();
			mHeight = mDisp.getHeight();
			
			int width = mWidth;
			int height = mHeight;
			
			// With a 1080 by 1920 display the scale is 3.375 and the virtual height is 1920 /
			// 3.375 = 568; a 2340-pixel height would give 693 and be capped at 570.
			mScale = (float)width/DEFAULT_WIDTH;
			mWidth = DEFAULT_WIDTH;
			mHeight = (int)(height/mScale);
			// 仮想的な高さの最大値は570px
			if (mHeight > 570) {
				mHeight = 570;
			}
			
			// 描画空間と実際の描画空間を合わせる
			SLRender3D.CLIP_WIDTH = mWidth;
			SLRender3D.CLIP_HEIGHT = mHeight;
			
			mViewList = new FrameLayout(context);
			mViewList.addView(this);
			
			// 横中央・下寄せ
			layout = new FrameLayout.LayoutParams(width, height);
			layout.setMargins((mDisp.getWidth()-width)/2, mDisp.getHeight()-height, 0, 0);
		} else {
			mWidth = mDisp.getWidth();
			mHeight = mDisp.getHeight();
			
			Rect rect = new Rect();
			((SLActivity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int width = rect.right - rect.left;
			// Height is taken as the bottom edge of the visible frame, while the scale still comes
			// from the full display width, so the virtual height follows the visible area.
			int height = rect.bottom;
			
			Log.d("diplay", "window width: " + width + " height: " + height);
			
			mScale = (float)mWidth/DEFAULT_WIDTH;
			mWidth = DEFAULT_WIDTH;
			mHeight = (int)(height/mScale);
			// 仮想的な高さの最大値は570px
			if (mHeight > 570) {
				mHeight = 570;
			}
			
			// 描画空間と実際の描画空間を合わせる
			SLRender3D.CLIP_WIDTH = mWidth;
			SLRender3D.CLIP_HEIGHT = mHeight;
			
			mViewList = new FrameLayout(context);
			mViewList.addView(this);
			
			layout = new FrameLayout.LayoutParams(width, height);
			layout.setMargins(0, 0, 0, 0);
		}
		
		mSView = new GLSurfaceView(context);
		mSView.setEGLContextClientVersion(2);
        // Asks for 8-bit red, green, blue and alpha with a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        mSView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		mSLView = new SLOpenGLView(context, this);
		mSView.setRenderer(mSLView);
		// Frames are drawn only when run calls requestRender, so the thread sets the pace.
		mSView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mViewList.addView(mSView, layout);
		
        mTouchPanel = new SLTouchPanel(context);
        // Added after the GL surface with the same layout, so it lies above the drawing area.
        mViewList.addView(mTouchPanel, layout);
        
		mSuspend = false;
		mThread = new Thread(this);
		// The thread starts at once but only sleeps until the first window focus clears
		// mFirstFlag.
		mThread.start();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 設定
	///////////////////////////////////////////////////////////////////////////
	// 背景色を取得
	public int GetBgColor() {
		return mBgColor.color;
	}
	
	// フレーム制御
	public final SLFps GetFpsObj() {
		return mFps;
	}
	
	// 画面サイズを取得する(縦幅)
	public int GetHeight() {
		// Returns the cut size, 320 by 420 until SetDrawSize changes it, not the virtual height
		// computed in the constructor.
		return mCanvasCutPos.size.h;
	}
	
	// ビューリストを取得
	public ViewGroup GetViewList() {
		return mViewList;
	}
	
	// 画面サイズを取得する(横幅)
	public int GetWidth() {
		return mCanvasCutPos.size.w;
	}
	
	// 初期化
	public final boolean LibInit() {
		
		mSuspend = false;
		mReleaseApp = false;
		
		SLFunc.Initialize(); // 最初にある必要あり
		SLSystem.Initialize();
		SLFile.Initialize();
		SLFont.Initialize();
		SLDraw.Initialize();
		SLSound.Initialize();
		SLRender3D.Initialize();
		
		SLFunc.SetDpiScale(mScale);
		SLRender3D.RENDER_HEIGHT = mHeight;
		SLRender3D.RENDER_WIDTH = mWidth;
		SLRender3D.RENDER_SCALE = mScale;
		
		// デバイスの計算上におけるDPIを取得する。
		DisplayMetrics	metrics = new DisplayMetrics();
		this.mDisp.getMetrics(metrics);
		// For example, a scale of 3.375 on a 480 dpi screen gives 1100.25 / 960, about 1.146.
		SLFunc.SetDpiRatio((326*mScale) / (metrics.densityDpi*2));
		SLRender3D.SetDefaultScale(mScale);
		
		// タッチパネルのスケーリング
		mTouchPanel.setScale(mScale);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		boolean ret = (mPaint != null);
		
		// フレーム制御
		mFps = new SLFps(30);
		SLFunc.SetFpsObj(mFps);
		
		return ret;
	}
	
	// 終了
	public final void LibRelease() {
		mPaint = null;
		SLFile.Finalize();
		SLSound.Finalize();
		SLRender3D.Finalize();
		
		SLFunc.SetContext(null);
	}
	
	// 背景色を設定
	public void SetBgColor(int color) {
		mBgColor.color = color;
	}
	
	// 背景色を設定(バラバラに設定する形式)
	public void SetBgColor(int r, int g, int b) {
		mBgColor.set(r, g, b);
	}
	
	// 描画位置を設定
	public void SetDrawOffset(int x, int y) {
		mCanvasCutPos.pos.set(x, y);
		mCanvasMtx.postTranslate(x, y);
		
		mTouchPanel.setOffset(x, y);
	}
	
	// 描画サイズを設定
	public void SetDrawSize(int w, int h) {
		mCanvasCutPos.size.set(w, h);
	}
	
	// 描画位置をサイズから更新
	public void UpcateDrawOffset() {
		// Centres the cut area: a 1080-wide view with a 320-wide cut gets an x offset of 380.
		this.SetDrawOffset((getWidth()-mCanvasCutPos.size.w)/2, (getHeight()-mCanvasCutPos.size.h)/2);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// スレッド
	///////////////////////////////////////////////////////////////////////////
	// 更新
	public void calc() {
		// Does nothing before the first focus; the first call after it runs init, and every later
		// call runs ctrl.
		if (!mFirstFlag)
			if (mInitFlag) {
				init();
				mInitFlag = false;
			} else {
				ctrl();
			}
	}

	// コントロール処理(毎フレーム呼ばれる処理)
	public void ctrl() {
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 動作
	///////////////////////////////////////////////////////////////////////////
	// バックキー押下
	public void downBackKey() {
	}

	// 初期化
	public void init() {
		LibInit();
		mCanvas = new SLCanvas();
	}
	
	// 初期化したかどうか
	public boolean isSetup() {
		return !mInitFlag;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// イベント
	///////////////////////////////////////////////////////////////////////////
	// 画面フォーカス変更
	public void onWindowFocusChanged(boolean flag) {
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Only the first call changes mFirstFlag, which unblocks both calc and the render loop.
		if (mFirstFlag) {
			mFirstFlag = false;
		}
		super.onWindowFocusChanged(flag);
	}
	
	// 開放(別クラスから呼ばれる)
	public synchronized void release() {
		mSLView.finalize();
	}
	
	// 開放メイン(別クラスから呼ばれる)
	public synchronized void releaseApp() {
		// Sets mReleaseApp last, after the libraries are finalized, so the run loop stops only
		// once teardown is done.
		this.release();
		LibRelease();
		mReleaseApp = true;
	}
	
	// 再開(別クラスから呼ばれる)
	public void resume() {
		mSuspend = false;
	}
	
	//---------------------------------------------------------
	// 非同期処理 - ゲーム更新
	//---------------------------------------------------------
	public final void run() {
		while (!mReleaseApp && !Thread.currentThread().isInterrupted()) {
			// Polls every 100 ms while suspended, before first focus, or while the GL renderer
			// reports unused; an interrupt during the sleep ends the thread.
			if (mSuspend || mFirstFlag || !mSLView.isUsed()) {
				try { Thread.sleep(100); } catch (InterruptedException e) { return; } catch (Exception e) {}
			} else {
				if (mInitFlag) {
					// During setup, renders are requested without waiting, since mFps does not
					// exist until init has run.
					mSView.requestRender();
				} else {
					mFps.fpsWait();
					mSView.requestRender();
				}
			}
		}
	}
	
	// 停止(別クラスから呼ばれる)
	public void suspend() {
		// Only pauses the loop; the thread keeps running, and resume clears the flag.
		mSuspend = true;
	}
}
