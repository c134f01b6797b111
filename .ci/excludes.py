#!/usr/bin/env python3
"""Developer helper: finds which first-commit files of a module still fail to compile
and rewrites the <!--EXCLUDES--> block of its pom.xml with them.
Usage (from the root, after `mvn -q install -DskipTests -pl stubs,tpf -am`, or `mvn -q compile -pl stubs,tpf`
once they are installed):
  python3 .ci/excludes.py app   |   python3 .ci/excludes.py 003_GarlevanKeyring
"""
import os, re, subprocess, sys, tempfile
mod = sys.argv[1]
roots = {'app': ['001_it/src/main/java', '002_it/src/main/java', 'app/src/main/java'],
         '003_GarlevanKeyring': ['003_GarlevanKeyring/src/main/java']}[mod]
own = {'app': ['001_it/', '002_it/'], '003_GarlevanKeyring': ['003_GarlevanKeyring/']}[mod]
cpf = tempfile.mktemp()
subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-pl', mod, '-Dmdep.outputFile=' + cpf], check=True)
# this tree's own framework and stand-ins come before the installed copies in ~/.m2
cp = 'tpf/target/classes:stubs/target/classes:' + open(cpf).read().strip()
files = {}
for r in roots:
    for d, _, fs in os.walk(r):
        for f in fs:
            if f.endswith('.java'):
                files[os.path.relpath(os.path.join(d, f), r)] = os.path.join(d, f)
out = tempfile.mkdtemp()
excluded = set()
while True:
    todo = [p for rel, p in files.items() if rel not in excluded]
    argf = tempfile.mktemp()
    open(argf, 'w').write('\n'.join(todo))
    res = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000',
                          '-sourcepath', '/nonexistent', '-cp', cp, '-d', out, '@' + argf], capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^(\S+\.java):\d+: error:', res.stderr, re.M):
        p = m.group(1)
        for r in roots:
            if p.startswith(r + '/'):
                bad.add(os.path.relpath(p, r))
    if res.returncode == 0: break
    if not bad - excluded:
        print(res.stderr[-3000:]); sys.exit('errors outside first-commit files')
    excluded |= bad
    print(len(excluded), 'excluded so far', file=sys.stderr)
# own (new) files must compile; only first-commit files may be excluded
new = [e for e in excluded if not any(os.path.exists(o + 'src/main/java/' + e) for o in own)]
if new: sys.exit('new files fail to compile: ' + ' '.join(new))
pom = open(mod + '/pom.xml').read()
block = ''.join('            <exclude>%s</exclude>\n' % e for e in sorted(excluded))
pom = re.sub(r'(<!--EXCLUDES-->\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + block.rstrip('\n') + m.group(3), pom, flags=re.S)
open(mod + '/pom.xml', 'w').write(pom)
print('%d of %d files compile, %d excluded' % (len(files) - len(excluded), len(files), len(excluded)))
