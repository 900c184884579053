#!/bin/sh
# Puts the AARs that Maven copied into target/aars on the class path (their jars unpacked into
# target/classes) and runs aapt over the app's manifest and every AAR's res/: it writes R for the app
# and each library package, and the resource table that Robolectric reads (target/app.ap_).
set -e
cd target
rm -rf aar r
mkdir -p aar r classes
res= packages=
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] || continue
  # Debian's aapt links against Android 10: drop the API 30+ folders and rewrite what it can't read.
  rm -rf "$dir"/res/*-v3[0-9]*
  find "$dir/res" -name '*.xml' | xargs -r sed -i 's/<id name=/<item type="id" name=/g;
    s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g; s/android:lStar/android_lStar/g'
  res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ --extra-packages "${packages#:}"
javac -nowarn -d classes $(find r -name R.java)
