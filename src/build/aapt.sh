#!/bin/sh
# Unpacks the Android libraries (.aar) that Maven copied into target/, puts their classes where
# javac and surefire see them, builds R and the resource package with Debian's aapt, and tells
# Robolectric where they are.
set -e
t=target
res=
pkgs=
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  d=$t/unpacked/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  out=$t/classes
  case $a in $t/aar-test/*) out=$t/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 takes neither <id name=".."/> in values, nor forward "@id/" references in layouts,
    # nor a format on an android: attribute inside declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res="$res -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  # androidx.cardview's R is checked in under src/main/java
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs="$pkgs${pkgs:+:}$pkg"; fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" com.ixlefen.kol.egzorcystasoundboatd \
  > $t/test-classes/com/android/tools/test_config.properties
