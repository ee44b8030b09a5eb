#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied
# to target/aar, puts their classes on the class paths, and runs Debian's aapt
# over src/main/res and each AAR's res to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-unpacked
RES_ARGS=()
PACKAGES=(com.nordevel.fiihome com.nordevel.preplay com.calrilia.gbloginlibrary)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$name" in
    monitor-*|espresso-*) dest=$T/test-classes ;;
    *) dest=$T/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" -I $FRAMEWORK -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.nordevel.android.fiigame.v2
PROPS
