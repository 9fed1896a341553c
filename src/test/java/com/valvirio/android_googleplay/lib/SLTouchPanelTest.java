/*
 * Drives SLTouchPanel with synthetic MotionEvents and checks what it reports after each update():
 * taps versus long presses, per-pointer hold and release when one of two fingers lifts, and a
 * back-key flag that lasts one update. Each helper feeds an event through onTouchEvent and then
 * calls update, so the assertions read the panel after that event has been processed.
 */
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
	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh panel.
	 */
	private final SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());

	private void touch(int action, long holdMs) throws InterruptedException
	{
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, 40, 60, 0));
		// The sleep sits between the event and update, so holdMs of real time passes while the
		// pointer stays in that state; the tap test depends on this.
		Thread.sleep(holdMs);
		panel.update();
	}

	@Test
	public void aShortPressIsATapAndALongOneOnlyATouch() throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, 20);
		// The first update after a press reports both the held state and its trigger.
		assertTrue(panel.isTouch() && panel.isTouchTrig());
		assertFalse(panel.isTap());
		assertEquals(60, panel.getNowPos().y, 0.001f);
		touch(MotionEvent.ACTION_UP, 0);
		assertTrue(panel.isTap());
		assertTrue(panel.isTouchRelease());

		// Holding 50 ms past DEFAULT_TAP_TIME puts the press outside the tap window, so the
		// release that follows is not a tap.
		touch(MotionEvent.ACTION_DOWN, SLTouchPanel.DEFAULT_TAP_TIME + 50);
		touch(MotionEvent.ACTION_UP, 0);
		assertTrue(panel.isTouchRelease());
		assertFalse(panel.isTap());
	}

	// pointers 0..n-1 at (40, 60 + 100*id)
	private void fingers(int action, int n)
	{
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = 40;
			pc[i].y = 60 + 100 * i;
		}
		// The arguments after the coords are meta state, buttons, x and y precision, device, edge
		// flags, source and flags, all left neutral.
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		panel.update();
	}

	@Test
	public void liftingTheSecondFingerKeepsTheFirstDown()
	{
		fingers(MotionEvent.ACTION_DOWN, 1);
		// Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, so the action names the
		// second finger as the one going down.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
		assertTrue(panel.isTouch(0) && panel.isTouch(1));
		// As Android does for a pointer-up, the event still lists both pointers; the lifted one is
		// pointer 1.
		fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
		assertTrue(panel.isTouchRelease(1));
		assertTrue(panel.isTouch(0));
		assertFalse(panel.isTouchRelease(0));
		fingers(MotionEvent.ACTION_UP, 1);
		assertTrue(panel.isTouchRelease(0));
	}

	@Test
	public void theBackKeyIsReportedForOneUpdate()
	{
		panel.update();
		assertFalse(panel.pushBackKey());
		// The press shows after the next update and is gone after the one following.
		panel.setKeyPush(SLTouchPanel.KEY_BACK);
		panel.update();
		assertTrue(panel.pushBackKey());
		panel.update();
		assertFalse(panel.pushBackKey());
	}
}
