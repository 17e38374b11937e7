#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (it puts none on a class path) and links the resources with Debian's aapt.
# $1: runtime AARs, $2: test AARs (path-separated lists from dependency:build-classpath).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
pkgs=(com.kernal.plateid com.kernal.smartvision com.chinaums.pppay com.zhihu.matisse)

unpack() { # aar, classes dir
    local dir="$out/$(basename "$1" .aar)"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$2/module-info.class" "$2/META-INF/versions"
    echo "$dir"
}

IFS=: read -ra runtime <<< "${1:-}"
IFS=: read -ra testing <<< "${2:-}"
for aar in "${runtime[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar" target/classes)
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "${testing[@]}"; do
    [[ -n "$aar" && ":${1:-}:" != *":$aar:"* ]] && unpack "$aar" target/test-classes > /dev/null
done
# The app carries its own CordovaActivity: only that one stands.
rm -f target/classes/org/apache/cordova/CordovaActivity*.class

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
