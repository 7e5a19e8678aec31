#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aar libraries that target/aars and target/test-aars
# hold, puts their classes on the class path, and compiles the app's res with every aar's res into
# R (target/generated-sources/r) and target/resources.ap_ with Debian's aapt.
# Usage: bash build-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r
res=() packages=()
unpack() { # aar, class folder: unzips the aar into $dir, and its classes into that folder
    dir=aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
}
for aar in aars/*.aar; do
    unpack "$aar" classes
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in test-aars/*.aar; do [ -e "$aar" ] && unpack "$aar" test-classes; done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
