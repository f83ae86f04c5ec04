#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that copy-dependencies left in
# target/aar, makes R and the binary resources with aapt, and writes Robolectric's test config.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/r-gen" "$target/assets"

res_args=()
packages=()
unpack() { # $1 = folder of AARs, $2 = where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ]; }
        done
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
}
unpack "$target/aar/main" "$target/classes"
test_res=("${res_args[@]}")
unpack "$target/aar/test" "$target/test-classes"
res_args=("${test_res[@]}")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/r-gen" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.prirorix.xhs
PROPS
