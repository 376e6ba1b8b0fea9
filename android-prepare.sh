#!/usr/bin/env bash
# Prepares Android bits for a plain-Maven build (run by exec-maven-plugin in generate-sources):
#  1. extracts classes.jar + libs/*.jar of every AAR that maven-dependency-plugin copied to
#     target/aar/main (compile+runtime scope) into target/classes, and of target/aar/test into
#     target/test-classes;
#  2. runs aapt (v1) over app res + every AAR's res, producing R.java for the app package and
#     for every library package, plus target/android/resources.ap_ for Robolectric.
set -euo pipefail
BASEDIR=${1:?basedir}; BUILD=${2:?build dir}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
APP_MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
EXPLODED=$BUILD/aar/exploded
GEN=$BUILD/generated-sources/aapt
OUT=$BUILD/android

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$EXPLODED" "$GEN" "$OUT" "$BUILD/classes" "$BUILD/test-classes"

# aapt v1 does not understand some things aapt2-era AARs contain; rewrite them in the exploded copy:
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr name="android:foo" format="..."/> inside declare-styleable: drop format (aapt v1
#    treats it as a redefinition of the framework attribute: "has already been defined")
fixup_res() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g;
    s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
  '
  #  - layouts referencing an id (@id/x) that is only declared later/elsewhere with @+id:
  #    aapt v1 wants it declared first ("No resource found"), aapt2 does not -> use @+id/x
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

res_args=()
pkgs=()
explode() { # <dir with .aar files> <classes dest> <collect res: yes|no>
  local src=$1 dest=$2 collect=$3 aar name d
  shopt -s nullglob
  for aar in "$src"/*.aar; do
    name=$(basename "$aar" .aar); d=$EXPLODED/$name
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      fixup_res "$d/res"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do unzip -qo "$j" -d "$dest"; done
    if [ "$collect" = yes ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
      local p
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  shopt -u nullglob
}
explode "$BUILD/aar/main" "$BUILD/classes" yes
explode "$BUILD/aar/test" "$BUILD/test-classes" no

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$APP_MANIFEST" | head -1)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$app_pkg" | sort -u | paste -sd: -)

assets_args=()
[ -d "$APP_ASSETS" ] && assets_args=(-A "$APP_ASSETS")

rm -rf "$GEN"; mkdir -p "$GEN"
echo "android-prepare: aapt over $(( ${#res_args[@]} / 2 + 1 )) res dirs; R.java for app + $(echo "$extra" | tr : "\n" | grep -c .) library packages" >&2
"$AAPT" package -f -m --auto-add-overlay \
  -M "$APP_MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${res_args[@]}" \
  "${assets_args[@]}" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
cp "$APP_MANIFEST" "$OUT/AndroidManifest.xml"
