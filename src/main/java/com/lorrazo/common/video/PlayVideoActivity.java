/*
 * Takes an app URL of the form handled by the nested parser, pulls out its url parameter as the
 * activity's only extra, and opens the player screen. onCreate wires that extra into a VideoView
 * with standard playback controls and hands completion to VideoEndListener. Playback then starts
 * with no user action, and the screen leaves itself when the clip ends.
 */
package com.lorrazo.common.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.common.R;

/**
 * Plays the video at the extra "url" and closes when it ends.
 */
public class PlayVideoActivity extends Activity {
	/**
	 * app://video/?url=<video url>
	 */
	public static final class VideoUrlParser implements AppUrlParserIntf {
		@Override
		public String getParserName() { return "VideoUrlParser"; }
		@Override
		public String getDescribe() { return "app://video/?url=<video url>"; }
		@Override
		public String getSampleUrl() { return "app://video/?url=http://127.0.0.1/a.mp4"; }
		@Override
		public String getUrlProtocol() { return "app://video/"; }
		@Override
		public boolean isMyUrl(String url) {
			// A plain prefix test on the whole string, so url must not be null.
			return url.startsWith(getUrlProtocol());
		}
		@Override
		public boolean gotoUrl(Context context, String url) {
			if (!isMyUrl(url))
				return false;
			Bundle b = new Bundle();
			// Only the parameter value is passed on, never the app URL itself; the activity reads
			// it back under the same key "url".
			b.putString("url", UrlUtil.getUrlParam(url, "url"));
			UserApp.openActivity(context, PlayVideoActivity.class, false, b);
			// true tells the caller this parser handled the URL; false above lets another parser
			// try.
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comm_play_vedio);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		// Set before start(), so even a clip that ends quickly closes the screen.
		videoView.setOnCompletionListener(new VideoEndListener(this));
		// Uri.parse of the extra as given; the intent must carry "url".
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}
}
