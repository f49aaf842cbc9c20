#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources), run from pom.xml:
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes (and libs/*.jar)
#    into target/classes, their res/ beside them for aapt;
# 2. compiles src/main/res merged with those res/ by Debian's aapt into target/app.ap_, writing R.java
#    for com.pelvonor.chat, com.torvalia.huakui and every library package, all with the same ids;
# 3. writes com/android/tools/test_config.properties, through which Robolectric reads that apk,
#    the manifest and the assets.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
resargs=()
pkgs=com.torvalia.huakui
for aar in $T/aars/*.aar; do
    n=$(basename "$aar" .aar)
    d=$T/aar-res/$n
    mkdir -p "$d"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        resargs+=(-S "$d/res")
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" -A src/main/assets \
    -I $FRAMEWORK -F $T/app.ap_ -J $T/generated-sources/r \
    --custom-package com.pelvonor.chat --extra-packages "$pkgs"
# the first commit holds its own com.pelvonor.chat.Manifest
find $T/generated-sources/r -name Manifest.java -delete
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$T/app.ap_
android_custom_package=com.pelvonor.chat
PROPS
