/*
 * Interprets scripted map events stored as short arrays: set() or setMap() points the cursor at a
 * row of a script table, and sync(), called once per frame, reads opcodes and their operands
 * through getDataInc() and applies them to the message window, map, player, puppets, sound and
 * save data. Each call-stack level keeps its own row (no0) and column (no1), indexed by ptrno, so
 * jump opcodes rewrite the current level, subroutine opcodes push a new one and EVT_END pops it.
 * Opcodes that set loop chain into the next command in the same frame; the others yield, and
 * waiting opcodes step no1 back by one so they run again next frame. pushflg() saves and restores
 * the interpreter state so that a map change can run the new map's entry script inside a running
 * one. hanabiDemo() and the ship demos in sync() are timed animations that EVT_DEMOWAIT waits on.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLSound;

public class Event extends SLObject{
	/**
	 * Opcode values as they appear in the script data; an opcode's operands follow it in the same
	 * row and are read by the matching case in sync(), so each case must consume exactly its own
	 * operand count to keep the cursor aligned.
	 */
	public static final int EVT_NULL =0;
	public static final int EVT_MESINIT =1;
	public static final int EVT_MES =2;
	public static final int EVT_EVTMES =3;
	public static final int EVT_EVTMES2 =4;
	public static final int EVT_MESDRAW =5;
	public static final int EVT_REDRAW =6;
	public static final int EVT_KEYWAIT =7;
	public static final int EVT_FLG_SET =8;
	public static final int EVT_FLG_RESET =9;
	public static final int EVT_JP_FLG =10;
	public static final int EVT_JPZ_FLG =11;
	public static final int EVT_JP =12;
	public static final int EVT_JSR_FLG =13;
	public static final int EVT_JSRZ_FLG =14;
	public static final int EVT_JSR =15;
	public static final int EVT_END_FLG =16;
	public static final int EVT_ENDZ_FLG =18;
	public static final int EVT_SHOP =19;
	public static final int EVT_FADEWAIT =20;
	public static final int EVT_FADESET =21;
	public static final int EVT_FADESET2 =22;
	public static final int EVT_MAPCHG =23;
	public static final int EVT_WAIT =24;
	public static final int EVT_MAP_WRITE =25;
	public static final int EVT_MAP_RESET =26;
	public static final int EVT_DEAD =27;
	public static final int EVT_MAP_WRITE2 =28;
	public static final int EVT_MOVE_WAIT =29;
	public static final int EVT_PLAYER_MUKI =30;
	public static final int EVT_PUPPET_MUKI =31;
	public static final int EVT_PUPPET_MOVEX =32;
	public static final int EVT_PUPPET_MOVEY =33;
	public static final int EVT_PUPPET_MODE =34;
	public static final int EVT_CHK_PUPPET_POS =35;
	public static final int EVT_PUPPET_LOCK =36;
	public static final int EVT_PUPPET_POS =37;
	public static final int EVT_PUPPET_MUKILOCK =38;
	public static final int EVT_PUPPET_CNTLOCK =39;
	public static final int EVT_PUPPET_MOVEX2 =40;
	public static final int EVT_PUPPET_MOVEY2 =41;
	public static final int EVT_PUPPET_BLINK =42;
	public static final int EVT_CHK_PLAYER_POS =43;
	public static final int EVT_PLAYER_MOVEX =44;
	public static final int EVT_PLAYER_MOVEY =45;
	public static final int EVT_PLAYER_MOVEX2 =46;
	public static final int EVT_PLAYER_MOVEY2 =47;
	public static final int EVT_PLAYER_GOX =48;
	public static final int EVT_PLAYER_POSBUF =49;
	public static final int EVT_BATTLE =50;
	public static final int EVT_BGMSET =51;
	public static final int EVT_BGMWAIT =52;
	public static final int EVT_FLASH =53;
	public static final int EVT_FLASHWAIT =54;
	public static final int EVT_BLACK_OUT =55;
	public static final int EVT_MAPYURE =56;
	public static final int EVT_MAPYURE2 =57;
	public static final int EVT_MAPYUREWAIT =58;
	public static final int EVT_SESET =59;
	public static final int EVT_SEWAIT =60;
	public static final int EVT_MESSE =61;
	public static final int EVT_NAKAMA_SET =62;
	public static final int EVT_INU2OUJYO =63;
	public static final int EVT_ENDING =64;
	public static final int EVT_SHIPONDEMO =65;
	public static final int EVT_SHIPOFFDEMO =66;
	public static final int EVT_DEMOWAIT =67;
	public static final int EVT_DOOR_OPEN =68;
	public static final int EVT_HANABIDEMO =69;
	public static final int EVT_DOOR_OPEN2 =70;
	public static final int EVT_HIKITSUGI =71;
	/**
	 * Also returned by getDataInc() for a missing table or row, so an absent script ends its level
	 * at once.
	 */
	public static final int EVT_END =32767;
	/**
	 * Offset passed for each history step by EVT_PLAYER_POSBUF.
	 */
	public int BUF_LEN=2;
	/**
	 * evt0 is -1 when the script came from the 3D set(); EVT_MES and EVT_EVTMES then call message
	 * set() with bank 0 instead of set2() with evt0.
	 */
	public int evt0,evt1;
	/**
	 * Counts active frames; the mask wraps it back to 0 after 65535.
	 */
	public int cnt;
	/**
	 * Four independent slots used by hanabiDemo(); hanabi_cnt below 0 is a start delay, 0 to 15
	 * are drawn frames.
	 */
	public int hanabi_x[]=new int[4];
	public int hanabi_y[]=new int[4];
	public int hanabi_cnt[]=new int[4];
	/**
	 * Current call depth into no0/no1; 0 is the top-level script.
	 */
	public int ptrno;
	/**
	 * Row in ptr for each depth; no1 is the column to read next in that row.
	 */
	public int no0[]=new int[16];		//処理番号1
	public int no1[]=new int[16];		//処理番号2
	/**
	 * Script table currently executing; rows are selected by no0[ptrno].
	 */
	public short ptr[][];			//イベントデータ
	/**
	 * Milliseconds-like countdown reduced by 20 per sync(); for example 100 blocks four calls (80,
	 * 60, 40, 20) and the fifth reaches 0 and runs the script.
	 */
	public int wait;			//イベント開始待ちカウンタ
	public int bgmno;
	/**
	 * Frame countdown set to 6 after a BGM or SE change, so EVT_BGMWAIT holds for at least those
	 * frames.
	 */
	public int setwait;
	/**
	 * Set to 29000 by EVT_HANABIDEMO and reduced by 20 per hanabiDemo() call, so finished slots
	 * respawn for 1450 calls.
	 */
	public int democnt;
	/**
	 * 0 is no demo, 1 boarding, 2 leaving the ship, 3 hanabi; EVT_DEMOWAIT holds until it returns
	 * to 0.
	 */
	public int demono=0;
	
	/**
	 * Snapshot written by pushflg(true) and read back by pushflg(false); there is only one
	 * snapshot, so nested saves overwrite it.
	 */
	public int evt0_bak;		
	public int evt1_bak;
	public int no0_bak[]=new int[16];
	public int no1_bak[]=new int[16];
	public int ptrno_bak;
	public short ptr_bak[][];
	public int cnt_bak;
	public int wait_bak;
	public int bgmno_bak;
	public int setwait_bak;
	public boolean flg_bak;

	/**
	 * evt is the 4D table given to the four-index set(), evt2 the 3D table given to the
	 * three-index set().
	 */
	public short evt[][][][];
	public short evt_bak[][][][];
	public short evt2[][][];
	public short evt2_bak[][][];

	/**
	 * True while a script is running; sync() does nothing while it is false.
	 */
	public boolean flg=false;
	public Dq2 app;
	
	/**
	 * Cleared during EVT_DEAD handling and set again when it finishes.
	 */
	public boolean auto_save=true;
	/**
	 * blinkcnt is frames left, blinkmode a 4-bit pattern and blinkno a bit mask of puppet indexes
	 * to affect.
	 */
	public int blinkcnt=0;
	public int blinkmode=0;
	public int blinkno=0;
	
	public SLImage mpHanabi;
	
	public Event(){
		for(int i=0;i<4;i++){
			hanabi_cnt[i]=0;
		}
		evt=null;
		evt2=null;
		// The image must be released through release(), which also nulls it.
		mpHanabi = SLImage.CreateImage(APP.mpRes().getData("hanabi.png"), 4);
		mpHanabi.setNearest(true);
		
	}

	/**
	 * Returns the word at the current depth's row and column and advances the column; a null table
	 * or row yields EVT_END without advancing, so the caller ends that level instead of reading
	 * further.
	 */
	public int getDataInc(){
		short data;
		if(ptr==null){
			data=EVT_END;
		}
		else if(ptr[no0[ptrno]]==null){
			data=EVT_END;
		}
		else{
			data=ptr[no0[ptrno]][no1[ptrno]];
			no1[ptrno]++;
		}
		
		return data;
	}
	/**
	 * Per-frame draw step, active only while demono is 3. For each slot, a counter of 16 or more
	 * is respawned with a negative delay and a new random position while democnt is positive,
	 * otherwise parked at 200; counters 0 to 15 are drawn. Once all four counters reach 100,
	 * demono returns to 0 and EVT_DEMOWAIT stops waiting.
	 */
	public void hanabiDemo(){
		if(demono==3){
			for(int i=0;i<4;i++){
				if(hanabi_cnt[i]>=16){
					if(democnt>0){
						hanabi_cnt[i]=-(SLFunc.GetRand(0, 20)+10);
						hanabi_x[i]=SLFunc.GetRand(0, 111)+32;
						hanabi_y[i]=SLFunc.GetRand(0, 39)+16;
					}
					else{
						hanabi_cnt[i]=200;
					}
				}
				else if(hanabi_cnt[i]>=0){
					// Three frames per cell, capped at cell 4: a counter of 7 gives cell 2, so the
					// source x is 128.
					int type=hanabi_cnt[i]/3;
					if(type>4) type=4;
					// The 64-wide cell is drawn at the scaled position, then again 64 to the right
					// with the horizontal scale negated, giving a 128-wide figure from one cell.
					SLRender3D.DrawImage(mpHanabi, 1.25f*hanabi_x[i], 1.25f*hanabi_y[i], type*64, 0, 64, 128);
					SLRender3D.SetScale(-1.f, 1.f);
					SLRender3D.DrawImage(mpHanabi, 64+1.25f*hanabi_x[i], 1.25f*hanabi_y[i], type*64, 0, 64, 128);
					// Restores the scale so later draws are unaffected.
					SLRender3D.SetScale(1.f, 1.f);
				}
				hanabi_cnt[i]++;
			}
			democnt-=20;
			if(hanabi_cnt[0]>=100 && hanabi_cnt[1]>=100 && hanabi_cnt[2]>=100 && hanabi_cnt[3]>=100){
				demono=0;
			}
		}
	}
	
	/**
	 * With true, copies the current script state into the _bak fields; with false, copies it back.
	 * no0 and no1 are copied element by element, but ptr, evt and evt2 are kept as the same array
	 * references.
	 */
	public void pushflg(boolean col){
		if(col){
			evt_bak=evt;
			evt2_bak=evt2;
			evt0_bak=evt0;
			evt1_bak=evt1;
			for(int i=0;i<16;i++){
				no0_bak[i]=no0[i];
				no1_bak[i]=no1[i];
			}
			ptrno_bak=ptrno;
			ptr_bak=ptr;
			flg_bak=flg;

			cnt_bak=cnt;
			wait_bak=wait;
			bgmno_bak=bgmno;
			setwait_bak=setwait;

		}
		else{
			evt=evt_bak;
			evt2=evt2_bak;
			evt0=evt0_bak;
			evt1=evt1_bak;
			for(int i=0;i<16;i++){
				no0[i]=no0_bak[i];
				no1[i]=no1_bak[i];
			}
			ptrno=ptrno_bak;
			ptr=ptr_bak;
			flg=flg_bak;

			cnt=cnt_bak;
			wait=wait_bak;
			bgmno=bgmno_bak;
			setwait=setwait_bak;
		}
	}
	
	@Override
	public void release(){
		if(mpHanabi!=null){
			SLFunc.ObjRelease(mpHanabi);
			mpHanabi=null;
		}
	}
	
	/**
	 * Starts row data1 of table data[data0]; if any level is null the call changes nothing and no
	 * script starts. evt0 is set to -1 so message opcodes use bank 0, and the call stack, wait and
	 * setwait are reset.
	 */
	public void set(short data[][][],int data0,int data1){
		if(data!=null){
			if(data[data0]!=null){
				if(data[data0][data1]!=null){
					evt2=data;
					evt0=-1;
					evt1=data0;
					ptrno=0;
					no0[ptrno]=data1;
					no1[ptrno]=0;
					ptr=evt2[evt1];
					wait=0;
					setwait=0;
					flg=true;
				}
			}
		}
	}
	/**
	 * Same as the 3D form but ptr is data[data0][data1] and evt0 keeps data0, which message
	 * opcodes pass to set2() as the bank.
	 */
	public void set(short data[][][][],int data0,int data1,int data2){
		if(data!=null){
			if(data[data0]!=null){
				if(data[data0][data1]!=null){
					if(data[data0][data1][data2]!=null){
						evt=data;
						evt0=data0;
						evt1=data1;
						ptrno=0;
						no0[ptrno]=data2;
						no1[ptrno]=0;
						ptr=evt[evt0][evt1];
						wait=0;
						setwait=0;
						flg=true;
					}
				}
			}
		}
	}

	/**
	 * Must be called before sync() or setMap(), which read game and player data through app.
	 */
	public void setGame(Dq2 _app)
	{
		app=_app;
	}

	//マップイベント開始
	public void setMap(){
		flg=false;
		if(app.gamedata.event_map[APP.mpMap().miCurrentMap]!=null){
			if(app.gamedata.event_map[APP.mpMap().miCurrentMap][0]!=null){
				this.set(app.gamedata.event_map,APP.mpMap().miCurrentMap,0,0);
			}
		}
	}

	/**
	 * Runs once per frame. It returns early while no script runs or a battle, shop, message window
	 * or roof animation is active, so opcodes that open one of these simply yield and the script
	 * resumes once it closes.
	 */
	public void sync(){
		if(!flg || APP.battle().flg || APP.shopwin().flg || APP.mpMessage().flg || APP.mpMap().mbRoofAnim){
			return;
		}
		
		// 非使用のものを退避
		if(APP.mpCKeyView() != null){
			APP.mpCKeyView().hide();
		}
		
		// マップ変更ボタン非表示
		if(APP.mpUiChange() != null){
			APP.mpUiChange().hide();
		}
		
		// 移動ボタン非表示
		if(APP.mpUIView() != null){
			APP.mpUIView().hide();
		}
		
		// blinkflg cycles through 1, 2, 4, 8 as blinkcnt falls; bit 16 of each selected puppet's
		// mode is set on frames whose bit in blinkmode is 0 and cleared otherwise. For example
		// blinkmode 5 clears it on phases 0 and 2 and sets it on 1 and 3. Only puppets 0 to 30 are
		// checked.
		if(blinkcnt>0){
			blinkcnt--;
			int blinkflg=1<<(blinkcnt&3);
			for(int i=0;i<31;i++){
				if(APP.mbPuppetEnable()[i]){
					if((blinkno&(1<<i))!=0){
						APP.mpPuppet()[i].mode&=~16;
						if((blinkmode&blinkflg)==0){
							APP.mpPuppet()[i].mode|=16;
						}
					}
				}
			}
			// The mask is cleared when the count ends, but each puppet keeps the bit 16 state of
			// the last frame.
			if(blinkcnt<=0){
				blinkno=0;
			}
		}

		//乗船デモ
		if(demono==1){
			int tx=(int)((float)(app.playerdata.ship_x)*1.25f);
			int ty=(int)((float)(app.playerdata.ship_x)*1.25f);
			if(!APP.mpMap().mbMove && APP.mpChara().syugou()){
				app.playerdata.ship_flg=true;
				APP.S_setMapBgm();
				if(app.playerdata.toramana_cnt==2){
					app.playerdata.toramana_cnt=0;
				}
				APP.mpChara().wait=0;
				demono=0;
				APP.mpCKeyView().resetState();
				APP.mpChara().hosuu=0;
			}
		}

		//下船デモ
		else if(demono==2){
			int tx=(int)((float)(APP.mpChara().miMapPosX)*1.25f-app.playerdata.ship_x);
			int ty=(int)((float)(APP.mpChara().miMapPosY)*1.25f-app.playerdata.ship_y);
			
			if(!APP.mpMap().mbMove && APP.mpChara().syugou()){
				APP.mpPlayerData().ship_flg = false;
				APP.mpChara().miDir=APP.mpPlayerData().ship_muki;
				APP.S_setMapBgm();
				APP.mpChara().hosuu=0;
				demono=0;
				APP.mpChara().wait=0;
				APP.mpCKeyView().resetState();
				APP.mpChara().Draw();
			}
		}

		// While wait is still positive after the decrement, the script does not advance this
		// frame.
		if(wait>0){
			wait-=20;
			if(wait>0){
				return;
			}
			wait=0;
		}

		cnt=(cnt+1)&65535;

		if(setwait>0){
			setwait--;
		}

		// Commands that set loop run the next opcode in the same frame; commands that leave it
		// false end this frame's execution.
		int function=EVT_NULL;
		boolean loop=true;
		int dat0,dat1,dat2,dat3,dat4;
		while(loop){
			loop=false;
			function=getDataInc();
			switch(function){
				case EVT_MESINIT:
					APP.mpMessage().init();
					APP.mpMessage().messe=0;
					loop=true;
					break;
				case EVT_MES:
					dat0=getDataInc();
					// The operand packs two bytes: 773 (0x0305) selects 3 from the high byte and 5
					// from the low byte.
					if(evt0==-1){
						APP.mpMessage().set(0,dat0/256,dat0&255,true);
					}
					else{
						APP.mpMessage().set2(evt0,dat0/256,dat0&255,true);
					}
					break;
				case EVT_EVTMES:
					dat0=getDataInc();
					if(evt0==-1){					
						APP.mpMessage().evtmode=true;
						APP.mpMessage().set(0,dat0/256,dat0&255,true);
					}
					else{
						APP.mpMessage().evtmode=true;
						APP.mpMessage().set2(evt0,dat0/256,dat0&255,true);
					}
					break;
				// Same as EVT_EVTMES but the message bank is an explicit operand instead of evt0.
				case EVT_EVTMES2:
					dat0=getDataInc();
					dat1=getDataInc();
					APP.mpMessage().evtmode=true;
					APP.mpMessage().set2(dat0,dat1/256,dat1&255,true);
					break;
				case EVT_MESDRAW:
					APP.mpMessage().drawflg=true;
					loop=true;
					break;
				case EVT_REDRAW:
					APP.S_setRedrawFlg(true);
					APP.S_setDisp(true);
					loop=true;
					break;
				// Stepping the column back makes this opcode run again next frame until a tap or
				// the back key is seen.
				case EVT_KEYWAIT:
					if(!(APP.S_getTouchPanel().isTap() || app.mpTouchPanel.pushBackKey())){
						no1[ptrno]--;
					}
					break;
				case EVT_FLG_SET:
					app.gamedata.eventflg[getDataInc()]=true;
					loop=true;
					break;
				case EVT_FLG_RESET:
					app.gamedata.eventflg[getDataInc()]=false;
					loop=true;
					break;
				// The flag index is read first, then the target row; when the flag is clear, the
				// target operand is skipped by advancing the column.
				case EVT_JP_FLG:
					if(app.gamedata.eventflg[getDataInc()]){
						no0[ptrno]=getDataInc();
						no1[ptrno]=0;
					}
					else{
						no1[ptrno]++;
					}
					loop=true;
					break;
				case EVT_JPZ_FLG:
					if(!app.gamedata.eventflg[getDataInc()]){
						no0[ptrno]=getDataInc();
						no1[ptrno]=0;
					}
					else{
						no1[ptrno]++;
					}
					loop=true;
					break;
				case EVT_JP:
					no0[ptrno]=getDataInc();
					no1[ptrno]=0;
					loop=true;
					break;
				// The new level starts at column 0 of the target row; the caller's column is
				// already past its operands, so returning resumes right after this command.
				case EVT_JSR_FLG:
					if(app.gamedata.eventflg[getDataInc()]){
						no0[ptrno+1]=getDataInc();
						no1[ptrno+1]=0;
						ptrno++;
					}
					else{
						no1[ptrno]++;
					}
					loop=true;
					break;
				case EVT_JSRZ_FLG:
					if(!app.gamedata.eventflg[getDataInc()]){
						no0[ptrno+1]=getDataInc();
						no1[ptrno+1]=0;
						ptrno++;
					}
					else{
						no1[ptrno]++;
					}
					loop=true;
					break;
				case EVT_JSR:
					no0[ptrno+1]=getDataInc();
					no1[ptrno+1]=0;
					ptrno++;
					loop=true;
					break;
				// When the flag is set, this ends the current level like EVT_END; otherwise
				// execution continues with the next command.
				case EVT_END_FLG:
					if(app.gamedata.eventflg[getDataInc()]){
						if(ptrno==0){
							flg=false;
						}
						else{
							ptrno--;
							loop=true;
						}
					}
					else{
						loop=true;
					}
					break;
				case EVT_ENDZ_FLG:
					if(!app.gamedata.eventflg[getDataInc()]){
						if(ptrno==0){
							flg=false;
						}
						else{
							ptrno--;
							loop=true;
						}
					}
					else{
						loop=true;
					}
					break;
				// Yields; later frames return early from sync() while the shop window is open.
				case EVT_SHOP:
					APP.shopwin().set(getDataInc());
					break;
					
				case EVT_FADEWAIT:
					if(APP.fadeflg()){
						no1[ptrno]--;
					}
					break;
				// FADESET and FADESET2 differ only in the second setFade argument.
				case EVT_FADESET:
					dat0=getDataInc();
					APP.mpMask().setFade(dat0, 0, true);
					break;
				case EVT_FADESET2:
					dat0=getDataInc();
					APP.mpMask().setFade(dat0, 1, true);
					break;

				// Waits until app.fadeflg is clear, then reads map, x, y and direction. After the
				// map switch, the new map's entry script is run by one nested sync() between
				// pushflg(true) and pushflg(false), and this script then continues in the same
				// frame.
				case EVT_MAPCHG:
					if(app.fadeflg){
						no1[ptrno]--;
					}
					else{
						int[] param = new int[4];
						param[0]=getDataInc();
						param[1]=getDataInc();
						param[2]=getDataInc();
						param[3]=getDataInc();
						APP.mpMap().miNextMap = param[0];
						APP.mpMap().miNextPosX2 = param[1];
						APP.mpMap().miNextPosY2 = param[2];
						APP.mpMap().miNextDir = param[3];
						APP.mpMap().ChangeMap();	//引数無しで次のマップに反映
						APP.S_setMapBgm();
						
						APP.S_DeletePuppet();
						APP.S_InitPuppet();
						// Maps 1 and 134 also reset every door.
						if(param[0] == 1 || param[0] == 134){
							APP.mpData().allInitDoor();
						}
						APP.mpMap().SetCharaPos(param[1], param[2], param[3]);
						APP.mpMessage().mpTextView.hide();

						pushflg(true);
						setMap();
						sync();
						pushflg(false);

						loop=true;
						APP.mpMap().Control();
					}
					break;
				// When eventflg 137 is set and 36 is clear, the duration operand is still consumed
				// but no wait is applied.
				case EVT_WAIT:
					if(APP.mpData().eventflg[137] && !APP.mpData().eventflg[36]){
						getDataInc();
						wait = 0;
					}
					else{
						wait=getDataInc();
					}
					break;

				//マップ書き換え
				case EVT_MAP_WRITE:
					dat0=getDataInc();
					dat1=getDataInc();
					dat2=getDataInc();
					// The mask turns the sign-extended short into 0 to 65535, so -1 becomes 65535.
					APP.mpMap().writeData(dat0,dat1,dat2&65535);//マップ原データ書き換え
					APP.mpMessage().mpTextView.hide();
					loop=true;
					break;
				case EVT_MAP_RESET:
					loop=true;
					break;
				// Waits for any fade, then moves the party to the return point row for return_id:
				// field 0 is the map, 1 and 2 the position, divided by 16 for the tile (160 gives
				// 10), 3 the direction and 4 the ship position.
				case EVT_DEAD:
					if(app.fadeflg){
						no1[ptrno]--;
					}
					else{
						int deadmap=APP.mpMap().miCurrentMap;
						auto_save=false;
						APP.mpMap().miNextMap = GameData.return_point[app.playerdata.return_id][0];
						APP.mpMap().miNextPosX = GameData.return_point[app.playerdata.return_id][1]/16;
						APP.mpMap().miNextPosY = GameData.return_point[app.playerdata.return_id][2]/16;
						APP.mpMap().miNextPosX2 = GameData.return_point[app.playerdata.return_id][1];
						APP.mpMap().miNextPosY2 = GameData.return_point[app.playerdata.return_id][2];
						APP.mpMap().miNextDir = GameData.return_point[app.playerdata.return_id][3];
						APP.mpMap().ChangeMap();
						APP.mpMap().SetCharaPos();
						APP.S_DeletePuppet();
						APP.S_InitPuppet();
						app.playerdata.ship_flg=false;
						APP.mpMap().changeShipPos(GameData.return_point[app.playerdata.return_id][4]);

						pushflg(true);
						setMap();
						sync();
						pushflg(false);

						// BGM and sound channels 0 to 5 are stopped and the swap control released
						// before the map BGM restarts.
						SLSound.StopBGM();
						SLSound.StopSound(0);
						SLSound.StopSound(1);
						SLSound.StopSound(2);
						SLSound.StopSound(3);
						SLSound.StopSound(4);
						SLSound.StopSound(5);
						if(APP.sound().soundSwapCtrl[0]!=null){
							APP.sound().soundSwapCtrl[0].stop();
							SLFunc.ObjRelease(APP.sound().soundSwapCtrl[0]);
						}
						APP.sound().soundSwapCtrl[0]=null;
						APP.S_setMapBgm();
						// Except on maps of group 38, the leader's HP is refilled, poison cleared
						// for all three members and gold halved, rounding down (7 becomes 3).
						if(GameData.maptbl[deadmap].group!=38){
							app.playerdata.hp[0]=app.playerdata.maxhp[0];
							for(int i=0;i<3;i++){
								app.playerdata.poison[i]=false;
							}
							app.playerdata.gold/=2;
						}
						auto_save=true;
						APP.mpMessage().mpTextView.hide();
					}
					break;
					
				//マップ書き換え2
				case EVT_MAP_WRITE2:
					dat0=getDataInc();
					dat1=getDataInc();
					dat2=getDataInc();
					APP.mpMap().writeData2(dat0,dat1,dat2&65535);//マップ原データ書き換え
					APP.mpMessage().mpTextView.hide();
					loop=true;
					break;
				
				//移動完了待ち
				case EVT_MOVE_WAIT:
					APP.mpMessage().mpTextView.hide();
					dat0=0;
					dat0|=APP.mpChara().evtmove_x;
					dat0|=APP.mpChara().evtmove_y;
					dat0|=blinkcnt;
					for(int i=0;i<app.gamedata.map[APP.mpMap().miCurrentMap].puppet_cnt;i++){
						dat0|=APP.mpPuppet()[i].evtmove_x;
						dat0|=APP.mpPuppet()[i].evtmove_y;
					}
					if(dat0!=0){
						no1[ptrno]--;
					}
					break;
				case EVT_PLAYER_MUKI:
					APP.mpMessage().mpTextView.hide();
					APP.mpChara().muki=getDataInc();
					APP.mpChara().miDir = APP.mpChara().muki;
					loop=true;
					break;
				case EVT_PUPPET_MUKI:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					// A negative direction turns the puppet toward the player: 0 becomes 3, 1
					// becomes 2, 2 becomes 1 and anything else 0.
					if(dat1<0){
						if(APP.mpChara().miDir==0){
							dat1=3;
						}
						else if(APP.mpChara().miDir==1){
							dat1=2;
						}
						else if(APP.mpChara().miDir==2){
							dat1=1;
						}
						else{
							dat1=0;
						}
					}
					APP.mpPuppet()[dat0].muki=dat1;
					loop=true;
					break;
				case EVT_PUPPET_MOVEX:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					// For indexes of 32 or more the distance operand is still read so the cursor
					// stays aligned.
					if(dat0<32){
						APP.mpPuppet()[dat0].evtwait=500;
						APP.mpPuppet()[dat0].evtmove_x=getDataInc();
					}
					else{
						getDataInc();
					}
					loop=true;
					break;
				case EVT_PUPPET_MOVEY:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					APP.mpPuppet()[dat0].evtwait=500;
					APP.mpPuppet()[dat0].evtmove_y=getDataInc();
					loop=true;
					break;
				case EVT_PUPPET_MODE:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					APP.mpPuppet()[dat0].mode=dat1;
					loop=true;
					break;
				case EVT_CHK_PUPPET_POS:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					dat2=getDataInc();
					// Script coordinates are scaled by 1.25 before comparing (32 becomes 40); on a
					// match the script jumps to the row operand, otherwise that operand is
					// skipped.
					dat3=(int)((float)dat1*1.25f);
					dat4=(int)((float)dat2*1.25f);
					if(APP.mpPuppet()[dat0].x==dat3 && APP.mpPuppet()[dat0].y==dat4){
						no0[ptrno]=getDataInc();
						no1[ptrno]=0;
					}
					else{
						no1[ptrno]++;
					}
					loop=true;
					break;
				case EVT_PUPPET_LOCK:
					dat0=getDataInc();
					if(dat0==0){
						APP.S_setPuppetLock(false);
					}
					else{
						APP.S_setPuppetLock(true);
					}
					loop=true;
					break;
				case EVT_PUPPET_POS:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					dat2=getDataInc();
					APP.mpPuppet()[dat0].x=(int)((float)dat1*1.25f);
					APP.mpPuppet()[dat0].y=(int)((float)dat2*1.25f);
					loop=true;
					break;
				case EVT_PUPPET_MUKILOCK:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					if(dat1==0){
						APP.mpPuppet()[dat0].muki_lock=false;
					}
					else{
						APP.mpPuppet()[dat0].muki_lock=true;
					}
					loop=true;
					break;
				case EVT_PUPPET_CNTLOCK:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					if(dat1==0){
						APP.mpPuppet()[dat0].cnt_lock=false;
					}
					else{
						APP.mpPuppet()[dat0].cnt_lock=true;
					}
					loop=true;
					break;
				case EVT_PUPPET_MOVEX2:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					APP.mpPuppet()[dat0].evtmove_x=getDataInc();
					
					APP.mpPuppet()[dat0].evtwait=getDataInc();
					
					// While eventflg 137 is set, the wait is cleared for every puppet whose no is
					// not 24.
					if(APP.mpData().eventflg[137] && APP.mpPuppet()[dat0].no!=24){
						APP.mpPuppet()[dat0].evtwait = 0;
					}
					loop=true;
					break;
				case EVT_PUPPET_MOVEY2:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					APP.mpPuppet()[dat0].evtmove_y=getDataInc();
					APP.mpPuppet()[dat0].evtwait=getDataInc();
					
					if(APP.mpData().eventflg[137] && APP.mpPuppet()[dat0].no!=24){
						APP.mpPuppet()[dat0].evtwait = 0;
					}
					loop=true;
					break;
				case EVT_PUPPET_BLINK:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					dat2=getDataInc();
					blinkno|=(1<<dat0);
					blinkmode=dat1;
					// The duration is divided by 50 to get frames: 1000 gives 20 frames of
					// blinking.
					blinkcnt=dat2/50;
					loop=true;
					break;
					
				case EVT_CHK_PLAYER_POS:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					dat1=getDataInc();
					dat2=0;
					// Matches when the leader is on the tile, or when a second member exists and
					// history entry 4 is on it, or when both exist and entry 8 is.
					if(APP.mpChara().miMapPosX==dat0 && APP.mpChara().miMapPosY==dat1){
						dat2=1;
					}
					if(app.playerdata.flg[1] || app.playerdata.flg[2]){
						if(APP.mpChara().posbuf[4][0]==dat0 && APP.mpChara().posbuf[4][1]==dat1){
							dat2=1;
						}
					}
					if(app.playerdata.flg[1] && app.playerdata.flg[2]){
						if(APP.mpChara().posbuf[8][0]==dat0 && APP.mpChara().posbuf[8][1]==dat1){
							dat2=1;
						}
					}
					if(dat2==1){
						no0[ptrno]=getDataInc();
						no1[ptrno]=0;
					}
					else{
						no1[ptrno]++;
					}
					loop=true;
					break;
					
				case EVT_PLAYER_MOVEX:
					APP.mpMessage().mpTextView.hide();
					APP.mpChara().evtwait=200;
					// The distance is halved when MOVE_TEST is set: 8 becomes 4.
					APP.mpChara().evtmove_x=getDataInc()/(APP.v().MOVE_TEST?2:1);
					loop=true;
					break;
				case EVT_PLAYER_MOVEY:
					APP.mpMessage().mpTextView.hide();
					APP.mpChara().evtwait=200;
					APP.mpChara().evtmove_y=getDataInc()/(APP.v().MOVE_TEST?2:1);
					loop=true;
					break;
				case EVT_PLAYER_MOVEX2:
					APP.mpMessage().mpTextView.hide();
					APP.mpChara().evtmove_x=getDataInc()/(APP.v().MOVE_TEST?2:1);
					APP.mpChara().evtwait=getDataInc();
					loop=true;
					break;
				case EVT_PLAYER_MOVEY2:
					APP.mpMessage().mpTextView.hide();
					APP.mpChara().evtmove_y=getDataInc()/(APP.v().MOVE_TEST?2:1);
					APP.mpChara().evtwait=getDataInc();
					loop=true;
					break;
				case EVT_PLAYER_GOX:
					APP.mpMessage().mpTextView.hide();
					// The operand is an absolute tile column, turned into a distance from the
					// current column.
					dat0=getDataInc()-APP.mpChara().miMapPosX;
					APP.mpChara().evtmove_x=dat0/(APP.v().MOVE_TEST?2:1);
					loop=true;
					break;
				// Rewrites the whole movement history so the followers appear to trail the player.
				// Each entry gets an offset of plus or minus BUF_LEN from the current position
				// chosen by the signs of the X and Y operands (positive X direction 2, negative X
				// 1, positive Y 3, negative Y 0, Y taking priority); the first entry uses offset 0
				// and after entry 8 a second X and Y pair is read. This opcode yields.
				case EVT_PLAYER_POSBUF:
					APP.mpMessage().mpTextView.hide();

					dat0=0;	//バッファリング差
					dat1=0;	//バッファリング差
					dat2=APP.mpChara().miDir;
					dat3=getDataInc();	//X
					dat4=getDataInc();	//Y
					for(int i=0;i<APP.mpChara().mHistory.length;i++){

						APP.mpChara().UpDateHistory((float) dat0, APP.mpChara().mfPosX + dat0, (float) dat1, APP.mpChara().mfPosY + dat1, dat2);						
						if(i==8){
							dat3=getDataInc();
							dat4=getDataInc();
						}
						if(dat3>0){
							dat0=BUF_LEN;
							dat2=2;
						}
						else if(dat3<0){
							dat0=-BUF_LEN;
							dat2=1;
						}
						else{
							dat0=0;
						}
						if(dat4>0){
							dat1=BUF_LEN;
							dat2=3;
						}
						else if(dat4<0){
							dat1=-BUF_LEN;
							dat2=0;
						}
						else{
							dat1=0;
						}
					}
					break;

				// The battle starts on a later frame; sync() returns early while it runs, then the
				// script resumes after this command.
				case EVT_BATTLE:
					APP.mpMessage().mpTextView.hide();
					APP.battle().auto_save=false;
					APP.battle().setEvent(getDataInc());
					APP.mpChara().hosuu=4;
					loop=true;
					break;
				// Track 6 plays only while eventflg 139 is clear; any other track plays only while
				// it is set and otherwise the map BGM is restored. The previous track is saved in
				// bgmno, and a negative number stops the BGM.
				case EVT_BGMSET:
					dat0=getDataInc();
					if(dat0!=6){
						if(!APP.mpData().eventflg[139]){
							APP.S_setMapBgm(true);
						}
						else{
							bgmno=app.sound.bgmno;
							if(dat0>=0){
								app.sound.setBgm(dat0);
							}
							else{
								app.sound.stopBgm();
							}
							setwait=6;
						}
						setwait=6;
					}
					else{
						if(!APP.mpData().eventflg[139]){
							bgmno=app.sound.bgmno;
							if(dat0>=0){
								app.sound.setBgm(dat0);
							}
							else{
								app.sound.stopBgm();
							}
							setwait=6;
						}
					}
					loop=true;
					break;
				case EVT_BGMWAIT:
					// Passes only when BGM slot 0 is idle and setwait has run out; otherwise this
					// opcode repeats next frame.
					if(app.sound.data[0].no==0 || app.sound.data[0].playflg<=0){
						if(setwait<=0){
							break;
						}
					}
					no1[ptrno]--;
					break;

				case EVT_FLASH:
					APP.mpMessage().mpTextView.hide();
					dat0=getDataInc();
					// The operand is multiplied by 4: 5 gives a flash count of 20.
					APP.S_setFlashCnt(dat0*4);
					loop=true;
					break;
				case EVT_FLASHWAIT:
					APP.mpMessage().mpTextView.hide();
					if(APP.flashcnt()>0){
						no1[ptrno]--;
					}
					break;
				// Yields without looping, so the next opcode runs on the following frame.
				case EVT_BLACK_OUT:
					APP.mpMask().setFade(0, 0, true);
					APP.S_setDisp(false);
					break;
				case EVT_MAPYURE:
					APP.mpMessage().mpTextView.hide();
					// Shake durations are divided by 50, as with blinking.
					APP.mpMap().yurecntx=getDataInc()/50;
					APP.mpMap().yurecnty=getDataInc()/50;
					loop=true;
					break;
				case EVT_MAPYURE2:
					APP.mpMessage().mpTextView.hide();
					APP.mpMap().yurecntx2=getDataInc()/50;
					APP.mpMap().yurecnty2=getDataInc()/50;
					loop=true;
					break;
				case EVT_MAPYUREWAIT:
					APP.mpMessage().mpTextView.hide();
					if(APP.mpMap().yurecntx>0 || APP.mpMap().yurecnty>0 || APP.mpMap().yurecntx2>0 || APP.mpMap().yurecnty2>0){
						no1[ptrno]--;
					}
					break;
				case EVT_SESET:
					dat0=getDataInc();
					// Any playing SE is stopped first; a negative number leaves it silent.
					app.sound.stopSe();
					if(dat0>=0){
						app.sound.setSe(dat0,2);
					}
					setwait=6;
					loop=true;
					break;
				case EVT_SEWAIT:
					// Waits while channel 3 has a control that is still playing.
					if(APP.sound().data[3].ctrl!=null){
						if(APP.sound().data[3].ctrl.isPlay()){
							no1[ptrno]--;
						}
					}
					break;
				
				case EVT_MESSE:
					dat0=getDataInc();
					APP.mpMessage().messe=dat0;
					loop=true;
					break;
				// Adds member dat0 at full HP and MP with poison cleared, then yields.
				case EVT_NAKAMA_SET:
					dat0=getDataInc();
					app.playerdata.flg[dat0]=true;
					app.playerdata.poison[dat0]=false;
					app.playerdata.hp[dat0]=app.playerdata.maxhp[dat0];
					app.playerdata.mp[dat0]=app.playerdata.maxmp[dat0];
					break;
				case EVT_INU2OUJYO:
					// Puppet 7 is placed on puppet 6's position.
					APP.mpPuppet()[7].x=APP.mpPuppet()[6].x;
					APP.mpPuppet()[7].y=APP.mpPuppet()[6].y;
					break;
				case EVT_ENDING:
					APP.mpMessage().mpTextView.hide();
					app.proc=3;	//エンディング開始
					break;

				case EVT_SHIPONDEMO:
					demono=1;
					break;
				case EVT_SHIPOFFDEMO:
					// Records the player's scaled position and direction as the ship's, then demo
					// 2 in sync() completes the landing.
					app.playerdata.ship_flg=false;
					app.playerdata.ship_x=(int)((float)(APP.mpChara().miMapPosX)*1.25f);
					app.playerdata.ship_y=(int)((float)(APP.mpChara().miMapPosY)*1.25f);
					app.playerdata.ship_muki = APP.mpChara().miDir;
					APP.mpChara().initPosbuf();
					demono=2;
					break;
				case EVT_DEMOWAIT:
					if(demono!=0){
						no1[ptrno]--;
					}
					break;
					
				case EVT_DOOR_OPEN:
					APP.mpMessage().mpTextView.hide();
					APP.mpData().eventSetDoor(app.gamedata.map[APP.mpMap().miCurrentMap].door[getDataInc()]);
					loop=true;
					break;
				case EVT_HANABIDEMO:
					// Slot i starts after a delay of 0 to 20 frames plus 10 times i, so slot 3
					// starts at least 30 frames after slot 0.
					for(int i = 0; i < 4; i++){
						hanabi_cnt[i] = -(GameSys.getRand(app)%21)-10*i;
						hanabi_x[i] = GameSys.getRand(app)%112+32;
						hanabi_y[i] = GameSys.getRand(app)%40+16;
					}
					demono = 3;
					democnt = 29000;
					break;
				case EVT_DOOR_OPEN2:
					APP.mpMessage().mpTextView.hide();
					APP.mpData().doorflg[getDataInc()]=true;
					loop=true;
					break;
				case EVT_HIKITSUGI:
					APP.S_setLinkid(-1);
					APP.S_CheckMapChange();
					break;

				// At depth 0 the script stops and the player's wait is cleared; deeper levels
				// return to the caller and continue in the same frame.
				case EVT_END:
					if(ptrno==0){
						flg=false;
						APP.mpChara().wait=0;
					}
					else{
						ptrno--;
						loop=true;
					}
					break;
			}
		}
	}
}
