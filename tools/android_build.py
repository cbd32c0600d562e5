#!/usr/bin/env python3
"""The Android build steps that Maven lacks, run at generate-sources (see pom.xml): unpacks the
AARs that the dependency plugin copied to target/aars, links src/main/res and theirs with Debian's
aapt into target/resources.ap_, writes each library's R class from aapt's R.txt and tells
Robolectric where the manifest and resources are."""
import glob, os, re, subprocess, zipfile

T = os.path.abspath("target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_AARS = ("monitor-", "espresso-")


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


def unpack(jar, into):
    with zipfile.ZipFile(jar) as z:
        z.extractall(into, [n for n in z.namelist() if not n.startswith("META-INF/MANIFEST")])


libraries = []
for aar in sorted(glob.glob(f"{T}/aars/*.aar")):
    name = os.path.basename(aar)[:-4]
    out = f"{T}/aar/{name}"
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    classes = f"{T}/test-classes" if name.startswith(TEST_AARS) else f"{T}/classes"
    for jar in [f"{out}/classes.jar"] + glob.glob(f"{out}/libs/*.jar"):
        if os.path.exists(jar):
            unpack(jar, classes)
    # aapt v1 knows neither <id name=…/> nor format= on android: attrs in a declare-styleable.
    for values in glob.glob(f"{out}/res/values*/*.xml"):
        text = open(values).read()
        text = re.sub(r"<id name=", '<item type="id" name=', text)
        text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
        write(values, text)
    # Some layouts (material's) name an id before the line that declares it with @+id.
    ids = {i for layout in glob.glob(f"{out}/res/layout*/*.xml") for i in re.findall(r"@\+id/(\w+)", open(layout).read())}
    if ids:
        write(f"{out}/res/values/layout_ids.xml",
              "<resources>%s</resources>\n" % "".join(f'<item type="id" name="{i}"/>' for i in sorted(ids)))
    if os.path.isdir(f"{out}/res") and not name.startswith(TEST_AARS):
        package = re.search(r'package="([^"]+)"', open(f"{out}/AndroidManifest.xml").read()).group(1)
        libraries.append((package, f"{out}/res", f"{out}/R.txt"))

# android:lStar (API 31) is missing from Debian's framework-res; a tiny package adds it at its real id.
write(f"{T}/lstar/AndroidManifest.xml", '<manifest package="android"/>\n')
write(f"{T}/lstar/res/values/lstar.xml", '<resources><attr name="lStar" format="float"/>'
      '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
subprocess.run(["aapt", "package", "-f", "-x", "-M", f"{T}/lstar/AndroidManifest.xml",
                "-S", f"{T}/lstar/res", "-F", f"{T}/lstar.apk"], check=True)

# --debug-mode marks this test and start build debuggable, as a debug build is; a shipped build isn't.
command = ["aapt", "package", "-f", "--debug-mode", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res", "-I", f"{T}/lstar.apk", "-I", FRAMEWORK,
           "-F", f"{T}/resources.ap_", "--output-text-symbols", T, "-J", f"{T}/aapt"]  # R.txt needs -J
for _, res, _ in libraries:
    command += ["-S", res]
os.makedirs(f"{T}/aapt", exist_ok=True)
subprocess.run(command, check=True)

# The app keeps its own R.java; each library gets an R with its own symbols and the linked values.
linked = {}
for line in open(f"{T}/R.txt"):
    kind, type_, name, value = line.rstrip("\n").split(" ", 3)
    linked[type_, name] = (kind, value)
symbols = {}
for package, _, r_txt in libraries:
    for line in open(r_txt):
        _, type_, name, _ = line.split(" ", 3)
        symbols.setdefault(package, {}).setdefault(type_, set()).add(name)
sources = []
for package, types in symbols.items():
    body = ""
    for type_, names in sorted(types.items()):
        fields = ""
        # A library's R.txt may name symbols of another version of its dependencies; those are left out.
        for name in sorted(n for n in names if (type_, n) in linked):
            kind, value = linked[type_, name]
            fields += f"        public static {kind} {name} = {value};\n"
        body += f"    public static final class {type_} {{\n{fields}    }}\n"
    path = f"{T}/library-r/{package.replace('.', '/')}/R.java"
    write(path, f"package {package};\n\npublic final class R {{\n{body}}}\n")
    sources.append(path)
subprocess.run(["javac", "-nowarn", "-d", f"{T}/classes"] + sources, check=True)

write(f"{T}/test-classes/com/android/tools/test_config.properties",
      f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
      f"android_resource_apk={T}/resources.ap_\n"
      "android_custom_package=com.example.myapplication\n")
