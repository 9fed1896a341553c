package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Releasable;

public class PartyManager extends Releasable
{
    // Per character, per level: strength, agility, vitality, max HP, max MP gains
    public static final int[][][] levelStats = {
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

    public static final int[][] expThresholds = {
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

    static final int MaxIndex = 2;
    static final int MaxEquipment = 10;
    static final int MaxCollectedItems = 67;
    public final int[] elementMasks = {
        1, 4, 2, 8, 16
    };
    public final int[] slotMasks = {
        512, 1024, 2048
    };

    BattleContext host;

    int phase;

    int maxLevel;
    int partySize;
    int itemSlotLimit;
    int maxGold;

    String[] names;
    String[] shortNames;
    String[] altNames;

    int gold;
    int steps;
    int battleTurns;
    int battleKills;
    int battleEscapes;
    int timer;
    int[] levels;
    int[] exp;
    
    int[] maxHp;
    int[] hp;
    
    int[] maxMp;
    int[] mp;
    
    int[] strength;
    int[] agility;
    int[] vitality;

    int[] attackPower;
    int[] defensePower;

    boolean[] hasSpecialItem;

    boolean[] inParty;
    boolean[] wasDefeated;
    boolean eventFlag;
    
    // Low 8 bits: item id; bit 0x100: equipped
    int[][] equipment;
    int[] collected;

    int[] backupHp;
    int[] backupMp;
    int[] backupStrength;
    int[] backupAgility;
    int[] backupVitality;
    int[] backupMaxHp;
    int[] backupMaxMp;
    boolean[] backupInParty;
    boolean[] backupHasSpecialItem;
    boolean[] backupWasDefeated;
    int[][] backupEquipment;

    int backupGold;
    int backupSteps;

    public PartyManager()
    {
        names = new String[MaxIndex + 1];
        
        shortNames = new String[3];
        altNames = new String[3];
        levels = new int[MaxIndex + 1];
        hp = new int[MaxIndex + 1];
        mp = new int[MaxIndex + 1];
        exp = new int[MaxIndex + 1];
        strength = new int[MaxIndex + 1];
        agility = new int[MaxIndex + 1];
        vitality = new int[MaxIndex + 1];
        maxHp = new int[MaxIndex + 1];
        maxMp = new int[MaxIndex + 1];
        attackPower = new int[MaxIndex + 1];
        defensePower = new int[MaxIndex + 1];
        inParty = new boolean[MaxIndex + 1];
        hasSpecialItem = new boolean[MaxIndex + 1];
        wasDefeated = new boolean[MaxIndex + 1];
        equipment = new int[(MaxIndex + 1)][MaxEquipment];
        collected = new int[MaxCollectedItems];

        backupHp = new int[MaxIndex + 1];
        backupMp = new int[MaxIndex + 1];
        backupStrength = new int[MaxIndex + 1];
        backupAgility = new int[MaxIndex + 1];
        backupVitality = new int[MaxIndex + 1];
        backupMaxHp = new int[MaxIndex + 1];
        backupMaxMp = new int[MaxIndex + 1];
        backupInParty = new boolean[MaxIndex + 1];
        backupHasSpecialItem = new boolean[MaxIndex + 1];
        backupWasDefeated = new boolean[MaxIndex + 1];
        backupEquipment = new int[(MaxIndex + 1)][MaxEquipment];

        names[0] = "ゆうしゃ";
        shortNames[0] = "ゆうしゃ";
        altNames[0] = "ゆうしゃ";
        inParty[0] = true;

        names[1] = "パウロ";
        shortNames[1] = "パウロ";
        altNames[1] = "パウロ";
        inParty[1] = false;

        names[2] = "アイリン";
        shortNames[2] = "アイリン";
        altNames[2] = "アイリン";
        inParty[2] = false;
        
        reset();
    }

    public void setHost(BattleContext battlecontext)
    {
        host = battlecontext;
    }

    public void reset()
    {
        for(int i = 0; i <= MaxIndex; i++)
        {
            levels[i] = 1;
            strength[i] = levelStats[i][0][0];
            agility[i] = levelStats[i][0][1];
            vitality[i] = levelStats[i][0][2];
            maxHp[i] = levelStats[i][0][3];
            maxMp[i] = levelStats[i][0][4];
            exp[i] = 0;
            hp[i] = maxHp[i];
            mp[i] = maxMp[i];
            hasSpecialItem[i] = false;
            wasDefeated[i] = false;
            for(int k = 0; k < equipment[i].length; k++)
                equipment[i][k] = 0;

        }

        gold = 0;
        timer = 0;
        for(int l = 0; l < collected.length; l++)
            collected[l] = 0;

        phase = 0;
        battleTurns = 0;
        battleKills = 0;
        battleEscapes = 0;
        steps = 0;
        eventFlag = false;
        maxGold = 400;
        itemSlotLimit = 140;
        partySize = 3;
        maxLevel = 17;
        for(int i1 = 0; i1 <= MaxIndex; i1++)
            recalcCombatStats(i1);

    }

    public void backup()
    {
        for(int i = 0; i <= MaxIndex; i++)
        {
            backupHp[i] = hp[i];
            backupMp[i] = mp[i];
            backupStrength[i] = strength[i];
            backupAgility[i] = agility[i];
            backupVitality[i] = vitality[i];
            backupMaxHp[i] = maxHp[i];
            backupMaxMp[i] = maxMp[i];
            backupInParty[i] = inParty[i];
            backupHasSpecialItem[i] = hasSpecialItem[i];
            backupWasDefeated[i] = wasDefeated[i];
            for(int j = 0; j < 10; j++)
                backupEquipment[i][j] = equipment[i][j];

        }

        backupGold = gold;
        backupSteps = steps;
    }

    public void restore()
    {
        for(int i = 0; i <= MaxIndex; i++)
        {
            hp[i] = backupHp[i];
            mp[i] = backupMp[i];
            strength[i] = backupStrength[i];
            agility[i] = backupAgility[i];
            vitality[i] = backupVitality[i];
            maxHp[i] = backupMaxHp[i];
            maxMp[i] = backupMaxMp[i];
            inParty[i] = backupInParty[i];
            hasSpecialItem[i] = backupHasSpecialItem[i];
            wasDefeated[i] = backupWasDefeated[i];
            for(int j = 0; j < 10; j++)
                equipment[i][j] = backupEquipment[i][j];

            recalcCombatStats(i);
        }

        gold = backupGold;
        steps = backupSteps;
    }

    public int countInParty()
    {
        int i = 0;
        for(int j = 0; j < 3; j++)
            if(inParty[j])
                i++;

        return i;
    }

    // Living members come first, then fallen ones
    public int indexOfNthMember(int i)
    {
        for(int j = 0; j < 3; j++)
            if(inParty[j] && hp[j] > 0)
            {
                if(i == 0)
                    return j;
                i--;
            }

        for(int k = 0; k < 3; k++)
            if(inParty[k] && hp[k] <= 0)
            {
                if(i == 0)
                    return k;
                i--;
            }

        return -1;
    }

    public void spendGold(int i)
    {
        addGold(-i);
    }

    public void addGold(int i)
    {
        gold += i;
        if(gold < 0)
            gold = 0;
        if(gold > 99999)
            gold = 99999;
    }

    public boolean isCollected(int i)
    {
        return collected[i] != 0;
    }

    public int countCollected()
    {
        int i = 0;
        for(int j = 0; j < collected.length; j++)
            i += collected[j];

        return i;
    }

    public boolean canLevelUp(int i)
    {
        if(levels[i] >= 50)
        {
            levels[i] = 50;
            return false;
        } else
        {
            return exp[i] >= expThresholds[i][levels[i]];
        }
    }

    public void levelUp(int i)
    {
        if(levels[i] >= 50)
        {
            levels[i] = 50;
            return;
        }
        strength[i] += levelStats[i][levels[i]][0];
        agility[i] += levelStats[i][levels[i]][1];
        vitality[i] += levelStats[i][levels[i]][2];
        maxHp[i] += levelStats[i][levels[i]][3];
        maxMp[i] += levelStats[i][levels[i]][4];
        if(strength[i] > 255)
            strength[i] = 255;
        if(agility[i] > 255)
            agility[i] = 255;
        if(vitality[i] > 255)
            vitality[i] = 255;
        if(maxHp[i] > 255)
            maxHp[i] = 255;
        if(maxMp[i] > 255)
            maxMp[i] = 255;
        levels[i]++;
        recalcCombatStats(i);
    }

    public void addExp(int i, int j)
    {
        exp[i] += j;
        if(exp[i] < 0)
            exp[i] = 0;
        if(exp[i] > 1000000)
            exp[i] = 1000000;
    }

    public void loseHp(int i, int j)
    {
        addHp(i, -j);
    }

    public void addHp(int i, int j)
    {
        hp[i] += j;
        if(hp[i] < 0)
            hp[i] = 0;
        if(hp[i] > maxHp[i])
            hp[i] = maxHp[i];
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
        if(mp[i] > maxMp[i])
            mp[i] = maxMp[i];
    }

    public boolean removeItemById(int i, int j)
    {
        boolean flag = false;
        for(int k = 0; k < 10; k++)
        {
            if(equipment[i][k] <= 0 || (equipment[i][k] & 0xff) != j)
                continue;
            flag = removeItemAt(i, k, false);
            break;
        }

        return flag;
    }

    public boolean removeItemAt(int i, int j, boolean flag)
    {
        boolean flag1 = false;
        int k = equipment[i][j] & 0xff;
        if(k > 0 && (!flag || (iID.items[k].attr & 0x80) != 0))
        {
            equipment[i][j] = 0;
            sortEquipment(i);
            recalcCombatStats(i);
            flag1 = true;
        }
        return flag1;
    }

    public boolean addItem(int i, int j)
    {
        int k = 0;
        while(k < 10) 
        {
            if(equipment[i][k] <= 0)
            {
                equipment[i][k] = j;
                sortEquipment(i);
                if(j == 15)
                    Game2.getInstance().flags[140] = true;
                return true;
            }
            k++;
        }

        return false;
    }

    public int findMemberWithFreeSlot()
    {
        for(int i = 0; i < 3; i++)
            if(inParty[i] && hasFreeSlot(i))
                return i;

        return -1;
    }

    // Equipped items first, then carried ones, empty slots last; each group by item id
    public void sortEquipment(int i)
    {
        for(int j = 0; j < 9; j++)
        {
            int k = 9999;
            int i1 = j;
            for(int l = j; l < 10; l++)
            {
                int j1 = equipment[i][l] & 0xff;
                if(equipment[i][l] <= 0)
                    j1 = 5000;
                if((equipment[i][l] & 0x100) == 0)
                    j1 += 1000;
                if(k > j1)
                {
                    k = j1;
                    i1 = l;
                }
            }

            int k1 = equipment[i][j];
            equipment[i][j] = equipment[i][i1];
            equipment[i][i1] = k1;
        }

    }

    public boolean anyMemberHasItem()
    {
        boolean flag = false;
        for(int i = 0; i < 3; i++)
            if(inParty[i] && hasItem(i, 43))
            {
                flag = true;
                break;
            }

        return flag;
    }

    public int findMemberWithItem(int i)
    {
        for(int j = 0; j < 3; j++)
            if(inParty[j] && hasItem(j, i))
                return j;

        return -1;
    }

    public boolean hasItem(int i, int j)
    {
        boolean flag = false;
        for(int k = 0; k < 10; k++)
            if(equipment[i][k] > 0 && (equipment[i][k] & 0xff) == j)
            {
                flag = true;
                break;
            }

        return flag;
    }

    public boolean hasFreeSlot(int i)
    {
        if(equipment[i][9] != 0)
            return false;
        else
            return true;
    }

    public int findItemWithAttribute(int i, int j)
    {
        if(inParty[i])
        {
            for(int k = 0; k < 10; k++)
            {
                if(equipment[i][k] <= 0 || (equipment[i][k] & 0x100) == 0)
                    continue;
                int l = equipment[i][k] & 0xff;
                if((iID.items[l].attr & j) != 0)
                    return l;
            }
        }
        return 0;
    }

    public int findItemByElement(int i, int j)
    {
        return findItemWithAttribute(i, elementMasks[j]);
    }

    public int findItemByType(int i, int j)
    {
        int k = iID.items[j & 0xff].attr & 0x1f;
        return findItemWithAttribute(i, k);
    }

    public boolean hasEquippedItem(int i, int j)
    {
        boolean flag = false;
        for(int k = 0; k < 10; k++)
            if(equipment[i][k] > 0 && (equipment[i][k] & 0x100) != 0 && (equipment[i][k] & 0xff) == j)
            {
                flag = true;
                break;
            }

        return flag;
    }

    public void unequipByAttribute(int i, int j)
    {
        for(int k = 0; k < 10; k++)
            if((iID.items[equipment[i][k] & 0xff].attr & elementMasks[j]) != 0)
                equipment[i][k] &= 0xff;

    }

    public void unequipByElement(int i, int j)
    {
        unequipByAttribute(i, j);
        sortEquipment(i);
        recalcCombatStats(i);
    }

    public void unequipById(int i, int j)
    {
        for(int k = 0; k < 10; k++)
            if((equipment[i][k] & 0xff) == j)
                equipment[i][k] &= 0xff;

        sortEquipment(i);
        recalcCombatStats(i);
    }

    public void equipItem(int i, int j)
    {
        if(j < 0 || j >= 10)
            return;
        int k = equipment[i][j] & 0xff;
        int l = iID.items[k].attr & 0x1f;
        for(int i1 = 0; i1 < 10; i1++)
            if((iID.items[equipment[i][i1] & 0xff].attr & l) != 0)
                equipment[i][i1] &= 0xff;

        equipment[i][j] |= 0x100;
        if((iID.items[k].attr & 0x20) != 0)
            hasSpecialItem[i] = true;
        sortEquipment(i);
        recalcCombatStats(i);
    }

    public boolean canEquipSlot(int i, int j)
    {
        return (iID.items[j & 0xff].attr & slotMasks[i]) != 0;
    }

    public int findEquippedItem(int i, int j)
    {
        for(int k = 0; k < 10; k++)
        {
            if(equipment[i][k] <= 0 || (equipment[i][k] & 0x100) == 0)
                continue;
            int l = equipment[i][k] & 0xff;
            if((iID.items[l].attr & 0x20) != 0 && (iID.items[l].attr & j) != 0)
                return l;
        }

        return 0;
    }

    public int findEquippedByElement(int i, int j)
    {
        return findEquippedItem(i, elementMasks[j]);
    }

    public int findEquippedByType(int i, int j)
    {
        int k = iID.items[j & 0xff].attr & 0x1f;
        return findEquippedItem(i, k);
    }

    public void recalcCombatStats(int i)
    {
        attackPower[i] = strength[i];
        defensePower[i] = vitality[i];
        for(int j = 0; j < 10; j++)
        {
            if(equipment[i][j] <= 0 || (equipment[i][j] & 0x100) == 0)
                continue;
            if((iID.items[equipment[i][j] & 0xff].attr & 0x1) != 0)
                attackPower[i] += iID.items[equipment[i][j] & 0xff].power;
            else
                defensePower[i] += iID.items[equipment[i][j] & 0xff].power;
        }

        if(attackPower[i] > 255)
            attackPower[i] = 255;
        if(defensePower[i] > 255)
            defensePower[i] = 255;
    }

    public int getAdjustedCost(int i, int j)
    {
        int k = iID.goods[j].cost;
        if(hasEquippedItem(i, 35))
        {
            k = k * 3 / 4;
            if(k == 0)
                k = 1;
        }
        return k;
    }
}
