/*
 * Robolectric tests drive the transfer screens end to end: the query screen, plan results, plan
 * detail, the plan map, the nearby-station picker and the map point picker, all against a test
 * server started before each test. The helpers chain together. query fills the query screen and
 * taps search, started waits for the next launched intent and consumes it, open builds the
 * activity that intent names, and plans or requery wait for the plan list adapter to appear or
 * change. Most helpers poll with HttpStub.waitFor because results load asynchronously. Shared
 * static state must be reset between checks: the latest alert dialog through
 * ShadowAlertDialog.reset, and ConnectionHelper.localFavorites in tearDown.
 */
package com.lorrazo.bus.buschange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // The flag is static and aFavouritePlanEndIsOfferedAsAPlace sets it to true, so without
        // this reset later tests would inherit local favourites.
        ConnectionHelper.localFavorites = false;
    }

    /**
     * peekNextStartedActivity only looks at the queue and does not consume, so the wait can
     * repeat. getNextStartedActivity then removes the intent, so the following call sees the next
     * launch rather than the same one.
     */
    static Intent started(Activity from) throws Exception {
        HttpStub.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The consumed intent must name cls, otherwise the assertion fails. setup runs the full
     * create, start and resume cycle, and the new screen sees the very extras the launcher put in.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
        Intent i = started(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /**
     * Walks the tree depth first and joins every TextView's text, each followed by one space;
     * other leaf views add nothing. The trailing space is why prefix checks such as "... 地铁1号线 "
     * end with a blank.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s += texts(((android.view.ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * The list gets an adapter only once results arrive, so waiting for a non-null adapter means
     * the plans are loaded.
     */
    static ListView plans(Activity a) throws Exception {
        ListView lv = a.findViewById(ResIds.plan_list);
        HttpStub.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * ProgressDialog is a subclass of AlertDialog, so without the second condition the loading
     * indicator could be returned in place of the real message dialog.
     */
    static String message() throws Exception {
        HttpStub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds a GPS fix stamped with the current wall clock and elapsed-realtime clock, then pushes
     * it through the shadow LocationManager. Longitude comes first in the arguments.
     */
    static void gps(double lon, double lat) {
        LocationManager lm = (LocationManager) host().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /**
     * Returns the application context rather than the host activity field, and gps uses it to get
     * the location service.
     */
    static Context host() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    ActivityController<BusChangeQueryActivity> query(String start, String end) throws Exception {
        AppUrlManager.gotoURL(host, null, "act://buschange/");
        ActivityController<BusChangeQueryActivity> c = open(host, BusChangeQueryActivity.class);
        c.get().startEdit.setText(start);
        c.get().endEdit.setText(end);
        c.get().searchButton.performClick();
        return c;
    }

    @Test
    public void transferEntryFindsServerPlansAndKeepsTheQueryInHistory() throws Exception {
        ActivityController<BusChangeQueryActivity> c = query("火车站", "江南大学");
        // Only a name was typed for the end, yet the intent carries the end coordinate 120.2700,
        // so the query screen resolves the name before launching.
        Intent i = started(c.get());
        assertEquals("火车站", i.getStringExtra("QueryStart"));
        assertEquals("120.2700", i.getStringExtra("QueryEnd_X"));
        assertEquals("BUSCHANGE", i.getStringExtra("QueryType"));
        // Robolectric does not run the launched activity itself, so the result screen is built
        // from the captured intent.
        BusChangeResultActivity r = Robolectric.buildActivity(BusChangeResultActivity.class, i).setup().get();
        ListView lv = plans(r);
        assertEquals("火车站→江南大学", ((TextView) r.findViewById(ResIds.route_title)).getText().toString());
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("方案1 直达 (约5站) 地铁1号线 "));
        assertTrue(texts(lv.getAdapter().getView(1, null, lv)).startsWith("方案2 换乘1次"));

        // The pause and resume cycle makes the query screen reload its history, which now holds
        // the one finished query.
        c.pause().resume();
        ListView history = c.get().findViewById(com.lorrazo.bus.R.id.historyList);
        assertEquals(1, history.getCount());
        assertTrue(texts(history.getAdapter().getView(0, null, history)).contains("火车站→江南大学"));

        c.get().startEdit.setText("惠山古镇");
        c.get().endEdit.setText("市民中心");
        c.get().searchButton.performClick();
        BusChangeResultActivity r2 = Robolectric.buildActivity(BusChangeResultActivity.class, started(c.get())).setup().get();
        ListView lv2 = plans(r2);
        assertTrue(texts(lv2.getAdapter().getView(0, null, lv2)).contains("2路"));

        // History was not reloaded after the second search, because no pause or resume happened,
        // so row 0 is still the first query. Clicking it relaunches with the stored end name and
        // its latitude 31.4900.
        history.performItemClick(null, 0, 0);
        Intent again = started(c.get());
        assertEquals("江南大学", again.getStringExtra("QueryEnd"));
        assertEquals("31.4900", again.getStringExtra("QueryEnd_Y"));
    }

    /**
     * Waits for a dialog that has a list view. This tells a choice dialog apart from a plain
     * message dialog.
     */
    static AlertDialog choice() throws Exception {
        HttpStub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void emptyOrUnknownPlacesAreRefusedAndAmbiguousNamesAskFirst() throws Exception {
        // An empty end is refused with a message before any search is launched.
        ActivityController<BusChangeQueryActivity> c = query("火车站", "");
        assertEquals("请输入目的地！", message());
        // Clearing the latest dialog is needed, otherwise message() would return the previous
        // refusal at once.
        ShadowAlertDialog.reset();
        c.get().endEdit.setText("火星");
        c.get().searchButton.performClick();
        assertEquals("未找到地点：火星", message());

        ShadowAlertDialog.reset();
        // "广场" matches several places, so a choice titled 请选择出发地 appears. The picked item is
        // written into startEdit and used directly as QueryStart.
        c.get().startEdit.setText("广场");
        c.get().endEdit.setText("江南大学");
        c.get().searchButton.performClick();
        AlertDialog d = choice();
        assertEquals("请选择出发地", shadowOf(d).getTitle().toString());
        String picked = shadowOf(d).getItems()[1].toString();
        shadowOf(d).clickOnItem(1);
        Intent i = started(c.get());
        assertEquals(picked, i.getStringExtra("QueryStart"));
        assertEquals(picked, c.get().startEdit.getText().toString());

        ShadowAlertDialog.reset();
        c.get().startEdit.setText("火车站");
        c.get().endEdit.setText("广场");
        c.get().searchButton.performClick();
        d = choice();
        assertEquals("请选择目的地", shadowOf(d).getTitle().toString());
        // More than one entry proves the end name is ambiguous too; the start 火车站 is accepted as
        // typed.
        assertTrue(shadowOf(d).getItems().length > 1);
        picked = shadowOf(d).getItems()[0].toString();
        shadowOf(d).clickOnItem(0);
        i = started(c.get());
        assertEquals("火车站", i.getStringExtra("QueryStart"));
        assertEquals(picked, i.getStringExtra("QueryEnd"));
    }

    @Test
    public void myLocationIsTheDefaultStartAndTheBusRouteScreenUsesIt() throws Exception {
        // The fix is at 120.3000, 31.5850. The intent carries these as "120.3" and "31.585"
        // without trailing zeros, and the 我的位置 label is replaced by another name.
        gps(120.3000, 31.5850);
        Intent i = started(query("我的位置", "江南大学").get());
        assertEquals("120.3", i.getStringExtra("QueryStart_X"));
        assertEquals("31.585", i.getStringExtra("QueryStart_Y"));
        assertNotEquals("我的位置", i.getStringExtra("QueryStart"));

        // The bus route screen hides its start fields and takes the same location as its start, so
        // QueryStart_X is again 120.3.
        BusRouteQueryActivity b = Robolectric.buildActivity(BusRouteQueryActivity.class).setup().get();
        assertEquals(View.GONE, b.findViewById(ResIds.start_layout).getVisibility());
        b.endEdit.setText("江南大学");
        b.searchButton.performClick();
        i = started(b);
        assertEquals("BUSROUTE", i.getStringExtra("QueryType"));
        assertEquals("120.3", i.getStringExtra("QueryStart_X"));
    }

    /**
     * Builds a result-screen intent directly, skipping the query screen; the coordinates are
     * passed as strings and may be empty.
     */
    static Intent plan(String from, String fx, String fy, String to, String tx, String ty) {
        return new Intent(RuntimeEnvironment.getApplication(), BusChangeResultActivity.class).putExtra("QueryStart", from)
                .putExtra("QueryStart_X", fx).putExtra("QueryStart_Y", fy).putExtra("QueryEnd", to)
                .putExtra("QueryEnd_X", tx).putExtra("QueryEnd_Y", ty);
    }

    /**
     * Keeps the current adapter and waits until a different adapter object is set, which means the
     * new query has finished. If no adapter is set yet, any adapter ends the wait.
     */
    static ListView requery(BusChangeResultActivity r, int button) throws Exception {
        ListView lv = r.findViewById(ResIds.plan_list);
        Object old = lv.getAdapter();
        r.findViewById(button).performClick();
        HttpStub.waitFor(() -> lv.getAdapter() != old);
        return lv;
    }

    /**
     * Each row of step_layout is a group: child 0 is the step icon and child 1 is a group whose
     * first child holds the step text. The first row whose text starts with prefix is returned,
     * otherwise an AssertionError carrying the prefix is thrown.
     */
    static TextView step(BusChangeDetailActivity d, String prefix) {
        ViewGroup steps = d.findViewById(ResIds.step_layout);
        for (int i = 0; i < steps.getChildCount(); i++) {
            TextView t = (TextView) ((ViewGroup) ((ViewGroup) steps.getChildAt(i)).getChildAt(1)).getChildAt(0);
            if (t.getText().toString().startsWith(prefix)) return t;
        }
        throw new AssertionError(prefix);
    }

    /**
     * Clicks every ClickableSpan whose covered text equals text exactly. When nothing matches
     * nothing is launched, and a later getNextStartedActivity returns null.
     */
    static void tapLink(TextView t, String text) {
        Spanned s = (Spanned) t.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) span.onClick(t);
    }

    @Test
    public void resultsSwapRequeryAsBusOrMetroAndOpenPlanStepsWithLinks() throws Exception {
        BusChangeResultActivity r = Robolectric.buildActivity(BusChangeResultActivity.class,
                plan("火车站", "120.3050", "31.5900", "江南大学", "120.2700", "31.4900")).setup().get();
        plans(r);
        // Tapping the end area swaps the ends and queries again, so the title turns into 江南大学→火车站.
        ListView lv = requery(r, ResIds.end_layout);
        assertEquals("江南大学→火车站", ((TextView) r.findViewById(ResIds.route_title)).getText().toString());

        // The bus button restricts the plans to buses. The first plan becomes 11路 with about 6
        // stops, and the button stays selected.
        lv = requery(r, ResIds.bus_button);
        assertTrue(r.findViewById(ResIds.bus_button).isSelected());
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("方案1 直达 (约6站) 11路 "));
        lv.getAdapter().getView(0, null, lv).performClick();
        BusChangeDetailActivity d = open(r, BusChangeDetailActivity.class).get();
        assertEquals("江南大学→火车站", ((TextView) d.findViewById(ResIds.title_text)).getText().toString());
        // Ride steps read "乘坐<line>经过<n>站,到达<station>站". The line name in the text is a link that
        // opens the line result screen.
        TextView ride = step(d, "乘坐11路经过6站,到达火车站站");
        tapLink(ride, "11路");
        Intent line = shadowOf(d).getNextStartedActivity();
        assertEquals("com.lorrazo.bus.busline.BusLineResultActivity", line.getComponent().getClassName());
        assertEquals("11路", line.getStringExtra("QueryBusName"));

        // In metro mode the step links open metro screens. The line link sends P_LINE with
        // direction 0, and the station link sends P_STATION without the trailing 站.
        lv = requery(r, ResIds.metro_button);
        assertTrue(r.findViewById(ResIds.metro_button).isSelected());
        lv.getAdapter().getView(0, null, lv).performClick();
        d = open(r, BusChangeDetailActivity.class).get();
        TextView metro = step(d, "乘坐地铁1号线");
        tapLink(metro, "地铁1号线");
        Intent mi = shadowOf(d).getNextStartedActivity();
        assertEquals("com.lorrazo.bus.metro.MetroLineInfoActivity", mi.getComponent().getClassName());
        assertEquals("&addparam=P_LINE:地铁1号线&addparam=P_DIRECT:0", mi.getStringExtra("extraParams"));
        tapLink(metro, "火车站站");
        mi = shadowOf(d).getNextStartedActivity();
        assertEquals("com.lorrazo.bus.metro.MetroStationInfoActivity", mi.getComponent().getClassName());
        assertEquals("&addparam=P_STATION:火车站", mi.getStringExtra("extraParams"));
    }

    @Test
    public void backCancelsARunningQuery() throws Exception {
        HttpStub.start();
        // The stubbed gateway reply is given a 3000 delay argument, so the query is still pending
        // when back is pressed.
        HttpStub.answer("/bus/gateway.nx", 200, "{\"fromName\":\"a\"}", 3000);
        Robolectric.buildActivity(BusChangeResultActivity.class, plan("火车站", "", "", "江南大学", "", "")).setup();
        // The latest dialog right after setup is the progress dialog, and a back key on it cancels
        // the running query.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("查询被中止", message());
    }

    /**
     * Depth-first search for the first TextView whose text starts with "center", returning that
     * text; null when none exists.
     */
    static String mapState(View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("center")) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = mapState(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    /**
     * Produces the serialized plan extra that the detail screen reads. RouteDataSource is queried
     * in BUSROUTE mode for 五爱广场 to 江南大学, and names, coordinates and the first plan's exchange plan
     * are packed into a map for ValueConverter.serialize.
     */
    static String planExtra() {
        RouteDataSource source = new RouteDataSource();
        source.setRouteType("BUSROUTE");
        RouteResult route = source.query("无锡", "五爱广场", "江南大学", "120.3010", "31.5860", "120.2710", "31.4910", "false");
        Map<String, Object> m = new HashMap<>();
        m.put("start", route.startName);
        m.put("end", route.endName);
        m.put("fx", route.fromX);
        m.put("fy", route.fromY);
        m.put("tx", route.toX);
        m.put("ty", route.toY);
        m.put("exchgPlan", route.plans.get(0).getExchangePlan());
        return ValueConverter.serialize(m);
    }

    @Test
    public void aStepIconShowsThePlanOnTheMapInItsModeAndTheBellOpensTheAlerts() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BusChangeDetailActivity.class).putExtra("bus_exchang_plan", planExtra());
        BusChangeDetailActivity d = Robolectric.buildActivity(BusChangeDetailActivity.class, i).setup().get();
        assertEquals("途径:6个站", ((TextView) d.findViewById(ResIds.station_count_text)).getText().toString());
        ViewGroup steps = d.findViewById(ResIds.step_layout);
        // Clicks the icon of the first row, then the last row, then the second row. These show the
        // start point (2 points, 五爱广场 twice), the end point (2 points, 江南大学 twice) and the riding
        // leg (10 points with both end markers).
        int[] rows = {0, steps.getChildCount() - 1, 1};
        String[] shown = {"line of 2 points; markers: 五爱广场, 五爱广场", "line of 2 points; markers: 江南大学, 江南大学",
                "line of 10 points; markers: 五爱广场(起点), 五爱广场, 胜利门, 三阳广场, 南禅寺, 南禅寺, 太湖广场, 蠡湖公园, 江南大学, 江南大学(终点)"};
        for (int mode = 0; mode < 3; mode++) {
            ((ViewGroup) steps.getChildAt(rows[mode])).getChildAt(0).performClick();
            // open consumes each map intent, so the next iteration sees the next launch.
            BusChangeMapActivity a = open(d, BusChangeMapActivity.class).get();
            assertTrue(mapState(a.getWindow().getDecorView()).endsWith(shown[mode]));
        }
        // The bell button opens the arrival alert screen.
        d.findViewById(ResIds.bell_button).performClick();
        assertEquals("com.lorrazo.bus.arrive_alert.ArriveAlertMainActivity", started(d).getComponent().getClassName());
    }

    @Test
    public void aPlanWithoutAStationCountOpensWithTheRideSteps() throws Exception {
        // The regex keeps "passStationNum" and its non-word separators but drops the digits,
        // leaving an empty count. The screen then shows 0 stations and still lists a ride step.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BusChangeDetailActivity.class)
                .putExtra("bus_exchang_plan", planExtra().replaceAll("(passStationNum\\W+)\\d+", "$1"));
        BusChangeDetailActivity d = Robolectric.buildActivity(BusChangeDetailActivity.class, i).setup().get();
        assertEquals("途径:0个站", ((TextView) d.findViewById(ResIds.station_count_text)).getText().toString());
        step(d, "乘坐");
    }

    /**
     * Searches only the direct children of map for a TextView whose text equals title exactly;
     * null when absent.
     */
    static TextView bubble(ViewGroup map, String title) {
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof TextView && ((TextView) map.getChildAt(i)).getText().toString().equals(title))
                return (TextView) map.getChildAt(i);
        return null;
    }

    @Test
    public void nearbyPickerShowsStationsAroundTheFixAndReturnsTheTappedOne() throws Exception {
        // The fix is near 三阳广场 and 崇安寺 but far from 江南大学, so only the nearby stations get bubbles.
        gps(120.3030, 31.5760);
        AppUrlManager.gotoURL(host, null, "act://buschange/");
        BusChangeQueryActivity q = open(host, BusChangeQueryActivity.class).get();
        q.findViewById(ResIds.start_pick_button).performClick();
        AlertDialog d = choice();
        assertEquals("选择附近站点", shadowOf(d).getItems()[2].toString());
        shadowOf(d).clickOnItem(2);
        // The picker is started for a result, so the intent is taken from the for-result queue and
        // later handed back through receiveResult.
        Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
        BusNearbyMapActivity p = Robolectric.buildActivity(BusNearbyMapActivity.class, pick).setup().get();
        ViewGroup map = p.findViewById(com.lorrazo.maps.R.id.mapView);
        HttpStub.waitFor(() -> bubble(map, "三阳广场") != null);
        // The request URL carries the current city as a percent-encoded city parameter.
        assertTrue(p.lastRequestUrl.contains("&city=%E6%97%A0%E9%94%A1&"));
        assertTrue(bubble(map, "崇安寺") != null);
        assertTrue(bubble(map, "江南大学") == null);

        // A long press drops the 点击搜索附近站点 marker. Tapping it searches around that point, replacing
        // the marker with station bubbles.
        map.performLongClick();
        TextView marker = bubble(map, "点击搜索附近站点");
        marker.performClick();
        HttpStub.waitFor(() -> bubble(map, "点击搜索附近站点") == null && bubble(map, "三阳广场") != null);

        // Tapping a station bubble finishes the picker with a result. That result fills startEdit
        // with the name and the tag with "x,y" of the fix, 120.303,31.576.
        bubble(map, "三阳广场").performClick();
        assertTrue(p.isFinishing());
        Intent result = shadowOf(p).getResultIntent();
        shadowOf(q).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("三阳广场", q.startEdit.getText().toString());
        assertEquals("120.303,31.576", q.startEdit.getTag());
    }

    @Test
    public void aPointPickedOnTheMapIsTheStartWithItsAddressAndCoordinates() throws Exception {
        AppUrlManager.gotoURL(host, null, "act://buschange/");
        BusChangeQueryActivity q = open(host, BusChangeQueryActivity.class).get();
        q.endEdit.setText("火车站");
        q.findViewById(ResIds.start_pick_button).performClick();
        // Item 1 opens SelectMapPointActivity. Its result must echo the launch intent's param
        // extra, and the query screen turns the point into an address asynchronously while the tag
        // holds 120.27,31.49.
        shadowOf(choice()).clickOnItem(1);
        Intent pick = shadowOf(q).getNextStartedActivity();
        assertEquals("com.lorrazo.maps.objmap.SelectMapPointActivity", pick.getComponent().getClassName());
        shadowOf(q).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("x", 120.27).putExtra("y", 31.49)
                .putExtra("param", pick.getStringExtra("param")));
        HttpStub.waitFor(() -> q.startEdit.getText().toString().startsWith("江苏省无锡市"));
        assertEquals("120.27,31.49", q.startEdit.getTag());
        q.searchButton.performClick();
        Intent i = started(q);
        assertEquals("120.27", i.getStringExtra("QueryStart_X"));
        assertEquals(q.startEdit.getText().toString(), i.getStringExtra("QueryStart"));
    }

    @Test
    public void nearbyPickerOffersTheCityOfAFixElsewhere() throws Exception {
        // City switching must be enabled for the picker to offer the fix's city, here 苏州市.
        // Accepting it makes 苏州 the current city.
        UserApp.getInstance().putSetting("APP_SETTINGS.CAN_SWITCH_CITY", "1");
        gps(120.6200, 31.3000);
        Robolectric.buildActivity(BusNearbyMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusNearbyMapActivity.class).putExtra("sORe", 1)).setup();
        assertTrue(message().contains("“苏州市”成为当前城市"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HttpStub.waitFor(() -> "苏州".equals(UserApp.getInstance().getCityName()));
    }

    @Test
    public void aFavouritePlanEndIsOfferedAsAPlace() throws Exception {
        // With local favourites on, favouriting the detail plan stores it without a server. The
        // query screen's map button then offers its end as item 3, and choosing it fills the name
        // and the tag 120.271,31.491, the 120.2710 and 31.4910 from planExtra.
        ConnectionHelper.localFavorites = true;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BusChangeDetailActivity.class).putExtra("bus_exchang_plan", planExtra());
        BusChangeDetailActivity d = Robolectric.buildActivity(BusChangeDetailActivity.class, i).setup().get();
        d.findViewById(com.lorrazo.bus.R.id.favoriteButton).performClick();
        AppUrlManager.gotoURL(host, null, "act://buschange/");
        BusChangeQueryActivity q = open(host, BusChangeQueryActivity.class).get();
        q.findViewById(ResIds.map_button).performClick();
        AlertDialog c = choice();
        assertEquals("江南大学", shadowOf(c).getItems()[3].toString());
        shadowOf(c).clickOnItem(3);
        assertEquals("江南大学", q.endEdit.getText().toString());
        assertEquals("120.271,31.491", q.endEdit.getTag());
    }
}
