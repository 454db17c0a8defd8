/*
 * Runs on every test before the app's own start: it stops the last test's server and request
 * queue, starts a new server, nulls the listed classes' singleton fields, and only then points
 * snapfan.api at the new port.
 */
package com.lanrerio.snapfan;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.ImageLibrary;
import com.lanrerio.core.OAuth;
import com.lanrerio.core.SnapfanRequestQueue;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.stub.ApiServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as each test starts it: a fresh API stand-in server on a free port of this machine, the
 * app pointed at it through snapfan.api, and the app's singletons dropped so nothing carries over
 * from the test before. Then SnapfanApplication starts as on a device.
 */
public class TestApplication extends SnapfanApplication {
	static ApiServer server;

	@Override
	public void onCreate() {
		try {
			if (server != null) {
				server.stop();
				// The private field is read directly, so getInstance is called only when a queue
				// already exists and there is one to stop.
				Field queue = SnapfanRequestQueue.class.getDeclaredField("instance");
				queue.setAccessible(true);
				if (queue.get(null) != null)
					SnapfanRequestQueue.getInstance().getQueue().stop();
			}
			server = ApiServer.start(0);
			// Only static fields typed as the class itself are nulled; this reaches each
			// singleton's instance field and leaves constants and other statics as they are.
			for (Class<?> c : new Class<?>[] {HttpRequest.class, SnapfanUser.class, ImageLibrary.class, CurrentGameInfo.class, OAuth.class, SnapfanRequestQueue.class, EasyTracker.class})
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("snapfan.api", "http://127.0.0.1:" + server.getPort());
		super.onCreate();
	}
}
