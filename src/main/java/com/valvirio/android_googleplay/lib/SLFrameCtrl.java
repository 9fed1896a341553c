/*
 * Advances a floating-point frame counter between a minimum and a maximum, for animation timing.
 * Each update call adds a step of ratio times speed and clamps the result to the end the speed
 * points at. It counts each arrival at that end, and in loop mode wraps back to the other end
 * before stepping. Zero or positive speed runs from min to max, negative speed runs from max to
 * min, and isEnd reports arrival only when looping is off.
 */
package com.valvirio.android_googleplay.lib;

//=============================================================================
// クラス
//=============================================================================

// フレームコントロールクラス
public class SLFrameCtrl extends SLObject {
	
	//=========================================================================
	// 定数
	//=========================================================================
	// 定数 - フラグ
	public static final int FLAG_DEFAULT = (0);
	public static final int FLAG_LOOP = (1 << 0);

	// 変数
	protected int	mLoopCnt;
	protected short	mFlag;
	protected boolean	mPause;
	protected float	mFrame;
	protected float	mFrameMin;
	protected float	mFrameMax;
	protected float	mFrameRatio;
	protected float	mSpeed;
	/**
	 * Cached ratio times speed; both setters refresh it unless called with update false.
	 */
	protected float	mStepFrame;
	
	// コンストラクタ
	public SLFrameCtrl() {
		init();
	}
	
	// 初期化
	private void _init() {
		// 変数設定
		mLoopCnt = 0;
		mFrame = mFrameMin = mFrameMax = 0;
		mPause = false;
		mFlag = FLAG_DEFAULT;
		// Both setters skip the recompute here, and the single updateStepFrame call below sets the
		// step to 1 times 1.
		setFrameRatio(1, false);
		setSpeed(1, false);
		
		updateStepFrame();
	}
	
	// 初期化
	private void init() {
		_init();
	}
	
	// 現在のフレーム
	public float getFrame() {
		return mFrame;
	}
	
	// 最大フレーム
	public float getFrameMax() {
		return mFrameMax;
	}
	
	// 最小フレーム
	public float getFrameMin() {
		return mFrameMin;
	}
	
	// ループ回数
	public int getLoopCnt() {
		return mLoopCnt;
	}
	
	// 速度
	public float getSpeed() {
		return mSpeed;
	}
	
	// アニメーション終了判定
	public boolean isEnd() {
		boolean	flag = false;
		
		// ループしない場合に終端チェック
		if ((mFlag & FLAG_LOOP) == FLAG_DEFAULT) {
			if (mSpeed >= 0) {
				if (mFrame == mFrameMax)
					flag = true;
			} else {
				if (mFrame == mFrameMin)
					flag = true;
			}
		}
		
		return flag;
	}
	
	// 一時停止状態判定
	public boolean isPause() {
		return mPause;
	}
	
	// パラメータ設定
	public void set() {
		// Rewinds to the start for the current direction, so speed should be set first: min for
		// speed 0 or above, max for negative speed.
		if (mSpeed >= 0)
			setFrame(mFrameMin);
		else
			setFrame(mFrameMax);
		mLoopCnt = 0;
	}
	
	// 現在のフレーム設定
	public void setFrame(float frame) {
		mFrame = frame;
	}
	
	// 最大フレーム設定
	public void setFrameMax(float frame) {
		mFrameMax = frame;
	}
	
	// 最小フレーム設定
	public void setFrameMin(float frame) {
		mFrameMin = frame;
	}

	// フレームレート変更設定
	public void setFrameRatio(float ratio) {
		setFrameRatio(ratio, true);
	}
	
	// フレームレート変更設定
	public void setFrameRatio(float ratio, boolean update) {
		mFrameRatio = ratio;
		if (update) updateStepFrame();
	}

	// ループ設定
	public void setLoop(boolean flag) {
		if (flag) mFlag |= FLAG_LOOP;
		else mFlag &= ~FLAG_LOOP;
	}	
	
	// 一時停止状態設定
	public void setPause(boolean pause) {
		mPause = pause;
	}
	
	// 速度設定
	public void setSpeed(float speed) {
		setSpeed(speed, true);
	}
	
	// 速度設定
	public void setSpeed(float speed, boolean update) {
		mSpeed = speed;
		if (update) updateStepFrame();
	}

	// 更新処理
	public boolean update() {		
		// 一時停止状態でなければ更新
		if (!mPause) {
			float	curFrame;
			boolean	loopFlag = false;
			
			curFrame = mFrame;
			
			// ループ時は終端から先頭へ戻す
			if ((mFlag & FLAG_LOOP) != FLAG_DEFAULT) {
				if (mSpeed >= 0) {
					// The wrap happens before the step, so with min 0, max 10 and step 1 a frame
					// sitting at 10 becomes 0 and then 1 on this call.
					if (mFrame == mFrameMax) mFrame = mFrameMin;
				} else {
					if (mFrame == mFrameMin) mFrame = mFrameMax;
				}
			}
			
			loopFlag = true;
			
			// フレームを進める
			if (loopFlag) mFrame += mStepFrame;
			
			// 現在フレーム設定
			if (mSpeed >= 0) {
				if (mFrame >= mFrameMax) {
					mFrame = mFrameMax;
					// Counts only a real arrival: with max 10 and step 1, frame 9.5 becomes 10.5,
					// is clamped to 10 and counts, while a frame already at 10 without looping
					// stays 10 and does not count again.
					if (mFrame > curFrame) mLoopCnt += 1;
				}
			} else {
				if ((mSpeed < 0) && (mFrame <= mFrameMin)) {
					mFrame = mFrameMin;
					if (mFrame < curFrame) mLoopCnt += 1;
				}
			}
		}
		
		// Returned even while paused, so callers can still poll the end state.
		return isEnd();
	}

	// フレームステップ更新
	protected void updateStepFrame() {
		mStepFrame = mFrameRatio * mSpeed;
	}
}

// End of file
