#!/usr/bin/env python3
"""Run by the build (pom.xml, generate-sources): turns the AARs and src/main/res into what javac and Robolectric need.

1. Each AAR in target/aars (copied there by maven-dependency-plugin): its classes.jar (and libs/*.jar) unzipped into
   target/classes, its res/ compiled by aapt2.
2. src/main/res compiled by aapt2, then linked with the AARs' resources against Debian's framework-res.apk into
   target/resources.ap_, with R.java generated for the app and each AAR package into target/generated-sources/r.
3. The ids of the four committed R.java files are kept: their constants become aapt2 --stable-ids, and aapt2's own
   copies of those four classes are deleted (the committed ones are compiled as they are).
4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the resources are.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aars")
WORK = os.path.join(TARGET, "aapt")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APK = os.path.join(TARGET, "resources.ap_")
APP_PACKAGE = "com.galvalio.mytvonline"
COMMITTED_R = ["com/galvalio/mytvonline/R.java", "androidx/cardview/R.java",
               "androidx/lifecycle/runtime/R.java", "zalnomex/lib/downloader/R.java"]
EXTRA_PACKAGES = ["com.obvidor"]


def run(*args):
    result = subprocess.run(args, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(args[:3]))


def unpack_aar(path, out):
    """Unzips one AAR into out/ once (res/, AndroidManifest.xml), and its jars into target/classes."""
    stamp = os.path.join(out, ".done")
    with zipfile.ZipFile(path) as aar:
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            aar.extractall(out)
        for name in aar.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(os.path.join(out, name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(".class") and not os.path.exists(os.path.join(CLASSES, entry)):
                            jar.extract(entry, CLASSES)
    open(stamp, "w").close()
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def compile_res(res_dir, flat):
    if not os.path.isdir(res_dir):
        return None
    newest = max((os.path.getmtime(os.path.join(d, f)) for d, _, fs in os.walk(res_dir) for f in fs), default=0)
    newest = max(newest, os.path.getmtime(res_dir))
    if not os.path.exists(flat) or os.path.getmtime(flat) < newest:
        if os.path.exists(flat):
            os.remove(flat)
        run("aapt2", "compile", "--dir", res_dir, "-o", flat)
    return flat


def stable_ids():
    """The committed R.java constants (not styleables) as aapt2 stable-id lines of the app package."""
    lines = {}
    for rel in COMMITTED_R:
        with open(os.path.join(BASE, "src", "main", "java", rel), encoding="utf-8") as f:
            text = f.read()
        for block in re.finditer(r"static final class (\w+) \{(.*?)\n\s*\}", text, re.S):
            kind = block.group(1)
            if kind == "styleable":
                continue
            for name, value in re.findall(r"static final int (\w+) = (0x[0-9a-fA-F]+|\d+);", block.group(2)):
                lines["%s:%s/%s" % (APP_PACKAGE, kind, name)] = "0x%08x" % int(value, 0)
    path = os.path.join(WORK, "stable-ids.txt")
    with open(path, "w") as f:
        f.writelines("%s = %s\n" % item for item in sorted(lines.items()))
    return path


def main():
    os.makedirs(WORK, exist_ok=True)
    os.makedirs(CLASSES, exist_ok=True)
    packages, flats = [], []
    for aar in sorted(os.listdir(AARS)):
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        out = os.path.join(WORK, name)
        package = unpack_aar(os.path.join(AARS, aar), out)
        if package not in packages:
            packages.append(package)
        flat = compile_res(os.path.join(out, "res"), os.path.join(WORK, name + ".flat.zip"))
        if flat:
            flats.append(flat)
    app_flat = compile_res(APP_RES, os.path.join(WORK, "app.flat.zip"))
    if app_flat:
        flats.append(app_flat)

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    extra = [p for p in packages + EXTRA_PACKAGES if p != APP_PACKAGE]
    args = ["aapt2", "link", "-I", FRAMEWORK, "--manifest", MANIFEST, "--auto-add-overlay",
            "--stable-ids", stable_ids(), "--java", GEN, "--extra-packages", ":".join(extra), "-o", APK]
    for flat in flats:
        args += ["-R", flat]
    run(*args)
    for rel in COMMITTED_R:
        generated = os.path.join(GEN, rel)
        if os.path.exists(generated):
            os.remove(generated)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (APK, MANIFEST, APP_PACKAGE))


if __name__ == "__main__":
    main()
