#!/usr/bin/env python3
"""Copies src/main/res to target/res (or the folder given) and adds values/public.xml (and values/ids.xml), so that aapt
gives every resource that res/ defines the id that the first commit's compiled R.java gives it."""
import os, re, shutil, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, "src/main/res")
out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "target/res")
r_java = open(os.path.join(root, "src/main/java/com/almero/homedeco/R.java")).read()

ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    kind = block.group(1)
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", block.group(2)):
        ids.setdefault(kind, {})[name] = value

defined = {k: set() for k in ids}
values_tags = {"string": "string", "color": "color", "dimen": "dimen", "plurals": "plurals",
               "style": "style", "integer": "integer", "bool": "bool", "attr": "attr",
               "array": "array", "string-array": "array", "integer-array": "array"}
for folder in sorted(os.listdir(src)):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(src, folder)):
        text = open(os.path.join(src, folder, f), encoding="utf-8", errors="replace").read() \
            if f.endswith(".xml") else ""
        if kind == "values":
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag == "item":
                    m = re.search(r"<item\s+type=\"(\w+)\"\s+name=\"%s\"" % re.escape(name), text)
                    if m:
                        defined.setdefault(m.group(1), set()).add(name)
                elif tag in values_tags:
                    defined.setdefault(values_tags[tag], set()).add(name.replace(".", "_"))
        else:
            defined.setdefault(kind, set()).add(f.split(".")[0])
        for name in re.findall(r"@\+id/(\w+)", text):
            defined["id"].add(name)

missing = [(k, n) for k in defined for n in defined[k] if n not in ids.get(k, {})]
if missing:
    sys.exit("resources not in R.java: %s" % ", ".join("%s/%s" % m for m in sorted(missing)))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values/ids.xml"), "w") as f:
    f.write("<resources>\n%s</resources>\n" % "".join(
        '  <item type="id" name="%s"/>\n' % n for n in sorted(ids["id"])))
defined["id"] = set(ids["id"])
with open(os.path.join(out, "values/public.xml"), "w") as f:
    f.write("<resources>\n")
    for kind in sorted(defined):
        for name in sorted(defined[kind]):
            f.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[kind][name]))
    f.write("</resources>\n")
