/*
 * Passes both arguments straight to Main_Function.format and returns its result.
 */
package com.valvirio.android_googleplay.dq2_gp;

public class R2AddFunc
{
	// 数値を桁数まで空白で右詰めにした文字列
	public static String format(int value, int digits)
	{
		return Main_Function.format(value, digits);
	}
}
