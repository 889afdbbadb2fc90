/*
 * Shows one metro station's details through CvActivity. doInit builds the loader parameters from
 * the intent extras, but only when there are extras. After a view refresh, the map button opens
 * the metro graphic for the value the loader holds under PARAM_P_STATION.
 */
package com.lorrazo.bus.metro;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.R;

import java.util.HashMap;
import java.util.Map;

public class MetroStationInfoActivity extends CvActivity {
    private int cvId = 710171;
    private int itemId = 1;

	@Override
	public void doInit() {

        Bundle extras = getIntent().getExtras();
        Map<String, String> m = new HashMap<String, String>();
        if (extras != null) {
            for (String k:extras.keySet()){
                m.put(k, ValueConverter.asString(extras.get(k)));
            }
            // The loader is created and initialized only inside the extras check, so with no
            // extras none of this setup runs.
            super.setCtDataLoader(new CvDataLoader());
            String s = "&addparam=WMCV_ENNAME:metro_station&addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}";
            Object o =  m.get("extraParams");
            // Caller extraParams are appended after the fixed station entries; the cache time
            // below works out to 604800000 ms.
            s += (o!=null?(String)o:"");
            m.put("extraParams",s);
            m.put("cvId",Integer.toString(cvId));
            m.put("itemId",Integer.toString(itemId));

            // cache for one week
            super.cvDataLoader.cacheExpireTm = 3600000L*24*7;
            super.cvDataLoader.initLoaderParams(this,m);
        }

	}

    @Override
    public void afterCtViewRefresh() {
        RelativeLayout poiButton = (RelativeLayout) findViewById(R.id.map_button);
        // The station is read at refresh time and fixed in the listener, so a later refresh
        // installs a new listener with the current value.
        poiButton.setOnClickListener(new MetroGraphicClickListener(this, (String) cvDataLoader.paraMap.get("PARAM_P_STATION")));
    }

}
