/*
 * Builds a GLSL program from vertex and fragment source and keeps a table of up to eight attribute
 * or uniform locations, stored by name and read back by index. The expected order is to construct
 * it (compile, attach, link), call setup, call setHandle for each name, then use useProgram and
 * getHandle while drawing. setup clears the table, so handles set before it are lost. All calls
 * need a current GL context on the calling thread.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.GLES20;

/**
	SLShader

	@note	GLSL プログラム(頂点 + フラグメント)と、番号で引く attribute / uniform の位置。
*/
public class SLShader extends SLObject
{
	private static final int HANDLE_MAX = 8;

	private int		mProgram;						///< プログラム
	private int[]	mShader = new int[2];			///< 頂点、フラグメント
	/**
	 * Indices run from 0 to 7; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private int[]	mHandle = new int[HANDLE_MAX];	///< 位置(未設定は -1)

	/** コンパイルしてリンク */
	public SLShader(String vertex, String fragment)
	{
		mShader[0] = compile(GLES20.GL_VERTEX_SHADER, vertex);
		mShader[1] = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, mShader[0]);
		GLES20.glAttachShader(mProgram, mShader[1]);
		GLES20.glLinkProgram(mProgram);
	}

	/** 番号 idx の位置 */
	public int getHandle(int idx) { return mHandle[idx]; }

	/** 名前で位置を引いて番号 idx に登録(a_ で始まれば attribute) */
	public void setHandle(int idx, String name)
	{
		// The prefix alone picks the query: "a_pos" is looked up as an attribute and "u_mvp" as a
		// uniform.
		if (name.startsWith("a_")) {
			mHandle[idx] = GLES20.glGetAttribLocation(mProgram, name);
		} else {
			mHandle[idx] = GLES20.glGetUniformLocation(mProgram, name);
		}
	}

	/** 仕上げ(リンク後のシェーダーを外し、位置表を空に) */
	public void setup()
	{
		// After linking, the program keeps working without its shader objects, so detaching and
		// deleting them here frees them early.
		for (int i = 0; i < mShader.length; i++) {
			GLES20.glDetachShader(mProgram, mShader[i]);
			GLES20.glDeleteShader(mShader[i]);
			mShader[i] = 0;
		}
		// -1 is GL's value for "no such location", so an unset slot reads the same as a name the
		// program lacks.
		for (int i = 0; i < HANDLE_MAX; i++) {
			mHandle[i] = -1;
		}
	}

	public void useProgram() { GLES20.glUseProgram(mProgram); }

	@Override
	public void release()
	{
		GLES20.glDeleteProgram(mProgram);
		mProgram = 0;
		super.release();
	}


	private static int compile(int type, String src)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, src);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
