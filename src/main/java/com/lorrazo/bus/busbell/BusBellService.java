/*
 * Tracks how near the user is to each enabled bell and gives a notice on arrival. Activities send
 * the bell list as JSON with op "start" or "reload". applyBells copies that list and, depending on
 * whether any bell is enabled, starts or stops the location tracker, the partial wake lock and a
 * repeating one-minute alarm. Each fix goes through onLocationChanged, which measures distances,
 * rewrites the single foreground notification, and opens the bell screen and broadcasts the
 * arrived IDs when the arrived set changes. The bell list is locked because applyBells rewrites it
 * while onLocationChanged reads it.
 */
package com.lorrazo.bus.busbell;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.GeoUtil;
import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
//公交到站提醒服务
public class BusBellService extends Service{

	private NotificationManager notificationManager;
	private LocationTracker locator;
	/**
	 * The locator reports here, off the main thread, so an arrival's 500 ms wait lets the main
	 * thread bring up the bell list before the second broadcast.
	 */
	final HandlerThread workerThread = new HandlerThread("busbell");
	/**
	 * The service's own copies of the bell maps. Any access holds this list's lock.
	 */
	private List<Map<String, Object>> bells = new ArrayList<Map<String, Object>>();
	/**
	 * Comma-joined IDs from the last arrival that was announced. When the same set arrives again,
	 * the activity launch and the broadcast are skipped.
	 */
	private String lastBellIds = "";
	private boolean notificationShowing; //显示图标
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.workerThread.start();
		this.ensureLocator();
		this.notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
	}
	
	private void ensureLocator(){
		// Built once per service. Callbacks go to the worker thread's looper, so the thread must
		// already be started, as onCreate does first.
		if(this.locator == null){
	        BusBellMapListener myListener = new BusBellMapListener(this);  
			this.locator = new LocationTracker(this, myListener);
			this.locator.setLooper(this.workerThread.getLooper());
		}
	}
	
	/** 唤醒锁*/
	private PowerManager.WakeLock wakeLock = null;  
	
	@Override
	public void onDestroy() {
		this.releaseWakeLock();
		this.cancelNotification();
		
		if(this.locator != null)
			this.locator.stop();
		this.workerThread.quit();
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null or extra-less intent does nothing, and so does any op other than "start" or
		// "reload".
		if(intent != null && intent.getExtras() != null){
			String op = intent.getExtras().getString("op");
			String bells = intent.getExtras().getString("bells");
			if("start".equals(op)){
				this.applyBells(bells);
			}else if("reload".equals(op)){
				// Clearing this makes the next arrival be announced again, even if it has the same
				// IDs as before.
				this.lastBellIds = "";
				this.applyBells(bells);
			}
		}
		super.onStart(intent, startId);
	}
	
	private void applyBells(String bellJson){
		this.cancelNotification();
		// Expects a "bell_list" entry holding a list of bell maps.
		Map<String, Object> map = ValueConverter.parseJson(bellJson);
		List<Map<String,Object>> list = (List<Map<String, Object>>)map.get("bell_list");
		int enabledCount = 0;
		synchronized(this.bells){
			this.bells.clear();
			for(Map<String, Object> bell : list){
				// Each bell is copied into a new HashMap, so the service list does not share map
				// objects with the caller.
				Map<String, Object> bell1 = new HashMap<String, Object>();
				bell1.putAll(bell);
				this.bells.add(bell1);
				if("1".equals(bell.get("enabled"))) enabledCount ++;
			}
		}
		if(enabledCount == 0){
			this.cancelNotification();
			
			if(this.locator != null && this.locator.isStarted())
				this.locator.stop();//关闭定位器
			
			this.releaseWakeLock();
			
			//取消公交到站定时闹钟
			Intent intent = new Intent(this, BusBellAlarmTimerReceiver.class);
			intent.setAction("repeating");
			PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager)this.getSystemService(ALARM_SERVICE);
			alarm.cancel(pending);
		}else{
			this.ensureLocator();
			if(!this.locator.isStarted())
				this.locator.start();
			
			// Taken once and held until no bell is enabled or the service is destroyed.
			if(this.wakeLock == null){
				PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
				this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ctbusbell");
				wakeLock.acquire();	
			} 
			
			//启动定时器，每分钟唤醒1次，执行公交到站
			Intent intent = new Intent(this, BusBellAlarmTimerReceiver.class);
			intent.setAction("repeating");
			PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
			// The first alarm fires 60000 ms from now and then every 60000 ms.
			// ELAPSED_REALTIME_WAKEUP also wakes a sleeping device.
			long triggerTime = SystemClock.elapsedRealtime() + 1000 * 60;
			AlarmManager alarm = (AlarmManager)this.getSystemService(ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerTime, 1000 * 60, pending);//每隔1分钟触发
			
		}
		
		// With no point no distances are measured, so this only shows the running count or removes
		// the notification.
		this.onLocationChanged(null);
	}
	
	protected final void lookupLocation(GeoPoint2 pt){
		// Null or invalid points are ignored. Otherwise the point is passed to a CoordResolver
		// that reports to BusBellLocateListener.
		if(pt == null || !pt.isValid()) return;
		BusBellLocateListener listener = new BusBellLocateListener(this);
		CoordResolver resolver = new CoordResolver(this, listener);
		resolver.resolve(pt);
	}
	
	//当前位置定位变化
	protected final void onLocationChanged(GeoPoint2 pt){
		Log.i("busbell", "location up");
		int enabledCount = 0;
		// Start values for the minimum search: the first distance below 9999999 becomes the
		// minimum.
		double minDist = 9999999;
		double arrivedMinDist = 9999999;
		boolean vibrate = false;
		boolean ring = false;
		String arrivedBells = "";
		String nearStations = "";
		String bellIds = "";
		String lastBellIds = this.lastBellIds;
		synchronized(this.bells){
			for(Map<String, Object> bell : this.bells){
				if("1".equals(bell.get("enabled"))){
					enabledCount ++;
					if(pt != null){
						double dist = GeoUtil.distance(pt.getX(),pt.getY(), ValueConverter.toDouble(bell.get("x")), ValueConverter.toDouble(bell.get("y")));
						double alarm_dist = ValueConverter.toDouble(bell.get("alarm_dist"));
						// A bell counts as reached only when it is at least 1 m inside its range.
						// With alarm_dist 300, dist 299 counts but 299.5 does not.
						if(dist + 1 <= alarm_dist){//到达提醒范围
							// A new closest name is put in front and others are added at the end,
							// so the first name is always the nearest. For distances 300, 500, 400
							// the order is 300, 500, 400.
							if(dist < arrivedMinDist){
								arrivedMinDist = dist;
								if(arrivedBells.length() > 0)
									arrivedBells = bell.get("station") + " " + arrivedBells;
								else
									arrivedBells += bell.get("station");
							}
							else{
								if(arrivedBells.length() > 0)
									arrivedBells += " " + bell.get("station");
								else
									arrivedBells += bell.get("station");
							}
							if("1".equals(bell.get("vibrate")))
								vibrate = true;
							if("1".equals(bell.get("ring")))
								ring = true;
							if(bellIds.length() > 0){
								bellIds += ",";
							}
							// IDs are joined in list order, for example "3,7". This exact string
							// is compared with lastBellIds.
							bellIds += (String)bell.get("ID");
						}
						
						String stationName = null;
						// Above 2 km one decimal in km is shown, for example 2500 gives "2.5公里".
						// Otherwise metres are rounded down to tens, for example 1234.7 gives
						// 1230.
						if(dist > 2000){
							stationName = String.format("%s约%.1f公里", (String)bell.get("station"), dist/1000);
						}else{
							stationName = String.format("%s约%d米", (String)bell.get("station"), (((int)dist)/10 * 10));
						}
						if(dist < minDist){
							if(nearStations.length() > 0)
								nearStations = stationName + " " + nearStations;
							else
								nearStations += stationName;
							minDist = dist;
						}
						else{
							if(nearStations.length() > 0)
								nearStations += " ";
							nearStations += stationName;
						}
					}
				}
			}
		}
		if(nearStations.length() > 0){
			nearStations = "距离" + nearStations;
		}
		String head = "公交闹铃";
		// The header wording depends on the current city name.
		if (UserApp.getInstance().getCityName().equals("东莞")){
			head="下车提醒";
		}else{
			head="公交闹铃";
		}
		if(enabledCount == 0){
			// If a notification was showing, a "closed" notification is posted and then the next
			// line removes it by leaving the foreground.
			if(this.notificationShowing){ //通知栏显示已关闭图标
				this.showBasicNotification(head + "已关闭",
						head + "已关闭", "");
			}
			this.cancelNotification(); //关闭通知栏显示
			
		}else{
			if(arrivedBells.length() == 0){
				this.showBasicNotification(String.format("%d个" + head + "运行中", enabledCount),
						String.format("%d个" + head + "运行中", enabledCount), nearStations);
			}else{
				String message = "你已到达" + arrivedBells + "附近";
				this.showAlertNotification(Notification.FLAG_ONGOING_EVENT, 
						message, 
						String.format("%d个" + head + "运行中", enabledCount), 
						message + " " + nearStations, vibrate, ring);
				
				//激活公交闹铃Activity
				if(!lastBellIds.equals(bellIds)){
					boolean isMainActivity = false;
					ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
					// The bell screen is brought up unless this app's BellMainActivity is
					// the top activity of the running task (also when no task is listed).
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					// With no listed task the empty component never matches the package, so the
					// screen is opened.
					ComponentName cn = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
					
					String className = cn.getClassName();
					
					if(cn.getPackageName().equals(this.getApplication().getPackageName()))
					{
						if(className.contains(BellMainActivity.class.getName()))
						{
							isMainActivity = true;
						}
					}

					//BellMainActivity不在前台时，激活公交闹铃Activity
					if(!isMainActivity){
						Intent intent = new Intent(this.getApplicationContext(), BellMainActivity.class);
						// NEW_TASK is required when starting from a service. CLEAR_TOP brings an
						// existing BellMainActivity back instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.startActivity(intent);
					}
					
					// Recorded before broadcasting, so that a later fix with the same IDs skips
					// all of this.
					this.lastBellIds = bellIds;
					
					//发送公交到站状态广播
					Intent intent = new Intent("com.lorrazo.bus.busbell.CHECK_BELL_ACTION");
					intent.putExtra("bellIds", bellIds);
					this.sendBroadcast(intent);
					
					// The 500 ms sleep blocks the calling thread between the two identical
					// broadcasts.
					if (pt != null) {//实时定位后再发送一次
						try { Thread.sleep(500);} catch(Exception e) {}

						this.sendBroadcast(intent);
					}
				}
			}
		}
	}
	
	private void cancelNotification() {
		// 1001 was passed to startForeground, and a foreground notification can't be cancelled:
		// leaving the foreground removes it.
		this.stopForeground(true);
		this.notificationShowing = false;
	}
	
	private void showBasicNotification(String message, String subject, String detailMessage) {
		// Type 1 is not FLAG_ONGOING_EVENT, so a basic notice gets only lights, with no sound,
		// vibration or insistent flag.
		this.showAlertNotification(1, message, subject, detailMessage, false, false);
	}
	
	private void showAlertNotification(int type, String message, String subject, String detailMessage, boolean vibrate, boolean ring) {
		/**
		 * 新建状态栏通知
		 * 第一个参数为通知图标、第二个是提示文本、第三个为通知的时间
		 */
		int iconId = DrawableIds.notify_icon;
		Notification notification = new Notification(
				iconId, message, System.currentTimeMillis());
		
		// With both vibrate and ring, DEFAULT_ALL is used. With only one of them, that one plus
		// lights. With neither, lights alone.
		if(Notification.FLAG_ONGOING_EVENT == type){
			if(vibrate && ring){
			    notification.defaults = Notification.DEFAULT_ALL;
			}else{
				if(ring){
					notification.defaults = Notification.DEFAULT_SOUND
							| Notification.DEFAULT_LIGHTS;
				}else if(vibrate){
					notification.defaults = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS;
				}else{
					notification.defaults = Notification.DEFAULT_LIGHTS;
				}
			}
		    // 常驻通知，声音不停循环播放
		    notification.flags |= Notification.FLAG_ONGOING_EVENT;
		    // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
		    notification.flags |= Notification.FLAG_INSISTENT;
		}else{
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}
		
		Intent intent = new Intent(this, BellMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and each call updates
		// its extras.
		PendingIntent pendingintent = PendingIntent.getActivity(this.getApplicationContext(),
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The ticker comes from message. The title is subject and the body is detailMessage.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(subject).setContentText(detailMessage).setContentIntent(pendingintent).build();
		/**
		 * 发出通知
		 * 第一个参数为ID，用来标识通知，
		 * 第二个参数为Notification对象
		 */
		this.startForeground(1001, notification); //将服务置于前台
		this.notificationShowing = true;
	}
	
	private void releaseWakeLock(){
		// The null check and reset allow this to be called repeatedly, as applyBells and onDestroy
		// do.
		if (this.wakeLock != null){
			this.wakeLock.release();
			this.wakeLock = null;
		}
	}
}
