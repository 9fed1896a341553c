/*
 * Checks that SLDialog's yes/no dialog, built through the activity set as SLFunc's context,
 * records which button was pressed.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SLDialogTest
{
	private SLDialog answer(int button)
	{
		// Each call builds a fresh activity, so every answer comes from a new dialog.
		SLFunc.SetContext(Robolectric.buildActivity(SLActivity.class).setup().get());
		SLDialog dlg = new SLDialog();
		dlg.createYesNo("Save", "Save your adventure?", "Yes", "No");
		// The dialog is posted to the UI thread; the main looper runs before isUsed is checked and
		// the latest AlertDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dlg.isUsed());
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Running the looper again lets the click listener finish before the caller reads the
		// answer.
		shadowOf(Looper.getMainLooper()).idle();
		return dlg;
	}

	@Test
	public void recordsYesOrNoFromTheDialogPostedOnTheUiThread()
	{
		SLDialog yes = answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(yes.isYes());
		assertFalse(yes.isNo());

		SLDialog no = answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(no.isNo());
		assertFalse(no.isYes());
	}
}
