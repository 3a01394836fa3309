#!/usr/bin/env bash
# Whole-tree count: compiles every file under src/main/java (but those that build/left-out.txt names) plus stubs/ (with the R classes and AAR classes
# of the last build; run `mvn -q test-compile` once first) and prints the errors of each area of the app
# and of each folder. It never fails. The full javac output is left in target/count/javac.log.
cd "$(dirname "$0")/.."
t=target; out=$t/count; rm -rf $out; mkdir -p $out/classes
[ -d $t/generated-sources/r ] || { echo "run 'mvn -q test-compile' first"; exit 0; }
[ -f $t/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=$t/cp.txt >/dev/null
find src/main/java stubs $t/generated-sources/r -name '*.java' > $out/all.txt
# leave out what build/left-out.txt names (the README gives each reason)
grep -v '^\s*\(#\|$\)' build/left-out.txt | sed 's|^|src/main/java/|' > $out/left-out.txt
grep -v -F -f $out/left-out.txt $out/all.txt > $out/files.txt
javac -J-Xmx6g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 1000000 -XDshould-stop.ifError=FLOW \
  --release 17 -cp "$t/aar-classes:$(cat $t/cp.txt)" -d $out/classes @$out/files.txt > $out/javac.log 2>&1
grep -oE '^[^ :]+\.java:[0-9]+: error:' $out/javac.log | cut -d: -f1 | sed 's|^src/main/java/||' > $out/errors.txt
python3 - "$out/errors.txt" <<'PY'
import sys, collections
m = "com/cyvorio/rc/modules/"
parts = [
 ("framework", ["com/solsabex/framework", "com/cyvorio/framework", "com/solsabex/route", "com/cyvorio/base/!coretext"]),
 ("shared", ["com/cyvorio/rc/base", "com/cyvorio/rc/commons", "com/cyvorio/rc/widgets"]),
 ("start", ["com/cyvorio/rc/App.java", "com/cyvorio/rc/MainActivity.java"] + [m + x for x in "login main base util dialog callback cscenter EyeProtection profile imagepicker keyboard media animation extra h m".split()]),
 ("homework", [m + x for x in "homework homeworkCheck correctnotebook paper wrongresult analysis history attendance attendance2".split()]),
 ("play", [m + x for x in "playnative play".split()]),
 ("living", [m + x for x in "living ability tranining".split()]),
 ("reading", [m + x for x in "reading reading2 read graded cartoon cartoon2 gaincartoon".split()]),
 ("games", [m + x for x in "arena blockade blockade2 classpk classpk2 idiom treasurebox science".split()]),
 ("paid", [m + x for x in "payment parentreward studycard sas gmc exercise".split()]),
 ("exercise", ["com/cyvorio/exercise"]),
 ("dotread", ["com/cyvorio/dotread", "com/rjsz"]),
 ("scan", ["cn/cyvorio/scanthing"]),
 ("speech", ["com/lanvatia", "com/solsabex/handwriting", "com/galletec", "com/rensaren"]),
 ("coretext", ["com/solsabex/coretext", "com/cyvorio/base/coretext"]),
]
def part(f):
    for name, ps in parts:
        for p in ps:
            if p.endswith("/!coretext"):
                b = p[:-10]
                if f.startswith(b + "/") and not f.startswith(b + "/coretext/"): return name
            elif f == p or f.startswith(p + "/"): return name
    return "other"
errs = [l.strip() for l in open(sys.argv[1])]
byp = collections.Counter(part(f) for f in errs)
byd = collections.Counter("/".join(f.split("/")[:-1]) for f in errs)
print("errors: %d in %d files" % (len(errs), len(set(errs))))
for name, _ in parts + [("other", [])]:
    print("area %-12s %6d" % (name, byp.get(name, 0)))
print("\nby folder:")
for d, n in sorted(byd.items()):
    print("%6d  %s" % (n, d))
PY
