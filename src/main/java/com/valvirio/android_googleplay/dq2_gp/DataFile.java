/*
 * Keeps game progress in one data file of five fixed-size save slots, each 1024 bytes placed after
 * a single leading byte, so slot p starts at byte p*1024+1. Every operation first loads the whole
 * file into the shared SLBinary buffer with read(), then seeks inside the chosen slot. Any change
 * is pushed back as the full buffer with write(), which also releases that buffer. save() and
 * load() walk the same field order, so a field added to one must be added at the same position in
 * the other. load() leaves its cursor in index for load2(), which reads the extra puppet and
 * backup data that only slots 3 and 4 carry.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLDialog;
import com.valvirio.android_googleplay.lib.SLFile;
import com.valvirio.android_googleplay.lib.SLFunc;

/**
 * Holds the live references to player and flag state that are copied into and out of the file
 * buffer.
 */
public class DataFile {
	public static final java.lang.String DATA_FILE_NAME = "dq2.dat";
	
	public static final int SAVE_CHECK_MODE = 0;
	
	public static final int CRC_CODE	= 8364;
	public static final int HEAD_CODE	= 56;
	
	public static final int FILE_SIZE = 1024;
	public static final int SAVE_SIZE  = (1024);
	/**
	 * Five slots plus the leading byte: 5*1024+1 = 5121 bytes.
	 */
	public static final int SAVEDATA_SIZE = (SAVE_SIZE*5+1);
	
	/**
	 * Slot starts before the shift for the leading byte; every access adds 1 to these.
	 */
	private static final int save_offset[] = {
		0, 1*SAVE_SIZE, 2*SAVE_SIZE, 3*SAVE_SIZE, 4*SAVE_SIZE
	};

	public static final int RETRY_MAX = 100;
	
	/**
	 * Bytes reserved per character name. load() reads a 2-byte length and then skips the rest of
	 * this field.
	 */
	private static final int NAMESTR_SIZE = 40;
	
	/**
	 * The current file image. It is null until the first read(), and its buffer is released again
	 * by write(), checkfile() and getlevel().
	 */
	public SLBinary mpBin;
	
	public byte[] buf = new byte[SAVEDATA_SIZE];
	public Dq2 app;
	public PlayerData player;
	public int map, x, y, muki;
	public boolean[] eventflg;
	public boolean[] boxflg;
	public boolean[] posevtflg;
	public boolean[] doorflg;
	public boolean saveflg, loadflg;
	public int fileno;
	/**
	 * Byte offset of the next field within a slot. After load() it instead holds the absolute
	 * buffer position where load2() continues.
	 */
	public int index;
	
	
	
	
	
	/**
	 * The player and flag references stay null until init() links them. load() tests eventflg, so
	 * init() must run first.
	 */
	public DataFile( Dq2 d )
	{
		app = d;
		player = null;
		eventflg = null;
		boxflg = null;	
		posevtflg = null;
		doorflg = null;	
	}
	
	
	/**
	 * A boolean is stored as one byte, 1 or 0. getBoolean() reads any nonzero byte as true.
	 */
	private boolean setByte(SLBinary sLBinary, boolean data) {
		return sLBinary.setByte((byte)(data ? 1:0));
	}	
	
	private boolean setShort(SLBinary sLBinary, int data) {
		return sLBinary.setShort((short)data);
	}

	private boolean setInt(SLBinary sLBinary, int data) {
		return sLBinary.setInt(data);
	}

	private boolean setByte(SLBinary sLBinary, int data) {
		return sLBinary.setByte((byte)data);
	}
	
	private boolean getBoolean(SLBinary sLBinary) {
		return sLBinary.getByte()!=0;
	}
		
	
	// CRC 計算
	public int calccrc( int p )
	{
		int crc, i;
		
		crc = CRC_CODE;
		// Sums bytes 4 up to 1024 for slots 0-2, or up to 1216 for slot 3 and above.
		for( i = 4; i < (p>=3?1216:SAVE_SIZE); i++ )
		{
			mpBin.seek(save_offset[p]+1 + i);
			crc += mpBin.getByte();
			// Masking after every addition keeps only the low byte of the running sum, so the
			// result is always in 0..255.
			crc &= 0xff;
			crc &= 0xffff;
		}
		return( crc );
	}
	
	// ファイルチェック
	public void check()
	{
		int i;
		
		for( i = 0; i < SAVEDATA_SIZE; i++ ){
			buf[i] = 0;
		}
		// Runs only when the file is absent; an existing file is left as it is.
		if(SLFile.IsFileExists(SLFile.GetDocFilePath(DATA_FILE_NAME))== false){
			long ava_size = SAVE_SIZE*5+1;
			// With mode 0 the free space required equals the file size, 5121 bytes. Mode 1 asks
			// for a thousand times that.
			switch(SAVE_CHECK_MODE){
			case 0:
				ava_size = SAVE_SIZE*5+1;
				break;
			case 1:
				ava_size = (SAVE_SIZE*5+1)*1000;
				break;
			default:
			}
			// When space is short, a dialog is built from text entries 164 and 165, and no file is
			// created.
			if(SLFile.GetFreeSize() < ava_size) {
				
				// 空き容量不足のメッセージ
				APP.mpFileDialog(new SLDialog());
				APP.S_mpFileDialog().create(APP.gamedata().getTextEx(164), APP.gamedata().getTextEx(165), null, null, null);

			}else{
				buf[0] = HEAD_CODE;
				
				// CreateFile is retried until it returns true, at most RETRY_MAX times. Nothing is
				// reported if every attempt fails.
				for( i = 0; i < RETRY_MAX; i++ )
				{
					if( SLFile.CreateFile(DATA_FILE_NAME, SAVEDATA_SIZE) )break;
						
				}					
			}			
		}
	}
	
	
	public boolean checkcrc( int p )
	{
		int crc;
		
		// Reads the two-byte field at slot byte 1, which save() writes as 0. The method returns
		// true whatever that field holds.
		mpBin.seek(save_offset[p]+1 + 1);
		crc = mpBin.getShort();
				
		return( true );
	}
	
	// セーブファイルが存在するかどうか調べる
	public int checkfile( int p )
	{
		read();
		
		mpBin.seek(save_offset[p]+1 + 0);
		// The byte is masked to 0..255 before it is compared with HEAD_CODE (56). A cleared or
		// never-written slot has 0 there and yields 0.
		int result = mpBin.getByte()&0x000000ff;
		
		mpBin.releaseBuffer();
		return( (result != HEAD_CODE) ? 0 : 1 );
	}
	
	// ファイルクリア
	public void clear( int p ){
		int j;
		
		// Works on the buffer already loaded by read(). kill() and save() read before this and
		// write afterwards.
		byte[] wk = mpBin.getBuffer();
				
		// Zeroing slot byte 0 removes HEAD_CODE, so checkfile() then reports the slot as empty.
		for( j =0; j < SAVE_SIZE; j++ ){
			wk[save_offset[p]+1 + j] = 0;
		}
		
		mpBin.setBuffer(wk, SAVEDATA_SIZE);
	}
	
	
	// セーブファイルコピー
	public void copy( int dst, int src )
	{
		read();
		byte[] wk = mpBin.getBuffer();
		// Copies the slot byte by byte inside one buffer, header included. The destination is
		// therefore marked present exactly when the source is.
		for( int i = 0; i < SAVE_SIZE; i++ )
			wk[save_offset[dst]+1 + i] = wk[save_offset[src]+1 + i];
		mpBin.setBuffer(wk, SAVEDATA_SIZE);
		write();
	}
	
	// セーブファイル名を取得
	public String getname( int p )
	{
		return "";
	}
	
	public String getNameString(int fileno, int p )
	{
		read();
		
		// バックアップ
		int oldfno = this.fileno;
		
		this.fileno = fileno;
		
		// The header takes 15 bytes. Each character then takes a 40-byte name, 20 bytes of stats
		// and flags, and 2 bytes per item. For example, with 10 items per row, character 1's name
		// starts at 15 + 80 = 95.
		index = 15 + (NAMESTR_SIZE + 20 + 2*app.playerdata.item[0].length)*p;
				
		mpBin.littleEndian();
		
		// Seeks using the fileno argument. The field is only swapped and then restored around this
		// read.
		mpBin.seek(save_offset[fileno]+1 + index);
		
		// The name field begins with its 2-byte length. CreateString takes that many characters
		// from the current pointer.
		int len = mpBin.getShort();
		
		String rv = SLFunc.CreateString(mpBin.getBuffer(), mpBin.getPtrIdx(), len);
		
		// 復元
		this.fileno = oldfno;
		
		return rv;
	}
	
	
	// セーブデータレベル取得
	public int getlevel( int p )
	{
		read();
		
		// バックアップ
		int oldfno = this.fileno;
		
		this.fileno = p;
		
		// 55 = the 15 header bytes + the 40-byte name, which lands on character 0's level byte.
		index = 55;
		
		mpBin.seek(save_offset[p]+1 + index);
		
		int rv =  mpBin.getByte();
		
		// 復元
		this.fileno = oldfno;
		
		mpBin.releaseBuffer();
		
		return rv;
	}
	
	
	public void init()
	{
		saveflg = loadflg = false;
		
		player = app.playerdata;
		eventflg = app.gamedata.eventflg;
		boxflg = app.gamedata.boxflg;
		posevtflg = app.gamedata.posevtflg;
		doorflg = app.gamedata.doorflg;
		
		app.gamedata.disp_speed = 4;
		app.gamedata.sound_volume = 2;
		app.gamedata.se_volume = 2;
		app.gamedata.fileno = 0;
				
		map = 0;
		x = 3448;
		y = 1160;
		muki = 0;
		
		// These arrays are the ones shared with gamedata, so clearing them clears the game's own
		// flags.
		for( int i = 0; i < app.gamedata.eventflg.length; i++ )
			eventflg[i] = false;
		for( int i = 0; i < app.gamedata.boxflg.length; i++ )
			boxflg[i] = false;
		for( int i = 0; i < app.gamedata.posevtflg.length; i++ )
			posevtflg[i] = false;	
		for( int i = 0; i < app.gamedata.doorflg.length; i++ )
			doorflg[i] = false;
		
		player.init();
	}
	
	// ファイル消去
	public void kill( int p )
	{
		read();
		clear(p);
		write();
	}
	
	
	
	// ファイルロード
	public void load()
	{
		boolean[] azuke_flg = new boolean[24];
		int i, j, k;
		
		player = APP.mpPlayerData();
		
		int temp1;
		
		read();
		
		index = 3;
		mpBin.seek(save_offset[fileno]+1 + index);
		
		temp1 = mpBin.getByte();
		// The high nibble holds the speed and the low nibble the volume. For example, a byte of 66
		// gives speed 66/16 = 4 and volume 66&0x0f = 2.
		app.gamedata.disp_speed = temp1/16;
		app.gamedata.sound_volume = temp1&0x0f;
		app.gamedata.se_volume = mpBin.getByte();
			
		temp1 = mpBin.getByte();
		app.gamedata.key_pos = temp1/16;
		app.gamedata.key_scale = temp1&0x0f;
		app.gamedata.fileno = mpBin.getByte();
		
		// Reads the padding byte that save() writes as 0, only to move the cursor past it.
		temp1 = mpBin.getByte();
				
		map = mpBin.getShort();
		
		x 	= mpBin.getShort();
		y 	= mpBin.getShort();
			
		muki = mpBin.getByte();
		
	    for( i = 0; i < 3; i++ )
		{
	    	int len = mpBin.getShort();
	    	String str = SLFunc.CreateString(mpBin.getBuffer(), mpBin.getPtrIdx(), len);
	    	APP.mpPlayerData().nameStr[i] = str;
	    	APP.mpPlayerData().name[i] = str;
	    	APP.mpPlayerData().name2[i] = str;
	    	
	    	// Skips the rest of the 40-byte name field, leaving the cursor on the level byte.
	    	mpBin.skip(NAMESTR_SIZE - 2);
	    	
	    	player.level[i] = mpBin.getByte();
		    player.hp[i] = mpBin.getShort();
			player.mp[i] = mpBin.getShort();
			player.exp[i] = mpBin.getInt();
			player.tikara[i] = mpBin.getShort();
			player.subayasa[i] = mpBin.getShort();
			player.minomamori[i] = mpBin.getShort();
			player.maxhp[i] = mpBin.getShort();
			player.maxmp[i] = mpBin.getShort();
			
			// Bit 0x01 sets flg, 0x02 sets noroi and 0x04 sets poison, matching the byte that
			// save() builds.
			temp1 = mpBin.getByte();
		    player.flg[i] = ((temp1 &0x01)!=0) ? true : false;
		    player.noroi[i] = ((temp1 &0x02)!=0) ? true : false;
		    player.poison[i] = ((temp1 &0x04)!=0) ? true : false;

			for( j = 0; j < player.item[i].length; j++ )
			{
				temp1 = mpBin.getShort();
				player.item[i][j]  = temp1;
			}
		}
	    player.gold = mpBin.getInt();
	    player.azuke_gold = mpBin.getShort();
	    
		player.azuke_item[0] = 0;	
		for( i = 1; i < app.playerdata.azuke_item.length; i++ )
		{
			// Items without type bit 0x100, other than ids 24 and 25, are stored as one count byte
			// each, in id order. A negative byte is raised to 127.
			if( (GameData.itemtbl[i].type & 0x100) == 0 && ( i != 24) && ( i != 25) )
			{			
				player.azuke_item[i] = mpBin.getByte();
				if(  player.azuke_item[i] < 0 ) player.azuke_item[i] = 127;
			}
		}
		// The remaining items follow as 24 one-byte flags in the same id order. The next loop
		// turns each flag into a quantity of 1 or 0.
		for( i = 0; i < azuke_flg.length; i++ )
			{
				azuke_flg[i] = getBoolean(mpBin);
			}
		k = 0;
		for( i = 1; i < app.playerdata.azuke_item.length; i++ )
		{
			if( (GameData.itemtbl[i].type & 0x100) != 0 || ( i == 24) || ( i == 25) )
			{
				player.azuke_item[i] = azuke_flg[k] ? 1 : 0;
				k++;
			}
		}
	
		player.relemit_id 	= mpBin.getByte();
	    // These counters are stored one lower than they are held, so a saved 0 loads as 1.
	    player.toheros_cnt 	= mpBin.getByte() + 1;
	    player.seisui_cnt 	= mpBin.getByte() + 1;
	    temp1				= mpBin.getByte();
	    player.toramana_cnt	= temp1/16;
	    player.return_id	= temp1&0x0f;
	    player.ship_x		= mpBin.getShort();
	    player.ship_y		= mpBin.getShort();
	    temp1				= mpBin.getByte();
	    player.ship_muki	= temp1&0x0f;
	    player.ship_flg		= ((temp1 &0x80)!=0) ? true : false;
	    // The low nibble is the ship direction and 0x80 the ship flag. 0x40 selects map 17, 0x20
	    // selects map 18, and neither selects map 0.
	    if      ( (temp1 &0x40) != 0 ) player.ship_map = 17;
	    else if ( (temp1 &0x20) != 0 ) player.ship_map = 18;
	    else                    player.ship_map = 0;
	        
	    for( j = 0; j < APP.mpData().eventflg.length; j++)
	    	APP.mpData().eventflg[j] = getBoolean(mpBin);	    
		    
		for( j = 0; j < APP.mpData().boxflg.length; j++)
			APP.mpData().boxflg[j] = getBoolean(mpBin);

		for( j = 0; j < APP.mpData().posevtflg.length; j++)
			APP.mpData().posevtflg[j] = getBoolean(mpBin);
			
		for( j = 0; j < APP.mpData().doorflg.length; j++)
			APP.mpData().doorflg[j] = getBoolean(mpBin);
		
		// Records the buffer position after the flag blocks. load2() seeks here, so the buffer
		// must not be re-read in between.
		index = mpBin.getPtrIdx();
		
		for( i = 0; i < 3; i++ )
			player.calcStatus( i );
		
		// When event flag 3 is set, characters 0 and 2 are forced to the flag-set state even if
		// the save had them cleared.
		if( eventflg[3] )
			if( !player.flg[0] || !player.flg[2] )
				player.flg[0] = player.flg[2] = true;
	}
	
	
	// ファイルロード２
	public void load2()
	{
		int i;
		
		// Only slots 3 and 4 carry this tail, and it is read in the same order that save() wrote
		// it.
		if(fileno>=3){
			mpBin.seek(index);
		
			if(app != null){
				for( i = 0; i < app.gamedata.map[APP.mpMap().miCurrentMap].puppet_cnt; i++)
				{
						APP.mpPuppet()[i].x = mpBin.getShort();
						APP.mpPuppet()[i].y = mpBin.getShort();
						APP.mpPuppet()[i].muki = mpBin.getByte();
						
			    		// Direction 4 or 5 discards the stored position and takes the map's puppet
			    		// definition scaled by 1.25. For example, a defined x of 40 becomes 50.
			    		if( APP.mpPuppet()[i].muki == 4 || APP.mpPuppet()[i].muki == 5 )
			    		{
			    			APP.mpPuppet()[i].x = (int)(app.gamedata.map[APP.mpMap().miCurrentMap].puppet[i].x*1.25f);
			    			APP.mpPuppet()[i].y = (int)(app.gamedata.map[APP.mpMap().miCurrentMap].puppet[i].y*1.25f);					    	
			    		}else{
				    		// Other positions are snapped down to the 20-pixel grid. For example,
				    		// x = 47 becomes 47 - 7 = 40.
				    		if( APP.mpPuppet()[i].x % 20 != 0 )
				    			APP.mpPuppet()[i].x = APP.mpPuppet()[i].x - APP.mpPuppet()[i].x%20;		    		
				    		if( APP.mpPuppet()[i].y % 20 != 0 )
				    			APP.mpPuppet()[i].y = APP.mpPuppet()[i].y - APP.mpPuppet()[i].y%20;
						}
						
						APP.mpPuppet()[i].mode = mpBin.getByte();	
						APP.mpPuppet()[i].old_x = APP.mpPuppet()[i].x;
						APP.mpPuppet()[i].old_y = APP.mpPuppet()[i].y;
						// Grid cell indices follow from the snapped position; for example, 40/20
						// gives cell 2.
						APP.mpPuppet()[i].numx = (int)(APP.mpPuppet()[i].x/20.0f);
						APP.mpPuppet()[i].numy = (int)(APP.mpPuppet()[i].y/20.0f);	    
				}
			}
				
			// modoruマップ
			if (GameData.maptbl[map].group == 38) {
				// Backup stats exist only when the saved map belongs to group 38.
				for( i = 0; i < 3; i++ )
				{
	                int temp1;
	                
	                player.hp_bak[i]        = mpBin.getShort();
	                player.mp_bak[i]        = mpBin.getShort();
	                player.tikara_bak[i]        = mpBin.getShort();
	                player.subayasa_bak[i]        = mpBin.getShort();
	                player.minomamori_bak[i]        = mpBin.getShort();
	                player.maxhp_bak[i]        = mpBin.getShort();
	                player.maxmp_bak[i]        = mpBin.getShort();
	                temp1      = mpBin.getByte();
					player.flg_bak[i] = ((temp1 & 0x01)!=0) ? true : false;
					player.noroi_bak[i] = ((temp1 & 0x02)!=0) ? true : false;
					player.poison_bak[i] = ((temp1 & 0x04)!=0) ? true : false;	
						
					for( int j = 0; j < 10; j++ )
					{
						int temp2;
	
						temp2 = mpBin.getShort();
						// Undoes save()'s item packing. For example, a stored 0x85 (133) is over
						// 127, so it loads as 5 + 0x100 = 261.
						if (temp2>127) temp2 = (temp2&0x7f) + 0x100;
						
						player.item_bak[i][j]  = temp2;
					}
				}
				
	            player.gold_bak      = mpBin.getInt();
	            player.toramana_cnt_bak = mpBin.getByte();
			}		
		}
	}
	
	// ファイルオーブン
	public void read()
	{
		if(mpBin != null){
			// Drops any earlier image before fetching a fresh one.
			mpBin.releaseBuffer();
			mpBin = null;
		}
		
		// GetData is retried until it returns a used buffer, at most RETRY_MAX times.
		for(int i = 0; i < RETRY_MAX; i++){
			mpBin = SLFile.GetData(DATA_FILE_NAME, 0, SAVEDATA_SIZE);
			mpBin.littleEndian();
			if(mpBin.isUsed()){
				break;
			}
			
		}
		
		// If every attempt fails, only the separate buf array is zeroed, and mpBin keeps the last
		// result.
		if(mpBin.isUsed() == false){
			for( int i = 0; i < SAVEDATA_SIZE; i++ ){
				buf[i] = 0;
			}
		}else{
			mpBin.littleEndian();
		}		
	}
	
	
	// ファイルセーブ
	public void save()
	{
		boolean[] azuke_flg = new boolean[24];
		int i, j, k;
		int temp1;
		
		player = APP.mpPlayerData();
		
		read();
		
		// Zeroing the slot first means any byte not rewritten below reads back as 0.
		clear(fileno);
		
		
		if(app != null){
			// Position is taken from the live map and character rather than from the fields.
			map 	= APP.mpMap().miCurrentMap;
			x 		= APP.mpChara().miMapPosX;
			y 		= APP.mpChara().miMapPosY;
			muki 	= APP.mpChara().miDir;
		}
		
		// Only slots 0-2 are recorded as the game's file number.
		if(fileno<3)
			app.gamedata.fileno = fileno;
		
		index = 3;
		
		mpBin.seek(save_offset[fileno] + 1 + index);
		
		// Packs two nibbles into one byte. For example, speed 4 and volume 2 give 4*16 + 2 = 66.
		temp1 = app.gamedata.disp_speed*16 + app.gamedata.sound_volume;
		setByte(mpBin, temp1);
		
		setByte(mpBin, app.gamedata.se_volume);
		
		temp1 = APP.gamedata().key_pos*16 + APP.gamedata().key_scale;
		setByte(mpBin, temp1);
		
		temp1 = app.gamedata.fileno;
		setByte(mpBin, temp1);
		
		setByte(mpBin, 0);
								
		setShort(mpBin, map);
		
		setShort(mpBin, x);
		
		setShort(mpBin, y);
		setByte(mpBin, muki);
		
		for( i = 0; i < 3; i++ )
		{
			
			// Fills the 40-byte name field that load() reads back as a length and then text.
			mpBin.setString(APP.mpPlayerData().nameStr[i], NAMESTR_SIZE);
			
			setByte(mpBin, player.level[i]);
			setShort(mpBin, player.hp[i]);
			setShort(mpBin, player.mp[i]);
			setInt(mpBin, player.exp[i]);
			setShort(mpBin, player.tikara[i]);
			setShort(mpBin, player.subayasa[i]);
		    setShort(mpBin, player.minomamori[i]);
		    setShort(mpBin, player.maxhp[i]);
		    setShort(mpBin, player.maxmp[i]);
			
		    temp1 = (player.flg[i] ? 1 : 0) | (player.noroi[i] ? 2 : 0) | (player.poison[i] ? 4 : 0);
		    setByte(mpBin, temp1);
		    
			for( j = 0; j < app.playerdata.item[i].length; j++ ){
				temp1 = player.item[i][j];
				setShort(mpBin, temp1);			
			}
		}
	    setInt(mpBin, player.gold);
	    setShort(mpBin, player.azuke_gold);
	    
	    
		// Splits the stored items exactly as load() reads them. Count bytes are written inline,
		// and the flag-type items are gathered into the 24 bytes that follow.
		k = 0;
		for( i = 1; i < app.playerdata.azuke_item.length; i++ )
		{
			if( (GameData.itemtbl[i].type & 0x100) == 0 && ( i != 24) && ( i != 25))
			{
				setByte(mpBin, player.azuke_item[i]);
			}else{
				azuke_flg[k] = (player.azuke_item[i] != 0);
				k++;
			}
		}
		for( i = 0; i < azuke_flg.length; i++ )
		{
			setByte(mpBin, azuke_flg[i]);
		}
	    
	    setByte(mpBin, player.relemit_id);
	    // Written one lower, undone by the +1 in load().
	    setByte(mpBin, player.toheros_cnt - 1);
	    setByte(mpBin, player.seisui_cnt - 1);
	    temp1 = player.toramana_cnt*16 + player.return_id;
	    setByte(mpBin, temp1);
	    setShort(mpBin, player.ship_x);
	    setShort(mpBin, player.ship_y);
	    // For example, direction 2 with the ship flag set on map 17 gives 2 | 0x80 | 0x40 = 0xC2.
	    temp1 = player.ship_muki | (player.ship_flg ? 128 : 0);
	    if ( player.ship_map == 17 ) temp1 |= 0x40;
	    else if ( player.ship_map == 18 ) temp1 |= 0x20;
	    setByte(mpBin, temp1);
	    for( j = 0; j < APP.mpData().eventflg.length; j++)
			setByte(mpBin, APP.mpData().eventflg[j]);
	    
		for( j = 0; j < APP.mpData().boxflg.length; j++)
			setByte(mpBin, APP.mpData().boxflg[j]);
		for( j = 0; j < APP.mpData().posevtflg.length; j++)
			setByte(mpBin, APP.mpData().posevtflg[j]);
		for( j = 0; j < APP.mpData().doorflg.length; j++)
			setByte(mpBin, APP.mpData().doorflg[j]);
		
		// Extra tail for slots 3 and 4; load2() reads it back in this order.
		if(fileno >= 3)
		{
			if(app != null){
				for( i = 0; i < app.gamedata.map[APP.mpMap().miCurrentMap].puppet_cnt; i++)
				{
						setShort(mpBin, APP.mpPuppet()[i].x);
						setShort(mpBin, APP.mpPuppet()[i].y);
			    		setByte(mpBin, APP.mpPuppet()[i].muki);		
			    		setByte(mpBin, APP.mpPuppet()[i].mode);
			    		    	
				}
			}
		
			// modoruマップ
			if (GameData.maptbl[map].group == 38) {
				for( i = 0; i < 3; i++ )
				{
					int temp2;
			
					
					setShort(mpBin, player.hp_bak[i]);
					setShort(mpBin, player.mp_bak[i]);
					setShort(mpBin, player.tikara_bak[i]);
					setShort(mpBin, player.subayasa_bak[i]);
					setShort(mpBin, player.minomamori_bak[i]);
					setShort(mpBin, player.maxhp_bak[i]);
					setShort(mpBin, player.maxmp_bak[i]);
					
			        temp1 = (player.flg_bak[i] ? 1 : 0) | (player.noroi_bak[i] ? 2 : 0) | (player.poison_bak[i] ? 4 : 0);
			        setByte(mpBin, temp1);
			        
					for( j = 0; j < 10; j++ )
					{
						temp2 = player.item_bak[i][j];
						// Ids above 127 keep their low 7 bits and are marked with 0x80. For
						// example, 261 (0x105) is stored as 0x85.
						if (temp2>127) temp2 = (0x80|(temp2&0x7f));
						setShort(mpBin, temp2);					
					}
				}			
				setInt(mpBin, player.gold_bak);		
				setByte(mpBin, player.toramana_cnt_bak);
			}
		}
		
		// The header is written last. The cursor has moved past the body, so it seeks back to slot
		// byte 0, writes HEAD_CODE, and zeros the two-byte field after it.
		index = 0;
		mpBin.seek(save_offset[fileno] + 1+ index);
		setByte(mpBin, HEAD_CODE);
		setShort(mpBin, 0);
				
		
		// 書き込み
		write();
	}
	
	public void setspeed( int p, int speed )
	{
	}
	
	public void setvolume( int p, int volume )
	{
	}
	
	
	public void write(){
		// The loop exits after its first pass, so the full buffer is written once from offset 0.
		for( int wc = 0; wc < RETRY_MAX; wc++){
			mpBin.seek(0);
			SLFile.WriteData(DATA_FILE_NAME, 0, mpBin);
			break;
		}
	
		// After this release, the next access needs read() first.
		mpBin.releaseBuffer();
	}

}
