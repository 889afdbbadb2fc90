/*
 * Shows search results on a map. onCreate attaches an ObjMapHelper, sets a fixed results title,
 * hides the prompt and option controls, and wires the header and list button to listeners given
 * this activity. Each onResume sets the helper's title to the app title and refreshes the helper.
 * Only when UserApp holds a pending "POI_INFO_DATA_LIST" does it take that list once, remove it
 * from shared data, and draw it with display options read from the intent extras.
 */
package com.lorrazo.maps.objmap;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapMapActivity;

import java.util.List;

public class PoiMapActivity extends NmapMapActivity {
    public List<PoiInfo> poiList = null;
    public ObjMapHelper mapController;
    private TextView titleView;
    private SlidingDrawer resultDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_poi);
        mapController = new ObjMapHelper();
        mapController.attach(this);
        mapController.prepare();

        titleView = (TextView)findViewById(R.id.map_title_text);
        titleView.setText("查询结果");
        ImageView titlePrompt = (ImageView)findViewById(R.id.map_title_prompt);
        if(titlePrompt!=null) {
            titlePrompt.setVisibility(View.GONE);
        }

        RelativeLayout titleBg = (RelativeLayout) findViewById(R.id.map_poi_content_header);
        titleBg.setVisibility(View.VISIBLE);
        titleBg.setOnClickListener(new HeaderClickListener(this));

        findViewById(R.id.map_title_option).setVisibility(View.GONE);

        ImageButton listBtn = (ImageButton) findViewById(R.id.map_title_list);
        listBtn.setVisibility(View.VISIBLE);
        listBtn.setOnClickListener(new PoiListButtonListener(this));

        resultDrawer = (SlidingDrawer) findViewById(R.id.poiDrawer);
    }

    @Override
    protected void onDestroy() {
        onDetachedFromWindow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        mapController.titleText.setText(UserApp.getInstance().getAppTitle());
        mapController.refresh();

        // When no list is pending, poiList keeps its earlier value and showPois is not called.
        if (UserApp.getInstance().getData("POI_INFO_DATA_LIST") != null) {
            poiList = (List<PoiInfo>)UserApp.getInstance().getData("POI_INFO_DATA_LIST");
            UserApp.getInstance().removeData("POI_INFO_DATA_LIST");

            Bundle extras = getIntent().getExtras();
            String poiId = extras.getString("focusPoiId");
            String title = extras.getString("title");
            // A "title" extra overrides the fixed results title set in onCreate.
            if (title != null) {
                titleView.setText(title);
            }
            int poiIcon = ValueConverter.IntParser.parse((extras.get("defaultPoiIcon")));
            String showLabel = extras.getString("showPoiLinkLine");
            String showStartEndMark = extras.getString("showStartEndMark");
            // Defaults to 1 unless the extras carry "coordType".
            int coordType = 1;
            if (extras.containsKey("coordType")) {
                coordType = ValueConverter.IntParser.parse(extras.get("coordType"));
            }

            // Only the exact string "YES" enables the link line or start/end marks.
            mapController.showPois(poiList, poiIcon, "YES".equals(showLabel), "YES".equals(showStartEndMark), coordType);
            // When a POI is focused, the result drawer is hidden.
            if (poiId != null && poiId.length() > 0) {
                mapController.focusPoi(poiId);
                resultDrawer.setVisibility(View.GONE);
            }
        }
        super.onResume();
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
}
