/*
 * Builds the answer to one gateway request. The city parameter is resolved first, then the type
 * parameter picks a builder that returns nested maps and lists made with StubServer.map. Lines,
 * stops and places come from the loaded Data. Live bus positions are worked out from each line's
 * timetable against StubServer.clock, so repeated next-bus or alert calls change as that clock
 * moves.
 */
package stubserver;

import static stubserver.StubServer.map;

import java.security.*;
import java.time.*;
import java.util.*;

import stubserver.Data.*;

/** The bus gateway (bus/gateway.nx, and CV 710001): the type= requests of the protocol block. */
final class Gateway {
    static Object answer(Data d, Map<String, String> p) {
        // A missing city falls back to the first city; an unknown one throws before type is looked
        // at.
        City c = d.city(p.get("city"));
        String t = p.getOrDefault("type", "");
        switch (t) {
            case "1": return line(d, c, p);
            case "2": return lineNames(d, c, p);
            case "3": return station(d, c, p);
            case "4": {
                List<String> r = new ArrayList<>();
                for (Stop s : d.stops(c, false))
                    if (s.name.contains(p.getOrDefault("station", "").trim())) r.add(s.name);
                return map("names", r);
            }
            case "8": return places(d, c, p);
            case "9": return nextBus(d, c, p);
            case "13": return Metro.line(d, c, p.getOrDefault("from", ""), "0");
            case "25": return alert(d, c, p);
            case "30": return Plans.plans(d, c, p);
            case "31": return Plans.lookup(d, c, p.getOrDefault("key", "").trim());
            // The third argument to keep is a refusal text only when content is blank, and null
            // otherwise.
            case "40": return map("result", "1", "ID", StubServer.keep("feedback", p,
                    p.getOrDefault("content", "").trim().isEmpty() ? "反馈内容不能为空" : null, 200), "msg", "感谢您的反馈");
            default: throw new Err("未知的请求类型：" + t);
        }
    }

    static int dir(Map<String, String> p) {
        return "1".equals(p.get("dir")) ? 1 : 0;
    }

    static Object line(Data d, City c, Map<String, String> p) {
        Line l = d.line(c, p.getOrDefault("bus", "").trim(), false);
        int dir = dir(p);
        List<String> st = l.stops(dir);
        String start = st.get(0), end = st.get(st.size() - 1), key = c.code + "|" + l.name + "|" + dir;
        String state = l.realtime ? "2" : "1";
        String[][] props = {{"LINEID", c.code + "_" + l.name}, {"LINENAME", l.name}, {"DIR", "" + dir},
                {"FIRSTBUS", l.first}, {"LASTBUS", l.last}, {"HEADWAY", "" + l.headway}, {"PRICE", l.price},
                {"STARTSTATION", start}, {"ENDSTATION", end}, {"STATIONCOUNT", "" + st.size()},
                {"MINPERSTATION", "" + l.perStation}, {"TICKETTYPE", l.ticket}, {"CITY", c.code}, {"LINEKEY", key},
                {"STATE", state}, {"DIRNAME", "开往" + end}, {"REALTIME", l.realtime ? "1" : "0"}};
        // Props holds one single-entry map per property in the order above; Stations gives each
        // stop as three single-entry rows NAME, X and Y, while stations gives one map per stop.
        List<Object> pr = new ArrayList<>(), rows = new ArrayList<>(), stations = new ArrayList<>();
        for (String[] kv : props) pr.add(map(kv[0], kv[1]));
        for (String n : st) {
            Stop s = d.stops.get(n);
            rows.add(map("NAME", n));
            rows.add(map("X", s.x));
            rows.add(map("Y", s.y));
            stations.add(map("name", n, "x", s.x, "y", s.y));
        }
        return map("Props", pr, "Stations", rows, "lineName", l.name, "lineKey", key, "startStation", start,
                "endStation", end, "startTime", l.first, "endTime", l.last, "price", l.price, "ticketType", l.ticket,
                "state", state, "stations", stations);
    }

    static Object lineNames(Data d, City c, Map<String, String> p) {
        List<String> r = new ArrayList<>();
        String station = p.get("station");
        if (station != null) {
            // With a station parameter this lists the lines through that stop; otherwise it lists
            // lines whose name contains bus, where an empty bus matches all.
            for (Line l : d.through(c, stopName(station), false)) r.add(l.name);
        } else {
            for (Line l : d.lines(c, false))
                if (l.name.contains(p.getOrDefault("bus", "").trim())) r.add(l.name);
        }
        return map("names", r);
    }

    static String stopName(String s) {
        s = s.trim();
        return s.endsWith("站") && s.length() > 1 && !s.equals("火车站") ? s.substring(0, s.length() - 1) : s;
    }

    static Object station(Data d, City c, Map<String, String> p) {
        String name = stopName(p.getOrDefault("station", ""));
        Stop s = d.stops.get(name);
        List<Line> ls = d.through(c, name, false);
        if (s == null || ls.isEmpty()) throw new Err("未查询到站点：" + name);
        List<Object> rows = new ArrayList<>();
        for (Line l : ls)
            rows.add(map("lineName", l.name, "lineKey", c.code + "|" + l.name + "|0", "startStation", l.stops.get(0),
                    "endStation", l.stops.get(l.stops.size() - 1), "startTime", l.first, "endTime", l.last,
                    "price", l.price, "ticketType", l.ticket, "direction", "0",
                    "stationIndex", "" + l.stops.indexOf(name)));
        // The hash covers the name and the rows' text, so it changes with any listed field; a
        // client sending the same hash gets only type 2.
        String hash = md5(name + rows);
        if (hash.equals(p.get("hash"))) return map("type", 2);
        return map("type", 1, "hash", hash, "expire", StubServer.clock.millis() + 86400000L, "stationName", name,
                "x", s.x, "y", s.y, "detail", c.name + "市 " + name, "note", "共" + ls.size() + "条线路", "lines", rows);
    }

    /** type=8: stations or places around a point, nearest first, one page. */
    static Object places(Data d, City c, Map<String, String> p) {
        double[] pt = point(p.get("x"), p.get("y"));
        // Radius defaults to 1000 metres; page and page size default to 1 and 10 and are at least
        // 1.
        int r = toInt(p.get("r"), 1000), pg = Math.max(1, toInt(p.get("pg"), 1)), ps = Math.max(1, toInt(p.get("ps"), 10));
        String key = p.getOrDefault("key", "").trim();
        List<String> tokens = new ArrayList<>();
        for (String s : p.getOrDefault("tp", "").split("\\|")) if (!s.isEmpty()) tokens.add(s);
        // A key that is exactly a category name turns into a type filter (only if tp gave none)
        // and no longer filters the text.
        for (Data.Cat k : d.cats)
            if (k.name.equals(key)) {
                if (tokens.isEmpty()) tokens.add(key);
                key = "";
            }
        if (tokens.contains(key)) key = "";
        Boolean metro = null;
        // Any transit token lists stops instead of places; when both kinds are among the tokens,
        // the last one wins.
        for (String s : tokens) {
            if (s.equals("BUS") || s.equals("DBBUS") || s.equals("公交车站")) metro = false;
            if (s.equals("METRO") || s.equals("地铁站")) metro = true;
        }
        List<String[]> rows = new ArrayList<>();
        if (metro != null) {
            // Stop rows hold the name, the passing line names, no phone, the kind, a distance
            // slot, an id with M: or S:, then x and y.
            for (Stop s : d.stops(c, metro))
                if (s.name.contains(key))
                    rows.add(new String[]{s.name, Data.names(d.through(c, s.name, metro)), "", metro ? "地铁站" : "公交车站",
                            "", (metro ? "M:" : "S:") + s.name, s.x, s.y});
        } else {
            for (Place pl : d.places) {
                Data.Cat k = d.cat(pl.cat), g = d.cat(k.pid);
                // With no tokens every place passes; otherwise a token must equal the category's
                // type or name, or the parent category's name.
                boolean typeOk = tokens.isEmpty();
                for (String s : tokens)
                    typeOk |= s.equals(k.type) || s.equals(k.name) || (g != null && s.equals(g.name));
                // Also filters on the key as a substring of name, address and category name; an
                // empty key matches all.
                if (pl.city.equals(c.code) && typeOk && (pl.name + pl.address + k.name).contains(key))
                    rows.add(new String[]{pl.name, pl.address, pl.phone, k.name, "", pl.id, pl.x, pl.y});
            }
        }
        List<String[]> in = new ArrayList<>();
        for (String[] row : rows) {
            // Without a usable point every distance is 0, so all rows pass any radius of 0 or more
            // and keep their order, since List.sort is stable.
            int m = pt == null ? 0 : Data.dist(pt[0], pt[1], Double.parseDouble(row[6]), Double.parseDouble(row[7]));
            row[4] = "" + m;
            if (m <= r) in.add(row);
        }
        in.sort(Comparator.comparingInt(row -> Integer.parseInt(row[4])));
        // Example: 25 rows with ps 10 give rows 20 to 24 for pg 3 and an empty page for pg 4;
        // TotalCount still counts all 25.
        List<String[]> page = in.subList(Math.min(in.size(), (pg - 1) * ps), Math.min(in.size(), pg * ps));
        return map("TotalCount", "" + in.size(), "PoiInfos", new ArrayList<>(page));
    }

    /** lon, lat from the request (given the other way round, they are swapped back); null if none. */
    static double[] point(String x, String y) {
        try {
            double a = Double.parseDouble(x), b = Double.parseDouble(y);
            // Example: x 31.57 and y 120.30 give {120.30, 31.57}; the swap happens only when x is
            // under 90 and y is over 90 in absolute value.
            return Math.abs(a) < 90 && Math.abs(b) > 90 ? new double[]{b, a} : new double[]{a, b};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The bus nearest at or before stop k now: {departure minute, stop it is at}, or null. */
    static int[] nearest(Line l, int n, int k, double now) {
        int[] best = null;
        // A bus that left at dep counts while now is before dep + n × perStation, and it stands at
        // stop (now − dep) / perStation. Example: first 360, headway 10, perStation 2, now 371.5:
        // the 360 bus is at stop 5 and the 370 bus at stop 0, so k 5 gives {360, 5}.
        for (int dep = Data.minutes(l.first); dep <= Data.minutes(l.last); dep += l.headway) {
            if (dep > now || now >= dep + n * l.perStation) continue;
            int pos = (int) ((now - dep) / l.perStation);
            if (pos <= k && (best == null || pos > best[1])) best = new int[]{dep, pos};
        }
        return best;
    }

    static double now() {
        // Fractional minutes of the day on StubServer.clock: 08:30:30 gives 510.5.
        return LocalTime.now(StubServer.clock).toSecondOfDay() / 60.0;
    }

    static Object nextBus(Data d, City c, Map<String, String> p) {
        Line l = d.line(c, p.getOrDefault("bus", "").trim(), false);
        List<String> st = l.stops(dir(p));
        String name = p.getOrDefault("station", "").trim();
        int k = toInt(p.get("index"), -1);
        // index wins when it is in range and, if a station is named, names that stop; otherwise
        // the stop is found by name with a trailing 站 removed.
        if (k < 0 || k >= st.size() || (!name.isEmpty() && !st.get(k).equals(name))) k = st.indexOf(stopName(name));
        if (k < 0) throw new Err(l.name + "不经过站点：" + name);
        double now = now();
        String num = "-1", info;
        int[] b = nearest(l, st.size(), k, now);
        if (!l.realtime) {
            info = "该线路暂未开通实时服务";
        } else if (b != null) {
            num = "" + (k - b[1]);
            // Example: perStation 2, k 7, and a bus that left at 360 now at stop 5 at 371.5 give 2
            // stops and ceil(360 + 14 − 371.5) = 3 minutes.
            info = k == b[1] ? "车辆已到站" : "距本站还有" + num + "站，约" + (int) Math.ceil(b[0] + k * l.perStation - now) + "分钟";
        } else {
            // When no bus is on its way at or before stop k, the text names the next departure
            // later today, or says the last bus has gone.
            info = "今日末班车已过";
            for (int dep = Data.minutes(l.first); dep <= Data.minutes(l.last); dep += l.headway)
                if (dep > now) {
                    info = "下一班车" + Data.hhmm(dep) + "从" + st.get(0) + "发车";
                    break;
                }
        }
        List<Object> list = new ArrayList<>();
        list.add(map("STATIONNUM", num, "NEXTBUSINFO", info));
        return map("InfoList", list);
    }

    static Object alert(Data d, City c, Map<String, String> p) {
        Line l = d.line(c, p.getOrDefault("bus", "").trim(), false);
        if (!l.realtime) throw new Err("该线路暂未开通实时服务");
        List<String> st = l.stops(dir(p));
        int k = toInt(p.get("stno"), -1);
        if (k < 0 || k >= st.size()) throw new Err("站点序号错误：" + p.get("stno"));
        int[] b = nearest(l, st.size(), k, now());
        // busnos joins the line name and the departure time as HHMM; for example, departure 360
        // gives the suffix 0600.
        return b == null ? map("distance", -1, "busnos", "") : map("distance", k - b[1], "busnos", l.name + "-" + Data.hhmm(b[0]).replace(":", ""));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
