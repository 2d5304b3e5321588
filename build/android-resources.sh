#!/usr/bin/env bash
# The Android part of the build, called by Maven in generate-sources after it copied the AARs:
# unpacks them, puts the support library's classes beside the app's (androidx.test's beside the
# tests'), makes R for the app and for each library with Debian's aapt, and the resource package
# and test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" src/main/assets
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
packages=()
for aar in $(cd "$out/aar" && find . -name '*.aar' | sort); do
  dir=$out/aar-unpacked/${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$out/aar/$aar" -d "$dir"
  classes=$out/classes
  case $aar in ./androidx/test/*) classes=$out/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing but META-INF
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.fendazo.boardroom
PROPS
