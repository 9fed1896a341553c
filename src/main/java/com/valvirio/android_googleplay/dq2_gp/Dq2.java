package com.valvirio.android_googleplay.dq2_gp;

import android.graphics.Paint;

import com.valvirio.android_googleplay.lib.EventDispatcher;
import com.valvirio.android_googleplay.lib.FontMetrics;
import com.valvirio.android_googleplay.lib.MessageDialog;
import com.valvirio.android_googleplay.lib.ResourceFile;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.TouchView;

public class BattleContext extends FieldScene {
	protected static BattleContext instance;
	public boolean stateChanged;
	public int state;
	public boolean sceneChanged;
	public int lastState;
	public int frameCount;
	public int pendingScene;
	public Timer timer = new Timer();
	public MessageDialog dataFile;
	public FontMetrics canvas;
	public TouchView context;
	public ResourceFile resourceFile;
	public int sceneFlagA;
	public int sceneFlagB;
	public int sceneFlagC;
	public boolean paused;
	public boolean quitRequested;
	public DataTables gameData;
	public PartyManager partyStatus;
	public SaveManager saveManager;
	public MapEventRunner mapScene;
	public Paint paint;
	public MenuScene menuScene;
	public TitleScene titleScene;
	public BattleScene battleScene;

	public BattleContext() {
		timer = new Timer();
	}

	public static BattleContext getInstance() {
		if (instance == null)
			instance = new BattleContext();
		return instance;
	}

	@Override
	public void onPause() {
		releaseResources();
		initGame();
		onCommandMenuClosed();
	}

	public boolean initGame() {
		float dt = getTimeScale();
		timer.setTimeScale(dt);
		sceneFlagA = 0;
		sceneFlagB = 0;
		titleScene = null;
		battleScene = null;
		gameData = null;
		partyStatus = null;
		saveManager = null;
		mapScene = null;
		menuScene = null;
		sceneChanged = false;
		paused = false;
		quitRequested = false;
		pendingScene = 0;
		canvas = null;
		randomSeed = SLFunc.getSeed();
		sceneFlagC = -1;
		loadResources();
		if (canvas == null) {
			paint = new Paint();
			paint.reset();
			paint.setAntiAlias(true);
			canvas = new FontMetrics(paint);
		}
		if (sceneFlagA != 0)
			return true;
		menuScene = new MenuScene();
		menuScene.init(this);
		if (sceneFlagA != 0)
			return true;
		if (sceneFlagA != 0)
			return true;
		saveManager = new SaveManager(this);
		if (sceneFlagA != 0)
			return true;
		mapScene = new MapEventRunner();
		mapScene.game = this;
		if (sceneFlagA != 0)
			return true;
		setup(this);
		menuScene.prepare();
		saveManager.reset();
		saveManager.ensureFile();
		if (sceneFlagA != 0)
			return true;
		titleScene = new TitleScene(this);
		if (sceneFlagA != 0)
			return true;
		battleScene = new BattleScene();
		if (sceneFlagA != 0)
			return true;
		Game2.getInput().setEnabled(false);
		Game2.getScreen().refresh();
		state = 0;
		stateChanged = true;
		return true;
	}

	public static void step(BattleContext battle) {
		if (battle.lifecycle.hasPendingEvent())
			EventDispatcher.dispatch();
		if (battle.menuScene != null)
			battle.menuScene.beginFrame();
		battle.lastState = battle.state;
		switch (battle.state) {
		case 0:
			battle.state = 1;
			break;

		case 1:
			if (battle.stateChanged)
				battle.titleScene.enter();
			battle.titleScene.update();
			break;

		case 2:
			if (battle.stateChanged)
				battle.updateFrame();
			battle.drawFrame();
			if (battle.quitRequested) {
				battle.quitRequested = false;
				battle.resetGame();
				battle.state = 1;
			}
			break;

		case 3:
			if (battle.stateChanged)
				battle.battleScene.enter();
			battle.battleScene.update();
			break;

		case 7:
			battle.state = 2;
			break;

		default:
			break;
		}
		if (battle.state != battle.lastState)
			battle.stateChanged = true;
		else
			battle.stateChanged = false;
		if (battle.menuScene != null)
			battle.menuScene.endFrame();
	}

	public int nextRandom() {
		randomSeed = randomSeed * 1812433253 + 7;
		return (short) (randomSeed >> 16 & 0xffff) + 32768;
	}

	public void resetGame() {
		menuScene.release();
		onCommandMenuClosed();
		backgroundPlane.clear();
		spritePlane.clear();
		windowPlane.clear();
		super.resetDisplay();
		overlayPlane.clear();
		if (titleScene != null) {
			SLFunc.release(titleScene);
			titleScene = null;
		}
		if (saveManager != null) {
			SLFunc.release(saveManager);
			saveManager = null;
		}
		if (menuScene != null) {
			menuScene.release();
			SLFunc.release(menuScene);
			menuScene = null;
		}
		releaseResources();
		initGame();
		onCommandMenuClosed();
	}

	@Override
	public void attach(TouchView view) {
		context = view;
		super.attach(view);
	}

	void loadResources() {
		resourceFile = ResourceFile.openByName("retro2_res.dat",
				358840390);
		if (resourceFile == null)
			resourceFile = null;
	}
}
