#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, links every res folder with Debian's aapt
# into target/resources.ap_ and the R classes, and writes Robolectric's test_config.properties.
set -e
BASE=$(cd "$(dirname "$0")/.." && pwd)
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES_ARGS=""
PACKAGES=""
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
    [ -f "$dir/classes.jar" ] && (cd "$T/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
    # Kotlin finds an AAR's top-level functions (core-ktx's bundleOf) through its module file
    [ -f "$dir/classes.jar" ] && (cd "$T/classes" && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor android:lStar (API 31)
      find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' -e '/android:lStar/d' {} +
      # material 1.4's time picker names ids before declaring them and uses constraintlayout 2's barrierMargin
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' -e '/barrierMargin/d' {} +
    fi
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
  case "$name" in
    support-compat-*) ;; # its attrs clash with androidx core's: package only, see the build notes
    *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS="$RES_ARGS -S $dir/res" ;;
  esac
done
ASSETS=""
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $RES_ARGS \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" $ASSETS \
  --extra-packages "${PACKAGES#:}"
# androidx core's colour-list inflater reads ColorStateListItem_android_lStar, an attr aapt v1
# cannot link: it reads the app-namespace lStar instead, which no colour list sets
sed -i 's/^\( *public static final int ColorStateListItem\)_lStar\( = [0-9]*;\)$/&\n\1_android_lStar\2/' "$T/generated-sources/r/androidx/core/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_custom_package=com.fentalor.stock
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
PROPS
