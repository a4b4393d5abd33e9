#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aars and links the app's and their resources.

- Each AAR's classes.jar and libs/*.jar go into target/classes, so javac, kotlinc and surefire see them.
- Each AAR's res is copied with the fixes Debian's aapt (v1, API 29) needs, then aapt makes R.java for
  the app and, through --extra-packages, for every AAR package with resources. The linked resources go to target/resources.ap_ for Robolectric.

Usage: python3 build/resources.py TARGET_DIR
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jar(data, classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.startswith("META-INF/") or name.endswith("/"):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", m.group(0))
        return re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)

    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) >= 30


def unpack_aar(path, classes, res_root):
    """Returns the AAR's manifest package when it has resources of its own, else None."""
    name = os.path.basename(path)[:-4]
    with zipfile.ZipFile(path) as aar:
        names = aar.namelist()
        for entry in names:
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unpack_jar(aar.read(entry), classes)
        res_dir = os.path.join(res_root, name)
        for entry in names:
            if not entry.startswith("res/") or entry.endswith("/"):
                continue
            folder = entry.split("/")[1]
            if too_new(folder):
                continue
            out = os.path.join(res_dir, entry[len("res/"):])
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = aar.read(entry)
            if folder.startswith("values") and entry.endswith(".xml"):
                data = fix_values(data.decode("utf-8")).encode("utf-8")
            with open(out, "wb") as f:
                f.write(data)
        r_txt = aar.read("R.txt").decode("utf-8") if "R.txt" in names else ""
        manifest = aar.read("AndroidManifest.xml").decode("utf-8")
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    has_res = os.path.isdir(res_dir)
    return (package if r_txt.strip() else None), (res_dir if has_res else None)


def declared_ids(res_dirs):
    ids = set()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for file in files:
                if file.endswith(".xml"):
                    with open(os.path.join(root, file), encoding="utf-8", errors="replace") as f:
                        ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)", f.read()))
    return ids


def main():
    target = sys.argv[1]
    classes = os.path.join(target, "classes")
    res_root = os.path.join(target, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs = [], []
    aar_dir = os.path.join(target, "aars")
    for file in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if file.endswith(".aar"):
            package, res = unpack_aar(os.path.join(aar_dir, file), classes, res_root)
            if package and package not in packages:
                packages.append(package)
            if res:
                res_dirs.append(res)
    app_res = "src/main/res"
    ids_res = os.path.join(target, "ids-res")
    os.makedirs(os.path.join(ids_res, "values"), exist_ok=True)
    with open(os.path.join(ids_res, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(declared_ids([app_res] + res_dirs)):
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write("</resources>\n")
    r_out = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    extra = [p for p in packages if p != "com.valsarel.assistant"]
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
               "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", r_out,
               "-F", os.path.join(target, "resources.ap_"), "--extra-packages", ":".join(extra),
               "-S", app_res]
    for res in res_dirs + [ids_res]:
        command += ["-S", res]
    if os.path.isdir("src/main/assets"):
        command += ["-A", "src/main/assets"]
    result = subprocess.run(command)
    if result.returncode != 0:
        sys.exit("aapt failed: " + " ".join(command))


if __name__ == "__main__":
    main()
