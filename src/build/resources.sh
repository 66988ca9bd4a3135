#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes where the compiler and the tests find them, and packages the app's
# and the libraries' resources with Debian's aapt into target/resources.ap_, writing the libraries'
# R classes from the same run. The app's own R classes are the checked-in ones.
set -euo pipefail
target=$1 framework=$2
main=$(cd "$(dirname "$0")/../main" && pwd)
work=$target/aapt
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/gen" "$target/classes" "$target/test-classes" "$target/assets" "$target/generated-sources/r"

unpack() { # folder of AARs, folder their classes go to
    for aar in "$1"/*/*.aar; do
        [ -f "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# aapt 1 reads no <id name="x"/> shorthand, and its framework (API 29) lacks android:lStar, which a
# second, tiny framework package declares at its real id.
res=() packages=()
for dir in "$target"/aars/main/*/*/; do
    [ -d "$dir/res" ] || continue
    find "$dir/res" -name '*.xml' -path '*/values*' \
        -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$work/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
    > "$work/lstar/AndroidManifest.xml"
cat > "$work/lstar/res/values/values.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$work/lstar/AndroidManifest.xml" -S "$work/lstar/res" -I "$framework" \
    -F "$work/lstar.apk"

aapt package -f -m --auto-add-overlay --non-constant-id -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${res[@]}" -I "$framework" -I "$work/lstar.apk" -J "$work/gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

rm "$work/gen/com/eltevel/dancexr/R.java" "$work/gen/androidx/fragment/R.java"
cp -r "$work/gen/." "$target/generated-sources/r/"
