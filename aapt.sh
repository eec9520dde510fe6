# Puts the classes of the AARs that Maven copied to target/aar into target/classes, and links the
# app's and the AARs' resources with Debian's aapt into R sources and target/app.apk for Robolectric.
set -e
cd target
S=
for a in aar/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" classes.jar 'res/*' -d "$d" 2>/dev/null || true
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
    [ ! -d "$d/res" ] || S="$S -S $d/res"
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:com.google.zxing.client.android
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/app.apk" "$(dirname "$PWD")/src/main/AndroidManifest.xml" \
    > test-classes/com/android/tools/test_config.properties
