/*
 * Holds the party's persistent state for three members, indexed 0 to MaxIndex: base stats grown
 * from levelup_param, derived kougeki and syubi, ten item slots per member, gold, stored items and
 * the ship's placement. init seeds every member at level 1 from row 0 of the tables. setLevelup,
 * delItem and the equip and remove helpers end by re-running sortEquipment and/or calcStatus, so
 * the slot order and derived stats follow the items. unequipByAttribute does neither and leaves
 * that to resetSoubiItem. Item behaviour comes from the type, addval and buyval fields of
 * GameData.itemtbl, looked up by the low 8 bits of a slot. pushData and popData save and restore
 * part of this state.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLObject;

public class PlayerData extends SLObject
{
    // Per character, per level: strength, agility, vitality, max HP, max MP gains
    public static final int[][][] levelup_param = {
        {
           {5, 4, 2, 28, 0}, // 0
           {2, 1, 1, 9, 0}, // 1
           {5, 2, 1, 3, 0}, // 2
           {5, 0, 0, 8, 0}, // 3
           {1, 4, 2, 2, 0}, // 4
           {2, 3, 3, 3, 0}, // 5
           {6, 2, 1, 1, 0}, // 6
           {3, 2, 2, 2, 0}, // 7
           {2, 0, 1, 0, 0}, // 8
           {3, 2, 1, 2, 0}, // 9
           {2, 1, 1, 2, 0}, // 10
           {4, 1, 1, 1, 0}, // 11
           {3, 2, 1, 3, 0}, // 12
           {2, 0, 1, 4, 0}, // 13
           {1, 1, 2, 0, 0}, // 14
           {0, 2, 1, 1, 0}, // 15
           {2, 1, 1, 3, 0}, // 16
           {4, 3, 2, 7, 0}, // 17
           {4, 2, 2, 8, 0}, // 18
           {4, 4, 1, 8, 0}, // 19
           {1, 2, 2, 3, 0}, // 20
           {0, 1, 1, 3, 0}, // 21
           {1, 2, 3, 2, 0}, // 22
           {1, 1, 2, 2, 0}, // 23
           {5, 6, 2, 7, 0}, // 24
           {3, 4, 1, 5, 0}, // 25
           {3, 4, 1, 4, 0}, // 26
           {5, 0, 2, 3, 0}, // 27
           {5, 1, 2, 0, 0}, // 28
           {4, 3, 1, 2, 0}, // 29
           {6, 2, 2, 1, 0}, // 30
           {8, 7, 4, 10, 0}, // 31
           {5, 2, 2, 6, 0}, // 32
           {6, 4, 2, 7, 0}, // 33
           {7, 2, 2, 6, 0}, // 34
           {3, 1, 1, 4, 0}, // 35
           {3, 4, 3, 3, 0}, // 36
           {4, 3, 3, 2, 0}, // 37
           {3, 4, 2, 5, 0}, // 38
           {5, 5, 3, 7, 0}, // 39
           {7, 6, 5, 4, 0}, // 40
           {8, 3, 5, 8, 0}, // 41
           {6, 6, 3, 4, 0}, // 42
           {6, 4, 6, 7, 0}, // 43
           {5, 6, 4, 5, 0}, // 44
           {3, 5, 6, 5, 0}, // 45
           {4, 5, 7, 8, 0}, // 46
           {6, 7, 9, 7, 0}, // 47
           {8, 2, 6, 6, 0}, // 48
           {12, 8, 10, 7, 0}, // 49
        },
        {
           {4, 4, 2, 31, 6}, // 0
           {0, 3, 2, 3, 6}, // 1
           {4, 2, 1, 1, 4}, // 2
           {2, 2, 1, 3, 2}, // 3
           {2, 3, 3, 2, 2}, // 4
           {3, 2, 1, 2, 2}, // 5
           {2, 2, 1, 0, 5}, // 6
           {6, 2, 0, 2, 5}, // 7
           {1, 5, 2, 1, 2}, // 8
           {1, 1, 1, 2, 4}, // 9
           {1, 2, 0, 3, 2}, // 10
           {2, 1, 1, 2, 3}, // 11
           {4, 2, 0, 2, 2}, // 12
           {0, 2, 1, 0, 1}, // 13
           {1, 1, 1, 1, 0}, // 14
           {1, 2, 0, 0, 4}, // 15
           {7, 6, 4, 9, 8}, // 16
           {2, 3, 1, 4, 4}, // 17
           {2, 2, 1, 4, 3}, // 18
           {1, 2, 1, 2, 0}, // 19
           {0, 3, 0, 2, 2}, // 20
           {0, 2, 0, 4, 1}, // 21
           {7, 6, 4, 7, 9}, // 22
           {2, 4, 2, 5, 6}, // 23
           {1, 2, 0, 5, 8}, // 24
           {2, 3, 1, 2, 0}, // 25
           {1, 1, 1, 2, 3}, // 26
           {1, 2, 0, 2, 2}, // 27
           {1, 2, 0, 1, 2}, // 28
           {1, 1, 2, 1, 3}, // 29
           {8, 5, 5, 8, 9}, // 30
           {2, 4, 1, 2, 3}, // 31
           {5, 4, 1, 4, 3}, // 32
           {5, 4, 2, 2, 4}, // 33
           {3, 2, 3, 2, 5}, // 34
           {4, 3, 1, 3, 0}, // 35
           {3, 2, 2, 3, 3}, // 36
           {2, 4, 5, 4, 2}, // 37
           {2, 3, 4, 2, 7}, // 38
           {5, 4, 5, 8, 3}, // 39
           {7, 3, 5, 5, 2}, // 40
           {9, 4, 4, 7, 3}, // 41
           {9, 5, 3, 7, 4}, // 42
           {7, 3, 5, 6, 6}, // 43
           {6, 5, 7, 9, 5}, // 44
           {7, 7, 6, 6, 2}, // 45
           {5, 4, 4, 7, 4}, // 46
           {7, 5, 7, 4, 8}, // 47
           {12, 3, 5, 8, 7}, // 48
           {10, 3, 12, 6, 10}, // 49
        },
        {
           {2, 22, 10, 32, 28}, // 0
           {0, 4, 2, 0, 0}, // 1
           {0, 3, 1, 5, 7}, // 2
           {1, 2, 2, 0, 9}, // 3
           {0, 5, 1, 1, 4}, // 4
           {1, 4, 2, 1, 0}, // 5
           {1, 2, 1, 1, 2}, // 6
           {1, 2, 1, 5, 2}, // 7
           {1, 3, 0, 1, 3}, // 8
           {1, 1, 1, 1, 2}, // 9
           {0, 2, 1, 1, 3}, // 10
           {1, 1, 0, 1, 2}, // 11
           {1, 4, 3, 7, 9}, // 12
           {1, 2, 2, 2, 5}, // 13
           {0, 1, 1, 2, 6}, // 14
           {1, 1, 0, 2, 4}, // 15
           {1, 2, 0, 3, 2}, // 16
           {1, 3, 0, 1, 2}, // 17
           {0, 2, 1, 1, 3}, // 18
           {3, 6, 5, 8, 8}, // 19
           {2, 4, 1, 6, 6}, // 20
           {2, 5, 0, 3, 5}, // 21
           {1, 4, 1, 3, 4}, // 22
           {0, 2, 0, 3, 2}, // 23
           {1, 1, 1, 2, 2}, // 24
           {0, 3, 1, 3, 2}, // 25
           {0, 2, 2, 2, 2}, // 26
           {3, 7, 2, 7, 9}, // 27
           {1, 4, 2, 7, 6}, // 28
           {0, 4, 1, 5, 8}, // 29
           {1, 2, 3, 2, 2}, // 30
           {0, 3, 2, 1, 6}, // 31
           {1, 3, 1, 1, 4}, // 32
           {0, 3, 2, 2, 3}, // 33
           {2, 4, 2, 1, 5}, // 34
           {1, 6, 3, 5, 3}, // 35
           {0, 3, 4, 2, 6}, // 36
           {2, 5, 3, 0, 3}, // 37
           {1, 3, 4, 1, 3}, // 38
           {2, 2, 5, 2, 4}, // 39
           {4, 2, 3, 5, 3}, // 40
           {5, 3, 3, 6, 4}, // 41
           {3, 5, 4, 4, 7}, // 42
           {3, 5, 3, 5, 3}, // 43
           {1, 8, 5, 3, 2}, // 44
           {3, 6, 5, 4, 2}, // 45
           {3, 8, 6, 3, 2}, // 46
           {4, 7, 6, 7, 5}, // 47
           {4, 7, 6, 5, 5}, // 48
           {5, 9, 10, 5, 10}, // 49
        }
    };

    /**
     * The threshold for a member's next level, indexed by the current level. Member 0 at level 1
     * needs exp 12 to reach level 2, and at level 49 needs 850000. Index 0 is only reached if
     * level is 0.
     */
    public static final int[][] levelup_exp = {
        {0, 12, 32, 72, 140, 280, 560, 910, 1500, 2300, 3100, 4100, 5200, 6300,
         7500, 8700, 9900, 11900, 14000, 16200, 18700, 21700, 25000, 29000,
         34000, 39500, 45500, 52000, 59000, 67000, 76000, 86000, 97000, 109000,
         121000, 135000, 152000, 172000, 194000, 217000, 247000, 282000,
         320000, 365000, 435000, 520000, 610000, 720000, 850000, 1000000
        },
        {0, 24, 60, 110, 200, 380, 700, 1300, 2400, 3500, 4600, 5700, 6900,
         8100, 9300, 10500, 13000, 15800, 18600, 21600, 24600, 28100, 33600,
         39100, 45100, 52100, 59500, 68000, 77500, 87500, 100000, 113000,
         126000, 140000, 154000, 169000, 184000, 204000, 224000, 251000,
         282000, 316000, 353000, 398000, 460000, 525000, 610000, 730000,
         850000, 1000000
        },
        {0, 100, 300, 600, 1200, 2200, 3300, 4500, 5700, 6900, 8200, 9600,
         12600, 15900, 19500, 23500, 28000, 33000, 38500, 45500, 53000, 61000,
         69000, 78000, 87000, 97000, 108000, 120000, 133000, 147000, 161000,
         176000, 191000, 207000, 224000, 242000, 261000, 282000, 304000,
         327000, 352000, 380000, 415000, 455000, 500000, 570000, 650000,
         750000, 850000, 1000000
        }
    };

    /**
     * Arrays are sized MaxIndex + 1 = 3 and MaxEquipment = 10. Many loops below use the literals
     * 3, 9 and 10 instead, so changing these constants means changing those literals too.
     */
    static final int MaxIndex = 2;
    static final int MaxEquipment = 10;
    /**
     * azuke_item holds one count per entry: isCollected tests for a nonzero value and
     * getAzukeItemCnt sums them.
     */
    static final int MaxCollectedItems = 67;
    /**
     * Indexed by slot number in getSoubiItem, unequipByAttribute and getNoroiSoubiItem. Index 1
     * maps to bit 4 and index 2 to bit 2. Bit 1 is also the bit calcStatus uses to send addval to
     * kougeki instead of syubi.
     */
    public final int[] elementMasks = {
        1, 4, 2, 8, 16
    };
    /**
     * Indexed by the first argument of checkEquipSoubiItem, which is a position in this array, not
     * a member index.
     */
    public final int[] slotMasks = {
        512, 1024, 2048
    };

    Dq2 app;

    int relemit_id;

    int ship_map;
    int ship_muki;
    int ship_y;
    int ship_x;

    String[] name;
    String[] name2;
    String[] nameStr;

    int gold;
    int toramana_cnt;
    int return_id;
    int toheros_cnt;
    int seisui_cnt;
    int azuke_gold;
    int[] level;
    int[] exp;
    
    int[] maxhp;
    int[] hp;
    
    int[] maxmp;
    int[] mp;
    
    int[] tikara;
    int[] subayasa;
    int[] minomamori;

    int[] kougeki;
    int[] syubi;

    boolean[] noroi;

    boolean[] flg;
    boolean[] poison;
    boolean ship_flg;
    
    // Low 8 bits: item id; bit 0x100: equipped
    int[][] item;
    int[] azuke_item;

    /**
     * Snapshot written by pushData. level, exp, kougeki, syubi, the names and the stored items are
     * not included, so popData leaves them as they are.
     */
    int[] hp_bak;
    int[] mp_bak;
    int[] tikara_bak;
    int[] subayasa_bak;
    int[] minomamori_bak;
    int[] maxhp_bak;
    int[] maxmp_bak;
    boolean[] flg_bak;
    boolean[] noroi_bak;
    boolean[] poison_bak;
    int[][] item_bak;

    int gold_bak;
    int toramana_cnt_bak;

    public PlayerData()
    {
        name = new String[MaxIndex + 1];
        
        name2 = new String[3];
        nameStr = new String[3];
        level = new int[MaxIndex + 1];
        hp = new int[MaxIndex + 1];
        mp = new int[MaxIndex + 1];
        exp = new int[MaxIndex + 1];
        tikara = new int[MaxIndex + 1];
        subayasa = new int[MaxIndex + 1];
        minomamori = new int[MaxIndex + 1];
        maxhp = new int[MaxIndex + 1];
        maxmp = new int[MaxIndex + 1];
        kougeki = new int[MaxIndex + 1];
        syubi = new int[MaxIndex + 1];
        flg = new boolean[MaxIndex + 1];
        noroi = new boolean[MaxIndex + 1];
        poison = new boolean[MaxIndex + 1];
        item = new int[(MaxIndex + 1)][MaxEquipment];
        azuke_item = new int[MaxCollectedItems];

        hp_bak = new int[MaxIndex + 1];
        mp_bak = new int[MaxIndex + 1];
        tikara_bak = new int[MaxIndex + 1];
        subayasa_bak = new int[MaxIndex + 1];
        minomamori_bak = new int[MaxIndex + 1];
        maxhp_bak = new int[MaxIndex + 1];
        maxmp_bak = new int[MaxIndex + 1];
        flg_bak = new boolean[MaxIndex + 1];
        noroi_bak = new boolean[MaxIndex + 1];
        poison_bak = new boolean[MaxIndex + 1];
        item_bak = new int[(MaxIndex + 1)][MaxEquipment];

        name[0] = "ゆうしゃ";
        name2[0] = "ゆうしゃ";
        nameStr[0] = "ゆうしゃ";
        // flg marks who is in the party; the counting and search methods skip members whose flag
        // is false.
        flg[0] = true;

        name[1] = "パウロ";
        name2[1] = "パウロ";
        nameStr[1] = "パウロ";
        flg[1] = false;

        name[2] = "アイリン";
        name2[2] = "アイリン";
        nameStr[2] = "アイリン";
        flg[2] = false;
        
        // init leaves flg and the names alone, so calling it again later does not change who is in
        // the party.
        init();
    }

    public void SetGame(Dq2 dq2)
    {
        app = dq2;
    }

    public void init()
    {
        for(int i = 0; i <= MaxIndex; i++)
        {
            level[i] = 1;
            // Row 0 is the level-1 base, not a gain; for example, member 0 starts with tikara 5,
            // subayasa 4, minomamori 2, maxhp 28 and maxmp 0.
            tikara[i] = levelup_param[i][0][0];
            subayasa[i] = levelup_param[i][0][1];
            minomamori[i] = levelup_param[i][0][2];
            maxhp[i] = levelup_param[i][0][3];
            maxmp[i] = levelup_param[i][0][4];
            exp[i] = 0;
            hp[i] = maxhp[i];
            mp[i] = maxmp[i];
            noroi[i] = false;
            poison[i] = false;
            for(int k = 0; k < item[i].length; k++)
                item[i][k] = 0;

        }

        gold = 0;
        azuke_gold = 0;
        for(int l = 0; l < azuke_item.length; l++)
            azuke_item[l] = 0;

        relemit_id = 0;
        return_id = 0;
        toheros_cnt = 0;
        seisui_cnt = 0;
        toramana_cnt = 0;
        ship_flg = false;
        ship_x = 400;
        ship_y = 140;
        ship_muki = 3;
        ship_map = 17;
        // Runs after every item slot has been cleared, so kougeki equals tikara and syubi equals
        // minomamori here.
        for(int i1 = 0; i1 <= MaxIndex; i1++)
            calcStatus(i1);

    }

    public void pushData()
    {
        for(int i = 0; i <= MaxIndex; i++)
        {
            hp_bak[i] = hp[i];
            mp_bak[i] = mp[i];
            tikara_bak[i] = tikara[i];
            subayasa_bak[i] = subayasa[i];
            minomamori_bak[i] = minomamori[i];
            maxhp_bak[i] = maxhp[i];
            maxmp_bak[i] = maxmp[i];
            flg_bak[i] = flg[i];
            noroi_bak[i] = noroi[i];
            poison_bak[i] = poison[i];
            // Uses 10 rather than MaxEquipment; a snapshot taken before equipment changes restores
            // the old slots exactly, equip bits included.
            for(int j = 0; j < 10; j++)
                item_bak[i][j] = item[i][j];

        }

        gold_bak = gold;
        toramana_cnt_bak = toramana_cnt;
    }

    public void popData()
    {
        for(int i = 0; i <= MaxIndex; i++)
        {
            hp[i] = hp_bak[i];
            mp[i] = mp_bak[i];
            tikara[i] = tikara_bak[i];
            subayasa[i] = subayasa_bak[i];
            minomamori[i] = minomamori_bak[i];
            maxhp[i] = maxhp_bak[i];
            maxmp[i] = maxmp_bak[i];
            flg[i] = flg_bak[i];
            noroi[i] = noroi_bak[i];
            poison[i] = poison_bak[i];
            for(int j = 0; j < 10; j++)
                item[i][j] = item_bak[i][j];

            // kougeki and syubi are not in the snapshot, so they are recomputed from the restored
            // stats and items.
            calcStatus(i);
        }

        gold = gold_bak;
        toramana_cnt = toramana_cnt_bak;
    }

    public int getPlayerCnt()
    {
        int i = 0;
        for(int j = 0; j < 3; j++)
            if(flg[j])
                i++;

        return i;
    }

    // Living members come first, then fallen ones
    public int getPlayerPriNo(int i)
    {
        // Living members are numbered first, then fallen ones, each in index order. For example,
        // with everyone in the party and hp {0, 5, 7}, i = 0, 1, 2 give members 1, 2, 0, and i = 3
        // gives -1.
        for(int j = 0; j < 3; j++)
            if(flg[j] && hp[j] > 0)
            {
                if(i == 0)
                    return j;
                i--;
            }

        for(int k = 0; k < 3; k++)
            if(flg[k] && hp[k] <= 0)
            {
                if(i == 0)
                    return k;
                i--;
            }

        return -1;
    }

    public void subGold(int i)
    {
        addGold(-i);
    }

    public void addGold(int i)
    {
        gold += i;
        // gold is clamped to 0..99999, so subGold with more than the party holds leaves 0.
        if(gold < 0)
            gold = 0;
        if(gold > 99999)
            gold = 99999;
    }

    public boolean isCollected(int i)
    {
        return azuke_item[i] != 0;
    }

    public int getAzukeItemCnt()
    {
        int i = 0;
        for(int j = 0; j < azuke_item.length; j++)
            i += azuke_item[j];

        return i;
    }

    public boolean checkLevelup(int i)
    {
        // As a side effect, any level above 50 is pulled back to 50. Below that, the member is
        // ready once exp reaches levelup_exp[i][level[i]].
        if(level[i] >= 50)
        {
            level[i] = 50;
            return false;
        } else
        {
            return exp[i] >= levelup_exp[i][level[i]];
        }
    }

    public void setLevelup(int i)
    {
        if(level[i] >= 50)
        {
            level[i] = 50;
            return;
        }
        // Going from level L to L + 1 adds row L. For example, member 0 at level 1 adds {2, 1, 1,
        // 9, 0}, so maxhp goes from 28 to 37. hp and mp themselves are not raised.
        tikara[i] += levelup_param[i][level[i]][0];
        subayasa[i] += levelup_param[i][level[i]][1];
        minomamori[i] += levelup_param[i][level[i]][2];
        maxhp[i] += levelup_param[i][level[i]][3];
        maxmp[i] += levelup_param[i][level[i]][4];
        // Each base stat and maximum is capped at 255 after the gain, so gains past the cap are
        // lost.
        if(tikara[i] > 255)
            tikara[i] = 255;
        if(subayasa[i] > 255)
            subayasa[i] = 255;
        if(minomamori[i] > 255)
            minomamori[i] = 255;
        if(maxhp[i] > 255)
            maxhp[i] = 255;
        if(maxmp[i] > 255)
            maxmp[i] = 255;
        level[i]++;
        calcStatus(i);
    }

    public void addExp(int i, int j)
    {
        exp[i] += j;
        if(exp[i] < 0)
            exp[i] = 0;
        // The 1000000 cap equals the last value in each levelup_exp row.
        if(exp[i] > 1000000)
            exp[i] = 1000000;
    }

    public void subHp(int i, int j)
    {
        addHp(i, -j);
    }

    public void addHp(int i, int j)
    {
        hp[i] += j;
        // hp stays within 0..maxhp[i]; because popData restores maxhp from the snapshot, call it
        // before healing to the restored maximum.
        if(hp[i] < 0)
            hp[i] = 0;
        if(hp[i] > maxhp[i])
            hp[i] = maxhp[i];
    }

    public void loseMp(int i, int j)
    {
        addMp(i, -j);
    }

    public void addMp(int i, int j)
    {
        mp[i] += j;
        if(mp[i] < 0)
            mp[i] = 0;
        if(mp[i] > maxmp[i])
            mp[i] = maxmp[i];
    }

    /**
     * j is an item id here. The first occupied slot with that id is deleted with flag false, so
     * the type test is skipped. Returns false if no slot holds the id.
     */
    public boolean delItem(int i, int j)
    {
        boolean flag = false;
        for(int k = 0; k < 10; k++)
        {
            if(item[i][k] <= 0 || (item[i][k] & 0xff) != j)
                continue;
            flag = delItem(i, k, false);
            break;
        }

        return flag;
    }

    /**
     * j is a slot index here. With flag true, only items whose type has bit 0x80 are deleted. An
     * empty slot returns false. Deleting also drops any equip bit, then re-sorts and recomputes.
     */
    public boolean delItem(int i, int j, boolean flag)
    {
        boolean flag1 = false;
        int k = item[i][j] & 0xff;
        if(k > 0 && (!flag || (GameData.itemtbl[k].type & 0x80) != 0))
        {
            item[i][j] = 0;
            sortEquipment(i);
            calcStatus(i);
            flag1 = true;
        }
        return flag1;
    }

    public boolean addItem(int i, int j)
    {
        int k = 0;
        while(k < 10) 
        {
            // The value is stored as given, so the caller can pass the 0x100 bit to add an item
            // already equipped. calcStatus is not run here, so kougeki and syubi will not reflect
            // it. Returns false when all 10 slots are full.
            if(item[i][k] <= 0)
            {
                item[i][k] = j;
                sortEquipment(i);
                if(j == 15)
                    APP.mpData().eventflg[140] = true;
                return true;
            }
            k++;
        }

        return false;
    }

    public int checkAddItemAll()
    {
        for(int i = 0; i < 3; i++)
            if(flg[i] && checkAddItem(i))
                return i;

        return -1;
    }

    // Equipped items first, then carried ones, empty slots last; each group by item id
    public void sortEquipment(int i)
    {
        // This is a selection sort on a key for each slot: an equipped item's key is its id, a
        // carried item's key is id + 1000, and an empty slot's key is 6000. For example, {7,
        // 0x102, 0} gives keys 1007, 2 and 6000, so 0x102 moves to the front. The strict
        // comparison keeps the earlier slot on ties, and nine passes leave the last slot in place.
        for(int j = 0; j < 9; j++)
        {
            int k = 9999;
            int i1 = j;
            for(int l = j; l < 10; l++)
            {
                int j1 = item[i][l] & 0xff;
                if(item[i][l] <= 0)
                    j1 = 5000;
                if((item[i][l] & 0x100) == 0)
                    j1 += 1000;
                if(k > j1)
                {
                    k = j1;
                    i1 = l;
                }
            }

            int k1 = item[i][j];
            item[i][j] = item[i][i1];
            item[i][i1] = k1;
        }

    }

    public boolean checkGoldCard()
    {
        boolean flag = false;
        for(int i = 0; i < 3; i++)
            if(flg[i] && checkItem(i, 43))
            {
                flag = true;
                break;
            }

        return flag;
    }

    public int checkItemAll(int i)
    {
        for(int j = 0; j < 3; j++)
            if(flg[j] && checkItem(j, i))
                return j;

        return -1;
    }

    public boolean checkItem(int i, int j)
    {
        boolean flag = false;
        for(int k = 0; k < 10; k++)
            if(item[i][k] > 0 && (item[i][k] & 0xff) == j)
            {
                flag = true;
                break;
            }

        return flag;
    }

    public boolean checkAddItem(int i)
    {
        // Relies on sortEquipment moving empty slots to the end, so an empty slot 9 means at least
        // one slot is free.
        if(item[i][9] != 0)
            return false;
        else
            return true;
    }

    public int findItemWithAttribute(int i, int j)
    {
        if(flg[i])
        {
            // Only equipped items are considered. Returns the id of the first one whose type
            // shares any bit with j, or 0 if there is none or member i is not in the party.
            for(int k = 0; k < 10; k++)
            {
                if(item[i][k] <= 0 || (item[i][k] & 0x100) == 0)
                    continue;
                int l = item[i][k] & 0xff;
                if((GameData.itemtbl[l].type & j) != 0)
                    return l;
            }
        }
        return 0;
    }

    public int getSoubiItem(int i, int j)
    {
        return findItemWithAttribute(i, elementMasks[j]);
    }

    public int findItemByType(int i, int j)
    {
        // Uses the low five bits of item j's type, so the result is the equipped item that
        // competes with j.
        int k = GameData.itemtbl[j & 0xff].type & 0x1f;
        return findItemWithAttribute(i, k);
    }

    public boolean checkSoubiItem(int i, int j)
    {
        boolean flag = false;
        for(int k = 0; k < 10; k++)
            if(item[i][k] > 0 && (item[i][k] & 0x100) != 0 && (item[i][k] & 0xff) == j)
            {
                flag = true;
                break;
            }

        return flag;
    }

    public void unequipByAttribute(int i, int j)
    {
        // Clears the equip bit on every slot whose type matches, but does not re-sort or
        // recompute; resetSoubiItem does both afterwards.
        for(int k = 0; k < 10; k++)
            if((GameData.itemtbl[item[i][k] & 0xff].type & elementMasks[j]) != 0)
                item[i][k] &= 0xff;

    }

    public void resetSoubiItem(int i, int j)
    {
        unequipByAttribute(i, j);
        sortEquipment(i);
        calcStatus(i);
    }

    public void removeSoubiItem(int i, int j)
    {
        for(int k = 0; k < 10; k++)
            if((item[i][k] & 0xff) == j)
                item[i][k] &= 0xff;

        sortEquipment(i);
        calcStatus(i);
    }

    public void equipSoubiItem(int i, int j)
    {
        if(j < 0 || j >= 10)
            return;
        int k = item[i][j] & 0xff;
        int l = GameData.itemtbl[k].type & 0x1f;
        // Any equipped item sharing one of the new item's low five type bits is unequipped first,
        // so only one item per such bit stays equipped. After the sort, the item usually moves, so
        // slot j no longer identifies it.
        for(int i1 = 0; i1 < 10; i1++)
            if((GameData.itemtbl[item[i][i1] & 0xff].type & l) != 0)
                item[i][i1] &= 0xff;

        item[i][j] |= 0x100;
        // Type bit 0x20 sets noroi[i]. No method in this class clears it apart from init and
        // popData.
        if((GameData.itemtbl[k].type & 0x20) != 0)
            noroi[i] = true;
        sortEquipment(i);
        calcStatus(i);
    }

    public boolean checkEquipSoubiItem(int i, int j)
    {
        return (GameData.itemtbl[j & 0xff].type & slotMasks[i]) != 0;
    }

    public int findEquippedItem(int i, int j)
    {
        for(int k = 0; k < 10; k++)
        {
            if(item[i][k] <= 0 || (item[i][k] & 0x100) == 0)
                continue;
            int l = item[i][k] & 0xff;
            // Matches only equipped items whose type has bit 0x20 as well as a bit of j; returns 0
            // when there is none.
            if((GameData.itemtbl[l].type & 0x20) != 0 && (GameData.itemtbl[l].type & j) != 0)
                return l;
        }

        return 0;
    }

    public int getNoroiSoubiItem(int i, int j)
    {
        return findEquippedItem(i, elementMasks[j]);
    }

    public int getNoroiSoubiItem2(int i, int j)
    {
        int k = GameData.itemtbl[j & 0xff].type & 0x1f;
        return findEquippedItem(i, k);
    }

    public void calcStatus(int i)
    {
        // Starts from the base stats. Each equipped item's addval goes to kougeki if its type has
        // bit 0x1 and to syubi otherwise; for example, tikara 20 plus an item with bit 0x1 and
        // addval 12 gives kougeki 32. Both totals are capped at 255.
        kougeki[i] = tikara[i];
        syubi[i] = minomamori[i];
        for(int j = 0; j < 10; j++)
        {
            if(item[i][j] <= 0 || (item[i][j] & 0x100) == 0)
                continue;
            if((GameData.itemtbl[item[i][j] & 0xff].type & 0x1) != 0)
                kougeki[i] += GameData.itemtbl[item[i][j] & 0xff].addval;
            else
                syubi[i] += GameData.itemtbl[item[i][j] & 0xff].addval;
        }

        if(kougeki[i] > 255)
            kougeki[i] = 255;
        if(syubi[i] > 255)
            syubi[i] = 255;
    }

    public int getAdjustedCost(int i, int j)
    {
        int k = GameData.itemtbl[j].buyval;
        // If member i has item 35 equipped, the price becomes three quarters, rounded down, with a
        // minimum of 1. So buyval 10 costs 7, and buyval 1 or 0 costs 1.
        if(checkSoubiItem(i, 35))
        {
            k = k * 3 / 4;
            if(k == 0)
                k = 1;
        }
        return k;
    }
}
