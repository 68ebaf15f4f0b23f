// Build helper that Maven runs (exec-maven-plugin, JDK source launcher, no dependencies):
//   java tools/AndroidResources.java key=value ...
// What the Android Gradle plugin would otherwise do:
//  1. unpack each AAR that Maven resolved (Maven can neither unpack nor class-path an .aar) and
//     copy the classes of its classes.jar and libs/*.jar into a class folder;
//  2. rewrite each AAR's res/ into what Debian's aapt (aapt1, Android 10) accepts;
//  3. run aapt once over the app's res and every AAR's res: R.java for the app package and the
//     extra packages, the resources apk (-F) that Robolectric loads, and R.txt, from which an
//     R class per AAR package is written with just the fields that AAR's own R.txt lists.
// Keys:  aars=FILE      the AAR paths, ':'-separated, in Maven's order (dependency:build-classpath)
//        classes=DIR    where the AARs' classes go
//        work=DIR       scratch folder (unpacked AARs, rewritten res, aapt command, R.txt)
//  aapt step (left out: unpack only, as for the test-scope AARs):
//        manifest=FILE res=DIR[:DIR] assets=DIR (may be missing) gen=DIR apk=FILE
//        framework=framework-res.apk aapt=EXECUTABLE extraPackages=a.b:c.d
//        sanitizeAppRes=true|false (default false: the app's res go to aapt untouched)
// The aapt step is skipped when none of its inputs changed since the last run.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * All stages share the options in opt. main unpacks every AAR first, then runs the aapt stage only
 * when a manifest key is given and the inputs digest differs from the stored stamp.
 */
public class AndroidResources {
    /**
     * A TreeMap keeps the keys sorted, so opt.toString(), which inputsDigest hashes, is the same
     * whatever order the arguments came in.
     */
    static final Map<String, String> opt = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        // Each argument splits at its first '=', so "res=a=b" gives key res and value "a=b"; an
        // argument with no '=' makes substring(0, -1) throw StringIndexOutOfBoundsException.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        Path work = Paths.get(opt.get("work"));
        Path classes = Paths.get(opt.get("classes"));
        List<Path> aarFiles = new ArrayList<>();
        // The aars file is one line of paths joined by File.pathSeparator (':' on Linux); entries
        // that do not end in .aar, such as plain jars, are left out.
        for (String p : Files.readString(Paths.get(opt.get("aars"))).trim().split(File.pathSeparator))
            if (p.endsWith(".aar")) aarFiles.add(Paths.get(p));

        List<Aar> aars = new ArrayList<>();
        for (Path f : aarFiles) aars.add(unpack(f, work.resolve("aar"), classes));
        // Without a manifest key, only the AARs' classes are produced: no res rewrite, no aapt, no
        // stamp.
        if (!opt.containsKey("manifest")) {
            System.out.printf("[android] %d AARs: classes in %s (%d ms)%n", aars.size(), classes, System.currentTimeMillis() - t0);
            return;
        }
        // The stamp holds the digest of the last successful aapt run's inputs.
        Path stamp = work.resolve("aapt-inputs.sha1");
        String digest = inputsDigest(aarFiles);
        // Up to date needs an equal digest and also the apk and gen folder on disk, so deleting
        // either output forces a new run.
        if (Files.exists(stamp) && Files.readString(stamp).equals(digest)
                && Files.exists(Paths.get(opt.get("apk"))) && Files.isDirectory(Paths.get(opt.get("gen")))) {
            System.out.printf("[android] %d AARs, resources up to date (%d ms)%n", aars.size(), System.currentTimeMillis() - t0);
            return;
        }
        // The stamp is removed before aapt runs and written only after it succeeds, so a run that
        // exits on an aapt failure is redone next time.
        Files.deleteIfExists(stamp);
        runAapt(aars, work);
        Files.writeString(stamp, digest);
        System.out.printf("[android] %d AARs, aapt done (%d ms)%n", aars.size(), System.currentTimeMillis() - t0);
    }

    /**
     * pkg is the manifest's package attribute, or null when the AAR has no manifest or the
     * attribute is not found; libraryRClasses skips such an AAR.
     */
    record Aar(String name, Path dir, String pkg) {}

    // ---- 1. unpack -----------------------------------------------------------------------------
    static Aar unpack(Path aar, Path into, Path classes) throws IOException {
        // The folder is named after the file without ".aar", e.g. core-1.2.aar unpacks into
        // aar/core-1.2.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name);
        Path stamp = dir.resolve(".unpacked");
        // An AAR is unpacked again when its .unpacked marker is missing or older than the .aar
        // file; the old folder is deleted first so no stale entries remain.
        if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
            deleteTree(dir);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    boolean wanted = n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.equals("classes.jar")
                            || n.startsWith("res/") || (n.startsWith("libs/") && n.endsWith(".jar"));
                    if (e.isDirectory() || !wanted) continue;
                    // normalize() resolves ".." parts, so copy can reject an entry such as "../x"
                    // whose path would leave dir.
                    copy(z, e, dir.resolve(n).normalize(), dir);
                }
            }
            // Created even when the AAR had no wanted entry, so the marker can still be written.
            Files.createDirectories(dir);
            Files.writeString(stamp, aar.toString());
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        // libs jars are copied in sorted name order after classes.jar, so the result of the size
        // check below does not depend on directory listing order.
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.sorted().forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipFile z = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    // A jar's MANIFEST.MF, module-info.class files and top-level META-INF
                    // signature files are not copied into the shared class folder.
                    if (e.isDirectory() || n.equalsIgnoreCase("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                            || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                    Path out = classes.resolve(n).normalize();
                    // Only the size is compared: a class of equal size from another jar is kept as
                    // is, a different size replaces it, and an entry of unknown size (-1) is
                    // always copied.
                    if (Files.exists(out) && Files.size(out) == e.getSize()) continue; // already copied
                    copy(z, e, out, classes);
                }
            }
        }
        return new Aar(name, dir, manifestPackage(dir.resolve("AndroidManifest.xml")));
    }

    static void copy(ZipFile z, ZipEntry e, Path out, Path under) throws IOException {
        // Path.startsWith compares whole name components, so a sibling folder like "classes2" does
        // not count as under "classes".
        if (!out.startsWith(under)) throw new IOException("entry outside its folder: " + e.getName());
        Files.createDirectories(out.getParent());
        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
    }

    static String manifestPackage(Path mf) throws IOException {
        if (!Files.exists(mf)) return null;
        // DOTALL and [^>]*? let the package attribute sit anywhere in the opening tag, across
        // lines; in <manifest xmlns:android="…" package="a.b"> the group is "a.b".
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(mf));
        return m.find() ? m.group(1) : null;
    }

    /**
     * The digest covers paths, sizes and modification times, never file contents, so a content
     * edit that keeps both size and mtime is not seen.
     */
    static String inputsDigest(List<Path> aarFiles) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        List<Path> inputs = new ArrayList<>(aarFiles);
        // The JDK source launcher sets jdk.launcher.sourcefile, so an edit to this script also
        // forces a new aapt run.
        String self = System.getProperty("jdk.launcher.sourcefile");
        if (self != null) inputs.add(Paths.get(self));
        inputs.add(Paths.get(opt.get("manifest")));
        inputs.add(Paths.get(opt.get("framework")));
        // res may list several folders joined by ':'; assets is appended, and an empty or
        // non-folder entry is skipped.
        for (String r : (opt.get("res") + ":" + opt.getOrDefault("assets", "")).split(":")) {
            if (r.isEmpty() || !Files.isDirectory(Paths.get(r))) continue;
            try (Stream<Path> s = Files.walk(Paths.get(r))) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
        }
        // Hashing all options means a changed key such as extraPackages or sanitizeAppRes also
        // invalidates the stamp.
        md.update(opt.toString().getBytes(StandardCharsets.UTF_8));
        for (Path p : inputs) {
            // Each input adds one line "path|size|mtimeMillis", or "path|-" for a file that does
            // not exist.
            md.update((p + "|" + (Files.exists(p) ? Files.size(p) + "|" + Files.getLastModifiedTime(p).toMillis() : "-") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    // ---- 2 + 3. rewrite res, run aapt, write the AARs' R classes --------------------------------
    static void runAapt(List<Aar> aars, Path work) throws Exception {
        // Without an aapt key, the command is looked up on the PATH.
        String aapt = opt.getOrDefault("aapt", "aapt");
        Path framework = Paths.get(opt.get("framework"));
        if (!Files.exists(framework)) {
            System.err.println("[android] " + framework + " is missing: apt-get install -y aapt android-framework-res");
            System.exit(2);
        }
        // Framework supplies the API level and resource names that decide which folders, attrs and
        // style items survive the rewrite.
        Framework fw = Framework.load(aapt, framework, work);

        Path resOut = work.resolve("res");
        // The rewritten res are rebuilt from scratch each run, so resources removed upstream do
        // not linger.
        deleteTree(resOut);
        // <macro> (aapt2 only) may be used by any library: collect every AAR's first
        Map<String, String> macros = new HashMap<>();
        Pattern macroDef = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Aar a : aars) for (Path f : valuesFiles(a.dir.resolve("res"))) {
            Matcher m = macroDef.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Sanitizer s = new Sanitizer(fw, macros);
        List<String> appRes = new ArrayList<>();
        for (String r : opt.get("res").split(":")) {
            if (!Files.isDirectory(Paths.get(r))) continue;
            // With sanitizeAppRes, app folders are rewritten into _app0, _app1, … in order;
            // otherwise aapt reads them in place.
            if (Boolean.parseBoolean(opt.getOrDefault("sanitizeAppRes", "false"))) {
                Path out = resOut.resolve("_app" + appRes.size());
                s.copyRes(Paths.get(r), out);
                appRes.add(out.toString());
            } else appRes.add(r);
        }
        List<String> aarRes = new ArrayList<>();
        for (Aar a : aars) {
            Path res = a.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            // Each AAR's rewritten res go to a folder named like its unpack folder.
            Path out = resOut.resolve(a.name);
            s.copyRes(res, out);
            aarRes.add(out.toString());
        }
        // aapt1 does not take a forward reference "@id/x" to an id that is declared by "@+id/x"
        // later in the file or in a file compiled later: declare every "@+id/x" in values.
        Set<String> ids = new TreeSet<>();
        // Ids come from every -S root aapt will read; the TreeSet removes duplicates and sorts
        // them, so ids.xml only changes when the set does.
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (String root : Stream.concat(appRes.stream(), aarRes.stream()).toList()) {
            try (Stream<Path> st = Files.walk(Paths.get(root))) {
                for (Path f : st.filter(x -> x.toString().endsWith(".xml")).toList()) {
                    Matcher m = plusId.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        // A separate res root whose only content is the collected ids.
        Path idsFile = resOut.resolve("_ids/values/ids.xml");
        Files.createDirectories(idsFile.getParent());
        Files.writeString(idsFile, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        s.report();

        Path gen = Paths.get(opt.get("gen"));
        // gen is emptied before aapt so that libraryRClasses can tell R.java files aapt wrote from
        // those it must write itself.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(opt.get("apk"));
        Files.createDirectories(apk.toAbsolutePath().getParent());
        Path manifest = Paths.get(opt.get("manifest"));
        // -m makes package folders under -J, --auto-add-overlay lets later -S roots add resources
        // the earlier ones lack, and --output-text-symbols writes R.txt into work.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(),
                "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
        // -S order = priority: the app's res first, then the AARs in Maven's order
        for (String r : appRes) { cmd.add("-S"); cmd.add(r); }
        for (String r : aarRes) { cmd.add("-S"); cmd.add(r); }
        // The ids root goes last, below everything, and is given as resOut/_ids, the parent of its
        // values folder.
        cmd.add("-S"); cmd.add(idsFile.getParent().getParent().toString());
        String assets = opt.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        Set<String> extra = new LinkedHashSet<>();
        for (String p : opt.getOrDefault("extraPackages", "").split(":")) if (!p.isBlank()) extra.add(p.trim());
        // The manifest package already gets its R.java, so it is removed from the extras;
        // remove(null) does nothing when it has no package.
        extra.remove(manifestPackage(manifest));
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        // The command is saved space-joined, without quoting, for running by hand after a failure.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = start(cmd.toArray(new String[0]));
        // Output, with stderr merged by start, is read to the end before waitFor so aapt is not
        // blocked on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(out);
            System.err.println("[android] aapt failed (exit " + rc + "); the command is in " + work.resolve("aapt-command.txt"));
            System.exit(rc);
        }
        // aapt's --output-text-symbols produced work/R.txt, the merged table read here.
        libraryRClasses(aars, work.resolve("R.txt"), gen);
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res, 2)) {
            return s.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values")).sorted().toList();
        }
    }

    // Each AAR's code reads <its package>.R fields, listed in its R.txt. Write those R classes with
    // the values of the merged table (as the Android Gradle plugin does), not a full copy each.
    static void libraryRClasses(List<Aar> aars, Path symbols, Path gen) throws IOException {
        // A line like "int attr foo 0x7f010000" splits into kind, type, name and value; the limit
        // 4 keeps an int[] value "{ 0x…, 0x… }" whole.
        Map<String, String[]> merged = new HashMap<>(); // "type name" -> {kind, value}
        for (String line : Files.readAllLines(symbols)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) merged.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
        }
        // Nested TreeMaps give sorted, repeatable output; AARs sharing a package merge their
        // fields into one R class.
        Map<String, TreeMap<String, TreeMap<String, String>>> byPkg = new TreeMap<>(); // pkg -> type -> name -> kind
        for (Aar a : aars) {
            Path rtxt = a.dir.resolve("R.txt");
            if (a.pkg == null || !Files.exists(rtxt)) continue;
            var types = byPkg.computeIfAbsent(a.pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4) types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], f[0]);
            }
        }
        int missing = 0, fields = 0;
        for (var e : byPkg.entrySet()) {
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            // After gen was emptied, an existing file here can only come from this aapt run.
            if (Files.exists(out)) continue; // the app's package or an extra package: aapt wrote it
            StringBuilder sb = new StringBuilder("/* Written by tools/AndroidResources.java: the fields of this AAR's R.txt, valued from the merged table. */\n");
            sb.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
            for (var t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
                for (var field : t.getValue().entrySet()) {
                    String kind = field.getValue();
                    String[] m = merged.get(t.getKey() + " " + field.getKey());
                    String value;
                    // The merged value is used only when its kind matches too, e.g. an int in the
                    // AAR's R.txt never takes an int[] value.
                    if (m != null && m[0].equals(kind)) value = m[1];
                    else { missing++; value = kind.equals("int[]") ? "{ }" : "0"; } // not in the merged table (e.g. only in a dropped -v31 folder)
                    sb.append("    public static final ").append(kind).append(' ').append(field.getKey()).append(" = ").append(value).append(";\n");
                    fields++;
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
        System.out.printf("[android] R classes of %d AAR packages: %d fields, %d absent from the merged table (set to 0)%n", byPkg.size(), fields, missing);
    }

    // The names in framework-res.apk (API 29 in Debian 12), read once with `aapt dump resources`.
    static class Framework {
        /**
         * API level of framework-res.apk; copyRes drops -vN folders above it.
         */
        int api;
        final Set<String> names = new HashSet<>(); // "attr/lStar", "color/system_neutral1_600", ...

        static Framework load(String aapt, Path apk, Path work) throws Exception {
            Path cache = work.resolve("framework-names.txt");
            // The dump is cached in work and redone only when the cache is missing or older than
            // the framework apk.
            if (!Files.exists(cache) || Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(apk)) < 0) {
                Process p = start(aapt, "dump", "resources", apk.toString());
                Set<String> names = new TreeSet<>();
                // From a dump line containing "spec resource 0x… android:attr/lStar:", the group
                // is "attr/lStar", the form inFramework looks up.
                Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+/[A-Za-z0-9_.]+):").matcher("");
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = r.readLine()) != null; ) if (m.reset(line).find()) names.add(m.group(1));
                }
                // A failed dump or one with no names stops the build instead of caching an empty
                // list that would drop every android: attr.
                if (p.waitFor() != 0 || names.isEmpty()) throw new IOException("`aapt dump resources " + apk + "` failed");
                Process b = start(aapt, "dump", "badging", apk.toString());
                Matcher v = Pattern.compile("sdkVersion:'(\\d+)'").matcher(new String(b.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                b.waitFor();
                Files.createDirectories(work);
                // The cache's first line is "api=N", taken from badging's sdkVersion or 29 when
                // absent; the names follow one per line.
                Files.writeString(cache, "api=" + (v.find() ? v.group(1) : "29") + "\n" + String.join("\n", names) + "\n");
            }
            List<String> lines = Files.readAllLines(cache);
            Framework f = new Framework();
            // substring(4) skips the "api=" prefix of the first line.
            f.api = Integer.parseInt(lines.get(0).substring(4));
            f.names.addAll(lines.subList(1, lines.size()));
            return f;
        }
    }

    // Rewrites resources written for aapt2 (as in current AARs) into what aapt1 accepts.
    static class Sanitizer {
        /**
         * Matches the version qualifier anywhere in a folder name: "values-night-v31" yields 31,
         * "values-v21" yields 21; find() takes the first match.
         */
        static final Pattern VERSION = Pattern.compile("-v(\\d+)(?:-|$)");
        static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        /**
         * Groups: 1 and 3 the attributes before and after name, 2 the android attr name, 4 the "/"
         * of a self-closing tag.
         */
        static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr(\\s[^>]*?)name=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/?)>");
        /**
         * The leading whitespace belongs to the match, so a dropped item leaves no blank line;
         * group 2 covers both "/>" and "> … </item>".
         */
        static final Pattern ANDROID_STYLE_ITEM = Pattern.compile("(?s)\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)");
        /**
         * Only a number ending in % or %p matches, e.g. 30% or -50%p; "16dp" has letters and stays
         * a plain dimen.
         */
        static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
        static final String AAPT_NS = "http://schemas.android.com/aapt";

        final Framework fw;
        final Map<String, String> macros;
        /**
         * Counts per kind of rewrite; the TreeMap makes report print them sorted by label.
         */
        final Map<String, Integer> counts = new TreeMap<>();

        Sanitizer(Framework fw, Map<String, String> macros) { this.fw = fw; this.macros = macros; }

        void count(String what) { counts.merge(what, 1, Integer::sum); }

        void report() { if (!counts.isEmpty()) System.out.println("[android] rewritten for aapt1: " + counts); }

        void copyRes(Path res, Path out) throws Exception {
            List<Path> dirs;
            // Only subfolders of res are copied; a file lying directly in res is left out.
            try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).sorted().toList(); }
            for (Path d : dirs) {
                String dn = d.getFileName().toString();
                Matcher v = VERSION.matcher(dn);
                // res/*-v30 and up: framework-res.apk (API 29) lacks what they use (@android:color/system_*,
                // android:lStar...). Robolectric's SDK 35 then uses the unversioned resources instead.
                if (v.find() && Integer.parseInt(v.group(1)) > fw.api) { count("folders -v" + v.group(1) + " dropped"); continue; }
                List<Path> files;
                try (Stream<Path> s = Files.list(d)) { files = s.filter(Files::isRegularFile).sorted().toList(); }
                for (Path f : files) {
                    Path o = out.resolve(dn).resolve(f.getFileName().toString());
                    Files.createDirectories(o.getParent());
                    // Only .xml files are rewritten; images and other files are copied byte for
                    // byte.
                    if (!f.toString().endsWith(".xml")) { Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING); continue; }
                    String text = Files.readString(f);
                    text = dn.startsWith("values") ? values(text) : xmlFile(text, o);
                    Files.writeString(o, text);
                }
            }
        }

        String expandMacros(String text) {
            Matcher m = MACRO_REF.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String v = macros.get(m.group(1));
                // An unknown macro name throws, which stops the whole run.
                if (v == null) throw new IllegalStateException("undefined " + m.group());
                count("@macro uses inlined");
                // quoteReplacement keeps a '$' or '\' in the macro value from being read as a
                // group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
            }
            m.appendTail(sb);
            return sb.toString();
        }

        /**
         * Names are stored as "type/name", e.g. "attr/lStar".
         */
        boolean inFramework(String type, String name) { return fw.names.contains(type + "/" + name); }

        String values(String text) {
            // <id name="x"/> is aapt2's short form of <item type="id" name="x"/>
            if (text.contains("<id ")) { count("<id> files"); text = text.replaceAll("<id\\s", "<item type=\"id\" ").replace("</id>", "</item>"); }
            // <macro name="x">v</macro> is aapt2 only: inline v where @macro/x is used
            if (text.contains("<macro")) { count("<macro> files"); text = text.replaceAll("(?s)\\s*<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>", ""); }
            text = expandMacros(text);
            // <dimen name="x">30%</dimen>: aapt1 takes a fraction only as <item type="dimen">
            Matcher fr = FRACTION_DIMEN.matcher(text);
            // replaceAll resets the matcher, so the match found by find() is rewritten along with
            // all later ones.
            if (fr.find()) { count("fraction <dimen> files"); text = fr.replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>"); }
            // <attr name="android:x" .../> inside <declare-styleable>
            Matcher m = ANDROID_ATTR_DECL.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String name = m.group(2), rest = m.group(1) + m.group(3), rep;
                if (!inFramework("attr", name)) {
                    // newer than framework-res.apk (android:lStar is API 31): a private attr named
                    // android_x keeps the field R.styleable.X_android_x that the library's code reads
                    count("styleable attrs newer than the framework: " + name);
                    // E.g. <attr name="android:lStar"/> becomes <attr name="android_lStar"
                    // format="…"/>; the broad format lets any value through, and the original
                    // attributes other than name are not carried over.
                    rep = "<attr name=\"android_" + name + "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"" + m.group(4) + ">";
                } else if (rest.contains("format=")) {
                    // aapt1 reads a format on a framework attr as a second definition of it
                    count("format= on android: attrs removed");
                    // Every other attribute in rest is dropped with format, keeping only the name
                    // and the tag's closing form.
                    rep = "<attr name=\"android:" + name + "\"" + m.group(4) + ">";
                } else rep = m.group();
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            text = sb.toString();
            // style items that set framework attrs newer than framework-res.apk
            Matcher it = ANDROID_STYLE_ITEM.matcher(text);
            sb = new StringBuilder();
            while (it.find()) {
                // A known framework attr's item is written back unchanged.
                if (inFramework("attr", it.group(1))) it.appendReplacement(sb, Matcher.quoteReplacement(it.group()));
                else { count("style items on newer framework attrs dropped"); it.appendReplacement(sb, ""); }
            }
            it.appendTail(sb);
            return sb.toString();
        }

        // layouts, drawables, colors, animators...: macros and inline <aapt:attr>
        String xmlFile(String text, Path out) throws Exception {
            text = expandMacros(text);
            // Only files declaring the aapt namespace are parsed into a DOM; all others are only
            // macro-expanded.
            if (!text.contains(AAPT_NS)) return text;
            count("files with inline <aapt:attr>");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            Element root = doc.getDocumentElement();
            // The single-element counter is shared through the recursion, so one file's extracted
            // resources are numbered base__0, base__1, ….
            extractInline(root, root, out.getFileName().toString().replaceAll("\\.xml$", ""), out.getParent(), new int[1]);
            // The aapt namespace declaration is removed once its elements have been extracted.
            root.removeAttribute("xmlns:aapt");
            return serialize(doc);
        }

        // aapt2 turns <aapt:attr name="android:x"><child/></aapt:attr> into a resource of its own,
        // referenced by android:x; aapt1 does not, so write it out (same folder, file name__N.xml).
        void extractInline(Element root, Element el, String base, Path dir, int[] n) throws Exception {
            for (Node c = el.getFirstChild(); c != null; ) {
                // The next sibling is taken before any change, since removing ce would cut it off
                // from the sibling chain.
                Node next = c.getNextSibling();
                if (c instanceof Element ce) {
                    if (AAPT_NS.equals(ce.getNamespaceURI()) && "attr".equals(ce.getLocalName())) {
                        Element inner = null;
                        for (Node x = ce.getFirstChild(); x != null; x = x.getNextSibling()) if (x instanceof Element xe) { inner = xe; break; }
                        // Inner aapt:attr elements are extracted first, so the copy written out
                        // below already holds references instead of nested aapt:attr, and gets a
                        // higher number than its nested ones.
                        extractInline(root, inner, base, dir, n); // nested ones first
                        String name = base + "__" + n[0]++;
                        Document d2 = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                        Element copy = (Element) d2.importNode(inner, true);
                        d2.appendChild(copy);
                        NamedNodeMap ra = root.getAttributes();
                        for (int i = 0; i < ra.getLength(); i++) {
                            Attr at = (Attr) ra.item(i);
                            // The root's namespace declarations except aapt are copied onto the
                            // new root, so prefixes such as android: still resolve in the separate
                            // file.
                            if (at.getName().startsWith("xmlns:") && !at.getName().equals("xmlns:aapt") && !copy.hasAttribute(at.getName()))
                                copy.setAttribute(at.getName(), at.getValue());
                        }
                        Files.writeString(dir.resolve(name + ".xml"), serialize(d2));
                        String attr = ce.getAttribute("name");
                        // An unprefixed name gets a null namespace; a prefixed one is resolved
                        // through the root's declarations.
                        String prefix = attr.contains(":") ? attr.substring(0, attr.indexOf(':')) : null;
                        String ns = prefix == null ? null : root.lookupNamespaceURI(prefix);
                        // The resource type is the folder name up to its first '-': in
                        // drawable-v24/icon.xml an aapt:attr becomes drawable-v24/icon__0.xml,
                        // referenced as "@drawable/icon__0".
                        String type = dir.getFileName().toString().replaceAll("-.*", "");
                        el.setAttributeNS(ns, attr, "@" + type + "/" + name);
                        el.removeChild(ce);
                        count("inline resources written out");
                    } else extractInline(root, ce, base, dir, n);
                }
                c = next;
            }
        }

        static String serialize(Document doc) throws Exception {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Output is UTF-8, matching the Files.writeString calls that store it.
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(w));
            return w.toString();
        }
    }

    static Process start(String... cmd) {
        try {
            // stderr is merged into stdout so callers read one stream.
            return new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            System.err.println("[android] cannot run " + cmd[0] + " (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
            // On a start failure the process exits with code 2; the null return only satisfies the
            // compiler.
            System.exit(2);
            return null;
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order lists children before their folder, so each folder is empty when deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x); }
    }
}
