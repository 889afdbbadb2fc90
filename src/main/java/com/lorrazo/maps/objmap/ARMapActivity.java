/*
 * Shows an augmented-reality screen: a camera preview surface fills the frame, a text view sits
 * above it, and a PoiView of nearby points is layered on top. onCreate reads the current address
 * and coordinates from the launching intent. onResume registers the orientation listener and
 * starts a background thread running refreshTask; onPause unregisters the listener and removes
 * pending refreshTask posts from the handler. updatePoiView rebuilds the overlay from the shared
 * "NEAR_POI_LIST" data with the current location as its first item, and hands the activity's
 * orientation array to the new view.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.R;
import com.lorrazo.maps.ar.PoiItem;
import com.lorrazo.maps.ar.PoiView;
import com.lorrazo.maps.ar.PreviewSurfaceCallback;

import java.util.List;

public class ARMapActivity extends Activity {
    private SensorManager sensorManager;
    TextView sensorInfoView;

    PoiView poiView;
    /**
     * Passed by reference to each new PoiView built in updatePoiView.
     */
    float[] orientation;
    List<PoiItem> poiList;
    FrameLayout container;
    double curX,curY;
    /**
     * Set only in onResume after both registrations succeed, and checked in onPause so
     * unregistering happens only after a successful registration.
     */
    private Boolean sensorsRegistered = false;
    private final SensorListener sensorListener = new CompassSensorListener(this);
    private Thread refreshThread;
    String curAddress=null;

    //刷新句柄
    Handler handler = new PoiRefreshHandler(this);
    /**
     * The same runnable is run by refreshThread in onResume and is removed from the handler by
     * stopRefresh.
     */
    private Runnable refreshTask = new RefreshTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after requestWindowFeature because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.a_ar);
        Bundle extras=this.getIntent().getExtras();
        if (extras!=null){
            String addr=extras.getString("curLocAddr");
            // Coordinates are read only together with a non-empty address; otherwise curAddress
            // stays null and updatePoiView does nothing.
            if (addr!=null && addr.length()>0){
                curAddress=addr;
                curX=ValueConverter.toDouble(extras.get("curLocX"));
                curY=ValueConverter.toDouble(extras.get("curLocY"));
            }
        }

        container = (FrameLayout) findViewById(R.id.ar_mainframe);
        SurfaceView surface = new SurfaceView(this);
        SurfaceHolder surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(new PreviewSurfaceCallback());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The preview is added to the FrameLayout first, so the text view and PoiView added later
        // draw on top of it.
        container.addView(surface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        sensorInfoView = new TextView(this);
        container.addView(sensorInfoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 初始化传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sensorManager != null) {
            // If registration fails, a toast is shown and the method returns, so the refresh
            // thread is not started and sensorsRegistered stays false.
            if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
                if (!sensorManager.registerListener(sensorListener,
                        SensorManager.SENSOR_ORIENTATION,
                        SensorManager.SENSOR_DELAY_GAME)) {
                    Toast.makeText(this, "MAGNETIC_FIELD Reg Error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
                if (!sensorManager.registerListener(sensorListener,
                        SensorManager.SENSOR_ORIENTATION,
                        SensorManager.SENSOR_DELAY_GAME)) {
                    Toast.makeText(this, "ACCELEROMETER Reg Error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            sensorsRegistered = true;
        }

        // Each resume creates and starts a new thread.
        refreshThread = new Thread(refreshTask);
        refreshThread.start();
    }

    public final void requestLocation() {
        MapHost.requestLocation(this,new NearPoiCallback(this));
    }

    // 用附近兴趣点列表刷新AR视图，首项替换为当前位置
    void updatePoiView() {
        if (curAddress != null && curAddress.length() > 0) {
            // Shared data, when present, replaces poiList; when it is absent, a list loaded
            // earlier is reused.
            if (UserApp.getInstance().getData("NEAR_POI_LIST") != null) {
                poiList = (List<PoiItem>) UserApp.getInstance().getData("NEAR_POI_LIST");
                if (poiList.size() > 0)
                    poiList.set(0, new PoiItem(curX, curY, curAddress));
            }
            if (poiList != null && poiList.size() > 0) {
                // The first entry is overwritten rather than inserted, so the list length stays
                // the same; for example, three nearby items remain three, with item 0 now the
                // current location.
                poiList.set(0, new PoiItem(curX, curY, curAddress));
                if (poiView != null) {
                    // The old overlay is removed before the new one is added, so repeated
                    // refreshes do not stack PoiViews.
                    container.removeView(poiView);
                }
                poiView = new PoiView(this, poiList, orientation);
                container.addView(poiView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Removes only refreshTask posts still queued on the handler.
        if (handler != null && refreshTask != null)
        {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onPause() {
        if (sensorManager != null && sensorsRegistered) {
            sensorManager.unregisterListener(sensorListener);
        }
        stopRefresh();
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopRefresh();
        super.onStop();
    }
}
