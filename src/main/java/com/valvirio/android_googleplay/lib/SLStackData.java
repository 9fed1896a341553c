package com.valvirio.android_googleplay.lib;

/** スプライト一括描画の要素(SLRender3D.SetVtxData が読む) */
public class SLStackData
{
	public float x, y;			// 描画位置
	public float w, h;			// 元の幅・高さ
	public float dw, dh;		// 描画幅・高さ(0 のとき w, h)
	public float cx, cy;		// テクスチャ上の位置
	public int pri;				// 優先順位(ベースに加算)
	public SLColor color = new SLColor(255, 255, 255, 255);	// 頂点色

	public SLStackData() {}

	/** 配列として生成 */
	public static SLStackData[] CreateArray(int num)
	{
		SLStackData[] p = new SLStackData[num];
		for (int i = 0; i < num; i++) {
			p[i] = new SLStackData();
		}
		return p;
	}

	/** 初期化 */
	public void init()
	{
		x = y = w = h = dw = dh = cx = cy = 0;
		pri = 0;
		color.set(255, 255, 255, 255);
	}
}
