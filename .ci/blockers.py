#!/usr/bin/env python3
"""Developer helper. For excluded first-commit files: which MISSING classes (not in the tree) block them, directly or
through other excluded files. Usage: blockers.py [file-substring ...]  (no arg: ranking of missing classes)"""
import os,re,sys,collections
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
roots=['001_it/src/main/java','002_it/src/main/java','app/src/main/java']
pom=open('app/pom.xml').read()
excluded=set(re.findall(r'<exclude>(.*?)</exclude>',pom))
cls={}   # fqcn -> (path, rel)
for r in roots:
    for d,_,fs in os.walk(r):
        for f in fs:
            if f.endswith('.java'):
                p=os.path.join(d,f); rel=os.path.relpath(p,r)
                cls[rel[:-5].replace('/','.')]=(p,rel)
bypkg=collections.defaultdict(set)
for c in cls: bypkg[c.rsplit('.',1)[0]].add(c.rsplit('.',1)[1])
def resolve(n):
    parts=n.split('.')
    for i in range(len(parts),1,-1):
        c='.'.join(parts[:i])
        if c in cls: return c
    # not in the tree: the class is the first component after an existing package, else first capitalized
    for i in range(len(parts)-1,1,-1):
        if '.'.join(parts[:i]) in bypkg: return '.'.join(parts[:i+1])
    idx=[i for i,x in enumerate(parts) if x[0].isupper()]
    return '.'.join(parts[:idx[0]+1]) if idx else n
def refs(path):
    src=open(path,encoding='utf-8',errors='replace').read()
    pkg=re.search(r'^\s*package\s+([\w.]+);',src,re.M).group(1)
    out=set()
    body=re.sub(r'//.*|/\*.*?\*/|"(?:\\.|[^"\\])*"','',src,flags=re.S)
    body=re.sub(r'^\s*(import|package)\s.*$','',body,flags=re.M)
    imported={}
    for m in re.finditer(r'^import\s+(static\s+)?([\w.]+)(\.\*)?\s*;',src,re.M):
        n=m.group(2)
        if not n.startswith(('it.garlevan','ch.garlevan','redstone','org.blinkenlights')): continue
        if m.group(3) and n in bypkg:  # wildcard package import
            for s in bypkg.get(n,()):
                if re.search(r'\b'+s+r'\b',body): out.add(n+'.'+s)
            continue
        out.add(resolve(n))
    words=set(re.findall(r'\b([A-Za-z_]\w*)\b',body))
    for s in bypkg.get(pkg,()):
        if s in words: out.add(pkg+'.'+s)
    # fully qualified references in code
    for m in re.finditer(r'\b((?:it|ch)\.garlevan\.[\w.]+)',body):
        out.add(resolve(m.group(1).rstrip('.')))
    return out
graph={}
for c,(p,rel) in cls.items():
    graph[c]={r for r in refs(p) if r!=c}
def missing(c,seen):
    res=set()
    for r in graph.get(c,()):
        if r.startswith(('it.garlevan.tpf','ch.garlevan.tpf')): continue
        if r not in cls: res.add(r)
        elif cls[r][1] in excluded and r not in seen:
            seen.add(r); res|=missing(r,seen)
    return res
args=sys.argv[1:]
if args:
    for c,(p,rel) in sorted(cls.items()):
        if any(a in p for a in args):
            m=missing(c,{c})
            print(('EXCL ' if rel in excluded else 'ok   ')+c+': '+(' '.join(sorted(x.split('.')[-1] for x in m)) or '-'))
else:
    cnt=collections.Counter()
    for c,(p,rel) in cls.items():
        if rel in excluded:
            for m in missing(c,{c}): cnt[m]+=1
    for m,n in cnt.most_common(int(os.environ.get('N','60'))): print(n,m)
