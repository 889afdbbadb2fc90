/*
 * Feeds a ListView with the transfer plans of one RouteResult. The constructor copies up to
 * maxPlans plans into its own list and adds the same plans as adapter items, so the two stay in
 * the same order. getView fills one row for each plan. It shows the plan number, "直达" or the
 * transfer count, the first and last segment names and the total stop count. Each row gets a
 * DetailClickListener for its plan.
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.util.ArrayList;
import java.util.List;

//列出若干可能的公交方案列表项适配器

public final class RoutePlanAdapter extends ArrayAdapter<RouteResult.RoutePlan> {
	Activity activity;
	private List<RouteResult.RoutePlan> plans;
	protected ListView listView;
	RouteResult route;
    private int totalStops = 0;
    protected String fromName;
    protected String toName;

	// 构造函数
	// @param activity -- 应用程序上下文
	// @param route -- 公交换乘查询结果数据
	// @param listView -- 列表视图对象
	// @param maxPlans -- 展示的最大公交搭乘方案个数
    public RoutePlanAdapter(Activity activity, RouteResult route, ListView listView, int maxPlans,String fromName,String toName) {
        super(activity, 0, new ArrayList<RouteResult.RoutePlan>());
        this.activity = activity;
        this.listView = listView;
        // With maxPlans 5 and 8 plans, only the first 5 are kept; a maxPlans of 0 or less keeps
        // every plan and uses the route's own list.
        if (maxPlans>0) {
            if (this.plans==null){
                this.plans=new ArrayList<RouteResult.RoutePlan>();
            }
            this.plans.clear();
            //如果控制最大展示搭乘方案个数，就只取前maxPlans项目放入集合
            for (RouteResult.RoutePlan plan:route.plans){
                if (this.plans.size()<maxPlans)
                    this.plans.add(plan);
                else
                    break;
            }
        }
        else {
            plans= route.plans;
        }
        // Adding each kept plan as an item makes the item count match the size of plans, which
        // getView indexes by position.
        for (RouteResult.RoutePlan plan : plans) {
            this.add(plan);
        }
        this.route = route;
        this.fromName = fromName;
        this.toName = toName;
    }

	// 配置公交换乘方案所对应的列表项视图，展示方案相关公交路线
	// @param position -- 列表项位置
	// @param convertView -- 列表项视图对象
	// @param group -- 父视图
	// @return 方案所对应的列表项视图
    @Override
    public final View getView(final int position, View convertView,ViewGroup group) {
        // Rows are inflated only when no recycled view is offered; the adapter must be built with
        // a BusChangeResultActivity, or this cast fails.
        if(convertView == null) {
        	LayoutInflater inflater = ((BusChangeResultActivity)this.activity).getLayoutInflater();
    		convertView=inflater.inflate(LayoutIds.bus_change_plan_item, null);
        }
        int segmentCount;
        String tranferStr;
        
        // 根据position从plans集合中获取当前的换乘方案
        RouteResult.RoutePlan plan=plans.get(position);
        // 获取换乘方案的段落信息
        List<RouteResult.RouteSegment> segList=plan.segments;
        // 段落数
        segmentCount=segList.size();
        
        // 设置方案布局的方案次序文本
        TextView text= (TextView) convertView.findViewById(ResIds.plan_index_text);
        // Positions start at 0, so the first row reads "方案1".
        text.setText("方案"+(position+1));
        
        TextView transferSummaryText=(TextView) convertView.findViewById(ResIds.transfer_summary_text);
        TextView startText=(TextView) convertView.findViewById(ResIds.start_text);
        TextView endText=(TextView) convertView.findViewById(ResIds.end_text);
		
		// One segment counts as a direct ride and only the start text is shown; with 3 segments,
		// the row reads "换乘2次" and shows the names of the first and third segments.
		if(segmentCount < 2)
		{
			Drawable icon = this.getContext().getResources().getDrawable(DrawableIds.direct_icon);
			icon.setBounds(0,0,icon.getMinimumWidth(),icon.getMinimumHeight());
			startText.setCompoundDrawables(icon, null, null, null);
			startText.setText(segList.get(0).getName());
			convertView.findViewById((ResIds.end_marker)).setVisibility(View.GONE);
			endText.setVisibility(View.GONE);
			tranferStr="直达";
		}
		else
		{
			tranferStr = "换乘"+(segmentCount-1)+"次";
			Drawable icon = this.getContext().getResources().getDrawable(DrawableIds.transfer_icon);
			icon.setBounds(0,0,icon.getMinimumWidth(),icon.getMinimumHeight());
			startText.setCompoundDrawables(icon, null, null, null);
			startText.setText(segList.get(0).getName());
			// A recycled row may have hidden these views for a direct plan, so they are made
			// visible again here.
			convertView.findViewById((ResIds.end_marker)).setVisibility(View.VISIBLE);
			endText.setText(segList.get(segmentCount-1).getName());
			endText.setVisibility(View.VISIBLE);
		}		
        // 累计站数
		this.totalStops=0;
        for ( int i =0; i < segmentCount; i++) {
        	totalStops+=Integer.parseInt(segList.get(i).stopCount);
        }
        // 设置换乘次数，累计站数摘要
		transferSummaryText.setText(Html.fromHtml("<font color='#1093D7'>"+tranferStr+"</font>  (约"+totalStops+"站)"));
        // A new listener is attached on every bind, so a recycled row opens the plan now shown in
        // it.
        DetailClickListener onClickListener = new DetailClickListener(this, plan);
        convertView.setOnClickListener(onClickListener);
        
        return convertView;
    }
}
