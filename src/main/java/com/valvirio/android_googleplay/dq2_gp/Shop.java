package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLView;

public class Shop extends SLObject
{
	// 変数定義
	public Dq2 app;
	public CUIView mpBackUi;							// バックUI
	public CUIView mpCharaBase;							// キャラ選択ベース
	public CCtrlView mpSubUi;							// サブUI
	public CCtrlView[] mpUI = new CCtrlView[80];
	public CCtrlView[][] mpDataChild = new CCtrlView[3][5];
	public CUIImageView[] mpDataImg = new CUIImageView[3];
	public CCtrlView[] mpSubText = new CCtrlView[2];
	public CCtrlView[] mpSelect = new CCtrlView[3];		// 選択ウィンドウ
	public SLRectView[] mpRect = new SLRectView[10];
	public CCtrlView mpAzukeGold;						// 預かり金
	public CUIView mpModoruUi;							// もどるボタンUI
	public CUIView mpGoldUi;
	public CUIImageView[] mpGoldButton = new CUIImageView[4];
	public CUIImageView[] mpGoldView = new CUIImageView[6];
	public CCtrlView mpGoldSub;
	public String mpGoldText;
	public SLView mpFukubikiClip;						// 福引クリップ
	public SLImageView[] mpFukubikiUi = new SLImageView[6];
	public CCtrlView[] mpCharaUi = new CCtrlView[3];
	public CCtrlView[][] mpSelectData = new CCtrlView[3][2];
	public CUIImageView[] mpSelectImg = new CUIImageView[3];
	public SLImageView mpCancelView;
	public SLImage mpNumImg;
	public SLImage mpMarkImage;
	public boolean flg = false;
	public int shopno,miPlayerNum,miShopMode;		// 現在のショップ
	public int price,item_id,saveno,item_no,tblcnt;
	public int selectitem,miActive,miSelect,miOldActive;
	public boolean golddraw = false;
	public boolean[] winflg = new boolean[5];
	public boolean[] windraw = new boolean[5];
	public boolean[] winflg2 = new boolean[2];
	public boolean[] windraw2 = new boolean[2];
	public int[] id = new int[5];
	public int tbl[] = new int [74];
	public int tbl2[] = new int [10];
	public int index[] = new int[4];
	public int proc[] = new int[2];
	public int playerno[] = new int[2];
	public int playertbl[] = new int[4];
	public static final int NO_SHOP = 0x0000;
	public static final String nullStr = "";
	public static final int SHOP_UI_MODE = 0;
	public static final int BUYCHARA_UI = 73;
	public static final int BUYCHARA_INFO = 70;
	public static final int BUYCHARA_OFS = 76;
	public static final int INFO_UI = 67;
	public static final int INFO_TEXT1 = 68;
	public static final int INFO_TEXT2 = 69;
	public static final int INFO_TEXT3 = 70;
	public static final int T_UI_WIDTH = 260;
	public static final int KYOKAI_BACK = 4;
	public static final int GOLD_UI = 5;
	public static final int FUKUBIKI_VIEW_MAX = 6;
	public static final int FUKUBIKI_HEIGHT = 24;
	public static final int FUKUBIKI_OFS_X = 36;
	public static final int FUKUBIKI_BACK = 0;
	public static final float S_GOLD_W = 80.0f;
	public static final float S_GOLD_H = 30.0f;
	public static final int S_ITEM_X = 20;
	public static final int S_MAX_UI = 80;
	public boolean message_visible;

	private static final int[][] FukubitiReelTbl=
	{
			{0,0,0},
			{4,4,4},
			{1,2,2},
			{4,4,1},
			{2,3,4},
			{3,1,3},
			{4,4,2},
			{1,0,4},
			{3,2,3},
			{4,4,1},
			{2,1,4},
			{3,3,2},
			{4,4,3},
			{3,3,4},
			{2,1,3},
			{4,4,4}
	};
	
	// 文字
	public static final String getShopStr[] =
	{
		"もどる",
		"かいにきた",
		"うりにきた",
		"あずける",
		"ひきだす",
		"どうぐ",
		"おかね",
		"G",
		"000",
		" 0 0 0 G",
		"あずかりG",
		"もっている",
		"もっていない",
		"こうげき力",
		"しゅび力",
		"つかうと　なくなる",
		"なんかいでも　つかえる",
		"やめる",
		"使用してません",
		"+",
		"-",
		"けってい",
		"どくのちりょう",
		"のろいをとく",
		"いきかえらせる",
		""
	};
	
	public static final String numStr[] =
	{
		"0",
		"1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9"
		
	};
	
	// ショップリスト
	public static final int shop_list[][][]=
	{
		{
			{3,5,6,28,19,-1},
			{4,9,10,20,21,33},
			{9,10,11,20,22,33},
			{2,3,5,6,19,28},
			{6,8,9,19,21,29},
			{4,5,9,20,21,29},
			{4,11,14,22,30,33},
			{4,10,11,29,30,33},
			{10,11,13,23,30,33},
		},
		{
			{36,37,28,-1,-1,-1},
			{36,37,38,39,-1,-1},
			{36,37,38,39,40,-1},
			{36,37,39,-1,-1,-1},
			{36,37,38,39,28,5},
			{36,37,38,39,40,-1},
			{38,39,40,-1,-1,-1},
			{36,37,38,39,-1,-1},
			{36,38,39,40,-1,-1},
			{36,37,39,40,-1,-1},
			{36,37, 51,39,-1,-1},
		}
	};

	// コンストラクタ＠
	public Shop(){
		flg = false;
		golddraw = false;
		mpMarkImage = null;
		for( int i = 0 ; i < mpUI.length ; ++i ){
			mpUI[i] = null;
		}
		for( int i = 0 ; i < mpSelect.length ; ++i ){
			mpSelect[i] = null;
		}
		for( int i = 0 ; i < mpRect.length ; ++i ){
			mpRect[i] = null;
		}
		mpBackUi = null;
		mpCharaBase = null;
		mpSubUi = null;
		mpModoruUi = null;
		mpGoldUi = null;
		mpFukubikiClip = null;
		for( int i = 0 ; i < FUKUBIKI_VIEW_MAX ; ++i ){
			mpFukubikiUi[i]= null;
		}
		for( int i = 0 ; i < 3 ; ++i ){
			mpCharaUi[i] = null;
		}
		mpAzukeGold = null;
		for( int i = 0 ; i < mpSelect.length ; ++i ){
			mpSelect[i] = null ;
		}
		mpNumImg = SLImage.CreateImage(APP.mpRes().getData("font_k00.png"),4);
		mpGoldSub = null;
        for( int i = 0 ; i < mpGoldView.length ; ++i ){
        	mpGoldView[i] = null;
        }
	}
	
	// デストラクタ＠
	public void Relese(){
		endFukubiki();
        for( int i = 0 ; i < mpUI.length ; ++i ){
        	if( mpUI[i] != null ){
        		SLFunc.ObjRelease( mpUI[i] );
                mpUI[i] = null;
        	}
        }
        for( int i = 0 ; i < mpSelect.length ; ++i ){
        	if( mpSelect[i] != null ){
        		SLFunc.ObjRelease( mpSelect[i] );
        		mpSelect[i] = null;
        	}
        }
        for( int i = 0 ; i < mpRect.length ; ++i ){
        	if( mpRect[i] != null ){
                SLFunc.ObjRelease( mpRect[i] );
                mpRect[i] = null;
        	}
        }
        if( mpBackUi != null ){
        	SLFunc.ObjRelease( mpBackUi );
        	mpBackUi = null;
        }
        if( mpCharaBase != null ){
        	SLFunc.ObjRelease( mpCharaBase );
        	mpCharaBase = null;
        }
        if( mpSubUi !=null ){
        	SLFunc.ObjRelease( mpSubUi );
        	mpSubUi = null;
        }
        if( mpModoruUi !=null ){
        	SLFunc.ObjRelease( mpModoruUi );
        	mpModoruUi = null;
        }
        if( mpGoldUi !=null ){
        	SLFunc.ObjRelease( mpGoldUi );
        	mpGoldUi = null;
        }
        if( mpNumImg !=null ){
        	SLFunc.ObjRelease( mpNumImg );
        	mpNumImg = null;
        }
    }

	// もどるボタンのグレー表示切替＠
	public void backKeyGray( boolean bGray )
	{
		int cut = 1;
		if( mpModoruUi != null ){
			mpModoruUi.setTouchAction(!bGray);
			mpModoruUi.setGray(bGray);
			mpCancelView.setCutIndex(!bGray ? 0 : cut);
		}
	}

	// 金額入力の操作確認＠
	public void checkGoldMenu()
	{
		if( mpUI[4].getCtrlView().isTouchTrig() || mpUI[3].getCtrlView().isTouchTrig() ){
			app.sound.setSe(41,5);
		}
		int add = 0;
		int digit = 0;
		if( mpUI[0].getCtrlView().isSelectR() ){
			add = 1;
			digit = 0;
		}else if( mpUI[0].getCtrlView().isSelectL() ){
			add = -1;
			digit = 0;
		}else if( mpUI[1].getCtrlView().isSelectR() ){
			add = 1;
			digit = 1;
		}else if( mpUI[1].getCtrlView().isSelectL() ){
			add = -1;
			digit = 1;
		}
		// 桁の数字を0～9で循環させる＠
		if( add != 0 ){
			app.sound.setSe(41,5);
			index[digit] += add;
			if( index[digit] < 0 ){
				index[digit] = 9;
			}
			if( index[digit] > 9 ){
				index[digit] = 0;
			}
			mpGoldView[digit].getView().setCutIndex(index[digit]);
		}
		int gold = APP.mpPlayerData().gold;
		int azuke_gold = APP.mpPlayerData().azuke_gold;
		int rest = 99990000 - azuke_gold * 1000;
		int total = azuke_gold * 1000 + APP.mpPlayerData().gold;
		if( total >= 99000 ){
			total = 99000;
		}
		if( mpUI[4].getCtrlView().isSelect() ){
			if( proc[0] == 300 ){
				if( gold >= 1000 ){
					int azuke = azuke_gold * 100;
					int num = (azuke > gold ? gold
							: azuke + gold < 9999000 ? gold : 9999000 - azuke >= gold ? gold : 9999000 - azuke - gold) / 1000;
					index[0] = num / 10;
					index[1] = num % 10;
					mpGoldView[0].getView().setCutIndex(index[0]);
					mpGoldView[1].getView().setCutIndex(index[1]);
				}else{
					index[0] = 0;
					index[1] = 0;
					mpGoldView[0].getView().setCutIndex(index[0]);
					mpGoldView[1].getView().setCutIndex(index[1]);
				}
			}else{
				int num = SLMath.Min(total, azuke_gold * 1000) / 1000;
				index[0] = num / 10;
				index[1] = num % 10;
				mpGoldView[0].getView().setCutIndex(index[0]);
				mpGoldView[1].getView().setCutIndex(index[1]);
			}
		}
	}

	// LR確認＠
	public void checkLR()
	{
		if( mpBackUi.isSelectL() ){
			mpBackUi.setPage(mpBackUi.getPage()-1);
		}else if( mpBackUi.isSelectR() ){
			mpBackUi.setPage(mpBackUi.getPage()+1);
		}
	}
	
	// タッチ確認＠
	public void checkSelect()
	{
		int miSelectOld	= 0;
		boolean chkSelect = false;
		boolean chkActive = false;
		for( int i = 0 ; i < S_MAX_UI ; i++ ){
			if( ( mpUI[i] != null )&&(!mpUI[i].isGray())&&(mpUI[i].getCtrlView()!=null) ){
				if( mpUI[i].getCtrlView().isTouchTrig() ){		// タッチされた＠SE＠
					app.sound.setSe(41,5); 		// SE＠
				}
				if( mpUI[i].getCtrlView().isSelect() ){
					miSelectOld = i;
					miSelect = i;
					chkSelect = true;
					break;
				}
				if( (miOldActive != i)&&(mpUI[i].getCtrlView().isActive()) ){
					miOldActive = miActive;
					miSelectOld = i;
					miActive = i;
					chkActive = true;
					if( (shopno&0xf000)!=0x1000 && (shopno&0xf000)!=0 ){
						if( (shopno&0xf000)==0x2000
								&& ((proc[0]==700 && proc[1]==10) || (proc[0]==400 && proc[1]==210)) ){
							if( mpUI[i].getCtrlView().isEndAnim() ){
								mpUI[i].setTouchActive();
							}
							int saveActive = miActive;
							if( (proc[0]==700)&&(proc[1]==10) ){
								drawItemInfo(false,shopno,0);		// 情報表示
								drawCharaUi(true);
								miActive = saveActive;
								break;
							}
							if( (proc[0]==400)&&(proc[1]==210) ){
								miActive = APP.mpPlayerData().item[playerno[0]][miActive]&0xff;
								drawItemInfo(false,shopno,0);		// 情報表示
								miActive = saveActive;
							}
							break;
						}
						if( (shopno&0xf000)==0x6000 ){
							if( mpUI[i].getCtrlView().isEndAnim() ){
								mpUI[i].setTouchActive();
							}
							drawItemInfo(false,shopno,0);		// 情報表示
							break;
						}
						if( (shopno&0xf000)==0x6000 ){
							miActive = i;
							drawItemInfo(false,shopno,0);
							mpUI[i].setTouchActive();
						}
						break;
					}
					if( mpUI[i].getCtrlView().isEndAnim() ){
						mpUI[i].setTouchActive();
					}
					if(( miShopMode == 1 )&&(proc[0]==200)&&(proc[1]!=120)){
						drawItemInfo(false,shopno,0);		// 情報表示
						selectitem = tbl[i];
						drawCharaUi(true);
						break;
					}
					if( (miShopMode == 2)&&(proc[1]==300)){
						drawItemInfo(false,shopno,0);		// 情報表示
					}
					break;
				}
			}
		}
		// 選択したもの以外のタッチ状態を戻す＠
		if( chkSelect || chkActive ){
			for( int x = 0 ; x < S_MAX_UI ; x++ ){
				if( (mpUI[x] != null )&&(miSelectOld != x) ){
					mpUI[x].resetTouchStateAll(0);
				}
			}
			return;
		}
	}

	// 装備品か確認＠
	public boolean checkSoubi( int no )
	{
		int type = GameData.itemtbl[no].type;
		return (type & 1) != 0 || (type & 4) != 0 || (type & 2) != 0 || (type & 8) != 0 || (type & 0x10) != 0;
	}
	
	// 個別コントロールUI作成＠
	public CCtrlView createCtrlUi( int id, int ofs_w, float x, float y, float w, float h, String text,
            int add, boolean bTouchChild )
	{
		CCtrlView pUi = new CCtrlView();
		pUi.setParam(id,x,y,w,h,text,ofs_w);
		pUi.setAutoDelete(false);
		if( add==1 ){
			mpBackUi.addChild(pUi);
		}else if( add==2 ){
			mpBackUi.addScrollChild(pUi);
		}else if( add==3 ){
			APP.mpMessage().mpTextView.addChild(pUi);
		}
		if( bTouchChild ){
			pUi.setTouchActionChild(true);
		}
		return pUi;
	}

}
