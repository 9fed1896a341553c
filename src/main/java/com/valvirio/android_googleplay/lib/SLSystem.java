/*
 * Static end-request flag: EndApp sets it, and it stays set until Initialize clears it again.
 */
package com.valvirio.android_googleplay.lib;

/** システム状態(終了要求) */
public class SLSystem
{
	private static boolean gEndApp;

	/** アプリ終了を要求(GameLoop が毎フレーム見る) */
	public static void EndApp() { gEndApp = true; }
	public static void Initialize() { gEndApp = false; }
	public static boolean isEndApp() { return gEndApp; }
}
