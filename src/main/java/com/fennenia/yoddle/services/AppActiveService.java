package com.fennenia.yoddle.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Started service that runs a check every 30 seconds until it is destroyed. It has no binding;
 * onBind returns null.
 */
public class AppActiveService extends Service {

    private Handler foregroundHandler = new Handler();
    private int FOREGROUND_INTERVAL_TIME = 30000;

    private Runnable foregroundChecker = new Runnable() {
        public void run() {
        	getCurrentApplication();
        	
        	// Reposting itself keeps the check repeating every 30000 ms until onDestroy removes
        	// the pending post.
        	foregroundHandler.postDelayed(foregroundChecker, FOREGROUND_INTERVAL_TIME);
        }
    };
    
    public IBinder onBind(Intent intent) {
		return null;
    }

    public int onStartCommand(Intent intent, int flags, int startid) {
    	
    	// The first check runs at once on the calling thread. A later start command ends the
    	// pending post first, so only one posting chain runs.
    	foregroundHandler.removeCallbacks(foregroundChecker);
    	foregroundChecker.run();
    	
       return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
    	
    	// Removes every pending post of this runnable, which ends all chains.
    	foregroundHandler.removeCallbacks(foregroundChecker);
    }

    public void getCurrentApplication() {
    	System.out.println("SERRRRRRVICE");
    }
	
}
