/*
 * Stand-in for the app's data server (the Wuxi bus-travel backend: CV/CVT pages, bus gateway, login, ads and
 * notices, complaint upload). Plain JDK, 127.0.0.1 only; answers computed from data/wuxi.txt and the clock.
 * Alone (from the project root; port optional, default 8765; data dir -Dstubserver.data=DIR, default
 * stubs/server/data):
 *   javac -d target/stubserver stubs/server/stubserver/*.java && java -cp target/stubserver stubserver.StubServer 8765
 * In-process: start(0) -> bound port (a running server returns its port); stop(); setClock(Clock) (default
 * system clock, Asia/Shanghai); received() = complaints and feedback kept.
 *
 * ============================== REQUESTS AND ANSWERS ==============================
 * GET (POST form bodies read too); values %-encoded UTF-8 (raw UTF-8 accepted). "addparam=NAME:VALUE" and
 * "addparam_NAME=VALUE" both set NAME. Paths matched by their ending, "//" = "/", "host/&type=3.." = query.
 * Ignored: verifyCode, tk, needVerifyCode, dataType, itemId. city/P_CITYCODE/CITYCODE: "0510", "无锡" or
 * "无锡市"; empty = 0510; unknown -> error. Errors: {"CT_ERROR_MSG":"..."}, HTTP 200 (404 unknown path/file,
 * 400 empty complaint). Values are strings unless shown as numbers; x = longitude, y = latitude.
 *
 * Login CV: /ct/utf8cv.nx?&cvId=710000&itemId=1&rememberMe=1&username=U&password=P&encrypt=2
 *   &addparam=P_LASTUPID:N..[&token=T]  (loginCvId 710000; any cvId with rememberMe is login). P plain or
 *   CryptoUtil.decode(encode(p)); T = "AUTOTRAFFIC_TOKEN_"+decode(encode(uid\rtype\rAUTOTRAFFIC_ACCESSRIGHT\rnick\r))
 *   -> {"USERINFO":{"USERNAME":"zhangsan","USERID":"10001","USERCODE":"U10001","NICKNAME":"张三",
 *       "LOGINTYPE":"local"}, "CACHEUPREC":[{"ID":2,"UPTYPE":"CV","UPITEMID":18946,"UPTABLE":"","PARAM1":"",
 *       "PARAM2":""}]}  (records with ID > P_LASTUPID; token: USERNAME nick, USERID type:uid, USERCODE type_uid)
 *   wrong user/password -> "登录失败：用户名或密码错误"
 * CV: /ct/utf8cv.nx?&cvId=ID&itemId=1&<params> -> JSON object
 *   710001: the bus gateway below, same params and answers.
 *   18946 (CITYCODE): {"LINELIST":[{"LINENAME":"1路"}]}, the lines with real-time service.
 *   710172 (P_LINE "地铁1号线", P_DIRECT 0|1): {"线路名称","起点站","终点站","首班车":"06:30","末班车",
 *     "DataBand_StationList":[{"站点名称","经度":"120.3050","纬度":"31.5900","序号":"1"}]}
 *   710171 (P_STATION): {"站点名称","经度","纬度","DataBand_LineList":[{"线路名称","开往","首班车","末班车"}],
 *     "DataBand_PoiList":[{"名称","地址","电话","距离":"87米"}]} (places within 1000 m, nearest first)
 *   710174 (P_STATION optional, P_MAPTYPE/P_NEEDIMG ignored): image/png of the city's metro, station marked.
 *   unknown metro line/station -> "未找到地铁线路：X" / "未找到地铁站点：X"
 * CVT: /ct/utf8cvt.nx?&cvtId=ID&<params> -> {"DataBand_CvtList":[{...}]}
 *   610061 cities: {"CITY_CODE":"0510","NAME":"无锡","LETTER":"W"} by LETTER; 610173: those with a metro.
 *   16953 notices (P_TYPE, default ""): {"NAME","HINT","TYPE","CLICKURL","AD_IMAGE_URL","CTYPE"}
 *   16672 ads (P_TYPE "2"): {"NAME","AD_IMAGE_URL","CLICKURL"}; both: valid on the clock's date, URLs relative.
 *   610172 metro lines (P_DIRECT): {"LINENAME","START_STATION","END_STATION","FIRST_TIME","LAST_TIME",
 *     "CLICKURL":"act://com.lorrazo.bus.metro.MetroLineInfoActivity/?extraParams=[[&addparam=P_LINE:<line>
 *     &addparam=P_DIRECT:0]]"}
 *   610171 metro stations: {"NAME","LETTER","LINES":"地铁1号线,地铁2号线","X","Y"} by LETTER
 *   610081 nearby categories: {"ID":"1","PID":"0" (group),"NAME":"美食","POITYPE":"","IMGURL2":""},
 *     children e.g. {"ID":"11","PID":"1","NAME":"中餐","POITYPE":"FOOD_CN"}; POITYPE "" -> search "NAME|".
 * Bus gateway: /bus/gateway.nx?dataType=json&type=N&..
 *   1  line (bus "1路" or "1", dir 0|1): {"Props":[{"LINEID"},{"LINENAME"},{"DIR"},{"FIRSTBUS"},{"LASTBUS"},
 *      {"HEADWAY"},{"PRICE"},{"STARTSTATION"},{"ENDSTATION"},{"STATIONCOUNT"},{"MINPERSTATION"},{"TICKETTYPE"},
 *      {"CITY"},{"LINEKEY"},{"STATE"},{"DIRNAME"},{"REALTIME":"1"|"0"}], "Stations":[{"NAME"},{"X"},{"Y"},..],
 *      "lineName","lineKey":"0510|1路|0","startStation","endStation","startTime":"06:00","endTime",
 *      "price":"2","ticketType","state" ("2" real-time: refresh next-bus; else "1"),"stations":[{"name","x","y"}]}
 *      unknown -> "未找到线路：X"
 *   2  bus=<key>: lines whose name holds key (""= all); station=<name>: lines through it -> {"names":[..]}
 *   3  station (station, hash) -> {"type":1,"hash","expire":<ms, clock+1 day>,"stationName","x","y",
 *      "detail","note","lines":[{"lineName","lineKey","startStation","endStation","startTime","endTime",
 *      "price","ticketType","direction":"0","stationIndex":"3"}]}; same hash -> {"type":2};
 *      unknown -> "未查询到站点：X"
 *   4  station=<key> -> {"names":[bus stations holding key]}
 *   8  around x,y (swapped back if given lat,lon; none = whole city), r metres (default 1000), key, tp, pg
 *      (from 1), ps (default 10). tp BUS|DBBUS bus stations, METRO metro stations, else "A|B|" tokens match
 *      a place's POITYPE or category (or group) name; a key naming a category acts as tp. Nearest first:
 *      {"TotalCount":"23","PoiInfos":[[name,address,phone,category,metres,id,x,y],..]}
 *   9  next bus (bus, dir, station, index from 0) -> {"InfoList":[{"STATIONNUM":"2",
 *      "NEXTBUSINFO":"距本站还有2站，约5分钟"}]}; "0" = "车辆已到站"; no bus on the way: "-1" with
 *      "下一班车07:20从火车站发车" / "今日末班车已过"; no real-time service: "-1","该线路暂未开通实时服务".
 *      Buses leave every HEADWAY minutes from FIRSTBUS to LASTBUS, MINPERSTATION minutes per station.
 *   13 metro line page (from=<line>) = CV 710172 with P_LINE=from.
 *   25 alert (bus, dir, stno from 0) -> {"distance":2,"busnos":"1路-0710"}, stations from the nearest bus
 *      at/before the stop (0 = at it); none -> {"distance":-1,"busnos":""}; no real-time -> error.
 *   30 plans (rtype BUSCHANGE bus+metro | BUSROUTE bus | METROROUTE metro; from, to; fx, fy, tx, ty, or
 *      empty: names looked up as in 31; reverse ignored) -> {"fromName","toName","fromX","fromY","toX","toY",
 *      "plans":[{"endWalkDistance":"120","segments":[{"name","lineType":"1" metro|"0","startWalkDistance",
 *      "startStation","endStation","passStationNum":"3","stopCount":"3","passStations":[{"passDepotName",
 *      "passDepotX","passDepotY"},..]}]}]}: direct and one-change, stations within 1500 m (else the nearest),
 *      fastest first, max 5; a change never rides back to the first stop. -> "未找到合适的换乘方案" / "未找到地点：X"
 *   31 name lookup (key) -> {"places":[{"Name","X","Y","Address","Type"}],"cities":[]} (stations, exact first,
 *      then places); found only elsewhere: "places":[], "cities":[{"CITY_CODE","NAME","COUNT"}];
 *      nowhere -> "未找到地点：X"
 *   40 feedback (content required, user) -> {"result":"1","ID":"3","msg":"感谢您的反馈"}; empty ->
 *      "反馈内容不能为空". Kept in received() as kind "feedback".
 * Complaint (ApricotImpl.getConfigURL() = base+"anchovy/complain"): POST form, any fields -> {"result":"1",
 *   "ID":"1"}; kept in received() as kind "complain".
 * Files: /files/<name> (ad and notice PNGs). Pages: /page/notice.nx?id=N, /page/ad.nx?id=N (HTML).
 */
package stubserver;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;

import javax.crypto.*;
import javax.crypto.spec.*;

import stubserver.Data.*;

public final class StubServer {
    static volatile Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));
    static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    static ServerSocket socket;
    static ExecutorService pool;
    static Path dir;
    static Data data;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in data server on http://127.0.0.1:" + port + "/ (data " + dir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    public static synchronized int start(int port) {
        try {
            if (socket == null) {
                dir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
                data = Data.load(dir.resolve("wuxi.txt"));
                ServerSocket s = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                });
                socket = s;
                pool.execute(() -> {
                    try {
                        while (true) {
                            Socket c = s.accept();
                            pool.execute(() -> serve(c));
                        }
                    } catch (IOException | RuntimeException e) {
                        // closed by stop()
                    }
                });
            }
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            pool.shutdownNow();
            socket = null;
        }
    }

    /** Fixes the server's clock (next-bus answers, dates of notices and ads); null = the system clock. */
    public static void setClock(Clock c) {
        clock = c != null ? c : Clock.system(ZoneId.of("Asia/Shanghai"));
    }

    /** Complaints and feedback received so far; each map holds the fields sent plus "_kind" and "_id". */
    public static List<Map<String, String>> received() {
        return received;
    }

    record Raw(int status, String type, byte[] body) { }

    /** One HTTP/1.1 exchange per connection; the request target is taken as sent (raw UTF-8 too). */
    static void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            int len = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
                if (h.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
            Raw r = answer(line[0], line.length > 1 ? line[1] : "/", new String(in.readNBytes(len), StandardCharsets.ISO_8859_1));
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type()
                    + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(r.body());
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int x = in.read(); x >= 0 && x != '\n'; x = in.read())
            if (x != '\r') b.append((char) x);
        return b.toString();
    }

    static Raw answer(String method, String target, String body) {
        int status = 200;
        Object r;
        try {
            int i = target.indexOf('?') >= 0 ? target.indexOf('?') : target.indexOf('&');
            Map<String, String> p = new LinkedHashMap<>();
            parse(p, i < 0 ? null : target.substring(i + 1));
            if (method.equals("POST")) parse(p, body);
            r = route((i < 0 ? target : target.substring(0, i)).replaceAll("/+", "/"), p);
        } catch (Err e) {
            status = e.status;
            r = map("CT_ERROR_MSG", e.getMessage());
        } catch (Exception e) {
            status = 500;
            r = map("CT_ERROR_MSG", "服务器出错：" + e);
        }
        return r instanceof Raw ? (Raw) r : new Raw(status, "application/json; charset=utf-8", json(r).getBytes(StandardCharsets.UTF_8));
    }

    /** name=value pairs; addparam=NAME:VALUE and addparam_NAME=VALUE set NAME. */
    static void parse(Map<String, String> p, String q) {
        if (q == null) return;
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = dec(i < 0 ? part : part.substring(0, i)), v = i < 0 ? "" : dec(part.substring(i + 1));
            if (k.equals("addparam") && v.contains(":")) {
                k = v.substring(0, v.indexOf(':'));
                v = v.substring(v.indexOf(':') + 1);
            } else if (k.startsWith("addparam_")) {
                k = k.substring(9);
            }
            p.put(k, v);
        }
    }

    /** %-decoding to UTF-8; raw bytes read as ISO-8859-1 chars and raw Unicode chars pass too. */
    static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 256) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static Object route(String path, Map<String, String> p) throws IOException {
        if (path.endsWith("utf8cv.nx")) return cv(p);
        if (path.endsWith("utf8cvt.nx")) return map("DataBand_CvtList", cvt(p));
        if (path.endsWith("gateway.nx") || (path.equals("/") && p.containsKey("type"))) return Gateway.answer(data, p);
        if (path.startsWith("/anchovy/complain"))
            return map("result", "1", "ID", keep("complain", p, p.isEmpty() ? "投诉内容为空" : null, 400));
        Path file = dir.resolve("files").resolve(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/files/") && Files.isRegularFile(file)) return new Raw(200, "image/png", Files.readAllBytes(file));
        if (path.equals("/page/notice.nx") || path.equals("/page/ad.nx")) {
            boolean notice = path.contains("notice");
            for (String[] f : notice ? data.notices : data.ads)
                if (f[1].equals(p.get("id"))) {
                    return new Raw(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + f[4]
                            + "</title></head><body><h3>" + f[4] + "</h3><p>" + f[notice ? 5 : 4] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
        }
        throw new Err("未找到：" + path, 404);
    }

    static String cityParam(Map<String, String> p) {
        for (String k : new String[]{"city", "P_CITYCODE", "CITYCODE"})
            if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return "";
    }

    static Object cv(Map<String, String> p) throws IOException {
        String id = p.getOrDefault("cvId", "");
        if (id.equals("710000") || p.containsKey("rememberMe")) return login(p);
        City c = data.city(cityParam(p));
        switch (id) {
            case "710001": return Gateway.answer(data, p);
            case "18946": {
                List<Object> rows = new ArrayList<>();
                for (Line l : data.lines(c, false))
                    if (l.realtime)
                        rows.add(map("LINENAME", l.name));
                return map("LINELIST", rows);
            }
            case "710172": return Metro.line(data, c, p.getOrDefault("P_LINE", ""), p.get("P_DIRECT"));
            case "710171": return Metro.station(data, c, p.getOrDefault("P_STATION", ""));
            case "710174": return new Raw(200, "image/png", Metro.image(data, c, p.get("P_STATION")));
            default: throw new Err("未知的cvId：" + id);
        }
    }

    /** Keeps an upload for received() and returns its id; refused with the message and status given. */
    static synchronized String keep(String kind, Map<String, String> p, String refusal, int status) {
        if (refusal != null) throw new Err(refusal, status);
        Map<String, String> m = new LinkedHashMap<>(p);
        m.put("_kind", kind);
        m.put("_id", "" + (received.size() + 1));
        received.add(m);
        System.out.println("[stubserver] " + kind + " " + m);
        return m.get("_id");
    }

    static List<Object> cvt(Map<String, String> p) {
        String id = p.getOrDefault("cvtId", "");
        City c = data.city(cityParam(p));
        LocalDate today = LocalDate.now(clock);
        List<Object> rows = new ArrayList<>();
        switch (id) {
            case "610061":
            case "610173": {
                List<City> cs = new ArrayList<>(data.cities);
                cs.sort(Comparator.comparing(x -> x.letter));
                for (City x : cs)
                    if (id.equals("610061") || x.metro) rows.add(map("CITY_CODE", x.code, "NAME", x.name, "LETTER", x.letter));
                return rows;
            }
            case "16953":
                for (String[] f : data.notices)
                    if (f[2].equals(c.code) && f[3].equals(p.getOrDefault("P_TYPE", "")) && valid(today, f[10], f[11]))
                        rows.add(map("NAME", f[4], "HINT", f[5], "TYPE", f[6], "CLICKURL", f[7], "AD_IMAGE_URL", f[8], "CTYPE", f[9]));
                return rows;
            case "16672":
                for (String[] f : data.ads)
                    if (f[2].equals(c.code) && f[3].equals(p.getOrDefault("P_TYPE", f[3])) && valid(today, f[7], f[8]))
                        rows.add(map("NAME", f[4], "AD_IMAGE_URL", f[5], "CLICKURL", f[6]));
                return rows;
            case "610172":
                for (Line l : data.lines(c, true)) {
                    List<String> st = l.stops("1".equals(p.get("P_DIRECT")) ? 1 : 0);
                    rows.add(map("LINENAME", l.name, "START_STATION", st.get(0), "END_STATION", st.get(st.size() - 1),
                            "FIRST_TIME", l.first, "LAST_TIME", l.last, "CLICKURL", "act://com.lorrazo.bus.metro.MetroLineInfoActivity/"
                                    + "?extraParams=[[&addparam=P_LINE:" + l.name + "&addparam=P_DIRECT:0]]"));
                }
                return rows;
            case "610171": {
                List<Stop> st = data.stops(c, true);
                st.sort(Comparator.comparing(x -> x.letter));
                for (Stop s : st)
                    rows.add(map("NAME", s.name, "LETTER", s.letter, "LINES", Data.names(data.through(c, s.name, true)), "X", s.x, "Y", s.y));
                return rows;
            }
            case "610081":
                for (Data.Cat k : data.cats) rows.add(map("ID", k.id, "PID", k.pid, "NAME", k.name, "POITYPE", k.type, "IMGURL2", ""));
                return rows;
            default: throw new Err("未知的cvtId：" + id);
        }
    }

    static boolean valid(LocalDate day, String from, String to) {
        return !day.isBefore(LocalDate.parse(from)) && !day.isAfter(LocalDate.parse(to));
    }

    static Object login(Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        Map<String, Object> info = null;
        if (token.startsWith("AUTOTRAFFIC_TOKEN_")) {
            String[] f = decrypt(token.substring(18)).split("\r");
            if (f.length < 4 || !f[2].equals("AUTOTRAFFIC_ACCESSRIGHT")) throw new Err("登录失败：登录凭证无效");
            String nick = f[3].isEmpty() ? f[1] + "_" + f[0] : f[3];
            info = map("USERNAME", nick, "USERID", f[1] + ":" + f[0], "USERCODE", f[1] + "_" + f[0], "NICKNAME", nick, "LOGINTYPE", f[1]);
        } else {
            String pw = decrypt(p.getOrDefault("password", ""));
            for (String[] u : data.users)
                if (u[1].equals(p.get("username")) && u[2].equals(pw))
                    info = map("USERNAME", u[1], "USERID", u[3], "USERCODE", u[4], "NICKNAME", u[5], "LOGINTYPE", "local");
            if (info == null) throw new Err("登录失败：用户名或密码错误");
        }
        List<Object> recs = new ArrayList<>();
        for (String[] f : data.uprecs)
            if (Integer.parseInt(f[1]) > Gateway.toInt(p.get("P_LASTUPID"), 0))
                recs.add(map("ID", Integer.parseInt(f[1]), "UPTYPE", f[2], "UPITEMID", Integer.parseInt(f[3]), "UPTABLE", f[4],
                        "PARAM1", f[5], "PARAM2", f[6]));
        return map("USERINFO", info, "CACHEUPREC", recs);
    }

    /** The app's CryptoUtil encoding undone: 3DES, its hex key interleaved with the cipher text. */
    static String decrypt(String s) {
        if (s.startsWith("[ENC]")) s = s.substring(5);
        if (s.length() < 48) return s;
        int n = s.length() - 48;
        try {
            Cipher ci = Cipher.getInstance("DESede");
            ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(s.substring(0, 8) + s.substring(8 + n / 2, 16 + n / 2) + s.substring(16 + n)), "DESede"));
            return new String(ci.doFinal(hex(s.substring(8, 8 + n / 2) + s.substring(16 + n / 2, 16 + n))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Err("登录失败：密码无法解密");
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List || o instanceof Object[]) {
            for (Object x : o instanceof List ? (List<?>) o : List.of((Object[]) o)) b.append(b.length() == 0 ? "[" : ",").append(json(x));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
