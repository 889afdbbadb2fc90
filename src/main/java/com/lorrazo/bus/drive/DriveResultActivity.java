/*
 * Shows a driving route between two points on a map. The start and end come as Lat/Lon strings in
 * the launch extras. The first onResume converts them to E6 integers and starts a search, and the
 * direction switch reruns the search with the ends swapped. RouteSearchCallbackImpl posts 2002
 * (routes found) or 2004 (failure) to resultHandler, and RouteResultHandler then draws the first
 * route and zooms the map. Bus and metro buttons reopen the same trip in BusChangeResultActivity.
 */
package com.lorrazo.bus.drive;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.bus.buschange.BusChangeResultActivity;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.maps.nmap.DrivingRouteOverlay;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.RouteSearch;
import com.lorrazo.maps.objmap.ObjMapHelper;

import java.util.List;

public class DriveResultActivity extends NmapMapActivity{
    /**
     * Launch extras. They must be present and hold the QueryStart/QueryEnd names and Lat/Lon
     * strings that drawRoute and openRouteResult read.
     */
    Bundle queryParams;
    private SlidingDrawer drawer;
    private TextView titleView;
    private RelativeLayout closeLayout;
    private RelativeLayout switchLayout;
    private String defaultQueryType = "[DrivingDefault]";
    ObjMapHelper mapViewController;
    /**
     * Rebuilt by each drawRoute in query order, whichever way the search runs. RouteResultHandler
     * zooms to the box they span.
     */
    GeoPoint2 startPoint = null;
    GeoPoint2 endPoint = null;
    /**
     * Set by RouteSearchCallbackImpl and possibly null or empty. RouteResultHandler reads element
     * 0 only after a 2002.
     */
    List<RouteSearch> routes;
    /**
     * Shown for each search and cancelable. Once it is no longer showing, the callback posts no
     * result.
     */
    ProgressDialog progressDialog;
    /**
     * Makes onResume search only the first time, so returning to the screen keeps the drawn route.
     */
    private boolean routeLoaded = false;
    /**
     * When true, the search runs from end to start and the title is reversed to match.
     */
    boolean reversed = false;
    /**
     * Overlay currently on the map. RouteResultHandler removes it before adding the next one, so
     * routes do not stack.
     */
    DrivingRouteOverlay mapOverlay;
    /**
     * Built with the activity on the main thread, so route results are handled there.
     */
    Handler resultHandler = new RouteResultHandler(this);

    @Override protected
    void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(LayoutIds.drive_result);

        mapViewController = new ObjMapHelper();
        // The map helper must be attached before onResume, which sets its city label and resumes
        // it.
        mapViewController.attach(this);

        queryParams = super.getIntent().getExtras();
        titleView = (TextView) findViewById(ResIds.title_text);

        closeLayout = (RelativeLayout) findViewById(ResIds.back_layout);
        if (closeLayout != null){
            closeLayout.setOnClickListener(new CloseClickListener(this));
        }

        switchLayout = (RelativeLayout) findViewById(ResIds.switch_layout);
        switchLayout.setOnClickListener(new DirectionClickListener(this));

        drawer = (SlidingDrawer) findViewById(ResIds.sliding_drawer);
        // The drawer stays hidden on this screen.
        drawer.setVisibility(View.GONE);

        ImageButton bus_btn =	(ImageButton)this.findViewById(ResIds.bus_btn);
        ImageButton metro_btn =	(ImageButton)this.findViewById(ResIds.metro_btn);
        ImageButton drive_btn =	(ImageButton)this.findViewById(ResIds.drive_btn);

        if (bus_btn != null){
            bus_btn.setSelected(false);
            bus_btn.setEnabled(true);
            bus_btn.setOnClickListener(new BusRouteTypeListener(this));
        }

        if (metro_btn != null){
            metro_btn.setSelected(false);
            metro_btn.setEnabled(true);
            metro_btn.setOnClickListener(new MetroRouteTypeListener(this));
        }

        if (drive_btn != null){
            drive_btn.setSelected(true);
            // Drive is this screen, so its button is selected and disabled.
            drive_btn.setEnabled(false);
        }

        if (queryParams != null){
            String canSwitchBus = queryParams.getString("can_switch_bus");
            // Only the exact string "0" hides the switch-bus area; any other value keeps it
            // visible.
            if ("0".equals(canSwitchBus)){
                View switchBusLayout = this.findViewById(ResIds.switch_bus_layout);
                if(switchBusLayout != null){
                    switchBusLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override protected
    void onResume()
    {
        super.onResume();
        UserApp.getInstance().activityResumed(this);

        mapViewController.cityLabel.setText(UserApp.getInstance().getCityName());
        mapViewController.resume();
        if (!routeLoaded)
        {
            routeLoaded = true;
            drawRoute();
        }
    }

    @Override protected
    void onDestroy()
    {
        // A search still running when the screen goes leaves neither its dialog nor its messages.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        resultHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override protected
    void onPause()
    {
        UserApp.getInstance().activityPaused(this);
        mapViewController.pause();
        // Map work is paused before super.onPause runs, the reverse of onResume's order.
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapViewController.stop();
        super.onStop();
    }

    /**
     * Reopens the result screen for bus or metro with the same endpoints. The city name goes under
     * "QueryCityName", and the Lon/Lat extras are renamed to the _X/_Y keys.
     */
    static void openRouteResult(DriveResultActivity activity, String queryType)
    {
        Bundle bundle = new Bundle();
        bundle.putString("QueryCityName", UserApp.getInstance().getCityName());
        bundle.putString("QueryStart", activity.queryParams.getString("QueryStart"));
        bundle.putString("QueryEnd", activity.queryParams.getString("QueryEnd"));
        bundle.putString("QueryStart_X", activity.queryParams.getString("QueryStartLon"));
        bundle.putString("QueryStart_Y", activity.queryParams.getString("QueryStartLat"));
        bundle.putString("QueryEnd_X", activity.queryParams.getString("QueryEndLon"));
        bundle.putString("QueryEnd_Y", activity.queryParams.getString("QueryEndLat"));
        bundle.putString("QueryType", queryType);
        UserApp.openActivity(activity, BusChangeResultActivity.class, true, bundle);
    }

    protected final void reverseRoute()
    {
        // Each call flips the direction, so two taps return to the original order.
        reversed = !reversed;
        drawRoute();
    }

    private void drawRoute()
    {
        int startLat = parseCoordinate(queryParams.getString("QueryStartLat"));
        int startLon = parseCoordinate(queryParams.getString("QueryStartLon"));
        int endLat = parseCoordinate(queryParams.getString("QueryEndLat"));
        int endLon = parseCoordinate(queryParams.getString("QueryEndLon"));
        startPoint = new GeoPoint2(startLon, startLat);
        endPoint = new GeoPoint2(endLon, endLat);
        if (reversed){
            titleView.setText(queryParams.getString("QueryEnd") + "→" + queryParams.getString("QueryStart"));
            searchRoute(endPoint, startPoint);
        }else{
            titleView.setText(queryParams.getString("QueryStart") + "→" + queryParams.getString("QueryEnd"));
            searchRoute(startPoint, endPoint);
        }
    }

    /**
     * After ValueConverter.normalizeNumber, degrees are scaled by 10^6 and truncated toward zero.
     * For example, 22.5 gives 22500000, and -1.9E-6 gives -1 rather than -2.
     */
    private static int parseCoordinate(String coord){
        double coordinate = Double.valueOf(ValueConverter.normalizeNumber(coord));
        return (int) (coordinate * 1E6);
    }

    private void searchRoute(GeoPoint2 start, GeoPoint2 target){
        // Indeterminate and cancelable. Whether it is still showing decides whether the callback
        // reports back.
        progressDialog = ProgressDialog.show(this, null, "正在获取线路", true, true);
        RouteSearch.searchDrivingRoute(start, target, new RouteSearchCallbackImpl(this));
    }
}
