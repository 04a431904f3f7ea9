#!/usr/bin/env bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied every AAR to target/aars/.
#  1. unzips each AAR to target/aars/<name>/ (skipped when already done)
#  2. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so kotlinc, javac and
#     surefire all see them (Maven itself never puts an .aar on a class path)
#  3. links src/main/res + every AAR's res/ with Debian's aapt against framework-res.apk (API 29):
#     R.java for the app and for every AAR package that declares resources -> target/generated-sources/r,
#     compiled resources + binary manifest -> target/resources.ap_ (read by Robolectric)
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || {
  echo "aar-aapt.sh: '$tool' missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "aar-aapt.sh: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p target/classes
res=() pkgs=()
for aar in target/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d" && unzip -q -o "$aar" -d "$d" && touch "$d/.done"
  fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d target/classes   # META-INF too: *.kotlin_module files matter
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # a library gets its own R class only if it declares resources (non-empty R.txt)
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" biz.soushu.sharemenu_bar | sort -u | paste -sd: -)

out=target/generated-sources/r
rm -rf "$out" && mkdir -p "$out"
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" \
  --extra-packages "$extra" \
  -J "$out" \
  -F target/resources.ap_
