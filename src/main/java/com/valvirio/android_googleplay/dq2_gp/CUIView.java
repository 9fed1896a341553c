/*
 * Builds a framed UI panel or button: a frame, a centered label, an optional title, a clipped
 * scroll area with paging, arrow buttons and page text, all held under one parent view that
 * initialize re-adds after clearing children. Touch releases are counted, and the touch type
 * decides how many releases isSelect needs before it reports a selection. updateColor turns the
 * active, gray, light, touch-type and animation state into frame indexes, base colors, alphas and
 * text colors. The state setters call it when a value changes, while resetTouchState(true) clears
 * active state without recoloring. startAnim, updateAnim and endAnim drive a looping 60-frame
 * controller that updateColor reads to pulse the frame or cross-fade a blink overlay. connectView
 * links neighboring views, and connectViewUpdate compares their world rectangles to turn off or
 * clip the frame edges they share.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFrameCtrl;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLRect;
import com.valvirio.android_googleplay.lib.SLScrollView;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

//=============================================================================
// UIの為の基本View
//=============================================================================
class CUIView extends CUIViewBase
{
	/**
	 * Indexes into the static gpImage table, filled through SetImage.
	 */
	public static final int		IMG_FRAME				= 0;														// フレーム画像
	public static final int		IMG_PAGE				= 1;														// ページ画像
	public static final int		IMG_BUTTON				= 2;														// ボタン
	public static final int		IMG_FRAME2				= 3;														// フレーム画像2(白)

	/**
	 * Values passed to createLRButton and setPageMax. Only the two page types get their own
	 * branch; every other value, including COUNT1, COUNT2 and NONE, takes the arrow-button layout.
	 */
	public static final int		BUTTON_TYPE_PAGE		= 0;														// ページ
	public static final int		BUTTON_TYPE_PAGE_DOWN	= 1;														// ページ(下寄せ)
	public static final int		BUTTON_TYPE_COUNT1		= 2;														// 数量増減用(横)
	
	public static final int		BUTTON_TYPE_COUNT2		= 3;														// 数量増減用(縦)
	public static final int		BUTTON_TYPE_MAX			= 4;														// ボタン数
	public static final int		BUTTON_TYPE_NONE		= -1;														// なし

	public static final int		CDIR_UP					= 0;														// 上から流し込む
	public static final int		CDIR_DOWN				= 1;														// 下から流し込む
	public static final int		CDIR_LEFT				= 2;														// 左から流し込む
	public static final int		CDIR_RIGHT				= 3;														// 右から流し込む

	/**
	 * Packed color ints handed to setTextColor, setBaseColor and SLColor.set.
	 */
	public static final int		COLOR_TEXT				= -252647169;												// テキストカラー

	/**
	 * Alias of COLOR_TEXT, so setDefaultTextColor restores the same color that initialize assigns.
	 */
	public static final int		COLOR_WHITE				= COLOR_TEXT;												// 白
	public static final int		COLOR_GRAY				= -1734831873;												// グレー
	public static final int		COLOR_WINDOW			= 128;														// 選択無しの時のウィンドウカラー
	public static final int		COLOR_WINDOW_SELECT		= -2139062080;												// ウィンドウカラーもっとも白くなっている状態
	public static final int		COLOR_SELECT			= 1090470143;												// 選択時の文字色
	public static final int		COLOR_DEAD				= -8812801;													// 戦闘不能の色
	public static final int		COLOR_NEAR_DEATH		= -2686721;													// 瀕死の色

	/**
	 * setTouchType maps each type to mActiveType and mAddCnt. NORMAL adds 1 per release and does
	 * not gate isSelect. SINGLE adds 2, so one release reaches the count of 2 that isSelect needs.
	 * DOUBLE adds 1, so two releases are needed.
	 */
	public static final int		TOUCH_TYPE_NORMAL		= 0;														// 通常ボタンタイプ
	public static final int		TOUCH_TYPE_SINGLE		= 1;														// シングルボタンタイプ
	public static final int		TOUCH_TYPE_DOUBLE		= 2;														// ダブルボタンタイプ
	
	public static final int		IMG_MAX					= 4;														// 画像最大数
	public static final int		IMG_NONE				= -1;														// 無し

	/**
	 * Bit stored in mConnect for the slot of the view that started a dual link. connectViewUpdate
	 * then clips this frame against that view instead of only switching edges off.
	 */
	public static final int		CONNECT_CHILD			= 0x0100;													// 子サーチ

	/**
	 * Size of the parallel mConnect and mConnectView arrays; connectView silently ignores a link
	 * once all slots are used.
	 */
	public static final int		CONNECT_MAX				= 5;														// 親の連携最大数

	/**
	 * Shared by every instance. The constructor, initialize, setFrameType and createLRButton read
	 * it, so it must be filled before any view is created.
	 */
	private static SLImage[]	gpImage					= new SLImage[IMG_MAX];										// 画像

	private CTextView			mpTextView				= null;														// テキストビュー
	private SLView				mpParentView			= null;														// 親ビュー
	private SLView				mpClipView				= null;														// クリップ用ビュー
	private CFrameView			mpFrameView				= null;														// フレームビュー
	private CFrameView			mpSubFrameView			= null;														// サブフレームビュー
	/**
	 * Written only by setSubFrame. connectViewUpdate reapplies it only while the sub-frame is
	 * attached, which only setSubFrame does.
	 */
	private SLRect				mSubFrameRect;																		// サブフレーム矩形
	/**
	 * Edge-off bits gathered by setSubFrame; they accumulate across calls until initSubFrame
	 * clears them.
	 */
	private int					mSubFrameFlag			= 0;														// サブフレームビューフラグ
	private SLImage				mpFrameImg				= null;														// フレーム画像
	private SLTextView			mpTitleView				= null;														// タイトルビュー
	private SLScrollView		mpScrollView			= null;														// スクロールビュー
	private SLTextView			mpPageTextView			= null;														// ページテキスト
	private CUIView				mpSubButton				= null;														// サブボタン用ビュー
	private CUIView				mpBlinkView				= null;														// 点滅用ビュー
	private boolean				mActive					= false;													// アクティブフラグ
	private boolean				mActiveType				= false;													// アクティブタイプフラグ
	private int					mTouchType				= TOUCH_TYPE_NORMAL;										// 選択タイプ
	/**
	 * Added to mTouchCnt on each selecting release; see setTouchType.
	 */
	private int					mAddCnt					= 1;														// 選択カウント加算値
	/**
	 * Compared against 2 in isSelect for the SINGLE and DOUBLE types; cleared by setActive(false)
	 * and resetTouchState(true).
	 */
	private int					mTouchCnt				= 0;														// 選択カウント

	private boolean				mLight					= true;														// 光るか
	private boolean				mGray					= false;													// グレー表示か
	/**
	 * Frame index that updateColor uses for frame type 0 when the view is not gray.
	 */
	private int					mBaseFrameIdx			= 0;														// 基準フレーム画像番号

	private int					mTextColor				= 0;														// 基本テキストカラー
	/**
	 * Read only when createLRButton lays out BUTTON_TYPE_PAGE buttons, so set it before setPageMax
	 * for it to take effect.
	 */
	private float				mOffsetY				= 0;														// オフセット座標Y

	/**
	 * Slot i of mConnect holds the flags for the view in slot i of mConnectView.
	 */
	private int[]				mConnect				= new int[CONNECT_MAX];										// 連結状態
	private CUIView[]			mConnectView			= new CUIView[CONNECT_MAX];									// 連結対象のView

	/**
	 * Exists only between startAnim and endAnim or initialize; updateColor animates only while it
	 * is non-null.
	 */
	private SLFrameCtrl			mpFrameCtrl				= null;														// 点滅用フレームコントローラ

	//=============================================================================
	//コンストラクタ
	//=============================================================================
	public CUIView()
	{
		// 画像初期化
		mpFrameImg = gpImage[IMG_FRAME];
		// テキストビュー
		mpTextView = new CTextView( "", COLOR_WHITE );
		// フレームビュー
		mpFrameView = new CFrameView( mpFrameImg );
		// サブフレームビュー
		mpSubFrameView = new CFrameView( mpFrameImg );
		// The sub-frame is built here but stays detached until setSubFrame adds it to the parent
		// view.
		mpSubFrameView.setAutoDelete( false );

		// 基準サイズ
		SLVec2 size = new SLVec2( 50, 50 );
		// 基準フレーム矩形サイズ
		SLVec2 framesize = new SLVec2( 3, 0 );

		// クリッピング用ビュー
		mpClipView = new SLView( framesize.x, framesize.y, size.x, size.y );
		// The clip view starts at x 3, and setSize makes it 6 narrower than the view, trimming 3
		// from each side.
		mpClipView.setClip( true );
		// スクロールビュー
		mpScrollView = new SLScrollView( 0, 0, size.x, size.y, 1 );
		// Offsetting the scroll view by -3 inside the clip view puts its origin back at this
		// view's origin, so scroll children use this view's coordinates.
		mpScrollView.setPos( -framesize.x, 0 );
		mpScrollView.setName( "scroll" );
		// スクロールをクリッピングビューの子に
		mpClipView.addChild( mpScrollView );

		// ページテキスト
		mpPageTextView = new SLTextView("", COLOR_WHITE );
		// Page text is sized and recolored by updateColor and filled by updatePageText as
		// "page/max".
		mpPageTextView.setOffsetType( 1 );
		mpPageTextView.setFontSize( 11 );

		// 親ビュー
		mpParentView = new SLView();
		// Everything the view always shows hangs under this one node. initialize clears all
		// children and then adds this node back, so it survives a reset while buttons, titles and
		// sub-buttons do not.
		mpParentView.setAutoDelete( false );
		mpParentView.addChild( mpFrameView );
		mpParentView.addChild( mpTextView );
		mpParentView.addChild( mpClipView );
		mpParentView.addChild( mpPageTextView );

		// サイズを設定
		setSize( size.x, size.y );
		// 初期化
		initialize();
	}

	//=============================================================================
	// 画像取得
	//=============================================================================
	public static SLImage GetImage( int index )
	{
		// index must lie in 0..IMG_MAX-1; an unset entry returns null.
		return gpImage[index];
	}

	//=============================================================================
	// 画像設定
	//=============================================================================
	public static void SetImage( int index, SLImage pImg )
	{
		// Affects views created or initialized afterwards. Existing views keep the image they
		// already took in initialize or setFrameType.
		gpImage[index] = pImg;
	}

	//===============================================================
	// 色更新
	//===============================================================
	private void updateColor( )
	{
		// フレームタイプ0をシングルとして扱う
		CFrameView frameview = mpFrameView;
		// Frame type 0 (the plain frame image) is handled as a single frame. Types 1 and 2 use
		// frame indexes 0, 1 and 2 to show touch-type states.
		boolean isSingle = ( frameview.getType() == 0 );

		// The pressed highlight shows only while lighting is enabled and the view is being
		// touched; otherwise the base color falls back to COLOR_WINDOW.
		if ( mLight && isTouchActive() && isTouch() )
		{
			frameview.setBaseColor( COLOR_WINDOW_SELECT, true );
		} else
		if ( mGray )
		{
			frameview.setBaseColor( COLOR_WINDOW, false );
		} else
		{
			frameview.setBaseColor( COLOR_WINDOW, false );
		}

		// Text color priority: gray wins, then the active state of SINGLE/DOUBLE types, then the
		// normal color.
		if ( mGray )
		{
			// テキスト設定
			mpTextView.setTextColor( COLOR_GRAY );
			if ( mpTitleView != null )
			{
				mpTitleView.setTextColor( COLOR_GRAY );
			}
			if ( mpPageTextView != null )
			{
				mpPageTextView.setTextColor( COLOR_GRAY );
			}
		} else
		if ( isActive() && mActiveType )
		{
			// For non-single frames the active DOUBLE type marks itself by frame index 1 and keeps
			// its text color. The other types switch to index 0, the highlight and a text color of
			// red 0xff, green 0xc0, blue 0x00.
			int col = mTextColor;
			if ( isSingle )
			{
				col = COLOR_SELECT;
			} else
			{
				if ( mTouchType == TOUCH_TYPE_DOUBLE )
				{
					frameview.setFrameIdx( 1 );
				} else
				{
					frameview.setFrameIdx( 0 );
					frameview.setBaseColor( COLOR_WINDOW_SELECT, true );
					col = SLColor.RGB( 0xff, 0xc0, 0x00 );
				}
			}
			mpTextView.setTextColor( col );
			if ( mpTitleView != null )
			{
				mpTitleView.setTextColor( col );
			}
			if ( mpPageTextView != null )
			{
				mpPageTextView.setTextColor( col );
			}
		} else
		{
			// テキスト設定
			mpTextView.setTextColor( mTextColor );
			if ( mpTitleView != null )
			{
				mpTitleView.setTextColor( mTextColor );
			}
			if ( mpPageTextView != null )
			{
				// In the inactive state the page text always returns to white, independent of
				// mTextColor.
				mpPageTextView.setTextColor( COLOR_WHITE );
			}
			if ( ! isSingle )
			{
				if ( mTouchType == TOUCH_TYPE_DOUBLE )
				{
					frameview.setFrameIdx( 2 );
				} else
				{
					frameview.setFrameIdx( 0 );
				}
			}
		}

		// The single-frame and non-single paths below run after the text block, so their
		// frame-index choices override any set above.
		if ( isSingle )
		{
			// シングルの場合
			if ( mGray )
			{
				// Gray single frames always use index 1 on both the main frame and the sub-frame,
				// ignoring mBaseFrameIdx.
				frameview.setFrameIdx( 1 );
				mpSubFrameView.setFrameIdx( 1 );
			} else
			{
				frameview.setFrameIdx( mBaseFrameIdx );
				mpSubFrameView.setFrameIdx( mBaseFrameIdx );
			}
			// 背景色を設定するフレーム
			CFrameView subview = mpFrameView;
			// 点滅
			if ( mpFrameCtrl != null )
			{
				// Pulse: the ratio climbs over the controller's frame range, values above 1 fold
				// back (1.5 becomes 0.5), and the result maps into 0.5..1 (0.5 becomes 0.75). At
				// frame 0 the ratio is 0, giving 0.5, a base color halfway between COLOR_WINDOW
				// and COLOR_WINDOW_SELECT.
				float ratio = mpFrameCtrl.getFrame() / mpFrameCtrl.getFrameMax() * 2;
				if ( ratio > 1 ) ratio = 2 - ratio;
				ratio = 0.5f + ratio * 0.5f;
				// 選択時に光る
				SLColor startcolor = new SLColor();
				SLColor endcolor = new SLColor();
				startcolor.set( COLOR_WINDOW );
				endcolor.set( COLOR_WINDOW_SELECT );
				// Each channel is interpolated separately from COLOR_WINDOW toward
				// COLOR_WINDOW_SELECT, and the packed result replaces the base color set above.
				startcolor.set( (int)( startcolor.r + ( endcolor.r - startcolor.r ) * ratio ),
					(int)( startcolor.g + ( endcolor.g - startcolor.g ) * ratio ),
					(int)( startcolor.b + ( endcolor.b - startcolor.b ) * ratio ),
					(int)( startcolor.a + ( endcolor.a - startcolor.a ) * ratio ) );
				subview.setBaseColor( startcolor.color, false );
			}
		} else
		{
			if ( mGray )
			{
				frameview.setFrameIdx( 0 );
				// Gray non-single frames are drawn partly transparent and the blink overlay is
				// hidden entirely.
				frameview.setAlpha( 0xc0 );
				if ( mpBlinkView != null )
				{
					mpBlinkView.getFrameView().setAlpha( 0x00 );
				}
			} else
			{
				frameview.setAlpha( 0xff );
				if ( mpBlinkView != null )
				{
					CFrameView blinkview = mpBlinkView.getFrameView();
					// The overlay copies the pressed state so it scales or shifts with the frame
					// beneath it.
					blinkview.setPush( mpFrameView.isPush() );

					if ( mpFrameCtrl != null && isActive() && mActiveType )
					{
						// Cross-fade between the overlay and the main frame over one cycle. At
						// frame 0 of 60 the ratio is 1.3, folded and clamped to 1, sin 90 gives 1,
						// so the overlay alpha is 0 and the frame alpha 255. At frame 30 the ratio
						// is 2.6, wraps to 0, sin gives 0, so the overlay alpha is 255 and the
						// frame alpha 0. At frame 15 it is 1.95, folded to 0.65, giving about 69
						// and 249.
						float ratio = mpFrameCtrl.getFrame() * ( 1.3f * 2 ) / mpFrameCtrl.getFrameMax() + 1.3f;
						if ( ratio >= 1.3f * 2 )
						{
							ratio -= 1.3f * 2;
						}
						if ( ratio > 1.3f )
						{
							ratio = 1.3f * 2 - ratio;
						}
						// Clamping holds the ratio at 1 for the part of the cycle where it lies
						// between 1 and 1.3, which keeps the main frame fully shown there.
						if ( ratio > 1 ) ratio = 1;

						ratio = SLMath.SinDeg( 90 * ratio );

						float alpha1 = ratio * ratio;
						blinkview.setAlpha( (int)( 255 * ( 1 - alpha1 ) ) );

						float alpha2 = 1 - ratio;
						alpha2 = alpha2 * alpha2;
						mpFrameView.setAlpha( (int)( 255 * ( 1 - alpha2 ) ) );
					} else
					{
						blinkview.setAlpha( 0x00 );
					}
				}
			}
		}

		// サブボタン
		if ( mpSubButton != null )
		{
			// With a sub-button the main frame's background is cleared, and the touch highlight is
			// passed to the sub-button's frame instead.
			frameview.setBaseColor( 0, false );
			if ( isTouchActive() && isTouch() )
			{
				mpSubButton.getFrameView().setBaseColor( 0x00000000, true );
			} else
			{
				mpSubButton.getFrameView().setBaseColor( 0x00000000, false );
			}
		}
	}

	//=============================================================================
	// サブボタンの更新
	//=============================================================================
	private void updateSubButton()
	{
		// --------------------------------
		// サブボタン設定更新
		// --------------------------------
		if ( mpSubButton != null )
		{
			// Insets the sub-button 3 on every side, so it must be re-run on each resize (setSize
			// does this).
			mpSubButton.setPos( 3, 3 );
			mpSubButton.setSize( mSize.x - 3 * 2, mSize.y - 3 * 2 );
		}
	}

	//=============================================================================
	// スクロール内に子を追加
	//=============================================================================
	public boolean addScrollChild( SLView child )
	{
		// 一個でも追加されたとき
		mpClipView.visible();
		// The clip view is hidden by initialize and shown here on the first added child, so an
		// empty scroll area is never drawn.
		return mpScrollView.addChild( child );
	}

	//===============================================================
	// タッチして離したとき状態変更関数.
	//===============================================================
	@Override
	public void changeTouchState( )
	{
		// Base-class selection raises the touch count by mAddCnt. The overridden isSelect then
		// decides from that count whether the release counts as a selection.
		if ( super.isSelect() )
		{
			setActive( true );
			mTouchCnt += mAddCnt;
		}
		updateColor();
	}

	//=============================================================================
	// 子にアクティブ状態をチェック
	// (自分自身はアクティブ)
	//=============================================================================
	public void checkActiveChild( CUIViewBase exclude )
	{
		// 除外するビューのID
		int excludeId = exclude.getId();
		// exclude must be non-null because its id is read first. Each CUIViewBase child gets
		// resetTouchStateAll with that id; other views get a plain resetTouchState. A CUIView
		// child ignores the id and force-clears its count and active flag.
		SLView[] childlist = getChildList();
		for ( int i = 0; i < childlist.length; i++ )
		{
			if ( childlist[i] == exclude )
			{
				// 自分自身

			} else
			{
				// アクティブ状態を他はリセット
				CUIViewBase pView = null;
				if ( childlist[i] instanceof CUIViewBase )
				{
					pView = (CUIViewBase)childlist[i];
				}
				if ( pView != null )
				{
					pView.resetTouchStateAll( excludeId );
				} else
				{
					childlist[i].resetTouchState();
				}
			}
		}

		// スクロールビューの方も
		SLView[] scrollchildlist = mpScrollView.getChildList();
		// Scroll children are not in getChildList, so they are visited separately with the same
		// rule.
		for ( int i = 0; i < scrollchildlist.length; i++ )
		{
			if ( scrollchildlist[i] == exclude )
			{
				// 自分自身

			} else
			{
				// アクティブ状態を他はリセット
				CUIViewBase pView = null;
				if ( scrollchildlist[i] instanceof CUIViewBase )
				{
					pView = (CUIViewBase)scrollchildlist[i];
				}
				if ( pView != null )
				{
					pView.resetTouchStateAll( excludeId );
				} else
				{
					scrollchildlist[i].resetTouchState();
				}
			}
		}
	}

	//=============================================================================
	// ビュー連携
	// isDual:双方向か?
	// pView:連携対象
	//=============================================================================
	public void connectView( boolean isDual, CUIView pView )
	{
		// 空きの場所を探す
		int connectno = -1;

		// 空きを探す
		for ( int i = 0; i < CONNECT_MAX; i++ )
		{
			// Takes the first empty slot. A null pView never matches, so null is never stored, but
			// the same view can be linked into several slots.
			if ( mConnectView[i] == null && mConnectView[i] != pView )
			{
				connectno = i;
				break;
			}
		}

		if ( connectno != -1 )
		{
			// 設定
			mConnectView[connectno] = pView;
			// Flags are reset for the reused slot because disconnectView clears only the view
			// entry.
			mConnect[connectno] = 0;
			if ( isDual )
			{
				// 双方向連携
				mConnect[connectno] |= CONNECT_CHILD;
				// The partner records this view with no flags and isDual false, so the recursion
				// stops after one level and only the initiator clips.
				pView.connectView( false, this );
			}
		}
	}

	//=============================================================================
	// ビュー連携更新
	//=============================================================================
	public void connectViewUpdate()
	{
		// フレームをオンに
		mpFrameView.resetFrameOff();

		// フレームをオフにするフラグ情報
		int frame_off_flag = 0;

		// クリッピング矩形状態
		int clip_rect_stat = 0;

		for ( int i = 0; i < CONNECT_MAX; i++ )
		{
			// Skips linked views that are hidden or detached; their world position would not share
			// this view's root.
			if ( mConnectView[i] != null && mConnectView[i].isVisible() && mConnectView[i].hasParent() )
			{
				// 連携対象のビュー
				CUIView viewlist = mConnectView[i];
				int connect = mConnect[i];

				// 座標取得
				SLVec2 connect_pos = viewlist.getWorldPos();
				SLVec2 connect_size = viewlist.getSize();
				SLVec2 pos = getWorldPos();

				// x, y, w and h form the intersection of the two world rectangles; w or h goes
				// negative when the views are apart. For example, this view at x 0 with width 100
				// and a neighbor at x 100 give x 100 and w 0, which counts as side-by-side
				// contact.
				float y = SLMath.Max( pos.y, connect_pos.y );
				float h = SLMath.Min( pos.y + mSize.y, connect_pos.y + connect_size.y ) - y;
				float x = SLMath.Max( pos.x, connect_pos.x );
				float w = SLMath.Min( pos.x + mSize.x, connect_pos.x + connect_size.x ) - x;

				// Only links created by this view with isDual carry CONNECT_CHILD; these also add
				// clip rectangles below.
				if ( ( connect & CONNECT_CHILD ) != 0 )
				{
					// 子を検索する

					if ( w >= 0 && w <= 3 )
					{
						// 上下について判断
						if ( h > 0 )
						{
							// Side contact that covers this view's full height also extends the
							// clip 3 beyond each end, covering the corners; the bit chosen depends
							// on which side the neighbor is on.
							if ( h >= mSize.y )
							{
								// 両辺が接触
								h = mSize.y + 6;
								y -= 3;
								if ( pos.x < connect_pos.x )
								{
									frame_off_flag |= 0x0008;
								} else
								{
									frame_off_flag |= 0x0004;
								}
							} else
							if ( pos.y < connect_pos.y )
							{
								if ( pos.y + mSize.y <= connect_pos.y + connect_size.y )
								{
									// 完全に中に入ってたら
									if ( pos.x < connect_pos.x )
									{
										frame_off_flag |= 0x0400;
									} else
									{
										frame_off_flag |= 0x0800;
									}
								}
							} else
							{
								if ( pos.x < connect_pos.x )
								{
									frame_off_flag |= 0x0200;
								} else
								{
									frame_off_flag |= 0x0100;
								}
							}

							// 上下コーナー用クリア
							if ( pos.x < connect_pos.x )
							{
								// x becomes local: the overlap strip at the right edge (mSize.x -
								// w) when the neighbor is to the right, or 0 when it is to the
								// left.
								x = mSize.x - w;
							} else
							{
								x = 0;
							}
						}
						// クリッピング
						y = y - pos.y + 3;
						h = h - 6;
					} else
					if ( h >= 0 && h <= 3 )
					{
						// 基本フレームの辺でクリップ

						if ( w > 0 )
						{
							// Mirror of the side-contact case for views that touch above or below
							// within 3.
							if ( w >= mSize.x )
							{
								// 両辺が接触
								w = mSize.x + 6;
								x -= 3;
								if ( pos.y < connect_pos.y )
								{
									frame_off_flag |= 0x0002;
								} else
								{
									frame_off_flag |= 0x0001;
								}
							} else
							if ( pos.x < connect_pos.x )
							{
								if ( pos.x + mSize.x <= connect_pos.x + connect_size.x )
								{
									// 完全に中に入ってたら
									if ( pos.y < connect_pos.y )
									{
										frame_off_flag |= 0x0400;
									} else
									{
										frame_off_flag |= 0x0200;
									}
								}
							} else
							{
								if ( pos.y < connect_pos.y )
								{
									frame_off_flag |= 0x0800;
								} else
								{
									frame_off_flag |= 0x0100;
								}
							}

							// 左右コーナー用クリア
							if ( pos.y < connect_pos.y )
							{
								y = mSize.y - h;
							} else
							{
								y = 0;
							}
						}
						// クリッピング
						x = x - pos.x + 3;
						w = w - 6;
					}

					// クリッピング
					if ( h >= 0 && w >= 0 )
					{
						// When the views overlap by more than 3 in both directions, neither branch
						// converts x and y, and the rectangle is passed in world coordinates. Each
						// rectangle gets the next clip index.
						SLRect rect = new SLRect();
						rect.x = x;
						rect.y = y;
						rect.h = h;
						rect.w = w;
						mpFrameView.clipRectOn( clip_rect_stat, rect );
						clip_rect_stat++;
					}
				} else
				{
					// 自分を基準にして領域チェック
					if ( w >= 0 && w <= 3 )
					{
						// 上下について判断
						if ( h > 0 )
						{
							if ( h >= mSize.y )
							{
								// 両辺が接触
								if ( pos.x < connect_pos.x )
								{
									// Without CONNECT_CHILD only edge-off bits are set and no
									// clipping happens; the full-contact cases combine two of the
									// partial-contact bits.
									frame_off_flag |= 0x0600;
								} else
								{
									frame_off_flag |= 0x0900;
								}
							} else
							if ( pos.y < connect_pos.y )
							{
								if ( pos.y + mSize.y <= connect_pos.y + connect_size.y )
								{
									// 完全に中に入ってたら
									if ( pos.x < connect_pos.x )
									{
										frame_off_flag |= 0x0400;
									} else
									{
										frame_off_flag |= 0x0800;
									}
								}
							} else
							{
								if ( pos.x < connect_pos.x )
								{
									frame_off_flag |= 0x0200;
								} else
								{
									frame_off_flag |= 0x0100;
								}
							}
						}
					} else
					if ( h >= 0 && h <= 3 && w > 0 )
					{
						// 基本フレームの辺でクリップ
						if ( w >= mSize.x )
						{
							// 両辺が接触
							if ( pos.y < connect_pos.y )
							{
								frame_off_flag |= 0x0c00;
							} else
							{
								frame_off_flag |= 0x0300;
							}
						} else
						if ( pos.x < connect_pos.x )
						{
							if ( pos.x + mSize.x <= connect_pos.x + connect_size.x )
							{
								// 完全に中に入ってたら
								if ( pos.y < connect_pos.y )
								{
									frame_off_flag |= 0x0400;
								} else
								{
									frame_off_flag |= 0x0200;
								}
							}
						} else
						{
							if ( pos.y < connect_pos.y )
							{
								frame_off_flag |= 0x0800;
							} else
							{
								frame_off_flag |= 0x0100;
							}
						}
					}
				}
			}
		}

		// サブフレーム用
		if ( mpSubFrameView.hasParent() )
		{
			// The sub-frame's edge bits and clip rectangle are reapplied because resetFrameOff at
			// the top cleared them.
			frame_off_flag |= mSubFrameFlag;
			mpFrameView.clipRectOn( mSubFrameRect );
		}

		// フレームをオフに
		if ( frame_off_flag != 0 )
		{
			// setFrameOff is skipped when no bits are set, leaving the fully drawn frame from
			// resetFrameOff.
			mpFrameView.setFrameOff( frame_off_flag, true );
		}
	}

	//=============================================================================
	// 左右動作ボタン作成
	// buttonno:ボタンの種類
	//=============================================================================
	public void createLRButton( int buttonno )
	{
		// ボタン削除
		deleteLRButton();

		// ボタン名
		String name[] = {
				"left_arrow",
				"right_arrow"
		};

		// 変数
		SLView		button;

		// 左右両方のボタンの表示を行う
		for ( int i = 0; i < name.length; i++ )
		{
			// Two passes make "left_arrow" (i 0) and "right_arrow" (i 1); these names are how
			// getChild, isSelectL/R, setGray and deleteLRButton find them.
			button = new SLView();
			switch ( buttonno )
			{
			default:
				{
					// 画像の高さ
					float imageheight = gpImage[IMG_BUTTON].getHeight();

					// Arrow layout: px sits imageHeight/2 + 15 left or right of center. COUNT1
					// puts both buttons below the view at mSize.y + 20. Other types stack them on
					// the center line: with height 50, py is 40, so the first button goes to y 65
					// and the second to y -15, and px is unused.
					float px = mSize.x / 2;
					px += ( i == 0 )? -( imageheight / 2 + 15 ): ( imageheight / 2 + 15 );
					if ( buttonno == BUTTON_TYPE_COUNT1 )
					{
						button.setPos( px, mSize.y + 20 );
					} else
					{
						float py = mSize.y / 2 + 15;
						if ( i == 0 )
						{
							button.setPos( mSize.x / 2, mSize.y / 2 + py );
						} else
						{
							button.setPos( mSize.x / 2, mSize.y / 2 + -py );
						}
					}
					button.setSize( 35, 50 );

					SLImageView buttonimg = null;

					// 画像表示
					buttonimg = new SLImageView( gpImage[IMG_BUTTON] );
					buttonimg.setCutDataIndex( 2, 1, 0 );
					buttonimg.offsetTypeCenter();
					// A negative x scale mirrors the shared image for the left button; the -90
					// rotation turns the arrows for this layout.
					buttonimg.setScale( ( i == 0 )? -1 :  1, 1 );
					buttonimg.setRotate( -90 );
					button.addChild( buttonimg );

					// タッチによる拡縮を行う
					button.offsetTypeCenter();
				}
				break;
			case BUTTON_TYPE_PAGE:
			case BUTTON_TYPE_PAGE_DOWN:
				{
					// ボタンの幅
					float buttonwidth = gpImage[IMG_PAGE].getWidth() / 2;
					float buttonsize = buttonwidth * 2;

					// オフセット値を設定する
					float offset = ( buttonsize - buttonwidth ) / 2;
					// PAGE_DOWN keeps these edge positions: the left button starts at -offset and
					// the right one ends offset past the right edge.
					float px = ( i == 0 )? -offset: ( mSize.x - buttonsize ) + offset;
					if ( buttonno == BUTTON_TYPE_PAGE )
					{
						if ( i == 0 )
						{
							// PAGE flanks a 120-wide centered gap. For width 200 and the 40-wide
							// image above, the left button starts at 40 - 30 = 10 and the right at
							// 160 - 10 = 150.
							px = ( mSize.x - 120 ) / 2 - ( buttonsize - offset );
						} else
						{
							px = ( mSize.x + 120 ) / 2 - offset;
						}
						// Only PAGE applies mOffsetY; both types sit buttonwidth above the bottom
						// edge.
						button.setPos( px, mOffsetY + ( mSize.y - buttonwidth ) );
					} else
					{
						button.setPos( px, mSize.y - buttonwidth );
					}
					button.setSize( buttonsize, buttonwidth );

					SLImageView buttonimg = null;

					// 画像表示
					buttonimg = new SLImageView( gpImage[IMG_PAGE] );
					buttonimg.setCutDataIndex( 2, 1, 0 );
					buttonimg.offsetTypeCenter();
					buttonimg.setScale( ( i == 0 )? -1 :  1, 1 );

					// Centers the mirrored image inside its button rectangle.
					buttonimg.setPos( buttonsize / 2, buttonwidth / 2 );
					button.addChild( buttonimg );
				}
				break;
			}
			// タッチアクション設定
			button.setTouchAction( true );

			// その他設定
			button.setName( name[i] );

			// プライオリティを上に設定
			button.setPriority( 10 );

			// 追加
			addChild( button );
		}
	}

	//=============================================================================
	// サブボタン設定
	// type:処理タイプ
	//=============================================================================
	public void createSubButton( int type )
	{
		// The sub-button is a full CUIView with frame type 1, no touch handling and priority -1,
		// stored so updateColor can drive its highlight; the type argument is not used.
		CUIView subview = new CUIView();
		// タイプ設定
		subview.setFrameType( 1 );
		// タッチアクション設定
		subview.setTouchAction( false );
		// プライオリティセット
		subview.setPriority( -1 );
		// 親に追加
		addChild( subview );
		// ビュー保持
		mpSubButton = subview;
		// 設定を更新
		updateSubButton();
	}

	//=============================================================================
	// 左右ボタン削除
	//=============================================================================
	public void deleteLRButton()
	{
		// ボタン削除
		SLView button_left = getChild( "left_arrow" );
		if ( button_left != null )
		{
			// Released only when the name is found, so calling this without buttons is harmless.
			if( button_left != null)SLFunc.ObjRelease( button_left );
		}
		SLView button_right = getChild( "right_arrow" );
		if ( button_right != null )
		{
			if( button_right != null)SLFunc.ObjRelease( button_right );
		}
	}

	//=============================================================================
	// サブボタン削除
	//=============================================================================
	public void deleteSubButton()
	{
		if ( mpSubButton != null )
		{
			SLFunc.ObjRelease( mpSubButton );
			mpSubButton = null;
		}
	}

	//=============================================================================
	// ビュー連携破棄
	// pView:連携対象
	//=============================================================================
	public void disconnectView( CUIView pView )
	{
		// 検索
		for ( int i = 0; i < CONNECT_MAX; i++ )
		{
			// Clears every slot holding pView but leaves the partner's link to this view; call it
			// on both views to fully break a dual link.
			if ( mConnectView[i] == pView )
			{
				mConnectView[i] = null;
			}
		}
	}

	//=============================================================================
	// ビュー連携破棄(全部)
	//=============================================================================
	public void disconnectViewAll()
	{
		for ( int i = 0; i < CONNECT_MAX; i++ )
		{
			mConnect[i] = 0;
			mConnectView[i] = null;
		}
	}

	//=============================================================================
	// アニメーション終了
	//=============================================================================
	public void endAnim()
	{
		// 点滅フレームコントローラ
		if ( mpFrameCtrl != null )
		{
			// 元に戻す
			mpFrameCtrl.setFrame( 0 );
			updateColor();

			// 解放
			if ( mpFrameCtrl != null )
			{
				SLFunc.ObjRelease( mpFrameCtrl );
				mpFrameCtrl = null;
			}
			if ( mpBlinkView != null )
			{
				// The blink overlay is released only inside this block, that is, when a controller
				// exists.
				SLFunc.ObjRelease( mpBlinkView );
				mpBlinkView = null;
			}
		}
	}

	//=============================================================================
	// 子を取得(スクロールビュー含む)
	//=============================================================================
	public SLView getChildEx( String name )
	{
		SLView pView = null;
		pView = getChild( name );
		// Direct children take precedence; the scroll view is searched only when no direct child
		// has the name.
		if ( pView != null )
		{

		} else
		{
			pView = mpScrollView.getChild( name );
		}
		return pView;
	}

	//=============================================================================
	// フレームビューを取得
	//=============================================================================
	public CFrameView getFrameView()
	{
		return mpFrameView;
	}

	//=============================================================================
	// ボタン左取得
	//=============================================================================
	public SLView getLButton()
	{
		SLView pView = getChild( "left_arrow" );
		return pView;
	}

	//=============================================================================
	// 現在のページを取得
	//=============================================================================
	public int getPage()
	{
		return mpScrollView.getPage();
	}

	//=============================================================================
	// ページ最大数を取得
	//=============================================================================
	public int getPageMax()
	{
		return mpScrollView.getPageMax();
	}

	//=============================================================================
	// ボタン右取得
	//=============================================================================
	public SLView getRButton()
	{
		SLView pView = getChild( "right_arrow" );
		return pView;
	}

	//=============================================================================
	// テキストビューを取得
	//=============================================================================
	public CTextView getTextView()
	{
		return mpTextView;
	}

	//=============================================================================
	// タッチタイプ取得
	//=============================================================================
	public int getTouchType()
	{
		return mTouchType;
	}

	//=============================================================================
	// 一番外側からの座標を取得
	//=============================================================================
	public SLVec2 getWorldPos()
	{
		// Adds each ancestor's real position to this view's own, giving coordinates relative to
		// the outermost view; connectViewUpdate relies on both views resolving to the same root.
		SLVec2 retpos = new SLVec2( getRealPos() );
		SLView view = this;

		while ( view.hasParent() )
		{
			view = view.getParent();

			retpos.add( view.getRealPos() );
		}
		return retpos;
	}

	//=============================================================================
	// サブフレームビューのクリア
	//=============================================================================
	public void initSubFrame()
	{
		// フレームをオンに
		mpSubFrameView.resetFrameOff();
		// フラグクリア
		mSubFrameFlag = 0;
		// 予め削除しておく
		removeSubFrame();
		// 基準線クリア
		mpFrameView.clipRectOff();
	}

	//=============================================================================
	// ビュー状態の初期化
	//=============================================================================
	public void initialize()
	{
		// 優先度設定
		setPriority( 0 );
		// Restores the default state so a view can be reused. The arrow buttons, title and
		// sub-button are released before removeChildAll, and the parent view is added back
		// afterwards.
		setOffsetY( 0 );
		setClip( false );
		setLight( true );

		// ボタン削除
		deleteLRButton();

		// タイトルビュー
		if ( mpTitleView != null )
		{
			SLFunc.ObjRelease( mpTitleView );
			mpTitleView = null;
		}

		// 画像初期化
		mpFrameImg = gpImage[IMG_FRAME];
		// フレームビュー設定
		mpFrameView.initialize( mpFrameImg );
		// サブフレームビュー
		mpSubFrameView.initialize( mpFrameImg );
		// 予め削除しておく
		removeSubFrame();

		// サブボタン削除
		deleteSubButton();

		// 子削除
		removeChildAll();

		// スクロールビュー
		mpScrollView.removeChildAll();
		mpScrollView.setTouchAction( false );
		mpScrollView.setPageMax( 1 );
		// One page at index 0 makes updatePageText produce an empty string.
		mpScrollView.setPage( 0 );

		// クリップビュー非表示
		mpClipView.hide();
		// ページテキスト更新
		updatePageText();

		// テキストビュー
		// カラー設定
		mTextColor = COLOR_WHITE;
		// ネーム設定
		mpTextView.setName( "" );

		// サブテキストを使わない
		mpTextView.useSubText( false );
		// テキストフォントサイズ
		mpTextView.setFontSize( 11 );
		// オフセットタイプ
		mpTextView.offsetTypeCenter();
		// フレーム画像初期化
		setBaseFrameIdx( 0 );
		// 親ビュー設定
		addChild( mpParentView );
		// 基本ビューを表示
		setBaseVisible( true );
		// タッチタイプ設定(通常ボタン)
		setTouchType( TOUCH_TYPE_NORMAL );
		// タッチアクション設定
		setTouchAction( true );
		// 表示
		setVisible( true );
		// 透過を解除
		setTransparent( false );
		// グレーも解除
		setGray( false );
		// カラー設定
		updateColor();
		// 選択状態をリセット
		resetTouchState( true );
		// 接続クリア
		disconnectViewAll();
		// フラグ設定
		mFlag.on( 32 );

		// フレームコントローラ解除
		if ( mpFrameCtrl != null )
		{
			// The controller is released after updateColor has already run, so that call may still
			// see the old controller.
			SLFunc.ObjRelease( mpFrameCtrl );
			mpFrameCtrl = null;
		}
		if ( mpBlinkView != null )
		{
			SLFunc.ObjRelease( mpBlinkView );
			mpBlinkView = null;
		}
	}

	//=============================================================================
	// アクティブ状態か
	//=============================================================================
	public boolean isActive()
	{
		return mActive;
	}

	//=============================================================================
	// カーソルアクティブかを判定
	//=============================================================================
	public boolean isCursorActive()
	{
		// Reads bit 0x10 of the touch state kept by the base class.
		return ( mTouchState & 0x10 ) != 0;
	}

	//=============================================================================
	// アニメーションが終了したか
	//=============================================================================
	@Override
	public boolean isEndAnim()
	{
		// With no controller the animation counts as finished, so callers can poll this without
		// calling startAnim.
		return ( mpFrameCtrl == null )? true: mpFrameCtrl.isEnd();
	}

	//=============================================================================
	// グレー表示か
	//=============================================================================
	@Override
	public boolean isGray()
	{
		return mGray;
	}

	//=============================================================================
	// 光るか
	//=============================================================================
	public boolean isLight()
	{
		return mLight;
	}

	//=============================================================================
	// 選択されたか
	//=============================================================================
	@Override
	public boolean isSelect()
	{
		// SINGLE and DOUBLE types report a selection only once the count reaches 2; NORMAL defers
		// straight to the base class.
		if ( mActiveType )
		{
			// 押し2回で選択
			if ( mTouchCnt < 2 ) return false;
		}
		return super.isSelect();
	}

	//=============================================================================
	// 左ボタン押し
	//=============================================================================
	public boolean isSelectL()
	{
		SLView pView = getChild( "left_arrow" );
		// True only on the frame the named arrow reports a touch trigger; false when no arrows
		// exist.
		return ( pView == null )? false: pView.isTouchTrig();
	}

	//=============================================================================
	// 右ボタン押し
	//=============================================================================
	public boolean isSelectR()
	{
		SLView pView = getChild( "right_arrow" );
		return ( pView == null )? false: pView.isTouchTrig();
	}

	//=============================================================================
	// 状態により選択されたか
	//=============================================================================
	public boolean isStateSelect()
	{
		// Base-class selection without the touch-count gate.
		return super.isSelect();
	}

	//=============================================================================
	// 透過状態か
	//=============================================================================
	public boolean isTransparent()
	{
		// Reflects frame visibility, which both setTransparent and setBaseVisible change.
		return !mpFrameView.isVisible();
	}

	//=============================================================================
	// サブフレームビュー削除
	//=============================================================================
	public void removeSubFrame()
	{
		mpSubFrameView.removeFromParent();
	}

	//=============================================================================
	// 選択状態をリセット
	//=============================================================================
	public void resetTouchState( boolean isForce )
	{
		if ( isForce )
		{
			// A forced reset clears the count and active flag directly, without calling
			// updateColor.
			mTouchCnt = 0;
			mActive = false;
		}
		super.resetTouchState();
	}

	//=============================================================================
	// 全てのアクティブ状態をリセット
	//=============================================================================
	@Override
	public void resetTouchStateAll( int touchid )
	{
		// The id is ignored; a CUIView is always force-reset when a sibling is chosen in
		// checkActiveChild.
		resetTouchState( true );
	}

	//=============================================================================
	// アクティブ状態設定
	//=============================================================================
	public void setActive( boolean active )
	{
		boolean lastactive = mActive;
		mActive = active;

		if ( lastactive != active )
		{
			// Recolors only on a change; deactivating also clears the touch count so the next
			// activation starts again from 0.
			updateColor();

			if ( ! active )
			{
				mTouchCnt = 0;
			}
		}
	}

	//=============================================================================
	// フレームビュー画像インデックス設定
	//=============================================================================
	public void setBaseFrameIdx( int baseidx )
	{
		if ( baseidx != mBaseFrameIdx )
		{
			mBaseFrameIdx = baseidx;
			updateColor();
		}
	}

	//=============================================================================
	// フレームビューの表示設定
	//=============================================================================
	public void setBaseVisible( boolean visible )
	{
		mpFrameView.setVisible( visible );
	}

	//=============================================================================
	// クリッピングオフセット設定
	//=============================================================================
	public void setClipOfs( float ofsy, float height )
	{
		// Only the vertical position and height change; the x inset of 3 and the width from
		// setSize are kept.
		mpClipView.setPos( mpClipView.getPos().x, ofsy );
		mpClipView.setSize( mpClipView.getSize().x, height );
	}

	//=============================================================================
	// デフォルトテキストカラー
	//=============================================================================
	public void setDefaultTextColor()
	{
		setTextColor( COLOR_TEXT );
	}

	//=============================================================================
	// フォントサイズ
	//=============================================================================
	@Override
	public void setFontSize( float size )
	{
		mpTextView.setFontSize( size );
	}

	//=============================================================================
	// フレームタイプ設定
	// frametype:種類
	//=============================================================================
	public void setFrameType( int frametype )
	{
		// Types 1 and 2 share the second frame image but differ in the type passed to the frame
		// view; only type 0 counts as single in updateColor. Other values leave the frame
		// unchanged, and the sub-frame keeps its image.
		if ( frametype == 0 )
		{
			mpFrameImg = gpImage[IMG_FRAME];
		} else
		if ( frametype == 1 )
		{
			mpFrameImg = gpImage[IMG_FRAME2];
		} else
		if ( frametype == 2 )
		{
			mpFrameImg = gpImage[IMG_FRAME2];
		} else
		{
			return;
		}
		mpFrameView.setType( mpFrameImg, frametype );
	}

	//=============================================================================
	// グレー設定
	//=============================================================================
	@Override
	public void setGray( boolean gray )
	{
		// Recolors only on a change but always pushes the current state to children, so a gray
		// setting reaches children added since the last call.
		if ( gray != mGray )
		{
			mGray = gray;
			updateColor();
		}

		// 子にも同じ設定
		SLView[] childlist = getChildList();
		for ( int i = 0; i < childlist.length; i++ )
		{
			CUIViewBase pView = null;
			if ( childlist[i] instanceof CUIViewBase )
			{
				pView = (CUIViewBase)childlist[i];
			}
			if ( pView != null )
			{
				pView.setGray( mGray );
			}
		}

		// スクロールビューの方には無条件で入れる
		childlist = mpScrollView.getChildList();
		// Scroll children are not in getChildList, so they are handled here.
		for ( int i = 0; i < childlist.length; i++ )
		{
			CUIViewBase pView = null;
			if ( childlist[i] instanceof CUIViewBase )
			{
				pView = (CUIViewBase)childlist[i];
			}
			if ( pView != null )
			{
				pView.setGray( mGray );
			}
		}


		// ボタンも
		String name[] = {
				"left_arrow",
				"right_arrow"
		};

		for ( int i = 0; i < name.length; i++ )
		{
			SLView button = getChild( name[i] );
			if ( button != null )
			{
				// 画像部分
				SLImageView buttonimg = null;
				// Assumes each arrow has at least one child; createLRButton always adds the image
				// first, and its cut index 1 is used for the gray look.
				if ( button.getChildList()[0] instanceof SLImageView )
				{
					buttonimg = (SLImageView)button.getChildList()[0];
				}
				if ( buttonimg != null )
				{
					buttonimg.setCutIndex( ( mGray )? 1: 0 );
				}
			}
		}
	}

	//=============================================================================
	// 光るか
	//=============================================================================
	public void setLight( boolean light )
	{
		// Turning lighting off stops the pressed highlight in updateColor.
		if ( mLight != light )
		{
			mLight = light;
			updateColor();
		}
	}

	//=============================================================================
	// Yオフセット値設定
	//=============================================================================
	public void setOffsetY( float offsety )
	{
		mOffsetY = offsety;
	}

	//=============================================================================
	// ページを設定
	//=============================================================================
	public void setPage( int page )
	{
		mpScrollView.setPage( page );
		// Page text is refreshed here because the scroll view does not update it itself.
		updatePageText();
	}

	//=============================================================================
	// ページ最大設定
	// texty:テキスト位置Y
	//=============================================================================
	public void setPageMax( int pagemax, float texty )
	{
		// Uses the BUTTON_TYPE_PAGE layout, so mOffsetY applies.
		setPageMax( pagemax, texty, BUTTON_TYPE_PAGE );
	}

	//=============================================================================
	// ページ最大設定
	// texty:テキスト位置Y
	// buttontype:ボタンのタイプ
	//=============================================================================
	public void setPageMax( int pagemax, float texty, int buttontype )
	{
		// スクロールビューにページを設定
		mpScrollView.setPageMax( pagemax );

		// ページ数に応じた表示
		if ( pagemax > 1 )
		{
			// The arrows are rebuilt on every call, so layout changes from a resize or setOffsetY
			// take effect here.
			createLRButton( buttontype );

			//ページ数を表示
			setPageTextPos( mSize.x / 2, texty );
		} else
		{
			// With one page or fewer, arrows are removed and updatePageText leaves the page text
			// empty.
			deleteLRButton();
		}
		updatePageText();
	}

	//=============================================================================
	// ページテキスト設定
	//=============================================================================
	public void setPageTextPos( float x, float y )
	{
		mpPageTextView.setPos( x, y );
	}

	//=============================================================================
	// 選択色設定
	//=============================================================================
	public void setSelectColor()
	{
		// 選択カラー設定
		mpFrameView.setBaseColor( COLOR_WINDOW_SELECT, true );
	}

	//=============================================================================
	// サイズを設定
	//=============================================================================
	@Override
	public void setSize( float w, float h )
	{
		// The base size must be set first because updateSubButton and later layout code read
		// mSize.
		super.setSize( w, h );

		// フレームビューのサイズ設定
		mpFrameView.setSize( w, h );
		// クリッピングビューのサイズ
		mpClipView.setSize( w - 6, h );
		// スクロールのサイズ設定
		mpScrollView.setPageSize( w, h );
		// テキストビューの設定
		mpTextView.setPos( w / 2, h / 2 );
		// サブボタン設定
		updateSubButton();
	}

	//=============================================================================
	// サブフレームの設定
	// y:y座標
	// w:幅
	// h:自分のフレームからの高さ
	// margin:基本枠からの幅
	// istop:上か
	// isbottom:下か
	//=============================================================================
	public void setSubFrame( float y, float w, float h, float margin, boolean istop, boolean isbottom )
	{
		// Attached once, with touch and background off so it only draws edges; later calls just
		// reposition it.
		if ( ! mpSubFrameView.hasParent() )
		{
			// タッチ反応を切る
			mpSubFrameView.setTouchAction( false );
			// 背景を切る
			mpSubFrameView.setBaseColor( 0x00000000, false );
			// フレーム追加
			mpParentView.addChild( mpSubFrameView );
		}

		// 現在のフレームをオンに
		mpSubFrameView.resetFrameOff();

		// クリップ設定
		int frameoff = 0x0c;

		// 下
		if ( isbottom )
		{
			// 自分自身のフレーム外にも出す
			h += margin;

			frameoff += 0x02;

			// 下辺に接触
			if ( ( y + h ) >= mSize.y )
			{
				mSubFrameFlag |= 0x0800;
			}
		}
		// 上
		if ( istop )
		{
			h += margin;
			y -= margin;

			frameoff += 0x01;
			// 上辺に接触
			if ( y <= 0 )
			{
				mSubFrameFlag |= 0x0100;
			}
		}
		// クリッピング設定
		mpSubFrameView.setFrameOff( frameoff, true );
		// mSubFrameFlag only gains bits here, so edge contact from earlier calls stays off until
		// initSubFrame.
		mpFrameView.setFrameOff( mSubFrameFlag, true );

		// 座標サイズ設定
		mpSubFrameView.setPos( -w, y );
		mpSubFrameView.setSize( w, h );

		// クリッピング状態
		SLRect rect = new SLRect();
		rect.x = 0;
		rect.y = y + 3;
		rect.w = 4;
		rect.h = h - 3 * 2;
		mpFrameView.clipRectOn( rect );
		mSubFrameRect = rect;
	}

	//=============================================================================
	// テキスト設定
	//=============================================================================
	public void setText( String text )
	{
		mpTextView.setText( text );
	}

	//=============================================================================
	// テキストカラー設定
	//=============================================================================
	public void setTextColor( int col )
	{
		// Stored as the base text color; updateColor may still override it with gray or selection
		// colors.
		if ( mTextColor != col )
		{
			mTextColor = col;
			updateColor();
		}
	}

	//=============================================================================
	// タイトル設定
	//=============================================================================
	public void setTitle( String title )
	{
		if ( mpTitleView != null )
		{
			// The old title is always released, so null or an empty string removes the title.
			SLFunc.ObjRelease( mpTitleView );
			mpTitleView = null;
		}

		if ( title != null && ( ! title.equals( "" ) ) )
		{
			// オブジェクトの生成
			mpTitleView = new SLTextView( title, mTextColor );
			// Offset type 0 with x at mSize.x/2 places the title at the top center; its position
			// is not updated by a later setSize.
			mpTitleView.setOffsetType( 0 );
			mpTitleView.setPos( mSize.x / 2, 0 );
			addChild( mpTitleView );

			updateColor();
		}
		// The frame color is reset on every call, even when no title is created, and useTitle
		// follows whether one exists.
		mpFrameView.setColor( SLColor.RGBA( 0, 0, 0, 0xC0 ) );
		mpFrameView.useTitle( ( mpTitleView != null )? true: false );
	}

	//=============================================================================
	// タッチアクティブ状態に
	//=============================================================================
	public void setTouchActive()
	{
		if ( mActiveType )
		{
			// アクティブ状態に
			setActive( true );
			// A count of 1 means the next release selects for both types: SINGLE adds 2 to reach
			// 3, DOUBLE adds 1 to reach 2. NORMAL views are left unchanged.
			mTouchCnt = 1;
			updateColor();
		}
	}

	//=============================================================================
	// タッチ時処理設定
	// touchtype:処理タイプ(TOUCH_TYPE_*)
	//=============================================================================
	public void setTouchType( int touchtype )
	{
		// Unknown values return before any field changes, keeping the previous type.
		switch ( touchtype )
		{
		case TOUCH_TYPE_NORMAL:
			mActiveType = false;
			mAddCnt = 1;
			break;
		case TOUCH_TYPE_SINGLE:
			mActiveType = true;
			mAddCnt = 2;
			break;
		case TOUCH_TYPE_DOUBLE:
			mActiveType = true;
			mAddCnt = 1;
			break;
		default:
			return;
		}
		// mActiveType and mAddCnt are applied even when the type is unchanged; recoloring happens
		// only on a change.
		if ( mTouchType != touchtype )
		{
			mTouchType = touchtype;
			updateColor();
		}
	}

	//=============================================================================
	// 透過状態を設定
	//=============================================================================
	public void setTransparent( boolean trans )
	{
		// Hides both frames, leaving text and children visible; isTransparent reads only the main
		// frame.
		mpFrameView.setVisible( ! trans );
		mpSubFrameView.setVisible( ! trans );
	}

	//=============================================================================
	// アニメーション開始
	// speed:スピード(1.0fで通常速度)
	//=============================================================================
	public void startAnim( float speed )
	{
		// 解放
		if ( mpFrameCtrl != null )
		{
			// A running controller is replaced, so animation always restarts from its first frame.
			SLFunc.ObjRelease( mpFrameCtrl );
			mpFrameCtrl = null;
		}

		// 初期設定
		mpFrameCtrl = new SLFrameCtrl();
		// The frame ratio from the global FPS object together with speed scales how fast the
		// 60-frame loop advances.
		mpFrameCtrl.setFrameRatio( SLFunc.GetFpsObj().getFrameRatio() );
		mpFrameCtrl.setFrameMax( 60 );
		mpFrameCtrl.setSpeed( speed );
		mpFrameCtrl.setLoop( true );
		mpFrameCtrl.set();

		// Only DOUBLE views get the overlay that updateColor cross-fades. It is a child of the
		// frame view with frame index 2 and the same size.
		if ( mTouchType == TOUCH_TYPE_DOUBLE )
		{
			CUIView blinkview = new CUIView();
			blinkview.setFrameType( 1 );
			blinkview.getFrameView().setFrameIdx( 2 );
			blinkview.setTouchAction( false );
			blinkview.setSize( mSize.x, mSize.y );
			mpFrameView.addChild( blinkview );
			mpBlinkView = blinkview;
		}
	}

	//=============================================================================
	// アニメーション更新
	// 終了したかを返す
	//=============================================================================
	@Override
	public boolean updateAnim()
	{
		boolean ret = false;

		if ( mpFrameCtrl != null )
		{
			// Colors are recomputed only when update returns false; the result reports whether the
			// controller has ended.
			if ( ! mpFrameCtrl.update() )
			{
				// 更新
				updateColor();
			}
			ret = isEndAnim();
		} else
		{
			ret = true;
		}

		return ret;
	}

	//=============================================================================
	// ページテキスト更新
	//=============================================================================
	public void updatePageText()
	{
		String text = "";
		int max = mpScrollView.getPageMax();
		// Shown 1-based: page 0 of 3 gives "1/3". With one page or fewer the text stays empty.
		int page = mpScrollView.getPage() + 1;
		if ( max > 1 )
		{
			text += SLFunc.ValueToStr( page );
			text += "/";
			text += SLFunc.ValueToStr( max );
		}
		mpPageTextView.setText( text );
	}
}
