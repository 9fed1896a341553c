package com.valvirio.android_googleplay.lib;

import android.app.Activity;

/** ライブラリのアクティビティ基底クラス */
public class SLActivity extends Activity
{
	/** UIスレッドで実行 */
	public void PostRunnable(Runnable r) { runOnUiThread(r); }
}
