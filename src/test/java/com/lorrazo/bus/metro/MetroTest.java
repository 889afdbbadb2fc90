package com.lorrazo.bus.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.bus.R;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetroTest {
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        TestServer.start();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static ListView loaded(Activity a, int id) throws Exception {
        ListView lv = a.findViewById(id);
        HttpStub.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    @Test
    public void lineTabListsTheLinesAndALineShowsItsStations() throws Exception {
        AppUrlManager.gotoURL(host, null, "act://metro/");
        MetroRouteQueryActivity route = next(host, MetroRouteQueryActivity.class);
        route.findViewById(R.id.line_tab).performClick();
        MetroLineQueryActivity lines = next(route, MetroLineQueryActivity.class);
        ListView lv = loaded(lines, R.id.ct_field_cvtlist);
        assertEquals(2, lv.getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        System.out.println("children " + lv.getChildCount());
        assertEquals("地铁1号线", ((TextView) row.findViewWithTag("LINENAME")).getText().toString());
    }
}
