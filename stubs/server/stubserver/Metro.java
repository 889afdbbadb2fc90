/*
 * Answers metro queries from Data: a line's stops in one direction with 1-based order numbers; for
 * a station, each direction of each line through it that does not end there, plus city places
 * within 1000 m sorted nearest first; and a map that scales the city's metro stops into 480 by 360
 * pixels with a 30-pixel margin, draws lines in four cycling colours, rings each stop, marks the
 * asked one red, and writes an 8-bit RGB PNG.
 */
package stubserver;

import static stubserver.StubServer.map;

import java.io.*;
import java.nio.*;
import java.nio.charset.*;
import java.util.*;
import java.util.zip.*;

import stubserver.Data.*;

/** Metro answers: CV 710172 (line), 710171 (station), 710174 (network map image), gateway type=13. */
final class Metro {
    static final int[] COLORS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00};

    static Object line(Data d, City c, String name, String dir) {
        Line l = d.line(c, name.trim(), true);
        List<String> st = l.stops("1".equals(dir) ? 1 : 0);
        List<Object> rows = new ArrayList<>();
        for (String n : st) {
            Stop s = d.stops.get(n);
            rows.add(map("站点名称", n, "经度", s.x, "纬度", s.y, "序号", "" + (rows.size() + 1)));
        }
        return map("线路名称", l.name, "起点站", st.get(0), "终点站", st.get(st.size() - 1), "首班车", l.first,
                "末班车", l.last, "DataBand_StationList", rows);
    }

    static Object station(Data d, City c, String name) {
        name = Gateway.stopName(name);
        Stop s = d.stops.get(name);
        List<Line> ls = d.through(c, name, true);
        if (s == null || ls.isEmpty()) throw new Err("未找到地铁站点：" + name);
        List<Object> lines = new ArrayList<>(), pois = new ArrayList<>();
        for (Line l : ls)
            for (int dir = 0; dir < 2; dir++) {
                List<String> st = l.stops(dir);
                if (!st.get(st.size() - 1).equals(name))
                    lines.add(map("线路名称", l.name, "开往", st.get(st.size() - 1), "首班车", l.first, "末班车", l.last));
            }
        List<Place> near = new ArrayList<>();
        for (Place p : d.places)
            if (p.city.equals(c.code) && Data.dist(s.lon, s.lat, p.lon, p.lat) <= 1000) near.add(p);
        near.sort((a, b) -> Data.dist(s.lon, s.lat, a.lon, a.lat) - Data.dist(s.lon, s.lat, b.lon, b.lat));
        for (Place p : near)
            pois.add(map("名称", p.name, "地址", p.address, "电话", p.phone, "距离", Data.dist(s.lon, s.lat, p.lon, p.lat) + "米"));
        return map("站点名称", name, "经度", s.x, "纬度", s.y, "DataBand_LineList", lines, "DataBand_PoiList", pois);
    }

    /** The city's metro lines drawn as a PNG; the given station (if any) is marked red. */
    static byte[] image(Data d, City c, String station) throws IOException {
        List<Stop> all = d.stops(c, true);
        if (all.isEmpty()) throw new Err("该城市暂无地铁线路图");
        Stop mark = station == null || station.isEmpty() ? null : d.stops.get(Gateway.stopName(station));
        if (mark != null && !all.contains(mark)) throw new Err("未找到地铁站点：" + station);
        int w = 480, h = 360;
        double x0 = 1e9, x1 = -1e9, y0 = 1e9, y1 = -1e9;
        for (Stop s : all) {
            x0 = Math.min(x0, s.lon); x1 = Math.max(x1, s.lon); y0 = Math.min(y0, s.lat); y1 = Math.max(y1, s.lat);
        }
        double k = Math.min((w - 60) / Math.max(x1 - x0, 1e-6), (h - 60) / Math.max(y1 - y0, 1e-6));
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xFFFFFF);
        int n = 0;
        for (Line l : d.lines(c, true)) {
            int col = COLORS[n++ % COLORS.length];
            for (int i = 1; i < l.stops.size(); i++) {
                Stop a = d.stops.get(l.stops.get(i - 1)), b = d.stops.get(l.stops.get(i));
                int ax = (int) (30 + (a.lon - x0) * k), ay = (int) (h - 30 - (a.lat - y0) * k);
                int bx = (int) (30 + (b.lon - x0) * k), by = (int) (h - 30 - (b.lat - y0) * k);
                int steps = Math.max(Math.abs(bx - ax), Math.abs(by - ay)) + 1;
                for (int t = 0; t <= steps; t++) dot(px, w, h, ax + (bx - ax) * t / steps, ay + (by - ay) * t / steps, 3, col);
            }
        }
        for (Stop s : all) {
            int sx = (int) (30 + (s.lon - x0) * k), sy = (int) (h - 30 - (s.lat - y0) * k);
            dot(px, w, h, sx, sy, s == mark ? 11 : 7, s == mark ? 0xD50000 : 0x333333);
            dot(px, w, h, sx, sy, 4, 0xFFFFFF);
        }
        return png(w, h, px);
    }

    static void dot(int[] px, int w, int h, int cx, int cy, int r, int col) {
        for (int y = cy - r; y <= cy + r; y++)
            for (int x = cx - r; x <= cx + r; x++)
                if (x >= 0 && y >= 0 && x < w && y < h && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) px[y * w + x] = col;
    }

    static byte[] png(int w, int h, int[] px) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream raw = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int v = px[y * w + x];
                    raw.write(v >> 16); raw.write(v >> 8); raw.write(v);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
