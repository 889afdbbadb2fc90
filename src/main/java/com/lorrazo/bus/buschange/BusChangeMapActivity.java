/*
 * Map screen for a transfer plan, built on CommonMapActivity's mapController and poiList. onCreate
 * decodes the same "bus_exchang_plan" extra and reads a "mode" extra, and loadPoiData then draws
 * according to that mode. Mode 0 is the walk from the start to the first passed station, mode 1
 * the walk from the last passed station to the end, and mode 2 the start, every passed station and
 * the end as one point route. Start and end coordinates come from the plan keys "fx"/"fy" and
 * "tx"/"ty", and station coordinates come from RoutePlan.getPassStations().
 */
package com.lorrazo.bus.buschange;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.objmap.CommonMapActivity;
import com.lorrazo.maps.objmap.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusChangeMapActivity extends CommonMapActivity {
	//查询方案
	private Map<String, Object> planMap ;
	/**
	 * The current draw mode; showRoute compares against it and stores the mode it drew.
	 */
	private int mode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bunde = getIntent().getExtras();
		if (bunde != null) {
		    String planDesc = bunde.getString("bus_exchang_plan");
			if (planDesc != null) {
			   planMap = ValueConverter.toMap(planDesc);
			}
			// Read only when extras exist; a missing key leaves 0.
			mode = bunde.getInt("mode", 0);
		}
		if (planMap==null){
			UserApp.showToast("读取换乘信息出错");
			finish();
		}
	}
    
    @Override
    protected final void initViews() {
    	super.initViews();
    	mapController.rightButton.setVisibility(View.VISIBLE);
    	mapController.rightButton.setBackgroundResource(com.lorrazo.bus.res.DrawableIds.list_button_bg);
    	((TextView) mapController.rightButton).setText("列表"); // the button's background image carries no text
    	mapController.rightButton.setOnClickListener(new ListClickListener(this));
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public final void loadPoiData(){
		// Passes the stored mode, so showRoute's redraw test reduces to poiList being null or
		// empty.
		showRoute(mode);
	}
	/**
	 * 根据不同模式显示路线：公交显示模式：<br>
	 *  1）mode=0，从起点步行到公交站 2）mode= 1，从公交站步行到终点3）mode=2，公交站换乘查询结果
	 * @param mode
	 */
	private void showRoute(int mode){
		// Redraws only for a new mode or when no points are loaded; resetOverlays clears the
		// previous drawing first.
		if(mode!=this.mode || poiList == null || poiList.size()==0){
			String startPlace = (String) planMap.get("start");
			String endPlace = (String) planMap.get("end");
			String title = startPlace + "→" + endPlace;
			// 设置界面标题
			mapController.resetOverlays();
			mapController.titleView.setText(title);
			mapController.titleView.setFocusable(true);
			// 构造RoutePlan
			String exchgPlan = (String) planMap.get("exchgPlan");//换乘方案
			RouteResult.RoutePlan plan = new RouteResult.RoutePlan();
			plan.parse(exchgPlan);
			// Each entry holds "passDepotName", "passDepotX" and "passDepotY"; modes 0 and 1 index
			// into it, so it must be non-empty for them.
			List<Map<String,String>> passStationRouteList = plan.getPassStations();
			if(mode==0){
				PoiInfo start = new PoiInfo();
				start.setName((String) planMap.get("start"));
				start.setX((String) planMap.get("fx"));
				start.setY((String) planMap.get("fy"));
				start.setCategory("BusChangeRoute");
				PoiInfo end = new PoiInfo();
				// The first passed station is where the start walk ends.
				end.setName(passStationRouteList.get(0).get("passDepotName"));
				end.setX(passStationRouteList.get(0).get("passDepotX"));
				end.setY(passStationRouteList.get(0).get("passDepotY"));
				end.setCategory("BusChangeRoute");
				mapController.showWalkRoute(start, end,  
						com.lorrazo.bus.res.DrawableIds.marker_start, com.lorrazo.bus.res.DrawableIds.marker_station, com.lorrazo.bus.res.DrawableIds.marker_station);
			}else if(mode == 1){
				PoiInfo start = new PoiInfo();
				// The last passed station is where the final walk begins.
				start.setName(passStationRouteList.get(passStationRouteList.size()-1).get("passDepotName"));
				start.setX(passStationRouteList.get(passStationRouteList.size()-1).get("passDepotX"));
				start.setY(passStationRouteList.get(passStationRouteList.size()-1).get("passDepotY"));
				start.setCategory("BusChangeRoute");
				PoiInfo end = new PoiInfo();
				end.setName((String) planMap.get("end"));
				end.setX((String) planMap.get("tx"));
				end.setY((String) planMap.get("ty"));
				end.setCategory("BusChangeRoute");
				mapController.showWalkRoute(start, end,
						com.lorrazo.bus.res.DrawableIds.marker_station, com.lorrazo.bus.res.DrawableIds.marker_end, com.lorrazo.bus.res.DrawableIds.marker_station);
			} else if(mode == 2){
				buildPassPoints(passStationRouteList);
				mapController.showPoiRoute(poiList, com.lorrazo.bus.res.DrawableIds.marker_station, true, true, 1);
			}
			// Stored for any value, but a value other than 0, 1 or 2 draws nothing beyond the
			// title.
			this.mode = mode;
		}
	}
	/**
	 * 生成途经站点
	 * @param passStationRouteList
	 */
	private void buildPassPoints(List<Map<String, String>> passStationRouteList) {
		// Reuses the existing list, so the same poiList object is passed to showPoiRoute.
		if(poiList != null)
			poiList.clear();
		else
			poiList = new ArrayList<PoiInfo>();
		// e.g. three passed stations give five points: start, the three stations, end; a null list
		// leaves poiList empty.
		if(passStationRouteList != null ){
			PoiInfo start = new PoiInfo();
			start.setName((String) planMap.get("start"));
			start.setX((String) planMap.get("fx"));
			start.setY((String) planMap.get("fy"));
			start.setCategory("BusChangeRoute");
			poiList.add(start);
			for(Map<String,String> temp : passStationRouteList){
				PoiInfo poi = new PoiInfo();
				poi.setName(temp.get("passDepotName"));
				poi.setX(temp.get("passDepotX"));
				poi.setY(temp.get("passDepotY"));
				poi.setCategory("BusChangeRoute");
				poiList.add(poi);
			}
			PoiInfo end = new PoiInfo();
			end.setName((String) planMap.get("end"));
			end.setX((String) planMap.get("tx"));
			end.setY((String) planMap.get("ty"));
			end.setCategory("BusChangeRoute");
			poiList.add(end);
		}
	}
}
