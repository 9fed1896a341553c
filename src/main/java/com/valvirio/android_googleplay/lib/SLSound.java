package com.valvirio.android_googleplay.lib;

/**
 * Stand-in for the device audio: NO audio device is driven. It keeps, per channel, what plays, whether it loops,
 * pause, suspend and volume, and the frames left, so the game sees its sounds start and end.
 * Channel 0 is the BGM.
 */
public class SLSound {
	public static final int CHANNEL_MAX = 8;

	private static int[]		mNo = new int[CHANNEL_MAX];			// sound number, -1 idle
	private static int[]		mLeft = new int[CHANNEL_MAX];		// frames left, -1 loops
	private static boolean[]	mPause = new boolean[CHANNEL_MAX];
	private static float[]		mVolume = new float[CHANNEL_MAX];
	private static boolean		mSuspend;

	public static void Initialize() {
		mSuspend = false;
		for (int ch = 0; ch < CHANNEL_MAX; ch++)
			StopSound(ch);
	}

	public static void Finalize() {
		Initialize();
	}

	// play sound no on ch for frames (-1 loops)
	public static void Play(int ch, int no, int frames, float volume) {
		mNo[ch] = no;
		mLeft[ch] = frames;
		mPause[ch] = false;
		mVolume[ch] = volume;
	}

	public static boolean IsPlay(int ch) {
		return mNo[ch] >= 0;
	}

	public static void SetVolume(int ch, float volume) {
		mVolume[ch] = volume;
	}

	public static void Pause(int ch, boolean flag) {
		mPause[ch] = flag;
	}

	// move what plays on from to to (from becomes idle)
	public static void Move(int from, int to) {
		Play(to, mNo[from], mLeft[from], mVolume[from]);
		mPause[to] = mPause[from];
		StopSound(from);
	}

	public static void StopBGM() {
		StopSound(0);
	}

	public static void StopSound(int ch) {
		mNo[ch] = -1;
		mLeft[ch] = 0;
		mPause[ch] = false;
	}

	public static void Suspend() {
		mSuspend = true;
	}

	public static void Resume() {
		mSuspend = false;
	}

	// one frame: sounds that play once end when their time is up
	public static void updateState() {
		if (mSuspend)
			return;
		for (int ch = 0; ch < CHANNEL_MAX; ch++) {
			if (mNo[ch] >= 0 && !mPause[ch] && mLeft[ch] > 0 && --mLeft[ch] == 0)
				StopSound(ch);
		}
	}
}
