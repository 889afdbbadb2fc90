/*
 * Keeps its own model of the app's back stack as a list of Screen entries plus a map of live
 * services, since started activities and services reach it only as recorded intents. After each
 * command, settle drains the main looper and the AsyncTask pool, then turns recorded starts into
 * new controllers and pops finished screens, delivering their results, until a round changes
 * nothing; show then prints the visible views, popup, dialogs, new toasts and changed
 * notifications. find resolves a command's target by id name or quoted text across the top
 * screen's dialog, the popup and the activity.
 */
package com.renleria.buswuxi.devrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Not a test (no *Test name, excluded from surefire): the body of the console runner. It boots the app in
 * Robolectric, follows the activities, services, results, dialogs, popups, toasts and notifications that the app
 * produces, and prints the screen after each command read from stdin.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {
    /**
     * Printed for any unknown command word; arguments are split on whitespace, and a quoted
     * argument selects a view by its text.
     */
    private static final String HELP = "commands: show | click ID|\"text\" | longclick ID|\"text\" | type ID TEXT | enter ID"
            + " | row LISTID N | longrow LISTID N | choose N | button positive|negative|neutral | back | menu"
            + " | open URL | gps LON LAT | wait MS | quit";

    /** An activity on the back stack, with the request code its parent started it with (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * The screen on top when this one started; it gets the result when this one finishes and
         * is resumed if this one was on top.
         */
        final Screen parent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final PrintStream out = System.out;
    /**
     * Bottom to top; the last entry is the current screen, and the session ends once the list is
     * empty.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Keyed by class name, so a repeated start of one service reuses its controller and sends it
     * another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The text last printed for each notification id, so show prints a notification only when it
     * is new or has changed.
     */
    private final Map<Integer, String> notifications = new HashMap<>();
    private Application app;
    /**
     * Toasts already reported; show reports only those counted since.
     */
    private int toastsShown;
    /**
     * Milliseconds advanced by all wait commands so far, added to the wall clock for RTC alarms
     * and to the server clock offset.
     */
    private long waited;
    /** How far the data server's clock is set from the real time (-Dserver.time=HH:MM, Beijing time). */
    private Duration serverOffset = Duration.ZERO;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so the app's permission
        // checks see them as granted without any prompt.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        out.println("data server: 127.0.0.1:" + TestServer.start());
        String time = System.getProperty("server.time", "");
        if (!time.isEmpty()) {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
            // The offset runs from now to today's given time in Shanghai and is negative when that
            // time has passed, e.g. at 14:00 with server.time=08:30 it is minus 5 h 30 min.
            serverOffset = Duration.between(now, now.with(LocalTime.parse(time)));
            // The server clock is the system clock shifted by that offset, so it keeps running on
            // from the chosen time.
            StubServer.setClock(Clock.offset(Clock.system(ZoneId.of("Asia/Shanghai")), serverOffset));
            out.println("data server time: " + time);
        }
        // app.settings is a comma-separated key=value list; entries with no '=' or an empty key
        // are skipped, and the value is everything after the first '=', so a=b=c sets a to b=c.
        for (String kv : System.getProperty("app.settings", "").split(",")) {
            if (kv.indexOf('=') > 0) UserApp.getInstance().setSetting(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = System.getProperty("app.activity", "");
        // app.activity replaces the launcher class but the launcher's intent is still passed, so
        // its action and categories come along; the first screen has no parent and request code
        // -1.
        start(name.isEmpty() ? launch.getComponent().getClassName() : name, launch, null, -1);
        settle();
        show();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Ends at end of input or as soon as no screen is left.
        while (!stack.isEmpty() && (line = prompt(in)) != null) {
            try {
                // quit returns false, which leaves run at once without settling or printing again.
                if (!execute(line.trim())) {
                    return;
                }
                settle();
            } catch (RuntimeException e) {
                out.println("! " + e);
                continue;
            }
            if (!stack.isEmpty()) {
                show();
            }
        }
        if (stack.isEmpty()) {
            out.println("(no activity left)");
        }
    }

    /** Runs one command; false ends the session. */
    private boolean execute(String line) throws Exception {
        // w splits the command word from the rest and a splits the rest once more, so "type query
        // bus stop" types "bus stop" into the view with id query.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.split("\\s+", 2);
        switch (w[0]) {
            case "":
            case "show":
                break;
            case "quit":
            case "exit":
                return false;
            case "click": {
                View v = find(rest);
                // Quotes are stripped so the text can match a clickable span inside the found
                // view; a span whose text matches is clicked instead of the view.
                ClickableSpan link = link(v, rest.replaceAll("^\"|\"$", ""));
                if (link != null) {
                    link.onClick(v);                     // a link inside a text, e.g. a line in a plan's step
                } else {
                    // Otherwise the tap goes to the view or its nearest clickable ancestor, so
                    // clicking a label inside a clickable row clicks the row.
                    clickable(v).performClick();
                }
                break;
            }
            case "longclick":
                clickable(find(rest)).performLongClick();
                break;
            // Replaces the field's text outright, which runs its text watchers; with no text after
            // the id the field is emptied.
            case "type":
                ((EditText) find(a[0])).setText(a.length > 1 ? a[1] : "");
                break;
            case "enter": {
                EditText e = (EditText) find(rest);
                // Sends the field's own IME action, or DONE when it declares none, so an
                // editor-action listener that checks for one action sees the action the keyboard
                // would send.
                int action = e.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                e.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "row":
            case "longrow": {
                AdapterView<?> list = (AdapterView<?>) find(a[0]);
                int pos = Integer.parseInt(a[1]);
                // A row with its own click listener is clicked directly, since performItemClick
                // would go to the list's item listener instead.
                if (w[0].equals("row") && rowView(list, pos).hasOnClickListeners()) {
                    rowView(list, pos).performClick(); // a row that takes its own taps (e.g. nearby categories, results)
                } else if (w[0].equals("row")) {
                    list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
                } else {
                    // Calls the list's long-click listener directly; a list without one fails with
                    // a null pointer, which run prints as an error.
                    list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, pos), pos, list.getItemIdAtPosition(pos));
                }
                break;
            }
            case "choose": {
                Dialog d = dialog();
                // An AlertDialog's own list comes first; otherwise the first AdapterView found in
                // the dialog's views is used.
                AdapterView<?> list = d instanceof AlertDialog && ((AlertDialog) d).getListView() != null
                        ? ((AlertDialog) d).getListView() : firstOf(d.getWindow().getDecorView(), AdapterView.class);
                int pos = Integer.parseInt(rest);
                list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
                break;
            }
            case "button": {
                // Matched by prefix, so pos and neg suffice; anything else, a typo included,
                // presses the neutral button.
                int which = rest.startsWith("pos") ? DialogInterface.BUTTON_POSITIVE
                        : rest.startsWith("neg") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                ((AlertDialog) dialog()).getButton(which).performClick();
                break;
            }
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "menu":
                key(KeyEvent.KEYCODE_MENU);
                break;
            case "open":
                // Resolved by the app's own URL handling from the current activity; any starts it
                // records are picked up by the following settle.
                AppUrlManager.gotoURL(current(), null, rest);
                break;
            case "gps":
                gps(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
                break;
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            default:
                // Unknown words print the help and still count as handled, so the session goes on.
                out.println(HELP);
        }
        return true;
    }

    private String prompt(BufferedReader in) throws Exception {
        out.print("> ");
        out.flush();
        String line = in.readLine();
        if (line != null && Boolean.parseBoolean(System.getProperty("console.echo", "true"))) {
            out.println(line); // echo, so a piped transcript reads like a session (-Dconsole.echo=false when typing)
        }
        return line;
    }

    private void start(String className, Intent intent, Screen parent, int requestCode) throws Exception {
        // The parent is paused and stopped only while still live; a finishing parent is left for
        // followActivities to destroy.
        if (parent != null && !parent.activity().isFinishing()) {
            parent.controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // Pushed before setup, so starts recorded during its lifecycle are followed in the same
        // settle with this screen as their parent.
        stack.add(new Screen(controller, parent, requestCode));
        out.println("started: " + className);
        // setup drives the activity through create, start, post-create, resume and visible in one
        // call.
        controller.setup();
    }

    private Activity current() {
        return stack.get(stack.size() - 1).activity();
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Lets the app finish what the command began: runs the main looper until the app's background work has
     * come back and nothing is left to run, then follows started and finished activities and services.
     */
    private void settle() throws Exception {
        // At most 50 rounds, so an app that keeps starting screens or services still hands control
        // back; each round idles, follows, then publishes the task list.
        for (int round = 0; round < 50; round++) {
            idleUntilQuiet();
            // The non-short-circuit | makes services be followed even in a round where activities
            // changed.
            boolean changed = followActivities() | followServices();
            reportTask();
            // Stops at the first round in which neither activities nor services changed.
            if (!changed) {
                return;
            }
        }
    }

    /** The device's running task has the top screen on top (services ask ActivityManager.getRunningTasks). */
    private void reportTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = stack.isEmpty() ? null : top().activity().getComponentName();
        // An empty task list once no screen is left, so no top activity is reported.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(stack.isEmpty() ? List.of() : List.of(task));
    }

    private void idleUntilQuiet() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Needs six quiet passes in a row, about 150 ms at 25 ms a pass, with the main looper idle
        // and no AsyncTask pool thread active; one busy pass resets the count, and after 15 s of
        // real time it gives up without error.
        while (quiet < 6 && System.currentTimeMillis() < end) {
            // Busy is read before idle() runs the queue, so a pass that ran work never counts as
            // quiet.
            boolean busy = !main.isIdle() || pool.getActiveCount() > 0;
            main.idle();
            quiet = busy ? 0 : quiet + 1;
            // The sleep gives pool threads real time to finish and post back to the main looper.
            Thread.sleep(25);
        }
    }

    private boolean followActivities() throws Exception {
        boolean changed = false;
        Screen top = stack.isEmpty() ? null : top();
        Intent next;
        // Started intents are taken in the order they were recorded, each new screen becoming the
        // parent of the next.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            int requestCode = -1;
            if (top != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(top.activity()).peekNextStartedActivityForResult();
                // A start counts as for-result only when the top activity's next for-result record
                // holds this very intent object; the record is then taken off so it is not matched
                // again.
                if (r != null && r.intent == next) {
                    requestCode = r.requestCode;
                    shadowOf(top.activity()).getNextStartedActivityForResult();
                }
            }
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            // An explicit intent names its class; an implicit one is kept only when it resolves to
            // an activity of this package.
            String cls = next.getComponent() != null ? next.getComponent().getClassName()
                    : target != null && app.getPackageName().equals(target.activityInfo.packageName) ? target.activityInfo.name : null;
            // Explicit intents to other packages, and implicit ones that resolve elsewhere or
            // nowhere, are only printed.
            if (cls != null && (next.getComponent() == null || app.getPackageName().equals(next.getComponent().getPackageName()))) {
                start(cls, next, top, requestCode);
                // Later intents in the same drain count as started by the new screen.
                top = top();
            } else {
                out.println("intent to another app: " + describe(next));
            }
        }
        // Walks from the top down, so removing an entry never shifts the entries still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.activity().isFinishing() || s.activity().isDestroyed()) {
                changed = true;
                stack.remove(i);
                // After the removal the index equals the new size only when the removed screen was
                // the last one, the top.
                boolean wasTop = i == stack.size();
                // An activity that is already destroyed is not driven through its lifecycle again.
                if (!s.activity().isDestroyed()) {
                    s.controller.pause().stop().destroy();
                }
                out.println("finished: " + s.activity().getClass().getName());
                // A result goes back only when the screen was started for a result and its parent
                // is still on the stack; the code and data are whatever the finished activity set.
                if (s.parent != null && s.requestCode >= 0 && stack.contains(s.parent)) {
                    shadowOf(s.parent.activity()).callOnActivityResult(s.requestCode,
                            shadowOf(s.activity()).getResultCode(), shadowOf(s.activity()).getResultIntent());
                }
                // Only the screen newly exposed on top is restarted and resumed, and only if it is
                // not finishing itself, a case the same loop handles at the next index.
                if (wasTop && !stack.isEmpty() && !top().activity().isFinishing()) {
                    top().controller.restart().resume();
                }
            }
        }
        return changed;
    }

    private boolean followServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            String cls = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(cls);
            try {
                // The first start of a class creates its service; every start, first or repeated,
                // then delivers onStartCommand with the intent, flags 0 and start id 1.
                if (controller == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> c = (Class<? extends Service>) Class.forName(cls);
                    controller = Robolectric.buildService(c, intent).create();
                    services.put(cls, controller);
                    out.println("service started: " + cls);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // An unknown class is reported and the remaining recorded starts are still
                // processed.
                out.println("! no service " + cls);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            changed |= stopService(intent.getComponent().getClassName());
        }
        // Iterates a copy of the keys because stopService removes entries from the map.
        for (String cls : new ArrayList<>(services.keySet())) {
            // Picks up services that stopped themselves rather than being stopped through a stop
            // request.
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                changed |= stopService(cls);
            }
        }
        return changed;
    }

    private boolean stopService(String cls) {
        // A class never started here returns false, so a second stop changes nothing and prints
        // nothing.
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller == null) {
            return false;
        }
        controller.destroy();
        out.println("service stopped: " + cls);
        return true;
    }

    private void key(int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        // Both events go to the top screen's dialog when there is one; otherwise back closes a
        // showing popup; otherwise, and always for menu without a dialog, they go to the activity.
        Dialog d = openDialog();
        PopupWindow p = popup();
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else if (p != null && code == KeyEvent.KEYCODE_BACK) {
            p.dismiss();
        } else {
            current().dispatchKeyEvent(down);
            current().dispatchKeyEvent(up);
        }
    }

    private void gps(double lon, double lat) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is injected for both the GPS and network providers, with 10 m accuracy and
        // stamped with the current wall and elapsed times, so listeners on either provider receive
        // it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location loc = new Location(provider);
            loc.setLongitude(lon);
            loc.setLatitude(lat);
            loc.setAccuracy(10);
            loc.setTime(System.currentTimeMillis());
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(loc);
        }
    }

    /**
     * Advances the main looper's clock in steps of at most a second, firing the alarms that fall due (RTC alarms
     * against the wall clock plus the time waited so far), moves the data server's clock on as far, and gives the
     * app's own threads up to five seconds of real time in all.
     */
    private void waitFor(long ms) throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Real sleep is spread over the steps in proportion to their length, at most five seconds
        // in all; e.g. wait 20000 sleeps 250 ms in each one-second step.
        long realSleep = Math.min(ms, 5000);
        for (long left = ms; left > 0; ) {
            // E.g. wait 2500 runs steps of 1000, 1000 and 500 ms, settling after each.
            long step = Math.min(left, 1000);
            left -= step;
            // waited only ever grows, so successive waits keep moving both the server clock and
            // the RTC alarm clock forward.
            waited += step;
            StubServer.setClock(Clock.offset(Clock.system(ZoneId.of("Asia/Shanghai")), serverOffset.plusMillis(waited)));
            // idleFor moves the main looper's clock on by the step and runs the messages that fall
            // due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(realSleep * step / ms);
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                // RTC alarms are compared with System.currentTimeMillis plus everything waited so
                // far, all other alarm types with SystemClock.elapsedRealtime.
                long now = rtc ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime();
                if (alarm.getTriggerAtMs() <= now) {
                    shadowOf(am).fireAlarm(alarm);
                }
            }
            // Settling inside the loop lets the screens and services started by alarms or delayed
            // messages run before the next step.
            settle();
        }
    }

    // --- finding views -------------------------------------------------------------------------------------

    /** A view by id name or by its "text", looked up in the open dialog, then the popup, then the activity. */
    private View find(String key) {
        List<View> roots = new ArrayList<>();
        Dialog d = openDialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        PopupWindow p = popup();
        if (p != null) {
            roots.add(p.getContentView());
        }
        roots.add(current().getWindow().getDecorView());
        boolean byText = key.startsWith("\"");
        String text = byText ? key.replaceAll("^\"|\"$", "") : null;
        // An id name is looked up in the app's package first, then among android's ids; an unknown
        // name leaves id 0 and ends in the not-found error.
        int id = byText ? 0 : app.getResources().getIdentifier(key, "id", app.getPackageName());
        id = id != 0 || byText ? id : app.getResources().getIdentifier(key, "id", "android"); // e.g. zoomIn of ZoomControls
        for (int pass = 0; pass < (byText ? 2 : 1); pass++) {  // by text: list rows only when nothing else has it
            for (View root : roots) {
                // For an id the first root holding it wins, so an id present both in a dialog and
                // in the activity resolves to the dialog's view.
                View v = byText ? findText(root, text, pass == 1) : id == 0 ? null : root.findViewById(id);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private View findText(View v, String text, boolean inLists) {
        // Hidden views and everything under them are skipped, so text on a gone or invisible view
        // never matches.
        if (!v.isShown()) {
            return null;
        }
        // A view matches on its trimmed text, its exact content description or a link span with
        // that text; the search is depth-first in child order, so a parent matches before its
        // children.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())
                || text.equals(String.valueOf(v.getContentDescription())) || link(v, text) != null) {
            return v;
        }
        if (v instanceof ViewGroup && (inLists || !(v instanceof AdapterView))) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text, inLists);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The link (clickable span) of a text view whose text is the given text, or null. */
    private static ClickableSpan link(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                if (text.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) {
                    return span;
                }
            }
        }
        return null;
    }

    /** The view itself or its nearest clickable ancestor. */
    private static View clickable(View v) {
        // Walks up through View parents only, stopping at the window root; a long-clickable
        // ancestor counts too.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || p.isLongClickable()) {
                return p;
            }
        }
        // With no clickable view on the path the original view is used.
        return v;
    }

    private static View rowView(AdapterView<?> list, int pos) {
        // Converts the adapter position to a child index, e.g. first visible 5 and position 7
        // gives child 2; a row not on screen is built fresh from the adapter, unattached to the
        // list.
        int i = pos - list.getFirstVisiblePosition();
        return i >= 0 && i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(pos, null, list);
    }

    private static <T> T firstOf(View v, Class<T> type) {
        // Depth-first in child order, the view itself included, returning the first view of the
        // type.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched from the most recently shown, so the newest dialog of the top screen wins over
        // older ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (onTop(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A showing dialog of the top screen, or of no screen (a service's); those of screens below stay hidden. */
    private boolean onTop(Dialog d) {
        Context c = d.getContext();
        // Unwraps wrapper contexts down to an activity if there is one; a dialog built on the
        // application or a service context therefore counts as on top.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return d.isShowing() && (!(c instanceof Activity) || c == current());
    }

    private Dialog dialog() {
        Dialog d = openDialog();
        if (d == null) {
            // Commands that need a dialog fail with this error, which run prints before reading
            // the next command.
            throw new IllegalStateException("no dialog open");
        }
        return d;
    }

    private PopupWindow popup() {
        // Only the latest popup is considered; an older one still showing beneath it is not found.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    // --- printing ------------------------------------------------------------------------------------------

    private void show() {
        Activity a = current();
        out.println("--- " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        dump(a.getWindow().getDecorView(), 1);
        PopupWindow p = popup();
        if (p != null) {
            out.println("  [popup]");
            dump(p.getContentView(), 2);
        }
        // Unlike openDialog, every showing dialog of the top screen is printed, oldest first.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (onTop(d)) {
                out.println("  [dialog]");
                dump(d.getWindow().getDecorView(), 2);
            }
        }
        int count = ShadowToast.shownToastCount();
        if (count > toastsShown) {
            // Only the newest toast's text is printed; the others since the last print are only
            // counted, e.g. three new toasts print the latest followed by "(and 2 before it)".
            out.println("  [toast] " + ShadowToast.getTextOfLatestToast() + (count - toastsShown > 1 ? " (and " + (count - toastsShown - 1) + " before it)" : ""));
            toastsShown = count;
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, String> now = new HashMap<>();
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            // A missing title or text prints as null.
            String text = extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT);
            now.put(n.getId(), text);
            // Printed only when its id is new or its text changed since the last print.
            if (!text.equals(notifications.get(n.getId()))) {
                out.println("  [notification " + n.getId() + "] " + text);
            }
        }
        // Replacing the map drops cancelled notifications, so one that reappears later is printed
        // again.
        notifications.clear();
        notifications.putAll(now);
    }

    private void dump(View v, int depth) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;                                   // hidden, or laid out off screen (other ViewPager pages)
        }
        String label = label(v);
        // A list is printed as a row count and each row's texts, and its children are not walked
        // further; a Spinner is printed as one labelled view instead.
        if (v instanceof AdapterView && !(v instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.println("  ".repeat(depth) + v.getClass().getSimpleName() + idOf(v) + " (" + list.getCount() + " rows)");
            // Every adapter row is printed, off-screen ones included, which rowView builds from
            // the adapter.
            for (int i = 0; i < list.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(rowView(list, i), row);
                out.println("  ".repeat(depth + 1) + "[" + i + "]" + row);
            }
            return;
        }
        // Views without a label print nothing and their children stay at the same depth, so plain
        // containers add no indentation.
        if (label != null) {
            out.println("  ".repeat(depth) + v.getClass().getSimpleName() + idOf(v) + " " + label);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), label == null ? depth : depth + 1);
            }
        }
    }

    private static String label(View v) {
        // EditText and CompoundButton are tested before the plain TextView case because both are
        // TextViews, so this order decides which format a view gets; an empty field also shows its
        // hint, e.g. [] hint: keywords.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            return "[" + e.getText() + "]" + (e.getText().length() == 0 && e.getHint() != null ? " hint: " + e.getHint() : "");
        } else if (v instanceof CompoundButton) {
            return "\"" + ((TextView) v).getText() + "\" " + (((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
        } else if (v instanceof TextView) {
            return "\"" + ((TextView) v).getText() + "\"";
        } else if (v instanceof Spinner) {
            return "<" + ((Spinner) v).getSelectedItem() + ">";
        } else if (v instanceof ImageView) {
            float[] m = new float[9];
            ((ImageView) v).getImageMatrix().getValues(m);
            // For the MATRIX scale type m[0] is the matrix's x scale, printed to two decimals,
            // e.g. scale 1.50.
            String scale = ((ImageView) v).getScaleType() == ImageView.ScaleType.MATRIX ? String.format(" scale %.2f", m[0]) : "";
            return (v.getContentDescription() != null ? "(image: " + v.getContentDescription() + ")" : "(image)") + scale;
        } else if (v.getContentDescription() != null) {
            return "(" + v.getContentDescription() + ")";
        }
        return null;
    }

    /** The visible texts of a list row, in order. */
    private static void texts(View v, StringBuilder row) {
        if (v.getVisibility() != View.VISIBLE) {    // rows off screen are not attached, so isShown() is false
            return;
        }
        // Images are left out of row text, while the other views' labels are joined in order with
        // spaces.
        String label = v instanceof ImageView ? null : label(v);
        if (label != null) {
            row.append(' ').append(label);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), row);
            }
        }
    }

    private static String idOf(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            // An id with no resource entry, such as one made at runtime, prints in hex instead.
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return " #0x" + Integer.toHexString(v.getId());
        }
    }

    private static String describe(Intent intent) {
        // Starts with the action, printed as null when there is none, then the data URI and each
        // extra as key=value.
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) {
                s.append(' ').append(k).append('=').append(intent.getExtras().get(k));
            }
        }
        return s.toString();
    }
}
