package com.valvirio.android_googleplay.dq2_gp;

import android.os.Bundle;
import android.view.KeyEvent;

import com.valvirio.android_googleplay.lib.SLActivity;

// the launcher activity: shows the game view and passes the app's life cycle and the back key to it
public class Game extends SLActivity {
	private GameLoop loop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loop = new GameLoop(this, false);
		setContentView(loop.GetViewList());
	}

	@Override
	protected void onPause() {
		super.onPause();
		loop.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loop.resume();
	}

	@Override
	protected void onDestroy() {
		loop.releaseApp();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loop.downBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
