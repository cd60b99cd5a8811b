#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unpack() {  # $1 = folder of .aar files, $2 = classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  done
  return 0
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes

res=(-S src/main/res)
pkgs=com.brivivel.config
assets=(-A src/main/assets)
for d in $T/aar/*/; do
  d="${d%/}"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res") || true
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/assets" ] && assets+=(-A "$d/assets") || true
done
mkdir -p $T/generated-sources/r $T/merged-assets
rm -rf $T/merged-assets/*
for a in "${assets[@]}"; do [ "$a" = -A ] || cp -r "$a"/. $T/merged-assets/ 2>/dev/null || true; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$pkgs" -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ -A $T/merged-assets

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/merged-assets
android_custom_package=com.brivivel.confg1yg6x
PROPS
