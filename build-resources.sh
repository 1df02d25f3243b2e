#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the Android archives (AARs) that it copied to
# target/aar, puts their classes into target/classes (androidx.test:monitor's on the test class
# path alone), and compiles their resources with the app's, writing R.java for every package.
set -euo pipefail
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p "$out" target/classes target/test-libs
res=() packages=()
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  case "$(basename "$aar")" in
    monitor-*) cp "$dir/classes.jar" target/test-libs/monitor.jar; continue ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F target/resources.ap_
