/*
 * A paged, scrollable window widget. A frame sprite group, a header label, a clipped scroll area
 * holding a PagedScroller, and a page-number label all hang under one non-interactive root node.
 * Shared static textures supply the frame and arrow art. The state setters for color, mode,
 * active, enabled, colorIndex and dimmed each call refresh when their value changes, and refresh
 * recomputes sprite modes, alphas and text colors, including a pulse or cross-fade while an
 * Animation runs. Page-count changes build or remove the named arrow nodes, layoutSlots derives
 * edge flags and clip rectangles from up to five attached neighbour windows, and reset restores
 * every default so an instance can be reused.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.ArrowSprite;
import com.valvirio.android_googleplay.lib.Animation;
import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.MathUtil;
import com.valvirio.android_googleplay.lib.PagedScroller;
import com.valvirio.android_googleplay.lib.Rect;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SceneNode;
import com.valvirio.android_googleplay.lib.TextLabel;
import com.valvirio.android_googleplay.lib.Texture;
import com.valvirio.android_googleplay.lib.Vec2;

class PagedWindow extends WidgetBase {
    /**
     * Four textures shared by every instance: index 0 is the default frame, 1 the horizontal
     * arrow, 2 the vertical arrow, and 3 the frame used by sprite modes 1 and 2. Index 0 must be
     * set before any PagedWindow is constructed, because the constructor and reset read it.
     */
    private static Texture[] sprites = new Texture[4];
    /**
     * Clip rectangle last built by setFrameBounds; layoutSlots reapplies it while the shadow frame
     * is attached.
     */
    private Rect clipRect;
    private SpriteGroup frame;
    private SizedLabel headerText = null;
    private SceneNode root = null;
    private SceneNode scrollArea = null;
    private SpriteGroup shadowFrame = null;
    /**
     * Window-level edge bits: setFrameBounds ORs in 256 or 2048 when the extended shadow reaches
     * the top or bottom, and layoutSlots merges them into its result. No method of this class
     * clears them.
     */
    private int edgeFlags = 0;
    private Texture currentSprite = null;
    private TextLabel caption = null;
    private PagedScroller scroller = null;
    private TextLabel pageLabel = null;
    private PagedWindow overlay = null;
    /**
     * Child window created by startAnimation in mode 2; refresh cross-fades its frame against this
     * one.
     */
    private PagedWindow bonusPage = null;
    private boolean active = false;
    private boolean looping = false;
    /**
     * Set only through setMode, which also derives looping and step from it.
     */
    private int mode = 0;
    private int step = 1;
    /**
     * Raised by step on each counted onEvent; while looping, isReady waits for it to reach 2.
     */
    private int counter = 0;
    private boolean enabled = true;
    private boolean dimmed = false;
    private int colorIndex = 0;
    private int color = 0;
    private float offsetY = 0.0f;
    /**
     * Parallel arrays of up to five neighbour windows registered by attach; bit 256 marks the slot
     * on the side that started the link.
     */
    private int[] slotFlags = new int[5];
    private PagedWindow[] slotPages = new PagedWindow[5];
    private Animation animation = null;

    public static void setSprite(int index, Texture sprite) {
        sprites[index] = sprite;
    }

    public static Texture getSprite(int index) {
        return sprites[index];
    }

    /**
     * Builds the node tree once. The scroll area starts 3 units right and clips its content, and
     * the scroller is shifted back by -3 so its pages line up with the window's left edge. reset
     * then applies all default state.
     */
    public PagedWindow() {
        this.currentSprite = sprites[0];
        this.headerText = new SizedLabel("", -252647169);
        this.frame = new SpriteGroup(this.currentSprite);
        this.shadowFrame = new SpriteGroup(this.currentSprite);
        this.shadowFrame.setInteractive(false);
        Vec2 size = new Vec2(50.0f, 50.0f);
        this.scrollArea = new SceneNode(3.0f, 0.0f, size.x, size.y);
        this.scrollArea.setClipToBounds(true);
        this.scroller = new PagedScroller(0.0f, 0.0f, size.x, size.y, 1);
        this.scroller.setPosition(-3.0f, 0.0f);
        this.scroller.setName("scroll");
        this.scrollArea.addChild(this.scroller);
        this.pageLabel = new TextLabel("", -252647169);
        this.pageLabel.setFlags(1);
        this.pageLabel.setFontSize(11.0f);
        this.root = new SceneNode();
        this.root.setInteractive(false);
        this.root.addChild(this.frame);
        this.root.addChild(this.headerText);
        this.root.addChild(this.scrollArea);
        this.root.addChild(this.pageLabel);
        setSize(size.x, size.y);
        reset();
    }

    /**
     * Returns a reused window to its defaults: it releases the caption, overlay, animation and
     * bonus page, empties the scroll area, sets one page at index 0, and restores colors, mode and
     * flags. The setters compare against the current value, so only fields that actually change
     * trigger a refresh before the explicit refresh call.
     */
    public void reset() {
        setOrder(0);
        setOffsetY(0.0f);
        setClipToBounds(false);
        setEnabled(true);
        removeArrows();
        if (this.caption != null) {
            SLFunc.release(this.caption);
            this.caption = null;
        }
        this.currentSprite = sprites[0];
        this.frame.setSprite(this.currentSprite);
        this.shadowFrame.setSprite(this.currentSprite);
        clearShadow();
        removeOverlay();
        clearState();
        this.scroller.clearState();
        this.scroller.setTouchEnabled(false);
        this.scroller.setPageCount(1);
        this.scroller.setPage(0);
        this.scrollArea.removeAll();
        setPageLabel();
        // Assigned directly instead of through setColor, so no refresh happens here; the explicit
        // refresh further down applies it.
        this.color = -252647169;
        this.headerText.setName("");
        this.headerText.setShadowVisible(false);
        this.headerText.setFontSize(11.0f);
        this.headerText.applyLayout();
        setColorIndex(0);
        addChild(this.root);
        setFrameVisible(true);
        setMode(0);
        setTouchEnabled(true);
        setVisible(true);
        setFrameHidden(false);
        setDimmed(false);
        refresh();
        finish(true);
        clearSlots();
        GameState.update(32);
        if (this.animation != null) {
            SLFunc.release(this.animation);
            this.animation = null;
        }
        if (this.bonusPage != null) {
            SLFunc.release(this.bonusPage);
            this.bonusPage = null;
        }
    }

    public SpriteGroup getFrame() {
        return this.frame;
    }

    @Override
    public void setTextSize(float size) {
        this.headerText.setFontSize(size);
    }

    public void setFrameVisible(boolean visible) {
        this.frame.setVisible(visible);
    }

    public void setColor(int value) {
        if (this.color != value) {
            this.color = value;
            refresh();
        }
    }

    public void setFrameHidden(boolean hidden) {
        this.frame.setVisible(!hidden);
        this.shadowFrame.setVisible(!hidden);
    }

    /**
     * A null or empty caption only removes the old one. Otherwise a new label is centred at the
     * top in the current color. The frame tint (black at alpha 192) is switched on only while a
     * caption exists.
     */
    public void setCaption(String caption) {
        boolean show = false;
        if (this.caption != null) {
            SLFunc.release(this.caption);
            this.caption = null;
        }
        if (caption != null && !caption.equals("")) {
            this.caption = new TextLabel(caption, this.color);
            this.caption.setFlags(0);
            this.caption.setPosition(WidgetBase.width / 2.0f, 0.0f);
            addChild(this.caption);
            refresh();
        }
        this.frame.setColor(Color.pack(0, 0, 0, 192));
        SpriteGroup spriteGroup = this.frame;
        if (this.caption != null) {
            show = true;
        }
        spriteGroup.setColorEnabled(show);
    }

    @Override
    public void setSize(float width, float height) {
        // The scroll area is 6 units narrower, leaving the 3-unit inset on both sides that the
        // constructor set up. The header is centred, and any overlay is laid out again at the new
        // size.
        super.setSize(width, height);
        this.frame.setSize(width, height);
        this.scrollArea.setSize(width - 6.0f, height);
        this.scroller.setPageSize(width, height);
        this.headerText.setPosition(width / 2.0f, height / 2.0f);
        layoutOverlay();
    }

    public void setScrollPosition(float y, float height) {
        // Moves and resizes only vertically; the x position and width set by setSize are kept.
        this.scrollArea.setPosition(this.scrollArea.getLocalPosition().x, y);
        this.scrollArea.setSize(this.scrollArea.getSize().x, height);
    }

    public void setMode(int value) {
        // Mode 0 counts single steps without looping. Mode 1 loops with step 2. Mode 2 loops with
        // step 1 and also selects the bonus-page cross-fade in startAnimation and frame sprite
        // mode 2 in refresh. Any other value returns at once and changes nothing.
        switch (value) {
            case 0:
                this.looping = false;
                this.step = 1;
                break;
            case 1:
                this.looping = true;
                this.step = 2;
                break;
            case 2:
                this.looping = true;
                this.step = 1;
                break;
            default:
                return;
        }
        // looping and step are reassigned even when the mode is unchanged, but refresh runs only
        // on an actual change.
        if (this.mode != value) {
            this.mode = value;
            refresh();
        }
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean value) {
        boolean old = this.active;
        this.active = value;
        // counter returns to 0 only on a change to inactive; repeated setActive(false) calls leave
        // it untouched.
        if (old != value) {
            refresh();
            if (!value) {
                this.counter = 0;
            }
        }
    }

    public void setEnabled(boolean value) {
        if (this.enabled != value) {
            this.enabled = value;
            refresh();
        }
    }

    public void setTitle(String title) {
        this.headerText.setText(title);
    }

    public SizedLabel getHeader() {
        return this.headerText;
    }

    public void setColorIndex(int value) {
        if (value != this.colorIndex) {
            this.colorIndex = value;
            refresh();
        }
    }

    @Override
    public void setDimmed(boolean dimmed) {
        // Own state refreshes only on a change, but the value is always pushed to every direct
        // WidgetBase child and every scroller child.
        if (dimmed != this.dimmed) {
            this.dimmed = dimmed;
            refresh();
        }
        SceneNode[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            WidgetBase widget = null;
            if (children[i] instanceof WidgetBase) {
                widget = (WidgetBase) children[i];
            }
            if (widget != null) {
                widget.setDimmed(dimmed);
            }
        }
        SceneNode[] children2 = this.scroller.getChildren();
        for (int i2 = 0; i2 < children2.length; i2++) {
            WidgetBase widget2 = null;
            if (children2[i2] instanceof WidgetBase) {
                widget2 = (WidgetBase) children2[i2];
            }
            if (widget2 != null) {
                widget2.setDimmed(dimmed);
            }
        }
        // Arrow nodes come from buildArrows, which always gives each one an ArrowSprite as its
        // first child. State 1 shows the dimmed frame and state 0 the normal one.
        String[] arrows = {"left_arrow", "right_arrow"};
        for (int i3 = 0; i3 < arrows.length; i3++) {
            SceneNode arrow = findChild(arrows[i3]);
            if (arrow != null) {
                ArrowSprite arrowSprite = null;
                if (arrow.getChildren()[0] instanceof ArrowSprite) {
                    arrowSprite = (ArrowSprite) arrow.getChildren()[0];
                }
                if (arrowSprite != null) {
                    arrowSprite.setState(dimmed ? 1 : 0);
                }
            }
        }
    }

    @Override
    public boolean isDimmed() {
        return this.dimmed;
    }

    /**
     * Steps run in a fixed order: base frame highlight, text colors, sprite mode and alpha
     * (including the animation effects), and finally the overlay override. A later step wins over
     * an earlier one, so the overlay always zeroes the frame color alpha. Example: active,
     * looping, not flashing, mode 0 gives the highlighted frame and text in Color.pack(255, 192,
     * 0).
     */
    private void refresh() {
        // When the frame is in state 0, the sprite mode is chosen from colorIndex (or forced to 1
        // when dimmed) in the later block.
        boolean flash = this.frame.getState() == 0;
        // The frame is highlighted only while enabled, pressed and with the pointer inside.
        if (!this.enabled || !isPressed() || !isPointerInside()) {
            if (this.dimmed) {
                this.frame.setColorAlpha(128, false);
            } else {
                this.frame.setColorAlpha(128, false);
            }
        } else {
            this.frame.setColorAlpha(-2139062080, true);
        }
        if (this.dimmed) {
            this.headerText.setColor(-1734831873);
            if (this.caption != null) {
                this.caption.setColor(-1734831873);
            }
            if (this.pageLabel != null) {
                this.pageLabel.setColor(-1734831873);
            }
        } else if (!isActive() || !this.looping) {
            this.headerText.setColor(this.color);
            if (this.caption != null) {
                this.caption.setColor(this.color);
            }
            if (this.pageLabel != null) {
                this.pageLabel.setColor(-252647169);
            }
            if (!flash) {
                if (this.mode == 2) {
                    this.frame.setSpriteMode(2);
                } else {
                    this.frame.setSpriteMode(0);
                }
            }
        } else {
            int nameColor = this.color;
            if (flash) {
                nameColor = 1090470143;
            } else if (this.mode == 2) {
                this.frame.setSpriteMode(1);
            } else {
                this.frame.setSpriteMode(0);
                this.frame.setColorAlpha(-2139062080, true);
                nameColor = Color.pack(255, 192, 0);
            }
            this.headerText.setColor(nameColor);
            if (this.caption != null) {
                this.caption.setColor(nameColor);
            }
            if (this.pageLabel != null) {
                this.pageLabel.setColor(nameColor);
            }
        }
        if (flash) {
            if (this.dimmed) {
                this.frame.setSpriteMode(1);
                this.shadowFrame.setSpriteMode(1);
            } else {
                this.frame.setSpriteMode(this.colorIndex);
                this.shadowFrame.setSpriteMode(this.colorIndex);
            }
            if (this.animation != null) {
                // pulse the frame color back and forth over the animation period
                float t = (this.animation.getElapsed() / this.animation.getDuration()) * 2.0f;
                // t runs 0 to 2 over one duration and is folded into a triangle wave 0→1→0.
                // Example: 45 elapsed of 60 gives 1.5, folded to 0.5.
                if (t > 1.0f) {
                    t = 2.0f - t;
                }
                // Maps 0..1 onto 0.5..1, so the pulse never drops below halfway between the two
                // packed colors. For t = 0.5, t2 = 0.75.
                float t2 = (t * 0.5f) + 0.5f;
                Color inactive = new Color();
                Color active = new Color();
                inactive.setPacked(128);
                active.setPacked(-2139062080);
                // Linear interpolation per channel; alpha is blended the same way in the set call
                // below.
                int red = (int) (inactive.red + ((active.red - inactive.red) * t2));
                int green = (int) (inactive.green + ((active.green - inactive.green) * t2));
                int blue = (int) (inactive.blue + ((active.blue - inactive.blue) * t2));
                float alpha = inactive.alpha;
                inactive.set(red, green, blue, (int) (t2 * (active.alpha - inactive.alpha) + alpha));
                this.frame.setColorAlpha(inactive.packed, false);
            }
        } else if (this.dimmed) {
            this.frame.setSpriteMode(0);
            this.frame.setAlpha(192);
            if (this.bonusPage != null) {
                this.bonusPage.getFrame().setAlpha(0);
            }
        } else {
            this.frame.setAlpha(255);
            if (this.bonusPage != null) {
                this.bonusPage.getFrame().setBaseColor(this.frame.getBaseColor());
                if (this.animation == null || !isActive() || !this.looping) {
                    this.bonusPage.getFrame().setAlpha(0);
                } else {
                    // cross-fade between this frame and the bonus page frame
                    float t3 = this.animation.getElapsed();
                    // One cycle spans 2.6 phase units and starts at 1.3. Example: 0 elapsed gives
                    // 1.3, clamped to 1, so this frame is at 255 and the bonus frame at 0. 30 of
                    // 60 elapsed gives 2.6, which wraps to 0, so the bonus frame is at 255 and
                    // this frame at 0.
                    float t4 = 1.3f * 2.0f;
                    float t5 = ((t3 * t4) / this.animation.getDuration()) + 1.3f;
                    if (t5 >= t4) {
                        t5 -= t4;
                    }
                    if (t5 > 1.3f) {
                        t5 = t4 - t5;
                    }
                    // Phases between 1.0 and 1.3 clamp to 1, holding this frame fully visible for
                    // part of each cycle.
                    float clamped = t5 > 1.0f ? 1.0f : t5;
                    // Sine easing; the two alphas use 1 - te² and 1 - td², so the visible frame
                    // swaps smoothly as te moves between 0 and 1.
                    float te = MathUtil.sinDeg(90.0f * clamped);
                    float td = 1.0f - te;
                    this.bonusPage.getFrame().setAlpha((int) (255.0f * (1.0f - (te * te))));
                    this.frame.setAlpha((int) (255.0f * (1.0f - (td * td))));
                }
            }
        }
        // Runs last so the overlay state overrides every alpha chosen above; the overlay frame
        // shows its highlight only while pressed with the pointer inside.
        if (this.overlay != null) {
            this.frame.setColorAlpha(0, false);
            if (isPressed() && isPointerInside()) {
                this.overlay.getFrame().setColorAlpha(0, true);
            } else {
                this.overlay.getFrame().setColorAlpha(0, false);
            }
        }
    }

    /**
     * Counts only when the base class reports ready. It ignores this class's stricter isReady, so
     * counting can proceed while a looping window is still not ready. It always refreshes.
     */
    @Override
    public void onEvent() {
        if (super.isReady()) {
            setActive(true);
            this.counter += this.step;
        }
        refresh();
    }

    /**
     * Only looping windows restart. The counter is set to 1, so one more counted event reaches the
     * ready threshold of 2 in either looping mode (1+2 = 3 in mode 1, 1+1 = 2 in mode 2).
     */
    public void restart() {
        if (this.looping) {
            setActive(true);
            this.counter = 1;
            refresh();
        }
    }

    public void finish(boolean clearChildren) {
        // When the flag is set, counter and active are zeroed directly, bypassing setActive, so no
        // refresh occurs here.
        if (clearChildren) {
            this.counter = 0;
            this.active = false;
        }
        super.clearChildren();
    }

    @Override
    public boolean isReady() {
        // A looping window is not ready until counter reaches 2. A non-looping window defers
        // entirely to the base class.
        return this.looping && this.counter < 2 ? false : super.isReady();
    }

    public void setOffsetY(float value) {
        this.offsetY = value;
    }

    /**
     * Replaces both arrows. Modes 0 and 1 place horizontal arrows from sprite 1 along the bottom.
     * Every other mode uses sprite 2 rotated -90 degrees.
     */
    public void buildArrows(int mode) {
        removeArrows();
        String[] arrowName = {"left_arrow", "right_arrow"};
        for (int i = 0; i < arrowName.length; i++) {
            SceneNode arrow = new SceneNode();
            switch (mode) {
                case 0:
                case 1:
                    // The node is half the sprite width tall and twice that wide, and the inset is
                    // half the difference. Example: sprite width 40 gives height 20, width 40 and
                    // inset 10, so in mode 1 the left arrow sits at x = -10.
                    float arrowHeight = sprites[1].getWidth() / 2;
                    float arrowWidth = arrowHeight * 2.0f;
                    float inset = (arrowWidth - arrowHeight) / 2.0f;
                    float px = i == 0 ? -inset : (WidgetBase.width - arrowWidth) + inset;
                    if (mode == 0) {
                        // Mode 0 places the arrows on either side of a centred 120-unit gap,
                        // lowered by offsetY. Example: window width 200, arrow width 40, inset 10
                        // gives x = 10 for the left arrow and 150 for the right.
                        float px2 = i == 0 ? ((WidgetBase.width - 120.0f) / 2.0f) - (arrowWidth - inset) : ((WidgetBase.width + 120.0f) / 2.0f) - inset;
                        arrow.setPosition(px2, this.offsetY + (WidgetBase.height - arrowHeight));
                    } else {
                        arrow.setPosition(px, WidgetBase.height - arrowHeight);
                    }
                    arrow.setSize(arrowWidth, arrowHeight);
                    ArrowSprite arrowSprite = new ArrowSprite(sprites[1]);
                    arrowSprite.setFrames(2, 1, 0);
                    arrowSprite.applyLayout();
                    // The left arrow is mirrored by a negative x scale; the sprite is centred in
                    // its node.
                    arrowSprite.setScale(i == 0 ? -1.0f : 1.0f, 1.0f);
                    arrowSprite.setPosition(arrowWidth / 2.0f, arrowHeight / 2.0f);
                    arrow.addChild(arrowSprite);
                    break;
                default:
                    float spriteSize = sprites[2].getHeight();
                    // Used only in mode 2, where the arrows sit 20 below the window, each
                    // spriteSize/2 + 15 from the centre line.
                    float px4 = (i == 0 ? (-spriteSize) / 2.0f - 15.0f : spriteSize / 2.0f + 15.0f) + (WidgetBase.width / 2.0f);
                    if (mode == 2) {
                        arrow.setPosition(px4, WidgetBase.height + 20.0f);
                    } else {
                        float py = WidgetBase.height / 2.0f;
                        // Other modes stack the arrows at the horizontal centre: the left arrow at
                        // height + 15 and the right arrow at -15, because its offset is negated
                        // before height/2 is added.
                        float py2 = py + 15.0f;
                        float cx = WidgetBase.width / 2.0f;
                        float py3 = WidgetBase.height / 2.0f;
                        if (i == 1) {
                            py2 = -py2;
                        }
                        arrow.setPosition(cx, py2 + py3);
                    }
                    arrow.setSize(35.0f, 50.0f);
                    ArrowSprite arrowSprite2 = new ArrowSprite(sprites[2]);
                    arrowSprite2.setFrames(2, 1, 0);
                    arrowSprite2.applyLayout();
                    arrowSprite2.setScale(i == 0 ? -1.0f : 1.0f, 1.0f);
                    arrowSprite2.setRotation(-90.0f);
                    arrow.addChild(arrowSprite2);
                    arrow.applyLayout();
                    break;
            }
            arrow.setTouchEnabled(true);
            // These names let removeArrows, the visibility queries and setDimmed find the arrows;
            // order 10 keeps them above the window content.
            arrow.setName(arrowName[i]);
            arrow.setOrder(10);
            addChild(arrow);
        }
    }

    public void removeArrows() {
        SceneNode left = findChild("left_arrow");
        if (left != null && left != null) {
            SLFunc.release(left);
        }
        SceneNode right = findChild("right_arrow");
        if (right != null && right != null) {
            SLFunc.release(right);
        }
    }

    public boolean isLeftArrowVisible() {
        SceneNode arrow = findChild("left_arrow");
        if (arrow == null) {
            return false;
        }
        return arrow.isVisible();
    }

    public boolean isRightArrowVisible() {
        SceneNode arrow = findChild("right_arrow");
        if (arrow == null) {
            return false;
        }
        return arrow.isVisible();
    }

    /**
     * Arrows and the label position change only for more than one page; the label text is always
     * refreshed and is empty for a single page.
     */
    public void setPage(int count, float y, int mode) {
        this.scroller.setPageCount(count);
        if (count > 1) {
            buildArrows(mode);
            setPageLabelPosition(WidgetBase.width / 2.0f, y);
        } else {
            removeArrows();
        }
        setPageLabel();
    }

    public void setPage(int count, float y) {
        setPage(count, y, 0);
    }

    public void setScrollIndex(int index) {
        this.scroller.setPage(index);
        setPageLabel();
    }

    public int getCurrentPage() {
        return this.scroller.getPage();
    }

    public int getPageCount() {
        return this.scroller.getPageCount();
    }

    public void setPageLabelPosition(float x, float y) {
        this.pageLabel.setPosition(x, y);
    }

    /**
     * Shows the 1-based page over the count. Example: page index 2 of 5 gives "3/5". A count of 1
     * or less leaves the label empty.
     */
    public void setPageLabel() {
        String label = "";
        int count = this.scroller.getPageCount();
        int index = this.scroller.getPage() + 1;
        if (count > 1) {
            label = label + SLFunc.formatNumber(index);
            label = label + "/";
            label = label + SLFunc.formatNumber(count);
        }
        this.pageLabel.setText(label);
    }

    /**
     * The scroll area is invalidated before the item is added to the scroller, and the scroller's
     * result is returned.
     */
    public boolean addItem(SceneNode item) {
        this.scrollArea.invalidate();
        return this.scroller.addChild(item);
    }

    @Override
    public void onEvent(int id) {
        finish(true);
    }

    /**
     * Mode 0 uses sprite 0, modes 1 and 2 use sprite 3, and any other value is ignored. The mode
     * is forwarded with the sprite.
     */
    public void setSpriteMode(int mode) {
        if (mode == 0) {
            this.currentSprite = sprites[0];
        } else if (mode == 1) {
            this.currentSprite = sprites[3];
        } else if (mode != 2) {
            return;
        } else {
            this.currentSprite = sprites[3];
        }
        this.frame.setSprite(this.currentSprite, mode);
    }

    /**
     * Attaches the shadow frame on first use with touch off and zero color alpha, then sizes it to
     * the left of the window (x = -width). Extending the bottom adds inset to the height;
     * extending the top also moves it up by inset. Example: y 10, height 50, inset 5 with both
     * gives y 5, height 60 and shadow flags 15. The local edgeFlags shadows the field of the same
     * name.
     */
    public void setFrameBounds(float y, float width, float height, float inset, boolean top, boolean bottom) {
        if (!this.shadowFrame.hasParent()) {
            this.shadowFrame.setTouchEnabled(false);
            this.shadowFrame.setColorAlpha(0, false);
            this.root.addChild(this.shadowFrame);
        }
        this.shadowFrame.clearSprites();
        int edgeFlags = 12;
        float height2 = height;
        float y2 = y;
        if (bottom) {
            height2 += inset;
            edgeFlags = 14;
            if (y2 + height2 >= WidgetBase.height) {
                this.edgeFlags |= 2048;
            }
        }
        if (top) {
            height2 += inset;
            y2 -= inset;
            edgeFlags |= 1;
            if (y2 <= 0.0f) {
                this.edgeFlags |= 256;
            }
        }
        this.shadowFrame.setEdgeFlags(edgeFlags, true);
        this.frame.setEdgeFlags(this.edgeFlags, true);
        this.shadowFrame.setPosition(-width, y2);
        this.shadowFrame.setSize(width, height2);
        // A 4-unit-wide strip at the left edge, inset 3 at each end, kept for layoutSlots to
        // reapply.
        Rect clipRect = new Rect();
        clipRect.x = 0.0f;
        clipRect.y = y2 + 3.0f;
        clipRect.width = 4.0f;
        clipRect.height = height2 - 3.0f * 2.0f;
        this.frame.setClipRect(clipRect);
        this.clipRect = clipRect;
    }

    public void clearShadow() {
        // Detaching makes the next setFrameBounds call re-attach and reinitialise the shadow.
        this.shadowFrame.detach();
    }

    /**
     * Stores from in the first empty slot and ignores the call when all five are full. The scan
     * stops only at an empty slot, so attaching the same page twice fills two slots. With top set,
     * the slot gets bit 256 and this window is registered back on from with top false, so the
     * reverse link stays unmarked.
     */
    public void attach(boolean top, PagedWindow from) {
        int slot = 0;
        while (true) {
            if (slot >= 5) {
                slot = -1;
                break;
            } else if (this.slotPages[slot] != null || this.slotPages[slot] == from) {
                slot++;
            } else {
                break;
            }
        }
        if (slot != -1) {
            this.slotPages[slot] = from;
            this.slotFlags[slot] = 0;
            if (top) {
                int[] iArr = this.slotFlags;
                iArr[slot] = iArr[slot] | 256;
                from.attach(false, this);
            }
        }
    }

    public void clearSlots() {
        for (int i = 0; i < 5; i++) {
            this.slotFlags[i] = 0;
            this.slotPages[i] = null;
        }
    }

    /**
     * Absolute position: sums this node's position with those of every ancestor and returns a new
     * vector.
     */
    public Vec2 getBounds() {
        SceneNode parent = this;
        Vec2 result = new Vec2(getPosition());
        while (parent.hasParent()) {
            parent = parent.getParent();
            result.add(parent.getPosition());
        }
        return result;
    }

    /**
     * For each slotted neighbour that is ready to attach and has a parent, this intersects its
     * absolute rectangle with this window's. An overlap 0 to 3 units thick means the windows share
     * an edge. Marked slots (bit 256) add a clip rectangle over that edge plus edge bits; unmarked
     * slots add edge bits only. The window-level flags and stored clip rectangle are merged in
     * when the shadow frame is attached.
     */
    public void layoutSlots() {
        int edgeFlags = 0;
        this.frame.clearSprites();
        int cursor = 0;
        for (int i = 0; i < 5; i++) {
            if (this.slotPages[i] != null) {
                boolean hidden = false;
                if (this.slotPages[i].isReadyToAttach() && this.slotPages[i].hasParent()) {
                    int flags = this.slotFlags[i];
                    PagedWindow page = this.slotPages[i];
                    Vec2 pos = page.getBounds();
                    Vec2 size = page.getSize();
                    Vec2 pos2 = getBounds();
                    // Overlap rectangle in absolute coordinates; a negative width or height means
                    // no overlap. Example: this window at x 0 with width 100 and a neighbour at x
                    // 100 give width 0, a shared vertical edge.
                    float top = MathUtil.max(pos2.y, pos.y);
                    float bot = MathUtil.min(pos2.y + WidgetBase.height, pos.y + size.y);
                    float height = bot - top;
                    float left = MathUtil.max(pos2.x, pos.x);
                    float right = MathUtil.min(pos2.x + WidgetBase.width, pos.x + size.x);
                    float width = right - left;
                    if ((flags & 256) != 0) {
                        hidden = true;
                    }
                    if (hidden) {
                        if (width >= 0.0f && width <= 3) {
                            if (height > 0.0f) {
                                if (height >= WidgetBase.height) {
                                    // For a full-height edge, the clip is stretched 3 up and 6
                                    // taller; the relative conversion below adds 3 and removes 6
                                    // again, so it spans exactly the window height. A partial
                                    // 40-unit overlap starting 20 down becomes top 23, height 34.
                                    top -= 3;
                                    height = WidgetBase.height + 6;
                                    if (pos2.x < pos.x) {
                                        edgeFlags |= 8;
                                    } else {
                                        edgeFlags |= 4;
                                    }
                                } else if (pos2.y < pos.y) {
                                    if (pos2.y + WidgetBase.height <= pos.y + size.y) {
                                        if (pos2.x < pos.x) {
                                            edgeFlags |= 1024;
                                        } else {
                                            edgeFlags |= 2048;
                                        }
                                    }
                                } else if (pos2.x < pos.x) {
                                    edgeFlags |= 512;
                                } else {
                                    edgeFlags |= 256;
                                }
                                // Puts the clip strip on the side facing the neighbour: at width
                                // minus the overlap when the neighbour is to the right, otherwise
                                // at 0.
                                if (pos2.x < pos.x) {
                                    left = WidgetBase.width - width;
                                } else {
                                    left = 0.0f;
                                }
                            }
                            top = (top - pos2.y) + 3;
                            height -= 6;
                        } else if (height >= 0.0f && height <= 3) {
                            if (width > 0.0f) {
                                if (width >= WidgetBase.width) {
                                    left -= 3;
                                    width = WidgetBase.width + 6;
                                    if (pos2.y < pos.y) {
                                        edgeFlags |= 2;
                                    } else {
                                        edgeFlags |= 1;
                                    }
                                } else if (pos2.x < pos.x) {
                                    if (pos2.x + WidgetBase.width <= pos.x + size.x) {
                                        if (pos2.y < pos.y) {
                                            edgeFlags |= 1024;
                                        } else {
                                            edgeFlags |= 512;
                                        }
                                    }
                                } else if (pos2.y < pos.y) {
                                    edgeFlags |= 2048;
                                } else {
                                    edgeFlags |= 256;
                                }
                                if (pos2.y < pos.y) {
                                    top = WidgetBase.height - height;
                                } else {
                                    top = 0.0f;
                                }
                            }
                            // Same inset of 3 at each end as the vertical case, applied
                            // horizontally.
                            left = (left - pos2.x) + 3;
                            width -= 6;
                        }
                        // A rectangle goes to the next clip index only when both dimensions are
                        // non-negative; cursor counts only the stored rectangles.
                        if (height >= 0.0f && width >= 0.0f) {
                            Rect bounds = new Rect();
                            bounds.x = left;
                            bounds.y = top;
                            bounds.height = height;
                            bounds.width = width;
                            this.frame.setClipRectAt(cursor, bounds);
                            cursor++;
                        }
                    } else if (width >= 0.0f && width <= 3) {
                        if (height > 0.0f) {
                            if (height >= WidgetBase.height) {
                                if (pos2.x < pos.x) {
                                    edgeFlags |= 1536;
                                } else {
                                    edgeFlags |= 2304;
                                }
                            } else if (pos2.y < pos.y) {
                                if (pos2.y + WidgetBase.height <= pos.y + size.y) {
                                    if (pos2.x < pos.x) {
                                        edgeFlags |= 1024;
                                    } else {
                                        edgeFlags |= 2048;
                                    }
                                }
                            } else if (pos2.x < pos.x) {
                                edgeFlags |= 512;
                            } else {
                                edgeFlags |= 256;
                            }
                        }
                    } else if (height >= 0.0f && height <= 3 && width > 0.0f) {
                        if (width >= WidgetBase.width) {
                            if (pos2.y < pos.y) {
                                edgeFlags |= 3072;
                            } else {
                                edgeFlags |= 768;
                            }
                        } else if (pos2.x < pos.x) {
                            if (pos2.x + WidgetBase.width <= pos.x + size.x) {
                                if (pos2.y < pos.y) {
                                    edgeFlags |= 1024;
                                } else {
                                    edgeFlags |= 512;
                                }
                            }
                        } else if (pos2.y < pos.y) {
                            edgeFlags |= 2048;
                        } else {
                            edgeFlags |= 256;
                        }
                    }
                }
            }
        }
        if (this.shadowFrame.hasParent()) {
            edgeFlags |= this.edgeFlags;
            this.frame.setClipRect(this.clipRect);
        }
        // Edge flags are applied only when at least one bit was found, so an isolated window keeps
        // its previous flags.
        if (edgeFlags != 0) {
            this.frame.setEdgeFlags(edgeFlags, true);
        }
    }

    /**
     * Replaces any running animation with a new looping one of duration 60, seeded from the timer.
     * In mode 2 it also creates a bonus page parented to the frame and sized to the window, which
     * refresh cross-fades against this frame.
     */
    public void startAnimation(float amp) {
        if (this.animation != null) {
            SLFunc.release(this.animation);
            this.animation = null;
        }
        this.animation = new Animation();
        this.animation.setSeed(SLFunc.getTimer().getTime());
        this.animation.setDuration(60.0f);
        this.animation.setAmplitude(amp);
        this.animation.setLooping(true);
        this.animation.start();
        if (this.mode == 2) {
            PagedWindow content = new PagedWindow();
            content.setSpriteMode(1);
            content.getFrame().setSpriteMode(2);
            content.setTouchEnabled(false);
            content.setSize(WidgetBase.width, WidgetBase.height);
            this.frame.addChild(content);
            this.bonusPage = content;
        }
    }

    public void cancelAnimation() {
        if (this.animation != null) {
            // Rewinding to 0 and refreshing first leaves the frame at the phase-zero look (halfway
            // pulse color, or this frame opaque with the bonus frame hidden) before the animation
            // is released.
            this.animation.setElapsed(0.0f);
            refresh();
            if (this.animation != null) {
                SLFunc.release(this.animation);
                this.animation = null;
            }
            if (this.bonusPage != null) {
                SLFunc.release(this.bonusPage);
                this.bonusPage = null;
            }
        }
    }

    @Override
    public boolean isAnimationDone() {
        // With no animation this always reports done.
        return this.animation == null ? true : this.animation.isFinished();
    }

    @Override
    public boolean isFinishing() {
        // Each poll while the animation runs also refreshes, so calling this repeatedly is what
        // advances the pulse and cross-fade visuals.
        if (this.animation == null) {
            return true;
        }
        if (!this.animation.isDone()) {
            refresh();
        }
        return isAnimationDone();
    }

    /**
     * Creates a child window using sprite 1, drawn behind this one (order -1) with touch off, and
     * lays it out immediately. refresh then zeroes this frame's color alpha in favour of the
     * overlay's.
     */
    public void addOverlay(int mode) {
        PagedWindow overlay = new PagedWindow();
        overlay.setSpriteMode(1);
        overlay.setTouchEnabled(false);
        overlay.setOrder(-1);
        addChild(overlay);
        this.overlay = overlay;
        layoutOverlay();
    }

    private void layoutOverlay() {
        // Insets the overlay 3 units on every side. Example: a 100 × 60 window gives a 94 × 54
        // overlay at (3, 3).
        if (this.overlay != null) {
            this.overlay.setPosition(3.0f, 3.0f);
            this.overlay.setSize(WidgetBase.width - (3.0f * 2.0f), WidgetBase.height - (3.0f * 2.0f));
        }
    }

    public void removeOverlay() {
        if (this.overlay != null) {
            SLFunc.release(this.overlay);
            this.overlay = null;
        }
    }
}
