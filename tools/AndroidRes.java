/*
 * main reads flag and value pairs and returns at once when a SHA-256 stamp of its inputs matches
 * the last completed run. Otherwise each AAR is unzipped under target/aar, its jars are copied
 * into a class folder, and its macros and package are gathered. lower then rewrites the app's and
 * the AARs' res folders into copies aapt reads. aapt writes R sources and resources.ap_, and javac
 * compiles the sources. Only then is the stamp written, so a failed run is redone next time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * The Android build step of pom.xml, run by exec-maven-plugin: expands the AARs' classes into the class folders,
 * lowers the AARs' and the app's resources to what Debian's aapt 1 (Android 10) reads, runs aapt for the R classes
 * and the resource APK that Robolectric loads, and compiles the R classes.
 */
public class AndroidRes {
    /**
     * Matches a resource folder name carrying a -vN qualifier and captures N: "drawable-xxhdpi-v4"
     * gives 4, "values-v31" gives 31.
     */
    static final Pattern ANDROID_VERSION_DIR = Pattern.compile(".*-v(\\d+)(-.*)?$");
    /** Framework attributes newer than the API 29 framework-res that aapt 1 knows. */
    static final Set<String> NEW_FRAMEWORK_ATTRS = Set.of("lStar");

    public static void main(String[] a) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // Arguments are read two at a time, flag then value; with an odd count the last one is
        // dropped, and a repeated flag keeps its later value.
        for (int i = 0; i < a.length - 1; i += 2) opt.put(a[i], a[i + 1]);
        // These three flags are required: a missing one leaves null, and Paths.get throws on it.
        Path target = Paths.get(opt.get("--target")), classes = Paths.get(opt.get("--classes"));
        Path testClasses = Paths.get(opt.get("--test-classes"));
        List<Path> aars = paths(opt.get("--aars")), testAars = paths(opt.get("--test-aars"));
        Path base = Paths.get("").toAbsolutePath();
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes.resolve("navigation")))
            throw new IllegalStateException("aapt 1 has no res/navigation; put graphs in res/xml and use @xml/");

        Path stamp = target.resolve("androidres.stamp");
        String hash = stampOf(Stream.of(base.resolve("pom.xml"), base.resolve("tools"), manifest, appRes), aars, testAars);
        // A matching stamp is not enough alone: if classes/androidx is gone, as after a clean, the
        // AAR classes must be expanded again.
        if (Files.exists(stamp) && Files.readString(stamp).equals(hash) && Files.exists(classes.resolve("androidx"))) {
            System.out.println("AndroidRes: up to date");
            return;
        }
        Path work = target.resolve("aar");
        deleteTree(work);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        List<Path> aarDirs = new ArrayList<>();
        for (Path aar : aars) {
            Path dir = work.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            expandJars(dir, classes);
            aarDirs.add(dir);
            collectMacros(dir.resolve("res"), macros);
            Path rTxt = dir.resolve("R.txt");
            // Only AARs whose R.txt lists something get their package into --extra-packages, so
            // aapt writes an R class for that package too.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0)
                packages.add(manifestPackage(Files.readString(dir.resolve("AndroidManifest.xml"))));
        }
        for (Path aar : testAars) {
            // Test AARs contribute only classes, into the test class folder; their resources are
            // neither lowered nor passed to aapt.
            Path dir = work.resolve("test").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            expandJars(dir, testClasses);
        }
        if (Files.isDirectory(appRes)) {
            collectMacros(appRes, macros);
            // Lowered only after every macro is gathered, so the app's macros, put last, win a
            // name clash; its folder also goes first in resDirs, and aapt gives the first -S
            // folder precedence.
            lower(appRes, work.resolve("_app/res"), macros);
            resDirs.add(work.resolve("_app/res"));
        }
        for (Path dir : aarDirs) {
            if (!Files.isDirectory(dir.resolve("res"))) continue;
            lower(dir.resolve("res"), dir.resolve("res-lowered"), macros);
            resDirs.add(dir.resolve("res-lowered"));
        }
        if (opt.containsKey("--app-packages")) packages.addAll(Arrays.asList(opt.get("--app-packages").split(":")));
        // aapt already writes the R class of the manifest's own package, so that package is kept
        // out of --extra-packages even if an AAR or --app-packages names it.
        packages.remove(manifestPackage(Files.readString(manifest)));

        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", opt.get("--framework"), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        List<File> rFiles;
        try (Stream<Path> s = Files.walk(rDir)) {
            rFiles = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            Files.createDirectories(classes);
            // The R sources compile against the Java 8 API into the same class folder as the
            // expanded AAR classes.
            boolean ok = javac.getTask(null, fm, null, List.of("--release", "8", "-nowarn", "-d", classes.toString()),
                    null, fm.getJavaFileObjectsFromFiles(rFiles)).call();
            if (!ok) throw new IllegalStateException("R classes failed to compile");
        }
        Files.writeString(stamp, hash);
        System.out.println("AndroidRes: " + aars.size() + " AARs, " + rFiles.size() + " R classes");
    }

    /**
     * A null or blank list, or an unresolved Maven property starting "${", gives no paths;
     * otherwise "a.aar::b.aar" on Unix splits into two paths, the empty piece dropped.
     */
    static List<Path> paths(String list) {
        if (list == null || list.isBlank() || list.startsWith("${")) return List.of();
        return Arrays.stream(list.split(File.pathSeparator)).filter(s -> !s.isBlank()).map(Paths::get)
                .collect(Collectors.toList());
    }

    /**
     * Each input's files are sorted before hashing, so walk order can't change the digest, and
     * each adds its path and bytes, so a rename alters it as an edit does.
     */
    static String stampOf(Stream<Path> inputs, List<Path> aars, List<Path> testAars) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path in : inputs.collect(Collectors.toList())) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(f));
                }
            }
        }
        // The AARs count only by the text of their path lists, not by their contents.
        md.update((aars + "|" + testAars).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(md.digest());
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void expandJars(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // && binds tighter than ||: directories are skipped, and so is all of META-INF
                    // except .kotlin_module files, which the Kotlin compiler reads to find
                    // top-level declarations.
                    if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module"))
                        continue;
                    Path out = into.resolve(e.getName()).normalize();
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(String manifest) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("manifest without package");
        return m.group(1);
    }

    /**
     * DOTALL lets a macro body span lines, and the lazy body stops at the first </macro>, so two
     * macros in one file match separately.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values")
                    && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /** Copies res to out, in the form aapt 1 accepts. */
    static void lower(Path res, Path out, Map<String, String> macros) throws IOException {
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.filter(Files::isDirectory).collect(Collectors.toList())) {
                String name = dir.getFileName().toString();
                Matcher v = ANDROID_VERSION_DIR.matcher(name);
                // A folder qualified above version 29 is left out entirely, so values-v31 is
                // dropped and values-v21 kept.
                if (v.matches() && Integer.parseInt(v.group(1)) > 29) continue;
                boolean values = name.startsWith("values");
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        Path o = out.resolve(name).resolve(f.getFileName().toString());
                        Files.createDirectories(o.getParent());
                        if (!f.toString().endsWith(".xml")) {
                            Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
                            continue;
                        }
                        String x = Files.readString(f);
                        x = inlineMacros(x, macros);
                        // Values files go through lowerValues; in any other XML ="@id/name"
                        // becomes ="@+id/name", so aapt creates an id no file it sees declares
                        // rather than rejecting the reference.
                        if (values) x = lowerValues(x);
                        else x = x.replace("=\"@id/", "=\"@+id/");
                        for (String attr : NEW_FRAMEWORK_ATTRS)
                            x = x.replaceAll("\\s+android:" + attr + "=\"[^\"]*\"", "");
                        Files.writeString(o, x);
                    }
                }
            }
        }
    }

    static String inlineMacros(String x, Map<String, String> macros) {
        // Up to three passes, so a macro naming another is expanded: with a = "@macro/b" and b =
        // "@string/x", "@macro/a" becomes "@macro/b", then "@string/x"; the loop stops once no
        // "@macro/" remains.
        for (int pass = 0; pass < 3 && x.contains("@macro/"); pass++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            x = sb.toString();
        }
        return x;
    }

    static String lowerValues(String x) {
        x = MACRO.matcher(x).replaceAll("");
        x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A percentage dimen such as <dimen name="w">50%</dimen> becomes an item of format
        // fraction holding 50%.
        x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([0-9.]+%)</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // Redeclared android: attributes lose their format, whether it follows the name or comes
        // right before it: <attr name="android:textColor" format="color"/> becomes <attr
        // name="android:textColor"/>.
        x = x.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        x = x.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        for (String attr : NEW_FRAMEWORK_ATTRS) {
            // A declaration of such an attribute becomes a local float attr, android_lStar for
            // lStar, and any style item setting it is removed.
            x = x.replaceAll("<attr\\s+name=\"android:" + attr + "\"\\s*/>",
                    "<attr name=\"android_" + attr + "\" format=\"float\"/>");
            x = x.replaceAll("<item\\s+name=\"android:" + attr + "\"[^>]*>[^<]*</item>", "");
        }
        return x;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse sorting puts each child before its parent folder, so every folder is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
