/*
 * List screen for a POI search. PoiPager.load runs with this activity on create and again on each
 * new intent, and PoiAdapter renders each entry with a coloured marker, a running number, the
 * address, the distance and a phone icon. A null entry in the list renders as a pager row instead
 * of a POI. When a screen started with resultRequestCode returns RESULT_OK, this list closes as
 * well.
 */
package com.lorrazo.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.objmap.PoiInfo;

import java.util.List;

/* Nearby POI list */
public class PoiListActivity extends Activity {

	public Intent launchIntent;
	public TextView headerView;
	public TextView summaryView;
	public ListView poiListView;
	public RelativeLayout pagerLayout;
	public PoiPager pager = new PoiPager();
	
	/**
	 * Request code that onActivityResult checks; a RESULT_OK under this code closes the list.
	 */
	static public int resultRequestCode = 10119;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmnetmap_poi_list);
		launchIntent = getIntent();
		summaryView = (TextView)findViewById(R.id.summary);	
		// Gives the summary a fixed width of 220 pixels.
		summaryView.setLayoutParams(new RelativeLayout.LayoutParams(220,
				RelativeLayout.LayoutParams.WRAP_CONTENT));	
		ImageView rightButton = (ImageView)findViewById( R.id.top_right_btn_view );					
		// The right button may be missing from the layout, so it is hidden only when found.
		if(rightButton!=null)
			rightButton.setVisibility( View.GONE );
		RelativeLayout cancelLayout = (RelativeLayout)findViewById( R.id.gm_poi_search_cancel_rl );
		cancelLayout.setVisibility( View.VISIBLE );
		cancelLayout.setOnClickListener( new BackClickListener(this) );
		
		headerView = (TextView)findViewById(R.id.gm_head);
		poiListView = (ListView) findViewById(R.id.gm_list);
		pagerLayout = (RelativeLayout) findViewById(R.id.gm_pager);
		// Loads only after all the view fields above are set.
		pager.load(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		launchIntent = intent;
		// A reused activity loads again for the new intent's extras.
		pager.load(this);
	}
	
	/**
	 * Adapter over the pager's current page. It passes layout id 0 to ArrayAdapter because getView
	 * inflates its own rows.
	 */
	public static final class PoiAdapter extends ArrayAdapter<PoiInfo> {
		PoiListActivity activity;
		List<PoiInfo> pois;
		
		public PoiAdapter(PoiListActivity activity, List<PoiInfo> pois) {
			super(activity, 0, pois);
			this.activity = activity;
			this.pois = pois;			
		}

		@Override
		public final View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = activity.getLayoutInflater();
			PoiInfo poi = pois.get(position);
			View itemView = null;
			// A null entry marks the pager row; any other entry is a POI row.
			if (poi != null) {
				itemView = inflater.inflate(R.layout.gmnetmap_poi_item,null);
				
				ImageView icon = (ImageView) itemView.findViewById(R.id.gm_poi_order_icon);
				icon.setBackgroundResource(getMarkerIcon(position));

				TextView nameText = (TextView) itemView.findViewById(R.id.gm_poi_name);
				// Numbers run on across pages: with a page size of 10, position 2 on page 3 shows
				// 1 + 2 + 2 × 10 = 23.
				nameText.setText(new StringBuilder().append(position + 1 + (activity.pager.pageIndex - 1) * PoiPager.PAGE_SIZE).append(".").append(poi.getName()).toString());
				
				TextView addrText = (TextView) itemView.findViewById(R.id.gm_poi_address);
				// A missing, empty or literal "null" address (in any letter case) falls back to a
				// fixed text.
				if (poi.getAddress() != null && poi.getAddress().length() != 0 && !"null".equals(poi.getAddress().toLowerCase())) 
					addrText.setText(poi.getAddress());
				else
					addrText.setText("\u4e2d\u56fd");
				
				TextView distanceText = (TextView) itemView.findViewById(R.id.gm_poi_distance);
				String distanceLabel;
				// Distances of 1000 or more are divided by 1000 and rounded by
				// ValueConverter.round under a larger unit, so 2345 shows the rounded 2.345;
				// smaller values show as they are.
				if (poi.getDistance() >= 1000) {
					double dist = ValueConverter.round(poi.getDistance() / 1000.0);
					distanceLabel = new StringBuilder().append(dist).append("\u516c\u91cc").toString();
				} else {
					distanceLabel = new StringBuilder().append(poi.getDistance()).append("\u7c73").toString();
				}
				distanceText.setText("\u7ea6" + distanceLabel);
				
				ImageView phoneIcon = (ImageView) itemView.findViewById(R.id.gm_poi_phone_icon);
				// The phone icon is drawn only for a real number; a missing, empty or literal
				// "null" phone clears it.
				if (poi.getPhone() == null || poi.getPhone().length() == 0 || "null".equals(poi.getPhone().toLowerCase())) {
					phoneIcon.setBackgroundDrawable(null);
				}else {
					phoneIcon.setBackgroundResource(R.drawable.gm_phone);
				}
				
				// Both listeners are attached whether or not the POI has a phone.
				phoneIcon.setOnClickListener(new CallClickListener(this, poi));				
				itemView.setOnClickListener(new MapClickListener(this, poi, position));
			}else{
				
				itemView = inflater.inflate(R.layout.gmnetmap_poi_item_pager, null);
				// The page count rounds up: 45 results at 10 per page give 5 pages.
				int pageCount = (int) Math.ceil((activity.pager.totalCount / (double) PoiPager.PAGE_SIZE));
				Integer page = activity.pager.pageIndex;
				
				Button nextBtn = (Button) itemView.findViewById(R.id.gm_next_page);
				Button previousBtn = (Button) itemView.findViewById(R.id.gm_previous_page);
				
				// Previous is disabled on the first page, and next is disabled when the current
				// page equals the page count.
				if (page == 1) 
					previousBtn.setEnabled(false);
				
				if (pageCount == page)
					nextBtn.setEnabled(false);
				
				nextBtn.setOnClickListener(new NextPageClickListener(this, page, pageCount));
				previousBtn.setOnClickListener(new PrevPageClickListener(this, page));
				
				//hide these btns
				nextBtn.setVisibility(View.GONE);
				previousBtn.setVisibility(View.GONE);
			}
			return itemView;
		}

	}
		
	//marker icon of POI
	public static int getMarkerIcon( int offset ){
		// Offsets 0 to 9 map to ten coloured markers; any other offset returns 0, meaning no
		// resource.
		int resId = 0;
		switch( offset ){
		case 0:
			resId = R.drawable.poi_typical_red_marker;
			break;
		case 1:
			resId = R.drawable.poi_typical_green_marker;
			break;
		case 2:
			resId = R.drawable.poi_typical_blue_marker;
			break;
		case 3:
			resId = R.drawable.poi_typical_pink_marker;
			break;
		case 4:
			resId = R.drawable.poi_typical_dark_blue_marker;
			break;
		case 5:
			resId = R.drawable.poi_typical_dark_green_marker;
			break;
		case 6:
			resId = R.drawable.poi_typical_orange_marker;
			break;
		case 7:
			resId = R.drawable.poi_typical_purple_marker;
			break;
		case 8:
			resId = R.drawable.poi_typical_yellow_marker;
			break;
		case 9:
			resId = R.drawable.poi_typical_grey_marker;
			break;
		}
		return resId;
	}

	@Override
	protected void onActivityResult( int requestCode,int resultCode,Intent data ) {
		// Closes this list only when the screen started with resultRequestCode reports RESULT_OK.
		if( requestCode==PoiListActivity.resultRequestCode ){
			if( resultCode==Activity.RESULT_OK ){
				finish();
			}
		}
	}
}
