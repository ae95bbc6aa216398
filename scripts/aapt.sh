#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes beside the app's, and runs Debian's aapt:
# R for the app and for each AAR's package, and the resource APK that Robolectric loads.
# Usage: aapt.sh <build dir> <framework-res.apk>
set -e
out=$1; framework=$2
unpack() { # <aar files dir> <unpack dir> <classes dir>
    for f in "$1"/*.aar; do
        [ -e "$f" ] || continue
        d="$2/$(basename "$f" .aar)"
        mkdir -p "$d" "$3"
        (cd "$d" && jar xf "$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then (cd "$3" && jar xf "$j"); fi; done
    done
}
unpack "$out/aar-files" "$out/aar" "$out/classes"
unpack "$out/aar-test-files" "$out/aar-test" "$out/test-classes"
res=(); pkgs=()
for d in "$out"/aar/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/gen" "$out/test-classes/com/android/tools"
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$out/gen" -F "$out/resources.ap_" --extra-packages "${pkgs[*]}"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.tortelin.extremely
PROPS
