package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

public class Shop extends SLObject
{
	// 変数定義
	public Dq2 app;
	public CUIView mpBackUi;							// バックUI
	public CUIView mpCharaBase;							// キャラ選択ベース
	public CCtrlView mpSubUi;							// サブUI
	/**
	 * Widget slots by role: low indices hold list rows (up to 66 in the withdrawal list, where
	 * slot i is item number i), i+10 the price label of row i, 67-69 the info bar and its two
	 * lines, 73 the recipient strip background and 76-78 one button per party member; drawGoldMenu
	 * and drawSave reuse the low slots for their own buttons and labels.
	 */
	public CCtrlView[] mpUI = new CCtrlView[80];
	/**
	 * Child widgets of each member's card, indexed by DATACHILD_NUM; setCharaGrayAll greys every
	 * non-null entry together with the card.
	 */
	public CCtrlView[][] mpDataChild = new CCtrlView[3][5];
	/**
	 * Portrait of each member's card in status mode; null in item mode.
	 */
	public CUIImageView[] mpDataImg = new CUIImageView[3];
	public CCtrlView[] mpSubText = new CCtrlView[2];
	public CCtrlView[] mpSelect = new CCtrlView[3];		// 選択ウィンドウ
	/**
	 * Only slot 0 is used: the white divider line across the info bar, recoloured by setGrayAll.
	 */
	public SLRectView[] mpRect = new SLRectView[10];
	public CCtrlView mpAzukeGold;						// 預かり金
	public CUIView mpModoruUi;							// もどるボタンUI
	public CUIView mpGoldUi;
	public CUIImageView[] mpGoldButton = new CUIImageView[4];
	/**
	 * Digit images of the amount screen: [0] and [1] show index[0] and index[1], and [2]-[5] are
	 * fixed images drawn after them.
	 */
	public CUIImageView[] mpGoldView = new CUIImageView[6];
	public CCtrlView mpGoldSub;
	public String mpGoldText;
	public SLView mpFukubikiClip;						// 福引クリップ
	/**
	 * Reel images: 0-2 show each reel's current symbol, 3-5 the next symbol that scrolls into the
	 * clip below it.
	 */
	public SLImageView[] mpFukubikiUi = new SLImageView[6];
	public CCtrlView[] mpCharaUi = new CCtrlView[3];
	public CCtrlView[][] mpSelectData = new CCtrlView[3][2];
	public CUIImageView[] mpSelectImg = new CUIImageView[3];
	public SLImageView mpCancelView;
	/**
	 * Digit sheet, loaded once in the constructor and cut 5 by 3 in drawGoldMenu; released in
	 * Relese.
	 */
	public SLImage mpNumImg;
	/**
	 * Reel symbol sheet, loaded by initFukubiki and released by endFukubiki.
	 */
	public SLImage mpMarkImage;
	public boolean flg = false;
	/**
	 * The top hex digit (shopno & 0xf000) picks the handler in sync, the low byte picks the stock
	 * row in shop_list or the mode in shopSave, and bits 8-11 pick the reward source in shopMax.
	 * miPlayerNum is the member whose card or inventory is in focus; miShopMode is 1 while buying
	 * and 2 while selling.
	 */
	public int shopno,miPlayerNum,miShopMode;		// 現在のショップ
	/**
	 * price holds the fee charged by the current step, saveno the file chosen in shopSave, tblcnt
	 * the count of valid entries placed in tbl; item_id and item_no are read by shopMax to find
	 * the exchanged item and the event flag to clear.
	 */
	public int price,item_id,saveno,item_no,tblcnt;
	/**
	 * miActive is the highlighted mpUI slot, miSelect the confirmed slot (-1 while nothing is
	 * confirmed), miOldActive the previous highlight that checkSelect compares against; selectitem
	 * receives the highlighted stock item while buying.
	 */
	public int selectitem,miActive,miSelect,miOldActive;
	public boolean golddraw = false;
	/**
	 * Open and redraw flags per window number, set by the handlers as screens change; shopMax
	 * shows labels while winflg[1] is true, and shopSave while winflg[0] is set without winflg[1].
	 */
	public boolean[] winflg = new boolean[5];
	public boolean[] windraw = new boolean[5];
	public boolean[] winflg2 = new boolean[2];
	public boolean[] windraw2 = new boolean[2];
	/**
	 * Scratch values whose meaning depends on the handler: the menu choice in id[0] and the chosen
	 * item or amount in id[1] for the shops; the three reel speeds in shopFukubiki; the page
	 * (id[3]) and layout values in shopPrologue and drawOpText.
	 */
	public int[] id = new int[5];
	/**
	 * Current item list: an entry of -1 or 0 is empty, otherwise the low byte is an item number
	 * and bit 0x100 is carried over from the inventory entry; the 74 places also hold shopSave's
	 * 59-value backup.
	 */
	public int tbl[] = new int [74];
	/**
	 * Inventory of the candidate recipient, refilled whenever the recipient changes.
	 */
	public int tbl2[] = new int [10];
	/**
	 * Digits of the gold amount (index[0] tens and index[1] units, counted in thousands of gold),
	 * or the three reel positions in shopFukubiki.
	 */
	public int index[] = new int[4];
	/**
	 * proc[0] is the handler's current screen and proc[1] the step within it; set() resets both to
	 * 0 at the start of a visit.
	 */
	public int proc[] = new int[2];
	/**
	 * playerno[0] is the party member the current step acts on.
	 */
	public int playerno[] = new int[2];
	/**
	 * Member numbers filled by Window.setPlayerTbl after unused places are set to -1; list and
	 * button positions are turned into members through this table.
	 */
	public int playertbl[] = new int[4];
	public static final int NO_SHOP = 0x0000;
	public static final String nullStr = "";
	public static final int SHOP_UI_MODE = 0;
	/**
	 * These constants match the literal mpUI indices used below: 67-69 the info bar, 73 the
	 * recipient strip, 76 the first member button.
	 */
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
	/**
	 * True while drawKainikita's buy/sell buttons are on screen.
	 */
	public boolean message_visible;

	/**
	 * Symbols of the three reels at each of 16 stops: row s, column r is the sprite cut (0-4)
	 * shown on reel r at stop s. A reel position p lies on stop (p / 1200) % 16, so positions run
	 * from 0 to 19199.
	 */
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
		// Every widget reference starts null so the release helpers and the null tests in the
		// drawing methods work from the first call; the digit sheet is the only resource created
		// here.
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
		// The reel views go first; then the list slots, choice buttons, divider, panels, back
		// button, gold box and digit sheet are released and nulled, so a repeated call finds
		// nothing left to release.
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
		// Cut 0 of the cancel image is shown while the button is enabled and cut 1 while it is
		// greyed; nothing happens until createModoruUi has built the button.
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
		// mpUI[3] is drawGoldMenu's confirm button and mpUI[4] its maximum button; here they only
		// play the cursor sound, and their actions follow below and in shopAzukari.
		if( mpUI[4].getCtrlView().isTouchTrig() || mpUI[3].getCtrlView().isTouchTrig() ){
			app.sound.setSe(41,5);
		}
		int add = 0;
		int digit = 0;
		// Swipes right or left on box mpUI[0] step the tens digit and on mpUI[1] the units digit;
		// the amount is (10 × index[0] + index[1]) thousand gold, so 00 to 99 covers 0 to 99,000.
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
			// Example: index[0] at 9 stepped right becomes 10 and wraps to 0; at 0 stepped left it
			// becomes -1 and wraps to 9.
			index[digit] += add;
			if( index[digit] < 0 ){
				index[digit] = 9;
			}
			if( index[digit] > 9 ){
				index[digit] = 0;
			}
			mpGoldView[digit].getView().setCutIndex(index[digit]);
		}
		// total is the gold across both pools, capped at 99,000, the largest amount the two digits
		// can express.
		int gold = APP.mpPlayerData().gold;
		int azuke_gold = APP.mpPlayerData().azuke_gold;
		int rest = 99990000 - azuke_gold * 1000;
		int total = azuke_gold * 1000 + APP.mpPlayerData().gold;
		if( total >= 99000 ){
			total = 99000;
		}
		// The maximum button fills the digits with a suggested amount: while depositing (proc[0]
		// 300) from held gold, otherwise from the deposited balance.
		if( mpUI[4].getCtrlView().isSelect() ){
			if( proc[0] == 300 ){
				if( gold >= 1000 ){
					int azuke = azuke_gold * 100;
					// Example: gold 5,400 and azuke_gold 3 give azuke 300; 300 is not above 5,400
					// and 300 + 5,400 is under 9,999,000, so num = 5,400 / 1,000 = 5 and the
					// digits become 0 and 5.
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
				// Example: azuke_gold 12 and gold 500 give total 12,500; min(12,500, 12,000) /
				// 1,000 = 12, so the digits become 1 and 2.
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
		// Flips mpBackUi's page with the swipe arrows without sound; updateScroll does the same
		// with a cursor sound and a page-text refresh.
		if( mpBackUi.isSelectL() ){
			mpBackUi.setPage(mpBackUi.getPage()-1);
		}else if( mpBackUi.isSelectR() ){
			mpBackUi.setPage(mpBackUi.getPage()+1);
		}
	}
	
	// タッチ確認＠
	public void checkSelect()
	{
		// Finds the first enabled mpUI slot, in index order, that is confirmed (stored in
		// miSelect) or has newly become highlighted (stored in miActive), and refreshes the info
		// bar or party cards for a highlight according to shop type and step. Each path inside the
		// loop breaks, so at most one slot is handled per call.
		int miSelectOld	= 0;
		boolean chkSelect = false;
		boolean chkActive = false;
		for( int i = 0 ; i < S_MAX_UI ; i++ ){
			// Null, greyed and view-less slots are skipped, so a greyed list cannot be picked.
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
				// A highlight counts only when it lands on a slot other than miOldActive;
				// miOldActive then takes the previous miActive.
				if( (miOldActive != i)&&(mpUI[i].getCtrlView().isActive()) ){
					miOldActive = miActive;
					miSelectOld = i;
					miActive = i;
					chkActive = true;
					// Handlers other than the two item shops (0x0000 and 0x1000).
					if( (shopno&0xf000)!=0x1000 && (shopno&0xf000)!=0 ){
						// Deposit counter: a highlight refreshes the info bar only in the
						// withdrawal list (700/10) and the deposit list (400/210).
						if( (shopno&0xf000)==0x2000
								&& ((proc[0]==700 && proc[1]==10) || (proc[0]==400 && proc[1]==210)) ){
							if( mpUI[i].getCtrlView().isEndAnim() ){
								mpUI[i].setTouchActive();
							}
							// For this counter drawItemInfo takes the item straight from miActive.
							// In the withdrawal list the slot index already is the item number; in
							// the deposit list miActive is swapped for the slot's item number for
							// the call. Both cases restore miActive afterwards.
							int saveActive = miActive;
							if( (proc[0]==700)&&(proc[1]==10) ){
								drawItemInfo(false,shopno,0);		// 情報表示
								// drawCharaUi(true) rebuilds the cards in item mode, comparing the
								// highlighted item for each member.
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
						// Exchange screen (0x6000): any new highlight refreshes the info bar.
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
					// Item shops: the row turns active once its touch animation has ended.
					if( mpUI[i].getCtrlView().isEndAnim() ){
						mpUI[i].setTouchActive();
					}
					// While buying, before the recipient step (120), a new highlight shows the
					// item and rebuilds the cards with equipment comparisons for it.
					if(( miShopMode == 1 )&&(proc[0]==200)&&(proc[1]!=120)){
						drawItemInfo(false,shopno,0);		// 情報表示
						selectitem = tbl[i];
						drawCharaUi(true);
						break;
					}
					// While selling in the item list (step 300) only the info bar is refreshed.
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
		// Any bit among the low five type bits (0x1f) marks equipment; createDataUi reads bit 0x01
		// as the attack comparison (kougeki, tikara) and bits 0x02-0x08 as the defence comparison
		// (syubi, minomamori).
		int type = GameData.itemtbl[no].type;
		return (type & 1) != 0 || (type & 4) != 0 || (type & 2) != 0 || (type & 8) != 0 || (type & 0x10) != 0;
	}
	
	// 個別コントロールUI作成＠
	public CCtrlView createCtrlUi( int id, int ofs_w, float x, float y, float w, float h, String text,
            int add, boolean bTouchChild )
	{
		// add picks the parent: 1 mpBackUi, 2 mpBackUi's scrolling layer used for paged lists, 3
		// the message text view; any other value leaves the widget unparented for the caller to
		// attach. Auto-delete is turned off, and this class releases these widgets through
		// SLFunc.ObjRelease. bTouchChild makes the widget's children accept touches.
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

	
	// ステータスUI作成
	public CCtrlView createDataUi( int index, int posNo, boolean itemFlag ) {
		// Rebuilds member index's card at layout slot posNo, stores it in mpCharaUi[index] and
		// attaches it to mpCharaBase. Without itemFlag it shows name, portrait, HP, MP and level;
		// with itemFlag it shows the name and whether the member holds or can equip the item under
		// miActive, plus, for wearable equipment, the current and resulting attack or defence.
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

		// The previous card's child references are dropped because that card was just released.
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

		// Status mode: the card of the member being served (miPlayerNum) is frameless and
		// untouchable, and SetSubFrame marks it on mpBackUi; the other cards are framed and their
		// children touchable.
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

		// In status mode the name sits 5 pixels higher to make room for the HP, MP and Lv rows at
		// y 21, 34 and 47.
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

			// ctr is the item being compared: the low byte of the highlighted stock row, or at the
			// deposit counter the slot index itself, since slot i of the withdrawal list is item
			// i.
			int ctr = tbl[miActive] & 0xff;

			if ((shopno & 0xf000) == 0x2000 ) {
				// At the deposit counter tbl2 is refilled with this member's inventory.
				Window.setItemTbl( index, tbl2, 0 , app);
				ctr = miActive;
			}

			// アイテムの場合
			boolean check = false;

			if( !itemFlag ){
				charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2 , 25,
						0, 0, "HP:",  charaColor | 1 );
			} else {
				// Equipment this member can wear produces teq (the current value) and seq (the
				// value with this item).
				if (checkSoubi(ctr)) {
					if ( player_data.checkEquipSoubiItem( index, ctr) ) {
						check = true;
						boolean draw = true;
						boolean sub = true;
						int count = 0;

						// Attack item: the label is text 14, teq is the current kougeki and seq is
						// tikara plus the item's addval, capped at 0xff; e.g. tikara 120 with
						// addval 40 gives 160.
						if ((GameData.itemtbl[ctr].type & 1 ) != 0) {
							charaItemUi.setParam( 1, charaParentUi.getCtrlView().getSize().x/2, 25,
									0, 0, APP.gamedata().getTextEx(14),  charaColor | 1 );
							// When the item already sits in slot 0, sub is false and only the
							// resulting value is shown.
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
							// seq adds minomamori, the addval of the items worn in the other two
							// armour slots, and this item's addval, so the new item replaces the
							// one in its own slot. Example: no 2, minomamori 20, slot 1 addval 8,
							// slot 3 addval 5 and item addval 12 give 45.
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
						// Not yet worn: eq[0] shows teq left of centre and eq[1] shows seq right
						// of it; already worn: only seq, with a different style.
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

			// Comparison labels that were never added to the card are released here.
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

			// Without a comparison only the name and item text remain, so slots 2 and 3 are
			// cleared; slot 4 and the portrait are not used in item mode.
			if( check == false ) {
				mpDataChild[index][2] = null;
				mpDataChild[index][3] = null;
			}
			mpDataChild[index][4] = null;
			mpDataImg[index] = null;

			// 選択時アニメ用
			mpCharaBase.addChild( charaParentUi );

		}
		// Stored so the next rebuild of this member's card releases this one first.
		mpCharaUi[index] = charaParentUi;
		return charaParentUi;
	}
	
	// もどるボタン作成
	public void createModoruUi(){
		// Back button in the bottom-right corner of the 320-wide screen, with the cancel image
		// centred on it; backKeyGray switches that image between cuts 0 and 1.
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
		// Builds a member picker above the message window: container mpUI[4] holds one button per
		// present member in mpUI[j], two per row, each with name, HP over max HP and portrait.
		// Cards of members other than miPlayerNum are greyed. shopKyokai reads the chosen button
		// index from miSelect and maps it through playertbl.
		float	width = APP.v().MAINUI_W;
		float	height = APP.v().BATTLE_CMD_H2;
		int i,j;

		// Paging is turned off for the picker.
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

			// The HP line joins current and maximum HP, each formatted to width 3.
			String str2 = "HP " + R2AddFunc.format( APP.mpPlayerData().hp[i], 3 );
			str2 += "/";
			str2 += R2AddFunc.format( APP.mpPlayerData().maxhp[i], 3 );

			int charaColor = app.mpCommand.getCharaColor( i, false );
			int charaColorSel = app.mpCommand.getCharaColor( i, true );

			String name = APP.mpPlayerData().name[i];

			int x = (int)((APP.v().BACK_W/2) - (width/2));
			int	y = (int)(20 + (20 + (20 + height) * j) - 8);

			// Two columns: j % 2 picks the column and j / 2 the row, 40 pixels apart; e.g. j = 2
			// gives (17, 53).
			SLVec2 pos = new SLVec2( 17 + (15 + width) * (j%2), (j/2)*40 + 13 );

			if( mpUI[j] != null ){
				SLFunc.ObjRelease( mpUI[j] );
				mpUI[j] = null;
			}
			// Button j's slot index is what checkSelect reports as miSelect.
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
		// With all set the view is attached to mpBackUi, so mpBackUi must exist first; otherwise
		// the caller attaches or registers it.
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
		// Releases all 80 slots, including the info bar at 67-69 and the recipient strip at 73 and
		// 76-78; mpSelect, mpCharaUi and the panels are left alone.
		for(int i = 0; i < 80; i++){
			if( mpUI[i] != null ){
				SLFunc.ObjRelease( mpUI[i] );
				mpUI[i] = null;
			}
		}
	}
	
	
	public void draw() {
		
	}
	
	/**
	 * Deposit/withdraw choice: mpSelect[0] (getShopStr 3) leads shopAzukari to id[0] 0 and
	 * mpSelect[1] (getShopStr 4) to id[0] 1. Both are 100 wide, at x 40 and 180, 110 pixels below
	 * the message view's y.
	 */
	public void drawAzukeru() {
		// ウィンドウの位置を取得
		float y = APP.mpMessage().mpTextView.getPos().y;

		// Earlier choice buttons are released before the pair is recreated.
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
		// Lists playerno[0]'s inventory for depositing, or the no-items message when the first
		// inventory slot is empty. Row i uses mpUI[i]; rows 0-4 form page one and rows 5-9 sit one
		// page width (BACK_W) to the right.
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

		// The code treats an empty first slot as an empty inventory.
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

				// Example: i = 7 lands on the second page, row 2 counted from 0: x = centre -
				// width/2 + BACK_W, y = 2 × (height + 5) + 15.
				pos[i].set(x - (width / 2) + (i <= 4 ? 0 : APP.v().BACK_W), (i >= 5 ? i - 5 : i) * (height + 5) + 15);
				alphaStatus[i] = 0;
				str[i] = "";
				int str_index = APP.mpPlayerData().item[playerno[0]][i];

				if (str_index > 0) {
					// Entries with bit 0x100 pass style 16 to their row.
					if ((str_index & 0x100) != 0) {
						alphaStatus[i] = 16;
					}
					// From 67 up only the low byte is used for the name lookup.
					if( str_index >= 67 ){
						str_index &= 0xff;
					}
					str[i] = APP.mpData().getMessageData( 7, str_index, 0 );

					// メニューアイテムUI作成
					mpUI[i] = this.createCtrlUi( alpha[i], alphaStatus[i], pos[i].x, pos[i].y, width, height, str[i], 2, true );
					status_flg[i] = true;
					// Only the first listed item (index still 0) is made active, and the info bar
					// shows it through miActive set to its item number.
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
			// More than five items need the second page; otherwise page 1 is shown alone.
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
		// Passes straight to Window.drawItemList with window number 38 and member playerno[0].
		Window.drawItemList(38, 0, playerno[0], str, draw);
	}
    
	public void drawDougunai(){
		// Shows text 159 with the current member's name substituted, wrapped to 200 pixels, as the
		// only widget in the middle of mpBackUi; the other no-items paths prepare the text with
		// the same four steps.
		String msg, orgMsg;
		APP.mpMessage().setValueName( APP.mpPlayerData().nameStr[ miPlayerNum ], 2 );
		msg = APP.gamedata().getTextEx( 159 );
		orgMsg = APP.mpMessage().getIfMessage( msg );
		
		orgMsg = APP.mpMessage().getValueMessage( orgMsg );
		
		msg = Main_Function.getConvLFString(orgMsg, APP.DefaultFont(), 200.0f);
		
		deleteUiAll();
		mpUI[0] = new CCtrlView();
		mpUI[0].setParam(
		         1, mpBackUi.getSize().x/2,
		         mpBackUi.getSize().y/2,
		         280.0f,
		         90.0f,
		         msg,
		         1
		         );
		mpBackUi.addChild(mpUI[0]);
	}
	
	public void drawHikidasiItem(){
		// Lists deposited items for withdrawal: azuke_item[i] holds the count of item i for 1-66,
		// and each item with a positive count gets mpUI[i], so the slot index checkSelect reports
		// is the item number. Rows fill pages of five, and the count is drawn at each row's right
		// edge.
		String[] itemName = new String[67];
	    boolean[] createUi = new boolean[67];
	    int[] uiType = new int[67],
          	  subType = new int[67];
	    SLVec2[] itemPos = new SLVec2[67];
	    SLVec2 itemLPos = new SLVec2();
	    int	cnt = 0;
	    float bw = APP.v().BACK_W/2;
	    float mw = APP.v().MAINUI_W;
	    float mh = APP.v().BATTLE_CMD_H;
	    hideTextView();
	    deleteUiAll();
	    mpBackUi.setSize(
	            APP.v().BACK_W,
	            APP.v().BACK_H2
	    );

	    for(int i=1;i<67;i++){
	        uiType[i] = 8;
	        subType[i] = 0;
	        itemPos[i] = new SLVec2();
	        itemPos[i].set(0,0);
	        // cnt is the number of rows already placed: page cnt / 5 shifts x by BACK_W and cnt %
	        // 5 picks the row; e.g. the seventh item (cnt 6) goes on the second page, second row.
	        itemPos[i].set(bw-mw/2+(int)(APP.v().BACK_W*(cnt/5)),15+(5+mh)*(cnt%5));

	        int it = APP.mpPlayerData().azuke_item[i];
	        if(it> 0){
	            itemName[i] = APP.mpData().getMessageData( 7,i,0 );
	            if(mpUI[i] != null){
	                SLFunc.ObjRelease( mpUI[i] );
	                mpUI[i] = null;
	            }

	            mpUI[i] = createCtrlUi(
	                    (miShopMode > 0x01)?uiType[i] : uiType[i],
	                    (miShopMode > 0x01)?subType[i] : subType[i],
	                    itemPos[i].x,
	                    itemPos[i].y,
	                    mw,
	                    mh,
	                    itemName[i],
	                    2,
				        true // アクティブアイテムか
	            );

	            createUi[i] = true;
	       
	            // The deposited count is drawn as a small label inside the row.
	            String t = String.format("%d",it);
	            CCtrlView tmpUi = new CCtrlView();
	            tmpUi.setParam(
	                    1,
	                    mw-1,
	                    mh-12,
	                    0.0f,
	                    0.0f,
	                    t,
	                    2
	            );
	            tmpUi.setFontSize(10.0f); 
	            mpUI[i].addChildSub(tmpUi);

	            // The first item listed becomes active; miOldActive is set equal so checkSelect
	            // does not treat it as a new highlight.
	            if(cnt== 0){
	                if(mpUI[i].getCtrlView() != null){
	                   if(mpUI[i].getCtrlView().isEndAnim() == true)
	                    {
	                        mpUI[i].setTouchActive();
	                    }
	                }
	                miActive = i;
	                miOldActive = miActive;
	                drawItemInfo(false,shopno,0);
	            }

	            cnt++;
	        }
	    }

	    if(cnt>5){
	        // Pages are cnt / 5 rounded up by adding 0.9 before truncating: 11 items give
	        // (int)(2.2 + 0.9) = 3, and 10 items give 2.
	        mpBackUi.setPageMax((int)( (float)cnt/5.0f + 0.9f),0.0f,0);
	        mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
	    }else{
	    	// Five or fewer items: a single page, page 1 shown and the arrows removed.
	    	mpBackUi.setPageMax(0, 1.0f);
	    	mpBackUi.setPage(1);
	        mpBackUi.deleteLRButton();
	    }
	    miSelect = -1;

	    mpBackUi.visible();

	    updateConnectView();
	}

	public void drawItemBuy(boolean init){
		// Shows up to six entries of tbl with prices, then makes the first row active, shows its
		// info bar and rebuilds the party cards in item mode. Row i uses mpUI[i] and its price
		// label mpUI[i + 10].
		String[] itemName = new String[6];
	    String[] itemPriceStr = new String[6];
	    int[] item = new int[6];
	    int	cnt = 0;
	    float mw = APP.v().MAINUI_W;
	    float mh = APP.v().BATTLE_CMD_H;
	    SLVec2[] itemPos = new SLVec2[6];
	    int[] valFlg = new int[6];
	    for(int i=0;i<6;i++){ 
	        item[i] =  tbl[i];
	        itemName[i] = "";       
	        itemPos[i] = new SLVec2();
	        itemPos[i].set(0,0);

	        boolean	dont_sale_multiple = false;
	        if(item[i] >0){                                         //アイテムリストデータが存在するので

	            if(mpUI[i] != null){
	                SLFunc.ObjRelease( mpUI[i] );
	                mpUI[i] = null;
	            }           
	            // Only the low byte is the item number.
	            item[i] = item[i] & 0xff;
	            // Row i at x 20, plus one page width from i = 5, and y = (i % 5) × (mh + 5) + 15.
	            itemPos[i].set( 20 + ((i<=4)?(0):APP.v().BACK_W),(mh+5)*((i>=5)?(i-5):(i))+15);            
	            itemName[i] =  APP.mpData().getMessageData( 7,item[i],0 );
	            
	            // Item 51 shows text 3 instead of its name, and its price label is hidden below.
	            if (item[i] == 51)
	            {            	
	            	itemName[i] = APP.gamedata().getTextEx( 3 );
	            	dont_sale_multiple = true;
	            }
	                        
	            mpUI[i] = createCtrlUi(
	                    (miShopMode > 0x01)?8 : 8,
	                    (miShopMode > 0x01)?0 : 0,
	                    itemPos[i].x,
	                    itemPos[i].y,
	                    mw,
	                    mh,
	                    itemName[i],
	                    2,
				        true // アクティブアイテムか
	            );

	            // In buy mode the price shown is buyval, but only when sellval is positive;
	            // otherwise, and in sell mode when sellval is 0, text 145 is shown and valFlg
	            // stays 0.
	            switch(miShopMode){
	                case 1:
	                {                   
	                    int buy = GameData.itemtbl[item[i]].sellval*2;
	                    if(buy > 0)
	                    {
	                        itemPriceStr[i] = String.format("%dG",GameData.itemtbl[item[i]].buyval);
	                        valFlg[i] = 16777216;
	                    }else
	                    {
	                        itemPriceStr[i] = APP.gamedata().getTextEx( 145 );
	                        valFlg[i] = 0;
	                    }
	                        
	                }
	                break;
	                case 2:
	                {
	                    int sell = GameData.itemtbl[item[i]].sellval;
	                    if(sell > 0){
		                    itemPriceStr[i] = String.format("%dG",sell);
		                    valFlg[i] = 16777216;
	                    }else
	                    {
	                    	itemPriceStr[i] = APP.gamedata().getTextEx( 145 );
	                        valFlg[i] = 0;
	                    }

	                    break;
	                }

	                default:

	                break;
	            }
	            
	            if(mpUI[i+10] != null){                                 //アイテム値段処理
	                SLFunc.ObjRelease( mpUI[i+10] );
	                mpUI[i+10] = null;
	            }           

	            
                // Rows without a price get the text vertically centred (mh / 2) with extra style
                // bits; priced rows sit 8 pixels down.
                if(valFlg[i] == 0){
                    mpUI[i+10] = createCtrlUi(
                            1,
                            valFlg[i] | 2 | 8,
                            itemPos[i].x+mw+54,
                            itemPos[i].y+mh/2,
                            0.0f,
                            0.0f,
                            itemPriceStr[i],
                            2,
                            false
                    );          
                }else{
			        mpUI[i+10] = createCtrlUi(
				        1,
                        valFlg[i] | 2,
                        itemPos[i].x+mw+54,
                        itemPos[i].y+8,
                        0.0f,
                        0.0f,
                        itemPriceStr[i],
                        2,
                        false
			        );
                }

	            if(dont_sale_multiple)
	            {
	            	mpUI[i+10].hide();
	            }	                	                
	            cnt++;
	        }
	    }
	    // A sixth stock row overflows to a second page.
	    if(cnt >5){
	    	mpBackUi.setPageMax(2,0.0f,0);
	    	mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
	    }
	    else
	    {
	    	mpBackUi.setPageMax(1, 0.0f, 0);
	    }
	    // The first row is made active; every shop_list row starts with a positive item, so
	    // mpUI[0] exists here.
	    miActive = 0;

	    if(mpUI[miActive].getCtrlView().isEndAnim() == true)
	    {
	        mpUI[miActive].setTouchActive();        
	    }

	    drawItemInfo(false,0,0);
	    mpCharaBase.visible();
	    // The cards in item mode compare the highlighted stock item for each member.
	    drawCharaUi(true);

	    mpBackUi.visible();
	    mpBackUi.setGray(false);
	    mpBackUi.setTouchActionChild(true);
	    
	    updateConnectView();
	}

    /**
	 * アイテム情報を描画
	 */
	public void
	drawItemInfo(boolean init, int shopin, int item_no)
	{
		// Rebuilds the info bar mpUI[67] above mpBackUi with the active item's description
		// (message group 9) on the first line and text 153 or 154 on the second, chosen by type
		// bit 0x80, split by a white line in mpRect[0].
		String text = APP.gamedata().getTextEx( 153 );
		String bougutext = APP.gamedata().getTextEx( 154 );
		
		int actItem = 1;
		// Item lookup: the deposit counter (0x2000) uses miActive itself; the other handlers
		// besides the item shops read slot miActive of playerno[0]'s inventory; the item shops
		// (0x0000, 0x1000) read tbl[miActive].
		if( ( shopno & 0xf000 ) != 0  && ( shopno & 0xf000 ) != 4096 ){
        	if( ( shopno & 0xf000 )  == 8192){
        		actItem = miActive;
        	}
        	else{
        		actItem = APP.mpPlayerData().item[ playerno[ 0 ] ][ miActive ] & 0xff;
        	}
		}else{
			actItem = tbl[ miActive ] & 0xff;
        }
    	
    	// Values of 67 or more keep only their low byte.
    	if(actItem >= 67)
    	{
    		actItem &= 0x000000ff;  //表示は制限する
    	}
		
		String info = APP.mpData().getMessageData( 9 , actItem, 0);
		
		deleteCtrlUi( 67 );
		// The bar is 320 wide and 50 high, and its bottom lies 3 pixels below mpBackUi's top edge.
		mpUI[ 67 ] = createCtrlUi( 14,0,0,
				                   3 + (mpBackUi.getPos().y - 50) ,
				                   320,
						           50,
						           "",0,false);
		
		APP.S_registView(  0, mpUI[67] );
        
        deleteCtrlUi( 68 );
        deleteCtrlUi( 69 );

        mpUI[ 68 ] = createCtrlUi( 1,0,
		                        8,
				                7,
                                0.0f,0.0f,
                                info,
                                0,false);
        mpUI[68].setAutoDelete(false);

        if((GameData.itemtbl[ 	actItem ].type & 0x80)!=0){  
        	mpUI[ 69 ] = createCtrlUi( 1,0, 
	                           8,
				               28,
				               0.0f,0.0f,
			                   text,
                               0,false);
        }else
        {
        	mpUI[ 69 ] = createCtrlUi( 1,0, 
    	                           8,
    				               28,
    				               0.0f,0.0f,
    			                   bougutext,
    			                   0,false);
        }
        mpUI[ 69 ].setAutoDelete(false);
         
		mpUI[67].addChildSub( mpUI[68] );
		mpUI[67].addChildSub( mpUI[69] );
		
		//非表示
		if( actItem == 51 && (shopno & 0xf000) == 4096 &&  miShopMode == 1  )
		{
			mpUI[68].hide();
			mpUI[69].hide();
		}
		
		if( mpRect[0] != null ){
			SLFunc.ObjRelease(  mpRect[0] );
			mpRect[0] = null;
		}
        // The divider runs across the middle of the bar.
        mpRect[0] = new SLRectView(
        		0,
        		mpUI[ 67 ].getCtrlView().getSize().y /2 -1,
                mpUI[ 67 ].getCtrlView().getSize().x - 2,
                2,
                SLColor.RGB( 255,255,255 ));
        mpRect[0].setAutoDelete(false);
        mpUI[ 67 ].addChildSub( mpRect[0] );
                
		// Ungreying also re-enables the back button and the list's children.
		setGrayAll( false );

		updateConnectView();

		mpUI[ 67 ].setTouchActionChild( false );
	}
	
	public void drawFukubikiReel(){
		// A reel position p splits into stop (p / 1200) % 16 and a scroll of (p % 1200) / 100 × 2
		// pixels, 0-22. Example: p = 2,650 gives stop 2 and (250 / 100) × 2 = 4, so the stop-2
		// symbol is drawn 4 pixels up and the stop-3 symbol 20 pixels below the top of the
		// 24-pixel clip.
		int index1, index2, index3;
		mpFukubikiClip.visible();
       for(int i=0;i<3;i++){
           index1 = index[i]/1200%16;
           index2 = (int)((index[i]%1200)/100*2f);
           
           mpFukubikiUi[i].setCutIndex(FukubitiReelTbl[index1][i]);
           mpFukubikiUi[i].setPos(i*36,
                   -index2);   
           mpFukubikiUi[i].visible();
           
           // Only while a reel is between stops is the next symbol drawn 24 pixels lower in image
           // i + 3; on a stop that image is hidden.
           if(index2 != 0){
               index3 = (index1+1)%16;
               mpFukubikiUi[i+3].setCutIndex(FukubitiReelTbl[index3][i]);
               mpFukubikiUi[i+3].setPos(i*36,
                       -index2+24);
               mpFukubikiUi[i+3].visible();           
           }else{
               mpFukubikiUi[i+3].hide();
           }
       }
      APP.mpMessage().drawflg = true;
	}

  	public void drawGoldMenu(){

		// Builds the amount screen: digit boxes mpUI[0] and mpUI[1] showing index[0] and index[1],
		// a row of four fixed images in mpUI[2], confirm mpUI[3] and maximum mpUI[4], all inside
		// the 170-high panel mpUI[5] above the message window, plus box mpAzukeGold with the
		// deposited balance. mpGoldUi must already exist, since the balance box is placed and
		// sized from it.
		deleteUiAll();

		if(mpAzukeGold != null){
			SLFunc.ObjRelease( mpAzukeGold );
			mpAzukeGold = null;
		}
	        
		for(int i=0;i<mpGoldView.length;i++){
			// Each digit view cuts mpNumImg into a 5 by 3 grid; checkGoldMenu sets the cut index
			// to the digit value.
			mpGoldView[i] = new CUIImageView(new SLImageView(mpNumImg));
			mpGoldView[i].getView().setCutDataIndex(5, 3, 0);
		}

		mpUI[0] = createCtrlUi(12, 0,
				 				30,50, 40, 40, "", 0, false);
		  mpUI[0].getCtrlView().setTouchAction(false);
		// The digit is centred in its 40-pixel box using one cell's size (sheet width / 5, height
		// / 3).
		mpGoldView[0].setPos(mpUI[0].getCtrlView().getSize().x / 2 - mpNumImg.getWidth()/5/2,
				mpUI[0].getCtrlView().getSize().x/ 2 - mpNumImg.getHeight()/3/2-1);
		mpUI[0].addChildSub(mpGoldView[0]);
		
		mpUI[1] = createCtrlUi(12, 0,
	  			70,50, 40,40, "", 0, false);
		mpUI[1].getCtrlView().setTouchAction(false);
		mpGoldView[1].setPos(mpUI[1].getCtrlView().getSize().x / 2 - mpNumImg.getWidth()/5/2,
				mpUI[1].getCtrlView().getSize().y/ 2 - mpNumImg.getHeight()/3/2-1);
		mpUI[1].addChildSub(mpGoldView[1]);		
		
		mpUI[2] = createCtrlUi(1, 0,
				100,54, 40, 40, "",0, false);
		mpUI[2].setFontSize(30.0f);
		
		// The fixed images start at x 15, 30 pixels apart; the last uses an explicit 25 by 28 area
		// at (0, 54) of the sheet.
		for(int k=2;k<6;k++){
			int num = k-2;
			mpGoldView[k].setPos(num*30+15,2);
			if(k==5){
		        mpGoldView[k].getView().setCutData(
		                0.0f,
		                54.0f,
		                25.0f,
		                28.0f );
			}
			mpUI[2].addChildSub(mpGoldView[k]);
		}
		
		mpUI[5] = createCtrlUi(14,0,
				0,
				APP.mpMessage().mpTextView.getPos().y - 170,
				320,
				170,
				"",0,false);
		mpUI[5].setTouchActionChild(true);
		mpUI[5].getCtrlView().setTouchAction(false);
		APP.S_registView( 1,mpUI[5]);
		
		float w = APP.v().BACK_VIEW_W;
		mpUI[3] = createCtrlUi(2,0,
		                       320 - w - 10,
		                       mpUI[5].getCtrlView().getSize().y-APP.v().BACK_VIEW_H-10,
		                       w,
				               APP.v().BACK_VIEW_H,
				               getShopStr(21),
				               0,
				               true);
		mpUI[3].setTouchActionChild(true);
		
		mpUI[4] = createCtrlUi( 2,0,mpUI[3].getPos().x-10-50,mpUI[3].getPos().y,50,mpUI[3].getCtrlView().getSize().y, APP.gamedata().getTextEx( 121 ), 0 ,true);
		mpUI[4].setTouchActionChild(true);
		
		// mpUI[0]-[4] were created unparented (add 0) and now all go into the panel.
		for(int i=0;i<5;i++){
			mpUI[ 5 ]. addChildSub( mpUI[ i ] );
		}
		
		// The balance box sits right of centre just above the panel, as tall as mpGoldUi.
		mpAzukeGold = createCtrlUi(14,0,
				160,
				mpUI[5].getPos().y - mpGoldUi.getSize().y+3,
				160,
				mpGoldUi.getSize().y,
				"",
				0,false );

		mpUI[6] = createCtrlUi(1,0,10,8,0,0,getShopStr(10),0,false);
		
		// azuke_gold counts thousands, so a balance of 12 is shown as 12000G.
		mpUI[7] = createCtrlUi(1,2,
				mpAzukeGold.getCtrlView().getSize().x - 10,
				8,
				0,0,
				String.format("%dG",APP.mpPlayerData().azuke_gold * 1000),
				0,false);
		
		mpAzukeGold.addChildSub( mpUI[ 6 ] );
		mpAzukeGold.addChildSub( mpUI[ 7 ] );

		APP.S_registView( 0,mpAzukeGold );
		
		// The box is linked to the panel for touch navigation before both are updated.
		mpAzukeGold.getCtrlView().connectView(true,mpUI[5].getCtrlView());
		mpAzukeGold.getCtrlView().connectViewUpdate();

		mpUI[5].getCtrlView().connectViewUpdate();
	}

	public void
	drawBuyChara()
	{
		// Builds the recipient picker: the upper list shows member playerno[0]'s inventory as
		// untouchable rows 21 pixels apart, and strip mpUI[73] holds a button per present member
		// in mpUI[76 + member]. Highlighting one sets miActive to 76 + member, which the callers
		// turn back into playerno[0]. miPlayerNum is reset to 0.
		miPlayerNum = 0;

		String[] playerName = new String[10];
		String[] status = new String[10];
		String[] applyName = new String[10];
		SLVec2[] itemPos = new SLVec2[10];
		int[] uiFlg = new int[10];
		int num =0;             //登録キャラクタ数のカウントのに仕様

		float mw = APP.v().MAINUI_W;

		deleteUiAll();
		
		hideTextView();
		// The bar above shows item id[1], set by the caller's selection.
		drawItemInfo2(false );    
		mpBackUi.setPage(0);
		
		for(int i=0;i<10;i++){
			playerName[i] = "";
			status[i] = "";
			applyName[i] = "";
			itemPos[i] = new SLVec2();
			itemPos[i].set(0,0);
			uiFlg[i] = 0;
		}

		int it = 0;

		boolean flaggg = false;  //テンプ 

		for(int i=0;i<10;i++){
            it = APP.mpPlayerData().item[playerno[0]][i];
            if(it > 0){
                // Entries with bit 0x100 get a row with style 16 (flaggg set); the others get a
                // plain row below.
                if((it & 0x00000100) != 0){
                     int ap = it & 0x000000ff;
                     applyName[i] = APP.mpData().getMessageData( 7,ap,0 );
                     playerName[i] = APP.mpData().getMessageData( 7,ap,0 );
                     // Row y = (i % 5) × 21 + 11, with the second page offset by BACK_W.
                     itemPos[i].set(APP.v().BACK_W/2-mw/2+((i<=4)?(0):APP.v().BACK_W),(i>=5?i-5:i)*21.0f+11);
                     uiFlg[i] = 16;

                     mpUI[i] = createCtrlUi(
                    		 				1,
                                             16,
                                             itemPos[i].x,
                                             itemPos[i].y,
                                             mw,
                                             16,
                                             applyName[i],2,
									         false); // アクティブアイテムでない
                     flaggg = true;

                 }else
                 {
                     applyName[i] = APP.mpData().getMessageData( 7,it&0x000000ff,0 );
                 }
                playerName[i] = applyName[i] + status[i];
                
                if(!flaggg){
 
	                itemPos[i].set(APP.v().BACK_W/2-mw/2+((i<=4)?(0):APP.v().BACK_W),(i>=5?i-5:i)*21.0f+11);
	                
                    applyName[i] = playerName[i];

                    uiFlg[i] = 0;
                    mpUI[i] = createCtrlUi(
                                                        1,
                                                        0,
                                                        itemPos[i].x,
                                                        itemPos[i].y,
                                                        mw,
                                                        16,
                                                        applyName[i],2,
													    false); // アクティブアイテムでない
                }
                flaggg = false;

                num++;
            }
		}
		 // Six or more entries need a second page, and the page text moves 17 pixels above the
		 // list's bottom.
		 if(num >=6){
		    	mpBackUi.setPageMax(2,0.0f,0);
		    	mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, mpBackUi.getSize().y - 17);
		    }
		    else
		    {
				mpBackUi.setPageMax(1, 0.0f, 0);
		    }
		
		// Three 60-wide buttons with 4-pixel gaps span 3 × 64 - 4 = 188 pixels, centred by
		// charaleft = (BACK_W - 188) / 2.
		final float charawidth = 60;
		final float characell = charawidth+4;
		final float total = characell*3-4;
		final float charaleft = (APP.v().BACK_W - total) / 2;
		// cy, 70 above mpBackUi's bottom, is where the strip starts and is passed as the clip
		// offset.
		float cy = mpBackUi.getSize().y - 70;

		// The page arrows are created while the Y offset is -70, with the page text raised by 70
		// as well; the offset goes back to 0 afterwards.
		mpBackUi.setOffsetY(-70);
		mpBackUi.setClipOfs( 0,cy);
		mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y-70);
		if(mpBackUi.getPageMax()>1)
		{
			mpBackUi.createLRButton( 0 );
		}
		
		mpBackUi.setOffsetY(0);
		
		mpUI[ 73 ] = createCtrlUi( 3,
				0,
				0,
				cy,
				APP.v().BACK_W,
                APP.v().DATAUI_H,
                "", 0,false);
		mpBackUi.addChild( mpUI[ 73 ] );
		
		int num2 = 0;
		for(int i=76;i<79;i++){
			int chara = i - 76;
			// Member chara's button is mpUI[76 + chara], while num2 packs present members left to
			// right.
			if(APP.mpPlayerData().flg[chara]){
				mpUI[i] = createCtrlUi(8,0,charaleft + num2 * characell,cy+10, charawidth , 50,"",0,false);

				// 名前が枠に収まらない場合はフォントサイズを縮める
				float nameWidth = SLFunc.TextWidth(APP.mpPlayerData().name[chara], APP.DefaultFont());
				float tmpsize = 11.0f;
				// Long names shrink to fit 55 pixels by character count: a 66-pixel name of 6
				// characters gets size 55 / 6 ≈ 9.2.
				if(nameWidth > 55.0f){
					tmpsize = 55.0f / APP.mpPlayerData().name[chara].length();
				}

				CCtrlView tmpuinme = createCtrlUi(1, 9,
						charawidth/2,
				        10,
						0,0,
						APP.mpPlayerData().name[chara],
						0, false);
				tmpuinme.setAutoDelete(true);
				tmpuinme.setFontSize(tmpsize);

				CUIImageView playFace = app.mpCommand.createCharImg(chara);
				playFace.setPos((charawidth - 20)/2,16);
				mpUI[i].addChildSub(playFace);
				mpUI[i].addChildSub(tmpuinme);
				mpBackUi.addChild(mpUI[i]);
				mpUI[i].setTouchActionChild(true);
				num2++;
			}
		}

		if( mpRect[0] != null ){
			SLFunc.ObjRelease( mpRect[0] );
			mpRect[0] = null;
		}
		setCharaGrayAll( false,0 );
		setGrayAll(false );
		// The current recipient's button starts highlighted, so playerno[0] must be a present
		// member.
		if(mpUI[playerno[0] + 76].getCtrlView().isEndAnim() == true)
        {
			mpUI[playerno[0] + 76].setTouchActive();        
        }
		updateConnectView();
	}

	public void
	drawCharaUi( boolean init )
	{
		// Shows mpCharaBase and rebuilds one card per present member; j packs the cards into
		// consecutive layout slots so an absent member leaves no gap. init is passed on as
		// createDataUi's itemFlag: true for item comparisons, false for the status view.
		mpCharaBase.visible();
		mpCharaBase.setGray( false );
		int j = 0;
		for (int i=0; i< 3; i++ )
		{
			if(APP.mpPlayerData().flg[i])
			{
				createDataUi( i, j, init );
				j ++;
			}
		}

		updateConnectView();
	}
	
	
	
	
	/*****************************************************
	装備詳細表示(下段)
	*****************************************************/
	public void drawItemInfo2( boolean init )
	{
		// Single-line bar in mpUI[67], 25 high: the name of item id[1] at the left and, except at
		// the deposit counter (0x2000), its buyval with G at x 300.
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
		// The divider from drawItemInfo is dropped; in this one-line form the if covers only the
		// release, and the field is nulled either way.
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
		
		// Lists tbl (filled by the caller for miPlayerNum) with sell prices, or the no-items
		// message when miPlayerNum's first slot is empty. Row i keeps the inventory slot's
		// position and uses mpUI[i], its price mpUI[i + 10]; items whose sellval is 0 show text
		// 145.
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

				// Empty entries still had their position set, so later rows keep their slot
				// positions and miSelect stays equal to the inventory slot.
				if( tbl[i]<= 0 ) continue;

				// Bit 0x100 gives the row style 16, and its price label too when no price is
				// shown.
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

		// With any item listed, slot 0's row becomes active and its description is shown.
		if( active != 0 ){
			miActive = 0;
			if( mpUI[ miActive ].getCtrlView().isEndAnim() )
				mpUI[ miActive ].setTouchActive();
			drawItemInfo( false,0, 0 );
		}
		
		updateConnectView();
		Command.SetSubFrame( mpBackUi, false, miActive );
		
		// The cards are rebuilt in status mode.
		drawCharaUi( false );
		
		mpBackUi.setPage( 0 );
	}
	

	public void drawKainikita(){
		drawKainikita(true);
	}
	
	public void drawKainikita(boolean bDraw){
		// true shows the buy and sell buttons (getShopStr 1 and 2), false releases them;
		// message_visible records which was done last.
		if( bDraw ){
			float h = APP.mpMessage().mpTextView.getPos().y;
			// 下のはい、いいえの選択肢
			for( int i=0; i<mpSelect.length; i++ ){
				// Only the release is conditional in this one-line form; the slot is nulled either
				// way.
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
		
		// Three service buttons 100 wide at x 0, 110 and 220: mpSelect[0] leads shopKyokai to the
		// poison cure (200), [1] to curse removal (300), [2] to revival (400).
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

		// mpSelect[0] (gold, getShopStr 6) makes shopAzukari set id[2] to 0 and mpSelect[1]
		// (items, getShopStr 5) to 1.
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
		// Draws page id[3] of LocalMapMessage[0][8] line by line, each centred on x 160 of the
		// 320-wide screen at a y set by id[2]; id[2] = 0 puts it 40 pixels above the middle of the
		// display.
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
		// Builds the save panel mpUI[0] above the message window with buttons mpUI[1]-[3] for
		// files 0-2 and the title mpUI[4]. A used file shows marker, name and level in label
		// mpUI[10 + i]; an empty one shows that slot's text from message group (4, 2). checkSelect
		// reports file i as miSelect i + 1, which shopSave lowers by one.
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
				// Buttons are 260 wide, centred, and h + 12 apart from y 33, so file 1 sits at y =
				// h + 45.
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
		// Lists tbl (miPlayerNum's inventory) for the exchange screen with drawItemSell's layout
		// but no prices. The cards are rebuilt before deleteUiAll, which only clears mpUI, so they
		// stay.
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

				// Empty entries are skipped after their position is set, so row i stays inventory
				// slot i.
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
		// Releases any previous reel set, then builds a 96 by 24 clipping view at x (320 - 96) / 2
		// = 112, y 48, holding six hidden symbol views cut 5 by 1 from mark.png; setFukubikiUi
		// attaches it.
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
		// Builds the card panel after the back button: BACK_BASE_H tall with three members, one
		// DATAUI_H + MAP_CMD_CHAR_MARGIN shorter per missing member, and ending BACK_VIEW_H above
		// the bottom where the back button sits.
		mpCharaBase = createUi( 0, APP.v().DISP_HEIGHT-charaH-APP.v().BACK_VIEW_H, APP.v().DATAUI_W, charaH, "", false, 0);
		mpCharaBase.setTouchAction(false);
		mpCharaBase.setTouchActionChild(true);
		mpCharaBase.hide();
		APP.S_registView(0, mpCharaBase);

		// アイテム一覧の領域
		mpBackUi = createUi( 320-APP.v().BACK_W, APP.v().DISP_HEIGHT-APP.v().BACK_VIEW_H-APP.v().BACK_H2, APP.v().BACK_W, APP.v().BACK_H2, "", false, 0 );
		// mpBackUi is the list area above the back button.
		mpBackUi.setPageMax(2, 0, 0);
		mpBackUi.setPageMax(1, 0, 0);
		APP.S_registView(0, mpBackUi);

		// Both start hidden; the gold box follows for every handler except the lucky draw
		// (0x4000).
		mpModoruUi.hide();
		mpBackUi.hide();
		mpBackUi.setTouchAction(false);

		// ゴールドは表示
		if( (shopno&0xf000) != 0x4000 )updateGold();
		
		updateConnectView();
	}
	
	public String getShopStr( int id )
	{
		// Maps a shopNum id to its display text: most ids read game text, ids 7-9, 19 and 20 are
		// fixed strings, and id 25 or an unknown id gives an empty string.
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
		// Shows str as the only widget, centred in mpBackUi, makes the list visible and ungreyed
		// on a single page, and passes partyNo to Command.SetSubFrame.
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
	
	public void resetUi() {
		// Releases the list slots, divider, cards, panels, back button and gold box, then, except
		// for the save handler (0x7000), rebuilds the base UI with initUi and shows the back
		// button.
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
		// Starts a visit with shop number no: flg stays true until the handler clears it, and proc
		// is reset so the handler begins at its first state. The prologue (0x8000) and save
		// (0x7000) keep their UI; other visits release the list slots, cards and divider and
		// rebuild the base UI. For the lucky draw (0x4000) any gold box is released again after
		// initUi.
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
			for(i=0; i<mpRect.length; i++) if(mpRect[i] != null) {
				SLFunc.ObjRelease(mpRect[i]);	mpRect[i] = null;
			}
			initUi();
			if((no & 0xf000) == 0x4000 && mpGoldUi != null) {
				SLFunc.ObjRelease(mpGoldUi);	mpGoldUi = null;
			}
		}
	}


	public void setCharaGrayAll(boolean bFlg, int type) {
		// Greys or restores the card panel and each present member's card with its children and
		// portrait, turning touch on the card's children off while grey. type 0 covers all members
		// (GRAY_MODE.GRAY_ALL).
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
		// true puts the reel clip inside the message text view, false detaches it.
		if(bFlg == true){APP.mpMessage().mpTextView.addChild(mpFukubikiClip);}
		else			{mpFukubikiClip.removeFromParent();}
	}


	public void setGame(Dq2 pCl) 
	{
		// Must be set before sync runs, since the handlers use app for sound, player data and
		// touch input.
		app = pCl;
	}
	  
	public void setGrayAll(boolean bFlg) {
		// Greys or restores the back button, the list area (its children stop taking touches while
		// grey), every mpUI slot and the divider, which switches between two fixed colours.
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

    // Deposit counter state machine: proc[0] is the current screen, proc[1] the step within it.
    public void shopAzukari() {
        // First frame: greeting (3, 2, 0) and the base UI.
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
                    // Step 0 polls the deposit/withdraw buttons.
                    if (proc[1] == 0) {
                        if (mpSelect[0].getCtrlView().isTouchTrig() || mpSelect[1].getCtrlView().isTouchTrig())
                            app.sound.setSe(41, 5);
                        if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                            proc[1] = 999;
                        } else if (mpSelect[0].getCtrlView().isSelect() || mpSelect[1].getCtrlView().isSelect()) {
                            // index[0] and index[1] start at 0, so the amount screen opens at 00.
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
                                // Withdrawal continues only when gold or items are on deposit;
                                // otherwise a message is shown, the buttons are rebuilt hidden,
                                // and the visit goes to state 900.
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

                                // The item list is cleared before either branch.
                                tblcnt = 0;
                                for (int i = 0; i < 74; i++)
                                    tbl[i] = -1;

                                if (id[2] == 0) {
                                    APP.S_setRedrawFlg(true);
                                    golddraw = true;
                                    // azuke_gold counts thousands; below 0x3e8 (1000) the amount
                                    // screen opens (300), otherwise message 7 is shown and state
                                    // 210 passes straight to 900.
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
                            // Step 0 builds the amount screen once; step 10 then polls it every
                            // frame.
                            winflg[1] = true;
                            windraw[1] = true;
                            proc[1] = 10;
                            drawGoldMenu();
                        } else if (proc[1] == 10) {
                            checkGoldMenu();
                            // Backing out releases the amount panel and balance box.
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
                                // id[1] is the amount in thousands: digits 4 and 7 give 47, that
                                // is 47,000 gold.
                                id[1] = index[0] * 10 + index[1];

                                if (id[1] == 0) {
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 29),
                                            true);
                                    proc[0] = 900;
                                } else {
                                    drawAzukariGold(false);
                                    drawAzukariGold2(false);
                                    // Refused when the amount exceeds held gold; e.g. 47 with
                                    // 40,000 held, since 47 × 0x3e8 = 47,000.
                                    if (id[1] * 0x3e8 > app.playerdata.gold) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 9),
                                                true);
                                        proc[0] = 900;
                                    } else if (id[1] == 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 29),
                                                true);
                                        proc[0] = 900;
                                    } else {
                                        // The confirmation shows the amount in gold; step 20 then
                                        // moves it.
                                        APP.mpMessage().setNumValue(id[1] * 0x3e8);
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 8),
                                                true);
                                        proc[1] = 20;
                                    }
                                }
                            }
                        } else if (proc[1] == 20) {
                            // Held gold drops by id[1] × 1,000 and the balance grows by id[1]
                            // thousands.
                            app.playerdata.subGold(id[1] * 0x3e8);
                            app.playerdata.azuke_gold = app.playerdata.azuke_gold + id[1];
                            proc[0] = 900;
                            updateGold();
                        }
                    } else if (proc[0] == 400 && !APP.mpMessage().flg) {
                        // Item deposit: the candidates are filled and the first becomes
                        // playerno[0]; step 150 follows the message.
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
                            // Step 150 restarts at member 0: tbl is filled with that member's
                            // inventory, the list and status cards are drawn, and the message view
                            // is hidden.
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
                                // Step 200 refills tbl and resets the selection before polling at
                                // 210.
                                APP.S_setRedrawFlg(true);
                                windraw[1] = true;
                                winflg[1] = true;
                                for (int i = 0; i < 10; i++)
                                    tbl[i] = -1;

                                tblcnt = Window.setItemTbl(playerno[0], tbl, 0, app);
                                proc[1] = 210;
                                miSelect = -1;
                            } else if (proc[1] == 210) {
                                // Each frame: pick and page the list, or leave with back.
                                hideTextView();
                                checkSelect();
                                updateScroll();
                                if (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
                                    proc[0] = 900;
                                } else {
                                    if (miSelect != -1) {
                                        // Only the low byte of the chosen entry is the item
                                        // number.
                                        id[1] = tbl[miSelect] & 0xff;
                                        winflg[1] = false;
                                        windraw[1] = true;
                                        APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]],
                                                playerno[0] != 2 ? 0 : 1);
                                        APP.mpMessage().setItemID(id[1]);

                                        // A deposit count of 0x7f or more refuses the item
                                        // (message 13) and ends this transaction.
                                        if (app.playerdata.azuke_item[id[1]] >= 0x7f) {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 13),
                                                    true);
                                            proc[0] = 900;
                                        } else {
                                            APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 14),
                                                    true);
                                            proc[1] = 300;
                                        }

                                        // The list and the other members' cards are greyed while
                                        // the message runs.
                                        setGrayAll(true);
                                        setCharaGrayAll(true, 1);
                                    } else {
                                        // No item was confirmed: a tapped member card switches the
                                        // list to that member; cnt counts present members and
                                        // indexes playertbl.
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
                                // An entry with bit 0x100 whose type has bit 0x20 is refused with
                                // message 16, then 17.
                                if ((tbl[miSelect] & 0x100) != 0 && (GameData.itemtbl[id[1]].type & 0x20) != 0) {
                                    APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 16),
                                            true);
                                    proc[1] = 310;
                                } else {
                                    // Message 30 for a member with no HP, 15 otherwise; then one
                                    // more of the item goes on deposit and inventory slot miSelect
                                    // is removed, since list rows keep slot positions.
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
                                // Ends when the only member has nothing left; otherwise asks
                                // whether to continue, and a yes at step 400 (val[0] == 0) goes
                                // back to 150.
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
                            // Withdrawal: gold or items.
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
                                        // Gold withdrawal shows the balance in gold (azuke_gold ×
                                        // 1,000) and opens the amount screen in state 600.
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
                                        // Item withdrawal needs at least one deposited item; state
                                        // 700 starts with the list.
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
                                    // id[1] is the amount in thousands.
                                    id[1] = index[0] * 10 + index[1];
                                    drawAzukariGold(false);
                                    drawAzukariGold2(false);
                                    // Checked in order: zero, more than the balance, and held gold
                                    // plus the amount above 0x1869f (99,999). Example: 60,000 held
                                    // and 45 requested give 105,000, which is refused.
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
                                // Held gold grows by id[1] × 1,000 and the balance drops by id[1]
                                // thousands.
                                app.playerdata.addGold(id[1] * 0x3e8);
                                app.playerdata.azuke_gold = app.playerdata.azuke_gold - id[1];
                                proc[0] = 900;
                            }
                        } else
                            if (proc[0] == 700 && !APP.mpMessage().flg) {
                                // Step -5 is the return path after a withdrawal: all mpUI slots
                                // are released before the list is rebuilt.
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
                                    // tbl lists the item numbers with a positive deposit count, in
                                    // ascending order.
                                    for (int i = 0; i < 67; i++) {
                                        if (app.playerdata.azuke_item[i] > 0)
                                            tbl[tblcnt++] = i;
                                    }

                                    proc[1] = 10;
                                    drawHikidasiItem();
                                    // The cards are drawn in item mode for the first listed item.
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
                                        // miSelect is the mpUI slot, which drawHikidasiItem made
                                        // equal to the item number.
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
                                    // More than one candidate leads to the recipient picker (110);
                                    // otherwise straight to the capacity check (200).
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
                                    // Step 110 shows the first candidate's inventory with the
                                    // picker; miActive and miSelect are reset so only new input
                                    // counts.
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
                                    // Full inventory: message 26, then an offer of another member
                                    // (220) or the end.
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
                                    // Non-equipment (no bit in 0x1f) or wearable equipment goes
                                    // straight on; otherwise message 34, and a yes still hands it
                                    // over.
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
                                    // Message 33 for a member with no HP, 27 otherwise; the
                                    // transfer follows at 410.
                                    if (app.playerdata.hp[playerno[0]] <= 0) {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 33),
                                                true);
                                    } else {
                                        APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 2, 27),
                                                true);
                                    }

                                    proc[1] = 410;
                                } else if (proc[1] == 410) {
                                    // One fewer on deposit and the item added to the recipient's
                                    // inventory.
                                    app.playerdata.azuke_item[id[1]]--;
                                    app.playerdata.addItem(playerno[0], id[1]);

                                    // With deposits left the list is offered again, and a yes
                                    // restarts state 700 at step -5.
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
                                    // State 900 closes a transaction: follow-up message (3, 2, 2)
                                    // and the UI rebuilt; state 910 then reopens the
                                    // deposit/withdraw choice.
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
                                    // State 999 releases the visit's widgets and clears flg.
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
        // The back button is greyed while a message is shown unless selflg is set.
        if (APP.mpMessage().selflg || !APP.mpMessage().flg)
            backKeyGray(false);
        else
            backKeyGray(true);
    }

	/*
	 * One frame of the lucky-draw (fukubiki) flow: ask, consume a ticket (item 41),
	 * spin and stop the three reels, then hand out the prize and clean up.
	 */
	public void shopFukubiki(){
		// The reel clip is hidden at the start of each frame and shown again only by
		// drawFukubikiReel, so the reels appear only in the spin, result and jingle states.
		if(mpFukubikiClip!=null) mpFukubikiClip.hide();
		if(proc[0]==0) {
			index[0] = 0;
			index[1] = 0;
			index[2] = 0;
			// Reel speeds in position units per frame; one symbol is 1,200 units, and the reels
			// start at 260, 280 and 300.
			id[0] = 260;
			id[1] = 280;
			id[2] = 300;

			APP.mpMessage().set(APP.mpData().getMessageData(3, 4, 0));

			proc[0] = 10;
			initFukubiki();
		}
		else if(proc[0]==10 && !APP.mpMessage().flg) {
			if(APP.mpMessage().val[0]==0) {
				APP.S_setRedrawFlg(true);

				// checkItemAll(41) gives a member holding item 41, or -1 when none does.
				playerno[0] = APP.mpPlayerData().checkItemAll(41);

				if(playerno[0]!=-1) {
					/* remove one ticket from the holder's inventory */
					for(int i=0;i<10;i++) {
						if(APP.mpPlayerData().item[playerno[0]][i]==41) {
							APP.mpPlayerData().delItem(playerno[0],i,false);
							break;
						}
					}

					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 2),true);

					proc[0] = 100;
				}
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 1),true);

					proc[0] = 900;
				}
			}
			else {
				proc[0] = 900;
			}
		}
		else if(proc[0]==100 && !APP.mpMessage().flg) {
			APP.S_setRedrawFlg(true);
			APP.mpMessage().drawflg = true;

			if(APP.mpMessage().val[0]==0) {
				APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 3),true);
			}

			proc[0] = 200;
		}
		else if(proc[0]==200 && !APP.mpMessage().flg) {
			APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 4),true);

			proc[0] = 300;
			proc[1] = 0;

			setFukubikiUi(true);
		}
		else if(proc[0]==300 && !APP.mpMessage().flg) {
			// Each reel advances by its speed and wraps at 19,200 (16 stops × 1,200). Below 240
			// the speed falls by 2 per frame to a floor of 50; at the floor the step is trimmed to
			// land exactly on a stop, and on a stop the speed becomes 0. Example: 1,170 units into
			// a symbol at the floor, the speed becomes 30, the next frame lands on the boundary,
			// and the speed is set to 0.
			for(int i=0;i<3;i++) {
				index[i] += id[i];
				index[i] %= 19200;
				if(id[i]<240) {
					id[i] -= 2;
					if(id[i]<50) {
						id[i] = 50;
						if((index[i]%1200)==0) {
							id[i]=0;
						}
						else if((1200-(index[i]%1200))<id[i]) {
							id[i] = (1200-(index[i]%1200));
						}
					}
				}
			}

			drawFukubikiReel();

			if(proc[1]<3) {
				/* the next reel may be stopped once the previous one has slowed down */
				boolean key = false;

				// Reel 0 can be stopped at any time; reel n only after reel n - 1 has slowed below
				// 150.
				if(proc[1]==0) {
					key = true;
				}
				if(!key && id[proc[1]-1]<150) {
					key = true;
				}

				if(key && APP.S_getTouchPanel().isTouchTrig()) {
					app.sound.setSe(41, 5);
					// A tap cuts the reel's speed to 3/4, e.g. 280 → 210, which brings it under
					// 240 and starts the slowdown.
					id[proc[1]] = id[proc[1]]*3/4;
					proc[1]++;
				}
			}
			else {
				/* wait until the last reel has stopped */
				if(id[2]==0) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,13), true);
					proc[0] = 310;
				}
			}
		}
		else if(proc[0]==310) {
			drawFukubikiReel();

			if(!APP.mpMessage().flg) {
				// Each reel's symbol is its table column at its stop; e.g. index[0] = 8,400 is
				// stop 7, whose column 0 holds 1.
				int a = FukubitiReelTbl[(index[0]/1200)%16][0];
				int b = FukubitiReelTbl[(index[1]/1200)%16][1];
				int c = FukubitiReelTbl[(index[2]/1200)%16][2];

				// Three equal symbols: jingle 27 and the prize in state 320; two equal: the ticket
				// (item 41) is given back; none: message 12 only.
				if(a==b && b==c) {
					app.sound.PlayMapBgm(27);

					// The map's track is stored for restarting after the jingle, and the current
					// track's volume is set to 0.
					app.sound.soundRestartId[0] = GameData.maptbl[APP.mpMap().miCurrentMap].bgm;
					app.sound.data[0].ctrl.setVolume(0.0f);
					app.sound.soundSwapCtrl[0] = app.sound.data[0].ctrl;

					proc[0] = 320;
				}
				else if(a==b || a==c || b==c) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,11), true);
					app.playerdata.addItem(playerno[0], 41);
					proc[0] = 900;
				}
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,12), true);
					proc[0] = 900;
				}
			}
		}
		else if(proc[0]==320) {
			/* keep the reels shown until the jingle has finished */
			if(app.sound.check(27)==-1) {
				// index[] now holds each reel's symbol; the prize depends on the symbol: 0 item
				// 43, 1 item 42, 2 item 4, 3 item 40, otherwise item 36.
				index[0] = FukubitiReelTbl[(index[0]/1200)%16][0];
				index[1] = FukubitiReelTbl[(index[1]/1200)%16][1];
				index[2] = FukubitiReelTbl[(index[2]/1200)%16][2];

				APP.S_setMapBgm(true);

				if(index[0]==0) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,6), true);
					app.playerdata.addItem(playerno[0], 43);
				}
				else if(index[0]==1) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,7), true);
					app.playerdata.addItem(playerno[0], 42);
				}
				else if(index[0]==2) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,8), true);
					app.playerdata.addItem(playerno[0], 4);
				}
				else if(index[0]==3) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,9), true);
					app.playerdata.addItem(playerno[0], 40);
				}
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,10), true);
					app.playerdata.addItem(playerno[0], 36);
				}

				proc[0] = 900;
			}
			else {
				drawFukubikiReel();
			}
		}
		else if(proc[0]==900 && !APP.mpMessage().flg) {
			setFukubikiUi(false);

			APP.S_setRedrawFlg(true);

			APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 5),true);

			proc[0] = 999;
		}
		else if(proc[0]==999 && !APP.mpMessage().flg) {
			endFukubiki();
			flg = false;
		}

		// Labels are shown only while a message awaiting a choice (selflg) is open.
		if(APP.mpMessage().flg && APP.mpMessage().selflg) {
			APP.S_setLabelDisp(true);
		}
		else {
		    APP.S_setLabelDisp(false);
		}

		backKeyGray( APP.mpMessage().selflg || !APP.mpMessage().flg ? false : true);
	}


	public void shopItem( int kind ) {

		// Buy/sell shop: kind (0 or 1) picks the message block (3, kind, n) and the shop_list
		// table, and shopno's low byte picks the stock row.
		if( proc[0] == 0 ) {
			proc[0] = 10;

			APP.mpMessage().set( APP.mpData().getMessageData( 3, kind, 0 ) );
			golddraw = true;
			initUi();
		}
		else if( proc[0] == 10 ) {
			if( APP.mpMessage().flg ) return;

			// After the greeting, the buy/sell buttons appear.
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

				// Back: buttons removed, farewell at step 999.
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
					// Item lists are cleared before either branch.
					for( int i = 0; i < tbl.length; i++ ) {tbl[i] = -1;}
					for( int i = 0; i < 10; i++ ) {tbl2[i] = -1;}

					// mpSelect[0] buys (miShopMode 1); the other button sells (2).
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
					// The stock is the six places of shop_list[kind][shopno & 0xff]; -1 marks an
					// unused place.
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

			// Each frame the stock is copied again, then paging and selection are polled.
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

					// Item 51 gets its own confirmation (message 27), and a yes at step 10 goes to
					// the recipient choice with message 28.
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
						// Alone: confirmation 27 (kind 0) or 30, and a yes at step 20 gives the
						// item to member 0.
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

					// With the gold card the price drops to 3/4 and the message value becomes the
					// saving: buyval 400 gives price 300 and shows 100.
					if( app.playerdata.checkGoldCard() ) {			//ゴールドカード持ってるか
						price = price * 3/4;
						APP.mpMessage().setNumValue( GameData.itemtbl[id[1]].buyval - price );
					}

					winflg[1] = false;
					windraw[1] = true;
					// The list and cards are greyed while the confirmation is open.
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
				// cnt is the number of candidates; the first becomes the recipient.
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

				// The picker opens on member 0's inventory.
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

					// A highlighted member button other than the current recipient switches to
					// that member (slot - 76).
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

				// Non-equipment and wearable equipment continue to the capacity check (300);
				// otherwise message 19 and a question at 210.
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

				// Yes buys anyway; no offers another member when the party has more than one,
				// otherwise ends.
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
				// The recipient needs a free inventory place (checkAddItem), else message 6 and
				// step 310.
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
				// price already includes the gold card reduction.
				if( app.playerdata.gold < price ) {//お金がたりない
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 5 ), true );
					proc[0] = 900;
				}
				else {				//アイテムを持たせる
					// The item is added now; payment follows at step 600 after the equip prompt.
					app.playerdata.addItem( playerno[0], id[1] );
					// Wearable: offer to equip (500); member with no HP: message 23; otherwise
					// message 9. Each leads on to 600.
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
				// While the message flag is set the yes/no buttons take no touches; once it clears
				// they are enabled and the answer read.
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

				// A non-zero getNoroiSoubiItem2 result gives message 16 and no equipping;
				// otherwise the first inventory place holding id[1] is equipped.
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

				// Payment: held gold drops by price and the gold box is rebuilt.
				golddraw = true;
				app.playerdata.subGold( price );					//お金を減らす
				updateGold();														//ｺﾞｰﾙﾄﾞを変化させる

				if( app.playerdata.checkGoldCard() ) {				//ゴールドカードを持っている
					APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 3, kind, 24 ), true );

				} else {
					//所持金の下6桁の各桁の和の一の位
					int work5,work6;
					// Example: gold 12,345 gives 5 + 4 + 3 + 2 + 1 + 0 = 15 and work6 = 5, so in
					// shop kind 1 with the eighth place empty message 29 is shown and item 41 goes
					// to checkAddItemAll's member when that is not -1.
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

			// Sell: the candidates and the first candidate's inventory are filled, then step 200
			// asks which item.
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
				// The list opens on the first candidate.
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
					// Only the low byte is the item number; miSelect stays the inventory place.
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
					// No item confirmed: a tapped member card switches to that member's inventory;
					// anum counts present members and indexes playertbl.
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
				// Yes: an entry with bit 0x100 whose type has bit 0x20 is refused with message 26,
				// else message 14 and the sale at 500. No: message 15 and the transaction ends.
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

				// Gold grows by sellval and inventory place miSelect is removed.
				app.playerdata.addGold( GameData.itemtbl[id[1]].sellval );				//お金を増やす
				app.playerdata.delItem( playerno[0], miSelect, false );
				proc[0] = 900;
			}
		}
		else if( proc[0] == 900 ) {
			if( APP.mpMessage().flg ) return;

			// State 900: follow-up question (3, kind, 2) and the UI rebuilt; state 910 then shows
			// the buy/sell buttons again.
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
			// State 999 releases the list, back button and gold box and ends the visit.
			flg = false;
			if( mpBackUi != null ) {SLFunc.ObjRelease( mpBackUi ); mpBackUi = null;}
			if( mpModoruUi != null ) {SLFunc.ObjRelease( mpModoruUi ); mpModoruUi = null;}
			if( mpGoldUi != null ) {SLFunc.ObjRelease( mpGoldUi ); mpGoldUi = null;}
			golddraw = false;
			drawKainikita( false );

		}
	}

	/**
	 * 教会で使う場合
	 **/
	public void shopKyokai(){
		// First frame: greeting (3, 3, 0) and the base UI with the back button shown and the list
		// hidden.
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
            // Re-enables the menu buttons that state 910 disabled while its message was open.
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
				// Back: all slots and menu buttons released, farewell at step 999.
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
						// Service choice: 0 poison cure (200), 1 curse removal (300), 2 revival
						// (400).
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
                
                // More than one candidate: message and member picker, chosen at step 20; alone,
                // the only member is served at step 100.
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
    					// miSelect is the picker button index, turned into a member through
    					// playertbl.
    					playerno[0] = playertbl[miSelect];
    					miSelect = -1;
    					proc[1] = 100;
    					
    					// The picker is hidden once a member is chosen.
    					mpUI[4].hide();
    				}
    			}            
            }else if (proc[1] == 100) {
            	APP.mpMessage().setValueName(app.playerdata.name2[playerno[0]], playerno[0] == 2 ? 1 : 0);
                
                // The poison cure applies only to a living, poisoned member; the fee equals the
                // level, e.g. level 12 costs 12.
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
                    // Not enough gold gives message 12; otherwise the fee is taken, poison cleared
                    // and the gold box rebuilt.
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
                
                // Curse removal applies only to a cursed member; the fee is 50 per level, e.g.
                // level 12 costs 600.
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
                        
                        // Each of the five equipment slots whose item getNoroiSoubiItem reports
                        // non-zero is cleared.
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
                
                // Revival applies only to a member with 0 HP; the fee is 5 per level, e.g. level
                // 12 costs 60.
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
                        // After payment, step 300 restores full HP and MP and clears poison.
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
			// State 900: follow-up message, slots cleared and the service menu rebuilt.
			APP.S_setRedrawFlg(true);
        	APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 3, 14), true);
        	proc[0] = 910;
        	
        	deleteUiAll();
        	
        	drawKyokaiMenu(true);
		}else if (proc[0] == 910 && APP.mpMessage().flg) {
			// While that message is open the new menu buttons take no touches; state 100
			// re-enables them.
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
            // State 999 releases all slots, the back button, the menu and the gold box and ends
            // the visit.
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

		// The back button is greyed while a message without selflg is shown.
		backKeyGray(!APP.mpMessage().selflg && APP.mpMessage().flg);
	}
	/*******************************************************************************************/
	/**
			ショップ画面制御
	*/
	/*******************************************************************************************/
	public void shopMax()		
	{
		int i, no;
		int iTmp;
				
		// no is the item given in exchange: bits 8-11 of shopno pick its source, 1 using item_no,
		// 2 and 3 column 1 of GameData.posevt_info[item_id], anything else shopno's low byte.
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
		
		// Opening: two messages name the leading member (getPlayerPriNo(0)) and item no; a yes at
		// step 20 leads to the inventory (200), a no to 900.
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
			// Step 0 shows member 0's inventory with the back button.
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
                
		        // Back: the list is greyed and the decline message shown, then state 900.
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
                    // Type bit 0x100: refused with message 4 and the list reopened; bit 0x100 on
                    // the entry with type bit 0x20: step 100; otherwise confirmation 3 and state
                    // 300.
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
                    // No item confirmed: a tapped member card switches the inventory; ct counts
                    // present members and indexes playertbl.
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
				// Step 100 counts id[3] down each frame and shows message 8 once it drops below 0;
				// steps 200 and 210 then reopen the list.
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
				// Yes: message 5; for source 3, eventWrite on item_id and a map reset when it
				// returns true; the UI is torn down and step 10 swaps the item.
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
				// The chosen inventory place is removed and item no is added to the same member.
				this.app.playerdata.delItem(this.playerno[0], miSelect, false);	
				this.app.playerdata.addItem(this.playerno[0], no);
				this.proc[0] = 999;
			} 
		} 
		else if (this.proc[0] == 900 && !APP.mpMessage().flg) {
			// Leaving without a swap clears the box flag (source 1) or position-event flag
			// (sources 2 and 3) of item_id.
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
		// Labels stay on while a choice message or the item window (winflg[1]) is open.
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
		// proc[1] counts down by 50 per frame and id[3] is the page, 0-3.
		if (this.proc[0] == 0) {
			/* ステップ1 */
			this.proc[0] = 10;
			// 8500 / 50 = 170 frames pass before the first fade; later pages re-enter state 10
			// with 0 and fade at once.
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
				// A fade of -1500 starts, and state 15 waits for it to end.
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
				// Each page stays 7000 / 50 = 140 frames, or until the screen is tapped.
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
				// After the fourth page (id[3] 3) a 2000 fade leads to state 30; otherwise a 1500
				// fade, then state 25 moves to the next page.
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
			// Finally the text is cleared, the display turned back on and the visit ended.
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
		// shopno's low byte picks the mode: 0 the file picker, 1 a save with the return point set
		// from the map, 3 a save with some player state swapped out, 2 a fade-out followed by a
		// reset.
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
					// drawSave's file i is mpUI[i + 1], so the decrement turns miSelect into the
					// file number.
					this.miSelect--;
					/* セーブファイルのチェック */
					if (this.app.datafile.checkfile(miSelect) == 1 && miSelect != APP.mpData().fileno) {

		                // Another used file (checkfile 1 and not the loaded fileno) sets flgval 2
		                // with its name and level passed to the message window; otherwise flgval
		                // is 0, and back sets 1.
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
					// Both paths end the visit here, with the chosen file in saveno.
					this.flg = false;
					mpModoruUi.hide();
					
					if (mpUI[0] != null) {
						SLFunc.ObjRelease(mpUI[0]);
						mpUI[0] = null;
					}
				}
			}
			
			// Labels are shown while a choice message is open or the save window is open without
			// the second window.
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
			// return_id follows the map: 2 → 0, 4 → 1, 9 → 2, 12 → 3, 15 → 4, 17 → 5, 23 → 6, 50 →
			// 7; other maps keep the previous value.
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
			// The file is written to saveno, then APP.datafile().kill(4) runs.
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
			// The ship state is kept in tbl, the ship flag cleared and the ship moved to the
			// return point's position for the save, then all of it is put back. In map group 38
			// each member's stats, a flag value (1 present, 2 cursed, 4 poisoned), ten items and
			// the gold are also kept, popData runs before the save, and the kept values are
			// restored with calcStatus afterwards.
			boolean ship_flg = this.app.playerdata.ship_flg;
			j = 0;
			this.tbl[j++] = this.app.playerdata.ship_map;
			this.tbl[j++] = this.app.playerdata.ship_x;
			this.tbl[j++] = this.app.playerdata.ship_y;
			this.tbl[j++] = this.app.playerdata.ship_muki;
			if (GameData.maptbl[APP.mpMap().no].group == 38) {
				// 4 + 3 × 18 + 1 = 59 values are kept, within tbl's 74.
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
				// Fade-out over 500, then the display is turned off, 5 frames pass, the message
				// window is drawn once more, and S_setReset ends the visit.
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

 // ショップ用の番号達
    public static class shopNum {
        /**
         * ids accepted by getShopStr, in the same order as the getShopStr array.
         */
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


 // グレーアウト指定
    public static class GRAY_MODE {
        /**
         * type values of setCharaGrayAll.
         */
        public static final int GRAY_ALL   = 0;
        public static final int GRAY_ACTOR = 1;
    }


    public static class SHOP_MODE {
        /**
         * Values of miShopMode.
         */
        public static final int SHOPMODE_KAI = 1;
        public static final int SHOPMODE_URI = 2;
    }


 // ウィンドウ用コントロールデータのタイプ
    public static class CtrlUiType {
        /**
         * TYPE_NORMAL equals the literal 1 passed as createCtrlUi's first argument for plain
         * labels.
         */
        public static final int TYPE_HIDE    = 0;
        public static final int TYPE_NORMAL  = 1;
        public static final int TYPE_SCROLL  = 2;
        public static final int TYPE_MESSAGE = 3;
        public static final int TYPE_PRICE   = 4;
    }

    public static class SAVE_NUM {
        /**
         * Base indices of drawSave's widgets: panel 0, file buttons from 1, name labels from 10.
         */
        public static final int SAVE_BASE   = 0;
        public static final int SAVE_FILE   = 1;
        public static final int SAVE_NAME   = 10;
        public static final int SAVE_LEVEL  = 20;
    }
 // データの子の要素番号
    public static class DATACHILD_NUM {
        /**
         * Indices into mpDataChild.
         */
        public static final int DATAC_NAME  = 0;
        public static final int DATAC_HP    = 1;
        public static final int DATAC_MP    = 2;
        public static final int DATAC_LV1   = 3;
        public static final int DATAC_LV2   = 4;
        public static final int DATAC_MAX   = 5;
    }




    public void shopYado() {

        boolean gray;

        // Map 23 uses messages 5 further on in block (3, 5), and its final message may move up to
        // 2 more.
        int touchOffsetx = 0;

        int yadoprice = 0;

        // マップ依存
        switch(APP.mpMap().miCurrentMap) {
        // Maps not listed cost 0 per member.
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
        // Only present members with HP above 0 pay, and only they are restored below.
        for(int cnt = 0; cnt < 3; cnt++) {
            if(     (app.playerdata.flg[cnt] == true)
                &&  (app.playerdata.hp[cnt ]  > 0) ) {
                count++;
            }
        }
        // Example: map 4 with two living members costs 5 × 2 = 10.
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
                // Not enough gold: message 1 and the end; enough: payment, gold box rebuilt, and
                // state 100.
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

            // A 300 fade starts and track 0 is set; state 110 waits for the fade.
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
                // On map 23, while event flags 36, 16 and 3 are all false and all three members
                // are present and alive, puppet 19's mode is set to 0 and member 1 leaves the
                // party.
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
                // Track 25 plays; state 120 waits for it to stop (check returns -1) and for
                // proc[1], starting at 6, to drop below 0, so at least 7 frames.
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

                    // Then a -300 fade starts, the map track returns and the message view is
                    // detached.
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
                // After the mask completes, 1000 / 50 = 20 more frames pass.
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
                // Event flag 12 sets flag 13.
                if(APP.mpData().eventflg[12] == true) {
                    APP.mpData().eventflg[13] = true;

                }
                // On map 23 the final message moves by 1 when flag 3 was already set, stays
                // (setting flag 3) when puppet 19's mode is 0, and moves by 2 otherwise.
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

                // The final message is shown and the view initialised before the visit ends.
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
        // The back button is greyed while a message without selflg is shown.
        backKeyGray(gray);
    }

     // ショップ系の処理
    public void sync() {
        // 0x0000 and 0x1000 are the item shops (kind 0 and 1), 0x2000 the deposit counter, 0x3000
        // the church, 0x4000 the lucky draw, 0x5000 the inn, 0x6000 the exchange, 0x7000 save,
        // 0x8000 the prologue; other values do nothing.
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
        // Only mpUI[67] (the info bar) is in the temporary list; its flag compares 67 with 0 and
        // is false, so the panels are linked to the bar rather than the bar to them.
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
            // The card panel and list area are always disconnected and relinked.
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
            // The card panel links to the list area.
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

        // On the amount screen, panel mpUI[5] and the balance box are relinked to each other;
        // mpUI[5] must exist whenever mpAzukeGold does.
        if( mpAzukeGold != null ) {
            mpUI[5].getCtrlView().disconnectViewAll();
            mpAzukeGold.getCtrlView().disconnectViewAll();

            mpUI[5].getCtrlView().connectView(true, mpAzukeGold.getCtrlView());

            uiview[disconnectcount++] = mpUI[5].getCtrlView();
            uiview[disconnectcount++] = mpAzukeGold.getCtrlView();
        }

        // 更新を行う
        for(int lastcnt = 0; lastcnt < disconnectcount; lastcnt++) {
            // Each relinked view is updated once at the end.
            if(uiview[lastcnt] != null) {
                uiview[lastcnt].connectViewUpdate();
            }
        }
    }

     // ゴールド更新
    public void updateGold() {
        // Rebuilds the gold box in the top-right corner: held gold as a five-digit number string
        // plus G in label mpGoldSub; the old box and label are released first.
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
        // Flips mpBackUi's page with the swipe arrows, plays the cursor sound, and refreshes the
        // page text.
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
