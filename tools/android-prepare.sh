#!/usr/bin/env bash
# 1. unpack every AAR copied by maven-dependency-plugin:copy (target/aar-files/NAME.aar) into target/aar/NAME/
#    and explode its classes.jar (+ libs/*.jar) into target/classes; test-only AARs
#    (target/aar-files-test) go to target/aar-test/NAME and target/test-classes.
# 2. compile app + AAR resources with Debian's aapt; generate R.java for the app package, the extra
#    app packages and every AAR package; write the resource apk Robolectric loads (binary mode).
# 3. write BuildConfig.java (BUILD_TYPE, VERSION_NAME from the manifest) for the two app packages.
# usage: android-prepare.sh BASEDIR BUILDDIR EXTRA_APP_PACKAGES(colon-separated)
set -euo pipefail
BASE="$1"; OUT="$2"; EXTRA="${3:-}"
AAPT="${AAPT:-aapt}"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
explode() {  # explode FILES_DIR UNPACK_DIR CLASSES_DIR
  local files="$1" unpack="$2" classes="$3"
  [ -d "$files" ] || return 0
  rm -rf "$unpack"; mkdir -p "$unpack" "$classes"
  for f in "$files"/*.aar; do
    local n; n=$(basename "$f" .aar)
    mkdir -p "$unpack/$n"
    (cd "$unpack/$n" && "$JAR" xf "$f")
    for j in "$unpack/$n/classes.jar" "$unpack/$n"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$classes" && "$JAR" xf "$j" && rm -f META-INF/MANIFEST.MF)
    done
  done
}
explode "$OUT/aar-files" "$OUT/aar" "$OUT/classes"
explode "$OUT/aar-files-test" "$OUT/aar-test" "$OUT/test-classes"

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
RES_ARGS=(-S "$BASE/src/main/res")          # app resources first = highest priority
PKGS=()
[ -n "$EXTRA" ] && IFS=: read -r -a PKGS <<<"$EXTRA"
for d in $(ls -d "$OUT"/aar/*/ | sort); do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class is needed for every library whose code may reference its own R (R.txt non-empty)
  if [ -n "$pkg" ] && { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; }; then PKGS+=("$pkg"); fi
done
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA_PKGS" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
set +x

# 3. BuildConfig, as the Android build would generate it, for the two application packages
VERSION_NAME=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
VERSION_CODE=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
for pkg in com.renralin.privilegemore com.renralin.toyotabooking; do
  dir="$GEN/${pkg//.//}"; mkdir -p "$dir"
  cat > "$dir/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renralin.privilegemore";
  public static final String BUILD_TYPE = "${BUILD_TYPE:-release}";
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String VERSION_NAME = "$VERSION_NAME";
}
JAVA
done
