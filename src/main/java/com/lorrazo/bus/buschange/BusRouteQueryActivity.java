/*
 * Turns the inherited query screen into a bus line query. It sets moduleName to "BUSROUTE" and
 * uses its own layout. It hides the start field, marks the bus button as selected and points the
 * metro and drive buttons at line-query listeners. The end field gets focus at binding and again
 * on every resume, and the activity is registered with UserApp only while it is resumed.
 */
package com.lorrazo.bus.buschange;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

public class BusRouteQueryActivity extends BusChangeQueryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned only after super.onCreate returns, so the value holds from that point on.
		moduleName="BUSROUTE";
	}

	@Override
	public final void setLayout() {
		setContentView(LayoutIds.bus_route_query);
	}
	
	@Override
	protected final void bindViews() {
		super.bindViews();
		RelativeLayout startLayout=(RelativeLayout)findViewById(ResIds.start_layout);
		ImageButton busButton = (ImageButton) findViewById(ResIds.bus_button);
		ImageButton metroButton = (ImageButton) findViewById(ResIds.metro_button);
		ImageButton driveButton = (ImageButton) findViewById(ResIds.drive_button);
		// With the start layout hidden, the end field is the only location input left on this
		// screen.
		startLayout.setVisibility(View.GONE);
		if (busButton!=null)
			busButton.setSelected(true);
		if (metroButton!=null)
			metroButton.setOnClickListener(new RouteQueryMetroClickListener(this));
		if (driveButton!=null)
			driveButton.setOnClickListener(new RouteQueryDriveClickListener(this));
		// The layout may lack the end field, so it is checked for null before focusing.
		if (endEdit!=null){
			endEdit.setFocusable(true);
			endEdit.requestFocus();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UserApp.getInstance().registerActivity(this);
		if (endEdit!=null){
			endEdit.setFocusable(true);
			endEdit.requestFocus();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UserApp.getInstance().unregisterActivity(this);
	}
	
}
