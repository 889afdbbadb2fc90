/*
 * Line-query tab of the metro screens, backed by CvtActivity with a loader cached for one week.
 * doInit sets up the loader and watches the city-code expression. afterCtInit then sets the layout
 * and title. setupTabs also runs again after each view refresh, so the tab buttons are bound again
 * to whatever views are current.
 */
package com.lorrazo.bus.metro;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvtActivity;
import com.lorrazo.bus.R;

public class MetroLineQueryActivity extends CvtActivity {
    private Button routeTab;
    private Button lineTab;
    private Button stationTab;

    private int cvtId = 610172;

    @Override
    public void doInit() {
        super.setCtDataLoader(this.createDataLoader());
        super.cvtDataLoader.init(this, cvtId);
        super.cvtDataLoader.extraParams = "&addparam=WMCVT_ENNAME:metro_line_query&addparam=P_DIRECT:0&addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}";
        super.ctActivityHelper.exprWatcher.addWatch("P_CITYCODE:${GPARAM[CUR_CITYCODE]}");
        // cache for one week
        super.cvtDataLoader.cacheExpireTm = 3600000L*24*7;
        // Same one-week value as the other metro screens: 604800000 ms.
        super.cvtDataLoader.showProgress = true;
    }

    @Override
    protected void afterCtInit() {
        super.afterCtInit();
        // The layout is set here, after framework initialization, so the findViewById calls below
        // and in setupTabs find the metro_line_query views.
        setContentView(R.layout.metro_line_query);
        TextView cityName = (TextView) findViewById(R.id.title_text);
        cityName.setText(UserApp.getInstance().getCityName());
        setupTabs();
    }

    @Override
    public void afterCtViewRefresh() {
        this.setupTabs();
    }


    /**
     * The line tab is marked selected and gets a listener with no target class. The route tab
     * opens MetroRouteQueryActivity through OpenRouteQueryClickListener, and the station tab
     * switches to MetroStationQueryActivity. The map button opens the metro graphic with no
     * station.
     */
    private void setupTabs() {
        this.routeTab = (Button) this.findViewById(R.id.route_tab);
        this.lineTab = (Button) this.findViewById(R.id.line_tab);
        this.stationTab = (Button) this.findViewById(R.id.station_tab);

        this.routeTab.setSelected(false);
        this.lineTab.setSelected(true);
        this.stationTab.setSelected(false);

        this.routeTab.setOnClickListener(new OpenRouteQueryClickListener(this));
        this.lineTab.setOnClickListener(new MetroTabClickListener(this, null, true));
        this.stationTab.setOnClickListener(new MetroTabClickListener(this, MetroStationQueryActivity.class, true));

        RelativeLayout bn = (RelativeLayout) findViewById(R.id.map_button);
        bn.setOnClickListener(new MetroGraphicClickListener(this, null));

    }


}
