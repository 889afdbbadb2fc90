/*
 * Tests the record and list loaders without any screen. Each test queues an HttpStub answer for
 * one endpoint and builds a loader, either through cv or by hand. It then calls loadData and waits
 * until evt has recorded the expected callbacks. Because events keeps callback names in arrival
 * order, comparing its string checks both which callbacks fired and their sequence. HttpStub.start
 * runs before each test, and the hits and lastQuery assertions read what the stub recorded.
 */
package com.lorrazo.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.testsupport.HttpStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** CV and CVT loaders: request, JSON to ArrayMaps and Lists, progress, errors, cancel, the cache. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
	/**
	 * Endpoint paths given to HttpStub.answer; the cancel test relies on answer's last argument
	 * (500) holding the reply back long enough to cancel first.
	 */
	static final String CV = "/ct/utf8cv.nx", CVT = "/ct/utf8cvt.nx";
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Shared by every loader a test creates, so callbacks from several loads interleave in this
	 * one list.
	 */
	final List<String> events = new ArrayList<>();

	final CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
		public void onDataLoaded(CtDataLoader l) { events.add("loaded"); }
		public void onDataError(String msg) { events.add("error " + msg); }
		public void onDataCanceled() { events.add("canceled"); }
		public void afterFetchData() { events.add("fetched"); }
	};

	@Before
	public void setUp() throws Exception {
		HttpStub.start();
	}

	/**
	 * Every loader made here reports to evt, which is why later tests wait on events.size()
	 * reaching twice the number of completed loads.
	 */
	CvDataLoader cv(int id, String extra) {
		CvDataLoader l = new CvDataLoader();
		l.init(act, id);
		l.extraParams = extra;
		l.setCtDataEvt(evt);
		return l;
	}

	@Test
	public void recordLoadsIntoOrderedMapsWithProgress() throws Exception {
		HttpStub.answer(CV, 200, "{\"b\":\"1\",\"a\":2,\"Stations\":[{\"NAME\":\"x\"}]}", 100);
		CvDataLoader l = cv(710001, "dataType=json&type=1&city=${GPARAM[CUR_CITYCODE]}&needVerifyCode=1");
		l.loadingMessage = "请稍候";
		// The argument appears in the query as itemId=0.
		l.loadData(0);
		// Setting loadingMessage makes loadData show a progress dialog at once; it is expected to
		// be hidden again once the data has arrived.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		HttpStub.waitFor(() -> !events.isEmpty());
		// afterFetchData fires before onDataLoaded.
		assertEquals("[fetched, loaded]", events.toString());
		assertFalse(pd.isShowing());
		// The query has cvId first, then itemId, then extraParams with ${GPARAM[CUR_CITYCODE]}
		// expanded to 0510; startsWith is used because the verifyCode value that follows varies.
		assertTrue(HttpStub.lastQuery.startsWith("&cvId=710001&itemId=0&dataType=json&type=1&city=0510&needVerifyCode=1&verifyCode="));
		// Keys keep their JSON order (b, a, Stations) rather than being sorted; numbers stay
		// numeric (2), and nested objects become ArrayMap.
		assertEquals("[b, a, Stations]", l.getCurrentDataMap().keySet().toString());
		assertEquals(2, l.dataMap.get("a"));
		assertTrue(((List) l.dataMap.get("Stations")).get(0) instanceof ArrayMap);
	}

	@Test
	public void serverRefusalReachesOnDataError() throws Exception {
		HttpStub.answer(CV, 200, "{\"CT_ERROR_MSG\":\"未找到线路：99\"}", 0);
		cv(710001, "").loadData();
		HttpStub.waitFor(() -> !events.isEmpty());
		// Even with status 403, the CT_ERROR_MSG in the body is what reaches onDataError.
		HttpStub.answer(CV, 403, "{\"CT_ERROR_MSG\":\"登录失败\"}", 0);
		cv(710000, "").loadData();
		HttpStub.waitFor(() -> events.size() == 2);
		// Points the loader at a host where nothing listens, so the third request fails at
		// connection time and gets the network-failure text.
		com.lorrazo.ba.ct.UserApp.setServerHost("127.0.0.1:1");
		cv(1, "").loadData();
		HttpStub.waitFor(() -> events.size() == 3);
		assertEquals("error 未找到线路：99", events.get(0));
		assertEquals("error 登录失败", events.get(1));
		assertTrue(events.get(2), events.get(2).startsWith("error 网络连接失败"));
	}

	@Test
	public void cancelReportsOnceAndDropsTheLateAnswer() throws Exception {
		HttpStub.answer(CV, 200, "{\"a\":\"1\"}", 500);
		CvDataLoader l = cv(5, "");
		l.loadData();
		// Cancels while the 500 ms delayed answer is still pending.
		Thread.sleep(100);
		l.cancelDataLoading();
		HttpStub.waitFor(() -> !events.isEmpty());
		// Waiting past the delay lets the late answer arrive; it must add no event and leave
		// dataMap null.
		Thread.sleep(600);
		HttpStub.waitFor(() -> true);
		assertEquals("[canceled]", events.toString());
		assertNull(l.dataMap);
	}

	@Test
	public void answersAreCachedPerRequestUntilTheyExpire() throws Exception {
		HttpStub.answer(CV, 200, "{\"a\":\"1\"}", 0);
		CvDataLoader l = cv(7, "x=1");
		l.cacheExpireTm = 60000;
		// The cache is empty before any load.
		assertFalse(l.tryLoadFromCache());
		l.loadData();
		// Each load records two events: fetched and loaded.
		HttpStub.waitFor(() -> events.size() == 2);
		CvDataLoader same = cv(7, "x=1");
		same.cacheExpireTm = 60000;
		// A second loader with the same id and extraParams finds the first one's answer, so the
		// cache key covers both values.
		assertTrue(same.tryLoadFromCache());
		same.loadData();
		// Different params miss the cache: three loads give six events but only two hits, because
		// same.loadData was served from cache.
		cv(7, "x=2").loadData();
		HttpStub.waitFor(() -> events.size() == 6);
		assertEquals(2, HttpStub.hits.get());
		// Dropping id 7's entries forces a real request: hits becomes 3.
		CvDataLoader.removeCacheOfCvId(7);
		assertFalse(same.tryLoadFromCache());
		same.loadData();
		HttpStub.waitFor(() -> events.size() == 8);
		assertTrue(same.tryLoadFromCache());
		// With expiry 1 and a 5 ms sleep the entry counts as stale, and checking this sends no
		// request, so hits stays at 3.
		same.cacheExpireTm = 1;
		Thread.sleep(5);
		assertFalse(same.tryLoadFromCache());
		assertEquals(3, HttpStub.hits.get());
	}

	@Test
	public void rowListComesAsStringRows() throws Exception {
		HttpStub.answer(CVT, 200, "{\"DataBand_CvtList\":[{\"NAME\":\"通知\",\"N\":3}]}", 0);
		CvtDataLoader l = new CvtDataLoader();
		// Before init the string-row list is empty rather than null.
		assertTrue(l.getCurrentDataListSS().isEmpty());
		l.init(act, 16953);
		l.extraParams = "addparam=P_TYPE:1";
		// Turns off the progress dialog for this load.
		l.showProgress = false;
		l.setCtDataEvt(evt);
		l.loadData();
		HttpStub.waitFor(() -> !events.isEmpty());
		// The list query starts with cvtId, then the extra params, then a tk field.
		assertTrue(HttpStub.lastQuery.startsWith("&cvtId=16953&addparam=P_TYPE:1&tk="));
		Map<String, String> row = l.getCurrentDataListSS().get(0);
		// String rows turn the JSON number 3 into "3", while getCurrentDataList still serves the
		// original values.
		assertEquals("3", row.get("N"));
		assertEquals("通知", l.getCurrentDataList().get(0).get("NAME"));
	}
}
