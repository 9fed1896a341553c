/*
 * Draws an on-screen direction pad from a base image, four rotated arrow buttons and a pointer
 * image, and turns the current touch into one direction or a select key. checkHit decides whether
 * a touch belongs to the pad or is a free screen touch. A free screen touch starts a floating pad
 * at its first position. checkState reads the touch panel, picks a key from the touch angle with
 * hysteresis near sector borders, and sets button frames and alphas. getKeyState turns the result
 * into a bit value, and the blink animation cross-fades the two pointer views while no touch is
 * active.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFrameCtrl;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CKeyView extends SLView {

	// [定数]
	// キー画像種別
	public static final int KEY_IMG_BASE  = 0;
	public static final int KEY_IMG_BUTTON = 1;
	public static final int KEY_IMG_POINT  = 2;
	public static final int KEY_IMG_MAX    = 3;

	// ビュー種別
	public static final int KEY_VIEW_BASE       = 0;
	public static final int KEY_VIEW_UP         = 1;
	public static final int KEY_VIEW_DOWN       = 2;
	public static final int KEY_VIEW_LEFT       = 3;
	public static final int KEY_VIEW_RIGHT      = 4;
	public static final int KEY_VIEW_POINT      = 5;
	public static final int KEY_VIEW_POINT_ANIM = 6;
	public static final int KEY_VIEW_MAX        = 7;

	// キータッチ状態
	public static final int KEY_CHECK_NON    = 0;
	public static final int KEY_CHECK_PAD    = 1;
	public static final int KEY_CHECK_SCREEN = 2;

	public static final int STATE_NONE = -1;
	public static final int STATE_KEY_UP = 0;
	public static final int STATE_KEY_DOWN = 1;
	public static final int STATE_KEY_LEFT = 2;
	public static final int STATE_KEY_RIGHT = 3;
	public static final int STATE_KEY_SELECT = 4;
	public static final int STATE_MAX = 5;

	// [定数]
	private final float ALPHA_PUSH = 1.3f;
	private final float ALPHA_PUSH_BUTTON = 1.0f;
	private final float ALPHA_RELEASE = 0.8f;
	/**
	 * Unscaled dead-zone radius; resetState sets mTouchLen to this times mScale.x, and checkState
	 * shrinks mTouchLen to 20 once a direction is chosen.
	 */
	private final float TAP_SIZE = 75.0f;

	// [変数]
	private SLFrameCtrl		mpFrameCtrl = null;
	private SLImageView[]	mpView = new SLImageView[KEY_VIEW_MAX];
	private SLTouchPanel	mpPanel;

	/**
	 * Index 0 is the point the last movement test measured from; resetState sets both entries to
	 * the current touch.
	 */
	private SLVec2[]			mOldTouchPos;
	private SLVec2				mTouchPos = new SLVec2();
	private float			mTouchLen;
	private float			mHitDist;

	private int				mState;
	private int				mOldState;
	/**
	 * Set when a border-crossing move switched the key; while set, small moves near a border keep
	 * the previous key.
	 */
	private boolean			mTouchFlag;

	/**
	 * NON until checkHit classifies the touch, then PAD if it began inside the hit radius or
	 * SCREEN if outside; in SCREEN mode angles are measured from mScreenSPos instead of the view
	 * center.
	 */
	private int				mScreenPad = KEY_CHECK_NON;
	private SLVec2				mScreenSPos = new SLVec2();

	private boolean			mAnimOn;

	// 時間監視
	private long				mTime;
	/**
	 * 0 normally, 1 inside the first 100 time units of a touch (getKeyState reports nothing), 2
	 * for a tap after a direction was seen (getKeyState reports mOldState).
	 */
	private int				mStateEx;

	public CKeyView(SLImage p[], SLTouchPanel pPanel)
	{
		mOldTouchPos = SLVec2.CreateArray(2);

		mpPanel = pPanel;
		
		// 画像座標変数
		float		pos = (p[0].getHeight()+80-p[1].getHeight()/2)/2;	// 縦(キー)

		SLVec2		imgSize = new SLVec2();

		// キー画像サイズ
		imgSize.x = p[KEY_IMG_BUTTON].getWidth();
		imgSize.y = p[KEY_IMG_BUTTON].getHeight()/2;

		// Arrows sit pos from the center, with pos = (base height + 80 - half the button
		// height)/2. Button and point images use two cut frames, chosen later by setCutIndex 0 or
		// 1.
		for ( int i = 0 ; i < KEY_VIEW_MAX ; ++i ) {
			SLImageView view = null;

			// 初期化
			switch (i) {
			case KEY_VIEW_BASE:
				view = new SLImageView( p[KEY_IMG_BASE] );
				break;

			case KEY_VIEW_UP:
			case KEY_VIEW_DOWN:
			case KEY_VIEW_LEFT:
			case KEY_VIEW_RIGHT:
				view = new SLImageView( p[KEY_IMG_BUTTON] );
				view.setCutDataIndex( 1, 2, 0 );
				break;

			case KEY_VIEW_POINT:
			case KEY_VIEW_POINT_ANIM:
				view = new SLImageView( p[KEY_IMG_POINT] );
				view.setCutDataIndex( 1, 2, 0 );
				break;

			default:
				continue;
			}

			// 座標
			switch (i) { 
			case KEY_VIEW_UP:
				view.setPos( 0, -pos );
				break;

			case KEY_VIEW_DOWN:
				view.setPos( 0, pos );
				// One up-pointing button image serves all four arrows; down, left and right turn
				// it by 180, 270 and 90.
				view.setRotate( 180 );
				break;

			case KEY_VIEW_LEFT:
				view.setPos( -pos, 0 );
				view.setRotate( 270 );
				break;

			case KEY_VIEW_RIGHT:
				view.setPos( pos, 0 );
				view.setRotate( 90 );
				break;
			}

			// オフセットタイプ設定
			view.offsetTypeCenter();

			mpView[i] = view;
			addChild( view );
		}

		// フレーム生成
		mpFrameCtrl = new SLFrameCtrl();
		mAnimOn = false;

		
		// Hitの半径セット
		setHitDist( mpView[KEY_VIEW_BASE].getSize().x/2.0f );
		offsetTypeCenter();	// 中心を原点に

		setTouchAction( true );

		// resetState runs first so mTouchLen starts at TAP_SIZE times the scale before the first
		// angle test.
		resetState();
		checkState();
	}

	// タッチ判定がコントローラとタッチを区別出来るようにオーバーライド
	@Override
	public boolean checkHit( SLVec2 pos )
	{
		float dpiWk = SLFunc.GetDpiRatio();

		float hitDist = mHitDist * mScale.x;
		float hitDist2 = 150.0f / dpiWk;
		float hitDist3 = 70.0f / dpiWk;

		// 判定半径が小さい場合は範囲を補正する
		if ( hitDist < hitDist2 ) {
			// Small radii are remapped linearly into 70..150 divided by the DPI ratio; e.g. ratio
			// 1 and radius 75 gives 70 + 75/150*80 = 110.
			hitDist = hitDist3 + hitDist/hitDist2 * (hitDist2 - hitDist3);
		}

		SLVec2		vec = new SLVec2();			// 自分の中心からのベクトル
		SLVec2		disSub = new SLVec2();

		// The center is taken as the midpoint of mHitRect.x and .w, and of .y and .h.
		disSub.x = (mHitRect.x + mHitRect.w)/2.0f - pos.x;
		disSub.y = (mHitRect.y + mHitRect.h)/2.0f - pos.y;

		vec.x = 0.0f;
		vec.y = 0.0f;

		// 中心からの距離と比較
		if ( SLMath.Dist(new SLVec2(disSub)) > hitDist ) {
			// Outside the radius, the first check resets the pad, restarts the timer, stores the
			// start point and switches to SCREEN mode. Later checks hit only once the finger has
			// moved mTouchLen from that start, and a touch already marked PAD is rejected.
			if ( mScreenPad == KEY_CHECK_NON ) {
				// 初めて画面タッチからキーパッドになる
				long time = mpPanel.getNowTime( 0 );

				resetState();

				mTime = time;

				// しきい値をリセット画面タッチへ移行
				mScreenPad = KEY_CHECK_SCREEN;
				mScreenSPos.set( pos );
			}
			else if ( mScreenPad == KEY_CHECK_SCREEN ) {
				SLVec2	disScreen = new SLVec2( pos );

				disScreen.x -= mScreenSPos.x;
				disScreen.y -= mScreenSPos.y;
				
				if ( SLMath.Dist(disScreen) >= mTouchLen ) {
					// 閾値以上動いたらヒットとみなす
					return true;
				}
			}

			return false;
		}
		else if ( mScreenPad == KEY_CHECK_NON ) {
			// キータッチ状況を変更
			mScreenPad = KEY_CHECK_PAD;
		}

		return true;
	}

	public void checkState()
	{
		// タッチ座標更新
		setTouchPos( mpPanel.getNowPos() );

		// タッチ時間保存
		long	time = mpPanel.getNowTime( 0 );

		// タッチ判定Trigがあればフラグ座標等リセット
		if ( isTouchTrig() ) {
			// A new touch clears the previous key state and restarts the timer that separates
			// flicks and taps.
			resetState();

			mTime = time;
		}

		int[]	flagOn = new int[KEY_VIEW_MAX];

		for ( int i = KEY_VIEW_UP ; i <= KEY_VIEW_POINT_ANIM ; ++i ) {
			flagOn[i] = 0;
		}

		// 押しっ放しタッチチェック
		if ( !isTouchActive() && isTouch() ) {
			// タッチ判定起動
			mTouchActive = true;
		}

		int		oldState = mState;
		int		sysTime = (int)(SLFunc.GetSysTime() - mTime);

		// タッチ判定有効であれば
		if ( isTouchActive() ) {
			// ポイントキー以外を濃くする
			for ( int i = 0 ; i < KEY_VIEW_MAX ; ++i ) {
				if ( i == KEY_VIEW_POINT || i == KEY_VIEW_POINT_ANIM ) continue;
				mpView[i].setAlpha( (int)(255*0.65f) );
			}

			// ポイントキー表示優先度最大
			mpView[KEY_VIEW_POINT].setPriority( 1 );
			mpView[KEY_VIEW_POINT_ANIM].setPriority( 1 );

			// 中心からの距離と角度
			SLVec2		vec = new SLVec2( mTouchPos );
			float		dist;
			float		deg;
			float		degArea;			// 0～360

			if ( mScreenPad == KEY_CHECK_SCREEN ) {
				vec.x -= mScreenSPos.x;
				vec.y -= mScreenSPos.y;
			}
			else {
				// vec = ビュー中心からのベクトル
				vec.x -= mPos.x;
				vec.y -= mPos.y;
			}

			// ビュー中心からの距離
			dist = SLMath.Dist(vec);

			// ビュー中心からの角度
			deg = SLMath.GetDegree(vec.x, -vec.y);
			// Adding 45 gives each key a 90-degree sector centered on its axis: 0..90 up, 90..180
			// right, 180..270 down, 270..360 left; e.g. deg 90 gives 135, RIGHT.
			degArea = deg + 45.0f;
			if ( degArea >= 360.0f ) degArea -= 360.0f;

			// 前回位置からの移動ベクトル
			SLVec2		cross = new SLVec2();
			float		degWk;
	
			if ( dist < mTouchLen ) {
				// 1.何もしない(キー解除)
				mState = STATE_NONE;			// 無効に

				// タッチ座標更新
				mOldTouchPos[0].set( mTouchPos );
			}
			else {
				// 2.範囲チェック
				if ( degArea < 90.0f )			mState = STATE_KEY_UP;
				else if ( degArea < 180.0f )	mState = STATE_KEY_RIGHT;
				else if ( degArea < 270.0f )	mState = STATE_KEY_DOWN;
				else							mState = STATE_KEY_LEFT;

				// degWk is the position inside the sector, 0..90 with 45 on the key axis; e.g.
				// degArea 105 gives 15.
				degWk = degArea + 90.0f;
				while ( degWk >= 90.0f ) {
					degWk -= 90.0f;
				}

				// キャンセルを抑え込み
				// 動いた距離と方角から状態を遷移させる
				if ( degWk < 45.0f-12.5f || degWk >= 90.0f-45.0f+12.5f ) {
					// 3.状態から各キー入力検知コード通過させる
					// 直前と移動距離ベクトル取得
					cross.x = mTouchPos.x - mOldTouchPos[0].x;
					cross.y = mTouchPos.y - mOldTouchPos[0].y;

					// 距離が指定数以下であれば入力とみなさない
					if ( SLMath.Dist(cross) > 10.0f ) {
						// 移動角度取得
						float	degMove = SLMath.GetDegree( cross.x, -cross.y );

						// ガイドに対して交差してるかチェック
						float	degGuide = degMove;				// ガイドに対しての角度を算出

						if ( !(degWk < 45.0f) ) {
							degMove += 90.0f;
						}

						// degGuide is the move angle shifted by an offset that depends on the key
						// and the half of the sector. It is wrapped into -180..180 and negated on
						// the upper half, and -90 or less counts as crossing the nearby border.
						switch ( mState ) {
						case STATE_KEY_DOWN:
							if ( degWk < 45.0f ) {
								degGuide = degMove - 180.0f;
							}
							else {
								degGuide = degMove - 270.0f;
							}
							break;

						case STATE_KEY_LEFT:
							if ( degWk < 45.0f ) {
								degGuide = degMove - 270.0f;
							}
							break;

						case STATE_KEY_RIGHT:
							if ( degWk < 45.0f ) {
								degGuide = degMove - 90.0f;
							}
							else {
								degGuide = degMove - 180.0f;
							}
							break;
						}

						if ( degGuide <= -180.0f ) {
							degGuide += 360.0f;
						}
						else if ( degGuide >= 180.0f ) {
							degGuide -= 360.0f;
						}

						// -90~90であればベクトル交差してない
						if ( degWk >= 45.0f ) {
							degGuide *= -1;
						}

						if ( degGuide < 0 ) {
							if ( SLMath.Abs(degGuide) >= 90.0f ) {
								// A crossing switches to the neighbouring key on that side, e.g.
								// UP near its lower-angle border becomes LEFT, near the other
								// RIGHT.
								switch ( mState ) {
								case STATE_KEY_UP:
									if ( degWk < 45.0f ) {
										mState = STATE_KEY_LEFT;
									}
									else {
										mState = STATE_KEY_RIGHT;
									}
									break;

								case STATE_KEY_DOWN:
									if ( degWk < 45.0f ) {
										mState = STATE_KEY_RIGHT;
									}
									else {
										mState = STATE_KEY_LEFT;
									}
									break;

								case STATE_KEY_LEFT:
									if ( degWk < 45.0f ) {
										mState = STATE_KEY_DOWN;
									}
									else {
										mState = STATE_KEY_UP;
									}
									break;

								case STATE_KEY_RIGHT:
									if ( degWk < 45.0f )	mState = STATE_KEY_UP;
									else					mState = STATE_KEY_DOWN;
									break;
								}

								mTouchFlag = true;
							}
						}

						// タッチ座標更新
						mOldTouchPos[0].set( mTouchPos );
					}
					else if ( mTouchFlag ) {
						// 直前の方向を継続
						mState = oldState;
					}
				}
				else {
					mTouchFlag = false;
				}
				
				// 4.各キー検知
				int		keyState = -1;

				switch ( mState ) {
				case STATE_KEY_UP:		keyState = KEY_VIEW_UP;		break;
				case STATE_KEY_DOWN:	keyState = KEY_VIEW_DOWN;	break;
				case STATE_KEY_LEFT:	keyState = KEY_VIEW_LEFT;	break;
				case STATE_KEY_RIGHT:	keyState = KEY_VIEW_RIGHT;	break;
				}

				if ( keyState != -1 ) {
					// キーOn
					flagOn[keyState] = 1;

					// キーアルファ値を押し込み状態に
					mpView[keyState].setAlpha( (int)(255*ALPHA_PUSH_BUTTON) );

					// ポイントキーアニメを押し込み
					flagOn[KEY_VIEW_POINT] = 1;
				}
			}

			// ピンポイントの表示位置算出(HITの距離制限をかける)
			SLVec2		pointPos = new SLVec2();

			// HitViewより距離があればポイントキーはHit外にいく
			// Hit外すべりを認める為にピンポイントキー補正をかける。
			float	vecLen = mHitDist-70.0f;

			if ( dist > vecLen ) {
				dist = vecLen;
			}

			pointPos.x = dist * SLMath.SinDeg(deg);
			pointPos.y = dist * SLMath.CosDeg(deg) * -1;

			// ポイント座標設定
			mpView[KEY_VIEW_POINT].setPos( pointPos );
			mpView[KEY_VIEW_POINT_ANIM].setPos( pointPos );
		}
		else {
			// ポイントキーのみ濃くする
			for ( int i = 0 ; i < KEY_VIEW_MAX ; ++i ) {
				if ( i == KEY_VIEW_POINT || i == KEY_VIEW_POINT_ANIM ) continue;
				mpView[i].setAlpha( (int)(255*0.4f) );
			}

			mpView[KEY_VIEW_POINT].setPos( 0.0f, 0.0f );			// 座標リセット
			mpView[KEY_VIEW_POINT_ANIM].setPos( 0.0f, 0.0f );		// 座標リセット

			mState = STATE_NONE;
		}

		// タッチ判定エリア保存
		switch (mState) {
		case STATE_KEY_UP:
		case STATE_KEY_DOWN:
		case STATE_KEY_LEFT:
		case STATE_KEY_RIGHT:
			// Once any direction is chosen the dead zone shrinks to 20 until resetState, so
			// releasing needs the finger much nearer the center.
			mTouchLen = 20.0f;
			break;
		}

		// Setキー判定
		if ( isTap() ) {
			SLVec2	tap = new SLVec2( mTouchPos );

			tap.x -= mPos.x;
			tap.y -= mPos.y;

			// A tap within the dead zone around the view center gives SELECT.
			if ( SLMath.Dist(tap) < mTouchLen ) {
				mState = STATE_KEY_SELECT;
			}
		}

		// 形状調整済み値を保存
		mStateEx = 0;
		if ( mState == STATE_KEY_SELECT ) {							// 決定
		}
		else if ( isTap() && mOldState != STATE_NONE ) {			// 短時間タッチ
			mStateEx = 2;
		}
		else if ( sysTime < 100 ) {									// はじきタッチ 
			mStateEx = 1;

			if ( mState != STATE_NONE ) {
				// During the flick window the last direction seen is kept in mOldState, which a
				// later tap reports.
				mOldState = mState;
			}
		}

		// Starts at UP so the base image keeps its single frame.
		for ( int i = KEY_VIEW_UP ; i <= KEY_VIEW_POINT_ANIM ; ++i ) {
			mpView[i].setCutIndex( flagOn[i] );
		}

		// 点滅更新
		updateBlink();
	}

	// 状態取得
	public int getKeyState()
	{
		// Reports 0 in the first 100 time units of a touch, so brief contact emits no key.
		if ( mStateEx == 1 ) {
			return 0;
		}

		int		state = mState;

		if ( mStateEx == 2 && mState == STATE_NONE ) {
			state = mOldState;
		}

		// Values are bits: left 1, up 2, right 4, down 8, select 16, one per call.
		switch ( state ) {
		case STATE_KEY_UP:		return 2;
		case STATE_KEY_DOWN:	return 8;
		case STATE_KEY_LEFT:	return 1;
		case STATE_KEY_RIGHT:	return 4;
		case STATE_KEY_SELECT:	return 16;
		}

		return 0;
	}

	// Real座標サイズ取得
	@Override
	public SLVec2 getRealSize()
	{
		// Pad size is the base image size times the view scale.
		SLVec2	ret = mpView[KEY_VIEW_BASE].getSize();

		ret.x *= mScale.x;
		ret.y *= mScale.y;

		return ret;
	}

	@Override
	public boolean isEndAnim()
	{
		if ( !mAnimOn ) return true;

		return mpFrameCtrl.isEnd();
	}

	public void resetState()
	{
		// タッチ座標
		mOldTouchPos[0].set( mTouchPos );
		mOldTouchPos[1].set( mTouchPos );

		// 各状態初期化
		mState = STATE_NONE;
		mOldState = STATE_NONE;

		mTouchFlag = false;
		mTouchActive = false;

		resetTouchState();

		mTouchLen = TAP_SIZE*mScale.x;
		mScreenPad = KEY_CHECK_NON;
	}

	public void setBlink( boolean flag )
	{
		// Turning blink on restarts the looping 60-frame cycle; turning it off leaves the counter
		// and only changes what updateBlink draws.
		if ( mAnimOn == flag ) return;

		mAnimOn = flag;

		if ( flag ) startAnim( 1.0f );

		updateBlink();
	}

	public void setHitDist( float data )
	{
		mHitDist = data;
	}

	public void setTouchPos( SLVec2 pos )
	{
		mTouchPos.set( pos );
	}

	// アニメ開始
	public void startAnim( float speed )
	{
		mpFrameCtrl.setFrameRatio( SLFunc.GetFpsObj().getFrameRatio() );
		mpFrameCtrl.setFrameMax( 60.0f );
		mpFrameCtrl.setSpeed( speed );

		mpFrameCtrl.setLoop( true );

		mpFrameCtrl.set();
	}

	@Override
	public boolean updateAnim()
	{
		mpFrameCtrl.update();

		// 点滅更新
		updateBlink();

		return isEndAnim();
	}

	protected void updateBlink()
	{
		// While touched the pointer uses alpha 255*1.3 and the pulse view is hidden; idle without
		// blinking it sits at 204.
		if ( isTouchActive() ) {
			// タッチ時は濃く表示のみ
			mpView[KEY_VIEW_POINT].setAlpha( (int)(255*1.3f) );
			mpView[KEY_VIEW_POINT_ANIM].hide();
		}
		else if ( !mAnimOn ) {
			// アニメ無効
			mpView[KEY_VIEW_POINT].setAlpha( (int)(255*0.8f) );
			mpView[KEY_VIEW_POINT_ANIM].hide();
		}
		else {
			// ratio runs 1.3..3.9 over the 60 frames, wraps into 0..2.6, folds into a triangle
			// peaking at 1.3 on frame 0 and reaching 0 at frame 30, then clips at 1.0.
			float	ratio = mpFrameCtrl.getFrame()*(ALPHA_PUSH*2)/mpFrameCtrl.getFrameMax() + ALPHA_PUSH;
			float	ratio2;		// 一番薄い状態からの加算

			if ( ratio >= ALPHA_PUSH*2 ) ratio -= ALPHA_PUSH*2;

			if ( ratio > ALPHA_PUSH ) ratio = ALPHA_PUSH*2-ratio;

			if ( ratio > ALPHA_PUSH_BUTTON ) ratio = ALPHA_PUSH_BUTTON;

			ratio2 = 1.0f-ratio;

			// The two views cross-fade: frame 0 gives point alpha 0 and pulse 204, frame 30 the
			// reverse, frame 15 gives 117 and 179.
			ratio2 = 1.0f - ratio2*ratio2;				// alphaPointAnim
			ratio = 1.0f - ratio*ratio;					// alphaPoint

			mpView[KEY_VIEW_POINT].setAlpha( (int)(255*ratio*ALPHA_RELEASE) );
			mpView[KEY_VIEW_POINT_ANIM].setAlpha( (int)(255*ratio2*ALPHA_RELEASE) );
			mpView[KEY_VIEW_POINT_ANIM].visible();
			mpView[KEY_VIEW_POINT_ANIM].setCutIndex( 1 );
		}
	}
}
