#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar, puts their classes on the
# class path (target/classes) and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
S="" P=""
for f in $T/aar/*.aar; do
  d=${f%.aar}
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    P="$P:$pkg"
  fi
done
STUBRES=""
[ -d stubs/res ] && STUBRES="-S stubs/res"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $STUBRES $S --extra-packages "${P#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
