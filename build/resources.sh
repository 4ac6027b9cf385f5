#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling: puts each AAR's classes on the class
# path, links the app's, Capacitor's and the AARs' resources with aapt into the resource apk that
# Robolectric loads, and writes R for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
capacitor=node_modules/@capacitor
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked" "$target/generated-sources/r" "$target/assets"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/assets" "$target/classes" "$target/test-classes"

resdirs=(-S src/main/res -S "$capacitor/android/capacitor/src/main/res" -S "$capacitor/splash-screen/android/src/main/res")
packages=com.getcapacitor.android:com.capacitorjs.plugins.splashscreen
for scope in compile runtime test; do
  [ -d "$target/aar/$scope" ] || continue
  classes="$target/classes"
  [ "$scope" = test ] && classes="$target/test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ]; then
      # This aapt knows API 29: it cannot read <id/> tags nor the API 31 attributes of -v31 dirs.
      find "$dir/res" -maxdepth 1 -type d -name '*-v31' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} +
      resdirs+=(-S "$dir/res")
    fi
    package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
  done
done

cp -r src/main/assets/. "$capacitor/android/capacitor/src/main/assets/." "$target/assets/"
# SERVER_URL, when set, points the app's server.url elsewhere (the start points it at stubs/).
if [ -n "${SERVER_URL:-}" ]; then
  sed -i -E "s#(\"url\": )\"[^\"]*\"#\1\"$SERVER_URL\"#" "$target/assets/capacitor.config.json"
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${resdirs[@]}" -A "$target/assets" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's R and CoordinatorLayout's R are committed with their ids; public.xml pins those ids.
rm "$target/generated-sources/r/com/telmerex/app/R.java" "$target/generated-sources/r/androidx/coordinatorlayout/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.telmerex.app
PROPS
