/*
 * Runs the field menu for items, spells, status and settings, plus a world map mode. Its place is
 * held in cmdno, the chosen top command, and id[0], the step within it: select and build both
 * switch on cmdno * 10 + id[0], so select picks the next step and build draws the matching list
 * into mpBackUi. sync runs each frame and handles the back key, paging and button taps. A pending
 * message is shown on the following frame; sync then waits for it to close before rebuilding the
 * list. close releases the views and resets the place to the top.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;

// フィールドのコマンドメニュー (どうぐ・じゅもん・つよさ・せってい・ワールドマップ)
public class Command extends SLObject
{
	public static final int CMD_TOP		= 0;
	public static final int CMD_ITEM	= 1;
	public static final int CMD_MAP		= 4;
	public static final int CMD_SETTING	= 5;
	public static final int KEY_BACK	= 0x20010;
	public static final int LIST_MAX	= 16;
	public static final int JUMON_FIELD	= 1;		// jumonparam[].type: フィールドで使える

	// フィールドのじゅもん (jumontbl[][].no 1 ホイミ, 2 ルーラ): 名前, MP, 回復量(基本, 幅), 回復量0 = ルーラ
	public static final String[] JUMON_NAME = { "", "Heal", "Return" };
	public static final int[][] JUMON_PARAM = { {0, 0, 0}, {3, 10, 8}, {8, 0, 0} };

	// ルーラ先 (Window.setRoolaTbl の番号) の町のマップ
	public static final int[] ROOLA_MAP = { 1, 13, 4, 15, 17, 9, 19, 23, 12, 24, 26, 50 };

	/**
	 * Read by index: 0 to 3 top menu, 4 to 8 item actions, 9 to 12 settings, 13 to 20 status
	 * lines, 21 to 23 parts of the spell message.
	 */
	public static final String[] STR =
	{
		"Items", "Spells", "Status", "Settings",
		"Use", "Equip", "Unequip", "Give", "Drop",
		"Message speed ", "BGM volume ", "SE volume ", "Pad size ",
		"Level ", "HP ", "MP ", "Exp ", "Strength ", "Agility ", "Defence ", "Attack ",
		" casts ", " recovers ", " HP.<2C<13"
	};

	public Dq2 app;
	public boolean flg = false;
	public int cmdno;								// 選択中のコマンド
	public int[] id = new int[5];					// [0]段階 [1]キャラ [2]アイテム欄/じゅもん [3]行動 [4]ルーラ先
	public int miKeyNum = -1;						// GameMain からの入力
	public boolean mbMapDraw = false;
	public SLImage mpCancel;
	public SLImage mpSymbolImage;
	public SLImage mpWingImage;
	public SLImage[] mpMapImage = new SLImage[1];
	public SLImageView mpMapImageUi;
	public SLImageView mpMapWingUi;
	public CUIView mpModoruUi;

	CUIView mpBackUi;
	/**
	 * Row data kept parallel to mpUI, filled by build and read by setList: label, value passed to
	 * select, text colour, face index (-1 for none) and greyed flag.
	 */
	CCtrlView[] mpUI = new CCtrlView[LIST_MAX];
	String[] mStr = new String[LIST_MAX];
	int[] tbl = new int[LIST_MAX];
	int[] mCol = new int[LIST_MAX];
	int[] mFace = new int[LIST_MAX];
	boolean[] mGray = new boolean[LIST_MAX];
	/**
	 * Result array that Window.useItemField fills and use reads.
	 */
	int[] win = new int[3];
	/**
	 * Scratch table build uses only to count a member's field spells.
	 */
	int[] work = new int[13];
	/**
	 * Number of rows built; mbBtn false means the rows are plain text that cannot be selected.
	 */
	int miNum;
	boolean mbBtn;
	boolean mbMes;									// メッセージの終わりを待つ
	String mMes;									// 次のフレームに出すメッセージ

	public Command()
	{
		mpCancel = SLImage.CreateImage(APP.mpRes().getData("cancel_icon.png"), 4);
		mpSymbolImage = SLImage.CreateImage(APP.mpRes().getData("mark.png"), 4);
		mpWingImage = SLImage.CreateImage(APP.mpRes().getData("map_wing.png"), 4);
		mpMapImage[0] = SLImage.CreateImage(APP.mpRes().getData("map_world.png"), 4);
	}

	public void SetGame(Dq2 pCl)
	{
		app = pCl;
	}

	// もどるボタン (UI画像の準備後に gameInit から)
	public void initCharaImg()
	{
		// Built once here; sync registers it when the menu opens and close only removes it from
		// view, so the same object is reused.
		mpModoruUi = new CUIView();
		mpModoruUi.setFrameType(1);
		mpModoruUi.setPos(320 - APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H);
		mpModoruUi.setSize(APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H);
		mpModoruUi.setPriority(2);
		SLImageView v = new SLImageView(mpCancel);
		v.setCutDataIndex(2, 1, 0);
		v.setOffsetType(0);
		v.setPos(APP.v().BACK_VIEW_W / 2, APP.v().BACK_VIEW_H / 2);
		mpModoruUi.addChild(v);
	}

	// キャラの文字色 (CCtrlView の param): 死亡 0x200, 瀕死 0x100
	public int getCharaColor(int chara, boolean sel)
	{
		PlayerData p = APP.mpPlayerData();
		// Example: maxhp 40 and hp 10 gives 0x100, since 10 * 4 is not above 40; 0x1000 is added
		// only to a non-zero colour when sel is set.
		int col = p.hp[chara] <= 0 ? 0x200 : p.hp[chara] * 4 <= p.maxhp[chara] ? 0x100 : 0;
		return sel && col != 0 ? col | 0x1000 : col;
	}

	// キャラの顔
	public CUIImageView createCharImg(int chara)
	{
		return new CUIImageView(new SLImageView(APP.mpChara().getImage(chara), 0, 0, 20, 30));
	}

	// 一覧の枠を左のキャラ欄 chara につなげる (clear で外す)
	public static void SetSubFrame(CUIView view, boolean clear, int chara)
	{
		// pos counts present members before chara among the first two, so absent members leave no
		// gap; y then moves by one row height plus margin per missing member. Example: all three
		// present and chara 2 gives pos 2 and no shift.
		view.initSubFrame();
		if (clear) return;
		int pos = 0;
		for (int i = 0; i < chara && i < 2; i++) {
			if (APP.mpPlayerData().flg[i]) pos++;
		}
		float y = (3 - APP.mpPlayerData().getPlayerCnt()) * (APP.v().DATAUI_H + APP.v().MAP_CMD_CHAR_MARGIN) + APP.v().PLAYER_UI_POS[pos].y;
		view.setSubFrame(y, APP.v().BACK_X - APP.v().PLAYER_UI_POS[pos].x, APP.v().DATAUI_H, APP.v().MAP_CMD_CHAR_MARGIN, false, false);
	}

	// 右詰めの数字
	public static String CreateNumString(String str, int val, int digit)
	{
		return str + Main_Function.format(val, digit);
	}

	public void OpenCommand()
	{
		// Always opens at the top list.
		cmdno = CMD_TOP;
		id[0] = 0;
		build();
	}

	public void sync()
	{
		// The pad and UI views are hidden on every frame while the menu is open.
		APP.mpCKeyView().hide();
		APP.mpUIView().hide();
		// The back button has no parent on the first frame after opening, so it is registered
		// then, and miKeyNum is cleared so a key pressed before opening is ignored.
		if (!mpModoruUi.hasParent()) {
			miKeyNum = -1;
			APP.S_registView(2, mpModoruUi);
			mpModoruUi.visible();
		}
		// Map mode creates its two views once and then only waits for the back key, which closes
		// the whole menu.
		if (cmdno == CMD_MAP) {
			if (mpMapImageUi == null) {
				mpMapImageUi = new SLImageView(mpMapImage[0]);
				mpMapWingUi = new SLImageView(mpWingImage);
				mpMapWingUi.setPriority(1);
				APP.S_registView(1, mpMapImageUi);
				APP.S_registView(1, mpMapWingUi);
			}
			mbMapDraw = true;
			if (miKeyNum == KEY_BACK) close();
			return;
		}
		if (mbMes) {
			if (mMes != null) {
				APP.mpMessage().set(mMes);		// 選んだタップのフレームに出すとそのタップで閉じる
				mMes = null;
			} else if (!APP.mpMessage().flg) {
				APP.mpMessage().mpTextView.hide();
				mbMes = false;
				build();
			}
			return;
		}
		if (miKeyNum == KEY_BACK) {
			back();
			return;
		}
		if (mpBackUi.isSelectL()) {
			mpBackUi.setPage(mpBackUi.getPage() - 1);
		} else if (mpBackUi.isSelectR()) {
			mpBackUi.setPage(mpBackUi.getPage() + 1);
		}
		// Greyed rows never react, and in the status view, where mbBtn is false, no row does. The
		// first selected row passes its tbl value to select.
		for (int i = 0; mbBtn && i < miNum; i++) {
			if (mGray[i]) continue;
			if (mpUI[i].getCtrlView().isTouchTrig()) {
				app.sound.setSe(41, 5);
			}
			if (mpUI[i].getCtrlView().isSelect()) {
				select(tbl[i]);
				return;
			}
		}
	}

	// 一覧の項目を選んだ
	void select(int v)
	{
		PlayerData p = APP.mpPlayerData();
		int c = id[1];
		int s = id[2];
		// Keys: 0 top list, 10, 20 and 30 choose a member for items, spells or status, 11 item
		// list, 12 item action, 13 target member, 14 Return destination, 21 spell list, 22 spell
		// target, 50 settings.
		switch (cmdno * 10 + id[0]) {
			case 0:
				// Top rows carry the command number in tbl, so v becomes cmdno directly.
				cmdno = v;
				id[0] = 0;
				break;
			case 10: case 20: case 30:
				id[1] = v;
				id[0]++;
				break;
			case 11:
				id[2] = v;
				id[0] = 2;
				break;
			case 12:
				id[3] = v;
				// Actions are 0 use, 1 equip or unequip, 2 give, 3 drop. Giving, or using an item
				// that needs a target, goes on to member choice; using any other item applies it
				// to the owner at once. Equip toggles on bit 0x100 of the slot, and drop, equip
				// and unequip return to the item list.
				if (v == 0 && needTarget(p.item[c][s] & 0xff) || v == 2) {
					id[0] = 3;
				} else if (v == 0) {
					use(c);
					return;
				} else {
					if (v == 3) {
						p.delItem(c, s, false);
					} else if ((p.item[c][s] & 0x100) != 0) {
						p.removeSoubiItem(c, p.item[c][s] & 0xff);
					} else {
						p.equipSoubiItem(c, s);
					}
					id[0] = 1;
				}
				break;
			case 13:
				// For action 0 the chosen member is the use target; otherwise it is a give, and
				// the item is added to that member before being removed from the owner.
				if (id[3] == 0) {
					use(v);
					return;
				}
				p.addItem(v, p.item[c][s] & 0xff);
				p.delItem(c, s, false);
				id[0] = 1;
				break;
			case 14:
				// The destination is stored and use runs again; with id[0] now 4 it no longer asks
				// for one.
				id[4] = v;
				use(c);
				return;
			case 21:
				id[2] = v;
				id[0] = 2;
				break;
			case 22:
				// For Return, build showed destinations under key 14, but cmdno and id[0] still
				// make key 22 here, so v is a destination number that cast passes to warp.
				cast(v);
				return;
			case 50:
				setting(v);
				break;
		}
		build();
	}

	// もどる
	void back()
	{
		// From the destination list, back returns to the item actions and skips member choice.
		if (cmdno == CMD_ITEM && id[0] == 4) {
			id[0] = 2;
		} else if (id[0] > 0) {
			id[0]--;
		} else if (cmdno != CMD_TOP) {
			cmdno = CMD_TOP;
		} else {
			close();
			return;
		}
		build();
	}

	static boolean needTarget(int item)
	{
		// Item ids for which use asks for a target member first.
		return item == 36 || item == 37 || item == 55 || (item >= 61 && item <= 65);
	}

	// どうぐを使う (Window.useItemField の結果を実行)
	void use(int target)
	{
		PlayerData p = APP.mpPlayerData();
		Message mes = APP.mpMessage();
		int c = id[1];
		int item = p.item[c][id[2]] & 0xff;
		int map = APP.mpMap().miCurrentMap;
		// Item 39 on a map with type bit 4 first asks for a destination and comes back here from
		// key 14 with id[0] 4; setJumon uses the same bit for Return.
		if (item == 39 && id[0] != 4 && (GameData.maptbl[map].type & 4) != 0) {
			id[0] = 4;				// キメラのつばさ: 行き先を選ぶ
			build();
			return;
		}
		mes.setValueName(p.name2[c], c == 2 ? 1 : 0);
		mes.setTargetID(0x1000 + target);
		mes.setItemID(item);
		// useItemField fills win. win[0] 3 with win[2] of 0 or more warps to the chosen
		// destination; items 49 to 51 with win[2] of 0 or more close the menu and start that
		// door's event on the current map.
		Window.useItemField(c, target, id[2], win, mes, app);
		if (win[0] == 3 && win[2] >= 0) {
			warp(id[4]);
			return;
		}
		if (item >= 49 && item <= 51 && win[2] >= 0) {
			close();
			APP.mpData().eventSetDoor(APP.mpData().map[map].door[win[2]]);
			return;
		}
		id[0] = 1;
		// win[1] = メッセージ, win[0] >= 33 はそれ自体がメッセージ, 16 = 前に扉がない
		int m = win[1] >= 0 ? win[1] : win[0] >= 33 ? win[0] : win[0] == 16 ? 34 : -1;
		// Example for the choice of m: win[1] -1 and win[0] 16 give message 34, while win[0] 40 is
		// used as the message itself. With no message the list is just rebuilt, and message 76
		// gets an extra suffix.
		if (m >= 0) {
			showMes(APP.mpData().getMessageData(5, m, 0) + (m == 76 ? "<141E<13" : ""));
		} else {
			build();
		}
	}

	// じゅもんを唱える
	void cast(int v)
	{
		PlayerData p = APP.mpPlayerData();
		int c = id[1];
		int no = GameData.jumontbl[c][id[2]].no;
		// MP is paid first; a base recovery of 0 marks Return, for which v is a destination.
		p.addMp(c, -JUMON_PARAM[no][0]);
		if (JUMON_PARAM[no][1] == 0) {
			warp(v);
			return;
		}
		int hp = p.hp[v];
		if (hp > 0) {
			// Recovery is the base plus getRand() modulo the range, so Heal gives 10 plus a
			// remainder by 8. A target at 0 HP is not healed and the message reports 0.
			p.addHp(v, JUMON_PARAM[no][1] + GameSys.getRand() % JUMON_PARAM[no][2]);
		}
		id[0] = 1;
		showMes(p.name[c] + STR[21] + JUMON_NAME[no] + "!\n" + p.name[v] + STR[22] + (p.hp[v] - hp) + STR[23]);
	}

	// ルーラ先の町の外へ (町からワールドマップへのリンクの到着点)
	void warp(int n)
	{
		int m = ROOLA_MAP[n];
		// Uses the first link of the destination map whose next is 0 and starts a one-row event
		// built from that link's arrival x, y and facing; if there is no such link, the menu
		// closes without moving.
		for (int i = 0; i < APP.mpData().map[m].link_cnt; i++) {
			if (APP.mpData().map[m].link[i].next == 0) {
				short[][][] evt = {{{ 21, 300, 20, 23, 0, (short)APP.mpData().map[m].link[i].nextx,
					(short)APP.mpData().map[m].link[i].nexty, (short)APP.mpData().map[m].link[i].muki,
					21, -300, 20, 32767 }}};
				APP.mpPlayerData().ship_flg = false;
				APP.event().set(evt, 0, 0);
				break;
			}
		}
		close();
	}

	// せってい: 選んだ項目の値を進めてすぐ反映
	void setting(int v)
	{
		GameData d = APP.mpData();
		// Each setting steps by one and wraps: speed 0 to 7, volumes 0 to 4, pad size 0 to 2.
		// Volumes apply at once as 0 to 100 in steps of 25, BGM to sound slot 0 and SE to slots 1
		// to 3; for example BGM volume 4 wraps to 0 and goes silent.
		if (v == 0) {
			d.disp_speed = (d.disp_speed + 1) % 8;
		} else if (v == 1) {
			d.sound_volume = (d.sound_volume + 1) % 5;
			app.sound.data[0].volume(d.sound_volume * 25, 0);
		} else if (v == 2) {
			d.se_volume = (d.se_volume + 1) % 5;
			for (int i = 1; i < 4; i++) {
				app.sound.data[i].volume(d.se_volume * 25, 1);
			}
		} else {
			d.key_scale = (d.key_scale + 1) % 3;
			app.updateUiParam(GameMain.UPDATE_MODE.UPDATE_KEYSCALE);
		}
		app.sound.setSe(41, 5);
	}

	// メッセージ中は一覧を隠す
	void showMes(String s)
	{
		// The text is held until the next sync, and the list stays hidden until the message
		// closes.
		mMes = s;
		mbMes = true;
		mpBackUi.hide();
	}

	// 一覧の内容を作る
	void build()
	{
		PlayerData p = APP.mpPlayerData();
		int c = id[1];
		int n = 0;
		String title = "";
		mbBtn = true;
		// Colour, face and grey flag are reset for every row, since each case sets only what it
		// needs.
		for (int i = 0; i < LIST_MAX; i++) {
			mCol[i] = 0;
			mFace[i] = -1;
			mGray[i] = false;
		}
		int key = cmdno * 10 + id[0];
		// A Return spell chosen at key 22 shows the destination list instead of the member list.
		if (key == 22 && JUMON_PARAM[GameData.jumontbl[c][id[2]].no][1] == 0) {
			key = 14;			// ルーラ先
		}
		switch (key) {
			case 0:
				for (n = 0; n < 4; n++) {
					mStr[n] = STR[n];
					// The fourth top row leads to settings, the first three to commands 1 to 3.
					tbl[n] = n < 3 ? n + 1 : CMD_SETTING;
				}
				break;
			case 10: case 20: case 30: case 13: case 22:
				for (int i = 0; i < 3; i++) {
					if (!p.flg[i]) continue;
					mStr[n] = p.name[i] + "  " + STR[14] + p.hp[i] + "/" + p.maxhp[i] + "  " + STR[15] + p.mp[i] + "/" + p.maxmp[i];
					mCol[n] = getCharaColor(i, false);
					mFace[n] = i;
					// A member is greyed in the spell member list when they know no field spell,
					// and when giving (id[3] 2) if it is the owner or cannot take another item.
					mGray[n] = key == 20 && Window.setJyumonTbl(i, work, JUMON_FIELD, app) == 0
						|| key == 13 && id[3] == 2 && (i == c || !p.checkAddItem(i));
					tbl[n++] = i;
				}
				break;
			case 11:
				title = p.name[c];
				for (int i = 0; i < 10; i++) {
					// Slots of 0 or less are skipped; tbl keeps the slot index, and equipped items
					// get an E prefix.
					if (p.item[c][i] <= 0) continue;
					mStr[n] = ((p.item[c][i] & 0x100) != 0 ? "E " : "") + APP.mpData().getMessageData(7, p.item[c][i] & 0xff, 0);
					tbl[n++] = i;
				}
				break;
			case 12:
			{
				int item = p.item[c][id[2]];
				boolean equip = (item & 0x100) != 0;
				int type = GameData.itemtbl[item & 0xff].type;
				title = APP.mpData().getMessageData(7, item & 0xff, 0);
				mStr[0] = STR[4];
				mStr[1] = STR[equip ? 6 : 5];
				mStr[2] = STR[7];
				mStr[3] = STR[8];
				// Equip or unequip is greyed for non-equipment, items this member cannot equip, an
				// equipped item with type bit 0x20, or an unequipped one for which
				// getNoroiSoubiItem2 is non-zero. Give is greyed for equipped items or a
				// one-member party, drop for equipped items or type bit 0x100.
				mGray[1] = (type & 0x1f) == 0 || !p.checkEquipSoubiItem(c, item)
					|| (equip ? (type & 0x20) != 0 : p.getNoroiSoubiItem2(c, item) != 0);	// 呪いの装備は外せない
				mGray[2] = equip || p.getPlayerCnt() < 2;
				mGray[3] = equip || (type & 0x100) != 0;
				for (n = 0; n < 4; n++) {
					tbl[n] = n;
				}
				break;
			}
			case 14:
				// setRoolaTbl fills tbl with destination numbers and returns their count; each
				// name is text 240 plus that town's map.
				n = Window.setRoolaTbl(tbl, app);
				for (int i = 0; i < n; i++) {
					mStr[i] = APP.mpData().getTextEx(240 + ROOLA_MAP[tbl[i]]);
				}
				break;
			case 21:
				title = p.name[c];
				n = setJumon(c);
				break;
			case 31:
			{
				title = p.name[c];
				int[] val = { p.level[c], p.hp[c], p.mp[c], p.exp[c], p.tikara[c], p.subayasa[c], p.syubi[c], p.kougeki[c] };
				// Eight stat lines take their labels from STR 13 onward, max HP and MP are
				// appended, then one line per equipped item follows; mbBtn false makes all of them
				// plain text.
				for (n = 0; n < 8; n++) {
					mStr[n] = STR[13 + n] + val[n];
				}
				mStr[1] += "/" + p.maxhp[c];
				mStr[2] += "/" + p.maxmp[c];
				for (int i = 0; i < 10; i++) {
					if ((p.item[c][i] & 0x100) != 0) {
						mStr[n++] = "E " + APP.mpData().getMessageData(7, p.item[c][i] & 0xff, 0);
					}
				}
				mbBtn = false;
				break;
			}
			case 50:
			{
				GameData d = APP.mpData();
				int[] val = { d.disp_speed, d.sound_volume, d.se_volume, d.key_scale };
				for (n = 0; n < 4; n++) {
					// Values are shown one higher than stored, so settings read from 1.
					mStr[n] = STR[9 + n] + (val[n] + 1);
					tbl[n] = n;
				}
				break;
			}
		}
		setList(title, n);
	}

	// 覚えたフィールドのじゅもん (MP不足・屋内のルーラはグレー)
	int setJumon(int c)
	{
		PlayerData p = APP.mpPlayerData();
		// setJyumonTbl fills tbl with spell table indices and returns their count.
		int n = Window.setJyumonTbl(c, tbl, JUMON_FIELD, app);
		for (int i = 0; i < n; i++) {
			int no = GameData.jumontbl[c][tbl[i]].no;
			mStr[i] = JUMON_NAME[no] + "  " + STR[15] + JUMON_PARAM[no][0];
			// Greyed when MP is short, or for Return on a map without type bit 4.
			mGray[i] = p.mp[c] < JUMON_PARAM[no][0]
				|| JUMON_PARAM[no][1] == 0 && (GameData.maptbl[APP.mpMap().miCurrentMap].type & 4) == 0;
		}
		return n;
	}

	// 一覧画面 (mpBackUi) を作る: ボタンは1ページ5行, 文字は2列8行
	void setList(String title, int n)
	{
		float w = 320;
		float h = APP.v().BACK_H2;
		// Old rows are released first; mpBackUi itself is created once and kept until close.
		deleteUi();
		if (mpBackUi == null) {
			mpBackUi = new CUIView();
			mpBackUi.setFrameType(0);
			mpBackUi.setPos(0, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H - h);
			mpBackUi.setSize(w, h);
			mpBackUi.setTouchAction(false);
			APP.S_registView(0, mpBackUi);
		}
		mpBackUi.setTitle(title);
		for (int i = 0; i < n; i++) {
			CCtrlView ui = new CCtrlView();
			ui.setAutoDelete(false);
			if (mbBtn) {
				// Buttons go 5 per page, each page a full width further right: row i sits at x 20
				// + (i / 5) * 320. Text rows form two columns 150 apart, 8 per column.
				ui.setParam(2, 20 + (i / 5) * w, 15 + (i % 5) * 35, w - 40, 30, mStr[i], mCol[i]);
				ui.setTouchActionChild(true);
				if (mFace[i] >= 0) {
					CUIImageView face = createCharImg(mFace[i]);
					face.setPos(8, 0);
					ui.addChildSub(face);
				}
				if (mGray[i]) {
					ui.setInactive();
				}
				mpBackUi.addScrollChild(ui);
			} else {
				ui.setParam(1, 15 + (i / 8) * 150, 14 + (i % 8) * 24, 0, 0, mStr[i], 0);
				mpBackUi.addChild(ui);
			}
			mpUI[i] = ui;
		}
		miNum = n;
		// Pages are counted only for buttons: 7 rows give (7 + 4) / 5 = 2 pages, and 5 or fewer
		// give 1.
		mpBackUi.setPageMax(mbBtn && n > 5 ? (n + 4) / 5 : 1, APP.v().PAGETEXT_Y);
		mpBackUi.setPage(0);
		mpBackUi.visible();
	}

	void deleteUi()
	{
		for (int i = 0; i < LIST_MAX; i++) {
			if (mpUI[i] != null) {
				SLFunc.ObjRelease(mpUI[i]);
				mpUI[i] = null;
			}
		}
		miNum = 0;
	}

	// メニューを閉じる
	void close()
	{
		// Releases the list and map views, removes the back button from view without releasing it,
		// and resets the step and pending message so the next OpenCommand starts at the top.
		deleteUi();
		SLFunc.ObjRelease(mpBackUi);
		SLFunc.ObjRelease(mpMapImageUi);
		SLFunc.ObjRelease(mpMapWingUi);
		mpBackUi = null;
		mpMapImageUi = null;
		mpMapWingUi = null;
		APP.S_removeView(mpModoruUi);
		APP.mpMessage().mpTextView.hide();
		APP.S_setRedrawFlg(true);
		flg = false;
		mbMapDraw = false;
		cmdno = CMD_TOP;
		id[0] = 0;
		miKeyNum = -1;
		mbMes = false;
		mMes = null;
	}
}
