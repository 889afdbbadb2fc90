/*
 * Application that, only in its main process, copies a dex jar from assets into private storage
 * when the app version changes. It loads ApricotImpl from that jar through DexClassLoader, keeps
 * it in the static bridge, initialises it and schedules a repeating alarm broadcast to Receiver.
 * It also installs a crash handler that cancels the alarm, runs ProcessCleaner and kills the
 * process; killIfBackground takes the same three steps when the app is not in front and memory is
 * low. readVersionName must run before loadDexImpl because extractDexJar compares versionName with
 * the stored version. instance and bridge are assigned only in the main process, so getInstance
 * and getBridge return null in any other process.
 */
package cn.raltenex.anchovy.apricot;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.raltenex.anchovy.receiver.Receiver;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.List;

/* 
 * dex+apk打包的方案：
 * 1、读取assets中的dex文件。 
 * 2、检查VersionName，更新dex文件。
 * 3、加载dex文件，初始化bridge。
 * 4、调用bridge设置。
 * 
 * */

public class TheApp1 extends Application {
	private static final String DEX_FILE_NAME = "secondary_dex.jar";
	private static final int BUFFER_SIZE = 8192;
	private String versionName;

	/**
	 * Replaced by reloadDex. It stays null if the first load fails or if this is not the main
	 * process.
	 */
	private static Apricot bridge;
	static TheApp1 instance;

	private TelephonyManager telephonyManager;
	private final String PREFS_NAME = "spVERSION";// SharedPreferences

	/**
	 * Repeat period in milliseconds passed to AlarmManager.setRepeating, after a first delay of
	 * 2000 ms.
	 */
	private final int ALARM_INTERVAL = 15000; //15 seconds

	private PendingIntent alarmIntent = null;
	
	//内存参数的单位是B
	public static final int MIN_AVAILABLE_MEMORY = 40*1024*1024;
	
	/**
	 * A plain field with no locking or volatile, read and written only through getSynchronized and
	 * setSynchronized.
	 */
	private boolean synchronizedFlag = false; //同步状态标志

	private static final boolean debugMode=false;

	@Override
	public void onCreate() {
		super.onCreate();

		int pid = android.os.Process.myPid();
		// This is the manifest's default process name, not necessarily the name of the process
		// running now; the loop below compares the two.
		String procName = this.getApplicationInfo().processName;
		Log.i("", "--------------------------------------Enter ThaApp1 pid ="	+ pid);
		Log.i("", "--------------------------------------Enter ThaApp1 ProcessName =" + procName);

		// This stays true unless the running-process list shows this pid under a different name,
		// that is, a secondary process. A pid missing from the list is treated as the main
		// process.
		boolean pushService = true;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (RunningAppProcessInfo info : infos) {
			if (info.pid == pid) {
				if (!info.processName.equals(procName)) {
					pushService = false;
					break;
				}
			}
		}

		if (pushService) {
			instance = this;

			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			// Sets versionName, and seeds the stored version on first run, before extractDexJar
			// compares them.
			readVersionName(this);
			loadDexImpl();

			bridge.initTheApp(this);
			scheduleAlarm(this);

			bridge.getFuntureEnabled("UPGRADE_SOFTWARE_CHECK_ENABLED");

			// Replaces the default handler for every thread. Cancelling the alarm first matters
			// because AlarmManager alarms outlive the process and would otherwise keep waking
			// Receiver every 15 s.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable ex) {
					Log.v("","-------------It is uncaughtException!!!");
					if (ex != null) {
						ex.printStackTrace();
					}
					cancelAlarm(instance);
					new ProcessCleaner().cleanUp();
					Process.killProcess(Process.myPid());
				}
			});
			
			boolean baiduLocationEnabled = bridge.getFuntureEnabled("BAIDU_LOCATION_ENABLED");
			if (baiduLocationEnabled) {
				cn.raltenex.anchovy.location.LocationOwner.start(this);
			}
		}
	}

	private void loadDexImpl() {
		// Lives in the app's private "dex" directory. extractDexJar rewrites it only when it is
		// missing or the version changed, and its boolean result is ignored here.
		final File dexFile = new File(this.getDir("dex", 0), DEX_FILE_NAME);
		extractDexJar(dexFile);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//环境初始化，获取dex路径
		File optimizedFileDir = this.getDir("outdex", 0);
		// The app class loader is the parent, so Apricot resolves to the same class on both sides,
		// which the cast below depends on. No native library path is given.
		DexClassLoader classLoader = new DexClassLoader(
				dexFile.getAbsolutePath(), optimizedFileDir.getAbsolutePath(),
				null, this.getClassLoader());

		try {
			// On any failure the exception is only printed and bridge keeps its previous value,
			// which is null on first start.
			Class bridgeClass = classLoader.loadClass("cn.raltenex.anchovy.bean.ApricotImpl");
			bridge = (Apricot) bridgeClass.newInstance();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void reloadDex() {
		// Deleting the cached optimized files forces the new loader to re-optimize from whatever
		// jar is in the dex directory now. Nothing is copied from assets here, so the jar must
		// already have been replaced. Unlike onCreate, this does not reschedule the alarm.
		File optimizedFileDir = this.getDir("outdex", 0);
		
		String dexFile[] = optimizedFileDir.list();
		for (String file : dexFile) {
			File delFile = new File(optimizedFileDir + File.separator + file);
			delFile.delete();
		}
		
		final File dexFile1 = new File(this.getDir("dex", 0), DEX_FILE_NAME);
		DexClassLoader classLoader = new DexClassLoader(
				dexFile1.getAbsolutePath(), optimizedFileDir.getAbsolutePath(),
				null, this.getClassLoader());

		try {
			Class bridgeClass = classLoader.loadClass("cn.raltenex.anchovy.bean.ApricotImpl");
			bridge = (Apricot) bridgeClass.newInstance();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		setBridge(bridge);
		// On the reloaded implementation, initTheApp must run before setupOK.
		bridge.initTheApp(instance);
		bridge.setupOK();
		Receiver.debugMode= false;

	}

	/**
	 * 把dex文件从assets目录复制到app的dex目录
	 * 
	 * @param file 目标文件
	 */
	private boolean extractDexJar(File file) {
		BufferedInputStream is = null;
		OutputStream os = null;

		// A missing file is always copied. An existing file is recopied only when the stored
		// version differs, and the new version is saved before copying. Example: stored "1.0",
		// installed "1.1", file present: the preference becomes "1.1" and the jar is copied; on
		// the next start the versions match and nothing is copied.
		if (file.exists()) {
			SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
			String storedVersionName = preferences.getString("version", "");
			if (versionName.equals(storedVersionName)) {
				return false;
			}
			SharedPreferences.Editor spE = preferences.edit();
			spE.putString("version", versionName);
			spE.commit();
		}

		try {
			is = new BufferedInputStream(getAssets().open(DEX_FILE_NAME));
			os = new BufferedOutputStream(new FileOutputStream(file));

			byte[] data = new byte[BUFFER_SIZE];
			// Copies in 8192-byte chunks and stops when read returns -1 at end of stream.
			for (int readSize; (readSize = is.read(data, 0, BUFFER_SIZE)) > 0;) {
				os.write(data, 0, readSize);
			}
			// Closing and nulling the streams here stops the finally block from closing them a
			// second time; finally only handles the exception path.
			os.close();
			os = null;
			is.close();
			is = null;
		} catch (IOException e) {
			e.printStackTrace();

			// The version is already recorded: a partial or stale jar is removed so that the next
			// start copies it again.
			file.delete();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returned only after a complete copy.
		return true;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static Apricot getBridge() {
		return bridge;
	}

	public static TheApp1 getInstance() {
		return instance;
	}

	public void scheduleAlarm(Context cx) {
		AlarmManager am = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
		// Measured on the elapsed-realtime clock, which keeps counting in deep sleep, to match
		// ELAPSED_REALTIME_WAKEUP. The first broadcast comes 2000 ms from now, then one every
		// 15000 ms.
		long firstTime=SystemClock.elapsedRealtime();
		firstTime+=1000*2;
		Intent intent = new Intent(cx, Receiver.class);
		intent.setAction("cn.raltenex.anchovy.ANCHOVY_ACTION");
		intent.putExtra("actionSub", "cn.raltenex.anchovy.START_ALRAM_TIMING");
		// Depends on instance already being set, which onCreate does before calling this.
		intent.putExtra("packageName", getInstance().getPackageName());
		alarmIntent = PendingIntent.getBroadcast(cx, 0, intent, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, ALARM_INTERVAL, alarmIntent);
	}

	public void cancelAlarm(Context cx) {
		AlarmManager am = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
		// The Intent is rebuilt to match the scheduled one. AlarmManager.cancel matches
		// PendingIntents with Intent.filterEquals, which compares action and component but not
		// extras, with the same request code 0.
		Intent intent = new Intent(cx, Receiver.class);
		intent.setAction("cn.raltenex.anchovy.ANCHOVY_ACTION");
		intent.putExtra("actionSub", "cn.raltenex.anchovy.START_ALRAM_TIMING");
		intent.putExtra("packageName", getInstance().getPackageName());
		PendingIntent alarmIntent = PendingIntent.getBroadcast(cx, 0, intent, 0);

		am.cancel(alarmIntent);
	}

	public static void setBridge(Apricot bridge) {
		TheApp1.bridge = bridge;
	}

	/**
	 * The stored version is seeded with the installed one only when it is empty. On a first
	 * install, extractDexJar then sees equal versions, but the jar is missing, so it still copies.
	 * If the package lookup fails, versionName stays null.
	 */
	private void readVersionName(Context context) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
		String storedVersionName = preferences.getString("version", "");
		PackageManager pm = context.getPackageManager();
		String appBase = context.getPackageName();
		try {
			PackageInfo info = pm.getPackageInfo(appBase, 0);
			versionName=info.versionName;
			if (storedVersionName.equals("")) {
				SharedPreferences.Editor spE = preferences.edit();
				spE.putString("version", info.versionName);
				spE.commit();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	* When the overall system is running low on memory. 
	*/
	@Override
	public void onLowMemory() {
		Log.v("","-------------It is LowMemory!!!");
		super.onLowMemory();
	}
	
	public boolean getSynchronized() {
		return synchronizedFlag;
	}

	public void setSynchronized(boolean isSync) {
		synchronizedFlag = isSync;
	}
	
	/**
	 * Static and reached through instance, so it needs the main process's onCreate to have run;
	 * any exception, including one from an empty task list, is caught and only printed.
	 */
	public static void killIfBackground() {
		try {
			ActivityManager am = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			if (runningTasks != null) {
				String pkg = "";
				RunningTaskInfo taskInfo = runningTasks.get(0);
				// topActivity.toString() has the form "ComponentInfo{pkg/class}". Skipping the
				// 14-character prefix and cutting at '/' leaves the package:
				// "ComponentInfo{com.example.app/com.example.app.Main}" gives "com.example.app".
				String curActivity = taskInfo.topActivity.toString();
				int iIndex = curActivity.indexOf("ComponentInfo{");
				if (iIndex != -1) {
					pkg = curActivity.substring(iIndex + 14);
					pkg = pkg.split("/")[0];						
					Log.v("", "----------onReceive packName=" + pkg);
				}
				// If the prefix was not found, pkg stays empty and the app counts as in the
				// background.
				boolean bBackground=!getInstance().getPackageName().equals(pkg);
				if (bBackground) {
					Log.v("", "----------onReceive background=true");
					ActivityManager activityManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
					MemoryInfo memoryInfo = new MemoryInfo();
					activityManager.getMemoryInfo(memoryInfo);
					long availableMemory=memoryInfo.availMem;
					// The threshold is MIN_AVAILABLE_MEMORY = 40 MiB, that is 41943040 bytes. A
					// reported 0 is also treated as low.
					if (availableMemory==0 || availableMemory<MIN_AVAILABLE_MEMORY) {
						getInstance().cancelAlarm(getInstance());
						new ProcessCleaner().cleanUp();
						Process.killProcess(Process.myPid());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
