/*
 * Checks the real-time bus screens against the data server with its clock fixed. Next-bus answers
 * are therefore repeatable, and they change only when a test moves now forward and calls clock()
 * again. Each check compares a row's text with what BusLineManager.queryNextBus returns at that
 * moment for the same line, direction and station, so screens are measured against the server
 * rather than fixed text. nearby sets a GPS location and opens the nearby tab. Results arrive
 * through background requests, which tests wait for by polling a line's state or the line list.
 */
package com.lorrazo.autotraffic.main;

import static com.lorrazo.bus.BusTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.busline.BusLineManager;
import com.lorrazo.bus.busline.BusLineResultActivity;
import com.lorrazo.bus.busline.RtBusLineQueryActivity;
import com.lorrazo.testsupport.HttpStub;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The real-time screens against the data server, at a fixed time of its clock. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeBusTest {
    /**
     * The server's current time. Tests advance it and then call clock() to apply it.
     */
    private Instant now = Instant.parse("2024-03-04T00:05:00Z");

    @Before
    public void clock() {
        // Applied before each test. realClock restores the system clock afterwards, so the fixed
        // time does not outlive the test.
        StubServer.setClock(Clock.fixed(now, ZoneId.of("Asia/Shanghai")));
    }

    @After
    public void realClock() {
        StubServer.setClock(Clock.systemDefaultZone());
    }

    /**
     * Asks the server directly for the next-bus text of one line, direction and station in city
     * 0510. The first InfoList entry's NEXTBUSINFO is what the screens are expected to show.
     */
    private static String nextBus(String line, String dir, String station) throws Exception {
        return BusLineManager.getInstance().queryNextBus("0510", line, dir, station, "0").getJSONArray("InfoList").getJSONObject(0).getString("NEXTBUSINFO");
    }

    /**
     * Builds row i afresh from the adapter and reads its next-bus text, so the row is checked as
     * it would render now.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.tv_nearbus)).getText().toString();
    }

    @Test
    public void lineGridListsTheRealTimeLinesAndOpensOne() {
        RtBusLineQueryActivity a = start(RtBusLineQueryActivity.class, new Intent());
        assertNull(a.getWindow().getDecorView().findViewWithTag("cmd://clearallhistory/")); // the line search's history is not this screen's
        GridView grid = (GridView) a.findViewById(R.id.lineGrid);
        // The grid holds four real-time lines, and position 1 opens 2路.
        assertEquals(4, grid.getCount());
        shadowOf(grid).performItemClick(1);
        Intent i = started();
        assertEquals(BusLineResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2路", i.getStringExtra("QueryBusName"));
        // A typed real-time line opens its result screen. A line without real-time service gets a
        // message instead.
        a.searchInput.setText("82路");
        click(a, R.id.searchButton);
        assertEquals("82路", started().getStringExtra("QueryBusName"));
        a.searchInput.setText("11路");
        click(a, R.id.searchButton);
        assertEquals("该线路暂未开通实时到站服务", message());
    }

    @Test
    public void nearbyTabListsTheLinesNearMeWithTheirNextBusFollowingClockAndDirection() throws Exception {
        RtBusLineQueryActivity_wuxi a = nearby(120.3380, 31.5410);
        BusLineInfo line = a.lines.get(0);
        // Each read of a row waits first until the line's state is 3 again after a request.
        HttpStub.waitFor(() -> line.state == 3);
        assertEquals("82路 万达广场", line.lineName + " " + line.stationName);
        String first = nextBus("82路", "0", "万达广场");
        assertEquals(first, row(a.nearList, 0));
        // The clock moves three minutes and the looper idles 30 s so the screen refreshes itself.
        // The row must then differ from before and match the server's new answer.
        now = now.plus(Duration.ofMinutes(3));
        clock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        HttpStub.waitFor(() -> line.state == 3);
        assertNotEquals(first, row(a.nearList, 0));
        assertEquals(nextBus("82路", "0", "万达广场"), row(a.nearList, 0));
        // Switching direction queries the same line again in direction 1.
        a.lineAdapter.getView(0, null, a.nearList).findViewById(R.id.tv_switch_dir).performClick();
        HttpStub.waitFor(() -> line.state == 3);
        assertEquals(nextBus("82路", "1", "万达广场"), row(a.nearList, 0));
        shadowOf(a.nearList).performItemClick(0);
        Intent open = started();
        assertEquals("万达广场", open.getStringExtra("queryStationName"));
        assertEquals("1", open.getStringExtra("QueryBusDir"));
        // Opening the row passes on the station, the new direction and the station's index.
        assertEquals("3", open.getStringExtra("OnclickIndex")); // 太湖广场, 清名桥, 金匮公园, 万达广场
        // Collecting needs a logged-in user. A row rebuilt after the click reads 已收藏.
        UserApp.getInstance().setLoggedIn(true);
        a.lineAdapter.getView(0, null, a.nearList).findViewById(R.id.tv_collect).performClick();
        View row = a.lineAdapter.getView(0, null, a.nearList);
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.tv_collect)).getText().toString());
    }

    @Test
    public void stationScreenShowsEachLinesNextBus() throws Exception {
        BusStationResultActivity_wuxi a = start(BusStationResultActivity_wuxi.class, new Intent().putExtra("QueryStationName", "三阳广场"));
        ListView list = (ListView) a.findViewById(R.id.result_list);
        // Waits until both lines are listed and the second line has loaded; row 1 is 2路.
        HttpStub.waitFor(() -> list.getCount() == 2 && a.lines.get(1).state == 3);
        assertEquals(nextBus("2路", "0", "三阳广场"), row(list, 1));
        ((BusStationResultActivity_wuxi.ResultAdapter) list.getAdapter()).getView(1, null, list).findViewById(R.id.tv_switch_dir).performClick();
        HttpStub.waitFor(() -> a.lines.get(1).state == 3);
        String first = nextBus("2路", "1", "三阳广场");
        assertEquals(first, row(list, 1));
        // Four minutes later the refreshed row differs from before and matches the server's new
        // answer.
        now = now.plus(Duration.ofMinutes(4));
        clock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        HttpStub.waitFor(() -> a.lines.get(1).state == 3);
        assertNotEquals(first, row(list, 1));
        assertEquals(nextBus("2路", "1", "三阳广场"), row(list, 1));
        UserApp.getInstance().setLoggedIn(true);
        // Only the collected row changes; the first row still reads 收藏.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_collect).performClick();
        assertEquals("已收藏", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_collect)).getText().toString());
        assertEquals("收藏", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_collect)).getText().toString());
    }

    /**
     * x is the longitude and y the latitude. The location is set as the last known one before the
     * nearby tab opens and simulated again afterwards. The method returns once the first station's
     * lines have loaded.
     */
    private static RtBusLineQueryActivity_wuxi nearby(double x, double y) throws Exception {
        RtBusLineQueryActivity_wuxi a = start(RtBusLineQueryActivity_wuxi.class, new Intent());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(x);
        l.setLatitude(y);
        LocationManager lm = (LocationManager) UserApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        click(a, R.id.second);
        shadowOf(lm).simulateLocation(l);
        HttpStub.waitFor(() -> !a.lines.isEmpty());
        return a;
    }

    private static List<String> lineNames(RtBusLineQueryActivity_wuxi a) {
        List<String> names = new ArrayList<String>();
        for (BusLineInfo line : a.lines) {
            names.add(line.lineName + " " + line.stationName);
        }
        return names;
    }

    @Test
    public void moreLoadsTheNextStationUntilNoneIsLeft() throws Exception {
        RtBusLineQueryActivity_wuxi a = nearby(120.3030, 31.5760);
        assertEquals(Arrays.asList("1路 三阳广场", "2路 三阳广场"), lineNames(a));
        // tv_more loads the lines of the next station and appends them to the list.
        click(a, R.id.tv_more);
        HttpStub.waitFor(() -> a.lines.size() == 4);
        assertEquals(Arrays.asList("1路 三阳广场", "2路 三阳广场", "2路 崇安寺", "11路 崇安寺"), lineNames(a));
        assertEquals(View.VISIBLE, a.moreText.getVisibility());
        // With no station left, a toast appears and the more text changes to 没有更多.
        click(a, R.id.tv_more);
        assertEquals("没有更多站点", ShadowToast.getTextOfLatestToast());
        assertEquals("没有更多", a.moreText.getText().toString());
    }

    /** A failed station query is told on the main thread; a second nearby search reads its new list from the start. */
    @Test
    public void aFailedStationIsToldAndTheNextSearchStartsAfresh() throws Exception {
        RtBusLineQueryActivity_wuxi a = start(RtBusLineQueryActivity_wuxi.class, new Intent());
        // A location and one unknown station name are set on the helper by hand, and the station
        // query runs without the tab.
        a.requestHelper.location = "31.5410,120.3380";
        a.requestHelper.stationNames = new ArrayList<String>(Arrays.asList("无此站"));
        a.progressLayout.setVisibility(View.VISIBLE);
        a.requestHelper.queryNextStation();
        // settle lets the failed query report back on the main thread, where it hides the progress
        // view and shows a toast.
        settle();
        assertEquals(View.GONE, a.progressLayout.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("未查询到站点"));
        // A failed search creates no adapter.
        assertNull(a.lineAdapter);
        // A new search from the tab then lists only the line near that location, with nothing left
        // over from the failed station.
        click(a, R.id.second);
        HttpStub.waitFor(() -> !a.lines.isEmpty());
        assertEquals(Arrays.asList("82路 万达广场"), lineNames(a));
    }

    /** Of several buses on the way, the nearest one's count and text are shown together. */
    @Test
    public void theNearestOfSeveralBusesGivesBothNumberAndText() throws Exception {
        HttpStub.start();
        // STATIONNUM comes both as strings and as a number. The smallest, 2, wins together with
        // its own text.
        HttpStub.answer("/bus/gateway.nx", 200, "{\"InfoList\":[{\"STATIONNUM\":\"5\",\"NEXTBUSINFO\":\"五站\"},"
                + "{\"STATIONNUM\":2,\"NEXTBUSINFO\":\"两站\"},{\"STATIONNUM\":\"7\",\"NEXTBUSINFO\":\"七站\"}]}", 0);
        String[] got = new String[1];
        // The searcher is built without a screen; its callback receives the station count and the
        // text.
        new BusStationSearcher((BusStationResultActivity_wuxi) null).queryBusLineDetail("0", "1路", "南禅寺", 4, new BusStationSearcher.SearchCallback() {
            public void onNextBusLoaded(int stationNum, String nextBusInfo) {
                got[0] = stationNum + " " + nextBusInfo;
            }

            public void onIndexChanged(int index) {
            }

            public void onFailed() {
                got[0] = "failed";
            }
        });
        HttpStub.waitFor(() -> got[0] != null);
        assertEquals("2 两站", got[0]);
    }
}
