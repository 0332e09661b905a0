#!/usr/bin/env bash
# Makes R.java and the resource apk with Debian's aapt from src/main/res and the AARs' resources,
# and puts the AARs' classes into the class output folder (Maven puts no AAR on a class path).
# Arguments: <folder of AARs> <generated source folder> <resource apk> <classes folder>
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4
base=$(cd "$(dirname "$0")/.." && pwd)
work=$(dirname "$apk")/aar-unpacked
rm -rf "$work" "$gen" && mkdir -p "$work" "$gen" "$classes"
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$aars"/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$apk"
