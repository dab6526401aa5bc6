/*
 * Reads, writes and removes single values in Android SharedPreferences, opening the preferences
 * file named by the first argument from the application context on every call; the second argument
 * names the entry. Writes use commit, so they finish before returning, and only the two save
 * methods are synchronized on the class.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Utils.MyApplication;

public class MagPreferences {	
	static MagPreferences instance = null;

	static {
		buildInstance();
	}

	private static synchronized void buildInstance() {
		if (instance == null)
			instance = new MagPreferences();
	}
	
	public static synchronized void saveDate(String key, String sharePreferences, String data){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(sharePreferences, data);
		editor.commit();
	}
	
	public static synchronized void saveDate(String key, String sharePreferences, int data){
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(sharePreferences, data);
		editor.commit();
	}
	
	public static String restoreData(String key, String sharePreferences){
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(key, 0);
    	// A missing entry yields an empty string, so an absent entry and a stored empty value read
    	// the same.
    	return settings.getString(sharePreferences, "");
	}
	
	public static int restoreDataInt(String key, String sharePreferences, int Default){
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(key, 0);
    	// Default is returned only when the entry is missing.
    	return settings.getInt(sharePreferences, Default);
	}
	
	public static void deleteData(String key, String sharePreferences){
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(key, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.remove(sharePreferences);
	    editor.commit();
	}
}
