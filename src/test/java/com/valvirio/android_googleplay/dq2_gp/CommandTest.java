package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The command menu, the world map, the pad layout; the item and equipment rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class CommandTest {
	private GameDriver d;
	private Dq2 a;

	@After
	public void end() {
		if (d != null) d.close();
	}

	// a prepared book 1: Hero (HP 5; herb, copper sword, leather armour worn) and Moon (Heal, HP 10)
	private void prepareBook() {
		a.datafile.init();
		PlayerData p = a.playerdata;
		p.nameStr[0] = "Hero";
		p.nameStr[2] = "Moon";
		p.flg[2] = true;
		p.hp[0] = 5;
		p.hp[2] = 10;
		// 0x100 | 18 is the leather armour, worn. 36 is the herb, 3 the copper sword.
		p.item[0][0] = 0x100 | 18;
		p.item[0][1] = 36;
		p.item[0][2] = 3;
		a.gamedata.eventflg[138] = true;		// the castle's step trigger is done
		a.datafile.fileno = 0;
		a.datafile.save();
	}

	// Continue, Hero's book, taps through the greeting until the field is free
	private void continueBook() {
		tapOn("Continue Adventure");
		assertTrue(d.until(() -> a.title.openwin.proc[0] == 200, 100));
		tapAt(d.where("Hero"));
		assertTrue(d.until(() -> d.scene().equals("field"), 200));
		// Taps until nothing is busy and buttons show.
		for (int i = 0; i < 20 && (d.busy() || d.buttons().isEmpty()); i++) {
			d.tap(160, 300);
			d.frames(10);
		}
		assertFalse(d.report(), d.busy());
	}

	// taps the visible button whose label starts with s
	private void tapOn(String s) {
		// Prefix match: "Copper Sword" does not match "E Copper Sword".
		d.until(() -> d.buttons().toString().contains("\"" + s), 60);
		for (String b : d.buttons())
			if (b.startsWith("\"" + s)) {
				tapAt(b.substring(b.indexOf('@') + 1));
				return;
			}
		fail("no button " + s + " in " + d.buttons());
	}

	private void tapAt(String xy) {
		String[] p = xy.split(",");
		d.tap(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
		d.frames(5);
	}

	private void tapView(SLView v) {
		SLVec2 q = v.getDrawPos(), z = v.getSize(), k = v.getDrawScale();
		// Taps the view's centre: position + size × scale / 2. A view at 10, 40 wide, at scale 2
		// is tapped at 50.
		tapAt((q.x + z.x * k.x / 2) + "," + (q.y + z.y * k.y / 2));
	}

	// the visible text view whose text ends with s
	private static SLView find(SLView v, String s) {
		if (!v.isVisible()) return null;
		// An invisible view hides its whole subtree. The search is depth-first and the first match
		// wins.
		if (v instanceof SLTextView && ((SLTextView) v).getLength() > 0 && ((SLTextView) v).getText().endsWith(s)) return v;
		for (SLView c : v.getChildList()) {
			SLView f = find(c, s);
			if (f != null) return f;
		}
		return null;
	}

	private boolean shown(String s) {
		return d.buttons().toString().contains("\"" + s);
	}

	/** the command icon; an herb raises HP, a sword raises attack, Heal is cast, the status shows the armour's
	 *  defence, the message speed changes */
	@Test
	public void commandMenuUsesHerbEquipsSwordCastsHealAndSetsSpeed() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		prepareBook();
		continueBook();
		PlayerData p = a.playerdata;
		tapView(a.mpUIView);
		assertTrue(a.mpCommand.flg);
		tapOn("Items");
		tapOn("Hero");
		tapOn("Medical Herb");
		tapOn("Use");
		tapOn("Hero");
		assertTrue(d.message(), d.until(() -> d.message().startsWith("Hero used the Medical Herb."), 30));
		// The herb raised HP from 5 by at least 20.
		assertTrue(p.hp[0] >= 25);
		assertFalse(p.checkItem(0, 36));
		d.tap(160, 300);
		tapOn("Copper Sword");
		tapOn("Equip");
		// The copper sword adds 10 to attack. The stick in equipmentRules adds 2.
		assertEquals(p.tikara[0] + 10, p.kougeki[0]);
		assertTrue(shown("E Copper Sword"));
		d.back();
		d.back();
		tapOn("Spells");
		tapOn("Moon");
		tapOn("Heal");
		tapOn("Moon");
		assertTrue(d.until(() -> d.message().startsWith("Moon casts Heal!"), 30));
		assertTrue(p.hp[2] >= 20);
		assertEquals(25, p.mp[2]);
		d.tap(160, 300);
		d.back();
		d.back();
		tapOn("Status");
		tapOn("Hero");
		assertNotNull(d.report(), d.where("Defence " + p.syubi[0]));	// with the leather armour
		assertNotNull(d.where("Attack " + p.kougeki[0]));
		d.back();
		d.back();
		tapOn("Settings");
		tapOn("Message speed 5");
		assertEquals(5, a.gamedata.disp_speed);
		assertTrue(shown("Message speed 6"));
		d.back();
		d.back();
		assertFalse(a.mpCommand.flg);
		assertTrue(shown("pad"));
	}

	// drags on the pad towards (dx,dy), a step each, until cond holds
	private void walk(int dx, int dy, BooleanSupplier cond) {
		for (int i = 0; i < 30 && !cond.getAsBoolean(); i++) {
			d.drag(80, 370, 80 + dx, 370 + dy);
			d.until(() -> !a.mpMap.mbMove, 30);
		}
	}

	/** out of the castle onto the world; the map icon shows the map with the party's marker, back closes it */
	@Test
	public void worldMapFromTheMapIcon() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		prepareBook();
		continueBook();
		// Tile 17 down, then tile 16 across, in 16-pixel tiles.
		walk(0, 40, () -> a.mpChara.miMapPosY == 17 * 16);
		walk(40, 0, () -> a.mpChara.miMapPosX == 16 * 16);
		// Stops as soon as the map change starts.
		walk(0, 40, () -> a.mpMap.mbChanging || a.mpMap.miCurrentMap == 0);
		assertTrue(d.report(), d.until(() -> a.mpMap.miCurrentMap == 0 && !d.busy() && !d.buttons().isEmpty(), 200));
		tapView(a.mpMapUi.getCtrlView());
		Command c = a.mpCommand;
		assertTrue(c.flg);
		assertEquals(Command.CMD_MAP, c.cmdno);
		assertTrue(c.mpMapImageUi.isVisible() && c.mpMapImageUi.hasParent());
		assertEquals(2.0f, c.mpMapImageUi.getScale().x, 0);
		// The marker sits 40 plus the party's tile x across. Tile 16 gives 56.
		assertEquals(40 + a.mpChara.miMapPosX / 16, c.mpMapWingUi.getPos().x, 0.5f);
		d.back();
		assertFalse(c.flg);
		assertNull(c.mpMapImageUi);
		assertTrue(shown("pad"));
	}

	private String pad() {
		for (String b : d.buttons()) if (b.startsWith("\"pad\"")) return b;
		return null;
	}

	/** the arrow under the command icon moves the pad through its 4 places; the place is kept in the book */
	@Test
	public void padLayoutCyclesAndIsKeptInTheBook() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		prepareBook();
		continueBook();
		String[] places = new String[4];
		for (int i = 1; i <= 4; i++) {
			tapView(a.mpUiChange.getCtrlView());
			// key_pos cycles 1, 2, 3, 0, and places is indexed by it.
			assertEquals(i % 4, a.gamedata.key_pos);
			places[i % 4] = pad();
		}
		assertEquals("\"pad\"@80,370", places[0]);
		assertEquals("\"pad\"@160,370", places[1]);
		assertEquals("\"pad\"@240,370", places[2]);
		// Two more taps go from place 0 to place 2. That is the place saved with the book.
		tapView(a.mpUiChange.getCtrlView());
		tapView(a.mpUiChange.getCtrlView());
		d.tap(160, 240);							// the king: save in book 1
		d.frames(30);
		tapOn("Yes");
		d.frames(20);
		tapView(find(a.mpCKeyView.getRootView(), "Hero"));
		for (int i = 0; i < 30 && d.busy(); i++) d.tap(160, 300);
		d.close();

		d = GameDriver.toMenu();
		a = GameDriver.app();
		continueBook();
		assertEquals(2, a.gamedata.key_pos);
		assertEquals(places[2], pad());
	}

	/** PlayerData: slots by type bits, who may equip, a cursed item holds its slot, a bag of 10 */
	@Test
	public void equipmentRules() {
		PlayerData p = new PlayerData();
		p.item[0] = new int[] {3, 18, 28, 1, 0, 0, 0, 0, 0, 0};	// copper sword, leather armour, shield, stick
		p.equipSoubiItem(0, 0);
		p.equipSoubiItem(0, 1);
		p.equipSoubiItem(0, 2);
		p.equipSoubiItem(0, 3);									// the stick replaces the sword only
		assertTrue(p.checkSoubiItem(0, 1) && p.checkSoubiItem(0, 18) && p.checkSoubiItem(0, 28));
		assertFalse(p.checkSoubiItem(0, 3));
		assertEquals(p.tikara[0] + 2, p.kougeki[0]);
		// The leather armour adds 6 and the shield adds 4.
		assertEquals(p.minomamori[0] + 6 + 4, p.syubi[0]);
		assertTrue(p.checkEquipSoubiItem(1, 3));				// the copper sword: members 0 and 1
		assertFalse(p.checkEquipSoubiItem(2, 3));
		assertTrue(p.checkEquipSoubiItem(2, 1));
		// itemtbl is static and shared, so the curse bit is taken off in finally for the other
		// tests.
		GameData.itemtbl[19].type |= 0x20;						// chain mail cursed for this test
		try {
			p.addItem(0, 19);
			int mail = slot(p, 19);
			p.equipSoubiItem(0, mail);
			assertTrue(p.noroi[0]);
			assertFalse(p.checkSoubiItem(0, 18));
			// The cursed mail is returned for the armour slot. The weapon slot gets 0.
			assertEquals(19, p.getNoroiSoubiItem2(0, 18));		// blocks the armour slot
			assertEquals(0, p.getNoroiSoubiItem2(0, 3));
		} finally {
			GameData.itemtbl[19].type &= ~0x20;
		}
		// Five items are already in the bag, so five herbs fill it to 10.
		for (int i = 0; i < 5; i++) assertTrue(p.addItem(0, 36));
		assertFalse(p.checkAddItem(0));
		assertFalse(p.addItem(0, 37));
		assertEquals(-1, slot(p, 37));
	}

	private static int slot(PlayerData p, int item) {
		// The mask strips the worn bit 0x100.
		for (int i = 0; i < 10; i++) if ((p.item[0][i] & 0xff) == item) return i;
		return -1;
	}

	/** Window.useItemField in the castle (indoors); the menu's messages for its results; cursed armour greyed */
	@Test
	public void useItemFieldResults() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		prepareBook();
		continueBook();
		PlayerData p = a.playerdata;
		Command c = a.mpCommand;
		int[] win = new int[3];
		p.item[0] = new int[] {36, 37, 39, 41, 49, 0, 0, 0, 0, 0};
		p.hp[2] = p.maxhp[2];
		// The three result values are pinned here for each case.
		Window.useItemField(0, 2, 0, win, a.mpMessage, a);		// herb on full HP: nothing, kept
		assertArrayEquals(new int[] {1, 33, -1}, win);
		p.hp[2] = 0;
		Window.useItemField(0, 2, 0, win, a.mpMessage, a);		// nor on the fallen
		assertArrayEquals(new int[] {1, 33, -1}, win);
		assertEquals(0, p.hp[2]);
		p.poison[2] = true;
		p.hp[2] = 3;
		Window.useItemField(0, 2, slot(p, 37), win, a.mpMessage, a);	// antidote
		assertArrayEquals(new int[] {1, 37, -1}, win);
		assertFalse(p.poison[2]);
		assertEquals(-1, slot(p, 37));
		Window.useItemField(0, 0, slot(p, 39), win, a.mpMessage, a);	// wing indoors: kept
		assertArrayEquals(new int[] {3, 52, -1}, win);
		assertTrue(p.checkItem(0, 39));
		Window.useItemField(0, 0, slot(p, 41), win, a.mpMessage, a);	// lottery ticket: a hint
		assertArrayEquals(new int[] {6, 39, -1}, win);
		Window.useItemField(0, 0, slot(p, 49), win, a.mpMessage, a);	// key, no door in front
		assertEquals(16, win[0]);
		// the menu shows their messages (short ones too: the tap that chose must not close them)
		tapView(a.mpUIView);
		tapOn("Items");
		tapOn("Hero");
		tapOn("Chimaera Wing");
		tapOn("Use");
		assertTrue(d.message(), d.until(() -> d.message().equals("The wing cannot be used here."), 30));
		d.tap(160, 300);
		tapOn("Silver Key");
		tapOn("Use");
		assertTrue(d.message(), d.until(() -> d.message().endsWith("But nothing happened."), 30));
		GameData.itemtbl[19].type |= 0x20;						// cursed chain mail worn: no Unequip, no other armour
		try {
			p.item[0] = new int[] {0x100 | 19, 18, 0, 0, 0, 0, 0, 0, 0, 0};
			// With either id[2], the cursed mail greys entry 1. When the mail is not worn (19
			// without 0x100), entry 1 is not greyed.
			c.id[0] = 2;
			c.id[2] = 0;
			c.build();
			assertTrue(c.mGray[1]);
			c.id[2] = 1;
			c.build();
			assertTrue(c.mGray[1]);
			p.item[0][0] = 19;
			c.build();
			assertFalse(c.mGray[1]);
		} finally {
			GameData.itemtbl[19].type &= ~0x20;
		}
	}
}
