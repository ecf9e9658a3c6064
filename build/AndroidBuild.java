// Build step run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path,
// so this copies each AAR's classes (classes.jar, libs/*.jar) into target/classes or
// target/test-classes, merges the AARs' res/ folders, and runs Debian's aapt to make R.java and
// target/resources.ap_ for the app and for every library package.
// Arguments: project folder, target folder, framework-res.apk.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        // args[0] is the project folder, args[1] the build output folder and args[2] the framework
        // resource package that aapt gets with -I. With fewer than three arguments an
        // ArrayIndexOutOfBoundsException is thrown before aapt starts.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path res = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        // Holds the manifest package names of the main AARs. The TreeSet drops duplicates and
        // keeps them sorted, so the --extra-packages value comes out in the same order on every
        // build.
        Set<String> packages = new TreeSet<>();
        // Only the main AARs give resources and package names. The test AARs get null for both, so
        // they only add classes to test-classes.
        unpack(target.resolve("aars-main.txt"), target.resolve("classes"), res, packages);
        unpack(target.resolve("aars-test.txt"), target.resolve("test-classes"), null, null);
        // Both folders are created even when no AAR was unpacked, because aapt is handed them as
        // the -J output and as the second -S folder.
        Files.createDirectories(gen);
        Files.createDirectories(res);
        // -m makes aapt write R.java under gen. --auto-add-overlay lets the second -S folder add
        // resources that the app's own res lacks. --custom-package sets the package of the app's R
        // class.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--custom-package", "telvadex.moonphasecalendar", "-J", gen.toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", res.toString(),
                "-A", base.resolve("src/main/assets").toString(), "-I", args[2],
                "-F", target.resolve("resources.ap_").toString()));
        // With packages {a.b, c.d}, aapt gets --extra-packages a.b:c.d and writes an R class for
        // each library as well; with no packages the option is left out.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log, and a nonzero exit code fails the build.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    /**
     * list holds AAR paths joined by File.pathSeparator. Jars go into classes, res files into res,
     * and each manifest package into packages. A missing list file means there are no AARs, and
     * the method returns quietly.
     */
    static void unpack(Path list, Path classes, Path res, Set<String> packages) throws IOException {
        if (!Files.exists(list)) return;
        // trim removes a trailing newline, and the empty check below skips blank pieces such as
        // the middle of "a.aar::b.aar".
        for (String aar : Files.readString(list).trim().split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // name is the file name with ".aar" removed, e.g. lib-1.0.aar gives lib-1.0; it
            // becomes the prefix that keeps each AAR's values files apart.
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractJar(zip.getInputStream(e), classes);
                    } else if (res != null && n.startsWith("res/") && !e.isDirectory()) {
                        // values*.xml files of different AARs share names: prefix them per AAR
                        Path out = res.resolve(n.substring(4));
                        // res/values-v21/styles.xml from lib.aar lands at
                        // aar-res/values-v21/lib_styles.xml. Other res files keep their name, so a
                        // later AAR's drawable replaces an earlier AAR's file of the same path.
                        if (n.matches("res/values[^/]*/[^/]+\\.xml"))
                            out = out.resolveSibling(name + "_" + out.getFileName());
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    } else if (packages != null && n.equals("AndroidManifest.xml")) {
                        // The package is read with a regex from the first package="..." attribute,
                        // not with an XML parser; a manifest without such an attribute adds
                        // nothing.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes()));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
        }
    }

    /**
     * Copies each non-directory entry of the jar into dir under its own path. META-INF entries are
     * skipped, so jar manifests and signature files never reach the class folder.
     */
    static void extractJar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // next getNextEntry call continues with the following entry.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
