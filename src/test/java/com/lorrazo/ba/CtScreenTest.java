/*
 * Drives the list and record screens end to end under Robolectric. Each test turns an app URL into
 * an Intent through AppUrlManager, starting from a host activity. It then builds the target
 * activity from that Intent and waits with HttpStub.waitFor until the asynchronous load reaches
 * the views. TestServer.start runs before every test, and the row and message assertions depend on
 * the answers it gives. The city-watch test instead installs its own HttpStub answer and counts
 * the requests it receives.
 */
package com.lorrazo.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.ba.ctact.CvtActivity;
import com.lorrazo.bus.R;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The generic list (act://cvt/) and record (act://cv/) screens. */
@RunWith(RobolectricTestRunner.class)
public class CtScreenTest {
	/**
	 * A plain activity that only serves as the context gotoURL starts from; its shadow records the
	 * launched Intent so tests can reuse AppUrlManager's URL-to-extras translation.
	 */
	final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void setUp() {
		TestServer.start();
	}

	/**
	 * Returns the Intent gotoURL would have launched, so the test builds and drives the activity
	 * itself through a controller.
	 */
	Intent intentOf(String url) {
		AppUrlManager.gotoURL(host, null, url);
		return shadowOf(host).getNextStartedActivity();
	}

	/** A list screen that watches the city, as the metro line list does. */
	public static class CityList extends CvtActivity {
		@Override
		public void doInit() {
			// The base initialisation runs first, so the extraParams assigned next replaces
			// whatever value the base set.
			super.doInit();
			cvtDataLoader.extraParams = "addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}";
			// The watched expression is the same one sent as a parameter; when its expansion
			// changes between resumes (0510 to 0512 below), the list is expected to reload.
			ctActivityHelper.exprWatcher.addWatch("P_CITYCODE:${GPARAM[CUR_CITYCODE]}");
		}
	}

	@Test
	public void listScreenShowsTheServersRowsInItsLayout() throws Exception {
		// The [[...]] wrapper keeps the nested & and = inside one extraParams value instead of
		// splitting them into top-level parameters.
		Intent i = intentOf("act://cvt/?cv_finish_parent=1&cvtId=16953&layout=act_comm_notice_list&extraParams=[[addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_TYPE:&NO_CACHE_LOG=1]]&cacheExpireTm=MINUTE");
		CvtActivity a = Robolectric.buildActivity(CvtActivity.class, i).setup().get();
		final ListView lv = a.findViewById(R.id.ct_field_cvtlist);
		// The load finishes on another thread, so the test waits for the adapter before counting
		// rows.
		HttpStub.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		// Inflates the second row with no view to recycle; its TextViews are located by their tags
		// rather than by id.
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(1, null, lv);
		assertEquals("线路调整", ((TextView) row.findViewWithTag("NAME")).getText().toString());
		assertEquals("11路票价调整为1元", ((TextView) row.findViewWithTag("HINT")).getText().toString());
	}

	@Test
	public void watchedListReloadsForANewCity() throws Exception {
		HttpStub.start();
		HttpStub.answer("/ct/utf8cvt.nx", 200, "{\"DataBand_CvtList\":[]}", 0);
		Intent i = intentOf("act://cvt/?cvtId=610172");
		// Keeps the extras the URL produced but retargets the Intent at the CityList subclass.
		i.setClass(host, CityList.class);
		ActivityController<CityList> c = Robolectric.buildActivity(CityList.class, i).setup();
		// One hit after setup means the first request carried the default city code 0510.
		HttpStub.waitFor(() -> HttpStub.hits.get() == 1);
		assertTrue(HttpStub.lastQuery.contains("P_CITYCODE:0510"));
		// A resume with no city change comes first: had it reloaded, hits would reach 2 with 0510
		// and the final 0512 check would fail.
		c.pause().resume();
		Map<String, String> city = new HashMap<>();
		city.put("CITY_CODE", "0512");
		city.put("NAME", "苏州");
		((UserApp) host.getApplication()).setCurrentCity(city);
		c.pause().resume();
		HttpStub.waitFor(() -> HttpStub.hits.get() == 2);
		assertTrue(HttpStub.lastQuery.contains("P_CITYCODE:0512"));
	}

	@Test
	public void recordScreenWithoutLayoutShowsFieldsAndRows() throws Exception {
		Intent i = intentOf("act://cv/?cvId=710172&itemId=1&extraParams=[[addparam=WMCV_ENNAME:no_layout&addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_LINE:地铁1号线&addparam=P_DIRECT:0]]");
		final CvActivity a = Robolectric.buildActivity(CvActivity.class, i).setup().get();
		// With no layout the screen builds its views in code, so the wait is for the content frame
		// to gain a child.
		HttpStub.waitFor(() -> ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		// An addparam entry P_LINE:value shows up in paraMap under the key PARAM_P_LINE.
		assertEquals("地铁1号线", a.cvDataLoader.paraMap.get("PARAM_P_LINE"));
		// Path is content frame, its first child, then that child's first child, which holds one
		// TextView per line: index 0 is the first field line, index 5 a row line.
		ViewGroup lines = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("线路名称: 地铁1号线", ((TextView) lines.getChildAt(0)).getText().toString());
		assertTrue(((TextView) lines.getChildAt(5)).getText().toString().startsWith("无锡站北广场"));
	}

	@Test
	public void refusedRequestShowsTheServersMessage() throws Exception {
		Robolectric.buildActivity(CvActivity.class, intentOf("act://cv/?cvId=710172&extraParams=[[addparam=P_LINE:9号线]]")).setup();
		// While loading, the latest alert dialog is the ProgressDialog; waiting until it is
		// something else lets the error alert appear before its message is read.
		HttpStub.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("未找到地铁线路：9号线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
