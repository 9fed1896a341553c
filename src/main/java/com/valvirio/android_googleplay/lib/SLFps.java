package com.valvirio.android_googleplay.lib;

/**
	SLFps

	@note	フレームレート制御。フレーム比率は 60fps を 1 とした値。
*/
public class SLFps
{
	private static final float BASE_FPS = 60.0f;	///< フレーム比率の基準

	private int		mFps;			///< 目標fps
	private long	mNext;			///< 次のフレーム時刻(ms)
	private long	mLast;			///< 前回 setTime の時刻(ms)
	private float	mAverage;		///< 平均フレーム間隔(ms)

	public SLFps(int fps)
	{
		mFps = fps;
		mAverage = 1000.0f / fps;
	}

	/** 次のフレーム時刻まで待つ */
	public void fpsWait()
	{
		long now = System.currentTimeMillis();
		if (mNext <= now) {
			mNext = now;
		} else {
			try { Thread.sleep(mNext - now); } catch (InterruptedException e) {}
		}
		mNext += 1000 / mFps;
	}

	/** 平均fps */
	public float getAverage() { return 1000.0f / mAverage; }

	/** 1フレームが 60fps 何フレーム分か */
	public float getFrameRatio() { return BASE_FPS / mFps; }

	/** フレーム終了の報告(ms はこのフレームの処理時間、平均はフレーム間隔で取る) */
	public void setTime(int ms)
	{
		long now = System.currentTimeMillis();
		if (mLast != 0) {
			mAverage = mAverage * 0.9f + Math.max(Math.max(now - mLast, ms), 1) * 0.1f;
		}
		mLast = now;
	}
}
