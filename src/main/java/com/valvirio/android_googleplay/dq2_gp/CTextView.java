/*
 * Text view that carries a second text view as a child, hidden by default. Font size and colour
 * changes are applied to both views together, so the two always match.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLTextView;

/*******************************************************
	テキストクラス
 *******************************************************/
class CTextView extends SLTextView
{
	/**
	 * Child text view; it is created in init and shown only through useSubText.
	 */
	private SLTextView	mpSubText = null;

	public CTextView()
	{
		super();

		init();
	}

	public CTextView( final String cStr, int defTxtColor )
	{
		super( cStr , defTxtColor );
		
		init();
		// Applied after init, once the sub text exists, so both views get the starting colour.
		setTextColor( defTxtColor );
	}

	//設定一まとめ
	private void init()
	{
		//サブテキスト作成
		{
			mpSubText = new SLTextView();
			addChild( mpSubText );
			useSubText( false );
			setMargin( 0 );
			mpSubText.setMargin( 0 );
		}
	}
	
	public SLTextView getSubText(){ return mpSubText; }
	
	/**
	 * Reports the sub text's visibility, which useSubText sets.
	 */
	public boolean isUsedSubText(){ return mpSubText.isVisible(); }
	//サイズ
	public void setFontSize( float fFontSize )
	{
		super.setFontSize( fFontSize );
		mpSubText.setFontSize( fFontSize );
		//フォントに応じた文字幅へ
		float fTextWidth = SLFunc.TextWidth( "0", getFont() ) - fFontSize;
		setCharOfsSize( fTextWidth );
		//サブのフォントもそろえる
		fTextWidth = SLFunc.TextWidth( "0", mpSubText.getFont() ) - fFontSize;
		mpSubText.setCharOfsSize( fTextWidth );
	}

	//setTextColorのときにサブテキストも反映させる。
	public void setTextColor( int col )
	{
		// A call made before init has created the sub text changes neither view.
		if ( mpSubText != null )
		{
			super.setTextColor( col );
			mpSubText.setTextColor( col );
		}
	}
	public void setTextColor( int r , int g , int b )
	{
		super.setTextColor( r , g , b );
		mpSubText.setTextColor( r , g , b );
	}

	public void useSubText( boolean isUse )
	{
		//サブテキストの表示切り替え
		mpSubText.setVisible( isUse );
	}
}
