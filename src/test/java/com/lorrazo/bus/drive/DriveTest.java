/*
 * Robolectric tests for driving routes. The drive button on the bus route and bus plan screens
 * opens the drive query or drive result screen, and the result screen's map view reports its state
 * in a text child that these tests poll. Coordinates travel between screens as strings in intent
 * extras: four decimals in the extras, six on the map. A test server is started before each test.
 */
package com.lorrazo.bus.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorrazo.bus.buschange.BusChangeResultActivity;
import com.lorrazo.bus.buschange.BusRouteQueryActivity;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Activity starts can come after asynchronous server work, so this waits until one is queued
     * on the given activity and then takes it.
     */
    static Intent started(android.app.Activity from) throws Exception {
        HttpStub.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The expected map text ends with "route <from> > <to> (3 points)", each end given as
     * "lon,lat"; after the wait, the assertion reports the text if it never matched.
     */
    static void route(NmapMapView map, String from, String to) throws Exception {
        String shown = "route " + from + " > " + to + " (3 points)";
        HttpStub.waitFor(() -> state(map).endsWith(shown));
        assertTrue(state(map).endsWith(shown));
    }

    /**
     * Returns the first TextView child whose text starts with "center", or an empty string when
     * there is none, so route() fails on its assertion rather than on a null.
     */
    static String state(NmapMapView map) {
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof TextView && ((TextView) map.getChildAt(i)).getText().toString().startsWith("center"))
                return ((TextView) map.getChildAt(i)).getText().toString();
        return "";
    }

    @Test
    public void driveQueryOpensTheDrivingRouteOfTheChosenPlaces() throws Exception {
        BusRouteQueryActivity b = Robolectric.buildActivity(BusRouteQueryActivity.class).setup().get();
        b.findViewById(ResIds.drive_button).performClick();
        Intent i = started(b);
        assertEquals(DriveQueryActivity.class.getName(), i.getComponent().getClassName());
        DriveQueryActivity q = Robolectric.buildActivity(DriveQueryActivity.class, i).setup().get();
        // The server turns the two place names into coordinates; the result screen gets 火车站's
        // longitude 120.3050 and 江南大学's latitude 31.4900 as four-decimal strings.
        q.startEdit.setText("火车站");
        q.endEdit.setText("江南大学");
        q.searchButton.performClick();
        i = started(q);
        assertEquals(DriveResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("120.3050", i.getStringExtra("QueryStartLon"));
        assertEquals("31.4900", i.getStringExtra("QueryEndLat"));
    }

    @Test
    public void driveButtonShowsTheRouteWhichReversesAndLeadsBackToBusPlans() throws Exception {
        Intent plans = new Intent(RuntimeEnvironment.getApplication(), BusChangeResultActivity.class).putExtra("QueryStart", "火车站")
                .putExtra("QueryStart_X", "120.3050").putExtra("QueryStart_Y", "31.5900").putExtra("QueryEnd", "江南大学")
                .putExtra("QueryEnd_X", "120.2700").putExtra("QueryEnd_Y", "31.4900");
        BusChangeResultActivity r = Robolectric.buildActivity(BusChangeResultActivity.class, plans).setup().get();
        r.findViewById(ResIds.drive_button).performClick();
        Intent i = started(r);
        DriveResultActivity d = Robolectric.buildActivity(DriveResultActivity.class, i).setup().get();
        NmapMapView map = d.findViewById(com.lorrazo.maps.R.id.mapView);
        TextView title = d.findViewById(ResIds.title_text);
        assertEquals("火车站→江南大学", title.getText().toString());
        // The map shows the extras' coordinates to six decimals, so "120.3050" appears as
        // "120.305000".
        route(map, "120.305000,31.590000", "120.270000,31.490000");

        // The switch swaps start and end, in both the title and the routed points.
        d.findViewById(ResIds.switch_layout).performClick();
        assertEquals("江南大学→火车站", title.getText().toString());
        route(map, "120.270000,31.490000", "120.305000,31.590000");

        // The bus button returns to the plan screen as a BUSROUTE query for the city "无锡", with
        // the end X as "120.2700".
        d.findViewById(ResIds.bus_btn).performClick();
        i = started(d);
        assertEquals(BusChangeResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("BUSROUTE", i.getStringExtra("QueryType"));
        assertEquals("120.2700", i.getStringExtra("QueryEnd_X"));
        assertEquals("无锡", i.getStringExtra("QueryCityName"));
    }

    @Test
    public void anEmptyRouteListEndsTheSearchWithTheFailureNotice() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DriveResultActivity.class).putExtra("QueryStartLon", "120.3050")
                .putExtra("QueryStartLat", "31.5900").putExtra("QueryEndLon", "120.2700").putExtra("QueryEndLat", "31.4900");
        DriveResultActivity d = Robolectric.buildActivity(DriveResultActivity.class, i).setup().get();
        // The switch is pressed before an empty route list reaches the callback; the main looper
        // is then idled so posted work, including the toast, runs before the toast text is read.
        d.findViewById(ResIds.switch_layout).performClick();
        new RouteSearchCallbackImpl(d).onSearchResult(new java.util.ArrayList<>());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("搜索失败，地图服务未返回结果", ShadowToast.getTextOfLatestToast());
    }
}
