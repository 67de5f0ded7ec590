#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): lays out the sources that compile now, takes the AARs apart,
# makes the R classes and resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java and stubs/, less what build/excluded.txt lists (a path, or a folder ending in /).
rm -rf $T/src $T/aar $T/res-lib && mkdir -p $T/src $T/aar $T/res-lib $T/classes $T/test-classes
cp -r src/main/java/. $T/src/
cp -r stubs/. $T/src/
grep -vE '^\s*(#|$)' build/excluded.txt | awk '{print $1}' | while read -r p; do rm -rf "$T/src/$p"; done

# 2. AARs: classes into the output folders, res/ and R.txt kept for aapt.
extract() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  mkdir -p $T/aar/$name && unzip -q -o "$1" -d $T/aar/$name
  [ -f $T/aar/$name/classes.jar ] && unzip -q -o $T/aar/$name/classes.jar -d "$2"
  for j in $T/aar/$name/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  return 0
}
for a in $T/aars/*.aar; do extract "$a" $T/classes; done
# React Native's JNI-backed maps give way to their stand-ins in stubs/.
rm -f $T/classes/com/facebook/react/bridge/WritableNative{Map,Array}*.class
for a in $T/aars-test/*.aar; do [ -f "$T/aars/$(basename "$a")" ] || extract "$a" $T/test-classes; done

# 3. R classes: one aapt run over our res and the AARs' res.
args=() pkgs=()
for d in $T/aar/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" $T/res-lib/$name
    # aapt v1 reads neither <id name="x"/> nor android:lStar (API 31).
    find $T/res-lib/$name -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g; s#android:lStar#android_lStar#g' {} +
    args+=(-S $T/res-lib/$name)
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$p" in androidx.coordinatorlayout|com.google.accompanist.drawablepainter|"") ;; *) pkgs+=("$p");; esac
  fi
done
own=$(grep -vE '^\s*(#|$)' build/r-packages.txt | tr '\n' ':')
extra=$(printf '%s:' "${pkgs[@]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I $FRAMEWORK -J $T/src --extra-packages "${own}${extra%:}" -F $T/resources.ap_

# 4. Robolectric reads this from the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=io.gallero.sdk
PROPS
