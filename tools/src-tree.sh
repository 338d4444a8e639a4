#!/usr/bin/env bash
# Mirrors src/main/java into <builddir>/src-main as symlinks, leaving out the first-commit files
# that the pom's <excluded.sources> still lists (paths relative to src/main/java, blank-separated).
# usage: src-tree.sh <basedir> <builddir> <excluded list>
set -euo pipefail
BASE=$1; T=$2; EXCL=${3:-}
OUT=$T/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
declare -A skip
for f in $EXCL; do skip[$f]=1; done
cd "$BASE/src/main/java"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | while read -r f; do
  [ -n "${skip[$f]:-}" ] && continue
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$OUT/$f"
done
echo "src-tree: $(find "$OUT" -type l | wc -l) files in the build, $(wc -w <<<"$EXCL") left out"
