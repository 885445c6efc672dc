/*
 * Whatever intent arrives, each broadcast posts one notification. Tapping it opens
 * SplashScreenActivity and clears it.
 */
package com.lannozo.jaguar.ereader.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannozo.jaguar.ereader.R;
import com.lannozo.jaguar.ereader.SplashScreenActivity;

/** The daily 06:00 alarm: tells that today's e-paper can be downloaded. */
public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * A fixed id makes each new notify replace the one already shown instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
		// and its extras are updated.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, SplashScreenActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Today's E-paper is ready to download")
				.setContentIntent(contentIntent).setAutoCancel(true).build();

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
