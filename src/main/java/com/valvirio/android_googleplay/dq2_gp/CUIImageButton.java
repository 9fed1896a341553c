package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLVec2;

class CUIImageButton extends CUIViewBase {
	
	private		SLImage		mpImage 	= null;
	private 	SLImageView	mpView 		= null;
	private 	CTextView 	mpTextView 	= null;
	private 	int 		mMax 		= 0;
	private 	int 		mId 		= -1;
	
	// コンストラクタ
	public CUIImageButton(SLImage pImg, int max, int idx)
	{
		mMax	= max;
		mpImage = pImg;
		mpView  = new SLImageView(pImg);
	
		mpView.setCutDataIndex(mMax, 2, idx);
		
		SLVec2 size = new SLVec2(mpView.getSize());
		
		setSize(size);
		
		mpTextView = new CTextView("", -252647169);
		mpTextView.setPos(size.x / 2.0f, size.y / 2.0f);
		
		addChild(mpView);
		addChild(mpTextView);
		
		initialize();
	}
	
	public void changeTouchState()
	{
		updateColor(); 
	}
	
	public int getId() { 
		return mId; 
	}
	
	public void initialize()
    {
        mpTextView.setName("");
        mpTextView.useSubText(false);
        mpTextView.setFontSize(11.0f);
        mpTextView.offsetTypeCenter();
        
        setTouchAction(true);
    }

	public boolean isGray() {
		return (mpView.getAlpha() != 255);
	}
	
	public void setFontSize(float fontSize) {
		mpTextView.setFontSize(fontSize);
	}
    
	public void setGray(boolean gray)
	{
		mpView.setAlpha(gray ? 192 : 255);
		updateColor();
	}
	
	public void setId(int id) {
		mId = id;
	}
    
	public void setText(String strText) { 
		mpTextView.setText(strText); 
	}
	
	/**
	 * The cut sheet keeps the pressed images mMax cuts after their normal ones.
	 */
	public void updateColor()
    {
        boolean gray = isGray();
        // Gray text uses its own colour, while the cut stays as it is. For example, with mMax 3
        // and current cut 4, the base is 4 % 3 = 1. Touched gives cut 4, and released gives cut 1.
        int color = -252647169;
        
        if(gray == true) {
            color = -1734831873;
        }
        
        mpTextView.setTextColor(color);
        
        int idx = mpView.getCutIndex();
        
        if(gray == false) {
            if(isTouch() == true) {
                mpView.setCutIndex(idx % mMax + mMax);
            } else {
                mpView.setCutIndex(idx % mMax);
            }
        }
    }
}
