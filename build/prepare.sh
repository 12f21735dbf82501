#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for: puts the classes of the AARs and jars that
# maven-dependency-plugin copied to target/libs onto the class paths, compiles the app's and the AARs'
# resources with Debian's aapt (1, API 29 framework) and tells Robolectric where they are.
# Usage: prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar

unpack() { # <jar> <dir>: classes without module-info and multi-release parts
    unzip -qo "$1" -d "$2" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || true
}

if [ ! -f "$aar/.done" ] || [ "$base/pom.xml" -nt "$aar/.done" ]; then
    rm -rf "$aar"
    for kind in main test; do
        classes=$target/classes
        [ $kind = test ] && classes=$target/test-classes
        mkdir -p "$classes"
        for lib in "$target/libs/$kind"/*; do
            name=$(basename "$lib")
            case $name in
                *.aar)
                    dir=$aar/$kind/${name%.aar}
                    mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
                    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unpack "$jar" "$classes"; done ;;
                *.jar) unpack "$lib" "$classes" ;;
            esac
        done
    done
    touch "$aar/.done"
fi

# aapt 1 knows neither <id name=…/> nor the attributes and folders of API 30 and up.
res=$target/aapt/res
rm -rf "$target/aapt" "$target/generated-sources/r"
mkdir -p "$res" "$target/generated-sources/r"
args=()
packages=()
for dir in "$aar"/main/*/; do
    [ -d "$dir/res" ] || continue
    name=$(basename "$dir")
    mkdir -p "$res/$name"
    for sub in "$dir"res/*/; do
        folder=$(basename "$sub")
        if [[ $folder =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
        cp -r "$sub" "$res/$name/"
    done
    find "$res/$name" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    args+=(-S "$res/$name")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
sed -e 's/android:dataExtractionRules="[^"]*"//' -e 's/android:localeConfig="[^"]*"//' \
    -e 's/android:enableOnBackInvokedCallback="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$target/aapt/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${args[@]}" -A "$base/src/main/assets" -F "$target/resources.ap_" \
    -J "$target/generated-sources/r" --output-text-symbols "$target/aapt" --extra-packages "$extra"

# The app keeps its own R.java, whose ids res/values/public.xml pins: a drifted one stops the build.
type=
while read -r line; do
    [[ $line =~ static\ final\ class\ ([a-z]+) ]] && type=${BASH_REMATCH[1]}
    if [[ $line =~ int\ ([A-Za-z_0-9]+)\ =\ (0x[0-9a-f]+) ]]; then
        entry="int $type ${BASH_REMATCH[1]} ${BASH_REMATCH[2]}"
        grep -qx "$entry" "$target/aapt/R.txt" || { echo "R.java's $entry is not in aapt's R.txt" >&2; exit 1; }
    fi
done < "$base/src/main/java/by/calrimex/titan/PrintManager/R.java"
# The libraries' R classes get the lStar index that aapt could not give.
rm -f "$target/generated-sources/r/by/calrimex/titan/PrintManager/R.java"
grep -rl 'ColorStateListItem_lStar' "$target/generated-sources/r" | xargs -r sed -i -E \
    's/(public static int ColorStateListItem_lStar)=([0-9]+);/\1=\2;\n        public static int ColorStateListItem_android_lStar=\2;/'

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=by.calrimex.titan.PrintManager
EOF
