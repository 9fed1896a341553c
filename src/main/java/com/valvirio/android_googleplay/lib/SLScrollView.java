package com.valvirio.android_googleplay.lib;

/**
	SLScrollView

	@note	スクロールビュークラス。
*/
public class SLScrollView extends SLView
{
	/**
		コンストラクタ

		@param	x		座標Ｘ
		@param	y		座標Ｙ
		@param	w		ページ幅
		@param	h		ページ高さ
		@param	pages	ページ数
		@retval	なし。
	*/
	public SLScrollView(float x, float y, float w, float h, int pages)
	{
		// Must run before the setters below, which write into the vectors allocated here.
		init();

		setPos(x, y);
		setPageSize(w, h);
		setPageMax(pages);
	}


	/**
		ページ数追加(ページ移動)

		@param	n	ページ数(負の値であれば逆にスクロールする)
	*/
	public void addPage(int n)
	{
		if (n != 0) {
			// setPage wraps by one cycle. With 3 pages, addPage(-1) from page 0 gives page 2.
			setPage(mPage + n);
		}
	}

	/**
		計算

		@param	なし。
		@retval	なし。
	*/
	@Override
	public void calc()
	{
		// サイズ設定
		setSize(mPageSize.x * mPageMax, mPageSize.y);
		
		// 親クラスの計算
		super.calc();
	}

	/**
		移動位置計算

		@param	なし。
		@retval	なし。
	*/
	@Override
	public void calcMovePos()
	{
		// ページ位置変更
		setPagePos(mPagePos.x + mMovePos.x, mPagePos.y + mMovePos.y);
		
		// The move is cleared once it is applied, so it is not added twice.
		setMovePos(0.0f, 0.0f);
	}

	/**
		移動位置計算(X座標)

		@param	なし。
		@retval	なし。
	*/
	@Override
	public void calcMovePosX()
	{
		// ページ位置変更
		setPagePos(mPagePos.x + mMovePos.x, mPagePos.y);
		
		setMovePos(0.0f, mMovePos.y);
	}

	/**
		移動位置計算(Y座標)

		@param	なし。
		@retval	なし。
	*/
	@Override
	public void calcMovePosY()
	{
		// ページ位置変更
		setPagePos(mPagePos.x, mPagePos.y + mMovePos.y);
		
		setMovePos(mMovePos.x, 0.0f);
	}

	/**
		タッチ状態変更

		@param	なし。
		@retval	なし。
	*/
	@Override
	public void changeTouchState()
	{
		if (isTouchAction()) {
			// タッチ開始時
			if (isTouchTrig()) {
				mMoveFlag = false;
			}
			
			// タッチ終了時
			if (!isTouch()) {
				// アニメーションを行っていなければアニメーション
				if (!mMoveFlag) {
					// ページ計算
					int pw		= (int)mPageSize.x;					// ページ幅取得
					// Adding pw*(mPageMax-1) keeps pp non-negative for positions down to the last
					// page, so integer / and % round the same way there. For pw 100, 3 pages and x
					// -150: pp is 350 and n is 3; the remainder 50 rounds n up to 4, so p is 2.
					int pp		= (int)(-mPagePos.x + (pw * (mPageMax - 1)));	// ページ位置
					int	n		= (pp / pw);						// 自然なページ数
					int	p;
					
					float scroll_speed = 10.0f;				// スクロール速度
					if (!isSlide()) {
						if ((pp % pw) >= (pw / 2)) {
							// 半分以上進んでいれば次のページにする
							n++;
						}
						
						p = n - (mPageMax - 1);	// 逆になるので−する
					} else {
						// In slide mode the current page is kept, then adjusted by one according
						// to bit 0x1000 or 0x2000 of mTouchState.
						p = mPage;
						// スライド方向ごとにページを補正
						if ((mTouchState & 0x1000) != 0) {
							if ((-mPage * mPageSize.x) > mPagePos.x) {
								// 戻りすぎ
								p++;
							}
							scroll_speed = mSlideSpeed;
						}
						else if ((mTouchState & 0x2000) != 0) {
							if ((-mPage * mPageSize.x) < mPagePos.x) {
								// 戻りすぎ
								p--;
							}
							scroll_speed = mSlideSpeed;
						}
					}
					if (scroll_speed < 10.0f) {
						// Speeds below 10 are raised to 10.
						scroll_speed = 10.0f;		// 10以下はダメ
					}
					
					// スクロールアニメーション
					float 	x	= -p * mPageSize.x;		// スクロール先位置
					// Only x changes; y stays where it is.
					setScrollAnim(new SLVec2(x, mPagePos.y), scroll_speed);
				}
			}
		}
	}
	
	/**
		スクロールアニメーション終了

		@param	なし。
		@retval	なし。
	*/
	public void endScrollAnim()
	{
		int pw		= (int)mPageSize.x;						// ページ幅取得
		int pp		= (int)(-mPagePos.x + (pw * (mPageMax - 1)));	// ページ位置
		int	n		= (pp / pw);				// 自然なページ数

		if ((pp % pw) >= (pw / 2)) {
			// 半分以上進んでいれば次のページにする
			n++;
		}
			
		// Rounds to the nearest page the same way as changeTouchState, then setPage snaps to the
		// exact position.
		setPage(n - (mPageMax - 1));	// 逆になるので−する
	}

	/**
		現在ページ取得

		@param	なし。
		@retval	現在ページ
	*/
	public int getPage()
	{
		return mPage;
	}

	/**
		最大ページ数取得

		@param	なし。
		@retval	最大ページ数(1以上)
	*/
	public int getPageMax()
	{
		return mPageMax;
	}

	/**
		実座標を取得

		@param	なし。
		@retval	実座標
	*/
	@Override
	public SLVec2 getRealPos()
	{
		SLVec2 pos = super.getRealPos();
		// The page scroll offset is added to the base position.
		pos.add(mPagePos);
		
		return pos;
	}

	/**
		タッチ移動後の位置取得

		@param	なし。
		@retval	ビューの座標
	*/
	@Override
	public SLVec2 getTouchMovePos()
	{
		return new SLVec2(mPagePos);
	}

	/**
		アニメーション処理が終了したかチェック

		@param	なし。
		@retval	true	...	終了した。
				false	...	終了していない。
	*/
	@Override
	public boolean isEndAnim()
	{
		return isEndScrollAnim();
	}

	/**
		スクロールアニメーション終了チェック

		@param	なし。
		@retval	true	...	終了した。
				false	...	終了していない。
	*/
	public boolean isEndScrollAnim()
	{
		return !mMoveFlag;
	}

	/**
		現在ページ設定

		@param	page	ページ
		@retval	なし。
	*/
	public void setPage(int page)
	{
		// ページ範囲調整
		if (page < 0) {
			page += mPageMax;
		} else if (page >= mPageMax) {
			page -= mPageMax;
		}

		// 更新あり
		if (mPage != page) {
			mPage = page;
			mFlag.on(32);
		}
		// Cancels any running scroll animation, even when the page is unchanged.
		mMoveFlag = false;

		// ページ位置設定
		setPagePos(-mPage * mPageSize.x, mPagePos.y);
	}

	/**
		最大ページ数設定

		@param	page_max	最大ページ数(1未満は1にする)
		@retval	なし。
	*/
	public void setPageMax(int page_max)
	{
		// 最低
		if (page_max < 1) {
			// Values below 1 become 1, so there is always at least one page.
			page_max = 1;
		}

		// 更新あり
		if (mPageMax != page_max) {
			mPageMax = page_max;
			mFlag.on(32);
		}
	}

	/**
		ページ位置座標設定

		@param	x	Ｘ座標
		@param	y	Ｙ座標
		@retval	なし。
	*/
	public void setPagePos(float x, float y)
	{
		if (	(mPagePos.x != x) ||		// 更新確認
				(mPagePos.y != y) ) {
			mPagePos.set(x, y);
			mFlag.on(32);
		}
	}

	/**
		ページサイズ設定

		@param	w	幅
		@param	h	高さ
		@retval	なし。
	*/
	public void setPageSize(float w, float h)
	{
		mPageSize.set(w, h);
		mFlag.on(32);
	}

	/**
		スクロールアニメーション設定

		@param	pos		終点座標
		@param	speed	スクロール速度
		@retval	なし。
	*/
	protected void setScrollAnim(SLVec2 pos, float speed)
	{
		float			s;

		mScrollSpeed = speed;

		// The step per update is scaled by the frame ratio. Speed 10 at ratio 2 moves 20 per
		// update.
		s = mScrollSpeed * SLFunc.GetFpsObj().getFrameRatio();

		// 終点設定
		mEndPos.set(pos);
		
		if (mPagePos.x < mEndPos.x) {
			mMoveScrollPos.x = s;
		} else {
			// When already equal on an axis, the step is negative. updateAnim then clamps straight
			// to the end.
			mMoveScrollPos.x = -s;
		}
		if (mPagePos.y < mEndPos.y) {
			mMoveScrollPos.y = s;
		} else {
			mMoveScrollPos.y = -s;
		}

		mMoveFlag = true;
	}

	/**
		タッチ移動量を座標に移す。

		@param	move	タッチ移動量
		@retval	なし。
	*/
	@Override
	public void setTouchMovePos(SLVec2 move)
	{
		setPagePos(move.x, move.y);
	}

	/**
		アニメーション更新

		@param	なし。
		@retval	true	...	終了した。
				false	...	終了していない。
	*/
	@Override
	public boolean updateAnim()
	{
		boolean result = true;

		if (mMoveFlag) {
			// スクロール
			mPagePos.add(mMoveScrollPos);
			
			// 範囲チェック
			if (mMoveScrollPos.x < 0.0f) {
				// X軸
				if (mPagePos.x < mEndPos.x) {
					// Clamps overshoot so the end point is never passed.
					mPagePos.x = mEndPos.x;
				}
			} else {
				if (mPagePos.x > mEndPos.x) {
					mPagePos.x = mEndPos.x;
				}
			}
			if (mMoveScrollPos.y < 0.0f) {
				// Y軸
				if (mPagePos.y < mEndPos.y) {
					mPagePos.y = mEndPos.y;
				}
			} else {
				if (mPagePos.y > mEndPos.y) {
					mPagePos.y = mEndPos.y;
				}
			}

			// 終点チェック
			SLVec2 u;

			u = new SLVec2(mPagePos);
			u.sub(mEndPos);
			// The animation finishes only on an exact match, which the clamping above guarantees.
			mMoveFlag = !SLMath.IsZero(u);

			if (!mMoveFlag) {
				// スクロールアニメーション終了時の処理
				endScrollAnim();
			} else {
				result = false;
			}

			// 変更あり
			mFlag.on(32);
		}

		// Reports unfinished while either this scroll or the base animation is still running.
		if (!super.updateAnim()) {
			result = false;
		}
		
		return result;
	}


	/**
		初期化

		@param	なし。
		@retval	なし。
	*/
	private void init()
	{
		mPage = 0;								// 現在ページ
		mPageMax = 1;							// 最大ページ数
		mPageSize = new SLVec2();				// ページサイズ
		// The default page size until setPageSize is called.
		mPageSize.set(100.0f, 100.0f);
		mPagePos = new SLVec2();				// ページ初期位置およびスクロール位置
		mPagePos.set(0.0f, 0.0f);

		mFlag.on(1024);
		mFlag.on(16384);

		setTouchMoveH(true);					// 横方向にタッチ移動可能とする
		
		mMoveFlag = false;						// 移動フラグ
		mEndPos = new SLVec2();					// 終点座標
		mEndPos.set(0.0f, 0.0f);
		mMoveScrollPos = new SLVec2();			// 移動座標
		mMoveScrollPos.set(0.0f, 0.0f);
		mScrollSpeed = 1.0f;					// スクロールアニメーション速度
	}


	protected int	mPage;					///< 現在ページ
	protected int	mPageMax;				///< 最大ページ数

	protected SLVec2	mPageSize;				///< ページサイズ
	protected SLVec2	mPagePos;				///< ページ初期位置(superのmPosはビューの座標)

	protected boolean	mMoveFlag;
	protected SLVec2	mEndPos;
	protected SLVec2	mMoveScrollPos;
	protected float		mScrollSpeed;
}
