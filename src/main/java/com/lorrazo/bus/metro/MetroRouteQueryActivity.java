/*
 * Route-planning tab of the metro screens, reusing BusChangeQueryActivity with its own layout and
 * the module name METROROUTE. setLayout supplies the metro route layout. bindViews adds the three
 * tab buttons and the map button after the parent has bound its own views. onResume and onPause
 * report to UserApp.
 */
package com.lorrazo.bus.metro;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.buschange.BusChangeQueryActivity;

public class MetroRouteQueryActivity extends BusChangeQueryActivity {
    private ImageButton routeTab;
    private ImageButton lineTab;
    private ImageButton stationTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // moduleName is set after super.onCreate returns, so any use of it during the parent's
        // onCreate still sees the earlier value.
        super.moduleName = "METROROUTE";

    }

    @Override
    public final void setLayout() {
        setContentView(R.layout.metro_route_query);
    }

    @Override
    protected final void bindViews() {
        // The parent binds its views first; then the route tab is marked selected and the line and
        // station tabs switch activities through MetroTabClickListener.
        super.bindViews();
        this.routeTab = (ImageButton) this.findViewById(R.id.route_tab);
        this.lineTab = (ImageButton) this.findViewById(R.id.line_tab);
        this.stationTab = (ImageButton) this.findViewById(R.id.station_tab);

        this.routeTab.setSelected(true);
        this.lineTab.setSelected(false);
        this.stationTab.setSelected(false);

        this.routeTab.setOnClickListener(new MetroTabClickListener(this, null, true));
        this.lineTab.setOnClickListener(new MetroTabClickListener(this, MetroLineQueryActivity.class, true));
        this.stationTab.setOnClickListener(new MetroTabClickListener(this, MetroStationQueryActivity.class, true));

        RelativeLayout bn = (RelativeLayout) findViewById(R.id.map_button);
        // A null station opens the metro graphic without a specific station.
        bn.setOnClickListener(new MetroGraphicClickListener(this, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserApp.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserApp.getInstance().onActivityPause(this);
    }
}
