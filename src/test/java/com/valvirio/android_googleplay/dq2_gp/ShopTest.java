package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.*;

import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shops: each job is played from Game's start, from a prepared position in front of the keeper; the talking,
 * choosing and answering are taps on what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirio.android_googleplay")
public class ShopTest {
	private GameDriver d;
	private Dq2 a;
	private PlayerData pd;

	@After
	public void close() {
		if (d != null) d.close();
	}

	// Game's start tapped to the title menu, then a new party placed at (x,y) of map m, facing dir
	private void start(int m, int x, int y, int dir) {
		d = GameDriver.toMenu();
		a = GameDriver.app();
		pd = a.mpPlayerData;
		a.datafile.init();
		a.datafile.map = m;
		a.datafile.x = x;
		a.datafile.y = y;
		a.datafile.muki = dir;
		a.title.openwin.deleteUiAll();			// the title menu's views go, as Open leaves them for the field
		a.title.openwin.deleteBaseUi();
		a.proc = 2;
		a.stateChanged = true;
		assertTrue(d.until(() -> d.position().equals("map " + m + " at " + x + "," + y) && !d.busy(), 600));
	}

	// a tap on the field: the hero talks to whoever he faces
	private void talk() {
		d.tap(160, 150);
	}

	private float[] centre(SLView v) {
		SLVec2 p = v.getDrawPos(), s = v.getSize(), k = v.getDrawScale();
		return new float[] { p.x + s.x * k.x / 2, p.y + s.y * k.y / 2 };
	}

	private void tapView(SLView v) {
		float[] c = centre(v);
		d.tap(c[0], c[1]);
	}

	private String state() {
		return a.shopwin.proc[0] + "/" + a.shopwin.proc[1] + " " + a.mpMessage.flg + d.message() + d.buttons();
	}

	// taps the message window on until the button at what() shows and is live, then taps it until it takes the tap
	// (a list entry takes two: the first marks it, the second chooses it)
	private void press(String label, java.util.function.Supplier<float[]> what) {
		for (int i = 0; i < 10; i++) {
			advance(() -> what.get() != null && (!a.mpMessage.flg || a.mpMessage.selflg || a.mpMessage.shopwait));
			float[] p = what.get();
			String s = state();
			d.tap(p[0], p[1]);
			d.frames(3);
			if (!state().equals(s)) return;
		}
		fail("the button " + label + " takes no tap\n" + d.report());
	}

	private void press(String label) {
		press(label, () -> d.at(label));
	}

	// the shop's panel n (a party member, a log) as the player sees it
	private void press(int n) {
		press("panel " + n, () -> a.shopwin.mpUI[n] == null ? null : centre(a.shopwin.mpUI[n].getCtrlView()));
	}

	// taps the message window on until cond holds
	private void advance(java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			if (a.mpMessage.flg && !a.mpMessage.selflg && i % 8 == 7) tapView(a.mpMessage.mpTextView);
			else d.frame();
		}
		assertTrue(d.report(), cond.getAsBoolean());
	}

	private void see(String label) {
		advance(() -> d.at(label) != null && !a.mpMessage.flg);
	}

	private void waitMessage(String text) {
		advance(() -> d.message().contains(text));
	}

	// the back button (or key) closes the shop; the field is free again
	private void leave() {
		d.back();
		advance(() -> !d.busy());
	}

	private int slotOf(int member, int item) {
		for (int i = 0; i < 10; i++)
			if ((pd.item[member][i] & 0xff) == item) return i;
		return -1;
	}

	private int count(int member, int item) {
		int n = 0;
		for (int i = 0; i < 10; i++)
			if (pd.item[member][i] != 0 && (pd.item[member][i] & 0xff) == item) n++;
		return n;
	}

	// the weapon shop sells a Copper Sword (equipped at once) and buys a Medical Herb, not a Lottery Ticket
	@Test
	public void weaponShopBuyEquipAndSell() {
		start(13, 32, 64, 3);
		pd.gold = 500;
		pd.item[0][0] = 36;
		int attack = pd.kougeki[0];
		talk();
		press("Buy");
		press("Copper Sword");
		waitMessage("Copper Sword costs 100 gold");
		press("Yes");
		waitMessage("equip it now?");
		press("Yes");
		waitMessage("equipped the Copper Sword");
		press("Sell");
		assertEquals(400, pd.gold);
		assertEquals(0x100, pd.item[0][slotOf(0, 3)] & 0x100);
		assertTrue(pd.kougeki[0] > attack);
		press("Medical Herb");
		waitMessage("I will give you 5 gold");
		press("Yes");
		see("Buy");
		assertEquals(405, pd.gold);
		assertEquals(-1, slotOf(0, 36));
		// the lottery ticket, like a key, is not bought
		pd.addItem(0, 41);
		press("Sell");
		press("Lottery Ticket");
		see("Buy");
		assertEquals(405, pd.gold);
		assertNotEquals(-1, slotOf(0, 41));
		leave();
	}

	// the vault keeps 3000 gold and a Medical Herb, and gives back 1000 gold and the herb
	@Test
	public void vaultDepositAndWithdraw() {
		start(13, 256, 80, 3);
		pd.gold = 5000;
		pd.item[0][0] = 36;
		talk();
		press("Deposit");
		press("Gold");
		advance(() -> a.shopwin.mpUI[1] != null);
		for (int i = 0; i < 3; i++) tapView(a.shopwin.mpUI[1].getCtrlView().getChild("right_arrow"));
		press("OK");
		waitMessage("You deposited 3000 gold");
		press("Deposit");
		assertEquals(2000, pd.gold);
		assertEquals(3, pd.azuke_gold);
		press("Items");
		press("Medical Herb");
		waitMessage("keep the Medical Herb safe");
		press("Withdraw");
		assertEquals(-1, slotOf(0, 36));
		assertEquals(1, pd.azuke_item[36]);
		press("Items");
		press("Medical Herb");
		waitMessage("received the Medical Herb");
		press("Withdraw");
		press("Gold");
		waitMessage("You have 3000 gold on deposit");
		advance(() -> a.shopwin.mpUI[1] != null);
		tapView(a.shopwin.mpUI[1].getCtrlView().getChild("right_arrow"));
		press("OK");
		waitMessage("Here is your gold");
		see("Deposit");
		assertEquals(3000, pd.gold);
		assertEquals(2, pd.azuke_gold);
		assertEquals(0, slotOf(0, 36));
		assertEquals(0, pd.azuke_item[36]);
		leave();
	}

	// the church cures the poisoned hero (level x1 gold) and revives the fallen companion (level x5 gold)
	@Test
	public void churchCuresPoisonAndRevives() {
		start(13, 192, 80, 3);
		pd.gold = 500;
		pd.poison[0] = true;
		pd.flg[1] = true;
		pd.level[1] = 3;
		pd.hp[1] = 0;
		pd.mp[1] = 0;
		talk();
		press("Cure Poison");
		press(0);								// the hero
		waitMessage("offering will be 1 gold");
		press("Yes");
		waitMessage("cured of poison");
		press("Revive");
		press(1);								// the companion
		waitMessage("offering will be 15 gold");
		press("Yes");
		waitMessage("has come back to life");
		see("Revive");
		assertFalse(pd.poison[0]);
		assertEquals(pd.maxhp[1], pd.hp[1]);
		assertEquals(pd.maxmp[1], pd.mp[1]);
		assertEquals(484, pd.gold);
		leave();
	}

	// one lottery ticket, three reels stopped by taps, and what they show is paid out
	@Test
	public void lotteryWithTicket() {
		start(13, 128, 160, 3);
		pd.item[0][0] = 41;
		talk();
		press("Yes");
		waitMessage("Here we go!");
		advance(() -> !a.mpMessage.flg);
		for (int i = 0; i < 3; i++) {
			d.frames(40);
			d.tap(160, 240);
		}
		waitMessage("The reels have stopped");
		assertEquals(-1, slotOf(0, 41));
		advance(() -> d.message().contains("Too bad") || d.message().contains("Two matched")
				|| d.message().contains("You won"));
		if (d.message().contains("Two matched")) assertEquals(1, count(0, 41));
		else if (d.message().contains("Too bad")) assertEquals(0, pd.item[0][0]);
		else assertNotEquals(0, pd.item[0][0]);
		advance(() -> !d.busy());
	}

	// a night at the town inn (4 gold a living head) restores HP and MP, with the inn jingle (BGM 25); the
	// fallen stay fallen
	@Test
	public void innStay() {
		start(13, 192, 160, 3);
		pd.gold = 100;
		pd.hp[0] = 3;
		pd.mp[0] = 0;
		pd.maxmp[0] = 5;
		pd.flg[1] = true;
		pd.hp[1] = 0;
		pd.flg[2] = true;
		pd.hp[2] = 1;
		talk();
		waitMessage("A night costs 8 gold");
		press("Yes");
		advance(() -> a.sound.check(25) == 0);
		advance(() -> d.message().contains("Good morning"));
		advance(() -> !d.busy());
		assertEquals(92, pd.gold);
		assertEquals(pd.maxhp[0], pd.hp[0]);
		assertEquals(5, pd.mp[0]);
		assertEquals(0, pd.hp[1]);
		assertEquals(pd.maxhp[2], pd.hp[2]);
	}

	// the king records the deeds in Adventure Log 2, which holds another adventure (he asks first), then the
	// player stops and the game goes back to the title
	@Test
	public void kingSavesOverAnotherLogAndQuits() {
		start(1, 112, 48, 3);
		pd.level[0] = 3;
		a.datafile.fileno = 1;
		a.datafile.save();						// another adventure in Log 2
		a.mpData.fileno = 0;					// this one came from Log 1
		pd.level[0] = 7;
		pd.gold = 123;
		talk();
		press("Yes");
		press(2);								// Adventure Log 2
		waitMessage("(level 3) will be overwritten");
		press("Yes");
		waitMessage("continue your quest?");
		assertEquals(7, a.datafile.getlevel(1));
		press("No");
		waitMessage("Then rest well");
		advance(() -> d.scene().startsWith("title"));
		assertNotEquals(-1, a.datafile.checkfile(1));
	}

	// the rules a purchase rests on: the price is paid in full, the carrier needs a free slot, a carrier who cannot
	// equip the item is asked first, and the Gold Card (item 43, PlayerData.checkGoldCard) takes a quarter off;
	// the back key answers a question No
	@Test
	public void buyingRules() {
		start(13, 32, 64, 3);
		pd.gold = 99;
		talk();
		press("Buy");
		press("Copper Sword");
		press("Yes");
		waitMessage("you don't have enough gold");
		see("Buy");
		assertEquals(99, pd.gold);
		assertEquals(-1, slotOf(0, 3));

		pd.gold = 500;
		for (int i = 0; i < 10; i++) pd.item[0][i] = 36;
		press("Buy");
		press("Copper Sword");
		press("Yes");
		waitMessage("cannot carry any more");
		see("Buy");
		assertEquals(500, pd.gold);
		assertEquals(-1, slotOf(0, 3));

		for (int i = 0; i < 10; i++) pd.item[0][i] = 0;
		pd.gold = 2000;
		pd.flg[1] = true;
		press("Buy");
		press("Broadsword");					// only the hero can wield it
		waitMessage("Who will carry it?");
		press(Shop.BUYCHARA_OFS + 1);			// the companion's tab
		waitMessage("cannot equip the Broadsword. Will you buy it anyway?");
		press("Yes");
		waitMessage("Here you are.");
		see("Buy");
		assertEquals(500, pd.gold);
		assertEquals(6, pd.item[1][0]);			// carried, not equipped

		pd.flg[1] = false;
		pd.item[0][0] = 43;
		press("Buy");
		press("Copper Sword");
		press("Yes");
		waitMessage("equip it now?");
		d.back();								// in a shop the back key answers No
		waitMessage("Gold Card saved you 25 gold");
		see("Buy");
		assertEquals(425, pd.gold);
		assertEquals(3, pd.item[0][slotOf(0, 3)]);	// not equipped
	}

	// the lottery pays by the reels' symbols: three alike win that symbol's prize after the jackpot jingle (BGM 27;
	// symbol 0 = the Gold Card), two alike give the ticket back. The reels are stopped at chosen places.
	@Test
	public void lotteryPrizes() {
		start(13, 128, 160, 3);
		int[][] reels = { { 0, 0, 0 }, { 2 * 1200, 2 * 1200, 2 * 1200 } };	// rows {0,0,0} and {1,2,2}
		for (int[] r : reels) {
			pd.addItem(0, 41);
			talk();
			press("Yes");
			waitMessage("Here we go!");
			advance(() -> !a.mpMessage.flg);
			System.arraycopy(r, 0, a.shopwin.index, 0, 3);
			a.shopwin.id[0] = a.shopwin.id[1] = a.shopwin.id[2] = 0;
			a.shopwin.proc[1] = 3;
			if (r[0] == 0) advance(() -> a.sound.check(27) == 0);
			advance(() -> !d.busy());
		}
		assertNotEquals(-1, slotOf(0, 43));
		assertEquals(1, count(0, 41));
		assertEquals(0, a.sound.check(GameData.maptbl[13].bgm));		// the town's music is back
	}
}
