#!/bin/bash
# git merge driver for sources-exclude.txt: the list only shrinks, so a merge keeps the lines that both sides kept.
# setup (once per clone): git config merge.exclude-intersect.driver 'bash tools/merge-exclude.sh %O %A %B'
O=$1; A=$2; B=$3
awk 'NR==FNR { keep[$0]=1; next } /^#/ || ($0 in keep)' "$B" "$A" > "$A.tmp" && mv "$A.tmp" "$A"
