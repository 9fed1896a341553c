/*
 * Runs an in-game test screen. sync() advances a two-level state machine once per frame, and
 * draw() paints whatever state sync left behind, so the two share proc, csrnum, subproc, val and
 * the x/y drawing position. init() must run first: it records the player's position and map,
 * builds seven on-screen keys and registers only the OK key, with the other six attached as its
 * children. proc[0] moves from 0 to 10 (the main menu) to 20 (the submenu picked by subproc). A
 * submenu returns by setting proc[0] back to 0, while proc[1] steps each submenu through its setup
 * and input phases. Every path that leaves the screen releases the OK key and clears flg, and the
 * volume helpers keep per-track volume bytes in a small document file.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLCanvas;
import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLDraw;
import com.valvirio.android_googleplay.lib.SLFile;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLMath;

/**
 * Holds all screen state in instance fields; several methods also use the field i as their loop
 * counter, so its value changes across calls.
 */
public class Debug {
	///////////////////////////////////////////////////
	// DEBUG
	/////////////////////////////////////////////////
	public static class debugkey
	{
		/**
		 * Indices into mpKey, one per on-screen key; DEBUG_MAX_KEY below equals their count.
		 */
		public static final int DEBUG_UP = 0;				/* デバッグ用[↑] */
		public static final int DEBUG_RIGHT = 1;			/* デバッグ用[→] */
		public static final int DEBUG_DOWN = 2;			/* デバッグ用[↓] */
		public static final int DEBUG_LEFT = 3;			/* デバッグ用[←] */
		public static final int DEBUG_BACK = 4;			/* デバッグ用[BACK] */
		public static final int DEBUG_OK = 5;				/* デバッグ用[決定] */
		public static final int DEBUG_RAPID = 6;			/* デバッグ用[連射] */
	};

	public static final int DEBUG_MAX_KEY = 7;	


	/**
	 * File read and written by loadVolume, saveVolume and checkVolume; sound_draw also checks
	 * whether it exists to decide how to draw its last row.
	 */
	public static String VOLUMEFILE_NAME = "retro1_volume.bin";
	/**
	 * Size used when creating or reading the volume file; the trackVolume and soundVolume bytes
	 * together must fit within it.
	 */
	public static final int VOLUME_FILE_SIZE = 512;
	/**
	 * Buffer shared by the volume methods; checkVolume assigns it, and loadVolume and saveVolume
	 * reload it only when it is empty.
	 */
	SLBinary mpBin;

	
	/**
	 * proc[0] is the top state (0 enter, 10 main menu, 20 submenu); proc[1] is the submenu phase
	 * (0 setup, 10 input, and 5 in game() to reload a character).
	 */
	public int proc[] = new int[2];
	/**
	 * Highlighted row; its range depends on the active menu, and checkColor compares row numbers
	 * against it.
	 */
	public int csrnum;									/* カーソル　*/
	public int wait;
	/**
	 * Number of frames left or right has been held in sound(); drives the auto-repeat delay there.
	 */
	public int repcount;
	/**
	 * Submenu number, equal to the main-menu row that was confirmed.
	 */
	public int subproc;								/* サブプロセス */
	
	/**
	 * Scratch values edited by the submenus. sync zeroes all 20 before any submenu starts, and
	 * each submenu gives the slots its own meaning; game() uses 0 for character, 1 for level minus
	 * one, 2 for gold and 6-15 for items.
	 */
	public int val[] = new int[20];

	/**
	 * Shared counter: updatePlayerData, roora_draw, game_draw, loadVolume and benri all loop on
	 * it, so any value held in i is overwritten.
	 */
	public int i;

	/**
	 * Static, so the unlocked developer row stays unlocked across Debug instances until row 8 of
	 * debug() resets it; a value of 1 adds one row to the main menu.
	 */
	public static int DEBUG_COMMAND = 0;


	CCtrlView mpUi[] = new CCtrlView[60];			/* コントロールView */
	/**
	 * One control per debugkey index, created by init.
	 */
	CCtrlView mpKey[] = new CCtrlView[DEBUG_MAX_KEY];

	/**
	 * Language index shown by langauge_draw, copied from APP.v().LANGAUGE when that submenu
	 * starts.
	 */
	public int testLangauge = 0;
	/**
	 * Set true by init and false by every path that closes the screen.
	 */
	public boolean flg = false;

	
	/**
	 * Main-menu row count while the developer row is locked: rows 0-5 open submenus and row 6 is
	 * back.
	 */
	public static final int MENU_MAX = 7;
	public int ret_proc;

	/**
	 * Split point in debugData: entries 0-28 are BGM choices and entries from 29 on are the 44 SE
	 * choices.
	 */
	public static final int SE_OFS = 29;

	public static final int DEBUG_MAX_UI = 60;


	/**
	 * val[ITEM_OFS + k] holds item slot k for k from 0 to 9, so items occupy val[6] to val[15].
	 */
	public static final int ITEM_OFS = 6;
	/**
	 * Row count of the benri menu; its last row, 14, returns to the main menu.
	 */
	public static final int BENRI_MAX = 15;
	

	/**
	 * col1 is normal text and col2 is the highlight for the cursor row.
	 */
	public int col1 = SLColor.RGB(255, 255, 255);
	public int col2 = SLColor.RGB(255, 200, 00);
	/**
	 * Drawing position shared by the update and draw methods; submenus set it during setup.
	 */
	public int x;
	public int y;
	
	/**
	 * 145 names at indices 0-144, the same range the map-jump cursor in roora covers.
	 */
	public static String[] mapname =
		{
			/*  0 */ "ＷＭ\tワールドマップ",
			/*  1 */ "Ｃ10 ローレシア城 1F",
			/*  2 */ "Ｃ11 ローレシア城 2F",
			/*  3 */ "Ｃ12 ローレシア城 B1",
			/*  4 */ "Ｃ20 サマルトリア城 1F",
			/*  5 */ "Ｃ21 サマルトリア城 2F",
			/*  6 */ "Ｃ30 ムーンブルク城 1F 壊滅前",
			/*  7 */ "Ｃ31 ムーンブルク城 1F",
			/*  8 */ "Ｃ32 ムーンブルク城 B1",
			/*  9 */ "Ｃ40 ラダトーム城",
            /* 10 */ "Ｃ41 ラダトーム城 2F 1",
            /* 11 */ "Ｃ42 ラダトーム城 2F 2",
            /* 12 */ "Ｃ50 デルコンダル",
            /* 13 */ "Ｍ10 リリザの町 1F",
            /* 14 */ "Ｍ11 リリザの町 2F",
            /* 15 */ "Ｍ20 ムーンペタ 1F",
            /* 16 */ "Ｍ21 ムーンペタ B1",
            /* 17 */ "Ｍ30 ルプガナ 1F 1",
            /* 18 */ "Ｍ31 ルプガナ 1F 2",
            /* 19 */ "Ｍ40 テパの村 1F",
            /* 20 */ "Ｍ41 テパの村 B1",
            /* 21 */ "Ｍ42 テパの村 水門（閉門）",
            /* 22 */ "Ｍ43 テパの村 水門（開門）",
            /* 23 */ "Ｍ50 ベラヌール",
            /* 24 */ "Ｍ60 ザハン 1F",
            /* 25 */ "Ｍ61 ザハン 2F",
            /* 26 */ "Ｍ70 ペルポイ 地上入口",
            /* 27 */ "Ｍ71 ペルポイ B1",
            /* 28 */ "Ｓ10 南東の島の祠",
            /* 29 */ "Ｓ20 ローレシア南の祠",
            /* 30 */ "Ｓ30 ローラの門 北の祠",
            /* 31 */ "Ｓ40 ムーンブルク 西の祠",
            /* 32 */ "Ｓ50 ルプガナ 北の祠 1F",
            /* 33 */ "Ｓ51 ルプガナ 北の祠 B1",
            /* 34 */ "Ｓ60 聖なる祠 1F",
            /* 35 */ "Ｓ61 聖なる祠 B1",
            /* 36 */ "Ｓ70 ベラヌール 北の祠",
            /* 37 */ "Ｓ80 炎の祠",
            /* 38 */ "Ｓ90 北のお告げ所 1F",
            /* 39 */ "Ｓ91 北のお告げ所 B1",
            /* 40 */ "ＳA0 ﾛﾝﾀﾞﾙｷｱ入口南の祠 外観",
            /* 41 */ "ＳA1 ﾛﾝﾀﾞﾙｷｱ入口南の祠 1F",
            /* 42 */ "ＳA2 ﾛﾝﾀﾞﾙｷｱ入口南の祠 2F",
            /* 43 */ "ＳB0 精霊ルビスの祠 B1",
            /* 44 */ "ＳB1 精霊ルビスの祠 B2",
            /* 45 */ "ＳB2 精霊ルビスの祠 B3",
            /* 46 */ "ＳB3 精霊ルビスの祠 B4",
            /* 47 */ "ＳB4 精霊ルビスの祠 B5",
            /* 48 */ "ＳB5 精霊ルビスの祠 B6",
            /* 49 */ "ＳB6 精霊ルビスの祠 B7",
            /* 50 */ "ＳＣ0 ロンダルキアの祠",
			/* 51 */ "T10 風の塔 1F",
			/* 52 */ "T11 風の塔 2F",
			/* 53 */ "T12 風の塔 3F",
			/* 54 */ "T13 風の塔 4F",
			/* 55 */ "T14 風の塔 5F",
			/* 56 */ "T15 風の塔 6F",
			/* 57 */ "T16 風の塔 7F",
			/* 58 */ "T17 風の塔 8F",
			/* 59 */ "T20 ドラゴンの角 南 1F",
			/* 60 */ "T21 ドラゴンの角 南 2F",
			/* 61 */ "T22 ドラゴンの角 南 3F",
			/* 62 */ "T23 ドラゴンの角 南 4F",
			/* 63 */ "T24 ドラゴンの角 南 5F",
			/* 64 */ "T25 ドラゴンの角 南 6F",
			/* 65 */ "T30 ドラゴンの角 北 1F",
			/* 66 */ "T31 ドラゴンの角 北 2F",
			/* 67 */ "T32 ドラゴンの角 北 3F",
			/* 68 */ "T33 ドラゴンの角 北 4F",
			/* 69 */ "T34 ドラゴンの角 北 5F",
			/* 70 */ "T35 ドラゴンの角 北 6F",
			/* 71 */ "T36 ドラゴンの角 北 7F",
			/* 72 */ "T40 大灯台 外観",
			/* 73 */ "T41 大灯台 1F",
			/* 74 */ "T42 大灯台 2F",
			/* 75 */ "T43 大灯台 3F",
			/* 76 */ "T44 大灯台 4F",
			/* 77 */ "T45 大灯台 5F",
			/* 78 */ "T46 大灯台 6F",
			/* 79 */ "T47 大灯台 7F",
			/* 80 */ "T48 大灯台 8F",
			/* 81 */ "T50 満月の塔 1F",
			/* 82 */ "T51 満月の塔 2F",
			/* 83 */ "T52 満月の塔 3F",
			/* 84 */ "T53 満月の塔 4F",
			/* 85 */ "T54 満月の塔 5F",
			/* 86 */ "T55 満月の塔 6F",
			/* 87 */ "T56 満月の塔 7F",
			/* 88 */ "D10 勇者の泉の洞窟 B1",
			/* 89 */ "D11 勇者の泉の洞窟 B2",
			/* 90 */ "D20 湖の洞窟 B1",
			/* 91 */ "D21 湖の洞窟 B2",
			/* 92 */ "D30 ローラの門の洞窟",
			/* 93 */	"D40 竜王の城 1F",
			/* 94 */	"D41 竜王の城 B1 1",
			/* 95 */	"D42 竜王の城 B1 2",
			/* 96 */	"D43 竜王の城 B2 1",
			/* 97 */	"D44 竜王の城 B2 2",
			/* 98 */	"D45 竜王の城 B3",
			/* 99 */	"D46 竜王の城 B4 1",
			/*100 */	"D47 竜王の城 B4 2",
			/*101 */	"D48 竜王の城 B5 1",
			/*102 */	"D49 竜王の城 B5 2",
			/*103 */	"D4A 竜王の城 B6",
			/*104 */	"D4B 竜王の城 B7",
			/*105 */	"D50 海底の洞窟 B1",
			/*106 */	"D51 海底の洞窟 B2",
			/*107 */	"D52 海底の洞窟 B3 1",
			/*108 */	"D53 海底の洞窟 B3 2",
			/*109 */	"D54 海底の洞窟 B3 3",
			/*110 */	"D55 海底の洞窟 B3 4",
			/*111 */	"D56 海底の洞窟 B3 5",
			/*112 */	"D57 海底の洞窟 B3 6",
			/*113 */	"D58 海底の洞窟 B4",
			/*114 */	"D59 海底の洞窟 B5 1",
			/*115 */	"D5A 海底の洞窟 B5 2",
			/*116 */	"D60 ﾛﾝﾀﾞﾙｷｱへの洞窟 B1",
			/*117 */	"D61 ﾛﾝﾀﾞﾙｷｱへの洞窟 1F",
			/*118 */	"D62 ﾛﾝﾀﾞﾙｷｱへの洞窟 2F 1",
			/*119 */	"D63 ﾛﾝﾀﾞﾙｷｱへの洞窟 2F 2",
			/*120 */	"D64 ﾛﾝﾀﾞﾙｷｱへの洞窟 2F 3",
			/*121 */	"D65 ﾛﾝﾀﾞﾙｷｱへの洞窟 3F 1",
			/*122 */	"D66 ﾛﾝﾀﾞﾙｷｱへの洞窟 3F 2",
			/*123 */	"D67 ﾛﾝﾀﾞﾙｷｱへの洞窟 3F 3",
			/*124 */	"D68 ﾛﾝﾀﾞﾙｷｱへの洞窟 4F 1",
			/*125 */	"D69 ﾛﾝﾀﾞﾙｷｱへの洞窟 4F 2",
			/*126 */	"D6A ﾛﾝﾀﾞﾙｷｱへの洞窟 4F 3",
			/*127 */	"D6B ﾛﾝﾀﾞﾙｷｱへの洞窟 4F 4",
			/*128 */	"D6Ｃ ﾛﾝﾀﾞﾙｷｱへの洞窟 4F 5",
			/*129 */	"D6D ﾛﾝﾀﾞﾙｷｱへの洞窟 5F 1",
			/*130 */	"D6E ﾛﾝﾀﾞﾙｷｱへの洞窟 5F 2",
			/*131 */	"D6F ﾛﾝﾀﾞﾙｷｱへの洞窟 5F 3",
			/*132 */	"D6G ﾛﾝﾀﾞﾙｷｱへの洞窟 5F 4",
			/*133 */	"D6H ﾛﾝﾀﾞﾙｷｱへの洞窟 6F",
			/*134 */	"D70 ハーゴンの神殿 1F",
			/*135 */	"D71 ハーゴンの神殿 2F",	
			/*136 */	"D72 ハーゴンの神殿 3F",	
			/*137 */	"D73 ハーゴンの神殿 4F",	
			/*138 */	"D74 ハーゴンの神殿 5F",	
			/*139 */	"D75 ハーゴンの神殿 6F",	
			/*140 */	"D76 ハーゴンの神殿 7F",
			/*141 */	"D80 ラダトーム東 沼地の洞窟",
			/*142 */	"Ｃ10G ローレシア城(幻影) 1F",
			/*143 */	"Ｃ11G ローレシア城(幻影) 2F",
			/*144 */	"Ｃ12G ローレシア城(幻影) B1",
		};

	public static void loadVolumes() {

	}
	

	/** コンストラクタ */
	public Debug()
	{
	
	}
	


	/** 初期化処理 */
	public void init(int no)
	{
		int i;

		// Restarts the state machine, so the next sync shows the main menu.
		proc[0] = 0;
		proc[1] = 0;

		// Releases any keys left from an earlier init before new ones are built.
		for (i = 0; i < mpKey.length; i++) {
			if( mpKey[i] != null ) {
				SLFunc.ObjRelease(mpKey[i]);
				mpKey[i] = null;
			}
		}

		for (i = 0; i < val.length; i++) {
			val[i] = 0;
		}
		
		
		ret_proc = no;
		old_map = -1;
		old_level = -1;

		csrnum = 0;

		// Copies the character's live position, facing and map into the data file record so edits
		// made here start from the current state.
		APP.datafile().x  = APP.mpChara().x;
		APP.datafile().y  = APP.mpChara().y;
		APP.datafile().muki = APP.mpChara().muki;
		APP.datafile().map = APP.mpMap().no;
		// old_map and old_level record the map number and the first character's level on entry.
		old_map = APP.mpMap().no;
		old_level = APP.datafile().player.level[0];
		
		
		for(i = 0; i < (DEBUG_MAX_UI); i++) {
			mpUi[i] = null;
		}


		// Each key is built with setParam(13, x, y, width, height, label, 0); the arrow, back and
		// rapid keys use small offsets such as -60, 0 and 60, and only the OK key's y comes from
		// DISP_HEIGHT.
		mpKey[debugkey.DEBUG_UP] = new CCtrlView();
		mpKey[debugkey.DEBUG_UP].setParam(
			13,
			0,
		   -60,
		   60,
		   60,
			"↑",
			0);

		mpKey[debugkey.DEBUG_RIGHT] = new CCtrlView();
		mpKey[debugkey.DEBUG_RIGHT].setParam(
			13,
			60,
			 0,
			60,
			60,
			"→",
			0);

		mpKey[debugkey.DEBUG_DOWN] = new CCtrlView();
		mpKey[debugkey.DEBUG_DOWN].setParam(
			13,
			 0,
			 60,
			60,
			60,
			"↓",
			0);

		mpKey[debugkey.DEBUG_LEFT] = new CCtrlView();
		mpKey[debugkey.DEBUG_LEFT].setParam(
			13,
			-60,
			 0,
			60,
			60,
			"←",
			0);


		// The labels for OK, back and rapid come from text entries 172, 173 and 174.
		mpKey[debugkey.DEBUG_OK] = new CCtrlView();
		mpKey[debugkey.DEBUG_OK].setParam(
			13,
			200,
			APP.v().DISP_HEIGHT - 120,
			60,
			60,
			APP.gamedata().getTextEx(172),

			0);

		mpKey[debugkey.DEBUG_BACK] = new CCtrlView();
		mpKey[debugkey.DEBUG_BACK].setParam(
			13,
		   -60,
			60,
			60,
			60,
			APP.gamedata().getTextEx(173),
			0);

		mpKey[debugkey.DEBUG_RAPID] = new CCtrlView();
		mpKey[debugkey.DEBUG_RAPID].setParam(
			13,
			60,
			60,
			60,
			60,
			APP.gamedata().getTextEx(174),
			0);



		//表示オブジェクト呼び出し設定
		for (i = 0; i < DEBUG_MAX_KEY; i++) {
			// Every key except OK becomes a child of the OK key and passes touches through. The OK
			// key alone is then registered, with index 2, and each close path releases only that
			// key.
			if( i != debugkey.DEBUG_OK ) {
				mpKey[i].setTouchActionChild(true);
				mpKey[debugkey.DEBUG_OK].addChildSub(mpKey[i]);
			}
			mpKey[i].setAutoDelete(false);
		}

		mpKey[debugkey.DEBUG_OK].setTouchActionChild(true);
		APP.S_registView(2, mpKey[debugkey.DEBUG_OK]);


		// Marks the screen as open; the normal control and UI views are hidden below while the pad
		// is shown.
		flg = true;

		//操作用のデータは非表示
		APP.mpCKeyView().hide();
		APP.mpUIView().hide();

		
	}


	
		
	public int old_map;
	public int old_level;



	public int playcount;

	public void draw(final SLCanvas canvas)
	{
		// Main menu: the title is at DISP_Y+25, and one row is drawn every 18 pixels from
		// DISP_Y+40, in col2 when its index equals csrnum.
		if(proc[0] == 10)
		{
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(175), 30, 25 + APP.v().DISP_Y, col1);
			float posY = 40 + APP.v().DISP_Y;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(176), x, posY, (csrnum==0)?col2:col1);
			posY += 18;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(177), x, posY, (csrnum==1)?col2:col1);
			posY += 18;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(178), x, posY, (csrnum==2)?col2:col1);
			posY += 18;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(179), x, posY, (csrnum==3)?col2:col1);
			posY += 18;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(180), x, posY, (csrnum==4)?col2:col1);
			posY += 18;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(233), x, posY, (csrnum==5)?col2:col1);
			posY += 18;

			// Once the developer row is unlocked, back moves from row 6 to row 7, matching the
			// wrap limits in sync.
			if(DEBUG_COMMAND != 0){
				SLDraw.DrawText(canvas, "ﾃﾞﾊﾞｯｸﾞｺﾏﾝﾄﾞ(開発者用)", x, posY, (csrnum==6)?col2:col1);
				posY += 18;
				
				SLDraw.DrawText(canvas, APP.gamedata().getTextEx(173), x, posY, (csrnum==7)?col2:col1);
				posY += 18;
			}
			else {
				SLDraw.DrawText(canvas, APP.gamedata().getTextEx(173), x, posY, (csrnum==6)?col2:col1);
				posY += 18;
			}
		}

		else if(proc[0] == 20)
		{
			// Mirrors the switch in sync, so each submenu draws the state its update left.
			switch(subproc)
			{
			case 0:
				roora_draw(canvas);
				break;
			case 1:
				game_draw(canvas);
				break;
			case 2:
				battle_draw(canvas);
				break;
			case 3:
				sound_draw(canvas);
				break;
			case 4:
				benri_draw(canvas);
				break;
			case 5:
				langauge_draw(canvas);
				break;
				
			case 6:			
			case 7:			
				// Row 6 is the developer menu only when unlocked; otherwise rows 6 and 7 are back
				// and draw nothing here.
				if(DEBUG_COMMAND == 1 && subproc == 6) {
					debug_draw(canvas);
				}
				break;
			}
		}
	}


	public int ofsx;
	/****************************************/
	/* 開発用画面								*/
	/****************************************/
	public void sync()
	{
		//全体一覧

		if(proc[0] == 0)
		{
			// State 0 lets a submenu return by setting proc[0] to 0; the next frame lands back on
			// the main menu.
			proc[0] = 10;
		}
		else if(proc[0] == 10)
		{
			//終了
			if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
					APP.mpTouchPanel().pushBackKey()){


				// Closing releases the OK key, the root of the pad, and clears flg.
				if( mpKey[debugkey.DEBUG_OK] != null ){
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}

				flg = false;
			}
			//決定
			else if(mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect()){
				// Every submenu starts with val zeroed.
				for (int i = 0; i < val.length; i++) {
					val[i] = 0;
				}

				proc[0] = 20;
				proc[1] = 0;
				// The confirmed row becomes the submenu number, and the cursor restarts at 0
				// inside it.
				subproc = csrnum;
				csrnum = 0;
			}
			else {

				//下へ
				if( mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ) {
					// Wrap limits are rows 0-6 while locked and 0-7 when DEBUG_COMMAND is 1; for
					// example, down from row 6 goes to 0 when locked but to 7 when unlocked.
					csrnum++;
					if( DEBUG_COMMAND == 0 && csrnum >= MENU_MAX ) {
						csrnum = 0;
					}
					if( DEBUG_COMMAND == 1 && csrnum >= MENU_MAX + 1 ) {
						csrnum = 0;
					}
				}
				if( mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect() ) {
					csrnum--;
					if( DEBUG_COMMAND == 0 && csrnum <= -1 ) {
						csrnum = MENU_MAX - 1;
					}
					if( DEBUG_COMMAND == 1 && csrnum <= -1 ) {
						csrnum = MENU_MAX;
					}
				}

				// Pressing left or right on row 5 of the locked menu unlocks the developer row for
				// the rest of the run, since DEBUG_COMMAND is static.
				if( DEBUG_COMMAND == 0 ) {
					if(csrnum == 5 ) {
						if( mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect() || 
							mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect()
						) {
							DEBUG_COMMAND = 1;
						}
					}
				}			
			}
		}
		else if(proc[0] == 20)
		{

			switch(subproc)
			{
			case 0:
				roora();
				break;
			case 1:
				game();
				break;
			case 2:
				battle();
				break;
			case 3:
				sound();
				break;
			case 4:
				benri();
				break;
			case 5:
				langauge();
				break;
				
			case 6:			
			case 7:			
				
				// subproc 6 is back when locked, and subproc 7 is back when unlocked, so both of
				// those cases fall into the close branch.
				if( DEBUG_COMMAND == 1 && subproc == 6) {
					debug();
				}
				else {
					//終了
					if( mpKey[debugkey.DEBUG_OK] != null ){
						SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
						mpKey[debugkey.DEBUG_OK] = null;
					}

					flg = false;
				}
				break;
			}
		}


	}


	/**
	 * Commits the game() edits. Gold comes from val[2], and the selected character val[0] gets the
	 * item list val[6..15] and a level rebuilt from val[1]; the other two characters get their own
	 * items back.
	 */
	public void updatePlayerData() {

		// Saved here and written back at the end, so the rebuild and level recalculation leave
		// relemit_id unchanged.
		int work  = APP.mpPlayerData().relemit_id;
		int item[][] = new int[3][10];

		int charaNo = val[0];
		
		//アイテムを取っておく
		for(i = 0; i < 3;i++) {
			// Each character's 10 slots are copied aside and cleared, so addItem below refills
			// them from empty.
			for(int j = 0; j < 10;j++) {
				item[i][j] = APP.mpPlayerData().item[i][j];
				APP.mpPlayerData().item[i][j] = 0;
			}
		}
		APP.mpPlayerData().gold = val[2];
		
		for(int m = 0; m < 3;m++) {
			for(i = 0; i < 10;i++) {
				// Zero slots are skipped, so only filled items are passed to addItem, in slot
				// order.
				if( charaNo == m && val[i + ITEM_OFS] != 0) {
					APP.mpPlayerData().addItem(m, val[i + ITEM_OFS]);
				}
				else if( charaNo != m && item[m][i] != 0) {
					APP.mpPlayerData().addItem(m, item[m][i]);
				}
			}
		}
		updateCharaData(charaNo);

		APP.mpPlayerData().relemit_id = work;
		
	}

	/**
	 * Rebuilds charaNo's stats from level 1. Base values come from row 0 of levelup_param,
	 * experience is set to the levelup_exp entry at index val[1], and level-ups are then applied
	 * until the stats match that experience.
	 */
	public void updateCharaData(int charaNo) {
		
		APP.mpPlayerData().level[charaNo] = 1;
		APP.mpPlayerData().tikara[charaNo]  = PlayerData.levelup_param[charaNo][0][0];
		APP.mpPlayerData().subayasa[charaNo]  = PlayerData.levelup_param[charaNo][0][1];
		APP.mpPlayerData().minomamori[charaNo]  = PlayerData.levelup_param[charaNo][0][2];
		APP.mpPlayerData().maxhp[charaNo]  = PlayerData.levelup_param[charaNo][0][3];
		APP.mpPlayerData().maxmp[charaNo]  = PlayerData.levelup_param[charaNo][0][4];
		APP.mpPlayerData().exp[charaNo]  = PlayerData.levelup_exp[charaNo][val[1]];
		// Each pass applies one level-up; the loop ends when checkLevelup reports that no further
		// level is reached.
		while(APP.mpPlayerData().checkLevelup(charaNo)) {
			APP.mpPlayerData().setLevelup(charaNo);
		}
		// MP is refilled; HP is left to the caller, and game() sets it to maxhp.
		APP.mpPlayerData().mp[charaNo] = APP.mpPlayerData().maxmp[charaNo];
	}


	/**
	 * Draws the 145 map names (text entries 240 to 384) in columns of 15, each column 320 pixels
	 * wide and shifted left by ofsx.
	 */
	public void roora_draw(SLCanvas canvas){
		//----------------------------------
		// ローラ門実行
		//----------------------------------
		if( proc[1] == 10 ) {
			y = (int)(25 + APP.v().DISP_Y);
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(182), 30, y);
			y += 15;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(183), x, y);
			y += 15;

			x = 25;			

			// Entry i lands in column i/15 at y = DISP_Y + 55 + 15*(i%15); for example, i = 37 is
			// in column 2, row 7, at x = ofsx + 25 + 640.
			for(i = 0; i < 145; i++)
			{
				SLDraw.DrawText(canvas, APP.gamedata().getTextEx(240 + i), ofsx + x + (i/15)*320 , y, (csrnum==i)?col2:col1);
				y += 15;
				// After 15 rows, y reaches DISP_Y + 280 (55 + 15*15) and wraps to the top for the
				// next column.
				if( y >= APP.v().DISP_Y + 280) {
					y = (int)(55 + APP.v().DISP_Y);
				}
			}
		}

	}


	/**
	 * Map jump: the arrows pick a map number and OK schedules a change to that map and closes the
	 * screen.
	 */
	public void roora()
	{
		//----------------------------------
		// ローラ門実行
		//----------------------------------
		if( proc[1] == 0 ) {
			// Setup copies the current map, level, gold and first character's items into val,
			// masking each item with 0xff to read it as 0-255; afterwards only val[0] changes.
			val[0] = APP.datafile().map;
			val[1] = APP.playerdata().level[0]-1;
			val[2] = APP.playerdata().gold;
			
			for(int i = 0; i < 10;i++) {
				val[i+ITEM_OFS] = ((int)APP.playerdata().item[0][i]&0xff);
			}
			x= 40;
			y = (int)(50 + APP.v().DISP_Y);
			Window.setBaseColor(true);

			proc[1]  = 10;
		}
		else if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
			 APP.mpTouchPanel().pushBackKey()){

			// Back returns to the main menu through state 0.
			proc[0] = 0;
			proc[1] = 0;

		}
		else {

			if(proc[1] == 10)
			{
				if( mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() )
				{
					// The arrival x, y and direction come from any link whose next equals the
					// chosen map. Maps are scanned from 144 down to 0 and links from last to
					// first, and break leaves only the inner loop. Later matches therefore
					// overwrite earlier ones: the result comes from the lowest-numbered map with a
					// match, using its highest-numbered matching link. With no match, the previous
					// miNextPos values stay.
					APP.mpMap().miNextMap = val[0];

					//リンクテーブルを検査して飛び先を決定する
					for(int m = 144; m >= 0; m--)
					{
						for(int n = APP.gamedata().map[m].link_cnt-1; n >= 0; n--)
						{
							if(APP.mpMap().miNextMap == APP.gamedata().map[m].link[n].next)
							{
								APP.mpMap().miNextPosX2 = APP.gamedata().map[m].link[n].nextx;
								APP.mpMap().miNextPosY2 = APP.gamedata().map[m].link[n].nexty;
								APP.mpMap().miNextDir = APP.gamedata().map[m].link[n].muki;
								break;
							}
						}
					}
					// Flags a pending map change, then closes the test screen.
					APP.mpMask().InitFlag(false);
					APP.mpMap().mbChanging = true;
					APP.mpMap().mbChange = false;

					if( mpKey[debugkey.DEBUG_OK] != null ){
						SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
						mpKey[debugkey.DEBUG_OK] = null;
					}

					flg = false;
				}
				else if( mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect() ) {
					// Left and right move a whole column of 15, and wrapping is not modular: from
					// 3, left gives -12 and so 144, and from 140, right gives 155 and so 0.
					csrnum -= 15;
					if( csrnum < 0)
					{
						csrnum = 144;
					}
					val[0] = csrnum;
					// Scrolls the list so the cursor's column is drawn first; csrnum 37 gives an
					// ofsx of -640.
					ofsx = (csrnum/15)*(-320);
				}
				else if( mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect() ) {
					csrnum += 15;
					if( csrnum >= 145)
					{
						csrnum = 0;
					}
					val[0] = csrnum;
					ofsx = (csrnum/15)*(-320);
				}
				else if( mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect() ) {
					// Up and down move one entry, wrapping from 0 to 144 and from 144 to 0.
					csrnum--;
					if( csrnum < 0)
					{
						csrnum = 144;
					}
					val[0] = csrnum;
					ofsx = (csrnum/15)*(-320);
				}
				else if( mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ) {
					csrnum++;
					if( csrnum >= 145)
					{
						csrnum = 0;
					}
					val[0] = csrnum;
					ofsx = (csrnum/15)*(-320);
				}
			}
		}

	}

	/**
	 * Rows 0-2 show the three APP.v() switches, then one row per DEBUG_COMMAND element, then
	 * mainMenu[8] as back; the text size switches to 12 for notes and 14 for rows.
	 */
	public void debug_draw(SLCanvas canvas){

		final String[] mainMenu =
		{
			"判定タイプ", "判定範囲表示", "一歩処理",
			"DEBUG表示[MAP]", "DEBUG表示[HISTORY]","DEBUG表示[MESSAGE]",
			"DEBUG[FPS]", "DEBUG[その他]",  "戻る"
		};

		if(proc[0] != 0)
		{
			y = (int)(25 + APP.v().DISP_Y);
			SLDraw.DrawText(canvas, "***デバッグコマンド***", 0, y, col1);
			y += 18; 
			SLDraw.SetTextSize(12);
			SLDraw.DrawText(canvas, "注)開発者用に用意しているものですので", 20, y, col1);
			y += 13; 
			SLDraw.DrawText(canvas, "　 使用しないでください", 20, y, col1);
			y += 18; 
			SLDraw.DrawText(canvas, "※機能系", 20, y, col1);
			y += 13; 
			SLDraw.SetTextSize(14);


			//判定設定
			if( APP.v().CHECK_EVENT_EX) {
				String value = mainMenu[0];
				SLDraw.DrawText(canvas, value + ":新", 30, y, checkColor(0));
				y += 18; 
			}
			else {
				String value = mainMenu[0];
				SLDraw.DrawText(canvas, value + ":旧", 30, y, checkColor(0));
				y += 18; 
			}

			if( APP.v().COLLISION_DRAW) {
				String value = mainMenu[1];
				SLDraw.DrawText(canvas, value + ":ON", 30, y, checkColor(1));
				y += 18; 
			}
			else {
				String value = mainMenu[1];
				SLDraw.DrawText(canvas, value + ":OFF", 30, y, checkColor(1));
				y += 18; 
			}

			// Both branches print the same suffix, so row 2 looks the same whether MOVE_TYPE is on
			// or off.
			if( APP.v().MOVE_TYPE) {
				String value = mainMenu[2];
				SLDraw.DrawText(canvas, value + ":未実装", 30, y, checkColor(2));
				y += 18; 
			}
			else {
				String value = mainMenu[2];
				SLDraw.DrawText(canvas, value + ":未実装", 30, y, checkColor(2));
				y += 18; 
			}

			y+= 10;
			SLDraw.SetTextSize(12);
			SLDraw.DrawText(canvas, "※ﾃﾞﾊﾞｯｸﾞ表示系", 20, y, col1);
			y += 13; 
			SLDraw.SetTextSize(14);
			// Element i is labelled mainMenu[i+3] and highlighted when csrnum is i+3; element 4
			// has three states (0, 1, 2), and the others show ON for any nonzero value.
			for( int i = 0; i < APP.v().DEBUG_COMMAND.length; i++) {
				if( i == 4 ) {
					if( APP.v().DEBUG_COMMAND[i] == 0) {
						String value = mainMenu[i+3];
						SLDraw.DrawText(canvas, value + ":OFF", 30, y, checkColor(i+3));
					}
					if( APP.v().DEBUG_COMMAND[i] == 1) {
						String value = mainMenu[i+3];
						SLDraw.DrawText(canvas, value + ":ﾌﾟﾗｲｵﾘﾃｨ情報", 30, y, checkColor(i+3));
					}
					if( APP.v().DEBUG_COMMAND[i] == 2) {
						String value = mainMenu[i+3];
						SLDraw.DrawText(canvas, value + ":ｺﾘｼﾞｮﾝ表示", 30, y, checkColor(i+3));
					}
					// For element 4, y advances once after the three checks, so a value outside
					// 0-2 leaves that row blank but still takes its space.
					y += 18; 
				}
				else {
					if( APP.v().DEBUG_COMMAND[i] != 0 ) {
						String value = mainMenu[i+3];
						SLDraw.DrawText(canvas, value + ":ON", 30, y, checkColor(i+3));
						y += 18; 
					}
					else
					{
						String value = mainMenu[i+3];
						SLDraw.DrawText(canvas, value + ":OFF", 30, y, checkColor(i+3));
						y += 18; 
					}
				}
			}
			
			SLDraw.DrawText(canvas, mainMenu[8], 30, y, checkColor(8));
			y += 18; 
		}
	}


	
	/**
	 * Handles input for the developer menu, rows 0-8; back is treated as confirming row 8.
	 */
	public void debug()
	{
		if(proc[0] != 0)
		{
			boolean f = false;
			//終了
			if( mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
				APP.mpTouchPanel().pushBackKey()){
				// MENU_MAX+1 is 8, the back row, and f forces the confirm block to run in this
				// same frame.
				csrnum = MENU_MAX+1;
				f = true;
			}

			//決定
			if( mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() || f )
			{
				int level = APP.datafile().fileno;

				switch(csrnum){
					case 0:
						if( APP.v().CHECK_EVENT_EX) {
							APP.v().CHECK_EVENT_EX = false;
						}
						else {
							APP.v().CHECK_EVENT_EX = true;
						}
						break;
							
					case 1:
						if( APP.v().COLLISION_DRAW) {
							APP.v().COLLISION_DRAW = false;
						}
						else {
							APP.v().COLLISION_DRAW = true;
						}
						break;

					// MOVE_TYPE and MOVE_TEST are always toggled together.
					case 2:
						if( APP.v().MOVE_TYPE) {
							APP.v().MOVE_TYPE = false;
							APP.v().MOVE_TEST = false;
						}
						else {
							APP.v().MOVE_TYPE = true;
							APP.v().MOVE_TEST = true;
						}
						break;
						
					case 3:
				    case 4:
				    case 5:
				    case 6:
						// Rows 3-6 map to DEBUG_COMMAND[0..3]. Turning a row off clears only its
						// entry, while turning one on first zeroes every entry except indices 3
						// and 4, so entries 0-2 are exclusive. For example, confirming row 4 while
						// entry 0 is 1 leaves entry 0 at 0 and entry 1 at 1.
						if( APP.v().DEBUG_COMMAND[csrnum-3] != 0 ) {
							APP.v().DEBUG_COMMAND[csrnum-3] = 0;
						}
						else {
							for( int i = 0; i < APP.v().DEBUG_COMMAND.length; i++ ) {
								if( i != 3 && i != 4 ) {
									APP.v().DEBUG_COMMAND[i] = 0;
								}
							}
							APP.v().DEBUG_COMMAND[csrnum-3] = 1;
						}
						break;
					// Row 7 cycles DEBUG_COMMAND[4] through 0, 1 and 2, then back to 0.
					case 7:
						APP.v().DEBUG_COMMAND[csrnum-3]++;
						if( APP.v().DEBUG_COMMAND[csrnum-3] > 2 ) {
							APP.v().DEBUG_COMMAND[csrnum-3] = 0;
						}
						break;
					// Back re-locks the developer row and returns to the main menu through state
					// 0.
					case 8:
						proc[0] = 0;
						csrnum = 0;
						DEBUG_COMMAND = 0;
					break;

				}
			}

			//下へ
			if( mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ) {
				// The cursor wraps across the nine rows 0-8.
				csrnum++;
				if( csrnum >= 9 )
				{
					csrnum = 0;
				}
			}
			if ( mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
				csrnum--;
				if( csrnum <= -1)
				{
					csrnum = 8;
				}
			}

		}
	}



	public static final int                     RAPID_WAIT                   = 2;
	public static final int                     RAPID_WAIT2                   = 5;	
	
	/**
	 * Reset when the sound submenu starts.
	 */
	public int rapidcount;


	/**
	 * Pairs a display name with the track number passed to the sound calls.
	 */
	static private class debugSound{
		public debugSound(String name, int num) {
			this.name = name;
			this.num = num;
		}
		public String name;
		public int num;
	};

	/**
	 * 73 entries: indices 0-28 are played with setBgm and 29-72 with setSe. Each num equals the
	 * BGM_NAME index used for its name, so the table index differs from the track number; for
	 * example, entry 16 is track 22.
	 */
	static private debugSound debugData[] =
	{
		new debugSound(GameData.BGM_NAME[1],   1),	
		new debugSound(GameData.BGM_NAME[2],   2),	
		new debugSound(GameData.BGM_NAME[3],   3),	
		new debugSound(GameData.BGM_NAME[4],   4),	
		new debugSound(GameData.BGM_NAME[5],   5),	
		new debugSound(GameData.BGM_NAME[6],   6),	
		new debugSound(GameData.BGM_NAME[7],   7),	
		new debugSound(GameData.BGM_NAME[8],   8),	
		new debugSound(GameData.BGM_NAME[9],   9),	

		new debugSound(GameData.BGM_NAME[10], 10),	
		new debugSound(GameData.BGM_NAME[11], 11),	
		new debugSound(GameData.BGM_NAME[12], 12),	
		new debugSound(GameData.BGM_NAME[13], 13),	
		new debugSound(GameData.BGM_NAME[14], 14),	
		new debugSound(GameData.BGM_NAME[15], 15),	
		new debugSound(GameData.BGM_NAME[16], 16),	
		new debugSound(GameData.BGM_NAME[22], 22),	
		new debugSound(GameData.BGM_NAME[23], 23),	

		new debugSound(GameData.BGM_NAME[24], 24),	
		new debugSound(GameData.BGM_NAME[25], 25),	
		new debugSound(GameData.BGM_NAME[26], 26),	
		new debugSound(GameData.BGM_NAME[27], 27),	
		new debugSound(GameData.BGM_NAME[28], 28),	
		new debugSound(GameData.BGM_NAME[47], 47),	
		new debugSound(GameData.BGM_NAME[29], 29),

		new debugSound(GameData.BGM_NAME[30], 30),	
		new debugSound(GameData.BGM_NAME[31], 31),	
		new debugSound(GameData.BGM_NAME[32], 32),	
		new debugSound(GameData.BGM_NAME[33], 33),
		new debugSound(GameData.BGM_NAME[34], 34),	
		new debugSound(GameData.BGM_NAME[35], 35),	
		new debugSound(GameData.BGM_NAME[36], 36),	
		new debugSound(GameData.BGM_NAME[37], 37),	
		new debugSound(GameData.BGM_NAME[38], 38),	

		new debugSound(GameData.BGM_NAME[40], 40),	
		new debugSound(GameData.BGM_NAME[64], 64),
		new debugSound(GameData.BGM_NAME[65], 65),
		new debugSound(GameData.BGM_NAME[66], 66),
		new debugSound(GameData.BGM_NAME[77], 77),
		new debugSound(GameData.BGM_NAME[41], 41),
		new debugSound(GameData.BGM_NAME[42], 42),	
		
		new debugSound(GameData.BGM_NAME[43], 43),
		new debugSound(GameData.BGM_NAME[44], 44),	
		new debugSound(GameData.BGM_NAME[39], 39),	
		new debugSound(GameData.BGM_NAME[45], 45),	
		new debugSound(GameData.BGM_NAME[46], 46),	
		new debugSound(GameData.BGM_NAME[48], 48),	
		new debugSound(GameData.BGM_NAME[49], 49),	

		new debugSound(GameData.BGM_NAME[50], 50),	
		new debugSound(GameData.BGM_NAME[51], 51),	
		new debugSound(GameData.BGM_NAME[52], 52),	
		new debugSound(GameData.BGM_NAME[53], 53),	
		new debugSound(GameData.BGM_NAME[54], 54),	
		new debugSound(GameData.BGM_NAME[55], 55),	
		new debugSound(GameData.BGM_NAME[56], 56),	

		new debugSound(GameData.BGM_NAME[57], 57),	
		new debugSound(GameData.BGM_NAME[58], 58),	
		new debugSound(GameData.BGM_NAME[59], 59),
		new debugSound(GameData.BGM_NAME[60], 60),	
		new debugSound(GameData.BGM_NAME[61], 61),	
		new debugSound(GameData.BGM_NAME[62], 62),	
		new debugSound(GameData.BGM_NAME[63], 63),	

		new debugSound(GameData.BGM_NAME[67], 67),	
		new debugSound(GameData.BGM_NAME[68], 68),	
		new debugSound(GameData.BGM_NAME[69], 69),
		new debugSound(GameData.BGM_NAME[70], 70),	
		new debugSound(GameData.BGM_NAME[71], 71),	
		new debugSound(GameData.BGM_NAME[72], 72),	
		new debugSound(GameData.BGM_NAME[73], 73),	

		new debugSound(GameData.BGM_NAME[74], 74),	
		new debugSound(GameData.BGM_NAME[75], 75),	
		new debugSound(GameData.BGM_NAME[76], 76),	
		new debugSound(GameData.BGM_NAME[77], 77),	
    };

	
	
	/****************************************/
	/* サウンドテスト						*/
	/****************************************/
	public void sound()
	{
		// True only in a frame where OK was confirmed.
		boolean sw=false;

		SLFile.IsFileExists(SLFile.GetDocFilePath(VOLUMEFILE_NAME));

		//----------------------------------
		// 初期化
		//----------------------------------
		if( proc[1] == 0 )
		{
			// val[0] is the BGM entry (0-28) and val[1] is the SE entry (0-43), which is offset by
			// SE_OFS into debugData.
			val[0] = 0;
			val[1] = 0;

			x= 40;
			y= 60;

			csrnum = 0;

			proc[1] = 10;
			playcount = 0;
			rapidcount = 0;
			
		}
		//----------------------------------
		// 命令選択
		//----------------------------------
		else if(proc[1] == 10)
		{
			if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
					 APP.mpTouchPanel().pushBackKey()){

				// Back returns to the main menu through state 0; sync resets proc[1] when a
				// submenu is chosen again.
				proc[0] = 0;
				csrnum = 0;

			}
			else {
				//カーソル移動
				if(mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect())
				{
					// Eleven rows, 0-10; adding 11 before % keeps the result non-negative, so up
					// from 0 gives 10.
					csrnum = ((csrnum - 1) + 11)%11;
				}
				if(mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect())
				{
					csrnum = ((csrnum + 1) + 11)%11;
				}

				// Left and right are read with isTouch rather than isSelect, and the step feeds
				// the repeat logic below.
				int no = 0;
				// 値の加算移動
				if( mpKey[debugkey.DEBUG_LEFT].getCtrlView().isTouch() ) {
					no = -1;
				}
				if( mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isTouch() ) {
					no = 1;
				}

				// Auto-repeat: the first held frame applies the step, the next nine (repcount 1 to
				// 9) suppress it, and from repcount 10 the step applies every frame until release
				// resets repcount to 0.
				if( no == 0 ) {
					repcount = 0;
				}
				else {
					if( repcount > 0 && repcount < 10) {
						no = 0;
					}
					repcount++;
				}

				//決定
				sw = mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect();

				//値の変化
				switch(csrnum)
				{
					default:
						break;
						
					//曲選択
					case 0:
						// Wraps within the 29 BGM entries; 0 with a step of -1 gives (0 - 1 + 29)
						// % 29 = 28.
						val[0] = (val[0] + no + SE_OFS)% SE_OFS;
						//決定されたら曲を演奏する。
						if(sw) {
							APP.sound().setBgm(debugData[val[0]].num);
							// Track 4 also adjusts tracks 4-7 by the current step, clamped to
							// 0-100; this changes something only when OK and an arrow step occur
							// in the same frame, since no is otherwise 0.
							if(  debugData[val[0]].num == 4 ) {
								for( int i = 0; i < 4; i++ ) {
									Sound.soundVolume[debugData[val[0]].num + i] = SLMath.Min(SLMath.Max(Sound.soundVolume[debugData[val[0]].num + i] + no,0),100);
								}
							}
						}
						
						break;
					//BGM音量
					case 1:
						// Volume of the selected BGM track, clamped to 0-100, which also fits the
						// signed byte that saveVolume writes.
						Sound.soundVolume[ debugData[val[0]].num] = SLMath.Min(SLMath.Max(Sound.soundVolume[debugData[val[0]].num] + no,0),100);
						//決定されたら曲を演奏する。
						if(sw) {
							APP.sound().setBgm(debugData[val[0]].num);
							if(  debugData[val[0]].num == 4 ) {
								for( int i = 0; i < 4; i++ ) {
									Sound.soundVolume[debugData[val[0]].num + i] = SLMath.Min(SLMath.Max(Sound.soundVolume[debugData[val[0]].num + i] + no,0),100);
								}
							}
						}
						break;
						
					//SE選択
					case 2:
						// Wraps within the 44 SE entries, so val[1] + SE_OFS spans 29 to 72, the
						// last index of debugData.
						val[1] = (val[1] + no + 44)%44;
						//決定されたら曲を演奏する。
						if(sw) {
							APP.sound().setSe(debugData[val[1] + SE_OFS].num, 4);
						}
						break;
						
					//SE音量
					case 3:
						Sound.soundVolume[debugData[val[1] + SE_OFS].num] = SLMath.Min(SLMath.Max(Sound.soundVolume[debugData[val[1] + SE_OFS].num] + no,0),100);
						//決定されたら曲を演奏する。
						if(sw) {
							APP.sound().setSe(debugData[val[1] + SE_OFS].num, 4);
						}
						break;
						
					case 4:
						// trackVolume[0] and [1] are the values listed under text 202, each
						// clamped to 0-100.
						Sound.trackVolume[0] = SLMath.Min(SLMath.Max(Sound.trackVolume[0] + no,0),100);
						break;
					case 5:
						Sound.trackVolume[1] = SLMath.Min(SLMath.Max(Sound.trackVolume[1] + no,0),100);
						break;
					case 6:
						// sound_volume and se_volume cycle through 0-4 and are shown as 1-5; for
						// example, 4 with a step of 1 gives (4 + 1 + 5) % 5 = 0.
						APP.mpData().sound_volume = (APP.mpData().sound_volume + no + 5) %5;
						break;
					case 7:
						APP.mpData().se_volume = (APP.mpData().se_volume + no + 5) %5;
						break;
					case 8:
						//決定されたら全停止する。
						if(sw) {
							APP.sound().stopAll() ;
						}
						break;
				}
				//bgmとseの音量のみ反映する。
				if( no != 0 ) {
					// Runs only when a step was applied: channel 0 gets sound_volume*25 and
					// channels 1-3 get se_volume*25, so levels 0-4 map to 0, 25, 50, 75 and 100.
					for(int i = 0; i < 4;i++) {
						if( i == 0 ) {
							APP.sound().data[i].volume(APP.mpData().sound_volume * 25 ,0);
						}
						else {
							APP.sound().data[i].volume(APP.mpData().se_volume * 25 ,1);
						}
					}
				}
			}
		}
	}

	
	/** サウンドテスト描画 */
	public void sound_draw(SLCanvas canvas)
	{
		
		//----------------------------------
		// 初期化
		//----------------------------------
		if( proc[1] == 0 )
		{
			// The setup frame shows only the title, at a fixed y of 25.
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(197), 30, 25);
		}
		//----------------------------------
		// 命令選択
		//----------------------------------
		else if(proc[1] == 10)
		{
			// Checked on every draw, so row 10 always reflects whether the file is present.
			boolean exists = SLFile.IsFileExists(SLFile.GetDocFilePath(VOLUMEFILE_NAME));

			x = 40;
			y = (int)(60 + APP.v().DISP_Y);

			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(197), 30, 25, col1);

			//曲選択
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(198), x - 14, y, col1);
			y += 18;
			String value ="ＢＧＭ　";
			SLDraw.DrawText(canvas, value, x, y, checkColor(0));
			// The number shown is the debugData index, not the track number.
			SLDraw.DrawText(canvas, String.valueOf(val[0]), x + 48, y, checkColor(0));//trackNo
			SLDraw.DrawText(canvas, debugData[val[0]].name, x + 72, y, checkColor(0));//trackNo
			y += 18;
			SLDraw.DrawText(canvas, String.format(" vol : %d", Sound.soundVolume[debugData[val[0]].num]), x, y, checkColor(1)); 
			y += 18;
			
			value ="ＳＥ　　";
			SLDraw.DrawText(canvas, value, x, y, checkColor(2));
			SLDraw.DrawText(canvas, String.valueOf(val[1]), x + 48, y, checkColor(2));//SENo
			SLDraw.DrawText(canvas, debugData[SE_OFS + val[1]].name, x + 72, y, checkColor(2));//SENo
			y += 18;
			
			SLDraw.DrawText(canvas, String.format(" vol : %d", Sound.soundVolume[ debugData[val[1] + SE_OFS].num]), x, y, checkColor(3));
			y += 18;
			y +=18;

			//音量選択（ゲーム保存用)
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(202), x - 14, y, col1);
			y += 18;
			SLDraw.DrawText(canvas, String.format("ＢＧＭ vol : %d", Sound.trackVolume[0]), x, y, checkColor(4));
			y += 18;
			SLDraw.DrawText(canvas, String.format("ＳＥ    vol : %d", Sound.trackVolume[1]), x, y, checkColor(5));
			y += 18;
			y +=18;

			//音量選択
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(205), x - 14, y, col1);
			y += 18; 
			// Shown one higher than stored, so the 0-4 range reads as 1-5.
			SLDraw.DrawText(canvas, String.format("ＢＧＭ: %d",APP.mpData().sound_volume + 1), x, y, checkColor(6)); 
			y += 18;
			SLDraw.DrawText(canvas, String.format("ＳＥ　: %d",APP.mpData().se_volume + 1), x, y, checkColor(7)); 
			y += 18;
			y +=18;
		
		
		 	SLDraw.DrawText(canvas, APP.gamedata().getTextEx(208), x, y, checkColor(8));
		 	
			y +=18;

		 	
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(209), x, y, checkColor(9));
		 	
			y +=18;


			//カーソルに選択不可処理をする。
			int color;
			// When the file is missing, row 10 uses col2/2 under the cursor and a fixed grey
			// otherwise, instead of checkColor.
			if(!exists) {
				color = (csrnum==10)?col2/2:SLColor.RGB(100,100,100);
			}
			else {
				color = checkColor(10);
			}

			
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(210), x, y, color);
			y +=18;
			
		}

	}
	/**
	 * If mpBin is empty, fills it from the bundled resource when libFlg is true, or from the
	 * document file otherwise. It then reads trackVolume and then soundVolume, one byte each, in
	 * the same order saveVolume writes them. mpBin must already be assigned, as checkVolume does.
	 */
	public void loadVolume(boolean libFlg) {

		if( mpBin.size() == 0 ) {
			if(libFlg) { 
				mpBin =APP.mpRes().getData(VOLUMEFILE_NAME);
			}
			else {
				mpBin =SLFile.GetData(VOLUMEFILE_NAME, 0, VOLUME_FILE_SIZE);
			}
		}

		for(i = 0; i < APP.sound().trackVolume.length;i++) {
			// Bytes are read one after another, so the length of trackVolume decides where the
			// soundVolume bytes begin.
			Sound.trackVolume[i] = mpBin.getByte();
		}
		for(i = 0; i < APP.sound().soundVolume.length;i++) {
			Sound.soundVolume[i] = mpBin.getByte();
		}

		mpBin.releaseBuffer();

	}
	
	/**
	 * Writes the trackVolume bytes, then the soundVolume bytes, from offset 0 and stores the
	 * buffer as the volume file; each value is cast to byte, which holds the 0-100 range the sound
	 * menu clamps to.
	 */
	public void saveVolume() {
		
		
		// An empty buffer is refilled from the file before writing.
		if( mpBin.size() == 0 ) {
			mpBin =SLFile.GetData(VOLUMEFILE_NAME, 0, VOLUME_FILE_SIZE);
		}
		mpBin.littleEndian();
		mpBin.seek(0);

		for(int i = 0; i < APP.sound().trackVolume.length;i++) {
			mpBin.setByte((byte)Sound.trackVolume[i]);
		}
		for(int i = 0; i < APP.sound().soundVolume.length;i++) {
			mpBin.setByte((byte)Sound.soundVolume[i]);
		}

		SLFile.WriteData(VOLUMEFILE_NAME, 0, mpBin);
		mpBin.releaseBuffer();
	
	}
	

	/**
	 * Makes sure the volume file exists: it reads the file and, if nothing comes back, creates a
	 * 512-byte file and writes the current volumes into it.
	 */
	public void checkVolume() {
		
		mpBin = SLFile.GetData(VOLUMEFILE_NAME, 0, VOLUME_FILE_SIZE);
		
		if( mpBin.size() == 0 ) {

			SLFile.CreateFile(VOLUMEFILE_NAME, VOLUME_FILE_SIZE);
			
			// mpBin is still empty here, so saveVolume reads the newly created file before
			// writing.
			saveVolume();

		}
		
		mpBin.releaseBuffer();

 	}


	/****************************************/
	/* ゲーム機能							*/
	/****************************************/
	public void game()
	{

		// Sixteen rows: 0 character, 1 level, 2 gold, 3 dead toggle, 4 poison toggle, 5 HP, and
		// 6-15 item slots.
		final int GAME_MENU_NUM = 16;
		// Upper bound per row used for wrapping: character 0-2, level index 0-49, gold 0-99999 and
		// item numbers 0-66; rows 3-5 change player data directly instead.
		int checkvalue[] ={ 2, 49, 99999, 2, 2, 999, 66, 66, 66, 66, 66, 66, 66, 66, 66, 66};
		//----------------------------------
		// 初期化
		//----------------------------------
		if( proc[1] == 0 )
		{
			val[0] = 0;
			val[1] = APP.playerdata().level[0]-1;
			val[2] = APP.playerdata().gold;
			
			for(int i = 0; i < 10;i++) {
				val[i+ITEM_OFS] = ((int)APP.playerdata().item[0][i]&0xff);
			}

			x= 40;
			y= 50;

			proc[1]  = 10;
		}
		else if(proc[1] == 5) {

			// State 5 reloads level, gold and items for the character now in val[0] after a
			// character change.
			val[1] = APP.playerdata().level[val[0]]-1;
			val[2] = APP.playerdata().gold;

			for(int i = 0; i < 10;i++) {
				val[i+ITEM_OFS] = ((int)APP.playerdata().item[val[0]][i]&0xff);
			}

			x= 40;
			y= 50;

			proc[1]  = 10;
		}

		//----------------------------------
		// 命令選択
		//----------------------------------
		else if(proc[1] == 10)
		{
			//----------------------------------
			// 下部分の処理
			//----------------------------------
			if( mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() ) {

				// OK commits all edits through updatePlayerData and closes the screen.
				updatePlayerData();
				
				if( mpKey[debugkey.DEBUG_OK] != null ){
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}
				
				flg = false;
			
			}
			else {
				// Back only sets the state, so the arrow checks below still run in the same frame.
				if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
				APP.mpTouchPanel().pushBackKey()){

					proc[0] = 0;
					proc[1] = 0;

				}

				//上下左右でアイテムの選択
				if( mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect() ) 
				{
					switch(csrnum)
					{
					default :
						val[csrnum]--;
						break;
					case 0:
						// Changing character first commits the current character's edits, because
						// proc[1] = 5 below reloads val from the new character.
						updatePlayerData();
						val[csrnum]--;
						break;
					case 5:
						{
							int hp = APP.mpPlayerData().hp[val[0]];
							if( --hp < 0 ) {
								hp = 0;
							}
							APP.mpPlayerData().hp[val[0]] = hp;
						}
						break;
					case 2:
						// Gold moves in steps of 1000 and wraps: 500 minus 1000 is negative and
						// becomes 99999, and 99500 plus 1000 exceeds 99999 and becomes 0.
						val[csrnum] -= 1000;
						break;
					case 3:
						//値の変化
						APP.mpPlayerData().hp[val[0]] = (APP.mpPlayerData().hp[val[0]] == 0) ? APP.mpPlayerData().maxhp[val[0]] : 0;
						break;
					case 4:
						APP.mpPlayerData().poison[val[0]] = !APP.mpPlayerData().poison[val[0]];
						break;
					}
					// Values below zero wrap to the row's maximum; for example, character 0 goes
					// to 2.
					if( val[csrnum] < 0) {
						val[csrnum] = checkvalue[csrnum];
					}
					if(csrnum == 0) {
						proc[1] = 5;
					}
					else if( csrnum == 1) {
						// A level change is applied at once: stats are rebuilt from val[1] and HP
						// is refilled.
						updateCharaData(val[0]);
						APP.mpPlayerData().hp[val[0]] = APP.mpPlayerData().maxhp[val[0]];
					}
				}
				else if( mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect() )
				{
					switch(csrnum)
					{

						case 0:
							updatePlayerData();
							val[csrnum]++;
							break;
						case 2:
							val[csrnum] += 1000;
							break;
						case 3:
							//値の変化
							APP.mpPlayerData().hp[val[0]] = (APP.mpPlayerData().hp[val[0]] == 0) ? APP.mpPlayerData().maxhp[val[0]] : 0;
							break;
						case 4:
							APP.mpPlayerData().poison[val[0]] = !APP.mpPlayerData().poison[val[0]];
							break;
						case 5:
							// HP rises by one and stops at maxhp; the left key lowers it and stops
							// at 0.
							APP.mpPlayerData().hp[val[0]] = ++APP.mpPlayerData().hp[val[0]];
							if( APP.mpPlayerData().hp[val[0]] >= APP.mpPlayerData().maxhp[val[0]]) {
								APP.mpPlayerData().hp[val[0]] = APP.mpPlayerData().maxhp[val[0]];
							}
							break;
						default :
							val[csrnum]++;
							break;
					}
					if( val[csrnum] > checkvalue[csrnum]) {
						val[csrnum] = 0;
					}
					if(csrnum == 0) {
						proc[1] = 5;
					}
					else if( csrnum == 1) {
						updateCharaData(val[0]);
						APP.mpPlayerData().hp[val[0]] = APP.mpPlayerData().maxhp[val[0]];
					}
				}
				else if( mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect() )
				{
					// The cursor wraps through all 16 rows.
					csrnum--;
						if( csrnum < 0) {
						csrnum = GAME_MENU_NUM - 1;
					}
				}
				else if( mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() )
				{
					csrnum++;
					if( csrnum >= GAME_MENU_NUM)
					{
						csrnum = 0;
					}
				}
			}
		}
	}

	/****************************************/
	/* ゲーム機能描画														*/
	/****************************************/
	public void game_draw(SLCanvas canvas)
	{

		//----------------------------------
		// 命令選択
		//----------------------------------
		if(proc[1] == 10)
		{
			x= 40;
			y= (int)(50 + APP.v().DISP_Y);
			//基本描画
			Window.setBaseColor(true);

			
			// The header lines start at a fixed y of 25, not offset by DISP_Y.
			y = 25;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(184), 30, y);
			y += 15;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(185) , 30, y);
			y += 15;
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(186), 30, y);
			y += 30;

			String value =APP.gamedata().getTextEx(187);
			SLDraw.DrawText(canvas, value , x, y, checkColor(0));
			SLDraw.DrawText(canvas, APP.mpPlayerData().nameStr[val[0]], x+72, y, checkColor(0));
			y += 15;
			
			value =APP.gamedata().getTextEx(188);
			SLDraw.DrawText(canvas, value, x, y, checkColor(1));
			SLDraw.DrawText(canvas, String.format("%d", val[1]+1), x+72, y);
			y += 15;
			
			value =APP.gamedata().getTextEx(189);
			SLDraw.DrawText(canvas, value, x, y, checkColor(2));
			SLDraw.DrawText(canvas, String.format("%d", val[2]), x+72, y);
			y += 15;
			
			value =APP.gamedata().getTextEx(190);
			// Shows ○ when HP is 0, matching the toggle on row 3.
			SLDraw.DrawText(canvas, value + ((APP.mpPlayerData().hp[val[0]] == 0 )? "○":"×"), x, y, checkColor(3));
			y += 15;
			
			
			value =APP.gamedata().getTextEx(191);
			SLDraw.DrawText(canvas, value + ((APP.mpPlayerData().poison[val[0]]) ? "○":"×"), x, y, checkColor(4));
			y += 15;
			
			value =("HP:");
			value = value +String.format("%d",APP.mpPlayerData().hp[val[0]]);
			value = value+"/"+String.format("%d",APP.mpPlayerData().maxhp[val[0]]);
			SLDraw.DrawText(canvas, value, x, y, checkColor(5));
			y += 15;
			
			value =APP.gamedata().getTextEx(193);
			SLDraw.DrawText(canvas, value, x, y, col1);
			y += 15;
			
			//アイテムの番号と名前を表示
			for(i = 0; i < 10;i++) {
				// Each of the 10 slots shows its number through GameSys.drawValue, then either the
				// item's name from the message table or text 194 when the slot holds 0.
				GameSys.drawValue(i,x+24,y);
				if( val[i+ITEM_OFS] != 0) {
					SLDraw.DrawText(canvas, APP.mpData().getMessageData(7, val[i+ITEM_OFS], 0) ,x+48 ,y, checkColor(i+ITEM_OFS));
					y += 15;
				}
				else {
					SLDraw.DrawText(canvas, APP.gamedata().getTextEx(194) ,x+48 ,y, checkColor(i+ITEM_OFS));
					y += 15;
				}
			}

		}

	}

	/****************************************/
	/* 戦闘テスト							*/
	/****************************************/
	public void battle()
	{
		// Only val[0] is edited, since csrnum stays 0 here, and monster numbers wrap within 0-67.
		int checkvalue[] ={ 67, 49};

		//----------------------------------
		// 初期化
		//----------------------------------
		if( proc[1] == 0 ) {

			val[0] = 0;
			val[1] = APP.playerdata().level[0]-1;

			x= 40;
			y= (int)(60 + APP.v().DISP_Y);

			csrnum = 0;

			proc[1]  = 10;
		}

		//----------------------------------
		// 命令選択
		//----------------------------------
		else if(proc[1] == 10)
		{
			if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
				 APP.mpTouchPanel().pushBackKey()){

				proc[0] = 0;
				csrnum = 0;
			}
			//下部分の処理
			else if( mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() ) {
				// 敵呼び出し
				APP.S_setdebug_monster(val[0]);

				// After S_setdebug_monster receives val[0], battle().set starts with the same
				// number and the screen closes.
				APP.battle().set(val[0]);

				flg = false;
			
				if( mpKey[debugkey.DEBUG_OK] != null ) {
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}

			}
			else if( mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect() ) {
				val[csrnum]--;
				if( val[csrnum] < 0) {
					val[csrnum] = checkvalue[csrnum];
				}
			}
			else if( mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect() ) {
				val[csrnum]++;
				if( val[csrnum] > checkvalue[csrnum]) {
					val[csrnum] = 0;
				}
			}

			x= 40;
			y= (int)(60 + APP.v().DISP_Y);
		}
	}
	

	/****************************************/
	/* 戦闘テスト描画						*/
	/****************************************/
	public void battle_draw(SLCanvas canvas) {

		//----------------------------------
		// 初期化
		//----------------------------------
		if( proc[1] == 0 ) {
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(195) , 30, 25);
		}
		//----------------------------------
		// 命令選択
		//----------------------------------
		else if(proc[1] == 10)
		{
			// The label and val[0] are drawn on one line, at the x and y that battle() sets each
			// frame.
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(196) , x, y, (csrnum == 0)?col2:col1);
			SLDraw.DrawText(canvas, String.format("%d", val[0]) , x+120, y, checkColor(0));
		}

	}

    
	/****************************************/
	/* 便利機能								*/
	/****************************************/
	public void benri()
	{

		// Utility commands on rows 0-14; back is treated as confirming row 14.
		if( proc[0] != 0 )
		{
			boolean f = false;

			//終了
			if( mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
				APP.mpTouchPanel().pushBackKey()){
				csrnum = BENRI_MAX - 1;
				f = true;
			}

			//決定
			if( mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() || f )
			{
				int level = APP.datafile().fileno;// 現在のファイル番号を覚えておく。

				switch(csrnum){
					default:
						break;
					case 0:
						// Raises all three characters to level 50 one setLevelup at a time, then
						// refills their HP and sets their experience to 1,000,000.
						i = 0;
						while(i < 3) {
							while(APP.playerdata().level[i] < 50){
								APP.playerdata().setLevelup(i); 
							}
							APP.mpPlayerData().hp[i] =APP.mpPlayerData().maxhp[i];
							APP.playerdata().exp[i] =1000000;
							i++;
						}
						
						break;
					case 1:
						APP.playerdata().gold = 99999;
						APP.playerdata().azuke_gold = 999;
						break;
					case 2:
						//アイテム全配布
						for(int i = 0; i < 67;i++) {
							// Sets the first 67 azuke_item entries to 1.
							APP.playerdata().azuke_item[i] = 1;
						}
						break;
					case 3:
						// Saves into file number 3, then restores the remembered number so later
						// saves go to the original slot.
						APP.datafile().fileno = 3;
						APP.datafile().save();
						APP.datafile().fileno = level;
						break;
					case 4:
						// Loads file number 3 and closes at once; return skips the cursor handling
						// below, since the OK key has just been released.
						APP.datafile().fileno = 3;
						APP.datafile().loadflg = true;

						APP.S_load();

						flg = false;
						if( mpKey[debugkey.DEBUG_OK] != null ){
							SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);//ウィンドウオブジェクトを破棄・
							mpKey[debugkey.DEBUG_OK] = null;
						}
						return;

					case 6:
						APP.v().WALLHACK_MODE =!APP.v().WALLHACK_MODE;
						break;
					case 7:
						APP.v().PEACEFUL_MODE =!APP.v().PEACEFUL_MODE;
						break;
					case 8:
						// val[8] picks one of four flag patterns: flg[0] is always set, flg[1]
						// follows bit 0 of val[8] and flg[2] follows bit 1, and eventflg[3] is set
						// only for pattern 2.
						switch( val[8]) {
							case 0:
								APP.mpPlayerData().flg[0] = true;
								APP.mpPlayerData().flg[1] = false;
								APP.mpPlayerData().flg[2] = false;
								APP.mpData().eventflg[ 3 ] = false;
								break;
							case 1:
								APP.mpPlayerData().flg[0] = true;
								APP.mpPlayerData().flg[1] = true;
								APP.mpPlayerData().flg[2] = false;
								APP.mpData().eventflg[ 3 ] = false;
								break;
							case 2:
								APP.mpPlayerData().flg[0] = true;
								APP.mpPlayerData().flg[1] = false;
								APP.mpPlayerData().flg[2] = true;
								APP.mpData().eventflg[ 3 ] = true;
								break;
							case 3:
								APP.mpPlayerData().flg[0] = true;
								APP.mpPlayerData().flg[1] = true;
								APP.mpPlayerData().flg[2] = true;
								APP.mpData().eventflg[ 3 ] = false;
								break;
						}
						break;
					// Sets event flags 68-78, eleven in all, and gives item 39 to each of the
					// three characters.
					case 9:
						APP.mpData().eventflg[ 68 ] = true;
						APP.mpData().eventflg[ 69 ] = true;
						APP.mpData().eventflg[ 70 ] = true;	
						APP.mpData().eventflg[ 71 ] = true;
						APP.mpData().eventflg[ 72 ] = true;	
						APP.mpData().eventflg[ 73 ] = true;	
						APP.mpData().eventflg[ 74 ] = true;
						APP.mpData().eventflg[ 75 ] = true;
						APP.mpData().eventflg[ 76 ] = true;	
						APP.mpData().eventflg[ 77 ] = true;	
						APP.mpData().eventflg[ 78 ] = true;
						for(int i = 0; i < 3;i++) {
							APP.mpPlayerData().addItem(i, 39);
						}
						break;
					case 10:
						APP.mpData().eventflg[ 6 ] = true;
						break;
					case 11:
						// Fills all ten slots of all three characters with item 41, replacing
						// whatever was there.
						for(int i = 0; i < 10;i++) {
							APP.mpPlayerData().item[0][i] = 41;
							APP.mpPlayerData().item[1][i] = 41;
							APP.mpPlayerData().item[2][i] = 41;
						}
						break;
					// Sets event flags 30-35.
					case 12:
						APP.mpData().eventflg[30] = true;
						APP.mpData().eventflg[31] = true;
						APP.mpData().eventflg[32] = true;
						APP.mpData().eventflg[33] = true;
						APP.mpData().eventflg[34] = true;
						APP.mpData().eventflg[35]= true;
						break;
					case 13:
						APP.mpData().eventflg[36] = true;
						break;

					case 14:
						proc[0] = 0;
						csrnum = 0;
						break;
				}
			}

			//一覧
			if( mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ) {
				csrnum++;
				if( csrnum >= BENRI_MAX)
				{
					csrnum = 0;
				}
			}
			if( mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
				csrnum--;
				if( csrnum <= -1)
				{
					csrnum = BENRI_MAX-1;
				}
			}

			//ナビ
			if( mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect() && (csrnum == 8)) {
				// Left and right act only on row 8, cycling val[8] through 0-3, which indexes
				// textData3 in benri_draw.
				val[8]++; 
				if( val[8] >= 4) {
					val[8] = 0;
				}
			}
			if( mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect() && (csrnum == 8)) {
				val[8]--; 
				if( val[8] < 0) {
					val[8] = 3;
				}
			}
		}
	}
	
	
	/** ポーズ描画[便利機能] */
	public void benri_draw(SLCanvas canvas)
	{
		// Fifteen labels indexed like benri's rows; entry 5 is not drawn, so the list skips from
		// row 4 to row 6 and cursor row 5 highlights nothing.
		final String[] textData =
		{
			APP.gamedata().getTextEx(212),
			APP.gamedata().getTextEx(213),
			APP.gamedata().getTextEx(214),
			APP.gamedata().getTextEx(215),
			APP.gamedata().getTextEx(216),
			"洞窟を明るくする",
			APP.gamedata().getTextEx(217),
			APP.gamedata().getTextEx(218),
			APP.gamedata().getTextEx(219),
			APP.gamedata().getTextEx(220),
			APP.gamedata().getTextEx(221),
			APP.gamedata().getTextEx(222),
			APP.gamedata().getTextEx(223),
			APP.gamedata().getTextEx(224),
			APP.gamedata().getTextEx(173)
		};
		final String[] textData2 =
		{
			APP.gamedata().getTextEx(226),
			APP.gamedata().getTextEx(227),
		};
		final String[] textData3 =
		{
			APP.gamedata().getTextEx(228),
			APP.gamedata().getTextEx(229),
			APP.gamedata().getTextEx(230),
			APP.gamedata().getTextEx(231)
		};

		// 数値表示
		if( proc[0] != 0 )
		{


			// Each row is drawn 18 pixels below the last; rows 6 and 7 add an on/off suffix from
			// textData2, and row 8 adds the pattern name textData3[val[8]].
			y = (int)(25 + APP.v().DISP_Y);			
			SLDraw.DrawText(canvas, APP.gamedata().getTextEx(211) , 0, y, col1);
			y += 18; 
			SLDraw.DrawText(canvas, textData[0], 30, y, checkColor(0)); y+=18;
			SLDraw.DrawText(canvas, textData[1], 30, y, checkColor(1));	y+=18; 
			SLDraw.DrawText(canvas, textData[2], 30, y, checkColor(2));	y+=18; 
			SLDraw.DrawText(canvas, textData[3], 30, y, checkColor(3));	y+=18; 
			SLDraw.DrawText(canvas, textData[4], 30, y, checkColor(4));	y+=18;
			SLDraw.DrawText(canvas, textData[6]+(APP.v().WALLHACK_MODE?textData2[0]:textData2[1]), 30, y, checkColor(6)); y+=18;
			SLDraw.DrawText(canvas, textData[7]+(APP.v().PEACEFUL_MODE?textData2[0]:textData2[1]), 30, y, checkColor(7)); y+=18;
			SLDraw.DrawText(canvas, textData[8]+textData3[val[8]], 30, y, checkColor(8));	y+=18;
			SLDraw.DrawText(canvas, textData[9], 30, y, checkColor(9));	y+=18; 
			SLDraw.DrawText(canvas, textData[10], 30, y, checkColor(10));	y+=18;
			SLDraw.DrawText(canvas, textData[11], 30, y, checkColor(11));	y+=18;
			SLDraw.DrawText(canvas, textData[12], 30, y, checkColor(12)); y+=18;
			SLDraw.DrawText(canvas, textData[13], 30, y, checkColor(13)); y+=18;
			SLDraw.DrawText(canvas, textData[14], 30, y, checkColor(14)); y+=18;
		}
	}







	/****************************************/
	/* 言語機能								*/
	/****************************************/
	public void langauge()
	{

		// Two rows: 0 shows the language and 1 is back.
		final int LANGAUGE_MAX = 2;

		if( proc[0] != 0 )
		{
			// 初期化

			if( proc[1] ==0 ) {

				// Copies the current language so it can be shown.
				testLangauge = APP.v().LANGAUGE;

				proc[1] = 10;

			}
			else if( proc[1] == 10) {

				boolean f = false;
				//終了
				if( mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() || 
					APP.mpTouchPanel().pushBackKey()){
					// Back is handled as confirming row 1.
					csrnum = 1;
					f = true;
				}

				//決定
				if( mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() || f )
				{
					int level = APP.datafile().fileno;

					switch(csrnum){
						default:
							break;
						//終了
						case 1:
							proc[0] = 0;
							csrnum = 0;
							break;
					}
				}

				//下へ
				if( mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ) {
					csrnum++;
					if( csrnum >= LANGAUGE_MAX)
					{
						csrnum = 0;
					}
				}
				if( mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
					csrnum--;
					if( csrnum <= -1)
					{
						csrnum = LANGAUGE_MAX-1;
					}
				}
			}
		}
	}

	public void langauge_draw(SLCanvas canvas)
	{
		final String[] textData =
		{
			APP.gamedata().getTextEx(233),
			APP.gamedata().getTextEx(173)
		};

		// Five names indexed by testLangauge, so it must lie in 0-4.
		final String[] langName = {
			APP.gamedata().getTextEx(235),
			APP.gamedata().getTextEx(236),
			APP.gamedata().getTextEx(237),
			APP.gamedata().getTextEx(238),
			APP.gamedata().getTextEx(239),
		};

		// 数値表示
		if( proc[0] != 0 ) 
		{
			if( proc[1] == 10 ) {

				float posY = 25 + APP.v().DISP_Y;
				SLDraw.DrawText(canvas, APP.gamedata().getTextEx(232) , 0, posY, col1);
				posY += 18; 
				SLDraw.DrawText(canvas, textData[0]+langName[testLangauge], 30, posY, checkColor(0));posY+=18;
				SLDraw.DrawText(canvas, textData[1], 30, posY, checkColor(1));posY+=18;

			}
		}
	}

	/**
	 * Returns col2 for the row under the cursor and col1 otherwise; each menu passes its own row
	 * index.
	 */
	public int checkColor(int no ) {

		int color = col1;

		if( no == csrnum ) {
			color = col2;
		}

		return color;

	}

}
