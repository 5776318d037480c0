#!/usr/bin/env python3
"""Brings first-commit files into the build, keeping out those that still fail to compile.

Usage: python3 build/tools/bringin.py [PATH_PREFIX ...] [--all]
  Each PATH_PREFIX (relative to src/main/java, e.g. com/bralefen/utils/) names out-of-build files to try;
  --all tries every out-of-build file. The script takes them out of build/out-of-build.txt, runs
  `mvn -o compile` and puts back each file that fails (with the first error as its reason), together
  with every file that imports or names a class of a failing file, until the compile passes.
"""
import os, re, subprocess, sys
from collections import defaultdict

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..'))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
LIST = os.path.join(ROOT, 'build', 'out-of-build.txt')
STAGED = os.path.join(ROOT, 'target', 'staged', 'java')
HEADER = "# files and folders under src/main/java kept out of the compile; '#' starts the reason\n"


def read_list():
    out = {}
    for line in open(LIST, encoding='utf-8'):
        if not line.strip() or line.startswith('#'):
            continue
        path, _, reason = line.rstrip('\n').partition('#')
        out[path.strip()] = reason.strip()
    return out


def write_list(entries):
    with open(LIST, 'w', encoding='utf-8') as f:
        f.write(HEADER)
        for p in sorted(entries):
            f.write(f'{p}  # {entries[p]}\n' if entries[p] else f'{p}\n')


def all_files():
    res = []
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if f.endswith(('.java', '.kt')):
                res.append(os.path.relpath(os.path.join(d, f), SRC))
    return sorted(res)


def strip_comments(text):
    text = re.sub(r'/\*.*?\*/', ' ', text, flags=re.S)
    return re.sub(r'//[^\n]*', ' ', text)


def index():
    """(declared names by package, references by file, package by file)."""
    declared, refs, pkg_of, names_of = defaultdict(set), {}, {}, {}
    for rel in all_files():
        text = strip_comments(open(os.path.join(SRC, rel), encoding='utf-8', errors='replace').read())
        m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        pkg = m.group(1) if m else ''
        pkg_of[rel] = pkg
        stem = os.path.basename(rel).rsplit('.', 1)[0]
        names = {stem}
        if rel.endswith('.kt'):
            names |= set(re.findall(r'^(?:[a-z]+\s+)*(?:class|object|interface|typealias|fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)', text, re.M))
            names.add(stem + 'Kt')
        names_of[rel] = names
        for n in names:
            declared[(pkg, n)].add(rel)
        imports = re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)', text, re.M)
        words = set(re.findall(r'\b[A-Za-z_]\w*\b', text))
        refs[rel] = (imports, words)
    return declared, refs, pkg_of, names_of


def users_graph(declared, refs, pkg_of, candidates):
    """file -> files that import or name it."""
    users = defaultdict(set)
    by_pkg = defaultdict(dict)
    for (pkg, n), files in declared.items():
        by_pkg[pkg][n] = files
    for rel, (imports, words) in refs.items():
        pkg = pkg_of[rel]
        for imp in imports:
            parts = imp.split('.')
            for i in range(len(parts) - 1, 0, -1):
                files = by_pkg.get('.'.join(parts[:i]), {}).get(parts[i])
                if files:
                    for f in files:
                        users[f].add(rel)
                    break
        for n, files in by_pkg.get(pkg, {}).items():
            if n[0].isupper() and n in words:
                for f in files:
                    if f != rel:
                        users[f].add(rel)
    return users


ERR_KT = re.compile(r'(?:\[ERROR\]|e:)\s+file://(\S+?\.kt):(\d+):\d+\s+(.*)')
ERR_JAVA = re.compile(r'\[ERROR\]\s+(/\S+?\.java):\[(\d+),\d+\]\s+(.*)')


def compile_errors():
    proc = subprocess.run(['mvn', '-o', '-q', '-B', 'compile'], cwd=ROOT, capture_output=True, text=True)
    out = proc.stdout + proc.stderr
    with open(os.path.join(ROOT, 'target', 'bringin-last.log'), 'w') as f:
        f.write(out)
    errs = {}
    for line in out.splitlines():
        m = ERR_KT.search(line) or ERR_JAVA.search(line)
        if not m:
            continue
        path = m.group(1)
        for base in (STAGED, SRC):
            if path.startswith(base + '/'):
                rel = os.path.relpath(path, base)
                errs.setdefault(rel, m.group(3).strip()[:160])
                break
        else:
            errs.setdefault('!' + path, m.group(3).strip()[:160])
    return proc.returncode, errs, out


def main(args):
    entries = read_list()
    if '**/*' in entries:  # the initial list: expand it to files
        del entries['**/*']
        for rel in all_files():
            entries.setdefault(rel, 'not tried yet')
    if '--all' in args:
        trying = [p for p in entries]
    else:
        trying = [p for p in entries if any(p.startswith(a) for a in args)]
    for p in trying:
        del entries[p]
    declared, refs, pkg_of, _ = index()
    users = users_graph(declared, refs, pkg_of, trying)
    trying = set(trying)

    def put_back(rel, reason):
        stack = [(rel, reason)]
        while stack:
            f, why = stack.pop()
            if f in entries:
                continue
            entries[f] = why
            for u in users.get(f, ()):
                if u not in entries:
                    stack.append((u, 'uses out-of-build ' + os.path.basename(f).rsplit('.', 1)[0]))

    # files that import or name a file still out of the build stay out
    for f in list(entries):
        for u in users.get(f, ()):
            if u in trying:
                put_back(u, 'uses out-of-build ' + os.path.basename(f).rsplit('.', 1)[0])
    round_no = 0
    while True:
        round_no += 1
        write_list(entries)
        rc, errs, out = compile_errors()
        print(f'round {round_no}: rc={rc}, {len(errs)} failing files, {len(entries)} out', flush=True)
        if rc == 0:
            break
        outside = [e for e in errs if e.startswith('!') or e not in trying and e not in entries]
        if outside or not errs:
            print('errors outside the tried files; fix them first:', file=sys.stderr)
            print('\n'.join(f'{e}: {errs[e]}' for e in outside) or out[-3000:], file=sys.stderr)
            return 1
        for f, why in errs.items():
            put_back(f, why)
    print(f'in build: {len(all_files()) - len(entries)} of {len(all_files())} files')
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
