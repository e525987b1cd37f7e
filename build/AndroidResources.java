// Build helper, run by Maven in generate-sources as `java build/AndroidResources.java` (see pom.xml).
// With no Android SDK and no Gradle, it does what the Android build would do for a Robolectric host:
//  1. unpacks every AAR dependency into target/aar/, and puts the classes of its classes.jar and libs/*.jar
//     into target/classes (test-scope AARs: target/test-classes), where javac, kotlinc and surefire see them;
//  2. rewrites three aapt2-only forms in the libraries' resources that Debian's aapt (v1) rejects;
//  3. runs aapt over src/main/res, then every AAR's res, into target/app.ap_ (the resource apk that
//     Robolectric loads) and the app's R.java, plus the full symbol list target/R.txt;
//  4. writes an R class for each library package that has resources, holding just the symbols of its own
//     R.txt (aapt's --extra-packages would write every symbol into every package: ~90 MB of Java);
//  5. fails the build if a committed R.java (such as src/main/java/androidx/cardview/R.java) disagrees with
//     the table that aapt built.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        List<Path> mainAars = paths(args[2]), testAars = paths(args[3]);
        Path aarDir = target.resolve("aar"), rDir = target.resolve("generated-sources/r");
        deleteTree(aarDir);
        deleteTree(rDir);
        Files.createDirectories(rDir);

        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        List<String> assets = new ArrayList<>();
        if (Files.isDirectory(base.resolve("src/main/assets"))) assets.add(base.resolve("src/main/assets").toString());
        Map<String, Path> libraryRTxt = new TreeMap<>();
        int n = 0;
        for (Path aar : mainAars) {
            Path dir = aarDir.resolve(String.format("%02d-%s", ++n, aar.getFileName().toString().replaceAll("\\.aar$", "")));
            unzip(aar, dir, null);
            extractClasses(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                patchResources(res);
                aapt.add("-S");
                aapt.add(res.toString());
            }
            if (Files.isDirectory(dir.resolve("assets")) && hasFiles(dir.resolve("assets"))) assets.add(dir.resolve("assets").toString());
            Path rTxt = dir.resolve("R.txt");
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) libraryRTxt.put(m.group(1), rTxt);
            }
        }
        for (Path aar : testAars) {
            Path dir = aarDir.resolve("test-" + aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir, null);
            extractClasses(dir, target.resolve("test-classes"));
        }
        for (String a : assets) { aapt.add("-A"); aapt.add(a); }
        aapt.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("app.ap_").toString(),
                "--output-text-symbols", target.toString()));
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", aapt) + "\n");
        System.out.println("[android] aapt: app res + " + (aapt.stream().filter("-S"::equals).count() - 1) + " AAR res dirs, "
                + assets.size() + " asset dirs -> target/app.ap_ (command in target/aapt-command.txt)");
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");

        // The table's symbols: "int anim abc_fade_in 0x7f020000", "int[] styleable CardView { ... }".
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) table.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        String appPackage = readPackage(base.resolve("src/main/AndroidManifest.xml"));
        int written = 0;
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            String pkg = lib.getKey();
            if (pkg.equals(appPackage)) continue;
            Path committed = base.resolve("src/main/java").resolve(pkg.replace('.', '/')).resolve("R.java");
            if (Files.exists(committed)) continue;  // the project ships this R itself: checked below
            writeR(pkg, Files.readAllLines(lib.getValue()), table, rDir);
            written++;
        }
        System.out.println("[android] wrote R for " + appPackage + " (aapt) and " + written + " library packages");
        checkCommittedR(base.resolve("src/main/java"), table);
    }

    /** aapt v1 (Android 10) rejects some forms that newer libraries' resources use; these are the same resources. */
    static void patchResources(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString(), s = Files.readString(f), t = s;
                if (dir.startsWith("values")) {
                    // <id name="x"/> is aapt2's short form of <item type="id" name="x"/>.
                    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // A format on a framework attr (<attr format="dimension" name="android:translationX"/> in a
                    // styleable) makes aapt v1 define it anew: "Attribute ... has already been defined".
                    t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                } else {
                    // aapt v1 can't refer forward to an id that the same file declares later with @+id.
                    t = t.replace("\"@id/", "\"@+id/");
                }
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    static void writeR(String pkg, List<String> symbols, Map<String, String> table, Path rDir) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String line : symbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String value = table.get(f[1] + " " + f[2]);
            if (value == null) continue;  // a symbol of a dependency version that this build doesn't use
            String[] v = value.split(" ", 2);
            String javaType = v[0].equals("int[]") ? "int[]" : "int";
            classes.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static final ").append(javaType).append(' ').append(f[2]).append(" = ").append(v[1]).append(";\n");
        }
        StringBuilder out = new StringBuilder("/* Generated by build/AndroidResources.java from aapt's R.txt. */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet())
            out.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
        out.append("}\n");
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    /** Every number in a committed R.java must be the one the resource table gives that name. */
    static void checkCommittedR(Path javaDir, Map<String, String> table) throws IOException {
        if (!Files.isDirectory(javaDir)) return;
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(javaDir)) {
            rFiles = s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        Pattern clazz = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern field = Pattern.compile("static\\s+final\\s+int(\\[\\])?\\s+(\\w+)\\s*=\\s*([^;]+);");
        for (Path r : rFiles) {
            String type = null;
            List<String> errors = new ArrayList<>();
            int checked = 0;
            for (String line : Files.readAllLines(r)) {
                Matcher c = clazz.matcher(line), m = field.matcher(line);
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                else if (m.find() && type != null) {
                    String actual = table.get(type + " " + m.group(2));
                    String expected = normalize(m.group(3));
                    checked++;
                    if (actual == null || !normalize(actual.split(" ", 2)[1]).equals(expected))
                        errors.add(type + "." + m.group(2) + " = " + m.group(3).trim() + ", table: " + actual);
                }
            }
            if (!errors.isEmpty())
                throw new RuntimeException(r + " disagrees with the resource table (pin the ids in res/values/public.xml):\n  " + String.join("\n  ", errors));
            System.out.println("[android] " + javaDir.relativize(r) + ": all " + checked + " ids match the resource table");
        }
    }

    static String normalize(String v) {
        Matcher m = Pattern.compile("0x[0-9a-fA-F]+|\\d+").matcher(v);
        List<String> nums = new ArrayList<>();
        while (m.find()) nums.add(Long.toString(Long.decode(m.group())));
        return String.join(",", nums);
    }

    static String readPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new RuntimeException("no package in " + manifest);
        return m.group(1);
    }

    static void extractClasses(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) unzip(jar, into, name -> !name.startsWith("META-INF/MANIFEST") && !name.endsWith("module-info.class"));
    }

    static void unzip(Path zip, Path into, java.util.function.Predicate<String> accept) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (accept != null && !accept.test(e.getName()))) continue;
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static List<Path> paths(String list) {
        return Arrays.stream(list.split(File.pathSeparator)).filter(s -> !s.isBlank()).map(Paths::get).sorted().collect(Collectors.toList());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
