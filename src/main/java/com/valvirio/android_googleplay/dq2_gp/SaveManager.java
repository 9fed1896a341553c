/*
 * Keeps up to five game saves in one 5121-byte file, dq2.dat: a leading byte followed by five
 * 1024-byte slots, each opening with a three-byte header whose first byte 56 marks the slot as
 * used. Every access starts with open(), which reads the whole file into an SLBinary; save() and
 * deleteSlot() change the slot in that image and commit() writes the image back in full. save()
 * and load() walk the same fixed sequence of fields, so a change to one must be mirrored in the
 * other. Slots 3 and above also hold NPC state and a backup party, which loadExtra() reads from
 * the position load() leaves in offset.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.MessageDialog;
import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLFile;
import com.valvirio.android_googleplay.lib.SLFunc;

public class SaveManager {
	/**
	 * One leading byte plus five slots of ADDR_SLOT_BLOCK_SIZE bytes: 1 + 5 × 1024 = 5121.
	 */
	static final int SAVE_SLOT_FILE_SIZE = 5121;
	/**
	 * Slot data starts after the marker byte and the short written with it; loadName and
	 * readSlotLevel count their fixed offsets from this point.
	 */
	static final int SAVE_SLOT_HEADER = 3;
	static final int ADDR_SLOT_BLOCK_SIZE = 1024;
	/**
	 * Index into slotOffsets, 0 to 4. Slots below 3 are recorded as lastSlot on save, and slots 3
	 * and above carry the extra NPC and backup-party block.
	 */
	public int slot;
	/**
	 * Position within the slot while writing. After load() it holds the absolute stream position
	 * where loadExtra() resumes.
	 */
	public int offset;
	public int mapIndex;
	/**
	 * mapWidth and mapHeight hold the player's x and y position, and mode holds the player's
	 * direction, as captured in save() and restored in load().
	 */
	public int mapWidth;
	public int mapHeight;
	public int mode;
	public boolean ready;
	public boolean loaded;
	public SLBinary binary;
	public BattleContext game;
	public byte[] buffer;
	public PartyManager party;
	/**
	 * Bound by reset() to the game's flag arrays, so clearing them in reset() clears the game's
	 * own flags.
	 */
	public boolean[] eventFlags;
	public boolean[] itemFlags;
	public boolean[] storyFlags;
	public boolean[] keyFlags;

	/**
	 * Start of each slot's 1024-byte block before the leading file byte is added; every access
	 * uses slotOffsets[n] + 1.
	 */
	private static final int slotOffsets[] = { 0, 1024, 2048, 3072, 4096 };

	public SaveManager(BattleContext game) {
		this.buffer = new byte[SAVE_SLOT_FILE_SIZE];
		this.game = game;
		party = null;
		eventFlags = null;
		itemFlags = null;
		storyFlags = null;
		keyFlags = null;
	}

	/**
	 * Binds the party and the flag arrays from the game, restores the default options and start
	 * position, and clears every flag. load() later reads eventFlags[3] from the array bound here.
	 */
	public void reset() {
		loaded = false;
		ready = false;
		party = game.partyStatus;
		eventFlags = game.gameData.eventFlags;
		itemFlags = game.gameData.itemFlags;
		storyFlags = game.gameData.storyFlags;
		keyFlags = game.gameData.keyFlags;
		game.gameData.optionHigh = 4;
		game.gameData.optionLow = 2;
		game.gameData.optionValue = 2;
		game.gameData.lastSlot = 0;

		mapIndex = 0;
		mapWidth = 3448;
		mapHeight = 1160;
		mode = 0;
		for (int i = 0; i < game.gameData.eventFlags.length; i++)
			eventFlags[i] = false;
		for (int i = 0; i < game.gameData.itemFlags.length; i++)
			itemFlags[i] = false;
		for (int i = 0; i < game.gameData.storyFlags.length; i++)
			storyFlags[i] = false;
		for (int i = 0; i < game.gameData.keyFlags.length; i++)
			keyFlags[i] = false;
		party.reset();
	}

	public void ensureFile() {
		long requiredSpace = SAVE_SLOT_FILE_SIZE;
		for (int i = 0; i < 5121; i++)
			buffer[i] = 0;

		if (!SLFile.exists(SLFile.getPath("dq2.dat"))) {
			// The switch on the constant 0 always takes default, so requiredSpace stays at 5121
			// bytes.
			switch (0) {
			case 1:
				requiredSpace = 5121000L;
				break;
			default:
				break;
			}
			if (SLFile.getFreeSpace() < requiredSpace) {
				// not enough free storage for the save file: show a message
				MessageDialog err = new MessageDialog();
				Game2.setDialog(err);
				Game2.getDialog().show(Game2.getData().getText(164), Game2.getData().getText(165), null, null, null);
			} else {
				buffer[0] = 56;
				// Creation is retried up to 100 times and stops at the first success.
				for (int i = 0; i < 100; i++) {
					if (SLFile.create("dq2.dat", SAVE_SLOT_FILE_SIZE))
						break;
				}
			}
		}
	}

	/**
	 * Replaces any earlier SLBinary with a fresh read of the whole file, retrying up to 100 times.
	 * If no read loads, buffer is zeroed and binary is left holding the last unloaded read.
	 */
	public void open() {
		if (binary != null) {
			binary.close();
			binary = null;
		}
		while (true) {
			for (int i = 0; i < 100; i++) {
				binary = SLFile.read("dq2.dat", 0, SAVE_SLOT_FILE_SIZE);
				binary.load();
				if (binary.isLoaded())
					break;
			}
			if (!binary.isLoaded()) {
				for (int i = 0; i < SAVE_SLOT_FILE_SIZE; i++)
					buffer[i] = 0;
				return;
			}
			binary.load();
			return;
		}
	}

	/**
	 * Writes the whole image back from position 0 and closes it, so open() is needed again before
	 * the next access.
	 */
	public void commit() {
		binary.seek(0);
		SLFile.write("dq2.dat", 0, binary);
		binary.close();
	}

	/**
	 * Rebuilds the current slot from scratch. The slot is zeroed in the image first, so any field
	 * not written stays 0; the header is filled in last, and then the full file is committed.
	 */
	public void save() {
		int count = 0;
		boolean flags[] = new boolean[24];
		party = Game2.getParty();
		open();
		clearSlot(slot);

		if (this.game != null) {
			mapIndex = Game2.getField().mapIndex;
			mapWidth = Game2.getPlayer().posX;
			mapHeight = Game2.getPlayer().posY;
			mode = Game2.getPlayer().direction;
		}

		// Only slots 0 to 2 update lastSlot, and the value is then written as the fourth data
		// byte.
		if (slot < 3)
			this.game.gameData.lastSlot = slot;
		offset = SAVE_SLOT_HEADER;
		binary.seek(slotOffsets[slot] + 1 + offset);
		int high = game.gameData.optionHigh;
		int low = game.gameData.optionLow;
		// Two values packed into one byte as high and low nibbles: high 4 and low 2 give 0x42.
		// load() splits the byte again with / 0x10 and & 0xf.
		int val1 = high * 0x10 + low;
		writeByte(binary, val1);

		writeByte(binary, game.gameData.optionValue);

		int settingHigh = Game2.getData().settingHigh;
		int settingLow = Game2.getData().settingLow;
		int sd = settingHigh * 0x10 + settingLow;
		writeByte(binary, sd);

		int difficulty = game.gameData.lastSlot;
		writeByte(binary, difficulty);

		// Padding byte, which load() reads and discards.
		writeByte(binary, 0);
		writeShort(binary, mapIndex);
		writeShort(binary, mapWidth);
		writeShort(binary, mapHeight);
		writeByte(binary, mode);

		for (int i = 0; i < 3; i++) {
			// A 40-byte name field. load() reads a short length, decodes the name and skips the
			// remaining 38 bytes.
			binary.writeString(Game2.getParty().names[i], 40);
			writeByte(binary, party.levels[i]);
			writeShort(binary, party.hitPoints[i]);
			writeShort(binary, party.magicPoints[i]);
			writeInt(binary, party.experience[i]);
			writeShort(binary, party.strength[i]);
			writeShort(binary, party.agility[i]);
			writeShort(binary, party.vitality[i]);
			writeShort(binary, party.wisdom[i]);
			writeShort(binary, party.luck[i]);
			// Value 1 means joined, 2 poisoned and 4 cursed; load() decodes the same bits.
			int statusBits = 0;
			if (party.joined[i])
				statusBits |= 1;
			if (party.poisoned[i])
				statusBits |= 2;
			if (party.cursed[i])
				statusBits |= 4;
			writeByte(binary, statusBits);
			for (int j = 0; j < game.partyStatus.inventory[i].length; j++) {
				int v = party.inventory[i][j];
				writeShort(binary, v);
			}
		}
		writeInt(binary, party.gold);
		writeShort(binary, party.stepCount);
		// items flagged 0x100 and items 24/25 are stored as booleans after the counts
		for (int i = 1; i < game.partyStatus.itemStock.length; i++) {
			// Entry 0 is skipped. Flagged items fill flags in ascending index order, and load()
			// relies on that order to hand the booleans back to the same items.
			if ((DataTables.itemTable[i].flags & 0x100) != 0 || i == 24
					|| i == 25)
				flags[count++] = party.itemStock[i] != 0;
			else
				writeByte(binary, party.itemStock[i]);
		}
		// All 24 booleans are written whether or not each entry was filled, so this block always
		// takes 24 bytes.
		for (int i = 0; i < flags.length; i++)
			writeBool(binary, flags[i]);

		writeByte(binary, party.vehicle);
		// Towns are stored one lower, and load() adds 1 back.
		writeByte(binary, party.returnTown - 1);
		writeByte(binary, party.reviveTown - 1);
		int b = party.progressHigh * 0x10 + party.progressLow;
		writeByte(binary, b);
		writeShort(binary, party.shipX);
		writeShort(binary, party.shipY);
		// The low bits hold moveMode. Bit 0x80 marks the ship, and 0x40 or 0x20 records terrain
		// effect 17 or 18; any other effect is stored as neither.
		int c = party.moveMode;
		if (party.onShip)
			c |= 0x80;
		if (party.terrainEffect == 17)
			c |= 0x40;
		else if (party.terrainEffect == 18)
			c |= 0x20;
		writeByte(binary, c);
		for (int i = 0; i < Game2.getFlagData().eventFlags.length; i++)
			writeBool(binary, Game2.getFlagData().eventFlags[i]);
		for (int i = 0; i < Game2.getFlagData().itemFlags.length; i++)
			writeBool(binary, Game2.getFlagData().itemFlags[i]);
		for (int i = 0; i < Game2.getFlagData().storyFlags.length; i++)
			writeBool(binary, Game2.getFlagData().storyFlags[i]);
		for (int i = 0; i < Game2.getFlagData().keyFlags.length; i++)
			writeBool(binary, Game2.getFlagData().keyFlags[i]);

		// Extra block for slots 3 and above: four values for each NPC of the current map, then the
		// backup party on maps of type 0x26. loadExtra() reads them back in the same order.
		if (slot >= 3) {
			if (game != null)
				for (int i = 0; i < game.gameData.maps[Game2.getField().mapIndex].npcCount; i++) {
					writeShort(binary, Game2.getNpcs()[i].posX);
					writeShort(binary, Game2.getNpcs()[i].posY);
					writeByte(binary, Game2.getNpcs()[i].moveType);
					writeByte(binary, Game2.getNpcs()[i].direction);
				}

			if (DataTables.mapTable[mapIndex].type == 0x26) {
				for (int i = 0; i < 3; i++) {
					writeShort(binary, party.savedHitPoints[i]);
					writeShort(binary, party.savedMagicPoints[i]);
					writeShort(binary, party.savedStrength[i]);
					writeShort(binary, party.savedAgility[i]);
					writeShort(binary, party.savedVitality[i]);
					writeShort(binary, party.savedWisdom[i]);
					writeShort(binary, party.savedLuck[i]);
					int statusBits = 0;
					if (party.savedJoined[i])
						statusBits |= 1;
					if (party.savedPoisoned[i])
						statusBits |= 2;
					if (party.savedCursed[i])
						statusBits |= 4;
					writeByte(binary, statusBits);
					for (int j = 0; j < 10; j++) {
						int v = party.savedInventory[i][j];
						// Values above 127 keep their low seven bits and gain 0x80. For example,
						// 0x105 is stored as 0x85, which loadExtra() turns back into 0x105.
						if (v > 127)
							v = v & 0x7f | 0x80;
						writeShort(binary, v);
					}
				}
				writeInt(binary, party.savedGold);
				writeByte(binary, party.savedVehicle);
			}
		}
		// The header is written after the data: marker 56 at the slot's first byte, then a zero
		// short. hasSave() checks only the marker.
		offset = 0;
		binary.seek(slotOffsets[slot] + 1 + offset);
		writeByte(binary, 56);
		writeShort(binary, 0);
		commit();
	}

	/**
	 * These helpers narrow ints to the target width and pass on the SLBinary result, which save()
	 * ignores.
	 */
	private boolean writeBool(SLBinary target, boolean b) {
		return target.writeByte((byte) (b ? 1 : 0));
	}

	private boolean writeShort(SLBinary target, int bytes) {
		return target.writeShort((short) bytes);
	}

	private boolean writeByte(SLBinary target, int byte1) {
		return target.writeByte((byte) byte1);
	}

	private boolean writeInt(SLBinary target, int bytes) {
		return target.writeInt(bytes);
	}

	/**
	 * Reads the slot in the same field order that save() writes it. binary is left open, with
	 * offset at the end of the flag arrays, for loadExtra().
	 */
	public void load() {
		boolean flags[] = new boolean[24];
		party = Game2.getParty();
		open();
		offset = SAVE_SLOT_HEADER;
		binary.seek(slotOffsets[slot] + 1 + offset);
		byte val1 = binary.readByte();

		game.gameData.optionHigh = val1 / 0x10;
		game.gameData.optionLow = val1 & 0xf;

		game.gameData.optionValue = binary.readByte();

		byte x1 = binary.readByte();
		game.gameData.settingHigh = x1 / 0x10;
		game.gameData.settingLow = x1 & 0xf;

		byte difficulty = binary.readByte();
		game.gameData.lastSlot = difficulty;
		binary.readByte();
		mapIndex = binary.readShort();
		mapWidth = binary.readShort();
		mapHeight = binary.readShort();
		mode = binary.readByte();
		// With gridSnap on, a coordinate that is not a multiple of 16 moves back by 8. For
		// example, 3448 % 16 = 8 gives 3440, and 1160 gives 1152.
		if (Game2.getSettings().gridSnap) {
			if (mapWidth % 16 != 0)
				mapWidth -= 8;
			if (mapHeight % 16 != 0)
				mapHeight -= 8;
		}
		for (int i = 0; i < 3; i++) {
			short nameLength = binary.readShort();
			String name = SLFunc.decodeString(binary.getBuffer(), binary.getPosition(), nameLength);
			Game2.getParty().names[i] = name;
			Game2.getParty().fieldNames[i] = name;
			Game2.getParty().battleNames[i] = name;
			binary.skip(38);
			party.levels[i] = binary.readByte();
			party.hitPoints[i] = binary.readShort();
			party.magicPoints[i] = binary.readShort();
			party.experience[i] = binary.readInt();
			party.strength[i] = binary.readShort();
			party.agility[i] = binary.readShort();
			party.vitality[i] = binary.readShort();
			party.wisdom[i] = binary.readShort();
			party.luck[i] = binary.readShort();
			byte statusBits = binary.readByte();
			party.joined[i] = (statusBits & 1) != 0;
			party.poisoned[i] = (statusBits & 2) != 0;
			party.cursed[i] = (statusBits & 4) != 0;
			for (int j = 0; j < party.inventory[i].length; j++) {
				short itemId = binary.readShort();
				party.inventory[i][j] = itemId;
			}
		}
		party.gold = binary.readInt();
		party.stepCount = binary.readShort();
		// Entry 0 is never stored, so it is set to 0 here.
		party.itemStock[0] = 0;
		for (int i = 1; i < game.partyStatus.itemStock.length; i++) {
			if ((DataTables.itemTable[i].flags & 0x100) != 0 || i == 24
					|| i == 25)
				continue;
			party.itemStock[i] = binary.readByte();
			// Counts stored above 127 read back as negative bytes and are capped at 127.
			if (party.itemStock[i] < 0)
				party.itemStock[i] = 127;
		}
		for (int i = 0; i < flags.length; i++)
			flags[i] = readBool(binary);

		int count = 0;
		// This second pass hands the 24 booleans back to the flagged items in the same ascending
		// order that save() collected them.
		for (int i = 1; i < game.partyStatus.itemStock.length; i++) {
			if ((DataTables.itemTable[i].flags & 0x100) == 0
					&& i != 24
					&& i != 25)
				continue;
			party.itemStock[i] = flags[count++] ? (byte) 1 : (byte) 0;
		}

		party.vehicle = binary.readByte();
		party.returnTown = binary.readByte() + 1;
		party.reviveTown = binary.readByte() + 1;
		byte packedProgress = binary.readByte();
		party.progressHigh = packedProgress / 0x10;
		party.progressLow = packedProgress & 0xf;
		party.shipX = binary.readShort();
		party.shipY = binary.readShort();
		byte moveBits = binary.readByte();
		party.moveMode = moveBits & 0xf;
		party.onShip = (moveBits & 0x80) != 0;
		// Bit 0x40 is tested first, so if both bits were set the effect becomes 0x11.
		if ((moveBits & 0x40) != 0)
			party.terrainEffect = 0x11;
		else if ((moveBits & 0x20) != 0)
			party.terrainEffect = 0x12;
		else
			party.terrainEffect = 0;

		for (int i = 0; i < Game2.getFlagData().eventFlags.length; i++)
			Game2.getFlagData().eventFlags[i] = readBool(binary);
		for (int i = 0; i < Game2.getFlagData().itemFlags.length; i++)
			Game2.getFlagData().itemFlags[i] = readBool(binary);
		for (int i = 0; i < Game2.getFlagData().storyFlags.length; i++)
			Game2.getFlagData().storyFlags[i] = readBool(binary);
		for (int i = 0; i < Game2.getFlagData().keyFlags.length; i++)
			Game2.getFlagData().keyFlags[i] = readBool(binary);

		// Absolute stream position, which loadExtra() uses to seek straight to the extra block.
		offset = binary.getPosition();

		for (int i = 0; i < 3; i++)
			party.refreshMember(i);

		// When event flag 3 is set in the array bound by reset(), members 0 and 2 are forced to
		// joined.
		if (eventFlags[3])
			if (!party.joined[0] || !party.joined[2]) {
				party.joined[0] = true;
				party.joined[2] = true;
			}
	}

	private boolean readBool(SLBinary source) {
		return source.readByte() != 0;
	}

	/**
	 * Must follow load() on the same open binary, since it seeks to the offset that load() stored.
	 * The number of NPCs read comes from the current field map, matching how save() wrote them.
	 */
	public void loadExtra() {
		if (slot >= 3) {
			binary.seek(offset);
			if (game != null) {
				for (int i = 0; i < game.gameData.maps[Game2.getField().mapIndex].npcCount; i++) {
					Game2.getNpcs()[i].posX = binary.readShort();
					Game2.getNpcs()[i].posY = binary.readShort();
					Game2.getNpcs()[i].moveType = binary.readByte();
					// Move types 4 and 5 go back to their start position scaled by 1.25 instead of
					// the saved position.
					if (Game2.getNpcs()[i].moveType == 4 || Game2.getNpcs()[i].moveType == 5) {
						Game2.getNpcs()[i].posX = (int) (game.gameData.maps[Game2.getField().mapIndex].npcs[i].startX * 1.25f);
						Game2.getNpcs()[i].posY = (int) (game.gameData.maps[Game2.getField().mapIndex].npcs[i].startY * 1.25f);
					} else {
						// snap to the 20-pixel grid
						if (Game2.getNpcs()[i].posX % 20 != 0)
							Game2.getNpcs()[i].posX -= Game2.getNpcs()[i].posX % 20;
						if (Game2.getNpcs()[i].posY % 20 != 0)
							Game2.getNpcs()[i].posY -= Game2.getNpcs()[i].posY % 20;
					}
					Game2.getNpcs()[i].direction = binary.readByte();
					// The draw position and tile follow the corrected position. For example, posX
					// 47 snaps to 40 and gives tileX 2.
					Game2.getNpcs()[i].drawX = Game2.getNpcs()[i].posX;
					Game2.getNpcs()[i].drawY = Game2.getNpcs()[i].posY;
					Game2.getNpcs()[i].tileX = (int) (Game2.getNpcs()[i].posX / 20.0f);
					Game2.getNpcs()[i].tileY = (int) (Game2.getNpcs()[i].posY / 20.0f);
				}
			}
			if (DataTables.mapTable[this.mapIndex].type == 0x26) {
				for (int i = 0; i < 3; i++) {
					party.savedHitPoints[i] = binary.readShort();
					party.savedMagicPoints[i] = binary.readShort();
					party.savedStrength[i] = binary.readShort();
					party.savedAgility[i] = binary.readShort();
					party.savedVitality[i] = binary.readShort();
					party.savedWisdom[i] = binary.readShort();
					party.savedLuck[i] = binary.readShort();
					int val = binary.readByte();
					party.savedJoined[i] = ((val & 1) != 0);
					party.savedPoisoned[i] = ((val & 2) != 0);
					party.savedCursed[i] = ((val & 4) != 0);
					for (int j = 0; j < 10; j++) {
						int v = binary.readShort();
						// Reverses the folding in save(): 0x85 becomes 0x105.
						if (v > 127)
							v = v & 0x7f | 0x100;
						party.savedInventory[i][j] = v;
					}
				}
				party.savedGold = binary.readInt();
				party.savedVehicle = binary.readByte();
			}
		}
	}

	public void onSaveProgress(int soFar, int totalSize) {
	}

	public void onLoadProgress(int soFar, int totalSize) {
	}

	/**
	 * Returns 1 when the slot's first byte is the marker 56 and 0 otherwise, after reading a fresh
	 * image and closing it.
	 */
	public int hasSave(int slotNumber) {
		open();
		binary.seek(slotOffsets[slotNumber] + 1 + 0);
		int data = binary.readByte() & 0xff;
		binary.close();
		return (data == 56) ? 1 : 0;
	}

	/**
	 * Zeroes the slot's 1024 bytes in the open image, including the marker, so hasSave() then
	 * reports 0. Nothing reaches the file until commit().
	 */
	public void clearSlot(int slotNumber) {
		byte[] data = binary.getBuffer();

		for (int i = 0; i < SaveManager.ADDR_SLOT_BLOCK_SIZE; i++)
			data[slotOffsets[slotNumber] + 1 + i] = 0;
		binary.setBuffer(data, SaveManager.SAVE_SLOT_FILE_SIZE);
	}

	public void deleteSlot(int slotNumber) {
		open();
		clearSlot(slotNumber);
		commit();
	}
	
	/**
	 * Offset 15 is the 3-byte header plus 12 bytes of options and position. Each earlier member
	 * adds 60 fixed bytes (a 40-byte name and 20 bytes of stats) plus 2 bytes per inventory entry;
	 * with 10 entries, member 1 starts at 15 + 80 = 95. binary is left open.
	 */
	public String loadName(int slotNumber, int memberIndex) {
		open();
		int slot = this.slot;
		this.slot = slotNumber;
		offset = 15;
		for (int i = 0; i < memberIndex; i++)
			offset += 60 + Game2.getParty().inventory[i].length * 2;
		binary.load();
		binary.seek(slotOffsets[slotNumber] + 1 + offset);
		short nameLength = binary.readShort();
		String result = SLFunc.decodeString(binary.getBuffer(), binary.getPosition(), nameLength);
		this.slot = slot;
		return (result);
	}

	public int readSlotLevel(int slotNumber) {
		open();
		int slot = this.slot;
		this.slot = slotNumber;
		// 55 is offset 15 plus the 40-byte name, so this reads member 0's level.
		offset = 55;
		binary.seek(slotOffsets[slotNumber] + 1 + offset);
		byte level = binary.readByte();
		this.slot = slot;
		binary.close();
		return level;
	}
}
