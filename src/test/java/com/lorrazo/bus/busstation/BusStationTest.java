/*
 * Robolectric tests walk the bus station screens. The query screen sends a typed name, the user's
 * location, a map point or a favourite to the server, then opens the result screen with the chosen
 * name in the "QueryStationName" extra. Every result screen opened also adds a row to the history
 * shown on the query screen, so tests that call result() first are setting up history or
 * favourites. The last test skips the screens and rewrites the cached row in the sqldb
 * "bus_station_info" table to check when BusStationManager answers from that cache.
 */
package com.lorrazo.bus.busstation;

import static com.lorrazo.bus.BusTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busline.BusLineResultActivity;
import com.lorrazo.maps.objmap.SelectMapPointActivity;
import com.lorrazo.testsupport.TestServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: the station screens against the data server. */
@RunWith(RobolectricTestRunner.class)
public class BusStationTest {

    /**
     * Starts a fresh query screen on each call, types the name and presses search; the screen is
     * returned so callers can read its edit text or press more buttons.
     */
    private BusStationQueryActivity search(String name) {
        BusStationQueryActivity a = start(BusStationQueryActivity.class, new Intent());
        a.stationEdit.setText(name);
        click(a, R.id.search_button);
        return a;
    }

    /**
     * Opens the result screen directly with the same extra the query screen sends, so no search
     * step is needed.
     */
    private BusStationResultActivity result(String station) {
        return start(BusStationResultActivity.class, new Intent().putExtra("QueryStationName", station));
    }

    /**
     * x is the longitude and y the latitude. The fix is given both as the last known location and
     * as a simulated update, so code that reads either one gets the same point.
     */
    private void gps(double x, double y) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(x);
        l.setLatitude(y);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) UserApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void searchOffersTheServersSuggestionsAndOpensTheChosenOne() {
        // The server answers "广场" with four suggestions in this order, so choice 1 is "三阳广场"; a
        // name with no match gives a message instead of a dialog.
        search("广场");
        assertEquals(Arrays.asList("五爱广场", "三阳广场", "太湖广场", "万达广场"), items(dialog()));
        choose(1);
        Intent i = started();
        assertEquals(BusStationResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("三阳广场", i.getStringExtra("QueryStationName"));
        search("不存在");
        assertEquals("未查询到此站点信息", message());
    }

    /**
     * The fix is supplied before the near menu opens and again after "使用我的位置附近" is chosen, and
     * pending work is settled before search is pressed; the menu entry is found by its text rather
     * than a fixed index.
     */
    private void nearMe(BusStationQueryActivity a, double x, double y) {
        gps(x, y);
        click(a, R.id.near_button);
        choose(items(dialog()).indexOf("使用我的位置附近"));
        gps(x, y);
        settle();
        click(a, R.id.search_button);
    }

    @Test
    public void myLocationOrAPointPickedOnTheMapGivesTheStationsNearIt() {
        BusStationQueryActivity a = start(BusStationQueryActivity.class, new Intent());
        // Around 120.3030, 31.5760 the server lists two stations, offered as a choice dialog.
        nearMe(a, 120.3030, 31.5760);
        assertEquals(Arrays.asList("三阳广场", "崇安寺"), items(dialog()));
        click(a, R.id.near_button);
        choose(items(dialog()).indexOf("从地图上选取附近"));
        Intent pick = started();
        assertEquals(SelectMapPointActivity.class.getName(), pick.getComponent().getClassName());
        // Feeds back the map picker's answer as the double extras "x" and "y"; for this point,
        // search opens the result for "东亭" at once instead of showing a dialog.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("x", 120.38).putExtra("y", 31.59));
        settle();
        click(a, R.id.search_button);
        assertEquals("东亭", started().getStringExtra("QueryStationName"));
    }

    @Test
    public void aFavouriteStationIsOfferedByTheNearMenu() {
        // The favourite is set from a result screen while logged in; the near menu then lists it
        // after its two fixed entries, so index 2 picks it and fills the edit text.
        UserApp.getInstance().setLoggedIn(true);
        click(result("崇安寺"), R.id.favoriteButton);
        BusStationQueryActivity a = start(BusStationQueryActivity.class, new Intent());
        click(a, R.id.near_button);
        assertEquals(Arrays.asList("使用我的位置附近", "从地图上选取附近", "崇安寺"), items(dialog()));
        choose(2);
        assertEquals("崇安寺", a.stationEdit.getText().toString());
        click(a, R.id.search_button);
        assertEquals("崇安寺", started().getStringExtra("QueryStationName"));
    }

    @Test
    public void historyRecallsDeletesOneAndClearsAll() {
        // Two visits make two history rows; clicking position 1 opens "三阳广场", the one visited
        // first, so the list puts the newest visit at the top.
        result("三阳广场");
        result("火车站");
        BusStationQueryActivity a = start(BusStationQueryActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.historyList);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("三阳广场", started().getStringExtra("QueryStationName"));
        // The long-click listener is called directly with a null view; the second entry of the
        // dialog it opens deletes row 0, leaving one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        choose(1);
        assertEquals(1, list.getCount());
        // The clear-all control is found by its tag; once pending work settles, the whole history
        // layout is hidden, and the "queryPanelOnly" extra hides the history panel from the start.
        a.getWindow().getDecorView().findViewWithTag("cmd://clearallhistory/").performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.historyLayout).getVisibility());
        a = start(BusStationQueryActivity.class, new Intent().putExtra("queryPanelOnly", true));
        assertEquals(View.GONE, a.findViewById(R.id.history_panel).getVisibility());
    }

    @Test
    public void resultListsTheLinesThroughTheStationAndOpensOne() {
        BusStationResultActivity a = result("三阳广场");
        // The result screen keeps each line as a map in lines; the summary counts them, here two
        // for "三阳广场".
        assertEquals("经过三阳广场站共有2条线路可供参考", text(a, R.id.summary_text));
        Map<String, Object> row = a.lines.get(0);
        assertEquals("1路", row.get("lineName"));
        assertEquals("06:00--22:00", row.get("timePeriod"));
        assertEquals("票价：2元(IC卡)", row.get("describ"));
        // Clicking row 1 opens the line result for "2路" and carries the station name along.
        shadowOf(a.resultList).performItemClick(1);
        Intent i = started();
        assertEquals(BusLineResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2路", i.getStringExtra("QueryBusName"));
        assertEquals("三阳广场", i.getStringExtra("stationName"));
        // The bell setting is turned on before the bell layout is clicked; the bell screen gets
        // the station's x as a string, parsed here to 120.303.
        UserApp.getInstance().putSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
        click(a, R.id.bell_layout);
        Intent bell = started();
        assertEquals("com.lorrazo.bus.busbell.BellDetailActivity", bell.getComponent().getClassName());
        assertEquals("三阳广场", bell.getStringExtra("bell_station_name"));
        assertEquals(120.303, Double.parseDouble(bell.getStringExtra("bell_station_x")), 1e-9);
        click(a, R.id.title_bar);
        assertTrue(a.isFinishing());
    }

    @Test
    public void anExpiredAnswerIsReloadedFromTheCacheWhileTheServersHashHolds() {
        // The first query fills the cache row under the station's encoded id. The row is then
        // saved back with the detail text replaced by "CACHED" and expire_time 1. With the
        // server's hash_val kept, the expired answer is reused from the cache; with hash_val
        // "old", the fresh detail "无锡市 三阳广场" comes back.
        TestServer.start();
        BusStationManager m = BusStationManager.getInstance();
        String id = UrlUtil.encodeUrlParam(BusStationInfo.makeId("无锡", "三阳广场"));
        m.queryStation("无锡", "三阳广场", "[NOHIST]");
        Map<String, String> row = (Map<String, String>) UserApp.getInstance().getUrlData("sqldb://bus_station_info/getobj?id=" + id);
        String data = UrlUtil.encode(row.get("data").replace("无锡市 三阳广场", "CACHED"));
        UserApp.getInstance().execDbUrl("sqldb://bus_station_info/save?id=" + id + "&expire_time=1&hash_val=" + row.get("hash_val") + "&data=" + data);
        assertEquals("CACHED", m.queryStation("无锡", "三阳广场", "[NOHIST]").detail);
        UserApp.getInstance().execDbUrl("sqldb://bus_station_info/save?id=" + id + "&expire_time=1&hash_val=old&data=" + data);
        assertEquals("无锡市 三阳广场", m.queryStation("无锡", "三阳广场", "[NOHIST]").detail);
    }
}
