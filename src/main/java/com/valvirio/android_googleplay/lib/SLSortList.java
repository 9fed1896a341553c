package com.valvirio.android_googleplay.lib;

import java.util.Collections;

/** 優先順位で並べる子ビューリスト */
class SLSortList extends SLList<SLView>
{
	/** SLView.compareTo の順に並べ替え */
	public void sort() { Collections.sort(this); }
}
