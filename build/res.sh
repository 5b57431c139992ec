#!/bin/bash
# Links the app's resources with the AARs' resources through Debian's aapt (v1),
# writes the R classes and the resource apk that Robolectric reads, and puts
# the AARs' classes where javac and the tests find them.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res-aar $T/generated-sources/r
mkdir -p $T/res-aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=()
PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aars/$n
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] || continue
  cp -r "$d/res" $T/res-aar/$n
  # aapt v1 refuses aapt2's <id name="x"/>
  find $T/res-aar/$n -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  S+=(-S $T/res-aar/$n)
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I $FW -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jaldalia.chalang
P
