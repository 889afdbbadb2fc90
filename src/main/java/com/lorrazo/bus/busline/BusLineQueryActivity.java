/*
 * Shows a bus line search screen and routes a typed line name to a single line page or a choice
 * dialog. onCreate calls the overridable initHelper and initContentView first, so a subclass can
 * swap the helper and layout before any views are looked up. It then wires listeners that receive
 * this activity, and calls helper.init(this) last, once the views exist. A search runs through
 * queryLines into the helper, and the result comes back through handleSearchResult. UserApp
 * supplies settings and city data and is told of each resume and pause.
 */
package com.lorrazo.bus.busline;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.BusTabBar;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusLineQueryActivity extends Activity {
	public BusLineQueryHelper helper;
	public EditText searchInput;
	private Button searchButton;
	ImageButton clearButton;
	public static int instanceCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initHelper();
        initContentView();
        BusTabBar.setupBusTabs(this, 1);
        // getParent() is null only when the activity is not embedded in a parent activity, and
        // only then is the top button row shown.
        if (getParent()==null) {
            RelativeLayout butLy = (RelativeLayout)findViewById(ResIds.topButtonLayout);
            butLy.setVisibility(View.VISIBLE);
        }
        searchInput = (EditText) findViewById(ResIds.searchInput);
        clearButton = (ImageButton) findViewById(ResIds.clearButton);

        searchButton = (Button) findViewById(ResIds.searchButton);
        SearchClickListener searchClickListener = new SearchClickListener(this);
		searchButton.setOnClickListener(searchClickListener);

        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        searchInput.setOnEditorActionListener(new EditorActionListener(this));


        clearButton.setOnClickListener(new ClearClickListener(this));
        ((ImageButton)findViewById(ResIds.topImageButton)).setOnClickListener(new TopImageButtonClickListener(this));
        View lastBellBut = findViewById(ResIds.busBellButton);
        // Only the exact setting "0" hides the bell button; any other value, including a missing
        // (null) setting, shows it.
        if("0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL")))
        	lastBellBut.setVisibility(View.GONE);
        else
        	lastBellBut.setVisibility(View.VISIBLE);
        lastBellBut.setOnClickListener(new BusBellClickListener(this));
        helper.init(this);

		CtActEnvHelper.createCtTagUI(this,null,new UrlExecListener(BusLineQueryActivity.this));
	}

	protected void initHelper() {
		helper = new BusLineQueryHelper();
	}
	
	protected void initContentView() {
        setContentView(LayoutIds.busLineQuery);
	}

    /**
     * Hides the four header and route panels in one call; it has no matching call that shows them
     * again.
     */
    public final void hideExtraViews() {
        findViewById(ResIds.headerPanel).setVisibility(View.GONE);
        findViewById(ResIds.toLinePanel).setVisibility(View.GONE);
        findViewById(ResIds.byBusPanel).setVisibility(View.GONE);
        findViewById(ResIds.bywayPanel).setVisibility(View.GONE);
    }
	@Override
	protected void onResume() {
		// The helper is resumed before the superclass and before UserApp is notified.
		helper.resume();

		super.onResume();

        UserApp.getInstance().onActivityResume(this);
	}

    @Override
    protected void onPause() {
        super.onPause();

        UserApp.getInstance().onActivityPause(this);
    }

    /**
     * The title shows the city name unless CAN_SWITCH_CITY is exactly "0", so a null setting also
     * shows the city name.
     */
    public final void setSearchText(String addr) {
        searchInput.setText(addr);
        TextView tv = (TextView)findViewById(ResIds.titleText);
        if (!"0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.CAN_SWITCH_CITY")))
            tv.setText(UserApp.getInstance().getCityName());
        else
            tv.setText("线路");
    }

    /**
     * The current city code is read on every call, so a city change applies to the next query; the
     * third argument is always "0".
     */
    public final void queryLines(String key) {
        helper.query(UserApp.getInstance().getCityCode(), key, "0");
    }

    /**
     * A result that is not a List is ignored with no message. Each map needs a String under
     * "LineName", and matching is a case-sensitive substring test, so key "2" keeps "12" and "2"
     * but drops "3".
     */
    public final void handleSearchResult(Object result, String key) {


        BusLineQueryHelper h = helper;
        if (result instanceof List) {
            List<Map> stationData = (List<Map>)result;
            List<Map> filteredData = new ArrayList<Map>();
            for (int i=0; i<stationData.size(); i++)
                if (((String) stationData.get(i).get("LineName")).contains(key))
                    filteredData.add(stationData.get(i));
            if (filteredData.size()==0) {
                UserApp.showMessage(h.notFoundMessage);
                return;
            }
            // a single match opens its line page directly, several are offered for choice
            if (filteredData.size()==1) {
                // The matched line name goes into the from parameter as is, with no escaping.
                String url = "act://cv/?cvId=710001&itemId=1&extraParams=[[v=1.0&type=13&reqtype=3&city=${GPARAM[CUR_CITYCODE]}&from="+filteredData.get(0).get("LineName")+"&to=1&addparam=WMCV_ENNAME:metro_a2&needVerifyCode=1]]";
                AppUrlManager.gotoURL(h.activity, null, url);
                return;
            }
            // Two or more matches open a dialog with the first name preselected, and
            // LineChoiceListener gets the helper so it can act on the pick.
            AlertDialog.Builder builder = UserApp.createDialogBuilder(h.activity);
            builder.setTitle("选择地铁线路");
            builder.setSingleChoiceItems(h.getLineNames(filteredData), 0,
                    new LineChoiceListener(h));
            AlertDialog dialog = builder.create();
            UserApp.showDialog(dialog);
        }
    }
}
