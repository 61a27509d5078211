#!/usr/bin/env python3
"""Writes the flat dependency list of pom.xml (between BEGIN flat deps and END flat deps).

Maven can't resolve the Gradle-published Android POMs transitively (exact-version ranges, AARs without
<type>, Kotlin multiplatform roots), so every artifact is declared at top level with its version, its type
and no transitive dependencies. This script resolves the way Gradle does: the highest version wins, a POM's
dependencyManagement raises the versions of its siblings, multiplatform roots give way to their -android or
-jvm artifact, and the list is in dependency order, dependents first (aapt's -S order relies on it).
POMs are read from the local repository; missing ones are fetched with Maven itself.

    python3 tools/flatdeps.py g:a:v ... [g:a=v (forced)] [--test g:a:v ...]
"""
import functools
import glob
import os
import re
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"
POM_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "pom.xml")


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>"
                    f"<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
        r = subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"],
                           capture_output=True, text=True)
    if r.returncode:
        for g, a, v in gavs:
            if not os.path.exists(pom_path(g, a, v)):
                subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom",
                                "-Dtransitive=false"], capture_output=True)


@functools.lru_cache(maxsize=None)
def served(g, a, v):
    """v, or the next version that the registry lists where v is not served."""
    fetch([(g, a, v)])
    if os.path.exists(pom_path(g, a, v)):
        return v
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>"
                    f"<version>1</version><packaging>pom</packaging><dependencies><dependency><groupId>{g}</groupId>"
                    f"<artifactId>{a}</artifactId><version>[{v},)</version><type>pom</type></dependency>"
                    f"</dependencies></project>")
        subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"], capture_output=True)
    listed = set()
    for meta in glob.glob(os.path.join(REPO, *g.split("."), a, "maven-metadata*.xml")):
        listed |= {e.text for e in ET.parse(meta).getroot().iter("version")}
    for nv in sorted((x for x in listed if vkey(x) > vkey(v)), key=vkey):
        fetch([(g, a, nv)])
        if os.path.exists(pom_path(g, a, nv)):
            print(f"NOTE: {g}:{a}:{v} is not served, taking {nv}")
            return nv
    sys.exit(f"not served: {g}:{a}:{v}")


class Pom:
    def __init__(self, g, a, v):
        root = ET.parse(pom_path(g, a, v)).getroot()
        self.packaging = root.findtext(NS + "packaging") or "jar"
        self.props, self.managed = {"project.version": v, "project.groupId": g, "version": v}, {}
        parent = root.find(NS + "parent")
        if parent is not None:
            p = load(*(parent.findtext(NS + t) for t in ("groupId", "artifactId", "version")))
            self.props.update(p.props)
            self.managed.update(p.managed)
            self.props["project.parent.version"] = p.props["project.version"]
        for e in root.find(NS + "properties") or []:
            self.props[e.tag.replace(NS, "")] = (e.text or "").strip()
        self.props.update({"project.version": v, "version": v})
        self.own_managed = {}
        for d in root.findall(f"{NS}dependencyManagement/{NS}dependencies/{NS}dependency"):
            dg, da, dv = (self.sub(d.findtext(NS + t)) for t in ("groupId", "artifactId", "version"))
            if d.findtext(NS + "scope") == "import":
                self.managed.update(load(dg, da, dv).managed)
            elif dv:
                self.managed[(dg, da)] = self.own_managed[(dg, da)] = dv
        self.deps = []
        for d in root.findall(f"{NS}dependencies/{NS}dependency"):
            if d.findtext(NS + "scope") in ("test", "provided", "system") or d.findtext(NS + "optional") == "true":
                continue
            dg, da = self.sub(d.findtext(NS + "groupId")), self.sub(d.findtext(NS + "artifactId"))
            dv = self.sub(d.findtext(NS + "version")) or self.managed.get((dg, da))
            self.deps.append((dg, da, re.sub(r"^[\[(]([^,\])]*).*$", r"\1", dv)))
        self.kmp_root = any(dg == g and da in (a + "-android", a + "-jvm") for dg, da, _ in self.deps)

    def sub(self, s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), s or "")
        return s.strip()


@functools.lru_cache(maxsize=None)
def load(g, a, v):
    return Pom(g, a, v)


def resolve(roots, forced):
    poms, selected = {}, dict(forced)
    while True:
        wanted, order, seen = {}, [], set()

        def visit(ga, v):
            wanted.setdefault(ga, set()).add(v)
            if ga in seen:
                return
            seen.add(ga)
            v = selected.get(ga, v)
            v = served(*ga, v)
            wanted[ga].add(v)
            pom = poms[(ga, v)] = load(*ga, v)
            for mga, mv in pom.own_managed.items():
                constraints.setdefault(mga, set()).add(mv)
            for dg, da, dv in pom.deps:
                visit((dg, da), dv)
            order.append(ga)

        constraints = {}
        for ga, v in roots:
            visit(ga, v)
        new = {ga: forced.get(ga) or served(*ga, max(vs | constraints.get(ga, set()), key=vkey))
               for ga, vs in wanted.items()}
        if new == selected:
            return [(ga, new[ga], poms[(ga, new[ga])]) for ga in reversed(order)]
        selected = new


def main(args):
    main_roots, test_roots, forced, cur = [], [], {}, None
    cur = main_roots
    for arg in args:
        if arg == "--test":
            cur = test_roots
            continue
        if "=" in arg:
            g, a = arg.split("=")[0].split(":")
            forced[(g, a)] = arg.split("=")[1]
            cur.append(((g, a), forced[(g, a)]))
        else:
            g, a, v = arg.split(":")
            cur.append(((g, a), v))
    main_list = resolve(main_roots, forced)
    main_gas = {ga for ga, _, _ in main_list}
    test_list = [x for x in resolve(main_roots + test_roots, forced) if x[0] not in main_gas]
    out = []
    for scope, items in (("compile", main_list), ("test", test_list)):
        for (g, a), v, pom in items:
            if pom.kmp_root or pom.packaging == "pom":
                continue
            typ = "aar" if pom.packaging == "aar" else "jar"
            out.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                       + (f"<type>{typ}</type>" if typ != "jar" else "")
                       + (f"<scope>{scope}</scope>" if scope != "compile" else "")
                       + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion>"
                       + "</exclusions></dependency>")
    text = open(POM_FILE).read()
    start, end = text.index("<!-- BEGIN flat deps"), text.index("    <!-- END flat deps")
    start = text.index("\n", text.index("-->", start)) + 1
    open(POM_FILE, "w").write(text[:start] + "\n".join(out) + "\n" + text[end:])
    print(f"{len(out)} entries written to pom.xml")


if __name__ == "__main__":
    main(sys.argv[1:])
