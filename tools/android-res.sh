#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (after maven-dependency-plugin copied every AAR
# to target/aar-files/{main,test}); unpacks each AAR to target/aar/<name>/ (or target/aar-test/), then
# 1. puts each AAR's classes.jar (and libs/*.jar) content into target/aar-classes + target/classes (main AARs) or
#    target/test-classes (test-only AARs), so javac, kotlinc and surefire see them;
# 2. runs Debian's aapt over the app's res + every AAR's res: R.java for the app and for each AAR
#    package (--extra-packages), and target/resources.ap_ (binary resources for Robolectric);
# 3. writes com/android/tools/test_config.properties for Robolectric's binary-resources mode.
set -euo pipefail
MODE=$1        # unpack | build
BASEDIR=$2
T="$BASEDIR/target"
APP_PKG=${3:-}
APP_EXTRA=${4:-}   # more packages of the app's own that import R (colon-separated)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

extract_classes() { # $1 = dir of unpacked AARs, $2 = destination class dir
  local aars=$1 dest=$2 d j
  mkdir -p "$dest"
  [ -d "$aars" ] || return 0
  for d in "$aars"/*/; do
    j0="$d"classes.jar; [ -f "$d"classes-jetified.jar ] && j0="$d"classes-jetified.jar
    for j in "$j0" "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$dest" && jar xf "$j")
    done
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
}
unpack_aars() { # $1 = dir of .aar files, $2 = dir to unpack each into $2/<name>/
  local f n
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$2/$n"
    (cd "$2/$n" && jar xf "$f")
  done
}
if [ "$MODE" = unpack ]; then
unpack_aars "$T/aar-files/main" "$T/aar"
unpack_aars "$T/aar-files/test" "$T/aar-test"
# test-only AARs: drop those that are also main AARs
for d in "$T"/aar-test/*/; do [ -d "$T/aar/$(basename "$d")" ] && rm -rf "$d"; done
# aapt (v1) knows <item type="id" name="x"/> but not aapt2's short <id name="x"/>
find "$T/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"></id>#<item type="id" name="\1"/>#g'
exit 0
fi
# MODE=build (after jarjar wrote classes-jetified.jar for AARs that still use the support library)
rm -rf "$T/aar-classes"
extract_classes "$T/aar" "$T/aar-classes"
# kotlinc gets target/aar-classes (it mis-resolves nested classes found in its own -d dir);
# javac and surefire see them in target/classes
mkdir -p "$T/classes" && cp -R "$T/aar-classes/." "$T/classes/"
extract_classes "$T/aar-test" "$T/test-classes"

# res of every main AAR + their packages
RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
[ -n "$APP_EXTRA" ] && PKGS+=($APP_EXTRA)
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "${d}res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"} "${RES_ARGS[@]}" "${ASSETS[@]}"
set +x

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
