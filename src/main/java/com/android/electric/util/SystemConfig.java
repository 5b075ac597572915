/*
 * Stores string settings in one private preferences file: getValue reads a key and gives an empty
 * string when it is unset, and setValue writes one key.
 */
package com.android.electric.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SystemConfig
{

	private static final String SERVER = "SERVER";

	private static final String PreferencesName = "AppSetting";

	private SharedPreferences shared = null;
	private Context mContext = null;
	private SharedPreferences.Editor edit = null ;


	public SystemConfig(Context context){
		this.mContext = context ;
		this.shared = context.getSharedPreferences(PreferencesName,  Context.MODE_PRIVATE);
	}


	public String getValue(String keyName){
		return this.shared.getString(keyName, "") ;
	}

	@SuppressLint("NewApi")
	public void setValue(String keyName, String keyValue){
		this.edit = this.shared.edit() ;
		this.edit.putString(keyName, keyValue) ;
		// commit blocks until the value is written to storage, unlike apply, which writes in the
		// background.
		this.edit.commit() ;
	}
}
