/*
 * Holds the layout sizes, screen positions and mode flags that the game's UI reads, for a layout
 * 320 units wide and 480 units high. valiableInit fills them from a single display-height
 * argument. Most values are fixed numbers or are built from fields assigned earlier in the same
 * method, so the order of assignments matters. Until valiableInit runs, the float fields are zero,
 * the booleans are false and every SLVec2 array slot is null, so it must be called before any
 * position array is read. Only DISP_HEIGHT, DISP_Y, BACK_Y and the positions built from DISP_Y
 * change with the argument.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLVec2;

public class Dq2Variable {
	public boolean WALLHACK_MODE;
	public boolean PEACEFUL_MODE;
	/**
	 * Has five slots, all reset to zero by valiableInit.
	 */
	public int DEBUG_COMMAND[] = new int[5];

	public boolean CHECK_EVENT_EX;
	public boolean COLLISION_DRAW;
	public boolean MOVE_TYPE;
	public boolean MOVE_TEST;
	public int NOUNTYPE;

	/**
	 * Holds the height passed to valiableInit; DISP_Y and BACK_Y are derived from it.
	 */
	public float DISP_HEIGHT;

	/**
	 * The display height minus the 480-unit layout height; 560 gives 80, and heights below 480
	 * give a negative shift.
	 */
	public float DISP_Y;
	public float CMD_VIEW_W;	//職業アイコン表示大きさ。
	public float CMD_VIEW_H;
	public float BACK_VIEW_W; //メニューからもどるボタン表示サイズ
	public float BACK_VIEW_H;
	public float MAP_VIEW_W;//アプリ終了ボタン表示サイズ
	public float MAP_VIEW_H;
	public float CMD_ARROW_OFS;//サブコマンド表示の矢印表示オフセット
	public float CMD_EQUIP_OFS;//装備
	public float MAP_CMD_CHAR_W;
	public float MAP_CMD_CHAR_H;
	public float MAP_CMD_CHAR_MARGIN;
	public float MAP_CMD_CHAR_OFS_Y;
	public float MAP_CMD_CHAR_OFS_X;
	public float MAP_CMD_BAG_H;
	public float MAP_CMD_CHAR_WINDOW_W;//マップコマンドキャラウィンドウサイズ
	public float MAP_CMD_CHAR_WINDOW_H;

	public float MAP_CMD_WINDOW_X;//マップコマンドウィンドウサイズ
	public float MAP_CMD_WINDOW_Y;
	public float MAP_CMD_WINDOW_Y2;
	public float MAP_CMD_WINDOW_W;
	public float MAP_CMD_WINDOW_H;
	public float MAP_CMD_WINDOW_H2;
	public float MAP_CMD_WIDTH;
	public float MAP_CMD_WIDTH2;
	public float MAP_CMD_WIDTH3;
	public float MAP_CMD_H;
	public float MAP_CMD_W_S;	//左側のコマンドの幅
	public float MAP_CMD_X;		//これは右側のコマンドの始点を表す
	public float MAP_CMD_X3;
	public float MAP_CMD_Y;
	public float MAP_CMD_Y2;
	public float MAP_CMD_MARGIN_W;
	public float MAP_CMD_MARGIN_H;
	public float MAP_CMD_MARGIN_H2;
	public float MAP_CMD_SEL_WINDOW_Y;
	public float SEL_CMD_X;//汎用選択カーソル移動
	public float SEL_CMD_Y;
	public float SEL_CMD_H;

	public float MES_CMD_WINDOW_H;

	public float BATTLE_CMD_WINDOW_H;
	public float BATTLE_CMD_WINDOW_H2;
	public float BATTLE_CMD_WINDOW_Y;
	public float BATTLE_CMD_WINDOW_Y2;
	public float BATTLE_CMD_WIDTH;
	public float BATTLE_CMD_WIDTH2;
	public float BATTLE_CMD_H;
	public float BATTLE_CMD_H2;
	public float BATTLE_CMD_X;
	public float BATTLE_CMD_X2;
	public float BATTLE_CMD_Y;
	public float BATTLE_CMD_MARGIN_W;
	public float BATTLE_CMD_MARGIN_H;
	public float B_UI_WIDTH;


	public float TACTICS_CMD_WINDOW_H;
	public float TACTICS_CMD_WINDOW_Y;

	public float WINDOW_NMES_LINE_H;
	public float WINDOW_HP_CMD_H;
	public float WINDOW_HP_CMD_H2;
	public float WINDOW_HP_CMD_W;
	public float WINDOW_HP_CMD_MARGIN;

	public float PARTY_CONTROL_CMD_W;
	public float PARTY_CONTROL_CMD_H;
	public float PARTY_CONTROL2_CMD_W;
	public float PARTY_CONTROL2_CMD_H;

	public float BACK_BASE_H;

	//ダッシュステータス
	public float MAINUI_W;	//メインウィンドウの幅
	public float DATAUI_W;	//データパネルの幅
	public float DATAUI_H;	//データパネル高さ(単体)
	public float DATAUI_H2;	//データパネル高さ(戦闘時)
	public float DATAUI_Y2;	//データパネルのY座標(戦闘時)

	public float BACK_W;
	public float BACK_X;
	public float BACK_H;
	public float BACK_H2;
	public float BACK_H3;
	public float TSUYOSA_X1;
	public float TSUYOSA_Y1;
	public float TSUYOSA_X2;
	public float TSUYOSA_Y2;
	public float TSUYOSA_X3;
	public float TSUYOSA_Y3;
	public float TSUYOSA_X4;
	public float TSUYOSA_Y4;
	public float TSUYOSA_Y5;

	public float PAGETEXT_X;
	public float PAGETEXT_Y;

	public float SAKUSEN_X;
	public float SAKUSEN_Y;
	public float SAKUSEN_S_Y;
	public float SAKUSEN_M_Y;
	//ここまで


	public float  USE_UI_HEIGHT;
	public float  USE_UI_WIDTH;

	public float BACK_Y;
	public int LANGAUGE;


	public float KETTEI_Y;
	public float KETTEI_W;
	public float KETTEI_H;

	public float JUMONUI_Y;
	public float JUMONUI_MERGIN_H;
	public float WINDOW_GOLD_W;
	public float WINDOW_GOLD_H;


	//コマンドUI座標、幅設定など
	public float KEY_X;
	public float STG_BACK_H;

	/**
	 * KEY_POS, COM_UI_POS, STG_POS2 and the other SLVec2 arrays start with null slots;
	 * valiableInit creates a new SLVec2 for each slot.
	 */
	public SLVec2 KEY_POS[] = new SLVec2[4];
	public float KEY_SIZE[] = new float[3];

	public SLVec2 COM_UI_POS[] = new SLVec2[4];

	public SLVec2 STG_POS[] = new SLVec2[4];
	public float STG_SCALE[] = new float[3];

	public SLVec2 STG_POS2[] = new SLVec2[4];

	public SLVec2 UI_BASE_POS[] = new SLVec2[12];
	public SLVec2 PLAYER_UI_POS[] = new SLVec2[3];
	public SLVec2 PLAYER_UI_POS_2[] = new SLVec2[4];
	public SLVec2 PLAYER_UI_POS_SELECT[] = new SLVec2[3];
	public SLVec2 UI_CHARA_POS_1[] = new SLVec2[3];
	public SLVec2 UI_CHARA_POS_2[] = new SLVec2[3];

	public SLVec2 USEUI_POS[] = new SLVec2[4];

	/**
	 * Assigns values in dependency order: char-window sizes first, then map and battle windows,
	 * then panels and backgrounds, and finally the position tables that combine them. Calling it
	 * again replaces every SLVec2 with a new object, so references taken before the call keep the
	 * old coordinates.
	 */
	public  void valiableInit(float dispHeight){

		WALLHACK_MODE = false;
		PEACEFUL_MODE = false;

		// Clears any debug commands left from an earlier call.
		for(int i = 0;i<DEBUG_COMMAND.length;i++){
			DEBUG_COMMAND[i] = 0;
		}


		CHECK_EVENT_EX = true;
		COLLISION_DRAW = false;
		MOVE_TYPE = true;
		MOVE_TEST = true;
		NOUNTYPE = 0;


		DISP_HEIGHT = dispHeight;

		// Added to the Y of the key, enemy and stage positions so they follow the extra display
		// height.
		DISP_Y = DISP_HEIGHT - 480.0f;


		CMD_VIEW_W = 54.0f;	//職業アイコン表示大きさ。
		CMD_VIEW_H = 54.0f;
		BACK_VIEW_W = 100.0f;	//メニューからもどるボタン表示サイズ
		BACK_VIEW_H = 30.0f;
		MAP_VIEW_W = 54.0f;	//アプリ終了ボタン表示サイズ
		MAP_VIEW_H = 54.0f;
		CMD_ARROW_OFS = MAP_VIEW_W-6.0f;	//サブコマンド表示の矢印表示オフセット
		CMD_EQUIP_OFS = CMD_ARROW_OFS;	//装備
		MAP_CMD_CHAR_W = 86.0f;
		MAP_CMD_CHAR_H = 52.0f;
		MAP_CMD_CHAR_MARGIN = 6.0f;
		MAP_CMD_CHAR_OFS_Y = 8.0f;
		MAP_CMD_CHAR_OFS_X = 6.0f;
		MAP_CMD_BAG_H = 36.0f;
		// 86 + 6*2 = 98, the character column plus its left and right offsets.
		MAP_CMD_CHAR_WINDOW_W = MAP_CMD_CHAR_W+MAP_CMD_CHAR_OFS_X*2.0f;	//マップコマンド行動キャラウィンドウサイズ
		// 52*3 + 36 + 6*3 + 8*2 = 226: three character rows, the bag row, three margins and top
		// and bottom offsets.
		MAP_CMD_CHAR_WINDOW_H = MAP_CMD_CHAR_H*3+MAP_CMD_BAG_H+MAP_CMD_CHAR_MARGIN*3+MAP_CMD_CHAR_OFS_Y*2;

		// The command window starts 3 units before the end of the 98-wide char window (x = 95), so
		// the two overlap; its width is 320 - 95 = 225.
		MAP_CMD_WINDOW_X = MAP_CMD_CHAR_WINDOW_W-3;	//マップコマンドウィンドウサイズ
		MAP_CMD_WINDOW_W = 320.0f-MAP_CMD_WINDOW_X;
		MAP_CMD_WIDTH2 = 154.0f;
		MAP_CMD_WIDTH3 = 138.0f;

		//マップコマンドウィンドウサイズ
		MAP_CMD_WIDTH = 200.0f;
		// Centres the command column in the 225-wide window: (225-200)/2 = 12.5, and MAP_CMD_X3 =
		// (225-138)/2 = 43.5.
		MAP_CMD_X = (MAP_CMD_WINDOW_W-MAP_CMD_WIDTH)/2;
		MAP_CMD_X3 = (MAP_CMD_WINDOW_W-MAP_CMD_WIDTH3)/2;
		MAP_CMD_Y = 18.0f;
		MAP_CMD_Y2 = 10.0f;
		MAP_CMD_H = 30.0f;
		MAP_CMD_MARGIN_W = 10.0f;
		MAP_CMD_MARGIN_H = 10.0f;
		MAP_CMD_MARGIN_H2 = 6.0f;

		// Two 30-high rows, one 10 margin and 18 above and below give 106.
		MAP_CMD_WINDOW_H = MAP_CMD_H*2+MAP_CMD_MARGIN_H+MAP_CMD_Y*2;
		MAP_CMD_WINDOW_H2 = MAP_CMD_CHAR_WINDOW_H;
		// Puts each window's bottom 30 units (BACK_VIEW_H) above y = 480: 480-106-30 = 344, and
		// 480-226-30 = 224 for the taller variant.
		MAP_CMD_WINDOW_Y = 480.0f-MAP_CMD_WINDOW_H-BACK_VIEW_H;
		MAP_CMD_WINDOW_Y2 = 480.0f-MAP_CMD_WINDOW_H2-BACK_VIEW_H;

		// One command row below the window top: 344 + 30 = 374.
		MAP_CMD_SEL_WINDOW_Y = MAP_CMD_WINDOW_Y+MAP_CMD_H;	//選択ウィンドウ表示座標。
		// Two columns share the 200 width minus a 10 gap, so each is 95.
		MAP_CMD_W_S = (MAP_CMD_WIDTH-MAP_CMD_MARGIN_W)/2;//左側のコマンドの幅

		MES_CMD_WINDOW_H = 100.0f;	//汎用ウィンドウの大きさ

		SEL_CMD_X = MAP_CMD_X; //ここは汎用
		SEL_CMD_Y = 25.0f;
		SEL_CMD_H = MAP_CMD_H;

		BATTLE_CMD_WINDOW_H = 96.0f;	//バトルコマンドウィンドウの大きさ
		BATTLE_CMD_WINDOW_H2 = 144.0f;
		BATTLE_CMD_WIDTH = 210.0f;
		BATTLE_CMD_WIDTH2 = 270.0f;
		BATTLE_CMD_H = 30.0f;
		BATTLE_CMD_H2 = MAP_CMD_H+6;
		BATTLE_CMD_MARGIN_W = MAP_CMD_MARGIN_W;
		BATTLE_CMD_MARGIN_H = 6.0f;
		// Centres the battle commands in 320: (320-210)/2 = 55 and (320-270)/2 = 25.
		BATTLE_CMD_X = (320.0f-BATTLE_CMD_WIDTH)/2;
		BATTLE_CMD_X2 = (320.0f-BATTLE_CMD_WIDTH2)/2;
		BATTLE_CMD_Y = 14.0f;

		// Same bottom rule as the map window: 480-96-30 = 354 and 480-144-30 = 306.
		BATTLE_CMD_WINDOW_Y = 480.0f-BATTLE_CMD_WINDOW_H-BACK_VIEW_H;
		BATTLE_CMD_WINDOW_Y2 = 480.0f-BATTLE_CMD_WINDOW_H2-BACK_VIEW_H;
		// Half of 270 minus the 10 gap gives 130 per column.
		B_UI_WIDTH =(BATTLE_CMD_WIDTH2 - BATTLE_CMD_MARGIN_W)/2;//左側のコマンドの幅

		/* 戦術コマンドの大きさ */
		TACTICS_CMD_WINDOW_H = MAP_CMD_CHAR_H*3+MAP_CMD_BAG_H+MAP_CMD_CHAR_OFS_Y*2+MAP_CMD_CHAR_MARGIN*3;
		// The height above is the char-window sum in a different order, so it is 226 and the Y is
		// 224.
		TACTICS_CMD_WINDOW_Y = 480.0f-TACTICS_CMD_WINDOW_H-BACK_VIEW_H;

		/* メッセージウィンドウの行の高さ */
		WINDOW_NMES_LINE_H = 25.0f;

		/* HPとMPバーのサイズ */
		WINDOW_HP_CMD_H = 80.0f;	//ステータスウィンドウの大きさ
		WINDOW_HP_CMD_H2 = 65.0f;	//マップステータスウィンドウの大きさ
		WINDOW_HP_CMD_W = 62.0f;
		WINDOW_HP_CMD_MARGIN = 4.0f;	//ステータスウィンドウの余白

		PARTY_CONTROL_CMD_W = 64.0f;	//パーティコントロール
		PARTY_CONTROL_CMD_H = 64.0f;
		// Same split as MAP_CMD_W_S, giving 95.
		PARTY_CONTROL2_CMD_W = (MAP_CMD_WIDTH-MAP_CMD_MARGIN_W)/2;//左側のパーティコントロールの幅
		PARTY_CONTROL2_CMD_H = MAP_CMD_H;

		//各種ベース
		BACK_BASE_H = MAP_CMD_CHAR_WINDOW_H;//ベースウィンドウの高さ
		//ここまで

		MAINUI_W = MAP_CMD_WIDTH3;	//メインウィンドウの幅
		DATAUI_W = MAP_CMD_CHAR_WINDOW_W;	//ステータスパネルの幅
		// 52 + (36+6)/3 = 66, so three panels absorb the bag row and one margin between them.
		DATAUI_H = MAP_CMD_CHAR_H+((MAP_CMD_BAG_H+MAP_CMD_CHAR_MARGIN)/3);	//ステータスパネルの高さ
		DATAUI_H2 = MAP_CMD_CHAR_H;
		// Two thirds of the base height: 226 - 226/3 ≈ 150.67.
		DATAUI_Y2 = BACK_BASE_H-((BACK_BASE_H)/3);	//ステータスパネルのY座標

		///各種アイテム表示設定

		BACK_W = 320.0f-DATAUI_W+3;
		// BACK_X = 95 and BACK_W = 320-98+3 = 225 match MAP_CMD_WINDOW_X and MAP_CMD_WINDOW_W, so
		// the background covers the command window area.
		BACK_X = DATAUI_W-3;

		BACK_H = MAP_CMD_WINDOW_H;
		BACK_H2 = BACK_BASE_H;	/* ここまでトータル */
		BACK_H3 = BACK_BASE_H;

		/* 下記はトータルの表示 */
		TSUYOSA_X1 = 10.0f;
		TSUYOSA_Y1 = 20.0f;
		// 20 in from the right edge of the 225-wide background, giving 205.
		TSUYOSA_X2 = BACK_W-20.0f;
		TSUYOSA_Y2 = 0.0f;
		TSUYOSA_X3 = 40.0f;
		TSUYOSA_Y3 = TSUYOSA_Y1;
		TSUYOSA_X4 = 10.0f;
		TSUYOSA_Y4 = 20.0f;
		TSUYOSA_Y5 = 100.0f;


		// Horizontal centre of the background (112.5), with the page text 20 above its 226 height
		// (206).
		PAGETEXT_X =  BACK_W/2; //ここは汎用
		PAGETEXT_Y =  BACK_H2-20; //ここは汎用

		SAKUSEN_X =  BACK_W/2; //ここは汎用
		SAKUSEN_Y =  40; //ここは汎用
		SAKUSEN_S_Y =  17; //ここは汎用
		SAKUSEN_M_Y =  10; //ここは汎用
		/* ここまで*/

		USE_UI_WIDTH = MAP_CMD_WIDTH/2; //道具使用ウィンドウサイズ
		USE_UI_HEIGHT = BATTLE_CMD_H; //道具使用ウィンドウサイズ

		// DISP_HEIGHT - 30 - 106; with a height of 480 this is 344, the same as MAP_CMD_WINDOW_Y.
		BACK_Y = DISP_HEIGHT-BACK_VIEW_H-BACK_H;

		/* 戦闘開始ウィンドウ */
		JUMONUI_Y = 8;
		JUMONUI_MERGIN_H = 5;


		/* 決定ウィンドウ */
		KETTEI_Y = 40;
		KETTEI_W = 110;
		KETTEI_H = 30;

		WINDOW_GOLD_W = 110;
		WINDOW_GOLD_H = 26;

		/* キー部分の座標指定 */
		KEY_X = 22.0f;
		// Three keys spaced 80 apart at y = 380 + DISP_Y; slot 3 repeats the centre slot 1.
		KEY_POS[0] = new SLVec2(80.0f, 380.0f+DISP_Y);
		KEY_POS[1] = new SLVec2(160.0f, 380.0f+DISP_Y);
		KEY_POS[2] = new SLVec2(240.0f, 380.0f+DISP_Y);
		KEY_POS[3] = new SLVec2(160.0f, 380.0f+DISP_Y);

		/* キー部分のサイズ */
		KEY_SIZE[0] = 0.35f;
		KEY_SIZE[1] = 0.45f;
		KEY_SIZE[2] = 0.65f;

		STG_BACK_H = 131.0f; 		//迷宮のflatuiのデータ


		/* 敵コンテナU表示場面１の基準座標 */
		COM_UI_POS[0] = new SLVec2(251.0f, 299+DISP_Y);
		// Slots 0 and 1 share the right position and slots 2 and 3 share the left one.
		COM_UI_POS[1] = new SLVec2(251.0f, 299+DISP_Y);
		COM_UI_POS[2] = new SLVec2(11.0f, 299+DISP_Y);
		COM_UI_POS[3] = new SLVec2(11.0f, 299+DISP_Y);

		/* 迷宮チップUと戦闘・イベント表示
		   ここでは表示場面１の基準座標 */
		STG_POS[0] = new SLVec2(50.0f, 65.0f);
		// X positions are 50, 112.5 and 175 within the 225-wide background; slot 3 repeats the
		// centre slot 1.
		STG_POS[1] = new SLVec2(BACK_W/2, 65.0f);
		STG_POS[2] = new SLVec2(BACK_W-50, 65.0f);
		STG_POS[3] = new SLVec2(BACK_W/2, 65.0f);

		/* 大きさ */
		STG_SCALE[0] = 0.1f;
		STG_SCALE[1] = 0.25f;
		STG_SCALE[2] = 0.35f;

		// Two columns, at x = 42 and x = 212, shifted by DISP_Y.
		STG_POS2[0] = new SLVec2(42.0f, 80+DISP_Y);
		STG_POS2[1] = new SLVec2(42.0f, 80+DISP_Y);
		STG_POS2[2] = new SLVec2(212.0f, 80+DISP_Y);
		STG_POS2[3] = new SLVec2(212.0f, 80+DISP_Y);


		/* -------------------------------------------
			メインウィンドウ
			場面１：タイトル　メニュー
			場面２：戦闘時
		   ------------------------------------------- */
		UI_BASE_POS[0] = new SLVec2(35.0f, 320.0f);
		UI_BASE_POS[1] = new SLVec2(165.0f, 320.0f);
		UI_BASE_POS[2] = new SLVec2(35.0f, 370.0f);
		UI_BASE_POS[3] = new SLVec2(165.0f, 370.0f);
		UI_BASE_POS[4] = new SLVec2(35.0f, 420.0f);
		UI_BASE_POS[5] = new SLVec2(165.0f, 420.0f);

		// Slots 6 to 9 use x values at or beyond 320, so they fall outside the 320-wide layout.
		UI_BASE_POS[6] = new SLVec2(320.0f, 320.0f);
		UI_BASE_POS[7] = new SLVec2(480.0f, 320.0f);
		UI_BASE_POS[8] = new SLVec2(320.0f, 370.0f);
		UI_BASE_POS[9] = new SLVec2(480.0f, 370.0f);

		// The last two slots stay at the origin.
		UI_BASE_POS[10] = new SLVec2(0.0f, 0.0f);
		UI_BASE_POS[11] = new SLVec2(0.0f, 0.0f);

		/* メニュー場面１のキャラのそれぞれの座標 */
		float table_Operation = DATAUI_H + MAP_CMD_CHAR_MARGIN;
		// Row pitches: 66 + 6 = 72 for full panels and 52 + 6 = 58 for the shorter panels.
		float table_OperationOther = DATAUI_H2+MAP_CMD_CHAR_MARGIN;
		float OFS_Y = MAP_CMD_CHAR_OFS_Y;
		float OFS_X = MAP_CMD_CHAR_OFS_X;

		//ステータス表示場面２
		PLAYER_UI_POS[0] = new SLVec2(OFS_X, OFS_Y+table_Operation*0.0f);
		// Rows at y = 8, 80 and 152.
		PLAYER_UI_POS[1] = new SLVec2(OFS_X, OFS_Y+table_Operation*1.0f);
		PLAYER_UI_POS[2] = new SLVec2(OFS_X, OFS_Y+table_Operation*2.0f);
		// Four shorter rows at y = 8, 66, 124 and 182.
		PLAYER_UI_POS_2[0] = new SLVec2(OFS_X, OFS_Y+table_OperationOther*0.0f);
		PLAYER_UI_POS_2[1] = new SLVec2(OFS_X, OFS_Y+table_OperationOther*1.0f);
		PLAYER_UI_POS_2[2] = new SLVec2(OFS_X, OFS_Y+table_OperationOther*2.0f);
		PLAYER_UI_POS_2[3] = new SLVec2(OFS_X, OFS_Y+table_OperationOther*3.0f);

		/* 戦闘出番ステータスウィンドウ場面１の座標 */
		UI_CHARA_POS_1[0] = new SLVec2(50.0f, 240.0f );
		UI_CHARA_POS_1[1] = new SLVec2(150.0f, 240.0f );
		UI_CHARA_POS_1[2] = new SLVec2(200.0f, 240.0f );

		/* 戦闘出番ステータスウィンドウ場面２の座標 */
		UI_CHARA_POS_2[0] = new SLVec2(OFS_X, OFS_Y+table_Operation*0.0f);
		// Same coordinates as PLAYER_UI_POS but separate objects, so changing one array does not
		// move the other.
		UI_CHARA_POS_2[1] = new SLVec2(OFS_X, OFS_Y+table_Operation*1.0f);
		UI_CHARA_POS_2[2] = new SLVec2(OFS_X, OFS_Y+table_Operation*2.0f);

		/* 下記セレクトカーソル用　ステータスウィンドウ*/
		PLAYER_UI_POS_SELECT[0] = new SLVec2(OFS_X, OFS_Y+table_Operation*0.0f);
		PLAYER_UI_POS_SELECT[1] = new SLVec2(OFS_X, OFS_Y+table_Operation*1.0f);
		PLAYER_UI_POS_SELECT[2] = new SLVec2(OFS_X, OFS_Y+table_Operation*2.0f);


		// x = 112.5 - 69 = 43.5, which centres the 138-wide main UI; rows are 40 apart at y = 40,
		// 80, 120 and 160.
		USEUI_POS[0] = new SLVec2(BACK_W/2-MAINUI_W/2, 40);
		USEUI_POS[1] = new SLVec2(BACK_W/2-MAINUI_W/2, 40+(BATTLE_CMD_H+10));
		USEUI_POS[2] = new SLVec2(BACK_W/2-MAINUI_W/2, 40+(BATTLE_CMD_H+10)*2);
		USEUI_POS[3] = new SLVec2(BACK_W/2-MAINUI_W/2, 40+(BATTLE_CMD_H+10)*3);


	}

}
