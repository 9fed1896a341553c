package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;

// This file shows part 9 of 11 of the Shop class. This part runs the state machine for the
// church (kyokai) service menu: choosing a service, picking a party member, and charging gold.
// Members used here but declared in other parts:
//   public void backKeyGray(boolean z)
//   public void checkSelect()
//   public void createSelectDataUi()
//   public void deleteUiAll()
//   public void drawKyokaiMenu(boolean z)
//   public void initUi()
//   public void updateGold()
public class Shop extends SLObject{
	public Dq2 app;
    public CUIView mpModoruUi;
    public CUIView mpBackUi;
    public CUIView mpGoldUi;

    public boolean[] winflg = new boolean[5];
    public boolean[] windraw = new boolean[5];
    public int miSelect;
    public CCtrlView[] mpSelect;
    public boolean[] winflg2 = new boolean[2];
    public boolean[] windraw2 = new boolean[2];

    /**
     * 処理中のデータ
     */
    public int[] id = new int[5];
    public int[] proc = new int[2];
    public int[] playerno = new int[2];
    public int[] playertbl = new int[4];
    public CCtrlView[] mpUI = new CCtrlView[80];
    
    public boolean flg;
    
    public boolean golddraw;
    
    public int price;

	/**
	 * 教会で使う場合
	 **/
	public void shopKyokai(){
		if (proc[0] == 0) {
			proc[0] = 10;
			APP.mpMessage().set(APP.mpData().getMessageData(3, 3, 0));
			initUi();
			mpModoruUi.visible();
			mpBackUi.hide();
		} else if (proc[0] == 10 && !APP.mpMessage().flg) {
			winflg[0] = true;
			windraw[0] = true;
			proc[0] = 100;
			proc[1] = 0;
			drawKyokaiMenu(true);
		} else if (proc[0] == 100 && !APP.mpMessage().flg) {
            for (int i = 0; i < 3; ++i) {
                if (mpSelect[i] == null) {
                    continue;
                }
                if (mpSelect[i].isTouchActionChild()) {
                    continue;
                }
                mpSelect[i].setTouchAction(true);
                mpSelect[i].setTouchActionChild(true);
            }

			if (proc[1] == 0) {
				if (mpSelect[0].getCtrlView().isTouchTrig() || mpSelect[1].getCtrlView().isTouchTrig() || mpSelect[2].getCtrlView().isTouchTrig()) {
					app.sound.setSe(41, 5);
				}
				if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
					proc[1] = 999;
					
		            deleteUiAll();
		            
		            for (int i = 0; i < 3; ++i) {
		                if (mpSelect[i] == null) {
		                    continue;
		                }
		                SLFunc.ObjRelease(mpSelect[i]);
		                mpSelect[i] = null;
		            }
		            
				} else {
					if (mpSelect[0].getCtrlView().isSelect() || mpSelect[1].getCtrlView().isSelect()
							|| mpSelect[2].getCtrlView().isSelect()) {
						if (mpSelect[0].getCtrlView().isSelect())
							id[0] = 0;
						else if (mpSelect[1].getCtrlView().isSelect())
							id[0] = 1;
						else if (mpSelect[2].getCtrlView().isSelect())
							id[0] = 2;
						
						if (mpSelect[0] != null) {
	                        SLFunc.ObjRelease(mpSelect[0]);
	                        mpSelect[0] = null;
	                    }
	                    if (mpSelect[1] != null) {
	                        SLFunc.ObjRelease(mpSelect[1]);
	                        mpSelect[1] = null;
	                    }
	                    if (mpSelect[2] != null) {
	                        SLFunc.ObjRelease(mpSelect[2]);
	                        mpSelect[2] = null;
	                    }
						if(id[0]==0){
		                    proc[0] = 200;
		                    proc[1] = 0;
		                }else if(id[0]==1){
		                	proc[0] = 300;
		                    proc[1] = 0;
		                }else if(id[0]==2){
		                	proc[0] = 400;
		                    proc[1] = 0;
		                }else{
		                	proc[1] = 999;
		                }
					}
				}
			} else if (proc[1] == 10 && !APP.mpMessage().flg) {
                winflg[2] = true;
                windraw[2] = true;
                proc[1] = 0;
                if(id[0]==0){
                    proc[0] = 200;
                }else if(id[0]==1){
                    proc[0] = 500;
                }
            } else if (proc[1] == 999 && !APP.mpMessage().flg) {//modoru
            	APP.S_setRedrawFlg(true);
    			APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 15), true);
    			proc[0] = 999;
            }
		} else if (proc[0] == 200 && !APP.mpMessage().flg) {
			if (proc[1] == 0) {
                for (int i = 0; i < 4; ++i) {
                    playertbl[i] = -1;
                }
                
                int f = Window.setPlayerTbl(playertbl,app);
                
                playerno[0] = playertbl[0];
                
                if (f > 1) {
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 1), true);
                    APP.S_setRedrawFlg(true);
                    proc[1] = 10;
                    createSelectDataUi();
                } else {
                    APP.S_setRedrawFlg(true);
                    APP.mpMessage().drawflg = true;
                    proc[1] = 100;
                }
            }else if(proc[1] == 10){
            	winflg2[0] = true;
                windraw2[0] = true;
                playerno[0] = playertbl[0];
                proc[1] = 20;

            }else if(proc[1] == 20){
            	checkSelect();
    			if (mpModoruUi.isSelect()
    					|| app.mpTouchPanel.pushBackKey()) {
    				winflg2[0] = false;
    	            windraw2[0] = true;
    	            
    	            APP.mpMessage().set(APP.mpData().getMessageData(3, 3, 15));
    	    		proc[0] = 999;
    			} else {
    				if (miSelect != -1) {
    					winflg2[0] = false;
    		            windraw2[0] = true;
    					playerno[0] = playertbl[miSelect];
    					miSelect = -1;
    					proc[1] = 100;
    					
    					mpUI[4].hide();
    				}
    			}            
            }else if (proc[1] == 100) {
            	APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]], playerno[0] == 2 ? 1 : 0);
                
                if (app.playerdata.hp[playerno[0]] <= 0 || !app.playerdata.poison[playerno[0]]) {
                	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 8), true);
                    proc[0] = 900;
                } else {
                    APP.S_setRedrawFlg(true);
                    golddraw = true;

                    price = app.playerdata.level[playerno[0]];
                    APP.mpMessage().setNumValue(price);
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 11), true);
                    proc[1] = 200;
                }
            } else if (proc[1] == 200) {
                APP.S_setRedrawFlg(true);
                APP.mpMessage().drawflg = true;
                golddraw = true;

                if (APP.mpMessage().val[0] == 0) {
                    if (app.playerdata.gold < price) {
                    	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 12), true);
                        proc[0] = 900;
                    } else {
                        golddraw = true;

                        app.playerdata.subGold(price);
                        
                        app.playerdata.poison[playerno[0]] = false;
                        
                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 4), true);
                        proc[0] = 900;
                        
                        updateGold();
                    }
                } else {
                	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 13), true);
                    proc[0] = 900;
                }
            }
		} else if (proc[0] == 300 && !APP.mpMessage().flg) {
			if (proc[1] == 0) {
                for (int i = 0; i < 4; ++i) {
                    playertbl[i] = -1;
                }
                
                int f = Window.setPlayerTbl(playertbl,app);
                
                playerno[0] = playertbl[0];
                
                if (f > 1) {
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 2), true);
                    APP.S_setRedrawFlg(true);
                    proc[1] = 10;
                    createSelectDataUi();
                } else {
                    APP.S_setRedrawFlg(true);
                    APP.mpMessage().drawflg = true;
                    proc[1] = 100;
                }
            }else if(proc[1] == 10){
            	winflg2[0] = true;
                windraw2[0] = true;
                playerno[0] = playertbl[0];
                proc[1] = 20;

            }else if(proc[1] == 20){
            	checkSelect();
    			if (mpModoruUi.isSelect()
    					|| app.mpTouchPanel.pushBackKey()) {
    				winflg2[0] = false;
    	            windraw2[0] = true;
    	            
    	            APP.mpMessage().set(APP.mpData().getMessageData(3, 3, 15));
    	    		proc[0] = 999;
    			} else {
    				if (miSelect != -1) {
    					winflg2[0] = false;
    		            windraw2[0] = true;
    					playerno[0] = playertbl[miSelect];

    					miSelect = -1;
    					proc[1] = 100;
    					
    					mpUI[4].hide();
    				}
    			}            
            }else if (proc[1] == 100) {
            	APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]], playerno[0] == 2 ? 1 : 0);
                
                if (!app.playerdata.noroi[playerno[0]]) {
                	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 9), true);
                    proc[0] = 900;
                } else {
                    APP.S_setRedrawFlg(true);
                    golddraw = true;

                    price = app.playerdata.level[playerno[0]] * 50;
                    APP.mpMessage().setNumValue(price);
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 11), true);
                    proc[1] = 200;
                }
            } else if (proc[1] == 200) {
                APP.S_setRedrawFlg(true);
                APP.mpMessage().drawflg = true;
                golddraw = true;

                if (APP.mpMessage().val[0] == 0) {
                    if (app.playerdata.gold < price) {
                    	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 12), true);
                        proc[0] = 900;
                    } else {
                        golddraw = true;

                        app.playerdata.subGold(price);
                        
                        app.playerdata.noroi[playerno[0]] = false;
                        
                        for (int i = 0; i < 5; ++i) {
                            if (app.playerdata.getNoroiSoubiItem(playerno[0], i) != 0) {
                                app.playerdata.resetSoubiItem(playerno[0], i);
                            }
                        }
                        
                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 5), true);
                        proc[0] = 900;
                        
                        updateGold();
                    }
                } else {
                	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 13), true);
                    proc[0] = 900;
                }
            }
		} else if (proc[0] == 400 && !APP.mpMessage().flg) {
			if (proc[1] == 0) {
                for (int i = 0; i < 4; ++i) {
                    playertbl[i] = -1;
                }
                
                int f = Window.setPlayerTbl(playertbl,app);
                
                playerno[0] = playertbl[0];
                
                if (f > 1) {
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 3), true);
                    APP.S_setRedrawFlg(true);
                    proc[1] = 10;
                    createSelectDataUi();
                } else {
                    APP.S_setRedrawFlg(true);
                    APP.mpMessage().drawflg = true;
                    proc[1] = 100;
                }
            }else if(proc[1] == 10){
            	winflg2[0] = true;
                windraw2[0] = true;
                playerno[0] = playertbl[0];
                proc[1] = 20;
            }else if(proc[1] == 20){
            	checkSelect();
    			if (mpModoruUi.isSelect()
    					|| app.mpTouchPanel.pushBackKey()) {
    				winflg2[0] = false;
    	            windraw2[0] = true;
    	            
    	            APP.mpMessage().set(APP.mpData().getMessageData(3, 3, 15));
    	    		proc[0] = 999;
    			} else {
    				if (miSelect != -1) {
    					winflg2[0] = false;
    		            windraw2[0] = true;
    					playerno[0] = playertbl[miSelect];

    					miSelect = -1;
    					proc[1] = 100;
    					
    					mpUI[4].hide();
    				}
    			}            
            }else if (proc[1] == 100) {
            	APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]], playerno[0] == 2 ? 1 : 0);
                
                if (app.playerdata.hp[playerno[0]] > 0) {
                	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 10), true);
                    proc[0] = 900;
                } else {
                    APP.S_setRedrawFlg(true);
                    golddraw = true;

                    price = app.playerdata.level[playerno[0]] * 5;
                    APP.mpMessage().setNumValue(price);
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 11), true);
                    proc[1] = 200;
                }
            } else if (proc[1] == 200) {
                APP.S_setRedrawFlg(true);
                APP.mpMessage().drawflg = true;
                golddraw = true;

                if (APP.mpMessage().val[0] == 0) {
                    if (app.playerdata.gold < price) {
                    	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 12), true);
                        proc[0] = 900;
                    } else {
                        golddraw = true;

                        app.playerdata.subGold(price);
                        
                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 6), true);
                        proc[1] = 300;
                        
                        updateGold();
                    }
                } else {
                	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 13), true);
                    proc[0] = 900;
                }
            }else if (proc[1] == 300) {
                APP.S_setRedrawFlg(true);
                APP.mpMessage().drawflg = true;
                golddraw = true;
                
                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 7), true);
                
                app.playerdata.hp[playerno[0]] = app.playerdata.maxhp[playerno[0]];
                app.playerdata.mp[playerno[0]] = app.playerdata.maxmp[playerno[0]];
                app.playerdata.poison[playerno[0]] = false;
                proc[0] = 900;
            }
		}else if(proc[0] == 900 && !APP.mpMessage().flg){
			APP.S_setRedrawFlg(true);
        	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 14), true);
        	proc[0] = 910;
        	
        	deleteUiAll();
        	
        	drawKyokaiMenu(true);
		}else if (proc[0] == 910 && APP.mpMessage().flg) {
			for (int i = 0; i < 3; ++i) {
                if (mpSelect[i] == null) {
                    continue;
                }
                
                mpSelect[i].setTouchAction(false);
                mpSelect[i].setTouchActionChild(false);
            }
		}else if (proc[0] == 910 && !APP.mpMessage().flg) {
			APP.S_setRedrawFlg(true);
            APP.mpMessage().drawflg = true;
            winflg[0] = true;
            windraw[0] = true;
            proc[0] = 100;
            proc[1] = 0;
		}else if (proc[0] == 999 && !APP.mpMessage().flg) {
            flg = false;

            deleteUiAll();
            if (mpModoruUi != null) {
                SLFunc.ObjRelease(mpModoruUi);
                mpModoruUi = null;
            }
            if (mpSelect[0] != null) {
                SLFunc.ObjRelease(mpSelect[0]);
                mpSelect[0] = null;
            }
            if (mpSelect[1] != null) {
                SLFunc.ObjRelease(mpSelect[1]);
                mpSelect[1] = null;
            }
            if (mpSelect[2] != null) {
                SLFunc.ObjRelease(mpSelect[2]);
                mpSelect[2] = null;
            }
            if (mpGoldUi != null) {
                SLFunc.ObjRelease(mpGoldUi);
                mpGoldUi = null;
            }
        }

		backKeyGray(!APP.mpMessage().selflg && APP.mpMessage().flg);
	}
}
