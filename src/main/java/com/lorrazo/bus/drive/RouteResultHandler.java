/*
 * Handles route search results on the thread resultHandler was built on. Message 2002 draws
 * routes[0] as a new overlay in place of the previous one and zooms to the trip's endpoints, while
 * 2004 shows a failure toast. Both close the progress dialog first, and any other code is ignored.
 */
package com.lorrazo.bus.drive;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.DrivingRouteOverlay;
import com.lorrazo.maps.nmap.RouteSearch;

final class  RouteResultHandler extends Handler{
    final DriveResultActivity activity;

    RouteResultHandler(DriveResultActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if(message.what == 2002) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                UserApp.dismissDialog(activity.progressDialog);
            }
            // Only the first route is drawn. The callback posts 2002 only for a non-empty list.
            RouteSearch route =  activity.routes.get(0);
            if (activity.mapOverlay != null) {
                activity.mapOverlay.removeFrom(activity.mapViewController.mapView);
            }
            activity.mapOverlay = new DrivingRouteOverlay(activity, activity.mapViewController.mapView, route);
            activity.mapOverlay.addTo(activity.mapViewController.mapView);
            // The box spans both endpoints, so it is the same whether or not the search was
            // reversed.
            activity.mapViewController.zoomToRect(activity.startPoint.getLongitudeE6(), activity.startPoint.getLatitudeE6(), activity.endPoint.getLongitudeE6(), activity.endPoint.getLatitudeE6());
        }else if (message.what == 2004){
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                UserApp.dismissDialog(activity.progressDialog);
            }
            Toast.makeText(activity.getApplicationContext(), "搜索失败，地图服务未返回结果", Toast.LENGTH_SHORT).show();
        }
    }
}
