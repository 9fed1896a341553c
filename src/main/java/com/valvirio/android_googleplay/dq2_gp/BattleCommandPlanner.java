/*
 * Builds the choice lists a party member picks from (living members, castable skills, unlocked
 * commands, usable slot values) and resolves the value picked from a member's slot into up to
 * three result codes. chooseBattleCommand reads the low byte of the slot value and clears the
 * three outputs to -1. For values that carry an effect it calls executeBattleAction, which changes
 * the shared Game2.party() state (HP, stats, slot contents) and returns an amount or a status that
 * chooseBattleCommand turns into codes. Field-dependent cases check Game2.fieldScene().mapId, the
 * player's position and facing, and event flags, and findTargetIndex scans the current map's event
 * zones in front of the player. The empty static methods take arguments but do nothing.
 */
package com.valvirio.android_googleplay.dq2_gp;

/**
 * 戦闘・フィールドで使うコマンド（じゅもん・どうぐ）の選択処理と効果の適用。
 *
 * <p>選択処理の結果は int 配列の [0], [1], [2] に結果コードとして格納し、
 * 使わない要素は -1 のままにする。</p>
 */
public class BattleCommandPlanner {

    // ---------- 戦闘画面フラグ系（処理なし） ----------

    public static void applyBattleFlags(final int byteToAdd,
                                        final int fromV1,
                                        final int byteToSub,
                                        final int mask8,
                                        final boolean isInBattle) {

    }

    // ---------- UI/状態制御（処理なし） ----------

    public static void setMenuOpen(final boolean shouldOpen) {

    }

    public static void setCommandVisible(final boolean shouldShow) {

    }

    public static void setCursorVisible(final boolean hide) {

    }

    public static void setBattleLocked(final boolean command) {
    }

    // ---------- データ取得系 ----------

    /**
     * alive フラグが立っている味方（0〜2）のインデックスを out に格納し、その数を返す。
     *
     * @param out 味方のインデックスを格納する配列
     * @param ctx 戦闘コンテキスト
     * @return 格納した数
     */
    public static int collectActiveMembers(final int[] out, final BattleContext ctx) {
        // Only party indices 0 to 2 are checked. Matching indices are packed from out[0] in
        // ascending order, so out needs room for three entries.
        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (Game2.party().alive[i]) { out[n++] = i; }
        }
        return n;
    }

    /**
     * 指定キャラの 13 個の技スロットを走査し、種別フラグが cmdFlag と重なり、
     * かつ mpCost が現在の mp 以下のもののインデックスを out に格納する。
     *
     * @param memberIndex キャラのインデックス
     * @param out 使用可能な技のインデックスを格納する配列
     * @param cmdFlag 種別フラグのビットマスク
     * @param ctx 戦闘コンテキスト
     * @return 使用可能な技の数
     */
    public static int collectCastableSkills(final int memberIndex, final int[] out, final int cmdFlag,
                                            final BattleContext ctx) {
        int n = 0;
        for (int i = 0; i < 13; i++) {
            // A slot qualifies when its command type's flags share any bit with cmdFlag and its MP
            // cost does not exceed the member's current MP. With cmdFlag 0 nothing qualifies,
            // unlike collectUsableItems. Example: type flags 0b0101 and cmdFlag 0b0100 overlap, so
            // a slot costing 3 is kept when MP is 3.
            if ((GameData.commandTypes[GameData.slotTable[memberIndex][i].type].flags & cmdFlag) != 0
                    && GameData.slotTable[memberIndex][i].mpCost <= Game2.party().mp[memberIndex]) {
                // Stores the slot index i (0 to 12), not its type, so out needs room for 13
                // entries.
                out[n++] = i;
            }
        }
        return n;
    }

    /**
     * コマンド 0 を常に先頭に置き、フラグ 68〜78 が立っているものに対応する
     * コマンド 1〜11 を順に追加する。
     *
     * @param out コマンドを格納する配列
     * @param ctx 戦闘コンテキスト
     * @return 格納したコマンドの数
     */
    public static int collectAvailableCommands(final int[] out, final BattleContext ctx) {
        // Entry 0 is always written, so the count is at least 1. Each of flags 68 to 78 that is
        // set appends that flag number minus 67, keeping ascending order. Example: with only flags
        // 70 and 75 set, out becomes {0, 3, 8} and 3 is returned. out needs up to 12 entries.
        out[0] = 0;
        int count = 1;
        if (Game2.eventFlags().flags[68]) {
            out[count] = 1;
            count++;
        }
        if (Game2.eventFlags().flags[69]) {
            out[count] = 2;
            count++;
        }
        if (Game2.eventFlags().flags[70]) {
            out[count] = 3;
            count++;
        }
        if (Game2.eventFlags().flags[71]) {
            out[count] = 4;
            count++;
        }
        if (Game2.eventFlags().flags[72]) {
            out[count] = 5;
            count++;
        }
        if (Game2.eventFlags().flags[73]) {
            out[count] = 6;
            count++;
        }
        if (Game2.eventFlags().flags[74]) {
            out[count] = 7;
            count++;
        }
        if (Game2.eventFlags().flags[75]) {
            out[count] = 8;
            count++;
        }
        if (Game2.eventFlags().flags[76]) {
            out[count] = 9;
            count++;
        }
        if (Game2.eventFlags().flags[77]) {
            out[count] = 10;
            count++;
        }
        if (Game2.eventFlags().flags[78]) {
            out[count] = 11;
            count++;
        }
        return count;
    }

    /**
     * 指定キャラの道具欄 0〜9 を走査し、使用可能な道具の値を out に格納する。
     *
     * <p>道具の値が 0 より大きく、かつ道具の種別フラグが cmdFlag と重なるか
     * cmdFlag が 0 のものを追加する。</p>
     *
     * @param memberIndex キャラのインデックス
     * @param out     使用可能な道具を格納する配列
     * @param cmdFlag 種別フラグのビットマスク
     * @param ctx     戦闘コンテキスト
     * @return          使用可能な道具数
     */
    public static int collectUsableItems(final int memberIndex, final int[] out, final int cmdFlag,
                                         final BattleContext ctx) {
        int n = 0;
        for (int slot = 0; slot < 10; slot++) {
            // Slot values can carry bits above the low byte; executeBattleAction tests 0x100. The
            // table lookup below uses only the low byte, but the full value is what goes into out.
            int item = Game2.party().commands[memberIndex][slot];
            // cmdFlag が 0 のときは種別を問わず追加する
            if (item > 0
                            && (((GameData.itemTable[item & 0xff].flags & cmdFlag) != 0)
                            || cmdFlag == 0)) {
                // out receives slot values, not slot positions, so two slots holding the same
                // value cannot be told apart from out alone.
                out[n++] = item;
            }
        }
        return n;
    }

    // ---------- Action系 ----------

    /**
     * 選択された道具の使用結果を決める。
     *
     * <p>必要に応じて {@link #executeBattleAction} で効果を適用し、
     * 結果コードを cmdIdOut[0]〜[2] に格納する。</p>
     *
     * @param cmdId 使用するキャラのインデックス
     * @param slotId 対象キャラのインデックス
     * @param status 道具欄のスロット
     * @param cmdIdOut 結果コードを格納する配列（3 要素）
     * @param msg 表示する数値を受け取るメッセージ
     * @param ctx 戦闘コンテキスト
     */
    public static void chooseBattleCommand(final int cmdId, final int slotId, final int status,
                                           final int[] cmdIdOut, final MessageController msg,
                                           final BattleContext ctx) {
        // Only the low byte selects the case. executeBattleAction re-reads the raw slot value and
        // checks bit 0x100 itself.
        final int command = Game2.party().commands[cmdId][status] & 0xFF;
        // All three codes start at -1, so any output a case leaves alone reads as unset.
        cmdIdOut[0] = -1;
        cmdIdOut[1] = -1;
        cmdIdOut[2] = -1;

        switch (command) {
            case 36:
                cmdIdOut[0] = 1;
                // The effect returns -1 when the target is down or already at full HP, so the
                // maxHp comparison runs only after HP was added. Code 78 means the healed HP now
                // equals maxHp; 36 means it does not.
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) < 0) {
                    cmdIdOut[1] = 33;
                } else if (Game2.party().hp[slotId] == Game2.party().maxHp[slotId]) {
                    cmdIdOut[1] = 78;
                } else {
                    cmdIdOut[1] = 36;
                }
                break;

            case 37:
                cmdIdOut[0] = 1;
                // For this low byte the effect returns only 1 on success or -1 on refusal, so the
                // <= 0 test selects the same branch that < 0 would.
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) <= 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 37;
                }
                break;

            case 38:
                // Works only on map 0. Elsewhere the first code is 0 rather than -1, the same pair
                // the default case uses.
                if (Game2.fieldScene().mapId == 0) {
                    cmdIdOut[0] = 2;
                    Game2.party().commandFlags = 128;
                    Game2.party().commandCursor = 0;
                    Game2.party().markCommandUsed(cmdId, status, true);
                } else {
                    cmdIdOut[0] = 0;
                    cmdIdOut[1] = 33;
                }
                break;

            case 39:
                cmdIdOut[0] = 3;
                // Bit 4 of the current map's table flags decides success. Only then is the slot
                // consumed and the command echoed in the third code; otherwise code 52 is reported
                // and the slot is kept.
                if ((GameData.mapTable[Game2.fieldScene().mapId].flags & 4) != 0) {
                    cmdIdOut[2] = command;
                    Game2.party().markCommandUsed(cmdId, status, true);
                } else {
                    cmdIdOut[1] = 52;
                }
                break;

            case 40:
            case 45: {
                // Passes -1 as the target because this branch of executeBattleAction never indexes
                // by target. Returns 0 and 1 each pick a code that depends on whether the user
                // still has HP. A return of 2 leaves all three outputs at -1.
                int ret = executeBattleAction(cmdId, -1, status, msg, ctx);
                if (ret == 0) {
                    if (Game2.party().hp[cmdId] > 0) {
                        cmdIdOut[0] = 5;
                    } else {
                        cmdIdOut[0] = 80;
                    }
                } else if (ret == 1) {
                    if (Game2.party().hp[cmdId] > 0) {
                        cmdIdOut[0] = 4;
                    } else {
                        cmdIdOut[0] = 79;
                    }
                }
                break;
            }

            case 41:
                cmdIdOut[0] = 6;
                cmdIdOut[1] = 39;
                break;

            case 42: {
                cmdIdOut[0] = 7;
                // For this low byte the effect returns 0 when nothing happened (user index 0, or
                // agility equal to maxAgility), -1 when the extra roll consumed the slot, and
                // otherwise the rolled amount. These map to codes 33, 54 and 38.
                int ret = executeBattleAction(cmdId, -1, status, msg, ctx);
                if (ret == 0) {
                    cmdIdOut[1] = 33;
                } else if (ret == -1) {
                    cmdIdOut[1] = 54;
                } else {
                    cmdIdOut[1] = 38;
                }
                break;
            }

            case 43:
                cmdIdOut[0] = 6;
                cmdIdOut[1] = 40;
                break;

            case 44: {
                // 向いている方向へ 8 ずらした位置を調べる
                int markerX = (int) (Game2.player().posX * 1.25F);
                int markerY = (int) (Game2.player().posY * 1.25F);
                if (Game2.player().facing == 0) {
                    markerY += 8;
                } else if (Game2.player().facing == 1) {
                    markerX += 8;
                } else if (Game2.player().facing == 2) {
                    markerX -= 8;
                } else {
                    markerY -= 8;
                }
                // Success needs map 15 and the shifted point inside partyMembers()[6]. The slot is
                // then passed to markCommandUsed with false, where the other consuming cases pass
                // true.
                if (Game2.fieldScene().mapId == 15
                        && Game2.partyMembers()[6].containsPoint(markerX, markerY)) {
                    cmdIdOut[0] = 14;
                    cmdIdOut[1] = 55;
                    cmdIdOut[2] = command;
                    Game2.party().markCommandUsed(cmdId, status, false);
                } else {
                    cmdIdOut[0] = 1;
                    cmdIdOut[1] = 34;
                }
                break;
            }

            case 46:
                cmdIdOut[0] = 8;
                // Maps 142 to 144 give code 56 and echo the command in the third code; every other
                // map gives 35.
                if (Game2.fieldScene().mapId != 142 && Game2.fieldScene().mapId != 143
                        && Game2.fieldScene().mapId != 144) {
                    cmdIdOut[1] = 35;
                } else {
                    cmdIdOut[1] = 56;
                    cmdIdOut[2] = command;
                }
                break;

            case 47:
                cmdIdOut[0] = 9;
                // Succeeds only on map 0 with flag 37 clear and the player inside the inclusive
                // box X 2880 to 2976, Y 2816 to 2928. Success is shown by the echoed command in
                // the third code, failure by code 34 in the second.
                if (Game2.fieldScene().mapId == 0 && !Game2.eventFlags().flags[37]
                        && Game2.player().posX >= 2880 && Game2.player().posX <= 2976
                        && Game2.player().posY >= 2816 && Game2.player().posY <= 2928) {
                    cmdIdOut[2] = command;
                } else {
                    cmdIdOut[1] = 34;
                }
                break;

            case 48:
                cmdIdOut[0] = 15;
                // Two ways to succeed: map 0 with flag 38 clear inside X 1840 to 1904, Y 3376 to
                // 3392; or map 134 with no event running and the player exactly at (192, 80).
                if (Game2.fieldScene().mapId == 0 && !Game2.eventFlags().flags[38]
                        && Game2.player().posX >= 1840 && Game2.player().posX <= 1904
                        && Game2.player().posY >= 3376 && Game2.player().posY <= 3392) {
                    cmdIdOut[2] = command;
                } else if (Game2.fieldScene().mapId == 134 && !Game2.eventRunner().running
                        && Game2.player().posX == 192 && Game2.player().posY == 80) {
                    cmdIdOut[2] = command;
                } else {
                    cmdIdOut[1] = 34;
                }
                break;

            case 49:
            case 50:
            case 51:
                // The third code holds findTargetIndex's result directly. On success it is a zone
                // index and the first code stays -1. Otherwise it is -1 (no zone in front, first
                // code 16) or -2 (wrong zone type, first code 76).
                cmdIdOut[2] = findTargetIndex(command, ctx);
                if (cmdIdOut[2] == -1) {
                    cmdIdOut[0] = 16;
                } else if (cmdIdOut[2] == -2) {
                    cmdIdOut[0] = 76;
                }
                break;

            case 52:
                // Needs map 21, flag 11 clear, the exact position (64, 128) and facing 3.
                // Otherwise only the first code, 6, is set.
                if (Game2.fieldScene().mapId == 21 && !Game2.eventFlags().flags[11]
                        && Game2.player().posX == 64 && Game2.player().posY == 128
                        && Game2.player().facing == 3) {
                    cmdIdOut[0] = 17;
                    cmdIdOut[2] = command;
                } else {
                    cmdIdOut[0] = 6;
                }
                break;

            case 53:
                cmdIdOut[0] = 10;
                cmdIdOut[1] = 41;
                break;

            case 54:
                cmdIdOut[0] = 11;
                // Each of maps 10, 12, 16, 37 and 74 is paired with its own event flag. Code 70 is
                // given when the current map's flag is still clear, and 71 in every other case.
                if (((Game2.fieldScene().mapId == 10) && !Game2.eventFlags().flags[34])
                        || ((Game2.fieldScene().mapId == 12) && !Game2.eventFlags().flags[32])
                        || ((Game2.fieldScene().mapId == 16) && !Game2.eventFlags().flags[33])
                        || ((Game2.fieldScene().mapId == 37) && !Game2.eventFlags().flags[30])
                        || ((Game2.fieldScene().mapId == 74) && !Game2.eventFlags().flags[31])) {
                    cmdIdOut[1] = 70;
                } else {
                    cmdIdOut[1] = 71;
                }
                break;

            case 55:
                // With the override active and target index 1, the revival is applied here without
                // the alive and HP checks that executeBattleAction makes, and the break skips the
                // normal path.
                if (Game2.hasRevivalOverride() && slotId == 1) {
                    cmdIdOut[0] = 77;
                    cmdIdOut[2] = command;
                    Game2.party().markCommandUsed(cmdId, status, true);
                    Game2.party().hp[slotId] = Game2.party().maxHp[slotId];
                    Game2.party().hasActed[slotId] = false;
                    break;
                }
                cmdIdOut[0] = 12;
                // The effect returns 1 only when the target has its alive flag set and HP at or
                // below 0; otherwise it returns 0 and code 33 is shown.
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) == 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 42;
                }
                break;

            case 56:
            case 57:
                cmdIdOut[0] = 13;
                cmdIdOut[1] = 43;
                break;

            case 58:
                cmdIdOut[0] = 6;
                cmdIdOut[1] = 44;
                break;

            case 59: {
                // The first code is chosen from the user's HP before the effect runs. A return of
                // 2 (slot replaced) sets the second code to 50, while a return of 1 puts 51 in the
                // third code instead.
                if (Game2.party().hp[cmdId] > 0) {
                    cmdIdOut[0] = 4;
                } else {
                    cmdIdOut[0] = 79;
                }
                int ret = executeBattleAction(cmdId, -1, status, msg, ctx);
                if (ret == 2) {
                    cmdIdOut[1] = 50;
                } else if (ret == 1) {
                    cmdIdOut[2] = 51;
                }
                break;
            }

            case 60:
                // When flag 51 is set the result is codes 28 and 58. When it is clear, the command
                // is echoed in the third code with first code 18.
                if (Game2.eventFlags().flags[51]) {
                    cmdIdOut[0] = 28;
                    cmdIdOut[1] = 58;
                } else {
                    cmdIdOut[0] = 18;
                    cmdIdOut[2] = command;
                }
                break;

            case 61:
                cmdIdOut[0] = 1;
                // Cases 61 to 65 share one pattern. The effect returns -1 when the target is
                // unavailable or the stat is already at 255, giving code 33; otherwise a per-case
                // success code from 45 to 49 is set.
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) < 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 45;
                }
                break;

            case 62:
                cmdIdOut[0] = 1;
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) < 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 46;
                }
                break;

            case 63:
                cmdIdOut[0] = 1;
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) < 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 47;
                }
                break;

            case 64:
                cmdIdOut[0] = 1;
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) < 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 48;
                }
                break;

            case 65:
                cmdIdOut[0] = 1;
                if (executeBattleAction(cmdId, slotId, status, msg, ctx) < 0) {
                    cmdIdOut[1] = 33;
                } else {
                    cmdIdOut[1] = 49;
                }
                break;

            case 66:
                cmdIdOut[0] = 14;
                // Succeeds only on map 0, and only when removeMarker returns false for the tile
                // coordinates doubled. Because of the short-circuit &&, removeMarker is not called
                // on other maps.
                if ((Game2.fieldScene().mapId == 0)
                        && !Game2.fieldScene().removeMarker((int) (Game2.player().tileX * 2.0F),
                               (int) (Game2.player().tileY * 2.0F))) {
                    cmdIdOut[2] = command;
                } else {
                    cmdIdOut[1] = 53;
                }
                break;

            default:
                // Unlisted low bytes get codes 0 and 33, the same pair used for map-dependent
                // failures above.
                cmdIdOut[0] = 0;
                cmdIdOut[1] = 33;
                break;
        }
    }

    /**
     * 道具の効果を適用する。
     *
     * <p>回復量・上昇量などの効果値、または状態を示す 1 / 2 を返す。
     * 対象が条件を満たさず使えない場合は -1 を返す。</p>
     *
     * @param cmdId 使用するキャラのインデックス
     * @param targetId 対象キャラのインデックス（対象を取らない道具では -1）
     * @param cmdSlot 道具欄のスロット
     * @param msg 表示する数値を受け取るメッセージ
     * @param ctx 戦闘コンテキスト
     * @return 処理結果
     */
    public static int executeBattleAction(final int cmdId, final int targetId, final int cmdSlot,
                                          final MessageController msg, final BattleContext ctx) {
        int result = 0;
        // The cases here line up with those in chooseBattleCommand, which interprets each return
        // value per low byte. Adding a case means updating both switches.
        final int command = Game2.party().commands[cmdId][cmdSlot] & 0xFF;

        switch (command) {
            case 36:
                // Targeted cases use targetId as an array index, so they need a real member index.
                // Only cases 40, 42, 45 and 59 never read it and accept -1.
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (Game2.party().hp[targetId] == Game2.party().maxHp[targetId]) {
                    result = -1;
                } else {
                    // The heal amount is random() % 16 + 20; for example, a roll of 37 gives 37 %
                    // 16 + 20 = 25. After addHp, msg receives the target's new HP, not the amount
                    // healed.
                    result = EffectPlayer.random() % 16 + 20;
                    Game2.party().addHp(targetId, result);
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    msg.setItemName(Game2.party().hp[targetId]);
                }
                break;

            case 37:
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (!Game2.party().hasActed[targetId]) {
                    result = -1;
                } else {
                    Game2.party().hasActed[targetId] = false;
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    result = 1;
                }
                break;

            case 40:
            case 45:
                // Checks run in order. If the user already holds command 59, the result is 2 and
                // nothing changes. Otherwise a slot with bit 0x100 is cleared and 0 is returned.
                // Otherwise the slot is replaced and 1 is returned.
                if (Game2.party().hasCommand(cmdId, 59)) {
                    result = 2;
                } else if ((Game2.party().commands[cmdId][cmdSlot] & 0x100) != 0) {
                    Game2.party().clearCommand(cmdId, command);
                } else {
                    Game2.party().replaceCommand(cmdId, cmdSlot);
                    result = 1;
                }
                break;

            case 42:
                // Skipped, returning 0, for user index 0 or when agility already equals
                // maxAgility. The rolled amount (for example, a roll of 13 gives 13 % 8 + 20 = 25)
                // goes to setMp, and msg receives the agility value.
                if (cmdId != 0 && Game2.party().agility[cmdId] != Game2.party().maxAgility[cmdId]) {
                    result = EffectPlayer.random() % 8 + 20;
                    Game2.party().setMp(cmdId, result);
                    msg.setItemName(Game2.party().agility[cmdId]);
                    // 一定の確率で道具が消費される
                    if ((EffectPlayer.random() & 0xFF) < 25) {
                        Game2.party().markCommandUsed(cmdId, cmdSlot, false);
                        result = -1;
                    }
                }
                break;

            case 55:
                // Unlike the other targeted cases, this needs the alive flag set and HP at or
                // below 0. It restores HP to maxHp, clears hasActed and returns 1; otherwise it
                // returns 0.
                if (Game2.party().alive[targetId] && Game2.party().hp[targetId] <= 0) {
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    Game2.party().hp[targetId] = Game2.party().maxHp[targetId];
                    Game2.party().hasActed[targetId] = false;
                    result = 1;
                }
                break;

            case 59:
                // Returns 1 without changing anything when the slot has bit 0x100 or the user
                // already holds this command. Only otherwise is the slot replaced and 2 returned.
                if ((Game2.party().commands[cmdId][cmdSlot] & 0x100) != 0) {
                    result = 1;
                } else if (Game2.party().hasCommand(cmdId, command)) {
                    result = 1;
                } else {
                    Game2.party().replaceCommand(cmdId, cmdSlot);
                    result = 2;
                }
                break;

            case 61:
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (Game2.party().defenseBoost[targetId] == 0xFF) {
                    result = -1;
                } else {
                    result = EffectPlayer.random() % 3 + 1;
                    Game2.party().defenseBoost[targetId] += result;
                    if (Game2.party().defenseBoost[targetId] > 0xFF) Game2.party().defenseBoost[targetId] = 0xFF;
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    msg.setItemName(result);
                }
                break;

            case 62:
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (Game2.party().agility[targetId] == 0xFF || targetId == 0) {
                    result = -1;
                } else {
                    int amount = EffectPlayer.random() % 3 + 3;
                    if (targetId != 0) {
                        result = amount;
                    }
                    Game2.party().maxAgility[targetId] += result;
                    if (Game2.party().maxAgility[targetId] > 0xFF) Game2.party().maxAgility[targetId] = 0xFF;
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    msg.setItemName(result);
                }
                break;

            case 63:
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (Game2.party().hp[targetId] == 0xFF) {
                    result = -1;
                } else {
                    int amount = EffectPlayer.random() % 3 + 4;
                    // 上限 255 を超えない量に抑える
                    if (Game2.party().maxHp[targetId] + amount >= 0xFF) {
                        amount = 255 - Game2.party().maxHp[targetId];
                    }
                    if (amount >= 0) {
                        result = amount;
                    }
                    Game2.party().maxHp[targetId] += result;
                    if (Game2.party().maxHp[targetId] > 0xFF) Game2.party().maxHp[targetId] = 0xFF;
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    msg.setItemName(result);
                }
                break;

            case 64:
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (Game2.party().strength[targetId] == 0xFF) {
                    result = -1;
                } else {
                    // Follows the same add-and-clamp steps as case 61, but on strength.
                    // recalcStats(targetId) runs after the increase and the clamp.
                    result = EffectPlayer.random() % 3 + 1;
                    Game2.party().strength[targetId] += result;
                    if (Game2.party().strength[targetId] > 0xFF) Game2.party().strength[targetId] = 0xFF;
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    Game2.party().recalcStats(targetId);
                    msg.setItemName(result);
                }
                break;

            case 65:
                if (!Game2.party().alive[targetId] || Game2.party().hp[targetId] <= 0) {
                    result = -1;
                } else if (Game2.party().speed[targetId] == 0xFF) {
                    result = -1;
                } else {
                    // Adds a fixed 4 instead of a roll. The displayed number is always 4, even
                    // when the clamp at 255 cuts the real increase.
                    result = 4;
                    Game2.party().speed[targetId] += 4;
                    if (Game2.party().speed[targetId] > 0xFF) Game2.party().speed[targetId] = 0xFF;
                    Game2.party().markCommandUsed(cmdId, cmdSlot, true);
                    Game2.party().recalcStats(targetId);
                    msg.setItemName(4);
                }
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * プレイヤーの前方にあるイベント領域を探す。
     *
     * <p>command が -1 のときは見つかった対象を選択する。それ以外のときは
     * 領域のイベント種別が command（49〜51）に合わなければ -2 を返す。</p>
     *
     * @param command 使用した道具
     * @param ctx 戦闘コンテキスト
     * @return 見つかった領域のインデックス、合わない場合は -2、見つからない場合は -1
     */
    public static int findTargetIndex(final int command, final BattleContext ctx) {
        // Uses the same 1.25 scaling as the case 44 check, but shifts by 10 for facings 0, 1 and 2
        // and by 8 for any other facing. Example: posY 40 with facing 0 gives markerY 60.
        int markerX = (int) (Game2.player().posX * 1.25F);
        int markerY = (int) (Game2.player().posY * 1.25F);

        // 向いている方向へ参照点をずらす
        if (Game2.player().facing == 0) {
            markerY = (int) (markerY + 10.0f);
        } else if (Game2.player().facing == 1) {
            markerX = (int) (markerX + 10.0f);
        } else if (Game2.player().facing == 2) {
            markerX = (int) (markerX - 10.0f);
        } else {
            markerY -= 8;
        }

        int index = 0;
        // Walks the current map's zone entries in order and returns at the first hit, so an
        // earlier entry wins where zones overlap.
        while (index < Game2.eventFlags().zones[Game2.fieldScene().mapId].count) {
            int targetKind;
            boolean insideEvent;
            // In debugMode, hitTestRange is called with the tile coordinates times 20 and the
            // facing, and a returned kind from 0 to 12 counts as a hit. Otherwise hitTest on the
            // marker point decides, and the kind stays -1.
            if (Game2.config().debugMode) {
                targetKind = Game2.eventFlags().hitTestRange(
                        Game2.eventFlags().zones[Game2.fieldScene().mapId].entries[index],
                        (int) (Game2.player().tileX * 20.0F), (int) (Game2.player().tileY * 20.0F),
                        Game2.player().facing);
                insideEvent = false;
            } else {
                insideEvent = Game2.eventFlags().hitTest(
                        Game2.eventFlags().zones[Game2.fieldScene().mapId].entries[index], markerX, markerY);
                targetKind = -1;
            }

            // An entry is skipped unless hitTest reported the point inside or the kind falls
            // within 0 to 12.
            if (!insideEvent && (targetKind < 0 || targetKind >= 13)) {
                index++;
                continue;
            }

            // With command -1 the kind is passed to selectTarget and the index is returned.
            // Outside debugMode that kind is always -1.
            if (command == -1) {
                Game2.selectTarget(targetKind);
            } else {
                int eventType = Game2.eventFlags().zones[Game2.fieldScene().mapId].entries[index].type;
                // 49 は種別 0,3,4,5,6、50 は種別 2、51 は種別 1 の領域でのみ使える
                if (((eventType != 0 && eventType != 3 && eventType != 4 && eventType != 5 && eventType != 6)
                        || command != 49)
                        && (eventType != 2 || command != 50)
                        && (eventType != 1 || command != 51)) {
                    // If none of the three allowed pairings holds, the index becomes -2. For
                    // example, command 50 on a type-3 zone returns -2.
                    index = -2;
                }
            }
            return index;
        }
        // Reached only when no entry matched, which includes a map with zero entries.
        index = -1;
        return index;
    }
}
