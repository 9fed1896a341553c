/*
 * Counts frames toward a limit at the frame ratio of an SLFps object; set or setSec sets the
 * length and direction and leaves the timer paused until start.
 */
package com.valvirio.android_googleplay.lib;

//カウンタ
//FPS連動も可
public class SLTimer extends SLFrameCtrl
{
	protected SLFps		mFpsObj;		//フレーム数の取得先

	////////////////////////////////////////////////////////////////
	//＜Public関数＞
	
	//コンストラクタ
	public SLTimer(SLFps fpsObj)
	{
		mFpsObj			= null;
		setFpsObj(fpsObj);		//masterを使って処理時間を進める
	}

	/** 割合になっている現在のフレーム数を取得 */
	public float getRatio() { return mFrame / mFrameMax; }

	/** セット */
	public SLTimer	set(float max, boolean revFlag)
	{
		setFrameMax(max);

		if(revFlag) {
			setSpeed( -1.0f );
		}
		else {
			setSpeed( 1.0f );
		}

		set();
		setPause(true);

		return this;
	}

	/** フレーム管理オブジェクトをセット */
	public void setFpsObj(SLFps fps) {
		mFpsObj = fps;
		setFrameRatio(mFpsObj.getFrameRatio());
		setPause(true);
	}

	/** セット(秒設定) */
	public SLTimer setSec(float sec, boolean revFlag)
	{
		// Seconds are converted at 60 frames each, so 2 seconds become 120 frames.
		return set(sec*60.0f, revFlag);
	}

	/** タイマースタート */
	public void start() {
		setPause(false);
	}

}
