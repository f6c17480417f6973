#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the unpacked AARs' classes where javac and the
tests see them, rewrites a copy of each AAR's res/ into what Debian's aapt (v1) reads, and runs aapt
to make the app's R, every library's R and the resource apk that Robolectric loads.

Usage: resources.py <basedir> <target>
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.latimjong.tt5'


def package_of(manifest):
    with open(manifest, encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def unzip_classes(aar, into):
    for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar')):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.endswith('.class') and not name.startswith('META-INF/'):
                        z.extract(name, into)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s(android|app):lStar="[^"]*"', '', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)

    def styleable(m):
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', m.group(0))
        return re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return text


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding='utf-8') as f:
                text = f.read()
            for key, value in macros.items():
                text = text.replace('@macro/' + key, value)
            if folder.startswith('values'):
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = rewrite_values(text)
            else:
                text = re.sub(r'\s(android|app):lStar="[^"]*"', '', text)
            if folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            with open(d, 'w', encoding='utf-8') as f:
                f.write(text)


def stamp(paths):
    h = hashlib.sha1()
    for root in paths:
        for dirpath, _, names in os.walk(root):
            for n in sorted(names):
                p = os.path.join(dirpath, n)
                h.update(('%s %d %d\n' % (p, os.path.getmtime(p), os.path.getsize(p))).encode())
    h.update(open(__file__, 'rb').read())
    return h.hexdigest()


def main(base, target):
    aars = os.path.join(target, 'aar')
    extracted = os.path.join(target, 'aar-unpacked')
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(base, 'src', 'main', 'res')
    assets = os.path.join(base, 'src', 'main', 'assets')
    gen = os.path.join(target, 'generated-sources', 'r')
    apk = os.path.join(target, 'resources.ap_')
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    done = os.path.join(target, 'resources.stamp')
    key = stamp([aars, os.path.join(target, 'aar-test'), app_res, assets, manifest])
    if os.path.exists(done) and open(done).read() == key and os.path.exists(apk) \
            and os.path.isdir(os.path.join(classes, 'androidx')):
        return 0

    shutil.rmtree(extracted, ignore_errors=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(aars, '*.aar')) + glob.glob(os.path.join(target, 'aar-test', '*.aar'))):
        lib = os.path.join(extracted, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(lib)
        if os.path.basename(os.path.dirname(aar)) == 'aar-test':
            unzip_classes(lib, test_classes)
        else:
            unzip_classes(lib, classes)
            libs.append(lib)

    macros = {}
    for lib in libs:
        for values in glob.glob(os.path.join(lib, 'res', 'values*', '*.xml')):
            with open(values, encoding='utf-8') as f:
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                    macros[name] = value.strip()

    res_out = os.path.join(target, 'aar-res')
    shutil.rmtree(res_out, ignore_errors=True)
    res_dirs, packages = [], []
    for lib in libs:
        pkg = package_of(os.path.join(lib, 'AndroidManifest.xml'))
        if pkg and pkg not in packages:
            packages.append(pkg)
        src = os.path.join(lib, 'res')
        if os.path.isdir(src) and os.listdir(src):
            dst = os.path.join(res_out, os.path.basename(lib))
            copy_res(src, dst, macros)
            res_dirs.append(dst)

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', manifest,
           '-I', FRAMEWORK, '-F', apk, '--extra-packages', ':'.join(packages)]
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))
    with open(done, 'w') as f:
        f.write(key)
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv[1], sys.argv[2]))
