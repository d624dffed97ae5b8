#!/bin/bash
# Build step (run by exec-maven-plugin at generate-sources): puts the classes of the AARs that
# maven-dependency-plugin copied into target/aar on the class path (target/classes), and runs
# Debian's aapt over the app's resources and the AARs' resources to make R and target/resources.ap_.
set -eu
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
packages=()
for aar in $T/aar/*.aar $T/test-aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  out=$T/classes
  case "$aar" in $T/test-aar/*) out=$T/test-aar/classes; mkdir -p $out ;; esac
  # support-v4's classes.jar is empty: unzip exits 11 there
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d $out -x 'META-INF/*' || true; }
  for jar in "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $out -x 'META-INF/*' || true; fi
  done
  case "$aar" in $T/test-aar/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  "${res_args[@]}" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ --extra-packages "$extra"
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.ralrono.zhibo
PROPS
