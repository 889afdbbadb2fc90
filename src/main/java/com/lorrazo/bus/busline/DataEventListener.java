/*
 * Turns data-loader events into actions on the real-time line screen: a cancel finishes the
 * activity, an error shows an alert with the message, and loaded data shows the line list.
 */
package com.lorrazo.bus.busline;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

final class DataEventListener implements CtDataLoader.OnCtDataEvent
{
	final RtBusLineQueryActivity activity;

	DataEventListener(RtBusLineQueryActivity queryActivity) {
		activity = queryActivity;
	}

	@Override
	public final void onDataCanceled() { // 取消请求
		activity.finish();
	}
	
	@Override
	public final void onDataError(String msg) { // 获得实时线路列表处出错
		UserApp.showAlert(activity, "错误", "获取实时线路列表出错: " + msg, true);
	}

	@Override
	public final void afterFetchData() {
	}

	@Override
	public final void onDataLoaded(CtDataLoader loader) { // 获得数据
		activity.showLineList();
	}
}
