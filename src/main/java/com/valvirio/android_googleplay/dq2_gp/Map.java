/*
 * Builds the current field map from the string tables into row-major cell, attribute and link
 * arrays. Each frame it animates the tiles, steps the player and recomputes the scroll origin that
 * draw3D uses to emit one scaled tile quad per visible cell. Movement takes two calls: MapHit
 * decides whether a step is allowed, and CheckMove starts it; Control then spreads the step over
 * MOVE_FRAMES frames. Map changes go through CheckMapLink2, which fills the miNext* fields and
 * raises mbChanging; Control then arms changedemoflg, and changeDemo, called repeatedly, fades
 * out, swaps the data with ChangeMap, places the player and fades back in. SetGame, SetChara and
 * SetMask must run before Control or any of these, since those methods dereference app, mpChara
 * and mpMask.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLStackData;

// フィールドマップ: タイル、スクロール、移動と当たり判定、マップ切り替え
// 1 タイル = マップ座標 16px = 画面 20px。プレイヤーは常に画面中央、マップがスクロールする。
public class Map extends SLObject
{
	public Dq2 app;
	public Player mpChara;
	public Mask mpMask;

	// タイル記号: 各マップは 1 文字 1 セルの行で書く
	// , 草原  ~ 海  ^ 山  f 森  h 丘  s 毒沼  . 床  # 壁  = 通路  c カウンター  : 洞窟の床  r 岩  x バリア
	// 数字 0..9 はリンクセル (GameData.map[m].link[数字])
	private static final int WALL = 0x10;
	/**
	 * set looks up a symbol's position here and uses the same index in TILE_CELL and TILE_ATTR, so
	 * the three tables must keep the same order and length. For example, ',' is index 0 (cell 0,
	 * attribute 1) and '~' is index 1 (cell 1, attribute WALL). A symbol that is neither listed
	 * here nor a digit gives indexOf -1, and set then throws ArrayIndexOutOfBoundsException.
	 */
	private static final String TILE_CHR	= ",~^fhs.#=c:rx";
	/**
	 * These are atlas cell numbers; draw3D reads cell c from column c % 20 and row c / 20 of 16px
	 * tiles, so 21 is column 1, row 1 and 344 is column 4, row 17.
	 */
	private static final int[] TILE_CELL	= { 0, 1, 2, 3, 4, 5, 20, 21, 22, 23, 24, 25, 344 };
	private static final int[] TILE_ATTR	= { 1, WALL, WALL, 2, 3, 5, 0, WALL, 0, WALL, 0, WALL, 0 };	// 下位 4bit = エンカウント種別, 5 = 毒沼

	// 先頭は "幅 高さ 埋め文字 x y": 埋め文字で満たしたマップの (x,y) に行を貼る
	private static final String[] WORLD = {
		"128 128 ~ 80 100",
		"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~",
		"~~~,,,,,,,,,,,,,,,,,~~~,,,,,hhhhhhhhh~~~",
		"~~,,,,,,,,,,,,,,,,,,,,,,,,,,hhhhhhhhh,~~",
		"~,,,,,,,,,,,,,,,,,,,,,,,,,,,hhhhhhhhh,,~",
		"~,,,,,,,,,,,,,^^^^,,,,,,,,,,hhhhhhhhh,,~",
		"~,,,,,,,,,,,,,^^^^,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,^^^^,,,,,,,,,,,,,,3,,,,,,~",
		"~,,,,,,,,,,,,,^^^^,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,^^^^,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,^^^^,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,2,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,sssss,,,,,,,,,,~",
		"~,,,,,,,,,,,,,,,,,,,,,,,sssss,,,,,,,,,,~",
		"~,fffffffff,,,,,,,,,,,,,sssss,,,,,,,,,,~",
		"~,fffffffff,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,fffffffff,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,fffffffff,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,fffffffff,,,,,,,,,,,,,,,,,,,,,,,,,,,,~",
		"~,fffffffff,,,,,,,,,1,,,,,,,,,,,,,,,,,,~",
		"~~fffffffff,,,,,,,,,,,,,,,,,,,,,,,,,,,~~",
		"~~~,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,~~~",
		"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~",
	};
	/**
	 * decode reads the header fields by position and pastes row k at map row y + k - 1. Nothing
	 * checks the row length, so every row must fit inside the width and height given in the
	 * header. For example, WORLD's 27 rows of 40 symbols land at columns 80..119 and rows 100..126
	 * of its 128x128 grid.
	 */
	private static final String[] CASTLE = {
		"20 22 # 0 0",
		"####################",
		"#......=......#....#",
		"#......=......#....#",
		"#......=......#....#",
		"#......=......#....#",
		"#......=......#....#",
		"#######=#######.####",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"###############...##",
		"###############...##",
		"###############000##",
	};
	private static final String[] TOWN = {
		"20 20 # 0 0",
		"####################",
		"#...#..............#",
		"#...#..............#",
		"#ccc#..............#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"#..................#",
		"########000#########",
	};
	private static final String[] CAVE = {
		"20 20 r 0 0",
		"rrrrrrrrrrrrrrrrrrrr",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"rrrrrrrrr::rrrrrrrrr",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::xxxx::::::::::::r",
		"r::xxxx::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"r::::::::::::::::::r",
		"rrrrrrrrr00rrrrrrrrr",
	};
	// 他のマップ番号はすべてこの小部屋
	private static final String[] ROOM = {
		"10 10 # 1 1",
		"........", "........", "........", "........", "........", "........", "........", "........",
	};
	// 船の置き場所 {マップ, x, y} (マップ座標), return_point[][4] の番号
	private static final int[][] SHIP_POS = { { 0, 1600, 2016 } };

	/**
	 * Indexed by dir & 3, so every direction value is folded into 0..3 before use.
	 */
	private static final int[] DX = { 0, 1, -1, 0 };	// 向き 0 下, 1 右, 2 左, 3 上
	private static final int[] DY = { 1, 0, 0, -1 };
	private static final int MOVE_FRAMES = 8;			// 1 歩のフレーム数
	/**
	 * 0.125 tile per frame, so eight calls of moveChara add up to exactly one tile; this is 2 map
	 * pixels or 2.5 screen pixels per frame.
	 */
	private static final float STEP = 1.0f / MOVE_FRAMES;
	private static final int ROOF_FRAMES = 8;
	private static final int TOBIRA_FRAMES = 10;
	private static final int FADE_TIME = 300;

	// 現在のマップ
	private int mW, mH;
	/**
	 * Parallel arrays indexed y * mW + x, rebuilt by decode on every map change; a mLink value of
	 * -1 means the cell is not a link.
	 */
	private int[] mCell, mAttr;
	private byte[] mLink;
	/**
	 * Returned by getCellNo for coordinates off the grid, so the filler terrain appears to
	 * continue past the map's edges when drawn.
	 */
	private int mFillCell;
	private SLImage mpImage;		// map_tile.png (20x20 セル)

	private int miAnimCnt;
	private int miMoveCnt, miMoveDir;
	private int miRoofCnt;
	private int miTobiraCnt;

	public int no;
	public int miCurrentMap, miOldMap, miNextMap, miNextIndex, miNextDir;
	public float miNextPosX, miNextPosY;		// 次の位置 (タイル)
	public int miNextPosX2, miNextPosY2;		// 次の位置 (マップ座標)
	public int miOldPosX, miOldPosY;			// マップ原点の画面座標
	public float mMoveSpeed;
	public boolean mbMove, mbHitPuppet, mbSetPos, mbMapBuf;
	public boolean mbChange, mbChanging, changedemoflg, tobirademoflg;
	public int changedemo, changetype;
	public int miAnimNum, miAnimNum2;
	public int yurecntx, yurecnty, yurecntx2, yurecnty2;
	public boolean mbRoof, mbRoofAnim, mbEndRoofAnim, yanedemoflg;
	public int miRoofNum, miRoofOld, miSkipNum;
	public int roofCount, shareCount;
	public boolean[][] mask = new boolean[256][256];	// 屋根などで隠すタイル (このマップ群では常に false)
	public SLImage mpRoof, mpShareImage;
	public SLBitmap mpBuf;
	/**
	 * draw3D writes one entry per visible tile into mStack and stops at its length, so a display
	 * taller than 1024 / 17 rows would lose its bottom tiles.
	 */
	public SLStackData[] mStack = new SLStackData[1024];
	public SLStackData[] mShareStack = new SLStackData[1024];
	public SLStackData[] mRoofStack = new SLStackData[1024];
	public SLStackData[] mSnowStack = new SLStackData[1024];
	public SLStackData[] mSnowAnimStack = new SLStackData[1024];
	public SLStackData[] mSubStack = new SLStackData[1024];
	public SLStackData[] mSubShareStack = new SLStackData[1024];
	public SLStackData[] mSubRoofStack = new SLStackData[1024];

	public Map()
	{
		// decode(0) runs here, so the arrays exist before the first draw or hit test.
		mpImage = SLImage.CreateImage( APP.mpRes().getData( "map_tile.png" ), 4 );
		mpImage.setNearest( true );
		decode( 0 );
		initRoofData();
	}

	@Override
	public void release()
	{
		if( mpImage != null ){
			SLFunc.ObjRelease( mpImage );
			mpImage = null;
		}
	}

	public void SetGame( Dq2 app ){ this.app = app; }
	public void SetChara( Player chara, int no ){ mpChara = chara; }
	public void SetMask( Mask mask ){ mpMask = mask; }

	// ---------------------------------------------------------------
	// タイル
	// ---------------------------------------------------------------
	private void decode( int map )
	{
		// Only map numbers 0, 1, 13 and 88 have their own tables; any other value, negative ones
		// included, gets ROOM.
		String[] g = map == 0 ? WORLD : map == 1 ? CASTLE : map == 13 ? TOWN : map == 88 ? CAVE : ROOM;
		String[] h = g[0].split( " " );
		mW = Integer.parseInt( h[0] );
		mH = Integer.parseInt( h[1] );
		mCell = new int[mW * mH];
		mAttr = new int[mW * mH];
		mLink = new byte[mW * mH];
		// Every cell is first filled with the filler symbol, so cells not covered by a row keep
		// filler terrain and no link.
		for( int i = 0; i < mW * mH; i++ ) set( i, h[2].charAt( 0 ), map );
		// Read after the fill and before the rows are pasted, so it is the filler's cell even when
		// a row overwrites index 0.
		mFillCell = mCell[0];
		int ox = Integer.parseInt( h[3] );
		int oy = Integer.parseInt( h[4] );
		for( int y = 1; y < g.length; y++ ){
			// The rows start at g[1] because g[0] is the header. For WORLD, g[1][0] goes to index
			// (100 + 0) * 128 + 80 = 12880. A row longer than mW - ox would spill into the next
			// map row.
			for( int x = 0; x < g[y].length(); x++ ) set( ( oy + y - 1 ) * mW + ox + x, g[y].charAt( x ), map );
		}
	}

	private void set( int i, char c, int map )
	{
		// Cleared on every call, so a cell rewritten by a later row loses any link it had before.
		mLink[i] = -1;
		if( c >= '0' && c <= '9' ){
			// Link cells are drawn as cell 6 on map 0 and as cell 26 elsewhere. They are always
			// passable, and their low bits give no encounter type.
			mCell[i] = map == 0 ? 6 : 26;
			mAttr[i] = 0;
			mLink[i] = (byte)( c - '0' );
		}
		else{
			int k = TILE_CHR.indexOf( c );
			mCell[i] = TILE_CELL[k];
			mAttr[i] = TILE_ATTR[k];
		}
	}

	private boolean inside( int x, int y ){ return x >= 0 && y >= 0 && x < mW && y < mH; }

	public int getCellNo( int x, int y ){ return inside( x, y ) ? mCell[y * mW + x] : mFillCell; }

	public int getAttribute( int x, int y ){ return inside( x, y ) ? mAttr[y * mW + x] : WALL; }

	// セル書き換え (属性はセルに従う)
	public void writeData( int x, int y, int cell )
	{
		if( !inside( x, y ) ) return;
		// The attribute is taken from the first TILE_CELL entry equal to cell; a cell not in the
		// table (such as the link cells 6 and 26) leaves attribute 0, which is passable. mLink is
		// not touched.
		mCell[y * mW + x] = cell;
		mAttr[y * mW + x] = 0;
		for( int k = 0; k < TILE_CELL.length; k++ ){
			if( TILE_CELL[k] == cell ) mAttr[y * mW + x] = TILE_ATTR[k];
		}
	}

	// 属性だけ書き換え
	public void writeData2( int x, int y, int attr )
	{
		if( inside( x, y ) ) mAttr[y * mW + x] = attr;
	}

	// リンク番号 (-1 なし)
	public int checkChange( int x, int y ){ return inside( x, y ) ? mLink[y * mW + x] : -1; }

	public void draw3D()
	{
		int n = 0;
		// floorDiv rounds toward negative infinity, so an origin to the right of the screen edge
		// starts one column off the map. For example, miOldPosX = 15 gives tx0 = -1, drawn with
		// filler, while miOldPosX = -1610 gives tx0 = 80.
		int tx0 = Math.floorDiv( -miOldPosX, 20 );
		int ty0 = Math.floorDiv( -miOldPosY, 20 );
		int rows = (int)( APP.v().DISP_HEIGHT / 20 ) + 2;
		for( int ty = ty0; ty < ty0 + rows; ty++ ){
			// 17 columns of 20px cover the 320px width plus a partly visible column; the two extra
			// rows cover the partial rows at the top and bottom.
			for( int tx = tx0; tx < tx0 + 17 && n < mStack.length; tx++ ){
				int c = getCellNo( tx, ty );
				// miAnimNum & 2 is 0 or 2, so the offset is 0 or 10: cell 1 shows as cell 11 for
				// 16 frames, then as cell 1 again.
				if( c == 1 || c == 5 || c == 344 ) c += ( miAnimNum & 2 ) * 5;	// 水・沼・バリアは 2 コマ (右隣 10 セル)
				SLStackData s = mStack[n++];
				s.x = miOldPosX + tx * 20;
				s.y = miOldPosY + ty * 20;
				s.w = s.h = 16;
				s.dw = s.dh = 20;
				s.cx = ( c % 20 ) * 16;
				s.cy = ( c / 20 ) * 16;
			}
		}
		SLRender3D.SetScale( 1.0f, 1.0f );
		SLRender3D.DrawImage( mpImage, 0, 0, 0, 0, mStack, n );
	}

	// ---------------------------------------------------------------
	// 毎フレーム: アニメ、揺れ、屋根、移動、スクロール
	// ---------------------------------------------------------------
	public void Control()
	{
		// The mask keeps the counter within 0..65535. miAnimNum then changes every 8 frames and
		// miAnimNum2 every 4, each cycling through 0..3.
		miAnimCnt = ( miAnimCnt + 1 ) & 0xffff;
		miAnimNum = ( miAnimCnt >> 3 ) & 3;
		miAnimNum2 = ( miAnimCnt >> 2 ) & 3;
		if( yurecntx > 0 ) yurecntx--;
		if( yurecnty > 0 ) yurecnty--;
		if( yurecntx2 > 0 ) yurecntx2--;
		if( yurecnty2 > 0 ) yurecnty2--;

		// リンクでもデバッグワープでも mbChanging で切り替えデモ開始
		if( mbChanging && !changedemoflg ){
			changedemoflg = true;
			changedemo = 0;
			changetype = 0;
		}

		if( tobirademoflg && ++miTobiraCnt >= TOBIRA_FRAMES ){
			miTobiraCnt = 0;
			tobirademoflg = false;
		}

		// The roof fade ends after ROOF_FRAMES frames, and only then does miRoofOld take the new
		// number and mbRoof follow it.
		if( mbRoofAnim && ++miRoofCnt >= ROOF_FRAMES ){
			mbRoofAnim = false;
			yanedemoflg = false;
			mbEndRoofAnim = true;
			miRoofOld = miRoofNum;
			mbRoof = miRoofNum != 0;
		}

		if( mbMove ){
			moveChara( DX[miMoveDir] * STEP, DY[miMoveDir] * STEP, miMoveDir );
			// On the eighth frame the step is committed: hosuu counts it, the booked target is
			// cleared to -1, and the history gets the map position scaled by 1.25 (20 / 16) into
			// screen units.
			if( ++miMoveCnt >= MOVE_FRAMES ){
				mbMove = false;
				mpChara.hosuu++;
				mpChara.mfBookingPosX = -1;
				mpChara.mfBookingPosY = -1;
				mpChara.updateFinHistory( 0, mpChara.miMapPosX * 1.25f, 0, mpChara.miMapPosY * 1.25f, miMoveDir );
			}
		}
		else if( mpChara.evtmove_x != 0 || mpChara.evtmove_y != 0 ){
			// イベントでの移動: 1 フレーム 2px (MOVE_TEST なら evtmove は 2px 単位)
			int u = APP.v().MOVE_TEST ? 1 : 2;
			if( mpChara.evtmove_x != 0 ){
				// At most one axis moves per frame, with x first. The distance counts down by u
				// and is forced to 0 once its sign flips. For example, evtmove_x = 5 with u = 2
				// goes 5, 3, 1, -1, then 0, which is three frames of movement.
				int s = Integer.signum( mpChara.evtmove_x );
				moveChara( s * STEP, 0, mpChara.miDir );
				mpChara.evtmove_x -= s * u;
				if( Integer.signum( mpChara.evtmove_x ) == -s ) mpChara.evtmove_x = 0;
			}
			else{
				int s = Integer.signum( mpChara.evtmove_y );
				moveChara( 0, s * STEP, mpChara.miDir );
				mpChara.evtmove_y -= s * u;
				if( Integer.signum( mpChara.evtmove_y ) == -s ) mpChara.evtmove_y = 0;
			}
		}
		// Runs every frame, even with no movement, so shaking and position changes from elsewhere
		// reach the origin.
		scroll();
	}

	private void moveChara( float dx, float dy, int dir )
	{
		mpChara.addPos( dx, dy );
		// The history receives the step in screen pixels (tiles times 20) with its sign inverted.
		mpChara.UpDateHistory( -dx * 20, mpChara.mfPosX, -dy * 20, mpChara.mfPosY, dir );
		mpChara.x = mpChara.miMapPosX;
		mpChara.y = mpChara.miMapPosY;
	}

	// プレイヤーを画面中央 (足元) に置き、マップ原点を決める
	private void scroll()
	{
		float cx = 160;
		float cy = (int)( APP.v().DISP_HEIGHT / 2 );
		// yurecntx alternates -2 and +2 every frame; yurecntx2 gives -4 or +4, changing every two
		// frames. While both counters run, the offsets add together.
		int sx = ( yurecntx > 0 ? ( miAnimCnt & 1 ) * 4 - 2 : 0 ) + ( yurecntx2 > 0 ? ( miAnimCnt & 2 ) * 4 - 4 : 0 );
		int sy = ( yurecnty > 0 ? ( miAnimCnt & 1 ) * 4 - 2 : 0 ) + ( yurecnty2 > 0 ? ( miAnimCnt & 2 ) * 4 - 4 : 0 );
		mpChara.SetPosFloat( cx, cy );
		// The origin puts tile mfPosNumX at cx - 10, so the player's tile is centred, and its
		// bottom edge at cy. For example, with mfPosNumX = 90 the origin is 160 - 10 - 1800 =
		// -1650. floor keeps fractional positions mid-step consistent.
		miOldPosX = (int)Math.floor( cx - 10 - mpChara.mfPosNumX * 20 ) + sx;
		miOldPosY = (int)Math.floor( cy - 20 - mpChara.mfPosNumY * 20 ) + sy;
	}

	public void reset()
	{
		yurecntx = yurecnty = yurecntx2 = yurecnty2 = 0;
		scroll();
	}

	// ---------------------------------------------------------------
	// 移動と当たり判定
	// ---------------------------------------------------------------
	// (x,y) タイル座標から dir へ 1 歩進めるか。足元 (下半分) が掛かるセルを調べる。
	// player: 壁抜けモードと人との衝突あり / 人形 (id): リンクセルには入らない
	public boolean MapHit( float x, float y, int dir, int id, boolean player )
	{
		mbHitPuppet = false;
		// The target is one tile beyond (x, y). x0 and x1 are the two columns the body spans when
		// x is on a half tile, and cy is the row under the lower half. For example, x = 10.5
		// moving right gives columns 11 and 12, and y = 5 moving down gives row floor(6.5) = 6.
		float nx = x + DX[dir & 3];
		float ny = y + DY[dir & 3];
		int x0 = (int)Math.floor( nx );
		int x1 = (int)Math.floor( nx + 0.5f );
		int cy = (int)Math.floor( ny + 0.5f );
		// Leaving the grid is refused even in wall-pass mode.
		if( !inside( x0, cy ) || !inside( x1, cy ) ) return false;

		// Wall-pass mode skips the wall, link and door tests only for the player; collisions with
		// other characters below still apply.
		if( !player || !APP.v().WALLHACK_MODE ){
			if( ( getAttribute( x0, cy ) & WALL ) != 0 || ( getAttribute( x1, cy ) & WALL ) != 0 ) return false;
			if( !player && ( checkChange( x0, cy ) >= 0 || checkChange( x1, cy ) >= 0 ) ) return false;
			GameData.MapData md = app.mpData.map[miCurrentMap];
			// Door positions are in map pixels and are divided by 16 to get tiles; a door blocks
			// only while its doorflg entry is false.
			for( int i = 0; i < md.door_cnt; i++ ){
				int dx = md.door[i].x / 16;
				if( !app.mpData.doorflg[md.door[i].no] && md.door[i].y / 16 == cy && ( dx == x0 || dx == x1 ) ) return false;
			}
		}
		if( player ){
			for( int i = 0; i < app.mpData.map[miCurrentMap].puppet_cnt; i++ ){
				// The target is passed in screen pixels (tiles times 20). mbHitPuppet tells the
				// caller that a character blocked the step, not terrain.
				if( app.mbPuppetEnable[i] && app.mpPuppet[i].checkCollision( (int)( nx * 20 ), (int)( ny * 20 ) ) ){
					mbHitPuppet = true;
					return false;
				}
			}
		}
		return true;
	}

	// 1 歩の移動開始 (Player.MoveChara が MapHit 成功時に呼ぶ)
	public void CheckMove( int dir )
	{
		miMoveDir = dir & 3;
		miMoveCnt = 0;
		mbMove = true;
		// The booked target is the destination tile in screen pixels, truncated to int; Control
		// resets it to -1 when the step finishes.
		mpChara.mfBookingPosX = (int)( ( mpChara.mfPosNumX + DX[miMoveDir] ) * 20 );
		mpChara.mfBookingPosY = (int)( ( mpChara.mfPosNumY + DY[miMoveDir] ) * 20 );
	}

	// ---------------------------------------------------------------
	// マップ切り替え
	// ---------------------------------------------------------------
	// 足元のリンクを探して次の行き先を設定。見つかれば 1 (mode != 0 で切り替え開始)、なければ 0
	public int CheckMapLink2( float x, float y, int mode )
	{
		// Unlike MapHit, this truncates with casts and checks the left column first, then the
		// column half a tile to the right.
		int cy = (int)( y + 0.5f );
		int i = checkChange( (int)x, cy );
		if( i < 0 ) i = checkChange( (int)( x + 0.5f ), cy );
		// A link digit whose index is at or past the current map's link_cnt counts as no link.
		if( i < 0 || i >= app.mpData.map[miCurrentMap].link_cnt ) return 0;

		GameData.MapLink l = app.mpData.map[miCurrentMap].link[i];
		miNextIndex = i;
		miNextMap = l.next;
		miNextPosX2 = l.nextx;
		miNextPosY2 = l.nexty;
		miNextPosX = l.nextx / 16.0f;
		miNextPosY = l.nexty / 16.0f;
		miNextDir = l.muki;
		// The miNext* fields are filled even when mode is 0 or next is negative; only a
		// nonnegative next with a nonzero mode starts the transition.
		if( mode != 0 && l.next >= 0 ){
			mbChanging = true;
		}
		return 1;
	}

	// miNextMap のデータに切り替える (人形・BGM・位置は呼び出し側)
	public void ChangeMap()
	{
		// no, miCurrentMap and the arrays from decode all change together here; roof state is
		// reset and any step in progress is dropped.
		miOldMap = miCurrentMap;
		miCurrentMap = miNextMap;
		no = miCurrentMap;
		decode( miCurrentMap );
		initRoofData();
		mbMove = false;
		// GameMain.checkMapChange の「前回と同じ行き先なら無視」を初期化 (map[0].link[0] は未使用 next -1)
		app.oldCurrent = 0;
		app.oldIndex = 0;
	}

	public void SetCharaPos()
	{
		SetCharaPos( miNextPosX2, miNextPosY2, miNextDir );
	}

	// マップ座標 (x,y) に向き dir で置く
	public void SetCharaPos( int x, int y, int dir )
	{
		// The steps must stay in this order: the player is placed at the screen centre and given
		// its map position before scroll, because scroll reads mfPosNumX and mfPosNumY.
		mbMove = false;
		mpChara.miDir = dir;
		mpChara.muki = dir;
		mpChara.x = x;
		mpChara.y = y;
		mpChara.mfBookingPosX = -1;
		mpChara.mfBookingPosY = -1;
		mpChara.SetPosFloat( 160, (int)( APP.v().DISP_HEIGHT / 2 ) );
		mpChara.setPosByMap( x, y );
		scroll();
	}

	// 切り替えデモ: 暗転 → マップ切り替え → 明転
	public void changeDemo()
	{
		// This is a three-state sequence. State 0 starts the fade-out. State 1 waits for
		// mbMaskEnd, then swaps the map, rebuilds the puppets, resets the doors on maps 1 and 134,
		// places the player and starts the fade-in. State 2 waits for the mask to turn off, then
		// clears all transition flags, so mbChanging stays set for the whole transition.
		switch( changedemo ){
		case 0:
			mpMask.setFade( FADE_TIME, 0, true );
			changedemo = 1;
			break;
		case 1:
			if( mpMask.mbMaskEnd ){
				ChangeMap();
				app.setMapBgm();
				app.DeletePuppet();
				app.InitPuppet();
				if( miCurrentMap == 1 || miCurrentMap == 134 ){
					app.mpData.allInitDoor();
				}
				SetCharaPos();
				app.event.setMap();
				mpMask.setFade( -FADE_TIME, 0, false );
				changedemo = 2;
			}
			break;
		default:
			if( !mpMask.mbEnable ){
				changedemo = 0;
				changedemoflg = false;
				mbChanging = false;
			}
			break;
		}
	}

	// 扉デモ: 扉が開く間 (TOBIRA_FRAMES、Control が数える) フィールドを止めて描く
	// (GameData.eventSetDoor が tobirademoflg を立てる)
	public void tobiraDemo()
	{
		app.drawAll();
	}

	// このワールドにロンダルキアもアレフガルドもない
	public boolean CheckRondalkia( int x, int y ){ return false; }

	public boolean checkAlefguld( int x, int y ){ return false; }

	// 船を置き場所 no へ (負なら動かさない)
	public void changeShipPos( int no )
	{
		// Only index 0 exists. The stored position is scaled by 1.25, so 1600 and 2016 become 2000
		// and 2520.
		if( no < 0 || no >= SHIP_POS.length ) return;
		app.mpPlayerData.ship_map = SHIP_POS[no][0];
		app.mpPlayerData.ship_x = (int)( SHIP_POS[no][1] * 1.25f );
		app.mpPlayerData.ship_y = (int)( SHIP_POS[no][2] * 1.25f );
	}

	// ---------------------------------------------------------------
	// 屋根 (このマップ群には屋根がないので番号は常に 0)
	// ---------------------------------------------------------------
	public void initRoofData()
	{
		miRoofNum = 0;
		miRoofOld = 0;
		// -1 never matches a roof number, so no change of roof can skip its fade by matching
		// miSkipNum.
		miSkipNum = -1;
		miRoofCnt = 0;
		roofCount = 0;
		mbRoof = false;
		mbRoofAnim = false;
		mbEndRoofAnim = false;
		yanedemoflg = false;
	}

	public int getYaneNo( int x, int y ){ return 0; }

	public boolean CheckRoof( int x, int y, int dir ){ return CheckRoof( x, y, dir, true ); }

	// (x,y) マップ座標が屋根の下か。set なら屋根番号を更新し、変わればフェードを始める
	public boolean CheckRoof( int x, int y, int dir, boolean set )
	{
		// getYaneNo always returns 0 here. With miRoofNum at 0 no change is started, and the
		// result is false.
		int yane = getYaneNo( x / 16, y / 16 );
		if( !set ) return yane != 0 && yane == miRoofNum;
		if( yane != miRoofNum && !mbRoofAnim ){
			miRoofOld = miRoofNum;
			miRoofNum = yane;
			// A new number equal to miSkipNum is applied at once, without the fade.
			if( yane == miSkipNum ){
				miRoofOld = yane;
				mbRoof = yane != 0;
			}
			else{
				mbRoofAnim = true;
				yanedemoflg = true;
				mbEndRoofAnim = false;
				miRoofCnt = 0;
			}
		}
		return miRoofNum != 0;
	}
}
