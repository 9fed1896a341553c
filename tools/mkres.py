#!/usr/bin/env python3
# Builds src/main/res/raw/retro2_res.dat, the resource archive read by lib/SLResData (key 358840390).
# Stand-in content: blank placeholder PNGs, the name-input tables and the volume table.
# Format (big-endian): u16 N; N x {u16 len, name}; u16 M; M x u32 size; data. Every byte at file offset o
# is XORed with KEY[o & 3]. Run from anywhere: python3 tools/mkres.py
import os, struct, zlib

KEY = struct.pack('<I', 358840390)  # 46 78 63 15
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw', 'retro2_res.dat')
GREY, CLEAR = (128, 128, 128, 255), (0, 0, 0, 0)

def png(w, h, rgba):
	def chunk(t, d):
		return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
	raw = (b'\0' + bytes(rgba) * w) * h
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
		+ chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

# (name, width, height, colour)
IMAGES = []
for i in range(34):  # GameData.charaTex_Name: 0-2 party, 3 coffin, 4 ship, 22 dog, others NPCs (20x30 cells)
	w, h = {0: (160, 60), 1: (160, 60), 2: (160, 60), 3: (60, 43), 4: (120, 30), 22: (120, 30)}.get(i, (200, 60))
	IMAGES.append(('chara_%02d.png' % i, w, h, GREY))
IMAGES += [('monster_%02d.png' % i, 64, 64, GREY) for i in range(8)]
IMAGES += [
	('ui_frame.png', 120, 24, GREY),       # CFrameView TYPE_FRAME: 5 cells of height x height
	('ui_page.png', 80, 40, GREY),         # CUIView page arrows: 2 x 1, button width = width / 2
	('ui_button.png', 64, 32, GREY),       # CUIView arrows: 2 x 1
	('ui_frame2.png', 120, 48, GREY),      # CFrameView buttons: 5 cells of (height/2)^2, 2 rows (normal, pushed)
	('ui_equip.png', 32, 128, GREY),       # CCtrlView: 1 x 4
	('ui_arrow.png', 32, 64, GREY),        # 2 x 4
	('ui_status.png', 128, 64, GREY),      # 4 x 4
	('ui_cursor.png', 32, 16, GREY),       # 2 x 1
	('map_tile.png', 320, 320, GREY),      # 16 px tiles
	('map_roof.png', 320, 320, CLEAR),
	('map_world.png', 256, 256, GREY),
	('map_wing.png', 32, 32, GREY),
	('battle_bg.png', 320, 240, GREY),
	('door&box.png', 200, 20, CLEAR),      # 20x20 cells
	('excla_01.png', 64, 18, CLEAR),       # 16x18 frames
	('hanabi.png', 320, 128, CLEAR),       # 5 x 64x128
	('mark.png', 120, 24, CLEAR),          # 5 x 1
	('font_k00.png', 80, 48, CLEAR),       # 5 x 3 digits
	('icon_arrow.png', 32, 64, CLEAR),     # 2 x 4
	('cancel_icon.png', 96, 48, CLEAR),    # 2 x 1
	('padArrow.png', 48, 96, CLEAR),       # CKeyView: 1 x 2
	('pad_base_center.png', 48, 96, CLEAR),
	('pad_bass.png', 160, 160, CLEAR),
	('arrow_icon.png', 32, 32, CLEAR),
	('command_icon.png', 64, 64, CLEAR),
	('DQ2_mapicon.png', 64, 64, CLEAR),
	('copyright.png', 400, 40, CLEAR),
	('the_end.png', 200, 60, CLEAR),
]
IMAGES += [(n, 400, 200, CLEAR) for n in ('squeni_logo.png', 'title_tate2.png', 'title_1.png', 'subtitle1.png',
	'CREDIT_A.png', 'CREDIT_B.png', 'CREDIT_C.png')]

def names(titles, pages):
	# Message/Open/CNameInput: u16 page count, titles (NUL-terminated UTF-8), then per page u16 count + strings.
	# A page's strings are joined and split on '|'; an empty cell is a hidden button.
	d = struct.pack('>H', len(titles)) + b''.join(t.encode() + b'\0' for t in titles)
	for cells in pages:
		d += struct.pack('>H', 1) + '|'.join(cells).encode() + b'\0'
	return d

# English: cell = upper + lower ('#' = same); 3 pages so CNameInput leaves Japanese mode
EN = names(['ABC', '123', '!?'], [
	[chr(c) + chr(c + 32) for c in range(65, 91)],
	[str(i) + '#' for i in range(10)],
	[s + '#' for s in "-.!?'&"]])
# Japanese: cell = base, small, voiced, semi-voiced ('#' = none); 2 pages keep Japanese mode
KANA = 'あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもや ゆ よらりるれろわ を ん'
def kana(k, ofs):
	if k == ' ':
		return ''
	sm = chr(ord(k) - 1 + ofs) if k in 'あいうえおつやゆよわ' else '#'
	vo = chr(ord(k) + 1 + ofs) if k in 'かきくけこさしすせそたちつてとはひふへほ' else '#'
	se = chr(ord(k) + 2 + ofs) if k in 'はひふへほ' else '#'
	return chr(ord(k) + ofs) + sm + vo + se
JA = names(['ひらがな', 'カタカナ'], [[kana(k, 0) for k in KANA], [kana(k, 0x60) for k in KANA]])
# Debug.loadVolume: Sound.trackVolume.length (2) bytes then Sound.soundVolume.length (78) bytes, 0..100
VOLUME = bytes([100] * (2 + 78))

ENTRIES = [(n, png(w, h, c)) for n, w, h, c in IMAGES]
ENTRIES += [('nameEn.bin', EN), ('nameJa.bin', JA), ('retro1_volume.bin', VOLUME)]

head = struct.pack('>H', len(ENTRIES))
for n, _ in ENTRIES:
	head += struct.pack('>H', len(n)) + n.encode('ascii')
head += struct.pack('>H', len(ENTRIES)) + b''.join(struct.pack('>I', len(d)) for _, d in ENTRIES)
plain = head + b''.join(d for _, d in ENTRIES)
os.makedirs(os.path.dirname(OUT), exist_ok=True)
with open(OUT, 'wb') as f:
	f.write(bytes(b ^ KEY[i & 3] for i, b in enumerate(plain)))
print('%s: %d entries, %d bytes' % (os.path.normpath(OUT), len(ENTRIES), len(plain)))
