/*
 * Drives Robolectric activity tests against the local data server. start routes every AsyncTask
 * through a counting executor, launches the screen and settles. settle pumps the main looper until
 * no counted task, thread-pool work or looper message is left. click and choose act on the UI and
 * then settle, so assertions only see finished work. The text, dialog, message and items helpers
 * read back what the screen shows, and clock pins the stub server's time so time-dependent answers
 * stay fixed.
 */
package com.lorrazo.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrazo.testsupport.TestServer;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Steps the bus tests share: start a screen against the data server, let its background work come back. */
public final class BusTests {
    /** The data server's clock stands at this time of day in Wuxi (a weekday), or runs again with null. */
    public static void clock(String time) {
        // For example, clock("07:30") appends ":00" seconds and a +08:00 offset and builds a fixed
        // clock from that instant; null gives the system clock in the default zone.
        StubServer.setClock(time == null ? Clock.systemDefaultZone()
                : Clock.fixed(Instant.parse("2024-03-04T" + time + ":00+08:00"), ZoneId.of("Asia/Shanghai")));
    }

    /** AsyncTasks handed to the serial executor and not yet done (their result is posted before they end). */
    private static final AtomicInteger tasks = new AtomicInteger();
    /**
     * Counts up before handing the task on and down in finally, so a task that throws still leaves
     * the count; the serial executor keeps the tasks in their order.
     */
    private static final Executor COUNTING = r -> {
        tasks.incrementAndGet();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                r.run();
            } finally {
                tasks.decrementAndGet();
            }
        });
    };

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        TestServer.start();
        // Installed before the activity is built, so tasks started while it is created and resumed
        // are counted too.
        ShadowPausedAsyncTask.overrideExecutor(COUNTING);
        T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        settle();
        return a;
    }

    /** Runs the main looper until the app's AsyncTasks have come back and nothing is left to run. */
    public static void settle() {
        ShadowPausedAsyncTask.overrideExecutor(COUNTING); // a task started by a click is counted from its start
        // The thread pool is inspected as well, since work submitted straight to
        // THREAD_POOL_EXECUTOR never passes the counting executor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after three passes in a row with nothing busy, or after 1000 passes, which is at
        // least ten seconds of 10 ms sleeps. Any busy pass resets quiet to 0. Busy is read before
        // idling, so a pass that still had messages to run never counts as quiet.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || tasks.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                // The sleep gives background threads time to finish and post their results to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static void click(Activity a, int id) {
        // Settling after the click lets the work the click started finish before the caller
        // asserts.
        a.findViewById(id).performClick();
        settle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest dialog, as UserApp.showMessage shows it. */
    public static String message() {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    public static List<String> items(AlertDialog d) {
        // Each adapter item is stringified in adapter order, so callers can compare the whole list
        // of choices a dialog offered.
        ListAdapter adapter = d.getListView().getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    public static void choose(int item) {
        // Clicks the item on the latest dialog and settles, so work started by the choice is done
        // on return.
        shadowOf(dialog()).clickOnItem(item);
        settle();
    }

    /** The class name of the next activity the app started. */
    public static Intent started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // When nothing was started, callers get an empty Intent rather than null.
        return i == null ? new Intent() : i;
    }
}
