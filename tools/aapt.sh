#!/bin/bash
# Called by exec-maven-plugin in generate-sources:  tools/aapt.sh <basedir> <target dir> <app package>
# 1. unzips every AAR copied to target/aar-files: classes.jar (+libs/*.jar) into target/classes, res/ etc. into target/aar/<name>
# 2. filters library res/ down to what Debian's aapt (Android 10, framework API 29) accepts
# 3. runs aapt once: app res + all library res -> target/app-res.apk, R.java for the app and every library package
# 4. writes com/android/tools/test_config.properties for Robolectric (binary resources from the aapt APK)
set -euo pipefail
BASE=$1; T=$2; PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
AAR=$T/aar; RES=$T/aapt/res; GEN=$T/generated-sources/r
rm -rf $AAR $T/aapt $GEN; mkdir -p $AAR $RES $GEN $T/classes
S=(); PKGS=()
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); d=$AAR/$n
  unzip -q -o $f 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d $d 2>/dev/null || true
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qq -o $j -d $T/classes; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  # R class only for libraries that have resource symbols (R.txt not empty)
  [ -s $d/R.txt ] && PKGS+=("$p=$d/R.txt")
  [ -d $d/res ] || continue
  cp -r $d/res $RES/$n
  S+=(-S $RES/$n)
done
# --- filters for aapt 1 + API 29 framework ----------------------------------------------------------
bash $BASE/tools/filter-res.sh $RES
# the app's own res/ goes through the same filter (a copy: src/ is never modified)
mkdir -p $T/aapt/app && cp -r $BASE/src/main/res $T/aapt/app/res && bash $BASE/tools/filter-res.sh $T/aapt/app
mkdir -p $T/aapt/txt
A=(); [ -d $BASE/src/main/assets ] && A=(-A $BASE/src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $BASE/src/main/AndroidManifest.xml -S $T/aapt/app/res "${S[@]}" "${A[@]}" -I $FW \
  --extra-packages com.dx.show.core:io.trtc.tuikit.atomicx -J $GEN --output-text-symbols $T/aapt/txt -F $T/app-res.apk
perl $BASE/tools/lib-r.pl $T/aapt/txt/R.txt $GEN "${PKGS[@]}"
TC=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p $TC
cat > $TC/test_config.properties <<EOT
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=$PKG
EOT
echo "aapt: $(ls $RES | wc -l) library res dirs, $(find $GEN -name R.java | wc -l) R classes -> $T/app-res.apk"
