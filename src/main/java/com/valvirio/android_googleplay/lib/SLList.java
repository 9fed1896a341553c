/*
 * Name lookup over a list of SLObject entries, returning the first match's position.
 */
package com.valvirio.android_googleplay.lib;

import java.util.ArrayList;

class SLList<E extends SLObject> extends ArrayList<E>
{
	//インデックス取得
	public int  getObjIdx(String name)
	{
		// The name must be non-null; returns -1 when no entry matches.
		int idx = 0;
		
		for(E list:this)
		{
			if(name.equals(list.getName()))
			{
				return idx;
			}
			idx++;
		}

		return -1;
	}
}
