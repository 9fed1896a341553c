/*
 * Supplies empty start, update and stop hooks that scene subclasses may override individually.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Scene;

// 各シーンのベース
public class GameSceneBase extends Scene
{
	@Override protected void onStart() {
	}

	@Override public void onUpdate()
	{
	}

	@Override public void onStop()
	{
	}
}
