/*
 * Does a bounded location attempt on each wake-up from the repeating alarm set by BusBellService.
 * onReceive starts a LocationTask, which starts a LocationTracker and polls the volatile
 * locationFound flag every 500 ms. The wait ends when an AlarmLocationListener callback sets the
 * flag or after 20 seconds, and then the tracker is stopped and dropped. Failures come back as the
 * task result and are logged.
 */
package com.lorrazo.bus.busbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.LocationTracker;

//公交到站闹钟定时器
public class BusBellAlarmTimerReceiver extends BroadcastReceiver {
	private LocationTracker locator;

	/**
	 * Written by the listener's callbacks and read by the polling loop. Volatile makes the change
	 * visible across threads.
	 */
	volatile boolean locationFound;//定位已结束
	
	//定位任务
	final class LocationTask extends AsyncTask<String, Integer, Object>
	{
		final BusBellAlarmTimerReceiver receiver = BusBellAlarmTimerReceiver.this;

		@Override
		protected final Object doInBackground(String... params) {
			return acquireLocation();
		}

		private Object acquireLocation(){
			
			Object ret = null;
	        
			try{
				// Reset before starting, so a flag left from an earlier run cannot end this wait
				// early.
				locationFound = false;
				UserApp.log("bus bell alarm loc start..");
		        AlarmLocationListener myListener = new AlarmLocationListener(this);  
		        
		        if(locator == null)locator = new LocationTracker(UserApp.getInstance(), myListener);
				
				locator.start();
		        
				long tailSleep = 500;
				long startTime = System.currentTimeMillis();
				// Worst case: the check passes at 20000 ms, so one more 500 ms sleep runs and the
				// wait is about 20.5 s.
				while (!locationFound && System.currentTimeMillis() - startTime <= 20000) {
					try { Thread.sleep(tailSleep);} catch(Exception e) {}
				}
				
				locator.stop();
				// Nulled so that the next wake-up builds a new tracker bound to a new listener for
				// its own task.
				locator = null;
		        UserApp.log("bus bell alarm loc stop.");
				
		        ret = "ok";
			}
			catch(Throwable t){
				// Errors come back as the result instead of being thrown, and onPostExecute
				// logs them.
				ret = t;
			}
			return ret;
		}

		@Override
		protected final void onPostExecute(Object result) {
			if (result instanceof Throwable) UserApp.log("bus bell alarm loc failed: " + result);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		UserApp.log("bus bell alarm waked..");
		//启动新线程进行定位
		new LocationTask().execute();
	}
}
