/*
 * Runs the bus arrival alerts as a started service. onStart reads an op extra and a JSON bells
 * extra, and loadBells copies the bell maps into bellList. When any bell is enabled, loadBells
 * also holds a partial wake lock and sets a one-minute repeating alarm aimed at
 * BusArriveAlarmTimerReceiver. checkArrivals scans a copy of bellList, filters enabled bells by
 * weekday and time window, and asks the server how far the bus is. It then posts a foreground
 * notification and, on an arrival, can bring ArriveAlertMainActivity to the front and broadcasts
 * CHECK_BELL_ACTION. A worker thread running ServicePollTask is started in onCreate; alertState is
 * shared with it, and it is woken through workerThread's own monitor.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.bus.res.DrawableIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BusArriveAlertService extends Service {
    // 公交到站提醒后台服务，有启用的提醒时由闹钟定时器每分钟触发一次

    private NotificationManager notificationManager;
    /**
     * Its own monitor is the object used to wake it, so every notify on it must be made inside
     * synchronized(workerThread).
     */
    Thread workerThread;
    int alertState = 0;	// 0-有启用的提醒，1-由轮询线程设置，2-没有启用的提醒，3-服务已销毁
    /**
     * Holds copies of the incoming bell maps. Every rebuild holds this list's own lock; a scan
     * holds it only while it copies the list.
     */
    private List<Map<String,Object>> bellList = new ArrayList<Map<String,Object>>();
    /**
     * True from startForeground in showNotification until the next stopForegroundAlert;
     * checkArrivals uses it to post the closed notice only while a notification is up.
     */
    private boolean isForeground;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through start
        // intents.
        return null;
    }
    public void onCreate() {
        ServicePollTask poll_task = new ServicePollTask(this);
        workerThread = new Thread(poll_task);
        workerThread.start();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }
    public void onDestroy() {
        // 关闭工作线程
        releaseWakeLock();
        stopForegroundAlert();
        // alertState is set to 3 before the notify below, so a worker woken by it can read the
        // destroyed state.
        alertState = 3;
        synchronized(workerThread){workerThread.notify();}
        super.onDestroy();
    }
    public void onStart(Intent intent, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // op selects the action. start loads bells and keeps the announced IDs. reload also
            // clears them, so the same arrival is announced again. remindlater swaps in the bells
            // without touching the alarm or the wake lock. Any other op does nothing.
            String cmd=intent.getExtras().getString("op");
            String bellsJson=intent.getExtras().getString("bells");
            if ("start".equals(cmd))
                loadBells(bellsJson);
            else if ("reload".equals(cmd))
                { alertedBellIds=""; loadBells(bellsJson); }
            else if ("remindlater".equals(cmd)) {
                // Each incoming bell is copied into its own HashMap, alertedBellIds is cleared,
                // and a counting-only scan refreshes the notification.
                stopForegroundAlert();
                List<Map<String,Object>> m=(List<Map<String,Object>>) ValueConverter.jsonToMap(bellsJson).get("bell_list");
                synchronized(bellList){
                    bellList.clear();
                    for (Map<String,Object> b : m) {
                        Map<String,Object> b1=new HashMap<String,Object>();
                        b1.putAll(b);
                        bellList.add(b1);
                    }
                }
                alertedBellIds="";
                checkArrivals(false);
            }
        }
        super.onStart(intent, startId);
    }

    /**
     * Non-null only while the wake lock taken in loadBells is held; releaseWakeLock releases it
     * and sets it back to null.
     */
    private PowerManager.WakeLock wakeLock=null;
    private void loadBells(String bellsJson) {
        stopForegroundAlert();
        List<Map<String,Object>> m=(List<Map<String,Object>>) ValueConverter.jsonToMap(bellsJson).get("bell_list");
        // Counts bells whose enabled value is the string "1"; any other value, including a missing
        // one, counts as disabled.
        int enabled_count=0;
        synchronized(bellList){
            bellList.clear();
            for (Map<String,Object> b : m) {
                Map<String,Object> b1=new HashMap<String,Object>();
                b1.putAll(b);
                bellList.add(b1);
		        if ("1".equals(b.get("enabled"))) enabled_count++;
            }
        }
        // With no enabled bell, the state becomes 2, the wake lock is released and the repeating
        // alarm is cancelled. This PendingIntent uses the same receiver, action and request code 0
        // as the scheduled one, so it matches that alarm and cancel takes effect.
        if (enabled_count==0) {
            stopForegroundAlert();
            alertState=2;
            releaseWakeLock();
            Intent i = new Intent(this, BusArriveAlarmTimerReceiver.class);
            i.setAction("repeating");
            PendingIntent pi=PendingIntent.getBroadcast(this, 0, i, 0);
            ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        } else {
            alertState=0;
            // notify has to be called while holding the thread object's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized(workerThread){workerThread.notify();}
            // Acquired only once; later loads with enabled bells keep the lock already held.
            if (wakeLock==null) {
                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ctbusbell");
                wakeLock.acquire();
            }
            Intent i = new Intent(this, BusArriveAlarmTimerReceiver.class);
            i.setAction("repeating");
            PendingIntent pi=PendingIntent.getBroadcast(this, 0, i, 0);
            // The first alarm fires one minute from now and then every 60 000 ms on the
            // elapsed-realtime clock, waking the device if it sleeps.
            long triggerTime = SystemClock.elapsedRealtime() + 60 * 1000L;
            ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, 60 * 1000, pi);
        }
	    checkArrivals(false);
        UserApp.log("Bus arrive alert svc reloaded.");
    }

    /**
     * With isRetry false, the loop stops right after counting each enabled bell, so no request is
     * made and nothing can arrive. The scan ends at the first arrived bell, so bellIds, busnos and
     * distances hold at most one entry, while nearbyNames lists the bells checked before it.
     */
    protected final void checkArrivals(boolean isRetry) {
        UserApp.log("Bus arrive alert svc check up");
        String arrivedNames="";
        String nearbyNames="";
        int eCount=0;
        String bellIds="";
        String busnos="";
        String distances="";
        boolean vibrate=false;
        boolean ring=false;
        // Snapshot of the IDs announced last time; it is compared with this scan's bellIds so one
        // arrival is announced once.
        String bellId_alerted=alertedBellIds;
        List<Map<String,Object>> bells;
        // The scan runs over a copy, so its server requests don't block loadBells on the lock.
        synchronized(bellList) { bells=new ArrayList<Map<String,Object>>(bellList); }
            for (Map<String,Object> b : bells) {
                if (!"1".equals(b.get("enabled"))) continue;
                eCount++;
                if (!isRetry) continue;
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. After this remap, Monday is 1 and
                // Sunday is 7, and the checks use curDay-1, so stored days run from Monday=0 to
                // Sunday=6. For example, on Wednesday curDay is 3, so alert_day "0,2,4" matches
                // through its 2.
                int curDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                if (curDay < 0)
                    curDay = 0;
                if (curDay == 0)
                    curDay = 7;
                String noalerts = (String)b.get("no_alert_day");
                // no_alert_day is one day on the same 0–6 scale; when it equals today the bell is
                // skipped and alert_day is never read.
                boolean need_alert = (noalerts == null || ValueConverter.Numbers.toInt(noalerts) != curDay - 1);
                if (need_alert) {
                    // 检查当前日期是否需要提醒
                    String alertdays=(String)b.get("alert_day");
                    String[] dd=alertdays.split("\\,");
                    need_alert=false;
                    for (int i=0;i<dd.length;i++) {
                        if (ValueConverter.Numbers.toInt(dd[i])==curDay-1) {
                    need_alert=true;
                    break;
                }
            }
                }
                if (!need_alert) continue;
                // 检查当前时间是否需要提醒
                String atime=ValueConverter.asString(b.get("alarm_time"));
                // Expects "HH:mm-HH:mm" and compares zero-padded strings with both ends inclusive,
                // so "07:00-09:30" passes at "08:15". A value that does not split into exactly two
                // parts leaves need_alert true, so no time limit applies.
                String[] atms=atime.split("-");
                if (atms.length==2) {
                    String stime=atms[0];
                    String etime=atms[1];
                    String ctime=ValueConverter.formatDate(new Date(),"HH:mm");
                    need_alert = ctime.compareTo(stime)>=0 && ctime.compareTo(etime)<=0;
                }
                if (!need_alert) continue;
                int dist = ValueConverter.Numbers.toInt(b.get("alarm_dist"));
                // Queries the station alarm_dist stops before the bell's own station; for example,
                // stno 12 with alarm_dist 2 asks about station 10 with dis=2.
                int stno = ValueConverter.Numbers.toInt(b.get("stno")) - dist;
                String url = UserApp.getApiUrl() + "&type=25"
                        + "&city=" + ValueConverter.asString(b.get("city"))
                        + "&bus=" + UrlUtil.encode(ValueConverter.asString(b.get("line")))
                        + "&dir=" + ValueConverter.asString(b.get("bus_dir"))
                        + "&stno=" + Integer.toString(stno)
                        + "&dis=" + Integer.toString(dist);
                // The code is computed over the whole URL built so far and appended last, so
                // nothing may be added to the URL after it.
                String verifyCode = UrlUtil.makeVerifyCode(url);
                url += "&verifyCode="+verifyCode;
                try {
                    JSONObject jo = UserApp.getInstance().fetchJson(url,0L);
                    // A response without distance, or with a negative one, skips the bell and adds
                    // it to neither name list.
                    if (!jo.has("distance")) continue;
                    int distance = jo.getInt("distance");
                    boolean canVibrate=false;
                    if (distance<0) continue;
                    String busnolist="";
                    if (jo.has("busnos")) {
                        busnolist = jo.getString("busnos");
                        // canVibrate stays false when there is no busnos, so distance 0 then
                        // counts only as nearby. Otherwise it is false only when busnos is
                        // non-empty and equals the bell's remindlater value.
                        String lastbusno=(String)b.get("remindlater");
                        if (lastbusno==null) lastbusno="";
                        canVibrate = (busnolist==null||busnolist.length()==0) || (busnolist!=null&&!busnolist.equals(lastbusno));
                    }
                    if (distance==0 && canVibrate) {
                        if (arrivedNames.length()>0)
                            arrivedNames=ArriveAlertManager.formatStationTitle(b)+" "+arrivedNames;
                        else
                            arrivedNames=ArriveAlertManager.formatStationTitle(b);
                        if ("1".equals(b.get("vibrate"))) vibrate=true;
                        if ("1".equals(b.get("ring"))) ring=true;
                        if (bellIds.length()>0) bellIds+=",";
                        bellIds+=(String)b.get("ID");
                        if (distances.length()>0) distances+=",";
                        // The server count is added to dist to give stops to the bell's own
                        // station: with alarm_dist 2, a server distance of 0 is recorded as 2, and
                        // a nearby distance of 3 shows as 5站.
                        distances+=Integer.toString(distance+dist);
                        if (busnos.length()>0) busnos+=";";
                        busnos+=busnolist;
                        // 找到一个已到站的提醒后结束本轮检查
                        break;
                    } else {
                        String nearby=ArriveAlertManager.formatStationTitle(b)+Integer.toString(distance+dist)+"站";
                        if (nearbyNames.length()>0) nearbyNames+=" ";
                        nearbyNames+=nearby;
                    }
                } catch (Throwable ee) {
                    // A failed request for one bell is logged and the scan moves on to the next
                    // bell.
                    UserApp.log("bus_arrive_alert url failed: "+ee.getMessage());
                }
            }
        String sTitle="";
        if (nearbyNames.length()>0) sTitle="距离"+nearbyNames;
        String sAlertTitle=(UserApp.getInstance().getCityName().equals("东莞")?"上车提醒":"到站提醒");
        // There are three outcomes. No enabled bell drops the foreground notification. Enabled
        // bells without an arrival get a quiet level-1 notice listing the nearby buses. An arrival
        // gets the level-2 notice using this scan's vibrate and ring choices.
        if (eCount==0) {
            if (isForeground==true) {
                notifyAlert("公交"+sAlertTitle+"已关闭", "公交"+sAlertTitle+"已关闭", "");
            }
            stopForegroundAlert();
        }
        else if (arrivedNames.length()==0)
            notifyAlert(String.format("%d个公交"+sAlertTitle+"运行中",eCount), String.format("%d个公交"+sAlertTitle+"运行中",eCount), sTitle);
        else {
            String sTitle2="到达"+arrivedNames+"附近";
            showNotification(2, sTitle2,
                    String.format("%d个公交"+sAlertTitle+"运行中",eCount),
                    sTitle2+" "+sTitle, vibrate, ring);
            UserApp.log("bellId_alerted:"+bellId_alerted);
            UserApp.log("bellIds:"+bellIds);
            // Announced once: the list restarts the service on each announcement (op=start).
            if (!bellId_alerted.equals(bellIds)) {
            Intent localIntent;
            // The main activity is launched only when it is not already the top activity (or no
            // task is listed). The broadcast below is sent either way.
            List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
            ComponentName component = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
            boolean bActive=false;
            if (component.getPackageName().contains(this.getApplication().getPackageName())) {
                if (component.getClassName().equals(ArriveAlertMainActivity.class.getName())) {
                    bActive=true;
                }
            }
            UserApp.log("bActive:"+bActive);
            if (!bActive) {
                localIntent=new Intent(getApplicationContext(), ArriveAlertMainActivity.class);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApplicationContext().startActivity(localIntent);
            }
            // Recorded before the broadcast, so later scans finding the same bell only refresh the
            // notification.
            alertedBellIds=bellIds;
            // 发广播给activity
            localIntent = new Intent("com.lorrazo.bus.arrive_alert.CHECK_BELL_ACTION");
            localIntent.putExtra("bellIds", bellIds);
            localIntent.putExtra("busnos", busnos);
            localIntent.putExtra("distances", distances);
            sendBroadcast(localIntent);
            // On a retry scan the broadcast is repeated after 500 ms; the sleep blocks whichever
            // thread called checkArrivals.
            if (isRetry) {
                // 延时后再发送一次广播
                try{Thread.sleep(500);}catch (Exception eee){}
                sendBroadcast(localIntent);
            }
            }
        }
    }

    /**
     * Comma-separated IDs from the last launch-and-broadcast; empty means none has been announced
     * since the last reset.
     */
    private String alertedBellIds="";
    void refreshAlerts() {
        alertState=1;
    }
    private void stopForegroundAlert() {
        // Passing true also removes the notification that startForeground put up.
        stopForeground(true);
        isForeground=false;
    }

    private void notifyAlert(String ticker, String title, String details) {
        this.showNotification(1, ticker, title, details,false, false);
    }

    /**
     * Level 2 gives lights plus sound, vibration or both according to the two flags, and marks the
     * notice ongoing. When either flag is on, it is also made insistent so it keeps sounding; any
     * other level gives lights only.
     */
    private void showNotification(int iLevel, String ticker, String title, String details, boolean vibrate, boolean ring){
        int icon = DrawableIds.notificationIcon;
        CharSequence tickerText = ticker;
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        if (iLevel==2) {
            // 强提示，提示音等
            if (vibrate&&ring) notification.defaults = Notification.DEFAULT_ALL;
            else if (ring) notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            else if (vibrate) notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            else notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;  // 常驻通知
            if (vibrate||ring) notification.flags |= Notification.FLAG_INSISTENT;  	// 持续响铃或振动
        } else
            notification.defaults = Notification.DEFAULT_LIGHTS;
        Intent localIntent = new Intent(this, ArriveAlertMainActivity.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A tap opens ArriveAlertMainActivity; request code 0 with FLAG_UPDATE_CURRENT reuses and
        // updates any earlier matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title).setContentText(details).setContentIntent(contentIntent).build();
        // Every call uses id 1001, so each new notification replaces the previous one instead of
        // stacking.
        startForeground(1001, notification);
        isForeground=true;
    }
    private void releaseWakeLock() {
        if (wakeLock!=null) {
            wakeLock.release();
            wakeLock=null;
        }
    }
}
