/*
 * Lets the user pick a point on the map and returns it to the calling activity. Long-press and
 * touch listeners given this activity lead to onPointSelected, which records the point and time
 * and shows a single bubble there, moving it on later picks. convertAndReturn converts the point
 * to the requested coordinate type through CoordResolver and SelectedPointConvertListener unless
 * that type is 0. returnResult puts x, y and the caller's param into a RESULT_OK intent and
 * finishes. City geo info and city code from the extras are stored in UserApp shared data, and
 * onStop blanks the geo entry.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.BubbleView;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapActivity;

public class SelectMapPointActivity extends NmapMapActivity {
    private String paramValue;
    ObjMapHelper mapController;
    BubbleView mapPopup;
    GeoPoint2 selectedPoint;
    long lastTapTime;
    /**
     * Overridden by the "reqCoordType" extra. 0 returns the point unconverted, 1 uses
     * convertToType1, and any other value uses convertToOther.
     */
    private int coordType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_for_result);

        mapController = new ObjMapHelper();
        mapController.attach(this);
        mapController.prepare();
        mapController.savePositionOnPause=false;

        MapLongClickListener listener=new MapLongClickListener( this);
        mapController.mapView.setOnLongClickListener(listener);
        mapController.mapView.setOnTouchListener(new MapTouchListener(this));

        mapController.titleBar.setVisibility(View.VISIBLE);
        mapController.titleText.setText("在地图上选取");
        if (mapController.optionView!=null){
            mapController.optionView.setVisibility(View.GONE);
        }

        ImageButton listBtn = (ImageButton) findViewById(R.id.map_title_list);
        listBtn.setVisibility(View.VISIBLE);
        listBtn.setBackgroundResource(R.drawable.close_icon);
        listBtn.setOnClickListener(new CloseClickListener( this));

        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            if (extras.containsKey("reqCoordType")) {
                coordType = ValueConverter.IntParser.parse(extras.get("reqCoordType"));
            }
            String title=extras.getString("title");
            if (title!=null && title.length()>0){
                mapController.titleText.setText(title);
            }
            paramValue=extras.getString("param");
            // A missing "param" becomes "" so the result always carries a string; without any
            // extras, paramValue stays null.
            if (paramValue==null)paramValue="";
            UserApp.getInstance().setData("SEL_CITY_GEO", extras.getString("cityGeoInfo"));
            UserApp.getInstance().setData("SEL_CITY_CODE", extras.getString("cityCode"));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mapController.refresh();

        Handler mHandler = new Handler();
        // The Handler is bound to the main thread's looper, and DelayedResumeTask runs 200 ms
        // after resume.
        mHandler.postDelayed(new DelayedResumeTask( this), 200);
    }

    @Override
    protected void onDestroy()
    {
        onDetachedFromWindow();

        super.onDestroy();
    }

    @Override
    protected void onPause(){
        // The bubble is removed and its reference cleared on pause, so the next pick builds a new
        // one.
        if(mapPopup!=null)
        {
            mapController.mapView.removeOverlayView(mapPopup.getView());
            mapPopup=null;
        }
        mapController.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only the geo entry is blanked; "SEL_CITY_CODE" keeps its value.
        UserApp.getInstance().setData("SEL_CITY_GEO", "");
        mapController.stop();
        super.onStop();
    }

    void clearSelectedPoint() {
        selectedPoint = null;
    }

    public final void onPointSelected(GeoPoint2 point)
    {
        selectedPoint = point;
        lastTapTime = System.currentTimeMillis();

        // The first pick clears all overlay views before adding the bubble; later picks remove and
        // re-add the same bubble view at the new point.
        if (mapPopup == null) {
            mapController.mapView.clearOverlayViews();

            BubbleView bubble = new BubbleView(this);
            bubble.setTitle("点击即可选择此点");
            bubble.setClickListener(new PopupClickListener(this));
            bubble.setRightButton(R.drawable.small_arrow, null);
            mapController.mapView.addOverlayView(bubble.getView(), point);
            mapPopup = bubble;

        } else {
            mapController.mapView.removeOverlayView(mapPopup.getView());
            mapController.mapView.addOverlayView(mapPopup.getView(), point);
        }
    }

    protected final void convertAndReturn(GeoPoint2 point) {
        if (coordType == 0) {
            returnResult(point);
        } else {
            SelectedPointConvertListener listener = new SelectedPointConvertListener(this);
            CoordResolver resolver = new CoordResolver(this, listener);
            if (coordType == 1) {
                resolver.convertToType1(point);
            } else {
                resolver.convertToOther(point);
            }
        }
    }

    protected final void returnResult(GeoPoint2 point) {
        Intent intent = new Intent();
        // Dividing by the double 1E6 gives degrees; for example, an XE6 value of 116397000 is
        // written as 116.397.
        intent.putExtra("x", point.getXE6() / 1E6);
        intent.putExtra("y", point.getYE6() / 1E6);
        intent.putExtra("param", paramValue);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
