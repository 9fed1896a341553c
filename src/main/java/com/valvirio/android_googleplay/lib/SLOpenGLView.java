package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView that is its own renderer. Each frame calls the game controller's calc, while
 * surface-change events log the size and which compressed texture formats the GL extension string
 * lists. mUsed turns true when the surface is created and is cleared, together with the
 * controller, in finalize.
 */
class SLOpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private boolean mUsed = false;

	//Gameインスタンス
	private SLIGameViewCtrl mGame = null;
	
	
	public SLOpenGLView(Context context,SLIGameViewCtrl game)
	{
		super(context);

		mGame = game;
	}

	
	@Override
	synchronized public void finalize()
	{
		mUsed = false;

		mGame = null;
	}


	public boolean isUsed(){return mUsed;}


	@Override
	public void onDrawFrame(GL10 gl)
	{
		// The controller is null after finalize, so frames then do nothing.
		if(mGame != null)
		{
			mGame.calc();
		}
	}

	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	
	@Override
	public void onSurfaceChanged(GL10 gl,int width,int height)
	{
		Log.d("", "onSurfaceChanged " + width + "/" + height);

		// Each format is detected by searching the extension string; the results are only logged,
		// not kept.
		String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		Log.d("TAG", "Extensions: " + extensions);
		boolean supportPVR = extensions.contains("GL_IMG_texture_compression_pvrtc");
		Log.d("ﾃｸｽﾁｬ形式", "PVRTC: " + (supportPVR ? "OK" : "NO"));
		boolean supportATITC = extensions.contains("GL_AMD_compressed_ATC_texture");
		Log.d("ﾃｸｽﾁｬ形式", "ATITC: " + (supportATITC ? "OK" : "NO"));
		boolean supportETC1 = extensions.contains("GL_OES_compressed_ETC1_RGB8_texture");
		Log.d("ﾃｸｽﾁｬ形式", "ETC1: " + (supportETC1 ? "OK" : "NO"));
	}

	
	@Override
	public void onSurfaceCreated(GL10 gl,EGLConfig config)
	{
		mUsed = true;
	}
}
