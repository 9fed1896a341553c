/*
 * Builds one menu cell, whose type code and param bit flags decide which child views it creates: a
 * text label, a framed button, a divider line, an equipment or arrow mark, a status icon or a
 * cursor. setParam first calls initialize to release the previous children, then creates and
 * places the new ones, colours them through setGray(false) and re-adds them in a fixed order. The
 * icon views draw from the four images stored through SetImage, which are shared by every
 * instance, so those images must be set before any setParam call that asks for an icon. Colour and
 * icon indexes stay in fields, so that later graying and sub-text calls can recompute cut indexes.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CCtrlView extends CUIViewBase
{
	public final static int IMG_EQUIP = 0;
	public final static int IMG_ARROW = 1;
	public final static int IMG_STATUS = 2;
	public final static int IMG_CURSOR = 3;
	public final static int IMG_MAX = 4;
	public final static int IMG_NONE = -1;
	/**
	 * Equals 0xF0000, which covers the status bits 0x10000, 0x20000, 0x40000 and 0x80000.
	 */
	private static final int STATUS_FLAG_MASK = 983040;
	
	public static void SetImage( int index, SLImage pImage ) {
		gpImage[index] = pImage;
	}
	/**
	 * One shared slot per IMG_ constant; a slot stays null until SetImage fills it.
	 */
	private static SLImage	gpImage[] = new SLImage[IMG_MAX];

	private SLView							mpBaseView		= null;
	private CUIView							mpUIView			= null;
	private SLRectView				 	mpLineView		= null;
	private CTextView							mpTextView		= null;
	private SLImageView						mpEquipView		= null;
	private SLImageView						mpArrowView		= null;
	private SLView							mpSubStatusView	= null;
	private SLImageView						mpStatusView	= null;
	private SLImageView						mpCursorView	= null;
	private CUIImageButton					mpButton		= null;


	private int		mType			= 0;
	private int		mId			= -1;
	private float		mFontSize;
	
	private int       mColor;
	private int       mColorIdx;
	private int       mIconIdx;

	private boolean   mGrayChange = true;

	/**
	 * mpBaseView is made once here and is never released by initialize; only its children are
	 * removed.
	 */
	public CCtrlView(){
		super();
		mpBaseView = new SLView();
		addChild(mpBaseView);
		initialize();
	}
	/**
	 * Releases and nulls every child view except mpSubStatusView and mpButton, which are only
	 * dropped from the base view. It also turns touch off and sets the font back to 11, so a later
	 * setParam starts from defaults.
	 */
	public void initialize()
	{
		mpBaseView.removeChildAll();
		if (mpUIView != null) {
			SLFunc.ObjRelease(mpUIView);
			mpUIView = null;
		}
		if (mpLineView != null) {
			SLFunc.ObjRelease(mpLineView);
			mpLineView = null;
		}
		if (mpTextView != null) {
			SLFunc.ObjRelease(mpTextView);
			mpTextView = null;
		}
		if (mpEquipView != null) {
			SLFunc.ObjRelease(mpEquipView);
			mpEquipView = null;
		}
		if (mpArrowView != null) {
			SLFunc.ObjRelease(mpArrowView);
			mpArrowView = null;
		}
		if (mpStatusView != null) {
			SLFunc.ObjRelease(mpStatusView);
			mpStatusView = null;
		}
		if (mpCursorView != null) {
			SLFunc.ObjRelease(mpCursorView);
			mpCursorView = null;
		}
		setTouchAction(false);
		setTouchActionChild(false);
		setFontSize(11.0f);
		mId = -1;
		mpButton = null;
		mGrayChange = true;
	}

	public void setInactive()
	{
		setGrayEx(true);
		setTouchActionChild(false);
		setGrayChange(false);
	}


	/**
	 * param packs the options: 1, 2 and 8 choose the text anchor, 0x10 and 0x20 add the equip and
	 * arrow marks, 0x100 and 0x200 set the highlight colour, 0xF0000 picks the status icon, 0x1000
	 * picks the base frame, 0x10000000 and 0x20000000 shrink the font, and 0x1000000 turns on
	 * character offset.
	 */
	public void	setParam(int type, float x, float y, float w, float h, String text, int param )
	{
		float		ix = 0.0f;
		int		ipos = 16;
		int		line = 0;
		float		py = h / 2;

		mType = type;

		initialize();

		switch ( mType ) {

			// Flag 1 selects offset type 1, flag 2 selects 33 and neither selects 17; adding flag
			// 8 lowers each value by one, giving 0, 32 or 16.
			case 1 : {  // テキストのみ
				createTextView();
				CTextView pText = mpTextView;
				pText.setText(text);
				ix = -10.0f;
				{
					setPos(x, y);
					pText.setCharOfs(((param & 0x1000000) != 0));
					if ((param & 1) != 0){
						if ((param & 8) != 0){
							pText.setOffsetType(0);
						}
						else {
							pText.setOffsetType(1);
						}
					}
					else if ((param & 2) != 0){
						if ((param & 8) != 0){
							pText.setOffsetType(32);
						}
						else {
							pText.setOffsetType(33);
						}
					}
					else {
						if ((param & 8) != 0){
							pText.setOffsetType(16);
						}
						else {
							pText.setOffsetType(17);
						}
						pText.setTextOffsetType(17);
					}
				}
				pText.calcCheck();
				// The height comes from the measured text, which is why calcCheck runs first; the
				// arrow placement further down uses it.
				h = pText.getSize().y;
				py = h / 2;
				break;
			}
			case 2 :
			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 12 :
			case 13 : {			// ボタン
				createCUIView();
				CUIView pView = mpUIView;
				{
					if ((mType == 12) || (mType == 13)){
						pView.setFrameType( 0 );
					} else {
						pView.setFrameType( 1 );
					}
				}
				pView.setSize(w, h);
				pView.setText(text);
				// Button cells place the equip mark at (2, 2) with offset type 17, instead of the
				// text defaults of 16 and a vertical centre.
				py = 2;
				ix = 2;
				ipos = 17;
				{
					// line becomes the touch type: 1 for types 7, 9, 10, 12 and 13, 2 for type 8,
					// and 0 for type 2.
					if ( type == 7 ) {
						line = 1;
					}
					 else 
					if ( type == 8 ) {
						line = 2;
					}
					 else
					if ( type == 9 ) {
						line = 1;
						pView.createLRButton(0);
					}
					 else
					if ( type == 10 ) {
						line = 1;
						pView.createLRButton(2);
						setTouchActionChild(true);
					}
					 else
					if ( type == 12 ) {
						line = 1;
						pView.createLRButton(3);
						setTouchActionChild(true);
					}
					 else
					if ( type == 13 ) {
						line = 1;
						pView.setLight( false );
						pView.createSubButton(0);
					}
					pView.setTouchType(line);
				}
				setPos(x, y);
				if ((param & 0x1000) != 0){
					pView.setBaseFrameIdx(2);
				} else {
					pView.setBaseFrameIdx(0);
				}
				setTouchAction(true);
				break;
			}
			case 5 : {				// コントロールのない画面
				setTouchActionChild( true );
				setPos(x, y);
				break;
			}
			case 3 :
			case 15 : {				// ライン付きラベル
				createLineView();
				SLVec2 vec = new SLVec2( w, h );
				SLRectView pLine = mpLineView;
				pLine.setSize( vec.x - 4.0f, 2.0f );
				pLine.setColor(SLColor.RGB( 255, 255, 255 ) );
				setPos( x + 2.0f, y );
				break;
			}
			case 4 : {				// ライン
				createLineView();
				SLRectView pLine = mpLineView;
				pLine.setSize( 42.0f, 1.0f );
				pLine.setColor(SLColor.RGB( 255, 255, 255 ) );
				setPos(x, y);
				break;
			}
			case 14 : {				//アイテム名のみ
				createCUIView();
				CUIView pView = mpUIView;
				pView.setSize( w, h );
				pView.setText( "" );
				setPos( x, y );
				break;
			}
		}
		// 0x20000000 wins over 0x10000000 when both are set; the new size also reaches any view
		// created above.
		if ( (param & 0x20000000) != 0 ) {
			setFontSize( 10.0f );
		}
		 else
		if ( (param & 0x10000000) != 0 ) {
			setFontSize( 9.0f );
		}
		if ( (param & 8) != 0 ) {
			py = 0.0f;
		}
		mColor = 0xf0f0e8ff;
		mColorIdx = 0;
		mIconIdx = 0;
		// Cells with touch type 2 get a cursor view and keep the default colour whatever the
		// highlight bits say; otherwise 0x200 takes precedence over 0x100.
		if ( line != 2 )
		{
			if ( (param & 0x200) != 0 ) {
				mColor = 0xff7986ff;
				mColorIdx = 3;
			}
			 else
			if ( (param & 0x100) != 0 ) {
				mColor = 0xffd700ff;
				mColorIdx = 2;
			}
		}
		else {
			createCursorView();
		}


		if ( (param & 0x10) != 0 ) {
			createEquipView();
			SLImageView pEquip = mpEquipView;
			pEquip.setOffsetType( ipos );
			pEquip.setPos( ix, py );
			pEquip.setCutIndex( mColorIdx );
		}
		if ( (param & 0x20) != 0 ) {
			createArrowView();
			SLImageView pArrow = mpArrowView;
			if ( (param & 8) != 0 ) {
				pArrow.setPos(-(mpArrowView.getSize().x), 0.0f );
			}
			else {
				pArrow.setPos(-(mpArrowView.getSize().x), (h / 2) );
			}
			// The arrow strip has two frames per colour, so colour index 2 gives cut index 5.
			pArrow.setCutIndex((mColorIdx * 2) + 1);
		}
		// The icon defaults to 1 when only 0x20000 is set. For example, 0x40000 with highlight
		// 0x100 gives icon 2 and colour 2, so cut index 2 + 2 * 4 = 10.
		if ( (param & STATUS_FLAG_MASK) != 0 ) {
			createStatusView();
			SLImageView pStatus = mpStatusView;
			mIconIdx = 1;
			if ( (param & 0x10000) != 0 ) {
			  	mIconIdx = 0;
			}
			 else
			if ( (param & 0x80000) != 0 ) {
				mIconIdx = 3;
			}
			 else
			if ( (param & 0x40000) != 0 ) {
				mIconIdx = 2;
			}
			pStatus.setCutIndex(mIconIdx + (mColorIdx * 4));
			if ( (param & 0x100000) != 0 ) {
				pStatus.offsetTypeCenter();
				pStatus.setPos(w / 2, 14);
			} else {
				pStatus.setPos( 2.0f, 2.0f );
				pStatus.offsetTypeDefault();
			}
		}

		// Applies the colour indexes chosen above to every child that was just created, unless
		// graying is locked.
		setGray(false);

		// Each non-null view is detached and re-added in this array order, which places the base
		// view after the label views and before the icon views.
		SLView[] child = {
				mpUIView,
				mpLineView,
				mpTextView,
				mpBaseView,						// 親View
				mpEquipView,
				mpArrowView,
				mpStatusView,
				mpCursorView,
		};

		int ci;
		for( ci = 0; ci < child.length; ci++ ) {
			if ( child[ci] == null ) {
				continue;
			}
			child[ci].removeFromParent();
			addChild(child[ci]);
		}
	}

	private void createCUIView(){
		mpUIView = new CUIView();
		mpUIView.setFontSize(mFontSize);
	}

	public CUIView getCtrlView(){
		return mpUIView;
	}

	public CTextView getTextView(){
		return mpTextView;
	}

	public void addChildSub(SLView pView){
		mpBaseView.addChild(pView);
	}

	public CUIImageButton getButton(){
		return mpButton;
	}
	/**
	 * The button goes under the base view, so setGrayEx also reaches it when it is a CUIViewBase.
	 */
	public void setButton(CUIImageButton pButton){
		if ( mpButton != null ) {
			SLFunc.ObjRelease(mpButton);
			mpButton  = null;
		}
		mpButton = pButton;
		addChildSub(mpButton);
	}

	public void setId(int Id){
		mId = Id;
	}
	public int getId(){
		return mId;
	}

	public void setFontSize(float fsize){
		mFontSize = fsize;
		if ( mpTextView != null ) {
			mpTextView.setFontSize(fsize);
		}
		if ( mpUIView != null ) {
			mpUIView.setFontSize(fsize);
		}
	}

	private void createTextView(){
		mpTextView = new CTextView();
		mpTextView.setFontSize(mFontSize);
	}

	private void createLineView(){
		mpLineView = new SLRectView(0, 0, 100, 100, SLColor.RGB(0, 0, 0));
	}

	private void createEquipView(){
		mpEquipView = new SLImageView(gpImage[IMG_EQUIP]);
		mpEquipView.setCutDataIndex(1, 4, 0);
		mpEquipView.setScale(0.5f);
	}

	private void createArrowView(){
		mpArrowView = new SLImageView(gpImage[IMG_ARROW]);
		mpArrowView.setCutDataIndex(2, 4, 0);
		mpArrowView.setOffsetType(16);
	}

	private void createStatusView(){
		mpStatusView = new SLImageView(gpImage[IMG_STATUS]);
		mpStatusView.setCutDataIndex(4, 4, 0);
	}

	private void createCursorView(){
		mpCursorView = new SLImageView(gpImage[IMG_CURSOR]);
		mpCursorView.setCutDataIndex(2, 1, 0);
		mpCursorView.setOffsetType(32);
		mpCursorView.hide();
	}

	public void  setGrayChange(boolean isChange){
		mGrayChange = isChange;
	}

	/**
	 * After setInactive, mGrayChange is false and this call is ignored, which keeps the cell gray.
	 */
	public void setGray(boolean isGray)
	{
		if(mGrayChange){
			setGrayEx(isGray);
		}
	}

	/**
	 * Gray uses colour 0x989890ff and frame index 1 in each icon strip, so a gray arrow shows cut
	 * 3 and a gray status icon shows its icon index plus 4. Hidden children keep their current
	 * look.
	 */
	public void setGrayEx(boolean isGray)
	{

		if( mpUIView != null && mpUIView.isVisible()){ 
			if(mType == 14){
				mpUIView.setTextColor(mColor);
			}else{
				mpUIView.setTextColor(mColor);
			}
			mpUIView.setGray(isGray);
			if(mpCursorView != null){
				mpCursorView.setCutIndex(isGray ? 1 : 0);
			}
		}

		if ( mpLineView != null && mpLineView.isVisible() ) {
			if ( (mType == 3) || (mType == 15) ) {
				mpLineView.setColor(isGray ? 0x989890ff : mColor);
			} else {
				mpLineView.setColor(isGray ? 0x989890ff : 0xf0f0e8ff);
			}
		}
		if ( mpTextView != null && mpTextView.isVisible() ) {
			mpTextView.setTextColor(isGray ? 0x989890ff : mColor);
		}
		if ( mpEquipView != null && mpEquipView.isVisible() ) {
			mpEquipView.setCutIndex((isGray ? 1: mColorIdx ));
		}
		if ( mpArrowView != null && mpArrowView.isVisible() ) {
			mpArrowView.setCutIndex((isGray ? 1 : mColorIdx) * 2 + 1);
		}
		if ( (mpStatusView != null) && mpStatusView.isVisible() ) {
			mpStatusView.setCutIndex(mIconIdx + (isGray ? 1 : mColorIdx) * 4);
		}
		// Graying also spreads to every CUIViewBase child of the base view, such as a button added
		// through setButton.
		SLView[] pList = mpBaseView.getChildList();
		int ci;
		for( ci = 0; ci <pList.length; ci++ ) {
			CUIViewBase pb = null;
			if( pList[ci] instanceof CUIViewBase ){
				pb = (CUIViewBase)pList[ci];
			}
			if ( pb != null ) {
				pb.setGray(isGray);
			}
		}
	}

	/**
	 * The status view is attached to this cell directly and not to the base view, so setGrayEx
	 * does not reach it.
	 */
	public void setStatusView(SLView pView){
		if ( mpSubStatusView != null ) {
			SLFunc.ObjRelease(mpSubStatusView);
			mpSubStatusView  = null;
		}
		mpSubStatusView = pView;
		addChild(pView);
	}

	public void setIconState(int	ofset, float ypos){
		if ( mpStatusView != null ) {
			mpStatusView.setOffsetType	(ofset);
			mpStatusView.setPos(mpStatusView.getPos().x, ypos);
		}
	}

	public void setSubText(String text, float xpos, float ypos, int draw, int option){

		CTextView pText;
		// An empty string turns off the sub text on whichever label is visible.
		if ( text.equals("") ) {
			if ( (mpUIView != null) && mpUIView.isVisible() ) {
				mpUIView.getTextView().useSubText(false);
			}
			if ( (mpTextView != null) && mpTextView.isVisible() ) {
				mpTextView.useSubText(false);
			}
		}
		else{
			pText = null;
			if ( (mpUIView != null) && mpUIView.isVisible() ) {
				pText = mpUIView.getTextView();
			}
			// When both labels are visible, the plain text view takes precedence.
			if ( (mpTextView != null) && mpTextView.isVisible() ) {
				pText = mpTextView;
			}
			if(pText != null){
				SLTextView pSubText = pText.getSubText();
				// Here 0x10000000 (9) takes precedence over 0x20000000 (10); without either flag
				// the size is 11.
				if ( (option & 0x10000000) != 0 ) {
					pSubText.setFontSize(9.0f);
				}
				else if ( (option & 0x20000000) != 0 ) {
					pSubText.setFontSize(10.0f);
				}
				else{
					pSubText.setFontSize(11.0f);
				}
				pSubText.setText( text );
				pSubText.setCharOfs(((option & 0x1000000) != 0));
				pText.useSubText(true);
				// On a button the draw argument is replaced by 32 and xpos is shifted by button
				// width.
				if ( (mpUIView != null) && mpUIView.isVisible() ) {
					float					ofs;
					pText.calc();
					pSubText.calc();
					draw = 32;
					SLVec2 size = mpUIView.getSize();
					SLVec2 pos = pText.getPos();
					// Flag 4 moves the main text to size.x - xpos: with a width of 100 and xpos
					// 30, the text goes to 70 and xpos becomes -40.
					if ( (option & 4) != 0 ) {
						ofs = size.x - xpos;
						pText.setPos(ofs, pos.y);
						pText.setOffsetType(16);
						xpos -= ofs;
					}
					 else 
					if ( (option & 0x2000000) != 0 ) {
						// With a width of 100, an xpos of 60 becomes 10.
						xpos -= size.x / 2;
					}
					 else {
						// By default the main text moves left by half the sub-text width. With a
						// width of 100 and a sub-text width of 40, the text moves by 20 and xpos
						// drops by 30.
						ofs = pSubText.getSize().x / 2;
						pos.x = pos.x - ofs;
						pText.setPos(pos);
						ofs = (size.x / 2) - ofs;
						xpos -= ofs;
					}
				}
				pSubText.setOffsetType(draw);
				pSubText.setPos(xpos, ypos);
			}
		}
	}
	public void setTouchActive() {
		CUIView pUIView = mpUIView;
		if ( pUIView != null ) {
			pUIView.setTouchActive();
		    // Only touch type 2, which comes from cell type 8, shows the cursor, vertically
		    // centred at x 6, and starts a 0.6 animation.
		    if ( (pUIView.getTouchType() == 2) ) {
				if ( mpCursorView != null ) {
					mpCursorView.setPos( 6.0f, pUIView.getSize().y / 2.0f );
					mpCursorView.visible();
				}
		    	pUIView.startAnim(0.6f);
			}
		}
	}
	
	public void resetTouchStateAll(int exceptID) {
		// -1 resets every cell, while any other value leaves alone only the cell whose id matches.
		if (exceptID == -1 || mId != exceptID) {
			if (mpUIView != null) {
				mpUIView.resetTouchState(true);
				mpUIView.endAnim();
			}
			if (mpCursorView != null) {
				mpCursorView.hide();
			}
			super.resetTouchState();
		}
	}
	
	public void setEquipIconPos(float width) {
		if (mpEquipView != null) {
			mpEquipView.setPos(width, mpEquipView.getPos().y);
		}
	}
}
