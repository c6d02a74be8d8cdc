#!/usr/bin/env bash
# Android resources and AAR libraries for a plain Maven build, with Debian's aapt v1.
# Run by exec-maven-plugin in generate-sources (see pom.xml), after maven-dependency-plugin copied
# the AAR files to target/aar-files/{main,test}. Needs bash, unzip, sed, awk, find, xargs and aapt.
#  1. unzips every AAR to target/aar/{main,test}/<groupId.artifactId-version>/
#  2. extracts the AARs' classes.jar (and libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs such as androidx.test:monitor): Maven already has those
#     directories on the compile / test class path
#  3. links src/main/res + src/main/assets + every AAR's res/ and assets/ with aapt v1 against the
#     API-29 framework-res.apk into target/resources.ap_ (Robolectric reads it through
#     com/android/tools/test_config.properties) and writes the symbol list target/R.txt
#  4. checks that the hand-written src/main/java/com/cydator/gorush/R.java carries the ids aapt assigned
#     (res/values/public.xml pins them); R names with no resource behind them are not checked; aapt's own R.java for the app package goes to
#     target/aapt-r, which is not a source root, so it never clashes with the hand-written one
#  5. writes one R.java per library package (the symbols of its R.txt, the ids of target/R.txt) to
#     target/generated-sources/r, which exec-maven-plugin adds as a source root, and the full R of
#     the linked table for com.unity3d.player (the Unity module's code uses an unqualified R)
set -euo pipefail

AAPT=${AAPT:-aapt}
FRAMEWORK_APK=${FRAMEWORK_APK:-/usr/share/android-framework-res/framework-res.apk}
BASEDIR=${BASEDIR:-$(pwd)}
TARGET=${TARGET:-$BASEDIR/target}
APP_PACKAGE=com.cydator.gorush
APP_R=$BASEDIR/src/main/java/${APP_PACKAGE//.//}/R.java
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
AAR_FILES=$TARGET/aar-files
AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/r

command -v "$AAPT" >/dev/null || { echo "aapt.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_APK" ] || { echo "aapt.sh: $FRAMEWORK_APK not found (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$AAR_DIR" "$GEN" "$TARGET/aapt-r"
mkdir -p "$AAR_DIR" "$GEN" "$TARGET/aapt-r" "$TARGET/classes" "$TARGET/test-classes"

# 1 + 2: unzip AARs, extract their classes
for scope in main test; do
  out=$TARGET/classes
  [ "$scope" = test ] && out=$TARGET/test-classes
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$AAR_DIR/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  done
done

# Two things that aapt2 (which builds today's AARs) accepts and aapt v1 rejects, rewritten losslessly:
#  - <id name="x"/> in values files: aapt v1 only knows <item type="id" name="x"/>
#  - <attr name="android:foo" format="..."/> inside a declare-styleable (constraintlayout): aapt v1
#    takes the format as a redefinition of the framework attribute ("has already been defined")
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -print0 |
  xargs -0 -r grep -lE '<id |<attr [^>]*name="android:[^"]*"[^>]*format=|<attr [^>]*format="[^"]*"[^>]*name="android:' |
  while read -r f; do
    sed -i -E \
      -e 's#<id( [^>]*)/>#<item type="id"\1/>#g; s#<id( [^>]*)>#<item type="id"\1>#g; s#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      "$f"
  done

# 3: aapt v1. The first -S wins over later ones (aapt v1 overlays), so the app's res comes first.
res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
for d in "$AAR_DIR"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
done
# aapt2 creates an id wherever @+id/x appears; aapt v1 fails on an @id/x that comes before (or in
# another file than) its @+id/x. Declare every id the AARs use in one values file, linked last.
mkdir -p "$TARGET/aar-ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  find "$AAR_DIR/main" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -print0 |
    xargs -0 -r grep -ohE '@\+?id/[A-Za-z0-9_.]+' | sed -E 's#@\+?id/##' | sort -u |
    sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$TARGET/aar-ids/values/ids.xml"
res_args+=(-S "$TARGET/aar-ids")

"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_APK" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  -F "$TARGET/resources.ap_" \
  -J "$TARGET/aapt-r" \
  --extra-packages com.unity3d.player \
  --output-text-symbols "$TARGET"

# 4: the hand-written R must carry the ids aapt assigned (pinned by res/values/public.xml)
awk -v rtxt="$TARGET/R.txt" '
  function num(s,   i, v) {
    s = tolower(s)
    if (s !~ /^0x/) return s + 0
    for (i = 3; i <= length(s); i++) v = v * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1
    return v
  }
  BEGIN { while ((getline l < rtxt) > 0) { split(l, f, " "); if (f[1] == "int") id[f[2] "/" f[3]] = f[4] } }
  /static final class|static class/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
  /static[^=]* int [A-Za-z0-9_]+ *= *[0-9x]/ {
    line = $0; sub(/.* int /, "", line); split(line, kv, "=");
    name = kv[1]; gsub(/ /, "", name); val = kv[2]; sub(/;.*/, "", val); gsub(/ /, "", val)
    want = id[type "/" name]
    if (want == "") { skipped++; next }
    if (num(val) != num(want)) { printf "aapt.sh: R.java: %s/%s = %s but aapt assigned %s (pin it in res/values/public.xml)\n", type, name, val, want > "/dev/stderr"; bad = 1 }
    n++
  }
  END { if (bad) exit 1; printf "aapt.sh: %d ids of R.java match the linked resources (%d name no resource)\n", n, skipped > "/dev/stderr" }
' "$APP_R"

# 5: R classes for the libraries. aapt's --extra-packages would give each library package the full
# R (~5000 symbols x 29 packages = 66 MB of Java); instead each library gets the symbols of its own
# R.txt, with the ids of the linked table (target/R.txt), like the Android Gradle plugin does.
for d in "$AAR_DIR"/main/*/; do
  d=${d%/}
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue   # two AARs with one package (rare): the first one wins
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v merged="$TARGET/R.txt" -v lib="$(basename "$d")" '
    BEGIN {
      while ((getline l < merged) > 0) {
        split(l, f, " "); key = f[2] "/" f[3]
        if (f[1] == "int[]") { sub(/^[^{]*/, "", l); val[key] = l } else val[key] = f[4]
      }
    }
    {
      key = $2 "/" $3
      # R.txt also lists the symbols of the dependency versions the library was built with; one that
      # the linked versions no longer have is left out (as the Gradle plugin does)
      if (!(key in val)) { missing++; next }
      if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 }
      if ($1 == "int[]") decl = "public static final int[] " $3 " = " val[key] ";"
      else decl = "public static final int " $3 " = " val[key] ";"
      body[$2] = body[$2] "        " decl "\n"
    }
    END {
      if (missing) printf "aapt.sh: %s: %d symbols of its R.txt are not in the linked table, left out\n", lib, missing > "/dev/stderr"
      printf "package %s;\n\n/** Generated by src/build/aapt.sh from %s/R.txt and target/R.txt. */\n", pkg, lib
      printf "public final class R {\n    private R() {}\n"
      for (i = 1; i <= nt; i++) printf "\n    public static final class %s {\n        private %s() {}\n%s    }\n", types[i], types[i], body[types[i]]
      printf "}\n"
    }
  ' "$d/R.txt" > "$out"
done
mkdir -p "$GEN/com/unity3d/player"
cp "$TARGET/aapt-r/com/unity3d/player/R.java" "$GEN/com/unity3d/player/R.java"
