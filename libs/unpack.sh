#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: each classes.jar (and
# libs/*.jar) into target/classes, each non-empty res/ into target/aar-res/<package>/, with the two
# fixes Debian's aapt needs (androidx.core's android:lStar attribute, lifecycle's <id name=..>).
set -e
cd "$(dirname "$0")/target"
rm -rf aar-res work && mkdir -p classes aar-res work
: > aar-packages.txt
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=work/$name
  mkdir -p "$dir" && (cd "$dir" && unzip -qo "../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd classes && unzip -qqo "../$jar")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    cp -r "$dir/res" "aar-res/$pkg"
    find "aar-res/$pkg" -name '*.xml' -path '*values*' -exec sed -i \
      -e '/<attr name="android:lStar"/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' {} +
    echo "$pkg" >> aar-packages.txt
  fi
done
rm -rf work classes/META-INF/MANIFEST.MF
