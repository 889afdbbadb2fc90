package com.lorrazo.bus.drive;

import android.os.Message;

import com.lorrazo.maps.nmap.RouteSearch;

import java.util.List;

final class  RouteSearchCallbackImpl implements RouteSearch.RouteSearchCallback{
    final DriveResultActivity activity;

    RouteSearchCallbackImpl(DriveResultActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onSearchResult(List<RouteSearch> list) {
        // The list is stored even when it is null or empty. In that case 2004 reports the failure;
        // when the progress dialog is no longer showing, no message is posted.
        activity.routes=list;
        if(activity.progressDialog.isShowing()  && (activity.routes != null && activity.routes.size() > 0))
        {
            activity.resultHandler.sendMessage(Message.obtain(activity.resultHandler,2002));
        }
        else if(activity.progressDialog.isShowing())
        {
            activity.resultHandler.sendMessage(Message.obtain(activity.resultHandler,2004));
        }
    }

    @Override
    public final void onSearchError() {
        // Errors always post 2004, which dismisses the progress dialog and shows a toast.
        activity.resultHandler.sendMessage(Message.obtain(activity.resultHandler,2004));
    }
}
