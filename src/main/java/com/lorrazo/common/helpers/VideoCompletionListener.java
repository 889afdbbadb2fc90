/*
 * When the ad video ends, replaces any queued rotation tick with one 500 ms later, so the next ad
 * appears sooner than switchIntervalMs.
 */
package com.lorrazo.common.helpers;

import android.media.MediaPlayer;
import android.os.Message;

import com.lorrazo.ba.ct.UserApp;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener { 
	private NotifyBar bar;
	VideoCompletionListener(NotifyBar nb) { bar = nb; }
    public void onCompletion(MediaPlayer mp) {
    	UserApp.log("playing ad_video finish.");
    	if (bar.handler.hasMessages(8001))
    		bar.handler.removeMessages(8001);
    	bar.handler.sendMessageDelayed(Message.obtain(bar.handler,8001),500);
    } 
}
