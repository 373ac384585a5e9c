#!/bin/bash
# Unpacks each AAR's classes into target/classes and compiles the app's and the AARs' resources
# with Debian's aapt 1 into R classes and target/resources.ap_ (read by Robolectric).
set -e
cd "$(dirname "$0")/../target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p classes aar-res generated-sources/r test-classes/com/android/tools
RES_ARGS=() ; PACKAGES=()
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar); dir=aar-res/$name
  (cd classes && jar xf "../$aar" classes.jar && if [ -f classes.jar ]; then jar xf classes.jar && rm classes.jar; fi)
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar" AndroidManifest.xml && (jar xf "../../$aar" res || true))
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && PACKAGES+=("$package")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -A ../src/main/assets -S ../src/main/res "${RES_ARGS[@]}" \
  --auto-add-overlay -I "$FRAMEWORK" --custom-package com.draveno.www --extra-packages "$EXTRA" \
  --non-constant-id -F resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=com.draveno.www\n' "$(pwd)/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
