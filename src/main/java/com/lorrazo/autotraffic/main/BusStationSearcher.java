/*
 * Runs bus queries on AsyncTasks for two screens. One path looks up the next bus for a line at a
 * station. The other turns a located position into station names and queries those names one at a
 * time. locateAndSearch starts locating once through BusLocationListener, which stores location
 * and calls queryNearby. NearbyStationsTask then removes duplicate names and calls
 * queryNextStation, which starts a StationQueryTask for the name at index. BusLineQueryTask
 * reports through a SearchCallback and stores any line it loads in busLine, which
 * ShareContentProvider reads. The nearby and station paths use busLineActivity, which only the
 * RtBusLineQueryActivity_wuxi constructor sets.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.helpers.LocationHelper;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.busline.BusLineManager;
import com.lorrazo.bus.busstation.BusStationInfo;
import com.lorrazo.bus.busstation.BusStationManager;
import com.lorrazo.bus.common.helpers.ToolbarHelper;
import com.lorrazo.maps.objmap.MapHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusStationSearcher {
	public BusStationManager stationService;
	public BusLineManager busLineService;
	
	/**
	 * Set only when a query with station number 0 loads a line. ShareContentProvider returns no
	 * share text while this is null.
	 */
	BusLineInfo busLine;
	
	/**
	 * Holds "x,y" as written by BusLocationListener and stays null until the first fix.
	 */
	public String location;
	/**
	 * The nearby names with duplicates removed. index points to the name that queryNextStation
	 * will query next.
	 */
	List<String> stationNames;
	public String currentStation;
	/**
	 * queryNextStation sets both this and currentStation to the name it queries.
	 */
	String lastStation;
	/**
	 * Passed as the fourth task argument and from there to queryLine.
	 */
	private String noHistoryTag;
	public ToolbarHelper toolbarHelper;

	RtBusLineQueryActivity_wuxi busLineActivity;
	
	/**
	 * onIndexChanged is called from the background thread, while onNextBusLoaded and onFailed are
	 * called from onPostExecute on the UI thread.
	 */
	public interface SearchCallback {
		/** 获取到下一班车信息的回调 */
		void onNextBusLoaded(int stationNum, String nextBusInfo);
		/** 更新索引 */
		void onIndexChanged(int index);
		/** 查询失败 */
		void onFailed();
	}
	
	/**
	 * busLineActivity stays null with this constructor, so results from StationQueryTask are
	 * dropped.
	 */
	public BusStationSearcher(BusStationResultActivity_wuxi context) {
		noHistoryTag = "[NOHIST]";
		this.toolbarHelper = new ToolbarHelper();
		this.index = 0;
		this.stationList = new ArrayList<>();
		this.context = context;
		stationService = BusStationManager.getInstance();
		busLineService = BusLineManager.getInstance();
	}

	public BusStationSearcher(RtBusLineQueryActivity_wuxi context) {
		noHistoryTag = "[NOHIST]";
		this.toolbarHelper = new ToolbarHelper();
		this.index = 0;
		this.stationList = new ArrayList<>();
		busLineActivity = context;
		this.context = context;
		stationService = BusStationManager.getInstance();
		busLineService = BusLineManager.getInstance();
	}

	/** 查询线路的下一班车 */
	public final void queryBusLineDetail(String direction, String lineContent, String stationContent, int stationNumber, SearchCallback callback) {
		// Passing station number 0 makes the task first load the line and find the station's index
		// by name.
		BusLineQueryTask busLineQueryTask = new BusLineQueryTask(callback);
		busLineQueryTask.showLoading = false;
		// The arguments are packed in a fixed order that queryLineInBackground reads back by
		// position.
		busLineQueryTask.execute(new String[]{ UserApp.getInstance().getCityCode(), lineContent, direction, noHistoryTag, stationContent, String.valueOf(stationNumber) });
	}

	public final void addFavoriteLine(String lineName, String direction, String stationIndex, String stationName) {
		// The provider is bound to these four values and to this searcher's busLine for share
		// text.
		ShareContentProvider provider = new ShareContentProvider(this, lineName, direction, stationIndex, stationName);
		toolbarHelper.addFavorite(context, provider);
	}

	final class BusLineQueryTask extends AsyncTask<String, Integer, Object> {
	    String stationName;
	    String lineId;
        protected boolean showLoading = true;
	    String direction;
	    int stationIndex = 0;
        SearchCallback callback;

        public BusLineQueryTask(SearchCallback callback) {
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(String... args) {
            return queryLineInBackground(args);
        }

        /**
         * Any error, including a non-numeric station number, is returned as a Throwable, so
         * onPostExecute reports a failure on the UI thread.
         */
        private Object queryLineInBackground(String... args) {
			try {
	            String cityCode = args[0];
		        stationName = args[4];
	            lineId = args[1];
				direction = args[2];
				String historyTag = args[3];
	            this.stationIndex = Integer.parseInt(args[5]);
	            // Only a station number of 0 loads the line and looks up the station. Any other
	            // number is used as the index directly.
	            if (this.stationIndex == 0) {
					BusLineInfo lineInfoObj = busLineService.queryLine(cityCode, lineId, direction, historyTag);
		            if (lineInfoObj instanceof BusLineInfo) {
						busLine = lineInfoObj;
						List<BusStationInfo> busStationInfos = busLine.stations;
						// For direction "0" the first match wins. For any other direction the loop
						// keeps going, so the last match is used and onIndexChanged fires for each
						// match. With stations A, B, A, a search for A gives 0 for direction "0"
						// and 2 otherwise.
						for (int i = 0; i < busStationInfos.size(); i++) {
							if (busStationInfos.get(i).name.equals(stationName)) {
								this.stationIndex = i;
								callback.onIndexChanged(i);
								if ("0".equals(direction)) {
									break;
								}
							}
						}
	                }
                }
	            // If no station name matched, stationIndex is still 0 here.
	            return busLineService.queryNextBus(UserApp.getInstance().getCityCode(), lineId, direction, stationName, Integer.toString(stationIndex));
			} catch (Throwable t) {
				return t;
			}
		}
		@Override
		protected final void onPostExecute(Object result) {
			// A null result and a thrown error both end in onFailed.
			if (result == null) {
				callback.onFailed();
			} else if (result instanceof Throwable) {
				callback.onFailed();
			} else {
				JSONObject resultObj = (JSONObject) result;
				// If there is no InfoList or a JSON error occurs, the callback gets onFailed.
				if (resultObj.has("InfoList")) {
					try {
						JSONArray infoList = resultObj.getJSONArray("InfoList");
						// Keeps the smallest STATIONNUM, so values 5, 2, 7 give 2, with the info
						// text of that same bus.
						int minNext = 0;
						String minNextInfo = "";
						for (int j = 0; j < infoList.length(); j++) {
							JSONObject busInfo = infoList.getJSONObject(j);
							String s = busInfo.getString("STATIONNUM");
							int nextBus = ValueConverter.NumberParser.toInt(s);
							// j == 0 seeds the minimum with the first entry. The strict comparison
							// keeps the earlier entry on ties.
							if (j == 0 || minNext > nextBus) {
								minNext = nextBus;
								minNextInfo = busInfo.getString("NEXTBUSINFO");
							}
						}
						// An empty InfoList skips the loop, so this reports 0 and "".
						callback.onNextBusLoaded(minNext, minNextInfo);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailed();
					}
				} else {
					callback.onFailed();
				}
			}
		}
	}
	
	/**
	 * Arguments are the city code and the stored location string.
	 */
	final class NearbyStationsTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected final Object doInBackground(String... args) {
			return queryNearbyInBackground(args);
		}

	    private Object queryNearbyInBackground(String... args) {
			try {
	            String cityCode = args[0];
				String loc = args[1];
				// Expects "x,y" as built by BusLocationListener. Without a comma, substring
				// throws, and the error is returned as a failure.
				int commaIndex = loc.indexOf(',');
				UserApp.log("--------loc---:" + loc);
				String x = loc.substring(0, commaIndex);
				String y = loc.substring(commaIndex + 1);
		        return stationService.queryPoiNamesByType(cityCode, x, y, "DBBUS");
	        } catch (Throwable t) {
	            return t;
	        }
	    }

	    @Override
	    protected final void onPostExecute(Object result) {
	    	// A cancelled search and any error both show a toast and hide the progress layout. The
	    	// error case covers a malformed location.
	    	if (UserApp.isCanceledResult(result)) {
			    UserApp.showToast(BusStationSearcher.this.busLineActivity, "查询被中止");
		        BusStationSearcher.this.busLineActivity.progressLayout.setVisibility(View.GONE);
	    	}
	    	else if (result instanceof Throwable) {
		        UserApp.showToast(BusStationSearcher.this.busLineActivity, "附近没有车站");
		        BusStationSearcher.this.busLineActivity.progressLayout.setVisibility(View.GONE);
	    	}
	    	else {
	    		stationNames = (List<String>) result;
	    		// A new list is read from its start.
	    		index = 0;
			    if (stationNames != null) {
				    // 去掉重复的站名
				    for (int i = 0; i < stationNames.size(); i++) {
					    for (int j = i + 1; j < stationNames.size(); j++) {
                            if (stationNames.get(i).equals(stationNames.get(j))) {
                                stationNames.remove(j);
                                j--;
                            }
                        }
                    }
				    queryNextStation();
			    }
	    	}
        }

    }
	
	/**
	 * Queries the name at index and moves index forward, so each call takes the next name. An
	 * empty list hides the progress and shows a toast instead.
	 */
	public final void queryNextStation() {
        if (stationNames.size() > 0) {
            String stationName = lastStation = stationNames.get(index);
            currentStation = stationNames.get(index);
            new StationQueryTask().execute(new String[]{ UserApp.getInstance().getCityCode(), stationName, "" });
            index++;
        } else {
            busLineActivity.progressLayout.setVisibility(View.GONE);
            UserApp.showToast(busLineActivity, "查询不到相关站点");
        }
	}

	/**
	 * locator is created on the first call only, so locating starts once. Later calls reuse the
	 * stored location.
	 */
	public final void locateAndSearch() {
		MapHost mh = new MapHost();
		if (locator == null) {
			locator = new BusLocationListener(this);
			mh.locateMode = 1;
	        mh.startLocate(busLineActivity, locator, false);
		}
	    // On the first call location is usually still null, so BusLocationListener starts the
	    // search when the fix arrives.
	    if (location != null) {
	    	queryNearby();
	    }
	}

	/**
	 * Looks up one station name and passes either the result or the Throwable to
	 * busLineActivity.showResult.
	 */
	final class StationQueryTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected final Object doInBackground(String... args) {
	        return queryStationInBackground(args);
		}

		private Object queryStationInBackground(String... args) {
			Object obj;
			try {
	            obj = stationService.queryStation(args[0], args[1], args[2]);
			} catch (Throwable th) {
	            obj = th;
	        }
			return obj;
		}

	    @Override
	    protected final void onPostExecute(Object busStationResult) {
	        // The result is dropped if the screen is closing or was never set.
	        if (busLineActivity != null && !busLineActivity.isFinishing()) {
	            busLineActivity.showResult(busStationResult);
	        }
	    }
	}

	/**
	 * Reset to 0 by each new nearby result and advanced by queryNextStation.
	 */
	int index;
	/**
	 * The activity that addFavoriteLine passes to ToolbarHelper.
	 */
	private Activity context;
	List<Map<String, String>> stationList;
	/**
	 * Non-null after the first locateAndSearch call, which prevents locating from starting twice.
	 */
	LocationHelper.LocationCallback locator;

	/** 搜索'附近'，需要定位完成之后 */
	final void queryNearby() {
		// Needs location to be set first, as BusLocationListener does before calling this.
		new NearbyStationsTask().execute(new String[]{ UserApp.getInstance().getCityCode(), location });
	}
}
