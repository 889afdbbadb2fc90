/*
 * Declares every call the host Application can make on the implementation loaded from the
 * secondary dex: lifecycle hooks, live radio, cell and Wi-Fi readings, record table navigation
 * with per-record getters, settings, complaint saving and upload, location input and feature
 * queries. Within these files, TheApp1 calls initTheApp and then getFuntureEnabled on first start,
 * and initTheApp followed by setupOK after a reload. The int table IDs and report IDs are opaque
 * keys passed through to the implementation, and no range for them is checked on this side.
 */
package cn.raltenex.anchovy.apricot;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TheApp1 loads cn.raltenex.anchovy.bean.ApricotImpl from the secondary dex by name and casts it
 * to this interface. The dex must be built against this exact interface: a method added here but
 * not implemented there throws AbstractMethodError when it is called.
 */
public interface Apricot {
	/**
	 * TheApp1 calls this in the main process right after the bridge is built, before scheduling
	 * the alarm and before any feature query. It is called again from reloadDex with the same
	 * Application instance.
	 */
	void initTheApp(Context context);
	void pauseTheApp(Context context);
	void resumeTheApp(Context context);
	void AppExit();

	int getCurRepNetCode();
	String getCurRepNetCodeStr();
	int getCurRepResiCode();

	int getCurMCC();
	int getCurMNC();
	int getCurNID();
	int getCurSID();

	int getCurBID();
	int getCurLAC();
	int getCurCI();
	
	int getCurTac();
	int getCurENBid();
	int getCurLteCi();
	int getCurPci();
	int getCurRsrq();
	int getCurRsrp();
	int getCurSNR();
	int getCurLteSinr();
	int getCurTA();
	int getCurRxlev();
	int getCurCdmaRxlev();
	int getCurEvdoRxlev();

	String getApkPath();
	String getAppVer();

	int getCurDataNetMode();
	int getCurEcio();
	int getCurCdmaEcio();
	int getCurEvdoEcio();
	
	void setEmGPSLL(double lat,double lon,double alt,double speed,double accuracy);
	void setEmRecordInterval(long milisec);

	void setPhoneNumber(long phoneNumber);
	long getPhoneNumber();
	String[] getUserInfo();
	
	int getCategory(String PackageName);
	
	boolean MoveToFirstRecord(int tableID);
	boolean NextRecord(int tableID);
	int getHintRecordSum(int tableID);
	
	boolean getLogEnabled();
	void setLogEnabled(boolean isEnabled);
	
	boolean getHintSoundEnabled();
	void setHintSoundEnabled(boolean isEnabled);
	boolean getHintStateBarEnabled();
	void setHintStateBarEnabled(boolean isEnabled);
	
	/**
	 * The argument order is lon then lat, the reverse of setEmGPSLL and set3rdLocation, so callers
	 * must not copy argument lists between these methods.
	 */
	void saveComplain(String crgcode,String cause,int netmode,double lon,double lat,double accuracy,int netType,String cellInfo,String wifiSSID,String MacAddr,String PhoneNo,boolean moChannel);
	boolean UploadComplain();
	
	void set3rdLocation(double locationLatitude, double locationLongitude, double locationHeight, double locationDirection,double locationSpeed,int locationType);
	
	/**
	 * TheApp1 passes keys spelled as in FeatureFlags.isFeatureEnabled. It ignores the result of
	 * the "UPGRADE_SOFTWARE_CHECK_ENABLED" query and uses the "BAIDU_LOCATION_ENABLED" result to
	 * decide whether LocationOwner starts.
	 */
	boolean getFuntureEnabled(String paraName);
	
	void post(Object event);
	
	String getModelOSVer();
	
	
	/**
	 * reloadDex calls this immediately after initTheApp on the freshly loaded implementation.
	 * onCreate never calls it.
	 */
	void setupOK();
	
	
    int getRecordID(int tableID);
	boolean RecordNeedUpload();

	String getCurSSID();
	String getCurBSSID();
	
	int getCurNetModeDetail();
	int getCurMobileNetMode();
	String getCurOperatorAlphaLong();
	
	int getCurWifiRSSI();
	void LocateRequire(String strSource,boolean isForce);
	void LocateRequireQuick(String strSource);
	void StopLocate();
	
	void updateSoftwareVersion(Context context, String serverURL);
	boolean ifHaveNewSoftware(Context context);
	
	String getInnerURL();
	String getConfigURL();
	void setConfigURL(String configURL);
	
	boolean CurIsValidGSM();
	boolean CurIsValidCDMA();
	boolean CurIsValidEVDO();
	boolean CurIsValidLTE();
	boolean CurIsValidCell();
	boolean CurIsValidCarrierWifi();
	

	/**
	 * These open methods take an int Unique_ID, while getRecordUniqueID returns a long. An ID
	 * above Integer.MAX_VALUE cannot be passed back through them without narrowing.
	 */
	boolean OpenRecordByID(int tabID , int Unique_ID);
	boolean OpenExpRecordByID(int tabID , int Unique_ID);
	boolean OpenHintRecordByID(int tabID , int Unique_ID);
	boolean OpenTable(int tabID);
	void CloseTable(int tabID);
	void RecordUpdateForceNotifyUI(int Unique_ID);

	boolean ActiveUpload();
	boolean IsMOCallUsingPkg();
	boolean IsMTCallUsingPkg();
	boolean IsMsgSentUsingPkg();
	boolean IsMsgReceiveUsingPkg();
	
	/**
	 * getRecordSum takes a table ID. The getters below take a report ID instead, so the two kinds
	 * of key must not be swapped.
	 */
	int getRecordSum(int iTabID);
	int getRecordExpTypeSum(int iReportID);
	
	String getRecordName(int iReportID);
	String getRecordTime(int iReportID);
	double getRecordLat(int iReportID);
	double getRecordLon(int iReportID);
	int getRecordNetMode(int iReportID);
	String getRecordNetwork(int iReportID);
	
	int getRecordLac(int iReportID);
	int getRecordCI(int iReportID);
	int getRecordNID(int iReportID);
	int getRecordSID(int iReportID);
	int getRecordBID(int iReportID);
	int getRecordTAC(int iReportID);
	int getRecordLTECI(int iReportID);	
	int getRecordTA(int iReportID);
	int getRecordEcIo(int iReportID);
	int getRecordRxlev(int iReportID);
	int getRecordPCI(int iReportID);
	int getRecordeNBID(int iReportID);
	int getRecordRsrp(int iReportID);
	int getRecordSNR(int iReportID);
	
	double getRecordSpeed(int iReportID);
	double getRecordAltitude(int iReportID);	
	double getRecordAccuracy(int iReportID);
	String getRecordCasue(int iReportID);
	long getRecordDuration(int iReportID);
	long getRecordTraffic(int iReportID);
	
	long getRecordUpSpeed(int iReportID);
	long getRecordDownSpeed(int iReportID);
	long getRecordDown2gSpeed(int iReportID);
	long getRecordUp2gSpeed(int iReportID);
	long getRecordDown3gSpeed(int iReportID);
	long getRecordUp3gSpeed(int iReportID);
	long getRecordDown4gSpeed(int iReportID);
	long getRecordUp4gSpeed(int iReportID);
	long getRecordUpWifiSpeed(int iReportID);
	long getRecordDownWifiSpeed(int iReportID);
	String getRecordSpeedAppName(int iReportID);
	
	String getRecordBaseInfo(int iReportID);
	String getRecordSSID(int iReportID);
	String getRecordBSSID(int iReportID);
	String getRecordMacAddr(int iReportID);
	long getRecordUniqueID(int iReportID);
	
	int getRecordLocationType(int iReportID);
	
	int getRecordNewMsg(int iReportID);
	boolean RecordIsUploaded(int iReportID);
	
	void DeleteReport(String UserNumber,String[] Operations);
	
	/**
	 * The Write methods take the long ID that getRecordUniqueID returns, not the int report ID
	 * used by the getters.
	 */
	boolean WriteExpOtherMem(long UninkeID,String otherinfo);
	boolean WriteExpLocationMem(long UninkeID,String otherinfo);
	boolean WriteHintFlag(long UninkeID,int flag);
	
	String getRecordOtherMem(int iReportID);
	String getRecordLocationMem(int iReportID);
	
	Drawable getAppIcon(int iReportID);
	boolean BackdoorCode();
}
