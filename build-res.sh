#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R.java and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1 aar file, $2 classes dir
  local name dir jar
  name=$(basename "$1" .aar); dir=$T/aar/$name
  [ -f "$dir/.done" ] && [ "$dir/.done" -nt "$1" ] && [ -f "$2/.aar-$name" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  touch "$dir/.done" "$2/.aar-$name"
}
for f in $T/aar-files/*.aar; do unpack "$f" $T/classes; done
for f in $T/aar-test-files/*.aar; do [ -f "$f" ] && unpack "$f" $T/test-classes; done

newer=$(find src/main/AndroidManifest.xml src/main/res src/main/assets $T/aar-files -newer $T/resources.ap_ 2>/dev/null | head -1 || true)
if [ -f $T/resources.ap_ ] && [ -z "$newer" ] && [ -d $T/generated-sources/r/co ]; then exit 0; fi

res=(-S src/main/res); pkgs=()
for d in $(ls -d $T/aar/*/ | sort); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
