package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLVec2;

public class Shop extends SLObject {
	public int tbl[] = new int[74];											///< アイテム枠のテーブル
	public int tbl2[] = new int[10]; 										///< アイテム枠のテーブル
	public int playerno[] = new int[2]; 									///< パラメーター、一時格納用

	public int miPlayerNum; 												///< 選択中の主人公の番号
	public int miActive;													///< アイテムを開いた時、選択されているID
	public int miSelect;													///< アイテムを開いた時、選択されている項目
	
	public Dq2 app;
	
	public int shopno;
	
	/** 枠表示用カスタム */
	public CUIView			mpBackUi;							///< 枠表示UI
	public CUIView			mpModoruUi;							///< 戻るボタン用枠
	public SLImageView		mpCancelView;						///< 戻るボタン画像
	public CUIView			mpCharaBase;						///< キャラ表示用のベース
	public CUIImageView	mpDataImg[];						///< ステータス表示キャラ用
	public CCtrlView		mpCharaUi[] = new CCtrlView[3]; 	///< キャラ表示用UI
	public CCtrlView		mpDataChild[][];					///< データ表示用の子供を保持
	public CCtrlView		mpUI[] = new CCtrlView[80];			///< タッチ用UIポインタ
	
	public CCtrlView		mpSelectData[][];					///< データ表示用の子供を保持
	public CUIImageView	mpSelectImg[];						///< データ表示用の子供を保持
	public CCtrlView		mpSelect[];
	
	// ステータスUI作成
	public CCtrlView createDataUi( int index, int posNo, boolean itemFlag ) {
		int i;
		int teq = 0;
		int seq = 0;
		String hpStr;
		String mpStr;
		String lvStr;
		CCtrlView eq[] = new CCtrlView[2];

		SLColor col = new SLColor();
		col.set(255,255,255);
		String str[] = new String[4];
		SLVec2 pos 	= new SLVec2();
		
		PlayerData player_data = APP.mpPlayerData();
		
		// 既に生成している場合は削除
		if( mpCharaUi[index] != null ){	
			SLFunc.ObjRelease( mpCharaUi[index]);
			mpCharaUi[index] = null;
		}

		for( i = 0; i < mpDataChild[index].length; i++ ){
			mpDataChild[index][i] = null;
		}

		// テキストを整える
		hpStr = R2AddFunc.format( player_data.hp[index], 3 );
		mpStr = R2AddFunc.format( player_data.mp[index], 3 );

		// ":"セット
		str[0] = ":";
		// 死んでいる場合は別表記
		if( player_data.hp[index] == 0 ){
			str[1] = APP.gamedata().getTextEx(147);

		} else{
			lvStr = R2AddFunc.format(player_data.level[index], 2 );
			str[1] = lvStr;
		}
		
		// キャラUI作成開始
		CCtrlView charaParentUi = new CCtrlView();
		charaParentUi.setAutoDelete(false);
		int charaColor = app.mpCommand.getCharaColor( index, false );
		int charaColorSel = app.mpCommand.getCharaColor( index, true );

		if( !itemFlag ){
			charaParentUi.setParam( 14,	APP.v().PLAYER_UI_POS[posNo].x, APP.v().PLAYER_UI_POS[posNo].y, APP.v().MAP_CMD_CHAR_W, APP.v().DATAUI_H, "", charaColorSel );
			charaParentUi.setIconState( 16, 30 );
			charaParentUi.getCtrlView().setPos( 0 , 0 );

			if( index == miPlayerNum ){
				charaParentUi.getCtrlView().setFrameType( 0 );
				charaParentUi.getCtrlView().setSize( APP.v().MAP_CMD_CHAR_W, APP.v().DATAUI_H );
				charaParentUi.getCtrlView().setTouchAction( false );
				charaParentUi.getCtrlView().setTransparent(true);
				charaParentUi.setTouchActionChild(false);
				
				Command.SetSubFrame( mpBackUi, false, index );
			} else {
				charaParentUi.getCtrlView().setTransparent( false );
				charaParentUi.getCtrlView().setFrameType( 1 );
				charaParentUi.getCtrlView().setSize( APP.v().MAP_CMD_CHAR_W, APP.v().DATAUI_H );
				charaParentUi.setTouchActionChild(true);
			}
		} else {
			charaParentUi.setParam( 14,	  APP.v().PLAYER_UI_POS[posNo].x, APP.v().PLAYER_UI_POS[posNo].y, APP.v().MAP_CMD_CHAR_W, APP.v().DATAUI_H, "", 0 );
			charaParentUi.getCtrlView().setPos( 0 , 0 );
			charaParentUi.getCtrlView().setFrameType( 0 );
			charaParentUi.getCtrlView().setSize( APP.v().MAP_CMD_CHAR_W, APP.v().DATAUI_H );
			charaParentUi.getCtrlView().setTouchAction( false );
			charaParentUi.getCtrlView().setTransparent(true);
			charaParentUi.setTouchActionChild(false);
		}

		CCtrlView charaUi = new CCtrlView();

		if( !itemFlag ){
			charaUi.setParam( 1, 50 - APP.v().MAP_CMD_CHAR_OFS_X , 10 - 5,
							0, 0, APP.mpPlayerData().name[index],  charaColor | 1 );
		} else {
			charaUi.setParam( 1, 50 - APP.v().MAP_CMD_CHAR_OFS_X , 10,
					0, 0, APP.mpPlayerData().name[index],  charaColor | 1 );
		}

		charaUi.setFontSize( 11 );
		charaUi.setName( "name" );
		
		if( !itemFlag ){
			// 画像セット
			SLImageView imgUi = new SLImageView( APP.mpChara().getImage(index), 0, 0, 20, 30 );

			CUIImageView charaImgUi = new CUIImageView( imgUi );
			charaImgUi.setPos( 5, 22 );
			charaImgUi.setName( "img" );
			
			// Hpセット
			CCtrlView charaHpUi = new CCtrlView();
			charaHpUi.setParam( 1, 30, 22 - 1,
						0, 0, "HP:",  charaColor );
		
			charaHpUi.setSubText( hpStr, 52, 0, 33, 0 );
			charaHpUi.setFontSize( 11 );
			charaHpUi.setName("hp");
	
			// Mpセット
			CCtrlView charaMpUi = new CCtrlView();
			charaMpUi.setParam( 1, 30, 22 + 13 - 1,
					0, 0, "MP:",  charaColor );
			charaMpUi.setSubText( mpStr, 52, 0, 33, 0 );
			charaMpUi.setFontSize( 11 );
			charaMpUi.setName("mp");

			// Lvセット
			CCtrlView charaLvUi = new CCtrlView();
			mpDataChild[index][3] = charaLvUi;
			charaLvUi.setParam( 1, 30, 22 + 26 - 1,
							0, 0, "Lv:",  charaColor );
			charaLvUi.setSubText( str[1], 52, 0, 33, 0 );
			charaLvUi.setFontSize( 10 );
			charaLvUi.setName("lv");

			charaParentUi.addChildSub( charaUi );
			charaParentUi.addChildSub( charaHpUi );
			charaParentUi.addChildSub( charaMpUi );
			charaParentUi.addChildSub( charaLvUi );
			charaParentUi.addChildSub( charaImgUi );

			mpDataChild[index][0] = charaUi;
			mpDataChild[index][1] = charaHpUi;
			mpDataChild[index][2] = charaMpUi;
			mpDataChild[index][3] = charaLvUi;
			mpDataImg[index] = charaImgUi;

			// 選択時アニメ用
			mpCharaBase.addChild( charaParentUi );
		} else {
			CCtrlView charaItemUi = new CCtrlView();

			eq[0] = new CCtrlView();
			eq[1] = new CCtrlView();

			int ctr = tbl[miActive] & 0xff;

			if ((shopno & 0xf000) == 0x2000 ) {
				Window.setItemTbl( index, tbl2, 0 , app);
				ctr = miActive;
			}

			// アイテムの場合
			boolean check = false;

			if( !itemFlag ){
				charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
						0, 0, "HP:",  charaColor | 1 );
			} else {
				if (checkSoubi(ctr)) {
					if ( player_data.checkEquipSoubiItem( index, ctr) ) {
						check = true;
						boolean draw = true;
						boolean sub = true;
						int count = 0;

						if ((GameData.itemtbl[ctr].type & 1 ) != 0) {
							charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2, 25,
									0, 0, APP.gamedata().getTextEx(14),  charaColor | 1 );
							if (ctr == player_data.getSoubiItem(index, 0)) {
								sub = false;
							}
							teq = player_data.kougeki[index];
							seq = player_data.tikara[index] + GameData.itemtbl[ctr].addval;

							// カンスト
							if (seq > 0xff) {
								seq = 0xff;
							}
						} else if ((GameData.itemtbl[ctr].type & 0xe ) != 0) {
							int no = 0;

							if ((GameData.itemtbl[ctr].type & 4) != 0) {
								no = 1;
							} else if ((GameData.itemtbl[ctr].type & 2) != 0) {
								no = 2;
							} else {
								no = 3;
							}
							charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2, 25,
									0, 0, APP.gamedata().getTextEx(15),  charaColor | 1 );
							if (ctr == player_data.getSoubiItem(index, no)) {
								sub = false;
							}
							teq = player_data.syubi[index];
							count = player_data.minomamori[index];

							// みのまも
							for (int i2 = 0; i2 < 3; i2++) {
								if (i2 + 1 == no) {
									continue;
								}
								count += GameData.itemtbl[player_data.getSoubiItem( index, i2 + 1)].addval;
							}

							seq = count + GameData.itemtbl[ctr].addval;
						} else {
							if( player_data.checkItem(index, ctr)){
								charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
										0, 0, APP.gamedata().getTextEx(123),  charaColor | 1 );
							} else {
								charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
										0, 0, APP.gamedata().getTextEx(18),  charaColor | 1 );
							}
							draw = false;
						}
						if (draw) {
							if (!sub) {
								eq[1].setParam( 1, charaParentUi.getCtrlView().getSize().x/2 + 10, 40,
										0, 0, R2AddFunc.format( seq,3 ),  charaColor | 0x10 );
								eq[0].hide();
							} else {
								eq[1].setParam( 1, charaParentUi.getCtrlView().getSize().x/2 + 10, 40,
										0, 0, R2AddFunc.format( seq,3 ),  charaColor | 0x20 );
								eq[0].setParam( 1, charaParentUi.getCtrlView().getSize().x/2 - 10, 40,
										0, 0, R2AddFunc.format( teq,3 ),  charaColor | 2 );
							}
						} else {
							eq[0].hide();
							eq[1].hide();
						}
						// アニメ用
						charaParentUi.addChildSub( eq[0] );
						charaParentUi.addChildSub( eq[1] );
					} else {
						charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
								0, 0, APP.gamedata().getTextEx( 16 ),  charaColor | 1 );
					}
				} else {
					if( player_data.checkItem(index, ctr)){
						charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
								0, 0, APP.gamedata().getTextEx(123),  charaColor | 1 );
					} else {
						charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
								0, 0, APP.gamedata().getTextEx(124),  charaColor | 1 );
					}
				}
			}
			charaParentUi.visible();

			if( eq[0].hasParent() == false  && eq[0] != null ){
				SLFunc.ObjRelease( eq[0] );
				eq[0] = null;
			}

			if( eq[1].hasParent() == false  && eq[1] != null ){
				SLFunc.ObjRelease( eq[1] );
				eq[1] = null;
			}

			charaParentUi.addChildSub( charaUi );
			charaParentUi.addChildSub( charaItemUi );

			mpDataChild[index][0] = charaUi;
			mpDataChild[index][1] = charaItemUi;

			if( check == false ) {
				mpDataChild[index][2] = null;
				mpDataChild[index][3] = null;
			}
			mpDataChild[index][4] = null;
			mpDataImg[index] = null;

			// 選択時アニメ用
			mpCharaBase.addChild( charaParentUi );

		}
		mpCharaUi[index] = charaParentUi;
		return charaParentUi;
	}
	
	// もどるボタン作成
	public void createModoruUi(){
		mpModoruUi = this.createUi( 320 - APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H ,APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H, "", false, 1);
		// 裏ボタン表示
		mpCancelView = new SLImageView( APP.mpCommand().mpCancel );
		mpCancelView.setCutDataIndex(2, 1, 0);
		mpCancelView.setOffsetType(0);
		mpCancelView.setPos( mpModoruUi.getSize().x/2, mpModoruUi.getSize().y/2 );
		mpModoruUi.addChild( mpCancelView );
		APP.S_registView( 0, mpModoruUi );
	}

	// 選択した際のデータ表示フレーム作成
	public void createSelectDataUi(){
		float	width = APP.v().MAINUI_W;
		float	height = APP.v().BATTLE_CMD_H2;
		int i,j;

		mpBackUi.setPageMax( 0, 0, 0 );
		if( mpUI[4] != null ){
			SLFunc.ObjRelease( mpUI[4] );
			mpUI[4] = null;
		}
		mpUI[4] = this.createCtrlUi( 14, 0, 0, APP.mpMessage().mpTextView.getPos().y - APP.mpMessage().mpTextView.getSize().y, 320, APP.mpMessage().mpTextView.getSize().y, "", 0, false );
		APP.S_registView( 0, mpUI[4] );
		mpUI[4].setTouchActionChild( true );
		mpUI[4].getCtrlView().setTouchAction( false );
		mpUI[4].visible();
		mpUI[4].getCtrlView().visible();

		for( i = 0,j = 0; i < 3; i++ ){
			if( APP.mpPlayerData().flg[i] == false ) continue;
			// 半透明

			if( miPlayerNum != i ){
				if( mpCharaUi[j] != null ){
					mpCharaUi[j].setGray( true );
				}
			}

			String str2 = "HP " + R2AddFunc.format( APP.mpPlayerData().hp[i], 3 );
			str2 += "/";
			str2 += R2AddFunc.format( APP.mpPlayerData().maxhp[i], 3 );

			int charaColor = app.mpCommand.getCharaColor( i, false );
			int charaColorSel = app.mpCommand.getCharaColor( i, true );

			String name = APP.mpPlayerData().name[i];

			int x = (int)((APP.v().BACK_W/2) - (width/2));
			int	y = (int)(20 + (20 + (20 + height) * j) - 8);

			SLVec2 pos = new SLVec2( 17 + (15 + width) * (j%2), (j/2)*40 + 13 );

			if( mpUI[j] != null ){
				SLFunc.ObjRelease( mpUI[j] );
				mpUI[j] = null;
			}
			mpUI[j] = this.createCtrlUi( 2, charaColorSel, pos.x, pos.y, width, height, "", 0, false );
			mpUI[j].setParam( 2, pos.x, pos.y, width, height, "", charaColorSel );
			mpUI[j].setTouchActionChild( true );

			mpUI[4].addChildSub( mpUI[j] );

			CCtrlView ui = new CCtrlView();
			ui.setParam( 1, ((mpUI[j].getCtrlView().getSize().x / 2) - 25), ((height) / 2) - 12, 0, 0, name, charaColor | 4 );

			mpUI[j].addChildSub( ui );

			CCtrlView ui2 = new CCtrlView();
			ui2.setParam( 1, ((mpUI[j].getCtrlView().getSize().x / 2) - 25), ((height) / 2) + 2, 0, 0, str2, charaColor | 4 );

			mpUI[j].addChildSub( ui2 );

			SLImageView	img = new SLImageView();
			img.setScale( 1.0f, 1.0f );
			img.setImage( APP.mpChara().getImage(i), 0, 0, 20, 30 );

			CUIImageView ui3 = new CUIImageView( img );
			ui3.setPos( 10, 2 );

			mpUI[j].addChildSub( ui3 );

			mpSelectData[j][0] = ui;
			mpSelectData[j][1] = ui2;
			mpSelectImg[j] = ui3;

			j++;	// 表示可能数
		}
		
	}

	// uiオブジェクト生成
	public CUIView createUi( float	x, float y, float width, float height, String str, boolean all, int type  ){
		CUIView			ui = new CUIView();

		ui.setFrameType( type );
		ui.setPos( x, y );
		ui.setSize( width, height );
		ui.setText( str );

		// 全体リストに追加
		if( all ) {
			mpBackUi.addChild( ui );
		}

		return ui;
	}

	// 削除
	public void deleteCtrlUi( int index ){
		if( mpUI[index] != null ) {
			SLFunc.ObjRelease( mpUI[index] );
			mpUI[index] = null;
		}
	}

	public void deleteUiAll(){
		for(int i = 0; i < 80; i++){
			if( mpUI[i] != null ){
				SLFunc.ObjRelease( mpUI[i] );
				mpUI[i] = null;
			}
		}
	}
	
	
	public void draw() {
		
	}
	
	public void drawAzukeru() {
		// ウィンドウの位置を取得
		float y = APP.mpMessage().mpTextView.getPos().y;

		for( int i = 0; i < mpSelect.length; i++ ){
			if( mpSelect[i] != null ){
				SLFunc.ObjRelease( mpSelect[i] );
				mpSelect[i] = null;
			}
		}
		mpSelect[0] = createCtrlUi( 13, 0, 110 - 70, y + 110, 100, 36, getShopStr( 3 ), 0, true );
		mpSelect[1] = createCtrlUi( 13, 0, 110 + 70, y + 110, 100, 36, getShopStr( 4 ), 0, true );

		mpSelect[0].visible();
		mpSelect[1].visible();
		APP.S_registView( 2, mpSelect[0] );
		APP.S_registView( 2, mpSelect[1]  );
	}
	
	public void drawAzukariMenu(boolean draw) {
	}

	public void drawAzukariMenu2(boolean draw) {
	}

	// 預かりシステム、アイテム描画
	public void drawAzukariItem(boolean draw){
		int			i;
		boolean		status_flg[] 		= { false,false,false,false,false,false,false,false,false,false };
		int			alpha[] 			= { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 };
		int			alphaStatus[] 		= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		SLVec2			pos[] 			= { new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2(),new SLVec2() };
		String		str[]				= { "", "", "", "", "", "", "", "", "", "" };
		int			index 				= 0;
		float		x 					= (float)(APP.v().BACK_W / 2);
		float		width 				= APP.v().MAINUI_W;
		float		height 				= APP.v().BATTLE_CMD_H;

		deleteUiAll();

		if (APP.mpPlayerData().item[playerno[0]][0] == 0) {
			APP.mpMessage().setValueName( APP.mpPlayerData().nameStr[miPlayerNum], 2 );

			String message;

			message = APP.gamedata().getTextEx(159);
			message = APP.mpMessage().getIfMessage( message );
			message = APP.mpMessage().getValueMessage( message );
			message = Main_Function.getConvLFString( message, APP.DefaultFont(), 200 );

			itemNotHave( playerno[0], message );
		} else {
			// 全アイテムをチェック
			for (i = 0; i < 10; i++) {
				status_flg[i] = false;

				pos[i].set(x - (width / 2) + (i <= 4 ? 0 : APP.v().BACK_W), (i >= 5 ? i - 5 : i) * (height + 5) + 15);
				alphaStatus[i] = 0;
				str[i] = "";
				int str_index = APP.mpPlayerData().item[playerno[0]][i];

				if (str_index > 0) {
					if ((str_index & 0x100) != 0) {
						alphaStatus[i] = 16;
					}
					if( str_index >= 67 ){
						str_index &= 0xff;
					}
					str[i] = APP.mpData().getMessageData( 7, str_index, 0 );

					// メニューアイテムUI作成
					mpUI[i] = this.createCtrlUi( alpha[i], alphaStatus[i], pos[i].x, pos[i].y, width, height, str[i], 2, true );
					status_flg[i] = true;
					if (index == 0) {
						if( mpUI[i].getCtrlView() != null ){
							if( mpUI[i].getCtrlView().isEndAnim() ){
								mpUI[i].setTouchActive();
							}
						}
						miActive = APP.mpPlayerData().item[playerno[0]][i] & 0xff;

						tbl[i] = APP.mpPlayerData().item[playerno[0]][i];

						// 表示
						this.drawItemInfo(false, shopno, 0);
					}
					index++;
				}
			}
			if (index > 5) {
				mpBackUi.setPageMax( 2, 0, 0 );
				mpBackUi.setPage( 0 );
				mpBackUi.setPageTextPos( APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y );
			} else {
				mpBackUi.setPageMax( 1, 0, 0 );
				mpBackUi.setPage( 1 );
				mpBackUi.setPageTextPos( APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y );
			}
			mpBackUi.visible();

			// 表示を消す
			this.hideTextView();

			// 選択項目をリセット
			miSelect = -1;
		}
	}

	public void drawAzukariInfo(int move, boolean flg){
	}
	
	public void drawAzukariGold(boolean draw){
	}
	
	public void drawAzukariPlayer( boolean draw){
	}

	public void drawAzukariInfo2(boolean draw){
	}
	
	public void drawAzukariGold2(boolean draw) {
	}

	public void drawAzukariGold3(boolean draw) {
	}

	public void drawAzukariPlayer2(int str[], boolean draw) {
		Window.drawItemList(38, 0, playerno[0], str, draw);
	}
}
