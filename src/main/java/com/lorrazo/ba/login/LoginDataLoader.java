/*
 * Runs the automatic login with credentials already stored on the device. load() keeps a single
 * static instance: it cancels the previous one, creates a new loader from loaderClass and calls
 * startLogin, which reads the stored name, password or token, marks the user info and starts the
 * load. doGetCtNetJsonData asks the main server and, after failures, backup hosts, switching the
 * app's server when one answers. parseJsonData merges returned user info only for saved-password,
 * non-guest accounts, and doCtResultProcess clears the static instance when done.
 */
package com.lorrazo.ba.login;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataLoader extends CvDataLoader {

    public static Class<?> loaderClass = LoginDataLoader.class;

    /**
     * Non-null while a load started by load() has not finished; isLoading reports this and
     * CredentialLoginLoader.login cancels it.
     */
    public static LoginDataLoader instance = null;
    public static boolean isLoading() {
        return instance != null;
    }
    public static void cancelLoading() {
        if (instance != null)
            instance.cancelDataLoading();
    }
    /**
     * Replaces rather than queues: a running load is cancelled before the new one starts, and
     * newInstance failures surface as CtRuntimeException.
     */
    public static void load(CtDataLoader.OnCtDataEvent evt)
    {
        cancelLoading();
        try {
            instance = (LoginDataLoader)loaderClass.newInstance();
        } catch (Exception e) {
            throw new CtRuntimeException(e);
        }
        instance.startLogin(evt);
    }

    public String userName;
    protected String password;
    protected String loginToken;
    protected String curVer;
    protected int lastUpId = 0;
    protected String umengChannel;

    public boolean keepLoggedIn = false;

    public final void startLogin(CtDataLoader.OnCtDataEvent evt)
    {
        // Always uses the application instance as context, never an activity.
        super.init(UserApp.getInstance(), UserApp.loginCvId);
        userName = UserApp.getInstance().getUserName();
        password = CryptoUtil.decode(UserApp.getInstance().getUserValue("PASSWORD"));
        loginToken = null;
        // The stored token is used only when no password is stored or it decrypts to an empty
        // string; otherwise loginToken stays null and no token is sent.
        if (password == null || CryptoUtil.decrypt(password).length() == 0)
            loginToken = UserApp.getInstance().getUserValue("LOGIN_TOKEN");
        curVer = UserApp.getCurVersion();
        lastUpId = ValueConverter.IntConverter.toInt(UserApp.getInstance().getSetting("lastCacheUpId", "0"));
        itemId = 1;
        cacheExpireTm = 0;
        showProgress = false;
        try {
            // Missing package info or a null metaData bundle is only logged; umengChannel then
            // stays null and the login goes on.
            ApplicationInfo appInfo = theCtx.getPackageManager().getApplicationInfo(theCtx.getPackageName(), PackageManager.GET_META_DATA);
            umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            UserApp.log("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            UserApp.log("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        setCtDataEvt(evt);
        // LOGGEDIN is set to "2" in memory before the request; it is not saved here.
        UserApp.getInstance().getUserInfo().put("LOGGEDIN", "2");
        loadData(itemId);
    }

    /**
     * Keeps the first error seen while trying hosts; later errors are dropped, and this one is
     * what gets rethrown.
     */
    protected Throwable lastError = null;
    /**
     * Tries the current host, then backups, returning the first response received and throwing the
     * recorded error when every attempt fails.
     */
    @Override
    public JSONObject doGetCtNetJsonData()
    {
        // sidx -1 is the current server host and 0 to 10 index backupServers split by newline; the
        // loop stops at the first missing or empty entry, so at most 12 hosts are tried.
        for (int sidx = -1; sidx <= 10; sidx++) {
            try {
                String theServer = null;
                if (sidx==-1)
                    theServer = UserApp.getServerHost();
                else {
                    String[] sis = UserApp.backupServers.split("\n");
                    if (sidx < sis.length) {
                        theServer = sis[sidx];
                    }
                }
                if (theServer != null && theServer.length()==0) theServer = null;
                if (theServer == null) break;
                if (sidx>=0) {
                    // With a fixed server no backup is tried, even after a failure.
                    if (UserApp.isServerFixed()) break;
                    if (theServer.equals(UserApp.getServerHost())) continue; //原来的服务器，不需要再尝试
                    UserApp.log("原服务连接出错，尝试备用服务"+theServer);
                }
                String curUrl = UserApp.cvUrlPath;
                String spd = Integer.toString(cvId);
                String cver = curVer;
                String usr = UrlUtil.urlEncode(userName);
                String pwd = UrlUtil.urlEncode(password);
                String lui = Integer.toString(lastUpId);
                String pt = UserApp.getAppType();
                String devId = UserApp.getInstance().getAppDeviceId();
                String devInfo = UrlUtil.urlEncode(UserApp.getInstance().getDeviceInfo());
                String market = UserApp.getMarket();
                String appid = UserApp.getAppId();

                curUrl = "http://"+theServer+"/"+curUrl+ "&cvId=" + spd + "&itemId=1"+
                        "&rememberMe=1&addparam=P_CURVER:" + cver + "&username=" + usr + "&password=" + pwd + "&encrypt=2" +
                        "&addparam=P_LASTUPID:" + lui +
                        "&addparam=P_APPTYPE:" + pt +
                        "&addparam=P_DEVID:" + devId +
                        "&addparam=P_DEVINFO:" + devInfo +
                        "&addparam=P_MARKET:" + market +
                        "&addparam=P_APPID:" + appid;
                // A token equal to the text "null" is treated as missing.
                if (loginToken != null && loginToken.length()>0 && !"null".equals(loginToken))
                    curUrl += "&token="+UrlUtil.urlEncode(loginToken);
                curUrl += "&tk="+Long.toString(System.currentTimeMillis());
                queryingUrl = curUrl;
                JSONObject jo = UrlUtil.getJsonData("ctsys_cv", getCvCacheType(cvId), curUrl, postParams, UserApp.getInstance(), 0, 4);
                if (jo != null) {
                    // If the server names a new host, that host is stored and the same path and
                    // query are requested again from it.
                    if (jo.has("CT_NEW_SERVER_URL")) {
                        theServer = jo.getString("CT_NEW_SERVER_URL");
                        UserApp.setServerHost(theServer);
                        queryingUrl = curUrl = "http://"+theServer+curUrl.substring(curUrl.indexOf('/', 7));
                        jo = UrlUtil.reloadJsonData("ctsys_cv", getCvCacheType(cvId), curUrl, postParams, UserApp.getInstance(), 0, 4);
                        UserApp.log("已切换到新服务地址"+theServer);
                    }
                    else if (sidx>=0 && !theServer.equals(UserApp.getServerHost())) {
                        UserApp.setServerHost(theServer);
                        UserApp.log("原服务连接出错，已切换到备用服务"+theServer);
                    }
                }
                // A null result is returned as is, ending the loop without trying backups.
                return jo;
            } catch (Throwable e) {
                if (lastError == null)
                    lastError = e;
            }
            // Without a network further hosts are not tried.
            if (!UrlUtil.isNetworkAvailable(theCtx)) break;
        }
        // Reached with no recorded error only when the loop broke before any request, such as an
        // empty server host.
        if (lastError == null)
            throw new RuntimeException("自动登录出错：未知错误");
        // Only an error whose message contains the login-failed text clears the logged-in flag;
        // other errors keep it.
        if (UserApp.getInstance().isLoggedIn()) {
            String msg = lastError.getMessage();
            if (msg!=null && msg.contains("登录失败")) {
                UserApp.getInstance().setLoggedIn(false);
                UserApp.getInstance().saveUserInfo();
            }
        }//避免登录失败后，仍保持"已登录"的状态
        // RuntimeExceptions are rethrown unchanged; other throwables are wrapped.
        if (lastError instanceof  RuntimeException)
            throw (RuntimeException)lastError;
        else
            throw new RuntimeException(lastError);
    }

    @Override
    public void parseJsonData(JSONObject jRoot) throws JSONException {
        super.parseJsonData(jRoot);
        Map<String, Object> m = (Map) dataMap.get("USERINFO");
        if (m == null)
            throw new CtRuntimeException("获取用户信息失败");
        userName = (String)m.get("USERNAME");
        if (userName == null || userName.length()==0)
            throw new CtRuntimeException("获取用户信息失败.");
        Map<String, Object> um = UserApp.getInstance().getUserInfo();
        // User info is merged and saved only when SAVEPWD is "1" and the name is neither guest nor
        // wae; otherwise the stored user and logged-in flag are not touched here.
        if ("1".equals(um.get("SAVEPWD")) && !"guest".equals(userName) && !"wae".equals(userName)) {
            um.putAll(m);
            UserApp.getInstance().setLoggedIn(true);
            UserApp.getInstance().saveUserInfo();
        }
        // Cache records are applied for every successful response, whatever the account.
        CredentialLoginLoader.applyCacheUpdates((List) dataMap.get("CACHEUPREC"));
    }

    @Override
    public void doCtResultProcess(Object ctResult) {
        super.doCtResultProcess(ctResult);
        // Setting keepLoggedIn suppresses the login-changed notice.
        if (!keepLoggedIn)
            UserApp.getInstance().notifyLoginChanged();
        // Clears the static slot only if no newer load has replaced this one, so isLoading stays
        // true for that newer load.
        if (instance == this)
            instance = null;
    }

}
