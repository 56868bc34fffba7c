/*
 * Turns an Android project and its AAR dependencies into what a plain JVM build needs: unpacked
 * library classes, resource directories the older aapt accepts, a linked resource package with its
 * symbol table, and R classes. main runs the steps in a fixed order, because each reads what the
 * one before wrote under the build directory. explode feeds the Aar records to class extraction
 * and resource normalising, normaliseResources returns the directories aapt links, and the R.txt
 * that aapt writes is the input of writeRClasses. Static fields carry the shared state: the two
 * roots, the log writer, the warning count, and the maps that resource normalising fills across
 * all res sets of one run. A fatal problem goes through fail, which ends the process with exit
 * code 1.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android pre-build step, run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's
 * single-file source launcher: {@code java src/build/AndroidPrebuild.java BASEDIR BUILDDIR FRAMEWORK_RES_APK EXTRA_PKGS [AAPT]}.
 * Needs only the JDK and Debian's aapt (no bash, no unzip), so it runs the same on x86_64 and arm64.
 *
 * Input: maven-dependency-plugin has copied every AAR (transitive) into
 * BUILDDIR/aars/{main,test}/<group path>/<artifactId>/<version>/*.aar (useRepositoryLayout).
 *
 *  0. explode each .aar into BUILDDIR/aars-x/{main,test}/... (skipped when unchanged);
 *  1. copy classes.jar + libs/*.jar of main-scope AARs into BUILDDIR/classes and of test-only AARs
 *     into BUILDDIR/test-classes, so javac, kotlinc, kapt and surefire see them. META-INF/*.kotlin_module
 *     get a per-artifact prefix (two libraries built from Gradle modules of the same name would otherwise
 *     overwrite each other's Kotlin module mapping); classes present in two AARs are reported;
 *  2. normalise app + AAR res for aapt v1 into BUILDDIR/aapt-res/NNN (aapt2-only syntax: {@code <id>} tag,
 *     inline {@code <aapt:attr>}, duplicate attr definitions across libraries, duplicate attrs in one styleable);
 *  3. run aapt: R.java for the app package and every library / app-side extra package, plus
 *     BUILDDIR/resources.ap_ (loaded by Robolectric through com/android/tools/test_config.properties);
 *  4. copy src/main/java, less the files of the pom's exclude list (6th argument, whitespace separated
 *     paths relative to src/main/java), to BUILDDIR/src-main, the source root kapt, kotlinc and javac read.
 */
public class AndroidPrebuild {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
  /**
   * Captures the first package="..." value in a manifest; it is used on AAR manifests and on the
   * app manifest.
   */
  static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

  /**
   * Absolute project and build directories, set once at the start of main; every other path is
   * resolved against one of them.
   */
  static Path base, out;
  /**
   * Set only inside main's try block; warn and lap write to it without a null check, and
   * copySources runs before it is set, so copySources must not call them.
   */
  static PrintWriter log;
  /**
   * Counted by warn and reported in the final summary line; warnings never stop the build.
   */
  static int warnings;

  /**
   * One unpacked AAR: scope is main or test, id its repository path joined with dots, pkg the
   * manifest package (null if none found), dir the unpacked directory, rTxtLines the non-blank
   * R.txt lines (0 without R.txt), hasRes whether res holds any file.
   */
  static final class Aar {
    String scope, id, pkg;
    Path dir;
    long rTxtLines;
    boolean hasRes;
  }

  public static void main(String[] args) throws Exception {
    // Only the first three arguments are required; the others default to no extra packages, the
    // aapt found on PATH, and no excluded sources.
    if (args.length < 3) {
      System.err.println("usage: AndroidPrebuild BASEDIR BUILDDIR FRAMEWORK_RES_APK [EXTRA_PKGS] [AAPT]");
      System.exit(2);
    }
    base = Paths.get(args[0]).toAbsolutePath();
    out = Paths.get(args[1]).toAbsolutePath();
    String framework = args[2];
    String appExtra = args.length > 3 ? args[3] : "";
    String aapt = args.length > 4 && !args[4].isBlank() ? args[4] : "aapt";
    // Excluded paths are split on whitespace and compared with paths relative to src/main/java
    // written with forward slashes, e.g. com/x/Foo.java.
    Set<String> excludes = new HashSet<>(Arrays.asList((args.length > 5 ? args[5] : "").trim().split("\\s+")));
    Files.createDirectories(out);
    // Runs before the log is opened and before t0, so its time is left out of the summary but
    // counted in the first lap, whose clock starts at class initialisation.
    copySources(excludes);
    long t0 = System.currentTimeMillis();
    // Try-with-resources closes and flushes the log on a normal return; fail flushes it itself,
    // since System.exit skips the close.
    try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(out.resolve("android-prebuild.log")))) {
      log = pw;
      if (!Files.isRegularFile(Paths.get(framework))) {
        fail(framework + " missing: apt-get install -y aapt android-framework-res");
      }
      List<Aar> aars = explode();
      lap("explode");
      extractClasses(aars);
      lap("classes");
      List<Path> resDirs = normaliseResources(aars);
      lap("res-normalise");
      // aapt must run before writeRClasses: it writes BUILDDIR/R.txt, the merged symbol table the
      // R classes are generated from.
      runAapt(aapt, framework, appExtra, aars, resDirs);
      lap("aapt");
      writeRClasses(appExtra, aars);
      lap("R.java");
    }
    System.out.printf("[android-prebuild] %d AARs, %d warnings, %d ms (log: %s)%n",
        countAars(), warnings, System.currentTimeMillis() - t0, out.resolve("android-prebuild.log"));
  }

  /** src/main/java less the excluded files -> BUILDDIR/src-main (rewritten only where it changed). */
  static void copySources(Set<String> excludes) throws IOException {
    // src/main/java must exist; Files.walk throws on a missing directory.
    Path src = base.resolve("src/main/java"), dest = out.resolve("src-main");
    Set<Path> keep = new HashSet<>();
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
        if (excludes.contains(rel)) continue;
        Path t = dest.resolve(rel);
        keep.add(t);
        // COPY_ATTRIBUTES below gives each copy its source's modification time, so on the next run
        // an equal time means unchanged and the copy is skipped; any change of the source time,
        // newer or older, triggers a rewrite.
        if (Files.exists(t) && Files.getLastModifiedTime(t).equals(Files.getLastModifiedTime(p))) continue;
        Files.createDirectories(t.getParent());
        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
    // The second pass deletes files in src-main that this run did not keep, that is sources
    // removed from src/main/java or newly excluded; empty directories stay.
    if (!Files.isDirectory(dest)) return;
    try (Stream<Path> s = Files.walk(dest)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) if (!keep.contains(p)) Files.delete(p);
    }
  }

  /**
   * Set at class initialisation, so the first lap also counts everything main did before it.
   */
  static long lastLap = System.currentTimeMillis();
  static void lap(String what) {
    long now = System.currentTimeMillis();
    log.println("time " + what + ": " + (now - lastLap) + " ms");
    lastLap = now;
  }

  /**
   * Filled by explode; stays 0 if the run ends before it.
   */
  static int aarCount;
  static int countAars() { return aarCount; }

  /**
   * Ends the JVM at once, so no caller continues after it; the null check lets it work even before
   * main has opened the log.
   */
  static void fail(String msg) {
    System.err.println("[android-prebuild] ERROR: " + msg);
    if (log != null) { log.println("ERROR: " + msg); log.flush(); }
    System.exit(1);
  }

  static void warn(String msg) {
    warnings++;
    log.println("WARN: " + msg);
  }

  // ------------------------------------------------------------------ 0. explode
  static List<Aar> explode() throws IOException {
    List<Aar> result = new ArrayList<>();
    // main scope first, then test; the result keeps that order and, within a scope, sorted path
    // order.
    for (String scope : List.of("main", "test")) {
      Path root = out.resolve("aars").resolve(scope);
      if (!Files.isDirectory(root)) continue;
      List<Path> files;
      try (Stream<Path> s = Files.walk(root)) {
        files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
      }
      for (Path aarFile : files) {
        // rel is the group/artifact/version directory, e.g. a/b/c/v for group a.b, artifact c,
        // version v; it names both the output directory and the id a.b.c.v.
        Path rel = root.relativize(aarFile.getParent());
        Path dest = out.resolve("aars-x").resolve(scope).resolve(rel);
        Path stamp = dest.resolve(".stamp");
        // Unpacks again only when there is no stamp yet or the .aar is newer than the stamp; the
        // stamp is written last, so an interrupted unzip leaves no stamp and is redone on the next
        // run.
        if (!Files.exists(stamp)
            || Files.getLastModifiedTime(aarFile).compareTo(Files.getLastModifiedTime(stamp)) > 0) {
          // Deleting first drops files that an older copy of the AAR had and the new one lacks.
          deleteTree(dest);
          unzip(aarFile, dest);
          Files.write(stamp, new byte[0]);
        }
        Aar a = new Aar();
        a.scope = scope;
        a.id = rel.toString().replace(File.separatorChar, '.');
        a.dir = dest;
        Path man = dest.resolve("AndroidManifest.xml");
        if (Files.exists(man)) {
          Matcher m = PKG.matcher(Files.readString(man));
          if (m.find()) a.pkg = m.group(1);
        }
        Path rtxt = dest.resolve("R.txt");
        // Used to order res sets (larger first) and to skip libraries without symbols when R
        // classes are written.
        a.rTxtLines = Files.exists(rtxt) ? Files.readAllLines(rtxt).stream().filter(l -> !l.isBlank()).count() : 0;
        Path res = dest.resolve("res");
        try (Stream<Path> s = Files.isDirectory(res) ? Files.walk(res) : Stream.empty()) {
          a.hasRes = s.anyMatch(Files::isRegularFile);
        }
        result.add(a);
      }
    }
    aarCount = result.size();
    return result;
  }

  static void unzip(Path zip, Path dest) throws IOException {
    Files.createDirectories(dest);
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        // Entry names are resolved and normalised under dest; a name whose result lies outside
        // dest, e.g. one with ../ segments, stops the whole step with an IOException.
        Path target = dest.resolve(e.getName()).normalize();
        if (!target.startsWith(dest)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
        if (e.isDirectory()) { Files.createDirectories(target); continue; }
        Files.createDirectories(target.getParent());
        // Copies just the current entry; ZipInputStream reports end of stream at the entry's end.
        Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Deletes children before parents: reverse path order puts each file ahead of the directory
   * holding it.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  // ------------------------------------------------------------------ 1. classes
  static boolean legacy(Aar a) {
    // Support-library and android.arch artifacts, by id prefix; extractClasses sorts them after
    // all others.
    return a.id.startsWith("com.android.support.") || a.id.startsWith("android.arch.");
  }

  static void extractClasses(List<Aar> aars) throws IOException {
    // Class entry name to each AAR id that contains it, in copy order; the TreeMap sorts the
    // warnings by class name.
    Map<String, List<String>> owners = new TreeMap<>();
    // Targets written in this run; the first AAR to write a path keeps it and later copies are
    // skipped. Files left from earlier runs are overwritten, not kept.
    Set<Path> written = new HashSet<>();
    // first AAR wins for a class present in several; the pre-AndroidX support library goes last so that
    // e.g. androidx.versionedparcelable from AndroidX beats the copy inside com.android.support:versionedparcelable
    List<Aar> ordered = aars.stream().sorted(Comparator.comparing((Aar a) -> legacy(a)).thenComparing(a -> a.id))
        .collect(Collectors.toList());
    // false sorts before true in the comparator above, so non-legacy AARs are visited first, each
    // group in id order.
    for (Aar a : ordered) {
      // Test-only AARs go to test-classes, so their classes are on the test path only.
      Path dest = out.resolve(a.scope.equals("main") ? "classes" : "test-classes");
      List<Path> jars = new ArrayList<>();
      // classes.jar first, then the libs jars in name order, so an AAR's own classes win over its
      // bundled jars.
      if (Files.exists(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
      Path libs = a.dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (Stream<Path> s = Files.list(libs)) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      for (Path jar : jars) {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
          for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests, module descriptors and signature files belong to single jars and are
            // not copied into the shared directory.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            if (n.matches("META-INF/[^/]+\\.kotlin_module")) {
              // E.g. META-INF/core.kotlin_module in AAR a.b.c.v becomes
              // META-INF/a.b.c.v__core.kotlin_module, so two libraries whose modules share a name
              // keep both files.
              n = "META-INF/" + a.id + "__" + n.substring("META-INF/".length());
            }
            // Recorded before the write check, so every owner is listed, including those whose
            // copy is skipped; one id can appear twice when classes.jar and a libs jar of the same
            // AAR both hold the class.
            if (n.endsWith(".class")) owners.computeIfAbsent(n, k -> new ArrayList<>()).add(a.id);
            Path target = dest.resolve(n).normalize();
            // Entries that would leave the target directory are dropped silently here, unlike
            // unzip, which stops.
            if (!target.startsWith(dest) || !written.add(target)) continue;
            Files.createDirectories(target.getParent());
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
    owners.forEach((cls, ids) -> {
      if (ids.size() > 1) warn("class in more than one AAR (first kept): " + cls + " <- " + ids);
    });
  }

  // ------------------------------------------------------------------ 2. resources
  static final Map<String, String> attrDefinedBy = new HashMap<>();          // attr name -> res set
  /**
   * These collections hold state across every res set and are never cleared, so normaliseResources
   * must run only once per process; they are filled in priority order so the first set to define
   * something wins.
   */
  static final Map<String, Element> styleables = new HashMap<>();            // name -> first element
  /**
   * Parsed values documents with their target files, written only after all res sets are done,
   * because a later set can merge styleable attrs into an earlier set's document.
   */
  static final List<Object[]> pendingValues = new ArrayList<>();             // {Document, Path}
  static final Set<String> declaredIds = new HashSet<>();                    // <item type="id"> anywhere
  /**
   * Insertion order follows processing order, app first, which decides which set receives each
   * predeclared id.
   */
  static final Map<Path, Set<String>> plusIds = new LinkedHashMap<>();        // res set -> @+id names used
  /**
   * Ids may contain letters, digits, underscores and dots.
   */
  static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

  static List<Path> normaliseResources(List<Aar> aars) throws Exception {
    Path root = out.resolve("aapt-res");
    // Rebuilt from scratch each run, including the macro scratch copies under .macro-tmp.
    deleteTree(root);
    Files.createDirectories(root);
    // priority: app first, then libraries with the larger R.txt first (a library's R.txt holds its own
    // and its dependencies' symbols, so this puts dependents before their dependencies), then by id
    List<Aar> withRes = aars.stream().filter(a -> a.hasRes)
        .sorted(Comparator.comparingLong((Aar a) -> -a.rTxtLines).thenComparing(a -> a.id))
        .collect(Collectors.toList());
    // aapt2 <macro name="m">value</macro> (material >= 1.7): collected from every res set first,
    // then every "@macro/m" in any res XML is replaced by its value
    collectMacros(base.resolve("src/main/res"));
    // The app's macros are collected first and collectMacros keeps the first value, so an app
    // macro overrides a library macro of the same name.
    for (Aar a : withRes) collectMacros(a.dir.resolve("res"));
    // withRes above puts, e.g., a library with 500 R.txt lines before one with 120; equal counts
    // fall back to id order.
    List<Path> dirs = new ArrayList<>();
    StringBuilder index = new StringBuilder();
    // The app res set always gets slot 000 and is normalised first, so its attrs and styleables
    // are the ones kept when a library defines the same name.
    Path appDest = root.resolve("000-app");
    normaliseTree(base.resolve("src/main/res"), appDest, "app");
    dirs.add(appDest);
    index.append("000-app\t").append(base.resolve("src/main/res")).append('\n');
    int i = 1;
    for (Aar a : withRes) {
      // Slots count up from 001 in priority order, e.g. 001-a.b.c.v; dirs keeps the same order for
      // aapt's -S list.
      String name = String.format("%03d-%s", i++, a.id);
      Path d = root.resolve(name);
      normaliseTree(a.dir.resolve("res"), d, a.id);
      dirs.add(d);
      // index.txt maps each slot to its origin: the app's res path, or a library's package (the
      // text null when its manifest gave none).
      index.append(name).append('\t').append(a.pkg).append('\n');
    }
    // Written here and not in normaliseTree, since later res sets may still have merged styleable
    // attrs into these documents.
    for (Object[] pv : pendingValues) writeXml((Document) pv[0], (Path) pv[1]);
    // aapt2 accepts a forward reference @id/x before the @+id/x that creates it; aapt v1 does not.
    // Declare every @+id of each res set as <item type="id"> (once, in the first set that uses it).
    for (Map.Entry<Path, Set<String>> e : plusIds.entrySet()) {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      int n = 0;
      for (String id : e.getValue()) {
        // declaredIds already holds every id declared in a values file, so only ids nobody
        // declares are added, each once across all sets.
        if (declaredIds.add(id)) { sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n"); n++; }
      }
      // A set whose @+id names are all declared elsewhere gets no file.
      if (n == 0) continue;
      Path f = e.getKey().resolve("values/zz_aapt1_predeclared_ids.xml");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("</resources>\n").toString());
    }
    Files.writeString(root.resolve("index.txt"), index.toString());
    return dirs;
  }

  /**
   * Macro name to its text; the first definition wins.
   */
  static final Map<String, String> macros = new HashMap<>();
  /**
   * Matches only a name attribute followed by plain text up to </macro>; a macro with other
   * attributes or child markup is not collected.
   */
  static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static void collectMacros(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> s = Files.walk(res)) {
      // Only XML files directly inside a values* directory are scanned.
      for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml"))::iterator) {
        Matcher m = MACRO_DEF.matcher(Files.readString(f));
        while (m.find()) macros.putIfAbsent(m.group(1), m.group(2).trim());
      }
    }
  }

  static String expandMacros(String text, Path file) {
    Set<String> undefined = new HashSet<>();
    // Up to 10 rounds, so a macro whose value names another is resolved too: with m1 = @macro/m2
    // and m2 = 8dp, round one gives @macro/m2 and round two gives 8dp. A round that changes
    // nothing ends the loop early, as when only undefined references remain.
    for (int depth = 0; depth < 10 && text.contains("@macro/"); depth++) {
      Matcher m = MACRO_REF.matcher(text);
      StringBuffer sb = new StringBuffer();
      while (m.find()) {
        String v = macros.get(m.group(1));
        // An undefined reference is left as written and warned once per distinct reference in this
        // call.
        if (v == null) { if (undefined.add(m.group())) warn("undefined macro " + m.group() + " in " + file); v = m.group(); }
        // quoteReplacement keeps dollar signs and backslashes in macro values literal.
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      m.appendTail(sb);
      String next = sb.toString();
      if (next.equals(text)) break;
      text = next;
    }
    return text;
  }

  static void normaliseTree(Path src, Path dest, String origin) throws Exception {
    if (!Files.isDirectory(src)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) {
      files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
    for (Path f : files) {
      Path rel = src.relativize(f);
      // Only files exactly one directory deep (type directory, then file) are taken; anything
      // deeper or at the top level is skipped with a warning.
      if (rel.getNameCount() != 2) { warn("ignored stray res file " + f); continue; }
      String typeDir = rel.getName(0).toString();
      Path target = dest.resolve(rel);
      Files.createDirectories(target.getParent());
      String fn = f.getFileName().toString();
      // Macro expansion runs only when some macro exists; otherwise files are handled as read.
      if (fn.endsWith(".xml") && !macros.isEmpty()) {
        String text = Files.readString(f);
        if (text.contains("@macro/")) { // expand into the copy, then normalise the copy
          // The scratch copy lives under aapt-res but outside every slot directory, so aapt never
          // reads it; it is keyed only by rel and may be overwritten by a later set, after this
          // file has already been read.
          Path tmp = out.resolve("aapt-res/.macro-tmp").resolve(rel);
          Files.createDirectories(tmp.getParent());
          Files.writeString(tmp, expandMacros(text, f));
          f = tmp;
        }
      }
      // values XML is parsed and normalised now but written later; the document stays in memory
      // until normaliseResources writes it.
      if (typeDir.startsWith("values") && fn.endsWith(".xml")) {
        Document doc = parse(f);
        normaliseValues(doc, origin, f);
        pendingValues.add(new Object[] {doc, target});
      } else if (fn.endsWith(".xml") && Files.readString(f).contains(AAPT_NS)) {
        // @+id names are collected from the macro-expanded text before any rewriting.
        collectPlusIds(f, dest);
        Document doc = parse(f);
        // fn less .xml is the base name for extracted files; the fresh counter makes names unique
        // within this one source file.
        extractInline(doc, dest, typeDir, fn.substring(0, fn.length() - 4), new int[] {0});
        writeXml(doc, target);
      } else {
        if (fn.endsWith(".xml")) collectPlusIds(f, dest);
        Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Groups ids by destination res set; the TreeSet removes duplicates and sorts them.
   */
  static void collectPlusIds(Path f, Path resSet) throws IOException {
    Matcher m = PLUS_ID.matcher(Files.readString(f));
    while (m.find()) plusIds.computeIfAbsent(resSet, k -> new TreeSet<>()).add(m.group(1));
  }

  /**
   * An attr defines its format when it has a format attribute or any child element (enum or flag
   * values); a bare attr only references one.
   */
  static boolean definesFormat(Element attr) {
    if (attr.hasAttribute("format")) return true;
    for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) return true; // <enum>/<flag>
    }
    return false;
  }

  /**
   * Turns a definition into a reference by dropping format and every child, enum and flag values
   * included.
   */
  static void stripFormat(Element attr) {
    attr.removeAttribute("format");
    while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
  }

  static void normaliseValues(Document doc, String origin, Path file) {
    Element res = doc.getDocumentElement();
    // Children are copied out first because the loop replaces and removes nodes, which would break
    // walking the live sibling chain.
    List<Element> children = new ArrayList<>();
    for (Node c = res.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) children.add((Element) c);
    }
    for (Element e : children) {
      String tag = e.getTagName();
      switch (tag) {
        case "id": { // aapt2 short form -> <item type="id" name="..."/>
          // Recorded so the predeclared-id files skip this name.
          declaredIds.add(e.getAttribute("name"));
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", e.getAttribute("name"));
          res.replaceChild(item, e);
          break;
        }
        case "macro": // expanded at every @macro/ use (see collectMacros)
          // Definitions are dropped because their uses were expanded already; an undefined use
          // stays as @macro/ text.
          res.removeChild(e);
          break;
        case "overlayable": case "staging-public-group": case "staging-public-group-final":
        case "public-group":
          warn("dropped aapt2-only <" + tag + "> in " + file);
          res.removeChild(e);
          break;
        case "attr": {
          String n = e.getAttribute("name");
          // The first origin to define a top-level attr keeps it; a later definition is removed
          // whole, even one repeating the same format.
          String prev = attrDefinedBy.putIfAbsent(n, origin);
          if (prev != null) {
            log.println("attr " + n + " of " + origin + " already defined by " + prev + ": dropped");
            res.removeChild(e);
          }
          break;
        }
        case "declare-styleable": {
          String sname = e.getAttribute("name");
          Set<String> seen = new HashSet<>();
          List<Element> attrs = new ArrayList<>();
          for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && ((Element) c).getTagName().equals("attr")) attrs.add((Element) c);
          }
          for (Element a : attrs) {
            String n = a.getAttribute("name");
            // A repeated attr in the same styleable is removed from the document, leaving its
            // parent null, which the merge step below checks.
            if (!seen.add(n)) { e.removeChild(a); log.println("styleable " + sname + ": duplicate " + n + " dropped (" + origin + ")"); continue; }
            // Framework attrs are reduced to references, since the framework package passed to
            // aapt with -I defines them.
            if (n.startsWith("android:")) { stripFormat(a); continue; } // framework attr: reference only
            // Only the first definition across all res sets keeps its format; later ones become
            // references. Bare references are never recorded, so a later definition still counts
            // as the first.
            if (definesFormat(a)) {
              String prev = attrDefinedBy.putIfAbsent(n, origin);
              if (prev != null) stripFormat(a);
            }
          }
          // A styleable name already seen in an earlier file, from any res set, is merged instead
          // of kept.
          Element first = styleables.get(sname);
          if (first == null) {
            styleables.put(sname, e);
          } else { // same styleable in two res sets: merge the new attrs into the first one
            Set<String> have = new HashSet<>();
            for (Node c = first.getFirstChild(); c != null; c = c.getNextSibling()) {
              if (c instanceof Element) have.add(((Element) c).getAttribute("name"));
            }
            for (Element a : attrs) {
              // Skips attrs removed as duplicates above and names the first styleable already has;
              // imported copies land in the first document, whose file is written later from
              // pendingValues.
              if (a.getParentNode() == null || have.contains(a.getAttribute("name"))) continue;
              // keep the definition (format/enum/flag) when this styleable is where the attr is defined
              first.appendChild(first.getOwnerDocument().importNode(a, true));
            }
            log.println("styleable " + sname + " of " + origin + " merged into the first definition");
            // The duplicate styleable leaves this file; its new attrs live on in the first one.
            res.removeChild(e);
          }
          break;
        }
        case "item":
          // An item of type id counts as declared, like the short id form.
          if ("id".equals(e.getAttribute("type"))) declaredIds.add(e.getAttribute("name"));
          break;
        default:
      }
    }
  }

  /** aapt2 inline resources: <aapt:attr name="android:drawable"><vector .../></aapt:attr> -> own file. */
  static void extractInline(Document doc, Path resRoot, String parentTypeDir, String baseName, int[] counter)
      throws Exception {
    // Namespace-aware lookup, which relies on parse being namespace aware.
    NodeList nl = doc.getElementsByTagNameNS(AAPT_NS, "attr");
    List<Element> inl = new ArrayList<>();
    // Copied out of the live NodeList, which shrinks as inline elements are removed.
    for (int i = 0; i < nl.getLength(); i++) inl.add((Element) nl.item(i));
    for (Element a : inl) {
      if (a.getParentNode() == null) continue;
      Element parent = (Element) a.getParentNode();
      Element child = null;
      for (Node c = a.getFirstChild(); c != null; c = c.getNextSibling()) {
        if (c instanceof Element) { child = (Element) c; break; }
      }
      // An inline attr without an element child is simply removed.
      if (child == null) { parent.removeChild(a); continue; }
      String type = typeFor(child.getTagName(), parentTypeDir);
      // Qualifiers of the enclosing directory carry over, e.g. layout-v24 gives -v24, so an inline
      // vector there lands in drawable-v24.
      String qualifiers = parentTypeDir.contains("-") ? parentTypeDir.substring(parentTypeDir.indexOf('-')) : "";
      // counter is shared with the recursive calls, so names run baseName__0, __1 and on across
      // nested levels; the outer element takes its number before its nested ones.
      String name = baseName + "__" + counter[0]++;
      Document sub = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = (Element) sub.importNode(child, true);
      sub.appendChild(root);
      // The copied element may rely on prefixes declared on the source root; declaring them on the
      // new root keeps the standalone file resolvable.
      root.setAttributeNS(XMLNS_NS, "xmlns:android", ANDROID_NS);
      root.setAttributeNS(XMLNS_NS, "xmlns:app", "http://schemas.android.com/apk/res-auto");
      root.setAttributeNS(XMLNS_NS, "xmlns:aapt", AAPT_NS);
      // Recurses on the new document before writing it, so its own inline resources are pulled out
      // as well.
      extractInline(sub, resRoot, type + qualifiers, baseName, counter); // nested inline resources
      writeXml(sub, resRoot.resolve(type + qualifiers).resolve(name + ".xml"));
      String attrName = a.getAttribute("name");
      String prefix = attrName.contains(":") ? attrName.substring(0, attrName.indexOf(':')) : null;
      // android maps straight to its namespace, another prefix is looked up from the inline
      // element's scope, and no prefix means no namespace.
      String ns = prefix == null ? null : ("android".equals(prefix) ? ANDROID_NS : a.lookupNamespaceURI(prefix));
      // E.g. an aapt:attr named android:drawable holding a vector in layout foo.xml sets
      // android:drawable to @drawable/foo__0.
      parent.setAttributeNS(ns, attrName, "@" + type + "/" + name);
      parent.removeChild(a);
    }
  }

  /**
   * Maps the inline element's tag to a resource type; unknown tags keep the type of the enclosing
   * directory with qualifiers stripped, e.g. anim-v21 gives anim.
   */
  static String typeFor(String tag, String parentTypeDir) {
    switch (tag) {
      case "objectAnimator": case "animator": case "set": case "propertyValuesHolder": return "animator";
      case "gradient": return "color";
      case "pathInterpolator": case "linearInterpolator": case "accelerateInterpolator":
      case "decelerateInterpolator": case "accelerateDecelerateInterpolator": case "anticipateInterpolator":
      case "overshootInterpolator": case "anticipateOvershootInterpolator": case "bounceInterpolator":
      case "cycleInterpolator": return "interpolator";
      case "vector": case "animated-vector": case "shape": case "selector": case "layer-list": case "bitmap":
      case "inset": case "ripple": case "animated-selector": case "level-list": case "transition":
      case "rotate": case "scale": case "clip": case "nine-patch": case "animation-list": return "drawable";
      default:
        return parentTypeDir.contains("-") ? parentTypeDir.substring(0, parentTypeDir.indexOf('-')) : parentTypeDir;
    }
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory f0 = DocumentBuilderFactory.newInstance();
    // Needed by getElementsByTagNameNS and by the namespace lookups in extractInline.
    f0.setNamespaceAware(true);
    return f0.newDocumentBuilder().parse(f.toFile());
  }

  static void writeXml(Document doc, Path target) throws Exception {
    Files.createDirectories(target.getParent());
    // Identity transform: the DOM is serialised as is, in UTF-8, overwriting target.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream os = Files.newOutputStream(target)) {
      t.transform(new DOMSource(doc), new StreamResult(os));
    }
  }

  // ------------------------------------------------------------------ 4. R classes from R.txt
  /**
   * App package and app-side extra packages get every symbol; each library package gets the symbols its
   * AAR's R.txt lists (its own + its dependencies'), with the final ids/indices of the merged table.
   */
  static void writeRClasses(String appExtra, List<Aar> aars) throws IOException {
    // R.txt lines read int or int[], type, name, value; the limit of 4 keeps a brace-list value
    // containing spaces in one field. Keyed by type and name, in file order.
    Map<String, String> finalSyms = new LinkedHashMap<>(); // "type name" -> full R.txt line
    for (String l : Files.readAllLines(out.resolve("R.txt"))) {
      String[] f = l.split(" ", 4);
      if (f.length == 4) finalSyms.put(f[1] + " " + f[2], l);
    }
    Path gen = out.resolve("generated-sources/aapt");
    // Cleared each run, so R classes of libraries no longer present disappear.
    deleteTree(gen);
    Matcher m = PKG.matcher(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
    String appPkg = m.find() ? m.group(1) : "";
    Set<String> full = new TreeSet<>();
    full.add(appPkg);
    // Extra packages may be separated by colons, commas or whitespace; empty pieces from leading
    // separators are skipped.
    for (String p : appExtra.split("[:,\\s]+")) if (!p.isBlank()) full.add(p);
    // Each app-side package gets the whole linked table.
    for (String p : full) writeR(gen, p, finalSyms.values());
    Map<String, Set<String>> libSyms = new TreeMap<>();
    for (Aar a : aars) {
      // Skipped: AARs with no manifest package, those whose package already got the full table,
      // and those with an empty or absent R.txt. AARs sharing a package merge into one symbol set.
      if (a.pkg == null || full.contains(a.pkg) || a.rTxtLines == 0) continue;
      Set<String> keys = libSyms.computeIfAbsent(a.pkg, k -> new LinkedHashSet<>());
      for (String l : Files.readAllLines(a.dir.resolve("R.txt"))) {
        String[] f = l.split(" ", 4);
        if (f.length == 4) keys.add(f[1] + " " + f[2]);
      }
    }
    for (Map.Entry<String, Set<String>> e : libSyms.entrySet()) {
      List<String> lines = new ArrayList<>();
      List<String> missing = new ArrayList<>();
      // Each key takes its line from the merged table, not from the library's R.txt, so library
      // code sees the ids aapt actually linked.
      for (String k : e.getValue()) {
        String l = finalSyms.get(k);
        if (l == null) missing.add(k);
        else lines.add(l);
      }
      // a library's R.txt may list symbols of the (older) dependency version it was built against
      if (!missing.isEmpty()) {
        // Reports the count and at most five of the names.
        warn(e.getKey() + ".R: " + missing.size() + " symbol(s) of its R.txt not in the linked table, skipped: "
            + missing.stream().limit(5).collect(Collectors.joining(", ")) + (missing.size() > 5 ? ", ..." : ""));
      }
      writeR(gen, e.getKey(), lines);
    }
    log.println("R classes: " + full.size() + " app-side + " + libSyms.size() + " library packages");
  }

  static void writeR(Path gen, String pkg, Collection<String> lines) throws IOException {
    // One nested class per resource type, sorted by type name.
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String l : lines) {
      // Expects four fields, which every line passed in from writeRClasses has.
      String[] f = l.split(" ", 4); // int|int[]  type  name  value
      StringBuilder sb = byType.computeIfAbsent(f[1], k -> new StringBuilder());
      // int[] values arrive as a brace list, e.g. { A, B }, and become new int[] { A, B }; int
      // values are copied as they are.
      sb.append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ")
          .append(f[0].equals("int[]") ? "new int[] " + f[3] : f[3]).append(";\n");
    }
    StringBuilder src = new StringBuilder("/* generated by src/build/AndroidPrebuild.java from aapt R.txt */\n")
        .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    byType.forEach((type, body) -> src.append("  public static final class ").append(type)
        .append(" {\n    private ").append(type).append("() {}\n").append(body).append("  }\n"));
    src.append("}\n");
    // Package dots become directories, e.g. a.b gives a/b/R.java under generated-sources/aapt.
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, src);
  }

  // ------------------------------------------------------------------ 3. aapt
  static void runAapt(String aapt, String framework, String appExtra, List<Aar> aars,
      List<Path> resDirs) throws Exception {
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    // aapt v1 with --extra-packages writes the *whole* table (with javadoc) into every package's R.java
    // (64 x 2.4 MB here); so aapt only writes the app R (to a scratch dir) and R.txt, and
    // writeRClasses() generates compact R classes from R.txt.
    Path scratch = out.resolve("aapt-scratch");
    // Cleared so an R.java from a previous run cannot linger there.
    deleteTree(scratch);
    Files.createDirectories(scratch);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
        "-M", manifest.toString()));
    // Slot directories in the order normaliseResources returned them, app first.
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    Path assets = base.resolve("src/main/assets");
    // Assets are passed only when the directory exists.
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    cmd.addAll(List.of("-I", framework));
    // R.txt is written into BUILDDIR itself, where writeRClasses reads it, and the linked package
    // to resources.ap_.
    cmd.addAll(List.of("-J", scratch.toString(),
        "--output-text-symbols", out.toString(),
        "-F", out.resolve("resources.ap_").toString()));
    // Flushed before aapt starts, so the command is on disk even if aapt hangs or the run is
    // killed.
    log.println("aapt command: " + String.join(" ", cmd));
    log.flush();
    Process p;
    try {
      // stderr is merged into stdout so a single read collects all output.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      fail("cannot run '" + aapt + "' (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
      // Never reached, as fail exits, but it lets the compiler treat p as assigned below.
      return;
    }
    // Output is read to the end before waitFor; waiting first could block once aapt fills the pipe
    // buffer.
    String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    log.println(output);
    if (rc != 0) {
      // Only the first 60 lines go to the console; the full output is in the log.
      System.err.println(output.lines().limit(60).collect(Collectors.joining("\n")));
      fail("aapt failed with exit code " + rc + " (command and full output in " + out.resolve("android-prebuild.log") + ")");
    }
  }
}
