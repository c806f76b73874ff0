#!/usr/bin/env python3
"""Resolve the transitive closure of Android (AAR) dependencies the way Gradle would
(highest version wins, androidx POM <dependencyManagement> treated as constraints,
artifact type taken from each POM's <packaging>), fetching POMs with mvn itself,
and rewrite the block between <!-- BEGIN AAR LOCK --> / <!-- END AAR LOCK --> in pom.xml.
Usage: tools/lock-deps.py roots.txt pom.xml     (roots.txt: group:artifact:version per line)
Needed because Maven cannot resolve AARs transitively: many POMs (e.g. material) list AAR
deps without <type>aar</type>, and androidx POMs use hard ranges like [1.7.0] that conflict."""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
SKIP = {'com.github.jenly1314:logx', 'com.github.jenly1314:viewfinderview', 'org.jetbrains.kotlin:kotlin-stdlib', 'org.jetbrains.kotlin:kotlin-stdlib-jdk7',
        'org.jetbrains.kotlin:kotlin-stdlib-jdk8', 'org.jetbrains.kotlin:kotlin-stdlib-common'}

def vkey(v):
    out = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit(): out.append((2, int(p), ''))
        else:
            q = {'alpha': 0, 'beta': 1, 'rc': 2}.get(re.sub(r'\d+', '', p.lower()), 0)
            n = int(re.sub(r'\D', '', p) or 0)
            out.append((1, q * 1000 + n, p))
    return out + [(1.5, 0, '')]   # release > qualifier

def pom_path(g, a, v): return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(coords):
    missing = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not missing: return
    d = os.path.join(os.path.dirname(os.path.abspath(sys.argv[2])), 'target', 'lock-deps-fetch'); os.makedirs(d, exist_ok=True)
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in missing)
    open(f'{d}/pom.xml', 'w').write(f'<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>'
                                    f'<version>1</version><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-B', '-U', '-f', f'{d}/pom.xml', 'dependency:resolve'], capture_output=True, text=True)
    if r.returncode == 0: return []
    bad = [c for c in missing if f'{c[0]}:{c[1]}:pom:{c[2]}' in r.stdout]
    if not bad: sys.exit(r.stdout[-3000:])
    return bad

def available(g, a):   # versions this repository really has (the mirror can be sparse)
    import urllib.request
    x = urllib.request.urlopen(f"https://repo.maven.apache.org/maven2/{g.replace('.', '/')}/{a}/maven-metadata.xml").read().decode()
    return re.findall(r'<version>([^<]+)</version>', x)

def t(e, n):
    x = e.find(NS + n); return x.text.strip() if x is not None and x.text else None

pom_cache = {}
SUBST = {}
ALIGN = ['androidx.lifecycle', 'androidx.navigation', 'androidx.compose.ui', 'androidx.compose.runtime',
         'androidx.compose.foundation', 'androidx.compose.animation', 'androidx.room', 'androidx.work', 'androidx.activity',
         'androidx.fragment', 'androidx.savedstate', 'androidx.collection']
def read_pom(g, a, v):
    k = (g, a, v)
    if k in pom_cache: return pom_cache[k]
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {'project.version': v, 'project.groupId': g, 'pom.version': v}
    pr = root.find(NS + 'properties')
    if pr is not None:
        for p in pr: props[p.tag.replace(NS, '')] = (p.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    managed = {}
    dm = root.find(f'{NS}dependencyManagement/{NS}dependencies')
    for d in (dm if dm is not None else []):
        if t(d, 'scope') == 'import': continue
        managed[(sub(t(d, 'groupId')), t(d, 'artifactId'))] = sub(t(d, 'version'))
    deps = []
    ds = root.find(NS + 'dependencies')
    for d in (ds if ds is not None else []):
        if t(d, 'scope') in ('test', 'provided', 'system') or t(d, 'optional') == 'true': continue
        dg, da = sub(t(d, 'groupId')), t(d, 'artifactId')
        dv = sub(t(d, 'version')) or managed.get((dg, da))
        if not dv: print(f'warn: no version for {dg}:{da} in {g}:{a}:{v}', file=sys.stderr); continue
        m = re.match(r'^[\[(]([^,\])]*)', dv)
        if m: dv = m.group(1)
        deps.append((dg, da, dv))
    res = (t(root, 'packaging') or 'jar', deps, managed)
    pom_cache[k] = res
    return res

def main():
    roots = [tuple(l.strip().split(':')) for l in open(sys.argv[1]) if l.strip() and not l.startswith('#')]
    want = {}           # g:a -> set of requested versions
    for g, a, v in roots: want.setdefault((g, a), set()).add(v)
    while True:
        sel = {ga: max(vs, key=vkey) for ga, vs in want.items()}
        bad = fetch([(g, a, v) for (g, a), v in sel.items()])
        if bad:
            print("missing:", bad, file=sys.stderr)
            for g, a, v in bad:
                up = [x for x in available(g, a) if vkey(x) > vkey(v) and not re.search(r'alpha|beta|rc', x)]
                if not up: sys.exit(f'{g}:{a}:{v} is missing and has no later release')
                nv = min(up, key=vkey)
                print(f'note: {g}:{a}:{v} missing from the repository, using {nv}', file=sys.stderr)
                want[(g, a)].discard(v); want[(g, a)].add(nv); SUBST[(g, a, v)] = nv
            continue
        changed = False
        for (g, a), v in list(sel.items()):
            pk, deps, managed = read_pom(g, a, v)
            for dg, da, dv in deps:
                if f'{dg}:{da}' in SKIP: continue   # not served (logx: a stand-in in stubs/libs)
                dv = SUBST.get((dg, da, dv), dv)
                if dv not in want.setdefault((dg, da), set()): want[(dg, da)].add(dv); changed = True
            if g.startswith('androidx.'):   # androidx constraints (published as dependencyManagement)
                for (mg, ma), mv in managed.items():
                    if (mg, ma) in want and mv and not mv.startswith('$'):
                        mv = re.sub(r'^[\[(]|[\])]$', '', mv); mv = SUBST.get((mg, ma, mv), mv)
                        if mv not in want[(mg, ma)]: want[(mg, ma)].add(mv); changed = True
        for grp in ALIGN:   # Gradle aligns these families through .module constraints; emulate: one version per group
            ga = [k for k in want if k[0] == grp]
            if not ga: continue
            top = max((max(want[k], key=vkey) for k in ga), key=vkey)
            for k in ga:
                if top not in want[k]: want[k].add(top); changed = True
        if not changed: break
    sel = {ga: max(vs, key=vkey) for ga, vs in want.items()}
    lines = []
    for (g, a), v in sorted(sel.items()):
        if f'{g}:{a}' in SKIP: continue
        pk = read_pom(g, a, v)[0]
        if pk == 'pom': continue
        typ = 'aar' if pk == 'aar' else 'jar'
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                     + (f'<type>aar</type>' if typ == 'aar' else '')
                     + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    pom = open(sys.argv[2]).read()
    block = '<!-- BEGIN AAR LOCK (generated by tools/lock-deps.py; do not edit) -->\n' + '\n'.join(lines) + '\n    <!-- END AAR LOCK -->'
    pom = re.sub(r'<!-- BEGIN AAR LOCK.*?<!-- END AAR LOCK -->', lambda m: block, pom, flags=re.S)
    open(sys.argv[2], 'w').write(pom)
    print(f'{len(lines)} artifacts locked ({sum("<type>aar" in l for l in lines)} aar)')
main()
