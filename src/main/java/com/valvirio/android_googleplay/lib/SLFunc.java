/*
 * Holds the library's process-wide static state: the Android Context, two DPI factors, the shared
 * SLFps, one Random and one Paint reused for text measurement. It also offers small helpers for
 * time, random numbers, raw resources and strings. The resource helpers go through the stored
 * Context, so SetContext must run before GetResourceId or GetResourceName. Initialize resets both
 * DPI factors to 1 and replaces the Random, but it leaves the Context and the fps object as they
 * were.
 */
package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.graphics.Paint;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
	SLFunc

	@note	ライブラリ共通関数(コンテキスト、DPI、時刻、乱数、リソース名、文字列)。
*/
public class SLFunc
{
	private static Context	gContext;
	private static float	gDpiScale = 1.0f;
	private static float	gDpiRatio = 1.0f;
	private static SLFps	gFps;
	private static Random	gRand = new Random();
	/**
	 * Shared by every width call through measure(), so its settings are always those of the last
	 * font measured.
	 */
	private static Paint	gMeasure = new Paint();	///< 文字幅計測用

	/** ライブラリ初期化 */
	public static void Initialize()
	{
		gDpiScale = 1.0f;
		gDpiRatio = 1.0f;
		gRand = new Random();
	}

	public static Context GetContext() { return gContext; }
	public static void SetContext(Context context) { gContext = context; }

	public static float GetDpiRatio() { return gDpiRatio; }
	public static void SetDpiRatio(float ratio) { gDpiRatio = ratio; }
	public static float GetDpiScale() { return gDpiScale; }
	public static void SetDpiScale(float scale) { gDpiScale = scale; }

	public static SLFps GetFpsObj() { return gFps; }
	public static void SetFpsObj(SLFps fps) { gFps = fps; }

	/** 現在時刻(ms、System.currentTimeMillis と同じ時計) */
	public static long GetSysTime() { return System.currentTimeMillis(); }

	/** 0 ～ n-1 の乱数 */
	public static int GetRand(int n) { return gRand.nextInt(n); }

	/** min ～ max の乱数 */
	public static int GetRand(int min, int max) { return min + gRand.nextInt(max - min + 1); }

	/** raw リソースのID(拡張子は除く) */
	public static int GetResourceId(String name)
	{
		// Only the part from the last dot is stripped: "bgm.ogg" gives "bgm" and "a.b.ogg" gives
		// "a.b", while a name with no dot passes unchanged.
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		// Android's getIdentifier returns 0 when no raw resource has this name.
		return gContext.getResources().getIdentifier(name, "raw", gContext.getPackageName());
	}

	/** リソースIDの名前 */
	public static String GetResourceName(int id) { return gContext.getResources().getResourceEntryName(id); }

	/** バイト列(UTF-8)から文字列 */
	public static String CreateString(byte[] buf, int ofs, int len) { return new String(buf, ofs, len, StandardCharsets.UTF_8); }

	/** split 用に正規表現の特殊文字を無効化 */
	public static String GetEscapeString(String str) { return Pattern.quote(str); }

	/** 最初の書式指定(%d など)を str で置き換える */
	public static String getFormatString(String format, String str) { return format.replaceFirst("%[-0-9.]*[a-zA-Z]", Matcher.quoteReplacement(str)); }

	/** 全置換 */
	public static String StringGSub(String src, String from, String to) { return src.replace(from, to); }

	public static String ValueToStr(int value) { return String.valueOf(value); }

	/** 文字列の幅 */
	public static float TextWidth(String str, SLFont font) { return measure(font).measureText(str); }

	/** 一文字ずつ描いたときの幅(文字間オフセットは含まない) */
	public static float TextWidthEx(String str, SLFont font)
	{
		Paint p = measure(font);
		// Each character is measured alone, so spacing between neighbouring glyphs is left out and
		// the sum can differ from TextWidth for the same string.
		float w = 0;
		for (int i = 0; i < str.length(); i++) {
			w += p.measureText(str, i, i + 1);
		}
		return w;
	}

	/** 解放(SLObject 以外は何もしない) */
	public static void ObjRelease(Object obj)
	{
		// Any other object, including null, is ignored.
		if (obj instanceof SLObject) {
			((SLObject)obj).release();
		}
	}


	/** フォントの大きさを設定した計測用 Paint */
	private static Paint measure(SLFont font)
	{
		// Copies every attribute of the font's Paint first, then overrides the text size with
		// font.getSize().
		gMeasure.set(font.paint());
		gMeasure.setTextSize(font.getSize());
		return gMeasure;
	}
}
