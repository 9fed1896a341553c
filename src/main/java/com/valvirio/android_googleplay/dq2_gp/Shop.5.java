package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLView;

public class Shop extends SLObject {

	public boolean[] winflg = new boolean[5];
	public boolean[] windraw= new boolean[5];
	public int shopno;
	public int[] proc = new int[2];
	public int[] playerno = new int[2];
	public boolean flg;

	public int miSelect;
	public int miActive;
	
	public Dq2 app;

	/** UI */	
	public CCtrlView[]		mpUI = new CCtrlView[80];
	public CUIView			mpBackUi;
	public CUIView			mpModoruUi;
	public CUIView			mpGoldUi;
	public SLRectView[]	mpRect;
	public CCtrlView[]		mpCharaUi = new CCtrlView[3];
	public CUIView					mpCharaBase;
	public CCtrlView[][]			mpDataChild;
	public CUIImageView[]			mpDataImg;
	public SLView					mpFukubikiClip;
	
	public void resetUi() {
		for(int i=0; i<80; i++) {
			if(mpUI[i] != null) {
				SLFunc.ObjRelease(mpUI[i]);	mpUI[i] = null;
			}
		}
		if(mpUI[68] != null) {
			SLFunc.ObjRelease(mpUI[68]);	mpUI[68] = null;
		}
		if(mpUI[69] != null) {
			SLFunc.ObjRelease(mpUI[69]);	mpUI[69] = null;
		}
		if(mpUI[67] != null) {
			SLFunc.ObjRelease(mpUI[67]);	mpUI[67] = null;
		}
		if( mpBackUi != null ) {
			SLFunc.ObjRelease(mpBackUi);
			mpBackUi = null;
		}
		if( mpModoruUi != null ) {
			SLFunc.ObjRelease(mpModoruUi);
			mpModoruUi = null;
		}
		if( mpGoldUi != null ) {
			SLFunc.ObjRelease(mpGoldUi);
			mpGoldUi = null;
		}
		for(int i=0;i<mpRect.length; i++) {
			if(mpRect[i] != null){
				SLFunc.ObjRelease(mpRect[i]);
				mpRect[i] = null;
			}
		}
		for(int i=0; i<3; i++) {
			if(mpCharaUi[i] != null){
				SLFunc.ObjRelease(mpCharaUi[i]);
				mpCharaUi[i] = null;
			}
		}
		if(mpCharaBase != null){
			SLFunc.ObjRelease(mpCharaBase);
			mpCharaBase = null;
		}
		if(shopno != 0x7000) {
			initUi();
			mpModoruUi.visible();
		}
	}
	
	public void set(int no) {
		shopno = no;
		flg = true;
		for(int i = 0; i < winflg.length; i++) {
			winflg[i] = false;
			windraw[i] = false;
		}
		proc[0] = proc[1] = 0;
		if((no & 0xf000) == 0x8000 || (no & 0xf000) == 0x7000) {
			// these shop kinds keep their current UI
		} else {
			miSelect = miActive = -1;
			mpGoldUi = null;
			int i=0;
			for(i=0; i<80; i++) {
				if(mpUI[i] != null) {
					SLFunc.ObjRelease(mpUI[i]);	mpUI[i] = null;
				}
			}
			for(i=0; i<3; i++) {
				if(mpCharaUi[i] != null) {
					SLFunc.ObjRelease(mpCharaUi[i]);	mpCharaUi[i] = null;
				}
			}
			if(mpRect[i] != null) {
				SLFunc.ObjRelease(mpRect[i]);	mpRect[i] = null;
			}
			initUi();
			if(i == 0x4000 && mpGoldUi != null) {
				SLFunc.ObjRelease(mpGoldUi);	mpGoldUi = null;
			}
		}
	}


	public void setCharaGrayAll(boolean bFlg, int type) {
		mpCharaBase.setGray(bFlg);
		switch(type) {
		case 0:
			for(int i = 0; i < 3; ++i){
				if(APP.mpPlayerData().flg[i] != false && mpCharaUi[i] != null){
					mpCharaUi[i].setGray(bFlg);
					mpCharaUi[i].setTouchActionChild(!bFlg);
					for(int j = 0; j < 5; ++j){
						if(mpDataChild[i][j] != null){mpDataChild[i][j].setGray(bFlg);}
					}
					if(mpDataImg[i] != null){mpDataImg[i].setGray(bFlg);}
				}
			}
			break;
		case 1:
			// same as case 0, but the character in playerno[0] is left untouched
			for(int i = 0; i < 3; ++i){
				if(APP.mpPlayerData().flg[i] != false && mpCharaUi[i] != null && i != playerno[0]){
					mpCharaUi[i].setGray(bFlg);
					mpCharaUi[i].setTouchActionChild(!bFlg);
					for(int j = 0; j < 5; ++j){
						if(mpDataChild[i][j] != null){mpDataChild[i][j].setGray(bFlg);}
					}
					if(mpDataImg[i] != null){mpDataImg[i].setGray(bFlg);}
				}
			}
			break;
		default:	break;
		}
	}

	public void setFukubikiUi(boolean bFlg) {
		if(bFlg == true){APP.mpMessage().mpTextView.addChild(mpFukubikiClip);}
		else			{mpFukubikiClip.removeFromParent();}
	}


	public void setGame(Dq2 pCl) 
	{
		app = pCl;
	}
	  
	public void setGrayAll(boolean bFlg) {
		backKeyGray(bFlg);
		if(mpBackUi != null) {
			mpBackUi.setGray(bFlg);
			if(bFlg == true) {
				mpBackUi.setTouchActionChild(false);
			} else {
				mpBackUi.setTouchActionChild(true);
			}
		}
		for(int i = 0; i < 80; i++) {
			if(mpUI[i] != null) {
				mpUI[i].setGray(bFlg);
			}
		}
		if( mpRect[0]!=null ) {
			if( bFlg == false ){
				mpRect[0].setColor( -252647169 );
			}else{
				mpRect[0].setColor( -1734831873 );
			}
		}
	}



	
}
