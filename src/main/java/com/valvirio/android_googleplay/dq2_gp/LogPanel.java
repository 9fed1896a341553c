/*
 * Shows a scrollable log of text lines in a 320 by 436 panel that has a Close button and a drag
 * scrollbar. addLine wraps each message to a 240-unit text width and adds one 15-unit-high label
 * per wrapped line, up to 256 labels, onto a scroll layer inside a clipped 250 by 396 area. Each
 * frame, updateInput returns 1 when Close completes and otherwise maps the thumb position to
 * scrollTargetY; isFinishing then moves the scroll layer toward that target.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.ColorRect;
import com.valvirio.android_googleplay.lib.SceneNode;
import com.valvirio.android_googleplay.lib.TextLabel;
import com.valvirio.android_googleplay.lib.TouchView;
import com.valvirio.android_googleplay.lib.Vec2;

class LogPanel extends PagedWindow {
    private static final float rowGap = 50.0f;
    private static final float cellHeight = 44.0f;
    private static final float cellWidth = 44.0f;
    private static final float marginSmall = 40.0f;
    private static final float panelWidth = 250.0f;
    private static final float lineHeight = 30.0f;
    private static final float borderWidth = 2.0f;
    private static final float shadowSize = 2.0f;
    /**
     * Cap on labels: addLine drops text once lineCount reaches it, and stops partway through a
     * wrapped message if the cap is hit.
     */
    private final int maxLines = 256;
    private String[][] lineParts = new String[5][];
    private String[] lines = new String[12];
    private int[] lineOffsets = new int[12];
    /**
     * Labels added so far and the next free slot; it also sets the next label's y and the scroll
     * range.
     */
    private int lineCount;
    private TextLabel[] lineItems = new TextLabel[maxLines];
    private SceneNode panel;
    /**
     * Holds all line labels and is moved by isFinishing; the clipped panel hides whatever falls
     * outside it.
     */
    private SceneNode scrollLayer;
    private SceneNode contentLayer;
    private PagedWindow closeButton;
    private PagedWindow hitArea;
    private ColorRect scrollTrack;
    private ColorRect scrollThumbTrack;
    /**
     * Its visibility is the drag flag: it is shown on a press inside it and hidden on release.
     */
    private SceneNode scrollThumb;
    private TextLabel cursor;
    private int cursorIndent;
    private int pageIndex;
    private int pageCount;
    private float scrollTargetY;
    /**
     * Distance isFinishing moves the layer per call: the full track range while dragging and 5
     * otherwise.
     */
    private float stepWidth;
    private boolean touchEnabled;
    private int currentPage;
    private boolean dirty;

    public LogPanel() {
        for (int i = 0; i < this.lineParts.length; i++) {
            this.lineParts[i] = new String[1];
        }
        buildLayout();
    }

    /**
     * Creates all children once. lineItems slots start null, which addLine treats as free.
     */
    private void buildLayout() {
        this.touchEnabled = false;
        setVisible(false);
        this.cursorIndent = 0;
        this.currentPage = 0;
        this.dirty = false;
        this.panel = new SceneNode(12.0f, 12.0f, panelWidth, 396.0f);
        this.panel.setClipEnabled(true);
        this.panel.setVisible(true);
        this.panel.setTouchable(true);
        this.scrollLayer = new SceneNode();
        this.scrollLayer.hide();
        this.scrollLayer.setVisible(true);
        this.scrollLayer.setSize(this.panel.getSize().x, 1024.0f);
        this.panel.addChild(this.scrollLayer);
        this.contentLayer = new SceneNode();
        setPosition(0.0f, 0.0f);
        setSize(320.0f, 436.0f);
        this.contentLayer.setPosition(this.panel.getPosition());
        addChild(this.panel);
        this.panel.addChild(this.contentLayer);
        this.closeButton = new PagedWindow();
        this.closeButton.setSpriteMode(0);
        this.closeButton.setSize(120.0f, 36.0f);
        this.closeButton.setPosition(100.0f, WidgetBase.headerHeight + 4.0f);
        this.closeButton.setTitle("Close");
        this.closeButton.setEnabled(false);
        this.closeButton.addOverlay(0);
        this.closeButton.setMode(1);
        addChild(this.closeButton);
        for (int i = 0; i < 12; i++) {
            this.lines[i] = new String("");
        }
        this.hitArea = new PagedWindow();
        this.hitArea.setSize(100.0f, 100.0f);
        this.hitArea.setVisible(false);
        this.cursor = new TextLabel();
        this.scrollLayer.addChild(this.cursor);
        // The scrollbar sits 25 in from the right edge and is as tall as the text area (396); with
        // the 100-tall thumb, the free travel is 296.
        this.scrollTrack = new ColorRect(WidgetBase.screenWidth - 25.0f, this.panel.getPosition().y, 15.0f, this.panel.getSize().y, Color.rgb(255, 255, 255));
        this.scrollTrack.setAnchor(1);
        Vec2 trackSize = this.scrollTrack.getSize();
        ColorRect trackInner = new ColorRect(0.0f, 2.0f, trackSize.x - 4.0f, trackSize.y - 4.0f, Color.rgb(0, 0, 0));
        trackInner.setAnchor(1);
        this.scrollTrack.addChild(trackInner);
        this.scrollThumbTrack = new ColorRect(0.0f, 0.0f, trackSize.x, 100.0f, Color.rgb(0, 0, 0));
        this.scrollThumbTrack.setAnchor(1);
        ColorRect thumbInner = new ColorRect(0.0f, 1.0f, trackSize.x - 2.0f, 98.0f, Color.rgb(255, 255, 255));
        thumbInner.setAnchor(1);
        this.scrollThumbTrack.addChild(thumbInner);
        Vec2 thumbSize = this.scrollThumbTrack.getSize();
        this.scrollThumb = new SceneNode(0.0f, 0.0f, 30.0f, thumbSize.y);
        this.scrollThumb.setAnchor(1);
        this.scrollThumbTrack.addChild(this.scrollThumb);
        this.scrollThumb.hide();
        this.scrollTrack.addChild(this.scrollThumbTrack);
        addChild(this.scrollTrack);
        this.pageIndex = 0;
        this.pageCount = 1;
        this.lineCount = 0;
        for (int i2 = 0; i2 < this.maxLines; i2++) {
            this.lineItems[i2] = null;
        }
    }

    /**
     * Returns to the top: refresh zeroes the thumb and pageIndex, and scrollToRow then places the
     * layer at -pageIndex * 44, which is 0.
     */
    public void onPageSelected(int page) {
        refresh();
        scrollToRow(0);
    }

    public void refresh() {
        this.scrollThumbTrack.setPosition(0.0f, 0.0f);
        this.pageIndex = 0;
    }

    /**
     * Wraps str to 240 units with the game font, and a result containing line breaks becomes one
     * label per line. align 0 is left, 1 is centre, 2 is right, and any other value is left.
     */
    public void addLine(String str, int fontSize, int align, int color) {
        if (this.lineCount < this.maxLines && this.lineItems[this.lineCount] == null) {
            str = TextUtil.wrap(str, GameMain.getFont(), panelWidth - 10.0f);
            int index = str.indexOf("\n");
            if (index >= 0) {
                String[] parts = str.split("\n");
                // Stops at the cap even partway through a wrapped message.
                for (int i3 = 0; i3 < parts.length && this.lineCount < this.maxLines; i3++) {
                    addLineItem(parts[i3], fontSize, align, color);
                }
                return;
            }
            addLineItem(str, fontSize, align, color);
        }
    }

    private void addLineItem(String str, int fontSize, int align, int color) {
        // Lines are 15 apart starting at y 10, so the third line (lineCount 2) lands at 40.
        float y = (float) ((this.lineCount * 15) + 10);
        this.lineItems[this.lineCount] = new TextLabel();
        this.lineItems[this.lineCount].setColor(color);
        // Alignment sets both x and anchor: the left edge at 10, the centre at 130 or the right
        // edge at 250, spanning the 240-wide text column.
        switch (align) {
            case 0:
                float x = (float) 10;
                this.lineItems[this.lineCount].setPosition(x, y);
                this.lineItems[this.lineCount].setAnchor(16);
                break;
            case 1:
                float x2 = (float) (10 + 120);
                this.lineItems[this.lineCount].setPosition(x2, y);
                this.lineItems[this.lineCount].setAnchor(0);
                break;
            case 2:
                float x3 = (float) (10 + 240);
                this.lineItems[this.lineCount].setPosition(x3, y);
                this.lineItems[this.lineCount].setAnchor(32);
                break;
            default:
                float x4 = (float) 10;
                this.lineItems[this.lineCount].setPosition(x4, y);
                this.lineItems[this.lineCount].setAnchor(16);
                break;
        }
        this.lineItems[this.lineCount].setSize(panelWidth - 10.0f, (float) 15);
        this.lineItems[this.lineCount].setDrawEnabled(true);
        this.lineItems[this.lineCount].setMonospaced(false);
        this.lineItems[this.lineCount].setFontSize((float) fontSize);
        this.lineItems[this.lineCount].setText(str);
        // The layer's height follows the newest line's y.
        this.scrollLayer.setSize(this.scrollLayer.getSize().x, y + 0.0f);
        this.scrollLayer.addChild(this.lineItems[this.lineCount]);
        this.scrollLayer.setEnabled(true);
        this.lineCount++;
    }

    public void layoutOverlay() {
        float targetX = 0.0f;
        float tabWidth = getSize().x / ((float) this.cursorIndent);
        float y = (0.0f - 40.0f) + 3.0f;
        for (int i = 0; i < this.cursorIndent; i++) {
            targetX += tabWidth;
        }
        float rowX = this.panel.getPosition().x + 5.0f;
        this.closeButton.setTitle("Close");
    }

    /**
     * Records idx in currentPage and jumps the scroll layer to -pageIndex * 44 without animation.
     */
    public void scrollToRow(int idx) {
        this.currentPage = idx;
        layoutOverlay();
        this.scrollTargetY = ((float) (-this.pageIndex)) * 44.0f;
        this.scrollLayer.setPosition(0.0f, this.scrollTargetY);
    }

    /**
     * Returns 1 once Close completes; otherwise it returns a state in which 2 means Close is held.
     * Scrolling happens only through the thumb.
     */
    public int updateInput(TouchView touch) {
        int state = 0;
        if (this.closeButton.isPressed()) {
            state = 0 | 2;
        } else if (this.closeButton.isReady()) {
            this.closeButton.finish(true);
            return 1;
        }
        float maxY = this.scrollTrack.getSize().y - this.scrollThumbTrack.getSize().y;
        if (this.scrollThumb.isVisible()) {
            if (touch.isPrimaryDown()) {
                // For example, with a travel of 296 and the thumb at 290, a downward move of 20 is
                // cut to 6.
                Vec2 move = touch.getMoveDist2(0);
                Vec2 thumbPos = this.scrollThumbTrack.getPosition();
                float tmp = ((float) 0) + thumbPos.y;
                float f = thumbPos.y + move.y;
                thumbPos.y = f;
                // Keep the thumb inside the track
                if (f > maxY) {
                    move.y = maxY - tmp;
                } else if (thumbPos.y < ((float) 0)) {
                    move.y = 0.0f - tmp;
                }
                this.scrollThumbTrack.moveBy(0.0f, move.y);
            } else {
                // Releasing ends the drag with no snapping, so the log can rest at any offset.
                this.scrollThumbTrack.endDrag();
                this.scrollThumb.hide();
            }
            this.stepWidth = maxY;
        } else {
            if (touch.isPrimaryPressed() && this.scrollThumb.containsPoint(touch.getNowPos())) {
                this.scrollThumb.show();
            }
            this.stepWidth = 5.0f;
        }
        float scrollY = this.scrollThumbTrack.getOffset().y;
        // Thumb travel maps to the content height beyond the visible 396: 40 lines give 610 - 396
        // = 214, so a thumb halfway down puts the layer at -107.
        this.scrollTargetY = -((scrollY / maxY) * ((((float) (this.lineCount * 15)) + 10.0f) - this.panel.getSize().y));
        if (!this.panel.isMoving() && !this.panel.isFlicking()) {
            this.panel.scrollSnap(false, true);
        }
        return state;
    }

    /**
     * The exact comparison holds because isFinishing clamps onto the target.
     */
    @Override
    public boolean isAnimationDone() {
        return this.scrollTargetY == this.scrollLayer.getPosition().y;
    }

    /**
     * Steps the scroll layer by stepWidth toward scrollTargetY, clamping so it never overshoots,
     * and reports whether it has arrived.
     */
    @Override
    public boolean isFinishing() {
        Vec2 localPos = this.scrollLayer.getPosition();
        if (localPos.y < this.scrollTargetY) {
            localPos.y += this.stepWidth;
            if (localPos.y > this.scrollTargetY) {
                localPos.y = this.scrollTargetY;
            }
        } else {
            localPos.y -= this.stepWidth;
            if (localPos.y < this.scrollTargetY) {
                localPos.y = this.scrollTargetY;
            }
        }
        this.scrollLayer.setPosition(localPos);
        return isAnimationDone();
    }
}
