#!/usr/bin/env python3
# Builds src/main/res/raw/retro2_res.dat, the resource archive read by lib/SLResData (key 358840390).
# Stand-in content: placeholder PNGs (one solid shape a cell, a word on each button that shows by its image alone,
# the digits in font_k00.png), the name-input tables and the volume table.
# Format (big-endian): u16 N; N x {u16 len, name}; u16 M; M x u32 size; data. Every byte at file offset o
# is XORed with KEY[o & 3]. Needs Pillow and DejaVu Sans (Debian: python3-pil, fonts-dejavu-core).
# Run from anywhere: /usr/bin/python3 tools/mkres.py
import colorsys, io, os, struct
from PIL import Image, ImageDraw, ImageFont

KEY = struct.pack('<I', 358840390)  # 46 78 63 15
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw', 'retro2_res.dat')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
# row colours of the CCtrlView icons, as its text colours: normal, grey, gold, red (CCtrlView.setParam)
STATE = [(240, 240, 232), (152, 152, 144), (255, 215, 0), (255, 121, 134)]

def hsv(h, s, v):
	return tuple(int(c * 255) for c in colorsys.hsv_to_rgb(h % 1, s, v))

def shape(d, kind, box, col):
	x0, y0, x1, y1 = box
	if kind == 'rect':
		d.rectangle((x0, y0, x1 - 1, y1 - 1), fill=col)
	elif kind == 'round':
		d.rounded_rectangle((x0, y0, x1 - 1, y1 - 1), radius=min(x1 - x0, y1 - y0) // 5, fill=col)
	elif kind == 'oval':
		d.ellipse((x0, y0, x1 - 1, y1 - 1), fill=col)
	elif kind == 'right':	# triangle pointing right (the code turns and mirrors it)
		d.polygon([(x0, y0), (x1 - 1, (y0 + y1 - 1) / 2), (x0, y1 - 1)], fill=col)
	elif kind == 'up':
		d.polygon([((x0 + x1 - 1) / 2, y0), (x1 - 1, y1 - 1), (x0, y1 - 1)], fill=col)
	elif kind == 'down':
		d.polygon([(x0, y0), (x1 - 1, y0), ((x0 + x1 - 1) / 2, y1 - 1)], fill=col)
	elif kind == 'diamond':
		cx, cy = (x0 + x1 - 1) / 2, (y0 + y1 - 1) / 2
		d.polygon([(cx, y0), (x1 - 1, cy), (cx, y1 - 1), (x0, cy)], fill=col)

def word(d, text, box, col):
	# the largest size whose text fits the box, centred
	x0, y0, x1, y1 = box
	for size in range(y1 - y0, 5, -1):
		f = ImageFont.truetype(FONT, size)
		l, t, r, b = d.textbbox((0, 0), text, font=f)
		if r - l <= x1 - x0 and b - t <= y1 - y0:
			d.text(((x0 + x1 - r - l) / 2, (y0 + y1 - b - t) / 2), text, font=f, fill=col)
			return

def png(im):
	buf = io.BytesIO()
	im.save(buf, 'PNG', optimize=True)
	return buf.getvalue()

def sheet(w, h, cols, rows, kind, colour, pad=0, text=None, ink=None):
	# one shape a cell (kind: a name, or a list of names by cell); colour(i, col, row) gives its colour (None leaves
	# the cell clear), text(i) the word on it
	im = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d = ImageDraw.Draw(im)
	cw, ch = w // cols, h // rows
	for r in range(rows):
		for c in range(cols):
			i = r * cols + c
			col = colour(i, c, r)
			if col is None:
				continue
			box = (c * cw + pad, r * ch + pad, (c + 1) * cw - pad, (r + 1) * ch - pad)
			shape(d, kind if isinstance(kind, str) else kind[i], box, col)
			if text:
				word(d, text(i), (box[0] + 3, box[1] + 3, box[2] - 3, box[3] - 3), ink(i))
	return png(im)

def hanabi():
	# Event.hanabiDemo draws a cell and its mirror image to its right: half a disc that grows frame by frame
	im = Image.new('RGBA', (320, 128), (0, 0, 0, 0))
	for t in range(5):
		cell = Image.new('RGBA', (64, 128), (0, 0, 0, 0))
		r = 16 + 11 * t
		ImageDraw.Draw(cell).ellipse((64 - r, 64 - r, 64 + r, 64 + r), fill=hsv(0.12 - t * 0.03, 0.8, 1))
		im.paste(cell, (t * 64, 0))
	return png(im)

def solid(col):
	return lambda i, c, r: col

# name -> PNG; each image one solid shape a cell, in colours that tell things apart
IMAGES = []
PARTY = {0: (40, 100, 230), 1: (235, 150, 20), 2: (200, 50, 200), 3: (110, 80, 60), 4: (150, 90, 40), 22: (215, 190, 140)}
for i in range(34):  # GameData.charaTex_Name: 0-2 party, 3 coffin, 4 ship, 22 dog, others NPCs (20x30 cells)
	w, h = {0: (160, 60), 1: (160, 60), 2: (160, 60), 3: (60, 43), 4: (120, 30), 22: (120, 30)}.get(i, (200, 60))
	IMAGES.append(('chara_%02d.png' % i, sheet(w, h, 1, 1, 'rect', solid(PARTY.get(i, hsv(i * 0.618, 0.4, 0.95))))))
IMAGES += [('monster_%02d.png' % i, sheet(64, 64, 1, 1, 'oval', solid(hsv(i / 8 + 0.05, 0.75, 0.9)), 2)) for i in range(8)]
IMAGES += [
	('ui_frame.png', sheet(120, 24, 1, 1, 'rect', solid((236, 236, 236)))),           # CFrameView TYPE_FRAME: 5 cells of height x height
	('ui_page.png', sheet(80, 40, 2, 1, 'right', lambda i, c, r: STATE[c], 8)),         # CUIView page arrows: 2 x 1 (normal, grey), button width = width / 2
	('ui_button.png', sheet(64, 32, 2, 1, 'right', lambda i, c, r: STATE[c], 6)),       # CUIView arrows: 2 x 1 (normal, grey)
	('ui_frame2.png', sheet(120, 48, 1, 2, 'rect', lambda i, c, r: [(40, 70, 140), (150, 95, 20)][r])),  # CFrameView buttons: 5 cells of (height/2)^2, 2 rows (normal, pushed)
	('ui_equip.png', sheet(32, 128, 1, 4, 'round', lambda i, c, r: STATE[r], 6)),      # CCtrlView: 1 x 4
	('ui_arrow.png', sheet(32, 64, 2, 4, 'right', lambda i, c, r: STATE[r], 3)),       # 2 x 4
	('ui_status.png', sheet(128, 64, 4, 4, ['oval', 'rect', 'diamond', 'up'] * 4, lambda i, c, r: STATE[r], 2)),  # 4 icons x 4
	('ui_cursor.png', sheet(32, 16, 2, 1, 'right', lambda i, c, r: STATE[c], 2)),      # 2 x 1 (normal, grey)
	('map_tile.png', sheet(320, 320, 1, 1, 'rect', solid((60, 110, 60)))),            # 16 px tiles
	('map_roof.png', sheet(320, 320, 1, 1, 'rect', lambda i, c, r: None)),           # nothing loads it
	('map_world.png', sheet(160, 160, 1, 1, 'rect', solid((40, 90, 170)))),           # drawn at 2x, the width of the screen
	('map_wing.png', sheet(32, 32, 1, 1, 'down', solid((230, 40, 40)), 4)),
	('battle_bg.png', sheet(320, 240, 1, 1, 'rect', solid((70, 40, 50)))),
	('door&box.png', sheet(200, 20, 10, 1, 'rect', lambda i, c, r: [(210, 150, 40), (110, 75, 30), (200, 200, 210), (240, 200, 40),
		(150, 70, 170), (150, 90, 50), None, None, (255, 255, 200), (255, 230, 90)][i], 2)),  # 20x20 cells
	('excla_01.png', sheet(64, 18, 4, 1, 'oval', lambda i, c, r: hsv(0.14, 0.8, 1 - i * 0.05), 1)),  # 16x18 frames
	('hanabi.png', hanabi()),                                                         # 5 x 64x128
	('mark.png', sheet(120, 24, 5, 1, ['oval', 'rect', 'up', 'diamond', 'down'],
		lambda i, c, r: hsv(i / 5, 0.7, 1), 3)),                                     # 5 x 1: the lottery's reels, marks in messages
	('font_k00.png', sheet(125, 81, 5, 3, 'rect', lambda i, c, r: None if i > 10 else (0, 0, 0, 0),
		text=lambda i: '0123456789G'[i], ink=lambda i: (255, 255, 255))),           # 5 x 3: digits 0-9, then G at (0, 54); glyphs on clear
	('icon_arrow.png', sheet(32, 64, 2, 4, 'down', solid(STATE[0]), 3)),            # 2 x 4
	('cancel_icon.png', sheet(168, 24, 2, 1, 'round', lambda i, c, r: [(190, 50, 50), (100, 100, 100)][c], 1,
		lambda i: 'Back', lambda i: [(255, 255, 255), (180, 180, 180)][i])),         # 2 x 1: normal, grey; in a 100x30 button
	('padArrow.png', sheet(48, 96, 1, 2, 'up', lambda i, c, r: [(225, 225, 235), (255, 200, 40)][r], 6)),  # CKeyView: 1 x 2
	('pad_base_center.png', sheet(48, 96, 1, 2, 'oval', lambda i, c, r: [(170, 170, 200), (255, 230, 120)][r], 4)),
	('pad_bass.png', sheet(160, 160, 1, 1, 'oval', solid((60, 60, 90)))),
	('arrow_icon.png', sheet(36, 22, 1, 1, 'round', solid((90, 160, 90)), 0, lambda i: 'Pad', lambda i: (255, 255, 255))),
	('command_icon.png', sheet(64, 64, 1, 1, 'round', solid((60, 140, 210)), 2, lambda i: 'Menu', lambda i: (255, 255, 255))),
	('DQ2_mapicon.png', sheet(120, 120, 1, 1, 'round', solid((60, 160, 90)), 4, lambda i: 'Map', lambda i: (255, 255, 255))),
	('copyright.png', sheet(400, 40, 1, 1, 'rect', solid((90, 90, 110)))),
	('the_end.png', sheet(200, 60, 1, 1, 'round', solid((200, 160, 60)))),
]
# Title and Ending draw these at 0.55 scale; the title's parts meet at (17, 80), (120, 80) and (45, 158), above the menu
IMAGES += [(n, sheet(w, h, 1, 1, 'round', solid(col))) for n, w, h, col in (('squeni_logo.png', 400, 200, (200, 40, 50)),
	('title_1.png', 180, 110, (50, 80, 150)), ('title_tate2.png', 330, 110, (150, 120, 40)), ('subtitle1.png', 420, 36, (90, 90, 110)),
	('CREDIT_A.png', 400, 200, (80, 150, 200)), ('CREDIT_B.png', 400, 200, (90, 170, 110)), ('CREDIT_C.png', 400, 200, (170, 110, 190)))]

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

ENTRIES = list(IMAGES)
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
