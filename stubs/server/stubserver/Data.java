package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The data file (wuxi.txt) read into records, with the look-ups the answers share. */
final class Data {
    static final class City { String code, name, letter; boolean metro; }
    static final class Stop { String name, x, y, letter; double lon, lat; }
    static final class Line {
        String city, name, first, last, price, ticket;
        int headway, perStation;
        boolean realtime, metro;
        List<String> stops;

        List<String> stops(int dir) {
            List<String> l = new ArrayList<>(stops);
            if (dir == 1) Collections.reverse(l);
            return l;
        }
    }
    static final class Cat { String id, pid, name, type; }
    static final class Place { String id, city, name, cat, address, phone, x, y; double lon, lat; }

    final List<City> cities = new ArrayList<>();
    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Line> lines = new ArrayList<>();
    final List<Cat> cats = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<String[]> notices = new ArrayList<>(), ads = new ArrayList<>(), users = new ArrayList<>(),
            uprecs = new ArrayList<>();

    static Data load(Path file) throws IOException {
        Data d = new Data();
        for (String s : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            s = s.trim();
            if (s.isEmpty() || s.startsWith("#")) continue;
            String[] f = s.split("\\|", -1);
            switch (f[0]) {
                case "city": {
                    City c = new City();
                    c.code = f[1]; c.name = f[2]; c.letter = f[3]; c.metro = "1".equals(f[4]);
                    d.cities.add(c);
                    break;
                }
                case "stop": {
                    Stop t = new Stop();
                    t.name = f[1]; t.x = f[2]; t.y = f[3]; t.letter = f[4];
                    t.lon = Double.parseDouble(t.x); t.lat = Double.parseDouble(t.y);
                    d.stops.put(t.name, t);
                    break;
                }
                case "bus":
                case "metro": {
                    Line l = new Line();
                    l.metro = f[0].equals("metro");
                    l.city = f[1]; l.name = f[2]; l.first = f[3]; l.last = f[4];
                    l.headway = Integer.parseInt(f[5]); l.perStation = Integer.parseInt(f[6]); l.price = f[7];
                    l.ticket = l.metro ? "单程票" : f[8];
                    l.realtime = l.metro || "1".equals(f[9]);
                    l.stops = Arrays.asList(f[f.length - 1].split(","));
                    d.lines.add(l);
                    break;
                }
                case "cat": {
                    Cat c = new Cat();
                    c.id = f[1]; c.pid = f[2]; c.name = f[3]; c.type = f[4];
                    d.cats.add(c);
                    break;
                }
                case "place": {
                    Place p = new Place();
                    p.id = f[1]; p.city = f[2]; p.name = f[3]; p.cat = f[4]; p.address = f[5]; p.phone = f[6];
                    p.x = f[7]; p.y = f[8]; p.lon = Double.parseDouble(p.x); p.lat = Double.parseDouble(p.y);
                    d.places.add(p);
                    break;
                }
                case "notice": d.notices.add(f); break;
                case "ad": d.ads.add(f); break;
                case "user": d.users.add(f); break;
                case "uprec": d.uprecs.add(f); break;
                default: throw new IOException("unknown record: " + s);
            }
        }
        return d;
    }

    /** city code, name or name+"市"; empty means the first city (无锡). */
    City city(String s) {
        if (s == null || s.isEmpty()) return cities.get(0);
        String n = s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
        for (City c : cities)
            if (c.code.equals(s) || c.name.equals(n)) return c;
        throw new Err("不支持的城市：" + s);
    }

    List<Line> lines(City c, Boolean metro) {
        List<Line> r = new ArrayList<>();
        for (Line l : lines)
            if (l.city.equals(c.code) && (metro == null || l.metro == metro)) r.add(l);
        return r;
    }

    /** A bus or metro line of the city by name; a bus line also by its number without "路". */
    Line line(City c, String name, boolean metro) {
        for (Line l : lines(c, metro))
            if (l.name.equals(name) || l.name.equals(name + "路")) return l;
        throw new Err((metro ? "未找到地铁线路：" : "未找到线路：") + name);
    }

    /** The stops that lines of the city (of the kind asked, null = any) pass, in data order. */
    List<Stop> stops(City c, Boolean metro) {
        List<Stop> r = new ArrayList<>();
        for (Stop s : stops.values())
            if (!through(c, s.name, metro).isEmpty()) r.add(s);
        return r;
    }

    List<Line> through(City c, String stop, Boolean metro) {
        List<Line> r = new ArrayList<>();
        for (Line l : lines(c, metro))
            if (l.stops.contains(stop)) r.add(l);
        return r;
    }

    static String names(List<Line> ls) {
        StringBuilder b = new StringBuilder();
        for (Line l : ls) b.append(b.length() == 0 ? "" : ",").append(l.name);
        return b.toString();
    }

    Cat cat(String id) {
        for (Cat c : cats)
            if (c.id.equals(id)) return c;
        return null;
    }

    /** Metres between two points (plane approximation, good for a city). */
    static int dist(double lon1, double lat1, double lon2, double lat2) {
        double dx = (lon2 - lon1) * 111320 * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = (lat2 - lat1) * 110574;
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    static String hhmm(int min) {
        return String.format("%02d:%02d", min / 60, min % 60);
    }

    /** A request's refusal: its message goes out as CT_ERROR_MSG. */
    static final class Err extends RuntimeException {
        final int status;

        Err(String msg) { this(msg, 200); }

        Err(String msg, int status) {
            super(msg);
            this.status = status;
        }
    }
}
