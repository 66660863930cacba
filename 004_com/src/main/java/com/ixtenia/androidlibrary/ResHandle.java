/*
 * Only writes three fixed info lines to the Android log under the caller's tag.
 */
package com.ixtenia.androidlibrary;

import android.util.Log;

import com.adobe.fre.FREContext;

public class ResHandle {
	
	public static void setResourctID(FREContext _context,String TAG)
	{
		Log.i(TAG,"com.efun.cn.R.drawable Star!!!");
		Log.i(TAG,"com.efun.cn.R.string Star!!!");
		Log.i(TAG,"com.efun.cn.R.style Star!!!");
	}

}
