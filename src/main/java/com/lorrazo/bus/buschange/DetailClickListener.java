/*
 * Opens the transfer detail screen for one route plan in a result list. On click it copies the
 * adapter's start and end names and from/to coordinates, plus the clicked plan's exchange plan,
 * into a map. It serializes the map with ValueConverter and passes the text as a single intent
 * extra.
 */
package com.lorrazo.bus.buschange;

import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.ValueConverter;

import java.util.HashMap;
import java.util.Map;

final class DetailClickListener implements View.OnClickListener {
    final RoutePlanAdapter adapter;
    private final RouteResult.RoutePlan plan;

    DetailClickListener(RoutePlanAdapter adapter, RouteResult.RoutePlan plan) {
        this.adapter = adapter;
        this.plan = plan;
    }

    @Override
    public final void onClick(View arg0) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("start", this.adapter.route.startName);
        paramsMap.put("end", this.adapter.route.endName);
        paramsMap.put("fx", this.adapter.route.fromX);
        paramsMap.put("fy", this.adapter.route.fromY);
        paramsMap.put("tx", this.adapter.route.toX);
        paramsMap.put("ty", this.adapter.route.toY);
        paramsMap.put("exchgPlan", this.plan.getExchangePlan());
        Intent intent = new Intent(this.adapter.activity, BusChangeDetailActivity.class);
        // The key is spelled exactly as shown, and anything reading the extra must use the same
        // string.
        intent.putExtra("bus_exchang_plan", ValueConverter.serialize(paramsMap));
        this.adapter.activity.startActivity(intent);
    }
}
