#!/bin/bash
# git merge driver for sources-exclude.txt: the list only shrinks, so a merge keeps a line that both sides kept,
# plus the lines that either side added since the merge base.
# setup (once per clone): git config merge.exclude-intersect.driver 'bash tools/merge-exclude.sh %O %A %B'
O=$1; A=$2; B=$3
awk -v O="$O" -v B="$B" '
  BEGIN { while ((getline l < O) > 0) base[l]=1; while ((getline l < B) > 0) { theirs[l]=1; order[++n]=l } }
  { ours[$0]=1; if (/^#/ || ($0 in theirs) || !($0 in base)) print }
  END { for (i=1;i<=n;i++) { l=order[i]; if (!(l in base) && !(l in ours)) print l } }' "$A" > "$A.tmp" && mv "$A.tmp" "$A"
