#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles the
# Android resources with Debian's aapt into the package Robolectric loads, and writes R classes for the
# AARs' packages (the tree's own R.java files stay as they are).
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
aar=$target/aar
for file in "$aar"/*/*.aar; do
  rm -rf "${file%.aar}" && unzip -q -o "$file" -d "${file%.aar}"
done
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
# AAR classes: main ones beside the project's classes, test-only ones beside the tests
for kind in main test; do
  out=$target/classes; [ "$kind" = test ] && out=$target/test-classes
  for jar in "$aar/$kind"/*/classes.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF)
  done
done
# Copies of the AARs' res folders, adapted where old aapt rejects newer syntax
rm -rf "$aar/res" && mkdir -p "$aar/res"
sflags=(-S src/main/res); packages=()
for file in "$aar"/main/*.aar; do
  dir=${file%.aar}; name=$(basename "$dir")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$aar/res/$name"
  find "$aar/res/$name" -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/android:lStar/d' {} +
  sflags+=(-S "$aar/res/$name")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${sflags[@]}" -I "$framework" \
  --extra-packages "$extra" -m -F "$target/resources.ap_" -J "$target/generated-sources/r"
# R classes that the tree holds itself are not generated
for r in $(cd src/main/java && find . -name R.java); do rm -f "$target/generated-sources/r/$r"; done
# Robolectric finds the manifest and the compiled resources through this file
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
CONF
# The stand-in Xamarin runtime's JNI library (stubs/mono/android/runtime.c)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/mono/android/runtime.c -o "$target/native/libmonostub.so"
