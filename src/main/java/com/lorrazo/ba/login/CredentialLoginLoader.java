/*
 * Performs an explicit login with a given user name, password and optional token through the
 * CvDataLoader machinery. login() cancels any automatic LoginDataLoader run, creates a loader from
 * the replaceable loaderClass, clears the stored user info and starts the load. getDataUrl
 * supplies the request, parseJsonData merges the returned USERINFO into the app's user info and
 * marks the user logged in, and doCtResultProcess announces the change. applyCacheUpdates is
 * shared with LoginDataLoader and clears the CV, CVT or table caches listed by the server.
 */
package com.lorrazo.ba.login;

import android.app.Activity;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CredentialLoginLoader extends CvDataLoader {

    /**
     * Replaceable so login() can create a subclass instead; it needs a public no-arg constructor,
     * and newInstance failures are rethrown as CtRuntimeException.
     */
    public static Class<?> loaderClass = CredentialLoginLoader.class;

    public String userName;
    protected String password;
    protected String curVer;
    private String loginToken;
    public boolean savePassword = true;
    protected int lastUpId = 0;

    public static void login(Activity act, String username, String pwd, String token, CtDataLoader.OnCtDataEvent evt)
    {
        // Any automatic login still running is cancelled first, so two logins are not loading at
        // the same time.
        LoginDataLoader.cancelLoading();
        CredentialLoginLoader loader;
        try {
            loader = (CredentialLoginLoader)loaderClass.newInstance();
        } catch (Exception e) {
            throw new CtRuntimeException(e);
        }
        // A null activity falls back to the application instance as context.
        loader.init(act==null?UserApp.getInstance():act, UserApp.loginCvId);
        // userName, password and savePassword read here are replaced below by the arguments; only
        // curVer and lastUpId keep these stored values.
        loader.userName = UserApp.getInstance().getUserName();
        loader.password = CryptoUtil.decode(UserApp.getInstance().getUserValue("PASSWORD"));
        loader.savePassword = "1".equals(UserApp.getInstance().getUserValue("SAVEPWD"));
        loader.curVer = UserApp.getCurVersion();
        // A missing lastCacheUpId setting reads as 0; the value is sent to the server as
        // P_LASTUPID.
        loader.lastUpId = ValueConverter.IntConverter.toInt(UserApp.getInstance().getSetting("lastCacheUpId", "0"));
        // itemId 1 matches the itemId=1 written into getDataUrl.
        loader.itemId = 1;
        loader.cacheExpireTm = 0;

        // Stored user info is cleared and saved before the request is sent, not after it succeeds.
        UserApp.getInstance().clearUserInfo();
        UserApp.getInstance().saveUserInfo();

        loader.userName = username;
        loader.loginToken = token;
        // Any exception from CryptoUtil becomes a CtRuntimeException, so login() throws instead of
        // starting a load.
        try {
            loader.password = CryptoUtil.encode(pwd);
            loader.password = CryptoUtil.decode(loader.password);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CtRuntimeException("信息加密失败");
        }
        // Always true here, so parseJsonData stores the password and SAVEPWD=1 after every
        // successful explicit login.
        loader.savePassword = true;
        loader.setCtDataEvt(evt);
        loader.loadingMessage = "正在登录...";
        loader.loadData(loader.itemId);
    }

    /**
     * Builds a GET URL on the current server with cvId, a fixed itemId=1, the URL-encoded name,
     * password and token, device and app values as addparam pairs, and a millisecond tk value that
     * makes each URL distinct.
     */
    @Override
    public String getDataUrl() {

        return UserApp.getServerUrl()+ UserApp.cvUrlPath + "&cvId=" + Integer.toString(cvId) + "&itemId=1"+
                "&rememberMe=1&addparam=P_CURVER:" + UserApp.getCurVersion() + "&username=" + UrlUtil.urlEncode(userName) + "&password=" + UrlUtil.urlEncode(password) + "&encrypt=2" +
                "&addparam=P_LASTUPID:" + Integer.toString(lastUpId) +
                "&addparam=P_DEVID:" + UserApp.getInstance().getAppDeviceId() +
                "&addparam=P_DEVINFO:" + UrlUtil.urlEncode(UserApp.getInstance().getDeviceInfo()) +
                "&addparam=P_APPTYPE:" + UserApp.getAppType() +
                "&addparam=P_MARKET:" + UserApp.getMarket() +
                "&addparam=P_APPID:" + UserApp.getAppId() +
                "&token="+UrlUtil.urlEncode(loginToken)+
                "&tk="+Long.toString(System.currentTimeMillis());
    }

    /**
     * A missing USERINFO map or an empty USERNAME aborts with CtRuntimeException before anything
     * is stored.
     */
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
        // Server values are merged over existing entries, so keys the server does not send are
        // kept.
        um.putAll(m);
        // With savePassword the password, SAVEPWD=1 and a non-empty token are stored; otherwise
        // all three are blanked.
        if (savePassword) {
            um.put("PASSWORD", password);
            um.put("SAVEPWD","1");
            if (loginToken != null && loginToken.length() >0 ){
                um.put("LOGIN_TOKEN",loginToken);
            }
        } else {
            um.put("PASSWORD","");
            um.put("SAVEPWD","0");
            um.put("LOGIN_TOKEN","");

        }
        // The logged-in flag is set and saved before cache updates run, so an exception while
        // applying them leaves the login recorded.
        UserApp.getInstance().setLoggedIn(true);
        UserApp.getInstance().saveUserInfo();
        applyCacheUpdates((List) dataMap.get("CACHEUPREC"));
        // The name returned by the server, not the one typed, becomes lastUserName.
        UserApp.getInstance().putSetting("lastUserName", userName);
    }

    /**
     * Applies server cache-invalidation records and advances lastCacheUpId to the largest ID seen.
     * Each record's UPTYPE picks the action: CV and CVT drop cached data for UPITEMID, TABLE
     * clears a local table named by UPTABLE or else PARAM1 and drops it when PARAM2 is
     * droptable=YES; other types only count toward the ID.
     */
    public static void applyCacheUpdates(List<Map<String, Object>> cacheUpRecList)
    {
        // A null or empty list changes nothing, including the stored ID.
        if (cacheUpRecList == null || cacheUpRecList.size()==0)
            return;
        int lastUpId = ValueConverter.IntConverter.toInt(UserApp.getInstance().getSetting("lastCacheUpId", "0"));
        // Starts at 0, so records whose ID is 0 or below never raise the stored value.
        int curLui = 0;
        for (Map<String, Object> m : cacheUpRecList) {
            int lui = ValueConverter.IntConverter.toInt(m.get("ID"));
            String sUpType = ValueConverter.toStr(m.get("UPTYPE"));
            int nUpItemId = ValueConverter.IntConverter.toInt(m.get("UPITEMID"));
            String sTbl = ValueConverter.toStr(m.get("UPTABLE"));
            String sParam1 = ValueConverter.toStr(m.get("PARAM1"));
            String sParam2 = ValueConverter.toStr(m.get("PARAM2"));
            // Records need not be sorted: IDs 7, 12, 9 leave curLui at 12.
            if (lui > curLui)
                curLui = lui;
            if ("CV".equals(sUpType))
                CvDataLoader.removeCacheOfCvId(nUpItemId);
            else if ("CVT".equals(sUpType))
                CvtDataLoader.removeCacheOfCvtId(nUpItemId);
            else if ("TABLE".equals(sUpType)) {
                // A TABLE record with neither UPTABLE nor PARAM1 set clears nothing but still
                // counts toward the ID.
                String tblName = null;
                if (sTbl != null && sTbl.length()>0)
                    tblName = sTbl;
                else if (sParam1 != null && sParam1.length()>0)
                    tblName = sParam1;
                if (tblName != null && tblName.length() > 0) {
                    if ("droptable=YES".equals(sParam2))
                        UserApp.getInstance().execDbUrl("sqldb://"+tblName+"/clear?droptable=YES");
                    else
                        UserApp.getInstance().execDbUrl("sqldb://"+tblName+"/clear");
                }
            }
        }
        // Only moves forward: a stored 15 with records up to 12 keeps 15.
        if (curLui > lastUpId) {
            UserApp.getInstance().putSetting("lastCacheUpId", Integer.toString(curLui));
        }
    }

    /**
     * Listeners hear of the login change only after the base result handling has run.
     */
    @Override
    public void doCtResultProcess(Object ctResult) {
        super.doCtResultProcess(ctResult);
        UserApp.getInstance().notifyLoginChanged();
    }

}
