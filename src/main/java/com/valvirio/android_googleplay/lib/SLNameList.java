/*
 * Fixed number of name slots, looked up by index or by name.
 */
package com.valvirio.android_googleplay.lib;

//名前のみ格納するリスト
public class SLNameList extends SLObject
{
	private String[] mList;


	private void _init()
	{
	}

	
	private void init()
	{
		_init();
	}

	
	public SLNameList(int iSize)
	{
		init();
		mList = new String[iSize];
	}


	public int getIndex(String sStr)
	{
		int i;

		for(i=0;i<mList.length;i++)
		{
			// Empty slots are skipped; the first matching slot wins and -1 means no match.
			if(mList[i] != null && mList[i].equals(sStr)){return i;}
		}
		
		return -1;
	}


	public String getName(int iIdx)
	{
		if(iIdx >= 0 && iIdx < mList.length){return mList[iIdx];}

		return null;
	}


	@Override
	public void release()
	{
		super.release();
		_init();
	}


	//名称設定
	public void setName(int iIdx,String sStr)
	{
		// Out-of-range indices are ignored. A copy of sStr is stored, so a null name throws.
		if(iIdx >= 0 && iIdx < mList.length)
		{
			if(mList[iIdx] != null)
			{
				mList[iIdx] = null;
			}

			mList[iIdx] = new String(sStr);	
		}
	}

}
