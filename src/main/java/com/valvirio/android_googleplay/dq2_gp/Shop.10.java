package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;

/**************************************************************************************************
/**
	@brief	ショップ定義
*/
/*************************************************************************************************/
public class Shop extends SLObject
{
	/** アプリケーション */
	public Dq2					app 					= null;
	
	/** コンテキストインデックス */
	public int					proc[]					= new int[2];
	/** テーブル件数 */
	public int					tblcnt					= 0;
	
	/** 画面定義 */
	public boolean				winflg[]				= new boolean[5];
	public boolean				windraw[]				= new boolean[5];
	
	/** 操作設定エリア */
	public boolean				winflg2[]				= new boolean[2];
	public boolean				windraw2[]				= new boolean[2];
	public boolean				flg						= false;
	
	/** パラメータテーブル */
	public int					id[]					= new int[5];
	public int					shopno					= 0;
	public int					tbl[]					= new int[74];
	public int					tbl2[]					= new int[10];
	public int					item_no					= 0;
	public int					item_id					= 0;
	
	/** プレイヤーNo. */
	public int					playerno[]				= new int[2];
	
	public int					playertbl[]				= new int[4];
	
	/** セーブファイル */
	public int					saveno					= 0;
	
	/** SLRectView */
	public SLRectView			mpRect[];

	/** 選択中のプレイヤーNo. */
	public int					miPlayerNum;
	
	public CCtrlView	        mpUI[]   = new CCtrlView[80];
	public CCtrlView	        mpCharaUi[] = new CCtrlView[3];
	
	public CUIView	            mpModoruUi = null;
	
	// 選択項目
	public int                  miSelect;
	
	public CUIView	            mpBackUi   = null;
	public CUIView              mpGoldUi   = null;
	/*******************************************************************************************/
	/**
			ショップ画面制御
	*/
	/*******************************************************************************************/
	public void shopMax()		
	{
		int i, no;
		int iTmp;
				
		if ((shopno & (15 << 8)) == (1 << 8)) {
			no = this.item_no;
		} 
		else if ((shopno & (15 << 8)) == (2 << 8)) {
			no = GameData.posevt_info[this.item_id][1];
		} 
		else if ((shopno & (15 << 8)) == (3 << 8)) {
			no = GameData.posevt_info[this.item_id][1];
		} 
		else {
			no = shopno & 255;
		}
		
		if (this.proc[0] == 0 && !APP.mpMessage().flg) {
			if (this.proc[1] == 0) {
				APP.mpMessage().setItem2ID(no);
				iTmp = APP.mpPlayerData().getPlayerPriNo(0);
				if (iTmp == 1 && APP.mpData().eventflg[3]) {
				}
				APP.mpMessage().setValueName(app.playerdata.name2[iTmp], iTmp == 2 ? 1 : 0);
				APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 0), true);
				this.proc[1] = 10;
			} 
			else if (this.proc[1] == 10) {
				
				APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 1), true);
				this.proc[1] = 20;
			} 
			else if (this.proc[1] == 20) {
				APP.S_setRedrawFlg(true);
				APP.mpMessage().drawflg = true;
				if (APP.mpMessage().val[0] == 0) {
					APP.S_setRedrawFlg(true);
					APP.mpMessage().drawflg = true;
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 2), true);
					this.proc[0] = 200;
					this.proc[1] = 0;
					/* 操作対象プレイヤーを選択する */
					for (i = 0; i < 3; i++)
						this.playertbl[i] = -1;
					Window.setPlayerTbl(this.playertbl, this.app);
				} 
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 6), true);
					this.proc[0] = 900;
				}
			}
		} 
		else if (this.proc[0] == 100 && !APP.mpMessage().flg) {
			if (this.proc[1] == 0) {
				/* 交換画面 */
				for (i = 0; i < 4; i++) {
					this.playertbl[i] = -1;
				}
				for (i = 0; i < 10; i++) {
					this.tbl[i] = -1;
				}
				iTmp = Window.setPlayerTbl(this.playertbl, this.app);
				this.playerno[0] = this.playertbl[0];
				this.tblcnt = Window.setItemTbl(this.playerno[0], this.tbl, 0, this.app);
				if (iTmp > 1) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 7), true);
					this.proc[1] = 10;
				} 
				else {
					APP.S_setRedrawFlg(true);
					APP.mpMessage().drawflg = true;
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 2), true);
					this.proc[0] = 200;
					this.proc[1] = 0;
				}
			} 
			else if (this.proc[1] == 10) {
				/* プレイヤーウィンドウ */
				APP.S_setRedrawFlg(true);
				this.winflg2[0] = true;
				this.windraw2[0] = true;
				this.playerno[0] = this.playertbl[0];
				this.tblcnt = Window.setItemTbl(this.playerno[0], this.tbl, 0, this.app);
				this.proc[1] = 20;
			} 
			else if (this.proc[1] == 20) {
				if (GameSys.checkKey(1, 131088)) {
					APP.S_setRedrawFlg(true);
					APP.mpMessage().set(APP.mpData().getMessageData(3, 6, 1));
					this.proc[0] = 0;
					this.proc[1] = 20;
				} 
				else if (GameSys.checkKey(1, 16)) {
					this.winflg2[0] = false;
					this.windraw2[0] = true;
					this.playerno[0] = this.playertbl[this.miPlayerNum];
					APP.mpMessage().set(APP.mpData().getMessageData(3, 6, 2));
					this.proc[0] = 200;
					this.proc[1] = 0;
				}
			}
		} 
		else if (this.proc[0] == 200 && !APP.mpMessage().flg) {
			if (this.proc[1] == 0) {
				/* インベントリウィンドウ */
				APP.S_setRedrawFlg(true);
				this.winflg[1] = true;
				this.windraw[1] = true;
				for (i = 0; i < 10; i++) {
					this.tbl[i] = -1;
				}
				
				this.playerno[0] = 0;
				this.miPlayerNum = this.playerno[0];
				this.tblcnt = Window.setItemTbl(this.playerno[0], this.tbl, 0, this.app);
				
				resetUi();
				drawSuteru();
		        mpModoruUi.visible();
				miSelect = -1;
				this.proc[1] = 10;
			}
			else if (this.proc[1] == 10) {
                checkSelect();
                checkLR();
                
		        if ((mpModoruUi.isSelect() == true) || 
	                (app.mpTouchPanel.pushBackKey() == true)) {
                setGrayAll(true);  
                setCharaGrayAll(true, 0);
                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 6), true);
                this.proc[0] = 900;
                }
                else if (miSelect != -1) {
                    this.id[1] = this.tbl[miSelect] & 255;
                    this.winflg[1] = false;
                    this.windraw[1] = true;
                    APP.mpMessage().setItemID(this.id[1]);
                    if ((GameData.itemtbl[this.id[1]].type & (1 << 8)) != 0) {
                        APP.mpMessage().set(APP.mpData().getMessageData(3, 6, 4));
                        this.proc[0] = 200;
                        this.proc[1] = 0;
                        miSelect = -1;
                    } 
                    else if (((this.tbl[miSelect] & (1 << 8)) != 0)
                            && ((GameData.itemtbl[this.id[1]].type & (1 << 5)) != 0)) {
                        this.winflg[1] = true;
                        this.windraw[1] = false;
                        this.proc[1] = 100;
                        this.id[2] = 6;
                    } 
                    else {
                        APP.mpMessage().set(APP.mpData().getMessageData(3, 6, 3));
                        this.proc[0] = 300;
                        this.proc[1] = 0;
                    }
                    if (this.mpRect[0] != null) {
                        SLFunc.ObjRelease(this.mpRect[0]);
                        this.mpRect[0] = null;
                    }
                    setGrayAll(true);  
                    setCharaGrayAll(true, 0);
                }
                else {
                    int ct = 0;
                    
                    for (i = 0;i < 3;i++) {
                        if (APP.mpPlayerData().flg[i]) {
                            if (mpCharaUi[i] != null && mpCharaUi[i].getCtrlView() != null) {
                                if (mpCharaUi[i].getCtrlView().isTouchTrig()) {
                                    app.sound.setSe(41, 5); 
                                }
                                if (mpCharaUi[i].getCtrlView().isSelect()) {
                                    this.playerno[0] = this.playertbl[ct];
                                    miPlayerNum = this.playerno[0];
                                    for (int server = 0; server < 10; server++){
                                        this.tbl[server] = -1;
                                    }                                   
                                    this.tblcnt = Window.setItemTbl(this.playerno[0], this.tbl, 0, this.app);
                                    drawSuteru();
                                    break;
                                }
                                ct++;
                            }
                        }
                    }
                }
			} 
			else if (this.proc[1] == 100) {
				this.id[3]--;
				if (this.id[3] < 0) {
					APP.mpMessage().set(APP.mpData().getMessageData(3, 6, 8));
					this.winflg[1] = false;
					this.windraw[1] = true;
					this.proc[1] = 200;
				}
			} 
			else if (this.proc[1] == 200) {
				APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 2), true);
				this.proc[1] = 210;
			} 
			else if (this.proc[1] == 210) {
				APP.S_setRedrawFlg(true);
				this.winflg[1] = true;
				this.windraw[1] = true;
				this.proc[0] = 200;
				this.proc[1] = 0;
			} 
		} 
		else if (this.proc[0] == 300 && !APP.mpMessage().flg) {
			if (this.proc[1] == 0) {
				APP.S_setRedrawFlg(true);
				APP.mpMessage().drawflg = true;
				if (APP.mpMessage().val[0] == 0) {
					APP.mpMessage().setValueName(this.app.playerdata.name2[this.playerno[0]],
							this.playerno[0] == 2 ? 1 : 0);
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 5), true);
					if ((this.shopno & (15 << 8)) == (3 << 8) && APP.mpData().eventWrite(APP.shopwin().item_id)) {
						APP.mpMap().reset();
					}
					
					resetUi();
					
				    if (mpBackUi != null) {
				        SLFunc.ObjRelease(mpBackUi);
				        mpBackUi = null;
				    }
				    if (mpModoruUi != null) {
				        SLFunc.ObjRelease(mpModoruUi);
				        mpModoruUi = null;
				    }
				    
				    if (mpGoldUi != null) {
				        SLFunc.ObjRelease(mpGoldUi);
				        mpGoldUi = null;
				    }
					
					this.proc[1] = 10;
				} 
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 6, 6), true);
					this.proc[0] = 900;
					miSelect = -1;
				}
			} 
			else if (this.proc[1] == 10) {
				this.app.playerdata.delItem(this.playerno[0], miSelect, false);	
				this.app.playerdata.addItem(this.playerno[0], no);
				this.proc[0] = 999;
			} 
		} 
		else if (this.proc[0] == 900 && !APP.mpMessage().flg) {
			if ((this.shopno & (15 << 8)) == (1 << 8)) {
				APP.mpData().boxflg[this.item_id] = false;
			} 
			else if ((this.shopno & (15 << 8)) == (2 << 8)) {
				APP.mpData().posevtflg[this.item_id] = false;
			} 
			else if ((this.shopno & (15 << 8)) == (3 << 8)) {
				APP.mpData().posevtflg[this.item_id] = false;
			}
			resetUi();	
		    if (mpBackUi != null) {
		        SLFunc.ObjRelease(mpBackUi);
		        mpBackUi = null;
		    }
		    if (mpModoruUi != null) {
		        SLFunc.ObjRelease(mpModoruUi);
		        mpModoruUi = null;
		    }
		    
		    if (mpGoldUi != null) {
		        SLFunc.ObjRelease(mpGoldUi);
		        mpGoldUi = null;
		    }
			this.proc[0] = 999;
		} 
		else if (this.proc[0] == 999 && !APP.mpMessage().flg) {
			this.flg = false;
			miSelect = -1;
		}
		if ((APP.mpMessage().flg && APP.mpMessage().selflg) || this.winflg[1]) {
			APP.S_setLabelDisp(true);
		} 
		else {
			APP.S_setLabelDisp(false);
		}
	}
	
	/*******************************************************************************************/
	/**
			ショッププロローグ
	*/
	/*******************************************************************************************/
	public void shopPrologue()
	{
		if (this.proc[0] == 0) {
			/* ステップ1 */
			this.proc[0] = 10;
			this.proc[1] = 8500;
			this.id[0] = 0;
			this.id[1] = 0;
			this.id[2] = 0;
			this.id[3] = 0;
		} 
		else if (this.proc[0] == 10 && !app.fadeflg) {
			/* ステップ2 */
			this.proc[1] -= 50;
			if (this.proc[1] <= 0) {
				GameSys.setFade(-1500);
				APP.mpMask().setFade(-1500, 0, true);
				this.proc[0] = 15;
			}
		} 
		else if (this.proc[0] == 15) {
			/* ステップ2-5 */
			proc[1] = 2500;
			drawOpText();
			if (!app.fadeflg) {
				this.proc[0] = 20;
				this.proc[1] = 7000;
			}
		} 
		else if (this.proc[0] == 20) {
			/* ステップ3 */
			drawOpText();
			this.proc[1] -= 50;
			if (APP.S_getTouchPanel().isTouchTrig(0)) {
				this.proc[1] = 0;
			}
			if (this.proc[1] <= 0) {
				if (this.id[3] + 1 == 4) {
					GameSys.setFade(2000);
					APP.mpMask().setFade(2000, 0, true);
					this.proc[0] = 30;
				} 
				else {
					GameSys.setFade(1500);
					APP.mpMask().setFade(1500, 0, true);
					this.proc[0] = 25;
					this.proc[1] = 0;
				}
			}
		} 
		else if (this.proc[0] == 25) {
			drawOpText();
			if (!app.fadeflg) {
				if (this.id[3] + 1 == 4) {
					this.proc[0] = 30;
				} 
				else {
					this.proc[0] = 10;
					this.proc[1] = 0;
					this.id[3]++;
				}
			}
		} 
		else if (this.proc[0] == 30 && app.fadeflg) {
			/* ステップ4 */
			drawOpText();
		} 
		else if (this.proc[0] == 30 && !app.fadeflg) {
			/* ステップ5 */
			APP.S_initTextData();
			APP.S_setDisp(true);
			this.flg = false;			
		} 
	}
	
	/*******************************************************************************************/
	/**
			セーブ画面制御
	*/
	/*******************************************************************************************/
	public void shopSave()
	{
		int no;
		int i, j;
		no = this.shopno & 255;
		if (no == 0) 
		{
			/***********************************/
			/* セーブ                          */
			/***********************************/
			if (this.proc[0] == 0) {
				/* セーブウィンドウを開く */
				this.winflg[0] = true;
				this.windraw[0] = true;
				this.proc[0] = 120;
				drawSave(false);
				miSelect = -1;
				mpModoruUi.visible();
			} 
			else if (this.proc[0] == 120) {
				checkSelect();
			    if ((mpModoruUi.isSelect() == true) || 
					 (app.mpTouchPanel.pushBackKey() == true)) {
					APP.mpMessage().flgval = 1;
					APP.S_setRedrawFlg(true);
					APP.mpMessage().drawflg = true;
					this.flg = false;
					
					if (mpUI[0] != null) {
						SLFunc.ObjRelease(mpUI[0]);
						mpUI[0] = null;
					}

				    resetUi();	
				}
			    else if (miSelect != -1) {
					this.miSelect--;
					/* セーブファイルのチェック */
					if (this.app.datafile.checkfile(miSelect) == 1 && miSelect != APP.mpData().fileno) {

		                APP.mpMessage().setValueName(this.app.datafile.getNameString(miSelect, 0), 1);
		                APP.mpMessage().setNumValue(this.app.datafile.getlevel(miSelect));
						APP.mpMessage().flgval = 2;
					} 
					else {
						APP.mpMessage().flgval = 0;
					}
	
					this.saveno = miSelect;
					miSelect = -1;
					
					APP.S_setRedrawFlg(true);
					APP.mpMessage().drawflg = true;
					this.flg = false;
					mpModoruUi.hide();
					
					if (mpUI[0] != null) {
						SLFunc.ObjRelease(mpUI[0]);
						mpUI[0] = null;
					}
				}
			}
			
			if ((APP.mpMessage().flg && APP.mpMessage().selflg) || (this.winflg[0] && !this.winflg[1])) {
				APP.S_setLabelDisp(true);
			} 
			else {
				APP.S_setLabelDisp(false);
			}

		} 
		else if (no == 1) 
		{
			/***********************************/
			/* 復帰地点を決めてセーブ          */
			/***********************************/
			
			APP.mpMap().no = APP.mpMap().miCurrentMap;
			if (APP.mpMap().no == 2) {
				this.app.playerdata.return_id = 0;
			} 
			else if (APP.mpMap().no == 4) {
				this.app.playerdata.return_id = 1;
			} 
			else if (APP.mpMap().no == 9) {
				this.app.playerdata.return_id = 2;
			} 
			else if (APP.mpMap().no == 12) {
				this.app.playerdata.return_id = 3;
			} 
			else if (APP.mpMap().no == 15) {
				this.app.playerdata.return_id = 4;
			} 
			else if (APP.mpMap().no == 17) {
				this.app.playerdata.return_id = 5;
			} 
			else if (APP.mpMap().no == 23) {
				this.app.playerdata.return_id = 6;
			} 
			else if (APP.mpMap().no == 50) {
				this.app.playerdata.return_id = 7;
			}
			this.app.datafile.fileno = this.saveno;
			this.app.datafile.save();
			APP.datafile().kill(4);
			this.flg = false;
			
		} 
		else if (no == 3) 
		{
			/***********************************/
			/* セーブ                          */
			/***********************************/
			this.app.datafile.fileno = saveno;
			boolean ship_flg = this.app.playerdata.ship_flg;
			j = 0;
			this.tbl[j++] = this.app.playerdata.ship_map;
			this.tbl[j++] = this.app.playerdata.ship_x;
			this.tbl[j++] = this.app.playerdata.ship_y;
			this.tbl[j++] = this.app.playerdata.ship_muki;
			if (GameData.maptbl[APP.mpMap().no].group == 38) {
				for (i = 0; i < 3; i++) {
					this.tbl[j++] = this.app.playerdata.hp[i];
					this.tbl[j++] = this.app.playerdata.mp[i];
					this.tbl[j++] = this.app.playerdata.tikara[i];
					this.tbl[j++] = this.app.playerdata.subayasa[i];
					this.tbl[j++] = this.app.playerdata.minomamori[i];
					this.tbl[j++] = this.app.playerdata.maxhp[i];
					this.tbl[j++] = this.app.playerdata.maxmp[i];
					this.tbl[j] = this.app.playerdata.flg[i] ? 1 : 0;
					this.tbl[j] |= this.app.playerdata.noroi[i] ? 2 : 0;
					this.tbl[j] |= this.app.playerdata.poison[i] ? 4 : 0;
					j++;
					for (int k = 0; k < 10; k++) {
						this.tbl[j++] = this.app.playerdata.item[i][k];
					}
				}
				this.tbl[j++] = this.app.playerdata.gold;
				this.app.playerdata.popData();
			}
			this.app.playerdata.ship_flg = false;
			APP.mpMap().changeShipPos(GameData.return_point[this.app.playerdata.return_id][4]);
			this.app.datafile.save();
			APP.datafile().kill(4);
			this.app.playerdata.ship_flg = ship_flg;
			j = 0;
			this.app.playerdata.ship_map = this.tbl[j++];
			this.app.playerdata.ship_x = this.tbl[j++];
			this.app.playerdata.ship_y = this.tbl[j++];
			this.app.playerdata.ship_muki = this.tbl[j++];
			if (GameData.maptbl[APP.mpMap().no].group == 38) {
				for (i = 0; i < 3; i++) {
					this.app.playerdata.hp[i] = this.tbl[j++];
					this.app.playerdata.mp[i] = this.tbl[j++];
					this.app.playerdata.tikara[i] = this.tbl[j++];
					this.app.playerdata.subayasa[i] = this.tbl[j++];
					this.app.playerdata.minomamori[i] = this.tbl[j++];
					this.app.playerdata.maxhp[i] = this.tbl[j++];
					this.app.playerdata.maxmp[i] = this.tbl[j++];
					this.app.playerdata.flg[i] = (this.tbl[j] & 1) != 0;
					this.app.playerdata.noroi[i] = (this.tbl[j] & 2) != 0;
					this.app.playerdata.poison[i] = (this.tbl[j] & 4) != 0;
					j++;
					for (int k = 0; k < 10; k++) {
						this.app.playerdata.item[i][k] = this.tbl[j++];
					}
					this.app.playerdata.calcStatus(i);
				}
				this.app.playerdata.gold = this.tbl[j++];
			}
			this.flg = false;
		} 
		else if (no == 2) 
		{
			/***********************************/
			/* フェードアウト                  */
			/***********************************/
			if (proc[0] == 0 && !APP.mpMessage().flg) {
				GameSys.setFade(500);
				APP.mpMask().setFade(500, 0, true);
				proc[0] = 10;
			} 
			else if (proc[0] == 10 && !APP.mpMessage().flg && !app.fadeflg) {
				APP.S_setDisp(false);
				GameSys.clearFade();
				proc[0] = 20;
				proc[1] = 5;
			} 
			else if (proc[0] == 20) {
				proc[1]--;
				if (proc[1] <= 0) {
					proc[0] = 30;
				}
			} 
			else if (proc[0] == 30 && !APP.mpMessage().flg) {
				APP.mpMessage().drawflg = true;
				proc[0] = 40;
			} 
			else if (proc[0] == 40 && !APP.mpMessage().flg) {
				APP.mpMessage().drawflg = false;
				this.flg = false;
				APP.S_setReset(true);
			}
		}
	}
}
