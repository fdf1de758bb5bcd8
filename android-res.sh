#!/usr/bin/env bash
# android-res.sh <basedir> <app-package>
# Run by Maven (generate-sources) after maven-dependency-plugin has copied every AAR to target/aar/{main,test}:
#  1. each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes (test-only AARs into
#     target/test-classes) for both compilers and surefire
#  2. Debian's aapt makes R for the app and every AAR package, and the resource apk Robolectric reads
#  3. com/android/tools/test_config.properties tells Robolectric where the manifest and resources are
set -euo pipefail
cd "$1"
APP_PKG="$2"
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  while read -r aar; do
    # test scope holds the main AARs too: only the test-only ones go to test-classes
    [ "$scope" = test ] && [ -f "$T/aar/main/${aar#$T/aar/test/}" ] && continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt (v1) rejects <id name="x"/> in values: rewrite it to <item type="id" name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done < <(find "$T/aar/$scope" -name '*.aar' | sort)
  rm -f "$dest/META-INF/MANIFEST.MF"
done

res_args=(-S src/main/res)   # first -S wins: the app overrides libraries
extra=()
while read -r manifest; do
  dir=$(dirname "$manifest")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -n "$pkg" ] && { [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; }; then extra+=("$pkg"); fi
done < <(find "$T/aar/main" -name AndroidManifest.xml | sort)
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

MANIFEST=src/main/AndroidManifest.xml
mkdir -p "$T/generated-sources/r" "$T/robolectric"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" \
  ${extra_csv:+--extra-packages "$extra_csv"} \
  -J "$T/generated-sources/r" -F "$T/robolectric/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/robolectric/resources.ap_
android_custom_package=$APP_PKG
PROPS
