/*
 * On a playback error, logs the codes, queues the next tick in 500 ms in place of any pending one,
 * and stops playback so the handler stops skipping; returning true marks the error handled.
 */
package com.lorrazo.common.helpers;

import android.media.MediaPlayer;
import android.os.Message;

import com.lorrazo.ba.ct.UserApp;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	private NotifyBar bar;
	VideoErrorListener(NotifyBar nb) { bar = nb; }
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	UserApp.log("playing ad_video error: " + Integer.toString(what)+","+Integer.toString(extra));
    	if (bar.handler.hasMessages(8001))
    		bar.handler.removeMessages(8001);
    	bar.handler.sendMessageDelayed(Message.obtain(bar.handler,8001),500);
        bar.adVideoView.stopPlayback();
        return true;
    } 
}
