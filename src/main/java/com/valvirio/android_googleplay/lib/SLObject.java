package com.valvirio.android_googleplay.lib;

/**
 * Base type giving every object a name, starting empty; getName returns a copy.
 */
public class SLObject
{
	protected String mName;


	private void _init(){mName = "";}

	
	private void init()
	{
		_init();
	}

	
	public SLObject()
	{
		init();
	}

	
	public final String getName(){return new String(mName);}


	public void release(){}

	
	public void setName(String sName){mName = sName;}
}
