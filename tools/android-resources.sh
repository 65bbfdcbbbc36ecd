#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries that Maven copied to
# target/aar and target/aar-test, puts their classes on the class path, makes their resources
# readable for aapt v1, and runs aapt to write R (target/generated-sources/r) and target/app.apk;
# then runs aidl on src/main/aidl to write the Binder interfaces (target/generated-sources/aidl).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r $T/generated-sources/aidl
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/aidl
res=()
pkgs=()
unpack() { # aar, folder the classes go to
  local d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"/>|<attr name="\1"/>|g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -e "$a" ] && unpack "$a" $T/test-classes; done
# The credential screens use R from their own package, as a library module of that name would.
pkgs+=(org.elnenor.upi.security.pinactivitycomponent)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/app.apk
# The framework's parcelables the .aidl files name, declared for aidl (it has no framework.aidl).
echo "parcelable android.content.Intent;" > $T/framework.aidl
aidl --lang=java -p $T/framework.aidl -I src/main/aidl -o $T/generated-sources/aidl \
  $(find src/main/aidl -name '*.aidl')
