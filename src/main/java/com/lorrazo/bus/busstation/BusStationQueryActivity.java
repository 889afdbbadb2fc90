/*
 * Sets up the station search screen. It binds the input box, search, nearby, back and bell
 * controls to listener objects. It then points a BusStationQueryController at this activity and
 * the shared BusStationManager, initialises the controller's history helper and refreshes it. The
 * controller is refreshed again on each resume. Map results for request 3001 go back to the
 * controller through MapPointCallback, and search() and setStationName() let other code drive the
 * input box and title.
 */
package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.BusTabBar;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.maps.objmap.MapPointHelper;

public class BusStationQueryActivity extends Activity {
	/**
	 * Created together with the activity, but it cannot be used until onCreate assigns its
	 * activity and service; onResume, search and onActivityResult all go through this field.
	 */
	public BusStationQueryController controller = new BusStationQueryController();
	public EditText stationEdit;
	public Button searchButton;//查询按钮
	ImageButton backButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bus_station_query);

		BusTabBar.setupBusTabs(this,2);
		
		// getParent() is non-null only when this activity is embedded in a parent activity, so the
		// title bar is shown only when the activity runs on its own.
		if(getParent() == null){
			((RelativeLayout)this.findViewById(ResIds.title_bar)).setVisibility(View.VISIBLE);
		}
		stationEdit = (EditText) findViewById(ResIds.station_edit);//站点查询输入框
		backButton = (ImageButton) findViewById(ResIds.back_button);
		searchButton = (Button) findViewById(ResIds.search_button);//查询按钮
		SearchClickListener btnSearchListener = new SearchClickListener(this);
		searchButton.setOnClickListener(btnSearchListener);

		ImageButton btnNear = (ImageButton) findViewById(ResIds.near_button);
		btnNear.setOnClickListener(new NearStationClickListener(this));

		stationEdit.addTextChangedListener(new SearchTextWatcher(this));
		stationEdit.setOnEditorActionListener( new SearchEditorActionListener(this));
		backButton.setOnClickListener(new ClearClickListener(this));
		
		View bellView = findViewById(ResIds.bell_layout);//附近提醒
		// Any setting value other than the string 0, null included, leaves the bell entry visible.
		if("0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL"))){
			bellView.setVisibility(View.GONE);
		}else{
			bellView.setVisibility(View.VISIBLE);
		}
		bellView.setOnClickListener(new BellClickListener(this));

		// The controller needs its activity and service set before the history helper is set up
		// and refresh() runs.
		BusStationQueryController controller = this.controller;
		controller.activity = this;
		controller.service = BusStationManager.getInstance();
		HistoryListener loadListener = new HistoryListener(controller);
		controller.historyHelper.init(controller.activity, loadListener);
		// The activity may be launched without extras, so the check below guards the
		// queryPanelOnly flag.
		Bundle extras = controller.activity.getIntent().getExtras();
		// hide everything but the query panel when requested by the caller
		if(extras != null && extras.getBoolean("queryPanelOnly")){
			BusStationQueryActivity activity = controller.activity;
			activity.findViewById(ResIds.header_panel).setVisibility(View.GONE);
			activity.findViewById(ResIds.shortcut_panel).setVisibility(View.GONE);
			activity.findViewById(ResIds.history_panel).setVisibility(View.GONE);
			activity.findViewById(ResIds.footer_panel).setVisibility(View.GONE);
		}
		// Runs only after the panel visibility is settled and the history helper is initialised.
		controller.refresh();
		CtActEnvHelper.createCtTagUI(this, null, new BusStationUrlListener(this));
		
	}

	/**
	 * Refreshes the controller on every return to the screen, in addition to the first refresh in
	 * onCreate.
	 */
	protected void onResume() {
		UserApp.getInstance().activityResumed(this);
		this.controller.refresh();
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		UserApp.getInstance().activityPaused(this);
	}
	public final void setStationName(String stationName){
		stationEdit.setText(stationName);
		TextView cityView=(TextView)findViewById(ResIds.title_text);
		// The title shows the current city name unless the switch-city setting is exactly 0, in
		// which case a fixed station label is used.
		if(!("0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.CAN_SWITCH_CITY")))){
			cityView.setText(UserApp.getInstance().getCityDisplayName());
		}else{
			cityView.setText("站点");			
		}
	}
	/**
	 * Delegates to the controller, which relies on onCreate having already assigned its activity
	 * and service.
	 */
	public final void search(String stationName) {
		this.controller.searchStation(stationName);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {	
		Bundle results = data != null? data.getExtras() : null;
		switch(requestCode){
			case 3001: {
				// Only a successful result is used; its x and y extras are passed, together with
				// the controller, to MapPointCallback and MapPointHelper.resolve.
				if(resultCode == RESULT_OK){	
					double x = results.getDouble("x");
					double y = results.getDouble("y");
					BusStationQueryController controller = this.controller;
					MapPointCallback callback = new MapPointCallback(controller, x, y);
					MapPointHelper.resolve(controller.activity, x, y, callback);
				}				
				break;
			}
		}
	}
}
