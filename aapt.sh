#!/bin/bash
# Run by Maven (generate-sources): Debian's aapt makes R.java for com.tordaren and each AAR's package,
# and target/resources.ap_ that Robolectric loads, from src/main/res and every AAR's res;
# each AAR's classes go to target/classes, since Maven puts no AAR on a class path.
set -e
res=(-S src/main/res) packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
