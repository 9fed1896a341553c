package com.valvirio.android_googleplay.lib;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** SLRender3D の描画コマンド */
public class SLStackObj
{
	public int type;					// 描画種類(0 線,1 矩形,2 枠,3 ポリゴン,4 文字,5 画像,...)
	public short pri;					// 優先順位
	public short cnt;					// 頂点数
	public byte alphaTest;				// アルファテスト閾値
	public int texName;					// GLテクスチャ
	public float[] fd = new float[8];	// w,h,x,y,sx,sy,rot,線幅
	public SLBit flag = new SLBit();	// ブレンド・深度・アルファ
	public FloatBuffer vtx;				// 頂点
	public FloatBuffer uv;				// テクスチャ座標
	public ByteBuffer color;			// 色

	/** 配列として生成 */
	public static SLStackObj[] CreateArray(int num)
	{
		SLStackObj[] p = new SLStackObj[num];
		for (int i = 0; i < num; i++) {
			p[i] = new SLStackObj();
			p[i].init();
		}
		return p;
	}

	/** 初期化(四角形1枚分) */
	public void init()
	{
		type = 0;
		pri = 0;
		cnt = 4;
		alphaTest = 0;
		texName = 0;
		for (int i = 0; i < fd.length; i++) {
			fd[i] = 0;
		}
		flag.clear();
		vtx = null;
		uv = null;
		color = null;
	}
}
