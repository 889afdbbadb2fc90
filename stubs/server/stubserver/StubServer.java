/*
 * Stand-in for the app's data server (the Wuxi bus-travel backend: CV/CVT pages, the bus gateway,
 * login, ads and notices, the complaint upload). Plain JDK, listens on 127.0.0.1 only, answers from
 * the data file stubs/server/data/wuxi.txt and the clock. It is not the real server.
 *
 * Start alone (from the project root):
 *   javac -d target/stubserver stubs/server/stubserver/*.java && java -cp target/stubserver stubserver.StubServer 8765
 *   (port argument optional, default 8765; data dir: -Dstubserver.data=DIR, default stubs/server/data)
 * In-process: StubServer.start(0) -> bound port; stop(); setClock(Clock); received() (uploads kept).
 *
 * ============================== REQUESTS AND ANSWERS ==============================
 * All GET (POST form bodies are read too). Query values are UTF-8 %-encoded (raw UTF-8 is accepted).
 * "addparam=NAME:VALUE" (repeatable) and "addparam_NAME=VALUE" both set parameter NAME.
 * Paths are matched by their ending; "//" is read as "/"; a URL with '&' but no '?' (host/&type=3..)
 * is read as a query. verifyCode, tk, needVerifyCode, dataType, itemId, encrypt are ignored.
 * city (any request): code "0510", name "无锡" or "无锡市"; empty = 0510. Unknown city -> error.
 * Errors: {"CT_ERROR_MSG":"<message>"} with HTTP 200 (404 for unknown paths/files).
 * All values in answers are strings unless shown as numbers. x = longitude, y = latitude (degrees).
 *
 * --- Login CV:  /ct/utf8cv.nx?&cvId=710000&itemId=1&rememberMe=1&username=U&password=P&encrypt=2
 *       &addparam=P_LASTUPID:N&... [&token=T]     (loginCvId = 710000; any cvId with rememberMe=1 is login)
 *   password: plain, or CryptoUtil.decode(encode(plain)) (the [ENC] form, prefix optional).
 *   token (social): "AUTOTRAFFIC_TOKEN_"+decode(encode(uid\rtype\rAUTOTRAFFIC_ACCESSRIGHT\rnick\r)).
 *   -> {"USERINFO":{"USERNAME":"zhangsan","USERID":"10001","USERCODE":"U10001","NICKNAME":"张三",
 *        "LOGINTYPE":"local"},            social: USERNAME=nick, USERID=type:uid, USERCODE=type_uid
 *       "CACHEUPREC":[{"ID":2,"UPTYPE":"CVT","UPITEMID":610061,"UPTABLE":"","PARAM1":"","PARAM2":""}]}
 *       CACHEUPREC = the data file's records with ID > P_LASTUPID (ID, UPITEMID are numbers).
 *   unknown user / wrong password -> {"CT_ERROR_MSG":"登录失败：用户名或密码错误"}
 *
 * --- CV:  /ct/utf8cv.nx?&cvId=ID&itemId=1&<params>  -> a JSON object (no envelope)
 *   710001: the bus gateway below (type=1, 2, 13 ... same params, same answer).
 *   18946 (CITYCODE): {"LINELIST":[{"LINENAME":"1路","START_STATION":"..","END_STATION":".."}]}
 *          the bus lines with real-time service.
 *   710172 metro line (P_CITYCODE, P_LINE e.g. "地铁1号线", P_DIRECT 0|1):
 *     {"线路名称":"地铁1号线","起点站":"..","终点站":"..","首班车":"06:30","末班车":"22:30",
 *      "DataBand_StationList":[{"站点名称":"..","经度":"120.30","纬度":"31.57","序号":"1"}]}
 *   710171 metro station (P_CITYCODE, P_STATION): {"站点名称","经度","纬度",
 *      "DataBand_LineList":[{"线路名称","开往","首班车","末班车"}]  (one row per line direction),
 *      "DataBand_PoiList":[{"名称","地址","电话","距离"}]}  (places within 1000 m, nearest first)
 *   710174 metro map (addparam_P_MAPTYPE, P_CITYCODE, P_STATION optional, P_NEEDIMG=1):
 *      image/png bytes drawn from the metro network; P_STATION given -> that station marked.
 *   unknown line/station -> error "未找到地铁线路：X" / "未找到地铁站点：X".
 *
 * --- CVT: /ct/utf8cvt.nx?&cvtId=ID&<params> -> {"DataBand_CvtList":[{..string values..}]}
 *   610061 cities (P_SYSTYPE ignored): {"CITY_CODE":"0510","NAME":"无锡","LETTER":"W"} by LETTER
 *   16953 notices (P_CITYCODE, P_TYPE, default ""): {"NAME","HINT","TYPE","CLICKURL","AD_IMAGE_URL",
 *          "CTYPE"} valid on the clock's date. CLICKURL/AD_IMAGE_URL relative to the base URL.
 *   16672 ads (P_CITYCODE, P_TYPE e.g. 2): {"NAME","AD_IMAGE_URL","CLICKURL"} valid on the date.
 *   610172 metro lines (P_CITYCODE, P_DIRECT): {"LINENAME","NAME","START_STATION","END_STATION",
 *          "FIRST_TIME","LAST_TIME","CLICKURL":"act://com.lorrazo.bus.metro.MetroLineInfoActivity/
 *          ?extraParams=[[&addparam=P_LINE:<line>&addparam=P_DIRECT:0]]"}
 *   610171 metro stations (P_CITYCODE): {"NAME","LETTER","LINES":"地铁1号线,地铁2号线","X","Y"} by LETTER
 *   610173 metro cities: {"CITY_CODE","NAME","LETTER"} (cities with a metro)
 *   610081 nearby category tree: {"ID":"1","PID":"0","NAME":"美食","POITYPE":"","IMGURL2":""},
 *          children {"ID":"11","PID":"1","NAME":"中餐","POITYPE":"FOOD_CN",..}; POITYPE "" -> use NAME|
 *
 * --- Bus gateway: /bus/gateway.nx?dataType=json&type=N&...   (getServiceUrl() == getApiUrl())
 *   type=1  line: city, bus ("1路"; "1" also finds "1路"), dir 0|1
 *     {"Props":[{"LINEID":".."},{"LINENAME":"1路"},{"DIR":"0"},{"FIRSTBUS":"06:00"},{"LASTBUS":"22:00"},
 *       {"HEADWAY":"10"},{"PRICE":"2"},{"STARTSTATION":".."},{"ENDSTATION":".."},{"STATIONCOUNT":"9"},
 *       {"MINPERSTATION":"3"},{"TICKETTYPE":"IC卡"},{"CITY":"0510"},{"LINEKEY":".."},{"STATE":"2"},
 *       {"DIRNAME":"开往.."},{"REALTIME":"1"}],                 (index 1 name, 7/8 ends, 16 real-time)
 *      "Stations":[{"NAME":".."},{"X":".."},{"Y":".."}, ...],   (3 single-entry rows per station)
 *      "lineName","lineKey","direction","startStation","endStation","startTime","endTime","price",
 *      "ticketType","state" ("2" = real-time line: next-bus answers change, refresh them; else "0"),
 *      "hash","stations":[{"name","x","y"}]}                     unknown -> "未找到线路：X"
 *   type=2  names: city + bus=<key> -> lines whose name contains key (bus="" -> every line of the
 *           city), or station=<name> -> lines through that station: {"names":["1路","11路"]} ([] if none)
 *   type=3  station: city, station, hash -> {"type":1,"hash":"<md5>","expire":<ms, clock+1 day>,
 *           "stationName","x","y","detail":"无锡市 三阳广场","note":"共3条线路",
 *           "lines":[{"lineName","lineKey","startStation","endStation","startTime":"06:00",
 *             "endTime":"22:00","price","ticketType","direction":"0","stationIndex":"3"}]}
 *           (one row per line, direction 0; stationIndex 0-based);  hash equal to the
 *           current one -> {"type":2};  unknown station -> "未查询到站点：X"
 *   type=4  station names containing station=<key>: {"names":[..]} ([] if none)
 *   type=8  places around a point: city, x, y (lat,lon swapped back if given reversed), r (metres,
 *           default 1000; no x/y -> whole city), key, tp, pg (1-based), ps (page size, default 10)
 *           tp BUS|DBBUS -> bus stations; METRO -> metro stations; else tp "A|B|" tokens match a
 *           place's POITYPE or category name (or its parent's); key (not "公交车站") must be in name,
 *           address or category. Sorted by distance.
 *           {"TotalCount":"23","PoiInfos":[[name,address,phone,category,distance m,id,x,y], ...]}
 *   type=9  next bus: city, bus, dir, station, index (0-based; checked against station, else found by
 *           name) -> {"lineName","station","index","time":"HH:mm",
 *             "InfoList":[{"STATIONNUM":"2","NEXTBUSINFO":"距本站还有2站，约5分钟","BUSNO":"1路-0710"}]}
 *           No bus on the road before the station: STATIONNUM "-1", NEXTBUSINFO "下一班车07:20从..发车" /
 *           "今日末班车已过"; a line without real-time service: "-1", "该线路暂未开通实时服务".
 *           Buses leave the first station every HEADWAY minutes from FIRSTBUS to LASTBUS and take
 *           MINPERSTATION minutes per station; a bus is "at" station k for the minutes after reaching it.
 *   type=13 metro line page (from=<line>, to ignored): same answer as CV 710172 with P_LINE=from.
 *   type=20 transfer plans: city, rtype BUSCHANGE (bus+metro) | BUSROUTE (bus only) | METROROUTE
 *           (metro only, walk between), from, to (names), fx, fy, tx, ty (may be empty: then the
 *           names are looked up as in type=21), reverse (true -> from/to swapped)
 *           {"fromName","toName","fromX","fromY","toX","toY","plans":[{"endWalkDistance":"120",
 *             "segments":[{"name":"1路","lineType":"0"|"1"(metro),"startWalkDistance":"200",
 *               "startStation","endStation","passStationNum":"3","stopCount":"3",
 *               "passStations":[{"passDepotName","passDepotX","passDepotY"}, ..]}]}]}
 *           direct and one-change plans (stations within 1000 m of each end), fastest first, max 5;
 *           walk distances in metres ("0" when none); passStations = boarding .. alighting station.
 *           none -> "未找到合适的换乘方案"; unknown name -> "未找到地点：X"
 *   type=21 place-name lookup: city, key -> {"PlaceList":[{"Name","X","Y","Address","Type"}],
 *           "CityList":[]}; nothing in this city but found elsewhere: PlaceList [] and
 *           "CityList":[{"CITY_CODE","NAME","COUNT"}]; nothing anywhere -> "未找到地点：X"
 *   type=25 arrival alert: city, bus, dir, stno (0-based stop index) -> {"distance":2,
 *           "busnos":"1路-0710"} stops between the nearest bus at/before the stop and the stop
 *           (0 = at the stop); no bus on the road before it -> {"distance":-1,"busnos":""}
 *   type=30 favourites list: user (USERCODE), type -> {"FavList":[{"ID","TYPE","TITLE","DATA","TIME"}]}
 *   type=31 favourite save: user, type, id (empty = new), title, data -> {"ID":"<id>"}
 *   type=32 favourite delete: user, id -> {"result":"1"}    (favourites live in memory only)
 *           unknown user -> "请先登录"
 *   type=40 feedback: content (required), contact, user -> {"result":"1","ID":"3","msg":"感谢您的反馈"};
 *           empty content -> "反馈内容不能为空". Kept: received() kind "feedback".
 *
 * --- Complaint upload (ApricotImpl.getConfigURL() = base + "anchovy/complain.nx"):
 *   /anchovy/complain.nx, GET query or POST form; any fields, e.g. crgcode (time), cause (place),
 *   cellInfo (frequency), wifiSSID (problem type), MacAddr (problem), PhoneNo (details),
 *   moChannel (current place) -> {"result":"1","ID":"<n>"}; no fields -> "投诉内容为空".
 *   Kept: received() kind "complain".
 * --- Files: /files/<name> (PNG images of ads and notices; image/png). Missing -> 404 + error.
 * --- Pages: /page/notice.nx?id=N, /page/ad.nx?id=N -> text/html built from that notice / ad.
 */
package stubserver;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StubServer {
    static Clock clock = Clock.systemDefaultZone();
    static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    public static int start(int port) {
        throw new IllegalStateException("not yet implemented");
    }

    public static void stop() {
    }

    public static void setClock(Clock c) {
        clock = c;
    }

    /** Complaints and feedback received so far; each map holds the fields sent plus "_kind". */
    public static List<Map<String, String>> received() {
        return received;
    }
}
