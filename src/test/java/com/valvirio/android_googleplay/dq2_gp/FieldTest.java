package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The field (Map, GameData's map tables) as a player drives it with the pad and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class FieldTest {
	private GameDriver d;
	private Dq2 a;
	private PlayerData pd;

	@After
	public void end() {
		if (d != null) d.close();
	}

	// ---- the player's path in

	private void start() {
		d = new GameDriver();
		a = GameDriver.app();
		pd = a.mpPlayerData;
	}

	private void toMenu() {
		assertTrue(d.until(() -> d.scene().equals("title:menu") && !d.buttons().isEmpty(), 1200));
		d.frames(30);
	}

	private boolean idle() {
		return d.scene().equals("field") && !d.busy();
	}

	/** taps the screen (talk, search, next message) until the field is idle again */
	private void tapThrough() {
		for (int i = 0; i < 60 && !idle(); i++) {
			d.tap(160, 150);
			d.frames(20);
		}
		assertTrue(d.report(), idle());
	}

	/** a new adventure log "A" made from the menu, through the prologue to the castle */
	private void newGame() {
		start();
		toMenu();
		d.newBook();
		tapThrough();
	}

	/** a prepared suspend save (party state set by prep, at (x,y) map px of map m), loaded by the menu's resume */
	private void resume(int m, int x, int y, int dir, Runnable prep) {
		start();
		a.mpMap.miNextMap = m;
		a.mpMap.ChangeMap();
		a.InitPuppet();
		a.mpMap.SetCharaPos(x, y, dir);
		prep.run();
		a.datafile.fileno = 3;
		a.datafile.save();
		toMenu();
		d.tapOn("Resume Adventure");
		assertTrue(d.until(this::idle, 300));
		assertEquals("map " + m + " at " + x + "," + y, d.position());
	}

	// ---- the pad (CKeyView at 80,370): a press 40 px from its centre towards dir 0 down, 1 right, 2 left, 3 up

	private static final int[] PX = {0, 40, -40, 0}, PY = {40, 0, 0, -40};

	private void touch(int action, int dir) {
		float k = d.game.getWindowManager().getDefaultDisplay().getWidth() / 320.0f;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, (80 + PX[dir]) * k, (370 + PY[dir]) * k, 0);
		d.panel.onTouchEvent(e);
		e.recycle();
	}

	/** holds the pad towards dir for n frames */
	private void hold(int dir, int n) {
		touch(MotionEvent.ACTION_DOWN, dir);
		d.frames(n);
		touch(MotionEvent.ACTION_UP, dir);
		d.frames(10);
	}

	/** n taps on the pad towards dir, each a step (or a bump) */
	private void walk(int dir, int n) {
		for (int i = 0; i < n; i++) {
			touch(MotionEvent.ACTION_DOWN, dir);
			d.until(() -> a.mpMap.mbMove, 5);
			touch(MotionEvent.ACTION_UP, dir);
			d.until(() -> !a.mpMap.mbMove, 10);
		}
	}

	private void walkTo(int dir, int n, String where) {
		walk(dir, n);
		assertTrue(d.until(this::idle, 200));
		assertEquals(where, d.position());
	}

	private int se() {
		return a.sound.data[3].no;
	}

	// ---- jobs

	/** a new game in the castle: the king blocks without a bump, a hold walks step by step until a wall bumps */
	@Test
	public void padWalksAndIsBlockedByPeopleAndWalls() {
		newGame();
		assertEquals("map 1 at 112,48", d.position());
		a.sound.data[3].no = 0;
		hold(3, 20);
		assertEquals("the king stands in the way", "map 1 at 112,48", d.position());
		assertEquals(3, a.mpChara.miDir);
		assertEquals(0, se());
		hold(0, 4);
		assertEquals("map 1 at 112,64", d.position());
		assertEquals(1, a.mpChara.hosuu);
		hold(2, 80);
		assertEquals("six steps to the west wall", "map 1 at 16,64", d.position());
		assertEquals(7, a.mpChara.hosuu);
		assertEquals(37, se());
	}

	/** world -> castle -> world through link 1 and the castle's link 0, then the town sets its visited flag */
	@Test
	public void linksChangeMapsAndTheTownIsVisited() {
		resume(0, 1592, 1976, 0, () -> {});
		walkTo(3, 1, "map 1 at 256,320");
		assertEquals(3, a.mpChara.miDir);
		assertEquals(3, a.sound.bgmno);
		walkTo(0, 1, "map 0 at 1592,1976");
		assertEquals(5, a.sound.bgmno);
		assertFalse(a.mpData.eventflg[68]);
		walk(2, 11);
		walkTo(3, 12, "map 13 at 144,288");
		assertTrue(a.mpData.eventflg[68]);
		assertEquals(4, a.sound.bgmno);
		walkTo(0, 1, "map 0 at 1400,1800");
	}

	/** a full bag swaps for chest 0's herb; the key opens door 0 (closed it blocks); chest 1 holds gold */
	@Test
	public void keyOpensTheDoorAndChestsGiveItemsAndGold() {
		resume(1, 32, 48, 3, () -> {
			for (int i = 0; i < 9; i++) pd.item[0][i] = 37;
			pd.item[0][9] = 49 | 0x100;
			pd.gold = 100;
		});
		d.tap(160, 150);
		d.frames(30);
		assertTrue(a.shopwin.flg);
		assertEquals(0x6100, a.shopwin.shopno);
		d.tap(160, 150);
		d.frames(30);
		d.tapOn("Yes");
		d.tap(160, 150);
		d.frames(30);
		d.tapOn("Antidote Herb");
		d.tapOn("Yes");
		tapThrough();
		assertTrue(pd.checkItem(0, 36));
		assertTrue(a.mpData.boxflg[0]);

		walk(1, 5);
		walk(0, 4);
		walkTo(1, 8, "map 1 at 240,112");
		a.sound.data[3].no = 0;
		walkTo(3, 1, "map 1 at 240,112");
		assertEquals("the closed door bumps", 37, se());
		d.tap(160, 150);
		assertTrue(a.mpData.doorflg[0]);
		assertTrue(d.until(() -> !a.mpMap.tobirademoflg, 30));
		walkTo(3, 2, "map 1 at 240,80");
		walk(1, 2);
		walkTo(3, 2, "map 1 at 272,48");
		d.tap(160, 150);
		d.frames(30);
		assertEquals(250, pd.gold);
		assertTrue(d.message().contains("150 gold"));
		tapThrough();
		d.tap(160, 150);
		d.frames(10);
		assertTrue(d.message(), d.message().contains("empty"));
		tapThrough();
	}

	/** the cave's search spot (posevt_info[0] = {-1,38}) gives Holy Water once, then nothing */
	@Test
	public void searchSpotGivesItsItemOnce() {
		resume(88, 48, 256, 3, () -> {});
		walkTo(3, 1, "map 88 at 48,240");
		d.tap(160, 150);
		d.frames(30);
		assertTrue(d.message(), d.message().contains("Holy Water"));
		tapThrough();
		assertEquals(38, pd.item[0][0]);
		d.tap(160, 150);
		d.frames(30);
		assertTrue(d.message(), d.message().contains("nothing there"));
		tapThrough();
		assertEquals(0, pd.item[0][1]);
	}

	/** barrier and swamp hurt each step, poison every 4th step; a death returns the party to the king */
	@Test
	public void floorDamagePoisonAndDeathReturnToTheCastle() {
		resume(88, 32, 176, 1, () -> {
			pd.poison[0] = true;
			pd.hp[0] = 24;
			pd.gold = 101;
		});
		walk(1, 4);
		assertEquals("four barrier steps and one poison", 19, pd.hp[0]);
		walk(1, 4);
		assertEquals("four floor steps and one poison", 18, pd.hp[0]);
		walkTo(0, 8, "map 0 at 1784,1704");
		walk(0, 9);
		walk(2, 2);
		int hp = pd.hp[0];
		walk(2, 1);
		assertEquals("the swamp's first step", hp - 1, pd.hp[0]);
		for (int i = 0; i < 40 && a.mpMap.miCurrentMap == 0; i++) walk(i % 2 == 0 ? 2 : 1, 1);
		assertTrue(d.until(() -> a.mpMessage.flg, 200));
		assertEquals("map 1 at 112,48", d.position());
		assertEquals(50, pd.gold);
		assertEquals(pd.maxhp[0], pd.hp[0]);
		assertFalse(pd.poison[0]);
		tapThrough();
	}

	// ---- rules

	/** a companion dying on the floor leaves the party where it is; only the whole party's death returns it */
	@Test
	public void onlyTheWholePartysFloorDeathReturnsIt() {
		resume(0, 1752, 1848, 2, () -> {
			pd.flg[1] = true;
			pd.hp[1] = 1;
			pd.gold = 100;
		});
		walk(2, 2);
		assertEquals(0, pd.hp[1]);
		d.frames(60);
		assertEquals("map 0 at 1720,1848", d.position());
		assertEquals(100, pd.gold);
		pd.hp[0] = 1;
		walk(1, 1);
		assertTrue(d.until(() -> a.mpMessage.flg, 200));
		assertEquals("map 1 at 112,48", d.position());
		assertEquals(50, pd.gold);
	}
}
