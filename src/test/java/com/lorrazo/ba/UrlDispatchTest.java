package com.lorrazo.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.ba.ctact.CvtActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppUrlManager: act:// with extras, [[...]], ${GPARAM[..]}, checkLogin, cv_finish_parent; parsers; cmd; sqldb. */
@RunWith(RobolectricTestRunner.class)
public class UrlDispatchTest {
	final UserApp app = (UserApp) RuntimeEnvironment.getApplication();
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Fails with the URL as the message if gotoURL returns false.
	 */
	Intent go(String url) {
		assertTrue(url, AppUrlManager.gotoURL(act, null, url));
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void cvtUrlOpensTheListScreenWithStringExtras() {
		Intent i = go("act://cvt/?cv_finish_parent=1&cvtId=16953&layout=act_comm_notice_list&extraParams=[[addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}&NO_CACHE_LOG=1]]&cacheExpireTm=MINUTE");
		assertEquals(CvtActivity.class.getName(), i.getComponent().getClassName());
		Bundle b = i.getExtras();
		assertEquals("16953", b.getString("cvtId"));
		// The [[ ]] markers are stripped and placeholders expanded: CUR_CITYCODE gives 0510 and
		// DEMO_MODE gives 0.
		assertEquals("addparam=P_CITYCODE:0510&addparam=P_DEMOMODE:0&NO_CACHE_LOG=1", b.getString("extraParams"));
		assertEquals("MINUTE", b.getString("cacheExpireTm"));
		assertTrue(b.getString("appUrl").startsWith("act://cvt/"));
		// cv_finish_parent=1 makes the starting activity finish.
		assertTrue(act.isFinishing());
	}

	@Test
	public void namesClassesAndValuesOfActUrls() {
		AppUrlManager.registerActParser("record", CvActivity.class.getName());
		// %-escapes are decoded and raw Chinese passes through; single brackets stay literal, and
		// a % with no hex digits after it is kept as is.
		Intent i = go("act://record/?QueryStationName=%E4%B8%89%E9%98%B3&QueryCityName=无锡&QueryOptions=[NOHIST]&p=100%");
		assertEquals(CvActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("三阳", i.getStringExtra("QueryStationName"));
		assertEquals("无锡", i.getStringExtra("QueryCityName"));
		assertEquals("[NOHIST]", i.getStringExtra("QueryOptions"));
		assertEquals("100%", i.getStringExtra("p"));
		i = go("act://" + CvActivity.class.getName() + "/?extraParams=[[&addparam=P_STATION:三阳");
		assertEquals("&addparam=P_STATION:三阳", i.getStringExtra("extraParams"));
		assertFalse(act.isFinishing());
		// An unknown class makes gotoURL return false instead of throwing.
		assertFalse(AppUrlManager.gotoURL(act, null, "act://com.example.Missing/"));
		// encodeParam supplies the = before the value and the & after it, so plain concatenation
		// forms the pairs.
		i = go("act://drive_route/?QueryCityName" + UrlUtil.encodeParam("无锡") + "QueryType" + UrlUtil.encodeParam("DRIVEROUTE"));
		assertEquals("com.lorrazo.bus.drive.DriveResultActivity", i.getComponent().getClassName());
		assertEquals("无锡", i.getStringExtra("QueryCityName"));
		// Built-in short names resolve to activities in other packages.
		assertEquals("com.lorrazo.account.FeedbackActivity", go("act://feedback/").getComponent().getClassName());
	}

	@Test
	public void checkLoginOpensTheUrlAfterTheLogin() {
		// While logged out, checkLogin=1 opens the login screen and keeps the URL pending.
		String url = "act://cv/?checkLogin=1&cvId=1";
		assertTrue(AppUrlManager.gotoURL(act, null, url));
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals("com.lorrazo.sina_qq_login.LoginActivity_wuxi", login.getComponent().getClassName());
		// Reporting the login opens the pending URL and clears it; once logged in, the same URL
		// goes straight to its target.
		app.setLoggedIn(true);
		app.notifyLoginChanged();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(CvActivity.class.getName(), i.getComponent().getClassName());
		assertNull(AppUrlManager.pendingLoginUrl);
		assertEquals(CvActivity.class.getName(), go(url).getComponent().getClassName());
	}

	@Test
	public void parsersComeFirstThenCommandsAndStoreUrls() {
		final String[] got = new String[1];
		// A registered parser handles URLs its isMyUrl accepts.
		AppUrlManager.registerParser(new AppUrlParserIntf() {
			public String getParserName() { return "t"; }
			public String getDescribe() { return "t"; }
			public String getSampleUrl() { return "app://t/"; }
			public String getUrlProtocol() { return "app://t/"; }
			public boolean isMyUrl(String url) { return url.startsWith("app://t/"); }
			public boolean gotoUrl(Context c, String url) { got[0] = url; return true; }
		});
		app.putSetting("APP_SETTINGS.APP_SHARE_MSG", "a b&c");
		assertTrue(AppUrlManager.gotoURL(act, null, "app://t/?msg=${GPARAM[APP_SETTINGS.APP_SHARE_MSG]}"));
		// Expanded values are URL-encoded (space to +, & to %26), so a setting cannot split the
		// query.
		assertEquals("app://t/?msg=a+b%26c", got[0]);
		// A scheme no parser claims gives false.
		assertFalse(AppUrlManager.gotoURL(act, null, "app://unknown/"));
		assertTrue(AppUrlManager.gotoURL(act, null, "sqldb://t1/save?id=1&v=x"));
		assertEquals("x", ((Map) app.getUrlData("sqldb://t1/getobj?id=1")).get("v"));
		assertTrue(AppUrlManager.gotoURL(act, null, "cmd://return/"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void resourceUrlsAndNames() {
		int id = AppUrlManager.getAndroidResourceIdOfURL("res://layout/act_comm_notice_list");
		assertEquals(com.lorrazo.bus.R.layout.act_comm_notice_list, id);
		assertEquals(0, AppUrlManager.getAndroidResourceIdOfURL("res://drawable/none_such"));
		assertEquals("0510", AppUrlManager.getAndroidResourceString(app, "default_city_code"));
	}
}
