package com.valvirio.android_googleplay.lib;

/**
	SLResData

	@note	リソースデータクラス。
*/
public class SLResData extends SLObject
{
	/**
		オブジェクト作成

		@param	なし。
		@retval	SLResData
	*/
	public static SLResData CreateObject()
	{
		SLResData ptr = new SLResData();
		return ptr;
	}

	/**
		オブジェクト作成

		@param	rid	リソースID
		@retval	SLResData
	*/
	public static SLResData CreateObject(int rid)
	{
		return CreateObject(rid, 0);
	}

	/**
		オブジェクト作成

		@param	rid			リソースID
		@param	crypt_code	暗号コード
		@retval	SLResData
	*/
	public static SLResData CreateObject(int rid, int crypt_code)
	{
		// Returns null when create fails, so callers must check the result.
		SLResData data = new SLResData(crypt_code);
		if (!data.create(rid)) {
			data.release();
			data = null;
		}
		return data;
	}

	/**
		オブジェクト作成

		@param	path	パス名
		@retval	SLResData
	*/
	public static SLResData CreateObject(String path)
	{
		return CreateObject(SLFunc.GetResourceId(path), 0);
	}

	/**
		オブジェクト作成

		@param	path		パス名
		@param	crypt_code	暗号コード
		@retval	SLResData
	*/
	public static SLResData CreateObject(String path, int crypt_code)
	{
		return CreateObject(SLFunc.GetResourceId(path), crypt_code);
	}
	
	
	/**
		コンストラクタ(デフォルト)

		@param	なし。
		@retval	なし。
	*/
	public SLResData()
	{
		mCode = null;
		mIndex = null;

		init();
	}

	/**
		コンストラクタ

		@param	crypt_code	暗号コード
		@retval	なし。
	*/
	public SLResData(int crypt_code)
	{
		mCode = null;
		mIndex = null;

		init();

		// A crypt_code of 0 leaves mCode null, and no decoding is done anywhere.
		if (crypt_code != 0) {
			// 暗号化コード
			mCode = new byte[4];
			// Splits the code low byte first. For example, 0x11223344 gives {0x44, 0x33, 0x22,
			// 0x11}.
			for (int i = 0; i < 4; i++) {
				mCode[i] = (byte)(crypt_code & 0x000000ff);
				crypt_code >>= 8;
			}
		}
	}


	/**
		データ追加

		@param	pos		リソース位置
		@param	size	リソースの大きさ
		@retval	適応インデックスId(-1のときエラー)
	*/
	public int addObject(int pos, int size)
	{
		int ret = mPosIdx;

		// The last slot is never filled. After create(rid, 3) the arrays have length 4, so three
		// calls succeed and the fourth returns -1.
		if (mPosIdx >= (mPos.length - 1)) {
			ret = -1;
		} else {
			mPos[mPosIdx] = pos;
			mSize[mPosIdx] = size;

			mPosIdx++;
		}

		return ret;
	}

	/**
		データ追加

		@param	idx		リソースをセットする位置
		@param	pos		リソース位置
		@param	size	リソースの大きさ
		@retval	適応インデックスId(-1のときエラー)
	*/
	public int addObject(int idx, int pos, int size)
	{
		// Returns the value of mPosIdx before this call, not idx. mPosIdx grows on every
		// successful call, whatever idx is.
		int ret = mPosIdx;

		if (idx >= (mPos.length - 1)) {
			ret = -1;
		} else {
			mPos[idx] = pos;
			mSize[idx] = size;

			mPosIdx++;
		}

		return ret;
	}

	/**
		リソース作成

		@param	rid	リソースID
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(int rid)
	{
		// The file holds: a 2-byte name count; each name as a 2-byte length plus bytes; a 2-byte
		// index count; then 4-byte entries. Each chunk is read separately, so idx tracks the
		// absolute file offset.
		boolean	check;

		mResObjId = rid;
		mResName = SLFunc.GetResourceName(mResObjId);
		
		// ネームリストサイズ読み込み
		SLBinary buf = SLFile.GetResData(mResObjId, 0, 2);
		if (mCode != null) {
			// Every decode is given the chunk's file offset so that it lines up with that
			// position.
			buf.decode(mCode, 4, 0);
		}
		int idx = 0;
		short size = buf.getShort(); idx += 2;
		buf.releaseBuffer();

		mNameList = new SLNameList(size);

		// 名前読み込み
		int read_size = SLMath.Min(SLFile.GetResSize(mResObjId), size * 128);
		buf = SLFile.GetResData(mResObjId, idx, read_size);
		if (mCode != null) {
			buf.decode(mCode, 4, idx);
		}
		for (int i = 0; i < size; i++) {
			short len = buf.getShort(); idx += 2;
			String name = SLFunc.CreateString(buf.getBuffer(), buf.getPtrIdx(), len);
			mNameList.setName(i, name);
			idx += len;

			buf.skip(len);
		}
		buf.releaseBuffer();

		// インデックスサイズ読み込み
		buf = SLFile.GetResData(mResObjId, idx, 2);
		if (mCode != null) {
			buf.decode(mCode, 4, idx);
		}
		short index_size = buf.getShort();
		buf.releaseBuffer();

		// インデックス読み込み
		buf = SLFile.GetResData(mResObjId, idx, index_size * 4 + 2);
		if (mCode != null) {
			buf.decode(mCode, 4, idx);
		}
		check = create(mResObjId, buf, idx);
		buf.releaseBuffer();

		return check;
	}

	/**
		リソース作成

		@param	rid		リソースID
		@param	size	リソースサイズ
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(int rid, int size)
	{
		// This sets up linked mode. Entries are added later with addObject, and mSize is used
		// instead of mPos differences.
		release();
		
		mPosIdx = 0;

		mPos = new int[size + 1];
		mSize = new int[size + 1];

		mResObjId = rid;
		mResName = SLFunc.GetResourceName(mResObjId);
		
		for (int i = 0; i < mPos.length; i++) {
			mPos[i] = 0;
			mSize[i] = 0;
		}

		return true;
	}

	/**
		リソース作成

		@param	rid		リソースID
		@param	pBuf	ヘッダバッファユニット
		@param	offset	ヘッダバッファオフセット
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(int rid, SLBinary pBuf, int offset)
	{
		boolean	ret;
		
		ret = false;
		// An unused buffer returns false without releasing, so the previous contents are kept.
		if (pBuf.isUsed()) {
			boolean is_err;
			
			is_err = false;

			release();

			mResObjId = rid;
			mResName = SLFunc.GetResourceName(mResObjId);
	
			try {
				int size;

				size = pBuf.getShort();
				mPos = new int[size + 1];
				// Data starts right after the header: offset + 2 + size*4. For offset 100 and size
				// 3, that is 114.
				mPos[0] = offset + 2 + (size * 4);
	
				for (int i = 0; i < size; i++) {
					int pos;
					
					pos	= pBuf.getInt();
					// Each stored int is the length of one entry, summed into end positions.
					// Lengths 10, 20, 5 give 114, 124, 144, 149.
					mPos[i + 1] = mPos[i] + pos;
				}
			} catch (Exception e) {
				// Any parse exception, for example a negative count, ends with release() and
				// false.
				is_err = true;
			}
			if (!is_err) {
				ret = true;
			} else {
				release();
			}
		}
		return ret;
	}

	/**
		リソース作成

		@param	path	パス名
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(String path)
	{
		return create(SLFunc.GetResourceId(path));
	}

	/**
		リソース作成

		@param	path	パス名
		@param	size	リソースサイズ
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(String path, int size)
	{
		return create(SLFunc.GetResourceId(path), size);
	}

	/**
		リソース作成

		@param	path	パス名
		@param	pBuf	ヘッダバッファユニット
		@param	offset	ヘッダバッファオフセット
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(String path, SLBinary pBuf, int offset)
	{
		return create(SLFunc.GetResourceId(path), pBuf, offset);
	}

	/**
		データ取得

		@param	idx	データインデックス
		@retval	取得データ(データがないとき未使用状態が帰る)
	*/
	public SLBinary getData(int idx)
	{
		SLBinary ptr = new SLBinary();

		if ((idx >= 0) && (idx < mPos.length)) {
			// When mPosIdx is 0, the sizes come from neighbouring mPos values. Otherwise (linked
			// mode) they come from mSize.
			if (mPosIdx <= 0) {
				int size = mPos[idx + 1] - mPos[idx];
				if (size > 0) {
					ptr = SLFile.GetResData(mResObjId, mPos[idx], size);
				} else {
					// A zero size yields a fresh unused SLBinary, never null.
					return ptr;
				}
			} else {
				if (mSize[idx] > 0) {
					ptr = SLFile.GetResData(mResObjId, mPos[idx], mSize[idx]);
				} else {
					return ptr;
				}
			}

			if (mCode != null) {
				ptr.decode(mCode, 4, mPos[idx]);
			}
		}

		return ptr;
	}

	/**
		データ取得

		@param	idx		データインデックス
		@param	size	データサイズ(最低サイズ)
		@retval	取得データ(データがないとき未使用状態が帰る)
	*/
	public SLBinary getData(int idx, int size)
	{
		SLBinary ptr = new SLBinary();

		if (	(idx >= 0) &&
				(idx < mPos.length)	) {
			if (mPosIdx <= 0) {
				// The entry must be strictly larger than size. Only its first size bytes are read.
				if ((mPos[idx + 1] - mPos[idx]) > size) {
					ptr = SLFile.GetResData(mResObjId, mPos[idx], size);
				} else {
					return ptr;
				}
			} else {
				if (mSize[idx] > size) {
					ptr = SLFile.GetResData(mResObjId, mPos[idx], size);
				} else {
					return ptr;
				}
			}

			if (mCode != null) {
				ptr.decode(mCode, 4, mPos[idx]);
			}
		}

		return ptr;
	}

	/**
		データ取得

		@param	name	データ名
		@retval	取得データ(データがないとき未使用状態が帰る)
	*/
	public SLBinary getData(String name)
	{
		SLBinary ptr = new SLBinary();

		// A name that is not in the list gives an unused buffer.
		int idx = mNameList.getIndex(name);
		if (idx != -1) {
			ptr = getData(idx);
		}

		return ptr;
	}

	/**
		データ数取得

		@param	なし。
		@retval	0以上	...	リソースの数(リターンした数だけgetData()を呼び出すことが出来る)
				-1		...	未作成。
	*/
	public int getDataMax()
	{
		int ret;
		
		ret = -1;
		if (isUsed()) {
			// The extra end-position slot is not counted.
			ret = mPos.length - 1;
		}
		return ret;
	}

	/**
		データー位置取得

		@param	idx	データインデックス
		@return	データ位置
	*/
	public int getDataPos(int idx)
	{
		if (	(idx < 0) ||
				(idx >= mPos.length) ) {
			return -1;
		} else {
			return mPos[idx];
		}			
	}

	/**
		データーサイズ取得

		@param	idx	データインデックス
		@return	データサイズ
	*/
	public int getDataSize(int idx)
	{
		int size;
		if (mPosIdx > 0) {
			size = mSize[idx];
		} else {
			size = mPos[idx + 1] - mPos[idx];
		}
		return size;
	}

	/**
		パス取得

		@param	なし。
		@retval	パス
	*/
	public String getPath()
	{
		return mPath;
	}

	/**
		パス付きのリソース名取得

		@param	なし。
		@retval	パス付きのリソース名
	*/
	public String getPathName()
	{
		return getPathName(mResName);
	}

	/**
		パス付きの名前取得

		@param	name	名前
		@retval	パス付きの名前(name=null..パス名のみ)
	*/
	public String getPathName(String name)
	{
		String ret = "";

		// A null path and a null name give an empty string. The path is joined directly to the
		// name, with nothing inserted between.
		if (mPath != null) {
			ret = ret + mPath;
		}
		if (name != null) {
			ret = ret + name;
		}

		return ret;
	}

	/**
		リソースデータ取得

		@param	path	パス名
		@retval	リソースデータ
	*/
	protected SLBinary getResData(String path)
	{
		SLBinary ptr;

		// パス名をつけた名前を取得
		path = getPathName(path);
		
		ptr = null;
		// Chooses between the asset copy and the external file for the same path name.
		if (mUseResData) {
			ptr = SLFile.GetResDataAsset(path);
		} else {
			ptr = SLFile.GetExternalFile(path);
		}

		return ptr;
	}

	/**
		リソースデータ取得

		@param	path	パス名
		@param	ofst	取得開始位置
		@param	size	取得データサイズ
		@retval	リソースデータ
	*/
	protected SLBinary getResData(String path, int ofst, int size)
	{
		SLBinary ptr;

		// パス名をつけた名前を取得
		path = getPathName(path);
		
		ptr = null;
		if (mUseResData) {
			ptr = SLFile.GetResDataAsset(path, ofst, size);
		} else {
			ptr = SLFile.GetExternalFile(path, ofst, size);
		}

		return ptr;
	}

	/**
		リソース名取得

		@param	なし。
		@retval	リソース名
	*/
	public String getResName()
	{
		return mResName;
	}

	/**
		リソースサイズ取得

		@param	path	パス名
		@retval	パス名のサイズ
	*/
	protected int getResSize(String path)
	{
		int ret;
		
		// パス名をつけた名前を取得
		path = getPathName(path);
		
		if (mUseResData) {
			ret = SLFile.GetResSizeAsset(path);
		} else {
			ret = SLFile.GetExternalFileSize(path);
		}
		
		return ret;
	}

	/**
		リソースを使用するかどうか

		@param	なし。
		@retval	true	...	リソースを使用
				false	...	外部データを使用
	*/
	public boolean isUseResource()
	{
		return mUseResData;
	}

	/**
		使用されているかどうか

		@param	なし。
		@retval	true	...	使用されている。
				false	...	使用されていない。
	*/
	public boolean isUsed()
	{
		// create(rid, size) also meets this, even though nothing is read from the file.
		return (mPos != null) && (mResObjId != 0);
	}

	/**
		インデックス登録(リソースのデータをインデックスで登録)

		@param	idx_no	インデックス
		@retval	負の数	...	エラー発生
				0以上	...	挿入登録id
	*/
	public int registIndex(int idx_no)
	{
		int ret = -1;

		// 作成確認
		boolean is_create = true;
		if (	(idx_no < 0) ||
				(idx_no >= mPos.length)	) {
			is_create = false;
		} else {
			// インデックス未作成
			if (mIndex == null) {
				// Allocated on first use, one slot per mPos entry. A value of -1 means not
				// registered.
				mIndex = new short[mPos.length];

				// インデックス初期化
				for (int i = 0; i < mIndex.length; i++) {
					mIndex[i] = -1;
				}
			}

			// 既に登録されている
			if (mIndex[idx_no] != -1) {
				// A repeated registration returns the existing handle without registering again.
				ret = mIndex[idx_no];
				is_create = false;
			}
		}

		// 未登録なら登録
		if (is_create) {
			SLBinary ptr = getData(idx_no);

			if (ptr.isUsed()) {
				// The handle is stored as a short, so only values that fit in 16 bits are kept
				// intact.
				mIndex[idx_no] = (short)SLFile.RegistBuffer(ptr.getBuffer(), 0, ptr.size());
				ptr.releaseBuffer();
				
				ret = mIndex[idx_no];
			}
		}

		return ret;
	}

	/**
		破棄

		@param	なし。
		@retval	なし。
	*/
	@Override
	public void release()
	{
		// _init() sets mIndex to null, so registered buffers must be released first or their
		// handles are lost.
		releaseIndex();	// 先にインデックス解放
		super.release();
		_init();
	}

	/**
		インデックス破棄

		@param	なし。
		@retval	なし。
	*/
	public void releaseIndex()
	{
		if (mIndex != null) {
			for (int i = 0; i < mIndex.length; i++) {
				if (mIndex[i] != -1) {
					SLFile.ReleaseBuffer(mIndex[i]);
				}
			}
		}
		mIndex = null;
	}

	/**
		パス設定

		@param	path	パス
		@retval	なし。
	*/
	public void setPath(String path)
	{
		mPath = path;
	}

	/**
		データーをリソースから取得するかどうかを（無効時は外部データを取得）

		@param	flag	フラグ(true であれば、データーをリソースから取得する。)
		@retval	なし。
	*/
	public void setUseResource(boolean flag)
	{
		mUseResData = flag;
	}


	/**
		初期化

		@param	なし。
		@retval	なし。
	*/
	private void _init()
	{
		mPos = null;
		mResObjId = 0;
		mResName = null;

		mPath = null;
		mIndex = null;			// インデックス
		mPosIdx = 0;

		// mCode and mSize are not reset, so the decoding key survives release and a later create.
		mUseResData = true;		// データをリソースから取得するかどうか
	}

	/**
	 	初期化

		@param	なし。
		@retval	なし。
	*/
	private void init()
	{
		_init();
	}

	
	protected int[]		mPos;			///< リソース位置
	protected int[]		mSize;			///< リソースの大きさ
	protected int		mResObjId;		///< リソースオブジェクトID
	protected String	mResName;		///< リソース名
	protected String	mPath;			///< 外部データファイルパス

	protected short[]	mIndex;			///< インデックスNo

	protected int		mPosIdx;		///< リンクデータ位置保持(mPos,mSizeがリンクデータを指し示しているとき)

	protected boolean	mUseResData;	///< データをリソースから取得するかどうか
	protected byte[]	mCode;			///< 暗号化コード

	protected SLNameList mNameList;		///< ネームリスト
}
