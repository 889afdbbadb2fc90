/*
 * Map screen that reads display flags from its launch extras or from app config, builds the map
 * through an ObjMapHelper, and wires its buttons and map gestures to small listener classes that
 * call back into this activity. Search results arrive through the session value
 * "POI_INFO_DATA_LIST": onResume reads and removes it, plots the POIs and puts the title bar into
 * a results mode that hides the search and city controls. Without results the title bar shows the
 * current city and the search bar. A locate request goes through locateMe, and a city switch loads
 * the city table through a NotifyDataLoader before selectCity matches a row and applies it.
 */
package com.lorrazo.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.util.LibHolder;
import com.lorrazo.common.helpers.ActivityHelper;
import com.lorrazo.common.helpers.NotifyDataLoader;
import com.lorrazo.maps.nmap.BubbleView;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.objmap.ARMapActivity;
import com.lorrazo.maps.objmap.AddressResolver;
import com.lorrazo.maps.objmap.MapHost;
import com.lorrazo.maps.objmap.ObjMapHelper;
import com.lorrazo.maps.objmap.PoiInfo;

import java.util.List;
import java.util.Map;

// Main Map View
public class NearbyMapActivity extends NmapMapActivity {
	/**
	 * Holds the map view, title bar widgets and layers; nearly every other member reaches the map
	 * through it, so onCreate must create it before any listener or lifecycle method runs.
	 */
	public ObjMapHelper mapController;
	public ImageButton mapToggleButton;
	protected ImageButton extraButton;
	protected ImageButton arButton;
	public EditText searchInput;
	protected NotifyDataLoader cityDataLoader;
	protected ImageButton layersButton;
	protected ImageButton speechButton;
	protected ImageButton myLocationButton;
	
	/**
	 * POIs now on the map; null until results arrive, taken from the session in onResume, plotted
	 * again on later resumes and handed to the AR view by openArView.
	 */
	public List<PoiInfo> poiList = null;
	/**
	 * Lowest zoom centerMap allows: the map zooms in to this level only when it sits below it.
	 */
	protected int zoomLevel = 15;
	/**
	 * The single tap bubble that onMapTapped reuses; onPause detaches and clears it so the next
	 * tap builds a fresh one.
	 */
	protected BubbleView infoPopup;
	protected long lastTapTime;
	/**
	 * Last known location; openArView passes the coordinates only when this address is non-empty.
	 */
	protected String curLocAddr = null;
	/**
	 * Set by locateMe while a locate request runs; a further call while it is true only shows a
	 * toast.
	 */
	protected boolean locating;
	protected double curLon;
	protected double curLat;
	
	/**
	 * Each of these flags except title and layersFlag works the same way: the string "0" switches
	 * the matching control off, and null or any other value keeps it on.
	 */
	protected String canSearchPois = null;
	protected String showLayersFlag = null;
	protected String showLocFlag = null;
	protected String title = null;
	protected String layersFlag = null;
	protected String speechEnabled = null;

	protected NearbyConfig settings = null;

	protected long touchTime = 0L;
	protected float touchX = 0.0F;
	protected float touchY = 0.0F;

	/**
	 * Supplies the focusPoiId extra that onResume reads; onNewIntent replaces it so a reused
	 * activity reads the newest extras.
	 */
	public Intent launchIntent;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmnetmap_main);
		// Extras win; showLocBtn and showLayersBtn fall back to app config only when the extra is
		// missing, while the speech setting always comes from config.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.canSearchPois = bundle.getString("canSearchPOIs");
			this.showLayersFlag = bundle.getString("showLayersBtn");
			this.showLocFlag = bundle.getString("showLocBtn");
			this.layersFlag = bundle.getString("showLayers");
			this.title = bundle.getString("title");
		}
		
		if( showLocFlag==null)
			showLocFlag = UserApp.getApp().getConfig("APP_CONFIG.NEARBYMAP.showLocBtn");
		if( showLayersFlag==null )
			showLayersFlag = UserApp.getApp().getConfig("APP_CONFIG.NEARBYMAP.showLayersBtn");
		speechEnabled = UserApp.getApp().getConfig("APP_CONFIG.NEARBYMAP.enableSpeechInput");
		
		UserApp.getApp().putSessionValue("SEL_CITY_GEO", null);
		
		mapController = new ObjMapHelper();
		mapController.init(this);
		
		mapController.setupMap();
		// Unless searching is switched off with "0", layers 0 and 1 of the location layer are
		// turned off; a missing flag counts as searchable.
		if( !"0".equals(canSearchPois) ){
			mapController.locationLayer.layerEnabled[0] = false; //don't show  lelvel0
			mapController.locationLayer.layerEnabled[1] = false; //don't show  level1
		}
		// An explicit layer list from the extras is applied after the level toggles above.
		if (layersFlag != null) {
			mapController.locationLayer.showLayers(layersFlag);
		}
		mapController.mapView.setOnLongClickListener(new MapLongClickListener(this));
		mapController.mapView.setOnTouchListener(new MapTouchListener(this));
		
		CtActEnvHelper.createCtTagUI(this, null, null);
		
		// The back button is hidden when this activity runs inside a parent activity and shown
		// when it stands alone.
		if(this.getParent()!=null)
			mapController.backButton.setVisibility(View.GONE);
		else
			mapController.backButton.setVisibility(View.VISIBLE);
		
		// The right title button opens categories and follows the same search flag: it is hidden
		// only for "0".
		if( "0".equals(canSearchPois) )
			mapController.rightButton.setVisibility(View.GONE);
		else
			mapController.rightButton.setVisibility(View.VISIBLE);
		mapController.rightButton.setBackgroundResource(R.drawable.gmap_btn_common);
		((TextView) mapController.rightButton).setText("分类"); // its placeholder art carries no word
		mapController.rightButton.setOnClickListener( new TitleRightClickListener(this) );
		
		layersButton = (ImageButton) findViewById(R.id.gm_map_layer_control);
		if( "0".equals(showLayersFlag) )
			layersButton.setVisibility(View.GONE);
		else
			layersButton.setVisibility(View.VISIBLE);
		layersButton.setOnClickListener( new LayerButtonClickListener(this) );
		
		// The map type toggle shares the visibility flag of the layers button.
		mapToggleButton = (ImageButton) findViewById(R.id.gm_toggle_map_normal);
		if( "0".equals(showLayersFlag) )
			mapToggleButton.setVisibility(View.GONE);
		else
			mapToggleButton.setVisibility(View.VISIBLE);
		mapToggleButton.setOnClickListener( new MapToggleClickListener(this));
		
		// The city switch and AR buttons start hidden; onResume shows the AR button only when new
		// results arrive and the AR config flag is "1".
		extraButton = (ImageButton) findViewById(R.id.gm_btn_switch_city);
		extraButton.setVisibility(View.GONE);
		extraButton.setOnClickListener(new SwitchCityClickListener(this));

		arButton = (ImageButton) findViewById(R.id.gm_btn_switch_ar);
		arButton.setVisibility(View.GONE);
		arButton.setOnClickListener( new ArButtonClickListener(this) );
		
		speechButton = (ImageButton)findViewById(R.id.gm_speech);	
		myLocationButton = (ImageButton)findViewById(R.id.my_location);
		myLocationButton.setOnClickListener( new MyLocationClickListener(this));
		
	    searchInput = (EditText)findViewById(R.id.gm_query);
	    searchInput.setFocusable(true);
	    searchInput.requestFocus();	  
	    
	    // With speech turned off by "0", the speech button loses its tag and gets the search
	    // background.
	    if("0".equals(speechEnabled)){
	    	speechButton.setTag(null);
		    speechButton.setBackgroundResource(R.drawable.gmap_button_search2);
	    }
	  
	    searchInput.addTextChangedListener(new MapSearchTextWatcher(this));
	    speechButton.setOnClickListener(new SpeechButtonClickListener(this));
	  
		((ImageButton)findViewById(R.id.gm_search_btn)).setOnClickListener(new MapSearchClickListener(this));
		
		launchIntent = getIntent();
		
		// A fresh open without pending results locates the user quietly: both moveMap and
		// showProgress are false.
		if (UserApp.getApp().getSessionValue("POI_INFO_DATA_LIST") == null) {
			locateMe(false, false);
			UserApp.getApp().putSessionValue("locationConfirm", 0);
		}
		
	}
	

	public final void startSpeechInput(){
		// Returns without action when speech is off or the app has no speech LibHolder; otherwise
		// it only registers MapSpeechResultListener to receive the recognised text.
		if( "0".equals(speechEnabled) )
			return;
		LibHolder speech = UserApp.getApp().getLibHolder(this);
		if( speech==null )
			return;
		
		speech.setListener(new MapSpeechResultListener(this));
	}
	
	/**
	 * Opens PoiListActivity to search keywords within a fixed distance of 5000 around the given
	 * point, with the coordinates passed through as strings. Blank or whitespace-only keywords
	 * show a message instead, and keywords must not be null because trim is called on it.
	 */
	public final void searchPois(String keywords,String queryLon, String queryLat, String queryAddress)
	{
		if( keywords.trim().length()==0 ){
			UserApp.showMessage(this, "\u8bf7\u8f93\u5165\u5173\u952e\u5b57\uff01");
			return;
		}
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		
		bundle.putString("keywords", keywords);
		bundle.putInt("distance", 5000);
		bundle.putString("queryLon", queryLon);
		bundle.putString("queryLat", queryLat);
		bundle.putString("queryAddress", queryAddress);
		
		intent.putExtras(bundle);
		intent.setClass(this, PoiListActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * The session list is removed right after it is read, so results are plotted once from the
	 * session and later resumes replot the kept poiList. The title bar then depends on
	 * mapController.overlays.
	 */
	@Override
	protected void onResume() {
		// The sliding drawer is hidden on every resume.
		SlidingDrawer sldDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		sldDrawer.setVisibility(View.GONE);
		
		mapController.resume();
		if( UserApp.getApp().getSessionValue("POI_INFO_DATA_LIST") != null ){
			poiList = (List<PoiInfo>) UserApp.getApp().getSessionValue("POI_INFO_DATA_LIST");
			UserApp.getApp().removeSessionValue("POI_INFO_DATA_LIST");
			mapController.showPois(poiList, 0, false,false, 1);
			// A non-empty focusPoiId extra selects that POI after a 400 ms delay, posted through
			// arButton so it runs on the UI thread.
			Bundle bundle = launchIntent.getExtras();
			if ((bundle != null)) {
				String focusId = bundle.getString("focusPoiId");
				if (focusId != null && focusId.length() > 0){
					arButton.postDelayed(new FocusPoiRunnable(this, focusId), 400);
				}
			}
			// The AR button appears only when the config value is "1"; a missing value defaults to
			// "0".
			if( "1".equals(UserApp.getApp().getConfigOrDefault("APP_CONFIG.NEARBY.ENABLE_AR","0")) )
				arButton.setVisibility(View.VISIBLE);
		}else if (poiList != null) {
			mapController.showPois(poiList, 0, false, false, 1);
		}
		// When overlays is non-null the screen is in results mode: a results title and a back
		// button replace the search bar, the city button and the right button.
		if( mapController.overlays != null ){
			// A title extra overrides the fixed results heading.
			mapController.titleText.setText(title==null ? "\u641c\u7d22\u7ed3\u679c" : title);
			if (mapController.titleIcon != null)
				mapController.titleIcon.setVisibility(View.GONE);
			
			mapController.backButton.setOnClickListener(new BackClickListener(this));
			mapController.backButton.setVisibility(View.VISIBLE);
			extraButton.setVisibility(View.GONE);
			findViewById(R.id.gm_search_layout).setVisibility(View.GONE);
			mapController.rightButton.setVisibility(View.GONE);
		}
		else{
			// Outside results mode the title shows the current city unless a title extra was
			// given, and city switching stays on unless APP_SETTINGS.CAN_SWITCH_CITY is "0".
			mapController.titleText.setText(title == null ? UserApp.getApp().getCurrentCityName() : title);
			if (!"0".equals(UserApp.getApp().getConfig("APP_SETTINGS.CAN_SWITCH_CITY")))
				mapController.enableCitySwitch(this);
			extraButton.setVisibility(View.GONE);
			if( "0".equals(canSearchPois) ){
				findViewById(R.id.gm_search_layout).setVisibility(View.GONE);
				mapController.rightButton.setVisibility(View.GONE);
			}
			else{
				mapController.rightButton.setVisibility(View.VISIBLE);
				findViewById(R.id.gm_search_layout).setVisibility(View.VISIBLE);
			}
		}

		// The app is told of the resume only after the map and title bar are restored.
		super.onResume();
		UserApp.getApp().onActivityResumed(this);
	}
	
	@Override
	protected void onPause() {
		UserApp.getApp().onActivityPaused(this);
		
		// Detaching and dropping the bubble makes onMapTapped build a new one after the pause.
		if (infoPopup != null) {
			mapController.mapView.removeOverlayView(infoPopup.getView());
			infoPopup = null;
		}
		
		mapController.pause();
		
		super.onPause();
	}	
		
	@Override
	protected void onStop() {
		mapController.stop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		onDetachedFromWindow();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityHelper._onActivityResult(this, requestCode, resultCode, data);
	}	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent so the next onResume reads its extras.
		launchIntent = intent;
	}
	
	
	/**
	 * Starts one locate request through a new MapHost in locateMode 1. LocateCallback receives
	 * moveMap, so the caller decides whether the result recentres the map.
	 */
	public final void locateMe( final boolean moveMap, boolean showProgress ){
		if( locating ){
			UserApp.showToast("\u6b63\u5728\u5b9a\u4f4d");
			return ;
		}
		locating = true;
		MapHost mapHost = new MapHost();
		mapHost.locateMode = 1;
		mapHost.startLocate(this, new LocateCallback(this, moveMap), showProgress);
	}
	
	/**
	 * Makes sure the city table is present before selectCity runs. The loader is created once;
	 * cached data is used at once, and otherwise loadData starts with a CityDataLoadEvt that holds
	 * the same code and point.
	 */
	protected final void switchToCity(String cityCode, double lon, double lat) {
		if (cityDataLoader == null) {
			cityDataLoader = new NotifyDataLoader();
			cityDataLoader.configure(this);
		}
		if (cityDataLoader.tryLoadFromCache()) {
			selectCity(cityCode, lon, lat);
		} else {
			cityDataLoader.setCtDataEvt(new CityDataLoadEvt(this, cityCode, lon, lat));
			cityDataLoader.loadData();
		}
	}
	
	/**
	 * Takes the first row whose CITY_CODE or NAME equals cityCode, or whose NAME with a fixed
	 * one-character suffix appended equals it. With no match a toast names the code; otherwise the
	 * row becomes the current city, the title shows its name and the map centres on lon, lat.
	 * cityCode must be non-null.
	 */
	protected final void selectCity(String cityCode, double lon, double lat) {
		Map<String, String> acity = null;
		for( Map<String, String> row : cityDataLoader.getCurrentDataListSS() ){
			if( cityCode.equals(row.get("CITY_CODE"))
					|| cityCode.equals(row.get("NAME"))
					|| cityCode.equals(row.get("NAME")+"\u5e02")){
				acity = row;
				break;
			}
		}
		if( acity == null ){
			UserApp.showToast(cityCode+"\u672a\u5f00\u901a\uff0c\u65e0\u6cd5\u5207\u6362");
		}else{
			if (cityCode.endsWith("\u5e02"))
				cityCode = cityCode.substring(0, cityCode.length() - 1);
			UserApp.getApp().setCurrentCity(acity);
			mapController.titleText.setText(UserApp.getApp().getCurrentCityName());
			centerMap(lon, lat);
		}
	}
	
	/**
	 * While the track layer is tracking, the map just follows the user and lon, lat are ignored.
	 * Otherwise the point is stored in lastPoint and centred, and the zoom rises to zoomLevel only
	 * if it is lower: zoom 12 becomes 15, while 17 stays.
	 */
	protected final void centerMap(double lon, double lat) {
		if (mapController.trackLayer.isTracking())
			mapController.setFollowMode(true);
		else {
			mapController.lastPoint = new GeoPoint2(lon, lat);
			mapController.mapView.setCenter2(mapController.lastPoint);
			if (mapController.mapView.getZoom() < zoomLevel) {
				mapController.mapView.setZoom2(zoomLevel);
			}
		}
	}
	
	/**
	 * Resolves lon, lat to an address through AddressResolver; SearchAroundCallback carries on
	 * with the given address and point.
	 */
	public final void searchAround(String address, double lon, double lat) {
		AddressResolver.resolve(this, lon, lat, new SearchAroundCallback(this, address, lon, lat));
	}

	protected final void openArView() {
		// Hands the current POIs to ARMapActivity through the session under "NEAR_POI_LIST", and
		// adds the current location only when an address is known.
		UserApp.getApp().putSessionValue("NEAR_POI_LIST", PoiInfo.toDataList(poiList));
		
		Bundle bundle = new Bundle();
		if (curLocAddr != null && curLocAddr.length() > 0) {
			bundle.putDouble("curLocX", curLon);
			bundle.putDouble("curLocY", curLat);
			bundle.putString("curLocAddr", curLocAddr);
		}
		UserApp.openActivity(this, ARMapActivity.class, false, bundle);
	}
	
	/**
	 * The last tapped map point, stored by onMapTapped.
	 */
	protected GeoPoint2 tapPoint = null;
		
	//shows a bubble at the tapped point that offers a nearby search there
	public final void onMapTapped(GeoPoint2 pt) {
		tapPoint = pt;
		// Records when the tap happened.
		lastTapTime = System.currentTimeMillis();
		// Only one bubble exists: the first tap creates it, and each later tap detaches it, resets
		// it and adds the same view again at the new point.
		if( infoPopup==null ){
			BubbleView bubble = new BubbleView(this);
			bubble.setTitle("\u70b9\u51fb\u5728\u6b64\u70b9\u9644\u8fd1\u641c\u7d22");
			bubble.setClickListener(new BubbleClickListener(this));
			bubble.setRightButton(R.drawable.gm_near_by_search_enabled,null);
			mapController.mapView.addOverlayView(
					bubble.getView(),pt);
			infoPopup = bubble;
		}else{
			mapController.mapView.removeOverlayView(infoPopup.getView());
			infoPopup.reset();
			mapController.mapView.addOverlayView(
					infoPopup.getView(), pt);
		}
	
	}

}
