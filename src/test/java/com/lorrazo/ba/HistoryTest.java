package com.lorrazo.ba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.helpers.HistoryHelper;
import com.lorrazo.ba.util.helpers.HistoryItem;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryItem;
import com.lorrazo.bus.busline.BusLineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Query history on the app's SQLite store through sqldb:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	final UserApp app = (UserApp) RuntimeEnvironment.getApplication();

	/**
	 * A query-history entry for a station, keyed by city and name.
	 */
	static class Station extends QueryHistoryItem {
		Station(String city, String name) {
			// Saving the same city and name twice keeps one row: four saves give two Wuxi rows,
			// with the re-saved 三阳广场 listed first.
			id = city + "_" + name;
			title = name;
			this.city = city;
			cityName = city;
			queryTime = "t";
		}

		/**
		 * Empty instance for list() to fill from a stored row.
		 */
		Station() {
		}

		public String getSubTitle() { return cityName; }

		public String getHistoryType() { return "busstation_query_history"; }
	}

	List<Station> list(String city) {
		List<Station> l = new ArrayList<>();
		// The list URL is built from the type, the city and 12; the rows come back as a List of
		// Maps.
		for (Map m : (List<Map>) app.getUrlData(Station.getHistoryListUrl("busstation_query_history", city, 12))) {
			Station s = new Station();
			s.loadFromMap(m);
			l.add(s);
		}
		return l;
	}

	@Test
	public void queriesAreSavedListedNewestFirstRecalledDeletedAndCleared() {
		new Station("无锡", "三阳广场").save();
		new Station("无锡", "火车站").save();
		new Station("苏州", "观前街").save();
		new Station("无锡", "三阳广场").save();
		List<Station> l = list("无锡");
		assertEquals(2, l.size());
		assertEquals("三阳广场", l.get(0).getTitle());
		assertEquals("无锡", l.get(1).getSubTitle());
		// The delete menu puts a clear-all entry first, then the titles in list order.
		assertArrayEquals(new CharSequence[] { "清空全部历史记录", "三阳广场", "火车站" }, QueryHistoryHelper.getDeleteItems(l));
		// Deletes 火车站, the second entry, leaving one Wuxi row.
		l.get(1).delete();
		assertEquals(1, list("无锡").size());
		final List<String> calls = new ArrayList<>();
		QueryHistoryHelper h = new QueryHistoryHelper();
		h.init(null, new QueryHistoryHelper.HistoryEventListener() {
			public void onRecallHistory(int position) { calls.add("recall " + position); }
			public void onReloadHistory() { calls.add("reload"); }
		});
		// Clearing reports one reload and no recall; only the Wuxi rows go, while the Suzhou row
		// remains.
		h.clearAllHistory(list("无锡"));
		assertEquals("[reload]", calls.toString());
		assertTrue(list("无锡").isEmpty());
		assertEquals(1, list("苏州").size());
	}

	@Test
	public void historyItemsKeepTheirFieldsAndAreListedByServiceType() {
		HistoryItem h = new HistoryItem();
		h.name = "G1";
		h.cityCode = "无锡";
		h.serviceType = "SERVES_TRAIN_NUMBER";
		// A value containing quotes and a semicolon must come back unchanged after save and load.
		h.startName = "O'Hare\"; DROP TABLE x";
		h.save();
		// The trailing &param9= lets each query append a service type, encoded or not.
		String url = HistoryItem.buildQueryUrl("common_query_history", null, null) + "&param9=";
		List<Map> rows = (List<Map>) app.queryData(url + UrlUtil.encode("SERVES_TRAIN_NUMBER"));
		assertEquals(1, rows.size());
		HistoryItem g = new HistoryItem();
		g.load(rows.get(0));
		assertEquals("O'Hare\"; DROP TABLE x", g.getStartName());
		assertEquals("G1", g.getName());
		// A different service type matches nothing.
		assertTrue(((List) app.queryData(url + "SERVES_VIOLATION")).isEmpty());
		g.delete();
		// getValue with the same URL also returns a list, which is empty after the delete.
		assertTrue(((List) app.getValue(url + "SERVES_TRAIN_NUMBER")).isEmpty());
	}

	static class Bell extends HistoryHelper {
		public String getHistoryKey() { return "bell_busline_query_history"; }
	}

	@Test
	public void lineHistoryIsListedPerCityUnderItsKey() {
		// 1路 is saved twice, so two rows are expected for 0510.
		for (String line : new String[] { "1路", "2路", "1路" }) {
			Bell b = new Bell();
			b.setBusLine(BusLineInfo.create("0510", line, "0"));
			b.setCityCode("0510");
			b.setTime(ValueConverter.getCurrentTime());
			b.save();
		}
		List<Map> rows = (List<Map>) app.getValue(HistoryHelper.buildKey("bell_busline_query_history", "0510", 12));
		assertEquals(2, rows.size());
		Bell b = new Bell();
		b.load(rows.get(0));
		assertEquals("1路", b.getLineName());
		// History is per city: 0512 has no rows.
		assertTrue(((List) app.getValue(HistoryHelper.buildKey("bell_busline_query_history", "0512", 12))).isEmpty());
	}

	@Test
	public void storeObjectsFieldsClearAndDrop() {
		// save creates the row from its query fields.
		app.execDbUrl("sqldb://bus_station_info/save?id=0510_x&expire_time=123&hash_val=h");
		// SelectFields limits the returned columns, in the order listed.
		Map m = (Map) app.getUrlData("sqldb://bus_station_info/getobj?id=0510_x&SelectFields=id,expire_time");
		assertEquals("{id=0510_x, expire_time=123}", m.toString());
		// A missing id yields null, and listing a table that does not exist yields an empty list
		// rather than an error.
		assertNull(app.getUrlData("sqldb://bus_station_info/getobj?id=other"));
		assertTrue(((List) app.getUrlData("sqldb://no_table/list")).isEmpty());
		app.execDbUrl("sqldb://bus_station_info/clear");
		assertNull(app.getUrlData("sqldb://bus_station_info/getobj?id=0510_x"));
		// After the table is dropped, the next save recreates it from the new fields, so the row
		// has only id and other.
		app.execDbUrl("sqldb://bus_station_info/clear?droptable=YES");
		app.execDbUrl("sqldb://bus_station_info/save?id=y&other=1");
		assertEquals("{id=y, other=1}", app.getUrlData("sqldb://bus_station_info/getobj?id=y").toString());
		try {
			// A table name with a semicolon must raise CtRuntimeException; the AssertionError
			// marks the case where nothing was thrown.
			app.getUrlData("sqldb://a;b/list");
			throw new AssertionError();
		} catch (CtRuntimeException e) {
		}
	}
}
