"""Points the classes of a pre-AndroidX jar at AndroidX, as the Android build's jetifier does.

Usage: jetify.py JAR OUTPUT_DIR. Each class file is written to OUTPUT_DIR with its constant pool's
android.support fragment names (the only support classes Glide 3 uses) renamed to androidx.
"""
import os
import struct
import sys
import zipfile

RENAMES = [(b"android/support/v4/app/", b"androidx/fragment/app/")]
# constant pool tag -> size of its body after the tag byte (Utf8 is read apart)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack(">H", data[8:10])[0]
    out = [data[:10]]
    pos, index = 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in RENAMES:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b"".join(out)


def main(jar, output):
    with zipfile.ZipFile(jar) as archive:
        for name in archive.namelist():
            if name.endswith(".class"):
                target = os.path.join(output, name)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                with open(target, "wb") as f:
                    f.write(jetify(archive.read(name)))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
