// Runs at initialize, after Maven resolved the test scope: puts each AAR's classes.jar (and libs/*.jar)
// on the class paths, links the app's resources with the libraries' res/ through aapt, writes R.java,
// Robolectric's test_config.properties, and stages src/main/java without the files build-excluded.txt lists.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def out = new File(project.build.directory)
def aars = new File(out, 'aars'); aars.mkdirs()
def jarHandler = new DefaultArtifactHandler('jar'); jarHandler.addedToClasspath = true; jarHandler.language = 'java'
def libRes = [], libPkgs = [], extra = []

def fixLibRes = { File res ->
  res.eachFileRecurse { f ->
    if (!f.name.endsWith('.xml')) return
    def t = f.getText('UTF-8'), o = t
    t = t.replaceAll(/"@id\//, '"@+id/')
    t = t.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[A-Za-z]+")/, '<attr $1').replaceAll(/(<attr name="android:[A-Za-z]+")\s+format="[^"]*"/, '$1')
    t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    if (t != o) f.write(t, 'UTF-8')
  }
}

project.artifacts.toList().each { a ->
  if (a.type != 'aar') return
  def d = new File(aars, "${a.groupId}_${a.artifactId}_${a.version}")
  if (!new File(d, '.done').exists()) {
    d.deleteDir(); ant.unzip(src: a.file, dest: d)
    if (new File(d, 'res').exists()) fixLibRes(new File(d, 'res'))
    new File(d, '.done').text = ''
  }
  def cj = new File(d, 'classes.jar')
  if (!cj.exists()) { ant.jar(destfile: cj) { fileset(dir: d, includes: 'nothing') } }
  a.file = cj
  a.artifactHandler = jarHandler
  new File(d, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.eachWithIndex { j, i ->
    def x = new DefaultArtifact(a.groupId, a.artifactId + '-lib' + i, a.version, a.scope, 'jar', null, jarHandler)
    x.file = j; project.artifacts.add(x)
  }
  def res = new File(d, 'res')
  if (res.exists() && res.list().length > 0) libRes << res
  def rtxt = new File(d, 'R.txt')
  if (rtxt.exists() && rtxt.length() > 0) {
    def m = new File(d, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
    if (m.find()) libPkgs << m.group(1)
  }
}

// The app's res, staged: aapt v1 has no res/navigation, so graphs go to xml/ (R.navigation added below)
def appRes = new File(base, 'src/main/res')
def staged = new File(out, 'res-staged'); staged.deleteDir(); staged.mkdirs()
def navNames = []
if (appRes.exists()) appRes.eachFileRecurse { f ->
  if (f.isDirectory()) return
  def rel = appRes.toPath().relativize(f.toPath()).toString()
  if (rel.startsWith('navigation/')) { rel = 'xml/' + rel.substring(11); navNames << f.name.replaceAll(/\.xml$/, '') }
  def dst = new File(staged, rel); dst.parentFile.mkdirs()
  if (f.name.endsWith('.xml')) dst.write(f.getText('UTF-8').replace('@navigation/', '@xml/').replaceAll(/"@id\//, '"@+id/'), 'UTF-8')
  else dst.bytes = f.bytes
}

def own = ['com.norvatra.vcardiasdk', 'app', 'belravex']
def rTmp = new File(out, 'r-tmp'); rTmp.deleteDir(); rTmp.mkdirs()
def rDir = new File(out, 'generated-sources/r'); rDir.mkdirs()
def apk = new File(out, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path, '-I', project.properties['android.framework.res'],
           '-J', rTmp.path, '-F', apk.path]
def assets = new File(base, 'src/main/assets'); if (assets.exists()) cmd += ['-A', assets.path]
cmd += ['--extra-packages', (own + libPkgs.unique()).join(':'), '-S', staged.path]
libRes.each { cmd += ['-S', it.path] }
// -Dres.tolerant=true (developers' builds): leave out the app's res files aapt rejects, print why, and go on
def tolerant = session.userProperties['res.tolerant'] == 'true'
for (int round = 0; ; round++) {
  def p = cmd.execute(); def err = new StringBuffer(); p.consumeProcessOutput(new StringBuffer(), err)
  if (p.waitFor() == 0) break
  def bad = (err.toString() =~ /(?m)^(\S+res-staged\/[^:]+):\d+: error/).collect { it[1] }.unique()
  if (!tolerant || round > 20 || !bad) throw new RuntimeException('aapt failed:\n' + err)
  err.toString().readLines().findAll { it.contains('error') }.each { println 'RES-ERROR ' + it.replace(staged.path, 'src/main/res') }
  bad.each { new File(it).delete() }
}

// R.navigation for the app's packages, then copy only what changed (keeps incremental builds quiet)
def appPkgs = ['com.norvatra.clinics.doctor'] + own
rTmp.eachFileRecurse { f ->
  if (f.isDirectory()) return
  def rel = rTmp.toPath().relativize(f.toPath()).toString()
  def text = f.getText('UTF-8')
  if (appPkgs.any { rel == it.replace('.', '/') + '/R.java' } && navNames) {
    def nav = '    public static final class navigation {\n' + navNames.collect { "        public static final int ${it}=xml.${it};" }.join('\n') + '\n    }\n'
    text = text.substring(0, text.lastIndexOf('}')) + nav + '}\n'
  }
  def dst = new File(rDir, rel); dst.parentFile.mkdirs()
  if (!dst.exists() || dst.getText('UTF-8') != text) dst.write(text, 'UTF-8')
}

// Robolectric's binary resources
def tc = new File(out, 'test-classes/com/android/tools/test_config.properties'); tc.parentFile.mkdirs()
def esc = { it.replace('\\', '/') }
tc.text = "android_merged_manifest=${esc(new File(base, 'src/main/AndroidManifest.xml').path)}\n" +
          "android_resource_apk=${esc(apk.path)}\n" +
          (assets.exists() ? "android_merged_assets=${esc(assets.path)}\n" : '') +
          "android_custom_package=com.norvatra.clinics.doctor\n"

// Stage src/main/java without the excluded files
def src = new File(base, 'src/main/java')
def exList = session.userProperties['excluded.list'] ?: new File(base, 'build-excluded.txt').path
def excluded = new File(exList).readLines().collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
def inc = (session.userProperties['include.list'] ?: project.properties['include.list'] ?: '').toString()
def included = inc ? new File(inc).readLines().collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } : []
def skip = (excluded - included) as Set
def stage = new File(out, 'staged-src'); stage.mkdirs()
def keep = [] as Set
src.eachFileRecurse { f ->
  if (f.isDirectory()) return
  def rel = src.toPath().relativize(f.toPath()).toString()
  if (skip.contains(rel)) return
  keep << rel
  def dst = new File(stage, rel); dst.parentFile.mkdirs()
  if (!dst.exists() || dst.bytes != f.bytes) dst.bytes = f.bytes
}
stage.eachFileRecurse { f -> if (f.isFile() && !keep.contains(stage.toPath().relativize(f.toPath()).toString())) f.delete() }

def roots = project.compileSourceRoots
roots.clear()
[stage, new File(base, 'stubs/src'), rDir].each { if (it.exists()) roots.add(it.path) }
