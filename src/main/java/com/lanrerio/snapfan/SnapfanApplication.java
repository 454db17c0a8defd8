/*
 * Keeps a static application context for code that has no Context of its own, starts the shared
 * request queue, and queues an OAuthRequest when OAuth init returns false.
 */
package com.lanrerio.snapfan;

import android.app.Application;
import android.content.Context;

import com.lanrerio.core.OAuth;
import com.lanrerio.core.SnapfanRequestQueue;
import com.lanrerio.request.OAuthRequest;

public class SnapfanApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the init calls below already read getAppContext.
        context = getApplicationContext();
        
        SnapfanRequestQueue.getInstance().init(getAppContext());
        if (!OAuth.getInstance().init(getAppContext()))
        	SnapfanRequestQueue.getInstance().getQueue().add(new OAuthRequest(null, null));
        
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
