/*
 * Runs aapt once over the app's resources and every AAR's, and turns its R.txt output into R
 * classes for the library packages. main unpacks each AAR, copies its jars into target/classes,
 * remembers its package and R.txt, and passes its res directory through fixForAapt before adding
 * it to the aapt command. After aapt succeeds, the app's R.txt is read into a map from "type name"
 * to id. writeR uses that map for each library package, and the Robolectric config points at the
 * manifest and the resources apk aapt wrote.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step that Maven runs at generate-sources (see pom.xml), in place of the Android Gradle
 * plugin: it puts the classes of every AAR listed in target/aars.txt into target/classes, runs
 * Debian's aapt over the app's and the AARs' resources, writes R for the app and for each library
 * package, and writes the test_config.properties through which Robolectric finds the manifest and
 * the resources apk.
 *
 * Usage: java tools/AndroidBuild.java PROJECT_DIR TARGET_DIR
 */
public class AndroidBuild {
    /**
     * aapt's -J output already holds R for this package, so writeR skips it. It is also written as
     * Robolectric's custom package.
     */
    static final String APP_PACKAGE = "com.ixratra.gunsounds";
    /**
     * Framework resources passed to aapt with -I, so android: references resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] is the project directory and args[1] the target directory. With fewer arguments,
     * main fails on the array access.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path classes = target.resolve("classes");
        Path work = target.resolve("android");
        Path gen = target.resolve("generated-sources/r");
        // Clears earlier unpacked AARs and generated R files, so nothing from a previous run
        // survives. The classes directory is only created, never cleared.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(classes);
        Files.createDirectories(gen);

        // The flags are -f to overwrite, -m to put R.java in package directories under -J,
        // --auto-add-overlay so later -S directories may add new resources, and
        // --output-text-symbols to write R.txt into work. The app's res comes first, and aapt
        // gives the first match among -S directories precedence.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", work.resolve("resources.apk").toString(),
                "--output-text-symbols", work.toString(), "-S", base.resolve("src/main/res").toString()));
        // Maps a library's manifest package to its R.txt, in the order the AARs are listed. A
        // package seen again replaces the earlier path.
        Map<String, Path> librarySymbols = new LinkedHashMap<>();

        // The paths are split on the platform path separator, after trim drops surrounding
        // whitespace. An empty file yields one empty string, which is skipped.
        for (String aar : Files.readString(target.resolve("aars.txt")).trim().split(java.io.File.pathSeparator)) {
            if (aar.isEmpty()) {
                continue;
            }
            // Each AAR is unpacked under its own file name, so two AARs with the same file name
            // share a directory.
            Path dir = work.resolve("aars").resolve(Paths.get(aar).getFileName().toString());
            unzip(Files.newInputStream(Paths.get(aar)), dir);
            // classes.jar and any jars under libs are extracted into target/classes. A later jar
            // replaces same-named entries of an earlier one.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(Files.newInputStream(jar), classes);
                }
            }
            Path symbols = dir.resolve("R.txt");
            // Only a non-empty R.txt gets an R class. The first package attribute in the AAR's
            // manifest names it.
            if (Files.exists(symbols) && Files.size(symbols) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                m.find();
                librarySymbols.put(m.group(1), symbols);
            }
            Path res = dir.resolve("res");
            // Only a res tree holding at least one file is rewritten and added as another -S
            // directory. fixForAapt receives the R.txt path even when that file does not exist.
            if (Files.isDirectory(res) && hasFiles(res)) {
                fixForAapt(res, symbols);
                command.add("-S");
                command.add(res.toString());
            }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            command.add("-A");
            command.add(base.resolve("src/main/assets").toString());
        }

        // aapt's output goes to this process's console, and any non-zero exit stops the build.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // The limit of 4 keeps an int[] value such as "{ 0x7f040001, 0x7f040002 }" whole in
            // parts[3]. The line "int string app_name 0x7f0b0001" becomes key "string app_name"
            // with value "0x7f0b0001".
            String[] parts = line.split(" ", 4);
            ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        for (Map.Entry<String, Path> library : librarySymbols.entrySet()) {
            if (!library.getKey().equals(APP_PACKAGE)) {
                writeR(library.getKey(), library.getValue(), ids, gen);
            }
        }

        // Robolectric reads this file from the test classpath to find the manifest, the resources
        // apk and the package of R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + work.resolve("resources.apk") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * A library's R holds only the symbols of its own R.txt, with the ids that aapt gave them.
     */
    static void writeR(String pkg, Path symbols, Map<String, String> ids, Path gen) throws IOException {
        // Symbols are grouped by resource type, keeping the order in which each type first appears
        // in the library's R.txt.
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String line : Files.readAllLines(symbols)) {
            String[] parts = line.split(" ", 4);
            String value = ids.get(parts[1] + " " + parts[2]);
            // A symbol that the app's R.txt lacks gets no field.
            if (value == null) {
                continue;
            }
            // An int[] value gains a "new int[] " prefix, so "{ 0x1, 0x2 }" becomes "new int[] {
            // 0x1, 0x2 }".
            types.computeIfAbsent(parts[1], t -> new StringBuilder()).append("        public static ")
                    .append(parts[0]).append(' ').append(parts[2]).append(" = ")
                    .append(parts[0].equals("int[]") ? "new int[] " : "").append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> out.append("    public static final class ").append(type)
                .append(" {\n").append(fields).append("    }\n"));
        out.append("}\n");
        // A package such as a.b is written to a/b/R.java under gen.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    /**
     * Rewrites what aapt v1 refuses in newer library resources.
     */
    static void fixForAapt(Path res, Path symbols) throws IOException {
        // Matches qualifier directories with a -vN part. For example, values-v31 gives 31, which
        // is above 29, so the directory is deleted; drawable-v21 is kept.
        Pattern newer = Pattern.compile(".*-v(\\d+)(-.*)?$");
        List<Path> dirs;
        try (Stream<Path> list = Files.list(res)) {
            // The listing is collected before any deletion, so no directory stream is open while
            // directories are removed.
            dirs = list.toList();
        }
        for (Path dir : dirs) {
            Matcher m = newer.matcher(dir.getFileName().toString());
            if (m.matches() && Integer.parseInt(m.group(1)) > 29) {
                deleteTree(dir);
            }
        }
        List<Path> files;
        // The xml files are listed after the deletions, so no file from a removed directory is
        // read.
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        // The first pass gathers macro definitions from every file, so a use in one file takes a
        // definition from another; a repeated name keeps its last value. It also gathers the names
        // of dimens whose values end in %.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        Pattern percent = Pattern.compile("<dimen name=\"([^\"]+)\">[0-9.]+%</dimen>");
        List<String> fractions = new ArrayList<>();
        for (Path file : files) {
            String text = Files.readString(file);
            Matcher m = macro.matcher(text);
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
            }
            m = percent.matcher(text);
            while (m.find()) {
                fractions.add(m.group(1));
            }
        }
        Pattern macroUse = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path file : files) {
            String text = Files.readString(file);
            String fixed = macro.matcher(text).replaceAll("");
            // Every @macro/name used must be defined somewhere in this res tree, otherwise
            // quoteReplacement gets null and the build stops with an exception.
            fixed = macroUse.matcher(fixed).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
            if (file.getParent().getFileName().toString().startsWith("values")) {
                // These rewrites apply only in values directories. <id> becomes <item type="id">,
                // and the format is dropped from android: attr declarations in either attribute
                // order. A dimen such as <dimen name="x">50%</dimen> becomes <item name="x"
                // type="fraction">50%</item>.
                fixed = fixed.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                        .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                                "<item name=\"$1\" type=\"fraction\">$2</item>");
            }
            for (String name : fractions) {
                // The trailing "<" limits the rewrite to element text that ends right after the
                // name, so a fraction named x leaves @dimen/xy alone.
                fixed = fixed.replace("@dimen/" + name + "<", "@fraction/" + name + "<");
            }
            // Only files whose text changed are written back.
            if (!fixed.equals(text)) {
                Files.writeString(file, fixed);
            }
        }
        if (Files.exists(symbols)) {
            StringBuilder declared = new StringBuilder("<resources>\n");
            for (String line : Files.readAllLines(symbols)) {
                String[] parts = line.split(" ");
                // Each id symbol of R.txt, such as "int id action_bar 0x7f080001", becomes <item
                // type="id" name="action_bar"/>. Lines with fewer than three fields are skipped.
                if (parts.length > 2 && parts[1].equals("id")) {
                    declared.append("<item type=\"id\" name=\"").append(parts[2]).append("\"/>\n");
                }
            }
            Files.createDirectories(res.resolve("values"));
            // Replaces any file of this name, so every id is declared as a resource of the
            // library.
            Files.writeString(res.resolve("values/aapt_declared_ids.xml"), declared.append("</resources>\n"));
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            // True once any regular file exists at any depth below dir.
            return walk.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = dest.resolve(entry.getName()).normalize();
                // Skips entries whose normalized path leaves dest, such as "../x", and everything
                // under META-INF.
                if (!out.startsWith(dest) || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created for each file, since an archive may list a file without
                    // its directory entries. Copying from the zip stream reads only the current
                    // entry.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order puts each path before its parent, so children are deleted before
                // the directories that hold them. A missing directory is a no-op.
                for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
