#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes.jar goes to
# target/classes (androidx.test ones, which Robolectric brings, to target/test-classes), and their
# res joins the app's in one aapt run that makes every R class and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case $name in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo "$dir/classes.jar" -d "$out"
  [ "$out" = $t/classes ] || continue
  [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
