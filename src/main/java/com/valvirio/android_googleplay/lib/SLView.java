/*
 * A node in a 2D view tree that keeps size, position, drag offset, scale, rotation and flag bits,
 * and links to a parent and to children sorted by priority. Setters only raise FLAG_CALC.
 * calcCheckAll later runs calc, which rebuilds the matrices and hit rectangle and then calls
 * renderCalc to take draw position, scale and clip from the parent before recursing into children.
 * updateTouchState walks children before the view itself and passes along a bitmask of claimed
 * touch ids, so a touch is taken by at most one view unless FLAG_TOUCH_ACTION_CHECK_ALL is set.
 * renderAll draws with the clip rectangles worked out by renderCalc, so calcCheckAll must run
 * before it.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Matrix;

import java.util.Iterator;

// mTouchActiveはタッチ開始時にtrueになり、離す・移動・resetTouchState()もしくはresetTouchStateCheck()でfalseになる。

public class SLView extends SLObject implements Comparable<Object> {

	// タッチ状態
	public class TouchState {
		/**
		 * These are single bits combined with OR in mTouchState, so one frame can carry several,
		 * for example RELEASE, SELECT, SLIDE and a direction together.
		 */
		public static final int NONE	=				(0);
		public static final int PRESS	=				(1<<1);			// 押し続け中
		public static final int RELEASE	=				(1<<2);
		public static final int TOUCH =					(1<<0);			// タッチ開始
		public static final int TAP		=				(1<<3);			// タップ 一定範囲で離されるとタップが発生
		public static final int SELECT	=				(1<<4);			// 選択 オブジェクト内でのtouchRelease　が発生(タップと違いタッチ範囲外で離されると発生しない)
		public static final int OUT_RELEASE = 			(1<<5);			// タッチされたオブジェクトが移動してタッチ範囲外で離された
		public static final int OUT		=				(1<<6);			// 押しのこし中範囲外にいる状態になる
		public static final int SLIDE			=		(1<<7);			// スライド があればスライド
		public static final int FLICK			=		(1<<8);			// 一定時間内にある程度まで移動成功
		public static final int SLIDE_UP		=		(1<<10);		// スライド後の移動方向
		public static final int SLIDE_DOWN		=		(1<<11);
		public static final int SLIDE_LEFT		=		(1<<12);
		public static final int SLIDE_RIGHT		=		(1<<13);
		/**
		 * The mask holds the up, down and left bits. isSlide also tests SLIDE, and
		 * updateTouchState always sets SLIDE together with the direction bit.
		 */
		public static final int SLIDE_MASK	=			(SLIDE_UP | SLIDE_DOWN | SLIDE_LEFT);
	}

	// 描画の基準位置
	public static final int OFS_POS_TYPE_CENTER = 		(0x00);													// 中心

	/**
	 * The low nibble holds the vertical anchor and the high nibble the horizontal one, so the
	 * combined types below are ORs of one bit from each.
	 */
	public static final int OFS_POS_TYPE_UP	=			(0x01);													// 上基準
	public static final int OFS_POS_TYPE_DOWN =			(0x02);													// 下基準
	public static final int OFS_POS_TYPE_LEFT =			(0x10);													// 左基準
	public static final int OFS_POS_TYPE_RIGHT =		(0x20);													// 右基準
	public static final int OFS_POS_TYPE_LU =			(OFS_POS_TYPE_LEFT | OFS_POS_TYPE_UP);					// 左上基準
	public static final int OFS_POS_TYPE_LD =			(OFS_POS_TYPE_LEFT | OFS_POS_TYPE_DOWN);				// 左下基準
	public static final int OFS_POS_TYPE_RU =			(OFS_POS_TYPE_RIGHT | OFS_POS_TYPE_UP);					// 右上基準
	public static final int OFS_POS_TYPE_RD =			(OFS_POS_TYPE_RIGHT | OFS_POS_TYPE_DOWN);				// 右下基準

	/**
	 * With this default, setOffsetType gives an mOffPosRatio of (-1,-1), and render then treats
	 * the draw position as the top-left corner.
	 */
	public static final int OFS_POS_TYPE_DEFAULT =		OFS_POS_TYPE_LU;										// デフォルト 左上基準

	// モード
	public static final int FLAG_DRAW =					(1 << 0);												// 描画
	/**
	 * When on, renderCalc narrows mDrawClip to this view's own bounds, renderAll sets the render
	 * clip, and updateTouchState records which touches fall inside mClipHit.
	 */
	public static final int FLAG_CLIP =					(1 << 1);												// クリップ

	/**
	 * Read by removeChildAll. Children with this flag are passed to SLFunc.ObjRelease, and the
	 * rest are only detached.
	 */
	public static final int FLAG_AUTO_DELETE =			(1 << 4);												// 親のremoveChildAll()時にtrueの場合自動的に解放される

	/**
	 * init and every setter that actually changes geometry turn this on. calc turns it off as its
	 * first step.
	 */
	public static final int FLAG_CALC =					(1 << 5);												// 再計算フラグ 立っていればcalc()で行列等を再計算する
	public static final int FLAG_REDRAW =				(1 << 6);												// 描画範囲の再計算 calcCheck()時にONならばrenderCalc()を呼ぶ
	public static final int FLAG_REDRAW_SIZE =			(1 << 7);												// サイズ変更時にFLAG_REDRAWを立てる

	/**
	 * updateTouchState only claims touch ids and computes TOUCH/PRESS for this view while this is
	 * on.
	 */
	public static final int FLAG_TOUCH_ACTION =			(1 << 8);												// タッチ動作を行うか
	/**
	 * init turns this on. When off, updateTouchState neither updates nor resets the children.
	 */
	public static final int FLAG_TOUCH_ACTION_CHILD = 	(1 << 9);												// タッチ時に子供でもアクションを行うか
	/**
	 * When on, ids already set in usedFlag by other views may still be claimed here.
	 */
	public static final int FLAG_TOUCH_ACTION_CHECK_ALL = (1 << 10);											// 他で使用済みのタッチIDでもタッチ処理を行う

	/**
	 * While either bit is on, finger movement becomes mMovePos on the enabled axes. The other axis
	 * is held at zero.
	 */
	public static final int FLAG_TOUCH_MOVE_V =			(1 << 12);												// タッチ移動有効V　タッチ移動されるようになる
	public static final int FLAG_TOUCH_MOVE_H =			(1 << 13);												// タッチ移動有効H
	public static final int FLAG_TOUCH_MOVE =			(FLAG_TOUCH_MOVE_V | FLAG_TOUCH_MOVE_H);

	/**
	 * When on and isEndAnim() is false, children get no touch update for that frame.
	 */
	public static final int FLAG_TOUCH_ANIM_OFF =		(1 << 14);												// アニメーション中は子供の操作不可

	// オブジェクトタイプ
	public static final int OBJ_TYPE_BASE =				0;														// 基本型
	/**
	 * getType returns one of these; the base class returns OBJ_TYPE_BASE.
	 */
	public static final int OBJ_TYPE_IMG =				1;														// 画像
	public static final int OBJ_TYPE_RECT =				2;														// 矩形
	public static final int OBJ_TYPE_TEXT =				3;														// テキスト

	// サイズ
	protected SLVec2 mSize;																						// サイズ
	// 座標
	protected SLVec2 mPos;																						// 座標
	/**
	 * Multiplies mSize in getRealSize, getOffsetPos and the matrix. A negative value mirrors the
	 * view.
	 */
	protected SLVec2 mScale;																					// スケール
	protected SLBit mFlag;																						//フラグ
	protected float mRotate;																					// 回転
	protected int mPriority;																					// プライオリティ
	/**
	 * A drag offset that getRealPos adds to mPos. calcMovePos later folds it into mPos and zeroes
	 * it.
	 */
	protected SLVec2 mMovePos;																					// 移動位置

	// その他
	protected SLPaint mPaint;																					// 描画設定用

	// 描画の基準位置
	protected SLVec2 mOffPosRatio;																				// オフセット計算用割合 サイズにかけ合わせて使う
	/**
	 * A bit combination of the OFS_POS_TYPE constants. setOffsetType keeps mOffPosRatio in step
	 * with it.
	 */
	protected int mOffPosType;																					// オフセットタイプ

	// 親子関係
	protected SLView mParent;																					// 親
	/**
	 * Iterated by drawChild and removeChildAll. Every other child loop uses the mCVList snapshot
	 * instead.
	 */
	protected SLSortList mChildList;																			// 子供リスト
	/**
	 * An array copy of mChildList, rebuilt after each add, remove, clear and sort. Loops over it
	 * are not disturbed if the list changes during the loop.
	 */
	protected SLView [] mCVList;																				// 子供リストの配列

	// ====このオブジェクトのみ使う情報
	protected Matrix mMtx;																						// 自分を構築するための行列
	/**
	 * The parent's mCalcMtx multiplied by mMtx, set in calc. A root uses mMtx alone.
	 */
	protected Matrix mCalcMtx;																					// 自らと親子行列を計算したもの;
	/**
	 * Only used inside calc, which sets it back to null when done.
	 */
	protected SLVec2 [] mHitVertex;																				// 計算用 calc()を行う際に４頂点を計算しておく
	/**
	 * x and y hold the minimum corner and w and h the maximum corner, not a width and height.
	 * checkHit depends on that layout.
	 */
	protected SLRect mHitRect;																					// 当たり判定用矩形 calc()を行う際に計算しておく 4頂点を囲める範囲

	// ====描画用情報(renderCalc内で計算する)=============================
	protected SLVec2 mDrawPos;																					// 計算後の座標
	/**
	 * The product of every ancestor's scale and mScale, set in renderCalc.
	 */
	protected SLVec2 mDrawScale;																				// 計算後のスケール
	/**
	 * Stored as min and max corners like mHitRect. It equals the parent's clip, or that clip
	 * intersected with this view's own rectangle when FLAG_CLIP is on.
	 */
	protected SLRect mDrawClip;																					// クリップ範囲 矩形

	// ====タッチ状態
	protected int mTouchState;																					// タッチ状態
	/**
	 * -1 means no touch is held. Otherwise it is an index from 0 to 4 into the touch panel.
	 */
	protected short mTouchId;																					// 操作しているタッチID
	protected boolean mTouchActive;																				// アクティブ状態 継続させるかどうかのフラグ 一定以上移動すればfalseになる
	/**
	 * One bit per touch index from 0 to 4. init enables only index 0.
	 */
	protected short mTouchUseMask;																				// 使用IDフラグ マスク　★このIDのみタッチ処理を行う
	/**
	 * One bit per touch index whose point lies inside mHitRect. It is recomputed at the start of
	 * each updateTouchState and only while FLAG_CLIP is on.
	 */
	protected short mClipHit;																					// クリップとした時の範囲内状態 クリップ領域から飛び出してタッチを行った場合タッチ判定外になるようにする
	/**
	 * Written from the touch panel when a sliding touch is released.
	 */
	protected float mSlideSpeed;


	public SLView() {
		init();
	}
	/**
	 * init sets the size to (1,1) first. setSize then raises FLAG_CALC only if the new size
	 * differs.
	 */
	public SLView(float posX, float posY, float sx, float sy) {
		init();

		setPos(posX,posY);
		setSize(sx,sy);
	}

	/**
	 * Allocates every member and sets defaults. mChildList is cleared before getChildList runs, so
	 * mCVList starts as an empty array and not null, which every child loop relies on.
	 */
	private void init() {
		mSize = new SLVec2();
		mPos = new SLVec2();
		mScale = new SLVec2();
		mFlag = new SLBit();
		mMovePos = new SLVec2();
		mPaint = new SLPaint();
		mOffPosRatio = new SLVec2();
		mMtx = new Matrix();
		mCalcMtx = new Matrix();
		mChildList = new SLSortList();
		mCVList = null;
		mHitVertex = null;
		mHitRect = new SLRect();
		mDrawPos = new SLVec2();
		mDrawScale = new SLVec2();
		mDrawClip = new SLRect();

		mPriority = 0;
		mPos.set(0,0);
		mMovePos.set(0,0);
		mSize.set(1,1);
		mScale.set(1,1);
		mRotate = 0.0f;

		// All flags are wiped before FLAG_CALC is set, so the first calcCheck after construction
		// always runs a full calc.
		mFlag.clear();
		mFlag.on(FLAG_CALC);
		offsetTypeDefault();
		mFlag.on(FLAG_AUTO_DELETE);
		mFlag.on(FLAG_TOUCH_ACTION_CHILD);

		mParent = null;

		mTouchState = TouchState.NONE;
		mTouchId = -1;
		// Only touch index 0 is considered until the mask is changed.
		mTouchUseMask = (1<<0);
		mTouchActive = false;
		mClipHit = 0;
		mChildList.clear();
		mCVList = getChildList();

		mPaint.get().setAntiAlias(true);													// アンチエイリアシング

		// Turns on FLAG_DRAW. Without it, updateAnimAll, calcCheckAll and renderAll skip this
		// view.
		visible();
	}
	/**
	 * The view detaches from its parent first so the parent's list no longer holds it, then
	 * empties its own children, and only then releases itself.
	 */
	@Override
	public void release() {
		removeFromParent();
		removeChildAll();
		super.release();
	}

	//==============情報設定
	// サイズ設定
	public void setSize(float __x, float __y) {
		// This early return keeps FLAG_CALC off when nothing changed. FLAG_REDRAW is raised on a
		// size change only if FLAG_REDRAW_SIZE is on.
		if( mSize.x == __x && mSize.y == __y )return;

		mSize.set(__x,__y);
		mFlag.on(FLAG_CALC);
		if(mFlag.isOn(FLAG_REDRAW_SIZE))mFlag.on(FLAG_REDRAW);
	}
	public void setSize(SLVec2 __s) { setSize(__s.x, __s.y); }
	// 座標
	public void setPos(float __x, float __y) {
		// Like setSize, an unchanged position does not trigger a recalculation.
		if( mPos.x == __x && mPos.y == __y )return;

		mPos.set(__x,__y);
		mFlag.on(FLAG_CALC);
	}
	public void setPos(SLVec2 __p) { setPos(__p.x,__p.y); }
	// スケール
	public void setScale(float __x, float  __y) {
		if( mScale.x == __x && mScale.y == __y )return;

		mScale.set(__x,__y);
		mFlag.on(FLAG_CALC);
	}
	/**
	 * Sets a uniform scale, for example 2 gives (2,2).
	 */
	public void setScale(float __a) { setScale(__a,__a); }
	public void setScale(SLVec2 __s) { setScale(__s.x, __s.y); }
	// 回転
	public void setRotate(float __r){
		if(__r == mRotate)return;

		mRotate = __r;
		mFlag.on(FLAG_CALC);
	}
	// 移動座標
	public void setMovePos(float __x, float  __y) {
		// The drag offset is separate from mPos. Both are summed in getRealPos and in the matrix
		// built by calc.
		if( mMovePos.x == __x && mMovePos.y == __y )return;

		mMovePos.set(__x,__y);
		mFlag.on(FLAG_CALC);
	}
	public void setMovePos(SLVec2 __m) { setMovePos(__m.x,__m.y); }
	// タッチ仕様での移動座標更新
	public void setTouchMovePos(SLVec2 __t) { setPos(__t); }
	// 色
	public final void setColor(int __c) { mPaint.setColor(__c); }
	public final void setColor(int _r, int _g, int _b) { mPaint.setColor(_r, _g, _b); }
	// プライオリティ
	public void setPriority(int prior) {
		// When the value changes, the parent's child list is re-sorted through updatePriority.
		if(mPriority == prior)return;

		mPriority = prior;
		updatePriority();
	}
	// クリップ設定
	public void setClip(boolean __c){
		if( mFlag.isOn(FLAG_CLIP) == __c ) return;
		mFlag.setBool(FLAG_CLIP, __c);
	}
	// 自動delete設定
	public void setAutoDelete(boolean __d){ mFlag.setBool(FLAG_AUTO_DELETE, __d); }
	// 位置補正設定
	public void setOffsetType(int type) {
		// Up is tested before down and left before right, so a type with both bits of an axis acts
		// as up or left. For example OFS_POS_TYPE_RD (0x22) gives a ratio of (1,1) and
		// OFS_POS_TYPE_CENTER gives (0,0). This method does not raise FLAG_CALC itself.
		mOffPosType = type;
		if( (mOffPosType & OFS_POS_TYPE_UP) != 0 ) mOffPosRatio.y = -1;
		else if( (mOffPosType & OFS_POS_TYPE_DOWN) != 0 ) mOffPosRatio.y = 1;
		else mOffPosRatio.y = 0;

		if( (mOffPosType & OFS_POS_TYPE_LEFT) != 0 ) mOffPosRatio.x = -1;
		else if( (mOffPosType & OFS_POS_TYPE_RIGHT) != 0 ) mOffPosRatio.x = 1;
		else mOffPosRatio.x = 0;
	}
	public void offsetTypeDefault(){ setOffsetType(OFS_POS_TYPE_DEFAULT); }
	public void offsetTypeCenter() { setOffsetType(OFS_POS_TYPE_CENTER); }
	// 透明度設定
	public void setAlpha(int alpha) {
		// Keeps the current RGB and clamps the alpha to 0..255, so 300 becomes 255 and -5 becomes
		// 0.
		SLColor col = mPaint.getColor();

		if(alpha < 0) alpha = 0;
		else if(alpha > 255) alpha = 255;
		mPaint.setColor(col.r, col.g, col.b, alpha);
	}
	// 表示設定
	public void setVisible(boolean vb) { mFlag.setBool(FLAG_DRAW, vb); }
	public void visible() { setVisible(true); }
	// 再計算リクエスト
	public void setRecalc(){ mFlag.on(FLAG_CALC); }

	// タッチアクション設定
	public void setTouchAction(boolean _b) {
		// オフにする際は子供も含めてタッチ状態をリセットする
		if(_b == false && mFlag.isOn(FLAG_TOUCH_ACTION)) resetTouchStateCheck(false, true);

		// フラグ設定
		mFlag.setBool(FLAG_TOUCH_ACTION, _b);
	}
	// 子供でもタッチ処理を行うか
	public void setTouchActionChild(boolean _b) {
		// オフにする際は子供も含めてタッチ状態をリセットする
		if(_b == false && mFlag.isOn(FLAG_TOUCH_ACTION_CHILD)) resetTouchStateCheck(false, true);

		// フラグ設定
		mFlag.setBool(FLAG_TOUCH_ACTION_CHILD, _b);
	}
	// 使用済みのタッチIDでもタッチアクションを行う
	public void setTouchActionCheckAll(boolean bl) {
		mFlag.setBool(FLAG_TOUCH_ACTION_CHECK_ALL, bl);
	}
	// 移動設定
	public void setTouchMove(boolean _m){
		// オフになるタイミングの場合更新
		if(_m == false && mFlag.isOn(FLAG_TOUCH_MOVE)) calcMovePos();

		// Turning moving off first calls calcMovePos, which moves the drag offset into mPos so the
		// view stays where it was dragged.
		mFlag.setBool(FLAG_TOUCH_MOVE, _m);
	}
	/**
	 * The guard tests FLAG_TOUCH_MOVE, so it fires when either axis is on, and it folds in only
	 * the X offset.
	 */
	public void setTouchMoveH(boolean _m){
		// オフになるタイミングの場合更新
		if(_m == false && mFlag.isOn(FLAG_TOUCH_MOVE)) calcMovePosX();

		mFlag.setBool(FLAG_TOUCH_MOVE_H, _m);
	}
	public void setTouchMoveV(boolean _m){
		// オフになるタイミングの場合更新
		if(_m == false && mFlag.isOn(FLAG_TOUCH_MOVE)) calcMovePosY();

		mFlag.setBool(FLAG_TOUCH_MOVE_V, _m);
	}

	//==============情報取得
	// モード取得
	public boolean isVisible() { return mFlag.isOn(FLAG_DRAW); }
	// サイズ取得
	public SLVec2 getSize() { return new SLVec2(mSize); }
	// 描画サイズ取得
	public SLVec2 getRealSize() {
		// The unscaled size times the scale per axis. For example size (10,20) and scale (2,-1)
		// give (20,-20).
		SLVec2 ret = new SLVec2(mSize);
		ret.x *= mScale.x;
		ret.y *= mScale.y;

		return ret;
	}

	// 座標取得
	public SLVec2 getPos() { return new SLVec2(mPos); }
	// 描画座標取得
	public SLVec2 getDrawPos() { return mDrawPos; }
	// スケール取得
	public SLVec2 getScale() { return new SLVec2(mScale); }
	// 描画スケール取得
	public SLVec2 getDrawScale() { return mDrawScale; }
	// 描画領域取得 このオブジェクトの見た目+制約
	public SLRect getDrawClip() { return mDrawClip; }
	// 移動値込みの座標を取得
	public SLVec2 getRealPos() {
		// Returns a new vector equal to mPos plus the current drag offset.
		SLVec2 ret = new SLVec2(mPos);
		ret.add(mMovePos);
		return ret;
	}
	// 補正
	public SLVec2 getOffsetPos() {
		// Half the scaled size times the anchor ratio. Abs makes mirroring leave the sign
		// unchanged. For example ratio (-1,-1), size (100,50) and scale (2,1) give (-100,-25).
		SLVec2 ret;
		float dx,dy;

		dx = mOffPosRatio.x * SLMath.Abs(mScale.x) * mSize.x / 2f;
		dy = mOffPosRatio.y * SLMath.Abs(mScale.y) * mSize.y / 2f;
		ret = new SLVec2(dx,dy);

		return ret;
	}
	/**
	 * Returns the internal vector itself, not a copy like getSize or getPos.
	 */
	public SLVec2 getOffsetRatio() { return mOffPosRatio; }
	// 回転
	public float getRotate() { return mRotate; }
	// 現在の追加移動座標値
	public SLVec2 getMovePos() { return new SLVec2(mMovePos); }
	// タッチ移動しているとすればタッチ移動を参照した位置値
	public SLVec2 getTouchMovePos() { return new SLVec2(mPos); }
	// カラー
	public final int getColor() { return mPaint.getColor().color; }
	// α
	public final int getAlpha() { return mPaint.getColor().a; }
	// 親
	public final SLView getParent(){ return mParent; }
	// 一番上の親
	public SLView getRootView() { return hasParent() ? mParent.getRootView() : this; }
	// プライオリティ
	public final int getPriority() { return mPriority; }
	// 行列取得
	public final Matrix getCalcMtx(){ return mCalcMtx; }

	//==============スタート判定
	public boolean isEndAnim() { return true; };			// アニメーション/活動状態だったらfalseをかえすようにする
	/**
	 * When the animation has ended, updateAnim is not called.
	 */
	public boolean checkAnim() { return isEndAnim() ? true : updateAnim(); }
	public void hide() { setVisible(false); }
	public int getType() { return OBJ_TYPE_BASE; }


	//==============アニメーション
	// アニメ更新
	public boolean updateAnim() {
		// The base class has no animation, so it reports the same result as isEndAnim.
		return isEndAnim();

	}
	/**
	 * An invisible view skips its whole subtree.
	 */
	public void updateAnimAll() {
		if( isVisible() == false ) return;

		checkAnim();
		for( int i = 0; i < mCVList.length; i++ ) {
			mCVList[i].updateAnimAll();
		}
	}

	//=============クリップ
	// クリップとなる座標条件を測る
	public boolean checkHit(SLVec2 pos) {
		// フラットなaabbヒットチェック
		if( mHitRect.x > pos.x ) return false;
		// A point counts as a hit when it lies inside mHitRect with the edges included. The
		// rectangle comes from the last calc, so stale geometry gives stale hits.
		if( mHitRect.y > pos.y ) return false;
		if( mHitRect.w < pos.x ) return false;
		if( mHitRect.h < pos.y ) return false;

		return true;
	}
	/**
	 * The base class never reports a hit between two views.
	 */
	public boolean checkHit(SLView view) {
		return false;
	}

	// 親から見ても表示されているかチェック
	public boolean checkVisible() {
		// 親も確認？
		if( isVisible() ) {
			// 親を確認しないといけない
			if( hasParent() ) {
				// The result is true only if this view and every ancestor up to the root are
				// visible.
				return mParent.checkVisible();
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	//===============タッチ動作
	public void changeTouchState() { ; }				// 本当にタッチ状態が更新された場合に呼ばれるので自由に使ってください

	// タッチ移動処理の設定
	public boolean isTouchMove() { return mFlag.isOn(FLAG_TOUCH_MOVE); }
	public boolean isTouchMoveV() { return mFlag.isOn(FLAG_TOUCH_MOVE_V); }
	public boolean isTouchMoveH() { return mFlag.isOn(FLAG_TOUCH_MOVE_H); }

	// 親に付け直して並び順を更新する
	public void resetFromParent() {
		// Removing and re-adding puts the view back at the place its priority gives among its
		// siblings. addChild also raises FLAG_CALC on it.
		SLView parent;

		if( hasParent() ) {
			parent = mParent;
			removeFromParent();
			parent.addChild(this);
		}
	}

	// タッチアクション
	public boolean isTouchAction() { return mFlag.isOn(FLAG_TOUCH_ACTION); }
	// 子供でもタッチ処理を行うか
	public boolean isTouchActionChild() { return mFlag.isOn(FLAG_TOUCH_ACTION_CHILD); }
	// 使用済みのタッチIDでもタッチアクションを行うか
	public boolean isTouchActionCheckAll() { return mFlag.isOn(FLAG_TOUCH_ACTION_CHECK_ALL); }
	// アクティブ状態
	public boolean isTouchActive() { return mTouchActive; }
	// クリップにヒットしているかを判定する
	public boolean isHitClip(int id) {
		// id is a touch index from 0 to 4. The bit was set in the last updateTouchState of this
		// view.
		return (mClipHit & (1<<id)) != 0;
	}

	// クリッピングをタッチを行いながら見る
	public boolean isClipTouchActive(int id) {
		// Walks the ancestors from the parent upward. Ancestors without clipping are skipped, the
		// first clipping ancestor without this touch's bit gives false, and reaching the root
		// gives true.
		SLView view;

		view = this;
		while(true) {
			view = view.getParent();
			// クリップしていなかったら親の範囲に合わせるのでtrue
			if( view == null ) {
				return true;
			}
			// クリップを行っていなかったらループ
			if( view.isClip() == false ) continue;

			// クリップ有効の場合ヒットしていなかったら
			if( view.isHitClip(id) == false ) {
				return false;
			}
		}
	}

	// 状態判定

	// タッチ状態リセット 各リダイレクト処理なども含めて全てリセットする
	public void resetTouchState() {
		// Any drag offset goes into mPos before the state is cleared. changeTouchState then runs
		// unconditionally.
		if( mFlag.isOn(FLAG_TOUCH_MOVE) ) calcMovePos();

		mTouchState = TouchState.NONE;
		mTouchId = -1;
		mTouchActive = false;

		// タッチ状態変更処理
		changeTouchState();
	}
	// タッチ状態リセット 自分と子供をそれぞれリセットするか指定
	public void resetTouchStateCheck(boolean parent, boolean child) {
		// A view showing RELEASE, TAP or SELECT this frame is not reset, so that result can still
		// be read.
		if(parent != false) {
			if(isTouchRelease() == false) resetTouchState();
		}

		if( child == false ) return;
		if(mFlag.isOn(FLAG_TOUCH_ACTION_CHILD) == false) return;

		// Children always get parent=true, so the whole enabled subtree is reset except views in a
		// release state. Recursion stops at any view whose FLAG_TOUCH_ACTION_CHILD is off.
		for( int i = 0; i < mCVList.length; i++ ) {
			mCVList[i].resetTouchStateCheck(true, child);
		}
	}

	// タッチ状態更新
	public int updateTouchState(SLTouchPanel touchPanel, int usedFlag) {
		// Returns usedFlag with the bits of the touch ids claimed in this subtree. Children are
		// visited from the last array index to the first, and all before this view, so children
		// claim a touch before their parent.
		boolean s;
		boolean touchAction;
		boolean leg = true;
		int pre,stat;
		boolean preActive;
		stat = 0;

		// 表示状態
		s = isVisible();
		// 子供のタッチ処理を行うか
		touchAction = isTouchActionChild();
		// mClipHit is filled before the children run, because their getTouchState calls
		// isClipTouchActive, which reads it from this view.
		mClipHit = 0;
		if( isClip() ) {
			// Five touch indices, 0 to 4, are checked. Only those enabled in mTouchUseMask count.
			for( int i = 0; i < 5; i++ ) {
				if( (mTouchUseMask & (1<<i)) == 0 ) continue;
				if( touchPanel.isTouch(i) == false ) continue;

				leg = checkHit(touchPanel.getPos(i));
				// クリップにさえ入ってないのならばクリップヒットは無し
				if( leg == false ) continue;	// 次のタッチへ

				// タッチ状態追加
				mClipHit |= (1<<i);
			}
		}
		// アニメ中は子供の操作不可
		if( mFlag.isOn(FLAG_TOUCH_ANIM_OFF) ) {
			// touchAction is cleared here, so the children are neither updated nor reset this
			// frame.
			if( isEndAnim() == false ) touchAction = false;
		}
		if( touchAction ) {
			for( int i = mCVList.length - 1; i >= 0 ; i-- ) {
				// While this view is hidden, its children are reset each frame rather than
				// updated.
				if( s == false ) {
					mCVList[i].resetTouchState();
				} else {
					usedFlag = mCVList[i].updateTouchState(touchPanel, usedFlag);
				}
			}
		}

		// The previous state drives the PRESS, SELECT, OUT_RELEASE and OUT decisions below and the
		// change test at the end.
		pre = mTouchState;
		preActive = mTouchActive;
		mTouchState = 0;

		// タッチイベントが無い場合、タッチ中だったなら押し続け状態にする
		if( touchPanel.isTouchEvent() == false ) {
			// Without a new touch event there is no hit test, and a held touch simply stays PRESS.
			if( (pre & (TouchState.TOUCH | TouchState.PRESS)) != 0 ) mTouchState |= TouchState.PRESS;
		} else if( isTouchAction() ) {
			if( s ) {
				// leg is reused here: true means ids already in usedFlag are skipped.
				leg = (mFlag.isOn(FLAG_TOUCH_ACTION_CHECK_ALL) == false);

				// タッチID反映
				if( mTouchId != -1 ) mTouchState = getTouchState(touchPanel, mTouchId);
				// If the held id gives nothing on this view, another index is searched. For
				// example, with usedFlag 0b01, mask 0b11 and both touches pressed on the view,
				// index 0 is skipped, index 1 is claimed and usedFlag becomes 0b11.
				if( mTouchState == TouchState.NONE ) {
					// タッチ状態を確認
					for( int i = 0; i < 5 ; i++ ) {
						// 使用するべきタッチでない
						if( (mTouchUseMask & (1<<i)) == 0 ) continue;

						// idから状態を判定
						stat = getTouchState(touchPanel, i);
						// タッチ状態判定
						if( (stat & (TouchState.TOUCH | TouchState.PRESS)) == 0 ) continue;
						// 他で使用済みのIDは飛ばす
						if( leg && ((1<<i) & usedFlag) != 0 ) continue;
						// タッチID反映
						mTouchId = (short)i;
						mTouchState = stat;
						break;
					}
				}
				// 使用IDとして登録
				if( mTouchId != -1 ) usedFlag |= (1<<mTouchId);

				// タッチ開始でアクティブ状態にする
				if( mTouchState == SLView.TouchState.TOUCH ) mTouchActive = true;
			}
		}

		// タッチ位置の移動処理
		if( mFlag.isOn(FLAG_TOUCH_MOVE) ) {
			int id = mTouchId;

			if( id != -1 ) {
				SLVec2 moveDist;
				SLVec2 tpos;
				short flag = 0;

				moveDist = touchPanel.getMoveDist(id);
				tpos = getTouchMovePos();
				// 移動開始時のみ基準座標を更新する
				if( SLMath.IsZero(mMovePos) && SLMath.IsZero(moveDist) == false ) {
					flag = 1;
				}
				// 縦位置移動
				if( mFlag.isOff(FLAG_TOUCH_MOVE_V) ) {
					// 縦移動しない場合は座標を固定
					moveDist.y = 0;
				} else if( flag != 0 ) {
					// On that first frame the base position is shifted back by the first movement.
					// For example pos.y 100 and moveDist.y 5 give 95 plus 5, so the real position
					// does not jump.
					tpos.y -= moveDist.y;
				}
				// 横位置移動
				if( mFlag.isOff(FLAG_TOUCH_MOVE_H) ) moveDist.x = 0;
				else if( flag != 0 ) {
					tpos.x -= moveDist.x;
				}
				// 初回のみ座標値更新を行う
				if( flag != 0 ) setTouchMovePos(tpos);
				// The disabled axis was zeroed above, so only the enabled axis moves.
				setMovePos(moveDist);
			}
			// When the view has been dragged, children are reset and the view stops being active,
			// so releasing after a drag gives no SELECT.
			if( SLMath.IsZero(mMovePos) == false &&
					mTouchActive ) {
				resetTouchStateCheck(false, true);
				mTouchActive = false;
			}
		}
		// タッチ中ならリリース・スライドの判定を行う
		if( mTouchId != -1 ) {
			// オンリリース
			if( touchPanel.isTouchRelease(mTouchId) ) {
				// タッチ中にリリース状態になったなら選択
				if( (pre & (TouchState.TOUCH | TouchState.PRESS)) != 0 ){
					// アクティブ状態 押したものが離された判定 ドラッグなら出ない
					if( mTouchActive ) mTouchState |= TouchState.SELECT;
				} else {
					// 押してないのに範囲内にリリースが来るなら次
					mTouchState |= TouchState.OUT_RELEASE;
				}
				// スライド中かの判定
				if( touchPanel.isSlide(mTouchId) ) {
					int dir;

					// スライドスピードを取得
					mSlideSpeed = touchPanel.getSlideSpeed(mTouchId);

					// 方向判定
					dir = touchPanel.getSlideState(mTouchId);
					// Only one direction bit is added. The slide-state bits 1, 2, 4 and 8 are
					// tested in that order as up, down, left and right.
					mTouchState |= TouchState.SLIDE;
					if( touchPanel.isFlick(mTouchId) ) mTouchState |= TouchState.FLICK;
					// スライド方向を代入
					if( (dir & 1) != 0 ) {
						mTouchState |= TouchState.SLIDE_UP;
					} else if( (dir & 2) != 0 ) {
						mTouchState |= TouchState.SLIDE_DOWN;
					} else if( (dir & 4) != 0 ) {
						mTouchState |= TouchState.SLIDE_LEFT;
					} else if( (dir & 8) != 0 ) {
						mTouchState |= TouchState.SLIDE_RIGHT;
					}
				}
				// 移動処理中初期化 ここはリセットを行う
				if( mFlag.isOn(FLAG_TOUCH_MOVE) ) calcMovePos();
				// Clearing the id lets the next frame search the indices again. The move offset
				// was already folded into the position just above.
				mTouchId = -1;
				mTouchActive = false;		// 離されているので解除
			} else {
				// タッチ中に範囲外に出た場合の処理を行う
				if( (pre & (TouchState.TOUCH | TouchState.PRESS)) != 0 &&
						isTouch() == false ) {
					// マウス移動時に範囲外になったら出るように
					mTouchState |= TouchState.OUT;
				}
			}
		}
		
		// プレ状態と現在の状態が違えばタッチ状態適用処理を呼ぶ
		if( pre != mTouchState ||
			preActive != mTouchActive ) {
			// changeTouchState runs only when the state bits or the active flag differ from the
			// start of this call.
			changeTouchState();
		}

		return usedFlag;
	}
	// タッチ状態取得
	public int getTouchState(SLTouchPanel touchPanel, int id) {
		// A held touch gives TOUCH on its first frame and PRESS after that. Otherwise TAP takes
		// precedence over RELEASE. A non-zero result is dropped to 0 when a clipping ancestor
		// missed the touch or the point lies outside mHitRect.
		int stat = 0;
		boolean leg = true;

		// タッチ状態判定
		if( touchPanel.isTouch(id) ) {
			if( touchPanel.isTouchTrig(id) ) {
				stat = TouchState.TOUCH;
			} else {
				stat = TouchState.PRESS;
			}
		} else if( touchPanel.isTap(id) ) {
			stat = TouchState.TAP;
		} else if( touchPanel.isTouchRelease(id) ) {
			stat = TouchState.RELEASE;
		}
		if( stat != 0 ) {
			// クリップとしてタッチが正しく行われているか
			leg = isClipTouchActive(id);
			if( leg ) leg = checkHit(touchPanel.getPos(id));			// 判定のためにヒットを呼ぶ

			if( leg == false ) stat = 0;
		}
		// 状態判定をして矩形内にあるかを調べる
		return stat;
	}
	// タッチ状態取得
	public boolean isTouch() { return (mTouchState & (TouchState.TOUCH | TouchState.PRESS)) != 0; }
	/**
	 * True only on the frame a touch started on this view.
	 */
	public boolean isTouchTrig() { return (mTouchState & TouchState.TOUCH) != 0; }
	public boolean isTouchRelease() {						// タッチ離し状態
		// 範囲から出て離された場合は含まない
		return (mTouchState & (TouchState.RELEASE | TouchState.TAP | TouchState.SELECT)) != 0;
	}
	public boolean isTap() { return (mTouchState & TouchState.TAP) != 0; }						// 瞬間的にタップした場合を検出
	public boolean isSelect() { return (mTouchState & TouchState.SELECT) != 0; }				// 範囲内で選択された場合を検出

	/**
	 * Also true when only SLIDE is set, since SLIDE is part of the tested bits.
	 */
	public boolean isSlide() { return (mTouchState & (TouchState.SLIDE | TouchState.SLIDE_MASK)) != 0; } 				// スライド中の場合を検出
	public boolean isFlick() { return (mTouchState & TouchState.FLICK) != 0; }



	//===============子供関数
	// 更新 ドローではないのでListener等のセットを行う場合使う
	public void calc() {
		// Builds mMtx as scale, then rotate, then translate. The translation is the real position
		// minus this view's anchor offset plus the parent's anchor offset. For example, a root
		// with the LU anchor, size (100,50) and scale 1 has offset (-50,-25), so it translates by
		// pos + (50,25).
		SLVec2 offsetPos;																			// xy重心からのずれ
		SLVec2 sizePos;

		// The flag is cleared first, so a setter called from an overridden hook during calc
		// requests another pass.
		mFlag.off(FLAG_CALC);

		offsetPos = getOffsetPos();

		// 行列作成
		mMtx.reset();
		mMtx.postScale(mScale.x, mScale.y);
		mMtx.postRotate(mRotate);
		// movePosと移動前の今の座標値
		sizePos = getRealPos();

		// 座標 自分が親を保持していたら親との差はなくすようにする
		if(hasParent() != false ) offsetPos.sub(mParent.getOffsetPos());
		// For example, a child with the center anchor under a parent whose offset is (-50,-50)
		// gets offsetPos (50,50), so it translates by realPos - (50,50).
		mMtx.postTranslate(sizePos.x - offsetPos.x, sizePos.y - offsetPos.y);

		// 保持に行列か入れ直し(親子関係のためにmatrix内部で連鎖計算を行う)
		if(hasParent()) mCalcMtx.setConcat(mParent.getCalcMtx(), mMtx);
		else mCalcMtx.set(mMtx);
		// 当たり判定行う上で使う最小単位の矩形範囲
		mHitVertex = SLMath.GetSquare(new SLVec2(mSize.x, mSize.y), mCalcMtx);
		// サイズ決定
		float maxx,minx;
		float maxy,miny;

		// The bounding box starts from the first vertex and grows over the rest, so rotation gives
		// an enclosing axis-aligned box.
		maxx = mHitVertex[0].x;
		minx = maxx;
		maxy = mHitVertex[0].y;
		miny = maxy;
		for( int i = 1 ; i < mHitVertex.length ; i++ ) {
			minx = SLMath.Min(minx, mHitVertex[i].x);
			maxx = SLMath.Max(maxx, mHitVertex[i].x);
			miny = SLMath.Min(miny, mHitVertex[i].y);
			maxy = SLMath.Max(maxy, mHitVertex[i].y);
		}
		// The maximum corner goes into w and h, which matches the layout checkHit and renderAll
		// expect.
		mHitRect.set(minx, miny, maxx, maxy);
		mHitVertex = null;

		// renderCalc runs before the children's calc, because their renderCalc reads this view's
		// new mDrawPos, mDrawScale and mDrawClip.
		renderCalc();
		calcRedraw();
		mFlag.off(SLView.FLAG_REDRAW);
		// 子供の座標を更新する
		for( int i = 0; i < mCVList.length; i++ ) {
			// Children are always fully recalculated here, because their mCalcMtx depends on this
			// view's matrix.
			mCVList[i].calc();
		}
	}
	// 計算確認
	public boolean calcCheck() {
		// Returns true when calc ran, and calc has already recursed through every child.
		if( isRecalc() ) {
			calc();
			return true;
		}
		// FLAG_REDRAWの場合呼ぶ
		if( mFlag.isOn(FLAG_REDRAW) ) {
			renderCalc();
			calcRedraw();
			mFlag.off(SLView.FLAG_REDRAW);
		}
		return false;
	}
	public void calcCheckAll() {
		if(isVisible() == false)return;

		// After a full calc the children are already current, so descending again is skipped.
		if(calcCheck()) return;
		for( int i = 0; i < mCVList.length; i++ ) {
			mCVList[i].calcCheckAll();
		}
	}
	public final boolean isRecalc() { return mFlag.isOn(FLAG_CALC); }
	// レンダー類の再計算
	public void calcRedraw() {return;};
	// 移動値を座標に反映する
	public void calcMovePos() {
		// spos and tpos refer to the fields themselves, and both sums are read before setPos
		// changes mPos. For example pos (10,10) and move (5,-3) give pos (15,7) and move (0,0), so
		// getRealPos is unchanged.
		SLVec2 spos = mPos;
		SLVec2 tpos = mMovePos;

		setPos(spos.x + tpos.x, spos.y + tpos.y);
		setMovePos(0,0);
	}
	/**
	 * Only the X offset moves into mPos, and the Y offset stays as the drag offset.
	 */
	public void calcMovePosX() {
		SLVec2 spos = mPos;
		SLVec2 tpos = mMovePos;

		setPos(spos.x + tpos.x, spos.y);
		setMovePos(0, tpos.y);
	}
	public void calcMovePosY() {
		SLVec2 spos = mPos;
		SLVec2 tpos = mMovePos;

		setPos(spos.x, spos.y + tpos.y);
		setMovePos(tpos.x, 0);
	}
	// 計算済みの描画座標から基準位置を補正して描画
	public void render() {
		// Moves from the anchor back to the top-left using mDrawScale. For example, with the right
		// anchor, width 40 and draw scale 2, x drops by 80; with a center anchor it drops by 40.
		// Left and up anchors leave it as is.
		float x,y;
		SLVec2 sz = mSize;
		SLVec2 sc = mDrawScale;

		// 描画用パラメータ算出
		x = mDrawPos.x;
		y = mDrawPos.y;

		// pos基準(左上基準と仮定なので)
		if( (mOffPosType & SLView.OFS_POS_TYPE_RIGHT) != 0 ) x -= sz.x * sc.x;
		else if( (mOffPosType & SLView.OFS_POS_TYPE_LEFT) == 0 ) x -= sz.x * sc.x / 2;
		if( (mOffPosType & SLView.OFS_POS_TYPE_DOWN) != 0 ) y -= sz.y * sc.y;
		else if( (mOffPosType & SLView.OFS_POS_TYPE_UP) == 0 ) y -= sz.y * sc.y / 2;

		// 描画呼び出し
		render(x, y);
	}
	// 描画処理 継承先で実装する
	public void render(float x, float y) {
		// The base class draws nothing.
		return;
	}
	// 座標とスケールを指定して描画
	public void render(SLVec2 pos, SLVec2 scale) {
		// This overwrites the stored draw position and scale, which children's renderCalc reads as
		// their parent values.
		mDrawPos.set(pos);
		mDrawScale.set(scale);

		// 描画処理
		render();
	}
	// 計算された座標等を基に描画を行う
	public void renderAll() {
		// The cull rectangle is the screen rectangle for a root and the parent's mDrawClip
		// otherwise, both as min/max corners.
		SLRect clip;
		SLRect rect = gRect;
		SLVec2 pos;
		SLVec2 sz;
		SLVec2 sc;

		if( isVisible() == false) return;

		sc = mDrawScale;
		sz = new SLVec2(mSize.x * sc.x, mSize.y * sc.y);

		pos = mDrawPos;
		// 親のクリップ範囲を取得
		if( hasParent() ) {
			rect = mParent.getDrawClip();
		}
		// クリップ範囲設定
		if( isClip() ) {
			clip = mDrawClip;
			// setClipRect takes x, y, width and height, so the max corners are converted by
			// subtraction.
			SLRender3D.setClipRect( clip.x, clip.y, clip.w - clip.x, clip.h - clip.y);
		}
		// 描画されるか
		if( pos.x + sz.x >= rect.x &&
			pos.x <= rect.w &&
			pos.y + sz.y >= rect.y &&
			pos.y <= rect.h ) {
			// 描画処理
			render();
		}
		// Children draw under this view's clip, which is put back to the parent's rectangle after
		// them.
		for( int i = 0; i < mCVList.length ; i++ ) {
			mCVList[i].renderAll();
		}
		// クリップ戻る必要がある
		if( isClip() ) {
			// 戻す
			SLRender3D.setClipRect( rect.x, rect.y, rect.w - rect.x, rect.h - rect.y);
		}
	}
	/**
	 * Writes into the caller's offset, scale, clipMin and clipMax in place. Each child gets
	 * copies, so siblings start from the same values.
	 */
	public void renderAll(SLVec2 offset, SLVec2 scale, SLVec2 clipMin, SLVec2 clipMax) {
		boolean draw = true;
		SLVec2 minClip;
		SLVec2 maxClip;
		SLVec2 drawPos = null;
		SLVec2 drawSize;

		if( isVisible() == false) return;

		// The real position is scaled by the scale gathered so far, before this view's own scale
		// is multiplied in.
		offset.x += getRealPos().x * scale.x;
		offset.y += getRealPos().y * scale.y;

		scale.x *= mScale.x;
		scale.y *= mScale.y;

		drawPos = new SLVec2(offset);
		// pos基準(左上基準と仮定なので)
		if( (mOffPosType & SLView.OFS_POS_TYPE_RIGHT) != 0 ) drawPos.x -= mSize.x * scale.x;
		else if( (mOffPosType & SLView.OFS_POS_TYPE_LEFT) == 0 ) drawPos.x -= mSize.x * scale.x / 2;
		if( (mOffPosType & SLView.OFS_POS_TYPE_DOWN) != 0 ) drawPos.y -= mSize.y * scale.y;
		else if( (mOffPosType & SLView.OFS_POS_TYPE_UP) == 0 ) drawPos.y -= mSize.y * scale.y / 2;

		// 描画用情報格納
		drawSize = new SLVec2(mSize.x * scale.x, mSize.y * scale.y);

		// 描画されるか
		if( drawPos.x + drawSize.x < clipMin.x ||
			drawPos.x > clipMax.x ||
			drawPos.y + drawSize.y < clipMin.y ||
			drawPos.y > clipMax.y ) {
			draw = false;
		}
		// 現段階の情報を入れる
		minClip = new SLVec2(clipMin);
		maxClip = new SLVec2(clipMax);
		// クリップ範囲 単純にposで決まる
		if( isClip() ) {
			// The clip becomes the intersection of the incoming box and this view's scaled
			// rectangle.
			clipMin.x = SLMath.Max( clipMin.x, drawPos.x );
			clipMin.y = SLMath.Max( clipMin.y, drawPos.y );

			clipMax.x = SLMath.Min( clipMax.x, drawPos.x + mSize.x * scale.x );
			clipMax.y = SLMath.Min( clipMax.y, drawPos.y + mSize.y * scale.y );

			// クリップ範囲設定
			SLRender3D.setClipRect( clipMin.x, clipMin.y, clipMax.x - clipMin.x, clipMax.y - clipMin.y );
		}
		if( draw ) {
			render(new SLVec2(drawPos), new SLVec2(scale));
		}

		for( int i = 0; i < mCVList.length ; i++ ) {
			mCVList[i].renderAll(new SLVec2(offset), new SLVec2(scale), new SLVec2(clipMin), new SLVec2(clipMax));
		}
		// クリップ戻る必要がある
		if( isClip() ) {
			// 戻す
			SLRender3D.setClipRect( minClip.x, minClip.y, maxClip.x - minClip.x, maxClip.y - minClip.y);
		}

	}
	// 描画情報を基に座標更新を行う
	public void renderCalc() {
		// A root uses origin (0,0), scale 1 and the shared screen rectangle as its parent values.
		SLRect rect = gRect;
		SLVec2 pos;
		float px, py;
		float sx, sy;

		// 限られた描画範囲
		if( hasParent() ) {
			pos = mParent.getDrawPos();
			px = pos.x;
			py = pos.y;
			pos = mParent.getDrawScale();
			sx = pos.x;
			sy = pos.y;
			rect = mParent.getDrawClip();
		} else {
			px = 0;
			py = 0;
			sx = 1;
			sy = 1;
		}
		renderCalc(px,py,sx,sy, rect);
	}
	/**
	 * For example, parent draw position (10,20), parent scale (2,2), child real position (5,5) and
	 * child scale 0.5 give draw position (20,30) and draw scale (1,1).
	 */
	public void renderCalc(float parent_x, float parent_y, float parent_scaleX, float parent_scaleY, SLRect parent_clip) {
		SLVec2 pos;
		float x,y;
		float sx, sy;

		pos = getRealPos();

		// 先にscaleを更新しておく
		x = parent_x + pos.x * parent_scaleX;
		y = parent_y + pos.y * parent_scaleY;
		sx = parent_scaleX * mScale.x;
		sy = parent_scaleY * mScale.y;

		if( isClip() ) {
			// クリップになるのならばクリップ計算に座標更新を行う
			mDrawClip.x = SLMath.Max(parent_clip.x, x);
			mDrawClip.y = SLMath.Max(parent_clip.y, y);
			mDrawClip.w = SLMath.Min(parent_clip.w, x + mSize.x * sx);
			mDrawClip.h = SLMath.Min(parent_clip.h, y + mSize.y * sy);
		} else {
			// 非クリップなので親の情報である
			mDrawClip.set(parent_clip.x, parent_clip.y, parent_clip.w, parent_clip.h);
		}

		// 描画座標最新
		mDrawPos.set(x,y);
		mDrawScale.set(sx,sy);
	}


	//==============リスト系
	// 優先度比較用
	@Override
	public int compareTo(Object ob){
		// Gives 0 only for the same object. Distinct views with equal priority give 1. Otherwise
		// the result is the difference, so priorities 3 and 5 give -2.
		int ret;
		if( ob.equals(this) ){
			ret = 0;
		}else{
			int p = ((SLView) ob ).getPriority();
			if(mPriority == p)ret = 1;
			else ret = mPriority - p;
		}
		return ret;
	}
	// 追加
	public boolean addChild(SLView view) {
		// Rejects null, a view that already has a parent, and a failed list add, and leaves the
		// view unchanged in those cases.
		if( view == null ) return false;
		// 既に親がいれば追加しない
		if( view.hasParent() ) return false;

		if( mChildList.add(view) == false ) return false;

		// The parent link is set first, then the list is sorted and the snapshot rebuilt so the
		// new child is in mCVList, and the child is marked for a recalc against its new parent.
		view.setParent(this);
		mChildList.sort();
		mCVList = getChildList();
	    view.setRecalc();
		return true;
	}
	/**
	 * Without a parent there is no list to re-sort.
	 */
	public void updatePriority() {
		if( hasParent() ) {
			mParent.sortChild();
		}
	}
	public final void setParent(SLView view){ mParent = view; }

	// 親から自分を削除する
	public boolean removeFromParent() {
		if(hasParent() == false)return false;

		return mParent.removeChild(this);
	}
	// 子供を削除する
	public boolean removeChild(SLView rmv) {
		// The snapshot is rebuilt even if the view was not a child. A removed view gets FLAG_CALC
		// so it is recomputed as a root.
		boolean ret;

		ret = mChildList.remove(rmv);
		// 削除処理
		if( ret ) {
			rmv.setParent(null);
			rmv.setRecalc();
		}
		mCVList = getChildList();				// 子供リスト更新
		return ret;
	}
	// 子供全削除
	public void removeChildAll() {
		// Takes the first child each pass and stops only when none is left, so every pass must
		// take that child out of mChildList.
		SLView cnode = null;

		while(true) {
			cnode = null;

			for( SLView node : mChildList ) {
				// 対象のオブジェクト
				cnode = node;
				break;
			}
			// すべて消されるまで行う
			if( cnode == null ) break;

			if( cnode.isAutoDelete() ) {
				if( cnode != null )SLFunc.ObjRelease(cnode);
			} else {
				// 親から外す
				removeChild(cnode);
			}
		}
		// Clears the list again and rebuilds the snapshot, so mCVList ends up empty.
		mChildList.clear();
		mCVList = getChildList();
	}

	public boolean isAutoDelete(){ return mFlag.isOn(FLAG_AUTO_DELETE); }

	public boolean isClip() { return mFlag.isOn(FLAG_CLIP); }

	// 親取得
	public final boolean hasParent(){ return mParent != null; }

	// 子供リストを配列で取得
	public SLView [] getChildList() {
		// The array follows the iteration order of mChildList, which after sort() is priority
		// order.
		SLView [] rep;
		int idx;

		rep = new SLView [mChildList.size()];
		idx = 0;
		Iterator<SLView> iterator = mChildList.iterator();
		while( iterator.hasNext() ) {
			rep[idx++] = iterator.next();
		}
		return(rep);
	}
	public final void sortChild(){ mChildList.sort(); mCVList = getChildList(); }
	// 子供取得 nameは子供に設定された名前
	public SLView getChild(String name) {
		// Returns the first child in snapshot order whose name is equal, or null.
		SLView node;

		for( int i = 0; i < mCVList.length; i++ ) {
			node = mCVList[i];

			if( node.getName().equals(name) ) return node;
		}

		return null;
	}

	/**
	 * A screen-sized rectangle in min/max form, shared as the parent clip for every root view.
	 */
	private static SLRect gRect = new SLRect(0,0,SLRender3D.CLIP_WIDTH, SLRender3D.CLIP_HEIGHT);
	

	//==========テスト描画
	// 当たり判定描画
	protected void debHitsizeDraw(SLCanvas canvas) {
		if( mHitVertex == null ) return;

		SLDraw.SetLineWidth(1);			// 線の幅設定

		// 当たり判定サイズを表示
		canvas.save();
		SLDraw.DrawRect(canvas,-mSize.x / 2f, -mSize.y / 2f, mSize.x, mSize.y, 0xff0000ff);
		canvas.restore();
	}
	// 表示
	public void draw(SLCanvas canvas) {
		// A canvas-based drawing path. It applies only mMtx, and ancestor transforms come from the
		// enclosing canvas.save/concat calls of the parents' draw.
		SLVec2 sc;
		float cx,cy;

		if( isVisible() == false) return;

		canvas.save();
		// 自分の行列を適用
		canvas.concat(mMtx);
		// サイズ
		sc = mSize;
		// クリップ設定
		if( mFlag.isOn(FLAG_CLIP) ) {
			canvas.clipRect( -sc.x / 2f, -sc.y / 2f, sc.x, sc.y );
		}

		// 自分の描画(非シェーダー)
		canvas.save();

		// 中心から描画開始に変更
		cx = -sc.x / 2f;
		cy = -sc.y / 2f;

		// Moves from the matrix origin at the center to the top-left, so drawSub draws from (0,0).
		canvas.translate(cx, cy);				// 中心位置変更
		drawSub(canvas);

		// Restoring before drawChild keeps the translate off the children, while the clip and mMtx
		// still apply to them.
		canvas.restore();

		// 子供たちの描画
		drawChild(canvas);

		// デバックHITサイズ描画
		debHitsizeDraw(canvas);

		canvas.restore();
	}
	// 子供処理
	protected void drawChild(SLCanvas canvas) {
	    // Iterates mChildList directly, unlike the other child loops that use mCVList.
	    for(SLView view : mChildList){
	    	view.draw(canvas);
	    }
	}
	// 自分描画
	protected void drawSub(SLCanvas canvas) {

	}
}
