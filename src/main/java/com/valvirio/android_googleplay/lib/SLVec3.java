/*
 * Mutable 3D float vector whose copy constructor copies all three components.
 */
package com.valvirio.android_googleplay.lib;

/** 3Dベクトル */
public class SLVec3
{
	public float x;
	public float y;
	public float z;

	public SLVec3() {}
	public SLVec3(SLVec3 v) { set(v); }

	public void set(SLVec3 v) { x = v.x; y = v.y; z = v.z; }
	public void set(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
}
