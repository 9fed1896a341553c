/*
 * Wraps a byte array with a size and one shared read/write cursor; the typed getters and setters
 * move the cursor by 1, 2 or 4 bytes and use big-endian order until littleEndian() is called,
 * which has no way back. Reads do no bounds checks, while writes refuse to go past size().
 */
package com.valvirio.android_googleplay.lib;

import java.nio.charset.StandardCharsets;

/**
	SLBinary

	@note	読み書き位置つきのバイトバッファ。littleEndian() までビッグエンディアン。
*/
public class SLBinary
{
	private byte[]	mBuf;			///< データ
	private int		mSize;			///< データサイズ
	private int		mPtr;			///< 読み書き位置
	private boolean	mLittle;		///< リトルエンディアンかどうか

	public SLBinary() {}

	/**
		暗号解除(ファイル先頭からの位置 ofs に揃えた鍵でXOR)

		@param	code	鍵
		@param	len		鍵の長さ
		@param	ofs		バッファ先頭のファイル上の位置
	*/
	public void decode(byte[] code, int len, int ofs)
	{
		// The key index counts from ofs, so a buffer that starts mid-file lines up with the key as
		// if it had been decoded from the file start; e.g. ofs 5, len 4 XORs byte 0 with code[1].
		for (int i = 0; i < mSize; i++) {
			mBuf[i] ^= code[(ofs + i) % len];
		}
	}

	public byte[] getBuffer() { return mBuf; }
	public int getPtrIdx() { return mPtr; }
	public boolean isUsed() { return mBuf != null; }
	public void littleEndian() { mLittle = true; }
	public void seek(int idx) { mPtr = idx; }
	public int size() { return mSize; }
	public void skip(int n) { mPtr += n; }

	/** バッファ設定(位置は先頭へ) */
	public void setBuffer(byte[] buf, int size)
	{
		mBuf = buf;
		mSize = size;
		mPtr = 0;
	}

	/** バッファ破棄 */
	public void releaseBuffer()
	{
		mBuf = null;
		mSize = 0;
		mPtr = 0;
	}

	public byte getByte() { return mBuf[mPtr++]; }
	public short getShort() { return (short)get(2); }
	public int getInt() { return (int)get(4); }

	/** NUL終端のUTF-8文字列を読む */
	public String getString()
	{
		int end = mPtr;
		while (mBuf[end] != 0) end++;
		String s = new String(mBuf, mPtr, end - mPtr, StandardCharsets.UTF_8);
		// The cursor lands just past the 0 byte, so the terminator is consumed and the next read
		// starts after it.
		mPtr = end + 1;
		return s;
	}

	public boolean setByte(byte b) { return set(b, 1); }
	public boolean setShort(short s) { return set(s, 2); }
	public boolean setInt(int i) { return set(i, 4); }

	/** 固定長の文字列(short長さ + UTF-8、残りは0)を書く */
	public void setString(String str, int size)
	{
		int start = mPtr;
		byte[] b = str.getBytes(StandardCharsets.UTF_8);
		// Two bytes of the field hold the length, so at most size - 2 bytes of text fit; longer
		// text is cut at that byte count, which can split a multi-byte character.
		int len = Math.min(b.length, size - 2);
		setShort((short)len);
		for (int i = 0; i < size - 2; i++) {
			mBuf[mPtr + i] = (i < len) ? b[i] : 0;
		}
		mPtr = start + size;
	}


	/** n バイトの整数を読む */
	private long get(int n)
	{
		long v = 0;
		for (int i = 0; i < n; i++) {
			int idx = mLittle ? (mPtr + n - 1 - i) : (mPtr + i);
			v = (v << 8) | (mBuf[idx] & 0xff);
		}
		mPtr += n;
		return v;
	}

	/** n バイトの整数を書く(はみ出すときは false) */
	private boolean set(int v, int n)
	{
		if (mBuf == null || mPtr + n > mSize) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			int idx = mLittle ? (mPtr + i) : (mPtr + n - 1 - i);
			mBuf[idx] = (byte)(v >> (8 * i));
		}
		mPtr += n;
		return true;
	}
}
