/*
 * Holds the Context it is given and does nothing else with it.
 */
package com.lannozo.jaguar.ereader.utilities;

import android.content.Context;

public class Adapter_WallpaperImageAdapter {

	Context context;

	public Adapter_WallpaperImageAdapter(Context context) {
		this.context = context;
	}
}
