/*
 * Wraps an existing SLImageView as its only child so that it can take part in the CUIViewBase gray
 * and touch interface.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLImageView;

class CUIImageView extends CUIViewBase {
	
	private SLImageView	mpImgView = null;	
	
	//コンストラクタ
	public CUIImageView(SLImageView pImgView)
	{
		mpImgView = pImgView;
		
		addChild(mpImgView);
	}
	
	public SLImageView getView() { 
		return mpImgView; 
	}
	
	//グレー有効化
	public boolean isGray() { 
		return (mpImgView.getAlpha() != 255); 
	}
	
	//グレー状態設定
	public void setGray(boolean gray) { 
		// Gray is stored only as alpha, so isGray reads it back from the view.
		mpImgView.setAlpha(gray ? 128 : 255); 
	}
	
	//フラグ除去
	public void resetTouchStateAll(int no) { 
		// The number argument is ignored, and only this view's own touch state is cleared.
		super.resetTouchState(); 
	}
}
