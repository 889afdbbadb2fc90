/*
 * Displays the outcome of one route query between a start and an end point. onCreate binds the
 * views and the endpoint and route-type listeners, copies the intent extras into the shared
 * RouteQuery, shows the requested endpoints as the title and starts the query. showResult takes
 * the query's outcome, which is a cancel marker, a Throwable or a RouteResult. It fills the
 * summary and the plan list, or shows the empty layout, and then marks the button of the current
 * route type. The activity is registered with UserApp only between onResume and onPause.
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.helpers.ActivityHelper;

public class BusChangeResultActivity extends Activity {
	/**
	 * Carries the endpoint names, coordinates, city and route type for the query, plus the
	 * activity and data source that run it; onCreate fills it before calling startQuery.
	 */
	RouteQuery queryParams = new RouteQuery();
	private RelativeLayout emptyLayout;
	private TextView summaryView;
	private TextView routeTitleView;
    private ListView planList;
	/**
	 * Upper bound handed to RoutePlanAdapter: with 7 plans in a result, the summary still reports
	 * 7 but the list shows only the first 5.
	 */
	private int maxPlans = 5;
	private RelativeLayout startLayout;
	private RelativeLayout endLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bus_change_result);
		ActivityHelper.initActivity(this);
        startLayout=(RelativeLayout)findViewById(ResIds.start_layout);
        endLayout=(RelativeLayout)findViewById(ResIds.end_layout);
		this.routeTitleView = ((TextView) findViewById(ResIds.route_title));
		this.summaryView = ((TextView) findViewById(ResIds.summary_text));
		this.emptyLayout = ((RelativeLayout) findViewById(ResIds.empty_layout));
		this.planList = ((ListView) findViewById(ResIds.plan_list));
		// 对起始地，目标地及各路线类型按钮进行事件绑定
		startLayout.setOnClickListener(new FinishClickListener(this));
		endLayout.setOnClickListener(new SwapRouteClickListener(this));
		ImageButton busButton = (ImageButton) findViewById(ResIds.bus_button);
		ImageButton metroButton = (ImageButton) findViewById(ResIds.metro_button);
		ImageButton driveButton = (ImageButton) findViewById(ResIds.drive_button);
		if (busButton!=null)
			busButton.setOnClickListener(new BusRouteClickListener(this));
		if (metroButton!=null)
			metroButton.setOnClickListener(new MetroRouteClickListener(this));
		if (driveButton!=null)
			driveButton.setOnClickListener(new DriveRouteClickListener(this));

		queryParams.activity = this;
		// The data source must be assigned before setIntentFormat runs, because that method ends
		// by calling setRouteType on it.
		queryParams.queryService = new RouteDataSource();
        //获取参数
		this.setIntentFormat();
		
		// 设置标题
		// setIntentFormat has already filled startName and endName, so the title can show the
		// requested endpoints before any result arrives.
		queryParams.activity.setRouteTitle(queryParams.startName, queryParams.endName);
		// Runs once per creation, with whatever endpoints, city and type the extras supplied or
		// the defaults chose.
		queryParams.startQuery();
	}

	 /**
     * 从上个界面获取数据
     */
    private void setIntentFormat() {
        Intent i = this.getIntent();
        Bundle bundle = i.getExtras();
        queryParams.startName = bundle.getString("QueryStart");
        queryParams.endName =  bundle.getString("QueryEnd");
        queryParams.startLon =  bundle.getString("QueryStart_X");
        queryParams.startLat =  bundle.getString("QueryStart_Y");
        queryParams.endLon =  bundle.getString("QueryEnd_X");
        queryParams.endLat =  bundle.getString("QueryEnd_Y");
        queryParams.cityName = bundle.getString("QueryCityName");
        // A missing or empty city extra falls back to the city currently held by UserApp.
        if (queryParams.cityName==null||"".equals(queryParams.cityName))
        	queryParams.cityName=UserApp.getInstance().getCityName();
        queryParams.routeType = bundle.getString("QueryType");
        // With no type given, the screen behaves as a transfer query, "BUSCHANGE".
        if (queryParams.routeType==null||"".equals(queryParams.routeType))
        	queryParams.routeType="BUSCHANGE";
        queryParams.queryService.setRouteType(queryParams.routeType);
    }

	public final void showResult(Object retVal) {
		
		// The cancel check comes first and the Throwable check second; only what passes both is
		// cast to RouteResult.
		if(UserApp.isCancelled(retVal)){
			UserApp.showMessage(this,"查询被中止");
		}else if (retVal instanceof Throwable){
			Exception e = (Exception)retVal;
			UserApp.showMessage(this, e.getMessage());
		}else{
		RouteResult route = (RouteResult) retVal;
		// 搜索结果布局显示起点到终点路径
		this.routeTitleView.setText(route.fromName + "→" + route.toName);
		this.routeTitleView.setFocusable(true);
		
		// A new adapter is built for each result, so the list never mixes plans from two queries.
		if (route.plans.size() > 0){
			// 在搜索结果布局显示相应的数量的路线方案
			String content = "总共 <font color=#0089BB>"+ (route.plans.size()) +"</font> 种换乘方案可供参考";
			this.summaryView.setText(Html.fromHtml(content));
			this.summaryView.setVisibility(View.VISIBLE);
			RoutePlanAdapter routePlanAdapter = new RoutePlanAdapter(this, route,planList,this.maxPlans,route.fromName,route.toName);
			planList.setAdapter(routePlanAdapter);
			routePlanAdapter.notifyDataSetChanged();
			this.emptyLayout.setVisibility(View.GONE);
		}else {
			// Removing the adapter clears the rows of an earlier result, so only the empty layout
			// is visible.
			planList.setAdapter(null);
			this.summaryView.setVisibility(View.GONE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		}

		// 根据查询类型高亮对应按钮
		ImageButton busButton = (ImageButton) findViewById(ResIds.bus_button);
		ImageButton metroButton = (ImageButton) findViewById(ResIds.metro_button);
		// The button of the current type is selected and disabled so the same query cannot be
		// triggered again. The other button, where the layout has one, is re-enabled.
		if (busButton!=null&&queryParams.routeType.equals("BUSROUTE")){
			busButton.setSelected(true);
			busButton.setEnabled(false);
			if (metroButton!=null) {
				metroButton.setSelected(false);
				metroButton.setEnabled(true);
			}
		}
        else if(metroButton!=null&&queryParams.routeType.equals("METROROUTE")){
            metroButton.setSelected(true);
			metroButton.setEnabled(false);
			if (busButton!=null) {
				busButton.setSelected(false);
				busButton.setEnabled(true);
			}
        }
		}
	}

	/**
	 * 设置路线方案标题显示路线
	 * 
	 * @param from
	 * @param to
	 */
	public final void setRouteTitle(String from, String to) {
		this.routeTitleView.setText(from + "→" + to);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterActivity in onPause, so UserApp holds the activity only while it
		// is in the foreground.
		UserApp.getInstance().registerActivity(this);
		// 隐藏分享栏
		RelativeLayout shareLayout=(RelativeLayout)findViewById(ResIds.share_layout);
		if (shareLayout!=null)
			shareLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UserApp.getInstance().unregisterActivity(this);
	}

}
