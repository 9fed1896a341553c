/*
 * Keeps a control view with three full-size layer views under it, one per priority, plus the
 * screen size, touch panel and frame-rate object used by game objects. initCtrlView must run
 * first, because it fills the layer array and stores the control view that registView and the
 * update calls rely on. The update calls pass animation, calculation and touch-state work down the
 * control view's tree, and release detaches everything under it. The lifecycle and drawing hooks
 * are empty here.
 */
package com.valvirio.android_googleplay.lib;

//=============================================================================
// クラス
//=============================================================================

// コントロールクラス
public class SLGameCtrl extends SLObject {
	
	public static final int PRIORITY_BACK = 0; // 最背面
	public static final int PRIORITY_CENTER = 1; // 中間
	public static final int PRIORITY_FRONT = 2; // 最前面
	public static final int PRIORITY_MAX = 3; // 最大値

	public static final int PRIORITY_NONE = -1; // 無効

	// フィールド
	private float	mWidth;								// 画面の横幅
	private float	mHeight;							// 画面の縦幅

	private SLView	mpViewList[] = new SLView[PRIORITY_MAX];	// 監視対象リスト
	public	SLTouchPanel mpTouchPanel = null;
	private SLView	mpCtrlView = null;
	protected SLFps			mpFps = null;				// フレーム制御
	
	///////////////////////////////////////////////////////////////////////////
	// 取得
	///////////////////////////////////////////////////////////////////////////
	// 画面サイズ（縦幅）
	public final float getHeight() {
		return mHeight;
	}
	
	// 画面サイズ（横幅）
	public final float getWidth() {
		return mWidth;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 設定
	///////////////////////////////////////////////////////////////////////////
	// ビュー生成(優先度ごとのビューをこのビューの下に追加する)
	public void initCtrlView(SLView view) {
		int		ii;
		SLVec2	pos;
		SLVec2	size;
		
		// Each layer copies the control view's position and size, and the layers are added in
		// index order, back first and front last.
		for (ii = 0; ii < PRIORITY_MAX; ii++) {
			pos = view.getPos();
			size = view.getSize();
			mpViewList[ii] = new SLView(pos.x, pos.y, size.x, size.y);
			view.addChild(mpViewList[ii]);
		}
		mpCtrlView = view;
	}
	
	// ビュー登録(SLGameObjが使うView)
	public boolean registView(int priority, SLView view) {
		// priority must be 0 to 2; PRIORITY_NONE or PRIORITY_MAX would index outside the array.
		return mpViewList[priority].addChild(view);
	}
	
	// ビュー削除(親から外す)
	public boolean removeView(SLView view) {
		return view.removeFromParent();
	}
	
	// フレーム制御設定
	public void setFpsObj(SLFps obj) {
		mpFps = obj;
	}
	
	// 画面サイズ設定
	public void setSize(float w, float h) {
		mWidth = w;
		mHeight = h;
	}
	
	// タッチパネル設定
	public void setTouchPanel(SLTouchPanel touchPanel) {
		mpTouchPanel = touchPanel;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 動作
	///////////////////////////////////////////////////////////////////////////
	// 管理ツリーのアニメーションを更新
	public void updateCtrlViewAnim() {
		mpCtrlView.updateAnimAll();
	}
	
	// 計算チェック
	public void updateCtrlViewCalc() {
		mpCtrlView.calcCheckAll();
	}
	
	// タッチ状態を更新
	public void updateCtrlViewTouchState() {
		// Passes the stored touch panel, which stays null until setTouchPanel is called.
		mpCtrlView.updateTouchState(mpTouchPanel, 0);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 処理
	///////////////////////////////////////////////////////////////////////////
	public void init() {
	}
	public void release() {
		if (mpCtrlView != null) {
			// Detaches the priority layers along with everything registered under them.
			mpCtrlView.removeChildAll();
		}
	}
	public void suspend() {	// 休止する
	}
	public void resume() {	// 休止からの復帰
	}

	public void draw3D(int type) {}
	public void draw(SLCanvas canvas) {}
	
	public int calc() {
		return 0;
	}
}

// End of file
