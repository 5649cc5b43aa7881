#!/usr/bin/env bash
# Links the app's resources with Debian's aapt, run by Maven in generate-sources: unpacks the AARs
# that Maven copied, writes the R sources of the app and of every library that has resources and
# the resource apk, and puts the AARs' classes on the class path. The tests read a second apk whose
# assets have src/test/assets laid over the app's.
set -euo pipefail
aars=$1 target=$2 framework=$3
out=$target/aar
rm -rf "$out" && mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
link() {
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" "$@"
}
link -A src/main/assets -F "$target/resources.ap_"
rm -rf "$target/test-assets" && cp -r src/main/assets "$target/test-assets" && cp -r src/test/assets/. "$target/test-assets"
link -A "$target/test-assets" -F "$target/test-resources.ap_"
