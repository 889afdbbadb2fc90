/*
 * Transfer query form with start and end fields, pick, GPS, map and clear buttons, and a search
 * button wired to a RouteInputPanel that runs the query. onCreate creates the panel first, because
 * after binding views it gives the panel this activity and a ChangeQueryModel before initialising
 * the panel's helper. Extras can prefill the destination and hide the list sections so only the
 * panel shows. onSearchClick validates the fields and either asks the panel to query with the
 * device location or calls search. onActivityResult fills a field from a picked place (3002) or
 * resolves a picked map point (3001).
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.BusTabBar;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.ui.DisplayUtil;
import com.lorrazo.maps.objmap.PointResolver;

/**
 * 换乘Activity
 */

public class BusChangeQueryActivity extends Activity {
    public RouteInputPanel queryController = null;
    public EditText startEdit, endEdit;
    public Button searchButton;
	private ImageButton mapButton, startPickButton, gpsButton;
    ImageButton clearStartButton,clearEndButton;
    /**
     * Static, so shared by all instances; values 0, 1 and 2 all run the same query, and any other
     * value makes search do nothing.
     */
    public static int searchType = 0;//查询种类
	public boolean  locationEnabled = true;
    /**
     * Passed to the panel's refresh on every resume.
     */
    protected String moduleName = "BUSCHANGE";
    boolean inputChanged = false;
	public final String getModuleName() { return moduleName; }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The panel must exist before its activity and model are set below; initController and
        // setLayout are overridable hooks.
        initController();
        setLayout();
        BusTabBar.setupBusTabs(this, 3);
        // Views are looked up here, so this has to follow setContentView in setLayout.
        bindViews();
        queryController.activity = this;
        queryController.queryModel = new ChangeQueryModel();
        PanelLoadListener loadListener = new PanelLoadListener(queryController);
        // Passes queryController.activity, which stays null until the assignment above.
        queryController.helper.init(queryController.activity, loadListener);
        Bundle bunde = getIntent().getExtras();
		if (bunde != null) {
		    String arriveLoc = bunde.getString("endSpace");//终点地址
		    String arriveLocInfo = bunde.getString("endSpaceCoord");//终点坐标
		    if (arriveLoc!=null) {
		    	endEdit.setText(arriveLoc);
		    	// The tag keeps the coordinate string alongside the shown name.
		    	endEdit.setTag(arriveLocInfo);
		    }
		    // Hides the header, list, bar and footer sections so only the input panel remains.
		    if (bunde.getBoolean("queryPanelOnly")) {
		    	findViewById(ResIds.section_header).setVisibility(View.GONE);
		    	findViewById(ResIds.section_list).setVisibility(View.GONE);
		    	findViewById(ResIds.section_bar).setVisibility(View.GONE);
		    	findViewById(ResIds.section_footer).setVisibility(View.GONE);
		    }

		}
        CtActEnvHelper.createCtTagUI(this, null, new TagUiListener(this));
    }
    protected void initController() {
		queryController = new RouteInputPanel();
	}
	public void setLayout() {
		setContentView(LayoutIds.bus_change_query);
	}
	@Override
	protected void onResume() {
		UserApp.getInstance().onActivityResumed(this);
		queryController.refresh(moduleName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UserApp.getInstance().onActivityPaused(this);
	}
	protected void bindViews() {
        // The back button is shown only when this activity has no parent activity.
        if (getParent()==null)
            ((RelativeLayout)findViewById(com.lorrazo.bus.res.ResIds.back_button)).setVisibility(View.VISIBLE);
        searchButton = (Button)findViewById(com.lorrazo.bus.res.ResIds.search_button);
        startPickButton = (ImageButton)findViewById(com.lorrazo.bus.res.ResIds.start_pick_button);
        gpsButton = (ImageButton)findViewById(com.lorrazo.bus.res.ResIds.gps_button);
        clearStartButton = (ImageButton)findViewById(ResIds.clear_start_button);
        clearEndButton = (ImageButton)findViewById(ResIds.clear_end_button);
        mapButton = (ImageButton)findViewById(com.lorrazo.bus.res.ResIds.map_button);
        startEdit = (EditText)findViewById(com.lorrazo.bus.res.ResIds.start_edit);
        startEdit.setFocusable(true);  
        startEdit.setFocusableInTouchMode(true);
        startEdit.setSelectAllOnFocus(true);
        // The start field defaults to the text 我的位置, which onSearchClick turns into a
        // location-based query.
        startEdit.setText("我的位置");
        clearStartButton.setVisibility(View.VISIBLE);
        endEdit = (EditText)findViewById(com.lorrazo.bus.res.ResIds.end_edit);
        endEdit.setFocusable(true);  
        endEdit.setFocusableInTouchMode(true);
        endEdit.setSelectAllOnFocus(true);
        endEdit.requestFocus();
        
        SearchClickListener search = new SearchClickListener(this);
        searchButton.setOnClickListener(search);
        MapClickListener mapOnClickListener = new MapClickListener(this);
        mapButton.setOnClickListener(mapOnClickListener);
        StartPickListener startPickListener = new StartPickListener(this);
        startPickButton.setOnClickListener(startPickListener);
        GpsClickListener gpsClickListener = new GpsClickListener(this);
        gpsButton.setOnClickListener(gpsClickListener);
        startEdit.addTextChangedListener(new StartTextWatcher(this));
        endEdit.setOnClickListener(new EndClickListener(this));
        endEdit.addTextChangedListener(new EndTextWatcher(this));
        endEdit.setOnEditorActionListener(new EndEditorActionListener(this));
        clearStartButton.setOnClickListener(new ClearStartListener(this));
        clearEndButton.setOnClickListener(new ClearEndListener(this));
        //铃儿响
		View bellButton = findViewById(ResIds.bell_button);
		// A setting of "0" hides the bell; any other value, including none, shows it, and its
		// listener is set either way.
		if ("0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL")))
			bellButton.setVisibility(View.GONE);
		else 
			bellButton.setVisibility(View.VISIBLE);
		bellButton.setOnClickListener(new QueryBellClickListener(this));

	}

    /**
     * 刷新城市大标题：可切换城市时显示城市名称，否则显示“换乘”
     */
    public final void refreshCityLabel() {
        TextView tv = (TextView) findViewById(com.lorrazo.bus.res.ResIds.title_text);
		// Same "0" rule as the bell: "0" shows the fixed label, any other value shows the city
		// title.
		if ("0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.CAN_SWITCH_CITY")))
			tv.setText("换乘");
		else
			tv.setText(UserApp.getInstance().getCityTitle());
        // Refreshing the city label also resets the start field to the current-location text.
        startEdit.setText("我的位置");
    }

    // 校验起终点后发起查询
	static void onSearchClick(BusChangeQueryActivity activity, View view) {
		DisplayUtil.hideSoftInput(view);
		String start = activity.startEdit.getText().toString();
		String end = activity.endEdit.getText().toString();
		// A blank start, after trimming, is reported before the end is checked.
		if (start != null && !"".equals(start.trim())) {
			if (start != null && !"".equals(end.trim())) {
				// This is an exact, untrimmed match; start is tested first, so when both fields
				// read 我的位置 the panel gets 1.
				if (start.equals("我的位置")) {
					activity.queryController.queryWithMyLocation(1);
				} else if (end.equals("我的位置")) {
					activity.queryController.queryWithMyLocation(2);
				} else {
					activity.search(start, end);
				}
			} else {
				UserApp.showMessage(activity, "请输入目的地！");
			}
		} else {
			UserApp.showMessage(activity, "请输入出发地！");
		}
	}

    // 开始换乘搜索
	public final void search(String start, String end) {
		switch (searchType) {
		case 0: queryController.query(UserApp.getInstance().getCityName(), start, end);
			break;
		case 1: queryController.query(UserApp.getInstance().getCityName(), start, end);
			break;
		case 2: queryController.query(UserApp.getInstance().getCityName(), start, end);
			break;
		default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data may be null; the RESULT_OK branches below read bd, so they rely on the result
		// carrying extras.
		Bundle bd = data==null ? null : data.getExtras();
		switch (requestCode) {
			case 3002:
				if (resultCode == Activity.RESULT_OK) {
					String busLocationName = bd.getString("key");
					int sORe = bd.getInt("sORe");
					double locationX = bd.getDouble("x");
					double locationY = bd.getDouble("y");
					// sORe 1 targets the start field; any other value targets the end field.
					EditText editText = sORe == 1 ? startEdit : endEdit;
					editText.setText(busLocationName);
					// The tag is "x,y" built with Double.toString, e.g. 121.5 and 31.0 give
					// "121.5,31.0".
					editText.setTag(Double.toString(locationX) + "," + Double.toString(locationY));
					editText.setSelection(editText.getText().length());
				}
				break;
			case 3001:
				if (resultCode == Activity.RESULT_OK) {
					double x = bd.getDouble("x");
					double y = bd.getDouble("y");
					String param = bd.getString("param");
					PointPickListener listener = new PointPickListener(queryController, param, x, y);
					// The coordinates go to PointResolver with the panel's activity, and
					// PointPickListener receives the result together with param.
					PointResolver.resolve(queryController.activity, x, y, listener);
				}
				break;
			default:
				break;
		}
	}

}
