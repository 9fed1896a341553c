package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLDialog;
import com.valvirio.android_googleplay.lib.SLSystem;

// the quit dialog: Yes ends the app (GameLoop.ctrl acts on it), No closes it and play goes on
public class FinishDialog extends SLDialog
{
	@Override
	public void setIndex( int index ) {
		// Any index other than RESULT_YES just closes the dialog.
		if( index == RESULT_YES ) SLSystem.EndApp();
		else release();
	}
}
