package com.valvirio.android_googleplay.dq2_gp;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;

public class Shop extends SLObject {

    public Dq2 app;
    public boolean[] winflg = new boolean[5];
    public boolean[] windraw = new boolean[5];
    public boolean[] winflg2 = new boolean[2];
    public boolean[] windraw2 = new boolean[2];
    public boolean flg;
    public boolean golddraw;
    public int[] id = new int[5];
    public int tbl[] = new int[74];
    public int tbl2[] = new int[10];
    public int tblcnt;
    public int miActive;
    public int miOldActive;
    public int miSelect;
    public int index[] = new int[4];
    public int miPlayerNum;
    public int proc[] = new int[2];
    public int playerno[] = new int[2];
    public int playertbl[] = new int[4];
    public CCtrlView mpUI[] = new CCtrlView[80];
    public CCtrlView mpCharaUi[] = new CCtrlView[3];
    public CCtrlView mpSelect[];
    public CUIView mpBackUi;
    public CUIView mpModoruUi;
    public CUIView mpGoldUi;
    public CCtrlView mpAzukeGold;

    // Deposit counter state machine: proc[0] is the current screen, proc[1] the step within it.
    public void shopAzukari() {
        if (proc[0] == 0) {
            proc[0] = 10;
            APP.mpMessage().set(APP.mpData().getMessageData(3, 2, 0));
            golddraw = true;
            initUi();
        } else
            if (proc[0] == 10 && !APP.mpMessage().flg) {
                winflg[0] = true;
                windraw[0] = true;
                proc[0] = 100;
                proc[1] = 0;
                drawAzukeru();
                mpModoruUi.visible();
            } else
                if (proc[0] == 100 && !APP.mpMessage().flg) {
                    if (proc[1] == 0) {
                        if (mpSelect[0].getCtrlView().isTouchTrig() || mpSelect[1].getCtrlView().isTouchTrig())
                            app.sound.setSe(41, 5);
                        if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                            proc[1] = 999;
                        } else if (mpSelect[0].getCtrlView().isSelect() || mpSelect[1].getCtrlView().isSelect()) {
                            id[0] = 0;
                            index[0] = 0;
                            index[1] = 0;
                            index[2] = 1;
                            index[3] = 0;
                            if (mpSelect[0].getCtrlView().isSelect()) {
                                id[0] = 0;
                            } else if (mpSelect[1].getCtrlView().isSelect()) {
                                id[0] = 1;
                            }

                            if (mpSelect[0] != null) {
                                SLFunc.ObjRelease(mpSelect[0]);
                                mpSelect[0] = null;
                            }
                            if (mpSelect[1] != null) {
                                SLFunc.ObjRelease(mpSelect[1]);
                                mpSelect[1] = null;
                            }

                            if (id[0] == 0) {
                                APP.S_setRedrawFlg(true);
                                golddraw = true;
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 3),
                                        true);
                                proc[1] = 10;
                            } else if (id[0] == 1) {
                                APP.S_setRedrawFlg(true);
                                golddraw = true;
                                if (app.playerdata.azuke_gold != 0 || app.playerdata.getAzukeItemCnt() != 0) {
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 5), true);
                                    proc[1] = 10;
                                } else {
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 4),
                                            true);
                                    proc[0] = 900;
                                    drawAzukeru();
                                    mpSelect[0].hide();
                                    mpSelect[1].hide();
                                }
                            } else {
                                proc[1] = 999;
                            }
                            backKeyGray(true);
                        }
                    } else if (proc[1] == 10 && !APP.mpMessage().flg) {
                        winflg[2] = true;
                        windraw[2] = true;
                        proc[1] = 0;
                        if (id[0] == 0) {
                            proc[0] = 200;
                            drawOkaneOrDougu();
                        } else if (id[0] == 1) {
                            proc[0] = 500;
                            drawOkaneOrDougu();
                        }
                    } else if (proc[1] == 999 && !APP.mpMessage().flg) {
                        APP.S_setRedrawFlg(true);
                        golddraw = true;
                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 1),
                                true);
                        winflg[0] = false;
                        proc[0] = 999;
                    }
                } else
                    if (proc[0] == 200 && !APP.mpMessage().flg) {
                        if (proc[1] == 0) {
                            if (mpSelect[0].getCtrlView().isTouchTrig() || mpSelect[1].getCtrlView().isTouchTrig())
                                app.sound.setSe(41, 5);
                            if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                proc[0] = 900;
                            } else if (mpSelect[0].getCtrlView().isSelect() ||
                                    mpSelect[1].getCtrlView().isSelect()) {
                                if (mpSelect[0].getCtrlView().isSelect()) {
                                    id[2] = 0;
                                } else if (mpSelect[1].getCtrlView().isSelect()) {
                                    id[2] = 1;
                                }

                                if (mpSelect[0] != null) {
                                    SLFunc.ObjRelease(mpSelect[0]);
                                    mpSelect[0] = null;
                                }
                                if (mpSelect[1] != null) {
                                    SLFunc.ObjRelease(mpSelect[1]);
                                    mpSelect[1] = null;
                                }

                                tblcnt = 0;
                                for (int i = 0; i < 74; i++)
                                    tbl[i] = -1;

                                if (id[2] == 0) {
                                    APP.S_setRedrawFlg(true);
                                    golddraw = true;
                                    if (app.playerdata.azuke_gold < 0x3e8) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 6),
                                                true);
                                        proc[0] = 300;
                                        proc[1] = 0;
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 7),
                                                true);
                                        proc[0] = 210;
                                    }
                                } else if (id[2] == 1) {
                                    proc[0] = 400;
                                    proc[1] = 0;
                                } else {
                                    proc[0] = 900;
                                }
                            }
                        }
                    } else if (proc[0] == 210) {
                        drawAzukariGold2(true);
                        proc[0] = 900;
                    } else if (proc[0] == 300 && !APP.mpMessage().flg) {
                        if (proc[1] == 0) {
                            winflg[1] = true;
                            windraw[1] = true;
                            proc[1] = 10;
                            drawGoldMenu();
                        } else if (proc[1] == 10) {
                            checkGoldMenu();
                            if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                proc[0] = 900;
                                if (mpUI[5] != null) {
                                    SLFunc.ObjRelease(mpUI[5]);
                                    mpUI[5] = null;
                                }
                                if (mpAzukeGold != null) {
                                    SLFunc.ObjRelease(mpAzukeGold);
                                    mpAzukeGold = null;
                                }
                            } else if (mpUI[3].getCtrlView().isSelect()) {
                                if (mpUI[5] != null) {
                                    SLFunc.ObjRelease(mpUI[5]);
                                    mpUI[5] = null;
                                }
                                if (mpAzukeGold != null) {
                                    SLFunc.ObjRelease(mpAzukeGold);
                                    mpAzukeGold = null;
                                }
                                id[1] = index[0] * 10 + index[1];

                                if (id[1] == 0) {
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 29),
                                            true);
                                    proc[0] = 900;
                                } else {
                                    drawAzukariGold(false);
                                    drawAzukariGold2(false);
                                    if (id[1] * 0x3e8 > app.playerdata.gold) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 9),
                                                true);
                                        proc[0] = 900;
                                    } else if (id[1] == 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 29),
                                                true);
                                        proc[0] = 900;
                                    } else {
                                        APP.mpMessage().setNumValue(id[1] * 0x3e8);
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 8),
                                                true);
                                        proc[1] = 20;
                                    }
                                }
                            }
                        } else if (proc[1] == 20) {
                            app.playerdata.subGold(id[1] * 0x3e8);
                            app.playerdata.azuke_gold = app.playerdata.azuke_gold + id[1];
                            proc[0] = 900;
                            updateGold();
                        }
                    } else if (proc[0] == 400 && !APP.mpMessage().flg) {
                        if (proc[1] == 0) {
                            for (int i = 0; i < 4; i++) {
                                playertbl[i] = -1;
                            }
                            int playerCount = Window.setPlayerTbl(playertbl, app);
                            playerno[0] = playertbl[0];
                            if (playerCount > 1) {
                                APP.S_setRedrawFlg(true);
                                golddraw = true;
                                proc[1] = 150;
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 12),
                                        true);
                            } else {
                                APP.S_setRedrawFlg(true);
                                golddraw = true;
                                APP.mpMessage().drawflg = true;
                                proc[1] = 150;
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 12),
                                        true);
                            }
                        } else if (proc[1] == 10) {
                            APP.S_setRedrawFlg(true);
                            winflg2[0] = true;
                            windraw2[0] = true;
                            for (int i = 0; i < 10; i++)
                                tbl[i] = -1;

                            tblcnt = Window.setItemTbl(playerno[0], tbl, 0, app);
                            proc[1] = 20;
                        } else if (proc[1] == 20) {
                            if (GameSys.checkKey(1, 131088)) {
                                winflg2[0] = false;
                                windraw2[0] = true;
                                APP.mpMessage().set(APP.mpData().getMessageData(3, 2, 29));
                                proc[0] = 900;
                            } else if (GameSys.checkKey(1, 16)) {
                                winflg2[0] = false;
                                windraw2[0] = true;
                                proc[1] = 100;
                            }
                        } else if (proc[1] == 100) {
                            APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]], playerno[0] != 2 ? 0 : 1);
                            if (app.playerdata.item[playerno[0]][0] != 0) {
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 12),
                                        true);
                                proc[1] = 200;
                            } else {
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 10),
                                        true);
                                proc[1] = 110;
                            }
                        } else if (proc[1] == 110) {
                            if (app.playerdata.getPlayerCnt() > 1) {
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 31),
                                        true);
                                proc[1] = 120;
                            } else {
                                proc[0] = 900;
                            }
                        } else if (proc[1] == 120) {
                            if (APP.mpMessage().val[0] == 0) {
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 12),
                                        true);
                                APP.S_setRedrawFlg(true);
                                golddraw = true;
                                proc[1] = 150;
                            } else {
                                proc[0] = 900;
                            }
                        } else if (proc[1] == 130) {
                            APP.S_setRedrawFlg(true);
                            winflg2[0] = true;
                            windraw2[0] = true;
                            for (int i = 0; i < 10; i++)
                                tbl[i] = -1;

                            tblcnt = Window.setItemTbl(playerno[0], tbl, 0, app);
                            proc[1] = 20;
                        } else if (proc[1] == 150 && !APP.mpMessage().flg) {
                            miPlayerNum = 0;
                            playerno[0] = miPlayerNum;
                            APP.S_setRedrawFlg(true);
                            winflg2[0] = true;
                            windraw2[0] = true;
                            for (int i = 0; i < 10; i++)
                                tbl[i] = -1;

                            tblcnt = Window.setItemTbl(playerno[0], tbl, 0, app);
                            proc[1] = 200;
                            drawAzukariItem(false);
                            drawCharaUi(false);
                            APP.mpMessage().mpTextView.hide();
                        } else
                            if (proc[1] == 200) {
                                APP.S_setRedrawFlg(true);
                                windraw[1] = true;
                                winflg[1] = true;
                                for (int i = 0; i < 10; i++)
                                    tbl[i] = -1;

                                tblcnt = Window.setItemTbl(playerno[0], tbl, 0, app);
                                proc[1] = 210;
                                miSelect = -1;
                            } else if (proc[1] == 210) {
                                hideTextView();
                                checkSelect();
                                updateScroll();
                                if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                    proc[0] = 900;
                                } else {
                                    if (miSelect != -1) {
                                        id[1] = tbl[miSelect] & 0xff;
                                        winflg[1] = false;
                                        windraw[1] = true;
                                        APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]],
                                                playerno[0] != 2 ? 0 : 1);
                                        APP.mpMessage().setItemID(id[1]);

                                        if (app.playerdata.azuke_item[id[1]] >= 0x7f) {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 13),
                                                    true);
                                            proc[0] = 900;
                                        } else {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 14),
                                                    true);
                                            proc[1] = 300;
                                        }

                                        setGrayAll(true);
                                        setCharaGrayAll(true, 1);
                                    } else {
                                        int cnt = 0;

                                        for (int i = 0; i < 3; i++) {
                                            if (!APP.mpPlayerData().flg[i] || mpCharaUi[i] == null ||
                                                    mpCharaUi[i].getCtrlView() == null) {
                                                continue;
                                            }

                                            if (mpCharaUi[i].getCtrlView().isTouchTrig())
                                                app.sound.setSe(41, 5);

                                            if (mpCharaUi[i].getCtrlView().isSelect()) {
                                                playerno[0] = playertbl[cnt];
                                                miPlayerNum = playerno[0];

                                                for (i = 0; i < 10; i++)
                                                    tbl[i] = -1;

                                                tblcnt = Window.setItemTbl(playerno[0], tbl, 0, app);
                                                deleteUiAll();
                                                drawAzukariItem(false);
                                                drawCharaUi(false);
                                            }
                                            cnt++;

                                        }

                                    }
                                }
                            } else if (proc[1] == 300) {
                                APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]],
                                        playerno[0] != 2 ? 0 : 1);
                                if ((tbl[miSelect] & 0x100) != 0 && (GameData.itemtbl[id[1]].type & 0x20) != 0) {
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 16),
                                            true);
                                    proc[1] = 310;
                                } else {
                                    if (app.playerdata.hp[playerno[0]] <= 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 30),
                                                true);
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 15),
                                                true);
                                    }

                                    proc[1] = 320;
                                    app.playerdata.azuke_item[id[1]]++;
                                    app.playerdata.delItem(playerno[0], miSelect, false);
                                }

                            } else if (proc[1] == 310) {
                                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 17),
                                        true);
                                proc[1] = 320;
                            } else if (proc[1] == 320) {
                                if (app.playerdata.getPlayerCnt() <= 1 && app.playerdata.item[playerno[0]][0] == 0) {
                                    proc[0] = 900;
                                } else {
                                    APP.S_setRedrawFlg(true);
                                    APP.mpMessage().drawflg = true;
                                    golddraw = true;
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 18),
                                            true);
                                    proc[1] = 400;
                                }
                            } else if (proc[1] == 400) {
                                if (APP.mpMessage().val[0] == 0) {
                                    APP.S_setRedrawFlg(true);
                                    APP.mpMessage().drawflg = true;
                                    golddraw = true;
                                    proc[1] = 150;
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 12),
                                            true);
                                    miSelect = -1;
                                } else {
                                    proc[0] = 900;
                                }
                            }
                    } else
                        if (proc[0] == 500 && !APP.mpMessage().flg) {
                            if (proc[1] == 0) {
                                if (mpSelect[0].getCtrlView().isTouchTrig() || mpSelect[1].getCtrlView().isTouchTrig())
                                    app.sound.setSe(41, 5);
                                if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                    proc[0] = 900;
                                    if (mpSelect[0] != null) {
                                        SLFunc.ObjRelease(mpSelect[0]);
                                        mpSelect[0] = null;
                                    }
                                    if (mpSelect[1] != null) {
                                        SLFunc.ObjRelease(mpSelect[1]);
                                        mpSelect[1] = null;
                                    }
                                } else if (mpSelect[0].getCtrlView().isSelect() ||
                                        mpSelect[1].getCtrlView().isSelect()) {
                                    if (mpSelect[0].getCtrlView().isSelect()) {
                                        id[2] = 0;
                                    } else if (mpSelect[1].getCtrlView().isSelect()) {
                                        id[2] = 1;
                                    }

                                    if (mpSelect[0] != null) {
                                        SLFunc.ObjRelease(mpSelect[0]);
                                        mpSelect[0] = null;
                                    }
                                    if (mpSelect[1] != null) {
                                        SLFunc.ObjRelease(mpSelect[1]);
                                        mpSelect[1] = null;
                                    }

                                    tblcnt = 0;
                                    for (int i = 0; i < 74; i++)
                                        tbl[i] = -1;

                                    if (id[2] == 0) {
                                        APP.S_setRedrawFlg(true);
                                        golddraw = true;
                                        if (app.playerdata.azuke_gold == 0) {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 20),
                                                    true);
                                            proc[0] = 900;
                                        } else {
                                            APP.mpMessage()
                                                    .setNumValue(app.playerdata.azuke_gold * 0x3e8);
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 19),
                                                    true);
                                            proc[0] = 600;
                                            proc[1] = 0;
                                        }
                                    } else if (id[2] == 1) {
                                        APP.S_setRedrawFlg(true);
                                        golddraw = true;
                                        if (app.playerdata.getAzukeItemCnt() == 0) {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 24),
                                                    true);
                                            proc[0] = 900;
                                        } else {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 25),
                                                    true);
                                            proc[0] = 700;
                                            proc[1] = 0;
                                        }
                                    } else {
                                        proc[0] = 900;
                                    }
                                }
                            }
                        } else if (proc[0] == 600 && !APP.mpMessage().flg) {
                            if (proc[1] == 0) {
                                winflg[1] = true;
                                windraw[1] = true;
                                proc[1] = 10;
                                drawGoldMenu();
                            } else if (proc[1] == 10) {
                                checkGoldMenu();
                                if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                    proc[0] = 900;
                                    if (mpUI[5] != null) {
                                        SLFunc.ObjRelease(mpUI[5]);
                                        mpUI[5] = null;
                                    }
                                    if (mpAzukeGold != null) {
                                        SLFunc.ObjRelease(mpAzukeGold);
                                        mpAzukeGold = null;
                                    }
                                } else if (mpUI[3].getCtrlView().isSelect()) {
                                    if (mpUI[5] != null) {
                                        SLFunc.ObjRelease(mpUI[5]);
                                        mpUI[5] = null;
                                    }
                                    if (mpAzukeGold != null) {
                                        SLFunc.ObjRelease(mpAzukeGold);
                                        mpAzukeGold = null;
                                    }
                                    id[1] = index[0] * 10 + index[1];
                                    drawAzukariGold(false);
                                    drawAzukariGold2(false);
                                    if (id[1] == 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 29),
                                                true);
                                        proc[0] = 900;
                                    } else if (id[1] > app.playerdata.azuke_gold) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 21),
                                                true);
                                        proc[0] = 900;
                                    } else if (app.playerdata.gold + id[1] * 0x3e8 > 0x1869f) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 22),
                                                true);
                                        proc[0] = 900;
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 23),
                                                true);
                                        proc[1] = 20;
                                    }
                                }
                            } else if (proc[1] == 20 && !APP.mpMessage().flg) {
                                app.playerdata.addGold(id[1] * 0x3e8);
                                app.playerdata.azuke_gold = app.playerdata.azuke_gold - id[1];
                                proc[0] = 900;
                            }
                        } else
                            if (proc[0] == 700 && !APP.mpMessage().flg) {
                                if (proc[1] == -5) {
                                    for (int i = 0; i < mpUI.length; i++)
                                        deleteCtrlUi(i);

                                    proc[1] = 0;
                                }
                                if (proc[1] == 0) {
                                    APP.S_setRedrawFlg(true);
                                    winflg[1] = true;
                                    windraw[1] = true;

                                    for (int i = 0; i < 74; i++)
                                        tbl[i] = -1;

                                    tblcnt = 0;
                                    for (int i = 0; i < 67; i++) {
                                        if (app.playerdata.azuke_item[i] > 0)
                                            tbl[tblcnt++] = i;
                                    }

                                    proc[1] = 10;
                                    drawHikidasiItem();
                                    drawCharaUi(true);
                                    miSelect = -1;
                                } else if (proc[1] == 10) {
                                    checkSelect();
                                    updateScroll();
                                    if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                        winflg[1] = false;
                                        windraw[1] = true;
                                        APP.mpMessage().set(APP.mpData().getMessageData(3, 2, 29));
                                        proc[0] = 900;
                                        resetUi();
                                    } else if (miSelect != -1) {
                                        id[1] = miSelect;
                                        miSelect = -1;
                                        winflg[1] = false;
                                        windraw[1] = true;
                                        APP.mpMessage().setItemID(id[1]);
                                        APP.mpMessage().set(APP.mpData().getMessageData(3, 2, 14));
                                        proc[1] = 100;
                                        miSelect = -1;
                                        setGrayAll(true);
                                        setCharaGrayAll(true, 1);
                                    }
                                } else if (proc[1] == 100) {
                                    for (int i = 0; i < 4; i++) {
                                        playertbl[i] = -1;
                                    }
                                    int playerCount = Window.setPlayerTbl(playertbl, app);
                                    playerno[0] = playertbl[0];

                                    if (playerCount > 1) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 32),
                                                true);
                                        APP.S_setRedrawFlg(true);
                                        golddraw = true;
                                        proc[1] = 110;
                                    } else {
                                        APP.S_setRedrawFlg(true);
                                        golddraw = true;
                                        APP.mpMessage().drawflg = true;
                                        proc[1] = 200;
                                    }
                                } else if (proc[1] == 110) {
                                    APP.S_setRedrawFlg(true);
                                    winflg2[0] = true;
                                    windraw2[0] = true;
                                    playerno[0] = playertbl[0];
                                    for (int i = 0; i < 10; i++)
                                        tbl2[i] = -1;
                                    Window.setItemTbl(playerno[0], tbl2, 0, app);

                                    proc[1] = 120;
                                    deleteUiAll();
                                    drawBuyChara();
                                    miActive = -1;
                                    miSelect = -1;
                                } else if (proc[1] == 120) {
                                    checkSelect();
                                    updateScroll();
                                    if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                        winflg2[0] = false;
                                        windraw2[0] = true;
                                        resetUi();
                                        APP.mpMessage().set(APP.mpData().getMessageData(3, 2, 29));
                                        proc[0] = 900;
                                    } else if (miSelect != -1) {
                                        winflg2[0] = false;
                                        windraw2[0] = true;
                                        proc[1] = 200;
                                        setGrayAll(true);
                                        setCharaGrayAll(true, 1);
                                    } else if (miActive != -1 && miOldActive != miActive) {
                                        playerno[0] = miActive - 76;
                                        miPlayerNum = playerno[0];
                                        for (int i = 0; i < 10; i++)
                                            tbl2[i] = -1;

                                        Window.setItemTbl(playerno[0], tbl2, 0, app);
                                        drawBuyChara();
                                        miOldActive = miActive;
                                        miActive = -1;
                                        miSelect = -1;
                                    }
                                }
                                else if (proc[1] == 200) {
                                    APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]],
                                            playerno[0] != 2 ? 0 : 1);
                                    if (!app.playerdata.checkAddItem(playerno[0])) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 26),
                                                true);
                                        proc[1] = 210;
                                    } else {
                                        proc[1] = 300;
                                    }
                                } else if (proc[1] == 210) {
                                    if (app.playerdata.getPlayerCnt() > 1) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 36),
                                                true);
                                        proc[1] = 220;
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 35),
                                                true);
                                        proc[0] = 900;
                                    }
                                } else if (proc[1] == 220) {
                                    APP.S_setRedrawFlg(true);
                                    APP.mpMessage().drawflg = true;
                                    golddraw = true;
                                    if (APP.mpMessage().val[0] == 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 32),
                                                true);
                                        proc[1] = 110;
                                    } else {
                                        APP.mpMessage().set(APP.mpData().getMessageData(3, 2, 29));
                                        proc[0] = 900;
                                    }
                                }
                                else if (proc[1] == 300) {
                                    if ((GameData.itemtbl[id[1]].type & 0x1f) == 0 ||
                                            app.playerdata.checkEquipSoubiItem(playerno[0], id[1])) {
                                        proc[1] = 400;
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 34),
                                                true);
                                        proc[1] = 310;
                                    }

                                } else if (proc[1] == 310) {
                                    APP.S_setRedrawFlg(true);
                                    APP.mpMessage().drawflg = true;
                                    golddraw = true;
                                    if (app.playerdata.getPlayerCnt() > 1)
                                        windraw2[0] = true;
                                    else
                                        windraw[1] = true;

                                    if (APP.mpMessage().val[0] == 0) {
                                        proc[1] = 400;
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 36),
                                                true);
                                        proc[1] = 220;
                                    }
                                } else if (proc[1] == 400) {
                                    if (app.playerdata.hp[playerno[0]] <= 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 33),
                                                true);
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 27),
                                                true);
                                    }

                                    proc[1] = 410;
                                } else if (proc[1] == 410) {
                                    app.playerdata.azuke_item[id[1]]--;
                                    app.playerdata.addItem(playerno[0], id[1]);

                                    if (app.playerdata.getAzukeItemCnt() == 0) {
                                        proc[0] = 900;
                                    } else {
                                        APP.S_setRedrawFlg(true);
                                        APP.mpMessage().drawflg = true;
                                        golddraw = true;
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 28),
                                                true);
                                        setGrayAll(true);
                                        setCharaGrayAll(true, 0);
                                        proc[1] = 420;
                                    }
                                } else if (proc[1] == 420) {
                                    if (APP.mpMessage().val[0] == 0) {
                                        APP.S_setRedrawFlg(true);
                                        APP.mpMessage().drawflg = true;
                                        golddraw = true;
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 25),
                                                true);
                                        proc[0] = 700;
                                        proc[1] = -5;
                                    } else {
                                        proc[0] = 900;
                                    }
                                }
                            } else
                                if (proc[0] == 900 && !APP.mpMessage().flg) {
                                    APP.S_setRedrawFlg(true);
                                    golddraw = true;
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 2),
                                            true);
                                    proc[0] = 910;
                                    resetUi();
                                } else if (proc[0] == 910 && !APP.mpMessage().flg) {
                                    APP.S_setRedrawFlg(true);
                                    APP.mpMessage().drawflg = true;
                                    winflg[0] = true;
                                    windraw[0] = true;
                                    winflg[1] = false;
                                    winflg[2] = false;
                                    proc[0] = 100;
                                    proc[1] = 0;
                                    drawAzukeru();
                                } else if (proc[0] == 999 && !APP.mpMessage().flg) {
                                    flg = false;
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

                                    if (mpSelect[0] != null) {
                                        SLFunc.ObjRelease(mpSelect[0]);
                                        mpSelect[0] = null;
                                    }
                                    if (mpSelect[1] != null) {
                                        SLFunc.ObjRelease(mpSelect[1]);
                                        mpSelect[1] = null;
                                    }
                                }
        if (APP.mpMessage().selflg || !APP.mpMessage().flg)
            backKeyGray(false);
        else
            backKeyGray(true);
    }
}
