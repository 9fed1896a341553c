/*
 * Builds a framed button with a centred text label, whose frame and text views sit together in one
 * container view. Active, light, gray and text-colour settings each call updateColor only when
 * their value changes, and touch changes reach it through changeTouchState. updateColor is the
 * only place that turns these flags into the frame tint, the frame alpha, the frame index and the
 * text colour. initialize resets everything to defaults and can be called again to reuse the
 * button.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLView;

class CUIButton extends CUIViewBase {
	
	private		SLImage		mpFrameImg  = null;
	private 	CTextView	mpTextView 	= null;
	private 	SLView 		mpParentView= null;
	private 	CFrameView 	mpFrameView = null;
	
	private		boolean		mActive		= false;
	private 	boolean 	mLight 		= true;
	private 	boolean 	mGray 		= false;
	private 	int 		mBaseFrameIdx = 0;
	private 	int 		mTextColor	= 0;
	
	// コンストラクタ
	public CUIButton() 
	{
		mpFrameImg  = CUIView.GetImage(3);
		mpTextView  = new CTextView("", -252647169);
		mpFrameView = new CFrameView(mpFrameImg);
		mpFrameView.setType(mpFrameImg, 1);
		
		// This must run after the frame and text views exist, because the overridden setSize uses
		// both of them.
		setSize(50.0f, 100.0f);
		
		mpParentView = new SLView();
		// The container is built once and is added again by initialize after removeChildAll, so
		// the same frame and text views are reused each time the button is re-initialised.
		mpParentView.setAutoDelete(false);
		mpParentView.addChild(mpFrameView);
		mpParentView.addChild(mpTextView);
		
		initialize();
	}
	
	private void updateColor()
    {
        // The pressed tint needs all three conditions: light enabled, touch action active, and
        // currently touched. Otherwise the frame goes back to the plain base colour.
        if((mLight == true) && (isTouchActive() == true) && (isTouch() == true)) {
            mpFrameView.setBaseColor(-2139062080, true);
        } else {
            if(mGray == true) {
                mpFrameView.setBaseColor(128, false);
            } else {
                mpFrameView.setBaseColor(128, false);
            }
        }
        
        mpFrameView.setAlpha(mGray ? 192 : 255);
        
        // A gray button skips this block, so it keeps the text colour and frame index it had
        // before it went gray.
        if(mGray == false) {
            if(isActive() == true) {
                int color = mTextColor;
                
                mpFrameView.setFrameIdx(0);
                mpFrameView.setBaseColor(-2139062080, true);
                // Active overrides only the displayed colour. mTextColor is left alone, so the
                // previous colour comes back when the button is deactivated.
                color = SLColor.RGB(255, 192, 0);
                mpTextView.setTextColor(color);
            } else {
                mpTextView.setTextColor(mTextColor);
                mpFrameView.setFrameIdx(0);
            }
        }
    }
	
	/**
	 * Runs on touch changes so that the pressed tint follows the finger.
	 */
	public void changeTouchState()
    {
        updateColor();
    }
	
	public CTextView getTextView() { 
		return mpTextView; 
	}
	
	public void initialize()
    {
        setClip(false);
        setLight(true);
        
        mpFrameView.useTitle(false);
        // Clearing the children first leaves the container as the only child before it is
        // re-added.
        removeChildAll();
        
        mTextColor = -252647169;
        mpTextView.setName("");
        mpTextView.useSubText(false);
        mpTextView.setFontSize(14.0f);
        mpTextView.offsetTypeCenter();
        
        setBaseFrameIdx(0);
        
        addChild(mpParentView);
        
        setBaseVisible(true);
        setTouchAction(true);
        setVisible(true);
        setTransparent(false);
        setGray(false);
        // Called explicitly because setGray, setLight and setTextColor skip updateColor when the
        // value is already the same.
        updateColor();
        
        resetTouchState();
        setTouchActionChild(false);
        
        mFlag.on(32);
    }
	
	public boolean isActive() { 
		return mActive; 
	}
	
	public boolean isGray() { 
		return mGray; 
	}
	
	public boolean isLight() { 
		return mLight; 
	}
	
	/**
	 * The frame's visibility is the only transparency state, and setBaseVisible toggles the same
	 * view.
	 */
	public boolean isTransparent() { 
		return !mpFrameView.isVisible(); 
	}
	
	public void setActive(boolean active)
    {
        boolean bActive = mActive;
         
        mActive = active;
         
        if(bActive != mActive) {
            updateColor();
        }
    }
	
	public void setBaseFrameIdx(int idx)
    {
        if(idx != mBaseFrameIdx) {
            mBaseFrameIdx = idx;
            
            updateColor();
        }
    }
	
	public void setBaseVisible(boolean visible) {
		mpFrameView.setVisible(visible);
	}
	
	public void setDefaultTextColor() {
		setTextColor(-252647169);
	}
	
	public void setFontSize(float fontSize) { 
		mpTextView.setFontSize(fontSize); 
	}
	
	/**
	 * Unlike the other setters, this pushes the state to children every time, even when it has not
	 * changed. Only children that are CUIViewBase are updated, so the plain container view is
	 * skipped.
	 */
	public void setGray(boolean bGray)
    {
        if(bGray != mGray) {
            mGray = bGray;
            updateColor();
        }
        
        SLView[] pChildList = getChildList();
        
        for(int i = 0; i < pChildList.length; ++i) {
        	CUIViewBase pChild = null;
        	
            if(pChildList[i] instanceof CUIViewBase) {
                pChild = (CUIViewBase)pChildList[i];
            }
             
            if(pChild != null) {
                pChild.setGray(mGray);
            }
        }
    }
	
	public void setLight(boolean light)
    {
        if(mLight != light) {
            mLight = light;
            updateColor();
        }
    }
	
	public void setSize(float x, float y)
    {
    	super.setSize(x, y);
    	
        mpFrameView.setSize(x, y);
        // The label is centred: the constructor's 50 by 100 size puts it at (25, 50).
        mpTextView.setPos(x / 2.0f, y / 2.0f);
    }
	
	public void setText(String strText) { 
		mpTextView.setText(strText); 
	}
	
	public void setTextColor(int color)
    {
        if(mTextColor != color) {
            mTextColor = color;
            updateColor();
        }
    }
	
	public void setTransparent(boolean trans)
    {
        mpFrameView.setVisible(!trans);
    }
}
