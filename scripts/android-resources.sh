#!/usr/bin/env bash
# Build step (called by the pom in generate-sources): unpacks the AARs that Maven copied into
# target/aar (main) and target/aar-test (tests too), puts their classes on the class path, and runs
# Debian's aapt over src/main/res and each AAR's res for R and the resource apk.
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aar-test/*.aar; do
  n=$(basename "$a" .aar) d="$t/aar-x/$(basename "$a" .aar)"
  out="$t/test-classes"; [ -f "$t/aar/$n.aar" ] && out="$t/classes"
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
  done
  [ "$out" = "$t/classes" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    [ "$p" = androidx.cardview ] || pkgs+=("$p")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velritro.android
EOT
