/*
 * Extends a text label with a child shadow label that copies its color and font size. The shadow
 * starts disabled and is switched on with setShadowVisible. Both labels get zero line height and a
 * character spacing derived from the font size.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.TextLabel;

class SizedLabel extends TextLabel {
    private TextLabel shadow = null;

    public SizedLabel() {
        initShadow();
    }

    public SizedLabel(String str, int color) {
        super(str, color);
        initShadow();
        setColor(color);
    }

    private void initShadow() {
        this.shadow = new TextLabel();
        addChild(this.shadow);
        setShadowVisible(false);
        setLineHeight(0.0f);
        this.shadow.setLineHeight(0.0f);
    }

    public TextLabel getShadow() {
        return this.shadow;
    }

    @Override
    public void setColor(int color) {
        // If this runs before initShadow has created the shadow, for example during the superclass
        // constructor, nothing changes, not even this label's own color. The two-argument
        // constructor therefore reapplies the color afterward.
        if (this.shadow != null) {
            super.setColor(color);
            this.shadow.setColor(color);
        }
    }

    /**
     * Unlike the one-argument form, this has no null check, so initShadow must have run first.
     */
    @Override
    public void setColor(int r, int g, int b) {
        super.setColor(r, g, b);
        this.shadow.setColor(r, g, b);
    }

    public void setShadowVisible(boolean visible) {
        this.shadow.setEnabled(visible);
    }

    @Override
    public void setFontSize(float sz) {
        super.setFontSize(sz);
        this.shadow.setFontSize(sz);
        // Spacing is the width of '0' minus the size, measured for each label with its own font
        // metrics; a size of 16 with a '0' 10 wide gives -6.
        float offset = SLFunc.measureWidth("0", getFontMetrics()) - sz;
        setCharSpacing(offset);
        float offset2 = SLFunc.measureWidth("0", this.shadow.getFontMetrics()) - sz;
        this.shadow.setCharSpacing(offset2);
    }
}
