/*
 * Shared integer constants: language ids, control kinds, key bits, control flag bits, font heights
 * and noun article kinds. The key and flag values are single bits meant to be ORed into masks,
 * while the others are plain ids.
 */
package com.valvirio.android_googleplay.dq2_gp;

public class GameDefine {
	// 言語
	public static final int LANGAUGE_JA					=	0;		// 日本語
	public static final int LANGAUGE_EN					=	1;		// 英語
	public static final int LANGAUGE_KO					=	2;		// 韓国語
	public static final int LANGAUGE_CH_1				=	3;		// 中国語
	public static final int LANGAUGE_CH_2				=	4;		// 中国語

	// 制御データ
	public static final int CONTROL_TEXT				=	1;
	/**
	 * Control kinds are plain ids, not bits, and the value 6 is not assigned.
	 */
	public static final int CONTROL_SELECT				=	2;
	public static final int CONTROL_LINE				=	3;
	public static final int CONTROL_LINE3				=	4;
	public static final int CONTROL_BUTTON				=	5;
	public static final int CONTROL_SELECT1				=	7;
	public static final int CONTROL_SELECT2				=	8;
	public static final int CONTROL_SELECT3				=	9;
	public static final int CONTROL_SELECT4				=	10;
	public static final int CONTROL_TEXT2				=	11;
	public static final int CONTROL_SELECT5				=	12;
	public static final int CONTROL_SELECT6				=	13;
	public static final int CONTROL_FRAME				=	14;
	public static final int CONTROL_LINE2				=	15;

	/**
	 * KEY_LEFT is 1 << 0, so the five keys take bits 0 to 4 and can be combined.
	 */
	public static final int KEY_LEFT					=	1;	// 左
	public static final int KEY_UP						=	1 << 0x01;
	public static final int KEY_RIGHT					=	1 << 0x02;
	public static final int KEY_DOWN					=	1 << 0x03;
	public static final int KEY_SELECT					=	1 << 0x04;

	/**
	 * Each flag is a separate bit: for example CENTER is bit 0, SETTING bit 12, SCROLL (0x1a) bit
	 * 26 and FONT_SIZE_M bit 29.
	 */
	public static final int CONTROLFLAG_CENTER			=	1;
	public static final int CONTROLFLAG_RIGHT			=	1 << 0x1;
	public static final int CONTROLFLAG_LEFT			=	1 << 0x2;
	public static final int CONTROLFLAG_CENTER_UD		=	1 << 0x3;
	public static final int CONTROLFLAG_CENTER_ALL		=	CONTROLFLAG_CENTER | CONTROLFLAG_CENTER_UD;
	public static final int CONTROLFLAG_ARROW			=	1 << 0x5;
	public static final int CONTROLFLAG_EQUIP			=	1 << 0x4;
	public static final int CONTROLFLAG_DEAD			=	1 << 0x9;
	public static final int CONTROLFLAG_NEAR_DEATH		=	1 << 0x8;
	public static final int CONTROLFLAG_SCROLL			=	1 << 0x1a;

	public static final int CONTROLFLAG_CURSOR_POS		=	1 << 0x6;
	public static final int CONTROLFLAG_CURSOR_OFS		=	1 << 0x7;
	public static final int CONTROLFLAG_PAGE_ARROW_DOWN	=	1 << 0xd;

	public static final int CONTROLFLAG_FONT_SIZE_S		=	1 << 28;
	public static final int CONTROLFLAG_FONT_SIZE_M		=	1 << 29;

	public static final int CONTROLFLAG_TEXT_INTER		=	1 << 24;
	public static final int CONTROLFLAG_SUBTEXT_NO_OFS	=	1 << 25;
	public static final int CONTROLFLAG_SETTING			=	1 << 0xc;

	public static final int CONTROLFLAG_ICON_DEAD		=	1 << 16;										// 死亡
	public static final int CONTROLFLAG_ICON_POISON		=	1 << 17;										// 毒
	public static final int CONTROLFLAG_ICON_PARALYZE	=	1 << 18;										// 麻痺
	public static final int CONTROLFLAG_ICON_CURSE		=	1 << 19;										// 呪い
	public static final int CONTROLFLAG_ICON_CENTER		=	1 << 20;										// センター表示
	/**
	 * Bits 16 to 19 (0xF0000). ICON_CENTER is not included.
	 */
	public static final int CONTROLFLAG_ICON_ALL		=	CONTROLFLAG_ICON_DEAD		|
															CONTROLFLAG_ICON_POISON		|
															CONTROLFLAG_ICON_PARALYZE	|
															CONTROLFLAG_ICON_CURSE;

	// フォントサイズ
	public static final int FONT_H				=		11;
	/**
	 * 10 and 9, derived from FONT_H so all three change together.
	 */
	public static final int FONT_H2				=		FONT_H - 1;
	public static final int FONT_H3				=		FONT_H - 2;

	// 文章に用いる単語が普通名詞かどうか
	public static final int NOUN_NONE			=		0x0;
	public static final int NOUN_SGL_DEF		=		0x1;// 普通名詞(単数, 確定)'the'
	public static final int NOUN_SGL_INDEF		=		0x2;// 普通名詞(単数, 不確定)'a(n)
	public static final int NOUN_SGL			=		0x3;// 普通名詞(単数)
	public static final int NOUN_PLR_DEF		=		0x4;// 普通名詞(複数, 確定)'the'
	public static final int NOUN_PLR_INDEF		=		0x5;// 普通名詞(複数, 不確定)' '
	public static final int NOUN_PLR			=		0x6;// 普通名詞(複数)

	/**
	 * ANDing with 0x7 keeps the low three bits, enough for every kind from 0 to 6.
	 */
	public static final int NOUN_TYPE			=		0x7;
}
