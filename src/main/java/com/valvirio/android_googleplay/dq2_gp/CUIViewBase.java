/*
 * Base for these UI views, supplying default hooks that subclasses override. CUIButton.setGray
 * calls setGray on any child of this type.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLView;

class CUIViewBase extends SLView {
	
	//コンストラクタ
	public CUIViewBase()
	{
		super();
	}
	
	//IDを取得する
	public int getId() { 
		// -1 means no id. CUIImageButton uses the same value until setId is called.
		return -1; 
	}
	
	//選択できるかを取得する
	public boolean isGray() { 
		return false; 
	}
	
	//選択できるかを設定する
	public void setGray(boolean gray) {
	}
	
	//フラグ除去(子も含む)
	public void resetTouchStateAll(int no) {
	}
	
	//フォントサイズを設定する
	public void setFontSize(float fontSize) {
	}
	
}
