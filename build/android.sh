#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): puts every AAR's classes on the class
# path and links the app's resources with every AAR's res through Debian's
# aapt, writing and compiling R for com.brilezo and each library package, and resources.ap_ for
# Robolectric.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/android-classes
rm -rf "$classes"
mkdir -p "$classes" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=()
while IFS= read -r file; do
  dir=${file%.aar}
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # androidx res repeats the support library's attributes in other formats: its R gets the
    # same ids, its res is left out.
    case "$dir" in "$target/aar/androidx/"*) ;; *) res+=(-S "$dir/res");; esac
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$target/aar" -name "*.aar" | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# R is compiled here, not as a source root (R sources in android.support.* packages would hide
# those packages' classes from the Kotlin compiler); with the AAR classes it goes into the
# classes folder, and into android.jar for the Kotlin compiler (see pom.xml).
javac -nowarn -source 8 -target 8 -d "$classes" $(find "$target/generated-sources/r" -name R.java) 2>&1 | grep -v "^warning" || true
jar cf "$target/android.jar" -C "$classes" .
cp -r "$classes/." "$target/classes/"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.brilezo
PROPS
