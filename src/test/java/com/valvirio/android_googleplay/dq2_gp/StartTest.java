package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvirio.android_googleplay.lib.SLGameView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game from its launcher activity to the adventure-book menu, the licence view and quitting. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class StartTest {
	private GameDriver d;

	@Before
	public void start() {
		d = new GameDriver();
	}

	@After
	public void end() {
		d.close();
	}

	private void toMenu() {
		// Waits up to 1200 frames for the title menu with its buttons in place, then runs 30 more
		// frames before anything taps it.
		assertTrue(d.until(() -> d.scene().equals("title:menu") && !d.buttons().isEmpty(), 1200));
		d.frames(30);
	}

	/** logo, credits, title with BGM 1, the menu, and back to the credits when BGM 1 ends */
	@Test
	public void startShowsLogoCreditsTitleAndMenu() {
		assertTrue(d.until(() -> d.scene().equals("title:logo"), 10));
		assertTrue(d.until(() -> d.scene().equals("title:credits"), 300));
		assertTrue(d.until(() -> d.scene().equals("title:title"), 600));
		// BGM 1 must already be playing within 2 frames of the title appearing.
		assertTrue(d.until(() -> APP.sound().bgmno == 1 && APP.sound().checkBgm(), 2));
		toMenu();
		assertTrue(d.buttons().toString(), d.buttons().get(0).startsWith("\"Continue Adventure\""));
		// BGM 1 plays once: when it ends the title goes back to the credits
		assertTrue(d.until(() -> d.scene().equals("title:credits"), 2000));
	}

	/** the licence button opens the licence text, its bar scrolls it, Close returns to the menu */
	@Test
	public void licenceViewOpensScrollsAndCloses() {
		toMenu();
		d.tap(80, 395);
		assertEquals("title:licence", d.scene());
		String top = d.where("Android Support Library");
		assertNotNull(top);
		// Dragging the bar at x 302 down 200 must move the text, so the same line is found
		// somewhere else.
		d.drag(302, 50, 302, 250);
		assertNotEquals(top, d.where("Android Support Library"));
		d.tap(160, 448);
		assertEquals("title:menu", d.scene());
	}

	/** back in the menu asks to quit; No keeps playing, Yes ends the activity */
	@Test
	public void backKeyAsksToQuit() throws Exception {
		toMenu();
		d.back();
		assertNotNull(d.shownDialog());
		// No must leave the game running: after a few frames it is still in the title menu.
		d.dialog(false);
		d.frames(5);
		assertEquals("title:menu", d.scene());
		d.back();
		d.dialog(true);
		assertTrue(d.ended());
		// the game view's thread ends with it
		Field f = SLGameView.class.getDeclaredField("mThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(d.loop);
		t.join(2000);
		assertFalse(t.isAlive());
	}
}
