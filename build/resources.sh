#!/usr/bin/env bash
# Makes what an Android build tool would: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes into target/classes), links the app's and the AARs' resources with Debian's
# aapt2 into target/resources.ap_, writes R.java for the app and an R class for each library
# package (its own symbols, the linked ids), and the Robolectric test config.
# Run by maven-antrun-plugin in generate-sources, from the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$ROOT/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
X=$T/aar-x
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools"

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# 1. unpack each AAR once, its classes into target/classes, its resources compiled by aapt2
libs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  if [ ! -f "$d.stamp" ] || [ "$aar" -nt "$d.stamp" ]; then
    rm -rf "$d" "$d.zip"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$d.zip"
    fi
    touch "$d.stamp"
  fi
  if [ -f "$d.zip" ]; then libs+=(-R "$d.zip"); fi
done

# 2. the app's resources last, so that they win; then link
aapt2 compile --dir "$ROOT/src/main/res" -o "$X/app.zip"
rm -rf "$GEN" && mkdir -p "$GEN"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$MANIFEST" --java "$GEN" \
  --auto-add-overlay --output-text-symbols "$X/R.txt" "${libs[@]}" -R "$X/app.zip"
APP_PKG=$(pkg_of "$MANIFEST")
APP_R=$GEN/${APP_PKG//.//}/R.java
# drop aapt2's doc comments (4/5 of the file): less for kotlinc and javac to read.
# R is written anew each build, so javac recompiles the whole module (Kotlin changes included).
awk '/^ *\/\*/ { c = 1 } !c { print } c && /\*\/ *$/ { c = 0 }' "$APP_R" > "$APP_R.tmp" && mv "$APP_R.tmp" "$APP_R"

# 3. an R class for each library package: the symbols of its own R.txt with the linked values
declare -A rtxt=()
for d in "$X"/*/; do
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then rtxt[$p]+="$d/R.txt "; fi
done
for p in "${!rtxt[@]}"; do
  out=$GEN/${p//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  cat ${rtxt[$p]} | awk -v pkg="$p" '
    { k = $2 " " $3 }
    NR == FNR { v = $4; for (i = 5; i <= NF; i++) v = v " " $i; val[k] = v; next }
    (k in val) && !seen[k]++ {
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "$X/R.txt" - > "$out"
done

# 4. where Robolectric finds the merged manifest, the resources and the R package
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
