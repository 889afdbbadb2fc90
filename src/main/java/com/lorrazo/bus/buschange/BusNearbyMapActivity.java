/*
 * Lets the user pick a point on a map and finds bus stops near it, for use as a start or
 * destination. The "sORe" extra chooses the mode and the title. showPointMarker puts a single
 * bubble at the picked point. searchNearby shows a non-cancellable progress dialog, then either
 * starts NearbySearchTask at once or first resolves the point's city through CoordResolver. The
 * task builds a signed service URL, loads JSON and hands back a stop array or a Throwable.
 * onSearchResult passes these to a coordinate listener, and showStations draws one bubble per
 * stop. Other package classes reach the activity's state through its static helpers, including the
 * cancel flag, the dialog reference and the city switch.
 */
package com.lorrazo.bus.buschange;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.helpers.NotifyDataLoader;
import com.lorrazo.maps.nmap.BubbleView;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.objmap.MapHost;
import com.lorrazo.maps.objmap.ObjMapHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusNearbyMapActivity extends NmapMapActivity {

    /**
     * 0 when no valid mode was passed, 1 when choosing a start point, 2 when choosing a
     * destination.
     */
    int pickMode = 0;
    ProgressDialog progressDialog = null;
    /**
     * Reset to false at the start of every search and set by cancelSearch; the task checks it only
     * after its request returns, so a cancelled search still finishes loading but reports a cancel
     * exception.
     */
    boolean searchCancelled = false;
    /**
     * Holds the full signed URL of the most recent search.
     */
    String lastRequestUrl = null;

    /**
     * Drops the dialog reference; onPostExecute then skips dismissing it, because it checks for
     * null first.
     */
    static void clearProgressDialog(BusNearbyMapActivity activity) {
        activity.progressDialog = null;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bus_nearby_map);
        mapHelper = new ObjMapHelper();
        mapHelper.setActivity(this);

        MapLongClickListener longClickListener = new MapLongClickListener(this);
        mapHelper.mapView.setOnLongClickListener(longClickListener);
        MapTouchListener touchListener = new MapTouchListener(this);
        mapHelper.mapView.setOnTouchListener(touchListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // Values other than 1 and 2, including a missing extra converted to 0, leave pickMode
            // at 0 and the title unchanged.
            int pm = ValueConverter.IntConverter.toInt(bundle.get("sORe")); 
            if (pm>0){
                if (pm==1){
                    pickMode = 1;
                    mapHelper.titleView.setText("选择出发点");
                }
                if (pm==2){
                    pickMode = 2;
                    mapHelper.titleView.setText("选择目的地点");
                }
            }
        }

        mapHelper.closeView.setOnClickListener(new CloseClickListener(this));
        mapHelper.closeView.setVisibility(View.VISIBLE);
        ImageButton btnLocate = (ImageButton)this.findViewById(ResIds.locate_button);
        btnLocate.setVisibility(View.VISIBLE);
        btnLocate.setBackgroundResource(DrawableIds.locate_button_bg);
        btnLocate.setOnClickListener(new LocateClickListener(this));

        SlidingDrawer drawer = (SlidingDrawer)this.findViewById(ResIds.sliding_drawer);
        drawer.setVisibility(View.GONE);
	}

    @Override
    protected void onResume() {
        super.onResume();

        mapHelper.refresh();
        MapHost.bind(this, new NearbyLocationListener(this));
    }

    @Override
    protected void onDestroy() {
        onDetachedFromWindow();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        UserApp.getInstance().unregisterActivity(this);
        // The marker is removed and forgotten on pause, so the next showPointMarker after resuming
        // builds a fresh bubble.
        if (searchMarker!=null){
            mapHelper.mapView.removeOverlayView(searchMarker.getView());
            searchMarker=null;
        }
        mapHelper.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapHelper.stop();
        super.onStop();
    }

    /**
     * lastPoint and searchStartTime are both written by showPointMarker each time the user picks a
     * point.
     */
    protected GeoPoint2 lastPoint = null;
    long searchStartTime;
    BubbleView searchMarker;
    ObjMapHelper mapHelper;
    NotifyDataLoader cityHelper;
    public final void searchNearby(String sx,String sy,boolean coordConverted){
        double x = ValueConverter.toDouble(sx);
        double y = ValueConverter.toDouble(sy);
        // Clearing the overlays first removes the pick marker's view and earlier station bubbles,
        // so an empty result leaves a blank map.
        mapHelper.mapView.clearOverlayViews();
        progressDialog = UserApp.createProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在搜索...");
        MapKeyListener keyListener = new MapKeyListener(this);
        progressDialog.setOnKeyListener(keyListener);
        MapDismissListener dismissListener = new MapDismissListener(this);
        progressDialog.setOnDismissListener(dismissListener);
        UserApp.showDialog(progressDialog);
        // Cleared after the dialog is shown so that a cancel from an earlier search does not abort
        // this one.
        searchCancelled = false;
        // When coordConverted is false the raw coordinates go straight to the task; otherwise the
        // point's city is resolved first and the search continues through
        // CoordinateConvertListener.
        if (!coordConverted){
            NearbySearchTask searchTask = new NearbySearchTask();
            // The doubles travel as strings, for example 116.4 becomes "116.4", and are appended
            // to the URL unchanged.
            searchTask.execute(new String[]{Double.toString(x),Double.toString(y)});
        }else{
            CoordinateConvertListener convertListener = new CoordinateConvertListener(this);
            CoordResolver coordResolver = new CoordResolver(this,convertListener);
            coordResolver.locateCity(new GeoPoint2(x, y));
        }
    }

    static void cancelSearch(BusNearbyMapActivity activity) {
        activity.searchCancelled = true;
    }

    public final void onSearchResult(Object retVal){
        // A cancel marker, a Throwable and a stop array are told apart in that order; each of the
        // first two ends handling with a message.
        if (UserApp.isCancelled(retVal)){
            //查询被中止
            UserApp.showMessage(this, "操作被中止");
            return;
        }
        if (retVal instanceof Throwable){
            Exception e = (Exception)retVal;
            UserApp.showMessage(this, "执行出错-"+e.getMessage());
            return;
        }
        JSONArray stations = (JSONArray)retVal;
        // A null result, which the task returns when "PoiInfos" is absent, or an empty array ends
        // handling with no message.
        if (stations==null||stations.length()==0){
            //暂无结果
            return;
        }
        // Fields 6 and 7 of the first stop are its x and y; if they cannot be read, the point
        // stays at 0,0 and is still passed on.
        double x=0,y=0;
        try {
            JSONArray first = stations.getJSONArray(0);
            x=Double.parseDouble(first.getString(6));
            y=Double.parseDouble(first.getString(7));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GeoPoint2 endPoint = new GeoPoint2(x,y);
        // Only the first stop's point is resolved; the listener keeps the whole array so every
        // stop can be drawn once the resolution returns.
        CoordinateConvertRouteListener convertListener = new CoordinateConvertRouteListener(this, endPoint, stations);
        CoordResolver coordResolver = new CoordResolver(this,convertListener);
        coordResolver.locate(endPoint);
    }

    // 在地图上标出各站点，坐标加上给定偏移
    static void showStations(BusNearbyMapActivity activity, JSONArray stations, double dx, double dy) {
        try {
            for (int i = 0; i < stations.length(); i++) {
                JSONArray station = stations.getJSONArray(i);
                String name = station.getString(0);
                double x = Double.parseDouble(station.getString(6)) + dx;
                double y = Double.parseDouble(station.getString(7)) + dy;
                GeoPoint2 point = new GeoPoint2(x, y);
                BubbleView bubbleView = new BubbleView(activity);
                bubbleView.setTitle(name);
                bubbleView.setClickListener(new ResultClickListener(activity, name, point));
                bubbleView.setRightButton(DrawableIds.bubble_arrow, null);
                activity.mapHelper.mapView.addOverlayView(bubbleView.getView(), point);
            }
        } catch (JSONException | NumberFormatException e) {
            UserApp.showMessage(activity, "数据出错");
        }
    }

    /**
     * Only one pick bubble exists at a time; picking again moves it by removing its view and
     * adding it back at the new point.
     */
    public final void showPointMarker(GeoPoint2 point)
    {
        lastPoint = point;
        searchStartTime = System.currentTimeMillis();
        if (searchMarker==null){
            BubbleView bubbleView = new BubbleView(this);
            bubbleView.setTitle("点击搜索附近站点");
            MapCenterClickListener clickListener = new MapCenterClickListener(this);
            bubbleView.setClickListener(clickListener);
            bubbleView.setRightButton(DrawableIds.bubble_arrow, null);
            mapHelper.mapView.addOverlayView(bubbleView.getView(), point);
            searchMarker = bubbleView;
        }
        else{
            mapHelper.mapView.removeOverlayView(searchMarker.getView());
            mapHelper.mapView.addOverlayView(searchMarker.getView(), point);
        }
    }

    // 先确保城市列表已加载，再切换城市
    static void loadCitiesAndSwitch(BusNearbyMapActivity activity, String city, double x, double y) {
        if (activity.cityHelper == null) {
            activity.cityHelper = new NotifyDataLoader();
            activity.cityHelper.configure(activity);
        }
        if (activity.cityHelper.tryLoadFromCache()) {
            activity.switchCity(city, x, y);
        } else {
            DataLoadListener loadedListener = new DataLoadListener(activity, city, x, y);
            activity.cityHelper.setCtDataEvt(loadedListener);
            activity.cityHelper.loadData();
        }
    }

    /**
     * Gives other package classes a way to reach the private switchCity.
     */
    static void applyCitySwitch(BusNearbyMapActivity activity, String city, double x, double y) {
        activity.switchCity(city, x, y);
    }

    /**
     * A city matches a list entry by its "CITY_CODE", its "NAME" or its "NAME" plus "市", so "南京市"
     * matches an entry named "南京". When nothing matches, a toast is shown and no search runs; on a
     * match, that entry becomes the current city and the search restarts without coordinate
     * resolution.
     */
    private void switchCity(String city,double x,double y){
        List<Map<String, String>> mapList = cityHelper.getCurrentDataListSS();
        Map<String, String> cityInfo = null;
        for (Map<String, String> map : mapList) {
            if (city.equals(map.get("CITY_CODE")) || city.equals(map.get("NAME")) 
                    || city.equals(map.get("NAME")+"市")) {
                cityInfo = map;
                break;
            }
        }
        if (cityInfo==null){
            UserApp.showToast(city+"未开通，无法切换");
            return;
        }
        if (city.endsWith("市"))
            city = city.substring(0, city.length()-1);
        UserApp.getInstance().setCurrentCity(cityInfo);
        searchNearby(x+"", y+"", false);
    }

    /**
     * An inner class, so it reads searchCancelled and sets lastRequestUrl on the activity that
     * started it.
     */
    final class NearbySearchTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected final Object doInBackground(String... params) {
            return queryStations(params);
        }

        private Object queryStations(String... sa) {
            Object retval=null;
            try{
                // UTF-8 is a charset every Java runtime must support, so the catch below does not
                // skip the remaining parameters in practice.
                String sUrl = UserApp.getServiceUrl() + "&type=8";
                try {
                    String city = UserApp.getInstance().getCityName();
                    sUrl+="&city="+URLEncoder.encode(city, "UTF-8");
                    sUrl+="&x="+sa[0];
                    sUrl+="&y="+sa[1];
                    // Search radius 5000 with a fixed keyword and type, first page only. The city
                    // and the keyword are URL-encoded; the coordinates are appended as they are.
                    sUrl+="&r=5000"; //站点范围
                    sUrl+="&key="+URLEncoder.encode("公交车站", "UTF-8");
                    sUrl+="&tp=BUS";
                    sUrl+="&pg=1";
                } catch (UnsupportedEncodingException e1) {
                    //ignore exception
                }
                // The signature is computed over the complete query string, so any parameter
                // appended after this line would not be covered by it.
                String verifyCode = UrlUtil.sign(sUrl);
                String requestUrl = sUrl + "&verifyCode="+verifyCode;
                UserApp.log(requestUrl);
                lastRequestUrl=requestUrl;
                // The 86400000 passed to loadJson equals 24 hours in milliseconds.
                JSONObject json = UserApp.getInstance().loadJson(requestUrl,86400000L);
                if (searchCancelled)
                    throw new CtRuntimeCancelException("操作中止");
                if (json==null)
                    throw new CtRuntimeException("未查询到任何信息");
                if (!json.has("PoiInfos"))
                    return null;
                JSONArray stops = json.getJSONArray("PoiInfos");
                retval = stops;
            }
            catch (Throwable e)
            {
                retval=e;
            }
            return retval;
        }


        @Override
        protected final void onPostExecute(Object retVal) {
            // The dialog is dismissed only if the reference is still set and the dialog is
            // showing; the result is handled either way.
            if (progressDialog!=null && progressDialog.isShowing()){
                UserApp.dismissDialog(progressDialog);
            }
            onSearchResult(retVal);
        }

    }

}
