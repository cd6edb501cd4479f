#!/usr/bin/env bash
# Compile the app's resources together with every AAR's res/ using Debian's aapt (v1):
#  * one resource table (target/app.ap_) for Robolectric's binary resource mode,
#  * R.java for the app package and for every library package (--extra-packages), all
#    with the same ids (what Gradle does for non-namespaced libraries),
#  * com/android/tools/test_config.properties so Robolectric finds manifest + .ap_.
# Also unpacks the AARs that maven-dependency-plugin copied to AAR_DIR/{main,test} and explodes
# their classes.jar (+ libs/*.jar) into CLASSES_DIR (main) / TEST_CLASSES_DIR (test-only AARs).
# usage: aar-res.sh BASEDIR AAR_DIR OUT_DIR CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
BASE=$1; AARROOT=$2; OUT=$3; CLASSES=$4; TESTCLASSES=$5
AARS=$AARROOT/main
unz() { # unz ARCHIVE DESTDIR [patterns...]
  local a=$1 d=$2; shift 2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$a" "$@" -d "$d" 2>/dev/null || [ $? -eq 11 ]
  else (cd "$d" && jar xf "$a"); fi
}
explode() { # explode AAR_SUBDIR CLASSES_DIR
  local aar x
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    x=${aar%.aar}
    rm -rf "$x"; unz "$aar" "$x" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml 'assets/*'
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$2" -x 'META-INF/MANIFEST.MF' '*module-info.class'; fi
    done
  done
}
mkdir -p "$CLASSES" "$TESTCLASSES"
explode "$AARROOT/main" "$CLASSES"
explode "$AARROOT/test" "$TESTCLASSES"
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "missing $FW: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$OUT/lib-res" "$OUT/r-java"; mkdir -p "$OUT/lib-res" "$OUT/r-java" "$TESTCLASSES/com/android/tools"
pkgs=(); sargs=()
for d in "$AARS"/*/; do
  name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  # a library needs an R class only if it declares resources (non-empty R.txt)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$OUT/lib-res/$name"
    sargs+=(-S "$OUT/lib-res/$name")
  fi
done
# aapt v1 + API-29 framework-res do not know attributes newer than API 29 (android:lStar = API 31).
# Drop them from the copied library resources (values declarations and uses in XML files).
find "$OUT/lib-res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<attr name="android:lStar"\s*/>##g; s#<attr format="float" name="android:lStar"\s*/>##g' \
  -e 's#android:lStar="[^"]*"##g' \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
# (aapt v1 also lacks the aapt2-only shorthand <id name="x"/>, rewritten to <item type="id" .../>)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.pelmetec.player' | paste -sd: -)
APPRES=()
[ -d "$BASE/src/main/res" ] && APPRES=(-S "$BASE/src/main/res")
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${APPRES[@]}" "${sargs[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$OUT/r-java" --extra-packages "$extra" -F "$OUT/app.ap_"
PKG=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
cat > "$TESTCLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/app.ap_
android_custom_package=$PKG
PROPS
echo "aar-res: $(( ${#sargs[@]} / 2 )) library res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) library R packages"
