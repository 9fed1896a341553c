/*
 * Runs a name-entry panel: character tables added with addPage become tabbed pages of letter
 * buttons, and each button tap appends that button's entry string to a fixed-length name buffer.
 * updateCheck is polled each frame and returns FLAG_TOUCH/FLAG_END bits; it routes taps to tabs,
 * the scroll bar, the letter buttons and the bottom buttons, and those handlers call updatePage,
 * updateLayout and updateName to redraw. Each entry string holds the displayed character at index
 * 0, the small form at 1, and the voiced and semi-voiced forms at 2 and 3, with '#' meaning no
 * variant. updateAnim/isEndAnim then slide the visible page toward the scroll target.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CNameInput extends CUIView
{
	//呼び出しサイド定義
	public static final int		TAB_MAX = 5;		//タブ押すと変わる部分
	public static final int		BTN_MAX = 4;		//下のボタン数
	/**
	 * Caps setNameMax/initialize; the name buffers and name-slot views are sized by it, so the
	 * maximum name length must not exceed this.
	 */
	public static final int		NAME_BUF_MAX = 12;	//名前表示とバッファ

	private final float		BTN_W = 50f;
	private final float		BTN_H = 44f;
	private final float		BTN_SW = 44f;
	private final float		BTN_SH = 40f;
	private final float		BAR_H = 250f;
	private final float		BAR_HIT_W = 30f;
	private final float		BAR_OFS_X = 2f;
	private final float		BAR_OFS_Y = 2f;
	/**
	 * Japanese mode shows the voiced/semi-voiced buttons and the scroll bar; non-Japanese mode
	 * shows the case toggle instead.
	 */
	private boolean 		mIsJa;				//日本語用か
	private boolean 		mIsLittle;			//大文字か小文字か
	private int				mPageMax;			//ページ数
	private int				mPage;				//選択ページ
	private	boolean			mUseSubMenu;		//サブメニューを使うかどうか
	//文字選択ページ用
	private CUIView[]		mpTabView = new CUIView[TAB_MAX];		//文字種切り替えボタン
	private CUIView[]		mpTabBaseView = new CUIView[TAB_MAX];	//文字種切り替えベース
	private	SLView			mpClipView;			//クリップ用
	private SLView[]		mpWordView = new SLView[TAB_MAX];		//文字種切り替え選択用
	/**
	 * Target y of the current word page (zero or negative); updateAnim moves the page toward it.
	 */
	private float			mMovePos;
	private float			mMoveSpeed;
	/**
	 * Row the scroll bar snapped to; mLineMax is the number of scrollable rows and never drops
	 * below 1.
	 */
	private int				mLine;
	private int				mLineMax;
	/**
	 * One split table per page; the one-element arrays made in the constructor stand in until
	 * addPage replaces them.
	 */
	private String[][]		mWordTable = new String[TAB_MAX][];
	//下の選択ボタンページ用
	private SLView			mpSView;			//サブ登録
	private CUIView[]		mpBtnView = new CUIView[BTN_MAX];
	private CUIView			mpEndView;
	private	SLRectView		mpBarView;			//スクロールバー
	private	SLRectView		mpBarBtnView;
	/**
	 * Invisible grab area on the scroll thumb; it is made visible while a drag is in progress and
	 * doubles as the "dragging" flag.
	 */
	private	SLView			mpBarHitView;
	//名前設定用
	private CUIView			mpNameWindow;
	/**
	 * Count of characters entered so far; also the next slot to fill.
	 */
	private int				mNameIdx;
	private int				mNameIdxMax;
	/**
	 * Whole entry string per slot, not a single character; the shown character is picked through
	 * mNameBufferIdx.
	 */
	private String[]		mNameBuffer = new String[NAME_BUF_MAX];
	/**
	 * Per slot: 0 base, 1 small, 2 voiced, 3 semi-voiced variant index into the matching
	 * mNameBuffer entry.
	 */
	private int[]			mNameBufferIdx = new int[NAME_BUF_MAX];
	private CUIView[]		mpNameView = new CUIView[NAME_BUF_MAX];
	private CUIView			mpNameFrame;
	//変わるテキスト(途中で呼ぶ場合あるので)
	private String[]		localText = new String[BTN_MAX];

	public CNameInput()
	{
		super();

		//配列確保
		for ( int i = 0; i < mWordTable.length; i++ ) mWordTable[i] = new String[1];
		init();
	}

	private void init()
	{
		mIsJa = true;
		mIsLittle = false;
		setTouchAction( false );
		mPageMax = 0;
		mPage = 0;
		mUseSubMenu = false;

		//クリップ作成
		mpClipView = new SLView( 12, 12, 250, 220 );
		mpClipView.setClip( true );
		mpClipView.setTouchAction( true );
		mpClipView.setTouchActionCheckAll( true );
		//選択タブ
		for ( int i = 0; i < TAB_MAX; i++ )
		{
			//タブ本体作成(後でベースに登録)
			mpTabView[i] = new CUIView();
			mpTabView[i].setTouchType( 1 );
			mpTabView[i].setTouchActionChild( false );	//タッチ検知しない
			mpTabView[i].setFrameType( 1 );
			//ベースタブ作成
			mpTabBaseView[i] = new CUIView();
			mpTabBaseView[i].setPriority( 10 );
			mpTabBaseView[i].hide();
			mpTabBaseView[i].setTouchAction( false );
			mpTabBaseView[i].addChild( mpTabView[i] );
			addChild( mpTabBaseView[i] );

			mpWordView[i] = new SLView();
			mpWordView[i].hide();
			mpWordView[i].setTouchAction( true );	//タッチ検知する
			// Tall fixed height lets every row of buttons exist below the clip; scrolling moves
			// this view up inside the clip.
			mpWordView[ i ].setSize( mpClipView.getSize().x , 1024f );
			mpClipView.addChild( mpWordView[ i ] );
		}
		
		//サブ登録設定
		mpSView = new SLView();
		// Panel size must be set before the end button below reads mSize.y, which puts it at 286+4
		// = 290, just under the panel.
		setPos( 0 ,  95 );
		setSize( 320 , 286 );
		mpSView.setPos( mpClipView.getPos() );
		addChild( mpClipView );
		mpClipView.addChild( mpSView );

		//下のボタン
		for ( int i = 0; i < BTN_MAX; i++ )
		{
			mpBtnView[i] = new CUIView();
			mpBtnView[i].setTouchActionChild( false );	//タッチ検知しない
			mpBtnView[i].setFrameType( 1 );
			addChild( mpBtnView[i] );
		}
		mpEndView = new CUIView();
		mpEndView.setFrameType( 0 );
		mpEndView.setSize( 120,  36 );
		mpEndView.setPos( 100 ,  mSize.y +4 );
		mpEndView.setText( "おわる" );
		mpEndView.setLight( false );
		mpEndView.createSubButton( 0 );
		mpEndView.setTouchType( 1 );
		addChild( mpEndView );
		
		//名前設定
		for ( int i = 0; i < NAME_BUF_MAX; i++ ) mNameBuffer[i] = new String( "" );
		mpNameWindow = new CUIView();
		mpNameWindow.setTouchActionChild( false );	//タッチ検知しない
		mpNameWindow.setTouchAction( false );
		mpNameWindow.setSize( 200 , 40 );
		mpNameWindow.getTextView().setCharOfs( true );
		mpNameWindow.getTextView().setCharOfsSize( 2 );
		mNameIdx = 0;
		setNameMax( 4 );
		//大文字小文字演出用
		localText[0] = new String( "A" );
		localText[1] = new String( "a" );
		localText[2] = new String( "Delete" );
		localText[3] = new String( "Finish" );

		//選択枠
		mpNameFrame = new CUIView();
		mpNameFrame.setTouchActionChild( false );	//タッチ検知しない
		mpNameFrame.setTouchAction( false );
		mpNameFrame.setSize( 200 , 40 );
		mpNameFrame.getTextView().setCharOfs( true );
		mpNameFrame.getTextView().setCharOfsSize( 2 );
		addChild( mpNameFrame );
				
		for ( int i = 0; i < NAME_BUF_MAX; i++ )
		{
			mpNameView[i] = new CUIView();
			mpNameView[i].getFrameView().hide();
			mpNameView[i].setTouchActionChild( false );	//タッチ検知しない
			mpNameView[i].setTouchAction( false );
			mpNameView[i].setSize( 12 , 40 );
			addChild( mpNameView[i] );
		}

		//スクロールバー
		mpBarView = new SLRectView( mSize.x-35 , mpClipView.getPos().y , 15 , mpClipView.getSize().y , SLColor.RGB( 255 , 255 , 255 ) );
		// The bar sits 35 px from the right edge (320-35 = 285) and spans the clip's height; the
		// thumb and hit area are built inside it.
		mpBarView.setOffsetType( 1 );
		{
			SLVec2	size = mpBarView.getSize();
			SLRectView	pRect = new SLRectView( 0 , BAR_OFS_Y , size.x-BAR_OFS_X*2f , size.y-BAR_OFS_Y*2f , SLColor.RGB( 0 , 0 , 0 ) );
			pRect.setOffsetType( 1 );
			mpBarView.addChild( pRect );
			//スクロールバーボタン
			mpBarBtnView = new SLRectView( 0 , 0 , size.x , 100 , SLColor.RGB( 0 , 0 , 0 ) );
			mpBarBtnView.setOffsetType( 1 );
			pRect = new SLRectView( 0 , BAR_OFS_Y/2f , size.x-2 , 98 , SLColor.RGB( 255 , 255 , 255 ) );
			pRect.setOffsetType( 1 );
			mpBarBtnView.addChild( pRect );
			
			size = mpBarBtnView.getSize();
			mpBarHitView = new SLView( 0 , 0 , BAR_HIT_W , size.y );
			mpBarHitView.setOffsetType( 1 );
			mpBarBtnView.addChild( mpBarHitView );
			mpBarHitView.hide();
			mpBarView.addChild( mpBarBtnView );
		}
		addChild( mpBarView );
		mLine = 0;
		// Starting at 1 keeps checkLine's division by mLineMax nonzero before any page is added.
		mLineMax = 1;
	}

	/**
	 * Pages fill tab slots in call order, so at most TAB_MAX pages can be added; entries are '|'
	 * separated and each button is named with its full entry.
	 */
	public void addPage( final String szTitle , final String szTable )
	{
		//ボタンテーブル作成
		int	page = mPageMax;
		mPageMax++;
		// Japanese mode holds only while one or two pages exist; adding a third page switches the
		// panel to the alphabet layout.
		mIsJa = mPageMax < 3;
		mpTabView[page].setText( szTitle );
		mpTabBaseView[page].visible();
		mWordTable[page] = szTable.split( SLFunc.GetEscapeString( "|" ) );
		int	max = mWordTable[page].length;
		for ( int cnt = 0; cnt < max; cnt++ )
		{
			boolean	isEmpty = mWordTable[page][cnt].length() == 0;
			String	name = (isEmpty)?"":mWordTable[page][cnt].substring( 0 , 1 );
			CUIButton pBtn = new CUIButton();
			pBtn.setText( name );
			pBtn.setSize( 44 , 40 );
			// Grid example: a 20-entry table uses 6 per row, so entry 7 lands at x = 1*50, y =
			// 1*44; tables over 30 entries use 5 per row to leave room for the scroll bar.
			int	wordLen = (max>30)?5:6;	//30個を超える表は1行5個
			pBtn.setPos( ( cnt%wordLen ) * BTN_W , ( cnt / wordLen ) * BTN_H );
			pBtn.setSize( BTN_SW , BTN_SH );
			pBtn.setName( mWordTable[page][cnt] );
			pBtn.setTouchActionChild( false );	//タッチ検知しない
			// Empty entries still take a grid cell, which keeps the following letters aligned;
			// they are only hidden.
			if ( isEmpty ) pBtn.hide();
			mpWordView[page].addChild( pBtn );
		}
		// Rows beyond the five that fit: a 60-entry table gives 60/5-5 = 7; mLineMax keeps the
		// largest over all pages.
		int line = ( ( max / 5 ) - 5 );
		if ( line > mLineMax ) mLineMax = line;
	}

	//下記は文字のみ変更
	public void changeTextLittle( final String szData1 , final String szData2 )
	{
		// Replaces both case-toggle labels; they are read only by updateLayout's non-Japanese
		// branch, so a later updateLayout is needed to show them.
		if ( localText[0] != null )
		{
			SLFunc.ObjRelease( localText[0] );
			localText[0] = null;
		}
		if ( localText[1] != null )
		{
			SLFunc.ObjRelease( localText[1] );
			localText[1] = null;
		}
		localText[0] = new String( szData1 );
		localText[1] = new String( szData2 );
	}

	/**
	 * Sets the delete-button label used in non-Japanese mode; applied on the next updateLayout.
	 */
	public void changeTextDelete( final String szData )
	{
		if ( localText[2] != null )
		{
			SLFunc.ObjRelease( localText[2] );
			localText[2] = null;
		}
		localText[2] = new String( szData );
	}

	/**
	 * Sets the finish label given to the end button in non-Japanese mode; applied on the next
	 * updateLayout.
	 */
	public void changeTextfinish( final String szData )
	{
		if ( localText[3] != null )
		{
			SLFunc.ObjRelease( localText[3] );
			localText[3] = null;
		}
		localText[3] = new String( szData );
	}
	//スクロールバーの位置を調整
	public void checkLine()
	{
		float	max = mpBarView.getSize().y - mpBarBtnView.getSize().y;
		float	now = mpBarBtnView.getPos().y;
		float	slide = max / mLineMax;
		mLine = (int)( now / slide );
		//中途半端な位置にある場合見た目近い方へ移動
		float rest = now - (mLine*slide);
		if ( rest >= slide / 2f ) mLine++;	//切り捨てを元にもどす
		mpBarBtnView.setPos( 0 , mLine*slide );
	}
	//最大のものを名前取得
	public String getName( boolean bMax )
	{
		String	szStr = "";
		// With bMax the result is always mNameIdxMax characters long, with '*' filling unentered
		// slots; otherwise only the entered characters.
		int		max = (bMax)?mNameIdxMax:mNameIdx;
		for ( int i= 0; i < max; i++ )
		{
			if ( i < mNameIdx )
			{
				int	ofs = mNameBufferIdx[i];
				String	szLocal = mNameBuffer[i].substring( ofs , ofs+1 );
				//濁音などが無い文字なら元に戻す
				if ( szLocal.equals( "#" ) )
				{
					// A slot whose chosen variant is '#' falls back to the base character, and its
					// variant index is reset so later toggles start from base.
					szLocal = mNameBuffer[i].substring( 0 , 1 );
					mNameBufferIdx[i] = 0;
				}
				// 'ヴ' is also reverted to the base character, with the same reset.
				if ( szLocal.equals( "ヴ" ) )
				{
					szLocal = mNameBuffer[i].substring( 0 , 1 );
					mNameBufferIdx[i] = 0;
				}
				szStr += szLocal;
			}
			else
			{
				szStr += "*";
			}
		}
		return szStr;
	}
	/**
	 * Moves the thumb and the row index back to the top; mMovePos is recomputed on the next
	 * updateCheck or updatePage.
	 */
	public void initScrollPos()
	{
		//スクロール位置を初期化
		mpBarBtnView.setPos( 0 , 0 );
		mLine = 0;	
	}
	//初期化
	public void initialize( int num )
	{
		//スクロール位置を初期化
		initScrollPos();
		//各種変数初期化してもう一回動作
		mNameIdx = 0;
		// Clearing mNameIdx keeps the stored buffers but makes every slot show '*'; updatePage(0)
		// then relays out and redraws the name.
		setNameMax( num );
		//ベースページ決定
		updatePage( 0 );
	}

	@Override public boolean isEndAnim()
	{
		//指定位置まで来たかどうか
		SLVec2	pPos = mpWordView[mPage].getPos();
		// Exact float equality works because updateAnim clamps the position to exactly mMovePos on
		// its final step.
		return mMovePos == pPos.y;
	}
	//名前の最大文字数設定
	public void setNameMax( int num )
	{
		mNameIdxMax = num;
	}
	//アニメーション
	@Override public boolean updateAnim()
	{
		// Steps the page by mMoveSpeed toward mMovePos, clamping on overshoot, and reports whether
		// it arrived.
		SLVec2	pPos = mpWordView[mPage].getPos();
		if ( pPos.y < mMovePos )
		{
			pPos.y += mMoveSpeed;
			if ( pPos.y > mMovePos )
			{
				pPos.y = mMovePos;
			}
		}
		else
		{
			pPos.y -= mMoveSpeed;
			if ( pPos.y < mMovePos )
			{
				pPos.y = mMovePos;
			}
		}
		mpWordView[mPage].setPos( pPos );
		return isEndAnim();
	}
	//大文字小文字表示変更
	public void updateButtonName()
	{
		//大文字を小文字切り替えボタン
		if ( !mIsJa )
		{
			// The first tab label follows the current case in non-Japanese mode.
			String	szName = mpTabView[0].getTextView().getText();
			mpTabView[0].setText( (mIsLittle)?szName.toLowerCase():szName.toUpperCase() );
		}
		for( int page = 0; page < mPageMax; page++ )
		{
			int	max = mWordTable[page].length;
			for ( int cnt = 0; cnt < max; cnt++ )
			{
				boolean	isEmpty = mWordTable[page][cnt].length() == 0;
				if ( !isEmpty )
				{
					// Buttons are found by child name, which addPage set to the full entry string.
					CUIButton	pBtn = ( mpWordView[page].getChild( mWordTable[page][cnt] ) instanceof CUIButton )?( (CUIButton)mpWordView[page].getChild( mWordTable[page][cnt] ) ):null;
					int	num = (mIsLittle)?1:0;
					// Small mode shows the character at index 1; a '#' there falls back to index
					// 0.
					String	szName = mWordTable[page][cnt].substring( num , num+1 );
					//対応する文字が無ければ元の文字
					if ( szName.equals( "#" ) )
					{
						szName = mWordTable[page][cnt].substring( 0 , 1 );
					}
					pBtn.setText( szName );
				}
			}
		}
	}
	
	//毎フレームの更新実装
	public int updateCheck( SLTouchPanel pTouch )
	{
		// A touch-down only raises FLAG_TOUCH; actions run on the later select (release) state,
		// and the end button and a tab switch return immediately.
		int	ret = 0;
		if( mpEndView.isTouchTrig() ) ret |= FLAG_TOUCH;
		else if( mpEndView.isSelect() )
		{
			mpEndView.resetTouchState( true );
			ret |= FLAG_END;
			return ret;
		}
		
		//タブ選択
		for ( int cnt = 0; cnt < TAB_MAX; cnt++ )
		{
			if( mpTabView[cnt].isTouchTrig() ) ret |= FLAG_TOUCH;
			else if ( mpTabView[cnt].isSelect() && mPage != cnt )
			{
				updatePage( cnt );
				return ret;
			}
		}
		//スクロールしようとしている。
		if ( mIsJa )
		{
			// Thumb travel range; the drag is clamped so the thumb stays within 0..max.
			float	max = mpBarView.getSize().y - mpBarBtnView.getSize().y;
			if ( mpBarHitView.isVisible() == true )
			{
				//スクロール中
				if ( pTouch.isTouch() == true )
				{
					//タッチ中の場合動いている分だけ動かす。
					SLVec2 pMoveDist = pTouch.getMoveDist( 0 );
					SLVec2	pStartPos = mpBarBtnView.getPos();
					float yStart = pStartPos.y;
					pStartPos.y += pMoveDist.y;
					if ( pStartPos.y > max )
					{
						pMoveDist.y = max-yStart;
					}
					else if ( pStartPos.y < 0 )
					{
						pMoveDist.y = -yStart;
					}
					// The move distance is trimmed rather than the position set, so the thumb
					// stops exactly at an end.
					mpBarBtnView.setMovePos( 0 , pMoveDist.y );
				}
				else
				{
					//スクロールで近い位置に動かす。
					mpBarBtnView.calcMovePos();
					mpBarHitView.hide();
					checkLine();
				}
				// While dragging, the speed equals the full travel, so the page reaches its target
				// in one updateAnim step; otherwise it eases at 5 px per step.
				mMoveSpeed = max;
			}
			else
			{
				//スクロール未選択
				if ( pTouch.isTouchTrig() == true )
				{
					// A drag starts only when the first touch lands inside the thumb's hit area.
					if ( mpBarHitView.checkHit( pTouch.getNowPos() ) )
					{
						mpBarHitView.visible();
					}
				}
				// Page target scales thumb position over travel to total row height: thumb 60 of
				// 120 with 5 rows gives -(0.5*5*44) = -110.
				mMoveSpeed = 5f;
			}
			//ページ移動量決定
			mMovePos = -( (mpBarBtnView.getRealPos().y / max ) * ( mLineMax * BTN_H ) );
		}

		SLView[] pList = mpWordView[mPage].getChildList();
		//テストはクリップの有効無効で
		if ( !mpClipView.isTouch() && !mpClipView.isTouchRelease() ) mpClipView.resetTouchStateCheck( false , true );
		// Only the first selected button is handled per frame; a selection with a full name is
		// ignored but still ends the loop.
		for ( int cnt = 0; cnt < pList.length; cnt++ )
		{
			SLView	pView = pList[cnt];
			if( pView.isTouchTrig() ) ret |= FLAG_TOUCH;
			else if ( pView.isSelect() )
			{
				//最大を超えたら到達にする
				if ( mNameIdx < mNameIdxMax )
				{
					pView.getName();
					//リリースしつつ
					if ( mNameBuffer[ mNameIdx ] != null )
					{
						SLFunc.ObjRelease( mNameBuffer[ mNameIdx ] );
						mNameBuffer[ mNameIdx ] = null;
					}
					// Stores a copy of the tapped button's entry string; the small or base variant
					// is chosen by the current case mode.
					mNameBuffer[mNameIdx] = new String( pView.getName() );
					mNameBufferIdx[mNameIdx] = (mIsLittle)?1:0;
					mNameIdx++;
					updateName();
				}
				break;
			}
		}

		for (int cnt = 0; cnt < BTN_MAX; cnt++ )
		{
			//下記メニューボタンの操作
			if ( mpBtnView[cnt].isTouchTrig() ) ret |= FLAG_TOUCH;
			else if(mpBtnView[cnt].isSelect() )
			{
				// The case toggle works even with an empty name; the other three buttons act on
				// the last entered character only.
				if ( cnt == 1 )
				{
					//大小切り替え
					mIsLittle = !mIsLittle;
					updateButtonName();
					updateLayout();
					updatePage( mPage );
					break;
				}
				else if ( mNameIdx != 0 )
				{
					int	idx = mNameIdx-1;
					switch ( cnt )
					{
						case 0:	//削除
							mNameIdx--;
							break;
						case 2:	//濁音
							//大文字のみ有効
							if ( mNameBufferIdx[idx] != 1 )
							{
								// Voiced toggles between base (0) and voiced (2); small-variant
								// slots (1) are left unchanged. The semi-voiced case below does
								// the same with 3.
								mNameBufferIdx[idx] = (mNameBufferIdx[idx]==2)?0:2;
							}
							break;
						case 3:	//半濁音
							//大文字のみ有効
							if ( mNameBufferIdx[idx] != 1 )
							{
								mNameBufferIdx[idx] = (mNameBufferIdx[idx]==3)?0:3;
							}
							break;
					}
					updateName();
				}
			}
		}
		return ret;
	}

	//レイアウトを調節
	public void updateLayout()
	{
		// Needs at least one page added; tabs split the panel width, and every tab except the last
		// is 1 px wider so neighbours overlap.
		float	w = getSize().x/mPageMax;
		float	x = 0;
		float	y = 0 -BTN_SH + 3;
		
		//タブ整理
		for ( int cnt = 0; cnt < mPageMax; cnt++ )
		{
			mpTabBaseView[cnt].setPos( x , y  );
			mpTabBaseView[cnt].setSize( w + ( (cnt==mPageMax-1)?0:1 ) , BTN_SH );
			//選択タブ
			mpTabView[cnt].setPos( 5 , 5 );
			mpTabView[cnt].setSize( w-10 , BTN_SH-10 );
			mpTabView[cnt].resetTouchState( true );
			//位置更新
			x += w;
			//選択中のページのみ表示
			mpWordView[cnt].setVisible( mPage==cnt );
		}

		//ウィンドウサイズ決定
		float	btnH = mpClipView.getSize().y + mpClipView.getPos().y;	//名前入力の下半分
		btnH += 5f;	//ちっと空けた位置から合わせる
		// Bottom buttons sit 5 px below the clip's lower edge.
		mpBtnView[0].setPos( 180 , btnH );
		mpBtnView[0].setSize( 120 , BTN_SH );
		w = mpClipView.getPos().x + 5;	//クリップより少し内側
		if ( mIsJa )
		{
			// Japanese mode uses fixed labels and hides the case toggle.
			mpBtnView[0].setText( "もどる" );
			mpBtnView[2].setText( "゛" );
			mpBtnView[2].visible();
			mpBtnView[2].setPos( w , btnH );
			mpBtnView[2].setSize( 60 , BTN_SH );
			mpBtnView[3].setText( "゜" );
			mpBtnView[3].visible();
			mpBtnView[3].setPos( w+60+5 , btnH );
			mpBtnView[3].setSize( 60 , BTN_SH );
			mpBtnView[1].hide();
			mpEndView.setText( "おわる" );
		}
		else
		{
			// The toggle shows localText[0] while in small mode and localText[1] otherwise.
			mpBtnView[1].setText( (mIsLittle)?localText[0]:localText[1] );	//大文字小文字
			mpBtnView[1].setPos( w , btnH );
			mpBtnView[1].setSize( 120 , BTN_SH );
			mpBtnView[1].visible();
			mpBtnView[0].setText( localText[2] );							//削除
			mpBtnView[0].visible();
			mpBtnView[2].hide();
			mpBtnView[3].hide();
			mpEndView.setText( localText[3] );								//おわる
		}
		SLVec2	size = mpNameWindow.getSize();
		//固定式にする
		mpNameWindow.setPos( (mSize.x-size.x)/2.f , -( size.y+44 ) );
		mpNameFrame.setPos( (mSize.x-size.x)/2.f , -( size.y+44 ) );
		//中央寄せ
		//枠作成
		for ( int cnt = 0 ; cnt < NAME_BUF_MAX; cnt++ )
		{
			if ( cnt < mNameIdxMax )
			{
				mpNameView[cnt].visible();
				size = mpNameView[cnt].getSize();
				//表示位置決定
				w = size.x*mNameIdxMax;
				// Slot centring example: 12 px slots, max 4 gives w 48, so slot 2 sits at
				// (320-48)/2 + 24 = 160.
				mpNameView[cnt].setPos( (mSize.x-w)/2.f +(size.x*cnt) , -( 44 + size.y ) );
			}
			else
			{
				mpNameView[cnt].hide();
			}
		}
		//文字を得る
		updateName();

		// Only tables over 30 entries show the scroll bar, matching the 5-per-row grid from
		// addPage.
		mpBarView.setVisible( mWordTable[mPage].length > 30 );
		//ボタンの数に応じて1行の個数決定
		int	btnMax = (mWordTable[mPage].length > 30)?5:6;
		// The clip width follows the column count, 5*50 or 6*50.
		mpClipView.setSize( btnMax * BTN_W , 220 );
		//枠修正
		for ( int cnt = 0; cnt < mPageMax; cnt++ )
		{
			mpTabBaseView[cnt].getFrameView().resetFrameOff();
			// Frame bits are built per tab position: a base set, one added for tabs after the
			// first, one for tabs before the last, one for the selected tab.
			int	left = 0xc00;
			if ( cnt > 0 )
			{
				left |= 0x104;
			}
			if ( cnt < mPageMax-1 )
			{
				left |= 0x200;
			}
			if ( cnt == mPage )
			{
				left |= 2;
			}
			mpTabBaseView[cnt].getFrameView().setFrameOff( left , true );
			//選択中のは要らない
			mpTabView[cnt].setTouchAction( cnt!=mPage );
			mpTabView[cnt].setTransparent( cnt==mPage );
		}
		//枠修正
		getFrameView().resetFrameOff();
		getFrameView().setFrameOff( 1 , true );
	}
	
	public void updateName()
	{
		//名前を取る
		String	szLocal = getName( true );
		// getName(true) yields exactly mNameIdxMax characters, so each slot view can take one
		// character by index.
		mpNameWindow.setText( szLocal );
		for ( int cnt = 0; cnt < mNameIdxMax; cnt++ )
		{
			mpNameView[cnt].setText( szLocal.substring( cnt , cnt+1 ) );
		}
	}
	//ページ切り替え
	public void updatePage( int page )
	{
		//変更色々
		mPage = page;
		updateLayout();
		//初期位置
		mMovePos = -(mLine*BTN_H);
		// The page is placed at its target at once, so a page switch doesn't animate.
		mpWordView[mPage].setPos( 0 , mMovePos );
	}

	/**
	 * Bits returned by updateCheck; both can be set in the same frame.
	 */
	public static final int		FLAG_END	= ( 1 << 0 );
	public static final int		FLAG_TOUCH	= ( 1 << 1 );
	
	//各ボタン名
	public static final int		BTN_BACK	= 0;	//戻る・削除
	/**
	 * Indices of mpBtnView; the voiced and semi-voiced buttons appear only in Japanese mode.
	 */
	public static final int		BTN_CHANGE	= 1;	//大小切り替え	
	public static final int		BTN_TEN		= 2;	//濁音			(日本語のみ）
	public static final int		BTN_MARU	= 3;	//半濁音		(日本語のみ）
	//選択なし
	public static final int		BTN_NONE	= -1;	// 選択なし
}
