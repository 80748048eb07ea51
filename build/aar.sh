#!/bin/sh
# Puts the AAR libraries' classes on the class path and builds R and the resource table with aapt.
set -e
out=target; aar=$out/aar; gen=$out/generated-sources/r
mkdir -p $out/classes $gen
res="-S src/main/res"; pkgs=""
for f in $aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out/classes -x 'META-INF/*' >/dev/null 2>&1
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out/classes -x 'META-INF/*' >/dev/null 2>&1; done
  # aapt reads the older forms of two things that newer libraries write
  [ -d $d/res/values ] && sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' $d/res/values/values.xml
  for l in $d/res/layout*; do [ -d "$l" ] && sed -i 's#"@id/#"@+id/#g' $l/*.xml; done
  [ -d $d/res ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen --extra-packages ${pkgs#:} -F $out/resources.ap_
mkdir -p $out/classes/com/android/tools
cat > $out/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$out/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.calsarel.cloudcall
P
