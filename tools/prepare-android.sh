#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR that Maven resolved on the
# class paths and makes R and the resource package with Debian's aapt from src/main/res plus each
# AAR's res. Usage: prepare-android.sh <project dir> <build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aars" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/tmp"
unpack() { # $1 folder of copied AARs, $2 where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$2" != "$out/classes" ] && [ -e "$out/aar/runtime/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar); dir="$out/aars/$name"
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  done
}
unpack "$out/aar/runtime" "$out/classes"
unpack "$out/aar/test" "$out/test-classes"
# For type checks by hand: the jars Maven resolved plus the unpacked AAR classes.
[ -f "$out/classpath.txt" ] && ! grep -q "$out/classes" "$out/classpath.txt" && printf ':%s' "$out/classes" >> "$out/classpath.txt"
res=(); pkgs=()
for aar in "$out"/aar/runtime/*.aar; do
  dir="$out/aars/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -m -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" -F "$out/resources.ap_"
