#!/bin/sh
# Run by Maven (pom.xml): unpacks each AAR that it copied to target/aar, puts the AAR's classes on the
# class path, and has aapt write R for the app and for the libraries whose classes read their own R,
# from their res/, and the resources apk that Robolectric loads.
set -e
t=target
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  case $d in
    */monitor|*/espresso-idling-resource) unzip -qo "$d/classes.jar" -d $t/test-classes ;;
    *) unzip -qo "$d/classes.jar" -d $t/classes ;;
  esac
done
# utilcode's values hold only the AppCompat theme of activities that this app doesn't declare.
rm -rf $t/aar/utilcode/res/values*
res=
for n in recyclerview-v7 support-compat immersionbar utilcode; do res="$res -S $t/aar/$n/res"; done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages android.support.v7.recyclerview:android.support.compat:com.gyf.immersionbar:com.blankj.utilcode
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.gartevo.camera.detector
END
