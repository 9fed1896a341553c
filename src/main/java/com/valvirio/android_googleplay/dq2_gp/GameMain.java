/*
 * Drives the field part of the game each frame. main reads touch and pad input through CheckTouch,
 * then sync moves commands, shops, battles, messages and map movement forward and runs the
 * per-step checks: map links, position events, terrain damage and random encounters. draw and
 * draw3D render the title, field or ending depending on APP.proc(). Characters, boxes, doors and
 * position events next to the player are found either by the direct probes in checkEvent or, when
 * CHECK_EVENT_EX is set, through a ten-slot queue ordered by priority that checkPriorityEx
 * rebuilds and consumes. gameInit must run before main or sync, because it builds and links every
 * game and UI object, publishes them on the Dq2 app and fills the queue slots; load then places
 * the party from save data, and release frees everything through deleteAll.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLCanvas;
import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLDraw;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLGameCtrl;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLStackData;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;

import java.util.Locale;

class GameMain extends SLGameCtrl
{
	/**
	 * Text slot drawn on the shop screen by draw3D. A slot is shown only when enable is set and
	 * str is not empty, and setTextData fills the first slot whose enable is false.
	 */
	public class DrawText
	{
		public String  str;
		public SLVec2 pos;

		public int	 color;
		public boolean enable;

		public DrawText(String str,SLVec2 pos,int color,boolean enable)
		{
			this.str    = str;
			this.pos    = pos;
			this.color  = color;
			this.enable = enable;
		}
	}
	
	/**
	 * One slot of the event queue kept in prQueue; it is not a java.util queue. num is the
	 * object's index in the current map's table, type is one of the PRIORITY_ constants, and
	 * priority is the value from the collision check, where lower values sort earlier. A slot with
	 * all three at -1 is empty.
	 */
	public class PriorityQueue
	{
		public int num;
		public int priority;
		public int type;
		
		public PriorityQueue(int num,int priority,int type)
		{
			this.num = num;
			this.priority = priority;
			this.type = type;
		}
	}

	/**
	 * Type codes stored in PriorityQueue.type. checkPriorityEx dispatches on them, and the debug
	 * overlay in draw labels types 0 to 3.
	 */
	public final static int		 PRIORITY_PUPPET    = 0;
	public final static int		 PRIORITY_BOX	   = 1;
	public final static int		 PRIORITY_DOOR	   = 2;
	public final static int		 PRIORITY_POSEVENT   = 3;
	public final static int		 PRIORITY_POSEVENT2  = 4;

	/**
	 * Selects what updateUiParam recomputes: only the key pad scale, or the positions of the key
	 * pad, the command button and the layout switch button.
	 */
	static class UPDATE_MODE
	{
		public static final int UPDATE_KEYSCALE = 0;
		public static final int UPDATE_UIPOS	= 1;
	}


	public static final int	  GAME_FPS		= 30;
	public static final float   MESSAGE_SPEED   = 4.0f;
	public static final int	 MAX_PLAYER	  = 3;
	public static final int	 MAX_BUTTON	  = 1;

	public static final float   KEY_SCALE	   = 0.45f;
	/**
	 * KEYCHANGE_Y is the gap gameInit leaves between the command button and the switch button
	 * below it; CHANGE_W and CHANGE_H give the switch button's size.
	 */
	public static final float   KEYCHANGE_Y	 = 54;
	public static final float   KEYCHANGE_X	 = 6.5f;

	public static final int	 CHANGE_W		= 40;
	public static final int	 CHANGE_H		= 26;

	/**
	 * Scratch table of party member numbers, one per slot, refilled on each checkMapDamage call.
	 * It is static, so every GameMain instance shares it.
	 */
	public static int			[]tbl		= new int[MAX_PLAYER];
	/**
	 * Reused colour object for the full-screen flash rectangles in draw3D; it is set again before
	 * each use.
	 */
	private static SLColor  color	   = new SLColor();

	/**
	 * One sprite queued for the field. x,y is the position, cx,cy the source offset and w,h the
	 * size in the image, flg mirrors it horizontally, player marks a party sprite, and playerno
	 * orders overlapping party members (-1 when the sprite is not a party member).
	 */
	static class DrawData
	{
		public float x;
		public float y;
		public float cx;
		public float cy;
		public float w;
		public float h;
		public boolean flg;
		public boolean player;
		public int		 playerno;

		public SLBitmap img;
	}
	/**
	 * Frame counter increased in sync and kept within 0..65535 by the mask applied there.
	 */
	public int cnt;
	public Player   mpChara			 = null;
	public Map	  mpMap				 = null;
	public Mask	 mpMask				 = null;
	public GameData  mpData			 = null;
	public PlayerData mpPlayerData	  = null;

	public Command	mpCommand		   = null;

	public CKeyView   mpCKeyView		 = null;
	public CCtrlView  mpUiChange		 = null;
	public CUIView	mpUIView		   = null;
	public CCtrlView  mpDebugUi		  = null;
	public CCtrlView  mpMapUi			= null;
	public CUIImageView mpMapIconView;
	public SLImageView  mpUIImageView;
	public SLImageView  mpChangeView;

	public boolean	  disp				  ;
	public boolean	  labeldisp			 ;
	public int		   labeldispno		   ;
	public int		   labeldispno2		  ;

	public Message	 mpMessage		   = null;
	public Battle	  battle			  = null;
	public Debug	  mpDebug			 = null;
	public Shop		  shopwin;
	public boolean	  mbPuppet			= false;
	/**
	 * Up to 32 map characters. mbPuppetEnable marks which slots hold a character that has been set
	 * up, and the loops in this class only index entries below the current map's puppet_cnt.
	 */
	public Puppet	   mpPuppet[]		   = new Puppet[32];
	public boolean	  mbPuppetEnable[]	 = new boolean[32];
	public Button	   mpButton[]		   = new Button[MAX_BUTTON];

	/**
	 * Draw list for one frame: 32 character slots plus one for the player. miDrawNum is the next
	 * free index and is reset to 0 by InitDrawData.
	 */
	public DrawData	 []DrawCharaData	 = new DrawData[32 + 1];
	/**
	 * Key pad images. uiInit loads the first three, and deleteAll releases any entry that is not
	 * null.
	 */
	public SLImage	  mpKeyImage[]		= new SLImage[9];

	public SLImage	  mpUIImage		=null;
	public SLImage	  mpChangeImage	=null;
	public SLImage	  mpMapIcon;
	public SLImage	  mpStar;
	public SLImage	  mpExMark		= null;

	public FinishDialog		mpFinishDialog;

	/**
	 * Set once gameInit has built the shared frame image; release clears it so the next gameInit
	 * builds the image again.
	 */
	public boolean	  mpFrameImageInit	= false;

	/**
	 * Requests one more screen refresh; sync clears it near the end of every frame.
	 */
	public boolean	  redrawflg		   ;
	public boolean	  initflg			 ;

	/**
	 * Key bit sets. CheckTouch clears bit 0x10 in nowCont and trgEvent for a stale tap, and
	 * oldCont holds the key pad state stored by the previous CheckTouch call.
	 */
	public int		   nowCont;
	public int		   oldCont;
	public int		   trgEvent;

	public Dq2		  app = null;

	private boolean	 mbInitUI			= false;

	public int		   miDrawNum		= 0;

	public SLVec2	  mvTouchVec;
	public SLVec2	  mvMoveVec;

	public boolean	  mbTouch;
	public boolean	  mbTouchMove;
	
	/**
	 * Counters for the full-screen flashes. draw3D shows the light flash while flashcnt % 4 is 2
	 * or 3, and otherwise a damage tint while dmgflashcnt is above 0; sync lowers both by one per
	 * frame.
	 */
	public boolean	  fadeflg;
	public int		   flashcnt;
	public int		   dmgflashcnt;
	/**
	 * Idle frame count used by sync to raise statusdisp after 40 idle frames; it stops growing at
	 * 1000.
	 */
	public int		   statuscnt;
	public int		   dmgflashtype;

	/**
	 * Set by CheckTouch when the player asks to act on what is in front. sync consumes it once and
	 * then runs the event checks.
	 */
	public boolean	  mbAction;
	public boolean	  mbTouchTrig;
	public boolean	  mbTap;
	/**
	 * Message step budget. Each frame sync adds 4 or 2 to it or resets it to 1, then runs one
	 * message update per whole unit.
	 */
	public float		framecount;
	/**
	 * Poison step counter for the whole party. checkMapDamage adds one per call in which any
	 * member was poisoned on a poison-type map and uses it to space out poison damage;
	 * checkMapChange resets it.
	 */
	public int		   poisoncnt;
	/**
	 * Result of the last link check. checkMapChange stores the CheckMapLink2 value or a negative
	 * next map here, and load seeds it from checkChange.
	 */
	public int		   linkid;
	public boolean	  statusdisp;
	public boolean	  blackout;
	public boolean	  puppet_lock;

	/**
	 * Per party slot step counter for light terrain damage. Even values deal 1 HP, so without
	 * MOVE_TYPE the damage lands on every other step; the counter goes back to 0 when the slot is
	 * on safe ground and not poisoned.
	 */
	public int		   []damagecnt = new int[MAX_PLAYER];
	/**
	 * Encounter rate from the last checkEncount call, out of 256, shown in the debug overlay.
	 * rand_enc is the last random draw compared against it.
	 */
	public int		   col_enc;
	public int		   rand_enc;
	public int		   rand_seed;
	public int		   debug_monster;
	public int		   hikitsugiid;

	/**
	 * Map and link index of the last link handled by checkMapChange, used to skip handling the
	 * same destination twice in a row.
	 */
	public int		   oldIndex = 0;
	public int		   oldCurrent = 0;

	public DrawText	 []mDrawText = new DrawText[10];
	
	/**
	 * Exclamation mark state written by checkPriorityEx. EMarkX/Y hold the target's map position.
	 * EMarkHigth is a height code: 0 lifts the mark by 32, 1 by 20, 2 by 3, and 3 places it over
	 * the player. EMark says whether the mark is shown, and ENum holds the priority of the marked
	 * entry.
	 */
	public float		EMarkX = 0;
	public float		EMarkY = 0;
	public boolean	  EMark = false;
	public int		  EMarkHigth = 0;
	public int		  ENum = -1;
	/**
	 * Player direction and step count seen at the last checkPriorityEx pass; any change forces the
	 * queue to be rebuilt.
	 */
	public int			old_CharaDir = -1;
	public int			old_CharaHosuu = -1;
	/**
	 * Queue fill mode, also passed to addPriorityQueue. It is 1 right after a reset, so entries
	 * are inserted sorted by priority, and 2 after the first full pass, so later passes append and
	 * keep the existing order.
	 */
	public int			prInitFlg = 0;
	/**
	 * 0 until the boxes have been added to the queue after the last reset. Boxes are scanned only
	 * while it is 0, and opening a box through the queue sets it back to 0.
	 */
	public int			boxUpdateFlg = 0;
	
	/**
	 * Ten-slot event queue; index 0 is the entry acted on first. Its slots stay null until
	 * initPriorityQueue runs, which gameInit does last.
	 */
	public PriorityQueue prQueue[] = new PriorityQueue[10];

	/**
	 * Guards localeCheck so that the language is chosen only once per instance.
	 */
	private boolean blocaleCheck = false;

	/**
	 * Suffix appended to the locked door messages; checkEvent and checkPriorityEx append the same
	 * literal directly.
	 */
	final String key_mes;

	/**
	 * Puts every fixed-size array in a known state. The DrawData objects must exist before
	 * InitDrawData runs, because it writes into each of them. prQueue is not filled here.
	 */
	public GameMain()
	{
		key_mes = "<141E<13";
		for(int i = 0; i < mpPuppet.length; i++)
		{
			mpPuppet[i] = null;
			mbPuppetEnable[i] = false;
		}
		for(int i = 0; i < mpKeyImage.length; i++)
		{
			mpKeyImage[i] = null;
		}
		for(int i = 0; i < mpButton.length; i++)
		{
			mpButton[i] = null;
		}
		mvTouchVec = new SLVec2();
		mvTouchVec.x = 0.0f;
		mvTouchVec.y = 0.0f;
		mvMoveVec = new SLVec2();
		mvMoveVec.x = 0.0f;
		mvMoveVec.y = 0.0f;
		mbTouch = false;
		mbTouchMove = false;
		fadeflg = false;
		flashcnt = 0;
		dmgflashcnt = 0;
		framecount = 0.0f;
		for(int i = 0; i < 32 + 1; i++)
		{
			DrawCharaData[i] = new DrawData();
		}
		InitDrawData();
		for(int i = 0; i < mDrawText.length; i++)
		{
			mDrawText[i] = new DrawText("", new SLVec2(0.0f, 0.0f), 0, false);
		}
	}

	/**
	 * Writes one sprite at index miDrawNum and advances the index. The list holds 33 entries, so
	 * InitDrawData must run each frame to start again from 0.
	 */
	public void AddDrawData(SLBitmap img, float x,float y,float cx,float cy,float w,float h,boolean flg,boolean player,int playerno)
	{
		DrawCharaData[miDrawNum].img	= img;
		DrawCharaData[miDrawNum].x	  = x;
		DrawCharaData[miDrawNum].y	  = y;
		DrawCharaData[miDrawNum].cx	 = cx;
		DrawCharaData[miDrawNum].cy	 = cy;
		DrawCharaData[miDrawNum].w	  = w;
		DrawCharaData[miDrawNum].h	  = h;
		DrawCharaData[miDrawNum].flg	= flg;
		DrawCharaData[miDrawNum].player = player;
		DrawCharaData[miDrawNum].playerno  = playerno;
		miDrawNum++;
	}

	/**
	 * Reads touch and key pad state once per frame. It records taps and touches, plays the button
	 * sound, and opens the map command or the debug screen when their buttons are chosen. While a
	 * command window is open it sets the window's key code. On the idle field it raises mbAction
	 * for an action tap, and it cycles the pad layout when the switch button is chosen.
	 */
	public void CheckTouch()
	{
		boolean push_upper = false;

		// A tap counts as an action tap unless it came more than 150 ms after the touch began
		// while the previous frame's pad state had any of its low four bits (0x0f) set. In that
		// case bit 0x10 is removed and push_upper is dropped, so a long press on the pad is not
		// read as an action.
		if (mpTouchPanel.isTap() == true) {
			push_upper = true;
			if (SLFunc.GetSysTime() - mpTouchPanel.getNowTime(0) > 150) {
				if (((oldCont & 0x0f) != (0)))	{
					trgEvent &= ~(0x10);
					nowCont &= ~(0x10);
					push_upper = false;
				}
			}
			mbTap = true;	
		} else {
			mbTap = false;
		}

		// A hidden key pad must not keep a pressed state from before it was hidden.
		if (mpCKeyView.isVisible() == false) {
			mpCKeyView.resetTouchState();
			mpCKeyView.resetState();
		}

		// A new touch records where it began and sets the map move speed to 0.5. The start y is
		// tested against 20 later, before an action is accepted.
		if (mpTouchPanel.isTouchTrig() == true) {
			mvTouchVec = mpTouchPanel.getPos(0);
			mbTouchTrig = true;
			mbTouch = true;
			mbTap = false;
			APP.mpMap().mMoveSpeed=0.5f;
		} else {
			if (mpTouchPanel.isTouch() == true) {
				mbTouch = true;
				mbTap = false;
			} else {
				if (mpTouchPanel.isTap() == true) {
					mbTouchTrig = false;
					mbTap = true;
				} else {
					mbTouch = false;
					mbTouchTrig = false;
					mbTap = false;
				}
			}
		}
		
		if (mpMapUi.getCtrlView().isTouchTrig()) {
			APP.sound().setSe(41,5);
		}
		// Choosing the map button opens command number 4 with id 0 and clears mbMapDraw.
		if (mpMapUi.getCtrlView().isSelect()) {
			mpCommand.flg   = true;
			mpCommand.cmdno = 4;
			mpCommand.id[0] = 0;
			mpCommand.mbMapDraw = false;
		}
		// The debug button opens the debug screen only while that screen is closed.
		if (!mpDebug.flg && mpDebugUi.getCtrlView().isSelect()) {
			mpDebug.init(0);
		}
		
		// ----------------------------------
		// G-Pad
		// ----------------------------------

		if(  mpCKeyView.getKeyState() != 0 )
		{
			// Any pad key state hides the command button; main and drawField decide when it is
			// shown again.
			mpUIView.hide();
		}
		
		// The pad state is updated before it is stored, so oldCont holds this frame's state for
		// the stale-tap test in the next call.
		mpCKeyView.checkState();
		oldCont = mpCKeyView.getKeyState();

		
		// Outside command mode, and with no map change demo, mask or event flag 83, the command
		// button opens the command window.
		if(	(!mpCommand.flg)							&&
			!mpMap.changedemoflg						&&
			!mpMask.mbEnable							&&
			!mpData.eventflg[83])
		{
			// -------------------------------
			// NOT COMMAND MODE
			// -------------------------------
			if(!mpDebug.flg)
			{
				if(	mpUIView.isTouchTrig()	)
				{
					app.sound.setSe(41,5);
				}
				
				if(	!mpDebug.flg	&&
					mpUIView.isSelect())
				{
					// flg[1] of the player data is forced true only while OpenCommand runs at the
					// spot found by checkSamaCommand, and is restored right after. At the same
					// time battle.end_wait is set true and end_count is set to 0.
					boolean back = mpPlayerData.flg[1];
					if(checkSamaCommand())
					{
						mpPlayerData.flg[1] = true;
					}
					mpCommand.OpenCommand();
					mpPlayerData.flg[1] = back;
					mpCommand.flg = true;
					battle.end_wait = true;
					battle.end_count = 0;
				}
			}
		}
		else
		{
			// ---------------------------------
			// COMMAND MODE
			// ---------------------------------
			if(mpCommand.mpModoruUi.isSelect()||
			   mpTouchPanel.pushBackKey())
			{
				// Key codes passed to the command window: 0x20010 for the return button or the
				// back key, 0x10 for a new touch, 0x03 for a tap, and -1 for none.
				mpCommand.miKeyNum = 0x20010;
			}
			else
			{
				if(	mpTouchPanel.isTouchTrig(0))
				{
					mpCommand.miKeyNum = 0x10;
				}
				else if(mpTouchPanel.isTap(0))
				{
					mpCommand.miKeyNum = 0x03;
				}
				else
				{
					mpCommand.miKeyNum = -1;
				}
			}
		}
		

		// Field actions are accepted only when no roof animation, map change, message, event,
		// move, command, shop, battle, debug screen or mask is active.
		if(	!mpMap.mbRoofAnim								&&
			!mpMap.mbChanging								&&
			!mpMap.changedemoflg							&&
			!mpMessage.flg									&&
			!app.event.flg									&&
			!mpMap.mbMove									&&
			!mpCommand.flg									&&
			!shopwin.flg									&&
			!battle.flg										&&
			!mpDebug.flg									&&
			!mpMask.mbEnable							   )
		{
			// An action is either a tap released off the pad or a pad state of exactly 0x10. It is
			// accepted only if the touch started at a y of 20 or more.
			if(	(mpCKeyView.isTap() == false	&&
				push_upper == true) ||
				mpCKeyView.getKeyState() == 0x10 )
			{
				if(mvTouchVec.y >= 20	)
				{
					mbAction = true;
				}
			}
			else
			{
				// Otherwise the back key on the idle field opens the quit dialog.
				if(	!mpDebug.flg && mpTouchPanel.pushBackKey())
				{
					showFinishDialog ();
				}
			}
		}

		if(	mpUiChange.isVisible()&&
			mpUiChange.getCtrlView().isTouchTrig())
		{
			app.sound.setSe(41,5);
		}
		// The switch button moves the pad layout to the next of four positions, 0, 1, 2, 3 and
		// back to 0, and cancels any action raised by the same touch.
		if(	mpUiChange.isVisible()&&
			mpUiChange.getCtrlView().isSelect())
		{
			mpData.key_pos++;
			if( mpData.key_pos >= 4)
			{
				mpData.key_pos = 0;
			}
			updateUiParam( UPDATE_MODE.UPDATE_UIPOS );
			mbAction = false;
			
		}
		
	}

	/**
	 * Releases the image of each enabled character and marks its slot disabled. The Puppet objects
	 * stay in mpPuppet, so InitPuppet can set them up again.
	 */
	public void DeletePuppet()
	{
		for (int i = 0;i < 32;i++)
		{
			if (mbPuppetEnable[i])
			{
				if (mpPuppet[i].img!=null) {
					SLFunc.ObjRelease(mpPuppet[i].img);
					mpPuppet[i].img = null;
				}
				mbPuppetEnable[i] = false;
			}
		}
		mbPuppet = false;
	}

	/**
	 * Draws the queued sprites in list order, so the order set by SortDrawData decides what
	 * overlaps what. Every sprite is drawn at 1.25 scale, and flagged sprites get a negative x
	 * scale to mirror them. The scale is reset to 1 at the end so later draws are not affected.
	 */
	public void DrawAllData()
	{
		for (int i = 0;i < miDrawNum;i++)
		{
			if (DrawCharaData[i].flg)
			{
				SLRender3D.SetScale(-1.25f, 1.25f);
				SLRender3D.DrawImage(DrawCharaData[i].img, DrawCharaData[i].x, DrawCharaData[i].y, DrawCharaData[i].cx, DrawCharaData[i].cy, DrawCharaData[i].w, DrawCharaData[i].h);
			} else {
				SLRender3D.SetScale(1.25f, 1.25f);
				SLRender3D.DrawImage(DrawCharaData[i].img, DrawCharaData[i].x, DrawCharaData[i].y, DrawCharaData[i].cx, DrawCharaData[i].cy, DrawCharaData[i].w, DrawCharaData[i].h);
			}
		}
		SLRender3D.SetScale(1.0f, 1.0f);
	}

	/**
	 * Clears each slot's image, geometry and mirror flag and resets the count. player and playerno
	 * keep their old values; AddDrawData writes them again.
	 */
	public void InitDrawData()
	{
		for (int i = 0;i < 32 + 1;i++)
		{
			DrawCharaData[i].img = null;
			DrawCharaData[i].x   = 0;
			DrawCharaData[i].y   = 0;
			DrawCharaData[i].cx  = 0;
			DrawCharaData[i].cy  = 0;
			DrawCharaData[i].w   = 0;
			DrawCharaData[i].h   = 0;
			DrawCharaData[i].flg = false;
		}
		miDrawNum = 0;
	}

	/**
	 * Sets up each character of the current map whose slot is not enabled yet, from the map table
	 * entry with the same index; slots that are already enabled keep their state.
	 */
	public void InitPuppet()
	{
		for (int i = 0;i < mpData.map[mpMap.miCurrentMap].puppet_cnt;i++)
		{
			if (mbPuppetEnable[i] == false)
			{
				mpPuppet[i].set(i,mpData.map[mpMap.miCurrentMap].puppet[i]);
				mbPuppetEnable[i] = true;
			}
		}
		mbPuppet = true;
	}

	/**
	 * Releases an object through SLFunc and skips null, so deleteAll can pass fields that were
	 * never created.
	 */
	protected void ObjRelease(SLObject object)
	{
		if(object != null)
		{
			SLFunc.ObjRelease(object);
		}
	}

	/**
	 * Orders the draw list so that sprites lower on screen are drawn later and overlap those above
	 * them. The whole sort is skipped during map change demo 2 with change type 100.
	 */
	public void SortDrawData()
	{
		if(	!mpMap.changedemoflg	||
			mpMap.changetype != 100 ||
			mpMap.changedemo != 2	)
		{

			// Exchange sort on y in bands of 10 pixels. y values 95 and 99 both fall in band 9 and
			// are not swapped, while 95 and 102 fall in bands 9 and 10, so 95 stays first.
			for (int i = 0;i < miDrawNum - 1;i++)
			{
				for (int j = i + 1;j < miDrawNum;j++)
				{
					if (((int)(DrawCharaData[i].y / 10) > (int)(DrawCharaData[j].y / 10)))
					{
						DrawData c = DrawCharaData[i];
						DrawCharaData[i] = DrawCharaData[j];
						DrawCharaData[j] = c;
					}
				}
			}

			// During a map change whose type has 2 in the low byte, party sprites are moved after
			// all others, so the party is drawn on top.
			if(APP.mpMap().changedemoflg &&
					(APP.mpMap().changetype & 0xff) == 0x02	)
			{
				for (int i = 0;i < miDrawNum - 1;i++)
				{
					for (int j = i + 1;j < miDrawNum;j++)
					{
						if(	DrawCharaData[i].player == true &&
							DrawCharaData[j].player == false)
						{
							DrawData c = DrawCharaData[i];
							DrawCharaData[i] = DrawCharaData[j];
							DrawCharaData[j] = c;
						}
					}
				}
			}


			// Party members standing on exactly the same spot are put in descending playerno
			// order, so playerno 0 is drawn last and shows on top. Sprites with playerno -1 are
			// not moved by this pass.
			for (int i = 0;i < miDrawNum - 1;i++)
			{
				for (int j = i + 1;j < miDrawNum;j++)
				{
					if(	DrawCharaData[i].x == DrawCharaData[j].x  &&
						DrawCharaData[i].y == DrawCharaData[j].y  &&
						DrawCharaData[i].playerno != -1  &&
						DrawCharaData[j].playerno != -1  &&
						DrawCharaData[i].playerno != DrawCharaData[j].playerno  &&
						DrawCharaData[i].playerno < DrawCharaData[j].playerno)
					{
						DrawData c = DrawCharaData[i];
						DrawCharaData[i] = DrawCharaData[j];
						DrawCharaData[j] = c;
					}
				}
			}
		}
	}

	/**
	 * Inserts an entry into prQueue and returns true if it was stored. Mode 1 inserts sorted by
	 * priority, mode 2 only fills the first empty slot, and mode 3 fills the first empty slot or
	 * takes the place of a box that is already open. Each mode returns false as soon as it meets
	 * the same type and num before its insertion point; any mode other than 1 to 3 returns false.
	 */
	public boolean addPriorityQueue(int num,int priority,int type,int mode)
	{
		if(mode == 1)
		{
			for ( int i = 0; i < prQueue.length; ++i )
			{
				if(prQueue[i].type == type && prQueue[i].num == num)
				{
					return false;
				}
				
				if(prQueue[i].priority == -1)
				{
					prQueue[i].num = num;
					prQueue[i].priority = priority;
					prQueue[i].type = type;
					return true;
				}
				else
				{
					// A lower priority goes in front: entries from slot i on shift one slot back,
					// the last slot is dropped, and the new entry takes slot i. For example,
					// priorities 1, 3, -1 with a new 2 become 1, 2, 3.
					if ( priority < prQueue[i].priority )
					{
						for ( int k = prQueue.length-1; k >= 0; --k)
						{
							if( k == i )
							{
								prQueue[k] = new PriorityQueue( num, priority, type );
								break;
							}
							prQueue[k] = prQueue[k-1];
						}
						return true;
					}
				}
			}
		}
		
		// Mode 2 only appends, so the order built by earlier passes is kept.
		if( mode == 2 )
		{
			for ( int i = 0; i < prQueue.length; ++i )
			{
				if( prQueue[i].type == type && prQueue[i].num == num )
				{
					return false;
				}
				
				if( prQueue[i].priority == -1 )
				{
					prQueue[i].num = num;
					prQueue[i].priority = priority;
					prQueue[i].type = type;
					return true;
				}
			}
		}
		
		if( mode == 3 )
		{
			for ( int i = 0; i < prQueue.length; ++i )
			{
				if( prQueue[i].type == type && prQueue[i].num == num )
				{
					return false;
				}
				
				if( prQueue[i].priority == -1 )
				{
					prQueue[i].num = num;
					prQueue[i].priority = priority;
					prQueue[i].type = type;
					return true;
				}
				else
				{
					// an already opened box gives its place to the new entry
					if( prQueue[i].type == 1 )
					{
						// boxflg is indexed by the box's own number, not by its slot in the map
						// table.
						if ( mpData.boxflg[mpData.map[mpMap.miCurrentMap].box[prQueue[i].num].no] == true )
						{
							for( int k = prQueue.length-1; k >= 0; --k)
							{
								if(k == i)
								{
									prQueue[k] = new PriorityQueue( num, priority, type );
									break;
								}
								prQueue[k] = prQueue[k-1];
							}
							return true;
						}
					}
				}
			}
		}
		// Reached when the queue is full and no slot was taken, or for a mode other than 1 to 3.
		return false;
	}
	
	/**
	 * Per-frame entry point called from the library loop. The work is handed to APP.OnTimer, and 0
	 * is returned.
	 */
	@Override
	public int  calc()
	{
		APP.OnTimer(APP.getInstance());
		return 0;
		
	}

	/**
	 * Turns the player using a collision code that is relative to the current facing (0 down, 1
	 * right, 2 left, 3 up, as the comments in checkEvent name them). Codes 3 or 5 and codes 4 or 6
	 * give opposite side turns, and 7 or 8 face the other way; for example, facing 1 with code 7
	 * gives 2. Codes 0 to 2 and any other value leave the facing unchanged.
	 */
	public void charaDirSetting(int dir)
	{
		switch( mpChara.miDir )
		{
			case 0:
				if( dir == 3 || dir == 5 )
				{
					mpChara.SetDir( 2 );
				}
				if(dir == 4 || dir == 6)
				{
					mpChara.SetDir( 1 );
				}
				if( dir == 7 || dir == 8)
				{
					mpChara.SetDir( 3 );
				}
			break;
				
			case 1:
				if(dir == 3 || dir == 5)
				{
					mpChara.SetDir( 0 );
				}
				if(dir == 4 || dir == 6)
				{
					mpChara.SetDir( 3 );
				}
				if(dir == 7 || dir == 8)
				{
					mpChara.SetDir( 2 );
				}
				break;
			
			case 2:
				if(dir == 3 || dir == 5)
				{
					mpChara.SetDir( 3 );
				}
				if(dir == 4 || dir == 6)
				{
					mpChara.SetDir( 0 );
				}
				if(dir == 7 || dir == 8)
				{
					mpChara.SetDir( 1 );
				}
				break;
				
			case 3:
				if(dir == 3 || dir == 5)
				{
					mpChara.SetDir( 1 );
				}
				if(dir == 4 || dir == 6)
				{
					mpChara.SetDir( 2 );
				}
				if(dir == 7 || dir == 8)
				{
					mpChara.SetDir( 0 );
				}
				break;

			default:
				break;
		}
		
	}

	/**
	 * Decides per map whether the sign of position event i is drawn, based on event flags. On map
	 * 0, entry 0 uses flags 27 and 52, and the other entries show until their posevtflg is set. On
	 * map 24 a set mask cell at [22][10] hides the sign. Maps without a case return false.
	 */
	public boolean checkDrawStar(int i)
	{
		switch(mpMap.miCurrentMap)
		{
			case 0:
			{
				if(i == 0)
				{
					if(	!APP.mpData().eventflg[27] && APP.mpData().eventflg[52])
					{
						return true;
					}
				}
				else
				{
					if(!APP.mpData().posevtflg[APP.mpData().map[mpMap.miCurrentMap].posevt[i].event])
					{
						return true;
					}
				}
			}
			break;
			
			case 16:
			{
				if(!APP.mpData().eventflg[33] && APP.mpData().eventflg[22])
				{
					return true;
				}
			}
			break;
			
			case 24:
			{
				if(APP.mpData().eventflg[79] && !APP.mpData().eventflg[26])
				{
					if(mpMap.mask[22][10])
					{
						return false;
					}
					return true;
				}
			}
			break;
			
			case 37:
			{
				if(!APP.mpData().eventflg[30])
				{
					return true;
				}
			}
			break;
			
			case 67:
			{
				if (!APP.mpData().posevtflg[APP.mpData().map[mpMap.miCurrentMap].posevt[i].event])
				{
					return true;
				}
			}
			break;
			
			default:
			break;
			
		}
		return false;
	}

	/**
	 * Returns the encounter tile index for a fight, or -1. Steps are capped at 250. Nothing
	 * happens at 0 steps, with flag 36 set, without flag 1, or during a demo. The base rate comes
	 * from collision_encount, by ground attribute on map 0 and from entry 0 elsewhere, and is then
	 * adjusted by the tile and step count before a random draw from 0 to 254 decides.
	 */
	public int checkEncount(Player player)
	{
		int hosuu = player.hosuu;
		int e = -1;
		
		if(hosuu > 250)
		{
			hosuu = 250;
		}
		
		if(hosuu == 0)
		{
			return -1;
		}
		
		if(mpData.eventflg[36])
		{
			return -1;
		}
		
		if(mpData.eventflg[1] == false)
		{
			return -1;
		}

		if(APP.event().demono != 0)
		{
			return -1;
		}
		
		if( mpMap.miCurrentMap == 0 )
		{
			int x;
			int y;
			int p;
			
			x = (int)player.mfPosNumX;
			y = (int)player.mfPosNumY;
			// On map 0 only attributes 1 to 8 can start a fight; any other attribute returns -1
			// before a rate is computed.
			p = mpMap.getAttribute(x,y) & 0xf;
			if((p <= 0) || (p > 8) )
			{
				return -1;
			}
			col_enc = GameData.collision_encount[p];
		}
		else
		{
			col_enc = GameData.collision_encount[0];
		}

		// value is the number of steps that one rate unit allows, taken before any adjustment: a
		// base rate of 16 gives 256 / 16 = 16.
		int value = 256 / col_enc;
		e = getTile();
		if( e < 0 )
		{
			e = -1;
		}
		else
		{
			// Tile 0 halves the rate, but value stays as computed from the base rate.
			if( e == 0 )
			{
				col_enc /= 2;
			}

			boolean checkflg = false;
			
			// Fights are possible when neither toheros_cnt nor seisui_cnt is running, or when the
			// tile level plus 4 reaches level[0]; otherwise the result is -1.
			if( mpPlayerData.toheros_cnt == 0 && mpPlayerData.seisui_cnt == 0 )
			{
				checkflg = true;
			}
			
			if( (GameData.tile_level[e]+4) >= mpPlayerData.level[0] )
			{
				checkflg = true;
			}
			
			if( checkflg )
			{

				// Few steps since the last fight scale the rate down (1/8 up to 4 steps, 1/4 up to
				// 8, 1/2 up to 12), and step counts above value scale it up. With a rate of 16,
				// value 16 and 20 steps, nothing is cut, and 20 > 16 gives 16 * 3 / 2 = 24. A draw
				// below 48 then keeps the fight.
				if( hosuu <= 4 )
				{
					col_enc /= 8;
				}
				else if( hosuu <= 8 )
				{
					col_enc /= 4;
				}
				else if( hosuu <= 12 )
				{
					col_enc /= 2;
				}
				if(hosuu > value * 3)
				{
					col_enc *= 4;
				}
				else if(hosuu > value * 2)
				{
					col_enc *= 2;
				}
				else if(hosuu > value)
				{
					col_enc = col_enc * 3 / 2;
				}
				else
				{
					col_enc = col_enc * 3 / 4;
				}
				// The draw is kept in rand_enc for the debug overlay.
				rand_enc = SLFunc.GetRand(0,254);
				if( col_enc * 2 <= rand_enc )
				{
					e = -1;
				}
			}
			else
			{
				e = -1;
			}

		}
		return e;
	}

	/**
	 * Handles an action at point px,py. It tries characters, boxes, doors and position events in
	 * that order and starts the first one hit. It returns true when something was started or a
	 * locked door message was shown. With CHECK_EVENT_EX set, checkPriorityEx handles the action
	 * through the queue instead.
	 */
	public boolean checkEvent(int px, int py, int action) {

		if(APP.v().CHECK_EVENT_EX == false)
		{
			// ---------------------------------------------
			// Puppet
			// ---------------------------------------------
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++id)
			{
				if(mpPuppet[id].checkCollision( px, py ) )
				{
					mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[id], mpChara, mpPuppet[id]);
					return true;
				}
			}

			// ---------------------------------------------
			// Box
			// ---------------------------------------------
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].box_cnt; ++id)
			{
				if(mpData.checkCollisionBox(mpData.map[mpMap.miCurrentMap].box[id],px,py))
				{
					mpData.eventSetBox(mpData.map[mpMap.miCurrentMap].box[id]);
					return true;
				}
			}

			// ---------------------------------------------
			// Door
			// ---------------------------------------------
			boolean flg_door = false;
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].door_cnt; ++id)
			{
				if(mpData.checkCollisionDoor(mpData.map[mpMap.miCurrentMap].door[id],px,py))
				{
					flg_door = true;

					// the door opens when the matching key is held
					int d_type = mpData.map[mpMap.miCurrentMap].door[id].type;
					// Because && binds tighter than ||, the door opens for types 0 and 3 to 6 with
					// item 49, for type 2 with item 50, or for type 1 with item 51. A touched door
					// that does not open is remembered in flg_door for the message at the end.
					if(	((d_type == 0) ||
							   (d_type == 3) ||
							   (d_type == 4) ||
							   (d_type == 5) ||
							   (d_type == 6) ) &&  
							   mpPlayerData.checkItemAll( 49 ) >= 0 ||
							
							(d_type == 2) &&
							mpPlayerData.checkItemAll( 50 ) >= 0||
							
							(d_type == 1) &&
							mpPlayerData.checkItemAll( 51 ) >= 0)
					{
						mpData.eventSetDoor(mpData.map[mpMap.miCurrentMap].door[id]);
						return true;
					}
				}
			}

			// ---------------------------------------------
			// PosEvent
			// ---------------------------------------------
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].posevt_cnt; ++id)
			{
				if(	mpData.checkCollisionPosEvent(
					mpData.map[mpMap.miCurrentMap].posevt[id],
					mpChara.miDir, px, py, action) )
				{

					// Mode bit 0x0040 lets the event reach across: the point moves event * 1.25
					// pixels in the facing direction, and the character found there is started.
					// For example, event 16 moves the point 20 pixels.
					if ((mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0040)!=0 ) {

						int checkX = px;
						int checkY = py;
						int offset = mpData.map[mpMap.miCurrentMap].posevt[id].event;
						mpChara.muki = mpChara.miDir;

						//	up
						if( mpChara.muki == 3 )
						{
							checkY = (int)(py - offset*1.25f);
						}
						// down
						if( mpChara.muki == 0 )
						{
							checkY = (int)(checkY + offset*1.25f);
						}

						// left
						if( mpChara.muki == 2 )
						{
							checkX = (int)(px - offset*1.25f);
						}

						// right
						if( mpChara.muki == 1 )
						{
							checkX = (int)(checkX + offset*1.25f);
						}

						for( int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++i )
						{
							if( mpPuppet[i].checkCollision( checkX, checkY ) )
							{
								mpData.setPuppetEvent(	
									mpData.map[mpMap.miCurrentMap].puppet[i],
									mpChara,
									mpPuppet[i] );
								return true;
							}
						}
					}

					else if( (mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0400) != 0 ||
							 (mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0800) != 0 ) {

						// Modes 0x0400 and 0x0800 look 20 pixels (16 * 1.25) ahead for a
						// character. They start something only if a door was touched earlier in
						// this call and the map has at least one door: 0x0800 starts the
						// character, and 0x0400 starts the position event.
						int checkX = px;
						int checkY = py;
						int offset = 16;
						mpChara.muki = mpChara.miDir;

						//	up
						if( mpChara.muki == 3 )
						{
							checkY = (int)(py - offset*1.25f);
						}

						// down
						if( mpChara.muki == 0 )
						{
							checkY = (int)(checkY + offset*1.25f);
						}

						// left
						if( mpChara.muki == 2 )
						{
							checkX = (int)(px - offset*1.25f);
						}

						// right
						if( mpChara.muki == 1 )
						{
							checkX = (int)(checkX + offset*1.25f);
						}

						int index = -1;

						for( int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++i )
						{
							if( mpPuppet[i].checkCollision( checkX, checkY ) )
							{
								index = i;
							}
						}

						// With no character in reach, the loop moves on to the next position
						// event.
						if( index ==-1 )
						{
							continue;
						}

						for( int j = 0; j < mpData.map[mpMap.miCurrentMap].door_cnt; ++j )
						{
							if( flg_door )
							{
								if((mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0800) != 0 )
								{
									mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[index],mpChara,mpPuppet[index]);
								}
								else
								{
									mpData.setPosEvent(mpData.map[mpMap.miCurrentMap].posevt[id]);
								}
								return true;
							}
						}
					}else{
						// Any other mode starts the position event directly.
						mpData.setPosEvent(mpData.map[mpMap.miCurrentMap].posevt[id]);
						return true;
					}
				}
			}       

			// A touched door that did not open shows message 76 when any of the three keys is
			// held, or 75 when none is.
			if( flg_door )
			{
				int msgno = 75;
				if( mpPlayerData.checkItemAll( 49 ) >= 0 ||
					mpPlayerData.checkItemAll( 50 ) >= 0 ||
					mpPlayerData.checkItemAll( 51 ) >= 0 )
				{
					msgno = 76;
				}
				String str = APP.gamedata().getMessageData( 5, msgno, 0 );

				APP.mpMessage().set(
					new StringBuilder(String.valueOf(str)).append("<141E<13").toString());

				return true;

			}
		}
		else
		{
			return checkPriorityEx(px,py,action,false);
		}
		
		return false;
	}

	/**
	 * Runs the same probes as checkEvent without starting anything, so the pad can show whether an
	 * action at px,py would do something; a touched locked door also counts.
	 */
	public boolean checkEventPre(int px, int py, int action){

		if(APP.v().CHECK_EVENT_EX == false)
		{
			// ---------------------------------------------
			// Puppet
			// ---------------------------------------------
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++id) {
				if(mpPuppet[id].checkCollision( px, py ) ) {
					return true;
				}
			}

			// ---------------------------------------------
			// Box
			// ---------------------------------------------
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].box_cnt; ++id) {
				if(mpData.checkCollisionBox(mpData.map[mpMap.miCurrentMap].box[id],px,py))
				{
					return true;
				}
			}

			// ---------------------------------------------
			// Door
			// ---------------------------------------------
			boolean flg_door = false;
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].door_cnt; ++id) {
				if(mpData.checkCollisionDoor(mpData.map[mpMap.miCurrentMap].door[id],px,py)) {
					flg_door = true;

					int d_type = mpData.map[mpMap.miCurrentMap].door[id].type;
					if(	((d_type == 0) ||
							(d_type == 3) ||
							(d_type == 4) ||
							(d_type == 5) ||
							(d_type == 6) ) &&  
							mpPlayerData.checkItemAll( 49 ) >= 0 ||
							
							(d_type == 2) &&
							mpPlayerData.checkItemAll( 50 ) >= 0||
							
							(d_type == 1) &&
							mpPlayerData.checkItemAll( 51 ) >= 0)
					{
						return true;
					}
				}
			}

			// ---------------------------------------------
			// PosEvent
			// ---------------------------------------------
			for( int id = 0; id < mpData.map[mpMap.miCurrentMap].posevt_cnt; ++id )
			{
				if( mpData.checkCollisionPosEvent(
					mpData.map[mpMap.miCurrentMap].posevt[id],
					mpChara.miDir, px, py, action ) )
				{
					if ( (mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0040)!=0 ) {

						int checkX = px;
						int checkY = py;
						int offset = mpData.map[mpMap.miCurrentMap].posevt[id].event;
						mpChara.muki = mpChara.miDir;

						//	up
						if( mpChara.muki == 3 )
						{
							checkY = (int)(py - offset*1.25f);
						}

						// down
						if( mpChara.muki == 0 )
						{
							checkY = (int)(checkY + offset*1.25f);
						}

						// left
						if( mpChara.muki == 2 )
						{
							checkX = (int)(px - offset*1.25f);
						}

						// right
						if( mpChara.muki == 1 )
						{
							checkX = (int)(checkX + offset*1.25f);
						}

						for( int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++i )
						{
							if( mpPuppet[i].checkCollision( checkX, checkY ) )
							{
								return true;
							}
						}

					}

					else if( (mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0400) != 0 ||
							 (mpData.map[mpMap.miCurrentMap].posevt[id].mode & 0x0800) != 0 ) {

						int checkX = px;
						int checkY = py;
						int offset = 16;

						//	up
						if( mpChara.muki == 3 )
						{
							checkY = (int)(py - offset*1.25f);
						}

						// down
						if( mpChara.muki == 0 )
						{
							checkY = (int)(checkY + offset*1.25f);
						}

						// left
						if( mpChara.muki == 2 )
						{
							checkX = (int)(px - offset*1.25f);
						}

						// right
						if( mpChara.muki == 1 )
						{
							checkX = (int)(checkX + offset*1.25f);
						}

						int index = -1;

						for( int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++i )
						{
							if( mpPuppet[i].checkCollision( checkX, checkY ) )
							{
								index = i;
							}
						}

						if( index ==-1 )
						{
							continue;
						}

						// True only when a door was touched earlier in this call and the map has
						// at least one door.
						for( int j = 0; j < mpData.map[mpMap.miCurrentMap].door_cnt; ++j )
						{
							if( flg_door )
							{
								return true;
							}
						}
					}else{
						return true;
					}
				}
			}

			if( flg_door )
			{
				return true;
			}
		}
		else
		{
			return checkPriorityEx(px,py,action,true);
		}
	
		return false;
	}

	/**
	 * Makes the key pad blink when an action would find something. It first tests 10 pixels in
	 * front of the player, with map positions scaled by 1.25, then the player's own spot with
	 * action 0.
	 */
	public void checkKeyBlink()
	{
		boolean flg = false;
		// position in front of the character
		int x = (int)(mpChara.miMapPosX * 1.25f);
		int y = (int)(mpChara.miMapPosY * 1.25f);
		
		if(	mpChara.miDir == 0 )
		{
			y = (int)(y + 10);
		}
		else if(	mpChara.miDir == 1 )
		{
			x = (int)(x + 10);
		}
		else if(	mpChara.miDir == 2 )
		{
			x = (int)(x - 10);
		}
		else
		{
			y = (int)(y - 10);
		}
		
		if(APP.v().CHECK_EVENT_EX == false)
		{
			flg = this.checkEventPre( x, y,1);
		}
		// With CHECK_EVENT_EX set, only this call runs, and checkEventPre hands it to
		// checkPriorityEx in demo mode, which places the exclamation mark instead of starting an
		// event.
		if (flg == false) {
			flg = this.checkEventPre( (int)(mpChara.miMapPosX * 1.25f), (int)(mpChara.miMapPosY * 1.25f),0);
		}
		mpCKeyView.setBlink( flg );

	}
 

	/**
	 * Runs after each step. When the player stands on a map link, it records the return point id
	 * for certain destinations, remembers the ship's map, sets the event flag for the destination,
	 * and resets the step, poison and damage counters. The link result is stored in linkid at the
	 * end.
	 */
	public void checkMapChange(){
		int _linkid;

		_linkid = mpMap.CheckMapLink2( mpChara.mfPosNumX, mpChara.mfPosNumY, 1 );
		
		if( _linkid!=0 ){
			int map = mpData.map[mpMap.miCurrentMap].link[mpMap.miNextIndex].next;

			// A link to the same destination as the last one handled is ignored while linkid is
			// not negative, so standing on a link for several steps does not repeat the work;
			// linkid is then left unchanged.
			if( linkid >= 0 && mpData.map[oldCurrent].link[oldIndex].next == map )
			{
				return;
			}
			oldIndex = mpMap.miNextIndex;
			oldCurrent = mpMap.miCurrentMap;
			
			if(map >= 0)
			{
				// From map 0 the return point id follows the destination. For destinations 92 and
				// 141, the exact player x (2224) or y (976) chooses between two ids.
				if( mpMap.miCurrentMap == 0 )
				{
					if( map == 51 )
					{
						mpPlayerData.relemit_id = 0;
					}
					else if( map == 59 )
					{
						mpPlayerData.relemit_id = 1;
					}
					else if( map == 65 )
					{
						mpPlayerData.relemit_id = 2;
					}
					else if( map == 81 )
					{
						mpPlayerData.relemit_id = 4;
					}
					else if( map == 88 )
					{
						mpPlayerData.relemit_id = 5;
					}
					else if( map == 90 )
					{
						mpPlayerData.relemit_id = 6;
					}
					else if( map==92 )
					{
						if(mpChara.mfPosNumX == 2224.0f)
						{
							mpPlayerData.relemit_id = 8;
						}
						else
						{
							mpPlayerData.relemit_id = 9;
						}
					}
					else if( map==105 )
					{
						mpPlayerData.relemit_id = 11;
					}
					else if( map==117 )
					{
						mpPlayerData.relemit_id = 12;
					}
					else if( map==133 )
					{
						mpPlayerData.relemit_id = 13;
					}
					else if( map==141 )
					{
						if( mpChara.mfPosNumY == 976.0f)
						{
							mpPlayerData.relemit_id = 15;
						}
						else
						{
							mpPlayerData.relemit_id = 16;
						}
					}
				}
				else
				{
					if( mpMap.miCurrentMap == 72 && map == 73 )
					{
						mpPlayerData.relemit_id = 3;
					}
					else if( mpMap.miCurrentMap == 30 && map == 92 )
					{
						mpPlayerData.relemit_id = 7;
					}
					else if( mpMap.miCurrentMap == 93 && map==94 )
					{
						mpPlayerData.relemit_id = 10;
					}
					else if( mpMap.miCurrentMap == 134 && map == 135)
					{
						mpPlayerData.relemit_id = 14;
					}
				}
				if(mpPlayerData.ship_flg)
				{
					mpPlayerData.ship_map = map;
				}
			}
			else{
				// A negative next map is stored as the link result.
				_linkid = map;
			}

			if( mpMap.miCurrentMap == 1 && (_linkid == 0))
			{
				mpData.eventflg[1] = true;
				mpData.eventflg[88] = false;
			}

			// The destination map number selects one event flag; for example, destinations 9, 10
			// and 11 all set flag 72.
			switch(mpData.map[mpMap.miCurrentMap].link[mpMap.miNextIndex].next)
			{
				case 4:
				case 5:
				{
					mpData.eventflg[69] = true;
				}
				break;
				
				case 9:
				case 10:
				case 11:
				{
					mpData.eventflg[72] = true;
				}
				break;
				
				case 12:
				{
					mpData.eventflg[75] = true;
				}
				break;
				
				case 13:
				case 14:
				{
					mpData.eventflg[68] = true;
				}
				break;
				
				case 15:
				case 16:
				{
					mpData.eventflg[70] = true;
				}
				break;
				
				case 17:
				case 18:
				{
					mpData.eventflg[71] = true;
				}
				break;
				
				case 19:
				case 20:
				case 21:
				case 22:
				{
					mpData.eventflg[73] = true;
				}
				break;
				
				case 23:
				{
					mpData.eventflg[74] = true;
				}
				break;
				
				case 24:
				case 25:
				{
					mpData.eventflg[76] = true;
				}
				break;
				
				case 26:
				case 27:
				{
					mpData.eventflg[77] = true;
				}
				break;
				
				case 50:
				{
					mpData.eventflg[78] = true;
				}
				break;

				default:
				break;
			}

			// After a link the step, poison and damage counters start again from zero on the new
			// map.
			mpChara.hosuu = 0;
			poisoncnt = 0;
			dmgflashcnt = 0;
		}
		linkid = _linkid;
	}

	/**
	 * Applies terrain and poison damage to each living party member once per step, based on the
	 * tile each one occupies. It does nothing while the map changes, or while a message, fade,
	 * move, command or battle runs, with flag 36 set, or on the ship. It sets flags for members
	 * who drop to 0 HP, starts the system event for a death, and triggers the damage flash and
	 * sound.
	 */
	public void checkMapDamage()
	{

		tbl[0] = 0;
		tbl[1] = 0;
		tbl[2] = 0;		

		if(mpMap.mbChanging	||
			mpMap.changedemoflg	||
			mpMessage.flg		||
			fadeflg			|| 
			mpMap.mbMove										||
			mpCommand.flg										||
			battle.flg										|| 
			mpData.eventflg[36] ||
			mpPlayerData.ship_flg )
		{
			return;
		}

		boolean damageflg = false;
		boolean pflg = false;
		boolean aflg = false;
		boolean deadflg = false;

		dmgflashtype = 0;

		tbl[0] = mpPlayerData.getPlayerPriNo(0);
		tbl[1] = mpPlayerData.getPlayerPriNo(1);
		tbl[2] = mpPlayerData.getPlayerPriNo(2);
		
		// tbl maps slot i to a member number. A negative number, a member who is not present, or
		// one at 0 HP is skipped.
		for(int i = 0; i < 3; ++i)
		{
			int ti = tbl[i];
			
			if( ti<0 || !mpPlayerData.flg[ti] || mpPlayerData.hp[ti] <= 0 ) {
				continue;
			}

			double x = 0.0;
			double y = 0.0;
			double currentTileX = 0.0;
			double currentTileY = 0.0;

			boolean moriflg = false;
			boolean fukoflg = false;
			boolean daleflg = false;
			boolean mizuflg = false;
			boolean flg = false;

			int dmg = 0;

			// Slot positions come from mHistory2, so each follower is tested where it stands.
			// Pixels are turned into 20-pixel tiles and rounded down to a half tile: x 50 gives
			// 2.5, and x 47 gives 2.35, then 2.0.
			currentTileX = mpChara.mHistory2[0].posx/20.0f;
			currentTileY = mpChara.mHistory2[0].posy/20.0f;
			currentTileX = Math.floor(currentTileX * 2.0)*0.5;
			currentTileY = Math.floor(currentTileY * 2.0)*0.5;
			
			if (i == 0) {
				x = currentTileX;
				y = currentTileY;
			} else if ( i == 1) {
				currentTileX = mpChara.mHistory2[1].posx/20.0f;
				currentTileY = mpChara.mHistory2[1].posy/20.0f;
				currentTileX = Math.floor(currentTileX * 2.0)*0.5;
				currentTileY = Math.floor(currentTileY * 2.0)*0.5;
				x = currentTileX;
				y = currentTileY;
			} else if ( i == 2) {
				currentTileX = mpChara.mHistory2[2].posx/20.0f;
				currentTileY = mpChara.mHistory2[2].posy/20.0f;
				currentTileX = Math.floor(currentTileX * 2.0)*0.5;
				currentTileY = Math.floor(currentTileY * 2.0)*0.5;
				x = currentTileX;
				y = currentTileY;
			}

			// Map 0 checks attribute 5 at two points half a tile lower, one of them half a tile to
			// the right; other maps test the cell numbers at the same two points.
			if( mpMap.miCurrentMap==0 )
			{
				if( mpMap.getAttribute((int)x,(int)(y+0.5)) == 5 ||
					mpMap.getAttribute((int)(x+0.5),(int)(y+0.5)) == 5) {
					moriflg = true;
					flg = true;
				}
			}
			else
			{
				int p1 = mpMap.getCellNo((int)x,(int)(y+0.5));
				int p2 = mpMap.getCellNo((int)(x+0.5),(int)(y+0.5));
				
				// On maps 105 to 115, cell 311 counts toward mizuflg; elsewhere cell 311 and cells
				// 344-349 and 360-365 count toward moriflg. The map's cell set then adds its own
				// daleflg, fukoflg, mizuflg or moriflg cells.
				if ( (mpMap.miCurrentMap >= 105 ) && (mpMap.miCurrentMap <= 115)&& ( p1==311 || p2==311) )
				{
					mizuflg = true;
					flg = true;
				}	   
				else if( p1==311 || p2==311 ||
						 p1>=344 && p1<=349 || p2>=344 && p2<=349 ||
						 p1>=360 && p1<=365 || p2>=360 && p2<=365 )
				{
					moriflg = true;
					flg = true;
				}

				if ( GameData.maptbl[mpMap.miCurrentMap].cell==36 ) {
					if ( p1==36 || p2==36 )
					{
						daleflg = true;
						flg = true;
					}
				} else if ( GameData.maptbl[mpMap.miCurrentMap].cell==37 ) {
					if ( p1==55 || p2==55 )
					{
						daleflg = true;
						flg = true;
					} else if ( p1==54 || p2==54 ) {
						fukoflg = true;
						flg = true;
					}
				} else if ( GameData.maptbl[mpMap.miCurrentMap].cell==39 ) {
					if ( p1==95 || p2==95 ) {
						mizuflg = true;
						flg = true;
					}
				} else if ( GameData.maptbl[mpMap.miCurrentMap].cell==38 ) {
					if ( p1>=1 && p1<=3 || p2>=1 && p2<=3 ||
						 p1==17 || p2==17 || p1==19 || p2==19 ||
						 p1>=33 && p1<=35 || p2>=33 && p2<=35 ||
						 p1==130 || p2==130 )
					{
						moriflg = true;
						flg = true;
					} else if ( p1==223 || p2==223 ) {
						daleflg = true;
						flg = true;
					} else if ( p1==222 || p2==222 ) {
						fukoflg = true;
						flg = true;
					}
				}

			}


			// A member on safe ground who is not poisoned restarts the light terrain counter.
			if (flg==false && !mpPlayerData.poison[ti] ) {
				damagecnt[i] = 0;
			} else {

				// While toramana_cnt is running, all terrain damage is cancelled, and the count is
				// held at 2 while any member stands on damaging ground. Equipment item 26 cancels
				// all terrain damage, and item 25 cancels only the mizuflg kind.
				if (mpPlayerData.toramana_cnt != 0 ) {
					if (flg == true) {
						aflg = true;
						mpPlayerData.toramana_cnt = 2;
					}
					daleflg = false;
					fukoflg = false;
					moriflg = false;
					mizuflg = false;
				} else if (mpPlayerData.checkSoubiItem(ti, 26) ) {
					daleflg = false;
					fukoflg = false;
					moriflg = false;
					mizuflg = false;
				} else if (mizuflg==true && mpPlayerData.checkSoubiItem(ti, 25)) {
					mizuflg = false;
				}

				// fukoflg deals 30 and daleflg deals 14; mizuflg or moriflg deal 1 on even counter
				// values. Without MOVE_TYPE that is every other step; with MOVE_TYPE the counter
				// is reset each time, so the damage lands on every step.
				if ( fukoflg==true ) {
					dmg = 30;
					dmgflashtype = 2;
				} else if (daleflg==true) {
					dmg = 14;
					dmgflashtype = 2;
				} else if (mizuflg || moriflg ) {

					if( (damagecnt[i]&1) == 0 )
					{
						dmg = 1;
						if ( mizuflg ) {
							dmgflashtype = 1;
						}
					}
					damagecnt[i]++;

					if( APP.v().MOVE_TYPE )
					{
						damagecnt[i] = 0;
					}

				}

				// poison
				if( APP.v().MOVE_TYPE )
				{
					// Poison only hurts on maps whose type has bit 0x10. With MOVE_TYPE it hurts
					// on each multiple of 4 of poisoncnt; otherwise it hurts when the low three
					// bits are 7, which is once in 8 steps.
					if( mpPlayerData.poison[ti] && (GameData.maptbl[mpMap.miCurrentMap].type & 0x10) != 0 )
					{
						pflg = true;
						if( (poisoncnt % 4) == 0 )
						{
							dmg += 1;
						}
					}
				}
				else
				{
					if( mpPlayerData.poison[ti] && (GameData.maptbl[mpMap.miCurrentMap].type & 0x10) != 0 )
					{
						pflg = true;
						if( (poisoncnt&7)==7 )
						{
							dmg += 1;
						}
					}
				}

				if( dmg > 0 )
				{
					mpPlayerData.subHp(ti, dmg );
					damageflg = true;
					// A member at 0 HP in a party of more than one sets flag 91 for member 0, 92
					// for member 1, and 93 for any other.
					if( mpPlayerData.hp[ti] == 0 )
					{
						if( mpPlayerData.getPlayerCnt() > 1 )
						{
							if( ti == 0 )
							{
								mpData.eventflg[91] = true;
							}
							else if( ti == 1 )
							{
								mpData.eventflg[92] = true;
							}
							else
							{
								mpData.eventflg[93] = true;
							}
						}
						deadflg = true;
					}
				}
			}

		}

		// poisoncnt advances once per call, not once per member.
		if( pflg )
		{
			poisoncnt++;
		}

		// A toramana_cnt of 2 means the count was held by damaging ground; with no such ground
		// this step, it drops to 0.
		if( aflg == false && mpPlayerData.toramana_cnt == 2 ){
			mpPlayerData.toramana_cnt = 0;
		}

		if(damageflg)
		{
			int cnt = 0;
			for ( int j = 0; j < 3; j++ ) {
				if ( mpPlayerData.flg[j] && mpPlayerData.hp[j] > 0 ) {
					cnt++;
				}
			}
			// When every member is down, flag 90 is set. Any death starts system event 1, or event
			// 4 on maps of group 0x26.
			if ( deadflg == true ) {
				if( cnt == 0 ) {
					mpData.eventflg[90] = true;
				}
				int evno = 1;
				if(GameData.maptbl[mpMap.miCurrentMap].group == 0x26)
				{
					evno = 4;
				}
				app.event.set(mpData.event_system,evno,0);
			}
			dmgflashcnt = 4;

			app.sound.setSe(39, 5 );
		
		}

	}


	/**
	 * Starts map events triggered by standing on given pixel positions, with one block per map,
	 * each guarded by event flags. Nothing happens while the map changes or while a message,
	 * event, move, command, shop or battle runs.
	 */
	public void checkPosEvent()
	{
		int x = mpChara.miMapPosX;
		int y = mpChara.miMapPosY;

		if(	mpMap.mbChanging	||
			mpMessage.flg	||
			app.event.flg	|| 
			mpMap.mbMove	||
			mpCommand.flg	||
			shopwin.flg	||
			battle.flg	  )
		{
			return;
		}

		if( mpMap.miCurrentMap==1 )
		{
			// While flag 88 is set and flag 87 is not, no position event runs on map 1.
			if( mpData.eventflg[88] == true && mpData.eventflg[87] == false ) return;
			if( mpData.eventflg[138] == false && x>=240 && x<=272 && y==288 ) {
				app.event.set(mpData.event_map, mpMap.miCurrentMap, 2, 0 );
			} else if( mpData.eventflg[36] && mpData.eventflg[3] && x>=240 && x<=272 && y==144 ) {
				app.event.set(
					mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==2 )
		{
			if( mpData.eventflg[36] && !mpData.eventflg[97] && x==112 && y==160 ) {
				app.event.set(	mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==3 )
		{
				if( !mpData.eventflg[36] && !mpData.eventflg[79] && x==96 && y==64 ) {
					app.event.set(mpData.event_map,
						mpMap.miCurrentMap,
						1,
						0 );
			}
		}
		else if( mpMap.miCurrentMap==17 )
		{
			if( !mpData.eventflg[6] && x==96 && y==176 ) {
				app.event.set(
					mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==79 )
		{
			if( !mpData.eventflg[31] ) {
				if( !mpData.eventflg[61] && x>=176 && x<=192 && y==64 ) {
					app.event.set(mpData.event_map,
						mpMap.miCurrentMap,
						1,
						0 );

				} else if( mpData.eventflg[62] && !mpData.eventflg[63] && x==128 && y>=224 && y<=320 ) {
					app.event.set(mpData.event_map,
						mpMap.miCurrentMap,
						3,
						0 );
				}
			}
		}
		else if( mpMap.miCurrentMap==78 )
		{
			if( mpData.eventflg[63] && !mpData.eventflg[64] && x==112 && y>=416 && y<=512 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==77 )
		{
			if( mpData.eventflg[64] && !mpData.eventflg[65] && x>=432 && x<=456 && y==336 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==76 )
		{
			if( mpData.eventflg[65] && !mpData.eventflg[66] && x>=432 && x<=456 && y==320 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==75 )
		{
			if( mpData.eventflg[66] && !mpData.eventflg[67] && x==384 && y>=480 && y<=512 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==12 )
		{
			if( !mpData.eventflg[17] && mpData.eventflg[79] && x>=224 && x<=320 && y==240 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==114 )
		{
			if( !mpData.eventflg[28] && x>=288 && x<=352 && y==240 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==49 )
		{
			if( mpData.eventflg[33] && mpData.eventflg[34] && mpData.eventflg[32] && mpData.eventflg[30] && mpData.eventflg[31] && !mpData.eventflg[79] && x==128 && y==128 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==137 )
		{
			if( !mpData.eventflg[46] && x==160 && y>=160 && y<=176 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==138 )
		{
			if( !mpData.eventflg[47] && x>=80 && x<=96 && y==64 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==139 )
		{
			if( !mpData.eventflg[48] && x==336 && y>=64 && y<=80 ) {
				app.event.set(mpData.event_map,
					mpMap.miCurrentMap,
					1,
					0 );
			}
		}
		else if( mpMap.miCurrentMap==140 )
		{
			// On map 140 three spots each switch off a group of characters (1 and 2, then 3, then
			// 4 and 5) with a sound and a 4-frame flash, and make the player wait 10. Once
			// characters 1, 3 and 4 are all at mode 0, flag 80 is set and event 2 starts.
			if( !mpData.eventflg[36] && mpData.eventflg[79] == true && !mpData.eventflg[80] ) {
				if( x==144 && y==160 ) {
					if( mpPuppet[1].mode != 0 ) {
						app.sound.stopBgm();
						app.sound.setSe(65,5);
						mpPuppet[1].mode = 0;
						mpPuppet[2].mode = 0;
						flashcnt = 4;
						mpChara.wait = 10;
					}
				}
				else if( x>=152 && x<=168 && y==160 ) {
					if( mpPuppet[3].mode != 0 ) {
						app.sound.stopBgm();
						app.sound.setSe(65,5);
						mpPuppet[3].mode = 0;
						flashcnt = 4;
						mpChara.wait = 10;
					}
				}
				else if( x==176 && y==160 ) {
					if( mpPuppet[4].mode != 0 ) {
						app.sound.stopBgm();
						app.sound.setSe(65,5);
						mpPuppet[4].mode = 0;
						mpPuppet[5].mode = 0;
						flashcnt = 4;
						mpChara.wait = 10;
					}
				}
				if( mpPuppet[1].mode == 0 && mpPuppet[3].mode == 0 && mpPuppet[4].mode == 0 ) {
					mpData.eventflg[80] = true;
					app.event.set(	mpData.event_map,
						mpMap.miCurrentMap,
						2, 0 );
				}
			}
		}

	}
	
	// ---------------------------------------------------------
	// rebuilds the priority queue of everything around the player
	public boolean checkPriorityEx(int px, int py, int action,boolean demo )
	{

		// The queue is only maintained outside battle once battle.end_wait is set; otherwise it is
		// emptied with prInitFlg 1, and the mark is cleared.
		if(	!battle.flg	&& 
			 battle.end_wait	) 
		{
			
			// The mask empties the queue and returns, so the queue is rebuilt sorted once the mask
			// ends.
			if( mpMask.mbEnable	)
			{
				prInitFlg = 1;
				boxUpdateFlg = 0;
				initPriorityQueue();
				return	false;
			}
			
			// While a message, shop or event runs, the queue is kept as it is and only the mark is
			// hidden.
			if( mpMessage.flg
				|| shopwin.flg
				|| APP.event().flg	) 
			{
				EMark  = false;
				return	false;
			}
			else
			{
				EMark  = false;
				// A step or a turn empties the queue and starts a sorted rebuild, because each
				// entry's priority depends on where the player stands and faces.
				if (old_CharaHosuu != mpChara.hosuu || old_CharaDir != mpChara.miDir)
				{
					prInitFlg = 1;
					boxUpdateFlg = 0;
					initPriorityQueue();
				}
				old_CharaHosuu = mpChara.hosuu;
				old_CharaDir = mpChara.miDir;
			}
			
			// Positions are passed in pixels, map units times 20. A character out of reach (-1) is
			// removed from the queue.
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++id)
			{
				int priority = mpPuppet[id].checkCollisionEx( (int)( mpChara.mfPosNumX*20 ), (int)( mpChara.mfPosNumY*20 ), mpChara.miDir  );
				if ( priority == -1 ) {
					delPriorityQueue( id, PRIORITY_PUPPET );
				} else {
					addPriorityQueue( id, priority, PRIORITY_PUPPET, prInitFlg );
				}
			}
			// boxes are only refreshed once until the queue is reset
			if( boxUpdateFlg == 0 )
			{
				boxUpdateFlg = 1;
				
				// On a fresh rebuild, boxes are added in two passes: codes below 13 first, sorted,
				// then codes of 13 and up reduced by 13, so a code of 15 is queued as 2. If the
				// first pass found a box with code 1 or 2, the second-pass boxes are appended
				// after everything; otherwise they are sorted in.
				if ( prInitFlg == 1 )
				{
					boolean boxokflg = false;
					for ( int id = 0; id < mpData.map[mpMap.miCurrentMap].box_cnt; ++id)
					{
						int priority = mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[id],(int)( mpChara.mfPosNumX*20 ), (int)( mpChara.mfPosNumY*20 ), mpChara.miDir );
						if( priority == -1 ) {
							delPriorityQueue( id, PRIORITY_BOX );
						}
						if( priority != -1 && priority < 13 )
						{
							if( priority == 1 || priority == 2 )
							{
								boxokflg = true;
							}
							addPriorityQueue(id,priority,PRIORITY_BOX,prInitFlg);
						}
					}
					
					for(int id = 0; id < mpData.map[mpMap.miCurrentMap].box_cnt; ++id)
					{
						int priority = mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[id],(int)( mpChara.mfPosNumX*20), (int)( mpChara.mfPosNumY*20 ), mpChara.miDir);
						if( priority == -1 ) 
						{
							delPriorityQueue( id, PRIORITY_BOX );
						}
						if( priority != -1 && priority>= 13 )
						{
							priority -= 13;
							if( boxokflg )
							{
								addPriorityQueue( id, priority, PRIORITY_BOX, 2 );
							}
							else
							{
								addPriorityQueue( id, priority, PRIORITY_BOX, 1 );
							}
						}
					}
				}
				// On later passes, codes of 13 and up are reduced and appended, and lower codes go
				// in with mode 3, which may replace an opened box.
				if( prInitFlg == 2 )
				{
					for(int id = 0; id < mpData.map[mpMap.miCurrentMap].box_cnt; ++id)
					{
						int priority = mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[id],(int)( mpChara.mfPosNumX*20 ), (int)( mpChara.mfPosNumY*20 ), mpChara.miDir);
						if( priority == -1 )
						{
							delPriorityQueue( id, PRIORITY_BOX );
						}
						else if( priority >= 13 )
						{
							priority -= 13;
							addPriorityQueue( id, priority, PRIORITY_BOX, prInitFlg );
						}
						else
						{
							addPriorityQueue( id, priority, PRIORITY_BOX, 3 );
						}
					}
				}
			}
			
			// Doors and position events use the current fill mode and are removed when out of
			// reach.
			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].door_cnt; ++id)
			{
				int priority = mpData.checkCollisionDoorEx(mpData.map[mpMap.miCurrentMap].door[id],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
				
				if ( priority == -1 ) {
					delPriorityQueue( id, PRIORITY_DOOR );
				} else {
					addPriorityQueue(id,priority,PRIORITY_DOOR, prInitFlg );
				}
			}

			for(int id = 0; id < mpData.map[mpMap.miCurrentMap].posevt_cnt; ++id)
			{
				int priority = mpData.checkCollisionPosEventEx(
													mpData.map[mpMap.miCurrentMap].posevt[id],
													mpChara.miDir,
													(int)(mpChara.mfPosNumX*20),
													(int)(mpChara.mfPosNumY*20),
													action);
				if ( priority == -1 ) {
					delPriorityQueue( id, PRIORITY_POSEVENT );
				} else {
					addPriorityQueue( id, priority, PRIORITY_POSEVENT, prInitFlg );
				}
			}
			// Later passes append instead of sorting, so the order set by the first pass stays
			// until the next reset.
			prInitFlg = 2;
			return checkPriorityEx(demo);

		}
		else
		{
			prInitFlg = 1;
			boxUpdateFlg = 0;
			initPriorityQueue();
		}
		
		EMark  = false;
		EMarkX = 0.0f;
		EMarkY = 0.0f;
		
		return false;
	}

	// runs (or, with demo, only marks) the first usable entry of the priority queue
	public boolean checkPriorityEx(boolean demo)
	{
		// lockflg records that a locked door was met. After that, characters and boxes are
		// skipped, and only position events with mode 0x0400 or 0x0800 may still act before the
		// door message is shown.
		boolean lockflg = false;
		int lockno = 0;
		// Nothing is acted on while the map is changing.
		if(mpMap.mbChanging)
		{
			return false;
		}
		for(int k = 0; k < prQueue.length; ++k)
		{
			// Empty slots are skipped, so one gap in the queue does not stop the walk.
			if(	prQueue[k].priority == -1 ||
				prQueue[k].num == -1 ||
				prQueue[k].type == -1 ||
				(lockflg && (prQueue[k].type == PRIORITY_PUPPET || prQueue[k].type == PRIORITY_BOX)) )
			{
				continue;
			}
			if(!demo)
			{
				switch(prQueue[k].type)
				{
					case PRIORITY_PUPPET:
					{
						EMark = true;
						// The character's collision code turns the player toward it before the
						// event starts. old_CharaDir is updated so that the turn alone does not
						// trigger a rebuild on the next pass.
						charaDirSetting(mpPuppet[prQueue[k].num].checkCollisionEx((int)(mpChara.mfPosNumX*20), (int)(mpChara.mfPosNumY*20), mpChara.miDir));
						mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[prQueue[k].num], mpChara, mpPuppet[prQueue[k].num]);
						old_CharaDir = mpChara.miDir;
						// The used entry leaves the queue so the same action is not repeated.
						delPriorityQueue(prQueue[k].num, PRIORITY_PUPPET);
						return true;
					}
					case PRIORITY_BOX:
					{
						EMark = true;
						int priority = mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[prQueue[k].num], (int)(mpChara.mfPosNumX*20), (int)(mpChara.mfPosNumY*20), mpChara.miDir);
						// A box code of 13 or more is reduced by 13 before it is used as a turn
						// code. Setting boxUpdateFlg to 0 makes the boxes be scanned again after
						// this one is opened.
						charaDirSetting(priority >= 13 ? priority - 13 : priority);
						mpData.eventSetBox(mpData.map[mpMap.miCurrentMap].box[prQueue[k].num]);
						boxUpdateFlg = 0;
						old_CharaDir = mpChara.miDir;
						delPriorityQueue(prQueue[k].num, PRIORITY_BOX);
						return true;
					}
					case PRIORITY_DOOR:
					{
						int d_type = mpData.map[mpMap.miCurrentMap].door[prQueue[k].num].type;
						// The inverse of the door test in checkEvent: true when no held key fits
						// the door type.
						if(	(d_type != 0 && d_type != 3 && d_type != 4 && d_type != 5 && d_type != 6 ||
							 mpPlayerData.checkItemAll( 49 ) < 0) &&
							(d_type != 2 || mpPlayerData.checkItemAll( 50 ) < 0) &&
							(d_type != 1 || mpPlayerData.checkItemAll( 51 ) < 0) )
						{
							// locked door: remember the first one
							if(!lockflg)
							{
								EMark = true;
								lockflg = true;
								lockno = prQueue[k].num;
							}
							break;
						}
						EMark = true;
						charaDirSetting(mpData.checkCollisionDoorEx(mpData.map[mpMap.miCurrentMap].door[prQueue[k].num], (int)(mpChara.mfPosNumX*20), (int)(mpChara.mfPosNumY*20), mpChara.miDir));
						mpData.eventSetDoor(mpData.map[mpMap.miCurrentMap].door[prQueue[k].num]);
						old_CharaDir = mpChara.miDir;
						delPriorityQueue(prQueue[k].num, PRIORITY_DOOR);
						return true;
					}
					case PRIORITY_POSEVENT:
					{
						int mode = mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].mode;
						// Mode 0x0040: the direction from the player to the event is found by
						// comparing pixel positions, where x wins over y because it is tested
						// last, and old_CharaDir is used when both match. The first character that
						// reports code 0, 1 or 2 at the event's point is started.
						if((mode & 0x0040) != 0)
						{
							int dir = -1;
							int offset = mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].event;
							int ex = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].x*1.25f);
							int ey = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].y*1.25f);
							if(ey < (int)(mpChara.mfPosNumY*20)) dir = 3;
							if(ey > (int)(mpChara.mfPosNumY*20)) dir = 0;
							if(ex < (int)(mpChara.mfPosNumX*20)) dir = 2;
							if(ex > (int)(mpChara.mfPosNumX*20)) dir = 1;
							if(dir == -1) dir = old_CharaDir;
							for(int j = 0; j < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++j)
							{
								int priority = mpPuppet[j].checkCollisionEx(ex, ey, dir);
								if(priority > -1 && (priority == 0 || priority == 1 || priority == 2))
								{
									EMark = true;
									charaDirSetting(mpPuppet[j].checkCollisionEx(ex, ey, mpChara.miDir));
									mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[j], mpChara, mpPuppet[j]);
									old_CharaDir = mpChara.miDir;
									delPriorityQueue(prQueue[k].num, PRIORITY_POSEVENT);
									return true;
								}
							}
							// With no character in reach, the walk moves on to the next entry.
							break;
						}
						if((mode & 0x0400) == 0 && (mode & 0x0800) == 0)
						{
							EMark = true;
							charaDirSetting(mpData.checkCollisionPosEventEx(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num], mpChara.miDir, (int)(mpChara.mfPosNumX*20), (int)(mpChara.mfPosNumY*20), 0));
							mpData.setPosEvent(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num]);
							old_CharaDir = mpChara.miDir;
							delPriorityQueue(prQueue[k].num, PRIORITY_POSEVENT);
							return true;
						}
						int index = -1;
						int dir = -1;
						int ex = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].x*1.25f);
						int ey = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].y*1.25f);
						if(ey < (int)(mpChara.mfPosNumY*20)) dir = 3;
						if(ey > (int)(mpChara.mfPosNumY*20)) dir = 0;
						if(ex < (int)(mpChara.mfPosNumX*20)) dir = 2;
						if(ex > (int)(mpChara.mfPosNumX*20)) dir = 1;
						if(dir == -1) dir = old_CharaDir;
						for(int j = 0; j < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++j)
						{
							int priority = mpPuppet[j].checkCollisionEx(ex, ey, dir);
							if(priority > -1 && (priority == 0 || priority == 1 || priority == 2))
							{
								index = j;
								break;
							}
						}
						// Modes 0x0400 and 0x0800 act only when a locked door was met earlier in
						// the queue.
						if(index != -1 && lockflg)
						{
							if((mode & 0x0800) != 0)
							{
								EMark = true;
								charaDirSetting(mpPuppet[index].checkCollisionEx(ex, ey, mpChara.miDir));
								mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[index], mpChara, mpPuppet[index]);
							}
							else
							{
								EMark = true;
								charaDirSetting(mpPuppet[index].checkCollisionEx(ex, ey, mpChara.miDir));
								mpData.setPosEvent(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num]);
							}
							old_CharaDir = mpChara.miDir;
							delPriorityQueue(prQueue[k].num, PRIORITY_POSEVENT);
							return true;
						}
						break;
					}
					default:
						break;
				}
			}
			else
			{
				switch(prQueue[k].type)
				{
					case PRIORITY_PUPPET:
						// Demo mode only places the mark. Character positions are divided by 1.25
						// because drawExclamationMark multiplies every mark position by 1.25.
						EMarkX = mpPuppet[prQueue[k].num].x / 1.25f;
						EMarkY = mpPuppet[prQueue[k].num].y / 1.25f;
						EMarkHigth = 0;
						if(mpPuppet[prQueue[k].num].muki == 4)
						{
							EMarkHigth = 1;
						}
						EMark = true;
						ENum = prQueue[k].priority;
						return true;
					case PRIORITY_BOX:
						EMarkX = mpData.map[mpMap.miCurrentMap].box[prQueue[k].num].x;
						EMarkY = mpData.map[mpMap.miCurrentMap].box[prQueue[k].num].y;
						EMarkHigth = 1;
						EMark = true;
						ENum = prQueue[k].priority;
						return true;
					case PRIORITY_DOOR:
					{
						int d_type = mpData.map[mpMap.miCurrentMap].door[prQueue[k].num].type;
						if(	(d_type != 0 && d_type != 3 && d_type != 4 && d_type != 5 && d_type != 6 ||
							 mpPlayerData.checkItemAll( 49 ) < 0) &&
							(d_type != 2 || mpPlayerData.checkItemAll( 50 ) < 0) &&
							(d_type != 1 || mpPlayerData.checkItemAll( 51 ) < 0) )
						{
							if(!lockflg)
							{
								EMarkX = mpData.map[mpMap.miCurrentMap].door[prQueue[k].num].x;
								EMarkY = mpData.map[mpMap.miCurrentMap].door[prQueue[k].num].y;
								EMarkHigth = 1;
								EMark = true;
								ENum = prQueue[k].priority;
								lockflg = true;
								lockno = prQueue[k].num;
							}
							break;
						}
						EMarkX = mpData.map[mpMap.miCurrentMap].door[prQueue[k].num].x;
						EMarkY = mpData.map[mpMap.miCurrentMap].door[prQueue[k].num].y;
						EMarkHigth = 1;
						EMark = true;
						ENum = prQueue[k].priority;
						return true;
					}
					case PRIORITY_POSEVENT:
					{
						int mode = mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].mode;
						// Entry 4 on map 12 is treated as mode 68 (0x44), so the 0x0040 branch
						// marks the character beyond it.
						if(APP.mpMap().miCurrentMap == 12 && prQueue[k].num == 4)
						{
							mode = 68;
						}
						if((mode & 0x0040) != 0)
						{
							int dir = -1;
							int offset = mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].event;
							int ex = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].x*1.25f);
							int ey = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].y*1.25f);
							if(ey < (int)(mpChara.mfPosNumY*20)) dir = 3;
							if(ey > (int)(mpChara.mfPosNumY*20)) dir = 0;
							if(ex < (int)(mpChara.mfPosNumX*20)) dir = 2;
							if(ex > (int)(mpChara.mfPosNumX*20)) dir = 1;
							if(dir == -1) dir = old_CharaDir;
							for(int j = 0; j < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++j)
							{
								int priority = mpPuppet[j].checkCollisionEx(ex, ey, dir);
								if(priority > -1 && (priority == 0 || priority == 1 || priority == 2))
								{
									EMarkX = mpPuppet[j].x / 1.25f;
									EMarkY = mpPuppet[j].y / 1.25f;
									EMarkHigth = 0;
									if(mpPuppet[j].muki == 4)
									{
										EMarkHigth = 1;
									}
									EMark = true;
									ENum = priority;
									return true;
								}
							}
							break;
						}
						if((mode & 0x0400) == 0 && (mode & 0x0800) == 0)
						{
							EMarkX = mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].x;
							EMarkY = mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].y;
							EMarkHigth = 3;
							// Position event marks default to height code 3, over the player. Bit
							// 0x20 gives 1 and bit 0x10 gives 0; 0x10 wins when both bits are set.
							if((mode & 0x20) != 0)
							{
								EMarkHigth = 1;
							}
							if((mode & 0x10) != 0)
							{
								EMarkHigth = 0;
							}
							EMark = true;
							ENum = prQueue[k].priority;
							return true;
						}
						int index = -1;
						int priority = -1;
						int dir = -1;
						int ex = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].x*1.25f);
						int ey = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[k].num].y*1.25f);
						if(ey < (int)(mpChara.mfPosNumY*20)) dir = 3;
						if(ey > (int)(mpChara.mfPosNumY*20)) dir = 0;
						if(ex < (int)(mpChara.mfPosNumX*20)) dir = 2;
						if(ex > (int)(mpChara.mfPosNumX*20)) dir = 1;
						if(dir == -1) dir = old_CharaDir;
						for(int j = 0; j < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++j)
						{
							priority = mpPuppet[j].checkCollisionEx(ex, ey, dir);
							if(priority > -1 && (priority == 0 || priority == 1 || priority == 2))
							{
								index = j;
								break;
							}
						}
						// In demo mode these modes mark the character only after a locked door was
						// met.
						if(index != -1 && lockflg)
						{
							EMarkX = mpPuppet[index].x / 1.25f;
							EMarkY = mpPuppet[index].y / 1.25f;
							EMarkHigth = 0;
							EMark = true;
							ENum = priority;
							return true;
						}
						break;
					}
					default:
						break;
				}
			}
		}

		// When a locked door was met and nothing else acted, message 76 is shown if any key is
		// held, or 75 if none is; the player turns to the door, and the door leaves the queue. In
		// demo mode the method only returns true, so the mark stays.
		if(lockflg)
		{
			int msgno = 75;
			if( mpPlayerData.checkItemAll( 49 ) >= 0 ||
				mpPlayerData.checkItemAll( 50 ) >= 0 ||
				mpPlayerData.checkItemAll( 51 ) >= 0 )
			{
				msgno = 76;
			}
			if(!demo)
			{
				charaDirSetting(mpData.checkCollisionDoorEx(mpData.map[mpMap.miCurrentMap].door[lockno], (int)(mpChara.mfPosNumX*20), (int)(mpChara.mfPosNumY*20), mpChara.miDir));
				APP.mpMessage().set(
					new StringBuilder(String.valueOf(APP.gamedata().getMessageData( 5, msgno, 0 ))).append("<141E<13").toString());
				old_CharaDir = mpChara.miDir;
				delPriorityQueue(lockno, PRIORITY_DOOR);
			}
			return true;
		}
		return false;
	}

	/**
	 * True on map 23, with flag 3 set and flag 36 clear, when the player stands at x 96 to 120, y
	 * 432 facing 0, or at x 128, y 448 facing 2. Callers set flg[1] of the player data true while
	 * the command window runs there and restore it afterward.
	 */
	public boolean checkSamaCommand()
	{
		boolean ret = false;
		if(!mpData.eventflg[36] && mpData.eventflg[3] && mpMap.miCurrentMap == 23)
		{
			if(mpChara.miMapPosX >= 96 && mpChara.miMapPosX <= 120 && mpChara.miMapPosY == 432 && mpChara.miDir == 0)
			{
				ret = true;
			}
			else if(mpChara.miMapPosX == 128 && mpChara.miMapPosY == 448 && mpChara.miDir == 2)
			{
				ret = true;
			}
		}
		return ret;
	}

	public void checkYaneChange()
	{
	}
	
	/**
	 * Removes the first entry with this num and type, shifts the rest forward and puts an empty
	 * slot at the end; returns false if no entry matches. For example, 1, 2, 3 with 2 removed
	 * gives 1, 3, -1.
	 */
	public boolean delPriorityQueue( int num, int type )
	{
		for ( int i = 0; i < prQueue.length; ++i )
		{
			if(	prQueue[i].type == type			&&
			    prQueue[i].num	== num		  )
			{
				for(int k = i; k < prQueue.length; ++k)
				{
					if( prQueue.length-1 == k )
					{
						prQueue[k] = new PriorityQueue( -1, -1, -1 );
						break;
					}
					prQueue[k] = prQueue[k+1];
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Releases images, views and game objects and clears their fields. mbInitUI is reset so that
	 * uiInit loads the UI images again on the next gameInit.
	 */
	public void deleteAll()
	{
		ObjRelease(mpMapIcon);
		ObjRelease(mpMapIconView);
		ObjRelease(mpMapUi);
		mpMapIcon	  = null;
		mpMapIconView  = null;
		mpMapUi		= null;
		
		ObjRelease(mpChangeImage);
		ObjRelease(mpChangeView);
		ObjRelease(mpUiChange);
		mpChangeImage=null;
		mpChangeView=null;
		mpUiChange=null;
		
		ObjRelease(mpUIImage);
		ObjRelease(mpUIImageView);
		ObjRelease(mpUIView);
		mpUIImage	=null;
		mpUIImageView=null;
		mpUIView	=null;
		
		ObjRelease(mpDebugUi);
		mpDebugUi  = null;
		
		ObjRelease(mpStar);
		mpStar	  =null;
		
		for(int i=0;i<9;i++){
			if( mpKeyImage[i]!=null){
				ObjRelease(mpKeyImage[i]);
				mpKeyImage[i]=null;
			}
		}
		
		ObjRelease(mpCKeyView);
		mpCKeyView=null;
		
		ObjRelease(mpCommand);
		mpCommand=null;
		
		// mpButton is only unlinked here, not released.
		mpButton[0]=null;
		
		DeletePuppet();
		
		ObjRelease(mpData);
		mpData			  = null;
		ObjRelease(mpMap);
		mpMap			   = null;
		ObjRelease(mpChara);
		mpChara			 = null;
		ObjRelease(mpMask);
		mpMask			  = null;
		ObjRelease(mpPlayerData);
		mpPlayerData		= null;
		ObjRelease(mpMessage);
		mpMessage		   = null;
		ObjRelease(battle);
		battle			   = null;
		ObjRelease(shopwin);
		shopwin			  = null;
		
		mbInitUI		   =false;

		ObjRelease(mpExMark);
		mpExMark = null;
		
	}


	/**
	 * Draws the debug text overlay on the field (proc 2) when the debug screen is closed and no
	 * battle runs; each nonzero DEBUG_COMMAND entry turns on one panel. Text is drawn twice, one
	 * pixel apart, to give a shadow. With the debug screen open, only that screen is drawn.
	 */
	@Override
	public void draw(SLCanvas canvas )
	{
		if(APP.proc()==2)
		{
			if(mpDebug.flg)
			{
				mpDebug.draw(canvas);
			}
			else
			{
				if(APP.battle().flg	== false)
				{
					SLDraw.SetTextSize(10);
					if(APP.v().DEBUG_COMMAND[0] != 0)
					{
						SLDraw.SetColor(255,255,255);
					
						SLDraw.DrawText(canvas, Debug.mapname[mpMap.miCurrentMap], 11, 130+1, 255);
						SLDraw.DrawText(canvas, Debug.mapname[mpMap.miCurrentMap], 10, 130, -1);
					
						int y = 130 + 20;
						SLDraw.DrawText(canvas, String.format("乱数 : %d", rand_enc), 11, y+1, 255);
						SLDraw.DrawText(canvas, String.format("乱数 : %d", rand_enc), 10, y, -1);
						y+=12;
					
					
						// The attribute is used as an index only when it is below the table
						// length.
						if(mpMap.getAttribute(	mpChara.miMapPosX/16,
												mpChara.miMapPosY/16) < GameData.collision_encount.length)
						{
							SLDraw.DrawText(canvas, String.format("地形 : %d", GameData.collision_encount[mpMap.getAttribute(mpChara.miMapPosX/16, mpChara.miMapPosY/16)]), 11, y+1, 255);
							SLDraw.DrawText(canvas, String.format("地形 : %d", GameData.collision_encount[mpMap.getAttribute(mpChara.miMapPosX/16, mpChara.miMapPosY/16)]), 10, y, -1);
						}
						else
						{
							SLDraw.DrawText(canvas, "地形 :non", 11, y+1, 255);
							SLDraw.DrawText(canvas, "地形 :non", 10, y, -1);
						}
						y+=12;
					
						SLDraw.DrawText(canvas, String.format("歩数 : %d", mpChara.hosuu), 11, y+1, 255);
						SLDraw.DrawText(canvas, String.format("歩数 : %d", mpChara.hosuu), 10, y, -1);
						y+=12;
					
						if(getTile()!= -1)
						{
							SLDraw.DrawText(canvas, String.format("タイルレベル : %d", GameData.tile_level[getTile()]), 11, y+1, 255);
							SLDraw.DrawText(canvas, String.format("タイルレベル : %d" , GameData.tile_level[getTile()]), 10, y, -1);
						}
						else
						{
							SLDraw.DrawText(canvas, "タイルレベル : non", 11, y+1, 255);
							SLDraw.DrawText(canvas, "タイルレベル : non", 10, y, -1);	
						}
						y+=12;
						
						SLDraw.DrawText(canvas, String.format("エンカウント率 : %d/256", col_enc), 11, y+1, 255);
						SLDraw.DrawText(canvas, String.format("エンカウント率 : %d/256", col_enc), 10, y, -1);
						y+=20;
					
					
						if(mpMap.miCurrentMap == 0 && getTile() != -1)
						{
							SLDraw.DrawText(canvas, "状態[ 使用:可能 | 効果:有効 ]", 11, y+1, 255);
							SLDraw.DrawText(canvas, "状態[ 使用:可能 | 効果:有効 ]", 10, y, -1);
							y += 12;
						}
						else
						{
							SLDraw.DrawText(canvas, "状態[ 使用:不可 | 効果:無効 ]", 11, y+1, 255);
							SLDraw.DrawText(canvas, "状態[ 使用:不可 | 効果:無効 ]", 10, y, -1);
							y += 12;
						}
						
						SLDraw.DrawText(canvas, String.format("トヘロス:%d",mpPlayerData.toheros_cnt), 11, y+1, 255);
						SLDraw.DrawText(canvas, String.format("トヘロス:%d", mpPlayerData.toheros_cnt), 10, y, -1);
						y+=12;
						
						SLDraw.DrawText(canvas, String.format("聖水:%d",mpPlayerData.seisui_cnt), 11, y+1, 255);
						SLDraw.DrawText(canvas, String.format("聖水:%d",mpPlayerData.seisui_cnt), 10, y, -1);
					
					}
					if(APP.v().DEBUG_COMMAND[1] != 0)
					{
						int y = 130;
					
						SLDraw.SetColor(255, 255, 255);
						for (int i = 0; i < (20+1); i++)
						{
							SLDraw.DrawText(canvas, String.format("%d,%d|%d,%d",(int)mpChara.mHistory[i].posx,(int)mpChara.mHistory[i].posy,(int)mpChara.mHistory[i].posnumx,(int)mpChara.mHistory[i].posnumy) , 11, y+1 , 255);
							SLDraw.DrawText(canvas, String.format("%d,%d|%d,%d",(int)mpChara.mHistory[i].posx,(int)mpChara.mHistory[i].posy,(int)mpChara.mHistory[i].posnumx,(int)mpChara.mHistory[i].posnumy), 10, y ,-1 );
							y += 12;
						}
					}
					if(APP.v().DEBUG_COMMAND[2] != 0)
					{
						int y = 130;
						if (mpMessage.flg) {
							for(int i = 0;i < mpMessage.str.length; ++i)
							{
								if(mpMessage.str[i] == null|| mpMessage.str[i].isEmpty())
								{
									continue;
								}
								SLDraw.SetColor(255, 255, 255);
							
								// Message lines are wrapped every 20 characters. A 45-character
								// line gives 45 / 20 + 1 = 3 pieces: 0-20, 20-40 and 40-45.
								for ( int j = 0; j < mpMessage.str[i].length()/20+1; ++j )
								{
									if ( 20+j*20<mpMessage.str[i].length() )
									{
										SLDraw.DrawText(canvas, mpMessage.str[i].substring(j*20, j*20+20), 11, y+1, 255);
										SLDraw.DrawText(canvas, mpMessage.str[i].substring(j*20, j*20+20), 10, y, -1);
									}
									else
									{
										SLDraw.DrawText(canvas, mpMessage.str[i].substring(j*20), 11, y+1, 255);
										SLDraw.DrawText(canvas, mpMessage.str[i].substring(j*20), 10, y, -1);
									}

									y += 12;
								
								}
							}
						}
					}
					
					int m_smode = APP.v().DEBUG_COMMAND[3];
					
					if(APP.v().DEBUG_COMMAND[4] != 0)
					{

						if(APP.v().DEBUG_COMMAND[4] == 1)
						{
							int y = 120;
							SLDraw.SetTextSize(12);
							
							for ( int i = 0; i < prQueue.length; ++i )
							{
								if( prQueue[i].priority == -1 )
								{
									SLDraw.SetColor(255, 255, 255);
									SLDraw.DrawText(canvas, "--", 10, y );
									y += 13;
								}
								else
								{
									String str = "";
									if(prQueue[i].type == 0)
									{
										str += "NPC";
									}
									if(prQueue[i].type == 1)
									{
										str += "宝箱";
									}
									if(prQueue[i].type == 2)
									{
										str += "扉";
									}
									if(prQueue[i].type == 3)
									{
										str += "特殊";
									}
									str += (":[num"+prQueue[i].num+"]");
									str += (":[priority"+prQueue[i].priority+"]");
									// Slot 0 is highlighted because checkPriorityEx acts on the
									// front of the queue.
									if(i == 0)
									{
										str += "<< 選択中";
										SLDraw.SetColor(250, 250, 0);
									}
									else
									{
										SLDraw.SetColor(255, 255, 255);
									}
									SLDraw.DrawText(canvas, str, 10, y);
									y += 13;
								}
							}
							
							SLDraw.SetColor(255, 255, 255);
							
							SLDraw.DrawText(canvas, "prInitFlg:"+prInitFlg, 10, y);
							y+=13;
							
							SLDraw.DrawText(canvas, "mbMove:"+mpMap.mbMove, 10, y);
							y+=13;
							
							SLDraw.DrawText(canvas, "X:"+(int)(mpChara.mfPosNumX*20), 10, y);
							y+=13;

							SLDraw.DrawText(canvas, "Y:"+(int)(mpChara.mfPosNumY*20), 10, y);
							y+=13;
							
							SLDraw.SetTextSize(14);
						}
					}

					
					SLDraw.SetTextSize(14);
				}
			}
		}
	}

	/**
	 * Renders layer 0 once initialisation is finished: the title images and text for proc 1, the
	 * field, command map or shop text for proc 2, and the ending images and text for proc 3. Title
	 * and ending are skipped while the mask is fully opaque.
	 */
	@Override
	public void draw3D( int	layer	)
	{
		if(layer==0&&APP.initflg()==false )
		{
			switch(APP.proc())
			{
				case 1:
				{
					if(APP.mpMask().mbEnable == true &&
							APP.mpMask().miAlpha == 255 )
					{
						break;
					}
					SLRender3D.SetScale(0.55f, 0.55f);
					for( int i = 0; i < 3; ++i)
					{
						if(APP.title().drawimg[i])
						{
							
							if(APP.title().img[i] != null)
							{
								SLRender3D.DrawImage(APP.title().img[i],APP.title().drawpos[i].x,APP.title().drawpos[i].y);
							}
						}
					}
					SLRender3D.SetScale(1.0f, 1.0f);
					SLRender3D.SetTextSize(14);
					for (int i = 0; i < 2; ++i)
					{
						if(APP.title().mbDrawText[i])
						{
							SLRender3D.SetColor(APP.title().miTextColor[i]);
							SLRender3D.DrawText(APP.title().mpStr[i], APP.title().mTextPos[i].x, APP.title().mTextPos[i].y);
						}
					}
					if(APP.title().proc[0] == 20 && APP.title().proc[1] >= 40 && APP.title().proc[2] == 10)
					{
						APP.title().drawCopyright();
					}
					SLRender3D.SetScale(1.0f, 1.0f);
				}
				break;

				case 2:
				{
					SLRender3D.SetAlphaTest(false);
					SLRender3D.SetDepthTest(false);
					if( mpCommand.flg		&&
						mpCommand.mbMapDraw	  )
					{
						// h centres the map image, drawn at double size, vertically on the screen.
						// mbMapDraw is cleared so the map is drawn once per request.
						float h = (APP.v().DISP_HEIGHT-(mpCommand.mpMapImage[0].getHeight()*2.0f))/2.0f;
						float wx,wy;
						SLRender3D.SetScale(2.0f, 2.0f);
						mpCommand.mbMapDraw = false;
						SLRender3D.DrawImage(   mpCommand.mpMapImage[0],
												0,h);
						mpCommand.mpMapImageUi.setPos(0,h);
						mpCommand.mpMapImageUi.setScale(2.0f, 2.0f);
						SLRender3D.SetScale(1.0f, 1.0f);
						wx = 0;
						wy = h;
						// The player marker is placed at the map pixel position divided by 16,
						// shifted 40 to the right and raised by the marker image height.
						wx += (APP.mpChara().miMapPosX/16);
						wy += (APP.mpChara().miMapPosY/16);
						mpCommand.mpMapWingUi.setPos(wx+40,wy+ 8 - mpCommand.mpWingImage.getHeight());
					
					}
					else
					{
						// Shops whose number has 0x8000 in the top four bits draw only the text
						// slots.
						if(shopwin.flg &&
							 (shopwin.shopno & (0xF000)) == (0x8000)	)
						{
							SLRender3D.SetTextSize(APP.mpMessage().mpText[0].getFontSize());
							for(int i = 0; i < mDrawText.length; ++i)
							{
								if(mDrawText[i].enable&& mDrawText[i].str.length() != 0)
								{
									SLRender3D.SetColor(255, 255, 255, 255);
									SLRender3D.DrawText(mDrawText[i].str,mDrawText[i].pos.x,mDrawText[i].pos.y);
								}
							}
						}
						else
						{
							if( mpMap.tobirademoflg )
							{
								mpMap.tobiraDemo();
							}
							else
							{
								drawAll();
							}
							
							// When the map asks for its buffer, the field is drawn again into a
							// sub buffer with every enabled character and the player. The draw
							// list is cleared first, so only these entries are drawn.
							if( mpMap.mbMapBuf )
							{
								SLRender3D.SwapSubBuffer(mpMap.mpBuf);
								SLRender3D.SetAlphaTest(false);
								SLRender3D.SetDepthTest(false);
								InitDrawData();
								for( int i = 0; i < APP.mpData().map[mpMap.miCurrentMap].puppet_cnt; ++i )
								{
									if( mbPuppetEnable[i]  )
									{
										mpPuppet[i].Draw();
									}
								}
								// プレイヤー表示
								mpChara.Draw();
								
								drawAll();
								SLRender3D.SwapReset();
								mpMap.mbMapBuf = false;
							}
							
						}
					}
								
					// The flash takes priority over the damage tint: with flashcnt 4 counting
					// down, the values 3 and 2 show the flash. Damage tint type 1 uses
					// (180,0,0,128), type 2 uses (128,255,255,128), and any other type uses
					// (150,0,150,128).
					if(flashcnt % 4 >= 2)
					{
						color.set(200, 255, 255);
						SLRender3D.DrawFillRect(0,0,320,APP.v().DISP_HEIGHT,color.color);
					}
					else
					{
						if(dmgflashcnt > 0)
						{
							color.set(200, 255, 255);
							if(dmgflashtype == 1)
							{
								color.set(180, 0, 0, 128);
								SLRender3D.DrawFillRect(0,0,320,APP.v().DISP_HEIGHT,color.color);
							}
							else if(dmgflashtype == 2)
							{
								color.set(128, 255, 255, 128);
								SLRender3D.DrawFillRect(0,0,320,APP.v().DISP_HEIGHT,color.color);
							}
							else
							{
								color.set(150, 0, 150, 128);
								SLRender3D.DrawFillRect(0,0,320,APP.v().DISP_HEIGHT,color.color);
							}
						
						}
					}
					SLRender3D.SetAlphaTest(true);
					SLRender3D.SetDepthTest(true);
				}
				break;

				case 3:
				{		
					if(APP.mpMask().mbEnable == true &&
							APP.mpMask().miAlpha == 255 )
					{
						break;
					}
					// Each ending image is drawn at its own scale, and its position is multiplied
					// by the same scale.
					for( int i = 0; i < APP.ending().mbDraw3D.length; ++i)
					{
						if(APP.ending().mbDraw3D[i])
						{
							if( APP.ending().mpImage[i] != null )
							{
								SLRender3D.SetScale(APP.ending().mpDrawScale[i].x,APP.ending().mpDrawScale[i].y);
								SLRender3D.DrawImage(APP.ending().mpImage[i],APP.ending().mpDrawPos[i].x*APP.ending().mpDrawScale[i].x,APP.ending().mpDrawPos[i].y*APP.ending().mpDrawScale[i].y);
							}
						}
					}
					SLRender3D.SetScale(1.0f, 1.0f);
					for (int i = 0;i < 100;i++)
					{
						if(APP.ending().mbDrawText[i])
						{
							SLRender3D.SetColor(APP.ending().miTextColor[i]);
							String str = "";
							// Element 0 of each ending text row is left out when the row is
							// joined.
							for(int j = 1;j < APP.ending().mpStr[i].length;++j)
							{
								str += APP.ending().mpStr[i][j];
							}
							SLRender3D.DrawText(str,
												APP.ending().mTextPos[i].x,
												APP.ending().mTextPos[i].y);
						}
					}
				}
				break;

				default:
				break;
			}
		}
	}

	/**
	 * Draws the field from back to front: map, shared layer, boxes and doors, roof, signs, the
	 * sorted character list, the exclamation mark, and finally battle and event effects on top.
	 * The shared layer and the roof are not drawn on map 0.
	 */
	public void drawAll(){

		mpMap.draw3D();
		
		if( APP.mpMap().miCurrentMap != 0 )
		{
			SLRender3D.DrawImage(APP.mpMap().mpShareImage, 0, 0, 0, 0, APP.mpMap().mShareStack, APP.mpMap().shareCount);
		}
		
		drawBoxDoor();

		if( APP.mpMap().miCurrentMap != 0 )
		{
			SLRender3D.DrawImage(APP.mpMap().mpRoof, 0, 0, 0, 0, APP.mpMap().mRoofStack, APP.mpMap().roofCount);
		}
		drawStar();
		DrawAllData();	// プレイヤーを含める
		drawExclamationMark();

		if( battle.flg )
		{
			battle.draw();
		}
		
		if( APP.event().flg ) {
			APP.event().hanabiDemo();
		}
	}

	public void drawBoxDoor(){
		//box
		for(int i = 0; i < mpData.map[mpMap.miCurrentMap].box_cnt; ++i)
		{
			mpData.drawBox(mpData.map[mpMap.miCurrentMap].box[i]);
		}

		//door
		for(int i = 0; i < mpData.map[mpMap.miCurrentMap].door_cnt; ++i)
		{
			mpData.drawDoor(mpData.map[mpMap.miCurrentMap].door[i]);
		}

	}
	
	/**
	 * Draws the mark chosen by checkPriorityEx when CHECK_EVENT_EX is set and no battle, door demo
	 * or mask is active. Optional debug boxes show the collision points and all map objects.
	 */
	public void drawExclamationMark()
	{
		if(APP.v().CHECK_EVENT_EX)
		{
			if(!battle.flg && battle.end_wait && !mpMap.tobirademoflg && !mpMask.mbEnable)
			{
				if(EMark)
				{
					// EMarkX/Y are stored unscaled; here they are multiplied by 1.25 and offset by
					// miOldPosX and miOldPosY.
					float x = mpMap.miOldPosX + EMarkX*1.25f;
					float y = mpMap.miOldPosY + EMarkY*1.25f;

					if(APP.v().COLLISION_DRAW)
					{
						SLRender3D.DrawFillRect(x,y,20,20,SLColor.RGBA(0, 0, 255, 110));

						if(ENum == 0)
						{
							x = mpMap.miOldPosX + mpChara.mfPosNumX*20;
							y = mpMap.miOldPosY + mpChara.mfPosNumY*20;
							SLRender3D.DrawFillRect(x,y,20,20,SLColor.RGBA(255,0,0,110));
						}

						// With COLLISION_DRAW the probe points for the facing are shown: the point
						// matching ENum in red, points 1 and 2 in white, and the rest in black.
						for(int i = 1;i < GameData.COLLISION_DIR[mpChara.miDir].length;++i)
						{
							x = mpMap.miOldPosX + GameData.COLLISION_MAP[GameData.COLLISION_DIR[mpChara.miDir][i]][0] + mpChara.mfPosNumX*20;
							y = mpMap.miOldPosY + GameData.COLLISION_MAP[GameData.COLLISION_DIR[mpChara.miDir][i]][1] + mpChara.mfPosNumY*20;
							if(ENum == i)
							{
								SLRender3D.DrawFillRect(x,y,10,10,SLColor.RGBA(255,0,0,110));
							}
							else
							{
								if(i <= 2)
								{
									SLRender3D.DrawFillRect(x,y,10,10,SLColor.RGBA(255,255,255,110));
								}
								else
								{
									SLRender3D.DrawFillRect(x,y,10,10,SLColor.RGBA(0,0,0,110));
								}

							}
						}
					}

					// ENum 0 or height code 3 places the mark 33 pixels above the player;
					// otherwise it sits over the target, raised according to its height code.
					if(ENum == 0 || EMarkHigth == 3)
					{
						x = mpMap.miOldPosX + mpChara.mfPosNumX*20;
						y = mpMap.miOldPosY + mpChara.mfPosNumY*20;
						x -= 0;
						y -= 33;
					}
					else
					{
						x = mpMap.miOldPosX + EMarkX*1.25f;
						y = mpMap.miOldPosY + EMarkY*1.25f;
						if(EMarkHigth == 0)
						{
							y -= 32;
						}
						if(EMarkHigth == 1)
						{
							y -= 20;
						}
						if(EMarkHigth == 2)
						{
							y -= 3;
						}
					}

					x += 2;
					// miAnimNum2 picks the animation frame; each frame is 16 pixels wide in the
					// source image.
					int index = mpMap.miAnimNum2;
					SLRender3D.DrawImage(	mpExMark,
											x,y,index*16,0,16,18);
				}

				// Debug mode 2 shades every character, box, door and position event. Opened boxes
				// and doors, and events with bit 0x0010, are shown in black.
				if(APP.v().DEBUG_COMMAND[4] == 2)
				{
					if(mpMap.miCurrentMap >= 0 )
					{
						for(int i = 0;i < mpData.map[mpMap.miCurrentMap].puppet_cnt;++i)
						{
							if((mpPuppet[i].mode & 0x0010)== 0 )
							{
								SLRender3D.DrawFillRect((int)(mpMap.miOldPosX + mpPuppet[i].x),(int)(mpMap.miOldPosY + mpPuppet[i].y),20,20,SLColor.RGBA(0, 0, 255, 110));
							}
						}

						for(int i = 0;i < mpData.map[mpMap.miCurrentMap].box_cnt;++i)
						{
							int x = (int)(mpMap.miOldPosX + mpData.map[mpMap.miCurrentMap].box[i].x*1.25f);
							int y = (int)(mpMap.miOldPosY + mpData.map[mpMap.miCurrentMap].box[i].y*1.25f);
							if(mpData.boxflg[mpData.map[mpMap.miCurrentMap].box[i].no])
							{
								SLRender3D.DrawFillRect(x,y,20,20,SLColor.RGBA(0,0,0,110));
							}
							else
							{
								SLRender3D.DrawFillRect(x,y,20,20,SLColor.RGBA(0,0,255,110));
							}
						}

						// Door
						for( int i = 0; i < mpData.map[mpMap.miCurrentMap].door_cnt; ++i )
						{
							int x = (int)(mpMap.miOldPosX + mpData.map[mpMap.miCurrentMap].door[i].x*1.25f);
							int y = (int)(mpMap.miOldPosY + mpData.map[mpMap.miCurrentMap].door[i].y*1.25f);
							if( mpData.doorflg[mpData.map[mpMap.miCurrentMap].door[i].no] )
							{
								SLRender3D.DrawFillRect( x, y, 20, 20, SLColor.RGBA(0,0,0,110) );
							}
							else
							{
								SLRender3D.DrawFillRect( x, y, 20, 20, SLColor.RGBA(255,255,0,110) );
							}
						}

						// PosEvent
						for(int i = 0;i < mpData.map[mpMap.miCurrentMap].posevt_cnt;++i)
						{
							int x = (int)(mpMap.miOldPosX + mpData.map[mpMap.miCurrentMap].posevt[i].x*1.25f);
							int y = (int)(mpMap.miOldPosY + mpData.map[mpMap.miCurrentMap].posevt[i].y*1.25f);
							if((mpData.map[mpMap.miCurrentMap].posevt[i].mode & 0x0010) != 0 )
							{
								SLRender3D.DrawFillRect(x,y,20,20,SLColor.RGBA(0,0,0,110));
							}
							else
							{
								SLRender3D.DrawFillRect(x,y,20,20,SLColor.RGBA(0,255,0,110));
							}
						}
					}			
				}
			}
		}
	}
	
	/**
	 * Runs the map change demo and shows the pad, the command button and the switch icon once the
	 * field is idle. Flags 137 and 98 hide them again, which overrides the check above.
	 */
	public void drawField()
	{
		if(	mpMap.changedemoflg	&& 
			mpMap.tobirademoflg == false   )
		{
			mpMap.changeDemo();
		}

		if( mpCKeyView.getKeyState() == 0   &&
			!mpMap.mbMove		   &&
			!mpMap.mbChanging	   &&
			!mpMessage.flg		  &&
			!battle.flg			 &&
			battle.end_wait		 &&
			!mpCommand.flg		  &&
			!shopwin.flg		  &&
			!APP.event().flg	&&
			APP.mpChara().wait <= 0 && 
			!mpMap.changedemoflg		   )
		{
			mpCKeyView.visible();
			mpUIView.visible();
			mpChangeView.visible();
		}
		if(mpData.eventflg[137] || mpData.eventflg[98]){
			mpCKeyView.hide();
			mpUIView.hide();
			mpChangeView.hide();
		}
	}
	
	/**
	 * Draws the sign over each marked position event that checkDrawStar allows. Map animation
	 * frames 0, 1 and 2 become sprite frames 8, 9 and 8, taken 20 pixels apart, so frame 8 starts
	 * at x 160. Any other animation frame draws nothing.
	 */
	public void drawStar(){

		for(int i = 0; i < mpData.map[mpMap.miCurrentMap].posevt_cnt; ++i)
		{
			if(mpData.map[mpMap.miCurrentMap].posevt[i].sign && checkDrawStar(i))
			{
				int uv_code = mpMap.miAnimNum;
				if (uv_code==0 || uv_code==1 || uv_code==2 ) {
					if (uv_code==2) uv_code=0;
					uv_code+=8;

					float x = mpMap.miOldPosX + mpData.map[mpMap.miCurrentMap].posevt[i].x*1.25f;
					float y = mpMap.miOldPosY + mpData.map[mpMap.miCurrentMap].posevt[i].y*1.25f;

					SLRender3D.DrawImage(mpStar,x,y,uv_code*20,0,20,20);
				}
			}
		}

	}
	
	/**
	 * Builds the game objects, links them to each other and to app, and publishes them on app and
	 * on its save data. uiInit must run before the key pad is registered. The queue is filled
	 * last, so it holds empty entries rather than null before checkPriorityEx reads it.
	 */
	public void gameInit(Dq2 app)
	{

		int i;

		this.app		= app;
		localeCheck();

		mpMap			= new Map();
		mpChara			= new Player(0);
		mpMask			= new Mask();
		mpData			= new GameData();
		mpPlayerData	= new PlayerData();
		mpPlayerData.SetGame(this.app);
		mpCommand		= new Command();
		battle			= new Battle();
		shopwin			= new Shop();
		mpDebug			= new Debug();
		mpMessage		= new Message();
		mpMap.SetChara(mpChara,0);
		
		mpMap.SetMask(mpMask);
		
		mpMap.SetGame(this.app);
		mpChara.setMap(mpMap);
		mpChara.SetGame(this.app);
		mpCommand.SetGame(this.app);
		mpMessage.setGame(this.app);
		battle.setGame(this.app);
		shopwin.setGame(this.app);
		
		mpData.setGame(this.app);
		app.mpMap			= mpMap;
		app.mpChara			= mpChara;
		app.mpData			= mpData;
		app.mpPlayerData	= mpPlayerData;
		app.mpCommand		= mpCommand;
		app.mpMessage		= mpMessage;
		app.battle			= battle;
		app.shopwin			= shopwin;
		app.mpMask			= mpMask;
		app.mpDebug			= mpDebug;
		// The save data is given the same flag arrays as the game data, so saving and loading work
		// on the live game state.
		app.datafile.player		= mpPlayerData;
		app.datafile.eventflg	= mpData.eventflg;
		app.datafile.boxflg		= mpData.boxflg;
		app.datafile.posevtflg	= mpData.posevtflg;
		app.datafile.doorflg	= mpData.doorflg;
		app.gamedata		= mpData;
		app.playerdata		= mpPlayerData;
		
		uiInit();
		
		mpButton[0]= new Button(0);
		mpButton[0].setChara(mpChara);
		mpButton[0].setMap(mpMap);
		mpButton[0].setMask(mpMask);
		mpButton[0].setGame(this.app);

		
		// Every character slot gets a Puppet object here; InitPuppet or load set them up later.
		for(i = 0; i < mpPuppet.length; ++i)
		{
			mpPuppet[i] = new Puppet();
			mbPuppetEnable[i] = false;
			mpPuppet[i].SetGame(this.app);
		}

		this.app.gamedata		= mpData;
		this.app.playerdata		= mpPlayerData;

		mpCommand.initCharaImg();
		mpPlayerData.init();

		registView(1,mpCKeyView);
		// The pad is placed and scaled from tables indexed by the saved key_pos and key_scale. It
		// is then hidden, together with the command button, until drawField shows them.
		mpCKeyView.setPos(APP.v().KEY_POS[mpData.key_pos]);
		mpCKeyView.visible();
		mpCKeyView.setPriority(1);
		mpCKeyView.setScale(APP.v().KEY_SIZE[mpData.key_scale]);
		mpCKeyView.setTouchAction(true);
		
		registView(1,mpUIView);
		mpUIView.setPos(APP.v().COM_UI_POS[mpData.key_pos]);
		mpUIView.setFrameType(1);
		mpUIView.setSize(54,54);
		mpCKeyView.hide();
		mpUIView.hide();
		
		mpChangeImage = SLImage.CreateImage(APP.mpRes().getData("arrow_icon.png"),4);
		mpUiChange = new CCtrlView();
		// The switch button is centred under the command button, KEYCHANGE_Y pixels below its
		// bottom edge.
		float pX= (mpUIView.getSize().x-(CHANGE_W))/2.0f;

		mpUiChange.setParam( 2, mpUIView.getPos().x+pX,mpUIView.getPos().y+mpUIView.getSize().y+KEYCHANGE_Y,CHANGE_W,CHANGE_H,"",1);
		mpUiChange.setTouchActionChild(true);
	
		mpChangeView = new SLImageView();
		mpChangeView.setImage(mpChangeImage,0.0f,0.0f,mpChangeImage.getWidth(),mpChangeImage.getHeight());
		mpChangeView.setPos(mpUiChange.getCtrlView().getSize().x/2.0f - mpChangeImage.getWidth()/2,mpUiChange.getCtrlView().getSize().y/2.0f - mpChangeImage.getHeight()/2);
			
		mpUiChange.getCtrlView().addChild(mpChangeView);
		
		registView(1,mpUiChange);
		mpUiChange.hide();

		mpDebugUi = new CCtrlView();
		mpDebugUi.setParam(2, 10, 10 + APP.v().DISP_Y,60,60,APP.gamedata().getTextEx(171),0);
		mpDebugUi.setTouchActionChild(true);
		mpDebugUi.hide();
		registView(1,mpDebugUi);

		mpMapUi = new CCtrlView();
		mpMapUi.setParam(2, 250,10 + APP.v().DISP_Y,54,54,"", 0);
		mpMapUi.setTouchActionChild(true);
		registView(1,mpMapUi);
		// The map icon loaded by uiInit is centred in the map button at 0.4 scale.
		mpMapIconView = new CUIImageView(new SLImageView(mpMapIcon));
		mpMapIconView.setPos(mpMapUi.getCtrlView().getSize().x/2.0f, mpMapUi.getCtrlView().getSize().y/2.0f);
		mpMapIconView.setScale(0.4f, 0.4f);
		mpMapIconView.getView().offsetTypeCenter();
		mpMapUi.hide();
		mpMapUi.addChildSub(mpMapIconView);

		disp		 = true;
		labeldisp	  = true;
		labeldispno	= -1;
		labeldispno2   = -1;

		setSoftLabel( 1 );

		blackout = false;

		if( !mpFrameImageInit )
		{
			// Heights passed to CreateFrameImage, n of them. The frame image is built only while
			// mpFrameImageInit is false, and release clears that flag.
			int w[] = new int[20];
			int n = 0;
			w[n++] = (int)APP.v().BACK_VIEW_H;
			w[n++] = (int)APP.v().MAP_CMD_H;
			w[n++] = (int)APP.v().MAP_VIEW_H;
			w[n++] = (int)APP.v().CMD_VIEW_H;
			w[n++] = 50;
			w[n++] = (int)APP.v().MAP_CMD_CHAR_H;
			w[n++] = 32;
			w[n++] = 13;
			w[n++] = (int)APP.v().MAP_CMD_BAG_H;
			w[n++] = 40;
			w[n++] = 26;
			w[n++] = 60;
			w[n++] = (int)(APP.v().BACK_H2/2.0f);
			CFrameView.CreateFrameImage( CUIView.GetImage(3), w, n );
			mpFrameImageInit = true;
		}
		InitDrawData();
		initTextData();
		mpStar = SLImage.CreateImage(APP.mpRes().getData("door&box.png"),4);
		mpExMark = SLImage.CreateImage(APP.mpRes().getData("excla_01.png"),4);
		mpFinishDialog = new FinishDialog();

		// Each map draw stack gets 1024 entries.
		for(i=0;i<1024;i++ )
		{
			mpMap.mStack[i] = new SLStackData();
			mpMap.mShareStack[i] = new SLStackData();
			mpMap.mSnowStack[i] = new SLStackData();
			mpMap.mSnowAnimStack[i] = new SLStackData();
			mpMap.mRoofStack[i] = new SLStackData();
			mpMap.mSubStack[i] = new SLStackData();
			mpMap.mSubShareStack[i] = new SLStackData();
			mpMap.mSubRoofStack[i] = new SLStackData();
		}

		initPriorityQueue();
	}

	/**
	 * Returns the encounter tile for the player's position. On map 0 the position is divided by 16
	 * and masked to 0..15 on each axis, and my * 16 + mx indexes table 0, or table 1 plus 64 on
	 * the ship; for x 40, 40 / 16 = 2 gives mx 2. Other maps use one value per map.
	 */
	public int getTile()
	{

		int tile = 0;
		if( mpMap.miCurrentMap == 0 )
		{

			int mx = 0;
			int my = 0;

			int x = (int)mpChara.mfPosNumX;
			int y = (int)mpChara.mfPosNumY + 2;

			x/=16;
			y/=16;

			mx = x&0xff&0x0f;
			my = y&0xff&0x0f;

			if( !mpPlayerData.ship_flg )
			{
				tile = GameData.encount_tile[0][my*16+mx];

				// Inside the area tested by CheckRondalkia, every tile except 50 and 51 becomes
				// 51.
				if( mpMap.CheckRondalkia( (int)mpChara.mfPosNumX,(int)mpChara.mfPosNumY) )
				{
					if( tile != 50 && tile != 51 )
					{
						tile = 51;
					}
				}
			}
			else
			{
				tile = GameData.encount_tile[1][my*16+mx] + 64;

				// A ship tile of 64 (table value 0) is moved to 65.
				if( tile == 64)
				{
					tile += 1;
				}
			}
		}
		else
		{
			tile = GameData.encount_tile2[mpMap.miCurrentMap];
		}

		return tile;
	}
	
	public SLTouchPanel getTouchPanel()
	{
		return this.mpTouchPanel;
	}

	@Override
	public void init()
	{
		super.init();
	}
	
	/**
	 * Empties all ten slots with fresh (-1,-1,-1) entries and hides the mark.
	 */
	public void initPriorityQueue()
	{
		for ( int i = 0; i < prQueue.length; ++i )
		{
			prQueue[i] = new PriorityQueue( -1, -1, -1 );
		}
		EMark = false;
	}

	public void initTextData()
	{
		for(int i = 0; i < mDrawText.length; ++i)
		{
			mDrawText[i].str = "";
			mDrawText[i].pos.set(0, 0);
			mDrawText[i].color = 0;
			mDrawText[i].enable = false;
		}	
	}

	public void initView()
	{
		registView(1,mpMessage.mpTextView);
	}

	/**
	 * Places the game from save data or for a new start. It loads the file, picks the start map
	 * and position, changes to that map, sets up characters, roof and link state, saves if asked,
	 * and starts the music and the map event. loadflg and saveflg are both cleared at the end.
	 */
	public void load()
	{
		mpMap.initRoofData();
		mpChara.mbRoof = false;

		if( app.datafile.loadflg == true ){
			app.datafile.load();
			// For file numbers below 3 the party restarts at the return point recorded in the
			// player data: map, x, y and facing.
			if( app.datafile.fileno < 3 ){
				app.datafile.map = GameData.return_point[app.playerdata.return_id][0];
				app.datafile.x   = GameData.return_point[app.playerdata.return_id][1];
				app.datafile.y   = GameData.return_point[app.playerdata.return_id][2];
				app.datafile.muki= GameData.return_point[app.playerdata.return_id][3];
			}
		}
		// Flag 136 overrides the start with map 0 at 1592, 1976, facing 0. Otherwise a loaded file
		// numbered below 3 sets flag 84, which sync turns into a message.
		if(app.gamedata.eventflg[136] && app.datafile.fileno < 3)
		{
			app.datafile.map = 0;
			app.datafile.x   = 1592;
			app.datafile.y   = 1976;
			app.datafile.muki= 0;
		}
		else{
			if( app.datafile.loadflg ==true &&
				app.datafile.fileno < 3 ){
				app.gamedata.eventflg[84] = true;
			}
		}

		APP.mpMap().miNextPosX2 = APP.datafile().x;
		APP.mpMap().miNextPosY2 = APP.datafile().y;

		mpMap.miOldMap				= app.datafile.map;
		mpMap.miNextMap				= app.datafile.map;
		mpMap.miCurrentMap			= mpMap.miOldMap;

		mpMap.ChangeMap();

		InitPuppet();

		mpMap.SetCharaPos( APP.datafile().x, APP.datafile().y, APP.datafile().muki );
		
		mpMap.mbSetPos = true;
		APP.mpMap().miRoofNum = APP.mpMap().getYaneNo( (APP.datafile().x/20), (APP.datafile().y /20) );
		APP.mpMap().miRoofOld = APP.mpMap().miRoofNum;

		// いまの自分の状態をチェック
		int checkno;
		checkno = APP.mpMap().miSkipNum;
		// miSkipNum is set to 256 only for this roof check and restored afterward. An active roof
		// animation is then finished at once, so the game starts without it.
		APP.mpMap().miSkipNum = 256;
		
		APP.mpChara().mbRoof = APP.mpMap().CheckRoof(
					APP.mpChara().miMapPosX, 
					APP.mpChara().miMapPosY, 
					APP.datafile().muki, true );
		APP.mpMap().miSkipNum = checkno;
		if(mpMap.mbRoofAnim){
			APP.mpMap().mbRoofAnim = false;
			APP.mpMap().mbEndRoofAnim = true;
			APP.mpMap().mbRoof = false;
			APP.mpChara().mbRoof = false;
			APP.mpMap().miRoofOld = APP.mpMap().miRoofNum;
		}

		// linkid is seeded from the start position, so a link under the player at load time counts
		// as already handled.
		linkid = mpMap.checkChange( (int)mpChara.mfPosNumX, (int)mpChara.mfPosNumY );
		mpChara.yaneflg_old = mpChara.yaneflg;
		mpChara.moveflg = false;
		mpChara.disp = true;
		mpChara.hosuu = 0;
		mpChara.wait = 0;
		statusdisp = false;
		statuscnt  = 0;
		puppet_lock = false;

		for( int i = 0; i < app.gamedata.map[mpMap.miCurrentMap].puppet_cnt; ++i )
		{
			mpPuppet[i].set(i,app.gamedata.map[mpMap.miCurrentMap].puppet[i] );
		}

		if( app.datafile.saveflg ){
			app.datafile.save();
		}

		// Flag 136 hands the music to the event (flag 139) and hides the pad (flags 98 and 137);
		// sync later clears 136 and starts event 6.
		if( app.gamedata.eventflg[136] ){
			app.gamedata.eventflg[139] = ( true );
			app.gamedata.eventflg[98] = ( true );
			app.gamedata.eventflg[137] = ( true );
			app.sound.stopAll();
			redrawflg = false;
			disp = false;

		} else {
			app.sound.stopAll();
			setMapBgm();
			app.event.setMap();
			app.event.sync();
			// File numbers 3 and up also run load2 after the map events are set.
			if( app.datafile.loadflg && app.datafile.fileno >= 3 ){
				app.datafile.load2();	
			}
			GameSys.setFade( -300 );

			if( mpMap.miCurrentMap ==1 &&
				mpData.eventflg[88] == true && mpData.eventflg[87] == false && app.datafile.fileno != 3 ) {
				if( app.datafile.fileno == 4 ){
					mpData.eventflg[86] = true;
					APP.event().setMap();
				}
			}
		}
		app.datafile.saveflg = false;
		app.datafile.loadflg = false;

		if( mpMap.miCurrentMap != 0 ) mpChara.mbOnObject = ( false );

		setMapBgm();

		initflg = ( true );
		// The pad layout is applied after loading, so the saved key_pos and key_scale take effect.
		updateUiParam( UPDATE_MODE.UPDATE_KEYSCALE );
		updateUiParam( UPDATE_MODE.UPDATE_UIPOS );

		mpMapUi.setVisible( mpUIView.isVisible() );
	}

	/**
	 * The branches map the device locale to a language index: 0 for Japan or Japanese, 1 for US or
	 * English, 2 for Korean, 3 for Taiwan or traditional Chinese, 4 for China or Chinese, and 0
	 * otherwise. The assignment after them then sets LANGAUGE to 1. Only the first call does
	 * anything.
	 */
	public void localeCheck()
	{
		if(blocaleCheck == false)
		{
			Locale locale = SLFunc.GetContext().getResources().getConfiguration().locale;
			if(Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale))
			{
				APP.v().LANGAUGE = 0;
			}
			else if(Locale.US.equals(locale) || Locale.ENGLISH.equals(locale))
			{
				APP.v().LANGAUGE = 1;
			}
			else if(Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale))
			{
				APP.v().LANGAUGE = 2;
			}
			else if(Locale.TAIWAN.equals(locale) || Locale.TRADITIONAL_CHINESE.equals(locale))
			{
				APP.v().LANGAUGE = 3;
			}
			else if(Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale))
			{
				APP.v().LANGAUGE = 4;
			}
			else
			{
				APP.v().LANGAUGE = 0;
			}

			APP.v().LANGAUGE = 1;
			blocaleCheck = true;
		}
	}
	
	/**
	 * Per-frame field step. The draw list and text slots are cleared, touch input is read, then
	 * either the game or the debug screen moves forward; the rest decides which on-screen buttons
	 * are shown. InitDrawData runs first so that this frame's sprites start at index 0.
	 */
	public void main()
	{
		InitDrawData();
		initTextData();
		CheckTouch();
		
		if(!mpDebug.flg)
		{
			sync();
			
			if(miDrawNum>0)
			{
				SortDrawData();
			}
			if( mpCKeyView.getKeyState() != 0   && 
				 dmgflashcnt == 0		   && 
				 !APP.mpMap().changedemoflg   &&
				 !APP.mpMap().tobirademoflg   &&
				 !mpMap.yanedemoflg		 
				)
			{
				// Pad movement is passed to the button only while no damage flash, map change,
				// door demo or roof demo runs.
				mpButton[0].TouchJudg((int)mvMoveVec.x,(int)mvMoveVec.y);
			}
			if(APP.event().demono == 0)
			{
				mpMask.Control();
			}
		}
		else
		{
			mpDebug.sync();
		}

		mbTouch = false;

		// Touching the pad or moving hides the command, map and debug buttons. The switch, debug
		// and map buttons then follow the command button's visibility, and the map button is shown
		// only on map 0.
		if (mpCKeyView.isTouch()==true || mpMap.mbMove) {
			mpUIView.hide();
			mpMapUi.hide();
			mpDebugUi.hide();
		}

		if (mpTouchPanel.isTouch() == false) {
			mpCKeyView.resetState();
		}


		if( mpMap.changedemoflg	||
			mpMap.tobirademoflg ||
			mpMap.mbChanging )
		{
			mpCKeyView.hide();
			mpCKeyView.resetState();
			mpUIView.hide();
		}

		if (mpData.eventflg[84]) {
			mpCKeyView.hide();
			mpUIView.hide();
			mpMapUi.hide();
			mpDebugUi.hide();
		}
		mpUiChange.setVisible( mpUIView.isVisible() );
		mpDebugUi.setVisible(mpUIView.isVisible());
		mpMapUi.setVisible(mpUIView.isVisible());

		if (mpCKeyView.isVisible() == false) {
			mpCKeyView.resetState();
		}

		// Right after a battle, while end_wait is still false, the buttons are shown again.
		if (APP.battle().end_wait == false ) {
			mpUIView.visible();
			mpMapUi.visible();
			mpDebugUi.visible();
		}

		if( mpMap.miCurrentMap == 0 ) {
			mpMapUi.setVisible( mpUIView.isVisible() );
		} else {
			mpMapUi.hide();
		}

	}
	
	/**
	 * Drops the front entry, shifts the rest forward and empties the last slot; it returns true
	 * whether or not the queue held anything.
	 */
	public boolean nextPriorityQueue()
	{
		for ( int i = 0; i < prQueue.length; ++i )
		{
			if( prQueue.length-1 == i )
			{
				prQueue[i] = new PriorityQueue( -1 , -1 , -1 );
				break;
			}
			prQueue[i] = prQueue[i+1];
		}
		return true;
	}
	
	@Override
	public void release()
	{
		Log.d("GameMain","release");
		deleteAll();
		
		CFrameView.ReleaseFrameImage();
		mpFrameImageInit = false;
		
	}
	
	/**
	 * Rounds pos to the nearest multiple of 10^(digit+1), with halves going up for positive
	 * values: digit 0 and pos 27 give (int)(2.7 + 0.5) = 3, so 30. The int cast truncates toward
	 * zero, so -27 gives (int)(-2.2) = -2 and therefore -20.
	 */
	public double roundPos(double pos,int digit)
	{
		double val = (int)(0.5+ pos* Math.pow(10, -digit-1));
		return Math.pow(10, digit+1)* val;
	}

	public void setMapBgm() {
		this.setMapBgm(false, false);
	}
	
	/**
	 * Picks the map music and starts it when force is set or when sound.check returns -1 for it;
	 * flag 139 leaves the music untouched. On map 0 the ship plays 8, the area found by
	 * checkAlefguld plays 7, a party of three plays 6, and otherwise 5 plays, using the
	 * destination position while the map changes. Other maps use their table entry.
	 */
	public void setMapBgm(boolean force, boolean resume) 
	{
		// EVENT_BGMがtrueのときは、bgmいじらない
		if( mpData.eventflg[139] ) return;
		
		int no = 0;
		
		if( mpMap.miCurrentMap == 0 ) {
			if ( mpPlayerData.ship_flg ) {
				no = 8;
			} else {
				if (mpMap.mbChanging) {
					if ( mpMap.checkAlefguld((int)mpMap.miNextPosX, (int)mpMap.miNextPosY) ) {
						no = 7;
					} else {
						if ( mpPlayerData.getPlayerCnt() == 3 ) {
							no = 6;
						} else {
							no = 5;
						}
					}
				} else {
					if ( mpMap.checkAlefguld(mpChara.miMapPosX/16, mpChara.miMapPosY/16) ) {
						no = 7;
					} else {
						if ( mpPlayerData.getPlayerCnt() == 3 ) {
							no = 6;
						} else {
							no = 5;
						}
					}
				}
			}
		} else {
			no = GameData.maptbl[mpMap.miCurrentMap].bgm;
		}
		
		if ( force || app.sound.check(no) == -1 ) {
		
			// setBgm is used when the current swap slot is empty, and PlayMapBgm otherwise.
			if(app.sound.soundSwapCtrl[APP.sound().soundIndex] == null)
			{
				app.sound.setBgm( no );
			}
			else
			{
				app.sound.PlayMapBgm(no);
			}
			
		}
		
	}

	public void setSoftLabel(int index)
	{
	}

	/**
	 * Stores the text in the first free slot, drawn 20 pixels lower for each slot index, so slot 2
	 * with y 100 is drawn at 140. When all ten slots are taken, the text is dropped.
	 */
	public void setTextData(String str,int x,int y,int color)
	{
		for(int i = 0; i < mDrawText.length; ++i)
		{
			if(!mDrawText[i].enable)
			{
				mDrawText[i].str = str;
				mDrawText[i].pos.set(x,i*20+y);
				mDrawText[i].color = color;
				mDrawText[i].enable = true;
				break;
			}
		}
	}
	
	/**
	 * Opens the yes/no quit dialog with its title, message and button texts taken from the game
	 * data.
	 */
	public void showFinishDialog ()
	{
		mpFinishDialog.createYesNo( APP.gamedata().getTextEx(164), APP.gamedata().getMessageData( 2, 0, 4 ),
				APP.gamedata().getTextEx(56), APP.gamedata().getTextEx(57) );
	}

	/**
	 * Moves one frame of field play forward: event and message triggers, the status timer,
	 * command, shop or action handling, map and character control, flash counters, battle, events
	 * and messages. Last come the step checks for map links, position events, damage and
	 * encounters, which run only when the step count changed during this frame.
	 */
	public void sync()
	{
		cnt = (cnt+1)&0xffff;

		// old is compared with hosuu at the end to tell whether the player took a step during this
		// frame.
		int old = mpChara.hosuu;

		// Flag 136 is consumed once and starts map event 6.
		if( mpData.eventflg[136] ){
			mpData.eventflg[136] = ( false );
			app.event.set(	mpData.event_map, mpMap.miCurrentMap, 6, 0 );
		}
		
		// Flag 84 becomes a message once no fade and no message is active.
		if( !app.fadeflg && !mpMessage.flg && mpData.eventflg[84])
		{
			mpData.eventflg[84] = ( false );
			mpMessage.evtmode = ( true );
			mpMessage.set2( 0, 5, 0, false );

		}
		// ステータスを出すかチェック
		{
			if( 	!mpMap.mbRoof		&&
					!mpMap.mbRoofAnim	&&
					!mpMessage.flg		&&
					!app.event.flg		&&
					!fadeflg			&&
					!mpMap.mbMove		&&
					!mpCommand.flg		&&
					!shopwin.flg		&&
					!battle.flg )
			{

				// After 40 idle frames the status is shown; any activity hides it and asks for a
				// redraw.
				if( statuscnt < 1000 )
				{
					statuscnt++;
				}

				if( statuscnt == 40 )
				{
					statusdisp = true;
				}
			}
			else
			{

				if( statusdisp )
				{
					redrawflg = true;
				}
				statuscnt = 0;
				statusdisp = false;
			}
		}

		// flg[1] of the player data is forced true while the command window runs at the spot found
		// by checkSamaCommand, then restored.
		if( mpCommand.flg ){
			boolean saveflg = mpPlayerData.flg[1];
			if( checkSamaCommand() ){
				mpPlayerData.flg[1] = true;
			}
			mpCommand.sync();
			mpPlayerData.flg[1] = saveflg;
		}else if( shopwin.flg ){
			shopwin.sync();
		} else if(	!mpMap.mbChanging	&& 
					flashcnt == 0		&& 
					dmgflashcnt == 0	&&
					!mpMessage.flg		&&
					!app.event.flg		&& 
					!mpMap.mbMove
					&&!mpCommand.flg	&&
					!shopwin.flg	    &&
					 !battle.flg			&&
					 mbAction ) 
		{

			// The action is consumed before the checks so that it runs once. The point 10 pixels
			// in front of the player is tried first, then the player's own spot with action 0.
			mbAction = false;
			
			int px = (int)(mpChara.mfPosNumX*20);
			int py = (int)(mpChara.mfPosNumY*20);

			// ---------------------------------
			// キャラクターの正面にあるイベント
			// ---------------------------------
			if(mpChara.miDir == 0)
			{
				py+=10;
			}
			else if(mpChara.miDir == 1)
			{
				px+=10;
			}
			else if(mpChara.miDir == 2)
			{
				px-=10;
			}
			else
			{
				py-=10;
			}

			boolean ret = false;

			if( APP.v().CHECK_EVENT_EX == false )
			{
				ret = checkEvent(px,py,1);
			}

			if( !ret )
			{
				ret = checkEvent((int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),0);
			}
			
			redrawflg = true;
		}
		
		checkKeyBlink();
		
		mpMap.Control();
		
		drawField();
		
		// While anything modal runs, characters are only drawn, and in battle not even that;
		// otherwise they update and the player is controlled.
		if( mpMap.mbRoofAnim ||
			mpMap.mbChanging ||
			mpMessage.flg ||
			mpCommand.flg ||
			shopwin.flg ||
			battle.flg || fadeflg) {
			
		    if( !battle.flg ) {
				for( int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++i ) {
					if( mbPuppetEnable[i]  ) {
						mpPuppet[i].Draw();
					}
				}
				mpChara.Draw();	// プレイヤー表示
			}
		} else {
			for( int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; ++i ) {
				if( mbPuppetEnable[i]  ) {
					mpPuppet[i].sync();
				}

			}
			mpChara.Control();
		}

		if( flashcnt > 0 ){
			flashcnt--;
			redrawflg = true;
		}

		if( dmgflashcnt > 0 ){
			dmgflashcnt--;
			redrawflg = true;
		}

		if( (!mpCommand.flg	&& !shopwin.flg && !battle.flg) || redrawflg ){
			redrawflg = false;
		}

		if( mpCommand.flg )
		{
			boolean backflg = mpPlayerData.flg[1];
			if( checkSamaCommand() )
			{
				mpPlayerData.flg[1] = true;
			}
			mpPlayerData.flg[1] = backflg;
		}

		if( shopwin.flg ){
			shopwin.draw();
		}

		// A battle only runs while no command is open; after a battle, endWait is called each
		// frame while end_wait is false.
		if( battle.flg && !mpCommand.flg ){
			battle.sync();
		} else if (!battle.flg && !battle.end_wait ) {
			battle.endWait();
		}

		app.event.sync();

		// framecount sets how many message updates run this frame. Adding 4 gives four updates,
		// adding 2 with flag 137 gives two, and a battle or a nonzero bgmwait resets it to 1,
		// giving one.
		if( mpData.eventflg[137] ) {
			framecount += 2.0f;
		} else if( !battle.flg && mpMessage.bgmwait == 0 ) {
			framecount += 4.0f;
		} else {
			framecount = 1.0f;
		}
		
		// This local cnt counts the message updates and is separate from the cnt field.
		int cnt = 0;
		while( framecount >= 1.0f ){

			mpMessage.sync( mpCommand.flg | shopwin.flg );
			mpMessage.draw();
			framecount--;
			cnt++;
		}

		if( mpMap.miCurrentMap == 1 &&
			mpData.eventflg[88] == true && mpData.eventflg[87] == false ){
			if( mpCKeyView.getKeyState() == 2 || mpCKeyView.getKeyState() == 8 ){
				mpCKeyView.resetState();
				mpMessage.evtmode = ( true );
				mpMessage.set2( 1, 14, 1, false );
			}
		}

		// 歩数判定
		if(mpChara.hosuu != 0	&&
			old != mpChara.hosuu &&
			!mpMap.mbChanging &&
			!mpMap.changedemoflg)
		{
			// Step checks run once per step: map links first, then position events, terrain damage
			// outside demos, and encounters unless PEACEFUL_MODE is set.
			checkMapChange();

			checkPosEvent();

			if( APP.event().demono == 0 )
			{
				checkMapDamage();
			}

			if( !APP.v().PEACEFUL_MODE ) {
				if( !mpMap.mbRoofAnim		&&
					 !mpMap.mbChanging		&&
					 !mpMessage.flg			&&
					 !fadeflg				&&
						 !mpCommand.flg		&&
						 !shopwin.flg		&&
						 !battle.flg 		&&
						 app.event.demono == 0 )
				{
					int e = checkEncount( mpChara );
					// Tiles 0 to 66 start a battle with that tile. hosuu is set to 4, so the next
					// rate is computed from a low step count and cut to 1/8.
					if( e>=0 && e < 67 ) {
						mpMap.mbMove = false;
						battle.set( e);
						mpChara.hosuu = 4;
					} else {
						if( mpMap.miCurrentMap == 0 ) {
							// When there is no fight on map 0, toheros_cnt and seisui_cnt drop by
							// 1 per step, or by 2 with MOVE_TYPE without going below 0. A message
							// is shown when each one reaches 0.
							if( mpPlayerData.toheros_cnt > 0 && getTile()!=-1 ) {
								if( APP.v().MOVE_TYPE )
								{
									mpPlayerData.toheros_cnt = Math.max(0, mpPlayerData.toheros_cnt - 2);
								}
								else
								{
									mpPlayerData.toheros_cnt--;
								}
								if( mpPlayerData.toheros_cnt == 0 ) {
									mpMessage.set( APP.mpData().getMessageData( 5, 73, 0 ) );
								}
							}
							if( mpPlayerData.seisui_cnt > 0 && getTile()!=-1 ) {
								if( APP.v().MOVE_TYPE )
								{
									mpPlayerData.seisui_cnt = Math.max(0, mpPlayerData.seisui_cnt - 2);
								}
								else
								{
									mpPlayerData.seisui_cnt--;
								}

								if( mpPlayerData.seisui_cnt == 0 ) {
									mpMessage.set( APP.mpData().getMessageData( 5, 74, 0 ) );
								}
							}
						}
					}
				}
					
			}
			
		}
	}

	/**
	 * Loads the map icon, the command icon and the first three pad images, and builds the pad and
	 * command button views. This happens once until deleteAll clears mbInitUI.
	 */
	public void uiInit()
	{
		String[] files = {"pad_bass.png", "padArrow.png", "pad_base_center.png"};
		if(!mbInitUI)
		{
			mbInitUI = true;
			mpMapIcon = SLImage.CreateImage(APP.mpRes().getData("DQ2_mapicon.png"),4);
			mpUIImage = SLImage.CreateImage(APP.mpRes().getData("command_icon.png"),4);
			mpUIImageView = new SLImageView();
			mpUIImageView.setImage(mpUIImage);
			mpUIImageView.setScale(0.7f, 0.7f);
			mpUIImageView.setPos(27.0f, 27.0f);
			mpUIImageView.setOffsetType(0);
			for(int i = 0; i < 3; i++)
			{
				mpKeyImage[i] = SLImage.CreateImage(APP.mpRes().getData(files[i]),4);
			}
			mpCKeyView = new CKeyView(mpKeyImage, mpTouchPanel);
			mpUIView = new CUIView();
			mpUIView.addChild(mpUIImageView);
		}
	}

	/**
	 * Repositions the pad after key_pos or key_scale change, and for UPDATE_UIPOS the command and
	 * switch buttons too. With an even key_pos and key_scale 2, the pad is anchored to the left
	 * edge (key_pos 0) or the right edge (key_pos 2) of the 320-pixel screen by half its real
	 * size; otherwise the table position is used. The position is set at scale 1, and the scale is
	 * restored afterward.
	 */
	public void updateUiParam(int mode)
	{
		int key_pos = mpData.key_pos;
		int key_scale = mpData.key_scale;
		switch(mode)
		{
			case UPDATE_MODE.UPDATE_KEYSCALE:
			{
				float scale = APP.v().KEY_SIZE[key_scale];
				app.mpCKeyView.setScale(scale);
				app.mpCKeyView.calc();
				// The real size is measured at the new scale. For example, a real width of 120 at
				// key_pos 0 gives x = KEY_X + 60, and at key_pos 2 it gives 320 - KEY_X - 60.
				float x = key_pos % 2 == 0 && key_scale == 2
						? key_pos == 0 ? APP.v().KEY_X + 0.0f + mpCKeyView.getRealSize().x/2.0f
						: 320.0f - APP.v().KEY_X - mpCKeyView.getRealSize().x/2.0f : APP.v().KEY_POS[key_pos].x;
				app.mpCKeyView.setScale(1.0f);
				app.mpCKeyView.calc();
				mpCKeyView.setPos(x, APP.v().KEY_POS[key_pos].y);
				app.mpCKeyView.setScale(scale);
			}
			break;

			case UPDATE_MODE.UPDATE_UIPOS:
			{
				float x = key_pos % 2 == 0 && key_scale == 2
						? key_pos == 0 ? APP.v().KEY_X + 0.0f + mpCKeyView.getRealSize().x/2.0f
						: 320.0f - APP.v().KEY_X - mpCKeyView.getRealSize().x/2.0f : APP.v().KEY_POS[key_pos].x;
				float scale = mpCKeyView.getScale().x;
				app.mpCKeyView.setScale(1.0f, 1.0f);
				app.mpCKeyView.calc();
				app.mpCKeyView.setPos(x, APP.v().KEY_POS[key_pos].y);
				app.mpCKeyView.setScale(scale);
				app.mpUIView.setPos(APP.v().COM_UI_POS[key_pos]);
				// The switch button is centred under the command button, 27 + height + 54 pixels
				// below its top.
				float pX = (app.mpUIView.getSize().x - app.mpUiChange.getCtrlView().getSize().x)/2.0f;
				app.mpUiChange.setPos(app.mpUIView.getPos().x + pX,
						app.mpUIView.getPos().y + 27.0f + app.mpUIView.getSize().y + 54.0f);
			}
			break;

			default:
			break;
		}
	}
	
}
