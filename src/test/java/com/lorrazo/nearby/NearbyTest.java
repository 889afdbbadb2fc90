/*
 * Exercises the nearby search flow against a local test server: the nearby map opened from the
 * main screen, the category query screen, the paged result list and the AR compass view. Screens
 * pass data to each other through UserApp keys and intent extras, with query coordinates sent as
 * strings. Network work finishes off the main thread, so tests poll with HttpStub.waitFor while
 * idling the looper. Device location comes from the shared gps helper of the map tests.
 */
package com.lorrazo.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorrazo.maps.objmap.MapScreensTest.gps;
import static com.lorrazo.maps.objmap.MapScreensTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrazo.autotraffic.main.MainIndexActivity_wuxi;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.switchcity.SwitchCityActivity;
import com.lorrazo.maps.objmap.SelectMapPointActivity;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;
import com.lorrazo.maps.ar.PoiView;
import com.lorrazo.maps.objmap.ARMapActivity;
import com.lorrazo.maps.objmap.PoiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Issue 14: the nearby map, its search and speech input, and the AR view. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the same state line as in the map tests: the map view's first child describes centre,
     * zoom, device position and overlays.
     */
    static String state(NearbyMapActivity a) {
        return ((TextView) a.mapController.mapView.getChildAt(0)).getText().toString();
    }

    /** Opened from the main screen's nearby entry. */
    NearbyMapActivity nearbyMap() {
        // The server is started first, then the map is built from the intent the main screen's
        // nearby button started. That way it receives the same extras as in the app.
        TestServer.start();
        MainIndexActivity_wuxi main = Robolectric.buildActivity(MainIndexActivity_wuxi.class).setup().get();
        main.findViewById(com.lorrazo.bus.R.id.imageButton6).performClick();
        NearbyMapActivity a = Robolectric.buildActivity(NearbyMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    @Test
    public void nearbyMapLocatesAndOffersASearchAroundATappedPoint() throws Exception {
        gps(120.3119, 31.5712);
        NearbyMapActivity a = nearbyMap();
        assertEquals("无锡", a.mapController.titleText.getText().toString());
        // The city shown in the title and the address are resolved from the simulated fix. The map
        // opens at zoom 12 with the device at the centre.
        assertEquals("江苏省无锡市市中心东南1.0公里", a.curLocAddr);
        assertEquals("center 120.311900,31.571200 zoom 12; me 120.311900,31.571200", state(a));
        View map = a.mapController.mapView;
        long t = SystemClock.uptimeMillis();
        // A short tap 40 px above the centre offers a search around that point through a bubble.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 - 40, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 40, 0));
        TextView bubble = (TextView) a.mapController.mapView.getChildAt(1);
        assertEquals("点击在此点附近搜索", bubble.getText().toString());
        bubble.performClick();
        idle();
        Intent query = shadowOf(a).getNextStartedActivity();
        assertEquals(NearbyQueryActivity.class.getName(), query.getComponent().getClassName());
        // At zoom 12, 40 px is 40·360/(256·4096) ≈ 0.01373°, so y ≈ 31.5849. The expected value
        // uses the same per-pixel step on the latitude axis, and the short address is resolved for
        // the tapped point, not the device.
        assertEquals(31.5712 + 40 * 360.0 / 256 / (1 << 12), query.getDoubleExtra("y", 0), 1e-9);
        assertEquals("江苏省无锡市市中心东北1.3公里", query.getStringExtra("addrShort"));

        // The title bar leads to city switching. map_switch turns on satellite mode, which shows
        // in the state line.
        a.mapController.titleBar.performClick();
        assertEquals(SwitchCityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(com.lorrazo.bus.R.id.map_switch).performClick();
        assertTrue(state(a).contains(" satellite"));
        gps(120.32, 31.58);
        // my_location recentres on the newer fix at zoom 16.
        a.findViewById(com.lorrazo.bus.R.id.my_location).performClick();
        idle();
        assertTrue(state(a), state(a).startsWith("center 120.320000,31.580000 zoom 16"));
    }

    @Test
    public void locatedInAnotherCityItOffersToSwitchToIt() throws Exception {
        // This fix lies in another city, so after locating, the screen asks whether to make that
        // city current. Accepting changes the title and the stored city code asynchronously, hence
        // the wait.
        gps(120.6290, 31.3240);
        NearbyMapActivity a = nearbyMap();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到你当前位置所在城市是“苏州市”，是否要使“苏州市”成为当前城市？", shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HttpStub.waitFor(() -> "苏州".equals(a.mapController.titleText.getText().toString()));
        assertEquals("0512", UserApp.getInstance().getCityCode());
    }

    @Test
    public void typedOrSpokenWordsSearchAroundTheDevice() throws Exception {
        gps(120.3119, 31.5712);
        NearbyMapActivity a = nearbyMap();
        // The speech dialog here is an input box. After OK, its words fill searchInput and the
        // button's tag turns to search, so the same button now starts the list search.
        a.speechButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText words = (EditText) shadowOf(dialog).getView();
        words.setText("银行");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("银行", a.searchInput.getText().toString());
        assertEquals("search", a.speechButton.getTag());
        a.speechButton.performClick();
        // The search runs around the device fix: the longitude is passed in its string form and
        // the radius is 5000.
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(PoiListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("银行", list.getStringExtra("keywords"));
        assertEquals("120.3119", list.getStringExtra("queryLon"));
        assertEquals(5000, list.getIntExtra("distance", 0));

        // Whitespace-only input counts as empty and shows a prompt instead of searching.
        a.searchInput.setText(" ");
        a.findViewById(com.lorrazo.bus.R.id.search_btn).performClick();
        assertEquals("请输入关键字！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Two places: one 0.01° north and one 0.01° east of 120.30,31.57, with stored distances of
     * 1110 and 950 metres. The AR test relies on those offsets.
     */
    static List<PoiInfo> places() {
        List<PoiInfo> l = new ArrayList<PoiInfo>();
        String[][] rows = {{"7", "北边饭店", "120.300", "31.580", "1110"}, {"8", "东边银行", "120.310", "31.570", "950"}};
        for (String[] r : rows) {
            PoiInfo p = new PoiInfo();
            p.setId(r[0]);
            p.setName(r[1]);
            p.setX(r[2]);
            p.setY(r[3]);
            p.setDistance(Integer.parseInt(r[4]));
            p.setCategory("餐饮");
            l.add(p);
        }
        return l;
    }

    @Test
    public void resultModeShowsNumberedMarkersWithTheTappedOneSelected() {
        // In result mode, the list and the selected index come through UserApp. focusPoiId has the
        // form category:id and here picks the bank.
        UserApp.getInstance().putData("POI_INFO_DATA_LIST", places());
        UserApp.getInstance().putData("POI_INFO_DATA_SELECTED", 1);
        NearbyMapActivity a = Robolectric.buildActivity(NearbyMapActivity.class,
                new Intent(app, NearbyMapActivity.class).putExtra("focusPoiId", "餐饮:8")).setup().get();
        // Moves the clock forward 500 ms, so that tasks posted with a delay within that span run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The map centres on the focused place at zoom 15. The bubble shows its name with the
        // stored distance, and the search bar is hidden in this mode.
        assertEquals("center 120.310000,31.570000 zoom 15; markers: 北边饭店, 东边银行*", state(a));
        assertEquals("东边银行 约950米", ((TextView) a.mapController.mapView.getChildAt(1)).getText().toString());
        assertEquals("搜索结果", a.mapController.titleText.getText().toString());
        assertEquals(View.GONE, a.findViewById(com.lorrazo.bus.R.id.search_layout).getVisibility());
    }

    @Test
    public void arViewLabelsThePlacesInTheCompassDirection() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(compass);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // The AR screen reads its places from NEAR_POI_LIST in the form that PoiInfo.toDataList
        // produces.
        UserApp.getInstance().putData("NEAR_POI_LIST", PoiInfo.toDataList(places()));
        ARMapActivity a = Robolectric.buildActivity(ARMapActivity.class, new Intent(app, ARMapActivity.class)
                .putExtra("curLocX", 120.30).putExtra("curLocY", 31.57).putExtra("curLocAddr", "我的位置")).setup().get();
        ViewGroup frame = a.findViewById(com.lorrazo.maps.R.id.ar_mainframe);
        // Polls for up to 100 × 20 ms = 2 s until a PoiView is the frame's last child, because
        // places load off the main thread.
        for (int i = 0; i < 100 && !(frame.getChildAt(frame.getChildCount() - 1) instanceof PoiView); i++) {
            Thread.sleep(20);
            idle();
        }
        // Before any compass reading, only the northern place is labelled. Its 1110 m shows as 1.1
        // km.
        assertEquals("北边饭店 1.1公里", labels(frame));
        // Five readings at azimuth 90, with timestamps one second apart, turn the view east.
        for (long s = 1; s <= 5; s++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
                    .setValues(new float[] {90, 0, 0}).setTimestamp(s * 1000000000L).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The label reads 947 m, not the stored 950, so it is measured from curLocX,curLocY. On a
        // sphere, 0.01° of longitude at 31.57° latitude is 111195 × 0.01 × cos 31.57° ≈ 947 m.
        assertEquals("东边银行 947米", labels(frame));
    }

    /**
     * Builds the query screen and runs the tasks it queued while starting.
     */
    NearbyQueryActivity query(Intent i) {
        NearbyQueryActivity q = Robolectric.buildActivity(NearbyQueryActivity.class, i).setup().get();
        idle();
        return q;
    }

    @Test
    public void queryListsTheServerCategoriesAndSearchesAroundThePickedCentre() throws Exception {
        TestServer.start();
        // The centre starts as the device point passed in x and y. The category groups come from
        // the server, so the test waits for the adapter.
        NearbyQueryActivity q = query(new Intent(app, NearbyQueryActivity.class).putExtra("x", 120.3036).putExtra("y", 31.5754));
        HttpStub.waitFor(() -> { idle(); return q.suggestList.getAdapter() != null; });
        ExpandableListView list = q.suggestList;
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // Clicking group 0 expands it. Child 0 of that group is its first category.
        list.performItemClick(null, 0, 0);
        View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("中餐", ((TextView) child).getText().toString());
        child.performClick();
        // A category search sends the category name as keywords and its code as poiType. While the
        // device is the centre, the address is the my-position label and the longitude is the x
        // passed in.
        Intent search = shadowOf(q).getNextStartedActivity();
        assertEquals("中餐", search.getStringExtra("keywords"));
        assertEquals("FOOD_CN", search.getStringExtra("poiType"));
        assertEquals("我的位置", search.getStringExtra("queryAddress"));
        assertEquals("120.3036", search.getStringExtra("queryLon"));

        // resultLayout opens the centre chooser. Item 1 starts the map picker for a result.
        q.resultLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(SelectMapPointActivity.class.getName(), pick.getComponent().getClassName());
        // The returned x,y become the new centre. Its resolved address shows as the subtitle, and
        // later searches use this point and address.
        shadowOf(q).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("x", 120.3103).putExtra("y", 31.5663));
        idle();
        assertEquals("江苏省无锡市市中心东南1.3公里", q.titleHelper.subtitleView.getText().toString());
        list.getExpandableListAdapter().getChildView(4, 0, false, null, list).performClick();
        search = shadowOf(q).getNextStartedActivity();
        assertEquals("风景名胜", search.getStringExtra("keywords"));
        assertEquals("江苏省无锡市市中心东南1.3公里", search.getStringExtra("queryAddress"));
        assertEquals("120.3103", search.getStringExtra("queryLon"));

        gps(120.3040, 31.5780); // back to 使用我的位置: the list is measured from the device, not the picked point
        q.resultLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        // The list screen is built from the intent the query screen started, so it sees exactly
        // the extras that were sent.
        PoiListActivity l = Robolectric.buildActivity(PoiListActivity.class, shadowOf(q).getNextStartedActivity()).setup().get();
        HttpStub.waitFor(() -> { idle(); return l.poiListView.getAdapter() != null; });
        assertEquals("1.三凤桥肉庄 约100米", row(l, 0));
    }

    /**
     * Opens the bus-stop search at a given centre with a 5000 radius and waits until the list
     * adapter is set.
     */
    PoiListActivity results(double lon, double lat) throws Exception {
        TestServer.start();
        PoiListActivity l = Robolectric.buildActivity(PoiListActivity.class, new Intent(app, PoiListActivity.class)
                .putExtra("keywords", "公交车站").putExtra("poiType", "BUS").putExtra("distance", 5000)
                .putExtra("queryLon", "" + lon).putExtra("queryLat", "" + lat)).setup().get();
        HttpStub.waitFor(() -> { idle(); return l.poiListView.getAdapter() != null; });
        return l;
    }

    /**
     * Renders row i into a fresh view and joins its name and distance texts with a space.
     */
    static String row(PoiListActivity l, int i) {
        View v = l.poiListView.getAdapter().getView(i, null, l.poiListView);
        return ((TextView) v.findViewById(com.lorrazo.bus.R.id.name)).getText() + " "
                + ((TextView) v.findViewById(com.lorrazo.bus.R.id.distance)).getText();
    }

    @Test
    public void resultListShowsTenPlacesNearestFirstAndOpensThemOnTheMap() throws Exception {
        PoiListActivity l = results(120.3036, 31.5754);
        // Fourteen results give 11 rows: ten places and a pager row. Rows are numbered nearest
        // first. Distances under a kilometre show in metres, and longer ones in kilometres with
        // two decimals.
        assertEquals("在我的位置附近找到14个结果", l.summaryView.getText().toString());
        assertEquals(11, l.poiListView.getAdapter().getCount());
        assertEquals("1.三阳广场 约87米", row(l, 0));
        assertEquals("2.崇安寺 约658米", row(l, 1));
        assertEquals("10.锡惠公园 约2.39公里", row(l, 9));
        View third = l.poiListView.getAdapter().getView(2, null, l.poiListView);
        // Opening a place starts the map for a result, with focusPoiId in the form keywords:id. It
        // also stores the current page's list for that screen.
        third.performClick();
        Intent map = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals("公交车站:S:胜利门", map.getStringExtra("focusPoiId"));
        assertEquals(11, ((List<?>) UserApp.getInstance().getData("POI_INFO_DATA_LIST")).size());
        // A second query at the same centre gives the same first row, while a different centre
        // gives a different nearest place. So the order follows the query point.
        assertEquals("1.三阳广场 约87米", row(results(120.3036, 31.5754), 0));
        assertEquals("1.太湖广场 约612米", row(results(120.3063, 31.5512), 0));
    }

    @Test
    public void theNextPageGoesOnFromTheEleventhPlaceAndEndsOnTheLastAndThePreviousLeadsBack() throws Exception {
        PoiListActivity l = results(120.3036, 31.5754);
        // Row 10 is the pager, and on page 1 its previous button is disabled.
        View pager = l.poiListView.getAdapter().getView(10, null, l.poiListView);
        assertFalse(pager.findViewById(com.lorrazo.bus.R.id.previous_page_btn).isEnabled());
        pager.findViewById(com.lorrazo.bus.R.id.next_page_btn).performClick();
        // Page 2 holds the remaining 4 places plus the pager. Numbering continues at 11, and next
        // is disabled on the last page.
        HttpStub.waitFor(() -> { idle(); return l.pager.pageIndex == 2; });
        assertEquals(5, l.poiListView.getAdapter().getCount());
        assertEquals("11.太湖广场 约2.83公里", row(l, 0));
        View last = l.poiListView.getAdapter().getView(4, null, l.poiListView);
        assertFalse(last.findViewById(com.lorrazo.bus.R.id.next_page_btn).isEnabled());
        // Going back reloads page 1, starting again from its first place.
        last.findViewById(com.lorrazo.bus.R.id.previous_page_btn).performClick();
        HttpStub.waitFor(() -> { idle(); return l.pager.pageIndex == 1; });
        assertEquals("1.三阳广场 约87米", row(l, 0));
    }

    @Test
    public void phoneIconDialsThePlace() throws Exception {
        TestServer.start();
        PoiListActivity l = Robolectric.buildActivity(PoiListActivity.class, new Intent(app, PoiListActivity.class)
                .putExtra("keywords", "中餐").putExtra("poiType", "FOOD_CN").putExtra("distance", 5000)
                .putExtra("queryLon", "120.3036").putExtra("queryLat", "31.5754")).setup().get();
        HttpStub.waitFor(() -> { idle(); return l.poiListView.getAdapter() != null; });
        // The phone icon opens the dialer with a tel: URI, so the user confirms before any call is
        // placed.
        l.poiListView.getAdapter().getView(0, null, l.poiListView).findViewById(com.lorrazo.bus.R.id.phone_img).performClick();
        Intent dial = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0510-82702258", dial.getDataString());
    }

    /**
     * Joins the label texts of the frame's last child, a PoiView, with |. A single visible place
     * gives one label with no separator.
     */
    static String labels(ViewGroup frame) {
        PoiView v = (PoiView) frame.getChildAt(frame.getChildCount() - 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.getChildCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) v.getChildAt(i)).getText());
        }
        return sb.toString();
    }
}
