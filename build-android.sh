#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and compiles the Android resources with aapt.
set -euo pipefail
cd target
res=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "aar-x/$name" && mkdir -p "aar-x/$name" && unzip -qo "$aar" -d "aar-x/$name"
    dest=classes
    [ "$name" = monitor ] && dest=test-classes
    mkdir -p "$dest"
    [ -f "aar-x/$name/classes.jar" ] && unzip -qo "aar-x/$name/classes.jar" -d "$dest" -x 'META-INF/*'
    [ -d "aar-x/$name/res" ] && res+=(-S "aar-x/$name/res")
done
mkdir -p generated-sources/r
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/test/assets --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages com.rallero.api:androidx.recyclerview:androidx.core:androidx.constraintlayout.widget
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_merged_assets=$PWD/../src/test/assets
android_custom_package=com.muugame.sgz
PROPS
