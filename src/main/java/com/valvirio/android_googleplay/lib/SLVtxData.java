package com.valvirio.android_googleplay.lib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//! 頂点データ @~japanese
public class SLVtxData {

	//! 頂点バッファ @~japanese 
	public FloatBuffer vBuf;
	//! UVバッファ @~japanese 
	public FloatBuffer uBuf;
	//! カラバッファ @~japanese 
	public ByteBuffer cBuf;
	//! 色 @~japanese 
	public byte[] color;
	//! UV @~japanese 
	public float[] uv;
	//! 頂点 @~japanese 
	public float[] vtx;
	//!頂点スタート @~japanese 
	public int sV;
	/// copy時の頂点開始位置 @~japanese 
	public int ofV;
	//! UVスタート @~japanese 
	public int sU;
	/// copy時のUV開始位置 @~japanese 
	public int ofU;
	//! 色スタート @~japanese 
	public int sC;
	/// copy時の色開始位置 @~japanese 
	public int ofC;
	//! UVオフセット @~japanese 
	public int iU;
	//! 頂点オフセット @~japanese 
	public int iV;
	//! 色オフセット @~japanese 
	public int iC;
	//! 頂点バッファリスト @~japanese 
	public FloatBuffer[] vBList = null;
	//! UVバッファリスト @~japanese 
	public FloatBuffer[] uBList = null;
	//! 色バッファリスト @~japanese 
	public ByteBuffer[] cBList = null;
	/** 最大数 @~japanese  */
	public int max; 
	public SLVtxData[] vdList = null; 
	//! インデックス @~japanese 
	public int[] bcnt = null; 

	//! 個数 @~japanese 
	public int cnt; 
	//! 親 @~japanese 
	public SLVtxData parent; 
	//! setカレントIdx @~japanese 
	public int setIdx; 
	//! setカレント位置 @~japanese 
	public int pos; 
	//! スタック Max @~japanese 
	public int stackMax; 
	//! 生成フラグ @~japanese 
	private boolean bCreate; 

	//! デフォルトコンストラクタ @~japanese
	public SLVtxData() {
		init();
	}

	private final void _update() {
		sV = ofV;
		sU = ofU;
		sC = ofC;
	}

	/**
	 * バイトバッファ取得 @~japanese 
	 * @param num バイトバッファサイズ @~japanese 
	 * @return バイトバッファ @~japanese
	 */
	public static ByteBuffer getByteBuffer(int num) {
		ByteBuffer ret = ByteBuffer.allocateDirect(num);
		ret.order(ByteOrder.nativeOrder());
		return ret;
	}

	/**
	 * フロートバッファ取得 @~japanese 
	 * @param num フロートバッファサイズ @~japanese 
	 * @return フロートバッファ @~japanese
	 */
	public static FloatBuffer getFloatBuffer(int num) {
		// Float.SIZE is 32 bits, so this allocates 4 bytes per float; num = 18 gives 72 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(num * Float.SIZE / 8);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}

	/**
	 * 作成 @~japanese 
	 * @param num バッファサイズと取得サイズ @~japanese 
	 */
	public void create(int num) {
		create(num, num);
	}

	/**
	 * 作成 @~japanese 
	 * @param num バッファサイズ @~japanese 
	 * @param stack スタックの数 @~japanese
	 */
	public void create(int num, int stack) {
		// One unit is 6 vertices: 3 floats of position, 2 floats of UV and 4 color bytes each. num
		// = 10 gives 180, 120 and 240.
		vBuf = getFloatBuffer(num * 6 * 3);
		uBuf = getFloatBuffer(num * 6 * 2);
		cBuf = getByteBuffer(num * 6 * 4);

		vtx = new float[num * 6 * 3];
		uv = new float[num * 6 * 2];
		color = new byte[num * 6 * 4];
		vBList = new FloatBuffer[stack];
		uBList = new FloatBuffer[stack];
		cBList = new ByteBuffer[stack];
		vdList = new SLVtxData[stack];
		int i;
		for (i = 0; i < stack; i++) {
			// duplicate() shares the contents but keeps its own position. This lets each
			// handed-out buffer be positioned without moving vBuf.
			vBList[i] = (FloatBuffer) vBuf.duplicate();
			uBList[i] = (FloatBuffer) uBuf.duplicate();
			cBList[i] = (ByteBuffer) cBuf.duplicate();
			vdList[i] = new SLVtxData();
		}
		bcnt = new int[4];
		stackMax = stack;
		max = num;
		bCreate = true;
		parent = this;
		reset();

	}

	/**
	 * 所得 @~japanese 
	 * @return SLVtxData取得 @~japanese 
	 */
	public SLVtxData get(int num) {
		int _vOffset = iV;
		int _uvOffset = iU;
		int _cOffset = iC;

		// Entries come from the parent's ring of stackMax objects. After stackMax calls, an
		// earlier result is reused and overwritten.
		SLVtxData ret = parent.vdList[parent.bcnt[3]];
		parent.bcnt[3]++;
		if (parent.bcnt[3] >= parent.stackMax)
			parent.bcnt[3] = 0;

		// The child shares this object's arrays and starts where this object's used space ends.
		ret.ofV = ofV + _vOffset;
		ret.ofU = ofU + _uvOffset;
		ret.ofC = ofC + _cOffset;
		ret.max = num;
		ret.vtx = vtx;
		ret.uv = uv;
		ret.color = color;

		ret.reset();
		ret.parent = parent;

		// ofst add work
		iV += num * 3 * 6;
		iU += num * 2 * 6;
		iC += num * 4 * 6;
		cnt += num;
		return ret;

	}

	/**
	 * ＣＢ取得 @~japanese 
	 * @return ＣＢバッファ @~japanese 
	 */
	public ByteBuffer getCBuf() {
		ByteBuffer ret;
		ret = parent.cBList[parent.bcnt[2]];
		parent.bcnt[2]++;
		if (parent.bcnt[2] >= parent.stackMax)
			parent.bcnt[2] = 0;
		((Buffer) ret).position(sC);
		return ret;
	}

	/**
	 * カレントのSVtxDataの取得 @~japanese
	 */
	public SLVtxData getNow() {
		SLVtxData ret = new SLVtxData();
		// Unlike get(), this does not advance iV/iU/iC and returns a fresh object.
		ret.ofV = ofV + iV;
		ret.ofU = ofU + iU;
		ret.ofC = ofC + iC;
		ret.vtx = vtx;
		ret.uv = uv;
		ret.color = color;
		ret.max = 0;

		ret.reset();
		ret.parent = parent;
		return ret;
	}

	/**
	 * ＵＢ取得 @~japanese 
	 * @return ＵＢバッファ @~japanese 
	 */
	public FloatBuffer getUBuf() {
		FloatBuffer ret;
		ret = parent.uBList[parent.bcnt[1]];
		parent.bcnt[1]++;
		if (parent.bcnt[1] >= parent.stackMax)
			parent.bcnt[1] = 0;
		((Buffer) ret).position(sU);
		return ret;
	}

	/**
	 * VBBufferを取得　同期なし @~japanese 
	 * @return VBBuffer @~japanese 
	 */
	public FloatBuffer getVBuf() {
		FloatBuffer ret;
		ret = parent.vBList[parent.bcnt[0]];
		parent.bcnt[0]++;
		if (parent.bcnt[0] >= parent.stackMax)
			parent.bcnt[0] = 0;
		((Buffer) ret).position(sV);
		return ret;
	}

	/**
	 * 初期化 @~japanese
	 */
	public void init() {
		vBList = null;
		uBList = null;
		cBList = null;
		vdList = null;
		sV = 0;
		sU = 0;
		sC = 0;
		max = 0;
		bCreate = false;
		parent = null;
		reset();
	}

	/**
	 * 配置 @~japanese
	 */
	public void putData() {
		// ofst add work
		int vofst = setIdx * 18;
		int uvofst = setIdx * 12;
		int cofst = setIdx * 24;
		// pos counts position floats, so pos / 3 is the vertex count. pos = 36 gives 12 vertices,
		// which is 24 UV floats and 48 color bytes.
		int uvPos = pos / 3 * 2;
		((Buffer) vBuf).position(vofst);
		((Buffer) uBuf).position(uvofst);
		((Buffer) cBuf).position(cofst);
		// This copies from unit setIdx up to pos, so only the part written since the last call is
		// uploaded.
		vBuf.put(vtx, vofst, pos - vofst);
		uBuf.put(uv, uvofst, uvPos - uvofst);
		cBuf.put(color, cofst, pos / 3 * 4 - cofst);
		((Buffer) vBuf).position(sV);
		((Buffer) uBuf).position(sU);
		((Buffer) cBuf).position(sC);
		// The next copy starts at the unit holding this object's start.
		setIdx = sV / 18;
	}

	/**
	 * リリース @~japanese
	 */
	public void release() {
		bCreate = false;
	}

	/**
	 * リセット @~japanese
	 */
	public void reset() {
		iV = 0;
		iU = 0;
		iC = 0;
		cnt = 0;
		setIdx = 0;
		pos = 0;
		_update();
	}

	public final void setC(int ofst, byte[] c) {
		((Buffer) cBuf).position(sC + ofst);
		cBuf.put(c);
		((Buffer) cBuf).position(sC);
	}

	/**
	 * 色のセット@~japanese 
	 * @param index インデックス @~japanese 
	 * @param col 色データ @~japanese
	 */
	public void setColor(int index, SLColor col) {
		// Each vertex takes 4 color bytes counted from sC, and only the low 8 bits of each channel
		// are kept.
		index *= 4;
		color[sC + index] = (byte) ((col.r) & 0xFF);
		color[sC + index + 1] = (byte) ((col.g) & 0xFF);
		color[sC + index + 2] = (byte) ((col.b) & 0xFF);
		color[sC + index + 3] = (byte) ((col.a) & 0xFF);
	}

	public final void setPos(int pos) {
		// pos is stored on the parent, which is where putData reads it.
		parent.pos = pos;
	}

	public final void setV(int ofst, float[] v) {
		((Buffer) vBuf).position(sV + ofst);
		vBuf.put(v);
		((Buffer) vBuf).position(sV);
	}

}
