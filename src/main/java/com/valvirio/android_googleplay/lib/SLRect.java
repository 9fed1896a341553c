package com.valvirio.android_googleplay.lib;

/**
 * A mutable rectangle given as origin plus width and height, with public fields.
 */
public class SLRect
{
	/**
		作成

		@param	nx	Ｘ座標
		@param	ny	Ｙ座標
		@param	nw	幅
		@param	nh	高さ
		@retval	SLRect
	*/
	public static SLRect Make(float nx, float ny, float nw, float nh)
	{
		return new SLRect(nx, ny, nw, nh);
	}

	/**
		矩形配列作成

		@param	buf_num	矩形数
		@retval	SLRect[]	作成した矩形配列
	*/
	public static SLRect[] CreateArray(int buf_num)
	{
		// Every slot gets a zero rectangle, so the array never holds null. A buf_num of 0 gives an
		// empty array.
		SLRect[] buf = new SLRect[buf_num];
		for (int i = 0; i < buf_num; i++) {
			buf[i] = new SLRect();
		}
		return buf;
	}

	/**
		コンストラクタ(デフォルト)

		@param	なし。
		@retval	なし。
	*/
	public SLRect()
	{
		set(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
		コンストラクタ

		@param	nx	Ｘ座標
		@param	ny	Ｙ座標
		@param	nw	幅
		@param	nh	高さ
		@retval	なし。
	*/
	public SLRect(float nx, float ny, float nw, float nh)
	{
		set(nx, ny, nw, nh);
	}


	/**
		設定

		@param	nx	Ｘ座標
		@param	ny	Ｙ座標
		@param	nw	幅
		@param	nh	高さ
		@retval	なし。
	*/
	public void set(float nx, float ny, float nw, float nh)
	{
		x = nx;
		y = ny;
		w = nw;
		h = nh;
	}

	
	public float x;		///< Ｘ座標
	public float y;		///< Ｙ座標
	/**
	 * w and h are sizes, not right or bottom edges.
	 */
	public float w;		///< 幅
	public float h;		///< 高さ
}
