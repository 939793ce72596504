#!/bin/bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, links the app's
# resources with Debian's aapt into R and the resources apk that Robolectric reads, and makes the
# key of the backend stand-in's HTTPS server.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi

res=""
packages=""
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/classes
    if [ "$(dirname "$aar")" = $T/aar-test ]; then
        [ -f $T/aar/$name.aar ] && continue
        out=$T/test-classes
    fi
    dir=$T/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' >/dev/null
    done
    [ $out = $T/test-classes ] && continue
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res="$res -S $dir/res"
    [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I $FRAMEWORK --extra-packages "${packages#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/tls
[ -f $T/tls/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=service.example -ext san=dns:service.example,dns:api.example \
    -storetype PKCS12 -keystore $T/tls/backend.p12 -storepass changeit -keypass changeit
