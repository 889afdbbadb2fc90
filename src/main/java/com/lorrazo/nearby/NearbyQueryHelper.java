/*
 * Holds the state of the nearby-query screen and wires up its listeners. bindActivity reads the
 * launch extras for the query center, attaches the chooser and search listeners, and starts the
 * PoiDataLoader. showGroups then turns the flat category rows into the expandable group list.
 * Picking a category or typing keywords ends in startPoiList, which launches PoiListActivity; the
 * hint text decides which address it sends.
 */
package com.lorrazo.nearby;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NearbyQueryHelper {
	public List<Map<String, Object>> groups;
	public String lon; //x
	public String lat; //y
	public String address;
	public PoiDataLoader loader = new PoiDataLoader();
	protected Map<String, Object> selectedPoi;
	public AlertDialog.Builder chooserBuilder;
	public CategoryAdapter adapter;
	public NearbyQueryActivity activity = null;
	/**
	 * Sent as the distance extra of every POI list query.
	 */
	public int searchRadius = 5000;
	
	public final void bindActivity(NearbyQueryActivity activity) {
		this.activity = activity;
		// Extras are optional; without them lon, lat and address stay null and the hint text is
		// not set here.
		Bundle bd = this.activity.launchIntent.getExtras();
		if (bd!=null) {
			lon = ValueConverter.toStr(bd.get("x"));
			lat = ValueConverter.toStr(bd.get("y"));
			address = bd.getString("addrShort");
			// A non-empty addrShort means the caller supplied a map point, so map-point mode is
			// preselected.
			if (address!=null && address.length()>0) {
				this.activity.titleHelper.subtitleView.setText(address);
				this.activity.hintView.setText("地图上的点");
			} else {
				this.activity.hintView.setText("我的位置");
			}
		}
		if (this.activity.resultLayout!=null)
			this.activity.resultLayout.setOnClickListener(new AddPointClickListener(this));
		this.activity.actionButton.setOnClickListener(new SearchClickListener(this));
		this.loader.activity = this.activity;
		this.loader.helper = this;
		this.loader.load();
	}
	
	public void onPoiSelected(Map<String,Object> selectedPoi) {
    	this.selectedPoi = selectedPoi;
    	// A non-empty POITYPE is used as the filter; otherwise the name plus a trailing "|" is
    	// used, e.g. NAME "Bank" gives "Bank|".
    	String poiFilter = (selectedPoi.get("POITYPE")!=null && ((String)selectedPoi.get("POITYPE")).length()!=0)
    			?(String)selectedPoi.get("POITYPE"):(((String)selectedPoi.get("NAME"))+"|");
    	// Both branches do the same thing; with any other hint text no list starts.
    	if (activity.hintView.getText().toString().equals("我的位置")) 
    		startPoiList((String)selectedPoi.get("NAME"), poiFilter);
    	else if (activity.hintView.getText().toString().equals("地图上的点")) 
    		startPoiList((String)selectedPoi.get("NAME"), poiFilter);
	}
	
	public void showGroups(List<Map<String, Object>> data) {
        if (data!=null) {
        	groups = new ArrayList<Map<String, Object>>();
        	for (Map<String, Object> map : data) {
				// Rows with PID "0" become top-level groups; every other row is attached to the
				// group whose ID equals its PID, and rows whose PID matches no group are dropped.
				if ("0".equals(map.get("PID")))
					groups.add(map);
			}
        	for (Map<String, Object> group : groups) {
				String pid = (String)group.get("ID");
				List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
				for(Map<String, Object> map : data) {
					if (pid.equals(map.get("PID")))
						childs.add(map);
				}
				group.put("childs", childs);
				// Every group starts collapsed; the expand and collapse handlers keep this flag
				// current.
				group.put("isOpen", "0");
			}
        	adapter = new  CategoryAdapter(activity, groups);
        	activity.suggestList.setOnGroupCollapseListener(collapseListener);
        	activity.suggestList.setOnGroupExpandListener(expandListener);
        	// The built-in indicator is removed because CategoryAdapter draws its own arrow.
        	activity.suggestList.setGroupIndicator(null);
           	activity.suggestList.setChildDivider(activity.getResources().getDrawable(NearbyRes.drawable.child_divider));
        	if (adapter.showIndicator) {
        		activity.suggestList.setOnGroupClickListener(groupClickListener);
        	}
        	activity.suggestList.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
        }
	}
	
	public void startPoiList(String keywords, String poiFilter) {
		// Keywords made only of whitespace show a prompt and start nothing.
		if (keywords.trim().length()==0) 
			UserApp.showMessage(activity, "请输入关键字！");
		else {
	       	Intent intent = new Intent();
	       	Bundle bd = new Bundle();
	       	if (poiFilter!=null)
	       		bd.putString("poiType", poiFilter);
    		bd.putString("keywords", keywords);
    		bd.putInt("distance", searchRadius);
    		bd.putString("queryLon", lon);
    		bd.putString("queryLat", lat);
    		// The stored address is sent only in map-point mode; otherwise the device-location
    		// label is sent as the address text.
    		if (activity.hintView.getText().toString().equals("地图上的点"))
    			bd.putString("queryAddress", address);
    		else
    			bd.putString("queryAddress", "我的位置");
    		intent.putExtras(bd);
    		intent.setClass(activity, PoiListActivity.class);
    		activity.startActivity(intent);
		}
	}
	
    ExpandableListView.OnGroupCollapseListener collapseListener = new GroupCollapseHandler(this);
    
    ExpandableListView.OnGroupExpandListener expandListener = new GroupExpandHandler(this);
    
    ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickHandler(this);
            
	/**
	 * Matches choiceLabels by index: 0 is the device location, 1 a map point, 2 favorites;
	 * CenterChoiceListener acts on rows by these indexes.
	 */
	int[] choiceIcons = new int[] {NearbyRes.drawable.choice_my_location, NearbyRes.drawable.choice_on_map, NearbyRes.drawable.choice_favorites};
	String[] choiceLabels = new String[] {"使用我的位置", "在地图上选取", "从收藏夹选择"};
	List<CenterChoiceItem> choices;
	/**
	 * Chooser row last picked; it starts at 0, the device-location row.
	 */
	int selectedIndex;
	
	
}
