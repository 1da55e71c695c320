#!/usr/bin/env python3
"""(Re)creates every run-time resource of the monsbattler MIDlet in src/main/resources/.

Standard library only. Run: python3 tools/make_resources.py
Made here: CSV tables (UTF-16LE, BOM, CRLF after every line, rows 0-1 headers), dungeon maps
/0.m../3.m, placeholder images /NNN.png (indexed PNGs sized as the code cuts them, each showing its
number or cell indexes), palette files /NNN.png.pal, music /0.mid../5.mid and the more-games
files under /ns/.

Dungeon maps (45 x 39 tiles of 16 px, pages of 15 x 13 tiles = 240 x 208 px):
  * Scene 14 puts the walker in cell (0, E) and steps it 4 px right: x = 4, y = 16*E + 4, with
    E = 32, 32, 34, 36 for maps 0..3. Its hit box is 16 x 8 px.
  * Row E, columns 0..6, is a corridor with walls (tile 2) on rows E-1 and E+1, columns 1..6:
    holding DOWN (or UP) moves one 4-px step, then the wall stops the walker.
  * Column 0 is wall except at row E: one LEFT step from the entrance makes x = 0 and the code
    returns to the world map (scene 13).
  * Holding RIGHT walks along row E into the open hall (floor 0 or 36, pillars 32 every 6 tiles
    away from row E); the east wall is column 44.
  * Encounter zone = page of the walker: page row 2 (tile rows 26-38, the entrance) zone 0,
    page row 1 (rows 13-25) zone 1, page row 0 (rows 0-12) zone 2, or zone 3 in page column 2
    (tile columns 30-44). All four zones are reachable on every map.
"""
import pathlib, struct, zlib

OUT = pathlib.Path(__file__).resolve().parent.parent / 'src' / 'main' / 'resources'


def put(name, data):
    p = OUT / name
    p.parent.mkdir(parents=True, exist_ok=True)
    p.write_bytes(data)


def utf16(text):
    return b'\xff\xfe' + text.encode('utf-16-le')


def csv(name, rows):
    """Rows 0 and 1 are headers; no field may hold a comma (the parser has no quoting)."""
    for r in rows:
        assert all(',' not in str(c) for c in r), r
    put(name + '.csv', utf16(''.join(','.join(map(str, r)) + '\r\n' for r in rows)))


# ---------------------------------------------------------------- images
BASE = [(0, 0, 0), (255, 255, 255), (230, 120, 120), (230, 180, 110), (230, 220, 110),
        (160, 220, 110), (110, 200, 140), (110, 210, 210), (110, 160, 230), (140, 130, 230),
        (200, 130, 220), (230, 130, 180), (180, 160, 120), (160, 160, 160), (60, 60, 60),
        (40, 140, 40)]
FONT = [0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292, 0x7BEF, 0x7BCF]  # 3x5


def palette(k):
    """Palette k (0-based) rotates the 12 fill colours; k = 0 is BASE. Always 16 entries."""
    f = BASE[2:14]
    return BASE[:2] + f[2 * k % 12:] + f[:2 * k % 12] + BASE[14:]


class Img:
    def __init__(s, w, h, c):
        s.w, s.h, s.p = w, h, bytearray([c]) * (w * h)

    def rect(s, x, y, w, h, c):
        for yy in range(max(y, 0), min(y + h, s.h)):
            a, b = yy * s.w + max(x, 0), yy * s.w + min(x + w, s.w)
            s.p[a:b] = bytes([c]) * max(b - a, 0)

    def box(s, x, y, w, h, c):
        s.rect(x, y, w, 1, c); s.rect(x, y + h - 1, w, 1, c)
        s.rect(x, y, 1, h, c); s.rect(x + w - 1, y, 1, h, c)

    def text(s, x, y, digits, c=0):
        for i, d in enumerate(str(digits)):
            for b in range(15):
                if FONT[int(d)] >> (14 - b) & 1:
                    s.rect(x + 4 * i + b % 3, y + b // 3, 1, 1, c)

    def png(s, pal=BASE):
        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        raw = b''.join(b'\0' + bytes(s.p[y * s.w:(y + 1) * s.w]) for y in range(s.h))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', s.w, s.h, 8, 3, 0, 0, 0))
                + chunk(b'PLTE', bytes(v for rgb in pal for v in rgb))  # exactly 48 bytes
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def fits(label, w, h):
    return len(str(label)) * 4 + 1 <= w and h >= 7


def image(n, w, h, cw=0, ch=0, tile=None):
    """Placeholder /NNN.png: fill + border + its number, or a grid of labelled cells."""
    im = Img(w, h, 2 + n % 12)
    if not cw:
        im.box(0, 0, w, h, 0)
        if fits(n, w - 2, h - 2):
            im.text(2, 2, n)
    for i in range((w // cw) * (h // ch) if cw else 0):
        x, y = i % (w // cw) * cw, i // (w // cw) * ch
        if tile:
            im.rect(x, y, cw, ch, tile(i)); continue
        im.rect(x, y, cw, ch, 2 + (n + i) % 12)
        im.box(x, y, cw, ch, 0)
        lab = i % 10 if cw < 12 else i
        if fits(lab, cw - 2, ch - 2):
            im.text(x + 2, y + 2, lab)
    return im


WALK = {0, 1, 8, 9, 19, 24, 36}                                    # BattleCanvas2.isWalkable
PART = {10, 16, 17, 18, 20, 48, 49, 50, 51, 52, 53, 54, 55}         # partly passable codes
SIZES = {  # file number: (w, h[, cell w, cell h]) as the drawing code cuts them
    40: (200, 100), 42: (156, 150), 43: (12, 20), 44: (24, 6, 12, 6), 45: (60, 60),
    46: (20, 38), 47: (48, 30), 57: (40, 11), 58: (22, 11, 11, 11), 59: (70, 18, 7, 9),
    60: (48, 12, 6, 6), 61: (40, 10), 62: (120, 24), 63: (120, 24), 64: (150, 40),
    65: (60, 30), 66: (240, 30), 67: (150, 40), 68: (150, 30), 69: (80, 30), 70: (80, 30),
    71: (150, 40), 72: (50, 14), 73: (50, 10), 74: (20, 8), 75: (20, 8), 76: (146, 68),
    77: (16, 16), 78: (16, 16), 79: (92, 28), 80: (60, 40, 30, 40), 81: (72, 96, 24, 24),
    82: (72, 96, 24, 24), 95: (160, 100), 96: (180, 40), 97: (48, 12, 12, 12),
    98: (150, 120, 30, 30), 99: (180, 30, 30, 30), 100: (54, 100), 101: (48, 100),
    102: (54, 100), 103: (54, 100), 104: (54, 100), 112: (256, 64, 16, 16), 113: (146, 68),
    114: (80, 24), 205: (120, 60), 206: (378, 36, 54, 36)}
SIZES.update({n: (30, 20) for n in range(48, 53)})              # element icons 1..5
SIZES.update({n: (16, 16) for n in range(53, 57)})              # badges 1..4
SIZES.update({n: (64, 80) for n in (105, 106, 107)})            # speech portraits 1..3
SIZES.update({n: (120, 24) for n in (200, 201, 202, 203, 207, 208)})  # title entries
MONSTER_IMG = [n if n < 40 else 41 for n in range(1, 41)]        # monster n -> image number
SIZES.update({n: (48, 48) for n in MONSTER_IMG})
PALETTED = [83] + list(range(84, 94))  # 083 emblem, 084-093 people: 16-colour PLTE + .pal


def make_images():
    tile = lambda c: 5 if c in WALK else 4 if c in PART else 14
    for n, s in SIZES.items():
        put('%03d.png' % n, image(n, *s, tile=tile if n == 112 else None).png())
    for n in PALETTED:
        put('%03d.png' % n, image(n, *((16, 16) if n == 83 else (48, 60))).png())
        # byte 0 skipped, byte 1 = colours per palette, then 6 palettes of 16 RGB entries
        put('%03d.png.pal' % n, bytes([0, 16]) + bytes(v for k in range(6) for c in palette(k) for v in c))


# ---------------------------------------------------------------- maps
ENTRY_ROW = [32, 32, 34, 36]


def make_map(m):
    e, floor = ENTRY_ROW[m], (0, 0, 36, 36)[m]
    t = [[floor] * 45 for _ in range(39)]                      # t[row][column]
    for y in range(39):
        for x in range(45):
            if x in (0, 44) or y in (0, 38):
                t[y][x] = 2
            elif x % 6 == 3 and y % 6 == 3:
                t[y][x] = 32
    for x in range(1, 7):
        t[e - 1][x] = t[e + 1][x] = 2
        t[e][x] = floor
    t[e][0] = floor                                            # the way out to the world map
    return bytes([45, 39]) + b''.join(bytes(r) + b'\n' for r in t)


# ---------------------------------------------------------------- tables
ELEM = ['Earth', 'Water', 'Fire', 'Wind', 'None']
WEAK = {1: 4, 2: 1, 3: 2, 4: 3}          # element -> element it takes double damage from ('A')
# skill block per element e (ids 11(e-1)+1 .. 11e):
# name, effect, pattern, tier, frame, aims at opponent, delay, AP, power, status, chance
BLOCK = [('Tackle', 1, 1, 1, 0, 1, 3, 4, 6, 0, 0), ('Claw', 1, 4, 1, 0, 1, 4, 6, 9, 0, 0),
         ('Bolt', 2, 2, 1, 'e', 1, 4, 8, 16, 0, 0), ('Storm', 2, 3, 2, 'e', 1, 5, 15, 24, 0, 0),
         ('Mend', 3, 7, 2, 12, 0, 4, 12, 30, 0, 0), ('Lull', 2, 9, 2, 16, 1, 5, 12, 0, 1, 40),
         ('Venom', 1, 6, 3, 16, 1, 4, 10, 4, 2, 40), ('Harden', 11, 0, 3, 14, 0, 3, 8, 0, 0, 0),
         ('Rage', 10, 0, 3, 14, 0, 3, 8, 0, 0, 0), ('Shield', 18, 8, 3, 14, 0, 3, 10, 0, 0, 0),
         ('Nova', 2, 5, 4, 'e', 1, 6, 200, 40, 0, 0)]
VARIANT = {(2, 6): ('Numb', 2, 9, 2, 16, 1, 5, 12, 0, 3, 40),     # paralysis
           (3, 7): ('Slow', 1, 6, 3, 16, 1, 4, 10, 4, 4, 3),      # slow (chance = roll range)
           (4, 9): ('Dispel', 13, 0, 3, 14, 1, 3, 8, 0, 0, 0),    # clears the opponent's bonuses
           (1, 11): ('Nova', 2, 5, 4, 'e', 1, 6, 200, 40, 5, 30)}  # user may fall asleep
# hero commands 46-49, monster fallback 45 and the item skills 50-67 (all element 5)
EXTRA = {45: ('Strike', 1, 4, 1, 0, 1, 4, 0, 12, 0, 0), 46: ('Attack', 1, 1, 1, 0, 1, 2, 0, 25, 0, 0),
         47: ('Capture', 16, 8, 1, 18, 1, 4, 10, 0, 0, 0), 48: ('Magic', 2, 2, 1, 10, 1, 3, 30, 5, 0, 0),
         49: ('Flee', 14, 0, 1, 0, 0, 2, 0, 0, 0, 0)}
# items: name, price, effect, power, for sale, field use, battle use, description lines
ITEMS = [('Potion', 20, 3, 50, 1, 1, 1, 'Heals 50 HP'), ('Hi-Potion', 60, 3, 150, 1, 1, 1, 'Heals 150 HP'),
         ('Elixir', 300, 3, 9999, 0, 1, 1, 'Heals all HP'), ('Ether', 40, 4, 50, 1, 1, 1, 'Restores 50 AP'),
         ('Beast Tonic', 30, 5, 50, 1, 1, 1, 'Heals monster 50 HP'), ('Wake Bell', 15, 6, 0, 1, 1, 1, 'Cures sleep'),
         ('Antidote', 15, 7, 0, 1, 1, 1, 'Cures poison'), ('Thaw Salt', 15, 8, 0, 0, 1, 1, 'Cures paralysis'),
         ('Panacea', 50, 9, 0, 0, 1, 1, 'Cures every status'), ('Power Drink', 40, 10, 0, 0, 0, 1, 'Attack +10'),
         ('Guard Drink', 40, 11, 0, 0, 0, 1, 'Defense +10'), ('Speed Drink', 40, 12, 0, 0, 0, 1, 'Agility +10'),
         ('Capture Net', 50, 16, 0, 1, 0, 1, 'Captures a wild monster'), ('Smoke Ball', 30, 14, 0, 1, 0, 1, 'Escape from battle'),
         ('Power Seed', 200, 19, 2, 0, 1, 0, 'Attack +2 for good'), ('Speed Seed', 200, 20, 2, 0, 1, 0, 'Agility +2 for good'),
         ('Guard Seed', 200, 21, 2, 0, 1, 0, 'Defense +2 for good'), ('Level Candy', 500, 23, 1, 0, 1, 0, 'Level +1')]
FRAME = {3: 12, 4: 12, 5: 12, 16: 18}     # item skill effect -> effect sheet frame (else 14)


def commands():
    rows = []
    for i in range(1, 68):
        if i <= 44:
            e, k = (i - 1) // 11 + 1, (i - 1) % 11 + 1
            s = VARIANT.get((e, k), BLOCK[k - 1])
            s = (s[0] + ' ' + ELEM[e - 1][:2],) + s[1:4] + (2 * e if s[4] == 'e' else s[4],) + s[5:]
        elif i in EXTRA:
            e, s = 5, EXTRA[i]
        else:
            it = ITEMS[i - 50]
            e, s = 5, (it[0], it[2], 7 if it[2] <= 12 else 8 if it[2] == 16 else 0, 1,
                       FRAME.get(it[2], 14), 1 if it[2] == 16 else 0, 2, 0, it[3], 0, 0)
        rows.append([i, s[0], e] + list(s[1:]))
    return [['id', 'name', 'element', 'effect', 'pattern', 'tier', 'frame', 'aims', 'delay',
             'ap', 'power', 'status', 'chance'], ['#'] * 13] + rows


def monsters():
    rows, order = [], {2: 0, 1: 1, 3: 2, 4: 3}  # group -> map that rolls it (mapId 0 uses group 2)
    for g in range(1, 5):
        b = (g - 1) * 11
        for n in range(10):
            mid, el = (g - 1) * 10 + n + 1, g if n < 9 else 5
            grades = ['B'] * 4
            if el < 5:
                grades[el - 1], grades[WEAK[el] - 1] = 'C', 'A'
            skills = [b + 1 + n % 3, b + 4 + n % 7] + ([b + 11] if n in (0, 5, 9) else [])
            bonus, have = [], set(skills)
            for cand in ([], [b + (5, 8, 9, 10, 4, 6, 7)[n % 7]], 'G', [b + 4 + (n + 3) % 7], [], [b + 11]):
                if cand == 'G':
                    bonus.append('%dB' % WEAK[el] if el < 5 else '')
                elif cand and cand[0] not in have:
                    bonus.append(cand[0]); have.add(cand[0])
                else:
                    bonus.append('')
            spawn = []
            for z in range(4):  # zone z: monsters 2z..2z+3 of the group, 25 % each
                spawn += [1 + 2 * z + order[g], 25] if 2 * z <= n <= 2 * z + 3 else [0, -1]
            rows.append([mid, 'Monster %d' % mid, MONSTER_IMG[mid - 1], el, 'BADS'[n % 4], 'FDBC'[n % 4],
                         (1, 4, 5, 1, 13, 2, 6, 7, 8, 3)[n], 0, 3 + n % 3, 2 + n % 4, 20 + 5 * (n % 5),
                         ] + ([12, 10, 10, 60] if n == 0 else  # starters are a little sturdier
                              [8 + n * 3 % 9, 8 + n * 5 % 7, 6 + n * 2 % 7, 30 + n * 7 % 31]) + grades
                        + (skills + [''])[:3] + bonus + spawn)
    return [['id', 'name', 'image', 'element', 'growth', 'ai', 'drop', 'unused', 'exp', 'gold',
             'dropChance', 'atk', 'agi', 'def', 'hp', 'g1', 'g2', 'g3', 'g4', 's1', 's2', 's3', 'lv3',
             'lv6', 'lv12', 'lv18', 'lv24', 'lv30'] + ['z%d%s' % (z, k) for z in range(4) for k in 'lw'],
            ['#'] * 36] + rows


def loaders():
    """Trainer t: round 1 town r match m = 1+m+4r (hall r=4: 17-20); round 2 = 21+m+4r
    (hall 37-41); 42 = round-2 match 3 when three badges are held."""
    rows = []
    for t in range(1, 43):
        rnd, k = (1, t - 1) if t <= 20 else (2, t - 21)
        r = min(k // 4, 4) if t < 42 else 3
        m = k - 4 * r if t < 42 else 3
        el = r + 1 if r < 4 else m % 4 + 1
        if t == 42:
            el = 5
        lv = 1 + r + m + 6 * (rnd - 1) + (4 if t == 42 else 0)   # the hero gains about a level a match
        sprite = 93 if t == 42 else (85, 87)[m % 2] if r == 4 else (92, 93)[r % 2] if m == 3 else 88 + t % 4
        g = el if el < 5 else 1
        # trainers field the species that learn no magic before level 30 (group members 2, 4 and 7)
        mons = [(g - 1) * 10 + 1 + (1, 3, 6)[(i + m + r) % 3] for i in range(m // 2 + rnd)]
        rows.append([t, 'Trainer %d' % t, sprite, t % 3, el, lv] + (mons + [-1] * 4)[:4] + ['Cry of trainer %d' % t])
    return [['id', 'name', 'sprite', 'palette', 'element', 'level', 'm1', 'm2', 'm3', 'm4', 'cry'], ['#'] * 11] + rows


def places():
    # name, kind (0 dungeon 1 town 2 hall), rank, x, y, mapId, badge, r, g, b. The rank-0 town
    # comes first: BattleMenu.applyItem/isItemApplied take the first place whose rank matches.
    p = [('Town 1', 1, 0, 40, 110, 0, 1, 170, 120, 60), ('Cave 1', 0, 0, 70, 90, 0, 0, 120, 90, 60),
         ('Town 2', 1, 1, 100, 110, 0, 2, 60, 120, 220), ('Cave 2', 0, 0, 130, 90, 1, 0, 60, 90, 140),
         ('Town 3', 1, 2, 130, 50, 0, 3, 220, 60, 40), ('Cave 3', 0, 0, 100, 25, 2, 0, 140, 60, 40),
         ('Town 4', 1, 3, 60, 25, 0, 4, 60, 200, 90), ('Cave 4', 0, 0, 30, 50, 3, 0, 40, 120, 60),
         ('World Hall', 2, 0, 80, 60, 0, 0, 230, 200, 40)]
    return [['id', 'name', 'kind', 'rank', 'x', 'y', 'map', 'badge', 'r', 'g', 'b'], ['#'] * 11] + \
        [[i + 1] + list(v) for i, v in enumerate(p)]


# speech chains: start id -> label; a chain runs to the id before the next start, and ends with -1
STARTS = {1: 'Library', 2: 'Deposit which?', 3: 'Withdraw which?', 4: 'No monster to keep',
          5: 'Party is full', 6: 'Storage is empty', 7: 'Alliance', 8: 'Buy which?', 9: 'Sell which?',
          10: 'Not enough gold', 11: 'You hold 9 already', 12: 'Thank you', 13: 'Tournament desk',
          14: 'Badge already won', 15: 'Match 1', 19: 'Match 2', 22: 'Match 3', 25: 'Match 4',
          30: 'Leader of town 1', 31: 'Leader of town 2', 32: 'Leader of town 3', 33: 'Leader of town 4',
          34: 'Spare', 35: 'Badge ceremony', 40: 'Lost early', 41: 'Lost late', 42: 'Last badge',
          47: 'Hall match 1', 56: 'Hall match 2', 60: 'Hall match 3', 63: 'Hall match 4',
          68: 'Hall lost early', 70: 'Hall lost late', 71: 'Hall champion', 77: 'Round 2 leader',
          80: 'Round 2 lost', 81: 'Round 2 badge', 82: 'Round 2 last leader', 83: 'Round 2 lost',
          84: 'Round 2 last badge', 85: 'Hall 2 match 4', 92: 'Hall 2 lost', 93: 'Hall 2 match 5',
          99: 'Hall 2 lost late', 100: 'Hall 2 champion', 103: ''}


def speeches():
    rows, keys = [], sorted(STARTS)
    for a, b in zip(keys, keys[1:]):
        for s in range(a, b):
            face = 1 if s < 15 else 3 if 47 <= s < 77 or s >= 85 else 2
            rows.append([s, face, s + 1 if s + 1 < b else -1, 'Speech %d' % s, STARTS[a],
                         '(%d/%d)' % (s - a + 1, b - a)])
    return [['id', 'portrait', 'next', 'line1', 'line2', 'line3'], ['#'] * 6] + rows


def messages():
    """Story rows 2-6 (scene 7), chat 15-19 (scene 9): column 1 = -1 ends. Ending rows 31-33
    (scene 10) and 34-42 (second round; portrait from 37): column 1 = next row - 1, -1 ends."""
    rows = [['id', 'flag', 'l1', 'l2', 'l3', 'l4', 'l5'], ['#'] * 7]
    for r in range(2, 43):
        kind, a, b = (('Story', 2, 6) if r < 15 else ('Chat', 15, 19) if r < 31 else
                      ('Ending', 31, 33) if r < 34 else ('Second ending', 34, 42))
        if r > b:
            rows.append([r, -1, '', '', '', '', '']); continue
        flag = -1 if r == b else (r if r >= 31 else 0)
        rows.append([r, flag, '%s page %d/%d' % (kind, r - a + 1, b - a + 1), '',
                     '%r{' + kind + '}', '', 'press fire' if r < b else 'end'])
    return rows


def help_pages():
    pages = [['Help 1/3', 'Keys', 'arrows or 2/4/6/8: move', '5 or fire: confirm', 'left soft: menu',
              'right soft: status', '0: sound on/off', '', 'down: next page'],
             ['Help 2/3', '%r{Battle}', 'Attack Capture Magic Flee', '%g{AP} pays for commands',
              'and for monster skills', 'weak wild monsters', 'can be %y{captured}', '', ''],
             ['Help 3/3', 'Status icon', '', '', '%icon1', '', '', '', 'up: previous page']]
    return [[len(pages) + 1, 'help'] + [''] * 8, ['#'] * 10] + [[p + 1] + l for p, l in enumerate(pages)]


# ---------------------------------------------------------------- music and more-games
def midi(n):
    ev = bytes([0, 0xC0, 8 * n])
    for note in (60 + n, 64 + n, 67 + n, 72 + n):
        ev += bytes([0, 0x90, note, 96, 48, 0x80, note, 0])
    ev += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def make_ns():
    games = ['Monsbattler', 'Game Two', 'Game Three']
    put('ns/info.txt', utf16('<groupid>demo</groupid><gameid>1</gameid><gamenum>%d</gamenum>' % len(games)
                             + ''.join('<game%did>%d</game%did><game%dname>%s</game%dname>' % (i, 100 + i, i, i, g, i)
                                       for i, g in enumerate(games, 1))))
    for i, g in enumerate(games):
        put('ns/%d.png' % i, image(120 + i, 48, 48).png())
        put('ns/%d.txt' % i, utf16('%s<br>placeholder info text for game %d' % (g, i + 1)))
    put('ns/jiantou.png', image(9, 64, 16, 16, 16).png())


def main():
    for name, rows in (('command', commands()), ('monster', monsters()), ('loader', loaders()),
                       ('place', places()), ('speech', speeches()), ('message', messages()),
                       ('exp', help_pages())):
        csv(name, rows)
    csv('item', [['id', 'name', 'price', 'skill', 'sale', 'field', 'battle', 'd1', 'd2'], ['#'] * 9]
        + [[i + 1, it[0], it[1], 50 + i, it[4], it[5], it[6], it[7],
            'field/battle' if it[5] and it[6] else 'battle only' if it[6] else 'field only']
           for i, it in enumerate(ITEMS)])
    for m in range(4):
        put('%d.m' % m, make_map(m))
    for n in range(6):
        put('%d.mid' % n, midi(n))
    make_images()
    make_ns()


if __name__ == '__main__':
    main()
