#!/usr/bin/env python3
"""Writes README.md's 'Kept out of the build' section from build/out-of-build.txt (one line a folder)."""
import os
from collections import defaultdict

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..'))
START, END = '<!-- out-of-build list: start -->', '<!-- out-of-build list: end -->'

folders = defaultdict(list)
for line in open(os.path.join(ROOT, 'build', 'out-of-build.txt'), encoding='utf-8'):
    if not line.strip() or line.startswith('#'):
        continue
    path, _, reason = line.rstrip('\n').partition('#')
    path = path.strip()
    folders[os.path.dirname(path)].append(f'{os.path.basename(path)} ({reason.strip()})')
body = [START, '', f'{sum(map(len, folders.values()))} files, by folder under src/main/java: file (reason).', '']
for folder in sorted(folders):
    body.append(f'- `{folder}/`: ' + '; '.join(folders[folder]))
body += ['', END]
readme = os.path.join(ROOT, 'README.md')
text = open(readme, encoding='utf-8').read()
if START in text:
    text = text[:text.index(START)] + '\n'.join(body) + text[text.index(END) + len(END):]
else:
    text = text.rstrip('\n') + '\n\n## Kept out of the build\n\n' + '\n'.join(body) + '\n'
open(readme, 'w', encoding='utf-8').write(text)
