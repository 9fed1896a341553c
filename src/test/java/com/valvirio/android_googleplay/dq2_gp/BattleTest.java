package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Random battles, the cave boss's event battle, resume from the autosave, and the battle rules. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class BattleTest {
	/**
	 * These values match the rows of the pad vectors in step() and the muki passed to start().
	 */
	private static final int DOWN = 0, RIGHT = 1, LEFT = 2, UP = 3;
	private GameDriver d;
	private Dq2 a;
	private final StringBuilder seen = new StringBuilder();	// every message the player was shown
	private String last = "";

	@After
	public void close() {
		if (d != null) d.close();
	}

	// a prepared position: a new party placed at (x,y) of map m, flag 1 (encounters) as given
	private void start(int m, int x, int y, int dir, boolean encounters) {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		a.datafile.init();
		a.datafile.map = m; a.datafile.x = x; a.datafile.y = y; a.datafile.muki = dir;
		a.mpData.eventflg[1] = encounters;
		a.proc = 2; a.stateChanged = true;
		assertTrue(d.until(() -> d.at("pad") != null && !d.busy(), 600));
	}

	// n frames, noting the messages shown
	private void look(int n) {
		for (int i = 0; i < n; i++) {
			d.frame();
			String m = d.message();
			if (m.isEmpty() || m.equals(last)) continue;
			// A message grows as it is typed out. A line that extends the last one replaces it,
			// together with the last one's newline, so "Hel" then "Hello" leaves only "Hello".
			if (!last.isEmpty() && m.startsWith(last)) seen.setLength(seen.length() - last.length() - 1);
			seen.append(m).append('\n');
			last = m;
		}
	}

	private boolean lookUntil(java.util.function.BooleanSupplier c, int max) {
		for (int i = 0; i < max && !c.getAsBoolean(); i++) look(1);
		// The condition is checked again after the loop, so a condition met on the final frame
		// still counts.
		return c.getAsBoolean();
	}

	// like GameDriver.tapOn, noting the messages shown meanwhile
	private void tapOn(String label) {
		assertTrue("no " + label + " in " + d.buttons(), d.until(() -> d.at(label) != null, 300));
		look(5);
		float[] p = d.at(label);
		d.tap(p[0], p[1]);
		look(10);
	}

	// one step with the pad (a stroke from its centre), then taps through what it started
	private void step(int dir) {
		float[] p = d.at("pad");
		assertNotNull("no pad in " + d.buttons(), p);
		// A 40-pixel stroke from the pad's centre, indexed by DOWN, RIGHT, LEFT and UP.
		int[][] v = {{0, 40}, {40, 0}, {-40, 0}, {0, -40}};
		d.drag(p[0], p[1], p[0] + v[dir][0], p[1] + v[dir][1]);
		look(4);
		// Tapping stops once a battle starts, so the battle's first screen is left to the caller.
		for (int i = 0; i < 30 && d.busy() && !a.battle.flg; i++) { d.tap(160, 300); look(10); }
	}

	// walks in a direction until tile coordinate t is reached (or the map changes or a battle starts)
	private void walk(int dir, int t) {
		int map = a.mpMap.miCurrentMap;
		for (int i = 0; i < 40 && a.mpMap.miCurrentMap == map && !a.battle.flg; i++) {
			// Pixels divided by 16 give the tile, with integer division. For example, 1528 / 16 =
			// 95.
			int c = (dir == LEFT || dir == RIGHT ? a.mpChara.miMapPosX : a.mpChara.miMapPosY) / 16;
			if (c == t) break;
			step(dir);
		}
		look(8);
	}

	// walks to and fro on the world's grass until a monster appears
	private void meetMonsters() {
		// Up to 40 walks, to and fro between tiles 92 and 99.
		for (int i = 0; i < 40 && !a.battle.flg; i++) walk(i % 2 == 0 ? LEFT : RIGHT, i % 2 == 0 ? 92 : 99);
		assertTrue(a.battle.flg);
	}

	// fights by taps (Fight, then the first monster) until the battle ends
	private void fight() {
		for (int i = 0; i < 200 && a.battle.flg; i++) {
			look(5);
			if (d.at("Fight") != null) {
				tapOn("Fight");
				for (String b : d.buttons())
					if (b.matches("\"(Slime|Drakee|Big Rat|Cave Troll).*")) { tapOn(b.substring(1, b.indexOf("\"@"))); break; }
			}
		}
		assertFalse("proc " + a.battle.proc + " " + d.report() + "\n" + seen, a.battle.flg);
		look(30);
	}

	private void strong() {
		PlayerData pd = a.mpPlayerData;
		pd.tikara[0] = 40; pd.minomamori[0] = 40; pd.maxhp[0] = pd.hp[0] = 150;
		pd.calcStatus(0);
	}

	/** a new game, out of the castle, a random battle won by taps (experience, gold, a level-up), one escaped */
	@Test
	public void randomBattleWonAndEscaped() {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		tapOn("Continue Adventure"); look(30);
		tapOn("Create Adventure Log"); tapOn("Adventure Log 1");
		tapOn("A"); tapOn("Done"); tapOn("OK"); tapOn("OK");
		for (int i = 0; i < 80 && (d.busy() || d.at("pad") == null); i++) { d.tap(160, 300); look(10); }
		assertTrue(a.mpData.eventflg[1]);
		assertEquals("map 1 at 112,48", d.position());
		// The last walk leaves the castle. Map 0 is the world.
		walk(DOWN, 7); walk(RIGHT, 16); walk(DOWN, 22);
		assertTrue(d.until(() -> !d.busy() && d.at("pad") != null, 200));
		assertEquals(0, a.mpMap.miCurrentMap);

		PlayerData pd = a.mpPlayerData;
		int exp = pd.exp[0], gold = pd.gold;
		meetMonsters();
		fight();
		assertTrue(seen.toString(), seen.indexOf("All the monsters are defeated!") >= 0);
		assertTrue(pd.exp[0] > exp);
		assertTrue(pd.gold > gold);
		assertTrue(seen.toString(), seen.indexOf("A is now level 2!") >= 0);
		assertTrue(pd.level[0] >= 2);

		exp = pd.exp[0];
		meetMonsters();
		for (int i = 0; i < 100 && a.battle.flg; i++) {
			look(5);
			if (d.at("Run") != null) tapOn("Run");
		}
		assertFalse(a.battle.flg);
		assertTrue(seen.toString(), seen.indexOf("The party ran away!") >= 0);
		// Running away gives no experience.
		assertEquals(exp, pd.exp[0]);
		assertTrue(d.until(() -> d.at("pad") != null, 100));
	}

	/** the cave's boss: talk, the event battle won by taps, and the script goes on (flag, message, ending) */
	@Test
	public void caveBossBattleThenScriptGoesOn() {
		start(88, 144, 288, UP, false);
		strong();
		walk(UP, 4);
		assertEquals("map 88 at 144,64", d.position());
		d.tap(160, 150); look(30);
		assertTrue(seen.toString(), seen.indexOf("Who dares") >= 0);
		for (int i = 0; i < 10 && !a.battle.flg; i++) { d.tap(160, 300); look(10); }
		assertTrue(a.battle.flg);
		// The event battle is not autosaved, so slot 4 stays empty at the end of the test.
		assertFalse(a.battle.auto_save);
		fight();
		assertTrue(seen.toString(), seen.indexOf("Cave Troll is defeated!") >= 0);
		for (int i = 0; i < 20 && !d.scene().equals("ending"); i++) { d.tap(160, 300); look(20); }
		assertTrue(a.mpData.eventflg[101]);
		assertTrue(seen.toString(), seen.indexOf("The beast has been defeated!") >= 0);
		assertEquals("ending", d.scene());
		assertEquals(0, a.datafile.checkfile(4));
	}

	/** a won random battle writes the autosave; after a restart the menu offers it and it loads */
	@Test
	public void autosaveAfterRandomBattleResumes() {
		start(0, 1528, 1976, LEFT, true);
		strong();
		assertEquals(0, a.datafile.checkfile(4));
		meetMonsters();
		assertTrue(a.battle.auto_save);
		fight();
		assertNotEquals(0, a.datafile.checkfile(4));
		String pos = d.position();
		int exp = a.mpPlayerData.exp[0];
		// Closing the driver and making a new one stands for restarting the app.
		d.close();
		d = GameDriver.toMenu();
		a = GameDriver.app();
		tapOn("Resume from Autosave");
		assertTrue(d.until(() -> d.at("pad") != null && !d.busy(), 600));
		assertEquals(pos, d.position());
		assertEquals(exp, a.mpPlayerData.exp[0]);
	}

	/** a lost battle (the boss, a party of one with 1 HP): wiped out, back at the return point revived, half the gold */
	@Test
	public void lostBattleReturnsPartyToReturnPoint() {
		start(88, 144, 64, UP, false);
		PlayerData pd = a.mpPlayerData;
		// With 1 HP and no defence, the boss wins. The 100 gold is expected to become 50.
		pd.hp[0] = 1; pd.minomamori[0] = 0; pd.calcStatus(0); pd.gold = 100;
		d.tap(160, 150); look(30);
		for (int i = 0; i < 10 && !a.battle.flg; i++) { d.tap(160, 300); look(10); }
		fight();
		assertTrue(seen.toString(), seen.indexOf("The party has been wiped out...") >= 0);
		for (int i = 0; i < 20 && (d.busy() || d.at("pad") == null); i++) { d.tap(160, 300); look(20); }
		assertEquals("map 1 at 112,48", d.position());
		assertEquals(pd.maxhp[0], pd.hp[0]);
		assertEquals(50, pd.gold);
		assertFalse(a.mpData.eventflg[101]);
		assertTrue(seen.indexOf("The beast has been defeated!") < 0);
	}

	// the first action of the turn after a command
	private String firstAction(String command) {
		// Only text shown after this mark is searched.
		int mark = seen.length();
		tapOn(command);
		if (command.equals("Fight")) tapOn("Cave Troll");
		lookUntil(() -> seen.indexOf("attacks!", mark) >= 0, 300);
		// The text before "attacks!" ends with the name of whoever acted first.
		return seen.substring(mark, seen.indexOf("attacks!", mark));
	}

	/** damage stays within its bounds; the faster side acts first; an event battle cannot be escaped */
	@Test
	public void damageBoundsTurnOrderAndFailedEscape() {
		start(88, 144, 160, UP, false);
		Battle b = a.battle;
		for (int i = 0; i < 300; i++) {
			// The asserts pin the bounds: 8..16 for (20, 8) and 0..1 for (5, 20).
			int x = b.damage(20, 8), y = b.damage(5, 20);
			assertTrue(x + "", x >= 8 && x <= 16);
			assertTrue(y + "", y >= 0 && y <= 1);
		}
		PlayerData pd = a.mpPlayerData;
		// No attack and 60 defence keep both sides alive through the three commands.
		pd.tikara[0] = 0; pd.minomamori[0] = 60; pd.calcStatus(0);
		b.setEvent(0);
		pd.subayasa[0] = 255;
		assertTrue(firstAction("Fight").endsWith(pd.nameStr[0] + " "));
		pd.subayasa[0] = 0;
		assertTrue(firstAction("Fight").endsWith("Cave Troll "));
		assertTrue(firstAction("Run").contains("But the way was blocked!"));
		assertTrue(b.flg);
	}

	/** spells follow GameData's numbering: member 2 lists Heal and Blaze (not Return); Blaze costs 2 MP, Heal 3 */
	@Test
	public void spellsFollowGameDataNumbering() {
		start(88, 144, 160, UP, false);
		PlayerData pd = a.mpPlayerData;
		pd.flg[2] = true; pd.nameStr[2] = "C"; pd.level[2] = 9; pd.maxhp[2] = 40; pd.hp[2] = 10; pd.mp[2] = 20;
		// With member 0 at 0 HP, the Spell command here is C's.
		pd.hp[0] = 0;
		pd.minomamori[2] = 60; pd.calcStatus(2);
		a.battle.setEvent(0);
		tapOn("Spell");
		assertNotNull(d.at("Heal"));
		assertNull(d.at("Return"));
		tapOn("Blaze"); tapOn("Cave Troll");
		assertTrue(lookUntil(() -> d.at("Fight") != null, 400));
		// Blaze costs 2 MP: 20 - 2 = 18.
		assertEquals(18, pd.mp[2]);
		// The damage is the table's HP for monster 3 minus what it has left.
		int hurt = Battle.MONSTER[3][1] - a.battle.mhp[0];
		assertTrue(hurt + "", hurt >= 8 && hurt <= 14);
		int hp = pd.hp[2];
		tapOn("Spell"); tapOn("Heal"); tapOn("C");
		assertTrue(lookUntil(() -> d.at("Fight") != null, 400));
		// Heal costs 3 MP: 18 - 3 = 15.
		assertEquals(15, pd.mp[2]);
		assertTrue(seen.toString(), seen.indexOf("C recovers") >= 0);
		assertTrue(pd.hp[2] > hp);
	}
}
