/*
 * Shows a block of text inside a clipped, scrollable panel with a draggable scroll bar knob and a
 * Close button. Callers feed text through addText or addTextEx, which wrap each string to the line
 * width and stack one text view per line inside a word view held by the clip area. Each frame
 * updateCheck reads the touch panel, drags the knob and turns the knob position into a target y
 * for the word view. updateAnim then steps the word view toward that target until isEndAnim holds.
 * initialize resets the knob, and clearText empties the lines so new text can be added.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CLicenseView extends CUIView
{
	private static final String TAG = "SLib/CLicenseView";

	// Text line alignment
	public static final int		TEXTLINE_OFS_L	= 0;
	public static final int		TEXTLINE_OFS_C	= 1;
	public static final int		TEXTLINE_OFS_R	= 2;
	public static final int		TEXTLINE_OFS_D	= TEXTLINE_OFS_L;

	public static final float	LINE_H	= 15.0f;
	public static final float	LINE_W	= 240.0f;
	public static final int		LINE_COLOR_W	= 0xFFFFFFFF;
	public static final int		LINE_COLOR_B	= 0x3333FFFF;

	public static final int	TAB_MAX	= 5;
	public static final int	NAME_BUF_MAX	= 12;
	public static final int	FLAG_END	= (1<<0);
	public static final int	FLAG_TOUCH	= (1<<1);


	private final float BTN_W	= 50.0f;
	private final float BTN_H	= 44.0f;
	private final float BTN_SW	= 44.0f;
	private final float BTN_SH	= 40.0f;
	private final float BAR_H	= 250.0f;
	private final float BAR_HIT_W	= 30.0f;
	private final float BAR_OFS_X	= 2.0f;
	private final float BAR_OFS_Y	= 2.0f;

	private final int	TEXTLINE_MAX = 256;

	/**
	 * Count of text lines added so far and the slot the next line goes into; it also sets each
	 * line's y and the scroll range.
	 */
	private int linepos;

	private boolean		mIsLittle;
	private boolean		mUseSubMenu;

	private int mLine;
	private int mLineMax;
	private int		mPage;
	private int		mPageMax;
	private String	[][] mWordTable	= new String[TAB_MAX][];
	private String	[] mNameBuffer	= new String[NAME_BUF_MAX];
	private int		[] mNameBufferIdx = new int		[NAME_BUF_MAX];

	/**
	 * Target y of the word view that updateAnim moves toward; it is zero or negative while the
	 * knob is in its range.
	 */
	private float mMovePos;
	/**
	 * Step per updateAnim call: 5 when idle, the full knob range while dragging, so a dragged
	 * scroll lands in one step.
	 */
	private float mMoveSpeed;

	private SLView		mpClipView;
	private SLView		mpWordView;

	private SLTextView []	mpTextLine = new SLTextView[TEXTLINE_MAX];
	private SLTextView mpLicenseText;
	private CUIView mpLicenseUi;

	private SLRectView mpBarView;
	private SLRectView mpBarBtnView;
	private SLView mpBarHitView;
	private SLView	mpSView;
	private CUIView	mpEndView;

	public CLicenseView()
	{
		for (int i = 0; i < mWordTable.length;i++ )
		{
			mWordTable[i] = new String[1];
		}
		init();
	}

	private void init()
	{
		mIsLittle = false;
		setTouchAction(false);
		mPageMax = 0;
		mPage = 0;
		mUseSubMenu = false;

		// Clipping area for the scrolling text
		mpClipView = new SLView(12.0f, 12.0f, 250.0f, 396.0f);
		mpClipView.setClip(true);
		mpClipView.setTouchAction(true);
		mpClipView.setTouchActionCheckAll(true);

		mpWordView = new SLView();
		mpWordView.hide();
		mpWordView.setTouchAction(true);
		mpWordView.setSize(mpClipView.getSize().x, 1024.0f);
		mpClipView.addChild(mpWordView);

		mpSView = new SLView();
		// The view size must be set here, before the close button and the scroll bar read mSize:
		// the button goes to y 436 + 4 = 440, just below the panel, and the bar to x 320 - 25 =
		// 295.
		setPos(0.0f, 0.0f);
		setSize(320.0f, 436.0f);
		mpSView.setPos(mpClipView.getPos());
		addChild(mpClipView);
		mpClipView.addChild(mpSView);

		// Close button
		mpEndView = new CUIView();
		mpEndView.setFrameType(0);
		mpEndView.setSize(120.0f, 36.0f);
		mpEndView.setPos(100.0f, mSize.y + 4.0f);
		mpEndView.setText("Close");
		mpEndView.setLight(false);
		mpEndView.createSubButton(0);
		mpEndView.setTouchType(1);
		addChild(mpEndView);

		for (int i = 0; i < NAME_BUF_MAX; i++ )
		{
			mNameBuffer[i] = new String("");
		}

		mpLicenseUi = new CUIView();
		mpLicenseUi.setSize(100.0f, 100.0f);
		mpLicenseUi.setTouchAction(false);

		mpLicenseText = new SLTextView();
		mpWordView.addChild(mpLicenseText);

		// Scroll bar frame
		mpBarView = new SLRectView(mSize.x - 25.0f, mpClipView.getPos().y, 15.0f, mpClipView.getSize().y,
				SLColor.RGB(255, 255, 255));
		mpBarView.setOffsetType(1);
		SLVec2 barSize = mpBarView.getSize();
		SLRectView barInner = new SLRectView(0.0f, 2.0f, barSize.x - 4.0f, barSize.y - 4.0f, SLColor.RGB(0, 0, 0));
		barInner.setOffsetType(1);
		mpBarView.addChild(barInner);

		// Scroll bar knob
		mpBarBtnView = new SLRectView(0.0f, 0.0f, barSize.x, 100.0f, SLColor.RGB(0, 0, 0));
		mpBarBtnView.setOffsetType(1);
		SLRectView btnInner = new SLRectView(0.0f, 1.0f, barSize.x - 2.0f, 98.0f, SLColor.RGB(255, 255, 255));
		btnInner.setOffsetType(1);
		mpBarBtnView.addChild(btnInner);

		// Touch area of the knob, visible only while it is being dragged
		SLVec2 btnSize = mpBarBtnView.getSize();
		mpBarHitView = new SLView(0.0f, 0.0f, BAR_HIT_W, btnSize.y);
		mpBarHitView.setOffsetType(1);
		mpBarBtnView.addChild(mpBarHitView);
		mpBarHitView.hide();
		mpBarView.addChild(mpBarBtnView);
		addChild(mpBarView);

		mLine = 0;
		mLineMax = 1;
		linepos = 0;
		for (int i = 0; i < TEXTLINE_MAX; i++ )
		{
			mpTextLine[i] = null;
		}
	}

	public void addPage(String key, String str)
	{
	}

	public void addText(String str)
	{
		addTextEx(str, 14, TEXTLINE_OFS_D, LINE_COLOR_W);
	}

	public void addTextEx(String str, int font_size, int offset, int color)
	{
		// Once 256 lines are stored, further text is dropped without notice.
		if (linepos >= TEXTLINE_MAX){ return; }

		if (mpTextLine[linepos] == null) {

			float	max_w = LINE_W;
			// Wraps the string to fit 240 units in the default font by inserting line breaks, so
			// each piece below fits one line.
			str = Main_Function.getConvLFString(str, APP.DefaultFont(), max_w);

			int index = str.indexOf("\n");
			if (index >= 0){
				// String.split drops trailing empty pieces but keeps inner ones, so "a\n\nb"
				// yields three lines, the middle one blank.
				String ar_str[] = str.split("\n");
				// The limit is checked per piece, so a long wrapped string is cut off at the 256th
				// line.
				for (int i = 0;i < ar_str.length && linepos < TEXTLINE_MAX; i++) {
					addText(ar_str[i], font_size, offset, color);
				}
			}else{
				addText(str, font_size, offset, color);
			}
		}
	}

	private void addText(String str, int font_size, int offset, int color)
	{
		mpTextLine[linepos] = new SLTextView();
		mpTextLine[linepos].setTextColor(color);

		switch(offset)
		{
		case TEXTLINE_OFS_L:
			// Each line sits 15 units below the last, starting at 10: the line in slot 3 gets y =
			// 3 * 15 + 10 = 55.
			mpTextLine[linepos].setPos(10.0f, (float)(linepos * LINE_H) + 10.0f);
			mpTextLine[linepos].setOffsetType(16);
			break;
		case TEXTLINE_OFS_C:
			mpTextLine[linepos].setPos(130.0f, (float)(linepos * LINE_H) + 10.0f);
			mpTextLine[linepos].setOffsetType(0);
			break;
		case TEXTLINE_OFS_R:
			mpTextLine[linepos].setPos(250.0f, (float)(linepos * LINE_H) + 10.0f);
			mpTextLine[linepos].setOffsetType(32);
			break;
		default:
			mpTextLine[linepos].setPos(10.0f, (float)(linepos * LINE_H) + 10.0f);
			mpTextLine[linepos].setOffsetType(16);
			break;
		}

		mpTextLine[linepos].setSize(LINE_W, LINE_H);
		mpTextLine[linepos].setJustfitSize(true);
		mpTextLine[linepos].setCharOfs(false);

		mpTextLine[linepos].setFontSize(font_size);
		mpTextLine[linepos].setText(str);

		// The word view height is set from the slot index before linepos is incremented.
		mpWordView.setSize(mpWordView.getSize().x, (linepos * LINE_H) + 10.0f);
		mpWordView.addChild(mpTextLine[linepos]);
		mpWordView.setVisible(true);
		linepos++;
	}

	public void initialize(int page_idx)
	{
		initScrollPos();

		updatePage(0);
	}

	public void updatePage(int page_idx)
	{
		mPage = page_idx;

		updateLayout();
		
		// Places the word view at once, without animation, 44 units up per line: mLine 2 gives y
		// -88.
		mMovePos = -mLine * BTN_H;
		mpWordView.setPos(0.0f, mMovePos);
		
	}

	// Snaps the scroll bar knob to the nearest line
	public void checkLine()
	{
		float lrange, rangeOfs, t;
		// Free travel of the knob: bar height 396 minus knob height 100 gives 296.
		lrange = mpBarView.getSize().y - mpBarBtnView.getSize().y;
		rangeOfs = mpBarBtnView.getPos().y;
		float r_h;
		r_h = lrange / mLineMax;
		t = rangeOfs / r_h;
		mLine = (int)t;
		t -= (mLine);

		if (t >= 0.5f) {
			mLine++;
		}
		mpBarBtnView.setPos(0.0f, r_h * mLine);
		Log.d(TAG, SLFunc.getFormatString("LineMax:%d", SLFunc.ValueToStr(mLineMax)));

	}

	public void clearText()
	{
		// Each line is detached from the word view before it is released, and its slot is cleared,
		// so addTextEx can fill it again.
		for (int i = 0; i < TEXTLINE_MAX; i++ ) {
			if (mpTextLine[i] != null) {
				mpWordView.removeChild(mpTextLine[i]);
			}
			if (mpTextLine[i] != null) {
				SLFunc.ObjRelease(mpTextLine[i]);
				mpTextLine[i] = null;
			}
		}
		linepos = 0;
	}


	public void initScrollPos()
	{
		mpBarBtnView.setPos(0.0f, 0.0f);
		mLine = 0;
	}

	public void updateButtonName()
	{
	}

	public int updateCheck(SLTouchPanel touch)
	{
		int		flag = 0;
		// A fresh touch on Close only raises FLAG_TOUCH and scrolling still runs; once Close is
		// selected, its touch state is reset and FLAG_END is returned before any scrolling.
		if (mpEndView.isTouchTrig()){
			flag |= FLAG_TOUCH;
		}else if (mpEndView.isSelect()){
			mpEndView.resetTouchState(true);
			return FLAG_END;
		}

		float barBtnMove;
		{
			// Range the scroll bar knob can move in
			float value = mpBarView.getSize().y - mpBarBtnView.getSize().y;
			// The hit view being visible marks a drag in progress; it turns visible when a new
			// touch lands on it and is hidden on release.
			if (mpBarHitView.isVisible())
			{
				if (touch.isTouch())
				{
					SLVec2 distPos = touch.getMoveDist(0);
					SLVec2 btnPos = mpBarBtnView.getPos();
					float dlt = btnPos.y;
					btnPos.y += distPos.y;
					// Clamps the move so the knob stays within 0..296: at 280, a drag of +30
					// becomes +16 and ends at 296.
					if (btnPos.y > value)
					{
						distPos.y = (value - dlt);
					}
					else if (btnPos.y < 0.0f)
					{
						distPos.y = -dlt;
					}
					mpBarBtnView.setMovePos(0.0f, distPos.y);
				}else {
					// On release, the pending move is applied to the knob before the drag ends.
					mpBarBtnView.calcMovePos();
					mpBarHitView.hide();
				}
				mMoveSpeed = value;
			}
			else
			{
				if (touch.isTouchTrig()) {
					if (mpBarHitView.checkHit(touch.getNowPos()) == true) {
						mpBarHitView.visible();
					}
				}
				mMoveSpeed = 5.0f;
			}
			barBtnMove = mpBarBtnView.getRealPos().y;

			// Scroll the text in proportion to the knob position
			float t = (-(barBtnMove / value));
			// Maps the knob's share of its travel onto the text overflow: 40 lines make 610 units,
			// minus the 396 clip height leaves 214, so a knob at 148 of 296 gives -0.5 * 214 =
			// -107.
			mMovePos = (t * ((linepos * LINE_H) + 10.0f - mpClipView.getSize().y));
		}

		// The clip view's touch state is reset only when it reports neither a held touch nor a
		// release.
		if ((mpClipView.isTouch() == false) && (mpClipView.isTouchRelease() == false))
		{
			mpClipView.resetTouchStateCheck(false, true);
		}
		return flag;
	}

	@Override
	public boolean isEndAnim()
	{
		SLVec2 movePos = mpWordView.getPos();
		// Exact float equality works because updateAnim snaps to mMovePos when a step would pass
		// it.
		return movePos.y == mMovePos;
	}

	@Override
	public boolean updateAnim()
	{
		SLVec2 movePos = mpWordView.getPos();
		// Moves by mMoveSpeed toward the target and clamps on overshoot: from 0 toward -107 at
		// speed 5 takes 22 calls, the last one clamped.
		if (movePos.y < mMovePos)
		{
			movePos.y += mMoveSpeed;
			if (movePos.y > mMovePos)
			{
				movePos.y = mMovePos;
			}
		}
		else
		{
			movePos.y -= mMoveSpeed;
			if (movePos.y < mMovePos)
			{
				movePos.y = mMovePos;
			}
		}

		mpWordView.setPos(movePos);

		return isEndAnim();
	}

	public void updateLayout()
	{
		// Splits the view width evenly by page count, for example 320 / 4 = 80 for four pages; the
		// loop then adds it back up to the full width.
		float btn_w = getSize().x / mPageMax;
		float offset = 0.0f;
		float pos_y = 0.0f - 40.0f + 3.0f;

		for (int i = 0; i < mPageMax; i++ )
		{
			offset += btn_w;
		}

		float pos_x = mpClipView.getPos().x + 5.0f;
		mpEndView.setText("Close");
	}

	
}
