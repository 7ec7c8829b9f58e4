// Android resource step, no Android SDK. gmavenplus runs it at generate-sources, after Maven resolved all
// dependencies (<type>aar</type> ones included, transitively). It
//  1. unpacks each AAR to target/android/aar/<groupId>/<artifactId>/ and, for this Maven run, points the artifact at
//     its classes.jar and marks it "added to classpath" -> kotlinc, javac and surefire use it like a jar dependency;
//  2. runs Debian's aapt (v1) on src/main/res + every AAR's res/ (app first = wins): target/android/resources.ap_ and
//     target/generated-sources/r/**/R.java for the app package + each library package whose R library code reads;
//  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

String aapt = project.properties.getProperty('android.aapt', 'aapt')
String frameworkRes = project.properties.getProperty('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk')
File out = new File(project.build.directory, 'android'), apk = new File(out, 'resources.ap_')
File manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
File appRes = new File(project.basedir, 'src/main/res'), appAssets = new File(project.basedir, 'src/main/assets')
File rDir = new File(project.build.directory, 'generated-sources/r')
def packageOf = { File m -> (m.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/)[0][1] }
String appPackage = packageOf(manifest)
def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String o = p.inputStream.getText('UTF-8')
    if (p.waitFor() != 0)   // drop libandroidfw's "ResourceType W" noise (caused by the 2nd 'android' package)
        throw new IllegalStateException("aapt failed:\n" + o.readLines().findAll { !it.startsWith('ResourceType W') }.join('\n'))
}

// AAR res/ is written for aapt2; rewrite the aapt2-only forms that aapt v1 rejects (in the unpacked copy only):
//  <id name="x"/> -> <item type="id" name="x"/>;  <dimen name="x">30%</dimen> -> <item name="x" type="dimen">30%</item>;
//  format="..." on <attr name="android:x"> (v1: "already defined");  <macro> + @macro/m -> value inlined;
//  "@id/x" outside values/ -> "@+id/x" (v1 rejects forward references to ids).
def sanitizeRes = { File res ->
    if (!res.directory) return
    def macros = [:]
    res.eachDirMatch(~/values.*/) { d -> d.eachFileMatch(~/.*\.xml/) { f ->
        (f.getText('UTF-8') =~ /<macro\s+name="([^"]+)">([^<]*)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() } } }
    def expand
    expand = { String v -> v.replaceAll(/@macro\/([\w.]+)/) { all, n -> expand(macros[n]) } }
    res.eachDir { d -> d.eachFileMatch(~/.*\.xml/) { f ->
        String t = f.getText('UTF-8'), u = t
        if (d.name.startsWith('values')) {
            u = u.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                 .replaceAll(/<dimen\s+name="([^"]+)">([^<]*%)<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
                 .replaceAll(/<attr\s[^>]*name="android:[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
                 .replaceAll(/\s*<macro\s+name="[^"]+">[^<]*<\/macro>/, '')
        } else u = u.replace('"@id/', '"@+id/')
        if (macros) u = expand(u)
        if (u != t) f.setText(u, 'UTF-8')
    } }
}

// 1. AARs: unpack (once per AAR file), then classes.jar replaces the .aar on every classpath of this build
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def libs = []
boolean unpacked = false
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(out, "aar/${a.groupId}/${a.artifactId}"), stamp = new File(dir, '.unpacked-from')
    if (!(stamp.file && stamp.text == a.file.path)) {
        dir.deleteDir()
        new ZipFile(a.file).withCloseable { zip -> zip.entries().findAll { !it.directory }.each { e ->
            File f = new File(dir, e.name); f.parentFile.mkdirs(); f.withOutputStream { os -> os << zip.getInputStream(e) } } }
        sanitizeRes(new File(dir, 'res'))
        stamp.text = a.file.path
        unpacked = true
    }
    if (new File(dir, 'libs').list()) log.warn("${a}: libs/*.jar inside the AAR are not put on the classpath")
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    libs << [dir: dir, pkg: packageOf(new File(dir, 'AndroidManifest.xml'))]
}
project.addCompileSourceRoot(rDir.path)

// 2. aapt, unless nothing changed since the last run
def resDirs = ([appRes] + libs.collect { new File(it.dir, 'res') }).findAll { it.directory }
def assetDirs = ([appAssets] + libs.collect { new File(it.dir, 'assets') }).findAll { it.directory }
File inputsFile = new File(out, 'aapt-inputs.txt')
String inputs = ([manifest] + resDirs + assetDirs)*.path.join('\n')
def appFiles = [manifest]
[appRes, appAssets].findAll { it.directory }.each { d -> appFiles << d; d.eachFileRecurse { appFiles << it } }
if (unpacked || !apk.file || !inputsFile.file || inputsFile.text != inputs || apk.lastModified() < appFiles*.lastModified().max()) {
    // framework-extra: frameworkRes is API 29, newer libraries use framework resources added later (android:lStar,
    // @android:color/system_*, ...). A 2nd 'android' package holds just those, with their real ids read from
    // android-all's android.R; aapt gets it as a 2nd -I (Robolectric's SDK 35 has the real resources).
    File fx = new File(out, 'framework-extra'), fxApk = new File(out, 'framework-extra.apk')
    fx.deleteDir(); new File(fx, 'res/values').mkdirs()
    new File(fx, 'AndroidManifest.xml').text = '<manifest package="android"/>'
    def have = [] as Set
    def dump = new ProcessBuilder(aapt, 'dump', 'resources', frameworkRes).start()
    dump.inputStream.eachLine('UTF-8') { l -> def m = l =~ /spec resource 0x\w+ android:(\w+)\/(\S+):/
        if (m) have << m[0][1] + '/' + m[0][2].replace('.', '_') }
    dump.waitFor()
    File androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }.file
    def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def placeholder = [attr: '<attr name="%s"/>', color: '<color name="%s">#0000</color>', dimen: '<dimen name="%s">0dp</dimen>',
                       id: '<item type="id" name="%s"/>', string: '<string name="%s"/>', bool: '<bool name="%s">false</bool>',
                       integer: '<integer name="%s">0</integer>', drawable: '<drawable name="%s">#0000</drawable>',
                       array: '<array name="%s"/>', style: '<style name="%s"/>']
    def defs = [], pubs = []
    placeholder.each { type, t ->
        def fields = loader.loadClass('android.R$' + type).declaredFields.findAll { it.type == int }
        def typeId = fields.countBy { (it.getInt(null) >> 16) & 0xff }.max { it.value }?.key  // skip staged/flagged ids
        fields.findAll { !have.contains(type + '/' + it.name) && ((it.getInt(null) >> 16) & 0xff) == typeId }.each { f ->
            String name = type == 'style' ? f.name.replace('_', '.') : f.name
            defs << String.format(t, name)
            pubs << String.format('<public type="%s" name="%s" id="0x%08x"/>', type, name, f.getInt(null))
        }
    }
    loader.close()
    new File(fx, 'res/values/values.xml').text = '<resources>\n' + defs.join('\n') + '\n</resources>\n'
    new File(fx, 'res/values/public.xml').text = '<resources>\n' + pubs.join('\n') + '\n</resources>\n'
    run([aapt, 'package', '-f', '-x', '-M', new File(fx, 'AndroidManifest.xml').path, '-S', new File(fx, 'res').path, '-F', fxApk.path])

    // library packages whose R class library code reads: look for "pkg/R$" in the class files
    def internalNames = libs*.pkg.unique().collectEntries { [(it.replace('.', '/') + '/R$'): it] }
    def referenced = [] as Set
    libs.each { l -> new ZipFile(new File(l.dir, 'classes.jar')).withCloseable { zip ->
        zip.entries().findAll { it.name.endsWith('.class') }.each { e ->
            String s = new String(zip.getInputStream(e).bytes, 'ISO-8859-1')
            if (s.contains('/R$')) internalNames.each { n, p -> if (s.contains(n)) referenced << p }
        } } }
    // + the packages of this project (and of its stand-ins) whose code reads R with the app's ids
    def extraPackages = ((referenced + project.properties.getProperty('android.extraPackages', '').tokenize(':')) - appPackage).sort()

    rDir.deleteDir(); rDir.mkdirs(); apk.delete()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
               '-I', frameworkRes, '-I', fxApk.path, '-J', rDir.path, '-F', apk.path]
    resDirs.each { cmd += ['-S', it.path] }
    assetDirs.each { cmd += ['-A', it.path] }
    if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
    log.info("aapt: ${libs.size()} AARs, ${pubs.size()} framework-extra resources; R for ${appPackage} + ${extraPackages.size()} library packages")
    run(cmd)
    inputsFile.text = inputs
}

// BuildConfig of the app, as the Android build writes it
File buildConfig = new File(rDir, appPackage.replace('.', '/') + '/BuildConfig.java')
buildConfig.parentFile.mkdirs()
buildConfig.text = "package ${appPackage};\n\n// Written by build/android.groovy\npublic final class BuildConfig {\n" +
        "    public static final boolean DEBUG_MODE = ${project.properties.getProperty('app.debugMode', 'false')};\n}\n"

// 3. for Robolectric (what AGP's includeAndroidResources writes): text manifest, compiled resources, package
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
           "android_custom_package=${appPackage}\n" + (appAssets.directory ? "android_merged_assets=${appAssets.absolutePath}\n" : '')
