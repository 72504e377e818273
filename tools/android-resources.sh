#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied into
# target/aars, puts their classes in target/classes (the test-only ones in target/test-classes),
# links the app's and the libraries' resources with Debian's aapt2 into target/resources.ap_
# with R in target/generated-sources/r, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP=com.velraren.anonymouschat
rm -rf "$T/aar-x" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack_classes() { # $1 unpacked AAR, $2 class output
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [[ -f $jar ]] || continue
    if [[ $1 == */emoji-* ]]; then # pre-AndroidX classes
      java -cp "$T/tools/asm-9.7.jar:$T/tools/asm-commons-9.7.jar" tools/SupportRemap.java "$jar" "$2"
    else
      unzip -qo "$jar" -d "$2"
    fi
  done
}

packages=()
flats=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$T/classes"
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # Pre-AndroidX layouts name support-library views.
    { grep -rl 'android\.support\.' "$dir/res" || true; } | xargs -r sed -i \
      -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' \
      -e 's/android\.support\.v7\.widget\.CardView/androidx.cardview.widget.CardView/g'
    aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    flats+=(-R "$T/flat/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx/cardview/R.java is kept in src/main/java with its own values (see the stable ids).
  if [[ -s $dir/R.txt && $pkg != androidx.cardview ]]; then packages+=("$pkg"); fi
done
for aar in "$T"/test-aars/*.aar; do
  dir=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$T/test-classes"
done

# Pin the resources named in androidx/cardview/R.java to the values that file holds.
awk '/static final class/ {type=$5}
     /public static final int [A-Za-z_]+ = [0-9]+;/ && type != "styleable" {
       name=$5; if (type == "style") gsub("_", ".", name);
       printf "'$APP':%s/%s = 0x%08x\n", type, name, $7 }' \
  src/main/java/androidx/cardview/R.java > "$T/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --java "$T/generated-sources/r" --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  --stable-ids "$T/stable-ids.txt" --extra-packages "$extra" "${flats[@]}" -R "$T/flat/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
PROPS
