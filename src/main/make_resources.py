#!/usr/bin/env python3
"""Writes the game's binary resources into src/main/resources: the pak data files, the picture
paks (blank placeholder art, one plain colour per picture), the boot pictures and silent sounds.
The formats are the ones PakLoader, BattleGame's load*Table methods, RenderQueue and SoundPlayer
read. Run from anywhere: python3 src/main/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'resources')


def pak(entries):
    """PakLoader.readHeader: magic 'A', count, names, end offsets, then the entries."""
    head = struct.pack('>hh', 0x41, len(entries))
    for name, _ in entries:
        raw = name.encode('utf-8')
        head += struct.pack('>B', len(raw)) + raw
    end = 0
    for _, data in entries:
        end += len(data)
        head += struct.pack('>i', end)
    return head + b''.join(data for _, data in entries)


def png(w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def motion(frame, delay, x=0, y=0):
    """One motion record (RenderQueue.getMotionValue): frame, flip and delay, four offsets."""
    def field(v):
        return v if v >= 0 else -v | 512
    bits = (field(x) << 30) | (field(x) << 20) | (field(y) << 10) | field(y)
    return bytes([frame, delay << 2]) + bits.to_bytes(5, 'big')


def anim_entry(w, h, frames, delay=3):
    """readEntry: a clip of the whole picture, one frame per pose, motion 0 playing them."""
    data = struct.pack('>b', 3)
    data += struct.pack('>H', ord('c')) + struct.pack('>bh', 0, 1) + bytes([0, 0, w, h])
    data += struct.pack('>H', ord('f')) + struct.pack('>b', frames)
    for _ in range(frames):
        data += bytes([5]) + struct.pack('>hh', w, h) + bytes([0, 0, 0, 0, 0])
    data += struct.pack('>H', ord('m')) + bytes([1, 0, 2]) + motion(0, delay) + motion(0, delay)
    return data


# Sprite types 0..26: width, height, health, one byte more (BattleGame.loadSpriteTable).
SPRITES = {t: (20, 20, 1) for t in range(27)}
SPRITES.update({1: (24, 24, 1), 2: (24, 24, 2), 3: (24, 24, 3), 4: (28, 28, 4), 5: (24, 60, 100),
                15: (50, 50, 1), 17: (30, 33, 1), 20: (30, 33, 1)})
EFFECTS = [1, 2] + list(range(4, 14))
RANKS = 45


def data_files():
    spritedata = struct.pack('>h', 27) + b''.join(
        struct.pack('>hhbb', SPRITES[t][0], SPRITES[t][1], SPRITES[t][2], 0) for t in range(27))
    shot = struct.pack('>h', 5) + b''.join(struct.pack('>bhhb', 1, 0, 0, 0) for _ in range(5))
    check = struct.pack('>h', RANKS)
    line = struct.pack('>h', RANKS)
    for rank in range(RANKS):
        # Slot 0 the plain chicken, 1..4 超人鸡, 忍者鸡, 蝙蝠侠鸡, 马里奥鸡.
        counts = [3, 0, 0, 0, 0]
        special = {1: 2, 2: 1, 5: 3, 9: 4}.get(rank)
        if special:
            counts[special] = 1
        check += bytes(counts)
        line += struct.pack('>bbh', 45, 40, 500)
    write('data/db.pak', pak([('spritedata', spritedata), ('shot', shot), ('checkshow', check),
                              ('lineshow', line)]))

    def table(rows):
        out = struct.pack('>h', len(rows))
        for row in rows:
            out += struct.pack('>b', len(row)) + b''.join(struct.pack('>h', v) for v in row)
        return out
    stage = [[0, 40, 270], [5, 40, 290], [1, 318, 290], [1, 334, 290]]
    defense = [[0, 40, 270], [5, 40, 290]]
    write('data/deck.pak', pak([('%02d' % r, table(stage)) for r in range(RANKS)] + [('99', table(defense))]))
    scenery = [[2, 150, 290, 0], [6, 600, 290, 0]]
    write('data/deck1.pak', pak([('%02d' % c, table(scenery)) for c in range(5)]))
    # Def_Obj.dat: rows of type, picture id in images/deck1.pak, -, offset x, offset y.
    write('data/Def_Obj.dat', struct.pack('>bb', 2, 5) + b''.join(
        struct.pack('>5h', *row) for row in [[2, 0, 0, 0, 0], [6, 1, 0, 0, 0]]))
    write('data/sprite.pak', pak([(str(t), anim_entry(SPRITES[t][0], SPRITES[t][1], 9))
                                  for t in range(27)]))
    effect = struct.pack('>b', 1) + struct.pack('>H', ord('m')) + bytes([1, 0, 4]) + motion(0, 2) * 4
    write('data/effect.pak', pak([(str(e), effect) for e in EFFECTS]))


# Picture sizes by group; a group's other ids take its default.
PICTURES = {
    'effect': ((32, 32), {}, EFFECTS),
    'open': ((60, 40), {0: (240, 320), 6: (240, 40), 7: (120, 60), 8: (92, 198), 9: (16, 16),
                        11: (60, 60), 12: (200, 60), 13: (200, 60), 14: (200, 60)}, range(15)),
    'sprite': ((20, 20), {t: SPRITES[t][:2] for t in range(27)}, range(27)),
    'bg': ((20, 20), {0: (96, 120), 1: (96, 80), 2: (48, 120), 3: (96, 80), 4: (96, 120), 5: (96, 80),
                      6: (48, 120), 7: (96, 80), 8: (48, 120), 9: (96, 80), 12: (185, 49), 13: (11, 11),
                      14: (50, 50), 15: (24, 31), 16: (160, 30), 17: (97, 160), 20: (240, 320),
                      21: (240, 320), 22: (240, 320), 23: (240, 320), 24: (240, 320),
                      25: (262, 131), 26: (262, 131), 27: (262, 131), 28: (262, 131), 29: (262, 131)},
           list(range(10)) + list(range(12, 18)) + list(range(20, 30))),
    'rank': ((20, 20), {0: (24, 20), 2: (44, 107), 3: (44, 107), 6: (4, 4), 7: (240, 357), 8: (10, 10),
                        9: (200, 150), 10: (308, 28), 12: (60, 14), 13: (80, 36), 14: (110, 11),
                        15: (98, 48), 16: (62, 28), 19: (120, 30), 27: (67, 64), 33: (30, 100),
                        34: (286, 25), 35: (120, 12), 43: (125, 25), 44: (240, 63), 45: (80, 10),
                        46: (50, 12), 54: (160, 30), 57: (60, 20), 58: (60, 20)},
             [0, 1, 2, 3, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 18, 19, 27, 33, 34, 35, 36]
             + list(range(37, 47)) + list(range(49, 59))),
    'deck1': ((30, 40), {}, [0, 1]),
    'cg': ((240, 320), {}, range(6)),
    'more': ((176, 150), {0: (10, 20), 1: (100, 20), 2: (160, 40)}, range(6)),
    'midhelp': ((190, 90), {}, range(6)),
    'over': ((60, 60), {}, range(3)),
    'pass': ((240, 320), {32: (170, 100), 33: (60, 30), 34: (40, 20)}, range(30, 35)),
}


def pictures():
    for g, (name, (default, sizes, ids)) in enumerate(PICTURES.items()):
        entries = []
        for i in ids:
            w, h = sizes.get(i, default)
            colour = ((g * 53 + i * 29) % 160 + 60, (g * 97 + i * 13) % 160 + 60, (g * 31 + i * 71) % 160 + 60)
            entries.append((str(i), png(w, h, colour)))
        write('images/%s.pak' % name, pak(entries))
    write('sp.png', png(240, 320, (250, 200, 40)))
    write('cp.png', png(240, 320, (60, 140, 220)))


def sounds():
    # A MIDI file with one track that holds only its end.
    write('mid/0.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
          + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')
    samples = b'\x80' * 800
    wav = (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt '
           + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(samples)) + samples)
    for i in range(1, 7):
        write('mid/%d.wav' % i, wav)


if __name__ == '__main__':
    data_files()
    pictures()
    sounds()
