#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path and makes every R class and the
# resource package with Debian's aapt; then points Robolectric at them.
set -euo pipefail
target=$1
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.km.gallerywithstickerlibrary
for file in "$target"/aar/*.aar; do
    aar=$target/aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes"
    fi
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    fi
done
# module-info.class would make surefire start the tests on the module path
rm -rf "$target/classes/module-info.class" "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.km.cubephotos
PROPS
