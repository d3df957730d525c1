#!/bin/bash
# Unpacks the AARs onto the class path and links the app's and the libraries' resources with aapt.
set -euo pipefail
base="$1"; target="$2"
pkg=com.zaldevo.simplestreamingtvboxapp
aars="$target/aar"; work="$target/aar-unpacked"; classes="$target/classes"; rdir="$target/generated-sources/r"
mkdir -p "$work" "$classes" "$rdir"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$work/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes"
    done
    if [ -d "$dir/res/values" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  p=$( (grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" || true) | head -1 | cut -d'"' -f2)
  if [ -n "$p" ] && [ "$p" != "$pkg" ]; then packages+=("$p"); fi
done
# Debian's aapt links against Android 10's framework, which lacks android:enableOnBackInvokedCallback
# (API 33): aapt gets a copy of the manifest without it; Robolectric reads the manifest itself.
mkdir -p "$target/aapt-manifest"; manifest="$target/aapt-manifest/AndroidManifest.xml"
sed '/android:enableOnBackInvokedCallback=/d' "$base/src/main/AndroidManifest.xml" > "$manifest"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
