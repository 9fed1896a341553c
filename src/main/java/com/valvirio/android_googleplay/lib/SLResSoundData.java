package com.valvirio.android_googleplay.lib;

/**
	SLResSoundData

	@note	サウンドリソースのデータクラス。
*/
public class SLResSoundData extends SLResData
{
	/**
		コンストラクタ

		@param	pRes	リソースデータ
		@retval	なし。
	*/
	public SLResSoundData(SLBinary pRes)
	{
		// SLResData's constructor has already run. init here is this class's private one.
		mNameListSub = null;
		mCodeList = null;

		init();

		// The result is not checked, because create always returns true.
		create(pRes);
	}


	/**
		リソース作成

		@param	pRes	リソースデータ
		@retval	true	...	正常終了
				false	...	エラー発生
	*/
	public boolean create(SLBinary pRes)
	{
		short n;

		// リストサイズ読み込み
		n = pRes.getShort();

		mNameList = new SLNameList(n);
		mNameListSub = new SLNameList(n);
		mCodeList = new byte[n][];	// 暗号コード

		// データリスト読み込み
		for (int i = 0; i < n; i++) {
			String name = pRes.getString();
			mNameList.setName(i, name);

			String name_sub = pRes.getString();
			// The sub-name is the file that is actually fetched. An empty sub-name falls back to
			// the lookup name.
			if (name_sub.equals("")) {
				name_sub = name;
			}
			mNameListSub.setName(i, name_sub);

			int crypt_code = pRes.getInt();

			// 暗号コード作成
			byte[] crypt_byte = new byte[4];
			for (int j = 0; j < 4; j++) {
				// Each entry gets its own key, low byte first, as in SLResData.
				crypt_byte[j] = (byte)(crypt_code & 0x000000ff);
				crypt_code >>= 8;
			}
			mCodeList[i] = crypt_byte;
		}
		pRes.releaseBuffer();

		return true;		
	}

	/**
		データ取得

		@param	idx	データインデックス
		@retval	取得データ
	*/
	@Override
	public SLBinary getData(int idx)
	{
		SLBinary ptr;

		// データ取得
		ptr = getResData(mNameListSub.getName(idx));

		// 暗号コードで解読
		ptr.decode(mCodeList[idx], 4, 0);

		return ptr;
	}

	/**
		データインデックス取得

		@param	name	データ名
		@return	データインデックス
	*/
	public int getDataIndex(String name)
	{
		return mNameList.getIndex(name);
	}

	/**
		データ数取得

		@param	なし。
		@retval	-1	...	リソースが作られていない。
				0	...	データ無し
	*/
	@Override
	public int getDataMax()
	{
		int ret = -1;

		if (isUsed()) {
			// The count of entries read by create.
			ret = mCodeList.length;
		}

		return ret;
	}

	/**
		データサイズ取得

		@param	idx		データインデックス
		@retval	データサイズ
	*/
	@Override
	public int getDataSize(int idx)
	{
		return getResSize(mNameListSub.getName(idx));
	}

	/**
		使用されているかどうか

		@param	なし。
		@retval	true	...	使用されている。
				false	...	使用されていない。
	*/
	@Override
	public boolean isUsed()
	{
		// Depends only on create having run, not on mPos or the resource id.
		return mNameListSub != null;
	}


	/**
		初期化

		@param	なし。
		@retval	なし。
	*/
	private void _init()
	{
		mNameListSub = null;
		// Keeps mCodeList non-null before create. isUsed stays false until then.
		mCodeList = new byte[1][];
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


	private SLNameList mNameListSub;		///< ネームリスト(登録用名前リスト)
	private byte[][] mCodeList;			///< 暗号リスト
}
