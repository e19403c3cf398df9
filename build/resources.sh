#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes, res/ folders compiled once) and links
# the app's and the libraries' resources with Debian's aapt2 (package aapt): R classes for the app
# and each library package, the resource package, and the Robolectric test configuration.
# aapt2 orders resource types as the ids pinned in res/values/public*.xml expect (anim 0x7f01).
set -e
base="$1"; target="$2"; frameworkres="$3"
aars="$target/aars"; out="$target/aar"; gen="$target/generated-sources/r"; flat="$target/res-flat"
mkdir -p "$out" "$gen" "$flat" "$target/classes" "$target/test-classes/com/android/tools"
overlays=(); packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar); dir="$out/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # a jar may hold nothing but META-INF (unzip's exit 11: nothing to extract)
        [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
        overlays+=(-R "$flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$target/app555.ap_" -I "$frameworkres" --manifest "$base/src/main/AndroidManifest.xml" \
    --java "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" --auto-add-overlay \
    "${overlays[@]}" -R "$flat/app.zip" "${assets[@]}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app555.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=ir.fenvimex.app555
PROPS
