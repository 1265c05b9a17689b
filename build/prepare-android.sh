#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes where kotlinc, javac and surefire
# see them, patches their resources for Debian's aapt (v1), and makes R and the compiled resources with aapt.
set -euo pipefail
base=$1 framework=$2
t=$base/target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/aar-classes" "$t/classes" "$t/generated-sources/r" "$t/android"
res_args=() packages=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/aar-classes" && unzip -qqo "$jar" -x 'META-INF/*' >/dev/null)
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
cp -r "$t/aar-classes/." "$t/classes/"
# Robolectric's own AARs (androidx.test) go to the test classes only
mkdir -p "$t/test-classes"
for aar in "$t"/test-aar-files/*.aar; do
  [ -f "$aar" ] && unzip -p "$aar" classes.jar > "$t/test-aar.jar" && (cd "$t/test-classes" && unzip -qqo "$t/test-aar.jar" -x 'META-INF/*' >/dev/null)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/android/resources.ap_"
