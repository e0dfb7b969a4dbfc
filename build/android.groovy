// Initialize phase: puts each AAR's classes.jar on the class path, then makes R and the
// resource APK from src/main/res and the AARs' res with aapt, for kotlinc, javac and Robolectric.
def target = new File(project.build.directory)

def unzip(File file, File dest) {
    def zip = new java.util.zip.ZipFile(file)
    zip.entries().findAll { !it.directory }.each { e ->
        def out = new File(dest, e.name)
        out.parentFile.mkdirs()
        out.withOutputStream { it << zip.getInputStream(e) }
    }
    zip.close()
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}.${a.artifactId}-${a.version}")
    if (!new File(dir, 'classes.jar').exists()) {
        unzip(a.file, dir)
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler.addedToClasspath = true
    def res = new File(dir, 'res')
    // The old support library is here for Fresco's classes only; its resources repeat androidx.core's
    if (res.directory && res.list().length > 0 && a.groupId != 'com.android.support') {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def gen = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.join(':'), '-I', project.properties.frameworkRes,
        '-J', gen.path, '-F', apk.path]
def aapt = cmd.execute()
aapt.waitForProcessOutput(System.out, System.err)
if (aapt.exitValue() != 0) {
    throw new IllegalStateException('aapt failed: ' + cmd.join(' '))
}
// src/main/java holds the app's Manifest class already
new File(gen, 'com/belvofen/webtv/client/android/Manifest.java').delete()

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\n" +
        "android_resource_apk=${apk.path}\n" +
        "android_custom_package=com.belvofen.webtv.client.android\n"
