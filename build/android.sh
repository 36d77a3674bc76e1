#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# fetches the cordova-plugin-wechat sources from npm and places them as its install step does,
# puts cordova-android's cordova.js beside the app's own www assets,
# builds the device-id SDK stand-in's native library, and links the resources with aapt into R classes and the resource apk Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
app=com.cydatix.yingqiudashi
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-sources/wechat"

res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}/"
  [ -d "$dir" ] || unzip -qqo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
  done
  [ -d "$dir"res ] && res_args+=(-S "${dir}res")
  [ -f "$dir"AndroidManifest.xml ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -1)")
done

plugin="$target/npm/package"
if [ ! -d "$plugin" ]; then
  mkdir -p "$target/npm"
  (cd "$target/npm" && npm pack --silent cordova-plugin-wechat@2.9.0 >/dev/null && tar xzf cordova-plugin-wechat-2.9.0.tgz)
fi
wxapi="$target/generated-sources/wechat/${app//.//}/wxapi"
mkdir -p "$wxapi" "$target/generated-sources/wechat/xu/li/cordova/wechat"
sed "s/__PACKAGE_NAME__/$app.wxapi/" "$plugin/src/android/EntryActivity.java" > "$wxapi/EntryActivity.java"
cp "$plugin/src/android/Wechat.java" "$plugin/src/android/Util.java" "$target/generated-sources/wechat/xu/li/cordova/wechat/"

cordova="$target/npm/cordova-android"
if [ ! -f "$cordova/cordova.js" ]; then
  mkdir -p "$cordova"
  (cd "$cordova" && npm pack --silent cordova-android@10.1.1 >/dev/null \
    && tar xzf cordova-android-10.1.1.tgz --strip-components=5 package/templates/project/assets/www/cordova.js)
fi
rm -rf "$target/assets" && cp -r "$base/src/main/assets" "$target/assets"
cp "$cordova/cordova.js" "$target/assets/www/"

mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/libmsaoaidsec.so" "$base/stubs/native/msaoaidsec.c"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS
