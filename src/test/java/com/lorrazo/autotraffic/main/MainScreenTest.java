/*
 * Starts the app from its launch intent and checks the main screen: the seven entry buttons, the
 * popup menu, the back-key exit dialog, the ad banner and the notice bar. The lib loader added in
 * setUp records every app URL and app event the screen dispatches. Tests then read started
 * activities and stopped services from the Robolectric shadows. Every activity built through start
 * is kept in controllers and taken down in tearDown. The ad tests either wait for the data
 * server's own ads or have HttpStub answer the ad request with ADS.
 */
package com.lorrazo.autotraffic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardarel.ui.jiangsuComplainActivity;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.bus.R;
import com.lorrazo.bus.arrive_alert.ArriveAlertMainActivity;
import com.lorrazo.bus.arrive_alert.BusArriveAlertService;
import com.lorrazo.bus.busbell.BusBellService;
import com.lorrazo.common.webview.ShowWebView;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: entries, menu, exit dialog, ad banner and notice bar, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Ids of the seven entry buttons, in the same order as the expected URLs in
	 * eachEntryDispatchesItsUrl.
	 */
	static final int[] ENTRIES = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
			R.id.imageButton5, R.id.imageButton6, R.id.imageButton7 };
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * App URLs passed to onAppURLCall, in dispatch order.
	 */
	final List<String> urls = new ArrayList<>();
	/**
	 * App events, recorded as "name:first parameter".
	 */
	final List<String> events = new ArrayList<>();
	/**
	 * Every main activity built, so tearDown can pause, stop and destroy each one, including the
	 * extra ones started by exitChoicesFollowTheBellSetting.
	 */
	final List<ActivityController<MainIndexActivity_wuxi>> controllers = new ArrayList<>();
	MainIndexActivity_wuxi main;

	@Before
	public void setUp() {
		TestServer.start();
		UserApp.getInstance().libLoaders.add(new AppLibLoader() {
			@Override
			public String onAppURLCall(Context context, View curView, String appUrl) {
				urls.add(appUrl);
				// The URL is returned unchanged, so the app still opens whatever it names.
				return appUrl;
			}

			@Override
			public void onAppEvent(Context context, String eventName, String eventParam1, int i) {
				events.add(eventName + ":" + eventParam1);
			}
		});
		// The launcher intent must name MainIndexActivity_wuxi, which shows the app starts on this
		// screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainIndexActivity_wuxi.class.getName(), launch.getComponent().getClassName());
		main = start(launch);
	}

	MainIndexActivity_wuxi start(Intent launch) {
		controllers.add(Robolectric.buildActivity(MainIndexActivity_wuxi.class, launch).setup());
		return controllers.get(controllers.size() - 1).get();
	}

	@After
	public void tearDown() {
		for (ActivityController<MainIndexActivity_wuxi> c : controllers)
			c.pause().stop().destroy();
	}

	/**
	 * Runs the tasks queued on the main looper, such as results posted back from background work.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	String lastUrl() {
		return urls.get(urls.size() - 1);
	}

	/**
	 * Pops the next started activity as a component string, or returns null once none are left.
	 * Tests loop on it to collect every started activity.
	 */
	String startedClass() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : String.valueOf(i.getComponent());
	}

	@Test
	public void appStartsToTheMainScreenWithItsSevenEntries() {
		for (int id : ENTRIES) {
			View entry = main.findViewById(id);
			assertTrue(entry.isShown());
			// Each entry's tag is an app URL whose cap parameter is not empty.
			assertFalse(UrlUtil.getUrlParam(entry.getTag().toString(), "cap").isEmpty());
		}
		assertTrue(main.findViewById(R.id.layout_notifybar).isShown());
		assertTrue(main.findViewById(R.id.layout_ad_imagebar).isShown());
	}

	@Test
	public void eachEntryDispatchesItsUrl() {
		String[] expected = { "act://busline/", "act://busstation/", "act://buschange/",
				"act://com.lorrazo.autotraffic.main.RtBusLineQueryActivity_wuxi/", "app://busbell/",
				"act://com.lorrazo.nearby.NearbyMapActivity/", "act://metro/" };
		for (int i = 0; i < ENTRIES.length; i++) {
			TextView entry = main.findViewById(ENTRIES[i]);
			entry.performClick();
			// Only the prefix is compared, so any parameters after it go unchecked.
			assertTrue(lastUrl(), lastUrl().startsWith(expected[i]));
			// Each click also raises MainEntryClick with the entry's visible text as its
			// parameter.
			assertEquals("MainEntryClick:" + entry.getText(), events.get(events.size() - 1));
		}
		String started = "";
		// Drains every activity the clicks started. The arrive-alert and nearby screens must be
		// among them.
		for (String c; (c = startedClass()) != null;)
			started += c + " ";
		assertTrue(started, started.contains(ArriveAlertMainActivity.class.getName()));
		assertTrue(started, started.contains("com.lorrazo.nearby.NearbyMapActivity"));
	}

	PopupWindow openMenu() {
		main.findViewById(R.id.iv_more).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	@Test
	public void menuOpensAndEachItemDispatchesItsUrl() {
		PopupWindow menu = openMenu();
		// A second tap on the more button closes the menu it opened.
		main.findViewById(R.id.iv_more).performClick();
		assertFalse(menu.isShowing());
		int[] items = { R.id.layout_account, R.id.layout_collect, R.id.layout_ganzhi, R.id.layout_share };
		String[] expected = { "act://com.lorrazo.account.more.CommonMoreActivity/",
				"act://com.lorrazo.account.more.CollectActivity/?checkLogin=1",
				"act://com.gardarel.ui.jiangsuComplainActivity/", "cmd://sendmsg/?title=分享&msg=" };
		for (int i = 0; i < items.length; i++) {
			// The menu is reopened on every round because tapping an item closes it.
			menu = openMenu();
			menu.getContentView().findViewById(items[i]).performClick();
			assertFalse(menu.isShowing());
			assertTrue(lastUrl(), lastUrl().startsWith(expected[i]));
		}
		String started = "";
		for (String c; (c = startedClass()) != null;)
			started += c + " ";
		assertTrue(started, started.contains(jiangsuComplainActivity.class.getName()));
	}

	@Test
	public void menuShareSendsTheSettingsShareText() {
		// Sharing opens a chooser titled 分享 that wraps an ACTION_SEND whose text is the
		// APP_SHARE_MSG setting.
		openMenu().getContentView().findViewById(R.id.layout_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(UserApp.getInstance().getSetting("APP_SETTINGS.APP_SHARE_MSG"), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
	}

	AlertDialog back() {
		// The back key opens the exit dialog instead of finishing the screen at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Idles the looper first so that a stop requested from a posted task is seen. Returns null
	 * when no service was stopped.
	 */
	String stoppedService() {
		idle();
		Intent i = shadowOf(main).getNextStoppedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void backShowsTheExitDialogAndConfirmStopsTheBusServicesAndFinishes() {
		// Confirming stops the arrive-alert service and finishes the screen.
		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(BusArriveAlertService.class.getName(), stoppedService());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitChoicesFollowTheBellSetting() {
		// The negative button only closes the dialog. The neutral button finishes the screen
		// without stopping any service.
		back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		back().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertNull(stoppedService());
		assertTrue(main.isFinishing());

		// With the bus bell enabled, confirming on a new main screen stops BusBellService instead
		// of the arrive-alert service.
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
		main = start(null);
		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(BusBellService.class.getName(), stoppedService());

		// With the bell disabled, the neutral button is hidden and confirming stops the
		// arrive-alert service again.
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "0");
		main = start(null);
		AlertDialog d = back();
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(BusArriveAlertService.class.getName(), stoppedService());
		assertTrue(main.isFinishing());
	}

	/**
	 * Three ads: the first has a name but no image, the second an image but no name, and the third
	 * has both.
	 */
	static final String ADS = "{\"DataBand_CvtList\":[{\"NAME\":\"甲\",\"AD_IMAGE_URL\":\"\",\"CLICKURL\":\"a\"},"
			+ "{\"NAME\":\"\",\"AD_IMAGE_URL\":\"b.png\",\"CLICKURL\":\"b\"},{\"NAME\":\"丙\",\"AD_IMAGE_URL\":\"c.png\",\"CLICKURL\":\"c\"}]}";

	/** A row without an image or a name: each ad keeps its own link and name, shown as soon as they load. */
	@Test
	public void loadedAdsShowAtOnceEachWithItsOwnLinkAndName() throws Exception {
		// Waits until the start-up ad load has stored recordName before the ad request is answered
		// with ADS.
		HttpStub.waitFor(() -> UserApp.getInstance().getConfig("recordName", "").length() > 0);
		HttpStub.start();
		HttpStub.answer("/ct/utf8cvt.nx", 200, ADS, 0);
		AdBannerManager ads = new AdBannerManager(main);
		ads.loadAds();
		// The load has finished once recordImageUrl starts with b.png, the first row that has an
		// image.
		HttpStub.waitFor(() -> UserApp.getInstance().getConfig("recordImageUrl", "").startsWith("b.png"));
		// The timer started by loadAds is cancelled before a page is shown by hand.
		ads.refreshTimer.cancel();
		View page = new View(main);
		// Page 1 opens the third row: its link becomes the base URL plus "c" and its title is 丙.
		ads.showAd(page, 1);
		page.performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(UserApp.getBaseUrl() + "c", web.getStringExtra("url"));
		assertEquals("丙", web.getStringExtra("title"));
	}

	@Test
	public void aScreenClosedBeforeItsAdsArriveStartsNoImageTimer() throws Exception {
		HttpStub.start();
		// The ad answer is held back 300 ms, and the cached ads are removed so the new screen must
		// wait for it. The screen is destroyed before the answer arrives, and 1500 ms later the
		// late answer must not have started refreshTimer.
		HttpStub.answer("/ct/utf8cvt.nx", 200, ADS, 300);
		CvtDataLoader.removeCacheOfCvtId(AdBannerManager.adCode);
		ActivityController<MainIndexActivity_wuxi> c = Robolectric.buildActivity(MainIndexActivity_wuxi.class).setup();
		c.pause().stop().destroy();
		Thread.sleep(1500);
		idle();
		assertNull(c.get().adManager.refreshTimer);
	}

	@Test
	public void bannerShowsTheServersAdsTurnsAndOpensTheTappedAd() throws Exception {
		AdPaper paper = main.adPaper;
		// refresh is called on every poll until the banner counts three visible ads from the
		// server.
		HttpStub.waitFor(() -> {
			paper.refresh();
			return paper.visibleCount == 3;
		});
		idle();
		assertEquals(3, paper.pager.getAdapter().getCount());
		// Dots are shown only for as many pages as there are ads: the third dot is visible and the
		// fourth is hidden.
		assertTrue(paper.dotViews.get(2).isShown());
		assertFalse(paper.dotViews.get(3).isShown());
		paper.pager.getChildAt(0).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowWebView.class.getName(), web.getComponent().getClassName());
		// Tapping the first page opens ShowWebView with the ad's page under the base URL and with
		// its title.
		assertEquals(UserApp.getBaseUrl() + "page/ad.nx?id=1", web.getStringExtra("url"));
		assertEquals("公交卡充值", web.getStringExtra("title"));

		assertEquals(0, paper.pager.getCurrentItem());
		// The banner turns a page every few seconds and wraps at the end. After 4 s it shows page
		// 1, and 8 s later it has passed page 2 and is back at 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, paper.pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(0, paper.pager.getCurrentItem());

		// The close button hides the whole ad bar.
		main.findViewById(R.id.ad_close).performClick();
		assertFalse(main.findViewById(R.id.layout_ad_imagebar).isShown());
	}
}
