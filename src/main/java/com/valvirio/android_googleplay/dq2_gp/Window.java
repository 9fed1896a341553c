/*
 * Builds the lists that menus pick from and carries out item use outside battle. The set*Tbl
 * methods fill a caller-supplied int array from player data and event flags and return how many
 * entries they wrote. useItemField turns an item id into a window kind, message number and extra
 * value in win. For healing, stat and equipment items it calls useItem, which changes player data
 * and returns a result code. For key items it calls useKey, which looks for a door in front of the
 * character. All game state is reached through APP, so these calls act on and change shared data.
 */
package com.valvirio.android_googleplay.dq2_gp;

public class Window
{
	public static final int BLINK_TIME 			= 12;
	public static final int AZUKARI_GOLD_MAX 	= 1000;
	public static final int AZUKARI_ITEM_MAX 	= 127;

	/**
	 * Shop kinds are whole multiples of 1<<12. For example SHOP_YADO is 5<<12 = 20480, which
	 * leaves the low 12 bits zero.
	 */
	public static final int SHOP_BUKI 			= 0;
	public static final int SHOP_DOUGU 			= (1<<12);
	public static final int SHOP_AZUKARI 		= (2<<12);
	public static final int SHOP_KYOKAI 		= (3<<12);
	public static final int SHOP_YADO 			= (5<<12);
	public static final int SHOP_SAVE 			= (7<<12);
	public static final int SHOP_FUKUBIKI 		= (4<<12);
	public static final int SHOP_PRELOGUE 		= (8<<12);

	public static final int SHOP_MAX 			= (6<<12);

	public static void setColor( boolean flg ){}
	public static void setBaseColor( boolean flg ){}
	public void setColor2( int n, boolean flg ){}

	public static void draw( int x, int y, boolean flg ){}
	public static void draw( int x, int y, int w, int h, boolean flg ){}
	public void drawGold( boolean flg ){}
	public void drawEquip( int x, int y ){}
	public static void drawSpeed( boolean flg ){}
	public static void drawVolume( boolean flg ){}
	public void drawArrowL( int x, int y ){}
	public void drawArrowR( int x, int y ){}
	public void drawSelCsr( int x, int y ){}
	public void drawCsr( int x, int y ){}
	public void drawBlinkCsr( int x, int y,int time ,boolean flg ){}
	public void drawBar( int x, int y ){}
	public void drawFrame( int x, int y, int w, int h, boolean flg ){}

	public int drawStatus( int chara, int x, int y, boolean gold_flg  ){ return 0; }
	public void drawItemInfo( int item, int chara, int x, int y, boolean csr_flg ){}

	public int  keySelect( int type ,int item ,int azukari_item, boolean yobuwari_flg  ){ return 0; }

	public static void drawItemList( int x, int y, int len, int[] tbl, boolean w_flg ){}

	public static void drawPlayerList( int x, int y, int[] list, boolean save_flg )
	{
		for( int i = 0; i < 4; ++i )
		{
			if( list[i] < 256 && ( list[i] >= 3 || list[i] < 0 ) ) break;
		}
	}

	/**
	 * Scans the first 10 item slots of chara. Each stored value is masked to its low 8 bits, and
	 * (1<<8)-1 is 255, to look up the item's type bits. An item is kept when those bits share a
	 * bit with type, or when type is 0, which keeps every positive slot. The unmasked value is
	 * what gets copied, so a slot holding 0x124 is matched as item 36 but stored as 0x124. tbl
	 * needs room for 10 entries.
	 */
	public static int setItemTbl( int chara, int[] tbl, int type, Dq2 dq2 )
	{
		int j = 0;

		for( int i = 0; i < 10; ++i )
		{
			int id = APP.mpPlayerData().item[chara][i];
			// Slots holding 0 or a negative value are skipped and leave no gap in tbl.
			if( id <= 0 ){ continue; }

			if( (GameData.itemtbl[ id & (1<<8)-1 ].type & type) != 0 || type == 0 )
			{
				tbl[j++] = id;
			}
		}
		
		return j;
	}

	/**
	 * Writes the indices 0 to 2 whose flg is set, in ascending order, and returns the count. tbl
	 * needs room for 3 entries.
	 */
	public static int setPlayerTbl( int[] tbl, Dq2 dq2 )
	{
		int j = 0;

		for( int i = 0; i < 3; ++i )
		{
			if( APP.mpPlayerData().flg[i] == true )
			{
				tbl[j++] = i;
			}
		}
		
		return j;
	}

	/**
	 * Stores the row index i within chara's spell table, not the spell number, so callers index
	 * GameData.jumontbl[chara] again. Unlike setItemTbl, a type of 0 matches nothing here. A row
	 * is kept only if its level is at most the character's current level. tbl needs room for 13
	 * entries.
	 */
	public static int setJyumonTbl( int chara, int[] tbl, int type, Dq2 dq2 )
	{
		int j = 0;

		for( int i = 0; i < 13; ++i )
		{
			if( (GameData.jumonparam[ GameData.jumontbl[chara][i].no ].type & type) == 0 ) continue;
			if( GameData.jumontbl[chara][i].level > APP.mpPlayerData().level[chara] ) continue;

			tbl[j++] = i;
		}
		
		return j;
	}

	public static int setRoolaTbl( int[] tbl, Dq2 dq2 )
	{
		int j = 0;

		// Entry 0 is written unconditionally, so the result is between 1 and 12 and tbl needs 12
		// slots.
		tbl[j++] = 0;

		// entries 1-11 are enabled by event flags 68-78
		for( int i = 0; i < 11; ++i )
		{
			if( APP.mpData().eventflg[68 + i] == true )
			{
				tbl[j++] = i + 1;
			}
		}

		return j;
	}

	/**
	 * Applies one item from slot item of player to chara and returns a code whose meaning depends
	 * on the item. For the healing and stat items, -1 means nothing happened and the item is kept,
	 * and a positive value is the amount rolled. Item ids with no case return 0 and change
	 * nothing.
	 */
	public static int useItem( int item_player, int sel_player,int item_p, Message mes, Dq2 dq2 )
	{
		int player = item_player;
		int chara = sel_player;
		int item = item_p;
		int rand = 0;
		int ret = 0;
		// Only the low byte selects the case. Bit 0x100 of the same slot value is tested
		// separately in the equipment cases.
		int item_id = APP.mpPlayerData().item[player][item] & 0xff;

		switch( item_id )
		{
			case 36:
				// The target must have its flg set and hp above 0. Full hp returns -1 without
				// consuming the item.
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					if( APP.mpPlayerData().hp[chara] != APP.mpPlayerData().maxhp[chara] )
					{
						// When getRand() is non-negative this gives 20 to 35. The message receives
						// the new hp, not the amount rolled.
						rand = (GameSys.getRand()%16) + 20;
						
						APP.mpPlayerData().addHp( chara, rand );
						APP.mpPlayerData().delItem( player, item, true );
						mes.setNumValue( (int)( APP.mpPlayerData().hp[chara] ) ); 
						ret = rand;
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;

			case 37:
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					if( APP.mpPlayerData().poison[chara] == true )
					{
						APP.mpPlayerData().poison[chara] = false;
						ret = 1;

						APP.mpPlayerData().delItem( player, item, true );
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;

			case 40:
			case 45:
				// chara is not read in this case, which is why useItemField passes -1. The result
				// is 2 if item 59 is already checked for this player. It is 0 after removing when
				// bit 0x100 is set, and 1 after equipping.
				if( APP.mpPlayerData().checkSoubiItem( player, 59 ) == true )
				{
					ret = 2;
				}
				else if( (APP.mpPlayerData().item[player][item]&0x100) != 0){
					APP.mpPlayerData().removeSoubiItem( player, item_id );
				}
				else
				{
					APP.mpPlayerData().equipSoubiItem( player, item );					
					ret = 1;
				}

				break;

			case 42:
				// Mp is restored on player, not chara, and player 0 always gets 0.
				if( player != 0 )
				{
					if( APP.mpPlayerData().mp[player] != APP.mpPlayerData().maxmp[player] )
					{
						// When getRand() is non-negative the restore is 20 to 27.
						rand = (GameSys.getRand()%8) + 20;
						
						APP.mpPlayerData().addMp( player, rand );
						mes.setNumValue( (int)(APP.mpPlayerData().mp[player]) ); 
						ret = rand;

						// the item may break after use
						if( ( GameSys.getRand() & 0xff ) < 64*100/256 )
						{
							APP.mpPlayerData().delItem( player, item, false );
							ret = -1;
						}

					}
					else
					{
						ret = 0;
					}
				}
				else
				{
					ret = 0;
				}

				break;

			case 55:
				// This case only acts on a flagged character whose hp is 0 or less. It sets hp
				// straight to maxhp and clears poison. Failure returns 0 rather than -1, and
				// useItemField tests for that 0.
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] <= 0 )
				{
					APP.mpPlayerData().delItem( player, item, true );
					APP.mpPlayerData().hp[chara] = APP.mpPlayerData().maxhp[chara];
					APP.mpPlayerData().poison[chara] = false;
					ret = 1;
				}
				else
				{
					ret = 0;
				}

				break;

			case 59:
				// This case returns 1 with no change when the slot bit is set or the item is
				// already checked, and returns 2 after equipping.
				if( (APP.mpPlayerData().item[player][item]&0x100) != 0 || APP.mpPlayerData().checkSoubiItem( player, item_id ) == true )
				{
					ret = 1;
				}
				else
				{
					APP.mpPlayerData().equipSoubiItem( player, item );
					ret = 2;
				}

				break;

			case 62:
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					// Character 0 is always refused here. The gain of 3 to 5 is capped so maxmp
					// never exceeds 255.
					if( APP.mpPlayerData().maxmp[chara] != 255 && chara != 0 )
					{
						rand = (GameSys.getRand()%3) + 3;
						if( chara == 0 ) rand = 0;

						APP.mpPlayerData().maxmp[chara] += rand;
						if( APP.mpPlayerData().maxmp[chara] > 255 )
						{
							APP.mpPlayerData().maxmp[chara] = 255;
						}

						APP.mpPlayerData().delItem( player, item, true );
						mes.setNumValue( rand ); 
						ret = rand;
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;

			case 64:
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					if( APP.mpPlayerData().tikara[chara] != 255 )
					{
						// The gain is 1 to 3, capped at 255. calcStatus then runs after the raise.
						rand = (GameSys.getRand()%3) + 1;
						APP.mpPlayerData().tikara[chara] += rand;
						if( APP.mpPlayerData().tikara[chara] > 255 )
						{
							APP.mpPlayerData().tikara[chara] = 255;
						}

						APP.mpPlayerData().delItem( player, item, true );
						APP.mpPlayerData().calcStatus( chara );
						mes.setNumValue( rand ); 
						ret = rand;
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;

			case 61:
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					if( APP.mpPlayerData().subayasa[chara] != 255 )
					{
						rand = (GameSys.getRand()%3) + 1;
						APP.mpPlayerData().subayasa[chara] += rand;
						if( APP.mpPlayerData().subayasa[chara] > 255 )
						{
							APP.mpPlayerData().subayasa[chara] = 255;
						}

						APP.mpPlayerData().delItem( player, item, true );
						mes.setNumValue( rand ); 
						ret = rand;
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;

			case 63:
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					if( APP.mpPlayerData().maxhp[chara] != 255 )
					{
						// The roll of 4 to 6 is shrunk before adding so the reported gain matches
						// the real one. For example, maxhp 252 with a roll of 5 gives 257, which
						// is at least 255, so rand becomes 3, maxhp ends at 255 and the message
						// shows 3.
						rand = (GameSys.getRand()%3) + 4;
						
						if( (APP.mpPlayerData().maxhp[chara]+rand)  >= 255 ) { rand = 255 - APP.mpPlayerData().maxhp[chara]; }
						if( rand < 0 ){ rand = 0; }
						
						APP.mpPlayerData().maxhp[chara] += rand;
						if( APP.mpPlayerData().maxhp[chara] > 255 )
						{
							APP.mpPlayerData().maxhp[chara] = 255;
						}

						APP.mpPlayerData().delItem( player, item, true );
						mes.setNumValue( rand ); 
						ret = rand;
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;

			case 65:
				if( APP.mpPlayerData().flg[chara] == true && APP.mpPlayerData().hp[chara] > 0 )
				{
					if( APP.mpPlayerData().minomamori[chara] != 255 )
					{
						// The raise is a fixed 4. Starting from 253, the stat is capped to 255,
						// while the message and return value are still 4.
						rand = 4;
						APP.mpPlayerData().minomamori[chara] += rand;
						if( APP.mpPlayerData().minomamori[chara] > 255 )
						{
							APP.mpPlayerData().minomamori[chara] = 255;
						}

						APP.mpPlayerData().delItem( player, item, true );
						APP.mpPlayerData().calcStatus( chara );
						mes.setNumValue( rand ); 
						ret = rand;
					}
					else
					{
						ret = -1;
					}
				}
				else
				{
					ret = -1;
				}

				break;
		}

		return ret;
	}


	/**
	 * win[0] gets a window kind, win[1] a message number and win[2] an item id or door result. All
	 * three start at -1, so any slot a case does not set stays -1.
	 */
	public static void useItemField( int item_player, int sel_player, int item, int[] win, Message mes, Dq2 dq2 )
	{
		int player = item_player;
		int chara = sel_player;
		int chara_tmp;
		int item_tmp;
		int mes_no;
		int ret = 0;
		int item_id = APP.mpPlayerData().item[player][item] & 0xff;
		
		win[0] = -1;
		win[1] = -1;
		win[2] = -1;

		switch( item_id )
		{
			case 36:
				win[0] = 1;
				ret = useItem( player, chara, item, mes, dq2 );
				// The message choice reads hp after useItem has run. A heal that reaches maxhp
				// exactly therefore gets 78 instead of 36.
				if( ret < 0 )
				{
					mes_no = 33;
				}
				else if( APP.mpPlayerData().hp[chara] == APP.mpPlayerData().maxhp[chara] )
				{
					mes_no = 78;
				}
				else
				{
					mes_no = 36;
				}

				win[1] = mes_no; 
				break;

			case 37:
				win[0] = 1;
				ret = useItem( player, chara, item, mes, dq2 );
				if( ret > 0 )
				{
					mes_no = 37; 
				}
				else
				{
					mes_no = 33; 
				}

				win[1] = mes_no;
				break;

			case 38:
				// This only works on map 0. It sets seisui_cnt to 128, clears toheros_cnt and
				// consumes the item. On other maps it keeps the item and shows 33.
				if( APP.mpMap().miCurrentMap == 0 )
				{
					win[0] = 2;
					APP.mpPlayerData().seisui_cnt = 128;
					APP.mpPlayerData().toheros_cnt = 0;
					APP.mpPlayerData().delItem( player, item, true ); 
				}
				else
				{
					win[0] = 0;
					win[1] = 33; 
				}
				break;

			case 39:
				win[0] = 3;
				// The map's type bit 4 decides the outcome. When it is set, win[2] gets the id and
				// the item is consumed; otherwise win[1] is 52 and the item is kept.
				if( (GameData.maptbl[ APP.mpMap().miCurrentMap ].type & 4 ) != 0 )
				{
					win[2] = item_id;
					APP.mpPlayerData().delItem( player, item, true );
				}
				else
				{
					win[1] = 52;
				}
				break;

			case 40:
			case 45:	
				ret =useItem( player, -1, item, mes, dq2 );
				// The window kind comes from the useItem code combined with whether the player is
				// alive. A result of 2 leaves win[0] at -1.
				if( ret == 0 )
				{
					if( APP.mpPlayerData().hp[player] > 0 )
					{
						win[0] = 5;
					}
					else
					{
						win[0] = 80;
					}
				}
				else if( ret == 1 )
				{
					if( APP.mpPlayerData().hp[player] > 0 )
					{
						win[0] = 4;
					}
					else
					{
						win[0] = 79;
					}
				}
				break;

			case 41:
				win[0] = 6;
				win[1] = 39;
				break;

			case 43:
				win[0] = 6;
				win[1] = 40;
				break;

			case 42:
				win[0] = 7;
				ret =useItem( player, -1, item, mes, dq2 );
				// The three codes from useItem's case 42 map one-to-one: 0 for full or refused, -1
				// for a restore after which the item broke, and a positive value for a plain
				// restore.
				if( ret == 0 )
				{
					win[1] = 33; 
				}
				else if( ret == -1 )
				{
					win[1] = 54; 
				}
				else
				{
					win[1] = 38; 
				}
				break;

			case 44:
				// position just in front of the character
				chara_tmp = (int)( APP.mpChara().miMapPosX * 1.25f );
				item_tmp = (int)( APP.mpChara().miMapPosY * 1.25f );

				// Position is scaled by 1.25 and then moved 8 along the facing direction.
				// Direction 0 adds to y, 1 adds to x, 2 subtracts from x, and any other value
				// subtracts from y. For example, miMapPosX 64 becomes 80, and facing 1 makes it
				// 88.
				if( APP.mpChara().miDir == 0 ){
					item_tmp += 8;
				}else if( APP.mpChara().miDir == 1 ){
					chara_tmp += 8;
				}else if( APP.mpChara().miDir == 2 ){
					chara_tmp -= 8;
				}else{
					item_tmp -= 8;
				}
				// The scaled point is only tested against puppet 6, and only on map 15.
				if( (APP.mpMap().miCurrentMap == 15) && (APP.mpPuppet()[6].checkCollision( chara_tmp, item_tmp ) == true) )
				{
					win[0] = 14;
					win[1] = 55;
					win[2] = item_id;

					APP.mpPlayerData().delItem( player, item, false );
				}
				else
				{
					win[0] = 1;
					win[1] = 34;
				}
				break;

			case 46:
				win[0] = 8;
				
				if( APP.mpMap().miCurrentMap == 142 || APP.mpMap().miCurrentMap == 143 || APP.mpMap().miCurrentMap == 144 )
				{
					win[1] = 56;
					win[2] = item_id;
				}
				else
				{
					win[1] = 35;
				}
				break;

			case 47:
				win[0] = 9;
				if( APP.mpMap().miCurrentMap == 0 && APP.mpData().eventflg[37] == false )
				{
					// The bounds are inclusive, and the check only applies on map 0 while event
					// flag 37 is clear.
					if( (APP.mpChara().miMapPosX >= 2880) && (APP.mpChara().miMapPosX <= 2976)  &&
					 	(APP.mpChara().miMapPosY >= 2816) && (APP.mpChara().miMapPosY <= 2928)  )
					{
						win[2] = item_id;
					}
					else
					{
						win[1] = 34;
					}
				}
				else
				{
					win[1] = 34;				
				}

				break;

			case 48:
				win[0] = 15;
				if( APP.mpMap().miCurrentMap == 0 && APP.mpData().eventflg[38] == false )
				{
					if( (APP.mpChara().miMapPosX >= 1840) && (APP.mpChara().miMapPosX <= 1904)  &&
					 	(APP.mpChara().miMapPosY >= 3376) && (APP.mpChara().miMapPosY <= 3392)  )
					{
						win[2] = item_id;
					}
					else
					{
						win[1] = 34;
					}
				}
				else if( APP.mpMap().miCurrentMap == 134 && APP.battle().flg == false )
				{
					if( APP.mpChara().miMapPosX == 192 && APP.mpChara().miMapPosY == 80 )
					{					
						win[2] = item_id;
					}
					else
					{
						win[1] = 34;
					}
				}
				else
				{
					win[1] = 34;				
				}

				break;

			case 49:
			case 50:
			case 51:
				// win[2] receives useKey's result. -1 and -2 select windows 16 and 76. A door
				// index leaves win[0] at -1.
				int doorKey = useKey( item_id, dq2 );
				win[2] = doorKey; 
				if( doorKey == -1 )
				{
					win[0] = 16; 
				}
				else if( doorKey == -2 )
				{
					win[0] = 76; 
				}
				break;

			case 52:
				if( APP.mpMap().miCurrentMap == 21 && APP.mpData().eventflg[11] == false )
				{
					// Position and facing must both match exactly, and event flag 11 must be
					// clear.
					if( APP.mpChara().miMapPosX == 64 && APP.mpChara().miMapPosY == 128 && APP.mpChara().miDir == 3 )
					{
						win[0] = 17; 
						win[2] = item_id; 
					}
					else
					{
						win[0] = 6; 
					}
				}
				else
				{
					win[0] = 6; 
				}
				break;

			case 53:
				win[0] = 10; 
				win[1] = 41; 
				break;

			case 54:
				win[0] = 11; 
				// Message 70 is chosen when any of the five map and event-flag pairs holds. The
				// item is never consumed here.
				if(    (APP.mpMap().miCurrentMap == 10 && APP.mpData().eventflg[34] == false)
					|| (APP.mpMap().miCurrentMap == 12 && APP.mpData().eventflg[32] == false)
					|| (APP.mpMap().miCurrentMap == 16 && APP.mpData().eventflg[33] == false)
					|| (APP.mpMap().miCurrentMap == 37 && APP.mpData().eventflg[30] == false)
					|| (APP.mpMap().miCurrentMap == 74 && APP.mpData().eventflg[31] == false)  )
				{
					win[1] = 70; 
				}
				else
				{
					win[1] = 71; 
				}
				break;

			case 55:
				if( APP.S_checkSamaCommand() == true )
				{
					// On this path character 1 is restored directly. That skips useItem's check
					// that the target has hp of 0 or less.
					if( sel_player == 1 )
					{
						win[0] = 77; 
						win[2] = item_id; 

						APP.mpPlayerData().delItem( player, item, true ); 

						APP.mpPlayerData().hp[ sel_player ] = APP.mpPlayerData().maxhp[ sel_player ];
						APP.mpPlayerData().poison[ sel_player ] = false;
					} 
					else
					{
						win[0] = 12; 
						ret = useItem( player, chara, item, mes, dq2 );
						if( ret == 0 )
						{
							win[1] = 33; 
						}
						else
						{
							win[1] = 42; 
						}
					} 
				}
				else
				{
					win[0] = 12; 

					ret = useItem( player, chara, item, mes, dq2 );
					if( ret == 0 )
					{
						win[1] = 33; 
					}
					else
					{
						win[1] = 42; 
					}
				} 
				break;

			case 56:
			case 57:
				win[0] = 13; 
				win[1] = 43; 
				break;

			case 58:
				win[0] = 6; 
				win[1] = 44; 
				break;

			case 59:
			{
				
				// The window kind is fixed from the player's hp before useItem runs. Only win[1]
				// depends on its result.
				if( APP.mpPlayerData().hp[player] > 0 )
				{
					win[0] = 4;
				}
					else
				{
					win[0] = 79;
				}

				ret =useItem( player, -1, item, mes, dq2 );
				
				if( ret == 2 )
				{
					win[1] = 50;
				}
				else if( ret == 1 )
				{
					win[1] = 51;
				}
				break;
			}
			case 60:
				if( APP.mpData().eventflg[51] == true )
				{
					win[0] = 28; 
					win[1] = 58; 
				}
				else
				{
					win[0] = 18; 
					win[2] = item_id; 
				}
				break;

			case 61:
				win[0] = 1; 
				ret = useItem( player, chara, item, mes, dq2 );
				if( ret < 0 )
				{
					win[1] = 33; 
				}
				else
				{
					win[1] = 45; 
				}
				break;

			case 62:
				win[0] = 1; 
				ret = useItem( player, chara, item, mes, dq2 );
				if( ret < 0 )
				{
					win[1] = 33; 
				}
				else
				{
					win[1] = 46; 
				}
				break;

			case 63:
				win[0] = 1; 
				ret = useItem( player, chara, item, mes, dq2 );
				if( ret < 0 )
				{
					win[1] = 33; 
				}
				else
				{
					win[1] = 47; 
				}
				break;

			case 64:
				win[0] = 1; 
				ret = useItem( player, chara, item, mes, dq2 );
				if( ret < 0 )
				{
					win[1] = 33; 
				}
				else
				{
					win[1] = 48; 
				}
				break;

			case 65:
				win[0] = 1; 
				ret = useItem( player, chara, item, mes, dq2 );
				if( ret < 0 )
				{
					win[1] = 33; 
				}
				else
				{
					win[1] = 49; 
				}
				break;

			case 66:
				win[0] = 14; 
				// The position is doubled before the CheckRondalkia test, and the outcome needs
				// map 0 with that test false.
				if( APP.mpMap().miCurrentMap == 0 && ((APP.mpMap().CheckRondalkia( (int)(APP.mpChara().mfPosNumX*2.0f),(int)(APP.mpChara().mfPosNumY*2.0f))) == false) )
				{
					
					win[2] = item_id; 
				}
				else
				{
					win[1] = 53; 
				}
				break;

			default:
				win[0] = 0; 
				win[1] = 33; 
				break;
		}
	}

	/**
	 * This method returns the index of the first door found in front of the character. It returns
	 * -2 when that door's type needs a different key, and -1 when no door is hit. A type of -1
	 * skips the key check and calls S_charaDirSetting instead. For example, a door of type 2 at
	 * index 3 returns 3 for key 50 and -2 for key 49.
	 */
	public static int useKey( int type , Dq2 dq2)
	{
		int x = (int)( APP.mpChara().miMapPosX*1.25f );
		int y = (int)( APP.mpChara().miMapPosY*1.25f );
		boolean Ret = false;
		int idCh = -1;

		if( APP.mpChara().miDir == 0 ){
			// The compound assignment narrows the float sum back to int. Directions 0 to 2 probe
			// 10 units ahead, while the last direction probes 8.
			y += 10.0f;
		}else if( APP.mpChara().miDir == 1 ){
			x += 10.0f;
		}else if( APP.mpChara().miDir == 2 ){
			x -= 10.0f;
		}else{
			y -= 8;
		}
		int i;
		for( i = 0 ; i < APP.mpData().map[APP.mpMap().miCurrentMap].door_cnt ; ++i )
		{
			// With CHECK_EVENT_EX set, the test uses mfPosNum scaled by 20 plus the facing
			// direction, and counts as a hit only for a result from 0 to 12. Otherwise it uses the
			// probe point computed above.
			if(APP.v().CHECK_EVENT_EX == true) {
				idCh = APP.mpData().checkCollisionDoorEx(
					APP.mpData().map[ APP.mpMap().miCurrentMap ].door[i],
					(int)(APP.mpChara().mfPosNumX * 20.0f), (int)(APP.mpChara().mfPosNumY * 20.0f),
					APP.mpChara().miDir );

				if(idCh >= 0 && idCh < 13) { Ret = true; }
			} else {
				Ret = APP.mpData().checkCollisionDoor( APP.mpData().map[ APP.mpMap().miCurrentMap ].door[i], x, y );
			}

			if( Ret == true ) {
				if( type == -1 ) {
					APP.S_charaDirSetting(idCh);
				} else {
					// -2 when the key does not fit this door
					switch( APP.mpData().map[ APP.mpMap().miCurrentMap ].door[i].type ){
						case 0:
						case 3:
						case 4:
						case 5:
						case 6:
							if( type != 49 )
							{
								i = -2;
							}
							break;

						case 2:
							if( type != 50 )
							{
								i = -2;
							}

							break;

						case 1:
							if( type != 51 )
							{
								i = -2;
							}

							break;

						default:
							i = -2;
							break;
					}
				}
				// The loop stops at the first door hit, so a later door is never tested.
				return i;
			}
		}

		return -1;
	}

};
