/*
 * Builds every table the game reads for one small world: item, spell, map and encounter masters,
 * the UI labels, message tables by group and by map, the map object lists and the event scripts
 * made of short opcodes. The static block fills the shared masters once, while each instance fills
 * its own texts and scripts through initMessage, initMap and initEvent in that order. At run time
 * the getters return strings with bounds checks that fall back to "", the collision helpers scale
 * map pixels by 1.25 into screen pixels, and the event methods set flags and drive the message,
 * shop and event objects reached through app.
 */
package com.valvirio.android_googleplay.dq2_gp;

import static com.valvirio.android_googleplay.dq2_gp.Event.*;

import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;

// Master tables, flags, texts (English, LANGAUGE = 1) and event scripts of a small world:
// map 0 world, 1 castle, 13 town, 88 cave. All other maps are empty.
public class GameData extends SLObject
{
	/**
	 * Set by setGame; setPuppetEvent, the chest, door and search methods and the draw methods all
	 * go through it, so setGame must run before any of them.
	 */
	public Dq2 app;

	// ---- element types ----
	public static class MapPuppet
	{
		/**
		 * event is the row of event_map[map][4] that setPuppetEvent starts when the player talks
		 * to this puppet.
		 */
		public int no, x, y, muki, mode, event;
		MapPuppet(int no, int x, int y, int muki, int mode, int event)
		{
			this.no = no; this.x = x; this.y = y; this.muki = muki; this.mode = mode; this.event = event;
		}
	}
	public static class MapBox
	{
		/**
		 * no indexes boxflg (64 entries), so chest numbers must be unique over all maps: castle 0
		 * and 1, town 2 and 4, cave 3.
		 */
		public int no, x, y;
		int item, gold;		// contents: item id, or gold when gold > 0
		MapBox(int no, int x, int y, int item, int gold) { this.no = no; this.x = x; this.y = y; this.item = item; this.gold = gold; }
	}
	public static class MapDoor
	{
		/**
		 * no indexes doorflg (32 entries); drawDoor picks the image cell from type.
		 */
		public int no, x, y, type;
		MapDoor(int no, int x, int y, int type) { this.no = no; this.x = x; this.y = y; this.type = type; }
	}
	public static class MapLink
	{
		/**
		 * next is the destination map; the world's link 0 uses -1 so it leads nowhere.
		 */
		public int next, nextx, nexty, muki;
		MapLink(int next, int nextx, int nexty, int muki) { this.next = next; this.nextx = nextx; this.nexty = nexty; this.muki = muki; }
	}
	public static class MapPosEvt
	{
		/**
		 * event indexes posevt_info and posevtflg (32 entries); mode bits choose how
		 * checkCollisionPosEventEx tests the spot.
		 */
		public int x, y, event, mode;
		public boolean sign;
		MapPosEvt(int x, int y, int event, int mode, boolean sign) { this.x = x; this.y = y; this.event = event; this.mode = mode; this.sign = sign; }
	}
	public static class MapData
	{
		public MapPuppet[] puppet;
		public MapBox[] box;
		public MapDoor[] door;
		public MapPosEvt[] posevt;
		public MapLink[] link;
		public int puppet_cnt, box_cnt, door_cnt, posevt_cnt, link_cnt;
		MapData(MapPuppet[] p, MapBox[] b, MapDoor[] d, MapPosEvt[] e, MapLink[] l)
		{
			puppet = p; box = b; door = d; posevt = e; link = l;
			// Counts come from the array lengths; the empty arrays from initMap are shared by many
			// maps, so none of them may be written through one map.
			puppet_cnt = p.length; box_cnt = b.length; door_cnt = d.length; posevt_cnt = e.length; link_cnt = l.length;
		}
	}
	public static class MapTbl
	{
		/**
		 * The bgm values used below line up with BGM_NAME slots: 3 Castle, 4 Town, 5 Field, 10
		 * Cave.
		 */
		public int cell, type, group, bgm;
		MapTbl(int cell, int type, int group, int bgm) { this.cell = cell; this.type = type; this.group = group; this.bgm = bgm; }
	}
	public static class ItemTbl
	{
		public int type, buyval, sellval, addval;
	}
	public static class JumonParam
	{
		public int type;		// 1 usable on the field, 2 in battle
	}
	public static class JumonTbl
	{
		public int no, level;
	}

	// ---- static master tables ----
	public static final String[] BGM_NAME = new String[78];
	/**
	 * Names run chara_00.png to chara_33.png.
	 */
	public static final String[] charaTex_Name = new String[34];
	// probe offsets from the player's top-left (screen px) and the probe order per direction (index = priority)
	public static final int[][] COLLISION_MAP = {{0,0},{0,20},{10,20},{20,0},{20,10},{-20,0},{-20,10},{0,-20},{10,-20}};
	/**
	 * One row per direction (0..3), each listing COLLISION_MAP indices by priority; probe starts
	 * at index 1, so entry 0 of every row is never read.
	 */
	public static final int[][] COLLISION_DIR = {{0,1,2,5,3,6,4,7,8},{0,3,4,1,7,2,8,5,6},{0,5,6,7,1,8,2,3,4},{0,7,8,3,5,4,6,1,2}};
	public static final int[] collision_encount = {12, 8, 10, 12, 14, 16, 16, 16, 16};
	public static final int[][] encount_tile = new int[2][256];
	public static final int[] encount_tile2 = new int[145];
	/**
	 * 2 + 2i, so tile_level[0] is 2 and tile_level[10] is 22.
	 */
	public static final int[] tile_level = new int[67];
	public static final ItemTbl[] itemtbl = new ItemTbl[67];
	/**
	 * 145 maps, the same count as map, event_map, LocalMapMessage and the map names in text.
	 */
	public static final MapTbl[] maptbl = new MapTbl[145];
	public static final JumonParam[] jumonparam = new JumonParam[8];
	/**
	 * Indexed [character][slot]; character 0 keeps all 13 slots unset, so it has no spells.
	 */
	public static final JumonTbl[][] jumontbl = new JumonTbl[3][13];
	// {map, x, y, dir, ship position}; ids 0..7 (Shop save, per map)
	public static final int[][] return_point = new int[8][];
	// position event info {script row in event_map[m][5] or -1, item found or 0}
	public static final int[][] posevt_info = new int[32][];

	// id|name|type (hex)|buy|sell|add|description
	private static final String[] ITEMS = {
		"1|Cypress Stick|e01|10|5|2|A light stick of cypress wood.",
		"2|Club|601|60|30|7|A heavy wooden club.",
		"3|Copper Sword|601|100|50|10|A sword of soft copper.",
		"4|Iron Spear|601|770|385|28|A long spear with an iron head.",
		"5|Chain Sickle|e01|390|195|20|A sickle on a length of chain.",
		"6|Broadsword|201|1500|750|40|A wide and heavy blade.",
		"17|Clothes|e04|20|10|2|Plain cloth garments.",
		"18|Leather Armour|604|150|75|6|Armour of hardened leather.",
		"19|Chain Mail|604|390|195|12|Armour of linked iron rings.",
		"28|Leather Shield|602|90|45|4|A small shield of leather.",
		"36|Medical Herb|80|10|5|0|Restores some HP.",
		"37|Antidote Herb|80|8|4|0|Cures poison.",
		"38|Holy Water|80|20|10|0|Keeps weak monsters away for a while.",
		"39|Chimaera Wing|80|25|12|0|Carries you back to a place you know.",
		"40|Silver Ring|e10|0|250|2|A ring that shines softly.",
		"41|Lottery Ticket|100|0|0|0|Take it to the lottery.",
		"42|Faerie Water|0|0|150|0|Restores some MP. It may break.",
		"43|Gold Card|100|0|0|0|Shops give a discount of a quarter.",
		"49|Silver Key|100|0|0|0|Opens silver doors.",
		"50|Golden Key|100|0|0|0|Opens golden doors.",
		"51|Jailor's Key|100|2000|0|0|Opens prison doors.",
		"55|World Leaf|80|0|300|0|Brings a fallen companion back to life.",
	};
	/**
	 * The index is the monster id of LocalMessage[12].
	 */
	private static final String[] MONSTERS = {"Slime", "Drakee", "Big Rat", "Cave Troll", "Babble", "Big Slug", "Magician", "Iron Ant"};

	static
	{
		// Every slot first gets a numbered name such as "BGM 07"; the named tracks then overwrite
		// theirs.
		for( int i = 0; i < BGM_NAME.length; i++ ) BGM_NAME[i] = String.format("BGM %02d", i);
		BGM_NAME[1] = "Title"; BGM_NAME[2] = "Title loop"; BGM_NAME[3] = "Castle"; BGM_NAME[4] = "Town";
		BGM_NAME[5] = "Field"; BGM_NAME[10] = "Cave"; BGM_NAME[13] = "Ending"; BGM_NAME[21] = "Battle"; BGM_NAME[25] = "Inn";
		BGM_NAME[27] = "Jackpot";
		for( int i = 0; i < charaTex_Name.length; i++ ) charaTex_Name[i] = String.format("chara_%02d.png", i);

		for( int i = 0; i < 256; i++ ) encount_tile[0][i] = 1;
		encount_tile[0][118] = 0;		// block of the castle and the new-game start
		// Every map starts with no encounter entry (-1) and MapTbl(0, 0x10, 0, 3); maps 0, 13 and
		// 88 are overridden right after.
		for( int m = 0; m < 145; m++ )
		{
			encount_tile2[m] = -1;
			maptbl[m] = new MapTbl(0, 0x10, 0, 3);		// type 0x10: poison hurts on steps
		}
		encount_tile2[88] = 2;
		maptbl[0] = new MapTbl(0, 0x14, 0, 5);
		maptbl[13] = new MapTbl(0, 0x14, 0, 4);
		maptbl[88] = new MapTbl(0, 0x10, 0, 10);
		// 67 entries, from 2 up to 134 in steps of 2.
		for( int i = 0; i < tile_level.length; i++ ) tile_level[i] = 2 + i * 2;

		for( int i = 0; i < itemtbl.length; i++ ) itemtbl[i] = new ItemTbl();
		// Ids not listed keep an ItemTbl of zeros; an id of 67 or more would throw
		// ArrayIndexOutOfBoundsException during class initialisation.
		for( String s : ITEMS )
		{
			String[] f = s.split("\\|");
			ItemTbl t = itemtbl[Integer.parseInt(f[0])];
			t.type = Integer.parseInt(f[2], 16);
			t.buyval = Integer.parseInt(f[3]);
			t.sellval = Integer.parseInt(f[4]);
			t.addval = Integer.parseInt(f[5]);
		}

		// spells (names LocalMessage[6][2][no]): 1 Heal (field and battle), 2 Return (field), 3 Blaze (battle)
		int[] jtype = {0, 3, 1, 2, 0, 0, 0, 0};
		// type is a bit set: Heal's 3 is 1 and 2, usable on the field and in battle.
		for( int i = 0; i < jumonparam.length; i++ ) { jumonparam[i] = new JumonParam(); jumonparam[i].type = jtype[i]; }
		for( int c = 0; c < 3; c++ )
			for( int i = 0; i < 13; i++ ) { jumontbl[c][i] = new JumonTbl(); jumontbl[c][i].level = 99; }
		// Character 1 learns Heal at level 3 and Return at 5; character 2 learns Heal at 1 and
		// Blaze at 2.
		setJumon(1, 0, 1, 3); setJumon(1, 1, 2, 5);
		setJumon(2, 0, 1, 1); setJumon(2, 1, 3, 2);

		// Each id gets its own array, so changing one return point leaves the others alone; all
		// start at map 1, (112, 48), direction 3, the same place the new-game script moves to.
		for( int i = 0; i < return_point.length; i++ ) return_point[i] = new int[]{1, 112, 48, 3, -1};
		for( int i = 0; i < posevt_info.length; i++ ) posevt_info[i] = new int[]{-1, 0};
		// Search spot 0 (the cave) holds item 38, Holy Water; the other 31 have neither item nor
		// script, so setPosEvent answers "nothing there".
		posevt_info[0][1] = 38;
	}

	/**
	 * No bounds check: chara must be below 3 and i below 13.
	 */
	private static void setJumon(int chara, int i, int no, int level)
	{
		jumontbl[chara][i].no = no;
		jumontbl[chara][i].level = level;
	}

	// ---- flags and options ----
	public boolean[] eventflg = new boolean[256];
	public boolean[] boxflg = new boolean[64];
	public boolean[] posevtflg = new boolean[32];
	public boolean[] doorflg = new boolean[32];
	public int disp_speed = 4;
	public int sound_volume = 2;
	public int se_volume = 2;
	public int key_pos = 0;
	public int key_scale = 1;
	public int fileno = 0;

	public MapData[] map = new MapData[145];
	public short[][][] event_system;
	/**
	 * Indexed [map][group][row]; groups a map does not use stay null.
	 */
	public short[][][][] event_map = new short[145][][][];
	public String[][][] LocalMessage = new String[16][][];
	public String[][][] LocalMapMessage = new String[145][][];
	/**
	 * 385 = 240 + 145: ids below 240 are labels and debug texts, 240..384 the map names.
	 */
	private String[] text = new String[385];

	// ---- UI labels (getTextEx) ----
	private static final String[] TEXTS = {
		"3", "Jailor's Key", "8", "Items", "14", "Attack", "15", "Defence", "16", "Cannot equip",
		"17", "Have", "18", "Don't have", "43", "ATK", "44", "DEF", "50", "Sound Settings",
		"56", "Yes", "57", "No",
		"58", "Alec", "59", "Bryce", "60", "Conrad", "61", "Daren", "62", "Edric", "63", "Fenn", "64", "Gareth", "65", "Hugo",
		"66", "Ivy", "67", "Jessa", "68", "Kira", "69", "Lena", "70", "Mara", "71", "Nell", "72", "Orla", "73", "Pia",
		"76", "Low", "77", "High", "79", "Fast", "80", "Slow", "81", "Buy", "82", "Sell", "83", "Quit",
		"85", "Deposit", "86", "Withdraw", "88", "Gold", "90", "Cure Poison", "91", "Lift Curse", "92", "Revive",
		"93", "Message Speed", "95", "*: ", "96", "Continue Adventure", "97", "Resume Adventure", "98", "Resume from Autosave",
		"100", "Create Adventure Log", "101", "Copy Adventure Log", "102", "Delete Adventure Log",
		"107", "BGM", "108", "SE", "121", "All", "122", "On deposit", "123", "Holding", "124", "Not holding",
		"134", "OK", "137", "Back", "145", "---", "147", "Dead",
		"153", "Used up when used", "154", "Can be used again", "155", "Not in use",
		"159", "<08 has nothing.", "164", "Dragon Quest II", "165", "There is not enough free storage to save.",
		"166", "Choose an Adventure Log.", "167", "abc", "168", "ABC", "169", "Del", "170", "Done", "171", "Debug",
		// debug menu
		"172", "OK", "173", "Back", "174", "Rapid", "175", "Debug Menu", "176", "Warp", "177", "Party",
		"178", "Battle", "179", "Sound", "180", "Conveniences", "182", "Warp", "183", "Choose a map",
		"184", "Party Editor", "185", "Up/Down: choose", "186", "Left/Right: change", "187", "Member",
		"188", "Level", "189", "Gold", "190", "Dead ", "191", "Poison ", "193", "Items", "194", "(none)",
		"195", "Battle Test", "196", "Group", "197", "Sound Test", "198", "Tracks", "202", "Game volume",
		"205", "Option volume", "208", "Save volumes", "209", "Load volumes", "210", "Delete volume file",
		"233", "Language",
	};

	// ---- shop texts: LocalMessage[3][kind][n] ----
	private static final String[] SHOP = {
		"Welcome to the weapon shop!<2C<13",
		"Please come again.<2C<13",
		"Is there anything else I can do for you?<2C<13",
		"What would you like to buy?<2C<13",
		"<5D<6B costs <03 gold.<2C<13",
		"I'm sorry, you don't have enough gold.<2C<13",
		"<08 cannot carry any more.<2C<13",
		"Do you want to equip it now?<5200",
		"Very well.<2C<13",
		"Here you are.<2C<13",
		"What would you like to sell?<2C<13",
		"Thank you.<2C<13",
		"I cannot buy that.<2C<13",
		"I will give you <03 gold for <6B. Will you sell it?<5200",
		"Thank you very much.<2C<13",
		"Then keep it.<2C<13",
		"Oh no! <08 cannot take off a cursed item.<2C<13",
		"Who will carry it?<2C<13",
		"<5D<6B costs <03 gold.<2C<13",
		"<08 cannot equip <6B. Will you buy it anyway?<5200",
		"No one can carry any more.<2C<13",
		"Shall someone else carry it?<5200",
		"<08 equipped <6B.<2C<13",
		"<08 cannot equip it now.<2C<13",
		"Thank you! Your Gold Card saved you <03 gold.<2C<13",
		"Thank you.<2C<13",
		"I cannot buy a cursed item that is equipped.<2C<13",
		"<5D<6B costs <03 gold. Will you buy it?<5200",
		"Thank you.<2C<13",
		"As a bonus, please take this lottery ticket!<2C<13",
		"<5D<6B costs <03 gold. Will you buy it?<5200",
	};
	private static final String[] VAULT = {
		"Welcome to the vault.<2C<13",
		"Please come again.<2C<13",
		"Is there anything else?<2C<13",
		"What would you like to deposit?<2C<13",
		"You have nothing deposited with us.<2C<13",
		"What would you like to withdraw?<2C<13",
		"How much gold, in thousands?<2C<13",
		"Your account is full.<2C<13",
		"You deposited <03 gold.<2C<13",
		"You don't have that much gold.<2C<13",
		"<08 has nothing to deposit.<2C<13",
		"Thank you.<2C<13",
		"Which item will you deposit?<2C<13",
		"We cannot keep any more of <6B.<2C<13",
		"<5D<6B, then.<2C<13",
		"We will keep <6B safe.<2C<13",
		"<5D<6B is cursed and cannot be taken off!<2C<13",
		"<08 cannot let go of it.<2C<13",
		"Will you deposit anything else?<5200",
		"You have <03 gold on deposit. How much will you withdraw?<2C<13",
		"You have no gold deposited.<2C<13",
		"You don't have that much deposited.<2C<13",
		"You cannot carry that much gold.<2C<13",
		"Here is your gold.<2C<13",
		"You have no items deposited.<2C<13",
		"Which item will you take?<2C<13",
		"<08 cannot carry any more.<2C<13",
		"<08 received <6B.<2C<13",
		"Will you withdraw anything else?<5200",
		"Very well.<2C<13",
		"We will keep <6B safe.<2C<13",
		"Will someone else deposit an item?<5200",
		"Who will take it?<2C<13",
		"<5D<6B was given to <08.<2C<13",
		"<08 cannot equip <6B. Take it anyway?<5200",
		"No one can carry any more.<2C<13",
		"Shall someone else take it?<5200",
	};
	private static final String[] CHURCH = {
		"Welcome to the church. How may I help you?<2C<13",
		"Who needs to be cured of poison?<2C<13",
		"Whose curse shall be lifted?<2C<13",
		"Who shall be revived?<2C<13",
		"<08 has been cured of poison.<2C<13",
		"The curse on <08 has been lifted.<2C<13",
		"O Lord, give life back to <08!<2C<13",
		"<08 has come back to life!<2C<13",
		"<08 is not poisoned.<2C<13",
		"<08 is not cursed.<2C<13",
		"<08 does not need to be revived.<2C<13",
		"Your offering will be <03 gold. Is that all right?<5200",
		"You do not have enough gold.<2C<13",
		"Very well.<2C<13",
		"Is there anything else?<2C<13",
		"Go in peace.<2C<13",
	};
	private static final String[] LOTTERY = {
		"Would you like to try the lottery?<5200",
		"You don't have a lottery ticket.<2C<13",
		"One ticket, thank you.<2C<13",
		"Tap to stop each reel.<2C<13",
		"Here we go!<2C<13",
		"Please come again.<2C<13",
		"Jackpot! You won the Gold Card!<2C<13",
		"You won Faerie Water!<2C<13",
		"You won an Iron Spear!<2C<13",
		"You won a Silver Ring!<2C<13",
		"You won a Medical Herb!<2C<13",
		"Two matched! Here is another ticket.<2C<13",
		"Too bad. No luck this time.<2C<13",
		"The reels have stopped.<2C<13",
	};
	/**
	 * Expanded by initMessage into the twelve-entry inn table.
	 */
	private static final String[] INN = {
		"Welcome to the inn. A night costs <03 gold. Will you stay?<5200",
		"I'm sorry, you don't have enough gold.<2C<13",
		"Have a good night.<2C<13",
		"Please come again.<2C<13",
		"Good morning. Take care on your journey.<2C<13",
	};
	private static final String[] SWAP = {
		"<08 found <69, but cannot carry any more.<2C<13",
		"Throw something away to make room?<5200",
		"What will you throw away?<2C<13",
		"Throw away <6B?<5200",
		"<5D<6B cannot be thrown away.<2C<13",
		"<08 threw away <6B and took <6C.<2C<13",
		"<08 left <6C behind.<2C<13",
		"Whose item will you throw away?<2C<13",
		"It is cursed and cannot be thrown away!<2C<13",
	};
	// table 5: field messages (0..4 chests and search spots, 33..80 item use, 73..76 fixed ids)
	private static final String[] FIELD = {
		"0", "<0F opened the treasure chest.\n<0F found <68!<2C<13",
		"1", "<0F opened the treasure chest.\nIt held <03 gold!<2C<13",
		"2", "The treasure chest is empty.<141E<2C<13",
		"3", "<0F searched the ground.\n<0F found <68!<2C<13",
		"4", "<0F searched the ground.\nThere was nothing there.<2C<13",
		"33", "<08 used <6B.\nBut nothing happened.<2C<13", "34", "<08 used <6B.\nBut nothing happened.<2C<13",
		"36", "<08 used <6B.\n<06 recovered HP.<2C<13", "37", "<08 used <6B.\n<06 was cured of poison.<2C<13",
		"38", "<08 used <6B.\nMP was restored.<2C<13", "39", "The ticket can be used at the lottery.<2C<13",
		"40", "With the Gold Card, shops give a discount.<2C<13", "42", "<08 used <6B.\n<06 came back to life!<2C<13",
		"45", "<06's strength went up!<2C<13", "46", "<06's agility went up!<2C<13", "47", "<06's vitality went up!<2C<13",
		"48", "<06's maximum HP went up!<2C<13", "49", "<06's maximum MP went up!<2C<13",
		"52", "The wing cannot be used here.<2C<13", "54", "The Faerie Water broke!<2C<13",
		"73", "The effect of the repellent has worn off.<2C<13", "74", "The effect of the Holy Water has worn off.<2C<13",
		"75", "The door is locked.", "76", "The key does not fit this door.",
		"78", "<08 used <6B.\n<06's HP was fully restored.<2C<13", "79", "The fallen cannot equip anything.<2C<13", "80", "The fallen cannot equip anything.<2C<13",
	};

	/**
	 * text is filled before the message, map and event tables are built.
	 */
	public GameData()
	{
		for( int i = 0; i < text.length; i++ ) text[i] = "";
		for( int i = 0; i < TEXTS.length; i += 2 ) text[Integer.parseInt(TEXTS[i])] = TEXTS[i + 1];
		// Gaps in the debug range 172..239 get a placeholder, e.g. text[181] becomes "Debug 181".
		for( int i = 172; i < 240; i++ ) if( text[i].length() == 0 ) text[i] = "Debug " + i;
		// text[245] becomes "005 Map 5"; the next line renames maps 0, 1, 13 and 88 at 240 + map
		// number.
		for( int i = 0; i < 145; i++ ) text[240 + i] = String.format("%03d Map %d", i, i);
		text[240] = "000 World"; text[241] = "001 Castle"; text[253] = "013 Town"; text[328] = "088 Cave";

		initMessage();
		initMap();
		initEvent();
	}

	// noun forms "name/the name/a(n) name/name/the names/names/names/N" (NOUNTYPE 0..6, flag)
	private String forms(String n)
	{
		// Adds "es" after a final s or h, otherwise "s".
		String pl = n + (n.endsWith("s") || n.endsWith("h") ? "es" : "s");
		// Eight '/'-separated forms; "Iron Ant" gives "Iron Ant/the Iron Ant/an Iron Ant/Iron
		// Ant/the Iron Ants/Iron Ants/Iron Ants/N".
		return n + "/the " + n + "/" + (isVowel(n) ? "an " : "a ") + n + "/" + n + "/the " + pl + "/" + pl + "/" + pl + "/N";
	}

	private void initMessage()
	{
		// Tables left unset (1, 10, 11) stay empty, so get returns "" for them.
		for( int t = 0; t < 16; t++ ) LocalMessage[t] = new String[0][];
		LocalMessage[0] = new String[][]{{"<07 was brought back to the castle.\nHalf of the gold was lost.<2C<13"}};
		LocalMessage[2] = new String[][]{{"", "", "", "", "Do you want to quit the game?"}};
		// clone makes a separate array, so the item-shop greeting does not replace the weapon
		// shop's.
		String[] shop1 = SHOP.clone();
		shop1[0] = "Welcome to the item shop!<2C<13";
		String[] inn = new String[12];
		// inn[0..4] are INN[0..4], inn[5..8] repeat INN[0..3] and inn[9..11] are INN[4]; for
		// example inn[7] is INN[2].
		for( int i = 0; i < 12; i++ ) inn[i] = INN[i < 5 ? i : i < 9 ? i - 5 : 4];
		// Shop kinds 0..6; the EVT_SHOP codes in the scripts line up with this order (0x0000
		// weapon, 0x1000 item, 0x2000 vault, 0x3000 church, 0x4000 lottery, 0x5000 inn, 0x6100 and
		// 0x6200 the swap dialog).
		LocalMessage[3] = new String[][]{SHOP, shop1, VAULT, CHURCH, LOTTERY, inn, SWAP};
		LocalMessage[4] = new String[][]{
			{"An Adventure Log has vanished!<2C<13", "", "", "Delete <08?<5200", "The Adventure Log has been deleted.<2C<13",
			 "The message speed has been set.<2C<13", "", "The volume has been set.<2C<13", "",
			 "This Adventure Log is in use. Overwrite it?<5200"},
			{"Continue Adventure", "Message Speed", "Create Adventure Log", "Copy Adventure Log", "Delete Adventure Log", "Sound Settings"},
			{"Adventure Log 1", "Adventure Log 2", "Adventure Log 3"}};
		// Each of the 81 rows gets its own array, so FIELD replaces only the rows it names.
		String[][] t5 = new String[81][];
		for( int i = 0; i < 81; i++ ) t5[i] = new String[]{"Nothing happened.<2C<13"};
		for( int i = 0; i < FIELD.length; i += 2 ) t5[Integer.parseInt(FIELD[i])][0] = FIELD[i + 1];
		LocalMessage[5] = t5;
		// battle (Battle.MES_TBL): [0] commands, [1] messages by Battle.M_*, [2] spell names by jumontbl no
		LocalMessage[6] = new String[][]{{"Fight", "Spell", "Item", "Run"},
			{"<06 appeared!<13", "What will <06 do?", "<06 attacks!<13", "<06 takes <03 damage.<13",
			 "<06 dodges the attack!<13", "<06 is defeated!<13", "<06 has fallen.<13", "<06 casts <08!<13",
			 "<06 recovers <03 HP.<13", "<06 uses <6B.<13", "The party ran away!<13", "But the way was blocked!<13",
			 "All the monsters are defeated!<13", "Each member gains <03 experience points.<13",
			 "The party found <03 gold.<13", "<06 is now level <03!<13", "The party has been wiped out...<13",
			 "But nothing happened.<13", "<06 is cured of poison.<13"},
			{"", "Heal", "Return", "Blaze"}};

		// Rows follow itemtbl ids; unknown ids keep the name "-" and an empty description.
		String[][] names = new String[67][1], nouns = new String[67][1], info = new String[67][1];
		for( int i = 0; i < 67; i++ ) { names[i][0] = "-"; info[i][0] = ""; }
		for( String s : ITEMS )
		{
			String[] f = s.split("\\|");
			int id = Integer.parseInt(f[0]);
			names[id][0] = f[1];
			info[id][0] = f[6];
		}
		// Noun forms are derived from the names, so table 8 always matches table 7.
		for( int i = 0; i < 67; i++ ) nouns[i][0] = forms(names[i][0]);
		LocalMessage[7] = names;
		LocalMessage[8] = nouns;
		LocalMessage[9] = info;
		String[][] mon = new String[MONSTERS.length][1];
		for( int i = 0; i < mon.length; i++ ) mon[i][0] = forms(MONSTERS[i]);
		LocalMessage[12] = mon;

		// ending: char 0 is the colour code ('1' blue)
		LocalMessage[13] = new String[][]{
			{"0The light has returned", "0to the world.", "0", "0"},
			{"0The people of the castle", "0rejoice.", "0The prince and his friends", "0are hailed as heroes."},
			{"0And so the legend", "0comes to an end.", "0", "0"},
			{"1Thank you", "1for playing!", "0", "0"}};
		String[] role = {"Producer", "Director", "Scenario", "Music", "Programming", "Graphics", "Sound", "Testing"};
		// Blocks of 12 rows: row 0 is "2", row 1 a role, the rest staff lines. Row 24 is "2", row
		// 25 "1Scenario" (role[(25 / 12) % 8] = role[2]), row 26 "0Staff Member 26".
		String[][] roll = new String[349][1];
		for( int i = 0; i < 349; i++ )
			roll[i][0] = (i % 12 == 0) ? "2" : (i % 12 == 1) ? "1" + role[(i / 12) % role.length] : "0Staff Member " + i;
		LocalMessage[14] = roll;
		LocalMessage[15] = new String[][]{{"1THE END", "0Dragon Quest II", "0", "0Thank you for playing.", "0", "0", "0", "0"}};

		for( int m = 0; m < 145; m++ ) LocalMapMessage[m] = new String[0][];
		// Only groups 0, 5 and 8 of the world have text; the others are zero-length.
		String[][] m0 = new String[9][0];
		m0[0] = new String[]{"<07, my son! Monsters roam the land once more. Go to the town in the west, and"
			+ " then to the cave in the north-east. Defeat the beast that dwells there!<2C<13"};
		m0[5] = new String[]{"Welcome back, <07! Your adventure continues.<2C<13"};
		m0[8] = new String[]{"Long ago, a hero\nbrought light to the world.", "A hundred years later,\nevil rose again.",
			"A castle fell\nin a single night.", "Now a young prince\nsets out on a journey..."};
		LocalMapMessage[0] = m0;
		// Groups are read by event_map[1] through w = g<<8|s, e.g. 0x0800 is group 8, the guard's
		// warning.
		LocalMapMessage[1] = new String[][]{
			{"Welcome, <07. Shall I record your deeds in an Adventure Log?<5200<3B01<3904",
			 "<4E7000<4F<59020403",
			 "<4E7001<4F\nYour deeds have been recorded.\nWill you continue your quest?<5200<3B04<3905",
			 "\nThe Adventure Log of <08 (level <03) will be overwritten. Is that all right?<5200<3B02<3904",
			 "\nGo forth, <07!<2C<13",
			 "\nThen rest well, <07.<2C<13<4E7002"},
			{"Halt! Are you the prince of this castle?<5200<3B01<3902",
			 "\nForgive me, Your Highness! I will remember your face.<3264<2C<13",
			 "\nThen be on your way, stranger.<2C<13"},
			{"Your Highness! The key to the locked room is said to lie in the cave.<2C<13"},
			{"Take this with you.<5624<3A01<3902",
			 "\n<07 received a Medical Herb!<3266<2C<13",
			 "\nOh, you cannot carry any more.<2C<13"},
			{"Take care out there, <07.<2C<13"},
			{"Let me heal your wounds.<3800<3801<3802<4700<4701<4702\nEveryone is full of energy again!<2C<13"},
			{"The town lies to the west of the castle.<2C<13"},
			{"The inn and the king are on this floor. The chests upstairs are yours to take.<2C<13"},
			{"Prince <07! Wait! Beware the swamp east of the castle. It hurts to walk through it.<2C<13"}};
		LocalMapMessage[13] = new String[][]{
			{"I am <0D of Cannock. I have been looking for you, <07! Let me come with you.<2C<13"},
			{"<0D joined the party!\nWill you give <0D a new name?<5200<3B01<3902",
			 "<5401\nThe name has been chosen.<2C<13",
			 "\n<0D keeps the old name.<2C<13"},
			{"Welcome to our town! Have you visited the lottery?<2C<13"}};
		LocalMapMessage[88] = new String[][]{
			{"Who dares to enter my cave? You will not leave alive!<2C<13"},
			{"The beast has been defeated! Peace returns to the land.<2C<13"}};
	}

	private static MapPuppet pup(int no, int x, int y, int muki, int mode, int event)
	{
		return new MapPuppet(no, x, y, muki, mode, event);
	}

	// objects in map px (16 a tile, as Map's grids); link i is the link cell with digit i in Map
	private void initMap()
	{
		// Shared empty arrays for every map without objects of that kind.
		MapPuppet[] np = {};
		MapBox[] nb = {};
		MapDoor[] nd = {};
		MapPosEvt[] ne = {};
		// each room links to its own middle, so the debug warp finds where to land
		for( int m = 0; m < 145; m++ ) map[m] = new MapData(np, nb, nd, ne, new MapLink[]{new MapLink(m, 80, 80, 0)});

		// world: link 0 is a dummy (next -1) for GameMain.checkMapChange's "same destination" guard
		map[0] = new MapData(np, nb, nd, ne, new MapLink[]{new MapLink(-1, 0, 0, 0),
			new MapLink(1, 256, 320, 3), new MapLink(13, 144, 288, 3), new MapLink(88, 144, 288, 3)});
		// castle: king, innkeeper, soldier, old man, nun, guard (step trigger), wandering woman
		map[1] = new MapData(new MapPuppet[]{
				pup(5, 112, 32, 0, 0, 0), pup(6, 48, 144, 0, 0, 1), pup(8, 192, 256, 0, 0, 2), pup(15, 176, 144, 0, 0, 3),
				pup(13, 224, 192, 0, 0, 4), pup(9, 208, 288, 1, 0, 5), pup(12, 96, 208, 0, 1, 6)},
			new MapBox[]{new MapBox(0, 32, 32, 36, 0), new MapBox(1, 272, 32, 0, 150)},
			new MapDoor[]{new MapDoor(0, 240, 96, 0)},
			ne, new MapLink[]{new MapLink(0, 1592, 1976, 0)});
		// town: weapon (behind the counter), item, church, vault, lottery, inn keepers, companion, wanderer
		map[13] = new MapData(new MapPuppet[]{
				pup(10, 32, 32, 0, 0, 0), pup(10, 128, 64, 0, 0, 1), pup(14, 192, 64, 0, 0, 2), pup(11, 256, 64, 0, 0, 3),
				pup(12, 128, 144, 0, 0, 4), pup(6, 192, 144, 0, 0, 5), pup(1, 144, 192, 0, 0, 6), pup(11, 80, 224, 0, 1, 7)},
			new MapBox[]{new MapBox(2, 272, 240, 41, 0), new MapBox(4, 16, 272, 0, 120)},
			nd, new MapPosEvt[]{new MapPosEvt(32, 48, 32, 0x40, false)},
			new MapLink[]{new MapLink(0, 1400, 1800, 0)});
		// cave: boss, key chest, search spot (posevt_info[0])
		map[88] = new MapData(new MapPuppet[]{pup(25, 144, 48, 0, 0, 0)},
			new MapBox[]{new MapBox(3, 256, 32, 49, 0)},
			nd, new MapPosEvt[]{new MapPosEvt(48, 240, 0, 0, true)},
			new MapLink[]{new MapLink(0, 1784, 1704, 0)});
	}

	// flags: 1 encounters, 100 soldier answered yes, 101 boss beaten, 102 old man's gift taken, 103 companion joined,
	// 138 castle step trigger done, 139 event BGM (BGMSET plays its own only while set). Rows end with END or a jump;
	// map scripts show LocalMapMessage[m][g][s] (w = g<<8|s).
	private void initEvent()
	{
		// death (battle, or floor with flag 90 all fallen): back to the return point; a companion's floor death
		// (flags 91..93, no 90) leaves the party where it is
		short[][] dead = {{EVT_JP_FLG, 90, 1, EVT_JP_FLG, 91, 2, EVT_JP_FLG, 92, 2, EVT_JP_FLG, 93, 2, EVT_JP, 1},
			{EVT_FLG_RESET, 90, EVT_FLG_RESET, 91, EVT_FLG_RESET, 92, EVT_FLG_RESET, 93, EVT_FADESET, 500, EVT_FADEWAIT,
			 EVT_DEAD, EVT_FADESET, -500, EVT_FADEWAIT, EVT_MESINIT, EVT_MES, 0x0000, EVT_END},
			{EVT_FLG_RESET, 91, EVT_FLG_RESET, 92, EVT_FLG_RESET, 93, EVT_END}};
		// Groups 0, 2 and 3 only end; groups 1 and 4 share the same death script array.
		short[] end = {EVT_END};
		event_system = new short[][][]{{end}, dead, {end}, {end}, dead};

		// [0] entry, [2] castle step trigger, [4] people (MapPuppet.event), [5] search scripts, [6] new-game opening
		event_map[0] = new short[][][]{null, null, null, null, null, null, {
			{EVT_MESINIT, EVT_FLG_SET, 1, EVT_SHOP, -32768, EVT_FLG_RESET, 137, EVT_FLG_RESET, 98, EVT_FLG_RESET, 139,
			 EVT_REDRAW, EVT_MAPCHG, 1, 112, 48, 3, EVT_FADESET, -500, EVT_FADEWAIT, EVT_EVTMES, 0x0000, EVT_END}}};
		// Step trigger: puppet 5, the guard, steps 16 px, faces direction 1, shows group 8, steps
		// back and sets flag 138.
		event_map[1] = new short[][][]{null, null, {
			{EVT_MESINIT, EVT_PUPPET_MOVEX, 5, 16, EVT_MOVE_WAIT, EVT_PUPPET_MUKI, 5, 1, EVT_EVTMES, 0x0800,
			 EVT_PUPPET_MOVEX, 5, -16, EVT_MOVE_WAIT, EVT_PUPPET_MUKI, 5, 1, EVT_FLG_SET, 138, EVT_END}}, null, {
			{EVT_MESINIT, EVT_EVTMES, 0x0000, EVT_END},
			{EVT_SHOP, 0x5000, EVT_END},
			{EVT_MESINIT, EVT_JP_FLG, 100, 7, EVT_EVTMES, 0x0100, EVT_END},
			{EVT_MESINIT, EVT_JP_FLG, 102, 8, EVT_EVTMES, 0x0300, EVT_END},
			{EVT_MESINIT, EVT_EVTMES, 0x0500, EVT_END},
			{EVT_MESINIT, EVT_EVTMES, 0x0600, EVT_END},
			{EVT_MESINIT, EVT_EVTMES, 0x0700, EVT_END},
			{EVT_EVTMES, 0x0200, EVT_END},
			{EVT_EVTMES, 0x0400, EVT_END}}};
		// Entry row 0 goes to row 1 once flag 103 is set, giving puppet 6 the same mode 0x10 that
		// the joining script sets, so that state holds after leaving and re-entering the town.
		event_map[13] = new short[][][]{{
			{EVT_JP_FLG, 103, 1, EVT_END},
			{EVT_PUPPET_MODE, 6, 0x10, EVT_END}}, null, null, null, {
			{EVT_SHOP, 0x0000, EVT_END},
			{EVT_SHOP, 0x1000, EVT_END},
			{EVT_SHOP, 0x3000, EVT_END},
			{EVT_SHOP, 0x2000, EVT_END},
			{EVT_SHOP, 0x4000, EVT_END},
			{EVT_SHOP, 0x5000, EVT_END},
			{EVT_JP_FLG, 103, 8, EVT_MESINIT, EVT_EVTMES, 0x0000, EVT_NAKAMA_SET, 1, EVT_FLG_SET, 103, EVT_MES, 0x0100,
			 EVT_PUPPET_MODE, 6, 0x10, EVT_END},
			{EVT_MESINIT, EVT_EVTMES, 0x0200, EVT_END},
			{EVT_END}}};
		// The cave repeats the town's pattern with flag 101 and puppet 0, the boss.
		event_map[88] = new short[][][]{{
			{EVT_JP_FLG, 101, 1, EVT_END},
			{EVT_PUPPET_MODE, 0, 0x10, EVT_END}}, null, null, null, {
			{EVT_MESINIT, EVT_EVTMES, 0x0000, EVT_BATTLE, 0, EVT_WAIT, 20, EVT_FLG_SET, 101, EVT_PUPPET_MODE, 0, 0x10,
			 EVT_MES, 0x0100, EVT_FADESET, 1000, EVT_FADEWAIT, EVT_FLG_SET, 139, EVT_BGMSET, 13, EVT_ENDING, EVT_END}}};
	}

	public void setGame(Dq2 _app)
	{
		app = _app;
	}

	// ---- texts ----
	public String getTextEx(int id)
	{
		// Any id outside 0..384 gives "".
		return (id >= 0 && id < text.length) ? text[id] : "";
	}

	public String getText(int id)
	{
		return getTextEx(id);
	}

	private static String get(String[][][] tbl, int t, int g, int s)
	{
		// Any index out of range at any level, or a null entry, gives "" rather than an exception.
		if( t < 0 || t >= tbl.length || g < 0 || g >= tbl[t].length || s < 0 || s >= tbl[t][g].length ) return "";
		return tbl[t][g][s] == null ? "" : tbl[t][g][s];
	}

	public String getMessageData(int t, int g, int s)
	{
		return get(LocalMessage, t, g, s);
	}

	public String getMapMessageData(int m, int g, int s)
	{
		return get(LocalMapMessage, m, g, s);
	}

	// "/"-separated noun forms: tables 7 and 8 items, 12 monsters
	public String getTableString(int t, int id)
	{
		// Table 7 is read from table 8, so item names come back in their noun forms; a missing
		// entry falls back to the forms of "-".
		String s = get(LocalMessage, t == 7 ? 8 : t, id, 0);
		return s.length() == 0 ? forms("-") : s;
	}

	public String getTableStringEx(int t, int id)
	{
		String[] f = getTableString(t, id).split("/");
		int n = APP.v().NOUNTYPE;
		// Picks the form by NOUNTYPE: for "Club", 2 gives "a Club" and 4 "the Clubs"; a value
		// outside the fields gives form 0.
		return (n >= 0 && n < f.length) ? f[n] : f[0];
	}

	public boolean isVowel(String s)
	{
		// Only the first character counts: "Iron Ant" is true, "Holy Water" false.
		return s != null && s.length() > 0 && "AEIOUaeiou".indexOf(s.charAt(0)) >= 0;
	}

	// a single letter (monster suffix): "an" before letters spoken with a vowel sound
	public boolean isVowel_M(String s)
	{
		return s != null && s.length() > 0 && "AEFHILMNORSX".indexOf(Character.toUpperCase(s.charAt(0))) >= 0;
	}

	public int getMonsterSex(int id)
	{
		// Always 0.
		return 0;
	}

	// ---- map objects ----
	// probe index (priority 1..8) of the first COLLISION_DIR probe of the player at (x,y) screen px that falls
	// on the 20x20 object at (ox,oy) map px, -1 none (same scale as Puppet.checkCollisionEx)
	private static int probe(int ox, int oy, int x, int y, int dir)
	{
		// Map px to screen px, truncated: (32, 32) becomes (40, 40).
		int rx = (int)(ox * 1.25f), ry = (int)(oy * 1.25f);
		for( int i = 1; i < COLLISION_DIR[dir].length; i++ )
		{
			int dx = COLLISION_MAP[COLLISION_DIR[dir][i]][0] + x - rx;
			int dy = COLLISION_MAP[COLLISION_DIR[dir][i]][1] + y - ry;
			// A probe point hits when it lies 0..10 px right of and below the object's corner. For
			// an object at screen (40, 40), a player at (40, 20) facing 0 hits on the first probe,
			// offset (0, 20), and gets 1.
			if( dx >= 0 && dx <= 10 && dy >= 0 && dy <= 10 ) return i;
		}
		return -1;
	}

	private static boolean inside(int ox, int oy, int px, int py)
	{
		int rx = (int)(ox * 1.25f), ry = (int)(oy * 1.25f);
		// Half-open 20 px square: map (32, 32) covers screen x and y 40..59.
		return px >= rx && px < rx + 20 && py >= ry && py < ry + 20;
	}

	public boolean checkCollisionBox(MapBox box, int px, int py)
	{
		return inside(box.x, box.y, px, py);
	}

	// an opened chest answers on the second tier (13 + probe)
	public int checkCollisionBoxEx(MapBox box, int x, int y, int dir)
	{
		int i = probe(box.x, box.y, x, y, dir);
		// An unopened chest returns 1..8, an opened one 14..21, and -1 when no probe hits.
		return (i < 0 || !boxflg[box.no]) ? i : i + 13;
	}

	public boolean checkCollisionDoor(MapDoor door, int px, int py)
	{
		// An opened door never collides.
		return !doorflg[door.no] && inside(door.x, door.y, px, py);
	}

	public int checkCollisionDoorEx(MapDoor door, int x, int y, int dir)
	{
		return doorflg[door.no] ? -1 : probe(door.x, door.y, x, y, dir);
	}

	public boolean checkCollisionPosEvent(MapPosEvt e, int dir, int px, int py, int action)
	{
		return inside(e.x, e.y, px, py);
	}

	// counters (0x40), spots behind doors (0x400/0x800) and objects (0x10/0x20) are probed in front of the
	// player; any other spot answers 0 while the player stands on it
	public int checkCollisionPosEventEx(MapPosEvt e, int dir, int x, int y, int action)
	{
		// 0xc70 covers the bits 0x10, 0x20, 0x40, 0x400 and 0x800.
		if( (e.mode & 0xc70) != 0 ) return probe(e.x, e.y, x, y, dir);
		int dx = x - (int)(e.x * 1.25f), dy = y - (int)(e.y * 1.25f);
		// The player's point must lie within 9 px of the spot's screen corner: the cave spot (48,
		// 240) maps to (60, 300), so a player at (65, 295) gets 0.
		return (dx > -10 && dx < 10 && dy > -10 && dy < 10) ? 0 : -1;
	}

	public void setPuppetEvent(MapPuppet tbl, Player chara, Puppet pup)
	{
		// Unless locked or using a facing of 4 or more, the puppet turns to the player: 3 - dir
		// pairs 0 with 3 and 1 with 2.
		if( !pup.muki_lock && pup.muki < 4 ) pup.muki = 3 - chara.miDir;
		app.event.set(event_map, app.mpMap.miCurrentMap, 4, tbl.event);
	}

	// chest: item (bag full -> swap shop 0x6100, which closes the chest again on cancel) or gold
	public void eventSetBox(MapBox box)
	{
		// An opened chest only shows the empty-chest message.
		if( boxflg[box.no] )
		{
			app.mpMessage.set(getMessageData(5, 2, 0));
			return;
		}
		// Marked opened before the contents are handed out, including the bag-full case that goes
		// to the swap dialog.
		boxflg[box.no] = true;
		if( box.gold > 0 )
		{
			app.mpPlayerData.addGold(box.gold);
			app.mpMessage.setNumValue(box.gold);
			app.mpMessage.set(getMessageData(5, 1, 0));
			return;
		}
		int who = app.mpPlayerData.checkAddItemAll();
		// checkAddItemAll below 0 means nobody can carry the item; the swap dialog gets the item
		// id and the chest number.
		if( who < 0 )
		{
			app.shopwin.item_no = box.item;
			app.shopwin.item_id = box.no;
			app.shopwin.set(0x6100);
			return;
		}
		app.mpPlayerData.addItem(who, box.item);
		app.mpMessage.setItemID(box.item);
		app.mpMessage.set(getMessageData(5, 0, 0));
	}

	// the key was checked by the caller: open the door and let Map play the door demo
	public void eventSetDoor(MapDoor door)
	{
		doorflg[door.no] = true;
		app.mpMap.tobirademoflg = true;
	}

	public void allInitDoor()
	{
		// Only doors are closed again; chest and search flags are left as they are.
		for( int i = 0; i < doorflg.length; i++ ) doorflg[i] = false;
	}

	// search spot: the item of posevt_info (bag full -> swap shop 0x6200) or the script event_map[m][5][row]
	public void setPosEvent(MapPosEvt e)
	{
		int[] info = posevt_info[e.event];
		// The item is given only the first time: for the cave spot the first search gives Holy
		// Water, and later searches fall through to "nothing there", since its script row is -1.
		if( info[1] > 0 && !posevtflg[e.event] )
		{
			// The flag is set before the bag-full check, so the swap dialog gets a spot already
			// marked as searched.
			posevtflg[e.event] = true;
			int who = app.mpPlayerData.checkAddItemAll();
			if( who < 0 )
			{
				app.shopwin.item_id = e.event;
				app.shopwin.set(0x6200);
				return;
			}
			app.mpPlayerData.addItem(who, info[1]);
			app.mpMessage.setItemID(info[1]);
			app.mpMessage.set(getMessageData(5, 3, 0));
		}
		else if( info[0] >= 0 )
		{
			app.event.set(event_map, app.mpMap.miCurrentMap, 5, info[0]);
		}
		else
		{
			app.mpMessage.set(getMessageData(5, 4, 0));
		}
	}

	// item taken at search spot id: no map change in this world
	public boolean eventWrite(int id)
	{
		// Ids outside 0..31 are ignored; the result is false in every case.
		if( id >= 0 && id < posevtflg.length ) posevtflg[id] = true;
		return false;
	}

	// "door&box.png" cells (20x20): 0 chest, 1 opened chest, 2..4 doors for keys 49/50/51, 5 other doors
	public void drawBox(MapBox box)
	{
		// Screen position is the map offset plus map px times 1.25; an opened chest uses the cell
		// 20 px to the right.
		SLRender3D.DrawImage(app.mpStar, app.mpMap.miOldPosX + box.x * 1.25f, app.mpMap.miOldPosY + box.y * 1.25f,
				boxflg[box.no] ? 20 : 0, 0, 20, 20);
	}

	public void drawDoor(MapDoor door)
	{
		if( doorflg[door.no] ) return;
		// Type 2 gives cell 3, type 1 cell 4, any other type up to 6 (including 0) cell 2, and
		// anything above 6 cell 5; the castle door, type 0, is drawn from x 40.
		int cell = door.type == 2 ? 3 : door.type == 1 ? 4 : door.type <= 6 ? 2 : 5;
		SLRender3D.DrawImage(app.mpStar, app.mpMap.miOldPosX + door.x * 1.25f, app.mpMap.miOldPosY + door.y * 1.25f,
				cell * 20, 0, 20, 20);
	}
}
