#!/usr/bin/env bash
# Prepares Android bits Maven can't: AAR classes -> class dirs, aapt -> R.java + resources.ap_,
# Robolectric test_config.properties. Called by exec-maven-plugin in generate-sources.
# Usage: android-prep.sh <basedir> <extra-R-packages colon-separated>
set -euo pipefail
B="$1"; APP_EXTRA_PKGS="${2:-}"
T="$B/target"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$B/src/main/AndroidManifest.xml"
RES="$B/src/main/res"
ASSETS="$B/src/main/assets"
GEN="$T/generated-sources/r"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes" "$GEN"
# 0. unzip the AAR files that maven-dependency-plugin copied to target/aar-files/{main,test}
for scope in main test; do
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d="$T/aar/$scope/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      [ -d "$d/res" ] && python3 "$B/tools/aar-res-fix.py" "$d/res"; fi
  done
done
# 1. AAR classes: main-scope AARs into target/classes, test-only AARs into target/test-classes
extract() { # dir-of-unpacked-aars dest
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # exit 11 = an exclude pattern matched nothing. room-rxjava2 2.8's Kotlin 2 module file crashes
      # kotlinc 1.7, and the app uses no top-level function of it.
      unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' \
        'META-INF/room-rxjava2_release.kotlin_module' 2>/dev/null || [ $? -eq 11 ]
    done
  done
}
extract "$T/aar/main" "$T/classes"
extract "$T/aar/test" "$T/test-classes"

# 2. aapt: one merged resource table (app res first = highest priority), R for app + every AAR package with resources
RES_ARGS=(-S "$RES")
PKGS="$APP_EXTRA_PKGS"
MAIN_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for d in "$T"/aar/main/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] || continue
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  # a package that ships its own R source in src/main/java must not be generated twice
  [ -f "$B/src/main/java/${p//.//}/R.java" ] && { echo "android-prep: WARNING src/main/java has its own $p.R; not generating it" >&2; continue; }
  case ":$PKGS:" in *":$p:"*) ;; *) PKGS="${PKGS:+$PKGS:}$p";; esac
done
ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" ${PKGS:+--extra-packages "$PKGS"} \
  -F "$T/resources.ap_"

# 3. Robolectric: binary resources from the aapt-built package
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$RES
android_merged_assets=$ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$MAIN_PKG
PROPS
echo "android-prep: R for $MAIN_PKG${PKGS:+:$PKGS}"
