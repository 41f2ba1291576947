#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
#  - unpacks each AAR that maven-dependency-plugin copied to <target>/aars,
#  - gathers their classes.jar and libs/*.jar into <target>/aar-classes (javac, tests),
#  - runs Debian's aapt once over the SDK's manifest, res and assets and every AAR's res:
#    it writes R for com.pn.sdk and the AndroidX packages to <target>/generated-sources/r
#    and the SDK's resource apk <target>/resources.ap_;
#  - makes the tests' app apk <target>/game-resources.ap_, which Robolectric loads: the same
#    resources under the SDK's manifest with the game's entries (src/test/AndroidManifest.xml)
#    merged in, as a game's build merges them;
#  - makes the example game's apk <target>/example-resources.ap_ (GameExample): that app with the
#    game's own values (src/test/res, src/test/assets) over the SDK's, as a game's build
#    overlays them;
#  - makes a Huawei build's apk <target>/huawei-resources.ap_: the tests' app with
#    pn_huawei_channnel "true" (src/test/res-huawei).
set -euo pipefail
target="${1:-target}"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

aars="$target/aar"
classes="$target/aar-classes"
rm -rf "$aars" "$classes" "$target/generated-sources/r"
mkdir -p "$aars" "$classes" "$target/generated-sources/r"

res_args=()
packages=()
declare -A seen
while IFS= read -r aar; do
  name=$(basename "$aar" .aar)
  [ -z "${seen[$name]:-}" ] || continue
  seen[$name]=1
  dir="$aars/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads ids only as <item type="id" .../>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$target/aars" -name '*.aar' | sort)

# android:lStar (API 31) is missing from Debian's API 29 framework-res: a tiny second
# framework apk declares it under its id in android-all 15.
lstar="$target/lstar"
mkdir -p "$lstar/res/values"
cat > "$lstar/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$lstar/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -I "$lstar/lstar.apk" \
  ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" 2>&1 | { grep -v '^ResourceType W' || true; }

if [ -f src/test/AndroidManifest.xml ]; then
  mkdir -p "$target/game"
  sed -n '/<application>/,/<\/application>/p' src/test/AndroidManifest.xml | sed '1d;$d' > "$target/game/entries.xml"
  awk -v entries="$target/game/entries.xml" '/<\/application>/ { while ((getline line < entries) > 0) print line } { print }' \
    src/main/AndroidManifest.xml > "$target/game/AndroidManifest.xml"
  # game_apk <apk> <assets> [<game's res over the SDK's>]
  game_apk() {
    aapt package -f --auto-add-overlay \
      -M "$target/game/AndroidManifest.xml" ${3:+-S "$3"} -S src/main/res "${res_args[@]}" -A "$2" \
      -I "$framework" -I "$lstar/lstar.apk" \
      -F "$target/$1" 2>&1 | { grep -v '^ResourceType W' || true; }
  }
  game_apk game-resources.ap_ src/main/assets
  rm -rf "$target/game/assets"
  mkdir -p "$target/game/assets"
  cp -r src/main/assets/. src/test/assets/. "$target/game/assets"
  game_apk example-resources.ap_ "$target/game/assets" src/test/res
  game_apk huawei-resources.ap_ src/main/assets src/test/res-huawei
fi
