/*
 * Runs the game's ending as a per-frame state machine, advanced by calls to sync(). proc[0]
 * selects the phase: opening message, name pages, logo, scrolling staff roll, closing text, end
 * image, then exit. proc[1] is the step within a phase and proc[2] the page index. Each sync()
 * empties the image and text slot tables, and the phase code refills them through setDrawData and
 * setTextData. Each step moves on only when the screen fade or the wait countdown has finished.
 * init() must run before the first sync(), because the drawString centring measures text with the
 * font that init() sets.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.content.Context;
import android.view.WindowManager;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFont;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLVec2;

public class Ending extends SLObject{
	public static final int ENDING_TEXT = 100;

	/**
	 * color1 is used when a string's leading code character is '1', and color2 (white) for any
	 * other code.
	 */
	private static final SLColor color1    =   new SLColor(0,152,212);
	private static final SLColor color2    =   new SLColor(255,255,255);

	// ロゴ
	private static final String[] ending_texname    =   {
		"title_tate2.png",
		"title_1.png",
		"subtitle1.png",
	};
	/**
	 * Each entry is added to LOGO_OFSX horizontally and to the base y computed in sync()
	 * vertically; sync() reads entries 0 to 2.
	 */
	private static final SLVec2[] logoPos    =   {
		new SLVec2( 209.0f, 55.0f),
		new SLVec2( 16.0f, 55.0f),
		new SLVec2( 65.0f,189.0f),
		new SLVec2(163.0f, 27.0f),
		new SLVec2(480.0f,155.0f),
	};
	public SLFont font;
	/**
	 * proc[0] is the phase, proc[1] the step within it and proc[2] the page number used to pick
	 * message rows.
	 */
	public int[]  proc          =   new int[3];
	public SLImage img[]        =   new SLImage[5];
	/**
	 * wait drops by WAIT_SPEED (25) on each sync() and stops at 0, so a value of 4000 lasts 160
	 * calls; cnt counts staff-roll frames.
	 */
	public int wait,cnt;
	/**
	 * Vertical position of the first staff-roll line. It starts at DISP_HEIGHT and moves up as the
	 * roll plays.
	 */
	public float scrcnt;

	static final public boolean near    =   true;


	/**
	 * Allocates the vectors for every draw and text slot before initDrawData(), because
	 * initDrawData() only calls set() on them.
	 */
	public Ending()
	{

		proc[0]			=	0;
		proc[1]			=	0;
		proc[2]			=	0;
		wait			=	0;
		cnt				=	0;
		scrcnt			=	0.0f;

		for( int i = 0; i < mpDrawPos.length; i++ )
		{
			mpDrawPos[i]    =   new SLVec2();
			mpDrawScale[i]  =   new SLVec2();
		}
		for( int i = 0; i < ENDING_TEXT; i++ )
		{
			mTextPos[i] =   new SLVec2();
		}
		// Loaded once here and freed only in release().
		mpCopyRight = SLImage.CreateImage( APP.mpRes().getData( "copyright.png" ), 4 );

		for( int i = 0; i < ENDING_TEXT; i++ )
		{
			mpStr[i]    =   null;
		}

		initDrawData();
	}
	/**
	 * Restarts the state machine at the opening phase and takes the font from message text 0 for
	 * drawString's centring.
	 */
	public void init()
	{
		proc[0]     =   0;
		proc[1]     =   0;
		proc[2]     =   0;
		APP.mpMask().InitFlag( true );
		font    =   APP.mpMessage().mpText[ 0 ].getFont();
	}
	@Override
	public void release()
	{
		for( int i = 0; i < img.length; i++ )
		{
			if( img[i] != null )
			{
				SLFunc.ObjRelease(img[i]);
				img[i] = null;
			}
		}

		if( mpCopyRight != null )
		{
			SLFunc.ObjRelease(mpCopyRight);
			mpCopyRight = null;
		}
		for( int i = 0; i < ENDING_TEXT; i++ )
		{
			if( mpStr[i] != null )
			{
				SLFunc.ObjRelease(mpStr[i]);
				mpStr[i] = null;
			}
		}
	}
	public static final int LOGO_OFSX                       =       20;
	public static final int LOGO_OFSY                       =       100;
	public static final int LOGO_OFSX_LOC                   =       4;
	public static final int LOGO_OFSX_LOC2                  =       -12;
	public static final int LOGO_OFSY2                      =       40;
	public static final int LOGO_OFSY3                      =       184;
	public static final int WAIT_TIME1                      =       3000;
	public static final int WAIT_TIME2                      =       50;
	public static final int WAIT_TIME3                      =       50;
	public static final int WAIT_TIME4                      =       3750;
	public static final int WAIT_TIME5                      =       3250;
	public static final int WAIT_SPEED                      =       25;
	/**
	 * Vertical spacing per staff-roll line: every line adds 18, a line starting with '2' adds 16
	 * more, and a line starting with '3' takes 6 back.
	 */
	public static final int SCROLL_SPEED                    =       (18);
	public static final int SCROLL_SPEED2                   =       (16);
	/**
	 * 0.75f. sync() subtracts it twice on odd frames and once on even frames, so the roll rises
	 * 2.25 every two frames.
	 */
	public static final float SCROLL_SPEED3                 =       ((float)3/(float)4      );

	private int mEndingDuration;
	private float mStaffRollLength;
	private long mStaffrollStartPosition, mStaffrollStartTime, mStaffrollPreviousTime;
	private int mStaffrollPreviousPosition;
	private float mPreviousProgress;


	private int calcStaffRollLength()
	{
		int total = 0;

		for( int i = 0; i < 348; ++i)
		{
			total += SCROLL_SPEED;
			String str = APP.gamedata().getMessageData(14, i, 0  );
			if (str.charAt(0) == '2')
			{
				total += SCROLL_SPEED2;
			}
			else if (str.charAt(0) == '3')
			{
				total -= 6;
			}
		}
		return total;
	}

	public SLImage mpCopyRight;
	/**
	 * Ten image slots. mbDraw3D marks a slot as in use.
	 */
	public SLImage[] mpImage           =   new SLImage[ 10 ];
	public SLVec2[] mpDrawPos          =   new SLVec2[ 10 ];
	public SLVec2[] mpDrawScale        =   new SLVec2[ 10 ];
	public boolean[] mbDraw3D          =   new boolean[ 10 ];

	/**
	 * A hundred text slots, each holding a character buffer, the start index and length in it, the
	 * position and the colour.
	 */
	public char[][] mpStr              =   new char[ ENDING_TEXT ][];
	public int[] mTextIndex            =   new int[ ENDING_TEXT ];
	public int[] mTextCount            =   new int[ ENDING_TEXT ];
	public SLVec2[] mTextPos          =   new SLVec2[ ENDING_TEXT ];
	public int[] miTextColor           =   new int[ ENDING_TEXT ];
	public boolean[] mbDrawText        =   new boolean[ ENDING_TEXT ];

	/**
	 * Frees every slot for the next frame without releasing the images or buffers they point to.
	 */
	public void initDrawData( )
	{
		int i;

		for( i = 0; i < 10; i++ )
		{
			mpImage[ i ]            =   null;
			mpDrawPos[ i ].set( 0.0f, 0.0f );
			mpDrawScale[ i ].set( 1.0f, 1.0f );
			mbDraw3D[ i ]           =   false;
		}

		for( i = 0; i < ENDING_TEXT; i++ )
		{
			mpStr[ i ]          =   null;
			mTextPos[ i ].set( 0.0f, 0.0f );
			miTextColor[ i ]    =   0;
			mbDrawText[ i ]     =   false;
		}
	}
	/**
	 * Takes the first free slot. If all ten are in use, the image is dropped for this frame
	 * without any signal.
	 */
	public void setDrawData( SLImage image, int x, int y, float u, float v )
	{
		for( int i = 0; i < 10; i++ )
		{
			if( mbDraw3D[ i ] == false )
			{
				mpImage[ i ]        =   image;
				mpDrawPos[ i ].set( x, y );
				mpDrawScale[ i ].set( u, v );
				mbDraw3D[ i ]       =   true;
				break;
			}
		}
	}

	/**
	 * Takes the first free text slot and stores a reference to the caller's buffer, not a copy. If
	 * all 100 are in use, the text is dropped.
	 */
	public void setTextData( char[] ptr,int index, int count, float x, float y, int color )
	{
		for( int i = 0; i < ENDING_TEXT; i++ )
		{
			if( mbDrawText[ i ] == false )
			{
				mpStr[ i ]          =   ptr;
				mTextIndex[ i ]     =   index;
				mTextCount[ i ]     =   count;
				mTextPos[ i ].set( x, y );
				miTextColor[ i ]    =   color;
				mbDrawText[ i ]     =   true;
				break;
			}
		}
	}


	/**
	 * Called once per frame. Every branch redraws what it needs, because the slots are cleared at
	 * the start of the call.
	 */
	public void sync()
	{
		int y, h;

		// Base y for the logos: half the display height plus 60, or plus 80 when DISP_Y is
		// non-zero. With DISP_HEIGHT 480 and DISP_Y 0 this gives 300, so logo 0 lands at (229,
		// 355).
		y       =   (int)(APP.v().DISP_HEIGHT / 2);
		if (APP.v().DISP_Y == 0.0f)
		{
			y += 60;
		}
		else
		{
			y += 80;
		}

		this.initDrawData();

		// Counts down before the phase code runs, so a wait set in this call starts to drop on the
		// next one.
		this.wait -= WAIT_SPEED;
		if( this.wait < 0 )
		{
			this.wait = 0;
		}
		// The back key opens the quit dialog in any phase; the state machine keeps running.
		if( APP.mpTouchPanel().pushBackKey() )
		{
			APP.S_showFinishDialog();
		}
		// Opening message: fade in, show two rows of group 13 page 0 until the fade is complete
		// and 160 calls have passed, fade out, then go to the name pages starting at page 1.
		if( this.proc[ 0 ] == 0 )
		{
			if( this.proc[ 1 ] == 0 )
			{
				System.gc();

				// Keeps the screen on for the whole ending. The flag is changed inside a runnable
				// posted to the Game activity, and phase 999 clears it the same way.
				Context context = SLFunc.GetContext();
				if( context instanceof Game )
				{
					final Game game = (Game)context;
					game.PostRunnable(new Runnable(){
						@Override
						public void run()
						{
							game.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
				}

				GameSys.setFade( -500 );
				APP.mpMask().setFade( -500, 0, false );
				this.proc[ 1 ]          =   10;
				this.wait               =   4000;
			}
			else if( this.proc[ 1 ] == 10 )
			{
				this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 12 );
				this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 + 24 );

				if( APP.mpMask().mbMaskComp && this.wait == 0 )
				{
					this.proc[ 1 ]          =   20;
					APP.mpMask().setFade( 500, 0, true );
				}
			}
			else if( this.proc[ 1 ] == 20 && APP.fadeflg() )
			{
				// While the fade-out runs, the text is left out on any frame where the mask alpha
				// is exactly 245.
				if( APP.mpMask().miAlpha != 245 )
				{
					this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 12 );
					this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 + 24 );
				}
			}
			else if( this.proc[ 1 ] == 20 && !( APP.fadeflg() ) )
			{
				this.proc[ 0 ]          =   10;
				this.proc[ 1 ]          =   0;
				this.proc[ 2 ]          =   1;
			}
		}
		else if( this.proc[ 0 ] == 10 )
		{
			// Name pages 1 to 3: fade in, hold for 160 calls after the fade ends, then fade out.
			// Once page 3 has faded out, the phase moves to the logo.
			if( this.proc[ 1 ] == 0 )
			{
				this.drawName();
				this.proc[ 1 ]      =   5;
				this.wait           =   3500;
				APP.mpMask().setFade( -500, 0, true );
			}
			else if( this.proc[ 1 ] == 5 && ( APP.fadeflg() ) )
			{
				this.drawName();
			}
			else if( this.proc[ 1 ] == 5 && !( APP.fadeflg() ) )
			{
				this.drawName();
				this.wait               =   4000;
				System.gc();
				this.proc[ 1 ]          =   10;
			}
			else if( this.proc[ 1 ] == 10 && this.wait != 0 )
			{
				this.drawName();
			}
			else if( this.proc[ 1 ] == 10 && this.wait == 0 )
			{
				this.proc[ 1 ]      =   20;
				this.drawName();
				APP.mpMask().setFade( 500, 0, true );
			}
			else if( this.proc[ 1 ] == 20 && ( APP.fadeflg() ) )
			{
				// Page 1 uses four rows and pages 2 and 3 use two, the same layout as drawName().
				if( this.proc[ 2 ] >= 2 )
				{
					if( APP.mpMask().miAlpha != 240 )
					{
						this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 24 );
						this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 + 6 );
					}
				}
				else
				{
					if( APP.mpMask().miAlpha != 240 )
					{
						this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 56 );
						this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 - 40 );
						this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 2 ), (float)APP.v().DISP_HEIGHT / 2 - 24 );
						this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 3 ), (float)APP.v().DISP_HEIGHT / 2 + 6 );
					}
				}
			}
			else if( this.proc[ 1 ] == 20 && !( APP.fadeflg() ) )
			{
				// Once page 3 is finished, proc[2] is reset to 0 for phase 40.
				if( this.proc[ 2 ] >= 3 )
				{
					this.proc[ 0 ]      =   20;
					this.proc[ 1 ]      =   0;
					this.proc[ 2 ]      =   0;
				}
				else
				{
					this.proc[ 2 ]++;
					this.proc[ 1 ]      =   0;
				}
			}
		}
		else if( this.proc[ 0 ] == 20 )
		{
			if( this.proc[ 1 ] == 0 )
			{
				// Loads the three logo images with setNearest(false) before fading in.
				for( int i = 0; i < ending_texname.length; i++ )
				{
					img[i]  =   SLImage.CreateImage( APP.mpRes().getData( ending_texname[i] ), 4 );
					img[i].setNearest(false);
				}

				GameSys.setFade( -500 );
				APP.mpMask().setFade( -500, 0, true );
				this.proc[ 1 ]      =   20;
			}
			else if( this.proc[ 1 ] == 20 )
			{
				// All three logos are drawn at 0.55 scale; the same three calls are repeated in
				// every later step of this phase.
				this.setDrawData( img[ 0 ], (int)( logoPos[ 0 ].x + LOGO_OFSX ), (int)( logoPos[ 0 ].y + y ), 0.55f, 0.55f );
				this.setDrawData( img[ 1 ], (int)( logoPos[ 1 ].x + LOGO_OFSX ), (int)( logoPos[ 1 ].y + y ), 0.55f, 0.55f );
				this.setDrawData( img[ 2 ], (int)( logoPos[ 2 ].x + LOGO_OFSX ), (int)( logoPos[ 2 ].y + y ), 0.55f, 0.55f );


				// The hold of WAIT_TIME4 (150 calls) only starts once the fade-in has completed.
				if( APP.mpMask().mbMaskComp )
				{
					System.gc();
					this.wait           =   WAIT_TIME4;
					this.proc[ 1 ]      =   30;
				}
			}
			else if( this.proc[ 1 ] == 30 && this.wait != 0 )
			{
				if( APP.mpMask().miAlpha != 240 )
				{
					this.setDrawData( img[ 0 ], (int)( logoPos[ 0 ].x + LOGO_OFSX ), (int)( logoPos[ 0 ].y + y ), 0.55f, 0.55f );
					this.setDrawData( img[ 1 ], (int)( logoPos[ 1 ].x + LOGO_OFSX ), (int)( logoPos[ 1 ].y + y ), 0.55f, 0.55f );
					this.setDrawData( img[ 2 ], (int)( logoPos[ 2 ].x + LOGO_OFSX ), (int)( logoPos[ 2 ].y + y ), 0.55f, 0.55f );
				}
			}
			else if( this.proc[ 1 ] == 30 && this.wait == 0 )
			{
				GameSys.setFade( 500 );
				APP.mpMask().setFade( 500, 0, true );
				this.proc[ 1 ]      =   40;

				this.setDrawData( img[ 0 ], (int)( logoPos[ 0 ].x + LOGO_OFSX ), (int)( logoPos[ 0 ].y + y ), 0.55f, 0.55f );
				this.setDrawData( img[ 1 ], (int)( logoPos[ 1 ].x + LOGO_OFSX ), (int)( logoPos[ 1 ].y + y ), 0.55f, 0.55f );
				this.setDrawData( img[ 2 ], (int)( logoPos[ 2 ].x + LOGO_OFSX ), (int)( logoPos[ 2 ].y + y ), 0.55f, 0.55f );
			}
			else if( this.proc[ 1 ] == 40 )
			{
				if( APP.fadeflg() == false )
				{
					// The logos are freed after the fade-out, so img is empty when phase 50 loads
					// its image into img[0].
					for( int i = 0; i < img.length; i++ )
					{
						if( img[i] != null )
						{
							SLFunc.ObjRelease(img[i]);
							img[i] = null;
						}
					}

					GameSys.clearFade();
					this.proc[ 0 ]      =   30;
					this.proc[ 1 ]      =   260;
					// The roll starts with its first line at the bottom edge of the display. The
					// mask is hidden and its alpha set to 0 so it does not cover the roll.
					this.scrcnt         =   APP.v().DISP_HEIGHT;
					cnt                 =   0;
					APP.mpMask().mpRect.hide();
					APP.mpMask().miAlpha    =   0;
				}
				else if( APP.mpMask().miAlpha != 240 )
				{
					this.setDrawData( img[ 0 ], (int)( logoPos[ 0 ].x + LOGO_OFSX ), (int)( logoPos[ 0 ].y + y ), 0.55f, 0.55f );
					this.setDrawData( img[ 1 ], (int)( logoPos[ 1 ].x + LOGO_OFSX ), (int)( logoPos[ 1 ].y + y ), 0.55f, 0.55f );
					this.setDrawData( img[ 2 ], (int)( logoPos[ 2 ].x + LOGO_OFSX ), (int)( logoPos[ 2 ].y + y ), 0.55f, 0.55f );
				}
			}
		}
		else if( this.proc[ 0 ] == 30 )
		{
			int i;
			// Staff roll: the rows are laid out again from scrcnt every frame instead of keeping
			// their positions.
			this.cnt++;
			if( ( this.cnt & 0x1 ) == 1 )
			{
				this.scrcnt -= SCROLL_SPEED3;
			}
			this.scrcnt     -=  SCROLL_SPEED3;

			h       =   this.proc[ 1 ];
			float y17              =   this.scrcnt;

			// A '2' or '3' code changes the spacing and is never drawn. Other rows are drawn only
			// while y17 lies between -20 and DISP_HEIGHT.
			for( i = 0; i < 348; ++i)
			{
				String str = APP.gamedata().getMessageData(14, i, 0);
				// 先頭文字で行間を調整
				if (str.charAt(0) == '2')
				{
					y17 += SCROLL_SPEED2;
				}
				else if (str.charAt(0) == '3')
				{
					y17 -= 6;
				}
				else if( y17 > -20 && y17 < APP.v().DISP_HEIGHT )
				{
					this.drawString(str, (float)y17 );
				}
				y17      +=  SCROLL_SPEED;
			}
			// y17 is now one step below the last row, so the roll ends once that point has passed
			// above -20.
			if( y17 < -20 )
			{
				this.proc[ 0 ]      =   40;
				this.proc[ 1 ]    =   0;
			}
		}
		else if( this.proc[ 0 ] == 40 )
		{
			// Closing text: fade in, show group 15 page proc[2] for at least 150 calls after the
			// fade completes, fade out, then go to the end image.
			if( this.proc[ 1 ] == 0 )
			{
				int j;
				for( j = 2; j < 8; j++ )
				{
				}
				GameSys.setFade( -500 );
				APP.mpMask().setFade( -500, 0, true );
				this.proc[ 1 ]      =   10;
				this.wait           =   WAIT_TIME4;
			}
			else if( this.proc[ 1 ] == 10 )
			{
				int i;
				// Row 1 is placed 18 pixels above row 0. Rows 2 to 7 are drawn at x = 3 and 20
				// pixels apart, from centre - 36 down to centre + 64.
				this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 54 );
				this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 - 72 );

				for( i = 2; i < 8; i++ )
				{
					this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], i ), 3, (int)( APP.v().DISP_HEIGHT	/	2.0f - ( 76 ) + ( i * ( 20 	)) ) );
				}
				if( APP.mpMask().mbMaskComp && this.wait == 0 )
				{
					APP.mpMask().setFade( 500, 0, true );
					GameSys.setFade( 500 );
					this.proc[ 1 ]      =   20;
				}
			}
			else if( this.proc[ 1 ] == 20 )
			{
				int i;
				this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 54 );
				this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 - 72 );

				for( i = 2; i < 8; i++ )
				{
					this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], i ), 3, (int)( APP.v().DISP_HEIGHT	/	2.0f - 76 + ( i * (20 	)) ) );
				}
				// Waits for the mask to report that its fade has ended before leaving the phase.
				if( proc[ 1 ] == 20 && APP.mpMask().mbMaskEnd )
				{
					this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 54 );
					this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 - 72 );

					for( i = 2; i < 8; i++ )
					{
						this.drawString( APP.gamedata().getMessageData( 15, this.proc[ 2 ], i ), 3, (int)( APP.v().DISP_HEIGHT	/	2.0f - ( 76 ) + ( i * ( 20 	)) ) );
					}
					if( this.proc[ 2 ] >= 0 )
					{
						this.proc[ 0 ]      =   50;
						this.proc[ 1 ]      =   0;
					}
					else
					{
						this.proc[ 2 ]++;
						this.proc[ 1 ]      =   0;
					}
				}
			}
		}
		else if( this.proc[ 0 ] == 50 )
		{
			// End image: a 3000 fade-in, then a hold of 29500 (1180 calls) that a touch can cut
			// short once the fade has completed.
			if( this.proc[ 1 ] == 0 )
			{
				this.img[ 0 ]   =   SLImage.CreateImage( APP.mpRes().getData( "the_end.png" ), 4 );
				GameSys.setFade( -3000 );
				APP.mpMask().setFade( -3000, 0, true );
				this.proc[ 1 ]      =   10;
				// Centred on a 320-pixel-wide layout, horizontally at 160 minus half the image
				// width.
				this.setDrawData( this.img[ 0 ], (int)( 320 / 2 - this.img[ 0 ].getWidth() / 2 ), (int)( APP.v().DISP_HEIGHT / 2 - this.img[ 0 ].getHeight() / 2 ), 1.00f, 1.00f );
				this.wait           =   29500;
			}
			else if( this.proc[ 1 ] == 10 )
			{
				this.setDrawData( this.img[ 0 ], (int)( 320 / 2 - this.img[ 0 ].getWidth() / 2 ), (int)( APP.v().DISP_HEIGHT / 2 - this.img[ 0 ].getHeight() / 2 ), 1.00f, 1.00f );
				if( APP.mpMask().mbMaskComp && ( this.wait == 0 || APP.S_getTouchPanel().isTouchTrig() )  )
				{
					GameSys.setFade( 500 );
					APP.mpMask().setFade( 500, 0, true );
					this.proc[ 1 ]          =   30;
				}
			}
			else if( this.proc[ 1 ] == 30 )
			{
				if( APP.fadeflg() == false )
				{
					this.proc[ 0 ]              =   999;
					this.proc[ 1 ]              =   0;
					this.proc[ 2 ]              =   0;
				}
				else
				{
					this.setDrawData( this.img[ 0 ], (int) ( 320 / 2 - this.img[ 0 ].getWidth() / 2 ),(int)( APP.v().DISP_HEIGHT / 2 - this.img[ 0 ].getHeight() / 2 ), 1.00f, 1.00f );
				}
			}
		}
		else if( this.proc[ 0 ] == 999 )
		{
			// Frees the end image, stops the music, clears the event flag and the keep-screen-on
			// flag, then hands control to proc 1. Any call after this runs the same steps again.
			if( img[ 0 ] != null )
			{
				SLFunc.ObjRelease(this.img[ 0 ]);
				this.img[ 0 ]   =   null;
			}
			APP.sound().stopBgm();
			APP.event().flg = false;

			Context context = SLFunc.GetContext();
			if( context instanceof Game )
			{
				final Game game = (Game)context;
				game.PostRunnable(new Runnable(){
					@Override
					public void run()
					{
						game.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
			APP.S_setProc( 1 );
		}
		// The mask runs its Control() step once per frame, after the phase code has set its fade.
		APP.mpMask().Control();
	}
	/**
	 * Pages below 2 use four rows of group 13, and later pages use two.
	 */
	public void drawName()
	{
		if( this.proc[ 2 ] >= 2 )
		{
			this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 24 );
			this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 + 6 );
		}
		else
		{
			this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 0 ), (float)APP.v().DISP_HEIGHT / 2 - 56 );
			this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 1 ), (float)APP.v().DISP_HEIGHT / 2 - 40 );
			this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 2 ), (float)APP.v().DISP_HEIGHT / 2 - 24 );
			this.drawString( APP.gamedata().getMessageData( 13, this.proc[ 2 ], 3 ), (float)APP.v().DISP_HEIGHT / 2 + 6 );
		}
	}
	/**
	 * The first character of each message row is a colour code, not text. It is passed on as the
	 * colour, and drawing starts at index 1.
	 */
	public void drawString( String pText, float y)
	{
		char[] text = pText.toCharArray();
		char color  =   text[ 0 ];
		// Centres the text on x = 160. The width is measured on the whole string, including the
		// code character.
		int x       =   (int)( 160 - SLFunc.TextWidth( pText, font ) / 2.0f );
		int count	=	pText.length() - 1;
		drawString( text, 1, count, color, x, y );

	}

	public void drawString( String pText, int x, float y )
	{
		char[] text = pText.toCharArray();
		char color  =   text[ 0 ];
		int count	=	pText.length() - 1;
		drawString( text, 1, count, color, x, y );
	}
	public void drawString( char[] ptr, int index, int count, char color, int x, float y )
	{
		// Only the code '1' selects color1. Any other code gives white.
		drawString( ptr, index, count, x, y, ( color == '1' ) ? color1 : color2 );
	}

	public void drawString( char[] str, int index, int count, int x, float y, SLColor color )
	{
		if( count > 0 )
		{
			// Rewrites a leading '＠' to '©' in the passed array itself, so the stored buffer shows
			// the change.
			if( str[ index ] == '＠' )
			{
				str[ index ]    =   '©';
			}
		}

		// Stores the text one pixel right of the x it was given.
		setTextData( str, index, count, x + 1, y, color.color );
	}
}
