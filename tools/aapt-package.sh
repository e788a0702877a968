#!/usr/bin/env bash
# Compile the app's resources together with the resources of every unpacked AAR
# into one resource APK (for Robolectric) and generate R.java for the app and for
# every library package (the ids all match that APK).
#
# usage: aapt-package.sh AAR_DIR AAR_ORDER_FILE MANIFEST APP_RES APP_ASSETS OUT_APK GEN_DIR FRAMEWORK_RES
# (APP_ASSETS may be a directory that does not exist.)
set -euo pipefail
aar_dir=$1 order_file=$2 manifest=$3 app_res=$4 app_assets=$5 out_apk=$6 gen_dir=$7 framework=$8
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# AARs in Maven's resolution order (direct dependencies first), so that a
# library's resources come before those of the libraries it depends on.
dirs=()
if [ -s "$order_file" ]; then
  IFS=: read -r -a aars < "$order_file" || true   # the file has no final newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    d="$aar_dir/$(basename "$aar" .aar)"
    [ -d "$d" ] || { echo "not unpacked: $aar (expected $d)" >&2; exit 1; }
    dirs+=("$d")
  done
else
  for d in "$aar_dir"/*/; do dirs+=("${d%/}"); done
fi

# Android-10 aapt (v1) rejects some things that AARs built by newer tools contain;
# rewrite them in the unpacked copies (idempotent):
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr format="f" name="android:x"/> in a <declare-styleable> -> <attr name="android:x"/>
#    (v1 takes the format as a second definition of the framework attribute)
#  - <dimen name="x">30%</dimen>             -> <item name="x" type="dimen" format="fraction">30%</item>
# and resources for API 30+ (res/*-v30 ... *-v99) are dropped: they may name
# framework resources that the API-29 framework-res.apk does not have.
for d in "${dirs[@]}"; do
  [ -d "$d/res" ] || continue
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
  find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
done

res_args=(-S "$app_res")
pkgs=()
for d in "${dirs[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# v1 also fails on a layout that refers to @id/x before the @+id/x that declares it
# (aapt2 does not): declare every @+id/ of every resource directory up front.
ids_res="$(dirname "$out_apk")/aapt-ids/res"
mkdir -p "$ids_res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_args[$i]}" --include='*.xml' || true
  done | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids_res/values/ids.xml"
res_args+=(-S "$ids_res")

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$app_assets" ] && asset_args=(-A "$app_assets")

rm -rf "$gen_dir"
mkdir -p "$gen_dir" "$(dirname "$out_apk")"
echo "aapt: $(( ${#res_args[@]} / 2 )) resource directories, R classes for ${#pkgs[@]} library packages"
# First -S wins when two define the same resource: app, then AARs in Maven order.
# --non-constant-id: library R fields must not be inlined constants (one id space).
# Do not add --no-crunch: it leaves 9-patch PNGs uncompiled (borders get drawn).
"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen_dir" --extra-packages "$extra" \
  -F "$out_apk"
# The app's own R again, with constant ids (its code switches on them); the same inputs give the
# same ids as above.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen_dir"
