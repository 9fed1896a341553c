/*
 * Keeps a stack of 4x4 float matrices built with android.opengl.Matrix. The last entry is the
 * current matrix, and every transform changes it in place. pushMatrix copies the top so later
 * changes can be undone by popMatrix.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.Matrix;

import java.util.ArrayList;

public class SLMatrix extends SLObject
{
	//計算情報管理
	protected ArrayList<float[]>	mList = new ArrayList<float[]>();
	protected float[] mNowMtx = null;	//現在の4x4マトリックス


	private void init()
	{
		// Starts over with a single identity matrix as the base of the stack.
		mList.clear();
		mNowMtx = new float[16];
		mList.add(mNowMtx);
		Matrix.setIdentityM(mNowMtx, 0);
		identity();
	}


	public SLMatrix()
	{
		init();
	}


	public final void frustum(float left, float right, float bottom, float top, float zNear, float zFar)
	{
		Matrix.frustumM(mNowMtx, 0, left, right, bottom, top, zNear, zFar);
	}


	/**
	 * Returns the live current array, not a copy, so later transforms change what callers hold.
	 */
	public float[] get(){return mNowMtx;}


	public final void identity()
	{
		Matrix.setIdentityM(mNowMtx, 0);
	}


	public final void invert()
	{
		Matrix.invertM(mNowMtx, 0, mNowMtx, 0);
	}


	public final void ortho(float left,float right,float bottom,float top,float near,float far)
	{
		Matrix.orthoM(mNowMtx,0,left,right,bottom,top,near,far);
	}

	public void popMatrix()
	{
		// The base entry is never removed, so extra pops leave the stack unchanged.
		if(mList.size() > 1)
		{
			mList.remove(mList.size() - 1);
			mNowMtx = mList.get(mList.size() - 1);
		}
	}

	public void pushMatrix()
	{
		float[] mtx = new float[16];
		System.arraycopy(mNowMtx,0,mtx,0,16);
		mNowMtx = mtx;
		mList.add(mNowMtx);
	}


	public final void rotate(float rad,float x,float y,float z)
	{
		Matrix.rotateM(mNowMtx, 0, rad, x, y, z);

	}


	public final void scale(float x,float y,float z)
	{
		Matrix.scaleM(mNowMtx, 0, x, y, z);
	}


	public final void translate(float x,float y,float z)
	{
		Matrix.translateM(mNowMtx, 0, x, y, z);
	}


}
