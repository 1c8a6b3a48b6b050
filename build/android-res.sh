#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the AARs to
# target/aar/{main,test}.  It
#   1. unpacks every AAR, puts its classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes),
#   2. patches AAR resources written for aapt2 so that Debian's aapt (aapt1) accepts them,
#   3. runs aapt once over the app's res/ and all AAR res/ folders: R.java for the app package and every library
#      package (--extra-packages, non-final ids) into target/generated-sources/r, and the compiled resource APK,
#   4. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes.
#   The AAR versions in pom.xml (appcompat 1.3.1, core 1.6.0, material 1.4.0) use no framework resource newer
#   than Debian's framework-res.apk (API 29), so that APK is the only -I.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail

BASE=${1:?basedir}
TARGET=${2:?build directory}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found (apt-get install unzip)" >&2; exit 1; }

WORK=$TARGET/android
GEN=$TARGET/generated-sources/r
rm -rf "$WORK" "$GEN"
mkdir -p "$WORK/aar" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# package="..." of an AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# aapt2-only syntax found in AAR resources -> aapt1 syntax
fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  # forward references to ids declared later in the same file: aapt1 wants @+id
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  # <macro name="m">value</macro> (aapt2 only): substitute @macro/m by its value, drop the macros
  local sedf=$WORK/macros.sed
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$1" \
    | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([^A-Za-z0-9_])|\2\\1|g#' > "$sedf" || true
  if [ -s "$sedf" ]; then
    find "$1" -name '*.xml' -exec sed -i -E -f "$sedf" -e 's#<macro name="[^"]+">[^<]*</macro>##g' {} +
  fi
  rm -f "$sedf"
}

# classes of a jar into a class directory (module-info / multi-release parts are removed after the loop)
unjar() { unzip -q -o "$1" -d "$2"; }

RES_ARGS=(-S "$APP_RES")
PKGS=()
shopt -s nullglob
for scope in main test; do
  classes=$TARGET/classes; [ $scope = test ] && classes=$TARGET/test-classes
  for aar in "$TARGET"/aar/$scope/*.aar; do
    # target/aar/test holds every AAR (scope test = all); only the test-only ones matter there
    [ $scope = test ] && [ -f "$TARGET/aar/main/$(basename "$aar")" ] && continue
    d=$WORK/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$classes"
    for j in "$d"/libs/*.jar; do unjar "$j" "$classes"; done
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      fix_res "$d/res"
      RES_ARGS+=(-S "$d/res")
      PKGS+=("$(pkg_of "$d/AndroidManifest.xml")")
    fi
  done
done

rm -rf "$TARGET"/classes/module-info.class "$TARGET"/classes/META-INF/versions "$TARGET"/classes/META-INF/MANIFEST.MF \
       "$TARGET"/test-classes/module-info.class "$TARGET"/test-classes/META-INF/versions "$TARGET"/test-classes/META-INF/MANIFEST.MF

APP_PKG=$(pkg_of "$MANIFEST")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSET_ARGS=(); [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
INCLUDE_ARGS=(-I "$FW")

# app res first: with several -S the first match wins; --auto-add-overlay lets later ones add new resources
# (-0 dat: .dat assets are stored uncompressed, so they can also be opened through a file descriptor)
set +e
"$AAPT" package -f -m --auto-add-overlay --non-constant-id --no-version-vectors -0 dat \
  -M "$MANIFEST" "${INCLUDE_ARGS[@]}" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" -J "$GEN" -F "$WORK/resources.ap_" > "$WORK/aapt.log" 2>&1
rc=$?
set -e
grep -vE 'entry index\(|entry count inconsistent|Entry identifier 0x[0-9a-f]+ is larger than entry count|Package not found for resource|^$' "$WORK/aapt.log" >&2 || true
[ $rc = 0 ] || { echo "android-res.sh: aapt failed ($rc)" >&2; exit $rc; }

cp "$MANIFEST" "$WORK/AndroidManifest.xml"
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$WORK/AndroidManifest.xml
android_resource_apk=$WORK/resources.ap_
android_custom_package=$APP_PKG
EOF
