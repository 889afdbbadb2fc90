/*
 * Finds bus lines for a name and opens the route of the chosen line. search either asks a remote
 * loader (type "2", answered by BusLineDataListener) or runs StationFetchTask on a new thread,
 * whose names reach StationListHandler (type "3"). Both paths end in showLineChoices, which opens
 * a single line itself or asks the user through LineChoiceListener. showBusLine then saves history
 * and loads the route for RouteDataListener, which reads queryType to decide how to deliver it.
 */
package com.lorrazo.bus.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.bus.busbell.BellBuslineHistory;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.busstation.BusStationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusLineQueryHelper {
    Activity activity;
    /**
     * Written by the worker thread in StationFetchTask and read by StationListHandler after the
     * message that follows that write.
     */
    List<String> stationNames;
    /**
     * Names from the last chooser dialog. LineChoiceListener reads the tapped one by the index the
     * dialog reports.
     */
    String[] lineNames;
    /**
     * Alert shown by RouteDataListener when a line has no real-time service. DismissDialogListener
     * closes it and resets this field to null.
     */
    AlertDialog dialog=null;
    private int requestCode=710001;
    Handler handler;
    /**
     * Remembered from search so RouteDataListener can tell how to deliver the route result.
     */
    String queryType="2";

    public BusLineQueryHelper(Activity activity){
        this.activity=activity;
        // StationListHandler uses Handler's no-argument constructor, which binds to the calling
        // thread's Looper. The helper must therefore be built on a thread that has one, such as
        // the UI thread, and showLineChoices runs there.
        handler=new StationListHandler(this);
    }

    public final void search(CvDataLoader loader, String stationName, String type, String paramName){
        // Stored before branching, even for a type that matches neither branch and starts no
        // lookup.
        queryType=type;
        if("2".equals(type)) {
            loader.cacheExpireTm = 1000 * 3600;
            try {
                // paramName names the query field that carries the encoded station name. If
                // encoding throws, extraParams keeps its previous value and the load still starts.
                loader.extraParams = "" + "dataType=json&type=" + type + "&city=" + UserApp.getInstance().getCityCode() + "&"+ paramName +"=" + URLEncoder.encode(stationName, "UTF-8") + "&needVerifyCode=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            loader.loadingMessage = "加载需要时间，请耐心等待";
            loader.setCtDataEvt(new BusLineDataListener(this, loader));
            loader.loadData(0);
        }else if("3".equals(type)){
            BusStationManager manager=BusStationManager.getInstance();
            new Thread(new StationFetchTask(this, manager, stationName)).start();
        }
    }

    /**
     * Stored lines (a List of names) are offered like a search result; other data is ignored.
     */
    public final void setData(Object data) {
        if (data instanceof List) {
            showLineChoices((List) data);
        }
    }

    public void onPlatformsChosen(String busName, String begin, String end){

    }

    /**
     * No names, or a single entry with no usable name, reports that no line was found. Exactly one
     * opens that line directly, and two or more open a chooser. Entries are either plain names or
     * maps holding the name under "VALUE"; any other entry leaves a null slot in lineNames.
     */
    public final void showLineChoices(List<?> _stationNames) {
        String name =null;
        if(_stationNames.size()>0){
            if(_stationNames.size()!=1){
                AlertDialog.Builder builder=UserApp.createDialogBuilder(activity);
                builder.setTitle("选择公交线路");
                lineNames=null;
                lineNames=new String[_stationNames.size()];
                for(int i=0;i<_stationNames.size();i++){
                    if(_stationNames.get(i) instanceof String) {
                        lineNames[i]=(String)_stationNames.get(i);
                    }else if(_stationNames.get(i) instanceof Map){
                        lineNames[i]=(String)(((Map)_stationNames.get(i)).get("VALUE"));
                    }
                }
                // Item 0 is preselected. No buttons are added, so a tap is the choice itself.
                builder.setSingleChoiceItems(lineNames,0,new LineChoiceListener(this));
                UserApp.showDialog(builder.create());
            }else{
                if(_stationNames.get(0) instanceof String) {
                    name=(String)_stationNames.get(0);
                }else if(_stationNames.get(0) instanceof Map){
                    name=(String)(((Map)_stationNames.get(0)).get("VALUE"));
                }
                if(name!=null && name.length()!=0)
                    showBusLine(name);
                else
                    UserApp.showMessage(activity, "查询不到相关线路");
            }
        }else{
            UserApp.showMessage(activity, "查询不到相关线路");
        }
    }

    public final void showBusLine(String name){
        System.out.println("from station bus name:" + name);
        Intent intent = new Intent();
        intent.putExtra("busName", name);
        // The history entry is saved before the route request starts, so it stays even if that
        // load fails or is cancelled.
        BellBuslineHistory buslineHistory = new BellBuslineHistory();
        BusLineInfo busLine = BusLineInfo.create(UserApp.getInstance().getCityCode(), name, "0");
        buslineHistory.setBusLine(busLine);
        buslineHistory.setCityCode(UserApp.getInstance().getCityCode());
        buslineHistory.setCity(UserApp.getInstance().getCityCode());
        buslineHistory.setBusName(name);
        buslineHistory.setTime(ValueConverter.getCurrentTime());
        buslineHistory.save();
        CvDataLoader dataLoader = new CvDataLoader();
        dataLoader.init(activity, requestCode);
        dataLoader.showProgress = true;
        dataLoader.cacheExpireTm = 1000 * 3600;
        try {
            dataLoader.extraParams = "" +
                    "dataType=json&type=1&city=" + UserApp.getInstance().getCityCode() + "&bus=" + URLEncoder.encode(name + "", "UTF-8") + "&dir=0&needVerifyCode=1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dataLoader.loadingMessage = "加载需要时间，请耐心等待";
        dataLoader.setCtDataEvt(new RouteDataListener(this, dataLoader, intent, name));
        dataLoader.loadData(0);
    }

    /**
     * Turns the route "Props" list into one string per row, in list order, and an empty row yields
     * "". Every row must be an ArrayMap. For the rows {a:x, b:y} and {}, the result is ["y", ""].
     */
    static String[] toValueArray(List list) {
        int size = list.size();
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            String value = "";
            // each row keeps the value of its last entry
            for (Map.Entry entry : (Set<Map.Entry>) ((ArrayMap) list.get(i)).entrySet()) {
                value = ValueConverter.asString(entry.getValue());
            }
            values[i] = value;
        }
        return values;
    }
}
