#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the AARs that the dependency plugin copied, put their
# classes into target/classes (test AARs into target/test-aar-classes, which surefire adds) and make R and the resource APK
# with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=com.common:com.downloader
# stubs/res holds the resources of the search view replacement (package com.lapism.searchview)
[ -d stubs/res ] && res+=(-S stubs/res) && pkgs=$pkgs:com.lapism.searchview
for scope in main test; do
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-aar-classes
    for aar in "$T"/aars/"$scope"/*.aar; do
        [ -f "$aar" ] || continue
        d=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
        for jar in "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        fi
    done
    rm -f "$out/META-INF/MANIFEST.MF"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$pkgs" -F "$T/resources.ap_"
# The permission's constant stands in src/main/java (com.caltaren.downloader.Manifest): keep that one.
rm -f "$T/generated-sources/r/com/caltaren/downloader/Manifest.java"
