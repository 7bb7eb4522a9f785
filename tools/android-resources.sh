#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path by itself, so
# this unzips every AAR that maven-dependency-plugin listed in target/aars.txt, puts their classes into
# target/classes, and runs Debian's aapt over the app's res and the AARs' res: R.java for the app, for
# com.scrbchurch.app and for every library package, and the resources APK that Robolectric loads.
set -euo pipefail
target=$1 framework=$2
aars=$target/aars classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$aars" "$classes" "$gen"
res_args=() packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s:' com.scrbchurch.app "${packages[@]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
    --custom-package church.statecollege.android --extra-packages "${extra%:}" \
    -J "$gen" -F "$target/resources.ap_"
