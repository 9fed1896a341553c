package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;

public class Shop extends SLObject {

	public Dq2			app;
	public int			miActive;
	public int			miPlayerNum;
	public int			miSelect;
	public int			miShopMode;
	public int			price;
	public int 			shopno, tblcnt;							//ｼｮｯﾌﾟNo,ｱｲﾃﾑ数
	public boolean		winflg[] = new boolean[5];
	public boolean		windraw[] = new boolean[5];
	public boolean		winflg2[] = new boolean[2];
	public boolean		windraw2[] = new boolean[2];
	public int			id[] = new int[5];
	public int			tbl[] = new int[74];
	public int			tbl2[] = new int[10];
	public int			proc[] = new int[2];
	public int			playerno[] = new int[2];
	public int			playertbl[] = new int[4];

	public CCtrlView		mpCharaUi[] = new CCtrlView[3];
	public CCtrlView		mpSelect[];
	public boolean		flg;
	public boolean		golddraw;
	public CUIView			mpBackUi, mpModoruUi, mpGoldUi;


	public void shopItem( int kind ) {

		if( proc[0] == 0 ) {
			proc[0] = 10;

			APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 0 ) );
			golddraw = true;
			initUi();
		}
		else if( proc[0] == 10 ) {
			if( APP.mpMessage().flg ) return;

			winflg[0] = true;
			windraw[0] = true;
			proc[0] = 100;
			proc[1] = 0;

			drawKainikita();							//買う売る選択ｳｨﾝﾄﾞｳ
			mpModoruUi.visible();
		}
		else if( proc[0] == 100 ) {
			if( APP.mpMessage().flg ) return;

			if( proc[1] == 0 ) {
				if(( mpSelect[0].getCtrlView().isTouchTrig() )||( mpSelect[1].getCtrlView().isTouchTrig() )){
					app.sound.setSe( 41 , 5 );	//カ－ソル音
				}

				if(( mpModoruUi.isSelect() )||( app.mpTouchPanel.pushBackKey() )){
					proc[1] = 999;
					backKeyGray( true );
					drawKainikita( false );
				}
				else if(( mpSelect[0].getCtrlView().isSelect() )||( mpSelect[1].getCtrlView().isSelect() )) {
					id[0] = 0;
					winflg[0] = false;
					windraw[0] = true;
					tblcnt = 0;
					for( int i = 0; i < tbl.length; i++ ) {tbl[i] = -1;}
					for( int i = 0; i < 10; i++ ) {tbl2[i] = -1;}

					if( mpSelect[0].getCtrlView().isSelect() ) {id[0] = miShopMode = 1;}	//買う
					else id[0] = miShopMode = 2;											//売る

					drawKainikita( false );						//買う売る選択ｳｨﾝﾄﾞｳ

					//ｶｲﾆｷﾀ,ｳﾘﾆｷﾀ
					if( id[0] == 1 ) {														//買う
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 3 ), true );			//カイニキタ ﾒｯｾｰｼﾞ
						proc[1] = 10;
					}
					else if( id[0] == 2 ) {
						proc[0] = 300;															//売る
						proc[1] = 0;
					}
					else proc[1] = 999;

					backKeyGray( true );
				}
			}
			else if( proc[1] == 10 ) {
				if( APP.mpMessage().flg ) return;

				hideTextView();															//ﾃｷｽﾄﾋﾞｭｰ を消す
				APP.S_setRedrawFlg( true );

				winflg[1] = true;
				windraw[1] = true;

				for( int i = 0; i < 6; i++ ) {
					tbl[i] = shop_list[kind][shopno&0xff][i];
					if( tbl[i] > 0 ) {tblcnt++;}
				}
				proc[0] = 200;
				proc[1] = 0;
				drawItemBuy( false );
				miSelect = -1;
			}
			else if( proc[1] == 999 ) {
				if( APP.mpMessage().flg ) return;

				APP.S_setRedrawFlg( true );
				//ﾒｯｾｰｼﾞ(またのおこしを…)
				APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 1 ), true );	//マタノコシヲ
				winflg[0] = false;
				proc[0] = 999;
			}
		}
		else if( proc[0] == 200 ) {
			if( APP.mpMessage().flg ) return;

			for( int i = 0; i < 6; i++ ) {
				tbl[i] = shop_list[kind][shopno&0xff][i];
				if( tbl[i] > 0 ) {tblcnt++;}
			}
			updateScroll();			//ｽｸﾛｰﾙ
			checkSelect();		//選択チェック
			if( proc[1] == 0 ) {
				if(( mpModoruUi.isSelect() )||( app.mpTouchPanel.pushBackKey() )){proc[0] = 900;}
				else if( miSelect != -1 ) {							//選択ｱｲﾃﾑ
					id[1] = tbl[miSelect];
					APP.mpMessage().setItemID( id[1] );
					price = GameData.itemtbl[id[1]].buyval;

					if( id[1] == 51 ) {
						APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 27 ) );
						proc[1] = 10;
					}
					else if(( APP.mpPlayerData().flg[1] )||( APP.mpPlayerData().flg[2] )){	//他の仲間がいる状態
						APP.mpMessage().setNumValue( price );								//価値セット

						int msgno = 4;
						if(( GameData.itemtbl[id[1]].type & 0x40 ) != 0 ) msgno = 18;

						APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, msgno ) );
						proc[1] = 100;
					}
					else {
						APP.mpMessage().setItemID( id[1] );									//アイテムセット
						APP.mpMessage().setNumValue( GameData.itemtbl[id[1]].buyval );		//価値セット

						if( kind == 0 ) {
							APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 27 ) );
						}
						else {
							APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 30 ) );
						}
						proc[1] = 20;
					}

					if( app.playerdata.checkGoldCard() ) {			//ゴールドカード持ってるか
						price = price * 3/4;
						APP.mpMessage().setNumValue( GameData.itemtbl[id[1]].buyval - price );
					}

					winflg[1] = false;
					windraw[1] = true;
					setGrayAll( true );
					setCharaGrayAll( true, 0 );
				}
			}
			else if( proc[1] == 10 ) {
				if( APP.mpMessage().flg ) return;

				if( APP.mpMessage().val[0] == 0 ) {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 28 ), true );
					APP.S_setRedrawFlg( true );
					windraw[1] = true;
					proc[1] = 100;
				}
				else proc[0] = 900;
			}
			else if( proc[1] == 20 ) {
				if( APP.mpMessage().flg ) return;

				if( APP.mpMessage().val[0] == 0 ) {
					APP.S_setRedrawFlg( true );
					windraw[1] = true;
					proc[1] = 200;
					playerno[0] = 0;
				}
				else proc[0] = 900;
			}
			else if( proc[1] == 100 ) {									//誰に持たせるか
				if( APP.mpMessage().flg ) return;

				for( int i = 0; i < 4; i++ ) {playertbl[i] = -1;}
				int cnt = Window.setPlayerTbl( playertbl, app );							//ﾌﾟﾚｲﾔｰ数
				playerno[0] = playertbl[0];

				if( cnt > 1 ) {
					//ﾒｯｾｰｼﾞ[だれに持たせますか]
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 17 ), true );
					APP.S_setRedrawFlg( true );

					golddraw = true;
					proc[1] = 110;
					miActive = -1;
				}
				else proc[1] = 200;
			}
			else if( proc[1] == 110 ) {									//最初の選択キャラ
				if( APP.mpMessage().flg ) return;
				APP.S_setRedrawFlg( true );
				winflg2[0] = true;
				windraw2[0] = true;

				playerno[0] = 0;
				for( int i = 0; i < 10; i++ ) {tbl2[i] = -1;}
				Window.setItemTbl( playerno[0], tbl2, 0, app );

				proc[1] = 120;
				drawBuyChara();

				miSelect = -1;
				miActive = -1;
			}
			else if( proc[1] == 120 ) {									//だれにもたせるか
				if( APP.mpMessage().flg ) return;

				checkSelect();			//選択チェック
				updateScroll();			//ｽｸﾛｰﾙ
				checkLR();

				if(( mpModoruUi.isSelect() )||( app.mpTouchPanel.pushBackKey() )) {
					proc[0] = 900;
					resetUi();
				}
				else if( miSelect != -1 ) {								//選択ｱｲﾃﾑ
					winflg2[0] = false;
					windraw2[0] = true;
					proc[1] = 200;
				}
				else if(( miActive - 76 != playerno[0] )&&( miActive != -1 )) {		//最初の選択と違うキャラ

					playerno[0] = miActive - 76;
					miPlayerNum = playerno[0];
					for( int i = 0; i < 10; i++ ) {tbl2[i] = -1;}
					Window.setItemTbl( playerno[0], tbl2, 0, app );

					drawBuyChara();
					miActive = -1;
					miSelect = -1;
				}
			}
			else if( proc[1] == 200 ) {									//誰に持たせるか(ウインドウが変わった状態)
				APP.mpMessage().setValueName( app.playerdata.name2[playerno[0]], (playerno[0]==2) ? 1:0 );	//NAME VALUE

				if(( GameData.itemtbl[id[1]].type & 0x1f ) == 0 ) {
				}
				else if( app.playerdata.checkEquipSoubiItem( playerno[0], id[1] ) ) {
				}
				else {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 19 ), true );		//NAME 装備出来ない
					APP.S_setRedrawFlg( true );

					if( app.playerdata.getPlayerCnt() > 1 ) {
						winflg2[0] = false;
						windraw2[0] = true;
					}
					else {
						winflg[1] = false;
						windraw[1] = true;
					}
					setGrayAll( true );
					setCharaGrayAll( true, 0 );
					proc[1] = 210;
					return;
				}
				proc[1] = 300;
			}
			else if( proc[1] == 210 ) {									//持たせませんか
				if( APP.mpMessage().flg ) return;

				if( APP.mpMessage().val[0] == 0 ) proc[1] = 300;
				else if( app.playerdata.getPlayerCnt() > 1 ) {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 21 ), true );	//持たせませんか
					APP.S_setRedrawFlg( true );

					winflg2[0] = false;
					windraw2[0] = true;
					proc[1] = 220;
				}
				else proc[0] = 900;
			}
			else if( proc[1] == 220 ) {
				if( APP.mpMessage().flg ) return;

				if( APP.mpMessage().val[0] == 0 ) proc[1] = 100;
				else proc[0] = 900;
			}
			else if( proc[1] == 300 ) {
				if( app.playerdata.checkAddItem( playerno[0] ) ) {proc[1] = 400;}
				else {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 6 ), true );	//これ以上物を持てません
					APP.S_setRedrawFlg( true );

					if( app.playerdata.getPlayerCnt() > 1 ) {
						winflg2[0] = false;
						windraw2[0] = true;
					}
					else {
						winflg[1] = false;
						windraw[1] = true;
					}
					setGrayAll( true );
					setCharaGrayAll( true, 0 );
					proc[1] = 310;
				}
			}
			else if( proc[1] == 310 ) {
				if( APP.mpMessage().flg ) return;

				if( app.playerdata.getPlayerCnt() > 1 ) {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 21 ), true );	//持たせませんか
					APP.S_setRedrawFlg( true );
					winflg2[0] = false;
					windraw2[0] = true;
					proc[1] = 320;
				}
				else {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 20 ), true );
					proc[0] = 900;
				}
			}
			else if( proc[1] == 320 ) {
				if( APP.mpMessage().flg ) return;

				if( APP.mpMessage().val[0] == 0 ) proc[1] = 100;
				else proc[0] = 900;
			}
			else if( proc[1] == 400 ) {
				setGrayAll( true );
				setCharaGrayAll( true, 0 );
				if( app.playerdata.gold < price ) {//お金がたりない
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 5 ), true );
					proc[0] = 900;
				}
				else {				//アイテムを持たせる
					app.playerdata.addItem( playerno[0], id[1] );
					if( app.playerdata.checkEquipSoubiItem( playerno[0], id[1] )) {
						//ﾒｯｾｰｼﾞ(てきそうびする？)
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 7 ), true );	//[name]に　そうびさせますか
						proc[1] = 500;
					}
					else if( app.playerdata.hp[playerno[0]] <= 0 ) {					//hpが０なら
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 23 ), true );	//てきそうびできない
						proc[1] = 600;
					}
					else if( app.playerdata.checkEquipSoubiItem( playerno[0], id[1] ) != true ) {
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 9 ), true );	//てきそうびできない
						proc[1] = 600;
					}
				}
			}
			else if( proc[1] == 500 ) {
				if( APP.mpMessage().flg ) {
					//YES NOをｸﾞﾚｰに
					if( APP.mpMessage().mpYes != null ) {
						APP.mpMessage().mpYes.setTouchAction(false);
						APP.mpMessage().mpYes.setTouchActionChild(false);
						APP.mpMessage().mpNo.setTouchAction(false);
						APP.mpMessage().mpNo.setTouchActionChild(false);
					}
				}
				else {
					//ｸﾞﾚｰをYES NOに
					if( APP.mpMessage().mpYes != null ) {
						APP.mpMessage().mpYes.setTouchAction(true);
						APP.mpMessage().mpYes.setTouchActionChild(true);
						APP.mpMessage().mpNo.setTouchAction(true);
						APP.mpMessage().mpNo.setTouchActionChild(true);
					}

					if( APP.mpMessage().val[0] == 0 ) {					//させる
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 8 ), true );	//てきそうびする
						proc[1] = 510;
					}
					else if( app.playerdata.hp[playerno[0]] <= 0 ) {				//hpが０なら
						//ﾒｯｾｰｼﾞ(てきそうびできない)
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 23 ), true );	//てきそうびできない
						proc[1] = 600;
					}
					else {												//させないなら
						//ﾒｯｾｰｼﾞ(てきそうびできない)
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 9 ), true );	//てきそうびできない
						proc[1] = 600;
					}
					APP.S_setRedrawFlg( true );
					if( app.playerdata.getPlayerCnt() > 1 ) {
						winflg2[0] = false;
						windraw2[0] = true;
					}
					else {
						winflg[1] = false;
						windraw[1] = true;
					}
				}
			}
			else if( proc[1] == 510 ) {
				if( APP.mpMessage().flg ) return;

				if( app.playerdata.getNoroiSoubiItem2( playerno[0], id[1] ) != 0 ) {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 16 ), true );
					proc[1] = 600;
				}
				else {
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 22 ), true );	//てきそうびする
					for( int i = 0; i < 10; i++ ) {
						if( app.playerdata.item[playerno[0]][i] == id[1] ) {
							app.playerdata.equipSoubiItem( playerno[0], i );
							break;
						}
					}
					proc[1] = 600;
				}
			}
			else if( proc[1] == 600 ) {				//お金が減る
				if( APP.mpMessage().flg ) return;

				golddraw = true;
				app.playerdata.subGold( price );					//お金を減らす
				updateGold();														//ｺﾞｰﾙﾄﾞを変化させる

				if( app.playerdata.checkGoldCard() ) {				//ゴールドカードを持っている
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 24 ), true );

				} else {
					//所持金の下6桁の各桁の和の一の位
					int work5,work6;
					int gold = app.playerdata.gold;
					work5 = gold%10;
					work5+= (gold/10) %10;
					work5+= ((gold/10) /10)%10;
					work5+= (((gold/10) /10) /10)%10;
					work5+= ((((gold/10) /10) /10) /10)%10;
					work5+= (((((gold/10) /10) /10) /10) /10)%10;
					work6 = work5%10;
					if( kind == 1 ) {
						if( app.playerdata.item[playerno[0]][7] == 0 ) {//8番目の所持枠が空いている場合
							if(( work6 == 0 )||( work6 == 5 )) {
								APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 29 ), true );
								int	playerwk = app.playerdata.checkAddItemAll();	//もたせたい　キャラ番号
									if(playerwk != -1) app.playerdata.addItem( playerwk, 41 );
							}
						}
					}
				}
				proc[0] = 900;
			}
		}
		else if( proc[0] == 300 ) {									//売るが選ばれた
			if( APP.mpMessage().flg ) return;

			if( proc[1] == 0 ) {
				for( int i = 0; i < 4; i++ ) {playertbl[i] = -1;}
				for( int i = 0; i < 10; i++ ) {tbl[i] = -1;}
				Window.setPlayerTbl( playertbl, app );
				playerno[0] = playertbl[0];
				tblcnt = Window.setItemTbl( playerno[0], tbl, 0, app );

				proc[1] = 200;
			}
			else if( proc[1] == 100 ) {									//だれのアイテムですか
				APP.S_setRedrawFlg( true );
				winflg2[0] = true;
				windraw2[0] = true;

				proc[1] = 110;
			}
			else if( proc[1] == 110 ) {												//キャラ変更
				if( GameSys.checkKey( 1, 131088 ) ) {proc[0] = 900;}		//キャラ変更終了
				else if( GameSys.checkKey( 1, 16 ) ) {
					winflg2[0] = false;
					windraw2[0] = true;
					proc[1] = 200;
				}
				else if( miPlayerNum != -1 ) {						//ﾌﾟﾚｲﾔｰ名

					playerno[0] = playertbl[miPlayerNum];
					for( int i = 0; i < 10; i++ ) {tbl[i] = -1;}
					tblcnt = Window.setItemTbl( playerno[0], tbl, 0, app );

					drawItemSell( true );
				}
			}
			else if( proc[1] == 200 ) {
				APP.mpMessage().setValueName( app.playerdata.name2[playerno[0]], (playerno[0]==2) ? 1:0 );	//NAME VALUE
				APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 10 ), true );	//どのアイテムを売りますか？
				proc[1] = 210;
			}
			else if( proc[1] == 210 ) {
				if( APP.mpMessage().flg ) return;

				APP.S_setRedrawFlg( true );
				winflg[1] = true;
				windraw[1] = true;													//ｱｲﾃﾑ表示

				proc[1] = 300;
				playerno[0] = playertbl[0];
				miPlayerNum = playerno[0];
				drawItemSell( false );
				miSelect = -1;
			}
			else if( proc[1] == 300 ) {										//選択ｱｲﾃﾑ
				checkSelect();
				updateScroll();														//ｽｸﾛｰﾙ

				if(( mpModoruUi.isSelect() )||( app.mpTouchPanel.pushBackKey() )) {proc[0] = 900;}
				else if( miSelect != -1 ) {								//選択ｱｲﾃﾑ
					id[1] =  tbl[miSelect] & 0xff;
					winflg[1] = false;
					windraw[1] = true;

					APP.mpMessage().setItemID( id[1] );									//アイテムセット

					if( ( GameData.itemtbl[id[1]].type & 0x100 ) != 0 ) {
						//売れないアイテム
						APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 12 ) );
						proc[0] = 900;
					}
					else {
						APP.mpMessage().setNumValue( GameData.itemtbl[id[1]].sellval );		//価値セット
						//ﾒｯｾｰｼﾞ(いくらいくらです うりますか？)
						APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 13 ) );
						proc[1] = 400;
					}

					setGrayAll( true );
					setCharaGrayAll( true, 0 );
				}
				else {
					for( int i = 0, anum = 0; i < 3; i++ ) {
						if( !APP.mpPlayerData().flg[i] ) continue;
						if(( mpCharaUi[i] == null )||( mpCharaUi[i].getCtrlView() == null )) continue;

						if( mpCharaUi[i].getCtrlView().isTouchTrig() ){
							app.sound.setSe( 41 , 5 );	//カ－ソル音
						}
						if( mpCharaUi[i].getCtrlView().isSelect() ) {
							playerno[0] = playertbl[anum];
							miPlayerNum = playerno[0];
							for( int i2 = 0; i2 < 10; i2++ ) {tbl[i2] = -1;}
							tblcnt = Window.setItemTbl( playerno[0], tbl, 0, app );

							drawItemSell( false );
							break;
						}
						anum++;
					}
				}
			}
			else if( proc[1] == 400 ) {								//いくらでうりますか？
				if( APP.mpMessage().flg ) return;							//ﾒｯｾｰｼﾞ表示中ならﾘﾀｰﾝ

				APP.S_setRedrawFlg( true );
				APP.mpMessage().drawflg = true;
				golddraw = true;
				windraw[1] = true;
				winflg[1] = false;
				if( APP.mpMessage().val[0] == 0 ) {
					setGrayAll( true );
					setCharaGrayAll( true, 0 );

					if( (( tbl[miSelect] & 0x100 ) != 0 )&&( ( GameData.itemtbl[id[1]].type & 0x20 ) != 0 ) ) {
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 26 ), true );
						proc[0] = 900;
					}
					else {
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 14 ), true );
						proc[1] = 500;
					}
				}
				else {
					setGrayAll( true );
					setCharaGrayAll( true, 0 );

					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 15 ), true );
					proc[0] = 900;
				}
			}
			else if( proc[1] == 500 ) {				//売る
				if( APP.mpMessage().flg ) return;

				app.playerdata.addGold( GameData.itemtbl[id[1]].sellval );				//お金を増やす
				app.playerdata.delItem( playerno[0], miSelect, false );
				proc[0] = 900;
			}
		}
		else if( proc[0] == 900 ) {
			if( APP.mpMessage().flg ) return;

			APP.S_setRedrawFlg( true );
			golddraw = true;

			//ﾒｯｾｰｼﾞ(ほかにごよう)
			APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 2 ) );
			resetUi();
			proc[0] = 910;
		}
		else if( proc[0] == 910 ) {
			if( APP.mpMessage().flg ) return;
			APP.S_setRedrawFlg( true );
			APP.mpMessage().drawflg = true;
			winflg[0] = true;
			windraw[0] = true;
			proc[0] = 100;
			proc[1] = 0;
			drawKainikita();
		}
		else if( proc[0] == 999 ) {

			if( APP.mpMessage().flg ) return;
			flg = false;
			if( mpBackUi != null ) {SLFunc.ObjRelease( mpBackUi ); mpBackUi = null;}
			if( mpModoruUi != null ) {SLFunc.ObjRelease( mpModoruUi ); mpModoruUi = null;}
			if( mpGoldUi != null ) {SLFunc.ObjRelease( mpGoldUi ); mpGoldUi = null;}
			golddraw = false;
			drawKainikita( false );

		}
	}

}
