#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven can't put an AAR on a class path and kotlinc can't read one, so this
# takes each AAR's classes.jar (and libs/*.jar) out into target/classes (main) or target/test-classes (tests
# only), compiles the app's res with the main AARs' res through Debian's aapt (the libraries' R classes go to
# target/generated-sources/aapt), and writes the test_config.properties through which Robolectric finds the
# manifest and the compiled resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/aapt" "$t/res-filler"
mkdir -p "$t/aapt" "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt" "$t/res-filler/values"

res=()
packages=()
for aar in "$t"/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  out=$t/test-classes
  [ -e "$t/aar/$name.aar" ] && out=$t/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ]; then
    # Two forms that aapt can't read against API 29: the short <id name="x"/>, and the attr android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    res+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    # The committed R of androidx.lifecycle.runtime stays.
    [ "$pkg" != androidx.lifecycle.runtime ] && packages+=("$pkg")
  fi
done

# aapt gives a pinned id (res/values/public.xml) only when its type has more entries than the pinned index.
{
  echo '<resources>'
  for i in $(seq 1 120); do echo "<item type=\"drawable\" name=\"filler_$i\">#00000000</item>"; done
  for i in $(seq 1 200); do echo "<item type=\"id\" name=\"filler_$i\"/>"; done
  for i in $(seq 1 300); do echo "<style name=\"filler_$i\"/>"; done
  echo '</resources>'
} > "$t/res-filler/values/filler.xml"

# API 29's aapt doesn't know android:dataExtractionRules (API 31); Robolectric reads the full manifest.
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$t/aapt/AndroidManifest.xml" -S src/main/res "${res[@]}" -S "$t/res-filler" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's R is committed.
rm "$t/generated-sources/aapt/id/sch/sman1pundong/presensi/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=id.sch.sman1pundong.presensi
EOF
