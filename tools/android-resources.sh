#!/usr/bin/env bash
# Run by the build (maven-antrun-plugin, generate-sources) from the project's root; $1 is jetifier's class path.
# Unpacks the AARs that maven-dependency-plugin listed in target/aars.txt, jetifies the two built on the old
# support library, puts their classes on the class paths (target/classes), links the app's resources with theirs
# through Debian's aapt (R.java for every package), writes Robolectric's test_config.properties and builds the
# native stand-in in stubs/native, if any.
set -euo pipefail
jetifier_cp=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

res_args=(-S src/main/res)
packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  name=$(basename "$aar" .aar)
  case "$aar" in
    */com/afollestad/*|*/me/zhanghai/*)
      java -cp "$jetifier_cp" tools/Jetify.java "$aar" "$aars/$name-jetified.aar"
      aar=$aars/$name-jetified.aar ;;
  esac
  unzip -q -o "$aar" -d "$aars/$name"
  unzip -q -o "$aars/$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for jar in "$aars/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
  if [ -d "$aars/$name/res" ]; then
    # This aapt refuses <id name="x"/> in values: write it as an item.
    find "$aars/$name/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aars/$name/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dorvevex.f20ad
PROPS

if compgen -G "stubs/native/*.c" > /dev/null; then
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" stubs/native/*.c \
    -o "$target/native/libmedia-handle.so" -ljpeg -lpthread
fi
