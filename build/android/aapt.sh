#!/bin/bash
# Unpacks the AARs that Maven copied, links src/main/res with their res in one aapt run (R.java
# for the app, its library packages and every AAR package, plus the resource apk), and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
ROOT="$1"; OUT="$2"
X="$OUT/aar"; CLASSES="$OUT/classes"; GEN="$OUT/generated-sources/r"
rm -rf "$X" "$GEN"; mkdir -p "$X" "$CLASSES" "$GEN"
RES=(-S "$ROOT/src/main/res"); PKGS="net.brivabex.fakecalllib:net.brivabex"
for aar in "$OUT"/aars/*.aar; do
    d="$X/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$CLASSES"
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES"; done
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
rm -rf "$CLASSES/META-INF"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J "$GEN" -F "$OUT/resources.ap_"
mkdir -p "$CLASSES/com/android/tools"
cat > "$CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=net.brivabex.wsp
PROPS
