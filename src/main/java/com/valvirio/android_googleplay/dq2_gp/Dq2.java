/*
 * Keeps the single game object that the scenes share and builds its parts. getInstance creates it
 * on first use, setSize sizes the shared variables from the screen height, and init then builds
 * the font, the packed resource file, the UI and control images, sound, save data, events, title
 * and ending in a fixed order. resetGame releases those parts and builds them again, and release
 * also drops the singleton.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLDialog;
import com.valvirio.android_googleplay.lib.SLFont;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLResData;

// the game singleton: creates the scenes and holds what they share; APP.OnTimer runs its frames
public class Dq2 extends GameMain {
	protected static Dq2 instance;
	public boolean stateChanged;
	public int proc;			// 1 title, 2 field, 3 ending
	public int lastState;
	public long synctime;		// ms elapsed this frame
	public long lasttime;
	public SLDialog mpFileDialog;
	public SLFont mpFont;
	public SLResData mpRes;
	public boolean resetflg;	// back to the title (APP.S_setReset)
	public Dq2Variable v = new Dq2Variable();
	public GameData gamedata;
	public PlayerData playerdata;
	public DataFile datafile;
	public Event event;
	public Sound sound;
	public Title title;
	public Ending ending;

	private static final String[] UI_IMAGE = { "ui_frame.png", "ui_page.png", "ui_button.png", "ui_frame2.png" };
	private static final String[] CTRL_IMAGE = { "ui_equip.png", "ui_arrow.png", "ui_status.png", "ui_cursor.png" };

	/**
	 * Created lazily; once release sets instance back to null, the next call builds a fresh game.
	 */
	public static Dq2 getInstance() {
		if (instance == null)
			instance = new Dq2();
		return instance;
	}

	// the height is known here (GameLoop.init), before anything reads APP.v()
	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);
		v.valiableInit(h);
	}

	@Override
	public void init() {
		super.init();
		initGame();
	}

	public boolean initGame() {
		proc = 0;
		stateChanged = true;
		resetflg = false;
		mpFont = new SLFont();
		mpRes = SLResData.CreateObject("retro2_res.dat", 358840390);
		// Slot i of both views gets the image stored under the i-th name of UI_IMAGE and
		// CTRL_IMAGE, so both name tables must hold four entries.
		for (int i = 0; i < 4; i++) {
			CUIView.SetImage(i, SLImage.CreateImage(mpRes.getData(UI_IMAGE[i]), 4));
			CCtrlView.SetImage(i, SLImage.CreateImage(mpRes.getData(CTRL_IMAGE[i]), 4));
		}
		sound = new Sound();
		datafile = new DataFile(this);
		event = new Event();
		// The event object gets the game before gameInit runs, and the save file is only
		// initialised and checked after gameInit.
		event.setGame(this);
		gameInit(this);
		datafile.init();
		datafile.check();
		title = new Title(this);
		ending = new Ending();
		return true;
	}

	public void resetGame() {
		releaseGame();
		initGame();
	}

	void releaseGame() {
		sound.stopAll();
		super.release();
		ObjRelease(title);
		title = null;
		ObjRelease(ending);
		ending = null;
		ObjRelease(event);
		event = null;
		ObjRelease(mpRes);
		mpRes = null;
	}

	@Override
	public void release() {
		releaseGame();
		instance = null;
	}
}
