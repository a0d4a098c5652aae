#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to TARGET/aars and makes R and the resource apk with aapt.
# Usage: android.sh TARGET (Maven's build directory). Needs Debian's aapt and android-framework-res.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  # Robolectric's own AARs (androidx.test) belong to the tests only.
  case "$aar" in
    */androidx/*) classes="$target/test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
