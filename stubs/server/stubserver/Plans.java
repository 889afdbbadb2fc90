/*
 * Finds bus and metro plans between two ends, taken from given coordinates or the first lookup
 * match, using stations within 1500 m of each end, or else the single nearest. It tries every ride
 * from a start-side station to a later end-side one in either direction, and, where the ride's
 * last stop is not near the end, a change there onto another line further on. keep scores each
 * ride or ride pair at 80 m per walked minute, 3 minutes per change, per-station time plus half
 * the headway, holding the fastest per sequence of line names, and the five fastest are returned.
 * lookup searches the city, exact station names first, and failing that counts matches in every
 * city.
 */
package stubserver;

import static stubserver.StubServer.map;

import java.util.*;

import stubserver.Data.*;

/** Gateway type=30 (transfer plans between two points) and type=31 (place-name lookup). */
final class Plans {
    static final int WALK = 1500;   // metres one may walk to or from a station
    static final double SPEED = 80; // metres walked per minute

    /** One ride: line l in direction dir from stop index i to j. */
    static final class Ride {
        Line l;
        int dir, i, j;

        Ride(Line l, int dir, int i, int j) {
            this.l = l; this.dir = dir; this.i = i; this.j = j;
        }

        double minutes() {
            return (j - i) * l.perStation + l.headway / 2.0;
        }
    }

    static Object plans(Data d, City c, Map<String, String> p) {
        String rt = p.getOrDefault("rtype", "BUSCHANGE");
        Boolean metro = rt.equals("BUSROUTE") ? Boolean.FALSE : rt.equals("METROROUTE") ? Boolean.TRUE : null;
        String[] a = end(d, c, p.getOrDefault("from", ""), p.get("fx"), p.get("fy"));
        String[] b = end(d, c, p.getOrDefault("to", ""), p.get("tx"), p.get("ty"));
        Map<String, Integer> nearA = near(d, c, metro, a), nearB = near(d, c, metro, b);
        if (nearA.isEmpty() || nearB.isEmpty()) throw new Err("该城市暂无公交线路数据");
        Map<String, Object[]> best = new LinkedHashMap<>(); // line names -> {minutes, rides}
        List<Line> ls = d.lines(c, metro);
        for (Line l : ls)
            for (int dir = 0; dir < 2; dir++) {
                List<String> st = l.stops(dir);
                for (int i = 0; i < st.size(); i++) {
                    if (!nearA.containsKey(st.get(i))) continue;
                    for (int j = i + 1; j < st.size(); j++) {
                        Ride r1 = new Ride(l, dir, i, j);
                        if (nearB.containsKey(st.get(j)))
                            keep(best, nearA.get(st.get(i)) + nearB.get(st.get(j)), r1);
                        for (Line l2 : nearB.containsKey(st.get(j)) ? new ArrayList<Line>() : ls)
                            for (int dir2 = 0; dir2 < 2 && !l2.name.equals(l.name); dir2++) {
                                List<String> st2 = l2.stops(dir2);
                                for (int v = st2.indexOf(st.get(j)) + 1; v > 0 && v < st2.size(); v++)
                                    if (nearB.containsKey(st2.get(v)) && !st2.get(v).equals(st.get(i))) // no round trip
                                        keep(best, nearA.get(st.get(i)) + nearB.get(st2.get(v)), r1,
                                                new Ride(l2, dir2, st2.indexOf(st.get(j)), v));
                            }
                    }
                }
            }
        if (best.isEmpty()) throw new Err("未找到合适的换乘方案");
        List<Object[]> sorted = new ArrayList<>(best.values());
        sorted.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        List<Object> plans = new ArrayList<>();
        for (Object[] o : sorted.subList(0, Math.min(5, sorted.size()))) {
            Ride[] rides = (Ride[]) o[1];
            List<Object> segs = new ArrayList<>();
            for (int n = 0; n < rides.length; n++) {
                Ride r = rides[n];
                List<String> st = r.l.stops(r.dir);
                List<Object> pass = new ArrayList<>();
                for (int k = r.i; k <= r.j; k++) {
                    Stop s = d.stops.get(st.get(k));
                    pass.add(map("passDepotName", s.name, "passDepotX", s.x, "passDepotY", s.y));
                }
                segs.add(map("name", r.l.name, "lineType", r.l.metro ? "1" : "0",
                        "startWalkDistance", "" + (n == 0 ? nearA.get(st.get(r.i)) : 0), "startStation", st.get(r.i),
                        "endStation", st.get(r.j), "passStationNum", "" + (r.j - r.i), "stopCount", "" + (r.j - r.i),
                        "passStations", pass));
            }
            Ride last = rides[rides.length - 1];
            plans.add(map("endWalkDistance", "" + nearB.get(last.l.stops(last.dir).get(last.j)), "segments", segs));
        }
        return map("fromName", a[0], "toName", b[0], "fromX", a[1], "fromY", a[2], "toX", b[1], "toY", b[2],
                "plans", plans);
    }

    /** Keeps the fastest plan for each sequence of lines. */
    static void keep(Map<String, Object[]> best, int walk, Ride... rides) {
        double t = walk / SPEED + (rides.length - 1) * 3;
        String key = "";
        for (Ride r : rides) {
            t += r.minutes();
            key += r.l.name + ">";
        }
        Object[] old = best.get(key);
        if (old == null || (Double) old[0] > t) best.put(key, new Object[]{t, rides});
    }

    /** Stations of the lines in use within walking distance of the point (else the nearest one), with the metres to walk. */
    static Map<String, Integer> near(Data d, City c, Boolean metro, String[] pt) {
        Map<String, Integer> m = new LinkedHashMap<>();
        double lon = Double.parseDouble(pt[1]), lat = Double.parseDouble(pt[2]);
        String nearest = null;
        int min = Integer.MAX_VALUE;
        for (Stop s : d.stops(c, metro)) {
            int w = Data.dist(lon, lat, s.lon, s.lat);
            if (w <= WALK) m.put(s.name, w);
            if (w < min) {
                min = w;
                nearest = s.name;
            }
        }
        if (m.isEmpty() && nearest != null) m.put(nearest, min);
        return m;
    }

    /** {name, x, y} of a plan's end: the coordinates given, else the first place the name finds. */
    static String[] end(Data d, City c, String name, String x, String y) {
        double[] pt = Gateway.point(x, y);
        if (pt != null) return new String[]{name, "" + pt[0], "" + pt[1]};
        List<Map<String, Object>> found = found(d, c, name.trim());
        if (name.trim().isEmpty() || found.isEmpty()) throw new Err("未找到地点：" + name);
        Map<String, Object> f = found.get(0);
        return new String[]{name, (String) f.get("X"), (String) f.get("Y")};
    }

    /** Stations (exact name first) and places of the city whose name holds key. */
    static List<Map<String, Object>> found(Data d, City c, String key) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Stop s : d.stops(c, null))
            if (s.name.contains(key)) {
                Map<String, Object> m = map("Name", s.name, "X", s.x, "Y", s.y, "Address", Data.names(d.through(c, s.name, null)),
                        "Type", "车站");
                r.add(s.name.equals(key) ? 0 : r.size(), m);
            }
        for (Place p : d.places)
            if (p.city.equals(c.code) && p.name.contains(key))
                r.add(map("Name", p.name, "X", p.x, "Y", p.y, "Address", p.address, "Type", d.cat(p.cat).name));
        return r;
    }

    static Object lookup(Data d, City c, String key) {
        if (key.isEmpty()) throw new Err("请输入地点名称");
        List<Map<String, Object>> here = found(d, c, key);
        List<Object> cities = new ArrayList<>();
        if (here.isEmpty())
            for (City o : d.cities) {
                int n = found(d, o, key).size();
                if (n > 0) cities.add(map("CITY_CODE", o.code, "NAME", o.name, "COUNT", "" + n));
            }
        if (here.isEmpty() && cities.isEmpty()) throw new Err("未找到地点：" + key);
        return map("places", here, "cities", cities);
    }
}
