/*
 * Drives the map screens under Robolectric and checks them through a text line of map state that
 * the map view keeps as its first child, read by state(). The static helpers gps and idle are also
 * used by other tests. gps pushes a simulated fix into the shadow LocationManager. Callbacks
 * posted to the paused main looper run only when idle or idleFor is called. POI screens read their
 * stations from UserApp under a data key, and that key must be put before the activity is built.
 */
package com.lorrazo.maps.objmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.testsupport.HttpStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Issue 13: locating, the POI and common map screens and pick-a-point, with the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a GPS fix stamped with the current wall time and hands it to the shadow
     * LocationManager. Arguments are longitude first, then latitude, the same x,y order used
     * across these screens.
     */
    public static void gps(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Runs every task already queued on the paused main looper without moving the clock forward.
     * This is what delivers location callbacks and dialog dismissals posted by the code under
     * test.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the map view's first child is a TextView holding its state line (centre, zoom,
     * device position, overlays). Tests compare against that line rather than against pixels.
     */
    static String state(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.mapView)).getChildAt(0)).getText().toString();
    }

    /**
     * Sends a down and an up at the same point, ms apart, so the map sees a short tap with no
     * drag.
     */
    static void tap(View v, int x, int y, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Three stations, one hundredth of a degree apart on each axis. Their bounding box is
     * 120.30–120.32 by 31.57–31.59, and its middle, 120.31,31.58, is B's point, which is why the
     * screens below centre there.
     */
    static List<PoiInfo> stations() {
        List<PoiInfo> l = new ArrayList<PoiInfo>();
        String[][] st = {{"1", "A站", "120.30", "31.57"}, {"2", "B站", "120.31", "31.58"}, {"3", "C站", "120.32", "31.59"}};
        for (String[] s : st) {
            PoiInfo p = new PoiInfo();
            p.setId(s[0]);
            p.setName(s[1]);
            p.setX(s[2]);
            p.setY(s[3]);
            p.setType("BusStation");
            l.add(p);
        }
        return l;
    }

    /**
     * Keeps only the last callback as one string, so a test can check which of the three outcomes
     * fired and with what values.
     */
    static class Located implements LocationHelper.Listener {
        String got;

        public void onLocated(double x, double y, String address, String city) {
            got = x + "," + y + " " + address + " " + city;
        }

        public void onCancelled() {
            got = "cancelled";
        }

        public void onFailed(String msg) {
            got = "failed " + msg;
        }
    }

    @Test
    public void locatingGivesTheDevicePointWithItsAddress() {
        gps(120.3119, 31.5012);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Located cb = new Located();
        // The fix is simulated before the request, and the dialog is checked before idle, so the
        // progress dialog is seen while the result is still pending.
        MapHost.requestLocation(a, cb);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        // The coordinate reaches the callback unrounded, followed by the address and city resolved
        // for it, and the progress dialog is then closed.
        assertEquals("120.3119,31.5012 江苏省无锡市市中心南8.3公里 无锡市", cb.got);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MapHost.bind(a, null); // with no callback the fix is taken and reported to no one
        idle();
    }

    @Test
    public void locatingFailsWithoutAFixAndCanBeCancelled() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Located timedOut = new Located();
        MapHost.requestLocation(a, timedOut);
        // Moves the looper clock forward 21 seconds with no fix simulated, so a delayed failure
        // posted by requestLocation gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("failed 定位超时，请稍后再试", timedOut.got);
        Located cancelled = new Located();
        MapHost.requestLocation(a, cancelled);
        // Cancelling the progress dialog reports cancelled. A fix that arrives afterwards must not
        // overwrite that result.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        gps(120.3, 31.5);
        idle();
        assertEquals("cancelled", cancelled.got);
        // With the GPS provider disabled, the request fails after a single idle, without waiting
        // for the timeout.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Located none = new Located();
        MapHost.requestLocation(a, none);
        idle();
        assertEquals("failed 无法获取当前位置", none.got);
    }

    @Test
    public void poiMapShowsTheLineWithStartAndEndFittedToTheView() {
        // The screen takes its stations from this shared key. The last assertion shows the screen
        // removes the entry after reading it, so a later screen cannot reuse it.
        UserApp.getInstance().putData("POI_INFO_DATA_LIST", stations());
        Intent i = new Intent(app, PoiMapActivity.class).putExtra("title", "1路").putExtra("showPoiLinkLine", "YES")
                .putExtra("showStartEndMark", "YES").putExtra("defaultPoiIcon", com.lorrazo.bus.R.drawable.poi_bus_station);
        PoiMapActivity a = Robolectric.buildActivity(PoiMapActivity.class, i).setup().get();
        // The line joins all three points because showPoiLinkLine is YES. The first and last
        // stations are labelled start and end because showStartEndMark is YES.
        assertEquals("center 120.310000,31.580000 zoom 14; line of 3 points; markers: A站(起点), B站, C站(终点)", state(a));
        assertEquals("1路", ((TextView) a.findViewById(R.id.map_title_text)).getText().toString());
        // Relies on the marker overlay being second in the overlay list. Only the end markers
        // carry their own drawables; the middle item has none.
        PoiOverlay markers = (PoiOverlay) a.mapController.overlays.get(1);
        assertEquals(R.drawable.a_menu_1_2_img_20, shadowOf(markers.getItem(0).getMarker()).getCreatedFromResId());
        assertEquals(R.drawable.a_menu_1_2_img_19, shadowOf(markers.getItem(2).getMarker()).getCreatedFromResId());
        assertNull(markers.getItem(1).getMarker());
        assertNull(UserApp.getInstance().getData("POI_INFO_DATA_LIST"));
    }

    @Test
    public void tappingAMarkerSelectsItAndClearingKeepsTheDevicePosition() {
        // A device fix is simulated first, so after idle the state line also holds the me entry.
        gps(120.30, 31.57);
        UserApp.getInstance().putData("POI_INFO_DATA_LIST", stations());
        PoiMapActivity a = Robolectric.buildActivity(PoiMapActivity.class, new Intent(app, PoiMapActivity.class)
                .putExtra("defaultPoiIcon", com.lorrazo.bus.R.drawable.poi_bus_station)).setup().get();
        idle();
        NmapMapView map = a.mapController.mapView;
        Point c = map.toPixels(new GeoPoint2(120.32, 31.59));
        // Taps five pixels above C's projected point and still selects C, shown by the asterisk.
        // The bubble for C becomes the map's second child.
        tap(map, c.x, c.y - 5, 50);
        assertEquals("center 120.310000,31.580000 zoom 14; me 120.300000,31.570000; markers: A站, B站, C站*", state(a));
        assertEquals("C站", ((TextView) map.getChildAt(1)).getText().toString());
        // Clearing drops the markers and the bubble view but keeps the device position, leaving
        // the state view as the only child.
        a.mapController.clearOverlays();
        assertEquals("center 120.310000,31.580000 zoom 14; me 120.300000,31.570000", state(a));
        assertEquals(1, map.getChildCount());
    }

    @Test
    public void commonMapCentresOnThePointFocusesAPlaceAndLocates() {
        UserApp.getInstance().putData("POI_INFO_DATA_LIST", stations());
        // The explicit point 120.5,31.3 is not where the map ends up: with a POI list present, the
        // centre is the list's middle. focusPoiId has the form type:id and selects B, whose type
        // BusStation and id 2 come from stations().
        Intent i = new Intent(app, CommonMapActivity.class).putExtra("mapX", "120.5").putExtra("mapY", "31.3")
                .putExtra("title", "换乘").putExtra("focusPoiId", "BusStation:2")
                .putExtra("defaultPoiIcon", com.lorrazo.bus.R.drawable.poi_bus_station);
        CommonMapActivity a = Robolectric.buildActivity(CommonMapActivity.class, i).setup().get();
        assertEquals("center 120.310000,31.580000 zoom 14; markers: A站, B站*, C站", state(a));
        assertEquals("B站", ((TextView) a.mapController.mapView.getChildAt(1)).getText().toString());
        assertEquals("换乘", a.mapController.titleText.getText().toString());
        // The title's list button opens the POI drawer.
        a.findViewById(R.id.map_title_list).performClick();
        assertTrue(((SlidingDrawer) a.findViewById(R.id.poiDrawer)).isOpened());
        // Locate recentres on the fix that arrives next, at zoom 16, with the me entry.
        a.findViewById(R.id.map_title_locate).performClick();
        gps(120.35, 31.55);
        idle();
        assertTrue(state(a), state(a).startsWith("center 120.350000,31.550000 zoom 16; me 120.350000,31.550000;"));
    }

    @Test
    public void commonMapWithAnInvalidPointSaysTheConversionFailed() {
        // A 0,0 point makes the coordinate conversion fail, which is reported in an alert rather
        // than a crash.
        Intent i = new Intent(app, CommonMapActivity.class).putExtra("mapX", "0").putExtra("mapY", "0");
        Robolectric.buildActivity(CommonMapActivity.class, i).setup();
        assertEquals("出现错误: 转换坐标失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void commonMapStartsWithoutExtrasAndTakesANewIntent() {
        // Starts with no extras, then delivers a new intent between pause and resume. The title
        // carried by that intent must reach the title view.
        ActivityController<CommonMapActivity> c = Robolectric.buildActivity(CommonMapActivity.class,
                new Intent(app, CommonMapActivity.class)).setup();
        c.pause().newIntent(new Intent(app, CommonMapActivity.class).putExtra("title", "换乘")).resume();
        assertEquals("换乘", c.get().mapController.titleText.getText().toString());
    }

    @Test
    public void arViewWithNoPlacesStaysEmptyAndPausingStopsTheCompass() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensor types are registered, yet exactly one listener is expected afterwards.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        UserApp.getInstance().putData("NEAR_POI_LIST", new ArrayList<Object>());
        ActivityController<ARMapActivity> c = Robolectric.buildActivity(ARMapActivity.class,
                new Intent(app, ARMapActivity.class).putExtra("curLocAddr", "我的位置")).setup();
        // The place list is filled off the main thread, so the test polls until it is set. An
        // empty list creates no PoiView.
        HttpStub.waitFor(() -> c.get().poiList != null);
        assertNull(c.get().poiView);
        assertEquals(1, shadowOf(sm).getListeners().size());
        // Pausing must unregister the sensor listener.
        c.pause();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void pickingAPointReturnsTheTappedPointAndTheParam() {
        // cityGeoInfo is lon,lat,zoom and sets the opening view.
        Intent i = new Intent(app, SelectMapPointActivity.class).putExtra("param", "startPoint")
                .putExtra("cityGeoInfo", "120.3,31.57,15");
        SelectMapPointActivity a = Robolectric.buildActivity(SelectMapPointActivity.class, i).setup().get();
        NmapMapView map = a.mapController.mapView;
        assertEquals("center 120.300000,31.570000 zoom 15", state(a));
        // At zoom 15 one pixel is 360/(256·2^15) ≈ 0.0000429° of longitude. A tap 50 px right of
        // centre gives x ≈ 120.3 + 0.00215 = 120.30215, and y stays 31.57 because the tap is on
        // the centre row.
        tap(map, map.getWidth() / 2 + 50, map.getHeight() / 2, 50);
        TextView bubble = (TextView) map.getChildAt(1);
        assertEquals("点击即可选择此点", bubble.getText().toString());
        // Clicking the bubble finishes with RESULT_OK and returns x, y and the param passed in, so
        // the caller can tell which point was being picked.
        bubble.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(120.3 + 50 * 360.0 / 256 / (1 << 15), r.getDoubleExtra("x", 0), 1e-6);
        assertEquals(31.57, r.getDoubleExtra("y", 0), 1e-6);
        assertEquals("startPoint", r.getStringExtra("param"));

        SelectMapPointActivity closed = Robolectric.buildActivity(SelectMapPointActivity.class, i).setup().get();
        // The title's list button closes the picker without a point, giving RESULT_CANCELED.
        closed.findViewById(R.id.map_title_list).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void savedPositionsReadDegreesOrMicrodegreesAndRejectNoPosition() {
        // Degrees are stored as microdegrees, so 120.3 becomes 120300000. With only two fields,
        // zoom defaults to 12 and userId stays null; a trailing comma gives an empty userId. A 0,0
        // position, a non-number and an empty string are all rejected.
        SavedPosition p = new SavedPosition();
        assertTrue(p.parse("120.3,31.57"));
        assertEquals("120300000,31570000,12,null", p.toString());
        assertTrue(p.parse("120300000,31570000,15,"));
        assertEquals(15, p.zoom);
        assertEquals("", p.userId);
        assertFalse(new SavedPosition().parse("0,0,12"));
        assertFalse(new SavedPosition().parse("x,31"));
        assertFalse(new SavedPosition().parse(""));
    }
}
