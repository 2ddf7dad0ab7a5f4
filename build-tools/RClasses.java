/*
 * Gathers the resource symbols of every unpacked library folder under args[0], groups them by the
 * package named in that folder's manifest, writes one R.java per package into an r-sources folder
 * beside args[0], and compiles them all with the JDK's system compiler into args[1]. Reading and
 * writing share the packages map, which goes from package name to resource type to field
 * declarations. Its TreeMaps keep packages and types sorted, so the output is the same on every
 * run. Folders lacking R.txt, the manifest or a package attribute add nothing.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.tools.ToolProvider;

/**
 * Build step: writes the non-final R classes of each unpacked AAR (args[0]/NAME, with its R.txt
 * and AndroidManifest.xml) and compiles them into the class folder args[1].
 */
public class RClasses {
    public static void main(String[] args) throws IOException {
        Map<String, Map<String, List<String>>> packages = new TreeMap<>();
        try (Stream<Path> aars = Files.list(Path.of(args[0]))) {
            for (Path aar : (Iterable<Path>) aars::iterator) {
                Path rTxt = aar.resolve("R.txt");
                Path manifest = aar.resolve("AndroidManifest.xml");
                if (!Files.isRegularFile(rTxt) || !Files.isRegularFile(manifest)) {
                    continue;
                }
                // The package is taken by regex as the first package="..." attribute in the
                // manifest text, with no XML parsing.
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (!pkg.find()) {
                    continue;
                }
                // Libraries that declare the same package share one map, so their symbols merge
                // into a single R class.
                Map<String, List<String>> types = packages.computeIfAbsent(pkg.group(1), p -> new TreeMap<>());
                for (String line : Files.readAllLines(rTxt)) {
                    // "int string name 0x7f..." or "int[] styleable name { 0x7f..., ... }"
                    String[] f = line.trim().split(" ", 4);
                    // Splitting into at most four parts keeps a whole array initializer, spaces
                    // included, as the fourth part. Lines with fewer than four tokens, blank ones
                    // included, are ignored.
                    if (f.length == 4) {
                        List<String> fields = types.computeIfAbsent(f[1], t -> new ArrayList<>());
                        // For example "int string app_name 0x7f0f0001" becomes "public static int
                        // app_name = 0x7f0f0001;". The field is not final, so a reference to it is
                        // not inlined as a constant.
                        String field = "public static " + f[0] + " " + f[2] + " = " + f[3] + ";";
                        // Identical declarations coming from several libraries of one package are
                        // written only once.
                        if (!fields.contains(field)) {
                            fields.add(field);
                        }
                    }
                }
            }
        }
        // Existing files in r-sources are overwritten, never cleared first.
        Path src = Files.createDirectories(Path.of(args[0], "..", "r-sources"));
        List<String> files = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String>>> pkg : packages.entrySet()) {
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\npublic final class R {\n");
            for (Map.Entry<String, List<String>> type : pkg.getValue().entrySet()) {
                java.append("public static final class ").append(type.getKey()).append(" {\n");
                type.getValue().forEach(field -> java.append(field).append('\n'));
                java.append("}\n");
            }
            Path file = src.resolve(pkg.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            // The closing brace appended here ends the outer R class.
            Files.writeString(file, java.append("}\n"));
            files.add(file.toString());
        }
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", args[1]));
        javac.addAll(files);
        // With no package found, javac is not run at all. Compile errors are only printed by the
        // tool, so a nonzero exit status is turned into an exception that fails the build step.
        if (!files.isEmpty() && ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("R classes did not compile");
        }
    }
}
