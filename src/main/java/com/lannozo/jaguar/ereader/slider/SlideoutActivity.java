package com.lannozo.jaguar.ereader.slider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps a picture of a screen and the width of the strip of it that stays in sight
 * while the slide-out menu is open.
 */
public class SlideoutActivity {

	private static Bitmap picture;
	private static int stripWidth;

	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		picture = Bitmap.createBitmap(Math.max(view.getWidth(), width),
				Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		stripWidth = width;
	}

	public static Bitmap getPicture() {
		return picture;
	}

	public static int getStripWidth() {
		return stripWidth;
	}
}
