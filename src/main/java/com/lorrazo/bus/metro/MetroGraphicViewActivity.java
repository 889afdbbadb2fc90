/*
 * Shows a metro map image fetched from a server URL and lets the user pan it, pinch-zoom it and
 * step-zoom it with on-screen controls. onCreate reads the title, map type, station and city from
 * the intent extras and builds the request URL. It hands that URL to the image loader, then
 * attaches a touch listener and the zoom-in and zoom-out click listeners. The touch listener and
 * ZoomInClickListener/ZoomOutClickListener share currentMatrix and savedMatrix, so each gesture or
 * button press starts from the matrix the ImageView currently shows. UserApp is notified on resume
 * and pause.
 */
package com.lorrazo.bus.metro;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.bus.R;

public class MetroGraphicViewActivity extends Activity {
	private Bundle extras;
	/**
	 * Sent as the cvId query parameter of the map URL.
	 */
	private int cvId = 710174;
	private RelativeLayout headerLayout;
	private TextView titleView;
	private ZoomControls zoomControls;
	/**
	 * Filled with the default display's metrics when the touch listener is constructed.
	 */
	DisplayMetrics metrics;
	ImageView mapImage;
	
	// These matrices will be used to scale points of the image
    Matrix currentMatrix = new Matrix();
    /**
     * Holds the matrix as it was when a gesture started; each move rebuilds currentMatrix from it,
     * so translations and scales are measured from the start of the gesture rather than added up
     * event by event.
     */
    Matrix savedMatrix = new Matrix();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setContentView(R.layout.metro_graphic_view);
		extras = getIntent().getExtras();
		
		headerLayout = (RelativeLayout) findViewById(R.id.header_left_layout);
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.setOnClickListener(new FinishClickListener(this));
		titleView = (TextView) findViewById(R.id.title_text);
		if (extras != null) {
			String title = extras.getString("title");
			titleView.setText(title);
		}
		
		String mapType = extras.getString("mapType");
		String station = extras.getString("station");
		Object city = extras.get("city");
		// A city extra of any type becomes text through toString; when it is absent, the app's
		// current city code is used instead.
		String cityCode = city == null ? "" : city.toString();
		if (city==null) {
			cityCode = UserApp.getInstance().getCityCode();
		}
		// Only the station value is URL-encoded; the map type and city code are appended as they
		// are, so a null map type becomes the text "null" in the query.
		String url = UserApp.getServerUrl() + "/ct/utf8cv.nx?cvId=" + cvId 
				+ "&itemId=1&addparam_P_MAPTYPE=" + mapType
				+ "&addparam_P_CITYCODE=" + cityCode
				+ "&addparam_P_STATION=" + UrlUtil.encode(station)
				+ "&addparam_P_NEEDIMG=1";
		
		mapImage = (ImageView) findViewById(R.id.map_image);
		CtWebImageLoader.loadImageUrlToView(this,mapImage,url);
		
		// The MATRIX scale type is needed for the matrices passed to setImageMatrix to take
		// effect; with the other scale types the view works out its own matrix.
		mapImage.setScaleType(ImageView.ScaleType.MATRIX);
        mapImage.setOnTouchListener(new TouchZoomListener());

		zoomControls = (ZoomControls) findViewById(R.id.zoom_controls);
		zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
		UserApp.getInstance().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UserApp.getInstance().onActivityPause(this);
	}

	/**
	 * Turns touch events into matrix changes: one finger drags, two fingers more than 3 px apart
	 * zoom around their midpoint, and lifting a non-primary finger ends the gesture.
	 */
	private final class TouchZoomListener implements View.OnTouchListener {
		
        // We can be in one of these 3 states
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 3;
        /** The mode. */
        private int mode = NONE;
        // Remember some things for zooming
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        /**
         * Finger distance when the second finger went down; the pinch scale is the ratio of the
         * current distance to this one.
         */
        float oldSpacing = 1f;
        /**
         * Runs once, when onCreate creates the listener, and fills the activity's metrics field.
         */
        public TouchZoomListener() {
	    	metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			ImageView imageView = (ImageView) v;
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Starts from the matrix the view currently displays, so a zoom-button change made
				// between gestures is kept.
				currentMatrix.set(imageView.getImageMatrix());
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After a second finger lifts, the remaining finger does nothing until a new
				// ACTION_DOWN starts a drag.
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldSpacing = spacing(event);
				// A spacing of 3 px or less does not start a zoom, which keeps a near-zero divisor
				// out of the scale ratio later.
				if (oldSpacing > 3f) {
                    savedMatrix.set(currentMatrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                	// Resetting to savedMatrix before translating makes the offset the total from
                	// the start point: a finger moved from (100,200) to (130,180) gives a
                	// translation of (30,-20), however many move events arrived in between.
                	currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - startPoint.x,
                            event.getY() - startPoint.y);
                } else if (mode == ZOOM) {
                    float newSpacing = spacing(event);
                    if (newSpacing > 3f) {
                    	currentMatrix.set(savedMatrix);
                        // Example: fingers 100 px apart at the start and 150 px apart now give a
                        // scale of 1.5 about the stored midpoint; 50 px apart gives 0.5.
                        float scale = (newSpacing / oldSpacing);
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
				break;
			default:
                break;
			}
			// The matrix is reapplied after every event, including events that changed nothing,
			// and returning true keeps the rest of the gesture coming to this listener.
			imageView.setImageMatrix(currentMatrix);
			return true;
		}

        /**
		 * Determine the space between the first two fingers.
		 */
		private float spacing(MotionEvent event) {
			// Reads pointer indices 0 and 1. It is called only on ACTION_POINTER_DOWN or in ZOOM
			// mode, and in both cases two pointers are down. Example: (0,0) and (30,40) give 50.
			float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(x * x + y * y);
		}

		/**
		 * Calculate the mid point of the first two fingers.
		 */
		private void midPoint(PointF point, MotionEvent event) {
			// Example: fingers at (100,200) and (300,400) give a midpoint of (200,300).
			float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);

		}
	}

}
