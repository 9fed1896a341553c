/*
 * Runs the start-up sequence frame by frame: an optional caution message, a logo, three credit
 * images in turn, then the sliding title screen with its menu window, which is driven by the Open
 * object. Each frame, sync() clears the draw flags, advances a state machine kept in proc[], and
 * re-flags only the images to be shown at their computed positions for a renderer to read. A tap
 * or back key skips ahead, and timing uses both a countdown (wait) and a start stamp (waitcount).
 * When the menu returns 0, sync() releases the images and sets app.proc to 2; when the title music
 * stops, it fades back to the credits.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLFont;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLVec2;

/**
 * Holds the state for this sequence; the image slots, flags and positions are public so that
 * drawing code can read them after sync().
 */
public class Title extends SLObject {

	/**
	 * Minimum time on the title slide-in, measured against SLFunc.GetSysTime() from the stamp
	 * taken in step 20 of the title phase.
	 */
	protected static final long INTRO_TIME = 11500;
	protected static final long INTRO_TIME2 = 7800;
	
	public Dq2 app;

	/**
	 * proc[0] is the phase (0, 5 logo, 10 credits, 20 title, 999 done), proc[1] is the step within
	 * it, and proc[2] is the credit index, the slide offset or the menu stage, depending on the
	 * phase.
	 */
	public int[] proc = new int[3];
	public Open openwin = null;

	/**
	 * Countdown reduced by app.synctime every frame and clamped at 0; steps test it for 0.
	 */
	public int wait;
	/**
	 * Start stamp from SLFunc.GetSysTime(); steps compare the elapsed time against LOGO_TIME,
	 * NAME_TIME or INTRO_TIME.
	 */
	public long waitcount;
	public SLImage[] img = new SLImage[3];
	public SLImage efeimg;
	public SLBitmap mpBgBuff;
	public int imgnum;
	public boolean skip;
	public int time;
	public Message message;
	public boolean caution;

	public static final int TITLE_TEXT = 2, TITLE_IMG = 3;
	
	public static final int NAME_MODE = 0;
	private static final int LOGO_OFSX = 2, LOGO_OFSX_LOC = 2;
	private static final int LOGO_OFSX2 = -8, LOGO_OFSX_LOC2 = -6;
	private static final int LOGO_OFSY = 120;

	private static final int LOGO_OFSY2 = 40, LOGO_OFS3 = 60;
	
	private static final int NAME_OFSY = 96, NAME_OFSY2 = 53;
	
	/**
	 * drawimg and drawpos are written only through setFlg or setFlgName and are cleared by initFlg
	 * at the start of each sync().
	 */
	public boolean[] drawimg = new boolean[3];
	public SLVec2[] drawpos = SLVec2.CreateArray(3); 
	/**
	 * Two text slots filled by setTextData; a true flag marks a slot as taken until initFlg clears
	 * it.
	 */
	public boolean[] mbDrawText = new boolean[2];
	public String mpStr[] = new String[2];
	public SLVec2[] mTextPos = SLVec2.CreateArray(2);
	public int[] miTextColor = new int[2];
	
	/**
	 * Scale used for the logo and the credits; setFlg switches to 1.45 once the phase passes 5.
	 */
	private static final float RATE = 0.55f;
	private static final boolean near = true;
	
	private static final int LOGO_TIME = 3500;
	private static final int TITLE_TIME = 5000;
	private static final int NAME_TIME = 2700;
	
	/**
	 * Loaded into img[0..2] by slot index whenever the title phase starts or is skipped to.
	 */
	private static final String[] title_texname = {
		"title_tate2.png",
		"title_1.png",
		"subtitle1.png",		
	};
	
	private final String[] namestr = {
			"ＪＯＨＮ　ＤＯＥ",
			"ＪＡＮＥ　ＤＯＥ",
			"ＡＬＥＸ　ＲＯＥ"
	};
	
	/**
	 * Indexed by proc[2] (0 to 2) during the credits phase, one image per pass.
	 */
	private final String[] nameFile = {
		"CREDIT_A.png",
		"CREDIT_B.png",
		"CREDIT_C.png"
	};
	
	private final String[] copyright = {
			"EXAMPLE STUDIO/SAMPLE WORKS/DEMO GAMES/PLACEHOLDER CORP",
			"All Rights Reserved.",
			"SAMPLE MUSIC"
	};
	
	public Title(Dq2 dq) {
		setApp(dq);
		openwin = new Open();
		openwin.setApp(dq);
		message = APP.mpMessage();
		caution = false;
		for (int i = 0; i < 3; i++) {
			img[i] = null;
			drawimg[i] = false;
		}
		efeimg = null;
		skip = false;
	}
	
	public void drawCopyright(){
		
		int cpr_rly = (int)(APP.v().DISP_HEIGHT-59);
		float cpr_x,cpr_x2;

		// The SLFont below is used only to measure widths; drawing uses the size set here, so the
		// two must stay at 9 for the centring to match.
		SLRender3D.SetTextSize(9.f);

		SLFont pFont = new SLFont(9.f);
		
		float copyright_w = SLFunc.TextWidth(copyright[0], pFont);
		
		float c_w = SLFunc.TextWidth("\u00A9", pFont);
		
		cpr_x =  (320.f-copyright_w-c_w)/2.f;
		
		// The sign is drawn before the first and third lines (offsets 0 and 30); the lines step
		// down 15 at a time.
		SLRender3D.DrawText("\u00A9", cpr_x, cpr_rly);
		SLRender3D.DrawText("\u00A9", cpr_x, cpr_rly+30);

		cpr_x2 = cpr_x + c_w;
		SLRender3D.DrawText(copyright[0], cpr_x2, cpr_rly);
		SLRender3D.DrawText(copyright[1], cpr_x2, cpr_rly+15);
		SLRender3D.DrawText(copyright[2], cpr_x2, cpr_rly+30);
		
		SLFunc.ObjRelease(pFont);
	}
	
	/**
	 * The argument is ignored; this pins all three title images at fixed positions, which are
	 * scaled by 1.45 because it is called only in the title phase.
	 */
	public void effect(int times) {
		setFlg(0, 85, 55);
		setFlg(1, 14, 55);
		setFlg(2, 31, 109);
		
	}

	/**
	 * Restarts the sequence at phase 0 and releases the image slots and efeimg, so a later sync()
	 * reloads whatever it needs.
	 */
	public void init() {
		proc[0] = 0;
		proc[1] = 0;
		proc[2] = 0;
		for (int i = 0; i < 3; i++) {
			if (img[i] != null) {
				SLFunc.ObjRelease(img[i]);
				img[i] = null;
			}
			drawimg[i] = false;
		}
		wait = 0;
		imgnum = 0;
		if (efeimg != null) {
			SLFunc.ObjRelease(efeimg);
			efeimg = null;
		}
		skip = false;
		initFlg();
	}
	
	/**
	 * Called at the top of every sync(), so an image or text is drawn only in a frame that sets
	 * its flag again.
	 */
	public void initFlg(){
		for(int i=0; i<3; i++){
			drawimg[i] = false;
			drawpos[i].set(0, 0);
		}
		for(int i=0; i<2; i++){
			mbDrawText[i] = false;
		}
	}

	/**
	 * Frees the menu window, the background buffer and the image slots; each is nulled so that a
	 * second call does nothing.
	 */
	@Override
	public void release() {
		Log.d("Title","release_OK");
		
		if (openwin != null) {
			SLFunc.ObjRelease(openwin);
			openwin = null;
		}
		
		if (mpBgBuff != null) {
			SLFunc.ObjRelease(mpBgBuff);
			mpBgBuff = null;
		}
		
		for (int i=0; i<3; i++) {
			if (img[i] != null) {
				SLFunc.ObjRelease(img[i]);
				img[i] = null;
			}
		}
	}

	public void setApp(Dq2 dq) {
		app = dq;
	}
	
	/*! @brief  描画フラグをセットします 
	 *	@param idx[in] フラグのインデックス
	 *	@param x[in] 表示するX座標
	 *	@param y[in] 表示するY座標
	 *  @return 特になし
	 */
	public void setFlg(int idx, float x, float y) {
		// Indices above 2 are ignored, since there are only three image slots.
		if (idx > 2) return;

		float tmp_x,tmp_y;
		float rate = 1.45f;
		int dy = (int)(APP.v().DISP_Y);

		//ロゴ表示中は縮小率を変える
		if(proc[0]<=5){
			// While proc[0] is 5 or less (the logo phase) coordinates shrink by 0.55; otherwise
			// they grow by 1.45. In phase 20, setFlg(0, 85, 55) gives (123.25, 79.75 + DISP_Y).
			rate = RATE;
		}
		
		tmp_x = x * rate;
		tmp_y = y * rate + dy;

		drawimg[idx] = true;
		drawpos[idx].set(tmp_x, tmp_y);
	}
	
	/*! @brief  制作者名描画フラグをセットします 
	 *	@param idx[in] フラグのインデックス
	 *	@param x[in] 表示するX座標
	 *	@param y[in] 表示するY座標
	 *  @return 特になし
	 */
	public void setFlgName(int idx, float x, float y){
		// Same as setFlg but always scales by RATE, so the credits keep the logo's scale whatever
		// the phase.
		if (idx > 2) return;
		
		float tmp_x,tmp_y;
		float rate = RATE;
		int dy = (int)(APP.v().DISP_Y);

		tmp_x = x * rate;
		tmp_y = y * rate + dy;

		drawimg[idx] = true;
		drawpos[idx].set(tmp_x, tmp_y);
	}

	
	/*! @brief  テキスト表示用データセット 
	 *	@param str[in] 表示文字列
	 *	@param x[in] 表示するX座標
	 *	@param y[in] 表示するY座標
	 *  @param color[in] 色
	 *  @return 特になし
	 */
	public void setTextData(String str, float x, float y, int color) {
		
		// Takes the first free slot of the two; when both are taken the text is dropped for this
		// frame.
		for (int i = 0; i < 2; i++) {
			if (mbDrawText[i] == true) continue;
			
			mpStr[i] = str;
			mTextPos[i].set(x, y);
			miTextColor[i] = color;
			mbDrawText[i] = true;
			break;
		}
	}

	public void sync() {
		int cnt = 0;
		float x;
		int y;
		
		initFlg();
		
		// synctime is subtracted every frame, and the clamp keeps the wait == 0 tests reachable.
		wait -= app.synctime;
		if (wait < 0) wait = 0;
		
		
		if (proc[0] == 0) {
			
			// The caution message is shown only once per flag set; phase 5 then waits until
			// message.flg drops.
			if (caution) {
				message.set(0, 6, 0, false);
				caution = false;
			}
			
			proc[0] = 5;
			APP.mpMask().InitFlag(false);			
			
		}
		
		
		//SQUARE ENIX のロゴ表示
		else if (proc[0] == 5 && !message.flg) {
			// Undoes the scaling in setFlg: after y*RATE + DISP_Y, the image top lands at
			// (DISP_HEIGHT-26.95)/2. With DISP_HEIGHT 480 and DISP_Y 0 this gives
			// (int)(226.5/0.55) = 411, which scales back to about 226.
			int y_ofs = (int)((((APP.v().DISP_HEIGHT-26.95F)/2) - APP.v().DISP_Y)/RATE);
			
			//画面タッチでスキップ
			if ((app.getTouchPanel().isTap() || app.getTouchPanel().pushBackKey()) && (skip == false) && proc[1] <= 20)
			{
				// A skip is honoured only up to step 20 and only once; it jumps to step 30 with a
				// quick fade so the logo fades out early.
				if (img[0] != null) {
					SLFunc.ObjRelease(img[0]);
					img[0] = null;
					
					img[0] = SLImage.CreateImage(app.mpRes.getData("squeni_logo.png"), 4);
					img[0].setNearest(near);
				}
				
				cnt = 0;
				if (proc[1] < 10) cnt = 1;
				
				x = LOGO_OFS3;
				y = y_ofs;
				setFlg(0, x, y);
				skip = true;
				proc[1] = 30;
				waitcount = 0;
				APP.mpMask().setFade(75, 0, true);
			}

			// Step 0 only arms the wait; step 10 loads the logo, starts a fade-in and stamps the
			// start time.
			if (proc[1] == 0) {
				wait = 0;
				proc[1] = 10;
			}
			else if (proc[1] == 10 && wait == 0) {
				
				if( img[0] != null ){
					SLFunc.ObjRelease(img[0]);
					img[0] = null;	
				}
				
				img[0] = SLImage.CreateImage(app.mpRes.getData("squeni_logo.png"), 4);
				img[0].setNearest(near);
				
				APP.mpMask().setFade(-500, 0, true);
				proc[1] = 20;
				waitcount = SLFunc.GetSysTime();
				
			}

			else if (proc[1] == 20) {
				x = LOGO_OFS3;
				y = y_ofs;
				setFlg(0, x, y);
				
				// Moves on after the fade-in has finished and LOGO_TIME (3500) has passed, or at
				// once if skipped.
				if ((APP.mpMask().mbMaskEnd || cnt != 0) && 
					((SLFunc.GetSysTime() - waitcount >= (long)LOGO_TIME) || (skip))) 
				{
					waitcount = 0;
					wait = 0;
					proc[1] = 25;
				}
			}
			
			else if (proc[1] == 25) {
				x = LOGO_OFS3;
				y = y_ofs;
				setFlg(0, x, y);
				if (wait == 0) {
					APP.mpMask().setFade(500, 0, true);
					proc[1] = 30;
				}
			}
			
			else if (proc[1] == 30) {
				// The logo stays flagged until the mask alpha reaches 240; the phase ends once
				// app.fadeflg clears.
				if (app.fadeflg == false) {
					if (img[0] != null) {
						SLFunc.ObjRelease(img[0]);
						img[0] = null;
					}
					proc[0] = 10;
					proc[1] = 0;
					proc[2] = 0;
				}
				else {
					if (APP.mpMask().miAlpha != 240) {
						x = LOGO_OFS3;
						y = y_ofs;
						setFlg(0, x,y);
					}
				}
			}	
		}

		
		

		//制作者名の画像表示
		else if (proc[0] == 10) {
			// A tap releases all images, loads the title textures and jumps to title step 40.
			// Before the credit fade-out (step below 20) it fades quickly; otherwise it sets the
			// mask alpha to 0 at once.
			int y_ofs = (int)((((APP.v().DISP_HEIGHT-26.95F)/2) - APP.v().DISP_Y)/RATE);
			
			//画面タッチでスキップ
			if ((app.getTouchPanel().isTap() || app.getTouchPanel().pushBackKey()) && (skip == false))
			{
				//描画物の削除
				if( img[0] != null ){
					SLFunc.ObjRelease(img[0]);
					img[0] = null;
				}
				if( img[1] != null ){
					SLFunc.ObjRelease(img[1]);
					img[1] = null;
				}
				if( img[2] != null ){
					SLFunc.ObjRelease(img[2]);
					img[2] = null;
				}
				
				if (proc[1] < 20) {
					
						proc[0] = 20;
						proc[1] = 40;
						proc[2] = 0;
						for (int i = 0; i < 3; i++) {
							if (img[i] != null) {
								SLFunc.ObjRelease(img[i]);
								img[i] = null;
							}
							img[i] = SLImage.CreateImage(app.mpRes.getData(title_texname[i]), 4);
							img[i].setNearest(near);
						}
						app.sound.setBgm(1);
						APP.mpMask().setFade(75, 0, true);
				}
				else {
					proc[0] = 20;
					proc[1] = 40;
					proc[2] = 0;
					for (int i = 0; i < 3; i++) {
						if (img[i] != null) {
							SLFunc.ObjRelease(img[i]);
							img[i] = null;
						}
						img[i] = SLImage.CreateImage(app.mpRes.getData(title_texname[i]), 4);
						img[i].setNearest(near);
					}
					app.sound.setBgm(1);
					APP.mpMask().miAlpha = 0;
				}
				skip = true;
				// Returning here skips the mask Control and the message update for this frame.
				return;
			}			
			
			// Each credit restarts here: a fade-in and a fresh time stamp, so NAME_TIME counts
			// from the fade start.
			if (proc[1] == 0) {
				GameSys.setFade(-500);
				app.mpMask.InitFlag(false);
				APP.mpMask().setFade(-500, 0, true);
				proc[1] = 10;
				wait = 0;
				waitcount = SLFunc.GetSysTime();
				skip = false;
			}
			else if (proc[1] == 10) {
				
				if( img[0] != null ){
					SLFunc.ObjRelease(img[0]);
					img[0] = null;
				}
				img[0] = SLImage.CreateImage(app.mpRes.getData(nameFile[proc[2]]), 4);
				img[0].setNearest(near);
				
				// Vertical centring for the actual image height. With DISP_HEIGHT 480, DISP_Y 0
				// and a height of 100: (480-55)/2 = 212.5, divided by 0.55 gives 386, and
				// setFlgName maps that back to about 212.
				int yOfs = (int)((((APP.v().DISP_HEIGHT-img[0].getHeight()*RATE)/2) - APP.v().DISP_Y)/RATE);
				
				// 581.8182 × 0.55 ≈ 320, so after scaling the image is centred across 320. A width
				// of 200 gives x = 190.9, which scales to 105, leaving 105 on each side of the
				// 110-wide result.
				x = (581.8182F - img[0].getWidth())/2 ;
				y = yOfs;
				
				setFlgName(0, x, y);
				proc[1] = 15;
			}
			else if (proc[1] == 15){
				int yOfs = (int)((((APP.v().DISP_HEIGHT-img[0].getHeight()*RATE)/2) - APP.v().DISP_Y)/RATE);
				
				x = (581.8182F - img[0].getWidth())/2 ;
				y = yOfs;
				
				setFlgName(0, x, y);

				if (SLFunc.GetSysTime()- waitcount >= (long)NAME_TIME) {
					GameSys.setFade(500);
					APP.mpMask().setFade(500, 0, true);
					proc[1] = 20;
				}
			}
			
			else if (proc[1] == 20) {
				if ((proc[1] == 20) && app.mpMask.mbMaskEnd) {
					// Moves on to the next of the three credits unless skipped; after the third it
					// enters the title phase at step 0, or at step 40 when skipped.
					if (proc[2] < 2 && skip == false) {
						proc[2]++;
						proc[1] = 0;
					}
					else {
						proc[0] = 20;
						proc[1] = 0;
						proc[2] = 0;
						if (skip) {
							proc[1] = 40;
						}
					}
				}
				else   {
					int yOfs = (int)((((APP.v().DISP_HEIGHT-img[0].getHeight()*RATE)/2) - APP.v().DISP_Y)/RATE);
					x = (581.8182F - img[0].getWidth())/2 ;
					y = yOfs;
					setFlgName(0, x, y);
				}
			}
		}

		
		
		//タイトル画面
		else if (proc[0] == 20) {
			
			//画面タッチでスキップ
			if ((app.getTouchPanel().isTap() || app.getTouchPanel().pushBackKey()) && (skip == false))
			{
				// Skipping during the slide-in loads the textures and opens the menu at once; skip
				// stays false, so this branch can fire again until step 40.
				if (proc[1] < 40) {
					proc[0] = 20;
					proc[1] = 40;
					proc[2] = 0;
					for (int i = 0; i < 3; i++) {
						if (img[i] != null) {
							SLFunc.ObjRelease(img[i]);
							img[i] = null;
						}
						img[i] = SLImage.CreateImage(app.mpRes.getData(title_texname[i]), 4);
						img[i].setNearest(near);
					}
					
					openwin.initflg = false;
					app.mpMask.InitFlag(false);
					openwin.set();
					openwin.mpRect.hide();
					skip = false;
					APP.mpMask().InitFlag(false);
					
					
				}
			}
			
			if (proc[1] == 0) {
				app.sound.setBgm(1);
				wait = 0;
				waitcount = SLFunc.GetSysTime();
				proc[1] = 10;
				app.mpMask.InitFlag(false);
				skip = false;
				// proc[2] is reused as the slide offset, starting at half the display height.
				int y_ofs = (int)(APP.v().DISP_HEIGHT/2);
				proc[2] = y_ofs;
				for (int i = 0; i < 3; i++) {
					if (img[i] != null) {
						SLFunc.ObjRelease(img[i]);
						img[i] = null;
					}
					img[i] = SLImage.CreateImage(app.mpRes.getData(title_texname[i]), 4);
					img[i].setNearest(near);
				}
				APP.mpMask().InitFlag(false);
				
			}
			else if (proc[1] == 10) {
				// wait was zeroed in step 0 and only ever counts down to 0, so the fade-in starts
				// on the next frame.
				if (wait == 0) {
					SLImage pImg = img[1];
					
					GameSys.setFade(-1000);
					proc[1] = 20;
				} else {
					if (SLFunc.GetSysTime() - waitcount >= (long)INTRO_TIME) {
						wait = 0;
						waitcount = 0;
					}
				}
			}
			else if (proc[1] == 20) {
				proc[1] = 30;
				waitcount = SLFunc.GetSysTime();
				time = 0;
			}
			else if (proc[1] == 30) {
				// The offset shrinks by 1 per frame, so image 0 comes down from above and image 1
				// comes up from below until both rest at their final y.
				proc[2]--;
				if (proc[2] < 0) {
					proc[2] = 0;
				}
				setFlg(0, 83, 55 - proc[2]);
				setFlg(1, 12, 55+proc[2]);
				
				// Both the INTRO_TIME stamp and a finished slide are required before the menu
				// opens, and proc[2] = 10 makes step 40 skip its own setup.
				if ((SLFunc.GetSysTime() - waitcount >= (long)INTRO_TIME) 
					&& (proc[2] == 0)) {
					proc[1] = 40;
					openwin.initflg = false;
					openwin.set();
					openwin.mpRect.hide();
					openwin.sync();
					proc[2] = 10;
					APP.mpMask().InitFlag(false);
				}
			}
			else if (proc[1] == 40) {	//タイトルロゴと帯表示
				effect(1);
				// Stage 0 sets up the menu window; stage 10 polls it each frame. A result of 0
				// ends the title and a result of 2 restarts the whole sequence through init().
				if (proc[2] == 0) {
					openwin.initflg = false;
					openwin.set();
					if (openwin.mpRect != null) openwin.mpRect.hide();
					openwin.sync();
					proc[2] = 10;
					app.mpMask.InitFlag(false);
				} 
				else if (proc[2] == 10) {
					int ret = openwin.sync();
					if (ret == 0) {
						proc[0] = 999;
					} else if (ret == 2) {
						init();
					}
				}
				
				// When music channel 0 stops playing, the screen fades out and step 50 returns to
				// the credits.
				if(APP.sound().data[0].ctrl != null){
					if(!APP.sound().data[0].ctrl.isPlay()){
						proc[1] = 50;
						APP.mpMask().setFade(1000, 0, true);
					}
				}
			}
			else if (proc[1] == 50){	//フェードアウト完了後、制作者名表示へ戻る
				// Once the fade ends, the credits restart with BGM 0 and the menu UI is removed;
				// until then the title images stay drawn.
				if(app.mpMask.mbMaskEnd){
					proc[0] = 10;
					proc[1] = 0;
					proc[2] = 0;
					APP.sound().stopBgm();
					APP.sound().setBgm(0);
					openwin.deleteUiAll();
					openwin.deleteBaseUi();
				}
				else{
					effect(1);
				}
			}
			
		}
		else if (proc[0] == 999) {
			// Final phase: images are freed every frame and app.proc = 2 passes control away.
			for (int i = 0 ; i < 3; i++) {
				if (img[i] != null) {
					SLFunc.ObjRelease(img[i]);
					img[i] = null;
				}
			}
			app.proc = 2;
			APP.mpMask().setFade(-300, 0, false);
		}
		
		// Runs every frame in every phase (except after a credit skip) so the fades and messages
		// keep updating.
		APP.mpMask().Control();
		message.sync(true);
		message.draw();
	}	
}
