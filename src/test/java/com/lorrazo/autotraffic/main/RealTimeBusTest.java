package com.lorrazo.autotraffic.main;

import static com.lorrazo.bus.BusTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Issue 7: the real-time screens against the data server, at a fixed time of its clock. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeBusTest {
    private Instant now = Instant.parse("2024-03-04T00:05:00Z");

    @Before
    public void clock() {
        StubServer.setClock(Clock.fixed(now, ZoneId.of("Asia/Shanghai")));
    }

    @After
    public void realClock() {
        StubServer.setClock(Clock.systemDefaultZone());
    }

    private static String nextBus(String line, String dir, String station) throws Exception {
        return BusLineManager.getInstance().queryNextBus("0510", line, dir, station, "0").getJSONArray("InfoList").getJSONObject(0).getString("NEXTBUSINFO");
    }

    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.tv_nearbus)).getText().toString();
    }

    @Test
    public void lineGridListsTheRealTimeLinesAndOpensOne() {
        RtBusLineQueryActivity a = start(RtBusLineQueryActivity.class, new Intent());
        GridView grid = (GridView) a.findViewById(R.id.lineGrid);
        assertEquals(4, grid.getCount());
        shadowOf(grid).performItemClick(1);
        Intent i = started();
        assertEquals(BusLineResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2路", i.getStringExtra("QueryBusName"));
        a.searchInput.setText("11路");
        click(a, R.id.searchButton);
        assertEquals("该线路暂未开通实时到站服务", message());
    }

    @Test
    public void nearbyTabListsTheLinesNearMeWithTheirNextBusFollowingClockAndDirection() throws Exception {
        RtBusLineQueryActivity_wuxi a = start(RtBusLineQueryActivity_wuxi.class, new Intent());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(120.3380);
        l.setLatitude(31.5410);
        LocationManager lm = (LocationManager) UserApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        click(a, R.id.second);
        shadowOf(lm).simulateLocation(l);
        settle();
        BusLineInfo line = a.lines.get(0);
        assertEquals("82路 万达广场", line.lineName + " " + line.stationName);
        String first = nextBus("82路", "0", "万达广场");
        assertEquals(first, row(a.nearList, 0));
        now = now.plus(Duration.ofMinutes(3));
        clock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertNotEquals(first, row(a.nearList, 0));
        assertEquals(nextBus("82路", "0", "万达广场"), row(a.nearList, 0));
        a.lineAdapter.getView(0, null, a.nearList).findViewById(R.id.tv_switch_dir).performClick();
        settle();
        assertEquals(nextBus("82路", "1", "万达广场"), row(a.nearList, 0));
        shadowOf(a.nearList).performItemClick(0);
        assertEquals("万达广场", started().getStringExtra("queryStationName"));
        UserApp.getInstance().setLoggedIn(true);
        a.lineAdapter.getView(0, null, a.nearList).findViewById(R.id.tv_collect).performClick();
        View row = a.lineAdapter.getView(0, null, a.nearList);
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.tv_collect)).getText().toString());
    }

    @Test
    public void stationScreenShowsEachLinesNextBus() throws Exception {
        BusStationResultActivity_wuxi a = start(BusStationResultActivity_wuxi.class, new Intent().putExtra("QueryStationName", "三阳广场"));
        ListView list = (ListView) a.findViewById(R.id.result_list);
        HttpStub.waitFor(() -> list.getCount() == 2 && a.lines2.get(1).state == 3);
        assertEquals(nextBus("2路", "0", "三阳广场"), row(list, 1));
        ((BusStationResultActivity_wuxi.ResultAdapter) list.getAdapter()).getView(1, null, list).findViewById(R.id.tv_switch_dir).performClick();
        settle();
        assertEquals(nextBus("2路", "1", "三阳广场"), row(list, 1));
    }
}
