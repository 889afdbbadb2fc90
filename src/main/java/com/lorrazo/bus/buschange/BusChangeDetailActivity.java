/*
 * Shows one transfer plan as a vertical list of step rows. onCreate decodes the string passed in
 * the "bus_exchang_plan" extra into planMap and parses its "exchgPlan" entry into a
 * RouteResult.RoutePlan. For each segment it adds an optional walk row and a ride row, and after
 * the last segment an optional final walk row, each built by buildStepView. Each row's text is
 * HTML whose links carry a name plus a kind suffix, and buildStepView swaps those links for
 * RouteLinkSpan, whose onClick opens the matching station or line screen. While building rows it
 * also collects a plain-text copy of the steps in summaryText and totals the stations passed.
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.bus.busline.BusLineResultActivity;
import com.lorrazo.bus.common.helpers.ToolbarHelper;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.helpers.ActivityHelper;
import com.lorrazo.common.ui.DisplayUtil;

import java.util.List;
import java.util.Map;

/**
 * 换乘方案明细Activity
 */
public class BusChangeDetailActivity extends Activity {
	/**
	 * Set in the same branch as planMap, so it is non-null whenever planMap is.
	 */
	private RouteResult.RoutePlan routePlan;
	private ToolbarHelper helper = new ToolbarHelper();
	/**
	 * Keys read here are "start", "end" and "exchgPlan"; when it is null, onCreate shows a toast
	 * and finishes the activity.
	 */
	Map<String, Object> planMap;
	/**
	 * Plain-text copy of the plan: it starts as the title "start→end" and gets one "；\n"-separated
	 * sentence per shown step, e.g. "A→B；\n乘坐5路经过3站,到达C站".
	 */
	String summaryText = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bus_change_detail);
		Bundle bunde = getIntent().getExtras();
		if (bunde != null) {
		    String planDesc = bunde.getString("bus_exchang_plan");
			if (planDesc != null) {
				planMap = ValueConverter.toMap(planDesc);
				String exchgPlan = (String) planMap.get("exchgPlan");//换乘方案
				// 构造RoutePlan
				routePlan = new RouteResult.RoutePlan();
				routePlan.parse(exchgPlan);
			}
		}
		// Covers both missing extras and a missing plan string; finish() does not return, so all
		// view setup sits in the else branch.
		if (planMap==null){
			UserApp.showToast("读取换乘信息出错");
			finish();
		} else {
			findViewById(ResIds.back_button).setOnClickListener(new BackClickListener(this));
			findViewById(ResIds.bell_button).setOnClickListener(new BellClickListener(this));
			// 设置线路起始名称
			TextView tv = (TextView) findViewById(ResIds.title_text);
			tv.setText(planMap.get("start") + "" + "→" + planMap.get("end"));
			// Read back after setText so the summary begins with the same "start→end" title.
			summaryText = (String) tv.getText();
			tv = (TextView) findViewById(ResIds.start_text);
			tv.setText((String) planMap.get("start"));
			tv = (TextView) findViewById(ResIds.end_text);
			tv.setText((String) planMap.get("end"));
			// 显示换乘方案
			LinearLayout stepLayout = (LinearLayout)findViewById(ResIds.step_layout);
			// 显示换乘方案头部信息
			findViewById(ResIds.plan_header).setVisibility(View.VISIBLE);
			tv = (TextView) findViewById(ResIds.time_text);
			TextView tv2 = (TextView) findViewById(ResIds.station_count_text);
			// The header shows 0 minutes; the station count is set below to the sum of the rides.
			tv.setText(Html.fromHtml("耗时:约<font color='#3399CC'>0</font>分钟"));
			tv2.setText(Html.fromHtml("途径:<font color='#3399CC'>0</font>个站"));
			LoadDataListener loadDataListener = new LoadDataListener(this);
			helper.init(this, loadDataListener );
			 if(null != routePlan) {
				List<RouteResult.RouteSegment> routeSegmentList = routePlan.segments;
				int planSize = routeSegmentList.size();
				RouteResult.RouteSegment segment = null;
				int stationCount = 0;
				for (int i=0;i<planSize;i++) {
					segment = routeSegmentList.get(i);
					String startWalkDistance = segment.startWalkDistance;
					String ridingStartStation = segment.startStation;//起点站
					String segName = segment.getName();//段名称
					String passStationNum = segment.passStationNum;
					String ridingEndStation = segment.endStation;
					// Taken from the plan, not the segment, and used only on the last iteration,
					// where the final walk follows the last ride.
					String endWalkDistance = routePlan.endWalkDistance;
					// 显示起始步行线路方案
					if (!"0".equals(startWalkDistance)) {
						// lineType "1" marks a metro segment; any other value is treated as bus,
						// which changes only the link suffix and the icon.
						if ("1".equals(segment.lineType)) { // 地铁线路
							stepLayout
									.addView(buildStepView(i, "步行", "步行"
											+ startWalkDistance
											+ "米到<a href=\""
											+ ridingStartStation
											+ "地铁站点\">"
											+ ridingStartStation + "站</a>"));
							summaryText = summaryText+"；\n"+"步行"+startWalkDistance+"米到"+ridingStartStation+"站";
						} else {// 公交线路
							stepLayout
									.addView(buildStepView(i, "步行", "步行"
											+ startWalkDistance + "米到<a href=\""
											+ ridingStartStation + "公交站点\">"
											+ ridingStartStation + "站</a>"));
							summaryText = summaryText+"；\n"+"步行"+startWalkDistance+"米到"+ridingStartStation+"站";
						}
					}
					// 显示线路方案
					if ("1".equals(segment.lineType)) { // 地铁线路
						// Row numbers are offset by segment index: walk rows use i, ride rows i +
						// 100 and the final walk i + 1000, and buildStepView derives the map mode
						// from that offset.
						stepLayout.addView(buildStepView(i + 100, "地铁", "乘坐<a href=\""
								+ segName + "地铁线路\">" + segName
								+ "</a>经过" + passStationNum + "站,到达<a href=\""
								+ ridingEndStation + "地铁站点\">" + ridingEndStation

								+ "站</a>"));
						summaryText = summaryText+"；\n"+"乘坐"+segName+"经过"+passStationNum+"站,到达"+ridingEndStation+"站";
						// Only ride rows add to the count; e.g. rides of "5" and "3" stations make
						// the header read 8.
						stationCount += ValueConverter.toInt(passStationNum);
					} else {// 公交线路
						stepLayout.addView(buildStepView(i + 100, "公交", "乘坐<a href=\""
								+ segName + "公交线路\">" + segName
								+ "</a>经过" + passStationNum + "站,到达<a href=\""
								+ ridingEndStation + "公交站点\">" + ridingEndStation
								+ "站</a>"));
						summaryText = summaryText+"；\n"+"乘坐"+segName+"经过"+passStationNum+"站,到达"+ridingEndStation+"站";
						stationCount += ValueConverter.toInt(passStationNum);
					}
					// 显示终点的步行线路方案
					if (i == planSize-1 && !"0".equals(endWalkDistance)) {
						stepLayout.addView(buildStepView(i+1000, "步行", "步行"
								+ endWalkDistance + "米到达目的地"));
						summaryText = summaryText+"；\n"+"步行"+endWalkDistance+"米到达目的地。";
					}
				}
				// Replaces the 0 placeholder once every segment has been summed.
				tv2.setText(Html.fromHtml("途径:<font color='#3399CC'>" + stationCount + "</font>个站"));
			 }
		}
	}

	/**
	 * 构造方案
	 * @param title 方案标题
	 * @param stepInfo 方案描述
	 */
	private RelativeLayout buildStepView(int i, String title, String stepInfo) {
		// Builds one row: a kind icon on the left and a padded text box laid out to its right; the
		// int only keys the icon id and the map mode.
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int px5 = DisplayUtil.dip2px(this,5.0F);
		int px10 = DisplayUtil.dip2px(this,10.0F);
		rl.setPadding(px5, px5, px5, px5);
		rl.setLayoutParams(layoutParams);

		ImageView iv = new ImageView(this);
		// The text box's RIGHT_OF rule refers to this id, which only needs to be unique within
		// this row.
		iv.setId(10000+i);
		// The icon shows the step on the map: the first walk, the final walk, or the ride.
		iv.setContentDescription(title);
		// Example of the offset mapping: a transfer walk before segment 1 has i = 1 and the first
		// ride has i = 100, so both get mode 2; only the first segment's start walk (i = 0) gets
		// 0.
		iv.setOnClickListener(new StepMapClickListener(this, i == 0 ? 0 : i >= 1000 ? 1 : 2));
		
		// A title other than the three kinds leaves the icon without a background.
		if("步行".equals(title)) {
			iv.setBackgroundResource(com.lorrazo.bus.res.DrawableIds.icon_walk);
		}else if("公交".equals(title)) {
			iv.setBackgroundResource(com.lorrazo.bus.res.DrawableIds.icon_bus);
		}else if("地铁".equals(title)) {
			iv.setBackgroundResource(com.lorrazo.bus.res.DrawableIds.icon_subway);
		}
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParams.leftMargin = px5;
		imgParams.rightMargin = px5;
		imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addView(iv, imgParams);
		
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setBackgroundResource(com.lorrazo.bus.res.DrawableIds.step_background);
		contentLayout.setPadding(px10, px10, px10, px10);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, 10000+i);
		contentLayout.setLayoutParams(lp);
		
		TextView tv = new TextView(this);
		tv.setTextSize(18);
		tv.setTextColor(getResources().getColor(com.lorrazo.bus.res.ColorIds.step_text));
		tv.setText(Html.fromHtml(stepInfo));
        // LinkMovementMethod is needed for ClickableSpan.onClick to fire on taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();  
        if (text instanceof Spannable){  
            int end = text.length();  
            Spannable sp = (Spannable)tv.getText();  
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            SpannableStringBuilder style = new SpannableStringBuilder(text);  
            // Html.fromHtml produced URLSpans, which would treat the href as a URL; clearing all
            // spans on the copy leaves only the RouteLinkSpans and colour spans added below.
            style.clearSpans();//should clear old spans  
            for(URLSpan url : urls){  
 
            	// Start and end offsets are read from the original Spannable, because style no
            	// longer holds the URLSpans.
            	RouteLinkSpan myURLSpan = new RouteLinkSpan(url.getURL());  
            	style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            	ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(58, 147, 199));
            	style.setSpan(foregroundColorSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }  
            tv.setText(style);  
        } 
		
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		contentLayout.addView(tv, lp1);
		
		rl.addView(contentLayout, lp);
		return rl;
	}
	
	/**
	 * Routes a tapped link by the suffix in its href, taking the text before the suffix as the
	 * station or line name. The suffixes are tested in the order bus station, bus line, metro
	 * station, metro line, and an href with none of them does nothing.
	 */
	public final class RouteLinkSpan extends ClickableSpan {//实现ClickableSpan类
        protected String url;  
        RouteLinkSpan(String url) {  
        	this.url = url;
        }  
        @Override  
        public final void onClick(View widget) {
        	if(this.url.indexOf("公交站点")!=-1){
				// e.g. href "人民广场公交站点" queries station "人民广场" in the current city.
				UserApp.openUrl(BusChangeDetailActivity.this,"act://bussationresult/?QueryStationName="+url.substring(0, this.url.indexOf("公交站点"))+
						"&QueryCityName="+UserApp.getInstance().getCityName()+
						"&QueryOptions=[NOHIST]&dir=0&line="+null);
        	}else if(this.url.indexOf("公交线路")!=-1){
        		// Bus lines open BusLineResultActivity directly, with direction "0" and the same
        		// city.
        		Bundle bundle = new Bundle();
				bundle.putString("QueryBusName",  this.url.substring(0, this.url.indexOf("公交线路")));
				bundle.putString("QueryCityName", UserApp.getInstance().getCityName());
				bundle.putString("QueryBusDir","0");
				bundle.putString("QueryOptions", "[NOHIST]");
				UserApp.openActivity(BusChangeDetailActivity.this, BusLineResultActivity.class, false, bundle);
        	}else if(this.url.indexOf("地铁站点")!=-1){
				String addparam = this.url.substring(0, this.url.indexOf("地铁站点"));
				String nb ="[[&" + "addparam=P_STATION:"+ addparam + "]]";
				String execParam = "act://com.lorrazo.bus.metro.MetroStationInfoActivity/?extraParams="+nb;
				AppUrlManager.gotoURL(BusChangeDetailActivity.this, null,execParam);
        	}else if(this.url.indexOf("地铁线路")!=-1){
				String execParam ="act://com.lorrazo.bus.metro.MetroLineInfoActivity/?extraParams=[[&addparam=P_LINE:"+this.url.substring(0, this.url.indexOf("地铁线路"))+"&addparam=P_DIRECT:0]]";
				AppUrlManager.gotoURL(BusChangeDetailActivity.this, null,execParam);
        	}
           
        }  
} 
	@Override
	protected void onResume() {
		UserApp.getInstance().onActivityResumed(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UserApp.getInstance().onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go straight to ActivityHelper, without calling super.
		ActivityHelper.handleActivityResult(this,requestCode, resultCode, data);
	}
}
