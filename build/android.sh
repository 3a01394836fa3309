#!/usr/bin/env bash
# Unpacks the AARs copied to target/aar (classes into target/classes and target/aar-classes, res aside),
# runs aapt over the app's and the AARs' resources (R sources and the resource APK that Robolectric reads),
# and copies the listed set of sources (build/sources.txt) to target/listed-src, the build's source root.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; app_pkg=com.cyvorio.rc.student.pk
# packages whose R the first commit's files import, beside the app's (the hand-written R classes stay)
app_extra=com.cyvorio.exercise:com.cyvorio.dotread:com.cyvorio.rc.commons:com.cyvorio.rc:com.rjsz.booksdk
rm -rf $t/aar-x $t/generated-sources/r $t/listed-src
mkdir -p $t/aar-x $t/classes $t/aar-classes $t/generated-sources/r $t/res-apk/com/android/tools $t/listed-src
S=(-S src/main/res); pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$t/aar-x/$n; mkdir -p "$d"
  (cd "$d" && jar xf "../../aar/$n.aar" classes.jar AndroidManifest.xml res 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then
    (cd $t/classes && jar xf "../aar-x/$n/classes.jar")
    (cd $t/aar-classes && jar xf "../aar-x/$n/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "$app_extra:${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/res-apk/resources.ap_
# the R classes written by hand in the first commit stay: drop aapt's copies of them
for p in cn/cyvorio/scanthing com/solsabex/framework com/solsabex/handwriting; do rm -f "$t/generated-sources/r/$p/R.java"; done
cat > $t/res-apk/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/res-apk/resources.ap_
android_custom_package=$app_pkg
EOT
# the listed set: one folder or file (relative to src/main/java) a line; # starts a comment
grep -v '^\s*\(#\|$\)' build/sources.txt | while read -r entry; do
  (cd src/main/java && find "$entry" -name '*.java' -print0 | xargs -0 -r cp --parents -t "../../../$t/listed-src")
done
# but what build/left-out.txt names (the README gives each reason)
grep -v '^\s*\(#\|$\)' build/left-out.txt | while read -r entry; do rm -rf "$t/listed-src/$entry"; done
# the handwriting recogniser's native stand-in (stubs/native), for the JVM host that the tests run on
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $t/native
gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o $t/native/libregister.so stubs/native/register.c -lm
