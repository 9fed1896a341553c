package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLDialog;

public class FinishDialog extends SLDialog
{
}
