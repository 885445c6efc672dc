package com.lannozo.jaguar.ereader.utilities;

import android.content.Context;

import com.google.tagmanager.DataLayer;
import com.google.tagmanager.TagManager;

public class Utils {

	/** Pushes an openScreen event with the screen's name to the data layer. */
	public static void pushOpenScreenEvent(Context context, String screenName) {
		TagManager.getInstance(context).getDataLayer().push(
				DataLayer.mapOf("event", "openScreen", "screenName", screenName));
	}

	/** Pushes a closeScreen event with the screen's name to the data layer. */
	public static void pushCloseScreenEvent(Context context, String screenName) {
		TagManager.getInstance(context).getDataLayer().push(
				DataLayer.mapOf("event", "closeScreen", "screenName", screenName));
	}
}
