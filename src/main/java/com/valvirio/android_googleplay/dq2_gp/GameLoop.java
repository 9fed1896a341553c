/*
 * Runs one game frame per ctrl() call while holding the game object's lock. Each frame does input
 * and control-view updates, game logic, three 3D layers, a 2D overlay at base priority 3, the
 * canvas draw, rendering and frame timing. init() hands the Dq2 singleton its collaborators before
 * starting it. suspend() sets suspendflg so ctrl() skips frames, and resume() clears the flag.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.app.Activity;
import android.content.Context;

import com.valvirio.android_googleplay.lib.SLDraw;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLGameView;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLSound;
import com.valvirio.android_googleplay.lib.SLSystem;
import com.valvirio.android_googleplay.lib.SLView;

class GameLoop extends SLGameView {
	private GameMain	mpGame;

	private SLView		mpView2D;

	public boolean    suspendflg=false;
	public GameLoop(Context context,boolean bUseZBuffer) {

		super(context,bUseZBuffer);

		setFocusable(true);
		requestFocus();
	}



	public void ctrl() {
		// This is checked before synchronizing, because synchronizing on null throws. It is
		// checked again inside the block because releaseApp() sets mpGame to null.
		if( mpGame == null ) return;
		synchronized (mpGame) {
			
			if( mpGame == null|| suspendflg)return ;

			long l=SLFunc.GetSysTime();

			mTouchPanel.update();
			mpGame.updateCtrlViewTouchState();

			mpGame.updateCtrlViewAnim();
			SLSound.updateState();

			mpGame.calc();

			SLRender3D.RenderBegin();
			// Layers 0 to 2 each get their own base priority, and the per-draw priority is reset
			// to 0 before each draw3D call.
			for( int i = 0;i < 3;++i ){
				SLRender3D.SetBasePriority( i);
				SLRender3D.SetPriority( 0);
				mpGame.draw3D(i);
			} 

			SLRender3D.InitTransform();
			SLRender3D.InitPriority();
			SLRender3D.InitParam();
			SLRender3D.SetColor(255, 255, 255, 255);
			
			SLRender3D.SetBasePriority( 3);
			mpGame.updateCtrlViewCalc();
		
			SLRender3D.InitTransform();
			SLRender3D.SetBasePriority( 3);

			SLRender3D.SetDepthTest( false);
			SLRender3D.SetAlphaTest( false);

			SLRender3D.SetColor(255, 255, 255, 255);
			mpView2D.renderAll();

			SLRender3D.SetColor(255,255,255,255);
			mpGame.draw(mCanvas);

			if(APP.v().DEBUG_COMMAND[3] != 0 ){

				final float f = mFps.getAverage();
				SLDraw.SetColor( 255, 255, 255 );
				SLDraw.DrawText( mCanvas, "" + f, 0.0f, 0.0f );

			}

			SLRender3D.InitTransform();

			SLRender3D.RenderEnd();

			SLRender3D.Render();

			
			// This is the frame's cost in GetSysTime units, fed to mFps; mFps supplies the average
			// printed when DEBUG_COMMAND[3] is non-zero.
			int zet = (int) ( SLFunc.GetSysTime() - l );

			mFps.setTime(zet);

			if (SLSystem.isEndApp()) {

				Activity a = (Activity) SLFunc.GetContext();

				releaseApp();
				a.finish();
			}

		}
	}

	public void downBackKey() {

		if (mTouchPanel != null)
			mTouchPanel.setKeyPush(1);

	}

	public void init() {

		mpView2D = new SLView();
		super.init();
		// The touch panel, size, control view and FPS object must all be set before mpGame.init()
		// runs.
		mpGame = Dq2.getInstance();
		mpGame.setTouchPanel(mTouchPanel);
		mTouchPanel.setUpdateRatio(mFps.getFrameRatio());
		mpGame.setSize(mWidth, mHeight);
		mpGame.initCtrlView(mpView2D);

		mpGame.setFpsObj(mFps);
		mpGame.init();
	}

	synchronized public void releaseApp() {  

		if (!mReleaseApp) {
			Activity a = (Activity) SLFunc.GetContext();

			release();
			mpGame.release();



			mpGame = null;
			LibRelease();

			mReleaseApp = true;
		}
	}



	public void suspend(){

		if( !isSetup() ) return;
		suspendflg=true;
      
		SLSound.Suspend();   

		// フィールドなら中断セーブ
		if( APP.proc() == 2 && !APP.battle().flg ){
			int no = APP.datafile().fileno;
			// 一歩の途中なら行き先のマスを書く
			Player c = APP.mpChara();
			int x = c.miMapPosX, y = c.miMapPosY;
			if( APP.mpMap().mbMove ){
				// For example, a booking position of 40 gives 40 * 16 / 20 = 32 in integer
				// division.
				c.miMapPosX = c.mfBookingPosX * 16 / 20;
				c.miMapPosY = c.mfBookingPosY * 16 / 20;
			}
			// The save is written to slot 3. The previous slot number and the player's real
			// position are then restored, so the running game is left unchanged.
			APP.datafile().fileno = 3;
			APP.datafile().save();
			APP.datafile().fileno = no;
			c.miMapPosX = x;
			c.miMapPosY = y;
		}
		
	
	}

	public void resume(){

		if( !isSetup() ) return;
		suspendflg=false;

		SLSound.Resume();    
		mTouchPanel.resume();
		mpGame.resume();

	}

};
