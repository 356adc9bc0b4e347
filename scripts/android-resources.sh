#!/bin/sh
# Unpacks the AAR dependencies that maven-dependency-plugin copied into target/aar: their classes go
# into target/classes, their resources are compiled with the app's by Debian's aapt, which writes
# R.java and target/resources.ap_. Robolectric finds both through test_config.properties.
# Glide's classes, copied into target/jetify, go into target/classes renamed to AndroidX.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
out=target
rm -rf $out/aar-unpacked $out/generated-sources/r
mkdir -p $out/aar-unpacked $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res=""
packages=""
for aar in $out/aar/*.aar; do
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d $out/classes
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
for jar in $out/jetify/*.jar; do
    python3 scripts/jetify.py "$jar" $out/classes
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "${packages#:}"
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_custom_package=tn.com.hyundai
PROPS
