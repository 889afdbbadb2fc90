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
	final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void setUp() throws Exception {
		HttpStub.start();
	}

	Intent intentOf(String url) {
		AppUrlManager.gotoURL(host, null, url);
		return shadowOf(host).getNextStartedActivity();
	}

	/** A list screen that watches the city, as the metro line list does. */
	public static class CityList extends CvtActivity {
		@Override
		public void doInit() {
			super.doInit();
			cvtDataLoader.extraParams = "addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}";
			ctActivityHelper.exprWatcher.addWatch("P_CITYCODE:${GPARAM[CUR_CITYCODE]}");
		}
	}

	@Test
	public void listScreenShowsTheRowsInItsLayoutAndReloadsForANewCity() throws Exception {
		HttpStub.answer("/ct/utf8cvt.nx", 200, "{\"DataBand_CvtList\":[{\"NAME\":\"停运通知\",\"HINT\":\"1路\"},{\"NAME\":\"新线开通\",\"HINT\":\"2路\"}]}", 0);
		Intent i = intentOf("act://cvt/?cvtId=16953&layout=act_comm_notice_list");
		i.setClass(host, CityList.class);
		ActivityController<CityList> c = Robolectric.buildActivity(CityList.class, i).setup();
		final ListView lv = c.get().findViewById(R.id.ct_field_cvtlist);
		HttpStub.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(1, null, lv);
		assertEquals("新线开通", ((TextView) row.findViewWithTag("NAME")).getText().toString());
		assertEquals("2路", ((TextView) row.findViewWithTag("HINT")).getText().toString());
		assertTrue(HttpStub.lastQuery.contains("P_CITYCODE:0510"));
		c.pause().resume();
		assertEquals(1, HttpStub.hits.get());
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
		HttpStub.answer("/ct/utf8cv.nx", 200, "{\"线路名称\":\"地铁1号线\",\"DataBand_StationList\":[{\"站点名称\":\"三阳广场\"}]}", 0);
		Intent i = intentOf("act://cv/?cvId=710001&itemId=1&extraParams=[[type=13&addparam=WMCV_ENNAME:no_layout]]");
		final CvActivity a = Robolectric.buildActivity(CvActivity.class, i).setup().get();
		HttpStub.waitFor(() -> ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		assertTrue(HttpStub.lastQuery.startsWith("&cvId=710001&itemId=1&type=13&addparam=WMCV_ENNAME:no_layout"));
		assertEquals("no_layout", a.cvDataLoader.paraMap.get("PARAM_WMCV_ENNAME"));
		ViewGroup lines = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("线路名称: 地铁1号线", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals("三阳广场", ((TextView) lines.getChildAt(1)).getText().toString());
	}

	@Test
	public void refusedRequestShowsTheServersMessage() throws Exception {
		HttpStub.answer("/ct/utf8cv.nx", 200, "{\"CT_ERROR_MSG\":\"未找到地铁线路：9号线\"}", 0);
		Robolectric.buildActivity(CvActivity.class, intentOf("act://cv/?cvId=710172")).setup();
		HttpStub.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("未找到地铁线路：9号线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
