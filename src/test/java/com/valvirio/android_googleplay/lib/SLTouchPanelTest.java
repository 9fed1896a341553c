package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SLTouchPanelTest
{
	private final SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());

	private void touch(int action, long holdMs) throws InterruptedException
	{
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, 40, 60, 0));
		Thread.sleep(holdMs);
		panel.update();
	}

	@Test
	public void aShortPressIsATapAndALongOneOnlyATouch() throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, 20);
		assertTrue(panel.isTouch() && panel.isTouchTrig());
		assertFalse(panel.isTap());
		assertEquals(60, panel.getNowPos().y, 0.001f);
		touch(MotionEvent.ACTION_UP, 0);
		assertTrue(panel.isTap());
		assertTrue(panel.isTouchRelease());

		touch(MotionEvent.ACTION_DOWN, SLTouchPanel.DEFAULT_TAP_TIME + 50);
		touch(MotionEvent.ACTION_UP, 0);
		assertTrue(panel.isTouchRelease());
		assertFalse(panel.isTap());
	}

	@Test
	public void theBackKeyIsReportedForOneUpdate()
	{
		panel.update();
		assertFalse(panel.pushBackKey());
		panel.setKeyPush(SLTouchPanel.KEY_BACK);
		panel.update();
		assertTrue(panel.pushBackKey());
		panel.update();
		assertFalse(panel.pushBackKey());
	}
}
