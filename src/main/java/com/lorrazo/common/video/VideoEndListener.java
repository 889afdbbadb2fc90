/*
 * Finishes the given activity as soon as its media player reports that playback has reached the
 * end.
 */
package com.lorrazo.common.video;

import android.app.Activity;
import android.media.MediaPlayer;

final class VideoEndListener implements MediaPlayer.OnCompletionListener {
	private final Activity activity;

	VideoEndListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.finish();
	}
}
