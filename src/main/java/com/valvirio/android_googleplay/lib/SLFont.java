/*
 * Describes a font as a registered name index plus a size, and derives its height and line height
 * from an Android Paint. Font names go into a static list of 256 slots, where each distinct name
 * gets the next index; Initialize empties the list and registers the default name again. Fonts
 * built without a Paint share one static Paint, so setting the size on any of them changes the
 * text size seen by all of them. A font given its own Paint keeps that Paint's text size on later
 * setSize calls.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Paint;

public class SLFont extends SLObject {
    //		デフォルトのフォントサイズ
    static final float DEFAULT_FONT_SIZE = 14.0f;

    private static float 		gDefaultFontSize = DEFAULT_FONT_SIZE;
    private static String 		gDefaultFontName = "";
    private static int 		gDefaultFontIdx;
    private static int 		gNameListCnt;
    private static String[] 	gNameList = new String[256];
    private static Paint 		gPaint = new Paint();
    
    //	フォントサイズ
    public float 			pointSize;
    //	アクセント記号を含むフォントの高さ
    private float 			mHeight;
    //	行の高さ
    public float 			lineHeight;
    //	フォント名(番号)
    private int 				mFontIdx;
    //	フォント名(文字列)
    private String 			mFontName;
    //	字下げ
    private float 			mLeading;
    //	フォント
    private SLFont 			mpFont;
    //	プロパティ
    private Paint			mPaint;
    private boolean			mIsShare = true;

	// Default Lifecycles
    public SLFont() {
    	mPaint = gPaint;
    	mFontIdx = -1;
    	// With no name set, getFontName and getFontIndex fall back to the default name and its
    	// index.
    	mFontName = null;
    	setSize(DEFAULT_FONT_SIZE);
		mLeading = 0;
		mpFont = this;
    }
    public SLFont(float size) {
    	mPaint = gPaint;
    	mFontIdx = -1;
    	mFontName = null;
    	setSize(size);
		mLeading = 0;
		mpFont = this;
    }
    public SLFont(Paint font) {
    	mPaint = font;
    	mFontIdx = -1;
    	mFontName = null;
    	setSize(DEFAULT_FONT_SIZE);
		mLeading = 0;
		mpFont = this;
		//個別のPaintなので、以後setSizeで文字サイズを変更させない。
    	mIsShare = false;
    }
    public SLFont(String name) {
    	mPaint = gPaint;
    	mFontIdx = -1;
    	setSize(gDefaultFontSize);
    	setFontName(name);
		mLeading = 0;
		mpFont = this;
    }
    public SLFont(String name, float size) {
    	mPaint = gPaint;
    	mFontIdx = -1;
    	setFontName(name);
		mLeading = 0;
    	setSize(size);
		mpFont = this;
    }

	/**
	* デフォルトフォント名を取得する.
	* @return 保存されているデフォルトフォント名を返す<BR>
	*/
	static public String GetDefaultFontName()
	{
		return (new String(gDefaultFontName));
	}

	/**
	* デフォルトフォントサイズを取得する.
	* @return 保存されているデフォルトフォントサイズを返す<BR>
	*/
	static public float GetDefaultFontSize()
	{
		return gDefaultFontSize;
	}

    // ============================================
    //    用途 名称でフォントの登録番号を得る 
    //  @ return：登録番号(見つからない場合は-1を返す) 
    // ============================================
    public static int GetNameIndex(String name)
    {
        int i;
        
        // Only the first gNameListCnt entries count, so names left over from before Initialize are
        // ignored.
        for(i=0;i<gNameListCnt;i++) {
            if (name.equals(gNameList[i])) {
            	return i;
            }
        }
        return -1;
    }

	/**
	* 初期化関数.
	* 変数の初期化等を行う.<BR>
	*/
	public  static void Initialize()
	{
		gDefaultFontSize = DEFAULT_FONT_SIZE;
		
		gNameListCnt = 0;			//	フォントの名前リストを初期化

		gDefaultFontIdx = -1;
		// The count was reset just before, so the default name lands at index 0 of the list.
		SetDefaultFontName("");
	}

	/**
	* デフォルトフォントの設定を行う.<BR>
	* @param[in]		str			保存するフォント名
	*/
	public static void SetDefaultFontName( String str )
	{
		gDefaultFontIdx  = SetNameList(str);
		gDefaultFontName = new String(str);
	}

	/**
	* デフォルトフォントサイズの設定を行う.<BR>
	* @param[in]		size		保存するフォントサイズ
	*/
	public static void SetDefaultFontSize( float size )
	{
		gDefaultFontSize = size;
	}

	/**
	* フォントクラスの内部インスタンスを取得するする.
	* @return フォントクラスの内部インスタンスを返す<BR>
	*/
	public SLFont getFont() {
		return mpFont;
	}

	/**
	* フォント番号を取得する.
	* @return フォントクラスに設定されている頭0での登録フォント番号を返す<BR>    
	* フォント名未設定時にはデフォルトフォントの番号が返る
	*/
	public int getFontIndex()
	{
		return mFontName == null ? gDefaultFontIdx : mFontIdx;
	}

	/**
	* フォント名を取得する.
	* @return フォントクラスに保存されているフォント名を返す<BR>
	*/
	public String getFontName()
	{
		return mFontName == null ? (new String(gDefaultFontName)) : ((new String(mFontName)));
	}
	
	/* アクセントを含めたの高さを得る */
	public float getHeight() {
		return mHeight;
	}

	/**
	* オフセットの取得.
	* フォントに設定されている上部の空き領域を返す.<BR>
	* @return フォントクラスに保存されているオフセット<BR>
	*/
	public float getOffset() {
		return -mLeading;
	}

	/**
	* フォントサイズを取得する.
	* @return フォントクラスに保存されているフォントサイズを返す<BR>
	*/
	public float getSize() {
		return pointSize;
	}
	
	final public Paint paint() {
		return mPaint;
	}
	
	/**
	* 内部で使用するフォント名の設定を行う.
	* 文字列→番号の登録を行い、getFontIndex()関数で取得できるようにする.<BR>
	* @param[in]		str			フォント名
	* @return	登録の成否(常にtrue)<BR>    
	*/
	public boolean setFontName( String str )
	{
		mFontIdx  = SetNameList(str);
		mFontName = new String(str);
		return true;
	}

	/**
	* フォントサイズを設定する.<BR>
	* @param[in]		size		設定するフォントサイズ
	*/
	public void setSize( float size )
	{
		pointSize = size;

		// The stroke width is applied even to a Paint that is not shared; only the text size is
		// guarded by mIsShare.
		mPaint.setStrokeWidth(0.125f);
		if (mIsShare) mPaint.setTextSize(size);

			// Height spans the metrics' top to bottom and line height adds the leading, e.g. top
			// -15, bottom 4 and leading 1 give 19 and 20. For an unshared Paint these follow its
			// own text size, not pointSize.
			mHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
			lineHeight = mHeight + mPaint.getFontMetrics().leading;
	}

	/**
	* フォント名を名前リストに登録し、その番号を返す.
	* 既に登録済みの場合は登録済みの番号を返す<BR>
	* @param[in]		str			フォント名
	*/
	private static int SetNameList(String str)
	{
		int listIdx = GetNameIndex(str);
		
		// A new name takes the next free slot; a name already listed keeps its earlier index, so
		// registering it twice adds no duplicate.
		if(listIdx == -1) {
			listIdx = gNameListCnt;
			gNameList[gNameListCnt]= new String(str);			//	※未チェック
			gNameListCnt++;
		}
		return listIdx;
	}
}
