#!/usr/bin/env bash
# Lays target/src-main: a tree of links to the files of src/main/java that the build compiles, that is all of
# them but those the pom's list of files not yet compiled names (a path, or a folder ending in /).
# kotlinc and javac both read that tree.
set -euo pipefail
BASEDIR=$1; shift
SRC="$BASEDIR/src/main/java"
OUT="$BASEDIR/target/src-main"
rm -rf "$OUT"; mkdir -p "$OUT"
set -f; pending="$*"
(cd "$SRC" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | sort | while read -r f; do
  skip=
  for p in $pending; do
    case "$p" in */) case "$f" in "$p"*) skip=1;; esac;; *) [ "$p" = "$f" ] && skip=1;; esac
    [ -n "$skip" ] && break
  done
  [ -n "$skip" ] && continue
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$SRC/$f" "$OUT/$f"
done
