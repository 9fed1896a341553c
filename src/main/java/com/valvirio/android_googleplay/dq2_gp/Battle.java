/*
 * Runs one battle as a state machine that sync advances once per frame. set or setEvent fill the
 * enemy slots and call start, which resets per-battle state, queues the appearance messages and
 * opens the command menu. Messages are queued with push and shown one at a time by sync, which
 * does nothing else until the queue is empty and Message is idle, so each state's messages are
 * seen before the next state runs. States 10 to 15 collect one command per living member, 20
 * builds a speed order, 21 lets one actor act per pass, and 30, 40 and 50 end the battle through
 * finish.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;

// 戦闘: 敵の出現、コマンド選択、素早さ順の行動、勝利/逃走/全滅
public class Battle extends SLObject
{
	// モンスター: 名前id(table 12), HP, 攻撃, 守備, 素早さ, 経験値, ゴールド, 画像
	public static final int MONSTER[][] =
	{
		{ 0,  4,  5,  2,  3, 12,  4, 0 },	// slime
		{ 1,  6,  6,  2,  6, 16,  6, 1 },	// dracky
		{ 2,  8,  9,  4,  5, 24,  9, 2 },	// big rat
		{ 3, 40, 14,  8,  8, 120, 80, 3 },	// 洞窟のボス
	};
	// 出現グループ(checkEncount) → 出現するモンスター, 最大数
	public static final int ENCOUNT[][] = { {0}, {0,1}, {1,2} };
	/**
	 * Upper bound of the random enemy count for each group in set; the count starts at 1.
	 */
	public static final int ENCOUNT_MAX[] = { 2, 2, 3 };
	// イベント戦闘 → モンスター
	public static final int EVENT_BATTLE[][] = { {3} };
	// 呪文no(GameData.jumontbl) → MP, 種類(0 味方回復 1 敵攻撃), 最小, 最大 (2 Return はフィールド専用)
	public static final int JUMON[][] = { {0,0,0,0}, {3,0,10,17}, {8,0,0,0}, {2,1,8,14} };
	public static final int JUMON_BATTLE = 2;		// jumonparam.type: 戦闘で使える
	public static final int BTL_ITEM[] = { 36, 37 };	// 戦闘で使える道具(Window.useItem)

	// メッセージ LocalMessage[6][1][n]
	public static final int MES_TBL = 6;
	/**
	 * Row numbers in sub-table 1 of message table MES_TBL, read by sync when a queued entry is
	 * shown.
	 */
	public static final int M_APPEAR = 0, M_COMMAND = 1, M_ATTACK = 2, M_DAMAGE = 3, M_MISS = 4, M_DEFEAT = 5,
		M_DEAD = 6, M_SPELL = 7, M_HEAL = 8, M_ITEM = 9, M_RUN = 10, M_BLOCKED = 11, M_WIN = 12, M_EXP = 13,
		M_GOLD = 14, M_LEVEL = 15, M_WIPE = 16, M_NOTHING = 17, M_CURE = 18;
	public static final int BGM_BATTLE = 21, BGM_EVENT = 33;

	public Dq2 app;
	public boolean flg = false;
	public boolean end_wait = true;
	public int end_count;
	public boolean auto_save = true;
	public boolean evt;
	/**
	 * proc is the state handled by sync's switch; cur is the member whose command is being chosen,
	 * or -1 once every living member has chosen.
	 */
	public int proc, cur;
	// 敵
	public int mn;
	/**
	 * Per-enemy slots 0 to mn-1: MONSTER row, current HP (defeated at 0 or below) and the letter
	 * index set by start, or -1 when that kind appears only once.
	 */
	public int[] mon = new int[3], mhp = new int[3], mal = new int[3];
	// 味方の行動: 0 たたかう 1 じゅもん 2 どうぐ 3 にげる
	public int[] act = new int[3], actTgt = new int[3], actNo = new int[3];
	public boolean run;
	// 行動順 (0..2 味方, 3.. 敵)
	public int[] ord = new int[6];
	/**
	 * ordn is how many actors were ordered this turn and ordi is the next one to act.
	 */
	public int ordn, ordi;
	// メッセージ待ち行列
	public boolean[] qClr = new boolean[32];
	/**
	 * Parallel arrays forming the message queue; qn is the write position and qi the read
	 * position, and both go back to 0 once everything is shown.
	 */
	public int[] qNo = new int[32], qTgt = new int[32], qAl = new int[32], qNum = new int[32];
	public int qn, qi;
	// 選択ボタン
	public CCtrlView[] mpSel = new CCtrlView[6];
	public String[] selStr = new String[6];
	/**
	 * selv maps each button to what it stands for: an enemy slot, member index, spell number or
	 * item slot, depending on the list that filled it.
	 */
	public int[] selv = new int[6];
	public int seln;
	public CUIView mpModoruUi;
	public SLImage mpBg;
	public SLImage[] mpMonImg = new SLImage[MONSTER.length];

	/**
	 * Loads the backdrop and one image per MONSTER row, picking the file by the row's image
	 * number; draw indexes these images by MONSTER row.
	 */
	public Battle()
	{
		mpBg = SLImage.CreateImage(APP.mpRes().getData("battle_bg.png"), 4);
		for( int i = 0; i < MONSTER.length; i++ ){
			mpMonImg[i] = SLImage.CreateImage(APP.mpRes().getData(String.format("monster_%02d.png", MONSTER[i][7])), 4);
		}
	}

	public void setGame(Dq2 app)
	{
		this.app = app;
	}

	// ランダム戦闘
	public void set(int e)
	{
		// The encounter number wraps onto the three groups, then 1 to ENCOUNT_MAX[g] enemies each
		// take a random row from the group. Example: e 4 gives group 1, so one or two enemies,
		// each of row 0 or 1.
		int g = e % ENCOUNT.length;
		int n = SLFunc.GetRand(1, ENCOUNT_MAX[g]);
		for( int i = 0; i < n; i++ ){
			mon[i] = ENCOUNT[g][SLFunc.GetRand(0, ENCOUNT[g].length - 1)];
		}
		auto_save = true;
		start(n, false);
	}

	// イベント戦闘
	public void setEvent(int id)
	{
		// Event battles use a fixed list of MONSTER rows; start marks the battle as an event,
		// which later makes running fail and picks the event BGM.
		for( int i = 0; i < EVENT_BATTLE[id].length; i++ ){
			mon[i] = EVENT_BATTLE[id][i];
		}
		start(EVENT_BATTLE[id].length, true);
	}

	public void start(int n, boolean event)
	{
		mn = n;
		evt = event;
		for( int i = 0; i < n; i++ ){
			mhp[i] = MONSTER[mon[i]][1];
			// 同じ敵が複数なら A,B,C
			int same = 0, k = 0;
			for( int j = 0; j < n; j++ ){
				if( mon[j] == mon[i] ){
					if( j < i ) k++;
					same++;
				}
			}
			mal[i] = same > 1 ? k : -1;
		}
		flg = true;
		end_wait = true;
		run = false;
		// The queue is emptied before the appearance messages; only the first of them clears the
		// window, the rest are appended.
		qn = qi = 0;
		for( int i = 0; i < n; i++ ){
			push(i == 0, M_APPEAR, MONSTER[mon[i]][0], mal[i], 0);
		}
		proc = 10;
		// Command input starts with the first living member.
		cur = nextMember(-1);
		APP.mpMessage().battle = true;
		APP.mpCKeyView().resetState();
		APP.mpCKeyView().hide();
		APP.mpUIView().hide();
		APP.mpUiChange().hide();
		app.sound.PlayBattleBgm(evt ? BGM_EVENT : BGM_BATTLE);
		// A new back button is built for each battle and released in finish; setMenu only toggles
		// its visibility.
		mpModoruUi = new CUIView();
		mpModoruUi.setFrameType(1);
		mpModoruUi.setPos(320 - APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H);
		mpModoruUi.setSize(APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H);
		SLImageView cancel = new SLImageView(APP.mpCommand().mpCancel);
		cancel.setCutDataIndex(2, 1, 0);
		cancel.setOffsetType(0);
		cancel.setPos(mpModoruUi.getSize().x / 2, mpModoruUi.getSize().y / 2);
		mpModoruUi.addChild(cancel);
		mpModoruUi.hide();
		APP.S_registView(0, mpModoruUi);
	}

	// 毎フレームの処理
	public void sync()
	{
		Message mes = APP.mpMessage();
		PlayerData pd = app.playerdata;

		// Nothing advances while a message is still on screen.
		if( mes.flg ) return;
		// Shows the next queued entry and returns, so the switch below runs only once the last
		// queued message has been shown and closed. A spell entry also sets the spell name from
		// sub-table 2 by its number.
		if( qi < qn ){
			mes.setTargetID(qTgt[qi], qAl[qi]);
			mes.setNumValue(qNum[qi]);
			mes.setItemID(qNum[qi]);
			if( qNo[qi] == M_SPELL ) mes.setValueName(app.gamedata.getMessageData(MES_TBL, 2, qNum[qi]), 0);
			String s = app.gamedata.getMessageData(MES_TBL, 1, qNo[qi]);
			if( qClr[qi] ) mes.set(s); else mes.setContinuelocal(s, true);
			qi++;
			return;
		}
		// The queue is empty here, so both positions restart at 0 for whatever this pass pushes.
		qn = qi = 0;

		// Read once before the switch; -1 means nothing was pressed, so the waiting states just
		// fall through.
		int s = getSelect();
		switch( proc ){
		case 10:	// コマンド
			// 0x1000 plus a member index marks a party member as the message target, as in every
			// push about members.
			push(true, M_COMMAND, 0x1000 + cur, -1, 0);
			// The two lists run here only to count usable choices; they overwrite selStr, so the
			// four command labels must be written after them.
			boolean sp = listSpell() > 0, it = listItem() > 0;
			for( int i = 0; i < 4; i++ ){
				selStr[i] = app.gamedata.getMessageData(MES_TBL, 0, i);
			}
			// Back is offered only if an earlier living member exists; setMenu also sets seln back
			// to 4 after the lists changed it.
			setMenu(4, cur != nextMember(-1));
			if( !sp ) mpSel[1].setInactive();
			if( !it ) mpSel[2].setInactive();
			proc = 11;
			break;
		case 11:
			// Back moves to the nearest earlier living member and rebuilds the command menu; if
			// there is none, cur stays.
			if( s == -2 ){
				for( int i = cur - 1; i >= 0; i-- ){
					if( alive(i) ){ cur = i; break; }
				}
				proc = 10;
			} else if( s == 3 ){
				act[cur] = 3;
				run = true;
				setMenu(0, false);
				proc = 20;
			} else if( s >= 0 ){
				act[cur] = s;
				if( s == 0 ) listMonster();
				if( s == 1 ) listSpell();
				if( s == 2 ) listItem();
				setMenu(seln, true);
				// Commands 0, 1 and 2 lead to states 12, 13 and 14 once the matching list has
				// filled the buttons.
				proc = 12 + s;
			}
			break;
		case 12:	// 敵を選ぶ
		case 15:	// 味方を選ぶ
			if( s == -2 ) proc = 10;
			else if( s >= 0 ){
				// Stores the chosen value and moves on to the next living member; after the last
				// one, the menu is cleared and the turn starts.
				actTgt[cur] = selv[s];
				cur = nextMember(cur);
				proc = cur < 0 ? 20 : 10;
				if( cur < 0 ) setMenu(0, false);
			}
			break;
		case 13:	// 呪文
		case 14:	// 道具
			if( s == -2 ) proc = 10;
			else if( s >= 0 ){
				actNo[cur] = selv[s];
				// A spell that hits enemies needs an enemy target; healing spells and items list
				// every member present, dead ones included, and go to state 15.
				if( proc == 13 && JUMON[selv[s]][1] == 1 ){
					listMonster();
					proc = 12;
				} else {
					for( int i = seln = 0; i < 3; i++ ){
						if( !pd.flg[i] ) continue;
						selStr[seln] = pd.nameStr[i];
						selv[seln++] = i;
					}
					proc = 15;
				}
				setMenu(seln, true);
			}
			break;
		case 20:	// ターン開始: 素早さ順
			int[] key = new int[6];
			ordn = ordi = 0;
			boolean flee = run;
			// In a random battle a run succeeds unless GetRand returns 0, and the battle ends
			// through state 50; in an event battle it always fails. After a failure flee stays
			// true, so only enemies are ordered this turn.
			if( run ){
				run = false;
				if( !evt && SLFunc.GetRand(0, 3) != 0 ){
					push(true, M_RUN, -1, -1, 0);
					proc = 50;
					break;
				}
				push(true, M_BLOCKED, -1, -1, 0);
			}
			for( int i = 0; i < 3 + mn; i++ ){
				int agi;
				if( i < 3 ){
					if( flee || !alive(i) ) continue;
					agi = pd.subayasa[i];
				} else {
					if( mhp[i - 3] <= 0 ) continue;
					agi = MONSTER[mon[i - 3]][4];
				}
				// Each actor draws a key between half its speed and its speed and is inserted into
				// ord by key, highest first. The shift happens only while the earlier key is
				// strictly smaller, so ties keep insertion order and members stay ahead of enemies
				// with equal keys. Example: member 0 with key 4, then enemy slot 0 with key 5,
				// gives ord {3, 0}.
				int k = SLFunc.GetRand(agi / 2, agi);
				int j = ordn++;
				for( ; j > 0 && key[j - 1] < k; j-- ){
					key[j] = key[j - 1];
					ord[j] = ord[j - 1];
				}
				key[j] = k;
				ord[j] = i;
			}
			proc = 21;
			break;
		case 21:	// 行動
			// One action runs per pass and returns, so its messages are shown before the next
			// actor moves; actors killed earlier in the turn are skipped. member or monster may
			// switch to state 30 or 40, and the next pass then ends the battle instead of running
			// the rest. When the order runs out, a new round of commands begins.
			while( ordi < ordn ){
				int a = ord[ordi++];
				if( a < 3 && alive(a) ){
					member(a);
					return;
				}
				if( a >= 3 && mhp[a - 3] > 0 ){
					monster(a - 3);
					return;
				}
			}
			cur = nextMember(-1);
			proc = 10;
			break;
		case 30:	// 勝利
		case 40:	// 全滅
		case 50:	// 逃走
			finish();
			break;
		}
	}

	// 味方の行動
	public void member(int i)
	{
		PlayerData pd = app.playerdata;
		int t = actTgt[i];
		// Attack: a target that has already fallen is replaced through target(), and damage sets
		// the member's attack against the enemy's defence column.
		if( act[i] == 0 ){
			t = target(t);
			push(true, M_ATTACK, 0x1000 + i, -1, 0);
			hitMonster(t, damage(pd.kougeki[i], MONSTER[mon[t]][3]));
		} else if( act[i] == 1 ){
			int[] j = JUMON[actNo[i]];
			// MP is paid before the effect; listSpell offered only spells the member could afford
			// when chosen.
			pd.mp[i] -= j[0];
			push(true, M_SPELL, 0x1000 + i, -1, actNo[i]);
			if( j[1] == 1 ){
				hitMonster(target(t), SLFunc.GetRand(j[2], j[3]));
			} else if( alive(t) ){
				int hp = pd.hp[t];
				pd.addHp(t, SLFunc.GetRand(j[2], j[3]));
				push(false, M_HEAL, 0x1000 + t, -1, pd.hp[t] - hp);
			} else {
				push(false, M_NOTHING, -1, -1, 0);
			}
		} else {
			// The low 8 bits of a slot are the item number; on success id 36 is reported as
			// healing and any other item as a cure.
			int id = pd.item[i][actNo[i]] & 0xff;
			int hp = pd.hp[t];
			push(true, M_ITEM, 0x1000 + i, -1, id);
			if( Window.useItem(i, t, actNo[i], APP.mpMessage(), app) < 0 ) push(false, M_NOTHING, -1, -1, 0);
			else if( id == 36 ) push(false, M_HEAL, 0x1000 + t, -1, pd.hp[t] - hp);
			else push(false, M_CURE, 0x1000 + t, -1, 0);
		}
		// Returns while any enemy still has HP; otherwise the battle is won.
		for( int k = 0; k < mn; k++ ){
			if( mhp[k] > 0 ) return;
		}
		// 勝利: 経験値・ゴールド・レベルアップ
		int exp = 0, gold = 0;
		// Experience and gold are sums over every enemy in the battle. Gold is added once for the
		// party, each living member gets the full experience total, and the while loop allows
		// several level-ups from one battle.
		for( int k = 0; k < mn; k++ ){
			exp += MONSTER[mon[k]][5];
			gold += MONSTER[mon[k]][6];
		}
		push(true, M_WIN, -1, -1, 0);
		push(false, M_EXP, -1, -1, exp);
		push(false, M_GOLD, -1, -1, gold);
		pd.addGold(gold);
		for( int k = 0; k < 3; k++ ){
			if( !alive(k) ) continue;
			pd.exp[k] += exp;
			while( pd.checkLevelup(k) ){
				pd.setLevelup(k);
				push(false, M_LEVEL, 0x1000 + k, -1, pd.level[k]);
			}
		}
		proc = 30;
	}

	// 敵の行動: 生きている味方をたたく
	public void monster(int m)
	{
		PlayerData pd = app.playerdata;
		// The target is a random index below the living count, mapped to a member through
		// getPlayerPriNo.
		int n = 0;
		for( int i = 0; i < 3; i++ ){
			if( alive(i) ) n++;
		}
		int t = pd.getPlayerPriNo(SLFunc.GetRand(0, n - 1));	// 生きている者が先に並ぶ
		push(true, M_ATTACK, MONSTER[mon[m]][0], mal[m], 0);
		// A result of 0 or less is a miss and changes nothing.
		int d = damage(MONSTER[mon[m]][2], pd.syubi[t]);
		if( d <= 0 ){
			push(false, M_MISS, 0x1000 + t, -1, 0);
			return;
		}
		pd.subHp(t, d);
		app.sound.setSe(39, 5);
		push(false, M_DAMAGE, 0x1000 + t, -1, d);
		if( pd.hp[t] > 0 ) return;
		push(false, M_DEAD, 0x1000 + t, -1, 0);
		// The party is wiped only when no member is left alive; state 40 then ends the battle.
		if( nextMember(-1) >= 0 ) return;
		push(false, M_WIPE, -1, -1, 0);
		proc = 40;
	}

	// 戦闘終了
	public void finish()
	{
		// In every outcome the buttons and back button are released and the battle flags cleared.
		setMenu(0, false);
		SLFunc.ObjRelease(mpModoruUi);
		mpModoruUi = null;
		APP.mpMessage().battle = false;
		flg = false;
		end_wait = false;
		end_count = 0;
		// On a wipe an event from event_system starts, with index 4 on maps whose group is 0x26
		// and 1 elsewhere, and map BGM and autosave are skipped.
		if( proc == 40 ){
			app.event.set(app.gamedata.event_system, GameData.maptbl[APP.mpMap().miCurrentMap].group == 0x26 ? 4 : 1, 0);
			return;
		}
		app.setMapBgm(true, false);
		// オートセーブ(スロット4)
		if( proc == 30 && auto_save ){
			// After a win with auto_save set, the game is saved to slot 4 and fileno is then
			// restored, so the player's chosen slot stays current.
			int f = app.datafile.fileno;
			app.datafile.fileno = 4;
			app.datafile.save();
			app.datafile.fileno = f;
		}
	}

	// 戦闘後の待ち
	public void endWait()
	{
		// finish sets end_count to 0, so end_wait turns true on the 15th call after it.
		if( ++end_count >= 15 ) end_wait = true;
	}

	public void draw()
	{
		PlayerData pd = app.playerdata;
		SLRender3D.DrawFillRect(0, 0, 320, APP.v().DISP_HEIGHT, SLColor.RGBA(0, 0, 0, 255));
		SLRender3D.DrawImage(mpBg, 0, 60);
		for( int i = 0; i < mn; i++ ){
			// Enemies sit in 72-pixel slots centred on x 160; three enemies are drawn at x 56, 128
			// and 200. Defeated ones are not drawn.
			if( mhp[i] > 0 ) SLRender3D.DrawImage(mpMonImg[mon[i]], 160 - mn * 36 + i * 72 + 4, 110);
		}
		SLRender3D.SetTextSize(12);
		for( int i = 0, j = 0; i < 3; i++ ){
			// Columns advance only through j, so an absent member leaves no gap; a member at 0 HP
			// or less is drawn in red.
			if( !pd.flg[i] ) continue;
			if( pd.hp[i] > 0 ) SLRender3D.SetColor(255, 255, 255, 255);
			else SLRender3D.SetColor(255, 80, 80, 255);
			SLRender3D.DrawText(pd.nameStr[i], 10 + j * 105, 14);
			SLRender3D.DrawText("H " + pd.hp[i], 10 + j * 105, 30);
			SLRender3D.DrawText("M " + pd.mp[i], 10 + j * 105, 46);
			j++;
		}
	}

	public int damage(int atk, int def)
	{
		// Half the defence is taken off the attack; 0 or less still leaves a random 0 or 1,
		// otherwise damage is drawn between half of b and b. Example: attack 14 against defence 8
		// gives b 10 and damage from 5 to 10.
		int b = atk - def / 2;
		return b <= 0 ? SLFunc.GetRand(0, 1) : SLFunc.GetRand(b / 2, b);
	}

	public void hitMonster(int t, int d)
	{
		int id = MONSTER[mon[t]][0];
		if( d <= 0 ){
			push(false, M_MISS, id, mal[t], 0);
			return;
		}
		mhp[t] -= d;
		push(false, M_DAMAGE, id, mal[t], d);
		if( mhp[t] <= 0 ) push(false, M_DEFEAT, id, mal[t], 0);
	}

	// 倒れていれば生きている敵に変える
	public int target(int t)
	{
		// Keeps t if that enemy is alive; otherwise scans from slot 0 and stops at the first
		// living one. Example: HP {0, 5, 3} with t 0 gives 1.
		for( int i = 0; mhp[t] <= 0 && i < mn; i++ ) t = i;
		return t;
	}

	public boolean alive(int i)
	{
		// A member counts only if present (flg) and above 0 HP.
		return app.playerdata.flg[i] && app.playerdata.hp[i] > 0;
	}

	// i の次に生きている仲間(-1 なし)
	public int nextMember(int i)
	{
		// Passing -1 gives the first living member.
		for( i++; i < 3; i++ ){
			if( alive(i) ) return i;
		}
		return -1;
	}

	public void listMonster()
	{
		// Lists living enemies, adding a letter when several of one kind exist; selv keeps the
		// enemy slot.
		APP.v().NOUNTYPE = 0;
		seln = 0;
		for( int i = 0; i < mn; i++ ){
			if( mhp[i] <= 0 ) continue;
			selStr[seln] = app.gamedata.getTableStringEx(12, MONSTER[mon[i]][0]) + (mal[i] < 0 ? "" : " " + (char)('A' + mal[i]));
			selv[seln++] = i;
		}
	}

	public int listSpell()
	{
		int[] tbl = new int[13];
		// Lists at most six spells, only those with a JUMON row and an MP cost the member can pay;
		// selv holds the spell number.
		int n = Window.setJyumonTbl(cur, tbl, JUMON_BATTLE, app);
		seln = 0;
		for( int i = 0; i < n && seln < 6; i++ ){
			int no = GameData.jumontbl[cur][tbl[i]].no;
			if( no >= JUMON.length || JUMON[no][0] > app.playerdata.mp[cur] ) continue;
			selStr[seln] = app.gamedata.getMessageData(MES_TBL, 2, no);
			selv[seln++] = no;
		}
		return seln;
	}

	public int listItem()
	{
		seln = 0;
		// Only the two BTL_ITEM ids are listed from the ten slots; selv holds the slot index, not
		// the item id.
		for( int i = 0; i < 10 && seln < 6; i++ ){
			int id = app.playerdata.item[cur][i] & 0xff;
			if( id != BTL_ITEM[0] && id != BTL_ITEM[1] ) continue;
			selStr[seln] = app.gamedata.getMessageData(7, id, 0);
			selv[seln++] = i;
		}
		return seln;
	}

	// 選択ボタンを n 個並べる(3列x2段、メッセージ窓の上)
	public void setMenu(int n, boolean back)
	{
		// Buttons sit 84 pixels above the message window, in three columns 105 apart and two rows
		// 42 apart. All old buttons are released first, so n 0 just clears the menu.
		float y = APP.v().DISP_HEIGHT - Message.TEXTVIEW_Y - 84;
		for( int i = 0; i < mpSel.length; i++ ){
			if( mpSel[i] != null ) SLFunc.ObjRelease(mpSel[i]);
			mpSel[i] = null;
			if( i >= n ) continue;
			mpSel[i] = new CCtrlView();
			mpSel[i].setParam(13, 5 + (i % 3) * 105, y + (i / 3) * 42, 100, 36, selStr[i], 1);
			mpSel[i].setTouchActionChild(true);
			APP.S_registView(2, mpSel[i]);
		}
		seln = n;
		if( mpModoruUi != null ) mpModoruUi.setVisible(back);
	}

	// 選ばれたボタン番号、-2 もどる、-1 なし
	public int getSelect()
	{
		// The first selected button wins. Back counts only while its button is visible, by a tap
		// on it or by the device back key.
		for( int i = 0; i < seln; i++ ){
			if( mpSel[i].getCtrlView().isTouchTrig() ) app.sound.setSe(41, 5);
			if( mpSel[i].getCtrlView().isSelect() ) return i;
		}
		if( mpModoruUi != null && mpModoruUi.isVisible() && (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) ){
			app.sound.setSe(41, 5);
			return -2;
		}
		return -1;
	}

	public void push(boolean clr, int no, int tgt, int al, int num)
	{
		// Appends one entry at qn; clr true starts a new message window, false continues the
		// current one.
		qClr[qn] = clr;
		qNo[qn] = no;
		qTgt[qn] = tgt;
		qAl[qn] = al;
		qNum[qn++] = num;
	}
}
