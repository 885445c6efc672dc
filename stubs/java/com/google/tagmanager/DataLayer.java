/*
 * Stand-in for Google Tag Manager v3's DataLayer: the events pushed to it are logged.
 */
package com.google.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

	public static Map<String, Object> mapOf(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public void push(Map<String, Object> update) {
		Log.v("DataLayer", "push " + update);
	}
}
