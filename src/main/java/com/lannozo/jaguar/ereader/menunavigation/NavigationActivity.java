/*
 * Shows the menu beside a strip whose image and width come from SlideoutActivity's static state,
 * so SlideoutActivity.prepare must run before this screen opens. FAQ opens the FAQ screen. Logout
 * clears the saved login state and sends a broadcast before opening the login screen. A tap on the
 * strip closes the menu.
 */
package com.lannozo.jaguar.ereader.menunavigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lannozo.jaguar.ereader.InfoActivityFAQ;
import com.lannozo.jaguar.ereader.LoginActivity;
import com.lannozo.jaguar.ereader.R;
import com.lannozo.jaguar.ereader.slider.SlideoutActivity;
import com.lannozo.jaguar.ereader.utilities.Preferences;

/** The archive's menu, beside the strip of the archive's picture that stays in sight. */
public class NavigationActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);

		ImageView strip = (ImageView) findViewById(R.id.menu_strip);
		strip.setImageBitmap(SlideoutActivity.getPicture());
		// Setting the width in onCreate, before the first layout pass, means no explicit relayout
		// request is needed.
		strip.getLayoutParams().width = SlideoutActivity.getStripWidth();
		strip.setOnClickListener(this);

		findViewById(R.id.menu_faq).setOnClickListener(this);
		findViewById(R.id.menu_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_faq:
			startActivity(new Intent(this, InfoActivityFAQ.class));
			break;

		case R.id.menu_logout:
			Preferences prefs = new Preferences(this);
			prefs.setLoginStatus(false);
			prefs.setSession(null);
			// Only receivers whose filter names this exact action string get the broadcast.
			sendBroadcast(new Intent("ACTION_LOGOUT"));
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing here means Back from the login screen does not return to the menu.
			finish();
			break;

		case R.id.menu_strip:
			finish();
			break;

		default:
			break;
		}
	}
}
