/*
 * Parses a pipe-separated UTF-8 text file, line by line, into typed records for cities, stops,
 * lines, categories and places, and keeps other record kinds as raw field arrays. It then answers
 * look-ups over them for the gateway. Blank lines and lines starting with # are skipped, and a
 * line whose first field is not a known tag aborts the whole load. A failed city or line look-up
 * throws Err, while a missing category gives null.
 */
package stubserver;

import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;

/** The data file (wuxi.txt) read into records, with the look-ups the answers share. */
final class Data {
    static final class City {
        final String code, name, letter;
        final boolean metro;

        /**
         * f[0] is the record tag, so fields start at 1; metro is true only for the exact text "1".
         */
        City(String[] f) {
            code = f[1]; name = f[2]; letter = f[3]; metro = "1".equals(f[4]);
        }
    }

    static final class Stop {
        final String name, x, y, letter;
        final double lon, lat;

        /**
         * x and y keep the coordinate text for answers, and lon and lat are parsed from them for
         * distances; a non-numeric value fails the load.
         */
        Stop(String[] f) {
            name = f[1]; x = f[2]; y = f[3]; letter = f[4]; lon = Double.parseDouble(x); lat = Double.parseDouble(y);
        }
    }

    /** A bus or metro line; direction 1 runs its stops in reverse. */
    static final class Line {
        final String city, name, first, last, price, ticket;
        final int headway, perStation;
        final boolean realtime, metro;
        final List<String> stops;

        /**
         * Fields after the tag are city code, name, first and last departure as HH:MM, headway,
         * minutes per station and price, then ticket type and realtime flag for bus lines only;
         * the stop list is always the last field. Metro lines get a fixed ticket and always count
         * as realtime.
         */
        Line(String[] f) {
            metro = f[0].equals("metro");
            city = f[1]; name = f[2]; first = f[3]; last = f[4]; price = f[7];
            headway = Integer.parseInt(f[5]); perStation = Integer.parseInt(f[6]);
            ticket = metro ? "单程票" : f[8];
            realtime = metro || "1".equals(f[9]);
            stops = Arrays.asList(f[f.length - 1].split(","));
        }

        /**
         * Returns a copy, so reversing for direction 1 never touches the stored list; any other
         * dir gives data order.
         */
        List<String> stops(int dir) {
            List<String> l = new ArrayList<>(stops);
            if (dir == 1) Collections.reverse(l);
            return l;
        }
    }

    static final class Cat {
        final String id, pid, name, type;

        Cat(String[] f) {
            id = f[1]; pid = f[2]; name = f[3]; type = f[4];
        }
    }

    static final class Place {
        final String id, city, name, cat, address, phone, x, y;
        final double lon, lat;

        Place(String[] f) {
            id = f[1]; city = f[2]; name = f[3]; cat = f[4]; address = f[5]; phone = f[6]; x = f[7]; y = f[8];
            lon = Double.parseDouble(x); lat = Double.parseDouble(y);
        }
    }

    final List<City> cities = new ArrayList<>();
    /**
     * Keyed by stop name in file order; a repeated name replaces the earlier record but keeps its
     * original position.
     */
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
            // The -1 limit keeps trailing empty fields, so the fixed field indexes still line up
            // when a record ends in empty values.
            String[] f = s.split("\\|", -1);
            switch (f[0]) {
                case "city": d.cities.add(new City(f)); break;
                case "stop": d.stops.put(f[1], new Stop(f)); break;
                case "bus":
                case "metro": d.lines.add(new Line(f)); break;
                case "cat": d.cats.add(new Cat(f)); break;
                case "place": d.places.add(new Place(f)); break;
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
        // Example: "无锡市" is trimmed to "无锡" for the name test, while the code test uses the input
        // as given.
        String n = s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
        for (City c : cities)
            if (c.code.equals(s) || c.name.equals(n)) return c;
        throw new Err("不支持的城市：" + s);
    }

    /**
     * A null metro takes both kinds.
     */
    List<Line> lines(City c, Boolean metro) {
        List<Line> r = new ArrayList<>();
        for (Line l : lines)
            if (l.city.equals(c.code) && (metro == null || l.metro == metro)) r.add(l);
        return r;
    }

    /** A bus or metro line of the city by name; a bus line also by its number without "路". */
    Line line(City c, String name, boolean metro) {
        // Example: asking for "12" also finds a line named "12路"; the same check applies to metro
        // lines.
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
        // Example: 0.01 degrees of longitude at latitude 31.5 gives 1113.2 × cos 31.5° ≈ 949
        // metres.
        double dx = (lon2 - lon1) * 111320 * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = (lat2 - lat1) * 110574;
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    static int minutes(String hhmm) {
        // Expects two-digit hours: "06:30" gives 390.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    static String hhmm(int min) {
        // Hours are not wrapped: 1500 gives "25:00".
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
