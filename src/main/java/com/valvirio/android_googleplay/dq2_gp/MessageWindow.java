/*
 * Builds one of several window kinds on demand (a title label, a paged text window, a thin bar, or
 * an empty input-blocking area), plus optional marker sprites, all chosen by show's window type
 * and a flag word. show always calls reset first, which releases the previous parts, then creates
 * the needed ones, applies the undimmed look through setDimmed and re-adds each part as a child in
 * a fixed order. The marker textures are static and shared by every window, so setSprite must fill
 * them before show creates a marker. applyActive recolours each part and passes the dimmed state
 * to WidgetBase content added through addContent.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.RectShape;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SceneNode;
import com.valvirio.android_googleplay.lib.Sprite;
import com.valvirio.android_googleplay.lib.TextLabel;
import com.valvirio.android_googleplay.lib.Texture;
import com.valvirio.android_googleplay.lib.Vec2;

class MessageWindow extends WidgetBase {
	/**
	 * Index 0 is the left marker, 1 the right marker, 2 the bottom marker and 3 the choice cursor.
	 */
	static private Texture[] sprites = new Texture[4];
	static public void setSprite(int i,Texture spr) {
		sprites[i] = spr;
	}
	public MessageWindow() {
		// rootGroup holds caller content from addContent and stays attached across reset; only its
		// children are removed.
		rootGroup = new SceneNode();
		addChild(rootGroup);
		reset();
	}
	public void reset() {
		// Each optional part is released and nulled so show can rebuild from nothing; text size
		// returns to 11, and touch and input blocking are turned off.
		rootGroup.removeAllChildren();
		if (messageText != null) {
			SLFunc.release(messageText);
			messageText = null;
		}
		if (background != null) {
			SLFunc.release(background);
			background = null;
		}
		if (titleLabel != null) {
			SLFunc.release(titleLabel);
			titleLabel = null;
		}
		if (leftSprite != null) {
			SLFunc.release(leftSprite);
			leftSprite = null;
		}
		if (rightSprite != null) {
			SLFunc.release(rightSprite);
			rightSprite = null;
		}
		if (bottomSprite != null) {
			SLFunc.release(bottomSprite);
			bottomSprite = null;
		}
		if (cursorSprite != null) {
			SLFunc.release(cursorSprite);
			cursorSprite = null;
		}
		setTouchEnabled(false);
		setInputBlocking(false);
		setTextSize(11);
		lastIndex = -1;
		pendingChoice = null;
		visibilityEnabled = true;
	}
	public void addContent(SceneNode child) { rootGroup.addChild(child); }
	@Override
	public void setTextSize(float size) {
		// Kept so parts created later pick it up; createText and createTitle read it.
		textSize = size;
		if (titleLabel != null) {
			titleLabel.setLabelFontSize(size);
		}
		if (messageText != null) {
			messageText.setTextSize(size);
		}
	}
	public void show(int windowType, float x, float y, float round,
			float newZ, String name, int maxCount) {
		int i = 0;
		int type = 0;
		int option = 0;
		// The left marker defaults to alignment 16, halfway down the requested height.
		int posCode = 16;
		float leftX = 0.0f;
		float leftY = newZ / 2.0f;
		messageType = windowType;
		reset();
		// maxCount is read as a flag word. Bits 1, 2 and 8 set title alignment; 0x10, 0x20 and
		// 0xf0000 add the left, right and bottom markers; 0x100 and 0x200 pick colour schemes;
		// 0x1000 the text colour index; high bits set font size and fixed pitch.
		type = maxCount;
		switch (windowType) {
		case 1: {
			createTitle();
			SizedLabel label = titleLabel;
			label.setLabelText(name);
			leftX = -10.0f;
			setPosition(x, y);
			label.setFixedPitch((type & 0x1000000) != 0);
			// Bit 1 picks alignment 0 or 1; otherwise bit 2 picks 32 or 33; otherwise 16 or 17
			// with text alignment 17. In each pair bit 8 selects the first, so type 0x9 gives 0.
			if ((type & 1) != 0) {
				if ((type & 8) != 0) label.setAlignment(0);
				else label.setAlignment(1);
			} else if ((type & 2) != 0) {
				if ((type & 8) != 0) label.setAlignment(32);
				else label.setAlignment(33);
			} else {
				if ((type & 8) != 0) label.setAlignment(16);
				else label.setAlignment(17);
				label.setTextAlignment(17);
			}
			label.fitSize();
			// The fitted title height replaces newZ, so later marker positions use the label's
			// real height.
			newZ = label.getSize().y;
			leftY = newZ / 2.0f;
			break;
		}
		case 2:
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
		case 13: {
			createText();
			PagedWindow pw = messageText;
			if (windowType == 12 || windowType == 13) pw.setSpriteMode(0);
			else pw.setSpriteMode(1);
			pw.resize(round, newZ);
			pw.setTitle(name);
			// option is 0 for type 2, 2 for type 8 (which later adds the choice cursor), and 1 for
			// the rest.
			if (windowType == 7) option = 1;
			else if (windowType == 8) option = 2;
			else if (windowType == 9) {
				option = 1;
				pw.buildArrows(0);
			} else if (windowType == 10) {
				option = 1;
				pw.buildArrows(2);
				setInputBlocking(true);
			} else if(windowType == 12) {
            	option = 1;
            	pw.buildArrows(3);
            	setInputBlocking(true);
            } else if (windowType == 13) {
            	option = 1;
            	pw.setEnabled(false);
            	pw.addOverlay(0);
            }
			pw.setMode(option);
			// Text windows put the left marker at (2,2) with alignment 17.
			leftX = 2.0f;
			leftY = 2.0f;
			posCode = 17;
			setPosition(x, y);
			if ((type & 0x1000) != 0) pw.setColorIndex(2);
			else pw.setColorIndex(0);
			setTouchEnabled(true);
			break;
		}
		case 3:
		case 15: {
			createBackground();
			Vec2 v = new Vec2(round, newZ);
			RectShape newbg = background;
			// A white bar 2 high and 4 narrower than round, shifted right by 2.
			newbg.setSize(v.x - 4.0f, 2.0f);
			newbg.setFillColor(Color.rgb(255, 255, 255));
			setPosition(x + 2.0f, y);
			break;
		}
		case 4: {
			createBackground();
			RectShape newbg = background;
			newbg.setSize(42.0f, 1.0f);
			newbg.setFillColor(Color.rgb(255, 255, 255));
			setPosition(x, y);
			break;
		}
		case 5: {
			setInputBlocking(true);
			setPosition(x, y);
			break;
		}
		case 14: {
			createText();
			PagedWindow pw = messageText;
			pw.resize(round, newZ);
			pw.setTitle("");
			setPosition(x, y);
			break;
		}
		}
		// Runs after the parts exist, so setTextSize resizes them; 0x20000000 wins over
		// 0x10000000.
		if ((type & 0x20000000) != 0) setTextSize(10);
		else if ((type & 0x10000000) != 0) setTextSize(9);
		if ((type & 8) != 0) leftY = 0;
		textColor = -252647169;
		frameIndex = 0;
		offsetIndex = 0;
		// With option 2 the cursor is created and the colour bits are ignored; otherwise 0x200
		// wins over 0x100, and frameIndex picks the marker frames that go with that colour.
		if (option != 2) {
			if ((type & 0x200) != 0) {
				textColor = -8812801;
				frameIndex = 3;
			} else if ((type & 0x100) != 0) {
				textColor = -2686721;
				frameIndex = 2;
			}
		} else {
			createCursor();
		}
		if ((type & 0x10) != 0) {
			createLeftSprite();
			Sprite s = leftSprite;
			s.setAlignment(posCode);
			s.setPosition(leftX, leftY);
			s.setFrame(frameIndex);
		}
		if ((type & 0x20) != 0) {
			createRightSprite();
			Sprite s = rightSprite;
			if ((type & 8) != 0) s.setPosition(-rightSprite.getSize().x, 0);
			else s.setPosition(-rightSprite.getSize().x, newZ / 2.0f);
			s.setFrame(frameIndex * 2 + 1);
		}
		if ((type & 0xf0000) != 0) {
			createBottomSprite();
			Sprite s = bottomSprite;
			// The bottom variant is checked in order: 0x10000 gives 0, 0x80000 gives 3, 0x40000
			// gives 2, else 1. Its frame is variant plus frameIndex*4, so variant 2 with
			// frameIndex 3 gives frame 14.
			if ((type & 0x10000) != 0) {
				i = 0;
			} else if ((type & 0x80000) != 0) {
				i = 3;
			} else {
				if ((type & 0x40000) != 0) i = 2;
				else i = 1;
			}
			offsetIndex = i;
			bottomSprite.setFrame(offsetIndex + frameIndex * 4);
			// 0x100000 centres the bottom marker at half the width and y 14; otherwise it sits at
			// (2,2) with its origin reset.
			if ((type & 0x100000) != 0) {
				s.centerOrigin();
				s.setPosition(round / 2, 14);
			} else {
				s.setPosition(2, 2);
				s.resetOrigin();
			}
		}
		// Applies the undimmed colours and frames now that every part exists.
		setDimmed(false);
		SceneNode[] nodes = { messageText, background, titleLabel, rootGroup, leftSprite,
			rightSprite, bottomSprite, cursorSprite
		};
		// Detaching and re-adding keeps the parts under this node in the array's order on every
		// show.
		for (int ii = 0; ii < nodes.length; ii++) {
			if (nodes[ii] != null) {
				nodes[ii].detach();
				addChild(nodes[ii]);
			}
		}
	}
	public void updateTextAnimation() {
		if (messageText != null) {
			messageText.restart();
			// Mode 2 belongs to window type 8: the cursor appears at x 6, halfway down the text,
			// and the text animation runs for 0.6.
			if (messageText.getMode() == 2) {
				if (cursorSprite != null) {
					cursorSprite.setPosition(6.0f, messageText.getSize().y / 2.0f);
					cursorSprite.show();
				}
				messageText.startAnimation(0.6f);
			}
		}
	}
	public PagedWindow getText() { return messageText; }
	public SizedLabel getTitle() { return titleLabel; }
	@Override
	public void onEvent(int v) {
		// A repeat of lastIndex is ignored unless v is -1; otherwise the text is finished and
		// cancelled, the cursor hidden and touch state cleared.
		if (v != -1 && lastIndex == v) return;
		if (messageText != null) {
			messageText.finish(true);
			messageText.cancel();
		}
		if (cursorSprite != null) cursorSprite.hide();
		super.clearTouchState();
	}
	@Override
	public void setDimmed(boolean dim) {
		// The argument means dimmed, so applyActive's isActive is true when dimmed;
		// visibilityEnabled false skips all recolouring.
		if (visibilityEnabled) applyActive(dim);
	}
	public void applyActive(boolean isActive) {
		int i = 0;
		PagedWindow w = messageText;
		if (w != null && w.isVisible()) {
			if (messageType == 14) w.setColor(textColor);
			else w.setColor(textColor);
			w.setDimmed(isActive);
			if (cursorSprite != null) cursorSprite.setFrame(isActive?1:0);
		}
		RectShape bg = background;
		if (bg != null && bg.isVisible()) {
			if (messageType != 3 && messageType != 15) {
				// Dimmed backgrounds share one colour. Undimmed, the bars of types 3 and 15 take
				// textColor, while other backgrounds use a fixed colour.
				bg.setFillColor(isActive ? -1734831873 : -252647169);
			} else {
				bg.setFillColor(isActive ? -1734831873 : textColor);
			}
		}
		SizedLabel label = titleLabel;
		if (label != null && label.isVisible()) {
			label.setTextColor(isActive?-1734831873:textColor);
		}
		Sprite s = leftSprite;
		if (s != null && s.isVisible()) {
			// Dimmed markers use 1 in place of frameIndex in the same formulas as show: left i,
			// right i*2+1, bottom offsetIndex+i*4.
			s.setFrame(isActive?1:frameIndex);
		}
		s = rightSprite;
		if (s != null && s.isVisible()) {
			s.setFrame((isActive?1:frameIndex)*2+1);
		}
		s = bottomSprite;
		if (s != null && s.isVisible()) {
			s.setFrame(offsetIndex+(isActive?1:frameIndex)*4);
		}
		// Content widgets added through addContent follow the same dimmed state.
		for (SceneNode[] nodes = rootGroup.getChildren(); i < nodes.length; ++i) {
			WidgetBase wb = null;
			if (nodes[i] instanceof WidgetBase) wb = (WidgetBase)nodes[i];
			if (wb != null) wb.setDimmed(isActive);
		}
	}
	public void setLeftPos(float xpos) {
		if (leftSprite != null) leftSprite.setPosition(
			xpos, leftSprite.getPosition().y);
	}
	public void showLabel(
			String text,float xpos,float ypos,
			int pagePos,int mode)
	{
		// Empty text hides the header shadow on whichever text part is visible and stops.
		if (text.equals("")) {
			if (messageText != null && messageText.isVisible()) {
				messageText.getHeader().setShadowVisible(false);
			}
			if (titleLabel != null && titleLabel.isVisible()) {
				titleLabel.setShadowVisible(false);
			}
			return;
		}
		SizedLabel target = null;
		if (messageText != null && messageText.isVisible()) {
			target=messageText.getHeader();
		}
		// A visible title wins over the paged window's header.
		if (titleLabel != null && titleLabel.isVisible()) {
			target = titleLabel;
		}
		if (target == null) return;
		TextLabel tl = target.initialize();
		// 0x10000000 gives 9, else 0x20000000 gives 10, else 11.
		if ((mode&0x10000000)!=0) {
			tl.setFontSize(9);
		} else {
			if ((mode&0x20000000)!=0) {
				tl.setFontSize(10);
			} else {
				tl.setFontSize(11);
			}
		}
		tl.setText(text);
		tl.setMonospaced((mode&0x1000000)!=0);
		target.setShadowVisible(true);
		// Inside a paged window the label is laid out first so its width is known, and alignment
		// becomes 32. Bit 4 moves the label to wpos.x-xpos and makes xpos relative to it: width
		// 200 and xpos 150 put the label at 50, and xpos becomes 100. Bit 0x2000000 makes xpos
		// relative to the window centre; otherwise the label shifts left by half the text width.
		if (messageText != null && messageText.isVisible()) {
			target.updateLayout();
			tl.layout();
			pagePos=32;
			Vec2 wpos = messageText.getSize();
			Vec2 lpos = target.getPosition();
			if ((mode&4)!=0) {
				float newx = wpos.x - xpos;
				target.setPosition(newx, lpos.y);
				target.setAlignment(16);
				xpos=xpos-newx;
			} else {
				if ((mode&0x2000000)!=0) {
					xpos = xpos - wpos.x / 2.0f;
				} else {
					float width = tl.getSize().x / 2.0f;
					lpos.x = lpos.x - width;
					target.moveTo(lpos);
					xpos=xpos-(wpos.x/2.0f-width);
				}
			}
		}
		tl.setAlignment(pagePos);
		tl.setPosition(xpos, ypos);
	}
	public void setBottomPos(int pos,float y) {
		if (bottomSprite != null) {
			bottomSprite.setAlignment(pos);
			bottomSprite.setPosition(bottomSprite.getPosition().x, y);
		}
	}
	private void createText() {
		messageText = new PagedWindow();
		messageText.setTextSize(textSize);
	}
	private void createBackground() {
		background = new RectShape(0.0f,0.0f,100.0f,100.0f,Color.rgb(0,0,0));
	}
	private void createTitle() {
		titleLabel = new SizedLabel();
		titleLabel.setLabelFontSize(textSize);
	}
	/**
	 * Marker grids match the frame formulas in show and applyActive: left 1x4 at half scale, right
	 * 2x4 with only odd frames used, bottom 4x4.
	 */
	private void createLeftSprite() {
		leftSprite = new Sprite(sprites[0]);
		leftSprite.setGrid(1,4,0);
		leftSprite.setScale(0.5f);
	}
	private void createRightSprite() {
		rightSprite = new Sprite(sprites[1]);
		rightSprite.setGrid(2,4,0);
		rightSprite.setAlignment(16);
	}
	private void createBottomSprite() {
		bottomSprite = new Sprite(sprites[2]);
		bottomSprite.setGrid(4,4,0);
	}
	/**
	 * Starts hidden; updateTextAnimation shows it and onEvent hides it.
	 */
	private void createCursor() {
		cursorSprite = new Sprite(sprites[3]);
		cursorSprite.setGrid(2,1,0);
		cursorSprite.setAlignment(32);
		cursorSprite.hide();
	}
	private float textSize;
	private int textColor;
	/**
	 * Colour scheme index (0, 2 or 3) from show, used in the marker frame formulas.
	 */
	private int frameIndex;
	/**
	 * Bottom marker variant, 0 to 3.
	 */
	private int offsetIndex;
	private SceneNode rootGroup = null;
	private PagedWindow messageText = null;
	private RectShape background = null;
	private SizedLabel titleLabel = null;
	private Sprite leftSprite = null;
	private Sprite rightSprite = null;
	private SceneNode spareGroup = null;
	private Sprite bottomSprite = null;
	private Sprite cursorSprite = null;
	private BlinkingCursor pendingChoice = null;
	private int messageType = 0;
	private int lastIndex = -1;
	/**
	 * When false, setDimmed does nothing.
	 */
	private boolean visibilityEnabled = true;
}
