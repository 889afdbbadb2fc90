/*
 * Runs the account screens inside Robolectric. Each test builds a login, favourites, more or
 * feedback activity, fills its views and clicks them. It then waits for the background HTTP work
 * with HttpStub.waitFor and checks the user state held by UserApp. The lib loader added in setUp
 * writes every afterUserLogin and afterUserLogout call into hooks, so tests can assert the exact
 * order of those callbacks. Tests that need a particular server reply start HttpStub and register
 * an answer for a path before the click that sends the request. Dialog and toast checks read only
 * the most recent one, so each check must follow the action that raised it.
 */
package com.lorrazo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.account.more.CollectActivity;
import com.lorrazo.account.more.CommonMoreActivity;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.login.LoginDataLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.bus.BusTests;
import com.lorrazo.bus.busline.BusLineResultActivity;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.sina_qq_login.LoginActivity_wuxi;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;
import com.renleria.buswuxi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login (password, Weibo, automatic), logout, "more" and feedback, against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The application under test, cast to UserApp so tests can read and write its user info,
     * settings and lib loaders directly.
     */
    final UserApp app = (UserApp) RuntimeEnvironment.getApplication();
    /**
     * Names of the login and logout hooks in call order. It starts empty for every test because
     * JUnit makes a new instance per test method.
     */
    final List<String> hooks = new ArrayList<>();

    @Before
    public void setUp() {
        // Empties the backup server list so login tries only the main host. One test sets the list
        // itself.
        UserApp.backupServers = "";
        TestServer.start();
        // Grants the permission the app's network calls need under Robolectric.
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        // Registered after the server has started, so hooks holds only callbacks caused by the
        // test's own actions.
        app.libLoaders.add(new AppLibLoader() {
            @Override
            public void afterUserLogin() { hooks.add("login"); }

            @Override
            public void afterUserLogout() { hooks.add("logout"); }
        });
    }

    /**
     * Pops the next activity intent the app started, or returns null when none is queued. Each
     * intent is returned once.
     */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() drives the activity through create, start and resume, so its views are ready to be
     * clicked.
     */
    LoginActivity_wuxi loginScreen(Intent i) {
        return Robolectric.buildActivity(LoginActivity_wuxi.class, i).setup().get();
    }

    /**
     * Returns null when no alert dialog has been shown, otherwise the message of the most recent
     * one.
     */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Fills both login fields and presses the login button. Empty strings are passed through
     * unchanged so the field checks can be tested.
     */
    void login(Activity a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.account_name)).setText(user);
        ((EditText) a.findViewById(R.id.account_password)).setText(pwd);
        a.findViewById(R.id.login_Bt).performClick();
    }

    @Test
    public void favouritesAskForLoginAndOpenAfterIt() throws Exception {
        // A bare activity that only serves as the context for opening the app URL.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // checkLogin=1 makes the target ask for login first; the favourites screen must open only
        // after a successful login.
        AppUrlManager.gotoURL(main, null, "act://com.lorrazo.account.more.CollectActivity/?checkLogin=1");
        Intent i = nextStarted();
        assertEquals(LoginActivity_wuxi.class.getName(), i.getComponent().getClassName());
        LoginActivity_wuxi a = loginScreen(i);
        login(a, "zhangsan", "wrong");
        // The wrong password must raise a failure dialog and leave the app logged out before the
        // right password is tried.
        HttpStub.waitFor(() -> message().contains("登录失败"));
        assertFalse(app.isLoggedIn());
        login(a, "zhangsan", "123456");
        HttpStub.waitFor(a::isFinishing);
        assertTrue(app.isLoggedIn());
        assertEquals("U10001", app.getUserCode());
        assertEquals("1", app.getUserValue("SAVEPWD"));
        // An interactive login records a logout first and then a login.
        assertEquals("[logout, login]", hooks.toString());
        // Once the login screen finishes, the favourites screen that was originally asked for is
        // started.
        assertEquals(CollectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndAnAnswerWithoutAUserAreRefused() throws Exception {
        LoginActivity_wuxi a = loginScreen(new Intent());
        // The empty-field checks show their dialog at once, with no network call, so no wait is
        // needed.
        login(a, "", "123456");
        assertEquals("请输入用户名", message());
        login(a, "zhangsan", "");
        assertEquals("请输入密码", message());
        // From here the login request is answered with a USERINFO whose USERNAME is empty. That
        // must count as a failure and keep the login screen open.
        HttpStub.start();
        HttpStub.answer("/ct/utf8cv.nx", 200, "{\"USERINFO\":{\"USERNAME\":\"\"}}", 0);
        login(a, "zhangsan", "123456");
        HttpStub.waitFor(() -> message().contains("获取用户信息失败"));
        assertFalse(app.isLoggedIn());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aLineFavouritedFromItsResultShowsUnderMyFavourites() throws Exception {
        // Favouriting a line while logged out opens the login screen first. After login, a second
        // click adds the favourite and the toast names the line.
        BusLineResultActivity line = BusTests.start(BusLineResultActivity.class, new Intent().putExtra("QueryBusName", "1路"));
        line.findViewById(com.lorrazo.bus.R.id.favoriteButton).performClick();
        LoginActivity_wuxi a = loginScreen(nextStarted());
        login(a, "zhangsan", "123456");
        HttpStub.waitFor(a::isFinishing);
        line.findViewById(com.lorrazo.bus.R.id.favoriteButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1路"));
        // A fresh favourites screen reads back the stored list, and tapping its only row reopens
        // the line result with the same QueryBusName.
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = c.findViewById(R.id.collect_lv);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent i = nextStarted();
        assertEquals(BusLineResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1路", i.getStringExtra("QueryBusName"));
    }

    @Test
    public void weiboAccountLogsInThroughTheServer() throws Exception {
        LoginActivity_wuxi a = loginScreen(new Intent());
        // Only the Weibo button is offered; the QQ button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_qqLogin).getVisibility());
        a.findViewById(R.id.btn_sinaLogin).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The account field is found by its content description, 微博账号, rather than by an id.
        d.getWindow().getDecorView().findViewsWithText(found, "微博账号", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((EditText) found.get(0)).setText("wang_wb");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HttpStub.waitFor(a::isFinishing);
        assertEquals("wang_wb", app.getUserName());
        // The server's answer gives a user code prefixed sina_ and a token prefixed
        // AUTOTRAFFIC_TOKEN_, and both become the app's stored user.
        assertTrue(app.getUserCode().startsWith("sina_"));
        assertTrue(app.getUserValue("LOGIN_TOKEN").startsWith("AUTOTRAFFIC_TOKEN_"));
    }

    /**
     * Writes a saved user straight into the user info and persists it with saveUserInfo. LOGGEDIN
     * "1" or "0" sets whether the app already counts as logged in when LoginDataLoader or the more
     * screen reads it.
     */
    void storeUser(String pwd, String loggedIn) {
        Map<String, Object> u = app.getUserInfo();
        u.put("USERNAME", "zhangsan");
        u.put("PASSWORD", CryptoUtil.decode(pwd));
        u.put("SAVEPWD", "1");
        u.put("LOGGEDIN", loggedIn);
        app.saveUserInfo();
    }

    @Test
    public void storedUserLogsInAutomaticallyThroughABackupServerThatNamesANewOne() throws Exception {
        // Saved with LOGGEDIN "0", so only the automatic login can log this user in.
        storeUser("123456", "0");
        String server = UserApp.getServerHost();
        HttpStub.start();
        // The reply names the real host in CT_NEW_SERVER_URL. The main host is then pointed at an
        // unreachable port and the real host is put in the backup list, so the request can succeed
        // only through the backup.
        HttpStub.answer("/ct/utf8cv.nx", 200, "{\"USERINFO\":{\"USERNAME\":\"zhangsan\"},\"CT_NEW_SERVER_URL\":\"" + server + "\"}", 0);
        UserApp.backupServers = UserApp.getServerHost();
        UserApp.setServerHost("127.0.0.1:1");
        // Starts the automatic login with the saved name and password. isLoading turns false once
        // it has finished, whether it succeeded or not.
        LoginDataLoader.load(null);
        HttpStub.waitFor(() -> !LoginDataLoader.isLoading());
        assertTrue(app.isLoggedIn());
        // The host named in the reply replaces the unreachable one.
        assertEquals(server, UserApp.getServerHost());
        assertEquals(1, HttpStub.hits.get()); // the login is asked again of the server it names
        // Unlike the interactive login, no logout hook comes before the login hook here.
        assertEquals("[login]", hooks.toString());
    }

    @Test
    public void storedUserWithAWrongPasswordIsLoggedOut() throws Exception {
        // The saved user is marked logged in but has the wrong password, so the automatic login
        // must log out and call only the logout hook.
        storeUser("wrong", "1");
        LoginDataLoader.load(null);
        HttpStub.waitFor(() -> !LoginDataLoader.isLoading());
        assertFalse(app.isLoggedIn());
        assertEquals("[logout]", hooks.toString());
    }

    @Test
    public void moreOffersLogoutThenLoginAndFeedback() {
        // The more screen's account button shows the logged-in name. Clicking it logs out and
        // removes the name from the stored USERINFO setting. The same button then reads 登录 and
        // opens the login screen.
        storeUser("123456", "1");
        CommonMoreActivity more = Robolectric.buildActivity(CommonMoreActivity.class).setup().get();
        TextView account = more.findViewById(R.id.btn_logout);
        assertEquals("退出登录 (zhangsan)", account.getText().toString());
        account.performClick();
        assertFalse(app.isLoggedIn());
        assertFalse(app.getSetting("USERINFO").contains("zhangsan"));
        assertEquals("[logout]", hooks.toString());
        assertEquals("登录", account.getText().toString());
        account.performClick();
        assertEquals(LoginActivity_wuxi.class.getName(), nextStarted().getComponent().getClassName());
        // The feedback row opens FeedbackActivity.
        more.findViewById(R.id.rel_set_set_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lineListQueryAnswersTheCitysLineNames() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> got = new ArrayList<>();
        // Asks the data server for the BUSLINE list of city code 0510. The callback runs when the
        // answer arrives, and its data is a list of line names.
        ConnectionHelper.query(a, "BUSLINE", "0510", r -> got.add(r.getData()));
        HttpStub.waitFor(() -> !got.isEmpty());
        assertTrue(((List<?>) got.get(0)).contains("1路"));
    }

    @Test
    public void feedbackWithATextIsAcknowledged() throws Exception {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Counts the requests the server has received so far, so exactly one new one can be
        // checked afterwards.
        int before = StubServer.received().size();
        // An empty feedback is refused with a dialog and nothing is sent.
        f.findViewById(R.id.btnok).performClick();
        assertEquals("请输入反馈内容", message());
        ((EditText) f.findViewById(R.id.etdata)).setText("车站牌&时刻表不准");
        f.findViewById(R.id.btnok).performClick();
        HttpStub.waitFor(f::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, StubServer.received().size());
        assertTrue(StubServer.received().get(before).toString().contains("车站牌&时刻表不准"));
    }
}
