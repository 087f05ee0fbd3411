#!/usr/bin/env bash
# Build step called by pom.xml: puts each AAR's classes into target/classes and makes the R classes
# and the resource APK (target/resources.ap_) with Debian's aapt.
set -euo pipefail
target=$1 app=$2
mkdir -p "$target/classes" "$target/gen" "$target/aar-res"
args=() pkgs=()
for aar in "$target"/aar/*.aar; do
  (cd "$target/classes" && unzip -p "$aar" classes.jar > .aar.jar && unzip -qo .aar.jar -x 'META-INF/*' && rm .aar.jar)
  dir="$target/aar-res/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  [ -d "$dir/res" ] || continue
  # Debian's aapt is older than these AARs.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
  args+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$app/assets" ] && assets=(-A "$app/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$target/gen" -M "$app/AndroidManifest.xml" -S "$app/res" \
  "${args[@]}" --extra-packages "$extra" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
