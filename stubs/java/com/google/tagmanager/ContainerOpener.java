/*
 * Stand-in for Google Tag Manager v3's ContainerOpener: there is no network container
 * here, so the default container is handed to the notifier on the main thread.
 */
package com.google.tagmanager;

import android.os.Handler;
import android.os.Looper;

public class ContainerOpener {

	public enum OpenType {
		PREFER_NON_DEFAULT
	}

	public interface Notifier {
		void containerAvailable(Container container);
	}

	public static void openContainer(TagManager tagManager,
			String containerId, OpenType openType, long timeoutInMillis,
			final Notifier notifier) {
		// Id, open type and timeout are ignored.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifier.containerAvailable(new Container());
			}
		});
	}
}
