#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars onto the class paths, then runs Debian's aapt:
# R classes for the app, sportmanager and each AAR's package, and resources.ap_ for Robolectric.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=''
PKGS='com.belleria.sportmanager'
for a in $T/aars/*.aar; do
    n=$(basename $a .aar)
    d=$T/aar/$n
    mkdir -p $d
    unzip -qo $a -d $d
    dest=$T/classes
    case $n in androidx.test.*) dest=$T/test-classes;; esac
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $dest -x 'META-INF/*'
    case $n in androidx.test.*) continue;; esac
    # androidx.core repeats support-compat's resources: its R comes from those
    [ -d $d/res ] && [ $n != androidx.core.core ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages $PKGS -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    $PWD/$T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
