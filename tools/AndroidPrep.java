/*
 * Build helper for compiling an Android app with Maven alone (no Android SDK, no Gradle).
 * Run by exec-maven-plugin as a JDK single-file program:  java tools/AndroidPrep.java key=value ...
 *
 * 1. AAR classes: classes.jar and libs/*.jar of every AAR are unpacked into target/classes
 *    (compile/runtime-scope AARs) or target/test-classes (test-only AARs), so that the Kotlin
 *    compile, the Java compile and Surefire all see them without any further configuration.
 * 2. AAR resources: res/ of every AAR is copied to target/aapt/aar/<name>/res, made readable
 *    for aapt v1: folders qualified -vNN with NN > maxResApi are dropped, and the aapt2-only
 *    shorthand <id name="x"/> becomes <item type="id" name="x"/>.
 * 3. Framework attributes newer than framework-res.apk (e.g. android:lStar, API 31) that library
 *    resources refer to are declared, with their real ids taken from android-all's android.R$attr,
 *    in a tiny "android" package (target/aapt/android-shim.apk) given to aapt as a second -I.
 * 4. aapt (v1) links the app's res (highest priority) and all library res into
 *    target/aapt/resources.ap_ and writes R.java for the app and every library package
 *    (--extra-packages, --non-constant-id) into target/generated-sources/aapt.
 *    With appR=committed the app's own generated R.java is deleted (a committed R.java is compiled),
 *    and the app's res is linked from a copy whose values/public.xml pins every resource that exists
 *    to the id the committed R.java gives it.
 * 5. View binding: a binding class (package <app>.databinding) is generated from every layout, in the
 *    form Android's generator writes, unless one is committed under that name.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state is static: opt holds the key=value arguments parsed in main, and droppedDirs collects
 * the AAR resource folders unpackAar skipped, which main prints in its closing summary.
 */
public class AndroidPrep {
    /**
     * Matches only a trailing -vNN, so "drawable-v24" gives 24, while a folder with no version
     * qualifier never matches and is always kept.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
    /**
     * Only the self-closing form with name as its sole attribute matches; a tag with other
     * attributes or a closing tag is left as it is.
     */
    static final Pattern ID_SHORTHAND = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * The lazy [^>]*? with DOTALL finds package= anywhere inside the opening <manifest> tag, even
     * across lines, but never past its first '>'.
     */
    static final Pattern PACKAGE_ATTR = Pattern.compile("<manifest\\b[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL);

    /**
     * Filled once by main; req throws for a missing key, while optional keys fall back to
     * getOrDefault values.
     */
    static Map<String, String> opt = new HashMap<>();
    static List<String> droppedDirs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        // Each argument is split at its first '=', so a value may itself contain '='; an argument
        // with no '=' makes substring throw.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        Path base = Paths.get(req("basedir"));
        Path target = base.resolve("target");
        Path work = target.resolve("aapt");
        // genDir, classesDir and testClassesDir may redirect the outputs; otherwise they sit under
        // basedir/target.
        Path gen = Paths.get(opt.getOrDefault("genDir", target.resolve("generated-sources/aapt").toString()));
        Path classes = Paths.get(opt.getOrDefault("classesDir", target.resolve("classes").toString()));
        Path testClasses = Paths.get(opt.getOrDefault("testClassesDir", target.resolve("test-classes").toString()));
        int maxResApi = Integer.parseInt(opt.getOrDefault("maxResApi", "29"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        String appPackage = req("package");

        // work and gen are wiped so shim files, copied res, R or binding classes of an earlier run
        // cannot leak into this one; classes and test-classes are not wiped, so unpacked classes
        // overwrite earlier ones.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);

        List<Path> mainAars = readList(req("mainAars"));
        List<Path> testAars = readList(req("testAars"));
        // An AAR on both lists counts as main only: its classes go to classes and its res is
        // linked, and the test-only loop skips it.
        testAars.removeAll(mainAars);

        // 1 + 2: unpack AARs
        List<Path> libResDirs = new ArrayList<>();
        LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
        Path assets = work.resolve("assets");
        Path appAssets = base.resolve("src/main/assets");
        // App assets are copied before any AAR is unpacked, so an AAR asset with the same relative
        // path overwrites the app's file.
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);
        Set<String> usedNames = new HashSet<>();
        for (Path aar : mainAars) {
            // Two AARs with the same file name get distinct folders: the second "core" becomes
            // "core_", a third "core__".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            while (!usedNames.add(name)) name = name + "_";
            Path libDir = work.resolve("aar").resolve(name);
            String pkg = unpackAar(aar, libDir, classes, assets, maxResApi);
            if (Files.isDirectory(libDir.resolve("res"))) libResDirs.add(libDir.resolve("res"));
            // A library package gets an R class only if it differs from the app's and its AAR
            // shipped a non-empty R.txt; unpackAar always writes an R.txt first, so Files.size
            // finds the file.
            if (pkg != null && !pkg.equals(appPackage) && Files.size(libDir.resolve("R.txt")) > 0) extraPackages.add(pkg);
        }
        // Test-only AARs contribute classes only; their res and assets are not linked.
        for (Path aar : testAars) unpackClasses(aar, testClasses);

        // 3: framework attribute shim
        Path shim = buildAttrShim(aapt, work, Paths.get(req("framework")), Paths.get(req("androidAll")));

        // manifest: fill in what Gradle would (package, ${applicationId}, uses-sdk)
        Path manifest = work.resolve("AndroidManifest.xml");
        String m = new String(Files.readAllBytes(base.resolve(opt.getOrDefault("manifest", "src/main/AndroidManifest.xml"))), StandardCharsets.UTF_8);
        // ${applicationId} becomes the applicationId option, or the app package when that option
        // is absent.
        m = m.replace("${applicationId}", opt.getOrDefault("applicationId", appPackage));
        // A package attribute is added only when the <manifest> tag has none.
        if (!PACKAGE_ATTR.matcher(m).find()) m = m.replaceFirst("<manifest\\b", "<manifest package=\"" + appPackage + "\"");
        if (!m.contains("<uses-sdk")) {
            // $1 keeps the matched opening tag, so uses-sdk is inserted right after its '>', with
            // minSdk default 21 and targetSdk default 35.
            m = m.replaceFirst("(<manifest\\b[^>]*>)", "$1\n    <uses-sdk android:minSdkVersion=\"" + opt.getOrDefault("minSdk", "21")
                    + "\" android:targetSdkVersion=\"" + opt.getOrDefault("targetSdk", "35") + "\"/>");
        }
        Files.write(manifest, m.getBytes(StandardCharsets.UTF_8));

        // 4: aapt package
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", manifest.toString()));
        Path appRes = base.resolve(opt.getOrDefault("res", "src/main/res"));
        Path committedR = base.resolve("src/main/java").resolve(appPackage.replace('.', '/')).resolve("R.java");
        // Pinning needs appR=committed and an existing committed R.java; the linked res is then
        // the copy in work/app-res, so the app's own res folder is never written to.
        if (Files.isDirectory(appRes) && "committed".equals(opt.get("appR")) && Files.exists(committedR)) {
            Path pinned = work.resolve("app-res");
            copyTree(appRes, pinned);
            pinCommittedIds(pinned, committedR);
            appRes = pinned;
        }
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : libResDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // framework-res.apk comes first, then the shim with the attributes it lacks.
        cmd.addAll(Arrays.asList("-I", req("framework"), "-I", shim.toString()));
        // Packages are joined with ':', e.g. androidx.core and androidx.appcompat give
        // "androidx.core:androidx.appcompat".
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", work.resolve("resources.ap_").toString()));
        run(cmd);

        if ("committed".equals(opt.getOrDefault("appR", "generated"))) {
            // The R.java aapt just wrote for the app package is removed so only the committed one
            // is compiled; Files.delete throws if aapt wrote none.
            Files.delete(gen.resolve(appPackage.replace('.', '/')).resolve("R.java"));
        }
        // appRes may be the pinned copy here, which holds the same layout files aapt linked.
        int bindings = generateBindings(appRes.resolve("layout"), base.resolve("src/main/java"), gen, appPackage);
        System.out.printf("[android-prep] %d view bindings generated%n", bindings);
        System.out.printf("[android-prep] %d AARs (+%d test-only), %d res dirs, R for %s + %d library packages, dropped %s, %d ms%n",
                mainAars.size(), testAars.size(), libResDirs.size(), appPackage, extraPackages.size(),
                droppedDirs.isEmpty() ? "nothing" : droppedDirs, System.currentTimeMillis() - t0);
    }

    static final Pattern R_CLASS = Pattern.compile("class (\\w+) \\{(.*?)\\n  \\}", Pattern.DOTALL);
    static final Pattern R_FIELD = Pattern.compile("public static int (\\w+) = (0x[0-9a-fA-F]+);");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");
    static final Pattern VALUE_ENTRY = Pattern.compile("<(string|color|style|dimen|bool|integer|string-array|array|item)\\b[^>]*?\\bname=\"([^\"]+)\"([^>]*)>");

    /**
     * Writes values/public.xml into the copied app res: each resource that exists there and that the
     * committed R.java names keeps R.java's id. aapt v1 checks public ids before it compiles layouts,
     * so every pinned id is also declared as an item.
     */
    static void pinCommittedIds(Path res, Path committedR) throws IOException {
        // Maps a resource type such as "drawable", "string" or "id" to the names defined in res,
        // so only those get pinned.
        Map<String, Set<String>> existing = new HashMap<>();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                if (!Files.isRegularFile(f)) continue;
                // The type is the folder name before its first qualifier: "drawable-hdpi" gives
                // "drawable", "values-night" gives "values".
                String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
                String file = f.getFileName().toString(), text = null;
                if (file.endsWith(".xml")) {
                    text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                    // Every @+id/ in any XML file declares an id, whatever folder the file is in.
                    Matcher id = NEW_ID.matcher(text);
                    while (id.find()) existing.computeIfAbsent("id", k -> new HashSet<>()).add(id.group(1));
                }
                if (!type.equals("values")) {
                    // A file resource drops its extension and a trailing .9: "btn.9.png" gives
                    // "btn", "main.xml" gives "main".
                    existing.computeIfAbsent(type, k -> new HashSet<>()).add(file.replaceFirst("(\\.9)?\\.[^.]+$", ""));
                } else if (text != null) {
                    Matcher v = VALUE_ENTRY.matcher(text);
                    while (v.find()) {
                        String kind = v.group(1);
                        // An <item> counts only with a type attribute, which then names its type,
                        // e.g. <item type="id" name="x"/> is an id; one without type is skipped.
                        if (kind.equals("item")) {
                            Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(v.group(0));
                            if (!t.find()) continue;
                            kind = t.group(1);
                        }
                        // "string-array" becomes "array", the R class its fields live in.
                        if (kind.endsWith("array")) kind = "array";
                        existing.computeIfAbsent(kind, k -> new HashSet<>()).add(v.group(2));
                    }
                }
            }
        }
        StringBuilder items = new StringBuilder(), pub = new StringBuilder();
        Matcher c = R_CLASS.matcher(new String(Files.readAllBytes(committedR), StandardCharsets.UTF_8));
        while (c.find()) {
            String type = c.group(1);
            if (type.equals("attr") || type.equals("styleable")) continue;
            Map<String, String> byField = new HashMap<>();
            // R field names carry '_' where the resource has '.', so style "Theme.App" is found
            // through field Theme_App and pinned under its real name.
            for (String name : existing.getOrDefault(type, Collections.emptySet())) byField.put(name.replace('.', '_'), name);
            Matcher f = R_FIELD.matcher(c.group(2));
            while (f.find()) {
                String name = byField.get(f.group(1));
                // Fields for resources no longer in res are skipped, so public.xml names only
                // resources aapt will find.
                if (name == null) continue;
                if (type.equals("id")) items.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                        .append("\" id=\"").append(f.group(2)).append("\"/>\n");
            }
        }
        // Replaces any public.xml in the copy; e.g. field main = 0x7f0b001c in class layout, with
        // res/layout/main.xml present, yields <public type="layout" name="main" id="0x7f0b001c"/>,
        // id items written before all public lines.
        write(res.resolve("values/public.xml"), ("<resources>\n" + items + pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** One binding class per layout, as Android's view binding writes it; committed ones are kept. */
    static int generateBindings(Path layouts, Path sources, Path gen, String appPackage) throws Exception {
        // A res folder without layout gives 0 bindings and writes nothing.
        if (!Files.isDirectory(layouts)) return 0;
        String pkg = appPackage + ".databinding";
        int count = 0;
        List<Path> files;
        // Only direct .xml children are read, sorted by name, so layout-land and other qualified
        // folders get no binding.
        try (Stream<Path> s = Files.list(layouts)) { files = s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList()); }
        for (Path layout : files) {
            String name = layout.getFileName().toString().replace(".xml", "");
            // e.g. activity_main.xml gives ActivityMainBinding.
            String cls = bindingName(name);
            // A committed binding of that class name wins; nothing is generated or counted for
            // that layout.
            if (Files.exists(sources.resolve(pkg.replace('.', '/')).resolve(cls + ".java"))) continue;
            // The default factory is not namespace-aware, so collectIds reads attributes by their
            // literal prefixed names such as android:id.
            org.w3c.dom.Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(layout.toFile()).getDocumentElement();
            // The root's view class types rootView and every cast of it in the generated code.
            String rootType = viewClass(root.getTagName());
            List<String[]> fields = new ArrayList<>();   // {field, type, id, include binding or null}
            collectIds(root, root, fields);
            StringBuilder b = new StringBuilder();
            b.append("// Generated at build time from res/layout/").append(name).append(".xml by tools/AndroidPrep.java.\n")
             .append("package ").append(pkg).append(";\n\n")
             .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
             .append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
             .append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n")
             .append("import ").append(appPackage).append(".R;\n\n")
             .append("public final class ").append(cls).append(" implements ViewBinding {\n")
             .append("  @NonNull\n  private final ").append(rootType).append(" rootView;\n\n");
            StringJoiner params = new StringJoiner(", "), args = new StringJoiner(", ");
            for (String[] f : fields) {
                b.append("  @NonNull\n  public final ").append(f[1]).append(' ').append(f[0]).append(";\n\n");
                params.add("@NonNull " + f[1] + " " + f[0]);
            }
            // The private constructor takes rootView, then each field in document order, the same
            // order args is built in for bind.
            b.append("  private ").append(cls).append("(@NonNull ").append(rootType).append(" rootView")
             .append(fields.isEmpty() ? "" : ", " + params).append(") {\n    this.rootView = rootView;\n");
            for (String[] f : fields) b.append("    this.").append(f[0]).append(" = ").append(f[0]).append(";\n");
            b.append("  }\n\n  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n")
             .append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
             .append("    return inflate(inflater, null, false);\n  }\n\n")
             .append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater,\n")
             .append("      @Nullable ViewGroup parent, boolean attachToParent) {\n")
             .append("    View root = inflater.inflate(R.layout.").append(name).append(", parent, false);\n")
             .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n")
             .append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
            StringBuilder lookups = new StringBuilder();
            for (String[] f : fields) {
                // The root's own field (id null) is passed the cast rootView instead of a lookup.
                if (f[2] == null) { args.add("(" + rootType + ") rootView"); continue; }
                // For an include the found View is kept in <field>View and wrapped by the included
                // layout's binding's bind, so the field holds that binding, not the view.
                String view = f[3] == null ? f[0] : f[0] + "View";
                lookups.append("      id = R.id.").append(f[2]).append(";\n      ").append(f[3] == null ? f[1] : "View")
                       .append(' ').append(view).append(" = ViewBindings.findChildViewById(rootView, id);\n")
                       .append("      if (").append(view).append(" == null) {\n        break missingId;\n      }\n");
                if (f[3] != null) lookups.append("      ").append(f[1]).append(' ').append(f[0]).append(" = ").append(f[1])
                       .append(".bind(").append(view).append(");\n");
                lookups.append('\n');
                args.add(f[0]);
            }
            String ctor = "new " + cls + "((" + rootType + ") rootView" + (fields.isEmpty() ? "" : ", " + args) + ")";
            // With no descendant ids, bind returns directly, without the labelled block or the id
            // variable.
            if (lookups.length() == 0) {
                b.append("    return ").append(ctor).append(";\n  }\n}\n");
            } else {
                // Each lookup assigns id before searching, so break missingId leaves with the
                // missing view's id and the exception names it, e.g. "Missing required view with
                // ID: <app>:id/title".
                b.append("    int id;\n    missingId: {\n").append(lookups).append("      return ").append(ctor).append(";\n    }\n")
                 .append("    String missingId = rootView.getResources().getResourceName(id);\n")
                 .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n  }\n}\n");
            }
            // Written to gen/<app>/databinding, next to the R classes aapt wrote into gen.
            write(gen.resolve(pkg.replace('.', '/')).resolve(cls + ".java"), b.toString().getBytes(StandardCharsets.UTF_8));
            count++;
        }
        return count;
    }

    /** Every view with an @+id: the root itself (field bound to rootView, id null) or a descendant. */
    static void collectIds(org.w3c.dom.Element e, org.w3c.dom.Element root, List<String[]> out) {
        // matches() requires the whole attribute to be @+id/name, so a plain @id/ reference adds
        // no field.
        Matcher id = NEW_ID.matcher(e.getAttribute("android:id"));
        if (id.matches()) {
            // Field names are the id in camel case: user_name gives userName.
            String field = camel(id.group(1));
            if (e.getTagName().equals("include")) {
                // An include's field is typed by the included layout's binding, e.g.
                // layout="@layout/toolbar_main" gives ToolbarMainBinding.
                String layout = e.getAttribute("layout").replace("@layout/", "");
                out.add(new String[] {field, bindingName(layout), id.group(1), layout});
            } else {
                // A root with an id is recorded with a null id, so bind uses rootView for it
                // instead of a lookup.
                out.add(new String[] {field, viewClass(e.getTagName()), e == root ? null : id.group(1), null});
            }
        }
        // Depth-first in document order, which fixes the order of fields, constructor parameters
        // and lookups.
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) collectIds((org.w3c.dom.Element) n, root, out);
        }
    }

    /**
     * A dotted tag is already fully qualified; View, ViewGroup, ViewStub, SurfaceView and
     * TextureView live in android.view, WebView in android.webkit, and any other tag in
     * android.widget, e.g. TextView gives android.widget.TextView.
     */
    static String viewClass(String tag) {
        if (tag.contains(".")) return tag;
        if (Arrays.asList("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView").contains(tag)) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    static String bindingName(String layout) {
        // The leading '_' makes camel upper-case the first letter: main_item gives
        // MainItemBinding.
        return camel("_" + layout) + "Binding";
    }

    /**
     * Drops every '_' and upper-cases the character after it; others are kept, so "a__b" gives
     * "aB" and a trailing '_' just vanishes.
     */
    static String camel(String name) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char ch : name.toCharArray()) {
            if (ch == '_') { up = true; continue; }
            sb.append(up ? Character.toUpperCase(ch) : ch);
            up = false;
        }
        return sb.toString();
    }

    /** Unpacks one AAR: classes into classesDir, res (filtered) and R.txt into libDir, assets into assetsDir. Returns its package. */
    static String unpackAar(Path aar, Path libDir, Path classesDir, Path assetsDir, int maxResApi) throws IOException {
        String pkg = null;
        Files.createDirectories(libDir);
        // An empty R.txt is written first and replaced only if the AAR has one, so main's size
        // check always finds a file.
        Files.write(libDir.resolve("R.txt"), new byte[0]);
        try (ZipFile zf = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zf.getInputStream(e)) { extractJar(in, classesDir); }
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher pm = PACKAGE_ATTR.matcher(new String(zf.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    // Only the package attribute of the library manifest is used; nothing else of
                    // it reaches the app manifest.
                    if (pm.find()) pkg = pm.group(1);
                } else if (n.equals("R.txt")) {
                    try (InputStream in = zf.getInputStream(e)) { Files.copy(in, libDir.resolve("R.txt"), StandardCopyOption.REPLACE_EXISTING); }
                } else if (n.startsWith("assets/")) {
                    // Assets keep their path below assets/, so a same-named file from a later AAR
                    // overwrites an earlier one.
                    write(assetsDir.resolve(n.substring("assets/".length())), zf.getInputStream(e).readAllBytes());
                } else if (n.startsWith("res/")) {
                    String[] parts = n.split("/");
                    if (parts.length != 3) continue;
                    Matcher vm = VERSION_QUALIFIER.matcher(parts[1]);
                    // With maxResApi 29, values-v31 is dropped and recorded as
                    // "lib.aar:values-v31", while values-v29 and drawable-v24 are kept.
                    if (vm.find() && Integer.parseInt(vm.group(1)) > maxResApi) {
                        String d = aar.getFileName() + ":" + parts[1];
                        // Recorded once per folder even though each of its files reaches this
                        // branch.
                        if (!droppedDirs.contains(d)) droppedDirs.add(d);
                        continue;
                    }
                    byte[] data = zf.getInputStream(e).readAllBytes();
                    // Only values*.xml files are rewritten; every other res file is copied byte
                    // for byte.
                    if (parts[1].startsWith("values") && n.endsWith(".xml")) {
                        String s = new String(data, StandardCharsets.UTF_8);
                        s = ID_SHORTHAND.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                        data = s.getBytes(StandardCharsets.UTF_8);
                    }
                    write(libDir.resolve(n), data);
                }
            }
        }
        return pkg;
    }

    /**
     * Same jar selection as unpackAar, but nothing else of the AAR is read.
     */
    static void unpackClasses(Path aar, Path classesDir) throws IOException {
        try (ZipFile zf = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zf.getInputStream(e)) { extractJar(in, classesDir); }
                }
            }
        }
    }

    static void extractJar(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Skips the jar manifest, module-info, multi-release copies under META-INF/versions
            // and signature files, since every jar is unpacked into one shared folder.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.startsWith("META-INF/versions/") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            // On a ZipInputStream readAllBytes stops at the end of the current entry, so data is
            // just this file.
            byte[] data = zin.readAllBytes();
            Path p = out.resolve(n);
            // Registrations are merged line by line without duplicates, in first-seen order; any
            // other file from a later jar simply overwrites an earlier one.
            if (n.startsWith("META-INF/services/") && Files.exists(p)) {   // merge service registrations
                LinkedHashSet<String> lines = new LinkedHashSet<>(Files.readAllLines(p));
                lines.addAll(Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\\R")));
                data = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
            }
            write(p, data);
        }
    }

    /** Declares, in a package named "android", every framework attribute that android-all knows and framework-res.apk lacks. */
    static Path buildAttrShim(String aapt, Path work, Path frameworkApk, Path androidAll) throws Exception {
        // known is the framework's attr entry count, i.e. the first attr entry index it lacks.
        int known = frameworkAttrCount(frameworkApk);
        StringBuilder sb = new StringBuilder("<resources>\n");
        int count = 0;
        // A null parent keeps the JDK's class path from supplying android.R, and initialize=false
        // runs no static initializer.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
            Class<?> attr = Class.forName("android.R$attr", false, cl);
            TreeMap<Integer, String> byId = new TreeMap<>();
            for (Field f : attr.getFields()) {
                // Static int fields are keyed by value, so the TreeMap walks attributes in id
                // order.
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) byId.put(f.getInt(null), f.getName());
            }
            for (Map.Entry<Integer, String> en : byId.entrySet()) {
                int id = en.getKey();
                // Keeps package 0x01, type 0x01 ids whose entry index is at least known: with
                // known 0x0600, 0x01010600 is declared and 0x010105ff is not.
                if ((id >>> 16) != 0x0101 || (id & 0xffff) < known) continue;
                sb.append("  <attr name=\"").append(en.getValue()).append("\"/>\n");
                // Each attribute is declared and given android-all's id through <public>, so
                // library references resolve to that id.
                sb.append("  <public type=\"attr\" name=\"").append(en.getValue()).append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
                count++;
            }
        }
        sb.append("</resources>\n");
        Path dir = work.resolve("android-shim");
        write(dir.resolve("res/values/attrs.xml"), sb.toString().getBytes(StandardCharsets.UTF_8));
        write(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n".getBytes(StandardCharsets.UTF_8));
        Path apk = work.resolve("android-shim.apk");
        // -x makes aapt give the shim's resources non-application ids, package 0x01 rather than
        // 0x7f, so the pinned attr ids fit.
        run(Arrays.asList(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        System.out.println("[android-prep] framework-res.apk has " + known + " attrs; shim declares " + count + " newer ones");
        return apk;
    }

    /** Number of entries of the attr type (id 1) in the framework's resources.arsc. */
    static int frameworkAttrCount(Path apk) throws IOException {
        byte[] b;
        try (ZipFile zf = new ZipFile(apk.toFile())) { b = zf.getInputStream(zf.getEntry("resources.arsc")).readAllBytes(); }
        // Chunk fields of resources.arsc are little-endian, as the format stores them.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int pos = buf.getShort(2) & 0xffff;                       // skip ResTable_header
        // Walks top-level chunks by their size field: each starts with a 16-bit type, a 16-bit
        // header size and a 32-bit total size.
        while (pos < b.length) {
            int type = buf.getShort(pos) & 0xffff, hdr = buf.getShort(pos + 2) & 0xffff, size = buf.getInt(pos + 4);
            if (type == 0x0200) {                                 // RES_TABLE_PACKAGE_TYPE: walk its chunks
                // A package's child chunks start after its header and are walked up to the
                // package's end.
                int p = pos + hdr;
                while (p < pos + size) {
                    int t = buf.getShort(p) & 0xffff, s = buf.getInt(p + 4);
                    // In a typeSpec chunk byte 8 is the type id and the int at offset 12 its entry
                    // count; the first typeSpec of type 1 answers.
                    if (t == 0x0202 && (b[p + 8] & 0xff) == 1) return buf.getInt(p + 12);   // typeSpec of attr
                    p += s;
                }
            }
            pos += size;
        }
        // No attr typeSpec fails the build instead of yielding a count.
        throw new IOException("no attr typeSpec in " + apk);
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout so one reader drains both and the child cannot stall on a
        // full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                // the shim shares package id 0x01 with framework-res.apk; aapt warns about that on every lookup
                if (l.contains("entry index(") && l.contains("beyond type entryCount")) continue;
                if (l.contains("ResTable_typeSpec entry count inconsistent")) continue;
                // Output is buffered and printed only after the process exits, without blank
                // lines.
                if (!l.isBlank()) out.add(l);
            }
        }
        int rc = p.waitFor();
        out.forEach(System.out::println);
        // A non-zero exit fails the build and shows the whole command line.
        if (rc != 0) throw new IllegalStateException("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
    }

    static List<Path> readList(String file) throws IOException {
        Path f = Paths.get(file);
        if (!Files.exists(f)) return new ArrayList<>();
        // The list file holds paths joined by the platform's path separator; a missing file gives
        // an empty list, and the result is a mutable ArrayList so main's removeAll works.
        return Arrays.stream(new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim().split(Pattern.quote(File.pathSeparator)))
                .map(String::trim).filter(s -> !s.isEmpty()).map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
    }

    static String req(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    static void write(Path p, byte[] data) throws IOException {
        // Parent folders are created first; an existing file is overwritten.
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Only regular files are copied, each keeping its path below from, so
                // from/values/x.xml lands at to/values/x.xml.
                if (Files.isRegularFile(p)) write(to.resolve(from.relativize(p).toString()), Files.readAllBytes(p));
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each path after everything inside it, so every folder is already
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
