/*
 * Map screen that centres on coordinates passed in the intent and draws a POI list handed over
 * through UserApp shared data. onCreate builds an ObjMapHelper, attaches it and resets it, then
 * runs initViews, which uses the helper's toolPanel and titleBar. onResume converts the incoming
 * point if needed, sets the title, refreshes the helper and calls loadPoiData. onPause and onStop
 * pass through to the helper's pause and stop. onNewIntent replaces the intent so the next
 * onResume reads the new extras.
 */
package com.lorrazo.maps.objmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapActivity;

import java.util.List;

public class CommonMapActivity extends NmapMapActivity {
    protected ObjMapHelper mapController;
    protected ImageButton locateButton,listButton,clearButton;
    protected List<PoiInfo> poiList;
    private SlidingDrawer poiDrawer;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_common);

        mapController = new ObjMapHelper();
        // attach must run before initViews, which reads mapController.toolPanel and titleBar.
        mapController.attach(this);
        mapController.reset();
        initViews();

        intent = getIntent();
    }

    protected void initViews() {
        locateButton = (ImageButton) findViewById(R.id.map_title_locate);
        locateButton.setVisibility(View.VISIBLE);
        locateButton.setOnClickListener(new LocateButtonListener(this));
        listButton = (ImageButton) findViewById(R.id.map_title_list);
        listButton.setVisibility(View.VISIBLE);
        listButton.setOnClickListener(new ListButtonListener(this));
        clearButton = (ImageButton) findViewById(R.id.map_title_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearButtonListener());
        poiDrawer = (SlidingDrawer) findViewById(R.id.poiDrawer);
        poiDrawer.setVisibility(View.GONE);

        mapController.toolPanel.setVisibility(View.GONE);
        mapController.titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String xStr = extras.getString("mapX");
            String yStr = extras.getString("mapY");
            if (xStr != null && yStr != null) {
                // Defaults to 1 when the extras carry no "coordType".
                int coordType = 1;
                if (extras.containsKey("coordType")) {
                    coordType = ValueConverter.IntParser.parse(extras.get("coordType"));
                }
                // Double.parseDouble throws NumberFormatException if either string is not numeric.
                GeoPoint2 point = new GeoPoint2(Double.parseDouble(xStr), Double.parseDouble(yStr));
                // 0 means the point is already in map coordinates and is saved directly; 1 goes
                // through convertFromType1, and any other value through convertFromOther, with the
                // result delivered to CenterPointListener.
                if (coordType != 0) {
                    CenterPointListener listener = new CenterPointListener(this);
                    CoordResolver resolver = new CoordResolver(this, listener);
                    if (coordType == 1) {
                        resolver.convertFromType1(point);
                    } else {
                        resolver.convertFromOther(point);
                    }
                } else {
                    // Zoom is one below the maximum; for example, a maximum of 18 saves zoom 17.
                    // The position is saved before mapController.refresh() runs below.
                    ObjMapHelper.savePosition(point, mapController.mapView.getMaxZoom() - 1);
                }
            }
        }

        if (extras != null) {
            String title = extras.getString("title");
            if (title != null) {
                mapController.titleText.setText(title);
            }
        }
        mapController.refresh();
        loadPoiData();
    }

    @Override
    protected void onPause() {
        mapController.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapController.stop();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in onResume and loadPoiData return the new extras.
        setIntent(intent);
        this.intent = intent;
    }

    public void loadPoiData() {
        // The list is taken once and removed from shared data; when none is pending, poiList keeps
        // its earlier value.
        if (UserApp.getInstance().getData("POI_INFO_DATA_LIST") != null) {
            poiList = (List<PoiInfo>) UserApp.getInstance().getData("POI_INFO_DATA_LIST");
            UserApp.getInstance().removeData("POI_INFO_DATA_LIST");
        }
        // An intent without extras reads as an empty bundle.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String poiId = extras.getString("focusPoiId");
        int poiIcon = ValueConverter.IntParser.parse(extras.get("defaultPoiIcon"));
        String showLabel = extras.getString("showPoiLinkLine");
        String showStartEndMark = extras.getString("showStartEndMark");
        int coordType = 1;
        if (extras.containsKey("coordType")) {
            coordType = ValueConverter.IntParser.parse(extras.get("coordType"));
        }

        // Only the exact string "YES" turns a flag on; a missing value or "yes" gives false.
        mapController.showPois(poiList, poiIcon, "YES".equals(showLabel), "YES".equals(showStartEndMark), coordType);
        // When a POI is focused, the list drawer is hidden.
        if (poiId != null && poiId.length() > 0) {
            mapController.focusPoi(poiId);
            poiDrawer.setVisibility(View.GONE);
        }
    }
}
