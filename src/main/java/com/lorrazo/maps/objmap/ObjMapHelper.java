/*
 * Runs a map screen on an NmapMapView: it shows the toolbar controls named in the intent, restores
 * a per-user map position, drives location tracking with an optional follow mode, and draws
 * numbered or route place markers and two-point walking routes as layers. Place lists can go
 * through CoordResolver first; OffsetPoiCallback or OffsetRouteCallback then shifts every point by
 * the conversion offset and calls back into buildPois or drawRoute. The overlays list, lastPoint,
 * followSelected and userId are shared between these paths and the listener classes. init must run
 * first since it sets activity and mapView; reset or its aliases create the layers, refresh shows
 * the map, and pause or stop end tracking.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.ActivityHelper;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker;
import com.lorrazo.maps.nmap.MapLayer;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public or package-visible because the listener and callback classes in this package
 * read and write them directly, for example lastPoint and followSelected.
 */
public final class ObjMapHelper extends ActivityHelper {
    public NmapMapActivity activity;
    public NmapMapView mapView;
    public LocationLayer locationLayer;
    public List<MapLayer> overlays;
    public TrackLayer trackLayer;
    public SearchLayer searchLayer;
    public boolean locked = false;
    public boolean paused = false;
    public int mapMode = 1;
    public boolean savePositionOnPause = true;
    /**
     * Minimum zoom applied when the map follows the user's location; a closer zoom is left as it
     * is.
     */
    int defaultZoom = 16;
    public String userId = null;
    public boolean followSelected= false;
    /**
     * Outside receiver of location events; MapEventListener forwards each tracker event to it, and
     * setFollowMode replays the last known point as onFirstLocation.
     */
    public LocationTracker.LocationCallback mapListener = null;
    public TextView titleView;
    public View closeView;
    public TextView cityLabel;

    /**
     * Digit markers for numbered places: the place at index i gets icon i, so only the first ten
     * places are numbered and later ones use the blue default marker.
     */
    public static int[] MARKER_ICONS = {
            R.drawable.a_marker_num_0, R.drawable.a_marker_num_1,
            R.drawable.a_marker_num_2, R.drawable.a_marker_num_3,
            R.drawable.a_marker_num_4, R.drawable.a_marker_num_5,
            R.drawable.a_marker_num_6, R.drawable.a_marker_num_7,
            R.drawable.a_marker_num_8, R.drawable.a_marker_num_9,
    };

    /**
     * Most recent location, copied in by MapEventListener; null until the tracker reports one, and
     * while null follow mode cannot recentre.
     */
    public GeoPoint2 lastPoint = null;
    /**
     * Requires an NmapMapActivity, as the cast fails otherwise, and a layout holding R.id.mapView.
     * The "mapbtns" extra is a comma-separated list matched exactly against five control names,
     * with no trimming or case folding, so "position, layer" shows position but hides layer. With
     * no extras or no "mapbtns" value, control visibility is left untouched.
     */
    @Override
    public final void init(Activity activity) {
        super.init(activity);
        // Copies the title, back button and subtitle views from the superclass fields into this
        // class's public fields.
        titleView = titleText;
        closeView = backButton;
        cityLabel = subtitleView;
        this.activity = (NmapMapActivity) activity;
        mapView = (NmapMapView) this.activity.findViewById(R.id.mapView);

        Bundle bundle = this.activity.getIntent().getExtras();
        if (bundle == null)
            return;

        String btns = bundle.getString("mapbtns");
        if (btns == null)
            return;

        String[] ctNames = {"position", "layer", "armap", "road_video", "map_share"};
        String[] btnName = btns.split(",");
        // show only the buttons listed in "mapbtns"
        for (String ctName : ctNames) {
            boolean show = false;
            for (String s : btnName) {
                if (s.equals(ctName)) {
                    show = true;
                    break;
                }
            }
            // A control not found in the layout is skipped rather than failing.
            View v = CtActEnvHelper.findViewOfCtName(this.activity, ctName);
            if (v == null) continue;
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void setActivity(Activity activity) {
        init(activity);
    }

    /**
     * Builds a new SearchLayer each time, replacing any earlier one; its move requests reach
     * moveTo through MoveForwarder.
     */
    public final void initSearchLayer() {
        searchLayer = new SearchLayer(activity, mapView, new MoveForwarder(this));
    }

    /**
     * The LocationLayer is created once and reused on later calls, then reloaded; the SearchLayer,
     * by contrast, is rebuilt every time.
     */
    public final void reset() {
        if (locationLayer == null) {
            locationLayer = new LocationLayer(activity, mapView);
        }
        locked = false;
        locationLayer.load();

        initSearchLayer();
    }

    public final void prepare() {
        reset();
    }

    public final void setupMap() {
        reset();
    }

    public final void resume() {
        refresh();
    }

    /**
     * Two paths: when userId already equals the logged-in user, only tracking is re-enabled and
     * the view stays where it was. Otherwise the zoom buttons are wired up, a start position is
     * chosen, layers from before are cleared and userId is updated.
     */
    public final void refresh() {
        if (mapView != null) {
            mapView.onResume();
        }

        // userId still holds the user seen on the previous refresh, so this test means the same
        // user is returning.
        if (userId != null && userId.equals(UserApp.getApp().getAppUserId())) {
            if (trackLayer != null && !trackLayer.isEnabled()) {
                trackLayer.enable();
                trackLayer.startTracking();
                mapView.addLayerIfAbsent(trackLayer);
            }
            return;
        }

        ZoomControls zoomCtrl = (ZoomControls) activity.findViewById(R.id.zoomControls);
        if (zoomCtrl != null) {
            zoomCtrl.setIsZoomInEnabled(true);
            zoomCtrl.setIsZoomOutEnabled(true);
            // Repeat interval, in milliseconds, while a zoom button is held.
            zoomCtrl.setZoomSpeed(15);
            zoomCtrl.setOnZoomInClickListener(new ZoomInClickListener(this));
            zoomCtrl.setOnZoomOutClickListener(new ZoomOutClickListener(this));
        }

        // 刷新当前位置 or 最后选中位置
        // 默认为登陆者信息 进行调整
        SavedPosition lastPosition = null;
        // The saved position counts only if it parses and was saved by the current user, since
        // savePosition stamps it with the user id.
        if (UserApp.getApp().getLastMapPosition() != null) {
            lastPosition = new SavedPosition();
            if (!lastPosition.parse(UserApp.getApp().getLastMapPosition())) {
                lastPosition = null;
            }
            if (lastPosition != null
                    && !UserApp.getApp().getAppUserId().equals(lastPosition.userId)) {
                lastPosition = null;
            }
        }
        // A selected city, when its setting parses, overrides the saved position.
        String s = UserApp.getApp().getSetting("SEL_CITY_GEO");
        if (s != null) {
            SavedPosition cityPos = new SavedPosition();
            if (cityPos.parse(s)) {
                lastPosition = cityPos;
                // a bit larger view to show city
                if (isLargeView(mapView)) {
                    lastPosition.zoom++;
                }
            }
        }
        // Past the early return, userId is either null or another user's id, so after a user
        // switch the current user's own location always wins; on a first refresh it is used only
        // when nothing else was found.
        if (lastPosition == null
                || (userId != null && !userId.equals(UserApp.getApp().getAppUserId()))) {
            SavedPosition userPos = new SavedPosition();
            if (userPos.parse(UserApp.getApp().getUserLocation())) {
                // The stored user location is converted from GCJ-02 to Baidu coordinates; the
                // Baidu GeoPoint takes latitude first, and its E6 getters give microdegree
                // integers.
                GeoPoint point = CoordinateConvert.fromGcjToBaidu(new GeoPoint(userPos.lat, userPos.lon));
                userPos.lon = point.getLongitudeE6();
                userPos.lat = point.getLatitudeE6();
                lastPosition = userPos;
                // a bit larger view to show user location
                if (isLargeView(mapView)) {
                    lastPosition.zoom++;
                }
            }
        }
        // With no position, the centre stays, the default zoom is set and the map follows the
        // user; with a position the map jumps there and follow mode is turned off so the next
        // location update does not pull it away.
        if (lastPosition == null) {
            mapView.setZoom2(defaultZoom);
            this.setFollowMode(true);
        } else {
            moveTo(lastPosition.lon, lastPosition.lat, lastPosition.zoom);
            this.setFollowMode(false);
        }

        // means we're different user, clear all layers
        if (userId == null || !userId.equals(UserApp.getApp().getAppUserId())) {
            // Reaching here means userId is null or names a different user, so place and search
            // markers from before are removed.
            if (locationLayer != null) {
                locationLayer.clear();
            }
            if (searchLayer != null) {
                searchLayer.clear();
            }
        }
        if (trackLayer != null && !trackLayer.isEnabled()) {
            trackLayer.enable();
            trackLayer.startTracking();
        }
        // Updated last so every comparison above still sees the previous user.
        userId = UserApp.getApp().getAppUserId();
    }

    // true when the view diagonal is longer than 1200 pixels
    public static boolean isLargeView(View v) {
        // Before layout both sizes are 0, so the result is false. Example: 720 by 1280 gives
        // 518400 + 1638400 = 2156800, above 1440000, so true.
        int x = v.getWidth();
        int y = v.getHeight();
        return (x * x + y * y) > (1200 * 1200);
    }

    /**
     * Sets centre first, then zoom, passing the zoom through without clamping it to the view's
     * range.
     */
    public final void moveTo(int lon, int lat, int zoom) {
        GeoPoint2 p = new GeoPoint2(lon, lat);
        mapView.setCenter2(p);
        mapView.setZoom2(zoom);
    }

    /**
     * Creates the TrackLayer on first use, with MapEventListener as its callback, and restarts
     * tracking if it was disabled, so this also resumes tracking after pause. When following and a
     * point is known, the map pans to it, zooms in to at least defaultZoom, and mapListener gets
     * that point as onFirstLocation, since a set lastPoint means the tracker's own first update
     * was already delivered.
     */
    public final void setFollowMode(boolean follow) {
        this.followSelected = follow;
        if (trackLayer == null) {
            trackLayer = new TrackLayer(activity, mapView, new MapEventListener(this));
            mapView.addLayerIfAbsent(trackLayer);
        }
        if (!trackLayer.isEnabled()) {
            trackLayer.enable();
            trackLayer.startTracking();
            mapView.addLayerIfAbsent(trackLayer);
        }
        if (this.followSelected) {
            if (lastPoint != null) {
                mapView.animateTo2(lastPoint);
                if (mapView.getZoom()<defaultZoom) {
                    mapView.setZoom2(defaultZoom);
                }
            }
            if (lastPoint != null && mapListener != null)
                mapListener.onFirstLocation(lastPoint);
        }
    }

    public final void locate(boolean moveMap) {
        setFollowMode(moveMap);
    }

    public final void enableCitySwitch(Activity activity) {
        initCitySwitch(activity);
    }

    /**
     * Stores the centre in microdegrees with the zoom and the current user id; refresh restores it
     * only for that same user.
     */
    public static void savePosition(GeoPoint2 point, int zoom) {
        SavedPosition savedPosition = new SavedPosition();
        savedPosition.userId = UserApp.getApp().getAppUserId();
        savedPosition.lon = point.getLonE6();
        savedPosition.lat = point.getLatE6();
        savedPosition.zoom = zoom;
        UserApp.getApp().setLastMapPosition(savedPosition.toString());
    }

    /**
     * Stops tracking and pauses the map view but, unlike stop, saves no position and leaves paused
     * unchanged.
     */
    public final void pause() {
        if (trackLayer != null && trackLayer.isEnabled()) {
            trackLayer.disable();
            trackLayer.stopTracking();
        }
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Saves centre and zoom when savePositionOnPause is set and the view reports a centre, then
     * stops tracking; the map view itself is not paused here.
     */
    public final void stop() {
        if (savePositionOnPause && mapView != null) {
            GeoPoint2 point = mapView.getCenter2();
            if (point != null) {
                savePosition(point, mapView.getZoom());
            }
        }

        if (trackLayer != null && trackLayer.isEnabled()) {
            trackLayer.disable();
            trackLayer.stopTracking();
        }

        paused = true;
    }

    /**
     * Does nothing until a first overlay list exists; after that it clears the map view's layers
     * and empties the list.
     */
    public final void clearOverlays() {
        if (overlays != null) {
            mapView.clearLayers();
            overlays.clear();
        }
    }

    public final void resetOverlays() {
        clearOverlays();
    }

    /**
     * callbackMode 0 draws at once with no shift. Any other value first resolves the first place's
     * point through CoordResolver, convert for 1 and reverseConvert for others, and
     * OffsetPoiCallback applies the resulting offset to every place. A null or empty list just
     * clears the overlays.
     */
    public final void showPois(List<PoiInfo> sitePois, int defaultMarkerIcon, boolean showTips, boolean showRouteMarker, int callbackMode) {
        if (sitePois == null || sitePois.size() == 0) {
            clearOverlays();
            return;
        }
        if (callbackMode != 0) {
            GeoPoint2 orgPoint = sitePois.get(0).getGeoPoint();
            CoordResolver.Callback callback = new OffsetPoiCallback(this, orgPoint, sitePois,
                    defaultMarkerIcon, showTips, showRouteMarker);
            CoordResolver coordResolver = new CoordResolver(this.activity,
                    callback);
            if (callbackMode == 1)
                coordResolver.convert(orgPoint);
            else {
                coordResolver.reverseConvert(orgPoint);
            }
            return;
        }
        buildPois(sitePois, true, defaultMarkerIcon, showTips, showRouteMarker, 0.0, 0.0);
    }

    public final void showPoiRoute(List<PoiInfo> sitePois, int defaultMarkerIcon, boolean showTips, boolean showRouteMarker, int callbackMode) {
        showPois(sitePois, defaultMarkerIcon, showTips, showRouteMarker, callbackMode);
    }

    /**
     * Turns PoiInfo entries into PoiItems shifted by dlon and dlat, adds them as overlays and,
     * when setZoom is set, fits the view to the valid points. Entries with invalid coordinates
     * still get an item but are neither shifted nor counted in the bounds; null entries are
     * skipped.
     */
    void buildPois(List<PoiInfo> sitePois, boolean setZoom, int defaultMarkerIcon, boolean showTips, boolean showRouteMarker, double dlon, double dlat) {
        List<PoiItem> pois = new ArrayList<PoiItem>();
        // Bounds start inverted so the first valid point sets all four; points at lon 116.3 and
        // 116.5 end with minLon 116.3 and maxLon 116.5.
        double minLon = 180;
        double minLat = 90;
        double maxLon = -180;
        double maxLat = -90;
        for (PoiInfo poiInfo : sitePois) {
            if (poiInfo == null) continue;
            double lon = ValueConverter.toDouble(poiInfo.getLon());
            double lat = ValueConverter.toDouble(poiInfo.getLat());
            if (GeoPoint2.isValidCoord(lon, lat)) {
                lon += dlon;
                lat += dlat;
                if (minLon > lon) minLon = lon;
                if (minLat > lat) minLat = lat;
                if (maxLon < lon) maxLon = lon;
                if (maxLat < lat) maxLat = lat;
            }
            GeoPoint2 loc = new GeoPoint2(lon, lat);

            String snippet = "";
            // Distances of 0.1 or less get no snippet; 1000 and up are divided by 1000 and shown
            // with the kilometre unit, so 2500 becomes round(2.5) km, and smaller values keep the
            // metre unit, each prefixed by the word for about.
            if (poiInfo.getDistance() > 0.1) {
                String distance;
                if (poiInfo.getDistance() >= 1000) {
                    distance = ValueConverter.round(poiInfo.getDistance() / 1000.0) + "公里";
                } else {
                    distance = poiInfo.getDistance() + "米";
                }
                snippet = "约" + distance;
            }
            PoiItem item = new PoiItem();
            item.setId(poiInfo.getId());
            item.setPoint(loc);
            item.setName(poiInfo.getName());
            item.setSnippet(snippet);
            item.setAddress(poiInfo.getAddress());
            item.setDetail(poiInfo.getDetail());
            item.setCategory(poiInfo.getCategory());
            // 如果当前选中位置则保存到"curTaxi"下。
            if (UserApp.getApp().getObject("curTaxi")!=null) {
                // A stored "curTaxi" item with the same id is replaced by the new item, so the
                // stored object carries the fresh point and details.
                PoiItem selTaxiItem = (PoiItem) UserApp.getApp().getObject("curTaxi");
                if (item.getId().equals(selTaxiItem.getId())) {
                    UserApp.getApp().putObject("curTaxi", item);
                }
            }
            pois.add(item);
        }
        // Markers are added before zooming, and addOverlays keeps the previous selection across
        // the redraw.
        addOverlays(pois, defaultMarkerIcon, showTips, showRouteMarker);
        // Bounds still inverted mean no valid point, and the view stays where it is.
        if (setZoom && minLon <= maxLon) {
            zoomToBounds(minLon, minLat, maxLon, maxLat);
        }
    }

    /**
     * Redraws the place overlays while keeping the selection: the first non-empty selectedKey
     * among existing PoiOverlays is read before clearOverlays empties the list, then written back
     * on the first layer and reapplied by selectByKey. A cluster overlay, when built, is added
     * before the marker overlay.
     */
    private void addOverlays(List<PoiItem> pois,
                                    int defaultMarkerIcon, boolean showTips, boolean showRouteMarker) {
        String selectKey = null;
        if (overlays != null) {
            for (MapLayer layer : overlays) {
                if (layer instanceof PoiOverlay) {
                    PoiOverlay overlay = (PoiOverlay) layer;
                    if (overlay.selectedKey!=null && overlay.selectedKey.length()>0) {
                        selectKey = overlay.selectedKey;
                        break;
                    }
                }
            }
        }
        clearOverlays();
        if (pois != null && pois.size() > 0) {
            MapLayer layer = null;
            if (overlays == null)
                overlays = new ArrayList<MapLayer>();
            // The cluster overlay is built only for two or more places and only from those with
            // valid points.
            if (showTips && pois.size() > 1) {
                List<GeoPoint2> tipPoints = new ArrayList<GeoPoint2>();
                for (PoiItem item : pois) {
                    if (item.getPoint().isValid()) {
                        tipPoints.add(item.getPoint());
                    }
                }
                ClusterOverlay tipsOverlay = new ClusterOverlay(context, mapView, tipPoints);
                tipsOverlay.addTo(mapView);
                overlays.add(tipsOverlay);
            }

            // An icon of 0 means numbered markers; the selected index comes from the
            // "POI_INFO_DATA_SELECTED" global value, or 0 when it is absent.
            if (defaultMarkerIcon==0) {
                int selIndex = 0;
                if (UserApp.getApp().getGlobalMap().get("POI_INFO_DATA_SELECTED") != null) {
                    selIndex = (Integer) UserApp.getApp().getGlobalMap().get(
                            "POI_INFO_DATA_SELECTED");
                }
                List<PoiItem> numberedPois = new ArrayList<PoiItem>();
                for (int i = 0; i < pois.size(); i++) {
                    if (i < MARKER_ICONS.length) {
                        Drawable markerIcon = activity.getResources().getDrawable(
                                MARKER_ICONS[i]);
                        pois.get(i).setMarker(markerIcon);
                    }
                    numberedPois.add(pois.get(i));
                }
                Drawable defaultMarker = activity.getResources().getDrawable(
                        R.drawable.a_marker_num_blue);

                layer = new PoiOverlay(activity, mapView, defaultMarker, numberedPois);
                overlays.add(layer);
                layer.addTo(mapView);
                ((PoiOverlay) layer).setSelected(selIndex);
            } else {
                Drawable defaultMarker = activity.getResources().getDrawable(defaultMarkerIcon);
                // Route mode gives the first place a start icon and the last an end icon; places
                // between get no marker of their own here.
                if (showRouteMarker) {
                    List<PoiItem> routePois = new ArrayList<PoiItem>();
                    // 起点：
                    PoiItem s = pois.get(0);
                    Drawable startMarker = activity.getResources().getDrawable(R.drawable.a_menu_1_2_img_20);
                    s.setMarker(startMarker);
                    routePois.add(s);
                    for (int i = 1; i < pois.size() - 1; i++) {
                        routePois.add(pois.get(i));
                    }
                    // 终点：
                    PoiItem e = pois.get(pois.size() - 1);
                    Drawable endMarker = activity.getResources().getDrawable(R.drawable.a_menu_1_2_img_19);
                    e.setMarker(endMarker);
                    routePois.add(e);
                    layer = new PoiOverlay(activity, mapView, defaultMarker, routePois);
                    layer.addTo(mapView);
                    overlays.add(layer);
                } else {
                    layer = new PoiOverlay(activity, mapView, defaultMarker, pois);
                    layer.addTo(mapView);
                    overlays.add(layer);
                }
            }
        }
        // Redraw after the layers change, before the selection is restored.
        mapView.invalidate();
        if (overlays!=null && overlays.size()>0) {
            MapLayer firstLayer = overlays.get(0);
            if (firstLayer instanceof PoiOverlay)
                ((PoiOverlay)firstLayer).selectedKey = selectKey;
        }
        // Null or empty when nothing was selected before, and then selectByKey returns at once.
        selectByKey(selectKey);
    }

    /**
     * Same conversion as buildPois but with no offset, bounds or "curTaxi" update; a null entry
     * gives null.
     */
    private static PoiItem toMapItem(PoiInfo poiInfo) {
        if (poiInfo == null) return null;
        double lon = ValueConverter.toDouble(poiInfo.getLon());
        double lat = ValueConverter.toDouble(poiInfo.getLat());
        GeoPoint2 loc = new GeoPoint2(lon, lat);

        String snippet = "";
        if (poiInfo.getDistance() > 0.1) {
            String distance;
            if (poiInfo.getDistance() >= 1000) {
                distance = ValueConverter.round(poiInfo.getDistance() / 1000.0) + "公里";
            } else {
                distance = poiInfo.getDistance() + "米";
            }
            snippet = "约" + distance;
        }
        PoiItem item = new PoiItem();
        item.setId(poiInfo.getId());
        item.setPoint(loc);
        item.setName(poiInfo.getName());
        item.setSnippet(snippet);
        item.setAddress(poiInfo.getAddress());
        item.setDetail(poiInfo.getDetail());
        item.setCategory(poiInfo.getCategory());
        return item;
    }

    /**
     * Resolves only the start point; OffsetRouteCallback then applies that start offset to both
     * ends in drawRoute.
     */
    public final void showRoute(PoiInfo fp, PoiInfo tp,
                                 int fromIconRes, int toIconRes, int roadLayerIcon) {
        GeoPoint2 orgPoint = fp.getGeoPoint();
        CoordResolver.Callback callback = new OffsetRouteCallback(this,
                orgPoint, fp, tp, fromIconRes, toIconRes, roadLayerIcon);
        CoordResolver coordResolver = new CoordResolver(this.activity, callback);
        coordResolver.convert(orgPoint);
    }

    public final void showWalkRoute(PoiInfo fp, PoiInfo tp, int fromIconRes, int toIconRes, int roadLayerIcon) {
        showRoute(fp, tp, fromIconRes, toIconRes, roadLayerIcon);
    }

    /**
     * Draws a start and end marker pair and, when both ends are valid, a walking route line with
     * the view fitted to both. Valid ends are shifted by dlon and dlat; an invalid end is kept as
     * is.
     */
    public final void drawRoute(PoiInfo fp, PoiInfo tp, int fromIconRes,
                                 int toIconRes, int walkLayerIcon, double dlon, double dlat) {
        clearOverlays();
        PoiItem sItem = toMapItem(fp);
        PoiItem eItem = toMapItem(tp);
        GeoPoint2 temp = sItem.getPoint();
        if (temp.isValid()) {
            sItem.setPoint(new GeoPoint2(temp.getLon() + dlon, temp.getLat() + dlat));
        }
        temp = eItem.getPoint();
        if (temp.isValid()) {
            eItem.setPoint(new GeoPoint2(temp.getLon() + dlon, temp.getLat() + dlat));
        }
        // Both ends feed the bounds even if invalid, but the bounds are used only when both ends
        // are valid.
        double minLon = 180;
        double minLat = 90;
        double maxLon = -180;
        double maxLat = -90;
        double lon = ValueConverter.toDouble(sItem.getPoint().getLon());
        double lat = ValueConverter.toDouble(sItem.getPoint().getLat());
        if (minLon > lon)
            minLon = lon;
        if (minLat > lat)
            minLat = lat;
        if (maxLon < lon)
            maxLon = lon;
        if (maxLat < lat)
            maxLat = lat;

        lon = ValueConverter.toDouble(eItem.getPoint().getLon());
        lat = ValueConverter.toDouble(eItem.getPoint().getLat());
        if (minLon > lon)
            minLon = lon;
        if (minLat > lat)
            minLat = lat;
        if (maxLon < lon)
            maxLon = lon;
        if (maxLat < lat)
            maxLat = lat;

        if (overlays == null)
            overlays = new ArrayList<MapLayer>();

        if (sItem.getPoint().isValid() && eItem.getPoint().isValid()) {
            zoomToBounds(minLon, minLat, maxLon, maxLat);
            // Any earlier route is removed before the new WalkRouteOverlay is added, and the view
            // is fitted first.
            mapView.clearRoute();
            WalkRouteOverlay routeOverlay = new WalkRouteOverlay(context,
                    mapView, sItem.getPoint(), eItem.getPoint());
            mapView.addLayer(routeOverlay);
            overlays.add(routeOverlay);
        }
        // 起点：
        if (fromIconRes != 0)
            sItem.setMarker(activity.getResources().getDrawable(fromIconRes));
        // 终点：
        if (toIconRes != 0)
            eItem.setMarker(activity.getResources().getDrawable(toIconRes));
        // walkLayerIcon becomes the overlay's default marker; a from or to icon of 0 leaves that
        // end without a marker of its own.
        Drawable defaultMarker = activity.getResources().getDrawable(walkLayerIcon);
        List<PoiItem> routePois = new ArrayList<PoiItem>();
        routePois.add(sItem);
        routePois.add(eItem);
        PoiOverlay layer = new PoiOverlay(activity, mapView, defaultMarker, routePois);
        layer.addTo(mapView);
        overlays.add(layer);
        mapView.invalidate();
    }

    /**
     * Keys have the form category:id, so an item with category "hotel" and id "42" matches
     * "hotel:42". PoiOverlays are searched in list order and the first match is selected and
     * redrawn; later matches are ignored.
     */
    public final void selectByKey(String key) {
        // locate selected infomation by key;
        if (key==null || key.length()<=0) return;
        for (int i=0;i<overlays.size();i++) {
            MapLayer lay = overlays.get(i);
            if ((lay instanceof PoiOverlay)) {
                PoiOverlay poi = (PoiOverlay)lay;
                for (int j=0;j<poi.getItemCount();j++) {
                    PoiItem pi = poi.getItem(j);
                    String pk = pi.getCategory() + ":" + pi.getId();
                    if (key.equals(pk)) {
                        poi.setSelected(j);
                        mapView.invalidate();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Selects the place with the key "category:id" and centres the map on it; nothing before any
     * places are shown.
     */
    public final void focusPoi(String key) {
        if (overlays == null) return;
        selectByKey(key);
        for (MapLayer layer : overlays) {
            // Pans only when a PoiOverlay's selectedKey equals the key; otherwise the map stays
            // put.
            if (layer instanceof PoiOverlay && key.equals(((PoiOverlay) layer).selectedKey)) {
                mapView.animateTo2(((PoiOverlay) layer).getSelectedItem().getPoint());
                return;
            }
        }
    }

    /**
     * Inputs are microdegree integers, as zoomToBounds produces. The centre is the midpoint; the
     * corner-to-corner span in degrees, times 150, picks level 17 - i for the first band
     * (ZOOM_DISTANCES[i], ZOOM_DISTANCES[i+1]] that holds it.
     */
    public final void zoomToRect(int minLon, int minLat, int maxLon, int maxLat) {
        // The sums stay within int range, since microdegree values are at most 180000000 in size.
        int centerLon = (minLon + maxLon) / 2;
        int centerLat = (minLat + maxLat) / 2;
        double dlon = Math.abs(maxLon/1e6 - minLon/1e6);
        double dlat = Math.abs(maxLat/1e6 - minLat/1e6);
        // Example: a span of 0.02 by 0.01 degrees gives about 0.0224 * 150 = 3.35, which lies in
        // (2, 4], so i is 2 and zoom 15.
        double d = Math.sqrt(dlon * dlon + dlat * dlat) * 150;
        // Kept when no band matches, which includes a single point, where d is 0 and fails d > 0.
        int zoom = 12;
        for (int i = 0; i < ZOOM_DISTANCES.length - 1; i++) {
            if (d > ZOOM_DISTANCES[i] && d <= ZOOM_DISTANCES[i+1]) {
                zoom = 17 - i;
                break;
            }
        }
        // Large screens go one level closer, then the result is clamped one level inside the
        // view's min and max zoom.
        if (isLargeView(mapView)) zoom +=1;
        if (zoom > mapView.getMaxZoom()-1)
            zoom = mapView.getMaxZoom()-1;
        if (zoom < mapView.getMinZoom()+1)
            zoom = mapView.getMinZoom()+1;
        GeoPoint2 center = new GeoPoint2(centerLon, centerLat);
        mapView.setCenter2(center);
        mapView.setZoom2(zoom);
    }

    // distance thresholds used by zoomToRect to pick a zoom level
    protected static int[] ZOOM_DISTANCES = new int[] { 0, 1, 2, 4, 8, 16, 32, 64, 128,
            256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 500000000, };

    /**
     * Converts degrees to microdegrees, truncating toward zero.
     */
    private void zoomToBounds(double minLon, double minLat, double maxLon, double maxLat) {
        zoomToRect((int)(minLon * 1e6), (int)(minLat * 1e6), (int)(maxLon * 1e6), (int)(maxLat * 1e6));
    }
}
