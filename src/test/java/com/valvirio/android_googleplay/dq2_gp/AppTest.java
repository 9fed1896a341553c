package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ending and its staff roll, the app paused and resumed, the debug menu. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class AppTest {
	private GameDriver d;
	private Dq2 a;

	@After
	public void close() {
		if (d != null) d.close();
	}

	private boolean field() {
		// The field is free only when nothing is busy and the pad is shown.
		return d.until(() -> !d.busy() && d.at("pad") != null, 600);
	}

	// a new book from the menu, through the opening, to the hero facing the king
	private void newBook() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		d.tapOn("Continue Adventure"); d.frames(30);
		d.tapOn("Create Adventure Log"); d.tapOn("Adventure Log 1");
		d.tapOn("A"); d.tapOn("Done"); d.tapOn("OK"); d.tapOn("OK");
		// Taps through the opening in rounds of 10 frames, at most 80 rounds. It stops as soon as
		// nothing is busy and the pad shows.
		for (int i = 0; i < 80 && (d.busy() || d.at("pad") == null); i++) { d.tap(160, 300); d.frames(10); }
		assertEquals("map 1 at 112,48", d.position());
	}

	/** the boss's event ends in the ending, in its own BGM: its pages, the whole staff roll, THE END; a tap brings
	 *  the title back */
	@Test
	public void endingRollsToTheEndAndBackToTitle() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		// a prepared party in the cave, below the boss, strong enough to win in a few blows
		a.datafile.init();
		a.datafile.map = 88; a.datafile.x = 144; a.datafile.y = 64; a.datafile.muki = 3;
		// proc 2 with stateChanged goes straight to the field with the prepared data file, as
		// BattleTest.start does.
		a.proc = 2; a.stateChanged = true;
		assertTrue(field());
		PlayerData pd = a.mpPlayerData;
		// calcStatus(0) must follow the raw values, because attack and defence are derived from
		// them.
		pd.tikara[0] = 255; pd.minomamori[0] = 255; pd.maxhp[0] = pd.hp[0] = 255; pd.calcStatus(0);
		d.tap(160, 150);
		for (int i = 0; i < 100 && !d.scene().equals("ending"); i++) {
			if (d.at("Fight") != null) { d.tapOn("Fight"); d.tapOn("Cave Troll"); }
			else d.tap(160, 300);
			d.frames(10);
		}
		assertEquals("ending", d.scene());
		assertTrue(d.buttons().toString(), d.at("pad") == null && d.at("Debug") == null);
		assertEquals("Ending", GameData.BGM_NAME[a.sound.bgmno]);
		assertTrue(a.sound.checkBgm());

		// the back key asks to quit here too; No goes on
		d.back();
		assertNotNull(d.shownDialog());
		d.dialog(false);

		Set<String> seen = new HashSet<>();
		Ending e = a.ending;
		// The ending's last state is proc (50,10) with the mask complete. The 9000-frame cap keeps
		// the loop from running forever.
		for (int i = 0; i < 9000 && !(e.proc[0] == 50 && e.proc[1] == 10 && a.mpMask.mbMaskComp); i++) {
			d.frame();
			// The first character of each text is left out of what is compared.
			for (int t = 0; t < Ending.ENDING_TEXT; t++)
				if (e.mbDrawText[t]) seen.add(new String(e.mpStr[t], 1, e.mpStr[t].length - 1));
		}
		assertTrue(e.mbDraw3D[0]);				// the_end.png is shown
		for (String s : new String[]{"to the world.", "comes to an end.", "for playing!", "Producer", "Staff Member 347",
				"THE END"})
			assertTrue(s + " not shown", seen.contains(s));

		d.tap(160, 240);
		// The title comes back in stages. The loop below taps on until its menu is reached.
		assertTrue(d.until(() -> d.scene().startsWith("title"), 200));
		assertFalse(a.event.flg);
		for (int i = 0; i < 6 && !d.scene().equals("title:menu"); i++) { d.frames(20); d.tap(160, 300); }
		assertTrue(d.until(() -> d.at("Continue Adventure") != null, 600));
	}

	/** paused between two tiles, the game stands still, writes the suspend save, and walks on when resumed */
	@Test
	public void pausedMidWalkResumesWhereItWas() {
		newBook();
		int bgm = a.sound.bgmno;
		float[] p = d.at("pad");
		d.drag(p[0], p[1], p[0], p[1] + 40);
		assertTrue(a.mpMap.mbMove);
		String mid = d.position();
		assertNotEquals("map 1 at 112,48", mid);
		// Slot 3 is the suspend save. It is still empty before the pause.
		assertEquals(0, a.datafile.checkfile(3));

		// The save is written on pause, before stop.
		d.controller.pause().stop();				// the Home key
		assertEquals(1, a.datafile.checkfile(3));
		d.frames(20);
		assertEquals(mid, d.position());
		d.controller.restart().resume();			// back to the app
		d.frames(20);
		// The interrupted step finishes one tile on: 48 + 16 = 64.
		assertEquals("map 1 at 112,64", d.position());
		assertTrue(a.sound.bgmno == bgm && a.sound.checkBgm());
		// the suspend save holds the tile the step ends on
		assertEquals("1 112,64", a.datafile.map + " " + a.datafile.x + "," + a.datafile.y);
	}

	/** the Debug button opens the menu; its taps do not reach the field; a warp to the town and a test battle */
	@Test
	public void debugMenuWarpsAndStartsTestBattle() {
		newBook();
		d.tapOn("Debug");
		assertTrue(a.mpDebug.flg);
		assertNull(d.at("pad"));
		d.tapOn("Back");						// closed again in front of the king: he is not spoken to
		assertFalse(a.mpDebug.flg);
		assertTrue(field());
		// An empty message shows that the Back tap did not talk to the king.
		assertEquals("", d.message());

		// Warp (first row): → goes 15 maps on, ↑ one back: map 13, the town, at its entrance
		d.tapOn("Debug");
		d.tapOn("OK"); d.tapOn("\u2192"); d.tapOn("\u2191"); d.tapOn("\u2191");
		d.tapOn("OK");
		assertTrue(field());
		assertEquals("map 13 at 144,288", d.position());

		// Battle test (third row): monsters of group 0 (slimes), run away, back on the field
		d.tapOn("Debug");
		d.tapOn("\u2193"); d.tapOn("\u2193"); d.tapOn("OK"); d.tapOn("OK");
		assertTrue(a.battle.flg);
		for (int i = 0; i < 100 && a.battle.flg; i++) {
			if (d.at("Run") != null) d.tapOn("Run");
			else d.tap(160, 300);
		}
		assertFalse(a.battle.flg);
		assertTrue(field());
		assertEquals("map 13 at 144,288", d.position());
	}
}
