/*
 * Creates or edits one arrive alert, held as a map of string values, and saves it into the shared
 * alert list from ArriveAlertManager. onCreate does one of three things: copies an existing alert
 * found by its bell_id, reuses an alert with the same station, or builds a default alert, then
 * fills the views and binds the toggles. Choosing a line returns through onActivityResult to
 * onLineSelected and a direction dialog. Stations load through CvDataLoader in loadStations and
 * come back to showStationPicker and onStationChosen. saveAlert checks the input, merges alarmInfo
 * into alarmList and calls syncAlertsToDb.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.bus.common.helpers.BusLineQueryHelper;
import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ArriveAlertDetailActivity extends Activity {
	
	/**
	 * onActivityResult checks the incoming request code against this value before it reads a line
	 * choice.
	 */
	public int requestCode = 1000;
	
	TextView lineView;
	TextView stationView;
	TextView startTimeView;
	TextView endTimeView;
	BusLineQueryHelper helper;
	List<Map<String,Object>> alarmList;
	
	/**
	 * Working copy of the alert being edited. It is only written into alarmList when saveAlert
	 * runs.
	 */
	protected Map<String,Object> alarmInfo;
	protected boolean isNewAlarm = false;
	boolean fromBusStation = false;
	String stationName = "海伦堡1期";
	int stationNo;
	String[] stationNames;
	/**
	 * saveAlert refuses to save while this is false. Editing an existing alert sets it true;
	 * loadStations sets it back to false because a new station list invalidates the count.
	 */
	boolean alertCountChosen = false;
	/**
	 * Upper bound of the choices built in showAlertCountPicker. It is read from the alert's
	 * max_alert_no and written back in saveAlert.
	 */
	int maxAlertNo = -1;
	CvDataLoader dataLoader;
	/**
	 * Loader id passed to dataLoader.init the first time loadStations creates the loader.
	 */
	int loaderId = 710001;
	Activity activity = this;
	/**
	 * Set when the intent carries any "from" extra. After a successful save the activity then
	 * starts ArriveAlertMainActivity before finishing.
	 */
	private boolean returnToMain = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.arriveAlertDetail);
		findViewById(ResIds.detailButton).setOnClickListener(new DetailClickListener(this));
		findViewById(ResIds.addModeButton).setOnClickListener(new SaveClickListener(this));
		findViewById(ResIds.confirmButton).setOnClickListener(new ConfirmClickListener(this));
		findViewById(ResIds.alarmDistButton).setOnClickListener(new AdvanceStopClickListener(this));
		findViewById(ResIds.cycleOptionRow).setOnClickListener(new AlertDaysClickListener(this));
		findViewById(ResIds.noOpArea).setOnClickListener(new NoOpClickListener(this));
		findViewById(ResIds.addAlertButton).setOnClickListener(new ArriveAlertAddClickListener(this));
		findViewById(ResIds.lineQueryButton).setOnClickListener(new LineQueryClickListener(this));
		lineView = ((TextView) findViewById(ResIds.lineText));
		
		stationView = ((TextView) findViewById(ResIds.stationText));
		startTimeView = (TextView)findViewById(ResIds.startTimeText);
		endTimeView = (TextView)findViewById(ResIds.endTimeText);
		startTimeView.setOnClickListener(new StartTimeClickListener(this));
		endTimeView.setOnClickListener(new EndTimeClickListener(this));
		alarmList = ArriveAlertManager.getBellList(activity);
		helper = new StationQueryHelper(this, this);
		Bundle extra = this.getIntent().getExtras();
		// A bell_id of "0" means a new alert; any other value is looked up by the alert's "ID"
		// key.
		String bellId = extra.getString("bell_id");
		String from = extra.getString("from");
		if (from != null){
			returnToMain = true;
		}
		if ("busstation".equals(from)) {
			fromBusStation = true;
			stationName = extra.getString("bell_station_name");
		}
		alarmInfo = null;
		if (!"0".equals(bellId)) {
			isNewAlarm = false;
			for (Map<String, Object> bellInfo : alarmList) {
				if (bellId.equals(bellInfo.get("ID"))) {
					// The alert is copied so that edits don't touch the list entry until saveAlert
					// merges them back.
					alarmInfo = new HashMap<String,Object>();
					alarmInfo.putAll(bellInfo);
					// The delete listener gets the original list map, not the copy.
					findViewById(ResIds.deleteButton).setOnClickListener(new DeleteAlertClickListener(this, bellInfo));
					break;
				}
			}
			findViewById(ResIds.addModeButton).setVisibility(View.GONE);
			findViewById(ResIds.editPanel).setVisibility(View.VISIBLE);
			//更改标题
			((TextView) findViewById(ResIds.titleText)).setText("编辑到站提醒");
			// An existing alert already has a station count, so it can be saved without picking
			// one again.
			alertCountChosen = true;
		} else {
			isNewAlarm = true;
			// For a new alert, an alert already saved for the same station is used as the starting
			// point, if there is one.
			String newStaionName = extra.getString("bell_station_name");
			if (newStaionName != null) {
				for (Map<String, Object> bellInfo : alarmList) {
					if (newStaionName.equals(bellInfo.get("station"))) {
						alarmInfo = new HashMap<String,Object>();
						alarmInfo.putAll(bellInfo);
						break;
					}
				}
			}
			// Defaults: alarm_dist "-1" means no count chosen, and alert_day "0,1,2,3,4,5,6"
			// selects every weekday index.
			if (alarmInfo == null) {
				alarmInfo = new HashMap<String,Object>();
				alarmInfo.put("ID", UUID.randomUUID().toString());
				alarmInfo.put("city",UserApp.getApp().getCity());
				alarmInfo.put("line", "获取线路");
				alarmInfo.put("bus_dir", "");
				alarmInfo.put("station", newStaionName);
				alarmInfo.put("stno", "0");
				alarmInfo.put("alarm_dist", "-1");
				alarmInfo.put("alarm_day", "0");
				alarmInfo.put("alarm_time", "00:00-23:59");
				alarmInfo.put("vibrate", "1");
				alarmInfo.put("ring", "1");
				alarmInfo.put("max_alert_no", "-1");
				alarmInfo.put("remindlater","0");
				alarmInfo.put("alert_day", "0,1,2,3,4,5,6");
				alarmInfo.put("no_alert_day", "-1");
			}
			String x = extra.getString("bell_station_x");
			// Coordinates are copied only when the caller passed a non-empty x value.
			if(x!=null&&x.length()>0) {
				alarmInfo.put("x",x);
				alarmInfo.put("y", extra.getString("bell_station_y"));
			}
			// A new alert is always enabled, and its enabled row is hidden.
			alarmInfo.put("enabled", "1");
			findViewById(ResIds.addModeButton).setVisibility(View.VISIBLE);
			findViewById(ResIds.enabledRow).setVisibility(View.GONE);
			findViewById(ResIds.editPanel).setVisibility(View.GONE);
			((TextView) findViewById(ResIds.titleText)).setText(UserApp.getApp().getCityName().equals("东莞") ? "添加上车提醒" : "添加到站提醒");
		}
		if (alarmInfo != null) {
			// The line view shows the "towhere" headline, not the line name.
			if (alarmInfo.get("line") != null && !"获取线路".equals(alarmInfo.get("line").toString())) {			
				String toWhere = (String) alarmInfo.get("towhere");
				lineView.setText(toWhere);
			}
			if (alarmInfo.get("station") != null && !"".equals(alarmInfo.get("station").toString())) {
				stationView.setText((String) alarmInfo.get("station"));
			}
			if ("-1".equals(alarmInfo.get("alarm_dist").toString())) {
				((TextView) findViewById(ResIds.alarmDistText)).setText("请选择站点数目");
			}else {
				((TextView) findViewById(ResIds.alarmDistText)).setText("提前" + alarmInfo.get("alarm_dist") + "站");
			}
			
			// alarm_time is "start-end", so "00:00-23:59" shows "00:00" and "23:59".
			String alarmTime = (String) alarmInfo.get("alarm_time");
			startTimeView.setText(alarmTime.split("-")[0]);
			endTimeView.setText(alarmTime.split("-")[1]);
			
			// alert_day lists weekday indices. For example, "0,6" shows the names at index 0 and
			// index 6 joined by a comma; empty pieces are skipped.
			String days[] = ((String)alarmInfo.get("alert_day")).split ("\\,");
			System.out.println("days changed:" + alarmInfo.get("alert_day"));
			String dday = new String();
			
			for(int i = 0; i < days.length; i ++)
			{
				if(days[i].length() > 0)
				{
					if(dday.length() == 0)
						dday = ArriveAlertManager.weekdayNames[Integer.parseInt(days[i])];
					else { dday += ",";dday += ArriveAlertManager.weekdayNames[Integer.parseInt(days[i])];}
				}
			}
			((TextView)findViewById(ResIds.alertDaysText)).setText(dday);
			
			// Each toggle is drawn from its stored "1"/"0" value. The "cycle" key is not in the
			// defaults, so on a new alert that toggle starts off and the cycle option row stays
			// hidden.
			bindToggle(ResIds.enabledToggle, "enabled",
					findViewById(ResIds.enabledRow));
			bindToggle(ResIds.vibrateToggle, "vibrate",
					findViewById(ResIds.vibrateRow));
			bindToggle(ResIds.ringToggle, "ring", findViewById(ResIds.ringRow));
			bindToggle(ResIds.cycleToggle, "cycle", findViewById(ResIds.cycleRow));
		}
		stationNo = Integer.parseInt((String) alarmInfo.get("alarm_dist"));
		maxAlertNo = Integer.parseInt((String)alarmInfo.get("max_alert_no"));
		// Line data from a line query overrides the line, the direction and the headline, and
		// resets stno, so a station must be picked again.
		String busName = this.getIntent().getStringExtra("busName");
		String bus_dir = this.getIntent().getStringExtra("dir");
		String headtitle = this.getIntent().getStringExtra("headtitle");
		if(busName != null)
		{
			((TextView)findViewById(ResIds.stationText)).setText("请选择站点");
			alarmInfo.put("line",busName);
			alarmInfo.put("bus_dir",bus_dir);
			System.out.println("bus_dir:" + bus_dir);
			alarmInfo.put("stno", "0");
			alarmInfo.put("towhere",headtitle);
			lineView.setText(headtitle);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 555 marks a returned line choice; any other result is ignored.
		if (this.requestCode == requestCode && 555 == resultCode && data.getExtras() != null) {
	        String busName = data.getExtras().getString("busName");
	        String strPlatname = data.getStringExtra("strPlatName");
			String endPlatname = data.getStringExtra("endPlatName");
			onLineSelected(busName,endPlatname,strPlatname);
		} 
	}

	/**
	 * A station fixed by the bus-station caller is kept; otherwise the station is cleared. bus_dir
	 * is "0" until a direction is picked.
	 */
	void onLineSelected(String busName,String endPlatname,String strPlatname) {
		lineView.setText(busName);
		if(!fromBusStation)
		{
			stationView.setText("请选择站点");	
			
			alarmInfo.put("stno", "0");
		}
		alarmInfo.put("line",busName);
		alarmInfo.put("bus_dir","0");
		((TextView) findViewById(ResIds.alarmDistText)).setText("请选择提醒站点数目");
		AlertDialog.Builder builder = UserApp.createDialogBuilder(this);
		builder.setTitle("选择运行方向");
		// Index 0 means going up toward the end stop and index 1 means going down toward the start
		// stop. The listener receives these labels and the line name.
		String[] directions = {"上行到" + endPlatname, "下行到" + strPlatname};
		builder.setSingleChoiceItems(directions, 0, new DirectionChoiceListener(this, busName, directions));
		UserApp.showDialog(builder.create());
	}
	
	/**
	 * Builds "提前1站" through "提前N站" for N = maxAlertNo and preselects the entry that matches
	 * alarm_dist. If nothing matches, index 2 is preselected. For example, with N = 5 and
	 * alarm_dist "-1", the third entry is preselected.
	 */
	void showAlertCountPicker() {
		int choice = 0;
		AlertDialog.Builder builder = UserApp.createDialogBuilder(this);
		builder.setTitle("选择响铃站数");
		String items = new String();
		for (int n = 0; n < maxAlertNo; n++) {
			items += "提前" + (n + 1) + "站,";
		}
		String[] counts = items.substring(0, items.length() - 1).split("\\,");
		while (true) {
			if (choice >= counts.length) {
				choice = 2;
				break;
			}
			if (counts[choice].equals("提前" + alarmInfo.get("alarm_dist") + "站")) {
				break;
			}
			choice++;
		}
		builder.setSingleChoiceItems(counts, choice, new AlarmDistanceChoiceListener(this, counts));
		UserApp.showDialog(builder.create());
	}
	
	void showAlertDaysPicker() {
		String[] days = ((String) alarmInfo.get("alert_day")).split("\\,");
		// checked is indexed by weekday number, so "1,3" marks entries 1 and 3. The same array is
		// passed to both dialog listeners.
		boolean[] checked = new boolean[ArriveAlertManager.weekdayNames.length];
		for (int i = 0; i < days.length; i++) {
			if (days[i].length() > 0) {
				checked[Integer.parseInt(days[i])] = true;
			}
		}
		AlertDialog.Builder builder = UserApp.createDialogBuilder(this);
		builder.setTitle("选择预订日期");
		builder.setMultiChoiceItems(ArriveAlertManager.weekdayNames, checked, new AlarmDayMultiChoiceListener(this, checked));
		builder.setPositiveButton("确定", new AlarmDayConfirmListener(this, checked));
		UserApp.showDialog(builder.create());
	}
	
	protected final void exit() {
		finish();
		
		return;
	}
	
	/**
	 * Draws the current value without flipping it, then makes the whole row flip it when clicked.
	 */
	private void bindToggle(int toggleId, String key, View clickView)
	{
		ImageView toggleView = (ImageView) findViewById(toggleId);
		updateToggle(toggleView, key,false);
		clickView.setOnClickListener(new ImageClickListener(this,toggleView,key));
	}
	
	/**
	 * When on is true, the stored value is flipped first ("1" becomes "0" and the reverse); the
	 * view is then redrawn from the stored value. The cycle toggle also shows or hides the cycle
	 * option row.
	 */
	void updateToggle(ImageView toggleView,String key, boolean on)
	{
		if(on)
		{
			if("1".equals(alarmInfo.get(key)))alarmInfo.put( key, "0");
			else alarmInfo.put(key, "1");
		}
		if ("1".equals(alarmInfo.get(key))) 
		{
			// The cycle option row shows while cycling is on and hides when it is off.
			if (toggleView.getId() == ResIds.cycleToggle) {
				findViewById(ResIds.cycleOptionRow).setVisibility(View.VISIBLE);
			}
			toggleView.setBackgroundResource(DrawableIds.toggleOn);
		} else {
			if (toggleView.getId() == ResIds.cycleToggle) {
				findViewById(ResIds.cycleOptionRow).setVisibility(View.GONE);
			}
			toggleView.setBackgroundResource(DrawableIds.toggleOff);
		}
	}
	
	protected final void saveAlert() {
		// update_time, no_alert_day and max_alert_no are written before validation, so a rejected
		// save still leaves them changed in alarmInfo.
		alarmInfo.put("update_time", Long.toString(System.currentTimeMillis()));
		System.out.println("time:" + alarmInfo.get("update_time"));
		alarmInfo.put("no_alert_day", "-1");
		alarmInfo.put("max_alert_no", String.valueOf(maxAlertNo));
		if (stationView.getText() == null || "".equals(stationView.getText()) || "请选择站点".equals(stationView.getText())) {
			UserApp.showMessage(this,"站点不能为空");
			return;
		}
		if (!alertCountChosen) {
			UserApp.showMessage(this,"没选择站点提前数目");
			return;
		}
		String startTime = startTimeView.getText().toString();
		String endTime = endTimeView.getText().toString();
		boolean ok = false;
		// Both times fall on today's date, so only the time of day is compared. A start equal to
		// the end passes, for example "08:00" and "08:00".
		if (toMillis(startTime) <= toMillis(endTime)){
			ok = true;
		}
		else {
			Toast.makeText(this, "结束时间不能小于开始时间，请重新选择提醒时间", Toast.LENGTH_LONG).show();
		}
		if (ok == true){
		alarmInfo.remove("no_alert_day");
		alarmInfo.remove("remindlater");
		Object aID = alarmInfo.get("ID");
		// Duplicates are matched by ID or, for a new alert, by the station_line_bus_dir key, so
		// saving a second alert for the same station, line and direction overwrites the first
		// instead of adding a row; an edited alert only replaces itself.
		String newstKey = (String)alarmInfo.get("station") + "_" + (String)alarmInfo.get("line") + "_" + (String)alarmInfo.get("bus_dir");
		String orignstKey;
		for (Map<String, Object> orign : alarmList) {
			String oID = (String)orign.get("ID");
			orignstKey = orign.get("station") + "_" + orign.get("line") + "_" +orign.get("bus_dir");
			boolean isDupicateID = aID.equals(oID);
			boolean isDupicateInfo = isNewAlarm && newstKey.equals(orignstKey);
			if (isDupicateID || isDupicateInfo) {
				// Clearing the list's own map and refilling it keeps the same map object in
				// alarmList. Anything else holding that map sees the saved values.
				orign.clear();
				orign.putAll(alarmInfo);

				// A newly saved alert that replaces a duplicate moves to the front of the list; an
				// edited alert keeps its place.
				if (isNewAlarm) {
					alarmList.remove(orign);
					alarmList.add(0, orign);
				}
				
				ArriveAlertManager.syncAlertsToDb(activity);
				if (returnToMain){
					Intent it = new Intent(this,ArriveAlertMainActivity.class);
					this.startActivity(it);
					}
				finish();
				return;
			}
		}
		
		// No ID or key matched, so the alert is added as a new first entry.
		alarmList.add(0, alarmInfo);
		ArriveAlertManager.syncAlertsToDb(activity);
		if (returnToMain){
			Intent it = new Intent(this,ArriveAlertMainActivity.class);
			this.startActivity(it);
			}
		exit();
		}
	}
	
	public final void loadStations(String busName,String busdir)
	{
		// The loader is created once and reused by later calls.
		if(this.dataLoader == null)
		{
			dataLoader = new CvDataLoader();
			dataLoader.init(this, loaderId);
			dataLoader.showProgress = true;
		}
		((TextView)findViewById(ResIds.alarmDistText)).setText("请选择提醒站点数目");
		alertCountChosen = false;
	// Station lists stay cached for one hour (3600000 ms).
	dataLoader.cacheExpireTm = 3600000L;
	try {
		// The line name is URL-encoded as UTF-8; appending "" turns a null name into the text
		// "null".
		dataLoader.extraParams = "dataType=json&type=1&city="+UserApp.getApp().getCity()+"&bus="+ URLEncoder.encode(busName+"", "UTF-8")+"&dir="+busdir+"&needVerifyCode=1";
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	dataLoader.loadingMessage="加载需要时间，请耐心等待";
	// Loaded rows reach StationDataLoadListener, which is built with this activity.
	StationDataLoadListener evt = new StationDataLoadListener(this);
	dataLoader.setCtDataEvt(evt);
	dataLoader.loadData(0);
	}
	
	// each station takes three entries: name, x, y
	String[] toStationNames(List data)
	{
		// Keeps every third entry, starting at 0. Nine entries give three names, taken from
		// entries 0, 3 and 6. The result is also stored in stationNames.
		int len = data.size();
		ArrayMap line;
		stationNames = null;
		stationNames = new String[len/3];
		
		for(int i=0,idx=0;i<len;i++){
			if(i%3==0)
			{
				line =  (ArrayMap) data.get(i);
				stationNames[idx++] = firstValue(line);
			}
		}
		return stationNames;
	}
	
	String[] toAllStationNames(List data)
	{
		// Takes one name from every entry, with no grouping by three.
		int len = data.size();
		stationNames = null;
		stationNames = new String[len];
		
		for(int i=0,idx=0;i<len;i++){
			stationNames[idx++] = firstValue((ArrayMap) data.get(i));
		}
		return stationNames;
	}
	
	/**
	 * Returns the first non-null value in the map's iteration order, converted to text, or "" if
	 * there is none.
	 */
	static String firstValue(ArrayMap am)
	{
		for (Map.Entry e : (Set<Map.Entry>) am.entrySet()) {
			Object o = e.getValue();
			if (o != null)
				return ValueConverter.toStr(o);
		}
		return "";
	}
	
	public final void showStationPicker(List data)	{
		// Exactly three entries form one station, which is chosen at once with x and y taken from
		// entries 1 and 2. Any count that is not a multiple of three is reported as bad data;
		// other counts open a picker.
		int len = data.size();
		if (len >0) {
			if(len==3)
			{
				this.onStationChosen(0, firstValue((ArrayMap)data.get(0)), firstValue((ArrayMap)data.get(1)), firstValue((ArrayMap)data.get(2)));
			}
			else if(len%3 != 0)
			{
				UserApp.showMessage(this,"数据出错");
			}
			else {
				AlertDialog.Builder builder = UserApp.createDialogBuilder(this);
				builder.setTitle("选择公交站点");
				int choice = 0;
				// The picker preselects the station index stored in stno.
				choice = ValueConverter.IntParser.parse(alarmInfo.get("stno"));
				builder.setSingleChoiceItems(toStationNames(data),choice,new StationPickListener(this,data));
				AlertDialog alert = builder.create();
				UserApp.showDialog(alert);
			}
		} else {
			UserApp.showMessage(this,"查询不到相关站点");
			return;
		}
	}
	
	/**
	 * The chosen index goes both to stationNo and to the alert's stno, which later preselects the
	 * picker.
	 */
	public final void onStationChosen(int no, String stationName, String x, String y)
	{
		System.out.println("no:"+no);
		this.stationNo = no;
		stationView.setText(stationName);
		alarmInfo.put("stno", Integer.toString(no));
		alarmInfo.put ("station", stationName);
		alarmInfo.put("x", x);
		alarmInfo.put("y", y);
	}
	
	void pickStartTime() {
		StartTimePickListener listener = new StartTimePickListener(this, this);
		// The start picker opens at 00:00 and the end picker at 23:59, both in 24-hour format,
		// matching the default time range.
		UserApp.showDialog(new TimePickerDialog(this, listener, 0, 0, true));
	}
	
	void pickEndTime() {
		EndTimePickListener listener = new EndTimePickListener(this, this);
		UserApp.showDialog(new TimePickerDialog(this, listener, 23, 59, true));
	}
	
	/**
	 * Pads the hour and minute to two digits, so 7:05 becomes "07" and "05". onTimePicked does
	 * nothing here; the padded values only reach an override.
	 */
	public class TimePickerListener implements android.app.TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String hour = Integer.toString(hourOfDay);
			String min = Integer.toString(minute);
			if (hourOfDay < 10){
				hour = "0" + hour;
			}
			if (minute < 10){
				min = "0" + min;
			}
			onTimePicked(hour, min);
		}
	
		public void onTimePicked(String hourString, String minString) {
			
		}
	}
	
	/**
	 * Parses "HH:MM" onto today's date. Seconds and milliseconds keep the current clock's values.
	 */
	private static Long toMillis(String time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		
		String[] times = time.split(":");
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(times[1]));
		return cal.getTimeInMillis();
	}
}
