#!/usr/bin/env bash
# Build step run by the pom (generate-sources): AAR classes onto the class path, then aapt makes
# R for the app and every AAR package, the resource apk, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
t="$base/target"
mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

# unpack every AAR; its classes (and jars inside it) onto the class path
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$t/aars/$n" ] && continue
  unzip -qo "$f" -d "$t/aars/$n"
  for j in "$t/aars/$n"/classes.jar "$t/aars/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
done

# framework table for aapt -I: android-all 14's manifest and resources.arsc
fw="$t/framework/framework-res-14.apk"
if [ ! -f "$fw" ]; then
  tmp=$(mktemp -d)
  unzip -qo "$t/framework/android-all-14.jar" AndroidManifest.xml resources.arsc -d "$tmp"
  (cd "$tmp" && zip -q0 "$fw" AndroidManifest.xml resources.arsc)
  rm -rf "$tmp"
fi

# aapt2 compiles the resources of every AAR and of the app, then links them into R classes
# (one for each AAR package too) and the resource apk that Robolectric loads
rm -rf "$t/res-flat"; mkdir -p "$t/res-flat"
resargs=()
pkgs=()
for d in "$t"/aars/*/; do
  n=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$t/res-flat/$n.zip"
    resargs+=(-R "$t/res-flat/$n.zip")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$t/res-flat/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")

aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest "$base/src/main/AndroidManifest.xml" \
  "${resargs[@]}" -R "$t/res-flat/app.zip" \
  -A "$base/src/main/assets" \
  -I "$fw" --extra-packages "$extra" \
  --java "$t/generated-sources/r" -o "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=nornefen.cloudpos.android_client
PROPS
