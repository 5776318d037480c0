#!/usr/bin/env python3
"""git merge driver for README.md: merge BASE OURS THEIRS (paths), result in OURS.

The out-of-build list between its markers is generated (build/tools/readme-outlist.py): it is
left out of the merge and OURS keeps its own copy, to be written again from the merged list.
The rest merges as git merge-file does. Configure once per clone:
  git config merge.readme.driver 'python3 build/tools/merge-readme.py %O %A %B'
"""
import subprocess, sys

START, END = '<!-- out-of-build list: start -->', '<!-- out-of-build list: end -->'
HOLD = START + '\n' + END


def split(path):
    text = open(path, encoding='utf-8').read()
    if START in text and END in text:
        i, j = text.index(START), text.index(END) + len(END)
        return text[:i] + HOLD + text[j:], text[i:j]
    return text, None


base, ours, theirs = sys.argv[1:4]
parts = {}
for p in (base, ours, theirs):
    text, section = split(p)
    parts[p] = section
    open(p, 'w', encoding='utf-8').write(text)
rc = subprocess.run(['git', 'merge-file', '-L', 'ours', '-L', 'base', '-L', 'theirs', ours, base, theirs]).returncode
if parts[ours] is not None:
    text = open(ours, encoding='utf-8').read()
    open(ours, 'w', encoding='utf-8').write(text.replace(HOLD, parts[ours], 1))
sys.exit(1 if rc else 0)
