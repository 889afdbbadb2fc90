/*
 * Shows the saved bells in a list, keeps the bell service in step with them and shows the arrival
 * alerts. On each resume it reloads BellListCache, starts BusBellService with the list as JSON,
 * refreshes the list and schedules a delayed handler message. Row buttons lead to openBellDetail,
 * toggleBell and confirmDeleteBell; toggling and deleting both save the cache and refresh. When
 * the cache looks outdated, refreshList sends the service a "reload". A broadcast receiver
 * registered in onCreate and unregistered in onDestroy listens for the service's arrival
 * broadcast. The arrived-station map in BellListCache is shared with other code, so every access
 * locks it.
 */
package com.lorrazo.bus.busbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.util.List;
import java.util.Map;

public class BellMainActivity extends Activity  {

	private Handler handler = new MainHandler(this);
	/**
	 * Set by a back key down, so that only a press that began in this activity can exit on key up.
	 */
	private boolean backPressed;
	/**
	 * The cache's last-modified value from the previous refreshList, used to detect changes made
	 * elsewhere.
	 */
	private String lastBellState = "";
	/**
	 * The cache's bell list, assigned in startBellService. The adapter and the row handlers work
	 * on this same list.
	 */
	List<Map<String, Object>> bells;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.bell_main);

		this.findViewById(ResIds.main_add)
			.setOnClickListener(new MainBackClickListener(this));
		this.findViewById(ResIds.main_refresh)
			.setOnClickListener(new MainRefreshClickListener(this));
		
		this.findViewById(ResIds.main_refresh).setVisibility(View.GONE);
		
		this.findViewById(ResIds.add_bell)
			.setOnClickListener(new AddBellClickListener(this));
		
		//注册公交到站状态广播
		IntentFilter filter = new IntentFilter("com.lorrazo.bus.busbell.CHECK_BELL_ACTION");
		this.registerReceiver(this.bellReceiver, filter);
	}
	
	/**
	 * Non-null while an arrival dialog exists, so that showArrivedAlert never stacks a second
	 * dialog.
	 */
	AlertDialog alertDialog = null;

	@Override
	protected void onPause() {
		if( alertDialog != null && alertDialog.isShowing() )
		{
			UserApp.dismissDialog(alertDialog);
		}
		// Cleared even when the dialog was not showing, so that after resuming a new arrival alert
		// can appear.
		alertDialog = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.bellReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		this.startBellService();
		this.refreshList();
		this.scheduleRefresh();
		
		super.onResume();
	}

	final void scheduleRefresh(){
		// Message 1001 goes to MainHandler 50 ms after the resume work above.
		this.handler.sendMessageDelayed(Message.obtain(this.handler, 1001), 50);
	}
	
	protected BroadcastReceiver bellReceiver = new BellBroadcastReceiver(this);
	
	/**
	 * Turns off every bell whose ID is in the arrived map, then empties the map. The cache is
	 * saved and the list redrawn only if some bell actually changed. With an empty map it returns
	 * early, but alertDialog has already been cleared.
	 */
	protected final void dismissArrivedAlerts(){
		this.alertDialog = null;
		boolean changed = false;
		synchronized(BellListCache.stationNames){
			if(BellListCache.stationNames.size() == 0) return;
			for(String bellId : BellListCache.stationNames.keySet()){
				for(Map<String, Object> bell : this.bells){
					// IDs with no matching bell are simply dropped when the map is cleared.
					if(bellId.equals(bell.get("ID"))){
						bell.put("enabled", "0");
						changed = true;
						break;
					}
				}
			}
			BellListCache.stationNames.clear();
		}
		if(changed){
			BellListCache.save();
			this.refreshList();
		}
	}
	
	//显示公交到站提示框
	static void showArrivedAlert(BellMainActivity activity){
		// Runs only when no dialog is tracked. onPause and dismissArrivedAlerts reset the field.
		if(activity.alertDialog == null){
			String arrivedStationNames;
			synchronized(BellListCache.stationNames){
				if(BellListCache.stationNames.size() == 0) return;
				arrivedStationNames = "";
				for(String bellId : BellListCache.stationNames.keySet()){
					String stationName = BellListCache.stationNames.get(bellId);
					// An ID that matched no bell has no name to show.
					if(stationName == null) continue;
					// Names are joined with "、", for example two stations A and B give "A、B".
					if(arrivedStationNames.length() > 0) arrivedStationNames += "、";
					arrivedStationNames += stationName;
				}
			}
			// If every ID lacked a name, no dialog is shown and alertDialog stays null.
			if(arrivedStationNames.length() != 0){
				AlertDialog.Builder b = UserApp.createDialogBuilder(activity)
						.setTitle("你已经到达预设站点").setMessage(arrivedStationNames)
						.setPositiveButton("确定", new MainDialogClickListener(activity));
				b.setOnCancelListener(new MainCancelListener(activity));
				activity.alertDialog = b.create();
				UserApp.showDialog(activity.alertDialog);
			}
		}
	}
	
	//启动公交闹铃服务
	final void startBellService(){
		// Loading must come before toJsonString, so that the service receives the current bells.
		BellListCache.load();
		this.bells = BellListCache.getBellList();

		Intent intent = new Intent(this, BusBellService.class);
		intent.putExtra("op", "start");
		intent.putExtra("bells", BellListCache.toJsonString());
		this.startService(intent);
	}
	
	//跳转到"添加新公交"界面
	protected final void openAddBell(){
		Intent intent = new Intent(this, BellDetailActivity.class);
		intent.putExtra("bell_id", "0");
		this.startActivity(intent);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed. Exiting happens on key up, and only after a matching
		// key down.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){ //监听返回键
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				this.backPressed = true;
				return true;
			}else if(event.getAction() == KeyEvent.ACTION_UP){
				if(this.backPressed){
					this.backPressed = false;
					this.exitIfIdle();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	//无启用的闹铃时停止公交闹铃服务，然后关闭界面
	protected final void exitIfIdle(){
		// With no enabled bells the service is stopped before finishing. Otherwise it keeps
		// running after the screen closes.
		if(BellListCache.getEnabledCount() == 0){
			this.stopAndFinish(true);
		}else{
			this.stopAndFinish(false);
		}
	}
	
	private void stopAndFinish(boolean stopService){
		if(stopService){
			Intent intent = new Intent(this, BusBellService.class);
			this.stopService(intent);
		}
		this.finish();
	}

	//刷新设置公交闹铃列表
	protected final void refreshList(){
		// The empty view and the refresh button are swapped based on whether there are any bells.
		if(this.bells == null || this.bells.size() == 0){
			this.findViewById(ResIds.empty_view).setVisibility(View.VISIBLE);
			this.findViewById(ResIds.main_refresh).setVisibility(View.GONE);
		}else{
			this.findViewById(ResIds.empty_view).setVisibility(View.GONE);
			this.findViewById(ResIds.main_refresh).setVisibility(View.VISIBLE);
		}

		ListView listView = (ListView)this.findViewById(ResIds.bell_list);
		listView.setDivider(null);
		// The adapter is made only once. Later calls rely on notifyDataSetChanged, and only when
		// the cache reports a change since lastBellState.
		if(listView.getAdapter() == null){
			BellListAdapter adapter = new BellListAdapter(this, this.bells, LayoutIds.bell_list_item);
			listView.setAdapter(adapter);
		}else if(BellListCache.isOutdated(lastBellState)){
			((BellListAdapter)listView.getAdapter()).notifyDataSetChanged();
			
			// Sends "reload" so the service clears its last-arrived IDs and picks up the edited
			// list.
			Intent intent = new Intent(this, BusBellService.class);
			intent.putExtra("op", "reload");
			intent.putExtra("bells", BellListCache.toJsonString());
			this.startService(intent);
		}
		
		this.lastBellState = BellListCache.getLastModifiedTime();
	}
	
	public final class BellListAdapter extends ArrayAdapter<Map<String,Object>> {
		BellMainActivity activity;
		private int layoutId;
		private List<Map<String, Object>> bells;
		@Override
		public final View getView(int position, View convertView, ViewGroup parent){
			View view;
			// A recycled row is reused, but every field, tag and listener is set again for the new
			// position.
			if (convertView == null) {
				view = this.activity.getLayoutInflater().inflate(this.layoutId, null);
			} else {
				view = convertView;
			}

			Map<String, Object> bell = this.bells.get(position);

			view.setTag(bell);
			((TextView)view.findViewById(ResIds.station_name)).setText((String)bell.get("station"));//车站名
			((TextView)view.findViewById(ResIds.alarm_dist)).setText((String)bell.get("alarm_dist") + "米");//距离
			
			// Only the string "1" counts as enabled. Any other value shows the off switch.
			if("1".equals(bell.get("enabled"))){
				((ImageView)view.findViewById(ResIds.bell_switch)).setBackgroundResource(DrawableIds.switch_on);
			}else{
				((ImageView)view.findViewById(ResIds.bell_switch)).setBackgroundResource(DrawableIds.switch_off);
			}
			
			view.findViewById(ResIds.bell_item)
				.setOnClickListener(new BellItemClickListener(this, position));
			
			((ImageView)view.findViewById(ResIds.bell_delete)).setTag(bell);
			((ImageView)view.findViewById(ResIds.bell_delete))
				.setOnClickListener(new DeleteBellClickListener(this, position));

			((ImageView)view.findViewById(ResIds.bell_switch)).setTag(bell);
			((ImageView)view.findViewById(ResIds.bell_switch))
					.setOnClickListener(new ToggleBellClickListener(this, position));

			return view;
		}
		public BellListAdapter(BellMainActivity activity, List<Map<String,Object>> bells, int layoutId) {
			super(activity, 0, bells);
			this.bells = bells;
			this.activity = activity;
			this.layoutId = layoutId;
		}
	}
	
	//跳转到"公交闹铃设置"界面
	public final void openBellDetail(int position){
		Map<String, Object> bell = this.bells.get(position);
		Intent intent = new Intent(this, BellDetailActivity.class);
		intent.putExtra("bell_id", (String)bell.get("ID"));
		this.startActivity(intent);
	}
	
	protected final void toggleBell(int position){
		// Any value other than "1" becomes "1", so a missing flag turns the bell on.
		Map<String, Object> bell = this.bells.get(position);
		if("1".equals(bell.get("enabled"))){
			bell.put("enabled", "0");
		}else{
			bell.put("enabled", "1");
		}
		
		// The bell map is changed in place, so saving the cache writes the change.
		BellListCache.save();
		refreshList();
	}
	
	protected final void confirmDeleteBell(int position){
		// A stale position beyond the list end is ignored, so no dialog appears.
		if (this.bells.size()>position) {
			final Map<String, Object> bell = this.bells.get(position);

			String msg = null;

			// The wording depends on the current city name.
			if (UserApp.getInstance().getCityName().equals("东莞"))
				msg = "确定要删除此下车提醒吗？";
			else
				msg = "确定要删除此闹铃吗？";

			AlertDialog.Builder b = UserApp.createDialogBuilder(this);
			b.setMessage(msg);

			// The bell map is captured now, so the confirmation removes that bell even if
			// positions shift in the meantime.
			b.setPositiveButton("删除", new DeleteConfirmListener(this, bell));
			b.setNegativeButton("取消", null);
			UserApp.showDialog(b.create());
		}
	}
	
}
