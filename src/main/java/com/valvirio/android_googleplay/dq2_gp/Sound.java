package com.valvirio.android_googleplay.dq2_gp;

import java.util.Arrays;

import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLSound;

// BGM and sound-effect manager over SLSound (which drives no device). data[0] is the BGM, data[3] the sound effect.
public class Sound {
	public static int[] trackVolume = { 100, 100 };		// [0] BGM, [1] SE: 0-100
	public static int[] soundVolume = new int[78];		// per sound number: 0-100
	static {
		Arrays.fill(soundVolume, 100);
	}

	// BGMs that play once: {no, frames at 30 fps}; the others loop. BGM 0 is silence.
	private static final int[][] ONCE_BGM = { { 1, 900 }, { 21, 150 }, { 25, 150 }, { 27, 120 }, { 32, 120 } };
	private static final int SE_FRAMES = 15;
	private static final int CH_HOLD = 6;				// channel of a BGM kept while another plays

	public class SoundCtrl extends SLObject {
		public int ch;									// SLSound channel, -1 stopped

		SoundCtrl(int ch) {
			this.ch = ch;
		}

		public boolean isPlay() {
			return ch >= 0 && SLSound.IsPlay(ch);
		}

		public void stop() {
			if (ch >= 0)
				SLSound.StopSound(ch);
			ch = -1;
		}

		public void setVolume(float volume) {
			if (ch >= 0)
				SLSound.SetVolume(ch, volume);
		}
	}

	public class SoundSlot {
		public int no;
		public int playflg;
		public SoundCtrl ctrl;

		// vol 0-100, track 0 BGM 1 SE
		public void volume(int vol, int track) {
			if (ctrl != null)
				ctrl.setVolume(level(no, vol, track));
		}
	}

	public int bgmno;
	public SoundSlot[] data = new SoundSlot[4];
	public int soundIndex = 0;
	public int[] soundRestartId = new int[1];
	public SoundCtrl[] soundSwapCtrl = new SoundCtrl[1];

	public Sound() {
		for (int i = 0; i < data.length; i++)
			data[i] = new SoundSlot();
	}

	private static float level(int no, int vol, int track) {
		return vol * trackVolume[track] * soundVolume[no] / 1000000.0f;
	}

	private static int frames(int no) {
		for (int[] b : ONCE_BGM)
			if (b[0] == no)
				return b[1];
		return -1;
	}

	// each frame: a slot whose sound has ended is idle
	public void sync() {
		for (SoundSlot s : data)
			if (s.ctrl != null && !s.ctrl.isPlay())
				s.playflg = 0;
	}

	public void setBgm(int no) {
		SoundSlot s = data[0];
		if (s.ctrl != null) {
			if (s.ctrl == soundSwapCtrl[0]) {
				SLSound.Move(0, CH_HOLD);
				SLSound.Pause(CH_HOLD, true);
				s.ctrl.ch = CH_HOLD;
			} else {
				s.ctrl.stop();
			}
		}
		bgmno = no;
		s.no = no;
		s.ctrl = null;
		s.playflg = 0;
		if (no == 0)
			return;
		s.ctrl = new SoundCtrl(0);
		s.playflg = 1;
		SLSound.Play(0, no, frames(no), level(no, APP.mpData().sound_volume * 25, 0));
	}

	public void PlayBattleBgm(int no) {
		setBgm(no);
	}

	// resume the kept BGM if it is no, else play no
	public void PlayMapBgm(int no) {
		SoundCtrl c = soundSwapCtrl[soundIndex];
		soundSwapCtrl[soundIndex] = null;
		if (c != null && c != data[0].ctrl && c.ch == CH_HOLD && soundRestartId[soundIndex] == no) {
			stopBgm();
			SLSound.Move(CH_HOLD, 0);
			SLSound.Pause(0, false);
			c.ch = 0;
			data[0].ctrl = c;
			data[0].no = bgmno = no;
			data[0].playflg = 1;
			return;
		}
		if (c != null && c != data[0].ctrl)
			c.stop();
		setBgm(no);
	}

	// keep the BGM playing now; the next setBgm pauses it instead of stopping it
	public void setSwap(int i) {
		soundSwapCtrl[i] = data[0].ctrl;
		soundRestartId[i] = bgmno;
	}

	public int check(int no) {
		return (checkBgm() && bgmno == no) ? 0 : -1;
	}

	public boolean checkBgm() {
		return data[0].ctrl != null && data[0].ctrl.isPlay();
	}

	public void setSe(int no, int ch) {
		SoundSlot s = data[3];
		s.no = no;
		s.ctrl = new SoundCtrl(ch);
		s.playflg = 1;
		SLSound.Play(ch, no, SE_FRAMES, level(no, APP.mpData().se_volume * 25, 1));
	}

	public void stopBgm() {
		if (data[0].ctrl != null)
			data[0].ctrl.stop();
		data[0].ctrl = null;
		data[0].playflg = 0;
	}

	public void stopSe() {
		for (int ch = 1; ch < CH_HOLD; ch++)
			SLSound.StopSound(ch);
		data[3].ctrl = null;
		data[3].playflg = 0;
	}

	public void stopAll() {
		stopBgm();
		stopSe();
		if (soundSwapCtrl[0] != null)
			soundSwapCtrl[0].stop();
		soundSwapCtrl[0] = null;
	}
}
