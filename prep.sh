#!/bin/bash
# Run by Maven (antrun, generate-sources) after dependency:copy-dependencies has put every AAR and
# apklib in target/aar.
# 1) unpack each AAR; its classes.jar (+ libs/*.jar) go into target/classes, so they are on the
#    compile and test class path; the viewpagerindicator apklib's sources go to target/apklib/src
# 2) aapt: R.java for com.torrara.android and for every library package (their classes read their
#    own R), plus target/res.apk, the binary resources Robolectric reads
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res unzip   # needs root
fi
S=(); P=
rm -rf target/apklib; mkdir -p target/apklib/src target/classes
for a in target/aar/*.aar target/aar/*.apklib; do
  if [ ! -f "$a" ]; then continue; fi
  d=${a%.*}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [[ $a == *.apklib ]]; then
    # only the indicator the app uses: the library's other widgets don't build against API 25
    mkdir -p target/apklib/src/com/viewpagerindicator
    cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java target/apklib/src/com/viewpagerindicator/
  else
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
    done
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then S+=(-S "$d/res"); fi
  P+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
mkdir -p target/generated-sources/r src/main/res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW \
  --extra-packages "${P#:}" -J target/generated-sources/r -F target/res.apk
# aapt also writes Manifest.java for the permission the manifest declares; src/main/java holds it
if [ -f src/main/java/com/torrara/android/Manifest.java ]; then rm -f target/generated-sources/r/com/torrara/android/Manifest.java; fi
