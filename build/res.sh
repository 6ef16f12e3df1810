#!/usr/bin/env bash
# Run by Maven (no Android SDK here): unpacks the AARs, runs Debian's aapt, writes the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/r && mkdir -p $T/aar $T/r $T/classes
res=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  # aapt v1 knows nothing newer than Android 10 and some newer XML forms
  rm -rf "$d"/res/*-v3[1-9]
  find "$d/res" -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g; s/"@id\//"@+id\//g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r --output-text-symbols $T -F $T/res.ap_
# Each library's R class: the fields its R.txt names, with the values of the app's R.txt
for d in $T/aar/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  mkdir -p $T/r/${pkg//.//}
  awk -v p="$pkg" 'NR==FNR { k[$2 " " $3]; next } ($2 " " $3) in k {
      if (!($2 in f)) o[++n] = $2; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      f[$2] = f[$2] "public static " $1 " " $3 " = " v ";\n" }
    END { print "package " p "; public final class R {"
      for (i = 1; i <= n; i++) print "public static final class " o[i] " {\n" f[o[i]] "}"; print "}" }' \
    "$d/R.txt" $T/R.txt > $T/r/${pkg//.//}/R.java
done
javac -nowarn -d $T/classes $(find $T/r -name R.java)
