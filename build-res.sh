#!/bin/bash
# Called by Maven (exec plugin, generate-sources): AAR classes onto the class path,
# aapt over app res + AAR res -> R.java (app + library packages) and a resource apk
# for Robolectric (binary resources mode).
set -euo pipefail
T=${1:-target}; B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/robolectric" "$T/test-classes/com/android/tools"
RES=(-S "$B/src/main/res"); PKGS=()
for a in "$T"/aar/main/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/aar/test/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done
mkdir -p "$T/jar-assets/assets" && cp -r "$B/src/main/assets/." "$T/jar-assets/assets/"
ASSETS=(-A "$T/jar-assets/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" -I $FW \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/robolectric/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/robolectric/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
P
echo "aapt: ${#PKGS[@]} AARs, R for $EXTRA"
