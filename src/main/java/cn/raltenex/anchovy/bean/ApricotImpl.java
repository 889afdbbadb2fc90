/*
 * Implements the bridge interface, with only complaint handling and location live. saveComplain
 * appends a JSON record to a list kept as one string in SharedPreferences. UploadComplain starts a
 * thread that runs sendKept, which posts each record with send and writes back the ones that
 * failed. The last fix from set3rdLocation fills in a complaint's coordinates when the caller
 * passes zero. initTheApp must run first, because every access to the stored list goes through the
 * context it sets. saveComplain and the final write of sendKept hold the instance monitor, while
 * uploadLock keeps uploads one at a time.
 */
package cn.raltenex.anchovy.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorrazo.ba.ct.UserApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Scanner;

import cn.raltenex.anchovy.apricot.Apricot;
import cn.raltenex.anchovy.config.FeatureFlags;

/**
 * The bridge that TheApp1 loads by name. The complaint members do their work; the measurement members that
 * nothing in the app calls answer plain defaults.
 */
public class ApricotImpl implements Apricot {
	/**
	 * Null until initTheApp runs, so the complaint methods require that call first.
	 */
	private Context context;
	/**
	 * The last fix from set3rdLocation. It stays 0 until a fix arrives, so a complaint saved
	 * before any fix stores 0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Null means getConfigURL builds the default address from the server URL.
	 */
	private String configURL;
	/**
	 * Names both the SharedPreferences file and the key of the single string in it that holds the
	 * JSON array.
	 */
	private static final String COMPLAINTS = "anchovy_complaints";
	/**
	 * Kept apart from the instance monitor so that a slow upload does not block saveComplain.
	 */
	private final Object uploadLock = new Object();

	public void initTheApp(Context context) {
		// The application context is kept rather than the caller's, so an activity passed here is
		// not retained.
		this.context = context.getApplicationContext();
	}

	public void pauseTheApp(Context context) {
	}

	public void resumeTheApp(Context context) {
	}

	public void AppExit() {
	}

	public int getCurRepNetCode() {
		return 0;
	}

	public String getCurRepNetCodeStr() {
		return null;
	}

	public int getCurRepResiCode() {
		return 0;
	}

	public int getCurMCC() {
		return 0;
	}

	public int getCurMNC() {
		return 0;
	}

	public int getCurNID() {
		return 0;
	}

	public int getCurSID() {
		return 0;
	}

	public int getCurBID() {
		return 0;
	}

	public int getCurLAC() {
		return 0;
	}

	public int getCurCI() {
		return 0;
	}

	public int getCurTac() {
		return 0;
	}

	public int getCurENBid() {
		return 0;
	}

	public int getCurLteCi() {
		return 0;
	}

	public int getCurPci() {
		return 0;
	}

	public int getCurRsrq() {
		return 0;
	}

	public int getCurRsrp() {
		return 0;
	}

	public int getCurSNR() {
		return 0;
	}

	public int getCurLteSinr() {
		return 0;
	}

	public int getCurTA() {
		return 0;
	}

	public int getCurRxlev() {
		return 0;
	}

	public int getCurCdmaRxlev() {
		return 0;
	}

	public int getCurEvdoRxlev() {
		return 0;
	}

	public String getApkPath() {
		return null;
	}

	public String getAppVer() {
		// The version comes from FeatureFlags, not from the package manager.
		return FeatureFlags.versionName;
	}

	public int getCurDataNetMode() {
		return 0;
	}

	public int getCurEcio() {
		return 0;
	}

	public int getCurCdmaEcio() {
		return 0;
	}

	public int getCurEvdoEcio() {
		return 0;
	}

	public void setEmGPSLL(double lat,double lon,double alt,double speed,double accuracy) {
	}

	public void setEmRecordInterval(long milisec) {
	}

	public void setPhoneNumber(long phoneNumber) {
	}

	public long getPhoneNumber() {
		return 0;
	}

	public String[] getUserInfo() {
		return null;
	}

	public int getCategory(String PackageName) {
		return 0;
	}

	public boolean MoveToFirstRecord(int tableID) {
		return false;
	}

	public boolean NextRecord(int tableID) {
		return false;
	}

	public int getHintRecordSum(int tableID) {
		return 0;
	}

	public boolean getLogEnabled() {
		return false;
	}

	public void setLogEnabled(boolean isEnabled) {
	}

	public boolean getHintSoundEnabled() {
		return false;
	}

	public void setHintSoundEnabled(boolean isEnabled) {
	}

	public boolean getHintStateBarEnabled() {
		return false;
	}

	public void setHintStateBarEnabled(boolean isEnabled) {
	}

	/**
	 * Keeps a complaint, under the parameters' names, until UploadComplain has sent it. The form fills
	 * them by position: crgcode is the time, cause the typed place ("" for the current one), cellInfo
	 * the frequency, wifiSSID the type, MacAddr the problem, PhoneNo the free text, moChannel "at the
	 * current location". The network and the last location fix are the device's own.
	 */
	public synchronized void saveComplain(String crgcode,String cause,int netmode,double lon,double lat,double accuracy,int netType,String cellInfo,String wifiSSID,String MacAddr,String PhoneNo,boolean moChannel) {
		try {
			// Every value is stored as a string, so send can read each field with getString and
			// encode it.
			JSONObject c = new JSONObject();
			c.put("crgcode", crgcode);
			c.put("cause", cause);
			c.put("moChannel", moChannel ? "1" : "0");
			c.put("cellInfo", cellInfo);
			c.put("wifiSSID", wifiSSID);
			c.put("MacAddr", MacAddr);
			c.put("PhoneNo", PhoneNo);
			// Zero counts as no value. With a caller lon of 0 and a last fix of 120.5 the record
			// stores "120.5"; with no fix either it stores "0.0". The latitude is checked on its
			// own in the same way.
			c.put("lon", String.valueOf(lon != 0 ? lon : longitude));
			c.put("lat", String.valueOf(lat != 0 ? lat : latitude));
			NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// -1 when there is no active network, otherwise the ConnectivityManager type constant.
			c.put("netType", String.valueOf(net == null ? -1 : net.getType()));
			c.put("operator", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
			c.put("model", getModelOSVer());
			// The read, append and write all happen under this instance's monitor, which sendKept
			// also takes before its own write, so a save cannot fall between the two.
			JSONArray kept = keptComplaints();
			kept.put(c);
			keep(kept);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends the kept complaints on a worker thread; those the server does not take stay for the
	 * next call. Returns false when nothing is kept.
	 */
	public boolean UploadComplain() {
		// The emptiness check runs on the calling thread. A true result means only that an upload
		// was started, not that it succeeded.
		if (keptComplaints().length() == 0)
			return false;
		new Thread(new Runnable() {
			public void run() {
				sendKept();
			}
		}).start();
		return true;
	}

	/**
	 * One upload at a time; complaints saved while it runs are kept after the failed ones.
	 */
	void sendKept() {
		// A second UploadComplain that arrives while one is running waits here, and then sees only
		// what the first one left behind.
		synchronized (uploadLock) {
			// This snapshot is sent without holding the instance monitor, so saveComplain can
			// append while the upload runs.
			JSONArray kept = keptComplaints();
			JSONArray left = new JSONArray();
			for (int i = 0; i < kept.length(); i++) {
				JSONObject c = kept.optJSONObject(i);
				if (!send(c))
					left.put(c);
			}
			synchronized (this) {
				JSONArray now = keptComplaints();
				// saveComplain only appends, so every entry past the snapshot's length was saved
				// during the upload. Example: 3 sent, 1 refused and 2 saved meanwhile leave 3
				// kept, the refused one first and then the 2 new ones.
				for (int i = kept.length(); i < now.length(); i++)
					left.put(now.opt(i));
				// Doing this write under the instance monitor keeps a concurrent save from being
				// overwritten between the read above and the write.
				keep(left);
			}
		}
	}

	private boolean send(JSONObject complaint) {
		try {
			StringBuilder body = new StringBuilder();
			// Builds a form-encoded body of key=value pairs joined by '&'. Each value is UTF-8
			// percent-encoded; keys are sent as they are.
			for (Iterator<String> keys = complaint.keys(); keys.hasNext();) {
				String k = keys.next();
				body.append(body.length() == 0 ? "" : "&").append(k).append('=').append(URLEncoder.encode(complaint.getString(k), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(getConfigURL()).openConnection();
			// Ten-second connect and read limits keep a dead server from holding the upload
			// thread, and with it uploadLock, without end.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes next() return the whole response at once. An empty body is
			// read as {}.
			Scanner answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			// Any JSON answer without CT_ERROR_MSG counts as taken, so an empty reply counts as
			// success. A non-JSON answer throws and counts as refused.
			boolean ok = !new JSONObject(answer.hasNext() ? answer.next() : "{}").has("CT_ERROR_MSG");
			conn.disconnect();
			return ok;
		} catch (Exception e) {
			Log.w("ApricotImpl", "complaint upload failed: " + e);
			return false;
		}
	}

	private JSONArray keptComplaints() {
		try {
			// When nothing is stored yet, the default "[]" gives an empty array.
			return new JSONArray(context.getSharedPreferences(COMPLAINTS, 0).getString(COMPLAINTS, "[]"));
		} catch (JSONException e) {
			// Stored text that cannot be parsed reads as an empty list, and the next keep replaces
			// it.
			return new JSONArray();
		}
	}

	private void keep(JSONArray complaints) {
		// commit writes synchronously, so the list is on disk before the caller continues.
		context.getSharedPreferences(COMPLAINTS, 0).edit().putString(COMPLAINTS, complaints.toString()).commit();
	}

	public void set3rdLocation(double locationLatitude, double locationLongitude, double locationHeight, double locationDirection,double locationSpeed,int locationType) {
		// Only latitude and longitude are kept; height, direction, speed and type are dropped.
		this.latitude = locationLatitude;
		this.longitude = locationLongitude;
	}

	public boolean getFuntureEnabled(String paraName) {
		// The answer for each parameter name comes from FeatureFlags.
		return FeatureFlags.getInstance().isFeatureEnabled(paraName);
	}

	public void post(Object event) {
	}

	public String getModelOSVer() {
		// Model and OS release joined by a space. saveComplain stores this as the model field.
		return Build.MODEL + " " + Build.VERSION.RELEASE;
	}

	public void setupOK() {
	}

	public int getRecordID(int tableID) {
		return 0;
	}

	public boolean RecordNeedUpload() {
		return false;
	}

	public String getCurSSID() {
		return null;
	}

	public String getCurBSSID() {
		return null;
	}

	public int getCurNetModeDetail() {
		return 0;
	}

	public int getCurMobileNetMode() {
		return 0;
	}

	public String getCurOperatorAlphaLong() {
		return null;
	}

	public int getCurWifiRSSI() {
		return 0;
	}

	public void LocateRequire(String strSource,boolean isForce) {
	}

	public void LocateRequireQuick(String strSource) {
	}

	public void StopLocate() {
	}

	public void updateSoftwareVersion(Context context, String serverURL) {
	}

	public boolean ifHaveNewSoftware(Context context) {
		return false;
	}

	public String getInnerURL() {
		return null;
	}

	/**
	 * Where complaints go: the app's data server unless set.
	 */
	public String getConfigURL() {
		// The path is appended to the server URL exactly as it is.
		return configURL != null ? configURL : UserApp.getServerUrl() + "anchovy/complain";
	}

	public void setConfigURL(String configURL) {
		this.configURL = configURL;
	}

	public boolean CurIsValidGSM() {
		return false;
	}

	public boolean CurIsValidCDMA() {
		return false;
	}

	public boolean CurIsValidEVDO() {
		return false;
	}

	public boolean CurIsValidLTE() {
		return false;
	}

	public boolean CurIsValidCell() {
		return false;
	}

	public boolean CurIsValidCarrierWifi() {
		return false;
	}

	public boolean OpenRecordByID(int tabID , int Unique_ID) {
		return false;
	}

	public boolean OpenExpRecordByID(int tabID , int Unique_ID) {
		return false;
	}

	public boolean OpenHintRecordByID(int tabID , int Unique_ID) {
		return false;
	}

	public boolean OpenTable(int tabID) {
		return false;
	}

	public void CloseTable(int tabID) {
	}

	public void RecordUpdateForceNotifyUI(int Unique_ID) {
	}

	public boolean ActiveUpload() {
		return false;
	}

	public boolean IsMOCallUsingPkg() {
		return false;
	}

	public boolean IsMTCallUsingPkg() {
		return false;
	}

	public boolean IsMsgSentUsingPkg() {
		return false;
	}

	public boolean IsMsgReceiveUsingPkg() {
		return false;
	}

	public int getRecordSum(int iTabID) {
		return 0;
	}

	public int getRecordExpTypeSum(int iReportID) {
		return 0;
	}

	public String getRecordName(int iReportID) {
		return null;
	}

	public String getRecordTime(int iReportID) {
		return null;
	}

	public double getRecordLat(int iReportID) {
		return 0;
	}

	public double getRecordLon(int iReportID) {
		return 0;
	}

	public int getRecordNetMode(int iReportID) {
		return 0;
	}

	public String getRecordNetwork(int iReportID) {
		return null;
	}

	public int getRecordLac(int iReportID) {
		return 0;
	}

	public int getRecordCI(int iReportID) {
		return 0;
	}

	public int getRecordNID(int iReportID) {
		return 0;
	}

	public int getRecordSID(int iReportID) {
		return 0;
	}

	public int getRecordBID(int iReportID) {
		return 0;
	}

	public int getRecordTAC(int iReportID) {
		return 0;
	}

	public int getRecordLTECI(int iReportID) {
		return 0;
	}

	public int getRecordTA(int iReportID) {
		return 0;
	}

	public int getRecordEcIo(int iReportID) {
		return 0;
	}

	public int getRecordRxlev(int iReportID) {
		return 0;
	}

	public int getRecordPCI(int iReportID) {
		return 0;
	}

	public int getRecordeNBID(int iReportID) {
		return 0;
	}

	public int getRecordRsrp(int iReportID) {
		return 0;
	}

	public int getRecordSNR(int iReportID) {
		return 0;
	}

	public double getRecordSpeed(int iReportID) {
		return 0;
	}

	public double getRecordAltitude(int iReportID) {
		return 0;
	}

	public double getRecordAccuracy(int iReportID) {
		return 0;
	}

	public String getRecordCasue(int iReportID) {
		return null;
	}

	public long getRecordDuration(int iReportID) {
		return 0;
	}

	public long getRecordTraffic(int iReportID) {
		return 0;
	}

	public long getRecordUpSpeed(int iReportID) {
		return 0;
	}

	public long getRecordDownSpeed(int iReportID) {
		return 0;
	}

	public long getRecordDown2gSpeed(int iReportID) {
		return 0;
	}

	public long getRecordUp2gSpeed(int iReportID) {
		return 0;
	}

	public long getRecordDown3gSpeed(int iReportID) {
		return 0;
	}

	public long getRecordUp3gSpeed(int iReportID) {
		return 0;
	}

	public long getRecordDown4gSpeed(int iReportID) {
		return 0;
	}

	public long getRecordUp4gSpeed(int iReportID) {
		return 0;
	}

	public long getRecordUpWifiSpeed(int iReportID) {
		return 0;
	}

	public long getRecordDownWifiSpeed(int iReportID) {
		return 0;
	}

	public String getRecordSpeedAppName(int iReportID) {
		return null;
	}

	public String getRecordBaseInfo(int iReportID) {
		return null;
	}

	public String getRecordSSID(int iReportID) {
		return null;
	}

	public String getRecordBSSID(int iReportID) {
		return null;
	}

	public String getRecordMacAddr(int iReportID) {
		return null;
	}

	public long getRecordUniqueID(int iReportID) {
		return 0;
	}

	public int getRecordLocationType(int iReportID) {
		return 0;
	}

	public int getRecordNewMsg(int iReportID) {
		return 0;
	}

	public boolean RecordIsUploaded(int iReportID) {
		return false;
	}

	public void DeleteReport(String UserNumber,String[] Operations) {
	}

	public boolean WriteExpOtherMem(long UninkeID,String otherinfo) {
		return false;
	}

	public boolean WriteExpLocationMem(long UninkeID,String otherinfo) {
		return false;
	}

	public boolean WriteHintFlag(long UninkeID,int flag) {
		return false;
	}

	public String getRecordOtherMem(int iReportID) {
		return null;
	}

	public String getRecordLocationMem(int iReportID) {
		return null;
	}

	public Drawable getAppIcon(int iReportID) {
		return null;
	}

	public boolean BackdoorCode() {
		return false;
	}
}
