package com.valvirio.android_googleplay.dq2_gp;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;

public class Shop extends SLObject
{
    public Dq2 app;

 // ショップ用の番号達
    public static class shopNum {
        public static final int S_STR_MODORU    =   0;
        public static final int S_STR_KAINIKITA =   1;
        public static final int S_STR_URINIKITA =   2;
        public static final int S_STR_AZUKERU   =   3;
        public static final int S_STR_HIKIDASU  =   4;
        public static final int S_STR_DOUGU     =   5;
        public static final int S_STR_OKANE     =   6;
        public static final int S_STR_G         =   7;
        public static final int S_STR_ZERO      =   8;
        public static final int S_STR_ZEROG     =   9;
        public static final int S_STR_AZUKARIG  =  10;
        public static final int S_STR_MOTTERU   =  11;
        public static final int S_STR_MOTTENAI  =  12;
        public static final int S_STR_KOUGEKI   =  13;
        public static final int S_STR_SYUBI     =  14;
        public static final int S_STR_NAKUNARU  =  15;
        public static final int S_STR_MUGEN     =  16;
        public static final int S_STR_YAMERU    =  17;
        public static final int S_STR_SIYOUSITENAI =  18;
        public static final int S_STR_PLUS      =  19;
        public static final int S_STR_MINUS     =  20;
        public static final int S_STR_OK        =  21;
        public static final int S_STR_POIZON    =  22;
        public static final int S_STR_CURSE     =  23;
        public static final int S_STR_HUKKATU   =  24;
        public static final int S_STR_NULL      =  25;
        public static final int shopNum_MAX     =  26;
    }

 // ショップの本体
    public int           shopno;
    public int[]         proc = new int[2];

    public CUIView       mpCharaBase;            // キャラデータを表示しているViewをまとめている親View。

 // ショップWindow用データ
    public CUIView       mpBackUi;
    public CUIView        mpGoldUi;
    public boolean       flg;
    public boolean       golddraw;

    public String        mpGoldText;
    public CCtrlView      mpGoldSub;

    public CCtrlView[] mpUI = new CCtrlView[80];
    public CCtrlView       mpAzukeGold;


 // グレーアウト指定
    public static class GRAY_MODE {
        public static final int GRAY_ALL   = 0;
        public static final int GRAY_ACTOR = 1;
    }


    public static class SHOP_MODE {
        public static final int SHOPMODE_KAI = 1;
        public static final int SHOPMODE_URI = 2;
    }


 // ウィンドウ用コントロールデータのタイプ
    public static class CtrlUiType {
        public static final int TYPE_HIDE    = 0;
        public static final int TYPE_NORMAL  = 1;
        public static final int TYPE_SCROLL  = 2;
        public static final int TYPE_MESSAGE = 3;
        public static final int TYPE_PRICE   = 4;
    }

    public static class SAVE_NUM {
        public static final int SAVE_BASE   = 0;
        public static final int SAVE_FILE   = 1;
        public static final int SAVE_NAME   = 10;
        public static final int SAVE_LEVEL  = 20;
    }
 // データの子の要素番号
    public static class DATACHILD_NUM {
        public static final int DATAC_NAME  = 0;
        public static final int DATAC_HP    = 1;
        public static final int DATAC_MP    = 2;
        public static final int DATAC_LV1   = 3;
        public static final int DATAC_LV2   = 4;
        public static final int DATAC_MAX   = 5;
    }




    public void shopYado() {

        boolean gray;

        int touchOffsetx = 0;

        int yadoprice = 0;

        // マップ依存
        switch(APP.mpMap().miCurrentMap) {
        case 1:
        case 142:
            yadoprice = 3; break;

        case 4:
            yadoprice = 5; break;

        case 9:
            yadoprice = 2; break;

        case 12:
            yadoprice = 25; break;

        case 13:
            yadoprice = 4; break;

        case 15:
            yadoprice = 8; break;

        case 17:
            yadoprice = 20; break;

        case 19:
            yadoprice = 40;
            break;

        case 23:
            touchOffsetx = 5;
            yadoprice = 30; break;

        case 24:
            yadoprice = 30; break;

        case 27:
            yadoprice = 40; break;
        }

        // 生存しているメンバーの人数分だけ料金がかかる
        int count = 0;
        for(int cnt = 0; cnt < 3; cnt++) {
            if(     (app.playerdata.flg[cnt] == true)
                &&  (app.playerdata.hp[cnt ]  > 0) ) {
                count++;
            }
        }
        int price = yadoprice*count;

        if( proc[0] == 0 ) {    // 値段などの確認
            golddraw = true;
            APP.mpMessage().setNumValue(price);
            APP.mpMessage().set(APP.mpData().getMessageData(3, 5, 0+touchOffsetx));
            proc[0] = 10;
        }
        else if( (proc[0] == 10)&&(APP.mpMessage().flg == false) ) {
            APP.S_setRedrawFlg(true);
            golddraw = true;
            if(APP.mpMessage().val[0] == 0) {
                if(app.playerdata.gold < price) {    // 買えない
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 5, 1+touchOffsetx) ,true);
                    proc[0] = 900;
                }
                else {
                    app.playerdata.subGold(price);
                    updateGold();
                    golddraw = true;
                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 5, 2+touchOffsetx) ,true);
                    proc[0] = 100;
                }
            }
            else {
                APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 5, 3+touchOffsetx) ,true);
                proc[0] = 999;
            }
        }
        else if( (proc[0] == 100)&&(APP.mpMessage().flg == false) ) {
            for(int cnt = 0; cnt < 3; cnt++) {      // パーティを回復
                if(         (app.playerdata.flg[cnt] == true)
                        &&  (app.playerdata.hp[cnt ]  > 0) ) {
                    app.playerdata.hp[cnt] = app.playerdata.maxhp[cnt];
                    app.playerdata.mp[cnt] = app.playerdata.maxmp[cnt];
                }
            }

            GameSys.setFade(300);

            APP.mpMask().setFade(300, 0, true);
            app.sound.setBgm(0);

            proc[0] = 110;
        }
        else if( proc[0] == 110 ) {
            if(APP.fadeflg() == true) {
                APP.mpMessage().drawflg = true;
                APP.S_setRedrawFlg(true);
                golddraw = true;
            }
            else {
                if(  (APP.mpMap().miCurrentMap == 23)
                &&  (APP.mpData().eventflg[36] == false)
                &&  (APP.mpData().eventflg[16] == false)
                &&  (APP.mpData().eventflg[3] == false)
                &&  (app.playerdata.flg[0] == true)&&(app.playerdata.hp[0] > 0)
                &&  (app.playerdata.flg[1] == true)&&(app.playerdata.hp[1] > 0)
                &&  (app.playerdata.flg[2] == true)&&(app.playerdata.hp[2] > 0) ) {
                    APP.mpPuppet()[19].mode = 0;
                    app.playerdata.flg[1] = false;
                }
                app.sound.setBgm(25);
                proc[0] = 120;
                proc[1] = 6;
            }
        }
        else if( proc[0] == 120 ) {
            APP.mpChara().setPosbuf();
            proc[1]--;
            if((app.sound.check(25) == -1)&&(proc[1] < 0)) {
                APP.mpMessage().drawflg = false;
                APP.mpChara().initHistory();

                if(proc[1] <= 0) {

                    APP.S_setRedrawFlg(true);
                    GameSys.setFade(-300);

                    APP.mpMask().setFade(-300, 0,true);

                    proc[0] = 130;
                    proc[1] = 1000;
                    APP.S_setMapBgm(true);
                    APP.mpMessage().mpTextView.removeFromParent();
                }
            }
        }
        else if( proc[0] == 130 ) {
            if(APP.mpMask().mbMaskComp == false){
                APP.S_setRedrawFlg(true);
            }
            else {
                proc[1] -= 50;
                if(proc[1] <= 0) {
                    proc[0] = 200;
                }
            }
        }
        else if( proc[0] == 200 ) {
            if(APP.mpMask().mbMaskComp == false){
                APP.S_setRedrawFlg(true);
            }
            else {
                if(APP.mpData().eventflg[12] == true) {
                    APP.mpData().eventflg[13] = true;

                }
                if( APP.mpMap().miCurrentMap == 23 ) {
                    if(     (APP.mpData().eventflg[36] == false)
                            &&  (APP.mpData().eventflg[16] == false) ) {
                        if( APP.mpData().eventflg[3] == true ) {
                            touchOffsetx++;
                        }
                        else if( APP.mpPuppet()[19].mode == 0 ) {
                            APP.mpData().eventflg[3] = true;
                        }
                        else {
                            touchOffsetx += 2;
                        }
                    }
                    else {
                        touchOffsetx += 2;
                    }
                }

                APP.S_setRedrawFlg(true);

                APP.mpMessage().set(APP.mpData().getMessageData(3, 5, 4+touchOffsetx));

                APP.S_initView();
                proc[0] = 999;
            }
        }
        else if( (proc[0] == 900)&&(APP.mpMessage().flg == false) ) {
            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 5, 3+touchOffsetx),true);
            proc[0] = 999;
        }
        else if( (proc[0] == 999)&&(APP.mpMessage().flg == false) ) {
            // プロセス終了
            flg = false;
            if(mpGoldUi != null) {
                SLFunc.ObjRelease(mpGoldUi);
                mpGoldUi = null;
            }
        }

        if((APP.mpMessage().flg == true)&&(APP.mpMessage().selflg == true)) {
            APP.S_setLabelDisp(true);
        }
        else {
            APP.S_setLabelDisp(false);
        }

        if((APP.mpMessage().selflg == false)&&(APP.mpMessage().flg == true)) {
            gray = true;
        }
        else {
            gray = false;
        }
        backKeyGray(gray);
    }

     // ショップ系の処理
    public void sync() {
        switch(shopno & 0xf000) {
            case 0:         shopItem(0);      break;
            case 4096:      shopItem(1);      break;
            case 8192:      shopAzukari();                         break;
            case 12288:     shopKyokai();                          break;
            case 16384:     shopFukubiki();                        break;
            case 20480:     shopYado();                            break;
            case 24576:     shopMax();                             break;
            case 28672:     shopSave();                            break;
            case 32768:     shopPrologue();                        break;
        }
    }

     // グレーのViewをいったん全部Disconnectした後、必要なものを再接続する
    public void updateConnectView() {
        // 再接続するCtrlViewの退避コンテナ作成
        CUIView[] updatectrlview = new CUIView[10];
        boolean[] updateflg      = new boolean[10];
        int count = 0;
        // 一時消去用データの作成。
        final int disconnectviewdata[][] = {
            { 67, 0 },
        };
        for(int cnt = 0; cnt < disconnectviewdata.length; cnt++) {
            int id = disconnectviewdata[cnt][0];
            if((mpUI[id] != null)&&(mpUI[id].hasParent())) {
                updateflg[count]      = disconnectviewdata[cnt][0]==0;
                updatectrlview[count] = mpUI[id].getCtrlView();
                count++;
            }
        }
        // Disconnectするためのviewを登録
        CUIView[] uiview = new CUIView[10];
        int disconnectcount = 0;
            uiview[disconnectcount++] = mpCharaBase;
            uiview[disconnectcount++] = mpBackUi;
            // ここで保存しておいたCtrlViewを追加
        for(int cnt1 = 0; cnt1 < count; cnt1++) {
            uiview[disconnectcount++] = updatectrlview[cnt1];
        }

        // Disconnectする
        for(int cnt = 0; cnt < disconnectcount; cnt++) {
            if(uiview[cnt] != null) {
                uiview[cnt].disconnectViewAll();                // 切り離し
            }
        }
        // 再接続する
        if( mpCharaBase != null ) {
            mpCharaBase.connectView(true, mpBackUi);
        }

        // ここで保存しておいたCtrlViewの接続先を決定
        for(int cnt1 = 0; cnt1 < count; cnt1++) {
            if(updateflg[cnt1] == true) {
                updatectrlview[cnt1].connectView(true, mpBackUi);
                updatectrlview[cnt1].connectView(true, mpCharaBase);
            }
            else {
                mpBackUi.connectView(true, updatectrlview[cnt1]);
                mpCharaBase.connectView(true, updatectrlview[cnt1]);
            }
        }

        if( mpAzukeGold != null ) {
            mpUI[5].getCtrlView().disconnectViewAll();
            mpAzukeGold.getCtrlView().disconnectViewAll();

            mpUI[5].getCtrlView().connectView(true, mpAzukeGold.getCtrlView());

            uiview[disconnectcount++] = mpUI[5].getCtrlView();
            uiview[disconnectcount++] = mpAzukeGold.getCtrlView();
        }

        // 更新を行う
        for(int lastcnt = 0; lastcnt < disconnectcount; lastcnt++) {
            if(uiview[lastcnt] != null) {
                uiview[lastcnt].connectViewUpdate();
            }
        }
    }

     // ゴールド更新
    public void updateGold() {
        if(mpGoldUi != null) {
            SLFunc.ObjRelease(mpGoldUi);
            mpGoldUi = null;
        }
        // 所持金
        mpGoldText = Command.CreateNumString("", APP.mpPlayerData().gold, 5);
        mpGoldText = mpGoldText + "G";

        mpGoldUi = createUi(320f-APP.v().WINDOW_GOLD_W, APP.v().DISP_Y, APP.v().WINDOW_GOLD_W, APP.v().WINDOW_GOLD_H, "", false, 0);
        mpGoldUi.setTouchAction(false);     // ウィンドウ全体ではTouchActionはオフ

        if(mpGoldSub != null) {
            SLFunc.ObjRelease(mpGoldSub);
            mpGoldSub = null;
        }

        mpGoldSub = createCtrlUi(CtrlUiType.TYPE_NORMAL, 16777218, APP.v().WINDOW_GOLD_W-15f, APP.v().WINDOW_GOLD_H/2f-5f, 0f, 0f, mpGoldText, 0, false);

        mpGoldUi.addChild(mpGoldSub);

        APP.S_registView(0, mpGoldUi);
    }

     // ページスクロールのチェック
    public void updateScroll() {
        if(mpBackUi != null) {
            if(mpBackUi.isSelectL() == true) {
                app.sound.setSe(41, 5);
                mpBackUi.setPage(mpBackUi.getPage()-1);
            }
            else if(mpBackUi.isSelectR() == true) {
                app.sound.setSe(41, 5);
                mpBackUi.setPage(mpBackUi.getPage()+1);
            }
            mpBackUi.updatePageText();
        }
    }
}
