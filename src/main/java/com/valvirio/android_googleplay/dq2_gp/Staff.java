/*
 * Holds only the constant STAFF_MAX, fixed at 348.
 */
package com.valvirio.android_googleplay.dq2_gp;

public class Staff {
	public static final int STAFF_MAX = 348;
	
};
