/*
 * Tests for the save slots, run under Robolectric through GameDriver. One group plays through the
 * title menu: start() reaches the menu, toBookList() opens the book list, newBook() creates a book
 * and toField() waits for the field. Buttons are found in GameDriver's button list, whose entries
 * read "\"label\"@x,y", and tapped at those coordinates. The other group builds game state
 * directly and saves it with write(). It then loads the slot back and compares the result with the
 * text from book() or people().
 */
package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Adventure books made, continued, deleted and a suspended adventure resumed; the save file's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class BooksTest {
	/**
	 * newBook types these eight letters and then a Z, and expects only NAME to remain, so changing
	 * its length changes what that test checks.
	 */
	private static final String NAME = "ABCDEFGH";
	private GameDriver d;

	@After
	public void end() {
		// Each test sets d through start() or new GameDriver() before anything else; tests that
		// restart close d themselves, and start() replaces it.
		d.close();
	}

	/**
	 * GameDriver.app() is fetched on every call and never kept in a field, so code that runs after
	 * a close and start() sees the instance GameDriver.app() returns then.
	 */
	private static Dq2 app() {
		return GameDriver.app();
	}

	// taps the n-th visible button showing label (no frames after: a test compares the field's first frame)
	private void tapOn(String label, int n) {
		// The closing quote in the prefix stops "Adventure Log 1" from matching "Adventure Log
		// 10". The post-decrement counts the matches: with n = 1 the first match only brings n to
		// 0, and the second match is tapped.
		for (String b : d.buttons())
			if (b.startsWith("\"" + label + "\"@") && n-- == 0) {
				// Coordinates are the text after '@', so "\"OK\"@160,300" taps at (160, 300).
				String[] xy = b.substring(b.indexOf('@') + 1).split(",");
				d.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				return;
			}
		// Reached only when fewer than n + 1 buttons carry the label.
		fail("no button " + label + " in " + d.buttons());
	}

	private void tapOn(String label) {
		tapOn(label, 0);
	}

	/**
	 * Takes the "x,y" text that d.where returns.
	 */
	private void tapAt(String xy) {
		String[] p = xy.split(",");
		d.tap(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
	}

	/** a new start of the activity, skipped through to the adventure-book menu */
	private void start() {
		d = GameDriver.toMenu();
		assertTrue(d.buttons().toString(), d.buttons().get(0).startsWith("\"Continue Adventure\""));
	}

	private void toBookList() {
		tapOn("Continue Adventure");
		// The open window's proc[0] at 200 is treated as the book list being shown; bookDeleted
		// waits for the same value.
		assertTrue(d.until(() -> app().title.openwin.proc[0] == 200, 100));
	}

	// taps through messages, prologue pages and yes/no questions (answering yes) until the field is free
	private void playOn() {
		// Each round taps Yes if it is offered, else taps low on the screen, then runs 5 frames;
		// after 120 rounds the assertion fails if the game is still busy.
		for (int i = 0; i < 120 && d.busy(); i++) {
			if (d.buttons().toString().contains("\"Yes\"")) tapOn("Yes");
			else d.tap(160, 300);
			d.frames(5);
		}
		assertFalse(d.busy());
	}

	/** by the menu up to the field: create, slot 1, the name typed, message speed 3, BGM volume 1, OK */
	private void newBook() {
		toBookList();
		tapOn("Create Adventure Log");
		tapOn("Adventure Log 1");
		tapOn("Done");								// an empty name is ignored
		// Done is still shown, which proves the empty name left the name entry open.
		assertNotNull(d.where("Done"));
		for (char c : (NAME + "Z").toCharArray()) tapOn("" + c);
		assertEquals(NAME, app().title.openwin.mpNameInput.getName(false));	// 8 characters in English
		tapOn("Done");
		// The third speed button is tapped; newBookFromMenuWithTypedName then expects disp_speed
		// 2, and the first volume button leaves sound_volume at 0.
		tapOn("3");
		tapOn("OK");
		tapOn("1", 0);
		assertEquals(0, app().gamedata.sound_volume);	// applied at once
		tapOn("OK");
		toField();
	}

	// the field's first frame runs GameMain.load()
	private void toField() {
		assertTrue(d.until(() -> d.scene().equals("field"), 200));
		// One extra frame after the scene turns to field, so that the load has run before
		// positions are compared.
		d.frame();
	}

	private String people() {
		Dq2 a = app();
		// Holds the party position and direction, then x, y, muki and mode for each person;
		// suspendedAdventureResumed compares this text before and after a restart.
		StringBuilder s = new StringBuilder(d.position() + " facing " + a.mpChara.miDir);
		// Only the first puppet_cnt entries of mpPuppet belong to the current map.
		for (int i = 0; i < a.gamedata.map[a.mpMap.miCurrentMap].puppet_cnt; i++) {
			Puppet p = a.mpPuppet[i];
			s.append(" / ").append(p.x).append(',').append(p.y).append(',').append(p.muki).append(',').append(p.mode);
		}
		return s.toString();
	}

	@Test
	public void newBookFromMenuWithTypedName() {
		start();
		newBook();
		Dq2 a = app();
		PlayerData p = a.playerdata;
		assertEquals("map 0 at 1592,1976", d.position());
		assertEquals(NAME, p.nameStr[0]);
		// The two companions' names must come from text entries 58 to 65 and 66 to 73.
		assertTrue(p.nameStr[1], Arrays.asList(texts(58)).contains(p.nameStr[1]));
		assertTrue(p.nameStr[2], Arrays.asList(texts(66)).contains(p.nameStr[2]));
		assertEquals(2, a.gamedata.disp_speed);
		assertEquals(0, a.gamedata.sound_volume);
		assertEquals("[274, 0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(p.item[0]));
		// the book is saved at once
		assertEquals(1, a.datafile.checkfile(0));
		assertEquals(NAME, a.datafile.getNameString(0, 0));
		// the opening: flag 1 (encounters) and the prologue pages
		assertTrue(d.until(() -> a.shopwin.flg, 10));
		// Only the top four bits of shopno are compared.
		assertEquals(0x8000, a.shopwin.shopno & 0xf000);
		assertTrue(a.gamedata.eventflg[1]);
		playOn();
		assertFalse(a.gamedata.eventflg[136]);
	}

	private static String[] texts(int first) {
		// Eight consecutive text entries starting at first; texts(58) gives entries 58 to 65.
		String[] s = new String[8];
		for (int i = 0; i < 8; i++) s[i] = app().gamedata.getTextEx(first + i);
		return s;
	}

	@Test
	public void bookContinuedAfterRestart() {
		start();
		newBook();
		playOn();
		d.tap(160, 240);							// talk to the king and save in book 1
		d.frames(30);
		tapOn("Yes");
		d.frames(20);
		d.tap(160, 110);							// book 1 in the save list
		playOn();
		d.close();

		start();
		toBookList();
		assertNotNull(d.where(NAME));
		assertNotNull(d.where("Lv 1"));
		tapAt(d.where(NAME));
		assertTrue(d.until(() -> d.message().contains("Welcome back, " + NAME), 150));
		// A return_point row holds the map in [0], x in [1] and y in [2], and the party must stand
		// there after loading.
		int[] r = GameData.return_point[app().playerdata.return_id];
		assertEquals("map " + r[0] + " at " + r[1] + "," + r[2], d.position());
		assertEquals(NAME, app().playerdata.nameStr[0]);
	}

	@Test
	public void bookDeleted() {
		start();
		newBook();
		d.close();

		start();
		toBookList();
		tapOn("Delete Adventure Log");
		tapAt(d.where(NAME));
		assertTrue(d.until(() -> d.buttons().toString().contains("\"Yes\""), 30));
		tapOn("Yes");
		assertTrue(d.until(() -> d.message().contains("deleted"), 60));
		for (int i = 0; i < 10 && app().title.openwin.proc[0] != 200; i++) d.tap(160, 300);
		assertEquals(200, app().title.openwin.proc[0]);
		assertNull(d.where(NAME));
		assertNotNull(d.where("Adventure Log 1"));
		assertEquals(0, app().datafile.checkfile(0));
		// a new book in its place: the king's first words stand alone, the menu's message is gone
		d.tapOn("Create Adventure Log");
		d.tapOn("Adventure Log 1");
		d.tapOn("A");
		d.tapOn("Done");
		d.tapOn("OK");
		d.tapOn("OK");
		assertTrue(d.until(() -> d.message().contains("my son!"), 2000));
		assertTrue(d.message(), d.message().startsWith("*: A, my son!"));
	}

	@Test
	public void suspendedAdventureResumed() {
		start();
		newBook();
		playOn();
		// Each drag moves 40 pixels downward from (80, 370), one step per drag.
		for (int i = 0; i < 2; i++) d.drag(80, 370, 80, 410);	// two steps down
		d.frames(30);
		String before = people();
		assertEquals(0, app().datafile.checkfile(3));
		d.controller.pause();						// the app is paused on the field
		// The pause alone writes slot 3, which was empty just before.
		assertEquals(1, app().datafile.checkfile(3));
		d.controller.stop().destroy();

		start();
		tapOn("Resume Adventure");
		toField();
		assertEquals(before, people());
		assertEquals(NAME, app().playerdata.nameStr[0]);
	}

	// ---- the save file's rules (states reached by short cuts)

	// every field a book keeps, as text
	private static String book() {
		// Every field a book keeps, in one string, so a failed assertEquals shows which field
		// differs.
		Dq2 a = app();
		PlayerData p = a.playerdata;
		GameData g = a.gamedata;
		DataFile f = a.datafile;
		StringBuilder s = new StringBuilder();
		s.append(g.disp_speed).append(' ').append(g.sound_volume).append(' ').append(g.se_volume).append(' ')
				.append(g.key_pos).append(' ').append(g.key_scale).append(' ').append(g.fileno).append(" at ")
				.append(f.map).append(',').append(f.x).append(',').append(f.y).append(',').append(f.muki).append('\n');
		for (int i = 0; i < 3; i++)
			s.append(p.nameStr[i]).append(' ').append(p.name[i]).append(' ').append(p.level[i]).append(' ').append(p.hp[i])
					.append(' ').append(p.mp[i]).append(' ').append(p.exp[i]).append(' ').append(p.tikara[i]).append(' ')
					.append(p.subayasa[i]).append(' ').append(p.minomamori[i]).append(' ').append(p.maxhp[i]).append(' ')
					.append(p.maxmp[i]).append(' ').append(p.flg[i]).append(p.noroi[i]).append(p.poison[i])
					.append(Arrays.toString(p.item[i])).append('\n');
		s.append(p.gold).append(' ').append(p.azuke_gold).append(Arrays.toString(p.azuke_item)).append(' ')
				.append(p.relemit_id).append(' ').append(p.toheros_cnt).append(' ').append(p.seisui_cnt).append(' ')
				.append(p.toramana_cnt).append(' ').append(p.return_id).append(" ship ").append(p.ship_x).append(',')
				.append(p.ship_y).append(',').append(p.ship_muki).append(',').append(p.ship_flg).append(',').append(p.ship_map)
				.append('\n').append(Arrays.toString(g.eventflg)).append(Arrays.toString(g.boxflg))
				.append(Arrays.toString(g.posevtflg)).append(Arrays.toString(g.doorflg));
		return s.toString();
	}

	/**
	 * save() reads the live name, map and pixel position, so these are set first; fileno picks the
	 * slot.
	 */
	private static void write(int slot, String name, int map, int x, int y) {
		Dq2 a = app();
		a.playerdata.nameStr[0] = name;
		a.mpMap.miCurrentMap = map;
		a.mpChara.miMapPosX = x;
		a.mpChara.miMapPosY = y;
		a.datafile.fileno = slot;
		a.datafile.save();
	}

	@Test
	public void bookWrittenAndReadBackFieldByField() {
		d = new GameDriver();
		Dq2 a = app();
		PlayerData p = a.playerdata;
		GameData g = a.gamedata;
		// Every value differs from a new game's, so a field that is not restored shows up in the
		// comparison.
		g.disp_speed = 7; g.sound_volume = 4; g.se_volume = 3; g.key_pos = 3; g.key_scale = 2;
		a.mpChara.miDir = 2;
		for (int i = 0; i < 3; i++) {
			p.name[i] = p.name2[i] = "NAME" + i;
			p.level[i] = 40 + i; p.hp[i] = 300 + i; p.mp[i] = 200 + i; p.exp[i] = 1000000 + i;
			p.tikara[i] = 150 + i; p.subayasa[i] = 120 + i; p.minomamori[i] = 100 + i; p.maxhp[i] = 310 + i; p.maxmp[i] = 210 + i;
			p.flg[i] = i != 1; p.noroi[i] = i == 1; p.poison[i] = i == 2;
			p.item[i] = new int[] {0x103 + i, 0x112, 36, 49, 0, 0, 0, 0, 0, 66};
		}
		p.nameStr[1] = p.name[1]; p.nameStr[2] = p.name[2];
		p.gold = 65000; p.azuke_gold = 999;
		p.azuke_item[36] = 99; p.azuke_item[43] = 1; p.azuke_item[24] = 1; p.azuke_item[66] = 5;
		p.relemit_id = 16; p.toheros_cnt = 0; p.seisui_cnt = 128; p.toramana_cnt = 2; p.return_id = 7;
		p.ship_x = 1600; p.ship_y = 2016; p.ship_muki = 2; p.ship_flg = true; p.ship_map = 18;
		g.eventflg[0] = g.eventflg[139] = g.eventflg[255] = true;
		g.boxflg[63] = g.posevtflg[31] = g.doorflg[0] = true;
		// The file is written with 200, but the expected text is taken with 127, so the load must
		// produce 127 for the test to pass.
		p.azuke_item[37] = 200;						// more than a signed byte holds
		write(1, "NAME0", 13, 144, 288);
		// book() reads the datafile's own position fields, so they are set to match the written
		// ones.
		a.datafile.map = 13; a.datafile.x = 144; a.datafile.y = 288; a.datafile.muki = 2;
		g.fileno = 1;
		p.azuke_item[37] = 127;						// read back as 127
		String saved = book();

		a.datafile.init();							// everything else back to a new game's values
		// Names, flags and the key settings are also cleared by hand, so only load() can bring
		// them back.
		for (int i = 0; i < 3; i++) { p.nameStr[i] = p.name[i] = ""; p.flg[i] = false; }
		g.key_pos = g.key_scale = 0;
		a.datafile.fileno = 1;
		a.datafile.load();
		assertEquals(saved, book());
		// what the book list shows
		assertEquals("NAME0", a.datafile.getNameString(1, 0));
		assertEquals(40, a.datafile.getlevel(1));
	}

	@Test
	public void slotsAreKeptApart() {
		d = new GameDriver();
		Dq2 a = app();
		DataFile f = a.datafile;
		write(0, "ANNA", 1, 112, 48);
		write(1, "BOB", 1, 112, 48);
		write(4, "CARL", 1, 112, 48);
		f.kill(1);
		// Slots 0 and 4 exist, 1 was deleted and 2 was never written, which gives "1 0 0 1".
		assertEquals("1 0 0 1", f.checkfile(0) + " " + f.checkfile(1) + " " + f.checkfile(2) + " " + f.checkfile(4));
		assertEquals("ANNA", f.getNameString(0, 0));

		// the suspend save (slot 3) keeps the people of the map with the most of them, without touching slot 4,
		// and the party's half-tile world position exactly
		int m = 0;
		for (int i = 0; i < a.gamedata.map.length; i++)
			if (a.gamedata.map[i].puppet_cnt > a.gamedata.map[m].puppet_cnt) m = i;
		int n = a.gamedata.map[m].puppet_cnt;
		for (int i = 0; i < n; i++) {
			Puppet p = a.mpPuppet[i];
			// A distinct value for each person: i = 2 gives 40,360,2,2.
			p.x = 20 * i; p.y = 400 - 20 * i; p.muki = i & 3; p.mode = i;
		}
		write(3, "DAN", m, 1592, 1976);
		// Set to -1 so that only load2 can restore the values that are checked.
		for (int i = 0; i < n; i++) a.mpPuppet[i].x = a.mpPuppet[i].y = a.mpPuppet[i].mode = -1;
		f.fileno = 3;
		f.load();
		f.load2();
		assertEquals(m + " at 1592,1976", f.map + " at " + f.x + "," + f.y);
		for (int i = 0; i < n; i++) {
			Puppet p = a.mpPuppet[i];
			assertEquals("person " + i, 20 * i + "," + (400 - 20 * i) + "," + (i & 3) + "," + i, p.x + "," + p.y + "," + p.muki + "," + p.mode);
		}
		// Writing slot 3 left slot 4 as it was.
		assertEquals("CARL", f.getNameString(4, 0));
		assertEquals(1, f.checkfile(4));
	}

	@Test
	public void creatingOverABookAsksFirst() {
		d = new GameDriver();
		write(0, "ANNA", 1, 112, 48);
		// Closed and restarted so that the menu reads slot 0 as already written.
		d.close();

		start();
		toBookList();
		tapOn("Create Adventure Log");
		tapAt(d.where("ANNA"));
		assertTrue(d.until(() -> d.buttons().toString().contains("\"No\""), 30));
		tapOn("No");
		d.tap(160, 300);							// the question closes: the list again, the book kept
		// proc[1] back at 0 is taken as the list being shown again, and the missing Done shows the
		// name entry was not opened.
		assertTrue(d.until(() -> app().title.openwin.proc[1] == 0, 30));
		assertNull(d.where("Done"));
		tapAt(d.where("ANNA"));
		assertTrue(d.until(() -> d.buttons().toString().contains("\"Yes\""), 30));
		tapOn("Yes");
		d.tap(160, 300);							// the name entry
		assertTrue(d.until(() -> d.where("Done") != null, 30));
		// Saying Yes only opens the name entry, and slot 0 still holds its book.
		assertEquals(1, app().datafile.checkfile(0));
	}
}
