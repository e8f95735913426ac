/*
 * Reads the integer fields of R.java into maps from type to name to hex id. It then scans the
 * resource tree for the names each type defines, and the Java sources for R.id references. Ids
 * that are used in layouts or code, pinned by R.java and declared by no values item are written to
 * ids_pinned.xml and counted as defined. public.xml then gets one entry for each pinned name whose
 * type and name were found defined, ordered by type and name through the TreeMaps.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins the resource ids that the committed R.java gives.
 * Usage: java tools/PublicXml.java R.java RES_DIR JAVA_SRC_DIR
 * Writes RES_DIR/values/public.xml for every resource that RES_DIR defines and R.java names, and
 * RES_DIR/values/ids_pinned.xml declaring the used R.java ids that no values file declares.
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        Path rJava = Path.of(args[0]);
        Path res = Path.of(args[1]);
        Path src = Path.of(args[2]);

        // Maps each R class name to its field names and their ids as eight-digit hex.
        Map<String, Map<String, String>> pinned = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(\\d+);");
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            // A class line sets the type for the fields that follow it until the next class line,
            // and fields seen before any class line are ignored.
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            // styleable fields are skipped, and only decimal values match the pattern: for
            // example, 255 becomes 0x000000ff.
            if (type != null && !type.equals("styleable") && f.find()) {
                pinned.computeIfAbsent(type, k -> new TreeMap<>())
                        .put(f.group(1), String.format("0x%08x", Long.parseLong(f.group(2))));
            }
        }

        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> valueIds = new TreeSet<>();
        Pattern idDecl = Pattern.compile("@\\+id/(\\w+)");
        Pattern valueDecl = Pattern.compile("<(string-array|integer-array|string|dimen|color|style|array|integer|bool|attr|declare-styleable|item)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([\\w.]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"(\\w+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The tool's own earlier output is skipped, because its items would otherwise
                // count as values-declared ids and be dropped from extraIds.
                if (p.equals(res.resolve("values").resolve("ids_pinned.xml"))) {
                    continue;
                }
                String dir = p.getParent().getFileName().toString();
                // The qualifiers after the first dash are dropped, so layout-land and
                // drawable-hdpi give layout and drawable.
                String dirType = dir.split("-")[0];
                String file = p.getFileName().toString();
                // Files that are not XML yield no text and so add no ids, and ISO-8859-1 decodes
                // any byte sequence without error.
                String text = file.endsWith(".xml") ? Files.readString(p, StandardCharsets.ISO_8859_1) : "";
                Matcher ids = idDecl.matcher(text);
                while (ids.find()) {
                    defined.computeIfAbsent("id", k -> new TreeSet<>()).add(ids.group(1));
                }
                if (!dirType.equals("values")) {
                    // Everything after the first dot is cut, so ic_launcher.9.png gives
                    // ic_launcher.
                    String name = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
                    defined.computeIfAbsent(dirType, k -> new TreeSet<>()).add(name);
                    continue;
                }
                Matcher v = valueDecl.matcher(text);
                while (v.find()) {
                    Matcher n = nameAttr.matcher(v.group(2));
                    // Tags with no name attribute, or whose name starts with android:, add no
                    // name.
                    if (!n.find() || n.group(1).startsWith("android:")) {
                        continue;
                    }
                    String t = v.group(1);
                    // An item takes its type from its type attribute and is skipped without one;
                    // string-array and integer-array both map to array.
                    if (t.equals("item")) {
                        Matcher ty = typeAttr.matcher(v.group(2));
                        if (!ty.find()) {
                            continue;
                        }
                        t = ty.group(1);
                    } else if (t.endsWith("-array")) {
                        t = "array";
                    } else if (t.equals("declare-styleable")) {
                        continue;
                    }
                    defined.computeIfAbsent(t, k -> new TreeSet<>()).add(n.group(1));
                    // Ids declared in values files are remembered so they are not declared again
                    // in ids_pinned.xml.
                    if (t.equals("id")) {
                        valueIds.add(n.group(1));
                    }
                }
            }
        }

        Set<String> codeIds = new TreeSet<>();
        // The lookbehind drops android.R.id references, since R.java pins only this package's ids.
        Pattern idUse = Pattern.compile("(?<!android\\.)R\\.id\\.(\\w+)");
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
                // Path.endsWith matches whole name elements, so only files named exactly R.java
                // are skipped.
                if (p.endsWith("R.java")) {
                    continue;
                }
                Matcher m = idUse.matcher(Files.readString(p, StandardCharsets.UTF_8));
                while (m.find()) {
                    codeIds.add(m.group(1));
                }
            }
        }
        // public.xml takes an id only once a values file declares it, so every pinned id that is
        // used (in a layout or the code) and not declared as a values item is declared here
        Set<String> extraIds = new TreeSet<>(codeIds);
        extraIds.addAll(defined.getOrDefault("id", Set.of()));
        // For example, an id foo that the code uses and R.java pins is kept, while an id that
        // R.java lacks is dropped here.
        extraIds.retainAll(pinned.getOrDefault("id", Map.of()).keySet());
        extraIds.removeAll(valueIds);
        defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(extraIds);

        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : extraIds) {
            idsXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        idsXml.append("</resources>\n");

        StringBuilder publicXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> e : pinned.entrySet()) {
            // A pinned name is written only if that type has a matching defined name, so R.java
            // entries that match no resource are left out.
            Set<String> have = defined.getOrDefault(e.getKey(), Set.of());
            for (Map.Entry<String, String> r : e.getValue().entrySet()) {
                if (have.contains(r.getKey())) {
                    publicXml.append("    <public type=\"").append(e.getKey()).append("\" name=\"")
                            .append(r.getKey()).append("\" id=\"").append(r.getValue()).append("\"/>\n");
                }
            }
        }
        publicXml.append("</resources>\n");

        Path values = res.resolve("values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("ids_pinned.xml"), idsXml.toString(), StandardCharsets.UTF_8);
        Files.writeString(values.resolve("public.xml"), publicXml.toString(), StandardCharsets.UTF_8);
    }
}
