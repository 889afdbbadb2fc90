import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes res/values/public.xml: it pins every resource that both res/ and the committed R.java hold to the
 * committed number, so that com.renleria.buswuxi.R and the R classes aapt generates agree.
 * Run after adding or removing resources:  java tools/PublicXml.java
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        Path rJava = Path.of("src/main/java/com/renleria/buswuxi/R.java");
        Path res = Path.of("src/main/res");
        Path out = res.resolve("values/public.xml");

        Map<String, Map<String, Integer>> committed = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) {
                type = c.group(1);
            }
            Matcher f = Pattern.compile("static final int (\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)").matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                committed.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
            }
        }

        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> declaredIds = new TreeSet<>();
        Pattern valueEntry = Pattern.compile("<(string|color|dimen|style|bool|integer|attr|plurals|array|string-array|integer-array|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("\\btype=\"(\\w+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(res)) {
            walk.filter(Files::isRegularFile).forEach(files::add);
        }
        for (Path p : files) {
            if (p.equals(out)) {
                continue;
            }
            String dir = p.getParent().getFileName().toString().split("-")[0];
            String name = p.getFileName().toString();
            String text = name.endsWith(".xml") ? Files.readString(p, StandardCharsets.UTF_8) : "";
            if (dir.equals("values")) {
                Matcher m = valueEntry.matcher(text);
                while (m.find()) {
                    String t = m.group(1);
                    if (t.equals("item")) {
                        Matcher it = itemType.matcher(m.group(2) + m.group(4));
                        if (!it.find()) {
                            continue;               // an item inside a style or array
                        }
                        t = it.group(1);
                        if (t.equals("id")) {
                            declaredIds.add(m.group(3));
                        }
                    } else if (t.endsWith("array")) {
                        t = "array";
                    }
                    defined.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(3));
                }
            } else {
                defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(name.replaceAll("\\..*$", ""));
            }
            Matcher m = newId.matcher(text);
            while (m.find()) {
                defined.computeIfAbsent("id", k -> new TreeSet<>()).add(m.group(1));
            }
        }

        StringBuilder pub = new StringBuilder();
        StringBuilder items = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> t : committed.entrySet()) {
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                if (defined.getOrDefault(t.getKey(), Set.of()).contains(e.getKey())) {
                    pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", t.getKey(), e.getKey(), e.getValue()));
                    if (t.getKey().equals("id") && !declaredIds.contains(e.getKey())) {
                        items.append(String.format("    <item type=\"id\" name=\"%s\" />%n", e.getKey()));
                    }
                }
            }
        }
        Files.writeString(out, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Written by tools/PublicXml.java from the committed R.java and res/: do not edit by hand. -->\n"
                + "<resources>\n" + pub + items + "</resources>\n", StandardCharsets.UTF_8);
    }
}
