package com.velteren.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *Min type:SharedDataTool.java
 *
 *Function description:SharedData tools
 *
 */
public class SharedDataTool {
	/**
	 * Get data by key from SharedPreferences
	 * @param c
	 * @param key
	 */
	public static String getSharedData(final Context c, final String key) {
		// Null context or blank key gives null. A missing key gives "".
		if (c == null || !StringTool.isNotNull(key))
			return null;

		// Every method here shares the "ACP_UserTrack" file. A key stored as a long cannot be read
		// back with getString without a ClassCastException.
		SharedPreferences settings = c.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Save data to SharedPreferences
	 * @param c
	 * @param key
	 * @param param
	 */
	public static boolean setSharedData(final Context c, final String key, final String param) {
		if (c == null || !StringTool.isNotNull(key))
			return false;

		SharedPreferences settings = c.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, param);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	/**
	 * Get data by key from SharedPreferences
	 * @param c
	 * @param key
	 */
	public static long getSharedData(final Context c, final String key, long defvalue) {
		// Invalid input returns 0, not defvalue.
		if (c == null || !StringTool.isNotNull(key))
			return 0;
		
		SharedPreferences settings = c.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
		return settings.getLong(key, defvalue);
	}
	
	/**
	 * Save data to SharedPreferences
	 * @param c
	 * @param key
	 * @param param
	 */
	public static boolean setSharedData(final Context c, final String key, final long param) {
		if (c == null || !StringTool.isNotNull(key))
			return false;
		
		SharedPreferences settings = c.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putLong(key, param);
		return editor.commit();
	}
	
	/**
	 * Save data to SharedPreferences
	 * @param c
	 * @param key
	 * @param param
	 */
	public static boolean setSharedDatas(final Context c, final String[] key, final String[] param) {
		// Keys and values are paired by index, so the arrays must have equal length.
		if (c == null || key == null || key.length == 0 || param.length == 0 || key.length != param.length)
			return false;
		
		SharedPreferences settings = c.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for(int _i=0; _i < key.length; _i++) {
			// Blank keys are skipped. All the other pairs are still committed together in one
			// write.
			if (StringTool.isNotNull(key[_i]))
				editor.putString(key[_i], param[_i]);
		}
		return editor.commit();
	}
	
	/**
	 * Delete data from SharedPreferences by key
	 * @param c
	 * @param key
	 */
	public static boolean removeSharedData(final Context c, final String key) {
		// Only a null key is rejected here. A blank key still reaches remove.
		if (c == null || key == null)
			return false;

		SharedPreferences settings = c.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		return editor.remove(key).commit();
	}
}
