#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars onto the class path, makes R and the resources apk with Debian's aapt, tells
# Robolectric where that apk is, and makes the key and hosts file that reach the backend stand-in.
#   $1: the build directory (target), $2: the key store's password
set -euo pipefail
target=$1
storepass=$2
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
echo "android_resource_apk=$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"

# The backend stand-in's self-signed key for both of the app's hosts, and a hosts file that
# points them at this machine.
if [ ! -f "$target/backend.p12" ]; then
  keytool -genkeypair -keystore "$target/backend.p12" -storetype PKCS12 -storepass "$storepass" \
    -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext SAN=dns:backend.example,dns:api.example,dns:localhost >/dev/null 2>&1
fi
echo "127.0.0.1 localhost backend.example api.example" > "$target/hosts"
