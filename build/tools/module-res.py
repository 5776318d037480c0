#!/usr/bin/env python3
"""Module resources: the first commit's code came from several library modules, each with its own R
package (com.bralefen.im.R, com.dalvalor.R, ...), and some of them use the same short resource name
for different resources. aapt makes every R package from the one src/main/res, so this step, run
after aapt, lets a module have its own copy: a resource named `<tag>__<name>` (tag = the last segment
of the R package, e.g. im__w for com.bralefen.im.R.layout.w) is what that package's `name` field
points at. Other packages keep pointing at `name`.
usage: module-res.py R_DIR"""
import os, re, sys
field = re.compile(r'(public static final int )(\w+)(=0x[0-9a-fA-F]+;)')
for d, _, fs in os.walk(sys.argv[1]):
    if 'R.java' not in fs:
        continue
    path = os.path.join(d, 'R.java')
    text = open(path).read()
    package = re.search(r'^package ([\w.]+);', text, re.M).group(1)
    prefix = package.rsplit('.', 1)[-1] + '__'
    out, values = [], {}
    for block in re.split(r'(?=public static final class \w+ \{)', text):
        values = {m.group(2): m.group(3) for m in field.finditer(block)}
        own = {n[len(prefix):]: v for n, v in values.items() if n.startswith(prefix)}
        if own:
            block = field.sub(lambda m: m.group(1) + m.group(2) + own.get(m.group(2), m.group(3)), block)
        out.append(block)
    new = ''.join(out)
    if new != text:
        open(path, 'w').write(new)
