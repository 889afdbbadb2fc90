/*
 * Tests UserApp, the application object that holds settings, session data, user info and the
 * current city. It also forwards lifecycle, login and URL events to its libLoaders. Many accessors
 * are aliases of each other. The tests write through one name and read through another to show
 * they share one persistent store or one session map. Recorder is appended to libLoaders to see
 * which hooks reach a loader and in what order.
 */
package com.lorrazo.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.testsupport.HttpStub;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** UserApp's common services: settings, session, user, city, server, messages and the lib-loader hooks. */
@RunWith(RobolectricTestRunner.class)
public class UserAppTest {
	final UserApp app = (UserApp) RuntimeEnvironment.getApplication();

	@Test
	public void startsWithDefaultsFromResources() {
		assertSame(app, UserApp.getInstance());
		assertEquals("0510", app.getCityCode());
		assertEquals("无锡", app.getCityName());
		assertEquals("http://127.0.0.1:8765/", UserApp.getServerUrl());
		// The API URL is the server URL plus a gateway path and dataType=json.
		assertEquals("http://127.0.0.1:8765/bus/gateway.nx?dataType=json", UserApp.getApiUrl());
		assertEquals("2", app.getSetting("APP_SETTINGS.ENABLE_BUS_BELL"));
		assertEquals("BUS_WUXI", UserApp.getAppType());
		// The last registered loader is the voice loader, and getLibHolder hands back a
		// VoiceEngine.
		assertTrue(app.libLoaders.get(app.libLoaders.size() - 1) instanceof com.lorrazo.ba.lib_loader.NettedVoiceLibLoader);
		assertTrue(app.getLibHolder(app) instanceof com.lorrazo.voice.VoiceEngine);
	}

	@Test
	public void settingNamesShareOnePersistentStore() {
		app.setConfig("APP_SETTINGS.ENABLE_BUS_BELL", (Object) "1");
		assertEquals("1", app.getSettingValue("APP_SETTINGS.ENABLE_BUS_BELL"));
		app.setValue("APP_SETTINGS.ENABLE_BUS_BELL", "0");
		// The default 2 is ignored because the key was set just before.
		assertEquals("0", app.getConfigValue("APP_SETTINGS.ENABLE_BUS_BELL", "2"));
		// A key never set yields the given default.
		assertEquals("x", app.getConfigOrDefault("never.set", "x"));
		UserApp.setServerHost("10.0.0.1:80");
		// The server host persists in the app_settings preferences under SERVER_HOST.
		assertEquals("10.0.0.1:80", app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("SERVER_HOST", null));
		// setData writes the setting store, read back by getSetting.
		app.setData("SEL_CITY_GEO", "120.3,31.5");
		assertEquals("120.3,31.5", app.getSetting("SEL_CITY_GEO"));
	}

	@Test
	public void sessionNamesShareOneMapAndCityChangesTheCode() {
		app.putSessionValue("NEAR_POI_LIST", "L");
		app.putData("POI_INFO_DATA_SELECTED", 3);
		assertEquals("L", app.getData("NEAR_POI_LIST"));
		// putSessionValue, putData, getData, getGlobalMap and getObject all address one map;
		// removal leaves null.
		assertEquals(3, app.getGlobalMap().get("POI_INFO_DATA_SELECTED"));
		app.removeSessionValue("NEAR_POI_LIST");
		assertNull(app.getObject("NEAR_POI_LIST"));
		Map<String, String> city = new HashMap<>();
		city.put("CITY_CODE", "0512");
		city.put("NAME", "苏州");
		app.setCurrentCity(city);
		// After setCurrentCity the code comes back as the identical object on repeated calls; the
		// name and ${GPARAM[CUR_CITYCODE]} follow the new city.
		assertSame(app.getCityCode(), app.getCityCode());
		assertEquals("苏州", app.getQueryCityName());
		assertEquals("a=0512", AppUrlManager.expandGParams("a=${GPARAM[CUR_CITYCODE]}"));
	}

	@Test
	public void userInfoIsSavedAndUserDataKeptPerUser() {
		// getUserInfo returns the live map, so this put is what saveUserInfo stores under
		// USERINFO.
		app.getUserInfo().put("USERNAME", "zhangsan");
		app.saveUserData("bus_bell_list_data", "{}");
		app.saveUserInfo();
		assertTrue(app.getSetting("USERINFO").contains("zhangsan"));
		assertEquals("zhangsan", app.getAppUserId());
		// Clearing the user empties the id, and data saved under the former user no longer loads.
		app.clearUserInfo();
		assertEquals("", app.getAppUserId());
		assertNull(app.loadUserData("bus_bell_list_data"));
	}

	/**
	 * Records which loader hooks fire, in order.
	 */
	static class Recorder extends AppLibLoader {
		final List<String> calls = new ArrayList<>();

		@Override
		public void afterUserLogin() { calls.add("login"); }

		@Override
		public void afterUserLogout() { calls.add("logout"); }

		@Override
		public void onActResume(Activity a) { calls.add("resume"); }

		@Override
		public String onAppURLCall(Context c, android.view.View v, String url) { calls.add(url); return "cmd://return/"; }
	}

	@Test
	public void hooksReachTheLibLoaders() {
		Recorder r = new Recorder();
		app.libLoaders.add(r);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		app.onActivityResumed(a);
		// Both resume paths are called, yet one resume is expected, so they must not notify twice.
		app.activityResumed(a);
		app.setLoggedIn(true);
		app.notifyLoginChanged();
		app.setLoggedIn(false);
		app.notifyLoginChanged();
		AppUrlManager.gotoURL(a, null, "app://x/");
		assertEquals("[resume, login, logout, app://x/]", r.calls.toString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aDexJarLeftByAFailedCopyIsNotKeptForLaterStarts() throws Exception {
		// The dex directory holds an empty jar before the restart.
		File jar = new File(app.getDir("dex", 0), "secondary_dex.jar");
		assertTrue(jar.createNewFile()); // the older version's jar
		app.getSharedPreferences("spVERSION", 0).edit().putString("version", "0.0").commit();
		app.onCreate(); // an upgraded start: the copy from assets fails (the build ships no jar)
		assertFalse(jar.exists());
	}

	@Test
	public void messagesFromWorkerThreadsShowOnTheUiThread() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Both calls come from a worker thread; join makes sure they ran before the test waits for
		// the UI-thread work they posted.
		Thread t = new Thread(() -> {
			UserApp.showMessage("出错了");
			UserApp.showToast("已保存");
		});
		t.start();
		t.join();
		HttpStub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// The alert shows the message and is still showing.
		assertEquals("出错了", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
