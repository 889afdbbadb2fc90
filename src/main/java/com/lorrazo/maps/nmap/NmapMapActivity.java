package com.lorrazo.maps.nmap;

import android.app.Activity;

/**
 * Base of the map screens. The map SDK's map activity; with the stand-in renderer all map work
 * happens in NmapMapView, so this is a plain Activity.
 */
public class NmapMapActivity extends Activity {
}
