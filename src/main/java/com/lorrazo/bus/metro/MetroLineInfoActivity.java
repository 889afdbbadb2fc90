/*
 * Shows one metro line's details through the CvActivity data loader and adds map, favorite and
 * share actions. doInit copies the intent extras into a string map, appends fixed addparam entries
 * to extraParams, sets the view ids and a one-week cache, and then initializes the loader. After
 * the view refreshes, afterCtViewRefresh reads the line and direction from the loader parameters
 * and wires the favorite helper to a ShareInfoProvider. It also wires the map button to
 * PoiMapClickListener. showPoiMap turns the station list into PoiInfo objects and passes them to
 * PoiMapActivity as a UserApp shared object.
 */
package com.lorrazo.bus.metro;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.R;
import com.lorrazo.bus.common.helpers.ToolbarHelper;
import com.lorrazo.maps.objmap.PoiMapActivity;
import com.lorrazo.maps.objmap.PoiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetroLineInfoActivity extends CvActivity {


    private int cvId = 710172;
    private int itemId = 1;
    /**
     * These fields are public so ShareInfoProvider can read them; afterCtViewRefresh assigns them.
     */
    public String lineName = "";
    public String cityName = "";
    public String direction="0";
    public ToolbarHelper favoriteHelper = new ToolbarHelper();
    
	@Override
	public void doInit() {
        Bundle extras = getIntent().getExtras();
        Map<String, String> m = new HashMap<String, String>();
        if (extras != null) {
            for (String k:extras.keySet()){
                // Each extra becomes a string through ValueConverter, so non-string extras are
                // carried as text.
                m.put(k, ValueConverter.asString(extras.get(k)));
            }
        }
        super.setCtDataLoader(new CvDataLoader());
        String s = "&addparam=WMCV_ENNAME:metro_line&addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}";
        Object o =  m.get("extraParams");
        // Caller-supplied extraParams are appended after the fixed entries rather than replacing
        // them; the ${GPARAM[...]} placeholders are left exactly as written.
        s += (o!=null?(String)o:"");
        m.put("extraParams",s);
        m.put("cvId",Integer.toString(cvId));
        m.put("itemId",Integer.toString(itemId));

        // cache for one week
        super.cvDataLoader.cacheExpireTm = 3600000L*24*7;
        // This must run after setCtDataLoader, because cvDataLoader has to refer to the new loader
        // before its parameters are set.
        super.cvDataLoader.initLoaderParams(this,m);
	}

    @Override
    public void afterCtViewRefresh() {
        ShareInfoProvider shareInfoProvider = new ShareInfoProvider(this);
        favoriteHelper.init(this,shareInfoProvider);
        RelativeLayout poiButton = (RelativeLayout) findViewById(R.id.map_button);
        poiButton.setOnClickListener(new PoiMapClickListener(this));
        cityName = UserApp.getInstance().getCityName();
        // Each of these holds whatever the loader stored under its key, or null if nothing was
        // stored.
        lineName = (String)cvDataLoader.paraMap.get("PARAM_P_LINE");
        direction = (String)cvDataLoader.paraMap.get("PARAM_P_DIRECT");
        // The favorite button is hidden only when the config value is exactly "1"; the default "0"
        // keeps it visible.
        if ("1".equals(UserApp.getInstance().getConfigValue("APP_CONFIG.BUS_LINE.HIDE_METRO_FAV_BUTTON","0"))) {
            findViewById(R.id.fav_button).setVisibility(View.GONE);
        }

    }

    protected final void showPoiMap() {
        Bundle b = new Bundle();
        b.putString("title",lineName);
        b.putInt("defaultPoiIcon", R.drawable.metro_poi_icon);
        b.putString("showPoiLinkLine", "NO");
        b.putString("showStartEndMark", "YES");
        // The list is stored under a shared-object key before the activity starts, so
        // PoiMapActivity can pick it up; when there is no station list, null is stored.
        List<PoiInfo> p = (List<PoiInfo>) toPoiList(cvDataLoader.dataMap.get("DataBand_StationList"));
        UserApp.getInstance().putSharedObject("POI_INFO_DATA_LIST", p);
        UserApp.showActivity(this, PoiMapActivity.class, false, b);
    }
    /**
     * Maps each station entry to a PoiInfo with name, longitude and latitude as strings and the
     * fixed type MetroStation, keeping the list order.
     */
    private static List<PoiInfo> toPoiList(Object o) {
        if (o == null) return null;
        List<Map> l = (List<Map>) o;
        List<PoiInfo> pr = new ArrayList<PoiInfo>();
        for (Map m:l) {
            PoiInfo p = new PoiInfo();
            p.setName(ValueConverter.asString(m.get("站点名称")));
            p.setLongitude(ValueConverter.asString(m.get("经度")));
            p.setLatitude(ValueConverter.asString(m.get("纬度")));
            p.setType("MetroStation");
            pr.add(p);
        }
        return pr;
    }

    public final String getStationSummary() {
        // Starts with the line-name value and a fixed label, then adds each station name followed
        // by a comma. For stations A and B this gives "<line> <label>A,B," and the substring trims
        // it to "...A,B". With no station list, the label's trailing space is the character
        // removed.
        String s = cvDataLoader.getCurrentDataMap().get("线路名称") + " 途经: ";
        if (cvDataLoader.getCurrentDataMap().get("DataBand_StationList") != null) {
            Iterator<Map> iterator = ((List<Map>) (List) cvDataLoader.getCurrentDataMap()
                    .get("DataBand_StationList")).iterator();
            while (iterator.hasNext()) {
                s += (String) (iterator.next()).get("站点名称") +",";
            }
        }

        // drop the trailing separator
        return s.substring(0, s.length()-1);
    }


}
