/*
 * Holds compile-time boolean constants plus mutable static feature flags, and maps upper-case key
 * strings to those flags in isFeatureEnabled. The static initialisers give most flags the value of
 * debugFlagB or testModeEnabled, both false. The private constructor, run by the first getInstance
 * call, overwrites many of them, so a static field read before getInstance can return a different
 * value than the same field read after it. getInstance is not synchronized, but the constructor
 * only assigns fixed values and reads Build.MODEL, so running it twice gives the same end state.
 */
package cn.raltenex.anchovy.config;

import android.os.Build;

public class FeatureFlags {
	/**
	 * Compile-time constants; almost every other flag below starts from debugFlagB.
	 */
	public static final boolean debugFlagA = true;
	public static final boolean debugFlagB = false;
	public static final boolean debugFlagC = true;

	public static final boolean debugFlagY = false;
	public static final boolean debugFlagZ = true;
	
	public static final int maxRetryCount = 3;
	public static final boolean pollingEnabled = debugFlagB;

	public static final boolean defaultEnabled 			= debugFlagA;
	public static final boolean testModeEnabled 			= debugFlagB;
	public static final boolean offlineModeEnabled 		= debugFlagB;
	
	/**
	 * This flag has no key in isFeatureEnabled.
	 */
	public static boolean strictMode 						= debugFlagB;
	
	/**
	 * These start false through testModeEnabled; the constructor resets several of them.
	 */
	public static boolean expDayMaxLimited 					= testModeEnabled;
	public static boolean callUsingTimeEnabled 				= testModeEnabled;
	public static boolean appInstallListEnabled				= testModeEnabled;
	public static boolean appUsingEnabled					= testModeEnabled;
	public static boolean webPageEnabled 					= testModeEnabled;
	public static boolean appSourceCheckEnabled 			= testModeEnabled;
	public static boolean syncEnabled						= debugFlagB;
	public static boolean kpiMmsEnabled 					= testModeEnabled;
	public static boolean debugFlagB2 						= debugFlagB;
	public static boolean kpiSmsEnabled 					= testModeEnabled;
	public static boolean kpiDataConnEnabled 				= testModeEnabled;
	public static boolean kpiCallSetupEnabled 				= testModeEnabled;
	/**
	 * Starts false and the constructor sets it true, but no key in isFeatureEnabled reads it.
	 */
	public static boolean debugFlagF						= false;
	public static boolean netDropEnabled					= false;
	public static boolean debugFlagH 						= debugFlagB;
	public static boolean appSourceEnabled					= false;
	public static boolean debugFlagJ 						= debugFlagB;
	public static boolean startupDone						= debugFlagB;
	public static boolean activeMeasurementEnabled			= debugFlagB;
	public static boolean baiduLocationEnabled				= debugFlagB;
	public static boolean baiduPushEnabled					= debugFlagB;
	public static boolean debugFlagO			 			= debugFlagB;
	public static boolean updateCheckEnabled			 	= debugFlagB;
	public static boolean reportGzipEnabled			 		= debugFlagB;
	/**
	 * Starts true and the constructor leaves it unchanged.
	 */
	public static boolean officialUrlEnabled			 	= true;
	public static boolean tabStyleEnabledAll				= debugFlagB;
	public static boolean tabStyleEnabledExpKpi			 	= debugFlagB;
	public static boolean styleOnlyExp						= debugFlagB;
	public static boolean styleNoWindow					 	= debugFlagB;
	public static boolean debugFlagW				 		= debugFlagB;
	public static boolean versionForShiJiaZhuang			= debugFlagB;
	public static boolean upgradeSoftwareCheckEnabled		= debugFlagB;
	public static boolean setupSoftwareOnUi				 	= debugFlagB;
	
	/**
	 * Neither string is read anywhere in this class.
	 */
	public static String dailyResetTime						= "23:59:01";		
	public static String versionName						= "3.35.01.AB.EB";	

	/**
	 * After construction, for example: expDayMaxLimited, netDropEnabled, updateCheckEnabled and
	 * upgradeSoftwareCheckEnabled are true; callUsingTimeEnabled, kpiMmsEnabled, kpiSmsEnabled and
	 * activeMeasurementEnabled are false.
	 */
	private FeatureFlags() {
		expDayMaxLimited = true;
		
		callUsingTimeEnabled = false;
		
		appInstallListEnabled = true;
		
		appUsingEnabled = true;		

		webPageEnabled = true;
		
		kpiMmsEnabled = false;
		kpiSmsEnabled = false;
		
		kpiDataConnEnabled = true;
		kpiCallSetupEnabled = true;
		
		debugFlagF=true;

		netDropEnabled = true;
		
		baiduLocationEnabled = true;		
		
		updateCheckEnabled = true;
		
		reportGzipEnabled = true;
		
		tabStyleEnabledAll = false;
		
		tabStyleEnabledExpKpi = false;
		
		styleOnlyExp = false;
		
		styleNoWindow = true;
		
		versionForShiJiaZhuang = false;

		upgradeSoftwareCheckEnabled = true;
		
		setupSoftwareOnUi = true;

		activeMeasurementEnabled = false;

		//型号为5910的手机，不上报彩信和短信KPI
		if (Build.MODEL.equalsIgnoreCase("5910")) {
			kpiMmsEnabled = false;
			kpiSmsEnabled = false;
		}
		startupDone = true;
		// This must come after activeMeasurementEnabled is assigned above; with that value false,
		// baiduPushEnabled ends false.
		baiduPushEnabled = activeMeasurementEnabled;
	}

	private static FeatureFlags instance = null;

	/**
	 * Lazily created and not synchronized.
	 */
	public static final FeatureFlags getInstance() {
		if (instance == null) {
			instance = new FeatureFlags();
		}
		return instance;
	}

	/**
	 * Keys are compared case-insensitively, so "net_drop_enabled" matches too. A key with no
	 * branch, including flags such as strictMode or syncEnabled that have no key, returns false. A
	 * null paraName throws NullPointerException on the first comparison.
	 */
	public boolean isFeatureEnabled(String paraName) {
		boolean enabled = false;
		
		// Keys must be spelled exactly as below, including "APP_INSTALLIST_ENABLED" and
		// "KPI_DATA_CNNT_ENABLED".
		if (paraName.equalsIgnoreCase("EXP_DAY_MAX_LIMITED")) {
			enabled = expDayMaxLimited;
		} else if(paraName.equalsIgnoreCase("APP_INSTALLIST_ENABLED")) {
			enabled = appInstallListEnabled;
		} else if(paraName.equalsIgnoreCase("APP_USING_ENABLED")) {
			enabled = appUsingEnabled;
		} else if(paraName.equalsIgnoreCase("WEB_PAGE_ENABLED")) {
			enabled = webPageEnabled;
		} else if(paraName.equalsIgnoreCase("KPI_MMS_ENABLED")) {
			enabled = kpiMmsEnabled;
		} else if(paraName.equalsIgnoreCase("KPI_SMS_ENABLED")) {
			enabled = kpiSmsEnabled;
		} else if(paraName.equalsIgnoreCase("KPI_DATA_CNNT_ENABLED")) {
			enabled = kpiDataConnEnabled;
		} else if(paraName.equalsIgnoreCase("KPI_CALL_SETUP_ENABLED")) {
			enabled = kpiCallSetupEnabled;
		} else if(paraName.equalsIgnoreCase("NET_DROP_ENABLED")) {
			enabled = netDropEnabled;
		} else if(paraName.equalsIgnoreCase("UPDATE_CHECK_ENABLED")) {
			enabled = updateCheckEnabled;
		} else if(paraName.equalsIgnoreCase("REPORT_GZIP_ENABLED")) {
			enabled = reportGzipEnabled;
		} else if(paraName.equalsIgnoreCase("OFFICIAL_URL_ENABLED")) {
			enabled = officialUrlEnabled;
		} else if(paraName.equalsIgnoreCase("TAB_STYLE_ENABLED_ALL")) {
			enabled = tabStyleEnabledAll;
		} else if(paraName.equalsIgnoreCase("TAB_STYLE_ENABLED_EXP_KPI")) {
			enabled = tabStyleEnabledExpKpi;
		} else if(paraName.equalsIgnoreCase("STYLE_ONLY_EXP")) {
			enabled = styleOnlyExp;
		} else if(paraName.equalsIgnoreCase("STYLE_NO_WINDOW")) {
			enabled = styleNoWindow;
		} else if(paraName.equalsIgnoreCase("VERSION_FOR_SHI_JIA_ZHUANG")) {
			enabled = versionForShiJiaZhuang;
		} else if(paraName.equalsIgnoreCase("UPGRADE_SOFTWARE_CHECK_ENABLED")) {
			enabled = upgradeSoftwareCheckEnabled;
		} else if(paraName.equalsIgnoreCase("SETUP_SOFTWARE_ON_UI")) {
			enabled = setupSoftwareOnUi;
		} else if(paraName.equalsIgnoreCase("CALL_USING_TIME_ENABLED")) {
			enabled = callUsingTimeEnabled;
		} else if(paraName.equalsIgnoreCase("BAIDU_LOCATION_ENABLED")) {
			enabled = baiduLocationEnabled;
		} else if(paraName.equalsIgnoreCase("APP_SOURCE_ENABLED")) {
			enabled = appSourceEnabled;
		} else if(paraName.equalsIgnoreCase("BAIDU_PUSH_ENABLED")) {
			enabled = baiduPushEnabled;
		} else if(paraName.equalsIgnoreCase("ACTIVE_MEASUREMENT_ENABLED")) {
			enabled = activeMeasurementEnabled;
		}
		
		return enabled;
	}
}
