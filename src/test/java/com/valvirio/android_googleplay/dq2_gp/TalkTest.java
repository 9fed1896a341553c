package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Talk to a person, scripted events; the message tags they rest on (GameData texts, Message, Event). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class TalkTest {
	private GameDriver d;
	private Dq2 a;

	@After
	public void close() {
		if (d != null) d.close();
	}

	// ---- the user's path

	// a new game through the title: log 1 named "A", the prologue, then the king's words tapped away
	private void newGame() {
		d = GameDriver.toMenu();
		d.newBook();
		a = GameDriver.app();
		// Taps through the prologue, at most 60 times, until a message is up with no shop window
		// open.
		for (int i = 0; i < 60 && !(a.mpMessage.flg && !a.shopwin.flg); i++) {
			d.tap(160, 200);
			d.frames(20);
		}
		assertTrue(d.message().contains("my son!"));
		// At most 10 more taps, so a script that never ends fails on the position check instead of
		// looping.
		for (int i = 0; i < 10 && a.event.flg; i++) next();
		assertEquals("map 1 at 112,48", d.position());
	}

	// a tap on the field: talks to whom the party faces, or goes on with the message
	private void next() {
		d.tap(160, 150);
		d.frames(30);
	}

	private void touch(int action, float x, float y) {
		// Scales from a 320-wide layout to the display. On a 480-wide display k is 1.5, so the pad
		// at (80,370) is touched at (120,555).
		float k = d.game.getWindowManager().getDefaultDisplay().getWidth() / 320.0f;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * k, y * k, 0);
		d.panel.onTouchEvent(e);
		e.recycle();
	}

	/**
	 * {dx, dy} for dir 0 down, 1 right, 2 left, 3 up; y grows downward.
	 */
	private static final int[][] DIR = {{0, 1}, {1, 0}, {-1, 0}, {0, -1}};

	// holds the pad (80,370) toward dir (0 down, 1 right, 2 left, 3 up) until the party has gone n tiles;
	// a battle on the way is run from
	private void walk(int dir, int n) {
		// Tiles are 16 pixels, so 4 tiles down from y 48 is y 112.
		int tx = a.mpChara.miMapPosX + DIR[dir][0] * 16 * n, ty = a.mpChara.miMapPosY + DIR[dir][1] * 16 * n;
		// The finger moves 40 units from the pad centre toward dir.
		float px = 80 + DIR[dir][0] * 40, py = 370 + DIR[dir][1] * 40;
		// Up to 10 tries. A battle stops the walk, and after running from it the same target is
		// tried again.
		for (int k = 0; k < 10; k++) {
			touch(MotionEvent.ACTION_DOWN, 80, 370);
			d.frame();
			touch(MotionEvent.ACTION_MOVE, px, py);
			// let go once the last step has begun
			d.until(() -> a.battle.flg || a.mpChara.miMapPosX == tx && a.mpChara.miMapPosY == ty
					|| a.mpMap.mbMove && a.mpChara.mfBookingPosX == tx * 5 / 4 && a.mpChara.mfBookingPosY == ty * 5 / 4, 40 * n);
			touch(MotionEvent.ACTION_UP, px, py);
			d.frames(10);
			if (!a.battle.flg) break;
			for (int i = 0; i < 100 && a.battle.flg; i++) {
				if (d.buttons().toString().contains("\"Run\"")) d.tapOn("Run");
				else d.tap(160, 300);
			}
		}
		// Fails if 10 tries, or the battles in between, did not get the party there.
		assertEquals(tx + "," + ty, a.mpChara.miMapPosX + "," + a.mpChara.miMapPosY);
	}

	/** walk to the soldier and tap: No and Yes branch his answer, Yes sets flag 100, then he says another thing */
	@Test
	public void talkToSoldierYesNoBranchAndFlag() {
		newGame();
		walk(0, 4);
		walk(1, 5);
		walk(0, 8);	// (12,15) facing the soldier at (12,16)
		next();
		assertEquals("*: Halt! Are you the prince of this castle?", d.message());
		assertTrue(d.buttons().toString().contains("\"No\""));
		d.tapOn("No");
		assertEquals("*: Then be on your way, stranger.", d.message());
		next();
		// After No the talk must end without setting flag 100, so the next tap asks again.
		assertFalse(a.mpMessage.flg || a.event.flg);
		assertFalse(a.mpData.eventflg[100]);

		next();
		d.tapOn("Yes");
		assertEquals("*: Forgive me, Your Highness! I will remember your face.", d.message());
		next();
		assertTrue(a.mpData.eventflg[100]);
		next();
		assertEquals("*: Your Highness! The key to the locked room is said to lie in the cave.", d.message());
		assertTrue(d.buttons().isEmpty());
		next();
		assertFalse(a.mpMessage.flg || a.event.flg);
	}

	/** the castle step trigger moves the guard; in the town a companion joins and is renamed; the town's
	 *  entry script keeps her hidden when the party comes back */
	@Test
	public void stepTriggerCompanionJoinsRenamedAndEntryScript() {
		newGame();
		walk(0, 4);
		walk(1, 9);
		Puppet guard = a.mpPuppet[5];
		int gx = guard.x;
		walk(0, 11);	// (16,18): the step trigger row
		assertTrue(a.event.flg);
		// The guard must start moving within 30 frames of the trigger and be back at gx when the
		// event ends.
		assertTrue(gx + " " + guard.x, d.until(() -> guard.x > gx, 30));
		assertTrue(d.until(() -> d.message().equals("*: Prince A! Wait! Beware the swamp east of the castle. It hurts to walk through it."), 100));
		next();
		assertTrue(d.until(() -> !a.event.flg, 60));
		assertEquals(gx, guard.x);
		assertTrue(a.mpData.eventflg[138]);

		walk(0, 3);	// out to the world
		d.frames(40);
		walk(2, 12);
		walk(3, 12);	// into the town
		d.frames(40);
		assertEquals("map 13 at 144,288", d.position());
		String name = a.mpPlayerData.name[1];
		walk(3, 5);	// facing the companion
		next();
		assertEquals("*: I am " + name + " of Cannock. I have been looking for you, A! Let me come with you.", d.message());
		next();
		assertTrue(a.mpPlayerData.flg[1]);
		assertEquals(a.mpPlayerData.maxhp[1], a.mpPlayerData.hp[1]);
		assertTrue(d.message().endsWith("with you. / " + name + " joined the party! / Will you give " + name + " a new name?"));
		d.tapOn("Yes");
		// Eight Del taps clear the old name before ZED is typed.
		for (int i = 0; i < 8; i++) d.tapOn("Del");
		d.tapOn("Z");
		d.tapOn("E");
		d.tapOn("D");
		d.tapOn("Done");
		assertEquals("ZED", a.mpPlayerData.name[1]);
		assertTrue(d.message(), d.message().endsWith("a new name? / The name has been chosen."));
		next();
		assertFalse(a.event.flg);
		assertTrue(a.mpData.eventflg[103]);
		// Bit 0x10 of the puppet's mode is what the entry script must still have set after the
		// party leaves and comes back.
		assertTrue((a.mpPuppet[6].mode & 0x10) != 0);

		walk(0, 6);	// out and back in: the puppets are set up again from the map, the entry script hides her
		d.frames(40);
		assertEquals("map 0 at 1400,1800", d.position());
		walk(3, 1);
		d.frames(40);
		assertEquals("map 13 at 144,288", d.position());
		assertTrue((a.mpPuppet[6].mode & 0x10) != 0);
	}

	// ---- the rules: a party placed in the castle through the save data, then the same taps

	private void startAt(int x, int y, int dir) {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		// Map, position and facing go into the save data before proc switches to 2, so the field
		// starts there.
		a.event.setGame(a);
		a.datafile.init();
		a.datafile.map = 1;
		a.datafile.x = x;
		a.datafile.y = y;
		a.datafile.muki = dir;
		a.title.openwin.deleteUiAll();			// the title menu's views go, as Open leaves them for the field
		a.title.openwin.deleteBaseUi();
		a.proc = 2;
		a.stateChanged = true;
		assertTrue(d.until(() -> d.scene().equals("field") && !a.mpMessage.flg && !a.event.flg && !a.mpMask.mbEnable, 600));
		d.frames(10);
		// The expected messages below use this name.
		a.mpPlayerData.nameStr[0] = "Rolf";
	}

	// shows LocalMapMessage[m][g][s] in a cleared window, as EVT_MESINIT + EVT_MES do
	private void show(int m, int g, int s) {
		a.mpMessage.init();
		a.mpMessage.set2(m, g, s, true);
		d.frames(60);
	}

	/** <08 and <03 take the strings and numbers set by the caller (the king's "overwrite" question) */
	@Test
	public void valueTagsFillInNameAndNumber() {
		startAt(112, 48, 3);
		a.mpMessage.setValueName("Rolf", 0);
		a.mpMessage.setNumValue(12);
		show(1, 0, 3);
		assertEquals("The Adventure Log of Rolf (level 12) will be overwritten. Is that all right?", d.message());
	}

	/** <56 gives the item and sets flgval, <3A/<39 jump on it, <32 sets the old man's flag only on success; then
	 *  his script tests the flag (JP_FLG). <38/<47 fill HP and MP (the nun). */
	@Test
	public void itemGiftJumpsOnResultAndNunHeals() {
		startAt(176, 160, 3);	// facing the old man at (11,9)
		PlayerData pd = a.mpPlayerData;
		// All 10 of member 0's slots are filled, so the gift fails and flag 102 stays clear.
		for (int k = 0; k < 10; k++) pd.item[0][k] = 37;
		next();
		assertEquals("*: Oh, you cannot carry any more.", d.message());
		next();
		assertFalse(a.mpData.eventflg[102]);
		// Freeing the last slot lets the next attempt succeed.
		pd.item[0][9] = 0;
		next();
		assertEquals("*: Rolf received a Medical Herb!", d.message());
		assertTrue(java.util.Arrays.toString(pd.item[0]).contains("36"));
		next();
		assertTrue(a.mpData.eventflg[102]);
		next();
		assertEquals("*: Take care out there, Rolf.", d.message());
		next();

		walk(1, 3);
		walk(0, 1);	// (14,11) facing the nun at (14,12)
		// The companion joins with 1 HP and 0 MP, so a full heal shows on every value. The maxmp
		// check keeps the MP assertion from passing on a zero maximum.
		pd.flg[1] = true;
		pd.hp[0] = 1;
		pd.hp[1] = 1;
		pd.mp[1] = 0;
		next();
		assertEquals("*: Let me heal your wounds. / Everyone is full of energy again!", d.message());
		assertEquals(pd.maxhp[0], pd.hp[0]);
		assertEquals(pd.maxhp[1], pd.hp[1]);
		assertEquals(pd.maxmp[1], pd.mp[1]);
		assertTrue(pd.maxmp[1] > 0);
	}

	/** a field question ignores the back key (only a shop, the command menu or the title menu takes it as No) and is
	 *  answered No by its button; <30 loads a flag into flgval for the jumps */
	@Test
	public void fieldQuestionIgnoresBackKeyAndFlagTestTag() {
		startAt(192, 240, 0);	// facing the soldier
		next();
		String asked = d.message();
		d.back();
		// 30 frames after the back key the question must still be showing.
		d.frames(30);
		assertEquals(asked, d.message());
		d.tapOn("No");
		assertEquals("*: Then be on your way, stranger.", d.message());
		next();
		assertFalse(a.mpMessage.flg || a.event.flg || a.mpData.eventflg[100]);

		// Replaces map 2's texts with one group: a tag line followed by the two answers it can
		// show.
		a.mpData.LocalMapMessage[2] = new String[][]{{"<3064<3A01<3902", "Flag 100 is set.<2C<13", "Flag 100 is clear.<2C<13"}};
		show(2, 0, 0);
		assertEquals("Flag 100 is clear.", d.message());
		next();
		a.mpData.eventflg[100] = true;
		show(2, 0, 0);
		assertEquals("Flag 100 is set.", d.message());
	}
}
