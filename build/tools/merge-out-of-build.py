#!/usr/bin/env python3
"""git merge driver for build/out-of-build.txt: merge BASE OURS THEIRS (paths), result in OURS.

The list is a set of paths: a path is out of the build in the result when it is out on both sides,
or out on one side and newly added there (not in BASE). Configure once per clone:
  git config merge.outofbuild.driver 'python3 build/tools/merge-out-of-build.py %O %A %B'
"""
import sys


def read(p):
    head, entries = [], {}
    for line in open(p, encoding='utf-8'):
        if not line.strip() or line.startswith('#'):
            head.append(line)
            continue
        entries[line.partition('#')[0].strip()] = line
    return head, entries


_, base = read(sys.argv[1])
head, ours = read(sys.argv[2])
_, theirs = read(sys.argv[3])
result = {}
for p in set(ours) | set(theirs):
    if p in ours and p in theirs:
        result[p] = ours[p] if ours[p] != base.get(p) else theirs[p]
    elif p not in base:
        result[p] = ours.get(p) or theirs.get(p)
with open(sys.argv[2], 'w', encoding='utf-8') as f:
    f.writelines(head[:1] + [result[p] for p in sorted(result)])
