#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path,
# links src/main/res with every AAR's res through aapt (R for the app and every package that needs one,
# constant ids) and tells Robolectric where the linked resources, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd); t=$top/target; aars=$t/aars; gen=$t/generated-sources/r
mkdir -p "$t/classes/com/android/tools" "$gen" "$aars" src/main/assets
own=com.alnoza.templates:com.bramerel.sharekit:com.evnonex.instapicframe:com.evnonex.photoeditorformen:com.evnonex.rateapp:com.evnonex.stickerlib
res=(); pkgs=$own
for f in "$t"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)/
  if [ ! -f "$d/.classes-unpacked" ]; then
    unzip -qo "$f" -d "$d"
    # aapt (v1) knows ids declared as <item type="id">, not the newer <id> tag.
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
    # uCrop is built on the old support library: its classes and layouts get the androidx names.
    case "$(basename "$f")" in com.yalantis.ucrop-*)
      java "$top/scripts/ToAndroidx.java" "$t/classes/com/yalantis"
      sed -i 's/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g' "$d"res/layout/*.xml;;
    esac
    touch "$d/.classes-unpacked"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
  # The old support libraries (and multipicker, built on them) give classes only: their res clash
  # with androidx's in aapt, and androidx's res provide the same names.
  case "$(basename "$f")" in com.android.support.*|android.arch.*|com.kbeanie.*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$t/app.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.evnonex.selfie_camera
PROPS
