/*
 * Handles the result of the station load for the detail screen. It goes on only if the seventeenth
 * Props value is a positive number; otherwise it tells the user the line has no live service. When
 * the screen was opened from a bus station, it finds that station by name and selects it;
 * otherwise it opens the station picker. Cancel and error only show a message.
 */
package com.lorrazo.bus.arrive_alert;

import android.widget.Toast;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.ArrayMap;

import java.util.List;
import java.util.Map;

final class StationDataLoadListener implements CtDataLoader.OnCtDataEvent {
	final ArriveAlertDetailActivity activity;

	StationDataLoadListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onDataCanceled() {
		UserApp.showMessage(activity, "操作中止");
	}

	@Override
	public final void onDataLoaded(CtDataLoader ctdataloader) {
		try {
			if (activity.dataLoader.getCurrentDataMap() != null) {
				Map map = activity.dataLoader.getCurrentDataMap();
				List list = (List) map.get("Props");
				String[] props = activity.toAllStationNames(list);
				// With fewer than 17 props the value counts as 0, which takes the no-service
				// branch.
				int i = props.length < 17 ? 0 : ValueConverter.IntConverter.toInt(props[16]);
				if (i > 0) {
					list = (List) map.get("Stations");
					String names[] = activity.toStationNames((List) map.get("Stations"));
					if (activity.fromBusStation) {
						// The list holds three entries per station, so station i reads entries
						// i*3+1 and i*3+2; for example, station 2 reads entries 7 and 8. The loop
						// does not stop at a match, so a repeated name ends up choosing the last
						// match.
						for (i = 0; i < names.length; i++) {
							if (!names[i].equals(activity.stationName))
								continue;
							// Index 0 is the starting station and is refused as a target.
							if (i == 0) {
								Toast.makeText(activity,
										"起始站不能作为目标站点", Toast.LENGTH_LONG).show();
							} else {
								activity.onStationChosen(i,
										activity.stationName,
										ArriveAlertDetailActivity.firstValue((ArrayMap) list
												.get(i * 3 + 1)),
										ArriveAlertDetailActivity.firstValue((ArrayMap) list
												.get(i * 3 + 2)));
                                activity.maxAlertNo = i;
                            }
						}

					} else {
						activity.showStationPicker(list);
					}
				} else {
					Toast.makeText(activity, "此线路还没开通实时服务", Toast.LENGTH_LONG)
							.show();
				}
			}
		} catch (Exception exception) {
			// Any failure, such as Props not being a list, is printed and also shown to the user.
			exception.printStackTrace();
			UserApp.showError("出现错误：" + exception.getMessage());
		}
	}

    @Override
    public final void afterFetchData() {
    }

    @Override
    public final void onDataError(String s) {
		UserApp.showMessage(activity, "加载数据出错");
	}
}
