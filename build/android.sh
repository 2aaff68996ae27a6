#!/usr/bin/env bash
# Called by pom.xml (generate-sources): puts each AAR's classes on the class path, makes R and the
# resource APK with Debian's aapt, writes Robolectric's test_config.properties, and builds the
# native stand-in library of stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native
res=(); pkgs=()
for a in $T/aar/all/*.aar; do
  name=$(basename "$a" .aar); d=$T/aar/x/$name
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; [ -d "$d/res" ] && res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  else out=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bralalia.android.thailand_tango.mobile
PROPS
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" stubs/native/TeleTangoCoreConstants.c -o $T/native/libTeleTangoCoreConstants.so
