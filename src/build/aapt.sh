#!/usr/bin/env bash
# Expands the AARs that Maven copied to target/aar, puts their classes on the class path
# and makes the R classes with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=com.belledor.amdm.android.common
expand() { # aar, class folder
  local d="$T/aar-x/$(basename "$(dirname "$(dirname "$1")")")-$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  dir=$d
}
for aar in $(find "$T/aar/main" -name '*.aar' | sort); do
  expand "$aar" "$T/classes"
  # androidx resources clash with the support library's in one R; their classes are enough
  if [[ $aar != */androidx/* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
if [ -d "$T/aar/test" ]; then
  for aar in $(find "$T/aar/test" -name '*.aar' | sort); do expand "$aar" "$T/test-classes"; done
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/app.ap_"
