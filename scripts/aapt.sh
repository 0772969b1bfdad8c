#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths) and builds R and the resource
# package that Robolectric loads, with Debian's aapt over the app's and the AARs' resources.
# Usage: scripts/aapt.sh [build dir, default target]
set -euo pipefail
t=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/aar"
res_args=() pkgs=()
unpack() { # aar, classes dir
  local d="$t/aar/$(basename "$1" .aar)"
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; } 2>/dev/null  # 11: only META-INF
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aars/*.aar; do [ -f "$t/aars/$(basename "$a")" ] || unpack "$a" "$t/test-aar-classes"; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} "${assets[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The app keeps its own com.quanenix.ruguo.Manifest; the generated ones are not needed.
find "$t/generated-sources/r" -name Manifest.java -delete
