/*
 * Gives every class static access to the single Dq2 instance and runs the per-frame scene loop.
 * OnTimer measures the frame time, updates sound, then dispatches on proc. When proc differs at
 * the end of a frame from its value at the start, stateChanged is set, so the next frame runs the
 * new scene's init before its sync. The other methods are one-line getters, setters and forwarders
 * onto the instance's fields and methods, so every caller shares that one instance's state.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLDialog;
import com.valvirio.android_googleplay.lib.SLFont;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLResData;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLView;

// static access to the Dq2 singleton; OnTimer is the per-frame scene dispatcher
public class APP {
	public static Dq2 getInstance() { return Dq2.getInstance(); }

	// one frame: proc 1 title, 2 field, 3 ending; a scene's init runs when proc changes to it
	public static void OnTimer(Dq2 app) {
		// synctime is the time since the previous call, in GetSysTime units; lasttime is advanced
		// right after so the next frame measures from here.
		long t = SLFunc.GetSysTime();
		app.synctime = t - app.lasttime;
		app.lasttime = t;
		app.sound.sync();
		// lastState keeps proc as it was before the scene runs, so a proc change made anywhere in
		// this frame, by this switch or through S_setProc, is caught at the bottom.
		app.lastState = app.proc;
		switch (app.proc) {
		// proc 0 is only a start state: it moves to the title without running a scene, and that
		// change makes the next frame call title.init.
		case 0:
			app.proc = 1;
			break;

		case 1:
			if (app.stateChanged)
				app.title.init();
			app.title.sync();
			break;

		case 2:
			// load runs once, on the first field frame and before main, because stateChanged is
			// true only on the frame after proc changed.
			if (app.stateChanged)
				app.load();
			app.main();
			// A requested reset tears the game down and returns to the title; the proc change then
			// makes the next frame call title.init again.
			if (app.resetflg) {
				app.resetGame();
				app.proc = 1;
			}
			break;

		case 3:
			if (app.stateChanged)
				app.ending.init();
			app.ending.sync();
			break;
		}
		// Computed last so it stays true for the whole following frame, which is also what initflg
		// reports during it. Example: the title sets proc to 2 during its sync, stateChanged
		// becomes true, the next frame runs load then main, and at its end the flag drops back to
		// false if proc is still 2.
		app.stateChanged = app.proc != app.lastState;
	}

	public static SLFont DefaultFont() { return getInstance().mpFont; }
	public static Dq2Variable v() { return getInstance().v; }
	public static int proc() { return getInstance().proc; }
	public static SLResData mpRes() { return getInstance().mpRes; }
	public static DataFile datafile() { return getInstance().datafile; }
	public static Event event() { return getInstance().event; }
	public static Sound sound() { return getInstance().sound; }
	public static Title title() { return getInstance().title; }
	public static Ending ending() { return getInstance().ending; }
	public static GameData gamedata() { return getInstance().gamedata; }
	public static PlayerData playerdata() { return getInstance().playerdata; }
	public static void mpFileDialog(SLDialog d) { getInstance().mpFileDialog = d; }
	public static SLDialog S_mpFileDialog() { return getInstance().mpFileDialog; }

	public static Battle battle() { return getInstance().battle; }
	public static boolean fadeflg() { return getInstance().fadeflg; }
	public static int flashcnt() { return getInstance().flashcnt; }
	public static boolean initflg() { return getInstance().stateChanged; }	// the scene is not initialised yet
	public static boolean[] mbPuppetEnable() { return getInstance().mbPuppetEnable; }
	public static boolean mbTouch() { return getInstance().mbTouch; }
	public static CKeyView mpCKeyView() { return getInstance().mpCKeyView; }
	public static Player mpChara() { return getInstance().mpChara; }
	public static Command mpCommand() { return getInstance().mpCommand; }
	public static GameData mpData() { return getInstance().mpData; }
	public static Map mpMap() { return getInstance().mpMap; }
	public static Mask mpMask() { return getInstance().mpMask; }
	public static Message mpMessage() { return getInstance().mpMessage; }
	public static PlayerData mpPlayerData() { return getInstance().mpPlayerData; }
	public static Puppet[] mpPuppet() { return getInstance().mpPuppet; }
	public static SLTouchPanel mpTouchPanel() { return getInstance().mpTouchPanel; }
	public static CUIView mpUIView() { return getInstance().mpUIView; }
	public static CCtrlView mpUiChange() { return getInstance().mpUiChange; }
	public static boolean puppet_lock() { return getInstance().puppet_lock; }
	public static Shop shopwin() { return getInstance().shopwin; }

	public static void S_CheckMapChange() { getInstance().checkMapChange(); }
	public static void S_DeletePuppet() { getInstance().DeletePuppet(); }
	public static void S_InitPuppet() { getInstance().InitPuppet(); }
	public static void S_charaDirSetting(int dir) { getInstance().charaDirSetting(dir); }
	public static boolean S_checkSamaCommand() { return getInstance().checkSamaCommand(); }
	public static SLTouchPanel S_getTouchPanel() { return getInstance().getTouchPanel(); }
	public static void S_initView() { getInstance().initView(); }
	public static void S_initTextData() { getInstance().initTextData(); }
	public static void S_load() { getInstance().load(); }
	public static void S_registView(int priority, SLView view) { getInstance().registView(priority, view); }
	public static void S_removeView(SLView view) { getInstance().removeView(view); }
	public static void S_setMapBgm() { getInstance().setMapBgm(); }
	/**
	 * The second argument passed to setMapBgm is always false here.
	 */
	public static void S_setMapBgm(boolean force) { getInstance().setMapBgm(force, false); }
	public static void S_showFinishDialog() { getInstance().showFinishDialog(); }
	public static void S_setDisp(boolean f) { getInstance().disp = f; }
	public static void S_setFadeFlg(boolean f) { getInstance().fadeflg = f; }
	public static void S_setFlashCnt(int n) { getInstance().flashcnt = n; }
	public static void S_setFramecount(float n) { getInstance().framecount = n; }
	public static void S_setLabelDisp(boolean f) { getInstance().labeldisp = f; }
	public static void S_setLinkid(int n) { getInstance().linkid = n; }
	public static void S_setProc(int n) { getInstance().proc = n; }
	public static void S_setPuppetLock(boolean f) { getInstance().puppet_lock = f; }
	public static void S_setRedrawFlg(boolean f) { getInstance().redrawflg = f; }
	public static void S_setReset(boolean f) { getInstance().resetflg = f; }
	public static void S_setdebug_monster(int n) { getInstance().debug_monster = n; }
}
