package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

public class Shop extends SLObject
{
	public Dq2 app;
	public int shopno;			//ショップ番号
	public int tbl[] = new int[74];		//アイテムテーブル
	public CCtrlView[] mpUI = new CCtrlView[ 80 ];
	public SLRectView[] mpRect;
	public CUIView mpBackUi;
	// 選択中の項目
	public int miActive;
	
	public int miPlayerNum;
	public SLView mpFukubikiClip;
	public SLImage mpMarkImage;
	public SLImageView[] mpFukubikiUi;
	public int id[] = new int[5];
	//	キャラ画像表示部
	public CUIView mpCharaBase;
	//	戻る
	public CUIView mpModoruUi;
	
	//メッセージ下選択肢
	public CCtrlView[] mpSelect;
	public boolean message_visible;
	
	
	
	
	/*****************************************************
	装備詳細表示(下段)
	*****************************************************/
	public void drawItemInfo2( boolean init )
	{
		String[] drawText = new String[2];
		int itemno = id[1];

		// 装備の名前
		drawText[0] = APP.mpData().getMessageData( 7, itemno, 0 );
		
		// 装備の必要ゴールド
		if( ( shopno&0xf000 ) != 0x2000 ){

			drawText[1] = String.format("%dG",
					GameData.itemtbl[itemno].buyval );
		}
		else{
			drawText[1] = "";
		}
		
		deleteCtrlUi( 67 );
		if( mpRect[0] != null ) SLFunc.ObjRelease(mpRect[0]); mpRect[0] = null;

		// 表示領域
		mpUI[67] = createCtrlUi( 14, 0, 0, mpBackUi.getPos().y-25+3, 320, 25,"", 0, false );
		APP.S_registView(0,mpUI[67]);

		deleteCtrlUi( 68 );
		deleteCtrlUi( 69 );
		// 装備の名前
		mpUI[68] = createCtrlUi( 1 , 0, 8, 7,		0,0, drawText[0], 0, false );
		mpUI[68].setAutoDelete(false);
		// 装備のゴールド
		mpUI[69] = createCtrlUi( 1 , 2, 300, 7,		0,0, drawText[1], 0, false );
		mpUI[69].setAutoDelete(false);
		
		mpUI[67].addChildSub( mpUI[68] );
		mpUI[67].addChildSub( mpUI[69] );
	}
	
	
	public void drawItemMenu( boolean init ){

	}
	
	/*****************************************************
	//プレイヤー一覧表示
	*****************************************************/
	public void drawItemPlayer( boolean init ){

	}
	/*****************************************************
	//プレイヤー一覧表示
	*****************************************************/
	public void drawItemPlayer2( boolean init ){

	}
	
	/*****************************************************
	売却アイテム一覧表示
	*****************************************************/
	public void drawItemSell( boolean init ){
		
		boolean[]		a_bActive = new boolean[10];
		int[]		type		= new int[10];
		int[]	input_flag	= new int[10];
		SLVec2[]	v			= new SLVec2[10];
		String[]			str			= new String[10];
		String[]				str1		= new String[10];
		int[]		color		= new int[10];
		boolean[]		bGray	= new boolean[10];
		int active	=	0;	//あったアイテム数
		
		// 横幅
		float w			= APP.v().MAINUI_W	;
		float h			= APP.v().BATTLE_CMD_H	;
		
		
		hideTextView();
		mpCharaBase.visible();

		
		// 一度、以前のアイテム一覧を削除
		deleteUiAll();
		
		// すでにアイテムを持っていないかチェック
		if( APP.mpPlayerData().item[miPlayerNum][0]==0 ){
			APP.mpMessage().setValueName( APP.mpPlayerData().nameStr[miPlayerNum], 2 );
			String src = APP.gamedata().getTextEx( 159 );
			src = APP.mpMessage().getIfMessage( src );
			src = APP.mpMessage().getValueMessage( src );
			src = Main_Function.getConvLFString( src, APP.DefaultFont() , 200);
			itemNotHave( miPlayerNum, src );
		}
		else{
			
			for( int i=0;i<10;i++){
				
				a_bActive[i]	= false;
				type[i]			= 8;
				v[i] = new SLVec2();
				v[i].set(
					20 + (i <= 4 ? 0 : APP.v().BACK_W),
					15 + (i >= 5 ? i - 5 : i)*(h+5) );
				input_flag[i]			= 0;
				str[i]				= "";
				bGray[i]				= false;

				if( tbl[i]<= 0 ) continue;

				if( (tbl[i]&0x100) != 0 ) input_flag[i] = 16;
				// アイテム番号
				int x = (tbl[i]&0xff);

				str[i] = APP.mpData().getMessageData( 7, x, 0 );
				mpUI[i] = createCtrlUi( type[i], input_flag[i], v[i].x, v[i].y, w, h, str[i], 2, true );
				
				a_bActive[i] = true;
				active++;
				
				// 売値
				if( GameData.itemtbl[x].sellval > 0 ){
					str1[i] = String.format("%dG",
						GameData.itemtbl[x].sellval );
					color[i] = 0x1000000;
				}
				else{
					str1[i] = APP.gamedata().getTextEx( 145 );
					color[i] = 0;
				}
				
				if( color[i] == 0 ){
					mpUI[i+10] = createCtrlUi( 1 , (input_flag[i]|2|8), v[i].x + w + 54, v[i].y + h/2, 0,0, str1[i], 2, false );
				}
				else{
					mpUI[i+10] = createCtrlUi( 1 , (color[i] | 2), v[i].x + w + 54, v[i].y + 8, 0,0, str1[i], 2, false );
				}
			}
		}


		// 内部データの設定
		if( active > 5 ){
			mpBackUi.setPageMax( 2, 0, 0 );
			mpBackUi.setPageTextPos( APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
		}
		else{
			mpBackUi.setPageMax( 1, 0, 0 );
			mpBackUi.setPage(1);
		}
		mpBackUi.visible();
		mpBackUi.setGray( false );

		if( active != 0 ){
			miActive = 0;
			if( mpUI[ miActive ].getCtrlView().isEndAnim() )
				mpUI[ miActive ].setTouchActive();
			drawItemInfo( false,0, 0 );
		}
		
		updateConnectView();
		Command.SetSubFrame( mpBackUi, false, miActive );
		
		drawCharaUi( false );
		
		mpBackUi.setPage( 0 );
	}
	

	public void drawKainikita(){
		drawKainikita(true);
	}
	
	public void drawKainikita(boolean bDraw){
		if( bDraw ){
			float h = APP.mpMessage().mpTextView.getPos().y;
			// 下のはい、いいえの選択肢
			for( int i=0; i<mpSelect.length; i++ ){
				if( mpSelect[i] != null ) SLFunc.ObjRelease(mpSelect[i]); mpSelect[i] = null;
			}
			mpSelect[ 0 ] = createCtrlUi( 13, 0, 110-70, h+110, 100, 36, getShopStr( 1 ), 0, true );
			mpSelect[ 1 ] = createCtrlUi( 13, 0, 110+70, h+110, 100, 36, getShopStr( 2 ), 0, true );
			mpSelect[ 0 ].visible();
			mpSelect[ 1 ].visible();
			APP.S_registView( 2, mpSelect[ 0 ] );
			APP.S_registView( 2, mpSelect[ 1 ] );
			message_visible = true;
		}
		else{
			if( mpSelect[ 0 ] != null ) SLFunc.ObjRelease(mpSelect[ 0 ]); mpSelect[ 0 ] = null;
			if( mpSelect[ 1 ] != null ) SLFunc.ObjRelease(mpSelect[ 1 ]); mpSelect[ 1 ] = null;
			message_visible = false;
		}
	}
	
	public void drawKyokaiMenu(boolean initFlag){
		
		deleteUiAll();
		float h = APP.mpMessage().mpTextView.getPos().y;
		// 下の選択肢
		for( int i=0; i<mpSelect.length; i++ ){
			if( mpSelect[i] != null ) SLFunc.ObjRelease(mpSelect[i]); mpSelect[i] = null;
		}
		mpSelect[ 0 ] = createCtrlUi( 13, 1, 0, h+110, 100, 36, getShopStr( 22 ), 0, true );
		mpSelect[ 1 ] = createCtrlUi( 13, 1, 110, h+110, 100, 36, getShopStr( 23 ), 0, true );
		mpSelect[ 2 ] = createCtrlUi( 13, 1, 220, h+110, 100, 36, getShopStr( 24 ), 0, true );
		mpSelect[ 0 ].visible();
		mpSelect[ 1 ].visible();
		mpSelect[ 2 ].visible();
		APP.S_registView( 2, mpSelect[ 0 ] );
		APP.S_registView( 2, mpSelect[ 1 ] );
		APP.S_registView( 2, mpSelect[ 2 ] );
	}

	public void drawKyokaiPlayer(boolean param) {
	} 

	
	
	
	public void drawOkaneOrDougu(){
		//協会のお金か持ちもの選択表示
		float h = APP.mpMessage().mpTextView.getPos().y;

		for( int i=0; i<mpSelect.length; i++ ){
			if( mpSelect[i] != null ) SLFunc.ObjRelease(mpSelect[i]); mpSelect[i] = null;
		}
		mpSelect[ 0 ] = createCtrlUi( 13, 0, 110-70, h+110, 100, 36, getShopStr( 6 ), 0, true );
		mpSelect[ 1 ] = createCtrlUi( 13, 0, 110+70, h+110, 100, 36, getShopStr( 5 ), 0, true );
		mpSelect[ 0 ].visible();
		mpSelect[ 1 ].visible();
		APP.S_registView( 2, mpSelect[ 0 ] );
		APP.S_registView( 2, mpSelect[ 1 ] );

	}
	
	// テキストを行ごとに画面中央揃えで描画
	public void drawOpText(){
		int ofs = id[1]*12+24;
		int y = (int)( APP.v().DISP_HEIGHT/2 + (id[2]*40-40) );
		String[] lines = APP.mpData().LocalMapMessage[0][8][id[3]].split("\n");
		for( int i=0; i<lines.length; i++ ){
			app.setTextData( lines[i],
					(int)( 160 - SLFunc.TextWidth( lines[i], APP.mpMessage().mpText[0].getFont() )/2 ), y, 0xffffff );
		}
	}
	
	/**
	 @brief  セーブ画面の表示
	 */
	/* ************************************************************* */
	public void drawSave(boolean isnegative )
	{
		float h = APP.v().BATTLE_CMD_H;
		String _str[] = { APP.gamedata().getMessageData(4, 2, 0), APP.gamedata().getMessageData(4, 2, 1),
				APP.gamedata().getMessageData(4, 2, 2) };

		final String mark[] = {"１：","２：","３："};
		String prn,memo;
		//表示領域
		mpUI[0] = createCtrlUi( 14, 0, 0, APP.mpMessage().mpTextView.getPos().y-(APP.v().BACK_H2-65), 320, APP.v().BACK_H2-65,"", 0, false );
		mpUI[0].setTouchActionChild(true);
		mpUI[0].getCtrlView().setTouchAction(false);
		mpUI[0].setAutoDelete(false);
		APP.S_registView(1, mpUI[0]);
		
		for(int i = 0;i < 3;i++){
			if( app.datafile.checkfile(i)!=0 ){

				prn = mark[i] + APP.datafile().getNameString(i,0 );	// 名前
				memo = "Lv" + String.format("%d", app.datafile.getlevel(i));	// レベル
				mpUI[ i+1 ] = createCtrlUi( 2, 1, mpUI[0].getCtrlView().getSize().x/2-130, (h+12)*i+(18+15), 260, h,"", 0, true );
				mpUI[ i+1 ].setAutoDelete(false);
				//名前
				mpUI[ 10+i ] = createCtrlUi( 1 , 0, 40, 10,		0,0, prn, 0, false );
				mpUI[ 10+i ].setAutoDelete(false);
				mpUI[ 10+i ].setSubText( memo, 150, 0, 17, 0);
				mpUI[ i+1 ].addChildSub( mpUI[ 10+i ] );
				mpUI[0].addChildSub( mpUI[ i+1 ] );
			}
			else{
				mpUI[ i+1 ] = createCtrlUi( 2, 1, mpUI[0].getCtrlView().getSize().x/2-130, (h+12)*i+(18+15), 260, h,_str[i], 0, false );
				mpUI[ i+1 ].setAutoDelete(false);
				mpUI[ i+1 ].setTouchActionChild( true );
				mpUI[0].addChildSub( mpUI[ i+1 ] );
			}
		}
		mpUI[4] = createCtrlUi( 1 , 1, mpUI[0].getCtrlView().getSize().x/2, 12,		0,0,APP.gamedata().getTextEx( 166 ),0, false );
		mpUI[4].setAutoDelete(false);
		mpUI[0].addChildSub( mpUI[ 4 ] );
		
		
		createModoruUi();
		mpModoruUi.visible();
	}
	
	/**
	 @brief  アイテムを捨てるのUI
	 */
	/* ************************************************************* */
	public void drawSuteru()
	{
		boolean[]			bGray		= new boolean[10];
		boolean[]			a_bActive	= new boolean[10];
		int[]		type		= new int[10];
		SLVec2[]	v			= new SLVec2[10];
		int[]	input_flag	= new int[10];
		String[]				str			= new String[10];
		
		int		active		= 0;	//あったアイテム数
		
		// 横幅
		float w			= mpBackUi.getSize().x/2;
		float w1		= APP.v().MAINUI_W;
		float h			= APP.v().BATTLE_CMD_H;
		
		
		hideTextView();
		mpCharaBase.visible();
		
		//--- キャラクタ画像表示 ---//
		drawCharaUi( false );
		deleteUiAll();
		
		// すでにアイテムを持っていないかチェック
		if( APP.mpPlayerData().item[miPlayerNum][0]==0 ){
			APP.mpMessage().setValueName( APP.mpPlayerData().nameStr[miPlayerNum], 2 );
			String src = APP.gamedata().getTextEx( 159 );
			src = APP.mpMessage().getIfMessage( src );
			src = APP.mpMessage().getValueMessage( src );
			src = Main_Function.getConvLFString( src, APP.DefaultFont() , 200);
			itemNotHave( miPlayerNum, src );
		}
		else{
			for( int p_no=0;p_no<10;p_no++){
				a_bActive[p_no] 	= false;
				type[p_no]			= 8;
				v[p_no] 			= new SLVec2();
				v[p_no].set(	APP.v().BACK_W/2-w1/2 + (p_no <= 4 ? 0 : APP.v().BACK_W),
								14+1 +(h+5) * (p_no >= 5 ? p_no - 5 : p_no));
				input_flag[p_no]	= 0;
				str[p_no]			= "";
				bGray[p_no]			= false;

				if( tbl[p_no]<= 0 )
					continue;
			
			
				if( (tbl[p_no]&0x100)!=0 )
					input_flag[p_no] = 16;
			
				// 装備ＩＤ
				int x = (tbl[p_no]&0xff);

				// 装備の名前
				str[p_no] = APP.mpData().getMessageData( 7, x, 0 );
			
				mpUI[p_no] = createCtrlUi( type[p_no],	input_flag[p_no],
							   v[p_no].x,			
							   v[p_no].y,	
							   w1,		h,					// 横、縦ﾏｽ
							   str[p_no], 2, true );
				a_bActive[p_no] = true;
				active++;// アイテム数
			}

			if( active > 5 ){
				mpBackUi.setPageMax( 2, 0, 0 );
				mpBackUi.setPageTextPos( APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			}
			else{
				mpBackUi.setPageMax( 1, 0, 0 );
				mpBackUi.setPage(1);
			}
			
			mpBackUi.visible();		
			mpBackUi.setGray( false );

			if( active != 0 ){
				miActive = 0;
				if( mpUI[ miActive ].getCtrlView().isEndAnim() )
					mpUI[ miActive ].setTouchActive();
				drawItemInfo( false,0, 0 );
			}
			updateConnectView();
		}
	}
	public void initFukubiki() {
		endFukubiki();
		// マーク画像の読み込み
		mpMarkImage = SLImage.CreateImage( APP.mpRes().getData("mark.png") ,4 );
		mpFukubikiClip = new SLView();   //クリップ領域
		mpFukubikiClip.setClip(true);
		// サイズ
		mpFukubikiClip.setSize( 96 ,24 );
		mpFukubikiClip.setPos( (320-96)/2,48);
		for(int i = 0;i < 6;i++){
			mpFukubikiUi[i] = new SLImageView(mpMarkImage);
			mpFukubikiUi[i].setCutDataIndex(5, 1, 0);
			mpFukubikiUi[i].hide();
			mpFukubikiClip.addChild(mpFukubikiUi[i]);
		}
		mpFukubikiClip.hide();
	}

	public void endFukubiki() {
		if( mpFukubikiClip != null ) SLFunc.ObjRelease(mpFukubikiClip); mpFukubikiClip = null;
		if( mpMarkImage  != null ) SLFunc.ObjRelease(mpMarkImage); mpMarkImage = null;
	}
	

	
	public void initUi(){
		// 戻るボタン
		createModoruUi();
		
		
		//==========================================================
		// 表示領域の初期化
		//==========================================================
		// プレイヤーのデータを表示
		float charaH = APP.v().BACK_BASE_H-(APP.v().DATAUI_H+APP.v().MAP_CMD_CHAR_MARGIN)*(3-APP.mpPlayerData().getPlayerCnt());
		mpCharaBase = createUi( 0, APP.v().DISP_HEIGHT-charaH-APP.v().BACK_VIEW_H, APP.v().DATAUI_W, charaH, "", false, 0);
		mpCharaBase.setTouchAction(false);
		mpCharaBase.setTouchActionChild(true);
		mpCharaBase.hide();
		APP.S_registView(0, mpCharaBase);

		// アイテム一覧の領域
		mpBackUi = createUi( 320-APP.v().BACK_W, APP.v().DISP_HEIGHT-APP.v().BACK_VIEW_H-APP.v().BACK_H2, APP.v().BACK_W, APP.v().BACK_H2, "", false, 0 );
		mpBackUi.setPageMax(2, 0, 0);
		mpBackUi.setPageMax(1, 0, 0);
		APP.S_registView(0, mpBackUi);

		mpModoruUi.hide();
		mpBackUi.hide();
		mpBackUi.setTouchAction(false);

		// ゴールドは表示
		if( (shopno&0xf000) != 0x4000 )updateGold();
		
		updateConnectView();
	}
	
	public String getShopStr( int id )
	{
		String str="";
		switch( id )
		{
		case 0:
			str = APP.gamedata().getTextEx( 137 );
			break;
		case 1:
			str = APP.gamedata().getTextEx( 81 );
			break;
		case 2:
			str = APP.gamedata().getTextEx( 82 );
			break;
		case 3:
			str = APP.gamedata().getTextEx( 85 );
			break;
		case 4:
			str = APP.gamedata().getTextEx( 86 );
			break;
		case 5:
			str = APP.gamedata().getTextEx( 8 );
			break;
		case 6:
			str = APP.gamedata().getTextEx( 88 );
			break;
		case 7:
			str = "G";
			break;
		case 8:
			str = "000";
			break;
		case 9:
			str = " 0 0 0 G";
			break;
		case 10:
			str = APP.gamedata().getTextEx( 122 );
			break;
		case 11:
			str = APP.gamedata().getTextEx( 17 );
			break;
		case 12:
			str = APP.gamedata().getTextEx( 18 );
			break;
		case 13:
			str = APP.gamedata().getTextEx( 43 );
			break;
		case 14:
			str = APP.gamedata().getTextEx( 44 );
			break;
		case 15:
			str = APP.gamedata().getTextEx( 153 );
			break;
		case 16:
			str = APP.gamedata().getTextEx( 154 );
			break;
		case 17:
			str = APP.gamedata().getTextEx( 83 );
			break;
		case 18:
			str = APP.gamedata().getTextEx( 155 );
			break;
		case 19:
			str = "+";
			break;
		case 20:
			str = "-";
			break;
		case 21:
			str = APP.gamedata().getTextEx( 134 );
			break;
		case 22:
			str = APP.gamedata().getTextEx( 90 );
			break;
		case 23:
			str = APP.gamedata().getTextEx( 91 );
			break;
		case 24:
			str = APP.gamedata().getTextEx( 92 );
			break;
		case 25:
			str = "";
			break;
			
		default:
			str = "";
			break;
		}
		
		return str;
	}

	public void hideTextView() {
		APP.mpMessage().mpTextView.hide();
	}
	
	
	public void itemNotHave(int partyNo, String str) {
		if( mpUI[0] != null ) SLFunc.ObjRelease(mpUI[0]); mpUI[0] = null;
		mpUI[0] = createCtrlUi( 1 , 1, mpBackUi.getSize().x/2, mpBackUi.getSize().y/2, 0,0, str, 1, false );
		// 表示する
		mpBackUi.visible();
		mpBackUi.setGray( false );
		updateConnectView();
		Command.SetSubFrame( mpBackUi, false, partyNo );
		mpBackUi.setPageMax( 1, 0, 0 );
		setGrayAll(false);
	}
}
