/*
 * Shows multi-line text as a view. setText splits the string into lines, counts their characters
 * and makes all of them visible. calc can size the view to the measured text while the justfit bit
 * is on, and calcRedraw places each line by the alignment bits. render draws lines until the
 * visible character count runs out, cutting the last line short. Setters raise bits on the
 * inherited mFlag when a value changes, which requests the later recalculation.
 */
package com.valvirio.android_googleplay.lib;

/**
 * SLTextView
 *
 */
public class SLTextView extends SLView {

	static final int TEXT_FLAG_DEFAULT		= 1<<0;
	
	//TODO その内、flagに両方対応 
	//flag as LocalFlag
	static final int TEXT_FLAG_JUSTFIT_SIZE	= 1<<0;		//!<描画文字のサイズに合わせる
	static final int TEXT_FLAG_CHAR_OFS		= 1<<4;		//!<一文字ずつずらし表示

	protected String		mText;

	/**
	 * These are parallel arrays of equal length, rebuilt together by setText; entry i of
	 * mDrawTextPos is the top-left of line i relative to the view.
	 */
	protected String[]		mDrawText			= new String[0];
	protected SLVec2[]		mDrawTextPos		= new SLVec2[0];
	protected SLPaint		mTextPaint			= new SLPaint();	//!<文字列描画のための情報

	/**
	 * calcRedraw reads these bits: 0x01 top, 0x02 bottom, otherwise vertically centred; 0x10 left,
	 * 0x20 right, otherwise horizontally centred, so 0 centres both ways.
	 */
	protected int			mTextOffsetType;	//!<位置調整方法
	protected float			mMargin;			//!<行間余白

	private SLBit			mLocalFlag			= new SLBit();

	//＜Flag関連
	protected float			mCharOfs;			//!<一文字毎のカウントオフセット

	protected float			mDrawHeight;		//!<描画時の縦幅
	protected float			mDrawWidth;			//!<描画時の横幅
	protected int			mStrLen;			//!<総文字数
	protected int			mDrawCnt;			//!<描画文字数


	//＜Construct関連
	public SLTextView() {
		super();
		init();
		//標準はiPhoneサイズに合わせる
		setSize(320.0f, 480.0f);
	}

	public SLTextView(String text, int color) {
		super();
		init();
		//標準はiPhoneサイズに合わせる
		setSize(320.0f, 480.0f);

		setText(text);
		setTextColor(color);
	}

	////////////////////////////////////////////////////////////////
	//＜Private関数＞

	/** 初期化 */
	private void init() {
		mTextPaint.setColor(0, 0, 0);	//黒で描画
		mTextPaint.setTextSize( 14.0f );

		mText = null;
		mLocalFlag.set(TEXT_FLAG_DEFAULT);

		setTextOffsetType(0); //!<縦横中央揃え
		mMargin = mTextPaint.getUIFont().lineHeight - getFont().getHeight();

		mCharOfs			= 0;
		mDrawHeight			= 0;
		mDrawWidth			= 0;

		mStrLen				= 0;
		mDrawCnt			= 0;

		mFlag.on(128);
	}

	////////////////////////////////////////////////////////////////
	//＜Public関数＞
	/** 描画数加算 */
	public void addDrawCount(int cnt)
	{
		setDrawCount(mDrawCnt + cnt);
	}

	/** テキスト追加 */
	public void addText(String addStr) {
		String tmp;

		//TODO 確認
		tmp = "\n" + addStr;
		// With no text yet, the added string becomes the whole text; otherwise it goes on a new
		// line, so "ab" plus "cd" yields two lines.
		tmp = (mText == null) ? addStr : mText + tmp;
		setText(tmp);
	}

	/**
	 * While justfit is on, the view is resized to the text block before the parent's calc runs.
	 * The height is the number of lines times the font height plus the gaps between lines, and the
	 * width is the widest line: three lines, font height 14 and margin 2 give 3*14 + 2*2 = 46.
	 */
	public void calc() {
		if( isJustfitSize() ) {
			int		i;
			float cx;
			float h;
			float w;
			String str;
			SLFont uiFont;
			
			//文字を格納できるサイズを算出する
			cx	= 0.0f;
			h	= 0.0f;

			uiFont = mTextPaint.getUIFont();
			// Before any setText the line array is empty, so this term is minus one margin; the
			// clamp below keeps the height from going negative.
			h += (mDrawText.length - 1) * mMargin;
			for(i = 0; i < mDrawText.length; i++)
			{
				str = mDrawText[i];
				h += getFont().getHeight();
				if(mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS)) {
					w = SLFunc.TextWidthEx(str, uiFont) + (str.length() * mCharOfs);
				} else {
					w = SLFunc.TextWidth(str, uiFont);
				}

				if(cx < w) cx = w;
			}

			//サイズをマイナスにしない
			if(h < 0.0f) h = 0.0f;

			mDrawHeight	= h;
			mDrawWidth	= cx;

			setSize(cx, h);
			mFlag.on(64);  
		}

		super.calc();
	}

	@Override
	public void calcRedraw() {
		int		i;
		float cx;
		float cx2;
		float cy;
		float h;
		float w;
		float lh;
		String str;
		boolean	charOfs;
		SLFont font;

		charOfs = mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
		font = mTextPaint.getUIFont();

		cy	= 0.0f;
		cx	= 0.0f;

		// Only calc's justfit branch writes these, so the offsets below use the last fitted size.
		w	= mDrawWidth;
		h	= mDrawHeight;
		lh	= getFont().getHeight() + mMargin;

		//縦位置調整 (0x01:上揃え 0x02:下揃え なし:中央)
		if( (mTextOffsetType & 0x01) != 0 ) {
			cy = 0.0f;
		} else if( (mTextOffsetType & 0x02) != 0 ) {
			// Example: a view height of 100 and a text height of 46 give 54 when bottom-aligned
			// and 27 when centred.
			cy = mSize.y - h;
		} else {
			cy = (mSize.y - h) / 2.0f;
		}
		cy += 1; //TODO 手動調整

		//横位置調整 (0x10:左揃え 0x20:右揃え なし:中央)
		if( (mTextOffsetType & 0x10) == 0 ) {
			if( (mTextOffsetType & 0x20) != 0 ) {
				cx = mSize.x - w;
			}
			else {
				cx = (mSize.x - w) / 2.0f;
			}
		}

		//行毎の位置
		for(i = 0; i < mDrawText.length; i++)
		{
			str = mDrawText[i];
			// Each line is then offset inside the block width w. Here the right bit is tested
			// first, while the block offset above tests left first, so with both bits set the
			// block sits at the left and the lines are right-aligned within it.
			if( (mTextOffsetType & 0x20) != 0 ) {
				if(charOfs) {
					cx2 = w - (SLFunc.TextWidthEx(str, font) + (str.length() * mCharOfs));
				} else {
					cx2 = w - SLFunc.TextWidth(str, font);
				}
			}
			else {
				if( (mTextOffsetType & 0x10) != 0 ) {
					cx2 = 0.0f;
				} else {
					if(charOfs) {
						cx2 = (w - (SLFunc.TextWidthEx(str, font) + (str.length() * mCharOfs))) / 2.0f;
					} else {
						cx2 = (w - SLFunc.TextWidth(str, font)) / 2.0f;
					}
				}
			}
			mDrawTextPos[i].set(cx + cx2, cy);
			cy += lh;
		}
	}

	public float getCharOfsSize() { return mCharOfs; }
	public int getDrawCount() { return mDrawCnt; }
	public SLFont getFont() { return mTextPaint.getFont(); }
	public float getFontSize() { return mTextPaint.getTextSize(); }

	/** 描画文字列長取得 */
	public int getLength() { return mStrLen; }

	public float getLineHeight() { return getFontSize() + getMargin(); }
	public float getMargin() { return mMargin; }
	/** 文字列を取得 */
	public String getText() { return (mText == null) ? "" : new String(mText); }
	public int getTextColor() { return mTextPaint.getColor().color; }
	public int getTextOffsetType() { return mTextOffsetType; }

	public boolean isCharOfs() { return mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS); }
	public boolean isJustfitSize() { return mLocalFlag.isOn(TEXT_FLAG_JUSTFIT_SIZE); }

	@Override
	public void render(float ofx, float ofy) {
		int		i;
		int		len;
		int		cnt;
		SLVec2	pos;
		String	str;
		String	sub;
		boolean charOfs; 

		charOfs = mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);

		// cnt counts down through the visible characters line by line: lines "abc" and "de" with a
		// count of 4 draw "abc" whole, then "d", then stop.
		cnt = mDrawCnt;

		SLRender3D.SetTextSize(mTextPaint.getFont().getSize());

		for(i = 0; i < mDrawText.length; i++)
		{
			SLRender3D.SetColor(mTextPaint.getColor().color);
			str = mDrawText[i];
			pos = mDrawTextPos[i];

			len = str.length();
			cnt -= len;
			if(cnt >= 0) {
				if(charOfs) {
					SLRender3D.DrawTextEx( str, pos.x + ofx, pos.y + ofy, mCharOfs, mTextPaint);
				} else {
					SLRender3D.DrawText( str, pos.x + ofx, pos.y + ofy);
				}
			}
			else {
				//最後の文字列
				cnt += len;
				if(cnt > 0) {
					sub = str.substring(0, cnt);

					if(charOfs) {
						SLRender3D.DrawTextEx( sub, pos.x + ofx, pos.y + ofy, mCharOfs, mTextPaint);
					} else {
						SLRender3D.DrawText( sub, pos.x + ofx, pos.y + ofy);
					}
				}
				break;
			}
		}
	}

	/** 一文字毎ずらし描画有効 */
	public void setCharOfs(boolean enable) {
		if(mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS) != enable) {
			mFlag.on(96);
			mLocalFlag.setBool(TEXT_FLAG_CHAR_OFS, enable);
		}
	}

	public void setCharOfs(boolean enable, float charOfs) {
		setCharOfs(enable);
		setCharOfsSize(charOfs);
	}

	/** 一文字毎のズレ */
	public void setCharOfsSize(float charOfs) {
		// Spacing only affects layout while the per-character offset is on, so the recalculation
		// bits are raised only then.
		if( mCharOfs != charOfs ) {
			mCharOfs = charOfs;
			if( isCharOfs() ) {
				mFlag.on(96);
			}
		}
	}

	/** 描画数 */
	public void setDrawCount(int cnt)
	{
		int old;
		old		= mDrawCnt;
		mDrawCnt = cnt;

		// Example: with 10 characters, 15 becomes 10 and -3 becomes 0; the flag is raised only
		// when the clamped value differs from the old one.
		if( mDrawCnt < 0 ) mDrawCnt = 0;
		else
			if( mDrawCnt > mStrLen ) mDrawCnt = mStrLen;

		if(old != mDrawCnt) mFlag.on(64);
	}

	public void setFontSize(float size) {
		mFlag.on(96);
		mTextPaint.setTextSize(size);
	}

	/** 描画文字のサイズに合わせる */
	public void setJustfitSize(boolean enableJustfitSize) {
		if(mLocalFlag.isOn(TEXT_FLAG_JUSTFIT_SIZE) != enableJustfitSize) {
			mFlag.on(96);
			mLocalFlag.setBool(TEXT_FLAG_JUSTFIT_SIZE, enableJustfitSize);
		}
	}

	/** 行間余白設定 */
	public void setMargin(float margin) {
		if(mMargin != margin) mFlag.on(96);
		mMargin = margin;
	}

	/** 文字列をセット */
	public void setText(String text) {
		//TODO
		if( text == null) text = "";

		// Setting the same text again does nothing, so the current draw count is kept; null is
		// treated as an empty string.
		if( mText == null || !mText.equals(text)) {
			//更新
			if(mText != null) {
				SLFunc.ObjRelease(mText);
				mText = null;
			}
			mText = new String(text);
			// Lines are split with the pattern from SLFunc.GetEscapeString; the separators are
			// dropped, so they are not counted in mStrLen.
			mDrawText	= mText.split(SLFunc.GetEscapeString("\n"));
			mDrawTextPos	= new SLVec2[mDrawText.length];
			int i;
			int		len;

			//文字列の総文字長を算出
			len = 0;
			for( i = 0; i < mDrawText.length; i++ ) {
				len += mDrawText[i].length();
				mDrawTextPos[i] = new SLVec2();
			}

			mStrLen	= len;
			mDrawCnt	= mStrLen;

			mFlag.on(32);
			mFlag.on(64);
		}
	}

	/** テキストカラーをセット */
	public void setTextColor(int color) {
		if(mTextPaint.setColor(color)) {
			mFlag.on(64);
		}
	}

	/** テキストカラーをセット */
	public void setTextColor(int r, int g, int b) {
		if(mTextPaint.setColor(r, g, b)) {
			mFlag.on(64);
		}
	}


	/** 位置調整方法設定 */ 
	public void setTextOffsetType(int type) {
		if(mTextOffsetType != type) mFlag.on(96);
		mTextOffsetType = type;
	}

}
