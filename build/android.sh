#!/usr/bin/env bash
# Maven runs this at generate-sources (pom.xml, exec-maven-plugin). It does what the Android Gradle plugin would:
# unpacks the AAR libraries into the class folders, compiles the resources with Debian's aapt into
# target/resources.ap_ and R classes, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/classes" "$T/test-classes" "$T/maven-status" "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aars" "$T/generated-sources/r"

# Unpacks each AAR; its classes go to the given class folder, its res/ folder is listed for aapt.
RES=()
PACKAGES=(com.obtetec.base)
unpack() {
    local into=$1 list=$2
    [ -s "$list" ] || return 0
    for aar in $(tr ':' ' ' < "$list"); do
        local name dir
        name=$(basename "$aar" .aar)
        dir=$T/aars/$name
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qo "$jar" -d "$into" -x 'META-INF/*' 2>/dev/null
            mkdir -p "$dir/meta" && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dir/meta" 2>/dev/null || true
            for m in "$dir"/meta/META-INF/*.kotlin_module; do
                [ -f "$m" ] && mkdir -p "$into/META-INF" && mv "$m" "$into/META-INF/$name-$(basename "$m")"
            done
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's:<id name="([^"]*)"\s*/>:<item type="id" name="\1"/>:g' \
                -e 's:<attr format="[^"]*" name="(android\:[^"]*)"\s*/>:<attr name="\1"/>:g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's:@id/:@+id/:g' {} +
            RES+=(-S "$dir/res")
        fi
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PACKAGES+=("$pkg")
    done
}
unpack "$T/classes" "$T/aars-main.txt"
unpack "$T/test-classes" "$T/aars-test.txt"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

# The app's R classes are left open so that each library's R (and com.obtetec.base.R) can extend them.
APP_R=$T/generated-sources/r/com/obtetec/smartlock/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
TYPES=$(sed -n 's/.*public static class \([a-z_]*\) .*/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
    [ "$pkg" = com.obtetec.smartlock ] && continue
    out=$T/generated-sources/r/${pkg//.//}/R.java
    mkdir -p "$(dirname "$out")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for t in $TYPES; do echo "    public static class $t extends com.obtetec.smartlock.R.$t {}"; done
        echo "}"
    } > "$out"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.obtetec.smartlock
PROPS
