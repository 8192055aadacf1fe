// Runs at generate-sources: unpacks every AAR dependency, puts its classes.jar on the class paths,
// and has Debian's aapt make R.java (app and libraries) and the resource package Robolectric loads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def frameworkAttrs = null
def resDirs = []
def packages = []

project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aars/${aar.groupId}_${aar.artifactId}")
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        dir.mkdirs()
        def zip = new ZipFile(aar.file)
        zip.entries().findAll { !it.directory && (it.name in ['classes.jar', 'AndroidManifest.xml', 'R.txt'] || it.name.startsWith('res/')) }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
        if (!classes.exists()) new JarOutputStream(new FileOutputStream(classes)).close()
        def res = new File(dir, 'res')
        if (res.exists()) {
            // aapt 1 knows neither API levels past Debian's framework (29) nor aapt2's shorthands.
            res.eachDir { if ((it.name =~ /-v(\d+)/).find() && (it.name =~ /-v(\d+)/)[0][1].toInteger() > 29) it.deleteDir() }
            if (frameworkAttrs == null) {
                frameworkAttrs = ['aapt', 'dump', 'resources', frameworkRes].execute().text.findAll(/android:attr\/(\w+)/) { it[1] } as Set
            }
            res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml') || !f.parentFile.name.startsWith('values')) return
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                fixed = fixed.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, name -> name in frameworkAttrs ? all : '' }
                fixed = fixed.replaceAll(/(?s)<item name="android:(\w+)">[^<]*<\/item>/) { all, name -> name in frameworkAttrs ? all : '' }
                if (fixed != text) f.text = fixed
            }
        }
    }
    aar.file = classes
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    aar.artifactHandler = handler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res').path
    def txt = new File(dir, 'R.txt')
    if (txt.exists() && txt.length() > 0) packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml", '-I', frameworkRes,
           '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it] }
cmd += ['-F', new File(target, 'resources.ap_').path, '-m', '-J', gen.path, '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed: " + err)
project.addCompileSourceRoot(gen.path)
