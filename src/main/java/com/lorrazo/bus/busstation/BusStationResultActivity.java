/*
 * Shows the lines that pass through one bus station. onCreate reads the station name, city and
 * options from the launching intent and fills in defaults. It binds this activity and
 * BusStationManager to a StationQuery, initialises the query's history helper and starts the
 * query. handleResult turns the outcome into a message, a closed screen or a call to showResult,
 * which builds one map per line and binds the maps to the list through a SimpleAdapter. The Menu
 * key toggles an inline options panel for one hard-coded city and opens the standard options menu
 * for all others.
 */
package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.GeoUtil;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.helpers.ActivityHelper;
import com.lorrazo.maps.objmap.MapLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusStationResultActivity extends Activity {
	public StationQuery controller = new StationQuery();
    public TextView titleView,summaryView;
    public RelativeLayout titleBar,bellLayout,optionsLayout;
    public ListView resultList;

    public List<Map<String,Object>> lines = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);         
		setContentView(LayoutIds.bus_station_result);
		ActivityHelper.initActivity(this);
		this.titleBar = ((RelativeLayout)this.findViewById(ResIds.title_bar));
		titleBar.setOnClickListener( new FinishClickListener(this));
		this.bellLayout = (RelativeLayout)this.findViewById(ResIds.bell_layout);
		// Hidden until showResult decides from the station coordinates whether the bell entry
		// applies.
		bellLayout.setVisibility(View.GONE);
		bellLayout.setOnClickListener(new RefreshClickListener(this));
		this.optionsLayout = (RelativeLayout)this.findViewById(ResIds.options_layout);
		
        titleView = (TextView)findViewById(ResIds.title_text);
        summaryView = (TextView)findViewById(ResIds.summary_text);
        resultList = (ListView) findViewById(ResIds.result_list);
        resultList.setOnItemClickListener(new BusLineItemClickListener(this));

        StationQuery query = this.controller;
        query.activity = this;
        query.queryService = BusStationManager.getInstance();
        Bundle extras = query.activity.getIntent().getExtras();
        // The launching intent must carry extras; only the city name and the options have
        // fallbacks.
        query.stationName = extras.getString("QueryStationName");
        query.cityName = extras.getString("QueryCityName");
        // A null or empty city falls back to the app's current city name.
        if(query.cityName == null || "".equals(query.cityName)){
        	query.cityName = UserApp.getInstance().getCityName();
        }
        query.queryOptions = extras.getString("QueryOptions");
        // Normalised to an empty string so the query always holds a non-null options value.
        if(query.queryOptions == null){
        	query.queryOptions = "";
        }
        BusStationResultActivity activity = query.activity;
        String stationName = query.stationName;
        // The title shows the requested name until showResult replaces it with the name returned
        // for the station.
        activity.titleView.setText(stationName);
        activity.titleView.setFocusable(true);
        ShareInfoProvider loadListener = new ShareInfoProvider(query);
        query.historyHelper.init(query.activity, loadListener);
        query.startQuery();
        
	    // For this one city the options panel starts hidden and is toggled with the Menu key in
	    // dispatchKeyEvent.
	    if(UserApp.getInstance().getCityDisplayName().equals("中山")){
	    	this.optionsLayout.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// For that city the Menu key is consumed here for both the down and up events, but the
		// panel is toggled only on key down, so onKeyDown never opens the options menu; other
		// cities fall through to onKeyDown.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			if(UserApp.getInstance().getCityDisplayName().equals("中山")){
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(this.optionsLayout.isShown()){
						this.optionsLayout.setVisibility(View.GONE);
					}else{
						this.optionsLayout.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}else{
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	protected final void showStationOnMap(){
    	// Only x is checked for presence; both coordinates are normalised by GeoUtil and converted
    	// to doubles before MapLocator is called with MapBellCallback.
    	if(controller.result.x == null || controller.result.x.length()==0){
    		UserApp.showToast("未找到站点位置信息");
    		return;
    	}
        String x = GeoUtil.formatValue(controller.result.x);
        String y = GeoUtil.formatValue(controller.result.y);
        double fx = ValueConverter.toDouble(x);
        double fy = ValueConverter.toDouble(y);
        MapBellCallback callback = new MapBellCallback(this,fx,fy);
        new MapLocator().locate(this, fx, fy, callback);
    }
	
	public final void handleResult(Object obj){
		// Cancellation is tested before the Throwable case. A cancelled query keeps the screen
		// open, while an error shows its message and closes the screen.
		if(UserApp.isCancelled(obj)){
			UserApp.showMessage(this, "查询被中止");
			return;
		}else if( obj instanceof Throwable){
			Exception ex = (Exception)obj;
			UserApp.showMessage(this, ex.getMessage());
			this.finish();
            return;
		}
		
		// Anything else is taken as a BusStationInfo; a null result leaves the screen as it is.
		BusStationInfo result = ((BusStationInfo)obj);
		if(result != null){
			showResult(result);
			return ;
		}
	}

    public void showResult(BusStationInfo station){
	       // Without coordinates, the bell shows only when x is an empty string rather than null
	       // and the bell setting is exactly 1. For example, x of "" with setting 1 shows it,
	       // while x of null hides it; any non-empty x shows it.
	       if(station.x==null||station.x.length()==0){//无坐标
	    	   if(station.x != null && "1".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL"))){//是否有响铃按钮，否则响铃按钮不显示
	        	   bellLayout.setVisibility(View.VISIBLE);
	           }else{
	        	   bellLayout.setVisibility(View.GONE);
	           }
	       }else{//有坐标
	    	   bellLayout.setVisibility(View.VISIBLE);
	       }
	       
	       titleView.setText(station.stationName);
	       titleView.setFocusable(true);
	       summaryView.setText(Html.fromHtml("经过<font color=#0089BB>"+station.stationName+"</font>站共有<font color=#0C82AC>"+ station.lines.size() +"</font>条线路可供参考"));

		// Rebuilt on every call, replacing the previous rows; the field keeps the list that the
		// adapter is bound to.
		this.lines = new ArrayList<Map<String,Object>>();
	    StringBuffer tmp = new StringBuffer();
	    for ( BusLineInfo line :station.lines ){
	        Map<String,Object> item = new HashMap<String,Object>();
	        item.put("lineName", line.lineName);
	        item.put("lineKey", line.lineKey);
	        // One buffer is reused for all lines, so it must be cleared before each line's time
	        // text is built.
	        tmp.delete(0, tmp.length());
			if(line.startTime != null && !"".equals(line.startTime)) {
				// The two substrings join back into the full time text. A start of 0630 and an end
				// of 2230 give 0630--2230, and an end time alone gives --2230.
				tmp.append(line.startTime.substring(0, 2)+ line.startTime.substring(2));
			}
			if(line.endTime != null && !"".equals(line.endTime)) {
				tmp.append("--"+line.endTime.substring(0, 2)+ line.endTime.substring(2));
			}
	        item.put("startStation", line.startStation);
	        item.put("endStation", line.endStation);
	        item.put("timePeriod", tmp.toString());
	        String ticketTxt = "";
	        // A price of 0 counts as unknown. A price of 2 with ticket type IC gives the price
	        // text ending in (IC); no price with type IC gives the sale-method text; neither gives
	        // the unknown-price text.
	        if(line.price != null && !"".equals(line.price) && !"0".equals(line.price)){
	        	if(line.ticketType != null && line.ticketType.length() > 0 )
	        		ticketTxt = "("+line.ticketType+")";
	        		
	        	item.put("describ", "票价："+ line.price + "元"+ ticketTxt);
	        } else {
	        	if(line.ticketType != null && line.ticketType.length() > 0 )
	        		item.put("describ", "售票方式："+ line.ticketType);
	        	else
	        		item.put("describ", "票价：未知");
	        }
	        this.lines.add(item);
	    }
	    
			// The key array and the view id array pair up by position, so they must change
			// together.
			SimpleAdapter adapter = new SimpleAdapter(this, lines,
					LayoutIds.bus_station_result_item, 
					new String[]{"lineName","lineKey","startStation","endStation","timePeriod","describ"}, 
					new int[]{ResIds.line_name, ResIds.line_key, ResIds.start_station, ResIds.end_station,ResIds.time_period,ResIds.describe});
			this.resultList.setAdapter(adapter);

    }

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			// Reached only when dispatchKeyEvent passes the Menu key to super, that is, for cities
			// other than the one handled there.
			case KeyEvent.KEYCODE_MENU:
				openOptionsMenu();
				return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onResume() {
		super.onResume();
		UserApp.getInstance().activityResumed(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		UserApp.getInstance().activityPaused(this);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	// Every returned result is handed to ActivityHelper without checking the request code.
    	ActivityHelper.handleActivityResult(this, requestCode, resultCode, data);
    }    
}
