/*
 * Base scene node whose event, dimming and text-size hooks do nothing and whose isDimmed reports
 * false; PagedWindow overrides them.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SceneNode;

class WidgetBase extends SceneNode {
    public WidgetBase() {
    }

    public void onEvent(int id) {
    }

    public void setDimmed(boolean dimmed) {
    }

    public boolean isDimmed() {
        return false;
    }

    public void setTextSize(float size) {
    }
}
