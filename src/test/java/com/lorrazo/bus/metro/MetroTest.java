package com.lorrazo.bus.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.bus.R;
import com.lorrazo.maps.objmap.PoiInfo;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MetroTest {
    /**
     * A bare activity built for each test instance, used only as the origin for app URLs.
     */
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Waits for the next started activity, checks its class and builds that activity from the
     * intent; the controller is returned so callers can pause and resume it.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) throws Exception {
        HttpStub.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /**
     * Waits until the adapter is set and at least one row is laid out, because tests read rows
     * through getChildAt, which only sees laid-out children.
     */
    static ListView loaded(Activity a, int id) throws Exception {
        ListView lv = a.findViewById(id);
        HttpStub.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lv;
    }

    /**
     * Finds a TextView by its tag within the view; a missing tag fails with a
     * NullPointerException.
     */
    static String text(View v, String tag) {
        return ((TextView) v.findViewWithTag(tag)).getText().toString();
    }

    MetroRouteQueryActivity metro() throws Exception {
        AppUrlManager.gotoURL(host, null, "act://metro/");
        return next(host, MetroRouteQueryActivity.class).get();
    }

    /**
     * Clicks the laid-out row at that index in the line list and follows it to the line page.
     */
    MetroLineInfoActivity line(Activity from, int row) throws Exception {
        ListView lv = from.findViewById(R.id.ct_field_cvtlist);
        lv.getChildAt(row).performClick();
        return next(from, MetroLineInfoActivity.class).get();
    }

    @Test
    public void lineTabListsTheLinesAndALineShowsItsStationsMapAndFavourite() throws Exception {
        MetroRouteQueryActivity route = metro();
        route.findViewById(R.id.line_tab).performClick();
        MetroLineQueryActivity lines = next(route, MetroLineQueryActivity.class).get();
        ListView lv = loaded(lines, R.id.ct_field_cvtlist);
        assertEquals(2, lv.getCount());
        assertEquals("地铁1号线", text(lv.getChildAt(0), "LINENAME"));

        MetroLineInfoActivity one = line(lines, 0);
        ListView stations = loaded(one, R.id.ct_field_stationlist);
        assertEquals("地铁1号线", text(one.getWindow().getDecorView(), "线路名称"));
        assertEquals(7, stations.getCount());
        assertEquals("无锡站北广场", text(stations.getChildAt(0), "站点名称"));
        assertEquals(View.VISIBLE, one.findViewById(R.id.fav_button).getVisibility());
        one.findViewById(R.id.map_button).performClick();
        Intent map = shadowOf(one).getNextStartedActivity();
        assertEquals("com.lorrazo.maps.objmap.PoiMapActivity", map.getComponent().getClassName());
        assertEquals("地铁1号线", map.getStringExtra("title"));
        List<PoiInfo> pois = (List<PoiInfo>) UserApp.getInstance().getData("POI_INFO_DATA_LIST");
        assertEquals(7, pois.size());

        // The config is set before line two is opened, so its favourite button is hidden while
        // line one's stayed visible.
        UserApp.getInstance().setConfig("APP_CONFIG.BUS_LINE.HIDE_METRO_FAV_BUTTON", "1");
        MetroLineInfoActivity two = line(lines, 1);
        stations = loaded(two, R.id.ct_field_stationlist);
        assertEquals("地铁2号线", text(two.getWindow().getDecorView(), "线路名称"));
        assertEquals(6, stations.getCount());
        assertEquals(View.GONE, two.findViewById(R.id.fav_button).getVisibility());
    }

    @Test
    public void stationTabGroupsStationsByLetterAndAStationShowsItsLines() throws Exception {
        MetroRouteQueryActivity route = metro();
        route.findViewById(R.id.station_tab).performClick();
        MetroStationQueryActivity list = next(route, MetroStationQueryActivity.class).get();
        ListView lv = loaded(list, R.id.list_view);
        // Row 0 shows the letter header that matches its item's LETTER value; row 1 is a station
        // row.
        View first = lv.getChildAt(0), second = lv.getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.letter_text).getVisibility());
        assertEquals(((Map) lv.getItemAtPosition(0)).get("LETTER"), ((TextView) first.findViewById(R.id.letter_text)).getText().toString());
        String city = UserApp.getInstance().getCityName();
        lv.performItemClick(first, 0, 0); // a tap on the letter header: a station is no city
        assertEquals(city, UserApp.getInstance().getCityName());
        assertTrue(!list.isFinishing());
        // Only the item layout of a station row opens the station page; the name is read from the
        // same row to compare with the page.
        second.findViewById(R.id.item_layout).performClick();
        String name = ((TextView) second.findViewById(R.id.name_text)).getText().toString();
        MetroStationInfoActivity station = next(list, MetroStationInfoActivity.class).get();
        ListView lines = loaded(station, R.id.ct_field_linelist);
        assertEquals(name, text(station.getWindow().getDecorView(), "站点名称"));
        assertTrue(lines.getCount() > 0);
        station.findViewById(R.id.map_button).performClick();
        // The station page's map button opens the network map for this station, and its first line
        // row opens a line page.
        assertEquals(name, next(station, MetroGraphicViewActivity.class).get().getIntent().getStringExtra("station"));
        lines.getChildAt(0).performClick();
        MetroLineInfoActivity line = next(station, MetroLineInfoActivity.class).get();
        assertTrue(text(line.getWindow().getDecorView(), "线路名称").startsWith("地铁"));
    }

    /**
     * Reads the horizontal scale from the image matrix, which the zoom controls change.
     */
    static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void networkMapShowsTheServersImageAndZoomsWithinLimits() throws Exception {
        MetroRouteQueryActivity route = metro();
        route.findViewById(R.id.map_button).performClick();
        MetroGraphicViewActivity g = next(route, MetroGraphicViewActivity.class).get();
        ImageView img = g.findViewById(R.id.map_image);
        HttpStub.waitFor(() -> img.getDrawable() != null);
        assertTrue(img.getDrawable().getIntrinsicWidth() > 100);
        View in = g.findViewById(R.id.zoom_controls).findViewById(com.android.internal.R.id.zoomIn);
        // Ten zoom-ins stop at a scale of 3.58 and twenty zoom-outs settle between 0.3 and 0.4, so
        // both results are the zoom limits rather than a step count.
        for (int i = 0; i < 10; i++) in.performClick();
        assertEquals(3.58f, scale(img), 0.01f);
        View out = g.findViewById(R.id.zoom_controls).findViewById(com.android.internal.R.id.zoomOut);
        for (int i = 0; i < 20; i++) out.performClick();
        assertTrue(scale(img) < 0.4f && scale(img) > 0.3f);
    }

    @Test
    public void networkMapAsksForTheCityItIsGiven() throws Exception {
        // Opens the map directly with city code "0512" instead of the current city; the test
        // passes once an image arrives for it.
        Intent i = new Intent(host, MetroGraphicViewActivity.class).putExtra("mapType", "0").putExtra("station", "乐桥").putExtra("city", "0512");
        ImageView img = Robolectric.buildActivity(MetroGraphicViewActivity.class, i).setup().get().findViewById(R.id.map_image);
        HttpStub.waitFor(() -> img.getDrawable() != null);
    }

    @Test
    public void cityListChangesTheCityAndTheStationListFollows() throws Exception {
        ActivityController<MetroStationQueryActivity> c = Robolectric.buildActivity(MetroStationQueryActivity.class).setup();
        ListView stations = loaded(c.get(), R.id.list_view);
        // The default city has more than ten stations; picking "苏州" in the city list sets code
        // 0512 and closes that list.
        assertTrue(stations.getCount() > 10);
        c.get().findViewById(R.id.header_left_layout).performClick();
        MetroSelectActivity cities = next(c.get(), MetroSelectActivity.class).get();
        ListView lv = loaded(cities, R.id.list_view);
        // The city row is found by its name text and clicked through its item layout.
        for (int i = 0; i < lv.getChildCount(); i++)
            if ("苏州".equals(((TextView) lv.getChildAt(i).findViewById(R.id.name_text)).getText().toString()))
                lv.getChildAt(i).findViewById(R.id.item_layout).performClick();
        assertTrue(cities.isFinishing());
        assertEquals("0512", UserApp.getInstance().getCityCode());
        // Pausing and resuming makes the station screen read the city again: the title becomes
        // "苏州" and the list shows four stations, the first being "乐桥".
        c.pause().resume();
        assertEquals("苏州", ((TextView) c.get().findViewById(R.id.middle_title)).getText().toString());
        HttpStub.waitFor(() -> stations.getCount() == 4);
        assertEquals("乐桥", ((Map) stations.getItemAtPosition(0)).get("NAME"));
        UserApp.getInstance().setCurrentCity(Map.of("CITY_CODE", "0510", "NAME", "无锡")); // back to the first city
        // Another pause and resume reloads the longer list of the restored city.
        c.pause().resume();
        HttpStub.waitFor(() -> stations.getCount() > 10);
        assertTrue(stations.getCount() > 10);
    }

    @Test
    public void metroRouteSearchAsksForMetroPlansAndTheLinePageShowsAPlan() throws Exception {
        MetroRouteQueryActivity route = metro();
        route.startEdit.setText("火车站");
        route.endEdit.setText("江南大学");
        // Search on the route screen starts the plan screen with QueryType METROROUTE.
        route.searchButton.performClick();
        HttpStub.waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        assertEquals("METROROUTE", shadowOf(route).getNextStartedActivity().getStringExtra("QueryType"));

        // A cv page URL asking for the line "地铁2号线" shows the same line page layout, with "梁溪大桥"
        // as the first station; the extra parameters are passed inside the double brackets.
        AppUrlManager.gotoURL(host, null, "act://cv/?cvId=710001&itemId=1&extraParams=[[v=1.0&type=13&reqtype=3&city=${GPARAM[CUR_CITYCODE]}&from=地铁2号线&to=1&addparam=WMCV_ENNAME:metro_a2&needVerifyCode=1]]");
        CvActivity page = next(host, CvActivity.class).get();
        ListView stations = loaded(page, R.id.ct_field_stationlist);
        assertEquals("地铁2号线", text(page.getWindow().getDecorView(), "线路名称"));
        assertEquals("梁溪大桥", text(stations.getChildAt(0), "站点名称"));
    }
}
