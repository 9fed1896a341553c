/*
 * Gives static access to save files under the app's files directory, external paths, raw resources
 * and assets. Every read goes through read(), which skips to an offset, reads a byte count or the
 * rest, and closes the stream; an I/O failure returns an SLBinary with no buffer, so callers test
 * isUsed(). A list of copied byte arrays, cleared by Initialize and Finalize, hands out reusable
 * index numbers.
 */
package com.valvirio.android_googleplay.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
	SLFile

	@note	ファイル入出力。セーブファイルはアプリの files フォルダ、リソースは res/raw とアセット、外部ファイルはパス指定。
			読めないときは未使用状態の SLBinary を返す。
*/
public class SLFile
{
	private static ArrayList<byte[]> gBuffer = new ArrayList<byte[]>();	///< 登録バッファ

	public static void Initialize() { gBuffer.clear(); }
	public static void Finalize() { gBuffer.clear(); }

	//-------------------------------------------------------------------------
	// セーブファイル
	//-------------------------------------------------------------------------
	/** files フォルダ内のパス */
	public static String GetDocFilePath(String name)
	{
		return new File(SLFunc.GetContext().getFilesDir(), name).getPath();
	}

	/** 0 で埋めたファイルを作る */
	public static boolean CreateFile(String name, int size)
	{
		// FileOutputStream truncates an existing file, so this overwrites any save with size zero
		// bytes.
		try (FileOutputStream out = new FileOutputStream(GetDocFilePath(name))) {
			out.write(new byte[size]);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean IsFileExists(String path) { return new File(path).exists(); }

	/** 空き容量(byte) */
	public static long GetFreeSize() { return SLFunc.GetContext().getFilesDir().getUsableSpace(); }

	/** セーブファイルの ofs から size バイト */
	public static SLBinary GetData(String name, int ofs, int size) { return GetExternalFile(GetDocFilePath(name), ofs, size); }

	/** SLBinary の内容を ofs から書く */
	public static void WriteData(String name, int ofs, SLBinary bin)
	{
		// Mode rw creates the file if missing; an IOException is caught and the call just returns.
		try (RandomAccessFile f = new RandomAccessFile(GetDocFilePath(name), "rw")) {
			f.seek(ofs);
			f.write(bin.getBuffer(), 0, bin.size());
		} catch (IOException e) {
		}
	}

	//-------------------------------------------------------------------------
	// 外部ファイル
	//-------------------------------------------------------------------------
	public static SLBinary GetExternalFile(String path) { return GetExternalFile(path, 0, -1); }

	public static SLBinary GetExternalFile(String path, int ofs, int size)
	{
		try {
			// A missing file throws FileNotFoundException, an IOException, so it also ends up as
			// the empty SLBinary.
			return read(new FileInputStream(path), ofs, size);
		} catch (IOException e) {
			return new SLBinary();
		}
	}

	public static int GetExternalFileSize(String path) { return (int)new File(path).length(); }

	//-------------------------------------------------------------------------
	// リソース(res/raw)
	//-------------------------------------------------------------------------
	public static SLBinary GetResData(int rid, int ofs, int size)
	{
		try {
			return read(SLFunc.GetContext().getResources().openRawResource(rid), ofs, size);
		} catch (IOException e) {
			return new SLBinary();
		}
	}

	public static int GetResSize(int rid)
	{
		try {
			// The size is found by reading the whole resource; 0 when it cannot be opened.
			return read(SLFunc.GetContext().getResources().openRawResource(rid), 0, -1).size();
		} catch (IOException e) {
			return 0;
		}
	}

	//-------------------------------------------------------------------------
	// アセット
	//-------------------------------------------------------------------------
	public static SLBinary GetResDataAsset(String path) { return GetResDataAsset(path, 0, -1); }

	public static SLBinary GetResDataAsset(String path, int ofs, int size)
	{
		try {
			return read(SLFunc.GetContext().getAssets().open(path), ofs, size);
		} catch (IOException e) {
			return new SLBinary();
		}
	}

	/**
	 * A failed open gives an SLBinary whose size() is 0.
	 */
	public static int GetResSizeAsset(String path) { return GetResDataAsset(path).size(); }

	//-------------------------------------------------------------------------
	// 登録バッファ
	//-------------------------------------------------------------------------
	/** バッファの写しを登録して番号を返す */
	public static int RegistBuffer(byte[] buf, int ofs, int size)
	{
		byte[] b = new byte[size];
		System.arraycopy(buf, ofs, b, 0, size);
		// Reuses the first slot freed by ReleaseBuffer, so the indices of other registered buffers
		// never shift; e.g. with slots [a, null, c] the new copy gets index 1.
		int idx = gBuffer.indexOf(null);
		if (idx < 0) {
			idx = gBuffer.size();
			gBuffer.add(b);
		} else {
			gBuffer.set(idx, b);
		}
		return idx;
	}

	public static void ReleaseBuffer(int idx) { gBuffer.set(idx, null); }


	/** ストリームの ofs から size バイト(size < 0 は最後まで、足りなければある分だけ) */
	private static SLBinary read(InputStream in, int ofs, int size) throws IOException
	{
		try {
			long skip = ofs;
			while (skip > 0) {
				long n = in.skip(skip);
				// skip may return 0 before the end; reading one byte tells a stall from the end of
				// the stream, and at the end the loop stops, leaving the following read empty.
				if (n <= 0) {
					if (in.read() < 0) break;
					n = 1;
				}
				skip -= n;
			}
			byte[] buf;
			int len = 0;
			// A short stream leaves buf at full length but records only len, so size() gives the
			// bytes actually read; e.g. size 16 with 10 bytes left gives size() 10 and six
			// trailing zeros.
			if (size >= 0) {
				buf = new byte[size];
				int n;
				while (len < size && (n = in.read(buf, len, size - len)) > 0) {
					len += n;
				}
			} else {
				buf = in.readAllBytes();
				len = buf.length;
			}
			SLBinary bin = new SLBinary();
			bin.setBuffer(buf, len);
			return bin;
		} finally {
			in.close();
		}
	}
}
