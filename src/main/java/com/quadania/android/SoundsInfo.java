/*
 * Maps volume and loop; looped is true only when "loop" is exactly the string "YES".
 */
package com.quadania.android;

import org.json.JSONException;
import org.json.JSONObject;

//mapping from json
public class SoundsInfo{
	public float volume;
	public boolean looped;
	
	public SoundsInfo(JSONObject dict) throws JSONException {
		volume = (float) dict.getDouble("volume");
		looped = dict.getString("loop").equals("YES");
	}
}
