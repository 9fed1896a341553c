/*
 * Collects Android touch input for up to five pointer ids and turns it into per-frame results.
 * onTouchEvent writes pointer state into mpNowData as events arrive. update, called once per
 * frame, derives bit masks (bit i for pointer id i) for touching, just pressed, just released,
 * tap, slide, flick and pushed keys, then stores the snapshot at the head of a ten-frame history.
 * Queries read those masks or the history, so their answers change only when update runs.
 */
package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * タッチパネルからの入力データの処理/格納
 */
public class SLTouchPanel extends View {

	public static final int		DEFAULT_BUFFER_SIZE 	= 10;
	public static final int		DEFAULT_TAP_TIME    	= 200;	//default 200msec
	public static final int		DEFAULT_TAP_TIME_INTER	= 500;	//default 500msec

	// マルチタッチの最大数
	public static final int		MULTI_TOUCH_MAX			= 5;

	// スライド判定用フレーム値
	public static final int		SLIDE_FRAME				= 5;
	// スライド判定用最低速度
	public static final float	SLIDE_SPEED				= 8.8f;
	// フリック判定用速度
	public static final float	FLICK_SPEED				= 17.6f;

	public static final int		KEY_BACK				= (1 << 0);		// 戻るキー

	public static final int		SLIDE_STATE_NONE		= (0);
	public static final int		SLIDE_STATE_UP			= (1);
	public static final int		SLIDE_STATE_DOWN		= (2);
	public static final int		SLIDE_STATE_LEFT		= (4);
	public static final int		SLIDE_STATE_RIGHT		= (8);
	
	//------------------------------
	//機種依存処理用変数
	//ScreenTransform用オフセット
	private SLVec2 mOfs;
	//ScreenTransform用拡大率
	private SLVec2 mScale;

	//バッファリング数
	private ArrayList<SLTouchData[]> mData;

	private SLTapData[]	mTapData = SLTapData.CreateArray(MULTI_TOUCH_MAX);
	//タッチ入力データ
	private SLTouchData[] mpNowData;
	//!<直前のタッチ座標
	private SLVec2[]	mTouchPos = SLVec2.CreateArray(MULTI_TOUCH_MAX);
	//!<スライドデータ
	private SLSlideData[] mSlideData = SLSlideData.CreateArray(MULTI_TOUCH_MAX);
	//!<現在/直前のタッチ状態 1bitずつが各タッチ番号のタッチ状態を表す
	private int mNowFlag, mOldFlag;
	//!<タップ情報（タップチェック用）
	private  int mTapFlag;
	//!<スライド情報（スライドチェック用）
	private int mSlideFlag;
	//!<フリック情報（フリックチェック用）
	private int mFlickFlag;
	//!<キーフラグ
	private int mKeyFlag;
	//!<キーフラグ
	private int mKeyPushFlag;

	//	!<タップ判定用タッチ時間 ミリ秒 デフォルト200ミリ秒
	//	!<タップ判定インターバル ミリ秒 デフォルト500ミリ秒
	private int mTapTime, mTapTimeInter;


	//	!<スクリーン座標指定時の更新比率
	private float mUpdateRatio;

	//!<Down/Upがあったかどうか
	private boolean mUpdateFlag;


	public SLTouchPanel(Context context) {
		super(context);
		init();
	}

	/** 指定バッファのタッチデータ取得 */
	public SLTouchData getData(int prev, int index)
	{
		// prev 0 is the newest snapshot stored by update, and larger values go back in time up to
		// DEFAULT_BUFFER_SIZE - 1; beyond that, get throws.
		return mData.get(prev)[index];
	}

	/** 指定番目の移動量取得 */
	public SLVec2 getMoveDist()
	{
		return getMoveDist(0);
	}

	/** 指定番目の移動量取得 */
	public SLVec2 getMoveDist(int index)
	{
		SLVec2 v1, v2;

		// Gives the movement since the press began: the newest stored position minus the position
		// saved on the trigger frame. getNowPos returns a fresh vector, so the subtraction leaves
		// the history untouched.
		v2 = getNowPos(index);
		v1 = mTouchPos[index];
		v2.sub(v1);

		return v2;
	}

	/** 指定番目の現処理データを取得 */
	public SLTouchData getNowData()
	{
		return getNowData(0);
	}

	/** 指定番目の現処理データを取得 */
	public SLTouchData getNowData( int index )
	{
		return getData(0, index);
	}

	public SLVec2 getNowPos()
	{
		return getNowPos(0);
	}

	/** 現在のタッチ座標取得 */
	public SLVec2 getNowPos(int index)
	{
		return getPos(index);
	}

	/** 現在のタッチ時間取得 */
	public long getNowTime()
	{
		return getNowTime(0);
	}

	/** 現在のタッチ時間取得 */
	public long getNowTime(int index)
	{
		return getTime(0, index);
	}

	/** 現在のタッチ座標取得 */
	public SLVec2 getPos(int index)
	{
		return getPos(0, index);
	}

	/** 指定バッファのタッチ座標取得 */
	public SLVec2 getPos(int prev, int index)
	{
		SLTouchData data = getData(prev, index);
		return new SLVec2(data.pos.x, data.pos.y);
	}

	/** スライド速度取得 */
	public float getSlideSpeed(int index)
	{
		return mSlideData[index].speed;
	}

	/** スライド状態取得 */
	public int getSlideState(int index) {
		return mSlideData[index].state;
	}
	/** タップ間隔取得 (ms) */
	public int getTapInter()
	{
		return mTapTimeInter;
	}

	/** タップ判定時間取得 (ms) */
	public int getTapTime()
	{
		return mTapTime;
	}

	/** 現在のタッチ時間取得 */
	public long getTime(int index)
	{
		return getTime(0, index);
	}

	/** 指定バッファのタッチ時間取得 */
	public long getTime(int prev, int index)
	{
		SLTouchData data = getData(prev, index);
		return data.time;
	}

	/** 更新比率取得 */
	public float getUpdateRatio()
	{
		return mUpdateRatio;
	}

	/** 変数初期化 */
	public void init(){
		mUpdateFlag = false;
		//Tapタイム設定
		mTapTime = DEFAULT_TAP_TIME;
		mTapTimeInter = DEFAULT_TAP_TIME_INTER;
		mData = new ArrayList<SLTouchData[]>(DEFAULT_BUFFER_SIZE);
		for(int i = 0; i < DEFAULT_BUFFER_SIZE; i++) {
			SLTouchData[]	p;
			p = SLTouchData.CreateArray(MULTI_TOUCH_MAX);
			mData.add(p);
		}
		mpNowData = SLTouchData.CreateArray(MULTI_TOUCH_MAX);
		mNowFlag = 0;
		// All bits stay set until the first update, so isTouchTrig reports false for every index
		// before then.
		mOldFlag = -1;

		mTapFlag = 0;

		mKeyPushFlag = 0;

		mOfs = new SLVec2(0.0f, 0.0f);
		mUpdateRatio = 1.0f;
		mScale = new SLVec2( 1, 1 );
	}

	public boolean isFlick() { return isFlick(0); }
	/** フリックしたかどうか */
	public boolean isFlick(int index)
	{
		return (mFlickFlag & (1 << index)) != 0;
	}

	/** スライドしたかどうか */
	public boolean isSlide() { return isSlide(0); }
	public boolean isSlide(int index) {
		return (mSlideFlag & (1 << index)) != 0;
	}

	/** タップしたかどうか */
	public boolean isTap() { return isTap(0); }

	public boolean isTap(int index)
	{
		return (mTapFlag & (1 << index)) != 0;
	}

	/** ダブルタップしたかどうか */
	public boolean isTapDouble() { return isTapDouble(0); }
	public boolean isTapDouble(int index)
	{
		// A double tap is a tap on the frame where that pointer's tap count is exactly 2.
		return isTapEx(2, index);
	}

	/** 連続タップしたかどうか */ 
	public boolean isTapEx(int cnt, int index)
	{
		//タップしているかどうか
		if(!isTap(index)) return false;

		//直前のタップ回数が指定数と一致するかどうか
		return mTapData[index].tapCnt == cnt;
	}

	public boolean isTouch() { return isTouch(0); }

	/** タッチ中かどうか */
	public boolean isTouch(int index)
	{
		return (mNowFlag & (1 << index)) != 0;
	}

	/** Touchイベント処理しているかどうか */
	public boolean isTouchEvent() { return mUpdateFlag; }


	public boolean isTouchRelease() { return isTouchRelease(0); }

	/** タッチから離されたかどうか */
	public boolean isTouchRelease(int index)
	{
		// Released means the bit was set on the previous update and is clear now; isTouchTrig
		// below is the reverse.
		if((mOldFlag & (1 << index)) == 0) return false;
		return !isTouch(index);
	}

	public boolean isTouchTrig() { return isTouchTrig(0); }

	/** 指定番目のタッチ状態のタッチトリガーチェック */
	public boolean isTouchTrig(int index)
	{
		if( (mOldFlag & (1 << index)) != 0 ) return false;
		return isTouch(index);
	}

	/** タッチログを格納 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		long curTime;
		switch(action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
		// getAction() keeps the pointer index in the bits above the low byte, so pointer events
		// are matched by their combined raw value.
		case 0x0105:	// ACTION_POINTER_DOWN より大きいID用
		case 0x0205:	// ACTION_POINTER_DOWN より大きいID用
			curTime = System.currentTimeMillis();
			int count = event.getPointerCount();
			for(int i = 0; i < count; i++) {
				int touchIndex = event.getPointerId(i);
				if(touchIndex < MULTI_TOUCH_MAX) {
					mpNowData[touchIndex].touch = true;
					// Screen coordinates become app coordinates by removing the offset and
					// dividing by the scale: x 200 with offset 40 and scale 2 gives 80.
					mpNowData[touchIndex].pos.x = (event.getX(i) - mOfs.x) / mScale.x;
					mpNowData[touchIndex].pos.y = (event.getY(i) - mOfs.y) / mScale.y;
					// Start times are recorded only on ACTION_DOWN, the first pointer of a
					// gesture.
					if(action == MotionEvent.ACTION_DOWN) {
						mpNowData[touchIndex].time = curTime;
						//tap用
						mTapData[touchIndex].touchTime = curTime;
					}
				}
			}
			mUpdateFlag = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case 0x0106:	// ACTION_POINTER_UP より大きいID用
		case 0x0206:	// ACTION_POINTER_UP より大きいID用
			curTime = System.currentTimeMillis();
			count = event.getPointerCount();
			for(int i = 0; i < count; i++) {
				// UP and CANCEL release every listed pointer; a pointer-up event releases only the
				// pointer at getActionIndex.
				if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && i != event.getActionIndex()) continue;
				int touchIndex = event.getPointerId(i);
				if(touchIndex < MULTI_TOUCH_MAX) {
					mpNowData[touchIndex].touch = false;
					//tap用
					mTapData[touchIndex].releaseTime = curTime;
				}
			}
			mUpdateFlag = true;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}

		return true;
	}

	/** 戻るキー押されたかどうか */
	public boolean pushBackKey() {
		return (mKeyFlag & KEY_BACK) != 0;
	}

	/** 現在のタッチデータを初期化 */
	public void resume() {
		for(int i=0;i<mpNowData.length;i++) {
			mpNowData[i].init();
		}
	}

	/** 同一サイクル中では変化しないよう KEYをセット */
	public void	setKeyPush(int code)
	{
		// Keys gather here until the next update moves them into mKeyFlag, so pushBackKey gives
		// the same answer for a whole frame.
		mKeyPushFlag |= code;
	}

	/** オフセットをセット */
	public void setOffset(float x, float y) {
		mOfs.set(x ,y);
	}

	/** スケールをセット */
	public void setScale(float scale) {
		mScale.set(scale, scale);
	}

	/** タップ間隔設定 (ms) */
	public void setTapInter(int msec)
	{
		mTapTimeInter = msec;
	}

	/** タップ判定時間設定 (ms) */
	public void setTapTime(int msec)
	{
		mTapTime = msec;
	}

	/** 更新比率設定 */
	public void setUpdateRatio(float ratio)
	{
		mUpdateRatio = ratio;
	}

	public void touchEventOff() {
		mUpdateFlag = false;
	}

	public void update() {
		int mNextIndex;
		long	time;
		time = SLFunc.GetSysTime();

		//直前の状態チェック
		mOldFlag	= mNowFlag;
		mNowFlag	= 0;

		mTapFlag	= 0;

		mSlideFlag	= 0;
		mFlickFlag	= 0;

		mKeyFlag	= mKeyPushFlag;
		mKeyPushFlag	= 0;

		//全てのタッチパネルをチェック
		//各処理を判定
		for( int i = 0; i < mpNowData.length; i++ ) {
			long sub;

			//Touch
			if(mpNowData[i].touch) mNowFlag |= (1 << i);
			else {
				//!<sub  ms
				sub = mTapData[i].releaseTime - mTapData[i].touchTime;

				//Tap
				if((sub > 0) && (sub < mTapTime)) {
					// A tap is a release less than mTapTime ms after the press: a press at 1000
					// and release at 1150 counts under the default 200. Moving touchTime up to
					// releaseTime makes the difference 0 on later frames, so each release is
					// counted once. The count clears after more than mTapTimeInter ms pass without
					// a tap.
					mTapFlag |= (1 << i);
					//回数加算
					mTapData[i].tapCnt++;
					//Touch時間リセット
					mTapData[i].touchTime = mTapData[i].releaseTime;
				}
				else if((time - mTapData[i].releaseTime) > mTapTimeInter) {
					//一定時間過ぎれば回数リセット
					mTapData[i].tapCnt = 0;
				}
			}

			if( isTouch(i) ) {
				// On the press frame the start position is saved and a zero delta is recorded;
				// after that, each frame stores the movement since the newest history snapshot at
				// the front of the slide list.
				SLVec2 v = new SLVec2(mpNowData[i].pos);
				if(isTouchTrig(i)) {
					//押し始め
					mTouchPos[i].set(v);
					mSlideData[i].pos.add(new SLVec2(0, 0));
				} else {
					v.sub(getPos(0, i));
					mSlideData[i].pos.add(0, v);
				}
			} else {
				//離した瞬間
				if(isTouchRelease(i)) {
					SLVec2 v;
					float s, deg;
					int dir = SLTouchPanel.SLIDE_STATE_NONE;

					//スライド情報算出
					s = mUpdateRatio;
					v = new SLVec2(0, 0);

					//ave
					float denom = SLTouchPanel.SLIDE_FRAME;
					int num;

					// Sums up to the SLIDE_FRAME newest deltas but always divides by SLIDE_FRAME
					// times mUpdateRatio. Example: deltas (10,0) and (12,0) with ratio 1 give
					// (4.4,0), below SLIDE_SPEED, so no slide is reported.
					if( (num = mSlideData[i].pos.size()) > SLTouchPanel.SLIDE_FRAME ) {
						num = SLTouchPanel.SLIDE_FRAME;
					}
					for(int j=0; j < num; j++) {
						v.add(mSlideData[i].pos.get(j));
					}
					v.x /= (denom * s);
					v.y /= (denom * s);

					//フリック方向と速度更新
					s = SLMath.Dist(v);
					if(s >= SLTouchPanel.SLIDE_SPEED) {
						//スライド方向
						deg = SLMath.GetDegree(v.x, -v.y);
						// y is negated because screen y grows downward; adding 45 and wrapping at
						// 360 splits the circle into four 90-degree bands, tested as up, right,
						// down, left.
						deg += 45.0f;
						if(deg >= 360.0f) deg -= 360.0f;

						if( deg < 90.0f ) {
							//↑
							dir = SLTouchPanel.SLIDE_STATE_UP;
						} else if ( deg < 180.0f ) {
							//→
							dir = SLTouchPanel.SLIDE_STATE_RIGHT;
						} else if ( deg < 270.0f ) {
							//↓
							dir = SLTouchPanel.SLIDE_STATE_DOWN;
						} else {
							//←
							dir = SLTouchPanel.SLIDE_STATE_LEFT;
						}

						//スライド検出
						mSlideFlag |= (1 << i);

						// FLICK_SPEED is above SLIDE_SPEED, so every flick is also reported as a
						// slide; the speed is updated only when a slide is detected.
						if(s > SLTouchPanel.FLICK_SPEED) {
							//フリック検出
							mFlickFlag |= (1 << i);
						}
						mSlideData[i].speed = s;
					}

					// A release too slow to slide resets the state to none, and the deltas are
					// cleared for the next press.
					mSlideData[i].state = dir;

					//クリア
					mSlideData[i].pos.clear();
				}
			}

		}

		// 最古のバッファインデックス取得
		mNextIndex = mData.size() - 1;
		// 最古のバッファを次の入力先として再利用
		SLTouchData	[]p;
		// The oldest snapshot array is recycled. The live array becomes history entry 0 as it is,
		// and the recycled array gets a copy of its values and becomes the new write target, so
		// pointers still held stay pressed into the next frame.
		p = mData.get(mNextIndex);

		mData.remove(mNextIndex);
		//最新を先頭に
		mData.add(0, mpNowData);

		for(int i = 0; i < p.length; i++) {
			p[i].copy(mpNowData[i]);
		}
		mpNowData = p;
	}
	

};
