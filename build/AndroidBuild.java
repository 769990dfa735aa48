import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (antrun) before compiling: unpacks the AAR dependencies that
 * maven-dependency-plugin copied to target/aars (classes into target/classes, AndroidX test
 * classes into target/test-classes, res/ folders for aapt), pins every resource the app defines
 * to its id in the committed R.java (a generated public.xml), and packages the resources with
 * Debian's aapt into target/app.apk. The R classes aapt writes for the libraries become sources.
 * Usage: java AndroidBuild.java BASEDIR TARGETDIR FRAMEWORK_RES_APK
 */
public class AndroidBuild {
    static final String APP_PACKAGE = "de.zalsarix.parknow";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String framework = args[2];
        List<String> libraryRes = new ArrayList<>();
        Set<String> libraryPackages = new TreeSet<>();
        Path aars = target.resolve("aars");
        List<Path> aarFiles;
        try (Stream<Path> s = Files.walk(aars)) {
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        int n = 0;
        for (Path aar : aarFiles) {
            boolean test = aars.relativize(aar).toString().startsWith("androidx/test");
            Path classes = target.resolve(test ? "test-classes" : "classes");
            Path res = target.resolve("aar-res").resolve(String.valueOf(n++));
            if (unpack(aar, classes, res, test ? new TreeSet<>() : libraryPackages) && !test) libraryRes.add(res.toString());
        }
        Path publicRes = target.resolve("public-res/values");
        Files.createDirectories(publicRes);
        Path appRes = base.resolve("src/main/res");
        Files.writeString(publicRes.resolve("public.xml"),
                publicXml(base.resolve("src/main/java/de/zalsarix/parknow/R.java"), appRes));

        Path rGen = target.resolve("r-gen");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", rGen.toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", appRes.toString(), "-S", publicRes.getParent().toString()));
        for (String r : libraryRes) { cmd.add("-S"); cmd.add(r); }
        cmd.add("--auto-add-overlay");
        libraryPackages.remove(APP_PACKAGE);
        if (!libraryPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libraryPackages)); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.add("-F"); cmd.add(target.resolve("app.apk").toString());
        Files.createDirectories(rGen);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path libraryR = target.resolve("generated-sources/library-r");
        try (Stream<Path> s = Files.walk(rGen)) {
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                Path rel = rGen.relativize(r);
                if (rel.toString().replace(File.separatorChar, '.').equals(APP_PACKAGE + ".R.java")) continue;
                Files.createDirectories(libraryR.resolve(rel).getParent());
                Files.copy(r, libraryR.resolve(rel), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies an AAR's classes and libs into classes and its res/ into res; true when it has resources. */
    static boolean unpack(Path aar, Path classes, Path res, Set<String> packages) throws IOException {
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (name.startsWith("res/")) {
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                    hasRes = true;
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        return hasRes;
    }

    /** public.xml entries for each resource of R.java that the app's res/ defines. */
    static String publicXml(Path rJava, Path res) throws IOException {
        Map<String, Set<String>> defined = definedResources(res);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        Pattern cls = Pattern.compile("static final class (\\w+)"), field = Pattern.compile("static final int (\\w+)=(0x[0-9a-f]+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && !"styleable".equals(type)) {
                for (String name : defined.getOrDefault(type, Set.of())) {
                    if (name.replace('.', '_').equals(f.group(1))) {
                        // aapt needs ids that only layouts create (@+id) declared in values to pin them
                        if ("id".equals(type) && !defined.getOrDefault("values-id", Set.of()).contains(name)) {
                            out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                        }
                        out.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                                .append("\" id=\"").append(f.group(2)).append("\"/>\n");
                    }
                }
            }
        }
        return out.append("</resources>\n").toString();
    }

    static Map<String, Set<String>> definedResources(Path res) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        Pattern element = Pattern.compile("<(string|color|dimen|style|plurals|integer|bool|attr|string-array|integer-array|array|item)\\s([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\""), typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        if (!Files.isDirectory(res)) return defined;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path file : files) {
            String dir = file.getParent().getFileName().toString().split("-")[0];
            String fileName = file.getFileName().toString();
            String text = fileName.endsWith(".xml") ? Files.readString(file) : "";
            if (dir.equals("values")) {
                Matcher m = element.matcher(text);
                while (m.find()) {
                    Matcher nm = nameAttr.matcher(m.group(2));
                    if (!nm.find()) continue;
                    String type = m.group(1);
                    if (type.equals("item")) {
                        Matcher tm = typeAttr.matcher(m.group(2));
                        if (!tm.find()) continue;
                        type = tm.group(1);
                    } else if (type.endsWith("array")) {
                        type = "array";
                    }
                    defined.computeIfAbsent(type, k -> new HashSet<>()).add(nm.group(1));
                    if (type.equals("id")) defined.computeIfAbsent("values-id", k -> new HashSet<>()).add(nm.group(1));
                }
            } else {
                defined.computeIfAbsent(dir, k -> new HashSet<>()).add(fileName.replaceFirst("(\\.9)?\\.[^.]+$", ""));
            }
            Matcher id = newId.matcher(text);
            while (id.find()) defined.computeIfAbsent("id", k -> new HashSet<>()).add(id.group(1));
        }
        return defined;
    }
}
