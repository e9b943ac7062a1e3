#!/bin/sh
# Unpacks the AAR dependencies and runs Debian's aapt: R for the app and for every AAR's package.
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES="-S src/main/res"
PKGS=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$a")
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && jar xf "../../$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  --extra-packages "${PKGS#:}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# The app keeps its own Manifest.java (Manifest.permission.JPUSH_MESSAGE).
rm -f $T/generated-sources/r/net/obdatix/obdatix/Manifest.java
