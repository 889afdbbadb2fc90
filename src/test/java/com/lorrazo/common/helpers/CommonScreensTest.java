/*
 * Robolectric tests for the shared screens that the app URL manager opens: the notice bar on the
 * main screen, the web page, video, dialler, share sheet and city list. setUp starts the test
 * server, clears the static pending download URL on NotifyBar and adds a lib loader that records
 * every app URL it is handed, which the notice bar test reads. open() sends a URL from a plain
 * host activity and returns the intent it started.
 */
package com.lorrazo.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrazo.autotraffic.main.MainIndexActivity_wuxi;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.ctact.CvtActivity;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.bus.R;
import com.lorrazo.common.switchcity.SwitchCityActivity;
import com.lorrazo.common.video.PlayVideoActivity;
import com.lorrazo.common.webview.ShowWebView;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notice bar and the common screens and parsers that the lib loader registers. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
	final Application app = RuntimeEnvironment.getApplication();
	final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Filled by the lib loader added in setUp, in call order.
	 */
	final List<String> urls = new ArrayList<>();

	@Before
	public void setUp() {
		TestServer.start();
		// Static, so it is cleared before each test.
		NotifyBar.pendingDownloadUrl = null;
		// Added to the app's loader list; it records each app URL and returns it unchanged.
		UserApp.getInstance().libLoaders.add(new AppLibLoader() {
			@Override
			public String onAppURLCall(Context context, View curView, String appUrl) {
				urls.add(appUrl);
				return appUrl;
			}
		});
	}

	/**
	 * Fails unless gotoURL reports the URL as handled, then takes the activity it started from the
	 * host.
	 */
	Intent open(String url) {
		assertTrue(AppUrlManager.gotoURL(host, null, url));
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void noticeBarTurnsTheServersNoticesAndOpensThemByType() throws Exception {
		Activity main = Robolectric.buildActivity(MainIndexActivity_wuxi.class).setup().get();
		TextView message = main.findViewById(R.id.message_tx);
		assertEquals("11路票价调整为1元", message.getText().toString());
		// Waits until the notice image is in the "ct_img_cache" cache, then advances the clock
		// four seconds at a time, at most twice, until the second notice shows.
		HttpStub.waitFor(() -> CtWebImageLoader.loadImageOfUrlFromCache(UserApp.getBaseUrl() + "files/notice1.png", "ct_img_cache") != null);
		for (int i = 0; i < 2 && !message.getText().toString().equals("地铁1号线末班车延至22:30"); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("地铁1号线末班车延至22:30", message.getText().toString());
		assertTrue(main.findViewById(R.id.ad_image).isShown());
		main.findViewById(R.id.layout_notifybar).performClick();
		// The notice's web page is started from the application, not the main screen; its URL
		// carries the notice id and a tk parameter, and "btn_cap" labels the right button.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(UserApp.getBaseUrl() + "page/notice.nx?id=1&tk="));
		assertEquals("更多", web.getStringExtra("btn_cap"));
		ShowWebView page = Robolectric.buildActivity(ShowWebView.class, web).setup().get();
		// The right button opens the notice list screen and closes the page.
		page.findViewById(R.id.layout_right).performClick();
		Intent list = shadowOf(page).getNextStartedActivity();
		assertEquals(CvtActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("act_comm_notice_list", list.getStringExtra("layout"));
		assertTrue(page.isFinishing());

		// Four more seconds bring back the first notice; its click goes through the lib loaders,
		// so the last recorded URL is its target.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("11路票价调整为1元", message.getText().toString());
		main.findViewById(R.id.layout_notifybar).performClick();
		assertEquals("act://busline/", urls.get(urls.size() - 1));
		main.finish();
	}

	@Test
	public void webPageShowsItsTitlePageAndProgressAndGoesBack() {
		Intent i = open("http://127.0.0.1/page/ad.nx?id=2");
		assertEquals(ShowWebView.class.getName(), i.getComponent().getClassName());
		// The title extra is added to the intent before the page is built, so the page shows it in
		// its header.
		i.putExtra("title", "太湖旅游专线20路");
		ShowWebView page = Robolectric.buildActivity(ShowWebView.class, i).setup().get();
		assertEquals("太湖旅游专线20路", ((TextView) page.findViewById(R.id.middle_title)).getText().toString());
		WebView web = page.findViewById(R.id.web_view);
		assertEquals("http://127.0.0.1/page/ad.nx?id=2", shadowOf(web).getLastLoadedUrl());
		// The right button stays hidden for this page.
		assertFalse(page.findViewById(R.id.layout_right).isShown());
		ProgressBar progress = page.findViewById(R.id.progressbar);
		// Progress is driven through the chrome client: 40 sets the bar, and 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(progress.isShown());
		// With history available, back goes back once in the WebView and the page stays open; only
		// the left button finishes it.
		shadowOf(web).setCanGoBack(true);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.left_layout).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void videoUrlPlaysTheVideoAndClosesAtTheEnd() {
		// The video address is URL-encoded into the url parameter and reaches the player decoded,
		// which starts playing; the completion callback finishes the activity.
		Intent i = open("app://video/?url=" + Uri.encode(UserApp.getBaseUrl() + "files/notice.mp4"));
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, i).setup().get();
		VideoView video = player.findViewById(R.id.videoView);
		assertEquals(UserApp.getBaseUrl() + "files/notice.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void telUrlOpensTheDiallerWithTheNumber() {
		// Opens the dialler with the number as a tel: URI rather than placing a call.
		Intent dial = open("app://tel/?tel=051082700000");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:051082700000", dial.getDataString());
	}

	@Test
	public void shareUrlAndSendTextOfferTheTextToTheShareSheet() {
		// The share URL wraps a text intent in a chooser titled by the title parameter; sendText
		// builds the same kind of chooser without a URL.
		Intent chooser = open("app://share/?title=分享&type=BUSLINE&msg=" + Uri.encode("1路 上行") + "&image=SCREENSHOT");
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("1路 上行", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		UrlParserHelper.sendText(host, "2路");
		chooser = shadowOf(host).getNextStartedActivity();
		assertEquals("2路", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cityListFromTheServerGroupsByLetterAndSetsTheChosenCity() throws Exception {
		// The server's city list gives four rows, and row 2 shows the header letter "S" above
		// "苏州".
		SwitchCityActivity cities = Robolectric.buildActivity(SwitchCityActivity.class, open("act://switchcity/")).setup().get();
		ListView list = cities.findViewById(R.id.list_view);
		HttpStub.waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("S", ((TextView) row.findViewById(R.id.letter)).getText().toString());
		assertEquals("苏州", ((TextView) row.findViewById(R.id.city_name)).getText().toString());
		// The letter index has "W" at position 3, and clicking it selects list position 3.
		ListView letters = cities.findViewById(R.id.MyLetterListView01);
		assertEquals("W", letters.getAdapter().getItem(3));
		letters.performItemClick(null, 3, 3);
		assertEquals(3, list.getSelectedItemPosition());

		((TextView) cities.findViewById(R.id.search)).setText("苏");
		// Typing "苏" filters the list to one row; clicking that row sets the city code and name
		// and closes the screen.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("0512", UserApp.getInstance().getCityCode());
		assertEquals("苏州", UserApp.getInstance().getCityName());
		assertTrue(cities.isFinishing());
		// A new city screen shows the chosen city as the current one.
		SwitchCityActivity again = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
		assertEquals("当前城市：苏州", ((TextView) again.findViewById(R.id.current_city_text)).getText().toString());
	}
}
