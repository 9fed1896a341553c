/*
 * Interprets map event scripts, which are arrays of 16-bit codes split into blocks, running a
 * slice of them on each runScript call. startEvent or startTableEvent picks the source and the
 * first block. runScript then executes opcodes until one yields, keeping the block and read offset
 * of each call depth in indexStack and offsetStack. Waiting opcodes step their offset back so they
 * repeat on later calls until their condition clears. Map-change opcodes run the destination map's
 * event inline between saveOrRestoreState(true) and saveOrRestoreState(false). updateEffects draws
 * the fireworks started by opcode 69 and leaves camera mode 3 when they finish.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.Renderer;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLSound;
import com.valvirio.android_googleplay.lib.Texture;

//マップイベントのバイトコード命令の実行
public class MapEventRunner extends Releasable
{
	// イベントデータ
	public short[][][][] events;

	/**
	 * Source for table mode, indexed by event number, then block, then code position; it is read
	 * only after startTableEvent has set tableIndex to -1.
	 */
	public short[][][] eventTable;
	/**
	 * The current block is code[indexStack[stackDepth]], and the read position within it is
	 * offsetStack[stackDepth].
	 */
	public short[][] code; // 実行中のイベントコード

	public int tableIndex; // eventTableから読み出す場合は-1
	public int eventIndex; // events[tableIndex]のイベント番号

	/**
	 * Entry stackDepth holds the block being run. A call writes the next entry and a return only
	 * lowers stackDepth, so the caller's entry stays intact. The 16 entries allow depths 0 to 15.
	 */
	public int[] indexStack = new int[16]; // コードのインデックス（関数呼び出しでスタックに積まれる）
	/**
	 * A caller's entry already points past the call's operands, so after a return execution
	 * resumes right after the call.
	 */
	public int[] offsetStack = new int[16]; // イベントコードの中のオフセット

	public int stackDepth;

	/**
	 * Counted down by 20 on each runScript call; while it stays positive the call returns before
	 * any opcode runs.
	 */
	public int waitTimer; // ウェイト時間
	/**
	 * Written only by opcode 51, which stores the menu scene's current selection here, and by
	 * saving and restoring execution state.
	 */
	public int delayTimer;
	/**
	 * Decremented once per runScript call that gets past the wait. Opcodes 51 and 59 set it to 6,
	 * and opcode 52 waits until it reaches 0.
	 */
	public int messageTimer;

	public int frameCounter;

	/**
	 * The constructor does not set this; it must be assigned before startMapEvent or runScript,
	 * which read flags, party and map data through it.
	 */
	public BattleContext game;

	// 花火エフェクト
	public int[] effectX = new int[4];
	public int[] effectY = new int[4];
	/**
	 * Opcode 69 sets this to 29000 and updateEffects lowers it by 20 per call, so bursts keep
	 * respawning for 1450 calls.
	 */
	public int shakeTimer;
	public Texture hanabiEffect;
	/**
	 * Per-burst timer. Negative values are a start delay, 0 to 15 are drawn frames, and 16 or more
	 * triggers a respawn, or a jump to 200 once shakeTimer has run out. When all four timers are
	 * at 100 or more, the display ends.
	 */
	public int[] effectTimer = new int[4];

	public int stepSize = 2;

	public boolean running = false;
	public boolean inputEnabled = true;

	public int blinkTimer = 0;
	/**
	 * Four-bit pattern; bit (blinkTimer & 3) decides whether flag 0x10 is set on the targets in a
	 * given call.
	 */
	public int blinkMask = 0;
	/**
	 * Bit i selects actor i. Opcode 42 ORs bits in, and all of them are cleared when blinkTimer
	 * reaches 0.
	 */
	public int blinkTargets = 0;

	// 実行状態の退避先
	public short[][][] savedEventTable;
	/**
	 * The saved fields form a single slot, so a second save before a restore overwrites the first.
	 */
	public int savedEventSet;
	public int savedEventPage;
	public short[][][][] savedEvents;
	public int[] savedIndexStack = new int[16];
	public int[] savedOffsetStack = new int[16];
	public int savedStackDepth;
	public boolean savedRunning = false;
	public short[][] savedCode;
	public int savedFrameCounter;
	public int savedMessageTimer;
	public int savedWaitTimer;
	public int savedDelayTimer;

	public int cameraMode = 0; //1:尾行、2：尾行から主人公へ戻すとき、3：花火

	/**
	 * Releases the fireworks texture and nulls the field, so a repeated dispose does nothing.
	 */
	@Override
	public void dispose()
	{
		if(hanabiEffect != null) {
			SLFunc.release(hanabiEffect);
			hanabiEffect = null;
		}
	}

	public MapEventRunner()
	{
		for(int j = 0; j < 4; j++)
			effectTimer[j] = 0;
		hanabiEffect = Texture.load(Game2.getAssets().open("hanabi.png"), 4);
		hanabiEffect.setFiltered(true);

		savedEventSet = 0;
		savedEventPage = 0;

		savedEventTable = null;

		savedStackDepth = 0;
		shakeTimer = 0;

		events = null;
		eventTable = null;

		tableIndex = 0;
		eventIndex = 0;
		frameCounter = 0;

		waitTimer = 0;
		delayTimer = 0;
		messageTimer = 0;
		savedFrameCounter = 0;
		messageTimer = 0;
		savedMessageTimer = 0;
		savedWaitTimer = 0;
		savedDelayTimer = 0;
	}

	//コマンドの先頭位置を指定して開始する
	public void startEvent(short[][][][] evtSet, int evtSetIndex, int evtPageIndex, int codeIndex)
	{
		// A null evtSet or any null level on the path makes the call return with all state
		// unchanged, including running. The indices must already be within the arrays' bounds.
		if(evtSet == null || evtSet[evtSetIndex] == null || evtSet[evtSetIndex][evtPageIndex] == null || evtSet[evtSetIndex][evtPageIndex][codeIndex] == null)
			return;

		events = evtSet;
		tableIndex = evtSetIndex;
		eventIndex = evtPageIndex;
		stackDepth = 0;
		indexStack[stackDepth] = codeIndex;
		offsetStack[stackDepth] = 0;

		code = events[tableIndex][eventIndex];

		// Only the wait and message timers are reset; delayTimer and frameCounter carry over.
		waitTimer = 0;
		messageTimer = 0;

		running = true;
	}

	public void startTableEvent(short[][][] table, int eventIndex, int codeIndex)
	{
		if(table == null || table[eventIndex] == null || table[eventIndex][codeIndex] == null)
			return;

		eventTable = table;
		tableIndex = -1; //eventTableから読み出す場合は-1にする
		this.eventIndex = eventIndex;
		stackDepth = 0;
		indexStack[stackDepth] = codeIndex;
		offsetStack[stackDepth] = 0;

		// The events field is left as it was, since only eventTable is read while tableIndex is
		// -1.
		code = eventTable[this.eventIndex];

		waitTimer = 0;
		messageTimer = 0;

		running = true;
	}

	public void saveOrRestoreState(boolean save)
	{
		// The stacks are copied element by element, so later pushes and pops do not alter the
		// snapshot; events, eventTable and code are kept by reference.
		if(save)
		{
			//実行状態を保存
			savedEvents = events;
			savedEventTable = eventTable;
			savedEventSet = tableIndex;
			savedEventPage = eventIndex;

			for(int i = 0; i < indexStack.length; i++)
			{
				savedIndexStack[i] = indexStack[i];
				savedOffsetStack[i] = offsetStack[i];
			}
			savedStackDepth = stackDepth;

			savedCode = code;

			savedRunning = running;
			savedFrameCounter = frameCounter;
			savedWaitTimer = waitTimer;
			savedDelayTimer = delayTimer;
			savedMessageTimer = messageTimer;
		}
		else
		{
			//実行状態を復帰
			events = savedEvents;
			eventTable = savedEventTable;
			tableIndex = savedEventSet;
			eventIndex = savedEventPage;

			for(int i = 0; i < indexStack.length; i++)
			{
				indexStack[i] = savedIndexStack[i];
				offsetStack[i] = savedOffsetStack[i];
			}
			stackDepth = savedStackDepth;

			code = savedCode;

			running = savedRunning;
			frameCounter = savedFrameCounter;
			waitTimer = savedWaitTimer;
			delayTimer = savedDelayTimer;
			messageTimer = savedMessageTimer;
		}
	}

	//現在のマップのイベントを開始する
	public void startMapEvent()
	{
		// Cleared first so that a map without an event leaves the runner stopped.
		running = false;
		if(game.gameData.mapEvents[Game2.getField().mapId] != null && game.gameData.mapEvents[Game2.getField().mapId][0] != null) {
			startEvent(game.gameData.mapEvents, Game2.getField().mapId, 0, 0);
		}
	}

	//次のコードを読み出す
	public int readNextCode()
	{
		// 0x7fff doubles as the auto-return opcode, so a null code array or null block ends the
		// block as if it had finished.
		int code = 0x7fff;
		if(this.code != null && this.code[indexStack[stackDepth]] != null) {
			code = this.code[indexStack[stackDepth]][offsetStack[stackDepth]];
			// Because reading advances the offset here, a waiting opcode steps back by one to land
			// on itself.
			offsetStack[stackDepth]++;
		}
		return code;
	}

	//スクリプトを実行する
	public void runScript()
	{
		int args[] = new int[4];
		boolean cont = true;

		// While the script is stopped, or a menu, sub window, talk window or field lock is active,
		// nothing below runs, including animators and blinking.
		if(!running || Game2.getMenuWindow().active || Game2.getSubWindow().busy || Game2.getTalk().busy || Game2.getField().eventLocked)
			return;

		if(Game2.getMapScroller() != null) Game2.getMapScroller().update();
		if(Game2.getMapAnimator() != null) Game2.getMapAnimator().update();
		if(Game2.getTileAnimator() != null) Game2.getTileAnimator().update();

		if(blinkTimer > 0)
		{
			blinkTimer--;
			// Example with blinkMask 5 (binary 0101): timer 6 gives bitTest 4, the mask bit is
			// set, so flag 0x10 stays cleared. Timer 5 gives bitTest 2, the mask bit is clear, so
			// flag 0x10 is set.
			int bitTest = 1 << (blinkTimer & 3);
			for(int i = 0; i < 31; i++)
			{
				if(Game2.getActorEnabled()[i] && (blinkTargets & (1 << i)) != 0)
				{
					Game2.getActors()[i].flags &= ~0x10;
					if((blinkMask & bitTest) == 0)
						Game2.getActors()[i].flags |= 0x10;
				}
			}
			// The targets are dropped when the count ends, which leaves flag 0x10 as the last call
			// set it.
			if(blinkTimer <= 0)
				blinkTargets = 0;
		}
		
		//カメラの移動
		if(cameraMode == 1) //尾行開始
		{
			int deltaX = (int)((float)game.partyStatus.cameraX*1.25f);
			int deltaY = (int)((float)game.partyStatus.cameraX*1.25f);
			
			// The hand-off waits until scrolling ends and the player is idle. It then enables
			// cameraFollow, resets the camera and movement state, and returns to mode 0, which
			// releases opcode 67.
			if(!Game2.getField().scrolling && Game2.getPlayer().isIdle())
			{
				game.partyStatus.cameraFollow = true;
				Game2.resetCamera();
				if(game.partyStatus.moveMode == 2)
					game.partyStatus.moveMode = 0;
					
				Game2.getPlayer().repeat = 0; //停止する
				cameraMode = 0;
					
				Game2.getMapScroller().stop();
				Game2.getPlayer().mode = 0;
			}
		}
		else if(cameraMode == 2)
		{
			int deltaX = (int)((float)Game2.getPlayer().x*1.25f - game.partyStatus.cameraX);
			int deltaY = (int)((float)Game2.getPlayer().y*1.25f - game.partyStatus.cameraY);

			if(!Game2.getField().scrolling && Game2.getPlayer().isIdle())
			{
				Game2.getCamera().following = false;
				Game2.getPlayer().direction = Game2.getCamera().direction;
				Game2.resetCamera();
				Game2.getPlayer().mode = 0;
				cameraMode = 0;
				Game2.getPlayer().repeat = 0; //リピート停止

				Game2.getMapScroller().stop();
				Game2.getPlayer().resume();
			}
		}
		else if(cameraMode == 3)
		{
		}

		// Example: a waitTimer of 100 returns on four calls (80, 60, 40, 20) and runs opcodes on
		// the fifth call, when it reaches 0.
		if(waitTimer > 0)
		{
			waitTimer -= 20;
			if(waitTimer > 0)
				return;
			waitTimer = 0;
		}

		frameCounter = (frameCounter + 1) & 0xffff;

		if(messageTimer > 0)
			messageTimer--;

		// 実行ループ
		while(cont)
		{
			// Opcodes that set cont true chain into the next opcode in the same call. Setting it
			// false ends the call, and the next call resumes at the saved offset.
			switch(readNextCode())
			{
			case 0: // do nothing
				cont = false;
				break;

			case 1: // テキスト表示と待機
				Game2.getTalk().reset();
				Game2.getTalk().portrait = 0;
				cont = true;
				break;

			case 2: // テキストテーブルのインデックス指定
				{
					int index = readNextCode(); // index || key
					//eventTableを使う場合
					if (tableIndex == -1) {
						// The operand packs two indices as its high and low byte; for example,
						// 0x0203 gives 2 and 3.
						Game2.getTalk().showTable(0, index / 256, index & 0xff, true);
						cont = false;
					} else {
						Game2.getTalk().show(tableIndex, index / 256, index & 0xff, true);
						cont = false;
					}
				}
				break;

			case 3: // テキストテーブルのインデックス指定
				{
					int index = readNextCode(); // index || key
					//eventTableを使う場合
					if (tableIndex == -1) {
						Game2.getTalk().noWait = true;
						Game2.getTalk().showTable(0, index / 256, index & 0xff, true);
						cont = false;
					} else {
						Game2.getTalk().noWait = true;
						Game2.getTalk().show(tableIndex, index / 256, index & 0xff, true);
						cont = false;
					}
				}
				break;

			case 4: // テキストテーブルのインデックス指定(テーブルも)
				{
					// This local tableIndex shadows the field, so this form names its text table
					// directly and ignores table mode.
					int tableIndex = readNextCode();
					int index = readNextCode(); // index || key
					Game2.getTalk().noWait = true;
					Game2.getTalk().show(tableIndex, index / 256, index & 0xff, true);
					cont = false;
				}
				break;

			case 5: // キー入力待ち
				Game2.getTalk().waitKey = true;
				cont = true;
				break;

			case 6: // シーンを切り替える
				Game2.setFade(true);
				Game2.setSceneChange(true);
				cont = true;
				break;

			case 7: // テキストが終わるまで待つ
				// A waiting opcode: while the dialog is open or the fader is busy, the offset is
				// rewound so this opcode runs again on the next call. The call ends either way.
				if(Game2.getDialog().isOpen() || game.fader.isBusy())
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				cont = false;
				break;

			case 8: // スクリプトフラグをセット
				game.gameData.flags[readNextCode()] = true;
				cont = true;
				break;

			case 9: // スクリプトフラグをクリア
				game.gameData.flags[readNextCode()] = false;
				cont = true;
				break;

			case 10: // 条件分岐(フラグが立っている場合)
				// The operands are a flag index and a target block. When the branch is not taken,
				// the target was never read, so it is skipped by hand.
				if(game.gameData.flags[readNextCode()])
				{
					indexStack[stackDepth] = readNextCode();
					offsetStack[stackDepth] = 0;
				}
				else
					offsetStack[stackDepth] += 1;
				cont = true;
				break;

			case 11: // 条件分岐(フラグがクリアされている場合)
				if(!game.gameData.flags[readNextCode()])
				{
					indexStack[stackDepth] = readNextCode();
					offsetStack[stackDepth] = 0;
				}
				else
					offsetStack[stackDepth] += 1;
				cont = true;
				break;

			case 12: // 無条件ジャンプ
				indexStack[stackDepth] = readNextCode();
				offsetStack[stackDepth] = 0;
				cont = true;
				break;

			case 13: // コールスタックを使用する関数呼び出し(フラグが立っている場合)
				if(game.gameData.flags[readNextCode()])
				{
					// The call fills the next depth's entry before raising stackDepth; the
					// caller's offset already points past both operands.
					indexStack[stackDepth+1] = readNextCode();
					offsetStack[stackDepth+1] = 0;
					stackDepth++;
				}
				else
					offsetStack[stackDepth] += 1;
				cont = true;
				break;

			case 14: // コールスタックを使用する関数呼び出し(フラグがクリアされている場合)
				if(!game.gameData.flags[readNextCode()])
				{
					indexStack[stackDepth+1] = readNextCode();
					offsetStack[stackDepth+1] = 0;
					stackDepth++;
				}
				else
					offsetStack[stackDepth] += 1;
				cont = true;
				break;

			case 15: // コールスタックを使用する関数呼び出し
				indexStack[stackDepth+1] = readNextCode();
				offsetStack[stackDepth+1] = 0;
				stackDepth++;
				cont = true;
				break;

			case 16: // リターン(フラグが立っている場合)
				// The flag operand is consumed either way. When the return is taken at depth 0 the
				// script stops; otherwise the caller resumes.
				if(game.gameData.flags[readNextCode()])
				{
					if(stackDepth == 0)
					{
						running = false;
						cont = false;
					}
					else
					{
						stackDepth--;
						cont = true;
					}
				}
				else
					cont = true;
				break;

			case 18: // リターン(フラグがクリアされている場合)
				if(!game.gameData.flags[readNextCode()])
				{
					if(stackDepth == 0)
					{
						running = false;
						cont = false;
					}
					else
					{
						stackDepth--;
						cont = true;
					}
				}
				else
					cont = true;
				break;

			case 19:
				Game2.getSubWindow().open(readNextCode());
				cont = false;
				break;

			case 20: // メッセージ待ち
				if(Game2.isWaiting())
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				cont = false;
				break;

			case 21:
				Game2.getEncounter().start(readNextCode(), 0, true);
				cont = false;
				break;

			case 22:
				Game2.getEncounter().start(readNextCode(), 1, true);
				cont = false;
				break;

			case 23: // マップ移動
				// While the game is suspended, the opcode is retried on the next call before any
				// operand is read.
				if(game.suspended)
				{
					offsetStack[stackDepth]--;
					cont = false;
					break;
				}
				args[0] = readNextCode(); // マップ
				args[1] = readNextCode(); // x
				args[2] = readNextCode(); // y
				args[3] = readNextCode(); // 向き
				Game2.getField().nextMapId = args[0];
				Game2.getField().nextX = args[1];
				Game2.getField().nextY = args[2];
				Game2.getField().nextDirection = args[3];
				Game2.getField().applyMapChange();
				Game2.resetCamera();
				Game2.reloadActors();
				Game2.reloadMap();

				if(args[0] == 1 || args[0] == 134)
					Game2.getProgress().storeReturnPoint();

				Game2.getField().placePlayer(args[1], (float)args[2], args[3]);

				// 移動先のマップのイベントを実行してから復帰する
				Game2.getTalk().queue.clear();
				// Runs the destination map's own event inline: the state is saved, the map event
				// is started and runs until it first yields or ends, and then the interrupted
				// script is restored. It continues afterwards because cont is true.
				saveOrRestoreState(true);
				startMapEvent();
				runScript();
				// Any part of the destination event that had not run before it yielded is dropped
				// here, because the saved state replaces it.
				saveOrRestoreState(false);
				cont = true;

				Game2.getField().finishMapChange();
				break;

			case 24: // ウェイト
				// With progress flag 137 set and flag 36 clear, the duration is read and
				// discarded, so the wait is skipped but the operands stay aligned.
				if(Game2.getProgress().flags[137] && !Game2.getProgress().flags[36])
				{
					readNextCode();
					waitTimer = 0;
					cont = false;
				}
				else
				{
					// Example: 500 blocks the next 24 calls, and execution continues on the 25th,
					// because runScript subtracts 20 per call.
					waitTimer = readNextCode();
					cont = false;
				}
				break;

			case 25:
				args[0] = readNextCode(); // x
				args[1] = readNextCode(); // y
				args[2] = readNextCode();
				// The mask turns a negative short back into its unsigned 16-bit value; for
				// example, -1 becomes 65535.
				Game2.getField().setChip(args[0], args[1], args[2]&0xffff);
				Game2.getTalk().queue.clear();
				cont = true;
				break;

			case 26: // 何もしない
				cont = true;
				break;

			case 27: // 復帰地点へ戻す
				{
					if(game.suspended)
					{
						offsetStack[stackDepth]--;
						cont = false;
						break;
					}
					int savedMapSet = Game2.getField().mapId;
					inputEnabled = false;
					// The returnPoints row gives the map, x, y, direction and a warp argument.
					// Tile coordinates are the pixel values divided by 16; for example, 40 gives
					// tile 2.
					Game2.getField().nextMapId = GameTables.returnPoints[game.partyStatus.returnPoint][0];
					Game2.getField().nextTileX = GameTables.returnPoints[game.partyStatus.returnPoint][1] / 16;
					Game2.getField().nextTileY = GameTables.returnPoints[game.partyStatus.returnPoint][2] / 16;
					Game2.getField().nextX = GameTables.returnPoints[game.partyStatus.returnPoint][1];
					Game2.getField().nextY = GameTables.returnPoints[game.partyStatus.returnPoint][2];
					Game2.getField().nextDirection = GameTables.returnPoints[game.partyStatus.returnPoint][3];
					Game2.getField().applyMapChange();
					Game2.getField().resetMap();

					Game2.reloadActors();
					Game2.reloadMap();

					game.partyStatus.cameraFollow = false;
					Game2.getField().applyWarp(GameTables.returnPoints[game.partyStatus.returnPoint][4]);

					// 移動先のマップのイベントを実行してから復帰する
					saveOrRestoreState(true);
					startMapEvent();
					runScript();
					saveOrRestoreState(false);

					SLSound.stopAll();
					SLSound.stop(0);
					SLSound.stop(1);
					SLSound.stop(2);
					SLSound.stop(3);
					SLSound.stop(4);
					SLSound.stop(5);
					if(Game2.getMedia().players[0] != null) {
						Game2.getMedia().players[0].stop();
						SLFunc.release(Game2.getMedia().players[0]);
					}
					Game2.getMedia().players[0] = null;
					Game2.resetCamera();

					// Unless the map left has kind 38, slot 0's HP is refilled, the ailments of
					// slots 0 to 2 are cleared, and gold is halved with integer division (101
					// becomes 50).
					if(GameTables.mapInfo[savedMapSet].kind != 38)
					{
						game.partyStatus.hp[0] = game.partyStatus.maxHp[0];
						for (int j = 0; j < 3; j++) {
							game.partyStatus.ailment[j] = false;
						}
						game.partyStatus.gold /= 2;
					}
					inputEnabled = true;
					Game2.getTalk().queue.clear();
					cont = false;
				}
				break;

			case 28:
				args[0] = readNextCode(); // x
				args[1] = readNextCode(); // y
				args[2] = readNextCode();
				Game2.getField().setChipFlag(args[0], args[1], args[2]&0xffff);
				Game2.getTalk().queue.clear();
				cont = true;
				break;

			case 29: // 移動や点滅、アニメーションが終わるまで待つ
				Game2.getTalk().queue.clear();
				// ORing the three values gives nonzero when any one of them is nonzero, so the
				// opcode keeps waiting while the player moves or a blink runs.
				if((Game2.getPlayer().moveX | Game2.getPlayer().moveY | blinkTimer) != 0)
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				else
				{
					// Then it waits while any of the current map's first actorCount actors still
					// has a player or monster animation; the break leaves only this loop.
					for (int k = 0; k < game.gameData.maps[Game2.getField().mapId].actorCount; ++k) {
						if (((Game2.getActors()[k].playerAnim)!=0) || ((Game2.getActors()[k].monsterAnim)!=0)) {
							offsetStack[stackDepth]--;
							cont = false;
							break;
						}
					}
				}
				cont = false;
				break;

			case 30: // プレイヤーの向きを設定
				Game2.getTalk().queue.clear();
				Game2.getPlayer().facing = readNextCode();
				Game2.getPlayer().direction = Game2.getPlayer().facing;
				cont = true;
				break;

			case 31: // 向きの設定
				{
					Game2.getTalk().queue.clear();
					int member = readNextCode();
					int expr = readNextCode();
					if(expr < 0) // 負の値ならプレイヤーの向きから決める
					{
						// A negative operand derives the direction from the player's: 0 gives 3, 1
						// gives 2, 2 gives 1, and anything else gives 0.
						if(Game2.getPlayer().direction == 0)
							expr = 3;
						else if(Game2.getPlayer().direction == 1)
							expr = 2;
						else if(Game2.getPlayer().direction == 2)
							expr = 1;
						else
							expr = 0;
					}
					Game2.getActors()[member].direction = expr;
					cont = true;
				}
				break;

			case 32: // アニメーションの設定
				{
					Game2.getTalk().queue.clear();
					int member = readNextCode();
					// For member 32 or higher, the animation operand is still read and dropped to
					// keep the operands aligned.
					if(member < 32)
					{
						Game2.getActors()[member].animFrames = 500;
						Game2.getActors()[member].playerAnim = readNextCode();
					}
					else
						readNextCode();
					cont = true;
				}
				break;

			case 33: // アニメーションの設定
				{
					Game2.getTalk().queue.clear();
					int member = readNextCode();
					Game2.getActors()[member].animFrames = 500;
					Game2.getActors()[member].monsterAnim = readNextCode();
					cont = true;
				}
				break;

			case 34: // フラグの設定
				Game2.getTalk().queue.clear();
				args[0] = readNextCode(); // member
				args[1] = readNextCode();
				Game2.getActors()[args[0]].flags = args[1];
				cont = true;
				break;

			case 35: // 位置の判定
				Game2.getTalk().queue.clear();
				{
					int member = readNextCode();
					// The script coordinates are scaled by 1.25 and truncated before comparing;
					// for example, 33 becomes 41. A mismatch skips the unread jump target.
					int sx = (int)((float)readNextCode()*1.25f);
					int sy = (int)((float)readNextCode()*1.25f);
					if(Game2.getActors()[member].x == sx && Game2.getActors()[member].y == sy)
					{
						indexStack[stackDepth] = readNextCode();
						offsetStack[stackDepth] = 0;
					}
					else
						offsetStack[stackDepth]++;
				}
				cont = true;
				break;

			case 36: // エンカウントの許可/不許可
				if(readNextCode() == 0)
					Game2.setEncounterEnabled(false);
				else
					Game2.setEncounterEnabled(true);
				cont = true;
				break;

			case 37: // 表示位置の設定
				Game2.getTalk().queue.clear();
				{
					int member = readNextCode();
					Game2.getActors()[member].x = (int)((float)readNextCode()*1.25f);
					Game2.getActors()[member].y = (int)((float)readNextCode()*1.25f);
				}
				cont = true;
				break;

			case 38: // 移動の許可／不許可
				Game2.getTalk().queue.clear();
				{
					int member = readNextCode();
					if(readNextCode() == 0)
						Game2.getActors()[member].movable = false;
					else
						Game2.getActors()[member].movable = true;
				}
				cont = true;
				break;

			case 39: //表示の許可／不許可
				Game2.getTalk().queue.clear();
				{
					int member = readNextCode();
					if(readNextCode() == 0)
						Game2.getActors()[member].visible = false;
					else
						Game2.getActors()[member].visible = true;
				}
				cont = true;
				break;

			case 40: // アニメーションの設定(フレーム数指定)
				{
					Game2.getTalk().queue.clear();
					int member = readNextCode();
					Game2.getActors()[member].playerAnim = readNextCode();
					Game2.getActors()[member].animFrames = readNextCode();
					
					// With progress flag 137 set, the frame count is zeroed unless the actor's
					// type is 24.
					if(Game2.getProgress().flags[137] && Game2.getActors()[member].type != 24) {
						Game2.getActors()[member].animFrames = 0;
					}
				}
				cont = true;
				break;

			case 41: // アニメーションの設定(フレーム数指定)
				{
					Game2.getTalk().queue.clear();
					int member = readNextCode();
					Game2.getActors()[member].monsterAnim = readNextCode();
					Game2.getActors()[member].animFrames = readNextCode();
					
					if(Game2.getProgress().flags[137] && Game2.getActors()[member].type != 24) {
						Game2.getActors()[member].animFrames = 0;
					}
				}
				cont = true;
				break;

			case 42: // 点滅の設定
				Game2.getTalk().queue.clear();
				// Targets accumulate across opcodes until the blink ends, while the pattern and
				// duration are replaced.
				blinkTargets |= 1 << readNextCode(); //対象
				blinkMask = readNextCode(); //パターン
				// Divided by 50 to get a count of calls; for example, 1000 gives 20.
				blinkTimer = readNextCode() / 50;
				cont = true;
				break;

			case 43: // 位置の判定(パーティ)
				{
					Game2.getTalk().queue.clear();
					int sx = readNextCode();
					int sy = readNextCode();
					boolean hit = false;
					if(Game2.getPlayer().x == sx && Game2.getPlayer().y == sy)
						hit = true;
					// The coordinates are not scaled, unlike opcode 35. Trail entry 4 matches when
					// slot 1 or 2 has joined, and entry 8 only when both have.
					if((game.partyStatus.joined[1] || game.partyStatus.joined[2]) && Game2.getPlayer().trail[4][0] == sx && Game2.getPlayer().trail[4][1] == sy)
						hit = true;
					if(game.partyStatus.joined[1] && game.partyStatus.joined[2] && Game2.getPlayer().trail[8][0] == sx && Game2.getPlayer().trail[8][1] == sy)
						hit = true;

					if(hit == true)
					{
						indexStack[stackDepth] = readNextCode();
						offsetStack[stackDepth] = 0;
					}
					else
						offsetStack[stackDepth]++;
				}
				cont = true;
				break;

			case 44: // 横方向の移動
				Game2.getTalk().queue.clear();
				Game2.getPlayer().moveFrames = 200;
				// With halfSpeed set, the delta is halved by integer division; for example, 5
				// becomes 2.
				Game2.getPlayer().moveX = readNextCode()/(Game2.getSettings().halfSpeed ? 2 : 1);
				cont = true;
				break;

			case 45: // 縦方向の移動
				Game2.getTalk().queue.clear();
				Game2.getPlayer().moveFrames = 200;
				Game2.getPlayer().moveY = readNextCode()/(Game2.getSettings().halfSpeed ? 2 : 1);
				cont = true;
				break;

			case 46: // 横方向の移動(フレーム数指定あり)
				Game2.getTalk().queue.clear();
				Game2.getPlayer().moveX = readNextCode()/(Game2.getSettings().halfSpeed ? 2 : 1);
				Game2.getPlayer().moveFrames = readNextCode();
				cont = true;
				break;

			case 47: // 縦方向の移動(フレーム数指定あり)
				Game2.getTalk().queue.clear();
				Game2.getPlayer().moveY = readNextCode()/(Game2.getSettings().halfSpeed ? 2 : 1);
				Game2.getPlayer().moveFrames = readNextCode();
				cont = true;
				break;

			case 48: { // 指定したx座標まで横方向に移動
				Game2.getTalk().queue.clear();
				int deltaX = readNextCode() - Game2.getPlayer().x;
				Game2.getPlayer().moveX = deltaX/(Game2.getSettings().halfSpeed ? 2 : 1);
				cont = true; }
				break;

			case 49: // 移動履歴をまとめて設定
			{
				Game2.getTalk().queue.clear();
				int dir = Game2.getPlayer().direction;
				int deltaX = readNextCode();
				int deltaY = readNextCode();
				int oldPosX = 0;
				int oldPosY = 0;

				// The first entry uses offset 0 and the current direction. Each later entry uses
				// plus or minus stepSize per axis, following the sign of the delta pair, and a
				// vertical sign overrides the direction set by a horizontal one.
				for(int i = 0; i < Game2.getPlayer().history.length; i++)
				{
					Game2.getPlayer().addHistory(oldPosX, oldPosX+Game2.getPlayer().pixelX
							, oldPosY, oldPosY+Game2.getPlayer().pixelY, dir);

					// 9番目以降は次の移動量を使う
					if(i == 8)
					{
						// The second pair is read after entry 8 is written, so entries 1 to 8
						// follow the first pair and the later ones follow the second. It is read
						// only if history has at least nine entries.
						deltaX = readNextCode();
						deltaY = readNextCode();
					}

					if(deltaX > 0)
					{
						oldPosX = stepSize;
						dir = 2;
					}
					else if(deltaX < 0)
					{
						oldPosX = -stepSize;
						dir = 1;
					}
					else
						oldPosX = 0;

					if(deltaY > 0)
					{
						oldPosY = stepSize;
						dir = 3;
					}
					else if(deltaY < 0)
					{
						oldPosY = -stepSize;
						dir = 0;
					}
					else
						oldPosY = 0;
				}
				cont = false;
				break;
			}

			case 50:
				Game2.getTalk().queue.clear();
				Game2.getMenuWindow().cancelable = false;
				Game2.getMenuWindow().open(readNextCode());
				Game2.getPlayer().mode = 4;
				cont = true;
				break;

			case 51: // メニュー表示
				{
					// Selection 6 opens the menu scene only while progress flag 139 is clear. Any
					// other selection requests the menu while that flag is clear, and opens the
					// scene directly when it is set.
					int selection = readNextCode();
					if(selection != 6)
					{
						if(!Game2.getProgress().flags[139])
						{
							Game2.setMenuRequest(true);
						}
						else
						{
							// The scene's previous selection is kept in delayTimer before opening,
							// and a negative selection opens the default view.
							delayTimer = game.menuScene.selection;
							if(selection >= 0)
								game.menuScene.open(selection);
							else
								game.menuScene.openDefault();
							messageTimer = 6;
						}
						messageTimer = 6;
					}
					else if(!Game2.getProgress().flags[139])
					{
						delayTimer = game.menuScene.selection;
						if(selection >= 0)
							game.menuScene.open(selection);
						else
							game.menuScene.openDefault();
						messageTimer = 6;
					}
					cont = true;
				}
				break;

			case 52: // メニューが終わるまで待つ
				// && binds tighter than ||, so this waits while window 0 is open with a positive
				// timer, or while messageTimer is positive.
				if(game.menuScene.windows[0].state != 0 && game.menuScene.windows[0].timer > 0 ||
						messageTimer > 0)
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				cont = false;
				break;

			case 53:
				Game2.getTalk().queue.clear();
				Game2.setDelay(readNextCode() * 4);
				cont = true;
				break;

			case 54: // 残りが無くなるまで待つ
				Game2.getTalk().queue.clear();
				if(Game2.getPendingCount() > 0)
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				cont = false;
				break;

			case 55:
				Game2.getEncounter().start(0, 0, true);
				Game2.setSceneChange(false);
				cont = false;
				break;

			case 56:
				Game2.getTalk().queue.clear();
				// Both durations are divided by 50; for example, 500 gives 10. Opcode 58 waits
				// until all four counters reach zero.
				Game2.getField().shakeFrames = readNextCode() / 50;
				Game2.getField().shakeHoldFrames = readNextCode() / 50;
				cont = true;
				break;

			case 57:
				Game2.getTalk().queue.clear();
				Game2.getField().flashFrames = readNextCode() / 50;
				Game2.getField().flashHoldFrames = readNextCode() / 50;
				cont = true;
				break;

			case 58: // 画面効果が終わるまで待つ
				Game2.getTalk().queue.clear();

				if(Game2.getField().flashFrames > 0
						|| Game2.getField().shakeFrames > 0 || Game2.getField().flashHoldFrames > 0
						|| Game2.getField().shakeHoldFrames > 0)
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				cont = false;
				break;

			case 59:
				{
					int selection = readNextCode();
					game.menuScene.close();
					if(selection >= 0)
						game.menuScene.openAt(selection, 2);
					messageTimer = 6;
					cont = true;
				}
				break;

			case 60: // 再生が終わるまで待つ
				{
					if(Game2.getMedia().channels[3].player != null
					&& Game2.getMedia().channels[3].player.isPlaying())
						{
							offsetStack[stackDepth]--;
							cont = false;
						}
				}
				cont = false;
				break;

			case 61:
				Game2.getTalk().portrait = readNextCode();
				cont = true;
				break;

			case 62: //パーティーメンバ加入
				{
					int i = readNextCode();

					game.partyStatus.joined[i] = true;
					game.partyStatus.ailment[i] = false;
					game.partyStatus.hp[i] = game.partyStatus.maxHp[i];
					game.partyStatus.mp[i] = game.partyStatus.maxMp[i];
					cont = false;
				}
				break;

			case 63:
				Game2.getActors()[7].x = Game2.getActors()[6].x;
				Game2.getActors()[7].y = Game2.getActors()[6].y;
				cont = false;
				break;

			case 64:
				Game2.getTalk().queue.clear();
				game.state = 3;
				cont = false;
				break;

			case 65:
				cameraMode = 1;
				cont = false;
				break;

			case 66:
				game.partyStatus.cameraFollow = false;
				game.partyStatus.cameraX = (int)((float)Game2.getPlayer().x*1.25f);
				game.partyStatus.cameraY = (int)((float)Game2.getPlayer().y*1.25f);

				game.partyStatus.cameraDirection = Game2.getPlayer().direction;
				Game2.getPlayer().stop();
				cameraMode = 2;
				cont = false;
				break;

			case 67: // カメラの移動が終わるまで待つ
				// Waits until cameraMode is 0 again. runScript clears it for modes 1 and 2, and
				// updateEffects clears it for mode 3.
				if(cameraMode != 0)
				{
					offsetStack[stackDepth]--;
					cont = false;
				}
				cont = false;
				break;

			case 68:
				{
					Game2.getTalk().queue.clear();
					int i = readNextCode();

					Game2.getProgress().apply(game.gameData.maps[Game2.getField().mapId].itemIds[i]);
				}
				cont = true;
				break;

			case 69: // 花火
				for(int i = 0; i < 4; i++)
				{
					// For a non-negative random value, effect i starts after i*10 plus 0 to 20
					// calls, so effect 3 waits 30 to 50 calls.
					effectTimer[i] = -(EffectPlayer.nextRandom(game) % 21) - (i * 10);
					effectX[i] = EffectPlayer.nextRandom(game) % 112 + 32;
					effectY[i] = EffectPlayer.nextRandom(game) % 40 + 16;
				}
				cameraMode = 3;
				shakeTimer = 29000;
				cont = false;
				break;

			case 70:
				Game2.getTalk().queue.clear();
				int gID = readNextCode();

				Game2.getProgress().collected[gID] = true;
				cont = true;
				break;
				
			case 71:
				Game2.setNextScene(-1);
				Game2.restart();
				cont = false;
				break;

			case 0x7fff: // オートリターン
				// Produced by readNextCode for a null block. At depth 0 the script stops and the
				// player's repeat is cleared; otherwise the caller resumes.
				if(stackDepth == 0)
				{
					running = false;
					Game2.getPlayer().repeat = 0;
					cont = false;
				}
				else
				{
					stackDepth--;
					cont = true;
				}
				break;

			default:
				// Codes with no case, 17 among them, are consumed and end the call.
				cont = false;
				break;
			}

		}
	}

	//エフェクト描画
	public void updateEffects()
	{
		// 花火
		if(cameraMode == 3){
			for(int i = 0; i < 4; i++)
			{
				// A burst past its last frame respawns with a new 10 to 30 call delay and a new
				// position while shakeTimer is positive; otherwise it parks at 200.
				if(effectTimer[i] >= 16)
				{
					if(shakeTimer > 0)
					{
						effectTimer[i] = -SLFunc.random(0, 20) - 10;
						effectX[i] = SLFunc.random(0, 111) + 32;
						effectY[i] = SLFunc.random(0, 39) + 16;
					}
					else
					{
						effectTimer[i] = 200; // 終了
					}
				}
				else if(effectTimer[i] >= 0)
				{
					// Each frame lasts three calls and the frame is capped at the fifth: timer 7
					// gives frame 2, while timer 15 would give 5 and is held at 4.
					int frame = effectTimer[i] / 3;
					if(frame > 4) frame = 4;

			          // 左半分を描画
					Renderer.drawBitmap(hanabiEffect, effectX[i] * 1.25f, effectY[i] * 1.25f,
							frame * 64 , 0,
							64,	128);
			          // 右半分を描画
			          Renderer.setTexScale(-1,1);
				      // The right half reuses the same 64-wide cell mirrored by a texture scale of
				      // -1 and is drawn 64 pixels further right; the scale is reset to 1
				      // afterwards.
				      Renderer.drawBitmap(hanabiEffect, effectX[i] * 1.25f + 64, effectY[i] * 1.25f,
								frame * 64 , 0,
								64,	128);
				      Renderer.setTexScale(1,1);
				}
				// Timers also advance while delayed or parked, so a parked burst counts up from
				// 200.
				effectTimer[i]++;
			}
			shakeTimer -= 20;
			// The display ends only when all four timers reach 100, which requires shakeTimer to
			// have run out so that bursts stop respawning.
			if(effectTimer[0] >= 100 && effectTimer[1] >= 100
			&& effectTimer[2] >= 100 && effectTimer[3] >= 100)
				cameraMode = 0;
		}
	}
}
