/*
 * Search screen that pairs a query field with a clear button and an action button whose tag and
 * look switch between speech and search as the text changes. The query logic lives in a
 * NearbyQueryHelper, bound in onCreate and bound again after onNewIntent replaces launchIntent. A
 * map pick that returns with request code 3001 is resolved to an address through AddressResolver
 * and passed to the helper through MapPickCallback.
 */
package com.lorrazo.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.LibHolder;
import com.lorrazo.common.helpers.ActivityHelper;
import com.lorrazo.common.ui.DisplayUtil;
import com.lorrazo.maps.objmap.AddressResolver;

import java.util.Map;

/* Nearby POI query dialog */
public class NearbyQueryActivity extends Activity {
	public EditText queryInput = null;
	public ImageButton clearButton = null;
	public ExpandableListView suggestList = null;
	public RelativeLayout resultLayout = null;
	public TextView hintView = null;	
	public ImageButton actionButton = null;	
	public ActivityHelper titleHelper = null;
	public Intent launchIntent = null;
	/**
	 * Created with the activity and bound again on each new intent, after launchIntent is
	 * replaced.
	 */
	public NearbyQueryHelper queryHelper = new NearbyQueryHelper();
	
	protected String speechEnabled = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gmnetmap_query);
		
		launchIntent = getIntent();
		
		titleHelper = new ActivityHelper();
		titleHelper.init(this);
		suggestList = (ExpandableListView)findViewById(R.id.gm_btn_switch_city);	
		speechEnabled = UserApp.getApp().getConfig("APP_CONFIG.NEARBYMAP.enableSpeechInput");
		
		titleHelper.titleText.setText("\u641c\u7d22");
		titleHelper.rightButton.setVisibility(View.GONE);
		// The back button is hidden when this activity runs inside a parent activity.
		if(this.getParent()!=null)
			titleHelper.backButton.setVisibility(View.GONE);
		else
			titleHelper.backButton.setVisibility(View.VISIBLE);
		
		actionButton = (ImageButton) findViewById(R.id.gm_speech);
		clearButton = (ImageButton) findViewById(R.id.my_location);
		
		clearButton.setOnClickListener(new ClearClickListener(this));
		
		// With speech off, the action button starts as a search button; SearchTextWatcher leaves
		// it that way when the text is cleared.
		if("0".equals(speechEnabled)){
			actionButton.setTag("search");
		    actionButton.setBackgroundResource(R.drawable.gmap_button_search2);
	    }
			
		queryInput = (EditText) findViewById(R.id.gm_query);
		queryInput.addTextChangedListener(new SearchTextWatcher(this));
		resultLayout = (RelativeLayout) findViewById(R.id.gm_main_layout);	
		
		hintView = (TextView)findViewById(R.id.gm_hint);
		// Bound last, once every view field above is set.
		queryHelper.bindActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		launchIntent = intent;
		queryHelper.bindActivity(this);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();

		UserApp.getApp().onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard for the query field when the screen leaves the foreground.
		DisplayUtil.hideSoftInput(queryInput);
		UserApp.getApp().onActivityPaused(this);
	}
	
	public final void startVoiceSearch(){
		// Returns without action when speech is off or the app has no speech LibHolder; otherwise
		// it registers SpeechResultListener to fill the query field.
		if( "0".equals(speechEnabled) )
			return;
		LibHolder speech = UserApp.getApp().getLibHolder(this);
		if( speech==null )
			return;
		
		speech.setListener(new SpeechResultListener(this));
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle ;
		if (data != null)
			bundle = data.getExtras();
		else
			bundle = null;
		switch (requestCode) {
		// 3001 is the map pick request: the picked x and y go through AddressResolver before they
		// reach the helper. A cancelled pick and any other request code are ignored.
		case 3001:
			if (resultCode == Activity.RESULT_OK) {
				double x = bundle.getDouble("x"), y = bundle.getDouble("y");
				MapPickCallback callback = new MapPickCallback(queryHelper, x, y);
				AddressResolver.resolve(queryHelper.activity, x, y, callback);
			}
			break;
		}
	}
	
	public final void setQueryParams(Map<String, Object> data){
		// Passes the chosen POI's data straight to the helper.
		queryHelper.onPoiSelected(data);
		
	}
	
}
