/*
 * Runs a scripted message window: it prepares a message string, then reveals it a character at a
 * time into four stacked text lines, scrolling them and carrying out embedded "<" tags that set
 * flags, jump to other messages, play sounds, wait, or ask yes/no. The set, set2 and set(String)
 * methods take a message through a fixed pipeline: conditional sections are resolved by
 * getIfMessage, name and number tags are filled in by getValueMessage, then the text is wrapped
 * and handed to setmes. moveMessage is then called each frame through sync. It reads the text
 * through a cursor made of str, point and pointno, and tracks a pen position in x and y.
 * getCurrentLine maps that pen position to whichever line view is currently at that row. setGame
 * must be called before set or moveMessage, because both use the app field.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLSound;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLVec2;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message extends SLObject {
	/**
	 * Pairs a compiled regex with a command number. getCommand tries the array in order and
	 * returns comNo for the first pattern that matches at the cursor.
	 */
	private static class Commands {
	    public int comNo;
	    public Pattern pattern;
	    public Commands(String str, int no) {
	    	comNo = no;
	    	pattern = Pattern.compile(str);
	    }
	}
	//---------------------------------------------------------------------
	public static final float TEXTVIEW_Y = 180.0f;
	public static final float TEXTVIEW_H = 100.0f;
	/**
	 * One line advance adds TEXT_SCROLL*2 = 18 to y. getCurrentLine divides |y| by 18 to get the
	 * row, and y reaching TEXT_SCROLL*8 = 72 (a fifth row) starts a roll-up.
	 */
	public static final int TEXT_SCROLL = 9;
	/**
	 * Sets the y of the top line view. scrollTextView wraps a line back to the bottom once its y
	 * drops below this value.
	 */
	public static final int TEXT_BASE_Y = 9;
	public static final int TEXT_MARGIN = 3;
	public static final int FONTSIZE = 12;
	public static final int RETUTN_HEIGHT = 10;
	public static final int WINX =240-12;
	public static final int WINY = 60+30;

	public static final float ARROW_Y = 5;

	public static final float YESUI_X = 70.0f;
	public static final float YESUI_Y = 110.0f;
	public static final float YESUI_W = 100.0f;
	public static final float YESUI_H = 30.0f;
	//---------------------------------------------------------------------
	
	public Dq2 app;
	/**
	 * x and y are a logical pen, not pixels. x grows by 12 per character and 6 per space, and y
	 * grows by 18 per line. Several branches only test x == 0, meaning the pen is at the start of
	 * a line.
	 */
	public int x, y, offset_x, offset_y;//テキスト座標
	
	
	/**
	 * cnt is a frame counter kept to 16 bits that drives the arrow blink. spdcnt counts calls down
	 * to the next character and is reloaded from defaultspdcnt. waitcnt is a timed pause that
	 * falls by 50 per call in battle and 12.5 per call otherwise.
	 */
	public int cnt, spdcnt, defaultspdcnt, waitcnt;
	/**
	 * Holds the arguments parsed from the last tag, and val[0] also receives the yes/no answer.
	 * getCommandLocal fills at most three entries, while getCommand fills one entry per regex
	 * group.
	 */
	public int[] val = new int[4];
	/**
	 * Holds the result of the last check tag, usually 0 or 1. Jump tags 58, 59, 61, 62 and 89
	 * branch on it, and a yes/no answer is copied into it.
	 */
	public int flgval;//フラグ用変数
	/**
	 * A stack of message strings indexed by pointno, with point[] holding the read offset into
	 * each one. The setters shown only ever load index 0.
	 */
	public String str[] = new String[16];
	public String strbuf[] = new String[16];
	public int point[] = new int[16];
	int mnameId[] = new int[3];//モンスターID(コマンド用)
	int mNum[] = new int[3];//モンスター人数(コマンド用)
	int mnameAl[] = new int[3];//モンスターアルファベット
	/**
	 * The four line views, with mTextPos holding their positions. After scrolling, array order no
	 * longer matches screen order, so getCurrentLine sorts them by y.
	 */
	public SLTextView mpText[] = new SLTextView[4];
	public SLVec2 mTextPos[] = new SLVec2[4];
	
	/**
	 * These are indices into the message tables. When mes0 == -1, the jump helpers use the
	 * two-level lookup (mes2 or the three-argument data call with a zero) instead of three levels.
	 */
	public int mes0, mes1;//現在のメッセージ
	public String[][][] mes;
	public String[][] mes2;
	
	/**
	 * In battle, a key tag waits this many waitcnt units, chosen by mpData().disp_speed from 0 to
	 * 6. A speed of 7 or more waits for a tap instead. For example, speed 0 gives 100, which takes
	 * two calls at 50 per call.
	 */
	private final int btl_wait[] = {100,200,350,500,650,800,1000};
	/**
	 * Set to true by set2 and false by set. It makes the jump helpers read map message data
	 * instead of regular message data.
	 */
	boolean tblType;//マップメッセージか
	
	// コマンド構造体配列
	private final Commands[] commands = {
		new Commands("^end]",				1),
		new Commands("^ret]",				2),
		new Commands("^home]",				3),
		new Commands("^clear]",				4),
		new Commands("^page]",				5),
		new Commands("^rollup]",			6),
		new Commands("^csr]",				7),
		new Commands("^name:([+-]?\\d+)]",	8),
		new Commands("^key]", 				9),
		new Commands("^rollpage]",			10),
		
		new Commands("^buf:([+-]?\\d+)]",				20),
		new Commands("^flg:([+-]?\\d+)]",				21),
		new Commands("^flg_set:([+-]?\\d+)]",			22),
		new Commands("^flg_reset:([+-]?\\d+)]",			23),
		
		new Commands("^jp:([+-]?\\d+)]",				30),
		new Commands("^jpz:([+-]?\\d+)]",				31),
		new Commands("^jpnz:([+-]?\\d+)]",				32),
		new Commands("^long_jp:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]",33),
		new Commands("^long_jpz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]",34),
		new Commands("^long_jpnz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]",35),
		new Commands("^yesno:([+-]?\\d+)]",	40),
		
		new Commands("^wait:([+-]?\\d+)]",				50),
		new Commands("^flush:([+-]?\\d+)]",				51),
		new Commands("^evtmode:([+-]?\\d+)]",			52),
		new Commands("^rollpage:([+-]?\\d+)]",			53),
		new Commands("^shop:([+-]?\\d+)]",				54),
		
		new Commands("^chk_item:([+-]?\\d+)]",			100),
		new Commands("^flash:([+-]?\\d+)]",				103),
		new Commands("^flash_wait]",					104),
		new Commands("^bgm:([+-]?\\d+)]",				105),

		new Commands("^bgm_wait]",						106),
		new Commands("^bgm_continue]",					108),
		new Commands("^hpmax:([+-]?\\d+)]",				110),
		new Commands("^mpmax:([+-]?\\d+)]",				111),
				
		new Commands("^subgold:([+-]?\\d+):([+-]?\\d+)]",		120),
		new Commands("^se:([+-]?\\d+)]",						130),
		new Commands("^se_wait]",						131),
		new Commands("^messe:([+-]?\\d+)]",				132),
		
		new Commands("^mark:([+-]?\\d+)]",				140),
		new Commands("^chk_level:([+-]?\\d+):([+-]?\\d+)]",		141),
		new Commands("^chk_player:([+-]?\\d+)]",				142),
		
		new Commands("^chk_hp:([+-]?\\d+)]",				143),
		new Commands("^shop_wait]",						144),
		new Commands("^save_mes:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]",	145),
		new Commands("^chk_map:([+-]?\\d+)]",					146),
		
		new Commands("^chk_pcnt:([+-]?\\d+)]",			147),
		new Commands("^chk_noroi]",						148),
		new Commands("^item_add:([+-]?\\d+)]",			149),
		new Commands("^item_del:([+-]?\\d+)]",			150),

		new Commands("^posevt_write]",					151),
		new Commands("^mapyure:([+-]?\\d+):([+-]?\\d+)]",	152),
		new Commands("^mapyure_wait]",					153),
		new Commands("^uranai:([+-]?\\d+)]",				154),
		
		new Commands("^redraw]",						155),
		new Commands("^chk_box:([+-]?\\d+)]",			156),
		new Commands("^speed:([+-]?\\d+)]",				157),
		new Commands("^nameinput:([+-]?\\d+)]",			158),
	};
	/**
	 * getIfMessage uses these as its condition stack. nest[level] holds the tested value and
	 * nestIf[level] holds the value the following text needs. Both are cleared on every call,
	 * which allows up to ten levels.
	 */
	public int nest[] = new int[10];
	public int nestIf[] = new int[10];
	
	public int pointno;
	
	/**
	 * True while a message is active. moveMessage does nothing while this is false, and its loop
	 * also stops once it becomes false.
	 */
	public boolean flg;
	public boolean clearflg;//クリアーフラグ
	/**
	 * When true, draw() makes the window visible. It is set by setmes and setContinue and cleared
	 * when the message ends.
	 */
	public boolean drawflg;
	
	/**
	 * Roll-up scrolls the text by two TEXT_SCROLL steps over two calls. On the third call it
	 * subtracts the 18 it gathered from y.
	 */
	public boolean rollupflg;
	public int rollupcnt;
	
	/**
	 * keyflg waits for a tap, and csrflg makes the arrow blink during that wait. selflg means a
	 * yes/no choice is on screen and unanswered.
	 */
	public boolean keyflg;
	public boolean csrflg;
	public boolean selflg;
	
	/**
	 * While flush is true, the processing loop runs again in the same call and timed waits are
	 * zeroed, so text is not paced frame by frame. battle also keeps the loop running, and
	 * battlenext makes sound, wait and key tags do nothing.
	 */
	public boolean flush;
	public boolean flushcheck;
	public boolean battle;
	public boolean battlenext;
	public boolean endflg;
	
	public boolean rollpage;//連続改行(イベ)
	/**
	 * rollpageflg scrolls the whole page upward by TEXT_SCROLL per call while rollpagecnt, the y
	 * recorded at the page start, stays at 9 or more.
	 */
	public boolean rollpageflg;
	public int rollpagecnt;
	public boolean rollpageset;
	
	/**
	 * In event mode, a speaker prefix is written at the start of the first line. nameofs is the
	 * indent that continuation lines then receive so that they line up after the prefix.
	 */
	public String evtname;
	public boolean evtnameflg;
	public int nameofs;
	public boolean evtmode;
	public boolean evtcancel;
	
	/**
	 * These are blocking waits that moveMessage checks before reading text: the screen flash, a
	 * background track ending, a sound effect ending, the shop window closing, and one redraw
	 * request.
	 */
	public boolean flashwait;
	public int bgmwait;
	public int sewait;
	
	public boolean shopwait;
	public boolean yurewait;
	public boolean loop;
	/**
	 * messe and seset both take the value of tag 69. seset is -1 when unset, and a value of 0 or 1
	 * makes text appear one character per call.
	 */
	public int messe;
	public boolean secancel;
	public int seset;
	/**
	 * When true, the loop runs once more in the same call. It is cleared at the top of each pass
	 * and set again after each character is shown.
	 */
	public boolean oneflush;
	public boolean nameinput;
	/**
	 * Holds the track that was playing before tag 26 changed it, or -1 if none was playing. Tag 27
	 * uses it to restore that track.
	 */
	public int bgmno;
	
	public static final String nullstr = "";
	/**
	 * The key wait needs one call to arm it before a tap is accepted, so the same tap that
	 * advanced the previous text is not used twice.
	 */
	public boolean mbFirst;
	//--------------------------------------------------------------------------
	//コマンドデータ
	boolean evName, evNoName;
	//--------------------------------------------------------------------------
	float mesWidth  = 300.0f;
	int inameId, inameId2;
	public int namenum;
	String namestr, namestr1, namestr2, valuestr;
	/**
	 * A targetId of 0x1000 or more refers to player slot targetId - 0x1000; for example, 0x1001
	 * uses nameStr[1]. Smaller values are looked up in table 12, and -1 means no target is set.
	 */
	int targetId, targetAl, messageNumber;
	/**
	 * These values are pushed onto the condition stack by tags 143 and 146. The constructor starts
	 * them at 2.
	 */
	int nameSex, name1Sex, name2Sex;
	public CUIView mpTextView;
	public SLImage mpArrowImage;
	public SLImageView mpArrow;
	public CNameInput mpNameInput;
	public CCtrlView mpNameBase;

	/**
	 * A cancel button shown during name entry. Pressing it, or the back key, leaves name entry.
	 */
	public CUIView mpModoruUi;
	public SLImage mpCancelImg;
	public SLImageView mpCancelView;
	public CCtrlView mpYes;
	public CCtrlView mpNo;
	/**
	 * Holds the unread rest of str[pointno], taken again before each step. Only its first
	 * character decides whether to show text or read a tag.
	 */
	public String cbuf;
	//コンストラクタ
	//---------------------------------------------------------------------
	public Message() {
		// Builds the window, its line views, the arrow, the name-entry panel and the cancel
		// button, then calls init(). The line views built here are replaced at once, because
		// init() calls clearText().
		int i;
		
		val[0] = 0;		val[1] = 0;		val[2] = 0;		val[3] = 0;
		
		evName = false;	evNoName = false;
		
		mesWidth = 300.f;
		//---------------------------------------------------------------------
		for (i=0; i<3; i++){
			mnameId[i] = -1;
			mNum[i] = 0;
			mnameAl[i] = -1;
		}
		
		inameId = -1;	inameId2 = -1;
		namestr = "";	namestr1 = "";	namestr2 = "";	valuestr = "";
		targetId = -1;	targetAl = -1;
		messageNumber = 0;
		nameSex = 2;	name1Sex = 2;	name2Sex = 2;

		//---------------------------------------------------------------------
		mpTextView = new CUIView();
		mpTextView.setSize(320.0f, (float)TEXTVIEW_H);
		mpTextView.setPos(0,(float)APP.v().DISP_HEIGHT-TEXTVIEW_Y);
		mpTextView.hide();
		mpTextView.setTouchAction(false);
		mpTextView.setClip(true);
	
		// These first line positions are i*14+9. clearText(), run from init(), moves them to
		// i*22+9, giving 9, 31, 53 and 75.
		for (i = 0; i < 4; i++) {
			mpText[i] = new SLTextView();
			mpText[i].setText(nullstr);
			mpText[i].setMargin(TEXT_MARGIN);
			mpTextView.addChild(mpText[i]);
			mTextPos[i] = new SLVec2();
			mTextPos[i].set(10,i*14+TEXT_BASE_Y);
		}
		// Loads the arrow image and shows one frame of it, half its width and a quarter of its
		// height, centered horizontally at 160.
		mpArrowImage = SLImage.CreateImage(APP.mpRes().getData("icon_arrow.png"),4);	
		mpArrow = new SLImageView(mpArrowImage, 0, 0, mpArrowImage.getWidth(), mpArrowImage.getHeight());
		mpArrowImage.setNearest(true);
		mpArrow.setCutData(0, 0, mpArrowImage.getWidth()/2, mpArrowImage.getHeight()/4);
		mpArrow.setPos(160, 95);
		mpArrow.setOffsetType(0);
		mpTextView.addChild(mpArrow);
		
		//---------------------------------------------------------------------
		mpNameInput = new CNameInput();
		
		if(APP.v().LANGAUGE==0)mpNameInput.initialize(4);
		else mpNameInput.initialize(8);
		
		mpNameBase = new CCtrlView();
		mpNameBase.setParam(1, 0, APP.v().DISP_Y, 
				0, 0, nullstr, 0);		
		mpNameBase.addChildSub(mpNameInput);
		mpNameBase.setTouchActionChild(true);
		//***************ここから名前読み込み**********//

		SLBinary binDat;
		
		// Reads the name-entry data file. It starts with a short count N, followed by N
		// null-terminated UTF-8 page titles. Then, for each page, comes a short character count
		// and that many null-terminated strings, which are joined into one string for the page.
		// nameTypes has three slots, so a count above 3 would overflow it.
		if(APP.v().LANGAUGE==0)
			binDat = APP.mpRes().getData("nameJa.bin");
		else
			binDat = APP.mpRes().getData("nameEn.bin");
		byte[] BufDat = binDat.getBuffer();
		short csSum = binDat.getShort();
		
		String[] nameTypes = new String[3];
		for(int i1=0; i1<csSum; i1++){
			int len1 = 0;
			while(BufDat[binDat.getPtrIdx()+len1] != 0) len1++;
			try {
				nameTypes[i1] =  new String(BufDat, binDat.getPtrIdx(), len1, "UTF-8");
			} catch (UnsupportedEncodingException e) { }
			// Skips the string plus its terminating zero byte so that the next read starts at the
			// next entry.
			binDat.skip(len1+1);
		}
		int i2;
		for(int i1=0; i1<csSum; i1++){
			short charSum = binDat.getShort();
			String c0 = "";
			for(i2=0; i2<charSum; i2++){
				int len = 0;
				int ptr0 = binDat.getPtrIdx();
				while(BufDat[ptr0+len] != 0) len++;
				try {
					c0 += new String(BufDat, ptr0, len, "UTF-8");
				} catch (UnsupportedEncodingException e) { }
				binDat.skip(len+1);
			}
			mpNameInput.addPage(nameTypes[i1], c0);
		}
		
		if(APP.v().LANGAUGE==0)mpNameInput.initialize(4);
		else mpNameInput.initialize(8);
		//---------------------------------------------------------------------
		mpModoruUi = new CUIView();
		mpModoruUi.setFrameType(1);
		mpModoruUi.setPos(320.0f-APP.v().BACK_VIEW_W,
			480.0f-APP.v().BACK_VIEW_H+APP.v().DISP_Y);
		mpModoruUi.setSize((float)APP.v().BACK_VIEW_W,(float)APP.v().BACK_VIEW_H);	
		mpModoruUi.setPriority(2);
		
		mpCancelImg = SLImage.CreateImage(APP.mpRes().getData(
				"cancel_icon.png"),4);
		mpCancelView = new SLImageView();
		// Uses the left half of the cancel image and centers it in its frame using offset type 0.
		mpCancelView.setImage(mpCancelImg, 0, 0, mpCancelImg.getWidth()/2, mpCancelImg.getHeight());
		mpCancelView.setOffsetType(0);
		mpCancelView.setPos((float)mpModoruUi.getSize().x/2.0f, 
				(float)mpModoruUi.getSize().y/2.0f);
		mpModoruUi.addChild(mpCancelView);
		
		//-------------------------------------------------------------------------
		for (i = 0; i < 16; i++) {
			str[i] = nullstr;
			strbuf[i] = nullstr;
		}
		cbuf = nullstr;
		//-------------------------------------------------------------------------
		init();
	}
	/**
	 * Has the same body as clearText(). Each line view is removed, released and rebuilt empty at x
	 * 10 and y i*22+9. Icons that drawMark attached to the old views go with them.
	 */
	public void ClearText(){
		for (int i = 0; i < 4; i++) {
			mpTextView.removeChild(mpText[i]);
			if (mpText[i] != null) {
				SLFunc.ObjRelease(mpText[i]);
				mpText[i] = null;
			}
			mpText[i] = new SLTextView();
			mpText[i].setText(nullstr);
			mpText[i].setTextColor(255, 255, 255);
			mTextPos[i].set(10, i * 22 + TEXT_BASE_Y);
			mpText[i].setText(nullstr);
			mpText[i].setPos(mTextPos[i]);
			mpText[i].setTextOffsetType(16);
			mpTextView.addChild(mpText[i]);
		}
	}
	/**
	 * The wrap width is 300 minus the pixel width of game text 95 in the default font. This leaves
	 * room for the speaker prefix that moveMessage writes from that same text.
	 */
	public void MessageWidthCheck() {
		mesWidth = 300.0f - SLFunc.TextWidth(APP.gamedata()
				.getText(95), APP.DefaultFont());

	}
	public void clearText() {
		for (int i = 0; i < 4; i++) {
			mpTextView.removeChild(mpText[i]);
			if (mpText[i] != null) {
				SLFunc.ObjRelease(mpText[i]);
				mpText[i] = null;
			}
			mpText[i] = null;
			mpText[i] = new SLTextView();
			mpText[i].setText(nullstr);
			mpText[i].setTextColor(255, 255, 255);
			mTextPos[i].set(10, i * 22 + TEXT_BASE_Y);
			mpText[i].setText(nullstr);
			mpText[i].setPos(mTextPos[i]);
			mpText[i].setTextOffsetType(16);
			mpTextView.addChild(mpText[i]);
		}
	}
	/**
	 * Called by tag 84 each time name entry opens. It releases the previous panel and input and
	 * rebuilds them from the name file, using the same format the constructor reads.
	 */
	public void createNameInput() {
		if (mpNameInput != null) {
			SLFunc.ObjRelease(mpNameInput);
			mpNameInput = null;
		}
		mpNameInput = new CNameInput();
		if (APP.v().LANGAUGE == 0) {
			mpNameInput.initialize(4);
		} else {
			mpNameInput.initialize(8);
		}
		if (mpNameBase != null) {
			SLFunc.ObjRelease(mpNameBase);
			mpNameBase = null;
		}
		mpNameBase = new CCtrlView();
		mpNameBase.setParam(1, 0, APP.v().DISP_Y, 0, 0,
				nullstr, 0);
		mpNameBase.addChildSub(mpNameInput);
		mpNameBase.setTouchActionChild(true);
		// ***************ここから名前読み込み**********//
		SLBinary binDat;
		if (APP.v().LANGAUGE == 0) {
			binDat = APP.mpRes().getData("nameJa.bin");
		} else {
			binDat = APP.mpRes().getData("nameEn.bin");
		}
		byte[] BufDat = binDat.getBuffer();
		short csSum = binDat.getShort();

		String[] nameTypes = new String[3];
		int i1;
		for (i1 = 0; i1 < csSum; i1++) {
			int len1 = 0;
			while (BufDat[binDat.getPtrIdx() + len1] != 0)
				len1++;
			try {
				nameTypes[i1] = new String(BufDat, binDat.getPtrIdx(), len1,
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			binDat.skip(len1 + 1);
		}
		int i2;
		for (i1 = 0; i1 < csSum; i1++) {
			short charSum = binDat.getShort();
			String c0 = nullstr;
			for (i2 = 0; i2 < charSum; i2++) {
				int ptr0 = binDat.getPtrIdx();
				int len = 0;
				while (BufDat[ptr0 + len] != 0)
					len++;
				try {
					c0 += new String(BufDat, ptr0, len, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				binDat.skip(len + 1);
			}
			mpNameInput.addPage(nameTypes[i1], c0);
		}

		// Languages other than 0 get their small-letter, delete and finish button labels from game
		// texts 167 to 170 before the final setup.
		if (APP.v().LANGAUGE == 0) {
			mpNameInput.initialize(4);
		} else {
			mpNameInput.changeTextLittle(
					APP.gamedata().getTextEx(167),
					APP.gamedata().getTextEx(168));
			mpNameInput.changeTextDelete(
					APP.gamedata().getTextEx(169));
			mpNameInput
					.changeTextfinish(APP.gamedata().getTextEx(170));
			mpNameInput.initialize(8);
		}
		binDat.releaseBuffer();

	}
	//---------------------------------------------------------------------
	//描画
	//---------------------------------------------------------------------
	public void draw() {
		// Shows the window while drawflg is set. It hides the window only when no battle, command,
		// message, shop or event window is flagged, and name entry always hides it.
		if (drawflg) {
			mpTextView.visible();
		} else if (APP.battle().flg == false && APP.mpCommand().flg == false
				&& flg == false && APP.shopwin().flg == false
				&& APP.event().flg == false) {
			mpTextView.hide();
		}

		if (nameinput) {
			mpTextView.hide();
		}
	}
	//---------------------------------------------------------------------
	//コマンドフォントで文字を追加
	//---------------------------------------------------------------------
	public void drawMark(int AnimType) {
		
		// Draws one frame from a symbol sheet that is five frames wide: frame k starts at x =
		// width/5*k. For a 100-pixel-wide sheet, frame 2 starts at x 40 and is 20 wide. The icon
		// is scaled so its height matches a full-width space, placed just after the current line's
		// text, and then a full-width space is added to the text to hold its place.
		final int iconSize = APP.mpCommand().mpSymbolImage.getWidth();
		final int iconSizeOri = APP.mpCommand().mpSymbolImage.getHeight();
		CUIImageView icon = new CUIImageView(
				new SLImageView(APP.mpCommand().mpSymbolImage,
						0,
						0,
						iconSize,
						iconSizeOri));
		icon.getView().setCutData(iconSize/5*AnimType, 0, iconSize/5, iconSizeOri);
		final int No = getCurrentLine();
		final float length = SLFunc.TextWidth("　", mpText[No].getFont());
		icon.setScale(length/iconSizeOri,length/iconSizeOri);
		mpText[No].addChild(icon);
		icon.setPos((int) (SLFunc.TextWidth(mpText[No].getText(), mpText[No].getFont()) + 1), 2);
		updateText("　");
	}
	//---------------------------------------------------------------------
	//コマンドを取得
	//---------------------------------------------------------------------
	public int getCommand() {
		// 変数をチェック
		int cno = 0;
		Matcher m;

		// Skips one character (the tag opener) and matches the patterns against the rest. Each
		// begins with ^, so only a command that starts exactly at the cursor counts. For example,
		// "wait:30]" matches number 50, sets val[0] to 30 and moves point past the closing
		// bracket. If nothing matches, it logs an error and returns 0, leaving the opener already
		// skipped.
		point[pointno]++;
		String temp = str[pointno].substring(point[pointno]);

		// コマンド検索
		for (int i = 0; i < commands.length; i++) {
			m = commands[i].pattern.matcher(temp);
			if (m.find()) {
				String res = m.group();
				int groupCnt = m.groupCount();
				// 変数代入
				for (int s = 0; s < groupCnt; s++) {
					val[s] = Integer.parseInt(m.group(s + 1));
				}
				point[pointno] += res.length();
				cno = commands[i].comNo;
				return cno;
			}
		}
		// 不正なコマンドはエラー
		Log.e("Message", "メッセージコマンド解析エラー" + temp);
		return 0;
	}
	/**
	 * Parses a compact tag: '<', a two-character name mapped by MoveMessage.getTagIndex, then
	 * fixed-width hex argument fields passed to GameSys.strtoval with a 0x prefix. The number of
	 * fields depends on the index. Indices not listed return -1 without reading any arguments. A
	 * string too short for the fields makes substring throw.
	 */
	public int getCommandLocal(){
		point[pointno]++;
		String str2 = str[pointno].substring(point[pointno],point[pointno] + 2);
		point[pointno]+=2;
		int tagIndex = MoveMessage.getTagIndex(str2);
		switch(tagIndex){
		case 18:
		case 19:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 34:
		case 43:		
		case 44:
		case 47:		
		case 55:
		case 65:
		case 66:
		case 68:
		case 70:
		case 72:
		case 73:
		case 75:
		case 77:
		case 79:
		case 80:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 95:
		break;
		//val[0]に引数を入れる
		case 20:
		case 26:
		case 31:
		case 32:
		case 33:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 42:
		case 45:
		case 46:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 69:
		case 71:
		case 74:
		case 76:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		str2 = str[pointno].substring(point[pointno],point[pointno] + 2);
		point[pointno]+=2;
		val[0] = GameSys.strtoval("0x" + str2);
		break;


		// These tags take two two-digit fields into val[0] and val[1].
		case 41:
		case 67:
		case 81:
		int	valno = 0;
		for (int ix = 0; ix < 2; ix++) {
			str2 = str[pointno].substring(point[pointno],point[pointno] + 2);
			point[pointno]+=2;
			val[valno++] = GameSys.strtoval("0x" + str2);	
		}
		break;
		// These tags take two single-digit fields, then one two-digit field, into val[0], val[1]
		// and val[2]. That is seven characters read in total.
		case 61:
		case 62:
		case 63:
		case 64:
		valno = 0;
		for (int ix = 0; ix < 2; ix++) {
			str2 = str[pointno].substring(point[pointno],point[pointno] + 1);
			point[pointno]++;
			val[valno++] = GameSys.strtoval("0x" + str2);	
		}
		str2 = str[pointno].substring(point[pointno],point[pointno] + 2);
		point[pointno]+=2;
		val[valno++] = GameSys.strtoval("0x" + str2);	
		break;
		// Takes one four-digit field. Shop tag 78 uses it as the shop number.
		case 78:
		str2 = str[pointno].substring(point[pointno],point[pointno] + 4);
		point[pointno]+=4;
		val[0] = GameSys.strtoval("0x" + str2);
		break;
		// Takes three two-digit fields. Tag 89 uses them as the jump targets for flgval values 0,
		// 1 and any other.
		case 89:
		valno = 0;
		for (int ix = 0; ix < 3; ix++) {
			str2 = str[pointno].substring(point[pointno],point[pointno] + 2);
			point[pointno]+=2;
			val[valno++] = GameSys.strtoval("0x" + str2);	
		}
		break;
		default:
		tagIndex = -1;
		}
		return tagIndex;
	}
	//---------------------------------------------------------------------
	//カレントラインを取得
	//---------------------------------------------------------------------
	public int getCurrentLine() {
		// Returns the index of the line view at the pen's current row. It sorts the four views by
		// their y, then takes the |y|/18-th one from the top. For example, y = 36 gives row 2, the
		// third view from the top, whatever its array index. A row above 3 is logged and clamped
		// to the lowest view.
		int No = 0;
		int lineY[] = new int[4];
		int lineNo[] = new int[4];
		lineNo[1] = 1;lineNo[2] = 2;lineNo[3] = 3;
		for( int i = 0; i < 4; i ++){
			lineY[i] = (int)mpText[i].getPos().y;
			lineNo[i] = i;
		}
		
		//ソート
		for( int i = 0; i < 3; i ++){
			for(int j = i + 1; j < 4; j ++){
				if(lineY[i] > lineY[j]){
					// 一度座標を移し変えて入れ替え
			   		int tmp = lineY[i];
			   		lineY[i] = lineY[j];
			   		lineY[j] = tmp;
			   		int tmp2 = lineNo[i];
			   		lineNo[i] = lineNo[j];
			   		lineNo[j] = tmp2;
				}
			}
		}
		No = SLMath.Abs(y) / (TEXT_SCROLL * 2);
		// 4行以上表示の時エラー
		if(No > 3){
			 Log.e("Message","添え字範囲外");
			 No = lineNo[3];
		}else{
			No =  lineNo[No];
		}
		return No;
	}
	//---------------------------------------------------------------------
	//モンスター識別用アルファベット
	//---------------------------------------------------------------------
	public static final String alpha_tbl = "ＡＢＣＤＥＦＧＨＩＪＫＬＭ"
			+ "ＮＯＰＱＲＳＴＵＶＷＸＹＺ";
	
	/**
	 * The Latin letters used for monster suffixes when LANGAUGE is 1, and for vowel checks. Other
	 * languages use the full-width letters in alpha_tbl.
	 */
	public static final String alpha_tbl2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	//---------------------------------------------------------------------
	//タグを名前や数値に置き換え
	//---------------------------------------------------------------------
	public String getValueMessage(String message) {
		char ch;
		int caps = 0;
		boolean iscap = false;
		String append_str;
		String ret_str = nullstr;

		String target_str, str2;

		int msgLength = message.length();
		int i = 0;
		while (i < msgLength) {
			ch = message.charAt(i);
			append_str = nullstr;
			i++;

			if (ch == '<') {
				str2 = message.substring(i, i+2);
				i+=2;
				int tagIndex = MoveMessage.getTagIndex(str2);
				switch(tagIndex){
				case 6:
				case 115:
				case 117:
				case 160:
				if (targetId == -1) {
					append_str = "[TARGET]";
				} else if(targetId >= 0x1000){
					append_str = APP.mpPlayerData().nameStr[targetId - 0x1000];
				} else {
					if (tagIndex == 6)
						APP.v().NOUNTYPE = 0;
					if (tagIndex == 115)
						APP.v().NOUNTYPE = 1;
					if (tagIndex == 160)
						APP.v().NOUNTYPE = 2;
					if ((mnameAl[caps] < 0) && (tagIndex == 117))
						APP.v().NOUNTYPE = 1;
					// The name comes from table 12. When a letter index is set, a space and that
					// letter are appended, so index 0 gives " A" in Latin or a full-width A in the
					// other alphabet.
					target_str = APP.gamedata().getTableStringEx(12,
							targetId);
					if (targetAl >= 0) {
						if (APP.v().LANGAUGE == 1) {
							target_str += " " + alpha_tbl2.substring(targetAl, targetAl + 1);
						} else {
							target_str += " "
									+ alpha_tbl.substring(targetAl, targetAl + 1);
						}
					}
					append_str = target_str;
				}
				break;
				case 0:
				case 102:
				case 103:
				case 110:
				case 111:
				case 112:
				case 113:
				if (mnameId[caps] == -1) {
					APP.v().NOUNTYPE = 0;
					append_str = "[M_NAME]";
				} else {
					if (tagIndex == 0){
						APP.v().NOUNTYPE = 0;
					}
					if (tagIndex == 102)
						APP.v().NOUNTYPE = 3;
					if (tagIndex == 103)
						APP.v().NOUNTYPE = 6;
					if (tagIndex == 110)
						APP.v().NOUNTYPE = 2;
					if (tagIndex == 113)
						APP.v().NOUNTYPE = 4;
					if (tagIndex == 112)
						APP.v().NOUNTYPE = 5;
					if ((mnameAl[caps] < 0) && (tagIndex == 111))
						APP.v().NOUNTYPE = 1;
					target_str = APP.gamedata().getTableStringEx(12,
							mnameId[caps]);
					if (mnameAl[caps] >= 0) {
						if (APP.v().LANGAUGE == 1) {
							target_str += " "
									+ alpha_tbl2.substring(
											mnameAl[caps], mnameAl[caps] + 1);
						} else {
							target_str += " "
									+ alpha_tbl.substring(
											mnameAl[caps], mnameAl[caps] + 1);
						}
					}
					append_str = target_str;
				}
				caps++;
				break;
				case 7:
				case 153:
				case 13:
				case 14:
				case 15:
					// Tags 7, 13 and 14 name player slots 0, 1 and 2. Tags 15 and 153 use
					// getPlayerPriNo(0), and when that gives 1 with event flag 3 set, they use
					// slot 2 instead.
					int controlMode = 0;
					if (tagIndex == 7)
						controlMode = 0;
					if (tagIndex == 13)
						controlMode = 1;
					if (tagIndex == 14)
						controlMode = 2;
					if (tagIndex == 15)
						controlMode = 10;
					if (tagIndex == 153)
						controlMode = 10;
					if (controlMode >= 10) {
						controlMode = APP.mpPlayerData().getPlayerPriNo(
								controlMode - 10);
					}
					if ((tagIndex == 15 || tagIndex == 153) && (controlMode == 1)) {
						if (APP.mpData().eventflg[3]) {
							controlMode = 2;
						}
					}
					append_str = APP.mpPlayerData().nameStr[controlMode];
				
				break;
				case 8:
				case 151:
				if (namestr != null) {
					append_str = namestr;
				} else {
					append_str = "[NAME]";
				}				
				break;
				case 9:					
				if (namestr1 != null) {
					append_str = namestr1;
				} else {
					append_str = "[NAME1]";
				}
				break;
				case 10:
				if (namestr2 != null) {
					append_str = namestr2;
				} else{
					append_str = "[NAME2]";
				}
				break;
				case 1:
				case 96:
				case 99:
				case 104:
				case 107:
				// Item-name tags look up table 8 by inameId, and the second group below uses
				// inameId2. The tag index only changes NOUNTYPE.
				if (inameId == -1) {
				append_str = "[I_NAME]";
				} else {
					if (tagIndex == 1)
						APP.v().NOUNTYPE = 0;
					if (tagIndex == 96)
						APP.v().NOUNTYPE = 3;
					if (tagIndex == 99)
						APP.v().NOUNTYPE = 6;
					if (tagIndex == 107)
						APP.v().NOUNTYPE = 1;
					if (tagIndex == 104)
						APP.v().NOUNTYPE = 2;
					append_str = APP.gamedata().getTableStringEx(8,
							inameId);
				}
				break;
				case 97:
				case 2:
				case 100:
				case 105:
				case 108:
				if (inameId2 == -1) {
					append_str = "[I_NAME2]";
				} else {
					if (tagIndex == 2)
						APP.v().NOUNTYPE = 0;
					if (tagIndex == 97)
						APP.v().NOUNTYPE = 3;
					if (tagIndex == 100)
						APP.v().NOUNTYPE = 6;
					if (tagIndex == 108)
						APP.v().NOUNTYPE = 1;
					if (tagIndex == 105)
						APP.v().NOUNTYPE = 2;
					append_str = APP.gamedata().getTableStringEx(8,
							inameId2);
				}
				break;
				case 41:
				// Reads two byte fields, a player slot and a jump target. Below level 50, it
				// stores the experience still needed for the next level through setNumValue. The
				// tag text with its fields is written back out for moveMessage's tag 41.
				int index = 0;
				for(int ix = 0; ix < 2; ix++){			
					String valStr = message.substring(i, i+2);
					str2 += valStr;
					i+=2;
					val[index] = GameSys.strtoval("0x" + valStr);
					index++;
				}
				if(APP.mpPlayerData().level[val[0]] < 50){
					setNumValue(PlayerData.levelup_exp[val[0]][APP.mpPlayerData().level[val[0]]]
						- APP.mpPlayerData().exp[val[0]]);
				}
				ret_str += "<" + str2;
				ret_str += "<" + str2;
				break;
				
						
				case 3:
				// A value that is missing or equal to "1" is replaced by
				// Main_Function.format(1,1), and any other value is inserted as it is.
				if(valuestr == null || valuestr.equals("1")){
					append_str = Main_Function.format(1,1);
				} else {
					append_str = valuestr;
				}
				break;
				// continue skips the append below, so iscap stays set and the next appended piece,
				// a character or a substituted name, goes through getCapString.
				case 93:
					//次の文字を大文字にする
					iscap = true;
					continue;
				// Tags this pass does not know are kept as "<" plus the name. Their argument
				// characters follow as ordinary characters, so the whole tag reaches moveMessage
				// unchanged.
				default:
					//変換できないタグは出力する
					ret_str += "<" + str2;
					break;
				}
			} else {
				append_str = Character.toString(ch);
			}

			if(iscap){
				append_str = MoveMessage.getCapString(append_str);
				iscap = false;
			}

			ret_str += append_str;
		}
		return ret_str;
	}
	//---------------------------------------------------------------------
	//IF文
	//---------------------------------------------------------------------
	public String getIfMessage(String message) {
		int i;
		int caps = 0;
		
		String str2, opStr;
		
		String append_str;
		String ret_str = nullstr;
		
		for ( i = 0; i < 10; i++){
			nest[i] = 0;
			nestIf[i] = 0;
		}
		
		int valNo = -1;
		int nestNo = 0;
		
		int msgConut = message.length();
		i = 0;
		while (i < msgConut) {
			append_str = message.substring(i, i + 1);
			i++;
			boolean apFlag = true;
			int prevNestNo = nestNo;
			if (append_str.equals("<")) {
				apFlag = false;
				
				str2 = message.substring(i,i+2);
				i+=2;
			
				boolean bNest = true;	
			
				int tagIndex = MoveMessage.getTagIndex(str2);
				switch(tagIndex){
				// This test pushes 0 if party slot 0 or 1 is present with HP above 0, 1 if only
				// slot 2 is, and 2 otherwise. Its branch expectation starts at 0.
				case 133:
				if((APP.mpPlayerData().flg[0]==true) && APP.mpPlayerData().hp[0] > 0){
					nest[nestNo++] = 0;
				}
				else if((APP.mpPlayerData().flg[1]==true) && APP.mpPlayerData().hp[1] > 0)
					nest[nestNo++] = 0;
				else if((APP.mpPlayerData().flg[2]==true) && APP.mpPlayerData().hp[2] > 0)
					nest[nestNo++] = 1;
				else
					nest[nestNo++] = 2;
				bNest = false;
				break;
				case 127:
				case 134:
				case 144:
				case 147:
				// A branch tag with no open level would write to nestIf[-1]. Branch tags therefore
				// always need an opening tag before them.
				nestIf[nestNo - 1] = 1;
				break;
				case 128:
				case 135:
				case 145:
				case 148:
				nestIf[nestNo - 1] = 2;
				break;
				case 137:
				case 152:
				case 154:
				case 155:
				// Tests whether a player's name starts with a vowel according to
				// gamedata().isVowel. The player slot is chosen the same way as for the name tags
				// in getValueMessage.
				int playerNo = 0;
				if(tagIndex == 137) playerNo = 0;
				if(tagIndex == 154) playerNo = 1;
				if(tagIndex == 155) playerNo = 2;
				if(tagIndex == 152) playerNo = 10;
				if(playerNo >= 10) playerNo = APP.mpPlayerData().getPlayerPriNo(playerNo - 10);
				if ((tagIndex == 152) && (playerNo == 1)) {
						if (APP.mpData().eventflg[3]) {
							playerNo = 2;
						}
				}
				nest[nestNo++] = APP.gamedata().isVowel(APP.mpPlayerData().nameStr[playerNo])?1:0;
				break;
				case 143:
				nest[nestNo++] = nameSex;
				bNest = false;
				break;
				case 146:
				nest[nestNo++] = name1Sex;
				bNest = false;
				break;
				case 126:
					// Pushes the monster's sex value from gamedata and uses the next monster slot,
					// the same way monster-name tags do.
					nest[nestNo++] =  APP.gamedata().getMonsterSex(mnameId[caps]);
					caps++;
					bNest = false;
				break;
				case 136:
					int itemFlag = 0;
					// For language 1, the table-8 entry is split on '/', and an eighth field equal
					// to "Y" pushes 1. An entry with fewer than eight fields would throw. Other
					// languages always push 0.
					opStr = APP.gamedata().getTableString(8, inameId);
					switch(APP.v().LANGAUGE){
						case 1:
						String[] data = opStr.split("/");
						if(data[7].equals("Y")) itemFlag = 1;
						break;
						default:
						break;
					}
					nest[nestNo++] = itemFlag;
				break;
				case 138:
					nest[nestNo++] = APP.gamedata().isVowel(namestr)?1:0;
				break;
				case 149:
					nest[nestNo++] = APP.gamedata().isVowel(namestr1)?1:0;
				break;
				case 150:
					nest[nestNo++] = APP.gamedata().isVowel(namestr2)?1:0;
				break;
				case 139:
					nest[nestNo++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx( 7, inameId))?1:0;
				break;
				case 140:
					nest[nestNo++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx( 7, inameId2))?1:0;
				break;
				case 156:
				if(targetId >= 0x1000){
					nest[nestNo++] = APP.gamedata().isVowel(APP.mpPlayerData().nameStr[targetId-0x1000])?1:0;
				} else {
					// A player target tests the player's name. A monster with a letter suffix
					// tests only that letter through isVowel_M, and one without a suffix tests its
					// table-12 name.
					if(targetAl >= 0) nest[nestNo++] = APP.gamedata().isVowel_M(alpha_tbl2.substring(targetAl,targetAl+1))?1:0;
					else nest[nestNo++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx(12, targetId))?1:0;
				 }
				 break;
				 case 158:
					// 階層を一つ戻す
					nestNo--;
					// Popping to or below the deepest matched level lowers valNo. Once the last
					// level closes, valNo returns to -1 and all text is kept again.
					if( nestNo <= valNo ){
						valNo = nestNo - 1;
					}
				break;
				case 141:
				if(mnameAl[caps] >= 0) nest[nestNo++] = APP.gamedata().isVowel_M(alpha_tbl2.substring(mnameAl[caps],mnameAl[caps]+1))?1:0;
				else nest[nestNo++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx(12, mnameId[caps]))?1:0;
				caps++;
				break;
				case 142: 
				nest[nestNo++] = APP.gamedata().isVowel(valuestr)?1:0;
				break;
				
				case 157:
				bNest = false;
				nestIf[nestNo - 1] = 0;
				break;
				
				case 121: // 数字一人１全体
				// Pushes 1 when the last value given to setNumValue was "1", so the text can
				// choose a singular form.
				nest[nestNo++] = (messageNumber == 1)?1:0;
				break;
				case 118: // 数字一人１フラグ
				nest[nestNo++] = (mNum[caps] == 1)?1:0;
				caps++;
				break;
				
				
				default:
				//変換できないタグは出力する
				append_str = "<" + str2;
				apFlag = true;
				break;
				}
				
				// After a push, valNo follows the deepest level whose outer levels all matched. A
				// level inside a failed branch leaves valNo lower, so its text stays hidden even
				// when its own test matches.
				if(prevNestNo < nestNo){
					nestIf[nestNo - 1] = (bNest == true)?1:0;
					if(nestNo ==1) valNo = nestNo - 1;
					else{
						if(nestIf[valNo] == nest[valNo])valNo++;
					}
				}
			}
			
			// Text, including kept unknown tags, is added only when the top level is the matched
			// level and its expected value equals its tested value.
			if(apFlag && valNo != -1){
				apFlag = (nestNo - 1 == valNo && nestIf[valNo] == nest[valNo]);
			}
			
			if(apFlag){
				ret_str += append_str;
			}
		}
		
		return ret_str;
	}
	//---------------------------------------------------------------------
	//初期化
	//---------------------------------------------------------------------
	public void init() {
		// Resets the cursor, pen, pacing and wait flags, then rebuilds the four line views. It
		// does not change flg, so a running message keeps running from the start of str[0].
		endflg = false;
		drawflg = false;
		pointno = 0;
		point[pointno] = 0;
		spdcnt = 0;
		defaultspdcnt = 1;
		
		rollupcnt = 0;
		
		waitcnt = 0;
		
		x = 0;
		y = 0;
		nameofs = 0;
		loop = false;
		flush = false;
		flushcheck = false;

		rollpagecnt = y;
		seset = -1;
		
		keyflg = false;
		csrflg = false;
		selflg = false;
		
		flashwait = false;
		yurewait = false;
		shopwait = false;
		nameinput = false;
		bgmwait = 0;
		sewait = 0;
		getCurrentLine();
		clearText();
	}
	//---------------------------------------------------------------------
	//メッセージ進行処理
	//---------------------------------------------------------------------
	public void moveMessage(boolean clearFlush) {
		
		if (flg == false) {
			endflg = false;
			return;
		}
		if(endflg) {
			endflg = false;
			flg = false;
			drawflg = false;
			evtnameflg  =false;
			evtname = null;
			evtmode = false;
			evtcancel = false;
			secancel = false;
			rollpage = false;
			rollpageset = false;
			seset = -1;
			evName = false;
			evNoName = false; //メッセージ終了時に初期化
			return;
		}
			
		//---------------------------------------------------------------------
			APP.mpCKeyView().hide();
			APP.mpUIView().hide();
			if (app.battle.flg == true) {
				mpTextView.setPos(0.0f, (float) APP.v().DISP_HEIGHT- TEXTVIEW_Y);
			} else {
				// Outside battle, the window is raised by two thirds of its height, about 66.7
				// units for a height of 100.
				mpTextView.setPos(0.0f,(float)APP.v().DISP_HEIGHT-TEXTVIEW_Y-mpTextView.getSize().y/3.0f*2.0f);
			}
			
		//---------------------------------------------------------------------
		cnt++;
		cnt &= 65535;
		
		int No = 0;
		
		do {
			oneflush = false;
			
			if(clearflg) {
				clearflg = false;
				clearText();
			}
			
			//連続改行(イベ)
			if(rollpageflg){
				// Each call scrolls one TEXT_SCROLL step while at least 9 remains. For example,
				// rollpagecnt 36 takes four calls, and then y is clamped at 0 and recorded as the
				// new page start.
				if(rollpagecnt >= TEXT_SCROLL){
					APP.S_setFramecount(1.0f);
					rollpagecnt -= TEXT_SCROLL;
					y -= TEXT_SCROLL;
					scrollTextView(1);
					return;
				}
				else{
					if(y < 0) {y = 0;}
					rollpagecnt = y;
					rollpageflg = false;
					return;
				}
			}
			
			if(rollupflg){
				APP.S_setFramecount(1.0f);
					
				// rollupcnt goes 0, 9, 18 over two calls, each scrolling the views. The third call
				// takes 18 off y and off the page start.
				if(rollupcnt < TEXT_SCROLL * 2){
				    rollupcnt += TEXT_SCROLL;
					scrollTextView(1);
					return;
			    }else{
					y -= rollupcnt;
					rollpagecnt -= rollupcnt;
					if(y < 0){ y = 0; }
					rollupcnt = 0;
					rollupflg = false;
					return;
				}				 			
			}
			//ショップ画面
			if(shopwait){
				if(APP.shopwin().flg) {
					return;
				} else {
					shopwait = false;
				}
			}
			//点滅
			if(flashwait){
				if(APP.flashcnt() <= 0){
					flashwait = false;
				} else
					return;
			}
			
			//ゆれ待ち
			if(yurewait){
				APP.S_setRedrawFlg(true);
				yurewait = false;
				
			}
			//BGM終わり待ち
			if(bgmwait > 0){
				
				// Tag 28 sets this to 6, so the text waits five calls and then polls until the
				// current track control stops playing.
				if(bgmwait != 1){
					bgmwait--;
					return;
				} else {
					if(APP.sound().data[APP.sound().soundIndex].ctrl != null
						&& APP.sound().data[APP.sound().soundIndex].ctrl.isPlay()){
						return;
					}
					bgmwait = 0;
				}
			}
			//SE終わり待ち
			if(sewait > 0){
				// Works the same way as bgmwait, but polls sound slot 3.
				if(sewait != 1){
					sewait--;
					return;
				} else {
					if(APP.sound().data[3].ctrl != null && APP.sound().data[3].ctrl.isPlay()){
						return;
					}
					sewait = 0;
				}	
			}
			
			// Result bit 2 from updateCheck plays a sound and keeps waiting. Bit 1 with a
			// non-empty name stores the name for slot namenum and closes the panel. Otherwise the
			// panel stays open until the cancel button or back key is pressed. That queues a fixed
			// tag string for slot 1 or 2 and closes the panel.
			if(nameinput){
				mpTextView.hide();
				APP.S_setFramecount(1.0f);
				No = mpNameInput.updateCheck(APP.S_getTouchPanel());
				if((No & 2)!=0){
					APP.sound().setSe(41, 5);
					return;
				}
				if(((No & 1)!=0) &&
					(mpNameInput.getName(false).length()!=0)){
					final String name = mpNameInput.getName(false);
					app.playerdata.name[namenum] = mpNameInput.getName(false);
					app.playerdata.name2[namenum] = mpNameInput.getName(false);
					app.playerdata.nameStr[namenum] = mpNameInput.getName(false);
					app.playerdata.name[namenum] = name;
					app.playerdata.name2[namenum] = name;
					nameinput = false;
					mpNameBase.removeFromParent();
					mpModoruUi.removeFromParent();
					
					return;
				}else if((mpModoruUi.isSelect()==false)&&(!app.mpTouchPanel.pushBackKey()))
						return;
				
				if(namenum == 1){
					setContinuelocal("<3902",true);
				} else if(namenum == 2){
					setContinuelocal("<3903",true);
				}
					
				nameinput = false;
				mpNameBase.removeFromParent();
				mpModoruUi.resetTouchState(true);
				mpModoruUi.removeFromParent();
					return;
			}
			
			if(keyflg && !nameinput){
				int lineY = y + 24 + 12;
				if(x == 0) lineY -= 18;
				if(lineY > 84){
				}
			
				// On the first call, mbFirst is set and the call returns. After that, a tap or the
				// back key ends the wait, plays a sound outside battle if the arrow was shown, and
				// re-arms the speaker prefix in event mode.
				if(mbFirst){
					if(APP.S_getTouchPanel().isTap() || app.mpTouchPanel.pushBackKey()){
						if(csrflg) {
							//進める音
							if(battle == false)
								app.sound.setSe(41, 5);
							csrflg = false;
							if(evtmode) evtnameflg = true;
							rollpageset = true;
						}
						keyflg = false;
						mbFirst = false;
						return;
					}
				}
				
				if(csrflg){
					// The arrow is hidden for 48 calls and shown for 48 calls, a 96-call cycle
					// taken from cnt.
					if((cnt % 96) < 48){
						mpArrow.hide();
					}else{
						mpArrow.visible();
					}
				}
				mbFirst = true;
				return;
			}
			mpArrow.hide();
			if(selflg){
				boolean touch = false;
				
				
				if( mpYes != null){
					mpYes.setTouchActionChild(true);
					mpYes.setTouchActionChild(true);
				}
				if( mpNo != null){
					mpNo.setTouchActionChild(true);
					mpNo.setTouchActionChild(true);
				}
				
				// Yes sets val[0] to 0 and No sets it to 1. A cancel or back key from the shop,
				// command or title window also counts as No.
				if(mpYes != null && mpYes.getCtrlView().isSelect()){
					val[0] = 0;
					touch = true;
				}else if(mpYes != null && mpNo.getCtrlView().isSelect()){
					val[0] = 1;
					touch = true;
				}else if (APP.shopwin().flg && APP.shopwin().mpModoruUi.isSelect() 
					|| APP.shopwin().flg && app.mpTouchPanel.pushBackKey()){
					touch = true;
					val[0] = 1;
				}else if (APP.mpCommand().flg && APP.mpCommand().mpModoruUi.isSelect()
					|| APP.mpCommand().flg && app.mpTouchPanel.pushBackKey()){
					touch = true;
					val[0] = 1;
				}else if (APP.title().openwin.mpModoruUi != null && APP.title().openwin.mpModoruUi.isSelect()
					||  APP.title().openwin.mpModoruUi != null && app.mpTouchPanel.pushBackKey())
				{
					touch = true;
					val[0] = 1;
				}
					
										
				if(touch){
					app.sound.setSe(41, 5);
					
					// When GameSys.checkKey(1, 131088) is true, the answer is forced to No. The
					// buttons are then removed and released, and the answer is copied to flgval
					// for the jump tags that follow.
					if(GameSys.checkKey(1, 131088)){
						val[0] = 1;
					}
					APP.S_removeView(mpYes);
					APP.S_removeView(mpNo);
					SLFunc.ObjRelease(mpYes);
					SLFunc.ObjRelease(mpNo);
					mpYes = null;
					mpNo = null;
					flgval = val[0];		
					selflg = false;
				
					if(clearFlush == false) 
						APP.S_setRedrawFlg(true);
					if(evtmode) evtnameflg = true;
					rollpageset = true;
				}
				return;
			}else{
				if(APP.shopwin().flg == true){
					if( mpYes != null){
						if( mpYes.isVisible()){
							mpYes.setTouchActionChild(false);
							mpYes.setTouchActionChild(false);
						}
					}
					if( mpNo != null){
						if( mpNo.isVisible()){
							mpNo.setTouchActionChild(false);
							mpNo.setTouchActionChild(false);
						}
					}
				}
			}
			if(!APP.mbTouch() && !flush && !battle && APP.mpData().eventflg[137] == true){
				
			}
			
			if(  APP.mbTouch()){
			
			}
			
			// waitcnt -= 12.5f truncates to int each time. A wait of 1000 goes 987, 974 and so on,
			// so it ends after about 77 calls. In battle it falls by 50 per call.
			if(flush) waitcnt = 0;
			if(waitcnt > 0){
							
				if(battle == true){
					waitcnt -= 50;
				}else{
					waitcnt -= 12.5f;
				}
				if( APP.mpData().eventflg[137] == true &&  APP.mpData().eventflg[36] == false )
						waitcnt = 0;
				return;
			}
			waitcnt = 0;
		
			// When the current string runs out, a nested string returns to the level below.
			// Running out at level 0 ends the message, which takes effect on the next call.
			if( str[pointno].length() <= point[pointno]){
				if(pointno == 0){
					endflg = true;
					return;
				}
				else
					pointno--;
			}
				
			// With defaultspdcnt 1, a character or tag is read on every pass. A larger value set
			// by tag 88 adds empty passes between them.
			spdcnt--;
			if(spdcnt <=0){
				String sTmp;
				cbuf = str[pointno].substring(point[pointno]);
				
				sTmp = cbuf.substring(0,1);
				if(sTmp.equals("<")){
					loop = false;
					No=getCommandLocal();
					switch (No) {
					case -1:
					// Index -1 (an unknown tag) and tag 18 both end the current string the same
					// way as running out of text.
					case 18:
						if(pointno == 0){
							endflg = true;
						} else {
							pointno--;
						}
						break;
					case 44:
						csrflg = true;
						break;
					// Opens name entry for player slot val[0]. The panel and cancel button are
					// registered at layer 2, and the name-input branch above handles input from
					// the next call.
					case 84:
						namenum = val[0];
						nameinput = true;
						createNameInput();
						APP.S_registView(2,mpNameBase);
						if(APP.v().LANGAUGE==0)
							mpNameInput.initialize(4);
						else
							mpNameInput.initialize(8);

						APP.S_registView(2,mpModoruUi);
						mpModoruUi.setFrameType(1);
						mpTextView.hide();
						break;
					// Outside battle, this always waits for a tap. In battle it waits for a tap at
					// speed 7 or more, uses a timed btl_wait pause below that, and does nothing at
					// all when battlenext is set.
					case 19:	// キー入力
						if(battlenext) break;
							
						if(battle){
							if(APP.mpData().disp_speed >=7){
								csrflg = true;
								flush = false;
								keyflg = true;
							}else
								waitcnt = btl_wait[APP.mpData().disp_speed];
						}else{
							flush = false;
							keyflg = true;
						}
					if(rollpage)
					 rollpageflg = true;
					break;
					case 20:	// ウェイト
						if(battlenext) break;

						if(APP.mpData().eventflg[137] && !APP.mpData().eventflg[36]){
							waitcnt = 0;
						}else if(APP.mpData().eventflg[137]){
							// The wait is val[0] * 1000 / 60 * 2 units. For example, 30 gives
							// 1000, or 750 when event flag 137 is set. That flag without flag 36
							// skips the wait entirely.
							waitcnt = (int)(val[0] * 1000.0f / 60.0f * 2.0f * 0.75f);
						}else{
							waitcnt = val[0] * 1000 / 60 * 2;
						}
						break;
					case 26:	// BGM
						if(battlenext) break;

						// Saves the playing track for tag 27 before switching. Track 33 goes
						// through PlayBattleBgm in battle and setSwap(0) outside it. Switching
						// from a playing track 31 to 32 keeps 31's control in swap slot 0 with
						// restart id 31 and pauses it. A negative value stops the track.
						if(APP.sound().checkBgm()){
							bgmno = APP.sound().bgmno;
						}else{
							bgmno = -1;
						}
						if(val[0] >= 0){
							if(APP.battle().flg && val[0] == 33){
								APP.sound().PlayBattleBgm(val[0]);
								break;
							}
							if(!APP.battle().flg && val[0] == 33){
								APP.sound().setSwap(0);
								APP.sound().setBgm(val[0]);
								break;
							}
							if(APP.sound().data[0].ctrl != null && APP.sound().data[0].ctrl.isPlay()
								&& APP.sound().bgmno == 31 && val[0] == 32){
								APP.sound().soundSwapCtrl[0] = APP.sound().data[0].ctrl;
								APP.sound().soundRestartId[0] = 31;
								SLSound.Pause(0, true);
							}
							APP.sound().setBgm(val[0]);
						}else{
							APP.sound().stopBgm();
						}
						break;
					case 27:	// BGM再開
						if(battlenext) break;

						// Restores the track saved by tag 26. A saved 21 restarts 22, and a saved
						// 22 in battle goes through PlayBattleBgm.
						if(bgmno < 0){
							APP.sound().stopBgm();
						}else if(bgmno == 21){
							APP.sound().setBgm(22);
						}else if(APP.battle().flg && bgmno == 22){
							APP.sound().PlayBattleBgm(22);
						}else{
							APP.sound().setBgm(bgmno);
						}
						break;

					case 29:	// イベント書き込み
						if(APP.mpData().eventWrite(APP.shopwin().item_id)) {
							APP.S_setRedrawFlg(true);
							APP.mpMap().reset();
						}
						break;
					case 30:	// 画面再描画実行のみ
						APP.S_setRedrawFlg(true);
					break;
					case 82:	// 選択肢
						{
							flush = false;
						
							app.sound.setSe(44, 5);
							
							selWinDraw();
							selflg = true;
							if(rollpage)
								rollpageflg = true;
						}
						break;
					case 83:	// 添え字文字コマンド
						drawMark(val[0]);
						spdcnt = defaultspdcnt;
						loop = false;
						if (evtmode && !secancel || seset == 0 || seset == 1)
							break;
						oneflush = true;
					break;
					// Builds a list of choices from event flags 31, 30, 33, 34 and 32, in that
					// order, adding 0 to 4 for each flag that is false, or 5 if none are. It then
					// jumps to val[0] plus a random entry. For example, if only flags 30 and 32
					// are false, the list is {1, 4} and the jump is val[0]+1 or val[0]+4.
					case 85:
						{
							int alpha = 0;
							byte bye[] = new byte[6];
							if ( APP.mpData().eventflg[31] == false ) {
								bye[alpha++] = 0;
							}
							if ( APP.mpData().eventflg[30] == false ) {
								bye[alpha++] = 1;
							}
							if ( APP.mpData().eventflg[33] == false ) {
								bye[alpha++] = 2;
							}
							if ( APP.mpData().eventflg[34] == false ) {
								bye[alpha++] = 3;
							}
							if ( APP.mpData().eventflg[32] == false ) {
								bye[alpha++] = 4;
							}
							if ( alpha == 0 ){
								bye[alpha++] = 5;
							}
							setContinuelocal(
								val[0] + bye[
									SLFunc.GetRand(0, alpha - 1)
								]);
							loop = true;
							}						
					break;
					case 43:// ノロイ状態
						{
						// Sets flgval to 1 if any party slot that is present has noroi set, and to
						// 0 otherwise.
						int cno = 0;
						flgval = 0;
						for ( cno = 0; cno < 3; cno++ ){
							if ( APP.mpPlayerData().flg[cno] == true ) {
								if ( APP.mpPlayerData().noroi[cno] == true ) {
									flgval = 1;
								}
							}
						}
						}
						break;
					case 37:// プレイヤーカウント数
						{
						int cno = 0;
						cno = APP.mpPlayerData().getPlayerCnt();
						if ( cno == val[0] ) {
							flgval = 1;
						} else {
							flgval = 0;
						}
						}
						break;
					case 42: // マップチェック
						if( APP.mpMap().miCurrentMap == val[0] )
							flgval = 1;
						else
							flgval = 0;
						break;
						
					case 68:	// 画面再描画実行待
						yurewait = true;
						break;
					case 67:	// 画面ゆれ
						APP.mpMap().yurecntx = val[0];
						APP.mpMap().yurecnty = val[1];
						break;
					case 24:
						evName = true;
					break;
					case 25:
						evNoName = true;
					break;
					
					case 41: // 経験値表
					    // At level 50 or above, this jumps to val[1]. Below that, it stores the
					    // experience still needed, the same way the tag does in getValueMessage.
					    if(APP.mpPlayerData().level[val[0]] >= 50 ){
							setContinuelocal(val[1]);
							loop = true;
						}else{
							setNumValue(PlayerData.levelup_exp[val[0]][APP.mpPlayerData().level[val[0]]]
							            - APP.mpPlayerData().exp[val[0]]);
						}
						break;
					case 40:
					// アイテムチェック
					case 31:
					case 32:
					// checkItemAll returns -1 when the item is absent, and this turns the result
					// into 1 for found or 0 for not found.
					flgval = APP.mpPlayerData().checkItemAll(val[0]);
					if(flgval != -1){
						flgval = 1;
					}else{
						flgval = 0;
					}
					loop = true;
					break;
					case 35: // プレイヤーフラグチェック
					if( APP.mpPlayerData().flg[val[0]] == true )
						flgval = 1;
					else 
						flgval = 0;
					break;

					case 45:
					// Value 0 leaves event mode. Any other value enters event mode with page
					// scrolling on, and at the start of a line it also asks for the speaker
					// prefix.
					if (val[0] == 0) {
						evtmode = false;
						evtnameflg = false;
					} else {
						rollpage = true;
						evtmode = true;
						if(x == 0){
							evtnameflg = true;
							rollpageset = true;
						}
					}
					break;
					case 46:	// 点滅
						APP.S_setFlashCnt(val[0]*4);
						break;
					case 47:	// 点滅待ち
						flashwait = true;
						break;
					case 50: // フラグオン
					case 53:
					APP.mpData().eventflg[val[0]] = true;
					loop = true;
					break;
					case 28: // BGM待ち
					if(battlenext) break;
					
					bgmwait = 6;
					break;
					case 48:
						// IFフラグチェック
						flgval = APP.mpData().eventflg[val[0]] ? 1 : 0;
						loop = true; 
						break;
					case 49: // フラグオフ
						case 52:
						APP.mpData().eventflg[val[0]] = false;
						loop = true;
						break;
					case 51:
					case 54:
					
						if(val[0] == 0){
							flush = false;
						}else{
							flush = true;
						}
						break;
					case 56: // HP全回復
						APP.mpPlayerData().hp[val[0]] = APP.mpPlayerData().maxhp[val[0]];
						if(APP.mpData().eventflg[36]){
							APP.mpPlayerData().poison[val[0]] = false;
							APP.mpPlayerData().noroi[val[0]] = false;
						}
						break;
					// Jumps replace str[0] with the target message and restart the cursor, while
					// the text already shown stays. Setting loop makes the new text start in the
					// same call.
					case 57: // ジャンプ
						setContinuelocal(val[0]);
						loop = true;
						break;
					case 58: // フラグオン時ジャンプ
							if(flgval != 0){
								setContinuelocal(val[0]);
							}
						loop = true;
						break;
					case 59:
						if(flgval == 0){
							setContinuelocal(val[0]);
						}
						loop = true;
						break;
					case 61: // フラグオン時ロングジャンプ
							if(flgval != 0){
								setContinuelocal(val[0],val[1],val[2]);
							}
						loop = true;
						break;
					case 62:
						if(flgval == 0){
							setContinuelocal(val[0],val[1],val[2]);
						}
						loop = true;
						break;
					case 63:
							setContinuelocal(val[0],val[1],val[2]);
						loop = true;
						break;
					case 69: // メッセージSE
						seset = val[0];
						messe = val[0];
						break;
					case 71: // MP全回復
						APP.mpPlayerData().mp[val[0]] = APP.mpPlayerData().maxmp[val[0]];
						break;
					case 73:
						// Outside battle with page scrolling on, this breaks the line and scrolls
						// a page.
						if(!battle && rollpage){
							x = 0;
							y += TEXT_SCROLL * 2;
							rollpageflg = true;
						}
						break;
					case 74:
						if(val[0] == 0){
							rollpage = false;
						}else{
							rollpage = true;
						}
						break;
					case 75:
						rollupflg = true;
						break;
					case 76: // SE
						if(battlenext) break;

						if(val[0] >= 0){
							app.sound.setSe(val[0], 5);
						}else{
							app.sound.stopSe();
						}
						break;
					case 77: // SE待ち
						if(!battlenext){
							sewait = 6;
						}
						break;
					case 78: // ショップ表示
						APP.shopwin().set(val[0]);
						break;
					case 79: // ショップ待ち
						shopwait = true;
						break;
				
					case 89:
					if(flgval == 0) 
						setContinuelocal(val[0]);
					else if(flgval == 1)
						setContinuelocal(val[1]);
					else
						setContinuelocal(val[2]);
					loop = true;
					break;
						
					case 22:
					clearflg = true;
						break;
					case 21:// 全消去
						
						// Clears the text at once and resets the pen to the top. clearflg also
						// makes the next pass clear the line views again.
						clearflg = true;
						x = 0;
						y = 0;
							rollpagecnt = y;
						ClearText();
						break;					
					case 88: // 表示速度
						defaultspdcnt = val[0];
						loop = true;
						break;
					case 36: // 宝箱フラグチェック
						if( APP.mpData().boxflg[val[0]] == true )
							flgval = 1;
						else 
							flgval = 0;
							break;
					case 38: // 条件付生存プレイヤー
					if( APP.mpPlayerData().flg[val[0]] == false )
						flgval = 0;
						else
						if( APP.mpPlayerData().hp[val[0]] <=0 )
							flgval = 0;
						else
							flgval = 1;
						break;
					case 86:// アイテム追加
						{
						int itemNo = APP.mpPlayerData().checkAddItemAll();
						flgval = 0;
							if(itemNo != -1){
								APP.mpPlayerData().addItem(itemNo,val[0]);
								flgval = 1;
							}
						}
						break;
					case 87:// アイテム消去
						{
						int itemNo = APP.mpPlayerData().checkItemAll( val[0] );
						flgval = 0;
						if ( itemNo != -1 ) {
							APP.mpPlayerData().delItem( itemNo, val[0] );
							flgval = 1;
						}
						}
						break;
					default:
						break;
				}
				
				
			}else{
				String str2 = cbuf.substring(0,1);
				
				boolean loop2 = true;
				// A newline moves the pen down 18. For example, y going from 54 to 72 reaches the
				// fifth row and starts a roll-up.
				if(str2.equals("\n")){
					x = 0;
					y += TEXT_SCROLL * 2;
					if(y >= TEXT_SCROLL * 8)	rollupflg = true;
					loop2 = false;
				}else if( (x != 0) && evtmode && str2.equals("「")){
					x -= (12/2);
				}else{
					
				// The first character of a page records its y as the page start for scrolling. It
				// also allows the speaker prefix to be written again.
				if(  (x == 0) && rollpageset){
					rollpageset = false;
					rollpagecnt = y;
					evtcancel = false;
					secancel = false;
				 }
				
					// In event mode at the start of a line, "●" or tag 25 cancels the prefix and
					// indent. Continuation lines are indented by nameofs. The first line writes
					// either a fixed indent (7 or 14 by language) for tag 24, game text 95 with an
					// indent of its pixel width, or evtname followed by "「". For example, a
					// four-character evtname gives an indent of 2*12-8 = 16.
					if((x == 0) && evtmode){
						if(str2.equals("●") || evNoName){
							evtnameflg  =false;
							nameofs = 0;
							evtcancel = true;
							secancel = true;
							evNoName = false; 
						}else if(!evtcancel){
							if(!evtnameflg){
								x += nameofs;
								mTextPos[getCurrentLine()].x = (10 +nameofs);
								mpText[getCurrentLine()].setPos(mTextPos[getCurrentLine()]);		
							}else{
								evtnameflg = false;
								if(evtname == null){
									if(evName){
										if(APP.v().LANGAUGE==0)
											nameofs = 14;
										if(APP.v().LANGAUGE==1)
											nameofs = 7;
										if(APP.v().LANGAUGE==2)
											nameofs = 7;
										if(APP.v().LANGAUGE==3)
											nameofs = 14;
										if(APP.v().LANGAUGE==4)
											nameofs = 14;
										
										x += nameofs;
										evName = false;
									}else{
										updateText(APP.gamedata().getTextEx(95));
										nameofs=(int)SLFunc.TextWidth(APP.gamedata().getText(95),
												APP.DefaultFont());
										x += nameofs;
									}
								}else{
									nameofs = ((evtname.length()/2)*12)-8;	
									updateText(evtname);
									updateText("「");
									x += nameofs;
								}
							}
						}							
					}
				}
				
				// Advances the pen, 6 for a space and 12 otherwise, and adds the character to the
				// current row's view. A newline only moves the cursor past itself.
				if(loop2){
					String s1;
					s1=cbuf.substring(0,1);
					if(s1.equals(" ")){
						x += 6;
					}else {
						x += 12;
					}
					point[pointno]++;
					s1=cbuf.substring(0,1);
					if(!s1.isEmpty()){ 
						updateText(s1);
					}else{
						updateText(" ");
					}
					spdcnt = defaultspdcnt;
					loop = false;
					// Outside event mode, or once the prefix is cancelled, and with seset not 0 or
					// 1, oneflush makes the loop show the next character in the same call. Text
					// therefore appears all at once until a blocking tag is reached.
					if((evtmode == false || secancel)
						&& seset !=0 && seset != 1) 
						oneflush = true;
					
					
				}else{
					point[pointno]++;
					loop = false;
					
				}
			}
			}
		  }while((loop || flush || oneflush || battle)&& flg);
	}

	/**
	 * 解放
	 */
	@Override
	public void release() {
		// Releases each owned view, image and string through SLFunc.ObjRelease and sets the field
		// to null. The object cannot show messages again after this.
		if (mpArrow != null) {
			SLFunc.ObjRelease(mpArrow);
			mpArrow = null;
		}
		if (mpCancelView != null) {
			SLFunc.ObjRelease(mpCancelView);
			mpCancelView = null;
		}
		if (mpModoruUi != null) {
			SLFunc.ObjRelease(mpModoruUi);
			mpModoruUi = null;
		}
		if (mpNameInput != null) {
			SLFunc.ObjRelease(mpNameInput);
			mpNameInput = null;
		}
		if (mpNameBase != null) {
			SLFunc.ObjRelease(mpNameBase);
			mpNameBase = null;
		}
		if (mpArrowImage != null) {
			SLFunc.ObjRelease(mpArrowImage);
			mpArrowImage = null;
		}
		if (mpCancelImg != null) {
			SLFunc.ObjRelease(mpCancelImg);
			mpCancelImg = null;
		}
		for (int i1 = 0; i1 < 16; i1++) {
			if (str[i1] != null) {
				SLFunc.ObjRelease(str[i1]);
				str[i1] = null;
			}
			if (strbuf[i1] != null) {
				SLFunc.ObjRelease(strbuf[i1]);
				strbuf[i1] = null;
			}
		}
		if (cbuf != null) {
			SLFunc.ObjRelease(cbuf);
			cbuf = null;
		}

	}
	//---------------------------------------------------------------------
	//テキストスクロール
	//---------------------------------------------------------------------
	public void scrollTextView(int targetLine) {
		//座標に合わせて位置をずらす
		
		
		int i;
			// Moves every line view up 11. A view that drops above y 9 wraps down by 88 and is
			// replaced by an empty view. For example, views at 9, 31, 53 and 75 become 20, 42, 64
			// and 86, with the old top view now empty at the bottom.
			for (i = 0; i < 4; i++) {
				mTextPos[i].y -= 11;
				if (mTextPos[i].y < TEXT_BASE_Y) {
					mTextPos[i].set(10, mTextPos[i].y + 11 * 8);
					SLFunc.ObjRelease(mpText[i]);
					mpText[i] = new SLTextView();
					mpText[i].setTextColor(255, 255, 255);
					mpText[i].setText(nullstr);
					mpText[i].setPos(mTextPos[i]);
					mpText[i].setTextOffsetType(16);
					mpTextView.addChild(mpText[i]);
				}
				mpText[i].setPos(mTextPos[i].x, mTextPos[i].y);
			}
			
	}
	//---------------------------------------------------------------------
	//はい・いいえ選択肢
	//---------------------------------------------------------------------
	public void selWinDraw() {
		
		// Creates Yes and No buttons at x 40 and 180, 110 below the window's top, labeled with
		// game texts 56 and 57. They are registered at layer 2, and moveMessage reads their
		// selection while selflg is set.
		mpTextView.setSize(320.0f, (float)TEXTVIEW_H);
		mpTextView.setSize(320.0f, (float)TEXTVIEW_H);
		
		mpYes = new CCtrlView();
		mpYes.setParam(13,
			40.0f, (float)mpTextView.getPos().y+110,
			100.0f, 36.0f, APP.gamedata().getTextEx(56), 1);
		mpYes.setTouchActionChild(true);
		
		mpNo = new CCtrlView();
		mpNo.setParam(13,
				180.0f, (float)mpTextView.getPos().y+110,
				100.0f, 36.0f, APP.gamedata().getTextEx(57), 1);
		mpNo.setTouchActionChild(true);
		
		app.registView(2, mpYes);
		app.registView(2, mpNo);
	
	}
	//---------------------------------------------------------------------
	//メッセージ設定
	//---------------------------------------------------------------------
	public void set(int number, int no, int wait, boolean clearFlush) {
		
		// Loads entry (number, no, wait) from the regular message data. Conditionals are resolved
		// first, so names are filled in only for the branch that is kept. Wrapping comes last
		// because the substituted names change the text's width.
		mes = app.mpData.LocalMessage;
		mes2 = app.mpData.LocalMessage[number];
		
		tblType = false;
		mes0 = number;
		mes1 = no;
		String temp = app.mpData.getMessageData(mes0,mes1,wait);
		temp = getIfMessage(temp);
		temp = getValueMessage(temp);
		MessageWidthCheck();
		temp = Main_Function.getConvLFString(temp,APP.DefaultFont(),mesWidth);
		setmes(temp, clearFlush);
	}
	
	/**
	 * Shows a string given directly, run through the same pipeline. It always starts on a cleared
	 * window.
	 */
	public void set(String mesStr) {
		String temp = mesStr;
		temp = getIfMessage(temp);
		temp = getValueMessage(temp);
		MessageWidthCheck();
		temp = Main_Function.getConvLFString(temp, APP.DefaultFont(),mesWidth);
		setmes(temp, false);
	}
	/**
	 * Works like set, but reads the map message data. The tblType flag it sets makes later jumps
	 * read map entries too.
	 */
	public void set2(int number, int no, int wait, boolean clearFlush) {
		mes = app.mpData.LocalMapMessage;
		mes2 = app.mpData.LocalMapMessage[number];

		tblType = true;
		mes0 = number;
		mes1 = no;
		String temp = app.mpData.getMapMessageData(mes0,mes1,wait);
		temp = getIfMessage(temp);
		temp = getValueMessage(temp);
		MessageWidthCheck();
		temp = Main_Function.getConvLFString(temp,APP.DefaultFont(),mesWidth);
		setmes(temp, clearFlush);
	}

	/**
	 * Loads entry no of the current group through the data accessors and sends it through the full
	 * pipeline. In event mode, it turns the speaker prefix and page scrolling back on.
	 */
	public void setContinuelocal(int no){
		
		if(mes0 == -1)
			setContinuelocal(tblType == true ? app.mpData.getMapMessageData(mes1 ,no, 0): app.mpData.getMessageData(mes1,no, 0));
		else 
			setContinuelocal(tblType == true ? app.mpData.getMapMessageData(mes0 , mes1,no):app.mpData.getMessageData(mes0 , mes1,no));

		if(evtmode){
			evtnameflg = true;
			rollpage = true;
		}
		
	}
	
	/**
	 * A long jump that also changes the group indices, so later short jumps read from the new
	 * group.
	 */
	public void setContinuelocal(int nest1, int ifNo, int no){
		
		if(mes0 == -1){
			mes1 = ifNo;
			setContinuelocal(tblType == true ? app.mpData.getMapMessageData(mes1,no, 0) : app.mpData.getMessageData(mes1, no, 0));
		} else {
			mes0 = nest1;
			mes1 = ifNo;
			setContinuelocal(tblType == true ? app.mpData.getMapMessageData(mes0, mes1, no) : app.mpData.getMessageData(mes0, mes1, no));
		}
		if(evtmode) {
			evtnameflg = true;
			rollpage = true;
		}
	}

	public void setContinuelocal(String mesStr) {
		
		String temp = getIfMessage(mesStr);
		temp = getValueMessage(temp);
		MessageWidthCheck();
		setContinue(Main_Function.getConvLFString(temp, APP.DefaultFont(), mesWidth));
	}

	/**
	 * Logs the message before and after preparation. It breaks the line first when clearFlush is
	 * set and the pen is mid-line.
	 */
	public void setContinuelocal(String mapMessage, boolean clearFlush){
	  Log.d("Mes Check","MAPMES:"+mapMessage);
	  mapMessage = getIfMessage(mapMessage);
	  mapMessage = getValueMessage(mapMessage);
	  
	  MessageWidthCheck();
	
	  mapMessage = Main_Function.getConvLFString(mapMessage, APP.DefaultFont(), mesWidth);
	  
	  Log.d("Mes Check","MAPMES_AF:"+mapMessage);
	  setContinue(mapMessage, clearFlush);
	}

	/**
	 * Reads the cached mes or mes2 arrays directly, with no conditional or substitution pass.
	 */
	private void setContinue(int no){
		if(mes0 == -1)
			setContinue(mes2[mes1][no]);
		else
			setContinue(mes[mes0][mes1][no]);

		if(evtmode){
			evtnameflg = true;
			rollpage = true;
		}
	}

	private void setContinue(int nest1, int ifNo, int no){
		if(mes0 == -1){
			mes1 = ifNo;
			setContinue(mes2[mes1][no]);
		} else {
			mes0 = nest1;
			mes1 = ifNo;
			setContinue(mes[mes0][mes1][no]);
		}
		if(evtmode) {
			evtnameflg = true;
			rollpage = true;
		}
	}

	/**
	 * Restarts the cursor at the start of a new string while keeping the pen, text and event
	 * state. The new text therefore continues in the same window.
	 */
	private void setContinue(String mesStr){
		
		flg = true;
		endflg = false;
		drawflg = true;
		pointno = 0;
		point[pointno] = 0;
		str[pointno] = mesStr;
		
		spdcnt = 0;
		rollupcnt = 0;
		
		loop = false;
		rollpageset = true;
		
		evName = false;	evNoName = false;
	}
	
	private void setContinue(String mesStr, boolean clearFlush){
		if(clearFlush && x != 0){
			x = 0;
			y += TEXT_SCROLL*2;
			
			if(y >= TEXT_SCROLL*8) rollupflg = true;
		}
		setContinue(mesStr);
		
		if(flg) flushcheck = false;
	}
	/**
	 * With clearFlush, a partial line is ended and the new text follows what is already shown.
	 * Without it, the window is cleared and the pen returns to the top. Either way, pacing, waits
	 * and name entry are reset.
	 */
	private void setmes(String mesStr, boolean clearFlush){
		
		if(clearFlush){
			if(x != 0){
				x = 0;
				y += 2*TEXT_SCROLL;
			
				if(y >= 8*TEXT_SCROLL)	rollupflg = true;
			}
		}else{
			clearflg = true;
			x = 0;
			y = 0;
		}
		
		flg = true;
		endflg = false;
		drawflg = true;
		
			pointno = 0;
			point[pointno] = 0;
			str[pointno] = mesStr;
			
			spdcnt = 0;
			defaultspdcnt = 1;
			
			rollupcnt = 0;
			waitcnt = 0;
			nameofs = 0;
			
			loop = false;
			flush = false;
			flushcheck = false;
			nameinput = false;
			
			if(evtmode) {
				evtnameflg = true;
				rollpage = true;	
			}
			
			rollpagecnt = y;
			seset = -1;
			
			app.mpCKeyView.hide();
			app.mpUIView.hide();
	}
	
	//---------------------------------------------------------------------
	//バッファ設定
	//---------------------------------------------------------------------
	private void setBuffer(int num, int Buf){
		// Stores the number in decimal, for example 42 becomes "42".
		strbuf[num] = String.valueOf(Buf);
	}
	
	private void setBuffer(int num, String mesStr){
		strbuf[num] = mesStr;
	}

	public void setGame(Dq2 app){
		this.app = app;
	}
	
	//---------------------------------------------------------------------
	//モンスター配列要素 0 ~ 2
	//---------------------------------------------------------------------
	public void setMonsterID(int num, int monsterId){
		// Sets a monster slot with no letter suffix and a count of 1.
		setMonsterID(num, monsterId, -1, 1);
	}
	//---------------------------------------------------------------------
	//モンスターID・アルファベット・人数
	//---------------------------------------------------------------------
	public void setMonsterID(int num, int monsterId, int arf,int count){
		// Slot num must be 0 to 2. The count feeds tag 118, and the letter index selects the
		// suffix character.
		mnameId[num] = monsterId;
		mNum[num] = count;
		mnameAl[num] = arf;
	}
	
	//---------------------------------------------------------------------
	//ターゲットのアルファベットのみ
	//---------------------------------------------------------------------
	public void setTargetAL(int arf){
		targetAl = arf;
	}
	//---------------------------------------------------------------------
	//ターゲットのアルファベットと名前
	//---------------------------------------------------------------------
	public void setTargetID(int targetID, int arf){
		// Sets the target and its letter index, where -1 means no suffix.
		targetId = targetID;
		targetAl = arf;
	}
	//---------------------------------------------------------------------
	//ターゲットの名前
	//---------------------------------------------------------------------
	public void setTargetID(int targetID){
		setTargetID(targetID,-1);
	}
	
	//---------------------------------------------------------------------
	//アイテム名１
	//--------------------------------------------------------------------
	public void setItemID(int no){
		inameId = no;
	}
	//---------------------------------------------------------------------
	//アイテム名２
	//---------------------------------------------------------------------
	public void setItem2ID(int no){
		inameId2 = no;
	}
	//---------------------------------------------------------------------
	//プレイヤーの名前
	//---------------------------------------------------------------------
	public void setValueName(String string, int sex){
		// The sex value is pushed by tag 143 in getIfMessage.
		namestr = string;
		nameSex = sex;
	}
	
	//---------------------------------------------------------------------
	//プレイヤーの名前
	//---------------------------------------------------------------------
	public void setValueName1(String string, int sex){
		namestr1 = string;
		name1Sex = sex;
	}

	public void setValueName2(String string, int sex){
		namestr2 = string;
		name2Sex = sex;
	}
	
	/**
	 * Stores the number as text from SLFunc.ValueToStr. messageNumber is 1 only for "1" or a null
	 * result, and tag 121 uses it.
	 */
	public void setNumValue(int no){
		valuestr = SLFunc.ValueToStr(no);
		
		if(valuestr == null || valuestr.equals("1"))
			messageNumber = 1;
		else
			messageNumber = 0;
	}
	//--------------------------------------------------------------------- 同期
	public void sync(boolean clearFlush) { sync0(clearFlush); }
	
	//--------------------------------------------------------------------- 本体
	public void sync0(boolean clearFlush){
		// Each call runs one moveMessage step.
		moveMessage(clearFlush);
	}
	//---------------------------------------------------------------------
	public void updateText(final String updateStr){
		// Adds text to the view for the pen's current row and shows the window. The view's
		// position is set again from mTextPos, which scrolling may have changed.
		final int No = getCurrentLine();
		
		String metaTxt = new String();
		metaTxt = mpText[No].getText() + updateStr;
		mpText[No].setPos(mTextPos[No]);
		mpText[No].setTextOffsetType(16);
		mpText[No].setText(metaTxt);
		mpTextView.visible();
	}

	/**
	 * Does the same for a single character.
	 */
	public void updateText(final char updateStr){
		final int No = getCurrentLine();
		String metaTxt = new String();
		metaTxt = mpText[No].getText() + updateStr;
		mpText[No].setPos(mTextPos[No]);
		mpText[No].setTextOffsetType(16);
		mpText[No].setText(metaTxt);
		mpTextView.visible();
	}

}
