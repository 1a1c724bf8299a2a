#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, runs Debian's aapt over the app's and the
# libraries' resources (R classes and the resource package that Robolectric reads), and gathers the sources
# that are in the build: src/main/java less the files that README.md lists as out of the build, and the
# stand-ins under stubs/ (all but the server, which the tests compile).
# Usage: prepare.sh <build dir>
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. AARs: classes on the class path (test-only ones with the test classes), resources for aapt
res_args=()
packages=com.obvomex.ObvoMex.Nflpa
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  case "$name" in monitor-*|espresso-*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  # the mark sits beside the classes, so a wiped class folder gets them again
  if [ ! -f "$dir/.done" ] || [ ! -f "$out/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir" "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    touch "$out/.aar-$name"
    # this aapt takes <item type="id"/>, not <id/>, and no format on a platform attribute
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

# 2. aapt: R for the app and for every library package, and the resource package.
# This aapt wants an id declared before "@id/x" names it: declare every id the libraries name.
mkdir -p "$T/aar-ids/values"
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$T"/aar/*/res 2>/dev/null | sed -E 's#"@id/(.*)"#  <item type="id" name="\1"/>#' | sort -u
  echo '</resources>'; } > "$T/aar-ids/values/ids.xml"
res_args+=(-S "$T/aar-ids")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
# the app's assets (fonts the screens load by file name) and the libraries' (the phone-number metadata), as an
# app's package holds both, go into the resource package too
rm -rf "$T/assets"; mkdir -p "$T/assets"
for a in "$ROOT/src/main/assets" "$T"/aar/*/assets; do [ -d "$a" ] && cp -r "$a/." "$T/assets/"; done
res_args+=(-A "$T/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" \
  "${res_args[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.obvomex.ObvoMex
EOF

# 3. sources in the build
rm -rf "$T/src-included"; mkdir -p "$T/src-included"
sed -n '/<!-- out-of-build:start -->/,/<!-- out-of-build:end -->/s/^- `\([^`]*\)`.*/\1/p' "$ROOT/README.md" \
  | sed 's#^src/main/java/##' > "$T/out-of-build.txt"
# a developer may bring listed files into one build folder's build only: one path a line in <build dir>/also-build.txt
if [ -f "$T/also-build.txt" ]; then
  sed 's#^src/main/java/##' "$T/also-build.txt" | grep -vxF -f - "$T/out-of-build.txt" > "$T/out-of-build.tmp" || true
  mv "$T/out-of-build.tmp" "$T/out-of-build.txt"
fi
# ... and leave more out of it: one path a line in <build dir>/skip-build.txt
if [ -f "$T/skip-build.txt" ]; then sed 's#^src/main/java/##' "$T/skip-build.txt" >> "$T/out-of-build.txt"; fi
(cd "$ROOT/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' \
  | grep -vxF -f "$T/out-of-build.txt" | tar -cf - -T - | tar -xf - -C "$T/src-included")
for stub in "$ROOT"/stubs/*/; do
  [ -d "$stub" ] || continue
  [ "$(basename "$stub")" = server ] && continue
  (cd "$stub" && find . -type f \( -name '*.java' -o -name '*.kt' \) | tar -cf - -T - | tar -xf - -C "$T/src-included")
done
