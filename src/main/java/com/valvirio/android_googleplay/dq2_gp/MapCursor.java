/*
 * Keeps the party's position on the field map and draws the party, or the ship when aboard, at
 * 1.25× scale. camX/camY equal tileX/tileY divided by 16 and are kept in step by setTilePos and
 * moveBy. trail holds 21 screen positions with facings, newest first, and followers are drawn from
 * entries 7 and 16 so they lag behind the leader. trailSaved holds map coordinates that
 * isNearEntity reads. The ship's position, facing and map live in the party object:
 * saveCursorState writes them, and drawMapCursor and isTargetAt read them.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SpriteRenderer;
import com.valvirio.android_googleplay.lib.Texture;
import com.valvirio.android_googleplay.lib.Vec2;

public class MapCursor extends Releasable {
	/**
	 * This writes cursor, the facing that movement, drawing and trail pushes use; the separate
	 * facing field only feeds history.
	 */
	public void setFacing(int _facing) {
		cursor = _facing;
	}
	
	public void setMap(MapField battleMap) {
		map = battleMap;
	}
	public MapField map;
	
	public void setRenderer(BattleContext battleRenderer) {
		renderer = battleRenderer;
	}
	public BattleContext renderer;
	
	public void setScreenSize(float width, float height) {
		screenW = width;
		screenH = height ;
	}
	
	// 見た目を構成する要素
	public  float screenW = 160.0f;
	public  float screenH = 240.0f;
	public  float camX = 0;
	public  float camY = 0;
	public  float pivotX = 0;
	public  float pivotY = 0;
	
	public int cursorHidden = 0;
	
	// 顔の向き
	public int cursor = 0;
	
	// 更新をやめるか否か
	public boolean keepPos = false;
	// 船の位置を保存したか
	public boolean dirty = false;
	public boolean paused = false;
	
	// 現在のアニメーションフレーム
	public int frame = 0;
	
	// 位置の履歴の要素
	static class TrailNode implements Cloneable 
	{
	    /**
	     * posX/posY hold a position, frame holds a facing 0–3, and velX/velY are derived by
	     * updateTrailOffsets.
	     */
	    public float posX = 0;
	    public float posY = 0;
	    
	    public float velX = 0;
	    public float velY = 0;
	    
	    public int frame = 0;
	}
    
	public int facing;
	public int subX;
	public int zoneC;
	public int zoneD;
	public int stepCount;
    
	public int pixelX;
	public int pixelY;
	public int animTick;
	
	public boolean wasMoving;
	public int pendingCursor;
	public int queued;
	public boolean step2;
	
	public int lockX;
	public int lockY;
	
	public int[] memberSlots = new int[3];
	public int[][] history = new int[9][4];
	public int[] slotIndex = new int[6];
	
	// 時間差で追従する位置の履歴
	public static final int MAX_CURSORTRAIL = 21;
	/**
	 * Index 0 is the newest entry; drawCursor reads entries 7/8 and 16/17 for the followers.
	 */
	public TrailNode trail[] = new TrailNode[MAX_CURSORTRAIL];
	/**
	 * Positions here are tile values × 1.25, the same units as the ship coordinates.
	 */
	public TrailNode trailSaved[] = new TrailNode[MAX_CURSORTRAIL];
	
	public int tileX;
	public int tileY;
	
	public boolean cursorValid;
	
	// アイコン差し替え用
	public Texture icons[] = new Texture[6];
	
	public int blinkTimer;
	public int animTimer;
	public int idleTimer;
	public int repeatCooldown;
	public int moveTimer;
	public int offsetX;
	public int offsetY;
	
	/**
	 * Any index outside 0–5 returns null instead of throwing.
	 */
	public Texture getIcon(int idx) {
		return (idx >= 0 && idx < 6) ? icons[idx] : null;
	}
	
	public void loadIcons() {
		// By how the drawing code uses them, icons 0–2 are members, 3 a member with zero HP, 4 the
		// ship and 5 the bubble.
		int iconFiles[] = {0, 1, 2, 3, 4, 22};
		for ( int i = 0 ; i < 6 ; ++i ) {
			icons[i] = Texture.load( Game2.getAssets().open( GameTables.imageFiles[iconFiles[i]] ), 4 );
			icons[i].setKeep( true );
			// 読み込みに失敗したらもう一度読む
			if ( icons[i].getId() == 0 ) {
				icons[i] = Texture.load( Game2.getAssets().open( GameTables.imageFiles[iconFiles[i]] ), 4 );
				icons[i].setKeep( true );
			}
		}
	}

	@Override
	public void release() {
		int i;
		for ( i = 0; i < icons.length; i++ ) {
			if ( icons[i] != null ) {
				SLFunc.freeTexture( icons[i] );
				icons[i] = null;
			}
		}
	}
	
	public MapCursor(int _frame) {
		// Both arrays get their own nodes before loadIcons runs.
		for ( int i = 0; i < MAX_CURSORTRAIL; i++ ) {
			trail[i] = new TrailNode();
			trailSaved[i] = new TrailNode();
		}
		for ( int i = 0; i < 6; i++ ) {
			trail[i].posX = 0;
			trail[i].posY = 0;
			trail[i].frame = 0;
		}
		for ( int i = 0; i < 6; i++ ) {
			icons[i] = null;
		}
		loadIcons();
		
		blinkTimer=(0);
		animTimer=(0);
		idleTimer=(0);
		repeatCooldown=(0);
		moveTimer=(0);
		offsetX=(0);
		offsetY=(0);
	}
	
	/**
	 * Example: tileX 160 gives camX 10. resetTrail then puts every follower onto the leader.
	 */
	public void setTilePos( int x, int y) {
		tileX = x;
		tileY = y;
		camX = tileX/16.0f;
		camY = tileY/16.0f;
		resetTrail();
	}
	
	// 履歴を現在位置で埋める
	public void resetTrail() {
		// The new head sits at (screenW, screenH), the leader's drawn position. The saved head
		// uses tile × 1.25, so tileX 16 becomes 20, which matches the 20-unit steps in isTargetAt.
		pushTrail( 0, screenW, 0, screenH, cursor );
		pushSavedTrail( 0, tileX*1.25f, 0, tileY*1.25f, cursor );
		int i;
		// After these loops every slot refers to the head node, so the trail reads as standing
		// still.
		for ( i = 1; i < 21; i++ ) {
			trail[i] = trail[0];
		}
		for ( i = 1; i < trailSaved.length; i++ ) {
			trailSaved[i] = trailSaved[0];
		}
	}
    
	public void moveBy( float dx, float dy ) {
		camX+=dx;
		camY+=dy;
		// This is the inverse of setTilePos with truncation: camX 10.5 gives tileX 168.
		tileX = (int)(camX*16);
		tileY = (int)(camY*16);
	}
	
	public void moveCursor( int direction, int boxGap ){
		cursor = direction;
		if ( Game2.getParty().onShip )
			Game2.getParty().shipDir = direction;
		
		// 移動できるかどうか
		boolean success = map.canMove( camX, camY, direction, -1, true );
		if ( !success ) {
			// 移動エフェクトを無効に.
			renderer.moveEffect.targetX = -1;
			renderer.moveEffect.targetY = -1;
		}
		cursor = direction;
		// The bump sound needs a blocked move, a closed menu, a field that is not busy and a
		// cooldown at or below 0, after which the cooldown is set to 5. Every other call
		// decrements it, so pressing against a wall sounds on every sixth call.
		if ( (!success && !renderer.menu.opened) && repeatCooldown <= 0 && !Game2.getField().busy ) {
			renderer.sound.play( 0x15+0x10, 5 );
			repeatCooldown = 5;
		} else {
			repeatCooldown--;
		}
		// With keepPos set the facing still changes, but map.move is not called.
		if ( !keepPos ) {
			if ( success ) {
				map.move( cursor );
			}
		}
	}
	
	public void update() {
		// The timer stops at -1.
		if ( idleTimer >= 0 )
			idleTimer--;
		
		// animTick rises by 6 per update, so frame toggles every 10 updates; a negative value
		// restarts at 6.
		animTick+=6;
		if(animTick >= 60) {
			if(frame == 0) frame = 1;
			else frame = 0;
			animTick = 0;
		}else if(animTick < 0) {
			animTick = 6;
		}
		
		drawCursor();
		
		// On field 0 or while scrolling the check is skipped, and cursorValid keeps its old value.
		if (( map.fieldId != 0) && !map.scrolling )
		{
			cursorValid = map.checkTile( tileX, tileY, trail[0].frame );
		}
	}
	
	public void drawCursor() {
		// 生きている仲間を先に、HPが0の仲間を後に並べる
		int pos[] = {-1,-1,-1};
		// Example: with all three members joined and member 0 at 0 HP, pos becomes {1,2,0}.
		// Unfilled entries stay -1 and draw nothing.
		int count = 0;
		for ( int i = 0 ; i < 3 ; ++i )
			if ( Game2.getParty().joined[i] && Game2.getParty().hp[i] != 0 )
				pos[count++] = i;
		for ( int i = 0 ; i < 3 ; ++i )
			if ( Game2.getParty().joined[i] && Game2.getParty().hp[i] == 0 )
				pos[count++] = i;
		
		int cur = cursor;
		
		// Flag 98 skips all drawing; the 1.25 scale set here is reset to 1 at the end.
		if ( !Game2.getSwitches().flags[98] ) {
			SpriteRenderer.setScale(1.25f, 1.25f);
			int drawn = 0;
			
			if ( !Game2.getParty().onShip ) {
				drawMapCursor();
				
				// With flag 94 a bubble is drawn over the last follower slot, trail[16].
				if(Game2.getSwitches().flags[94]){
					float dx = trail[16].posX-20/2-3;
					float dy = trail[16].posY;
					float spr = ( trail[16].frame * 2 + frame ) * 20;
					
					drawBubble( dx, dy+-8, trail[16].frame );
				}
				
				// Drawing slots from 2 down to 0 puts the leader on top. pos[i] picks which
				// member's icon fills slot i. Members 1 and 2 are hidden under flag 97, and only
				// they get offsetX/offsetY.
				for ( int i = 2; i > -1; --i ) {
					float dx = 0;
					float dy = 0;
					float ox = 0;
					float oy = 0;
					int idx = 0;
					
					// 先頭はカーソル自身
					if ( i == 0 ) {
						// Sprites are 20×30 and anchored at the feet: x moves left 13 (20/2 is 10,
						// plus 3) and y moves up 38.
						dx = screenW-20/2-3;
						dy = screenH-30+-8;
						idx = cursor;
						ox = screenW;
						oy = screenH;
					}
					// 2人目
					else if ( i == 1 ) {
						// The position comes from trail[7] but the facing from trail[8], one push
						// older.
						dx = trail[7].posX-20/2-3;
						dy = trail[7].posY-30+-8;
						idx = trail[8].frame;
						ox = trail[7].posX;
						oy = trail[7].posY;
					} else if ( i == 2 ) {
						dx = trail[16].posX-20/2-3;
						dy = trail[16].posY-30+-8;
						idx = trail[17].frame;
						ox = trail[16].posX;
						oy = trail[16].posY;
						
						if ( Game2.getParty().memberCount() == 3 && stepCount <= 2
							&& Game2.getParty().hp[0] != 0
							&& Game2.getParty().hp[1] != 0 
							&& Game2.getParty().hp[2] != 0 && cursor == 3
							&& !Game2.isMessageShown()
							&& Game2.getWindows().openCount == 0 && !Game2.getField().busy ) 
						{
							dx = trail[16].posX-20/2-3;
							dy = trail[16].posY-30+-8;
							idx = trail[17].frame;
							ox = trail[16].posX;
							oy = trail[16].posY;
						}
					}
					
					// Columns are 20 wide with two frames per facing, so facing 1 on frame 1 gives
					// u = 60.
					float spr = ( idx * 2 + frame ) * 20;
					switch(pos[i]){
					case 0:
						if(renderer.party.hp[0] != 0){ 
							renderer.drawSprite( icons[0], dx, dy, spr, 0, 20, 30, false, true, 0 );
							break;
						}
						drawHighlight(ox, oy, idx);
						break;
					case 1:
						if ( Game2.getSwitches().flags[97] ) {
							break;
						}
						if(renderer.party.hp[1] != 0){
							renderer.drawSprite( icons[1], dx+offsetX, dy+offsetY, spr, 0, 20, 30, false, true, 1 );
							break;
						}
						drawHighlight(ox, oy, idx);
						break;
					case 2:
						if ( Game2.getSwitches().flags[97] ) {
							break;
						}
						if(renderer.party.hp[2] != 0){
							renderer.drawSprite( icons[2], dx+offsetX, dy+offsetY, spr, 0, 20, 30, false, true, 2 );
						}else{
							drawHighlight(ox, oy, idx);
						}
						drawn++;
						break;
					default:
						break;
					}
				}
			}
			else
			{
				// 乗船中は船だけを描く
				boolean flg = false;
				int dir = cursor;
				// Facing 2 reuses column 1 with the mirror flag set, and facing 3 uses column 2.
				if(dir == 2){
					dir = 1;
					flg = true;
				}
				float animNo = ((dir == 3 ? 2 : dir)*2+frame)*20;
				
				renderer.drawSprite( icons[4], screenW - 20 / 2 - 3, screenH - 30 + -8, animNo, 0, 20, 30, flg/*反転*/, true, -1 );
			}
			
			SpriteRenderer.setScale(1f, 1f);
		}
	}
	
	/**
	 * Maps a facing to a column and a mirror flag the same way as the ship, then draws icon 5
	 * thirty units above dy.
	 */
	public void drawBubble( float dx, float dy, int idx ) {
		int spr;
		boolean reverseX;
		switch ( idx ) {
		case 0: spr = 0; reverseX = false; break;
		case 1: spr = 1; reverseX = false; break;
		case 2: spr = 1; reverseX = true; break;
		case 3: spr = 2; reverseX = false; break;
		default: spr = 0; reverseX = false; break;
		}
		
		int u = ( spr * 2 + frame ) * 20;
		renderer.drawSprite( icons[5], dx, dy-30, u, 0, 20, 30, reverseX, true, -1 );
	}
	
	public void setScrollPos(float dx, float dy)
    {
        this.pixelX=(int)dx;
        this.pixelY=(int)dy;
    }
	
	// 停泊中の船を描く
	public void drawMapCursor() {
		// The parked ship is drawn only when its stored map is the current one.
		if ( Game2.getParty().shipMap == Game2.getField().mapId )
		{
			int spr = Game2.getParty().shipDir;
			boolean anim;
			
			switch(Game2.getParty().shipDir){
			case 0:
				anim = false;
				break;
			case 1:
				anim = false;
				break;
			case 2:
				spr = 1;
				anim = true;
				break;
			case 3:
				spr = 2;
				anim = false;
				break;
			// An out-of-range shipDir is replaced by the current cursor and written back to the
			// party.
			default:
				Game2.getParty().shipDir = cursor;
				spr = cursor;
				anim = false;
				break;
			}
			
			int idx = ( spr * 2 + frame ) * 20;
			
			// The screen position is the ship position plus the field scroll, shifted 3 left and
			// 20 up.
			int x = (int)( Game2.getParty().shipX + Game2.getField().scrollX - 3 );
			int y = (int)( Game2.getParty().shipY + Game2.getField().scrollY - 20.0f );
			
			if(x>=0 && y>=0){
				boolean roofed = Game2.getField().roofed[x/20][y/20];
			}
			
			// Except on map 0, the ship is hidden when the roofed cell at (shipX/20, shipY/20) is
			// set.
			if ( Game2.getField().mapId == 0 || !Game2.getField().roofed[Game2.getParty().shipX/20][Game2.getParty().shipY/20] ) {
				renderer.drawSprite( icons[4], x, y, idx, 0, 20, 30, anim, false, -1 );
			}
		}
	}
	
	// HPが0の仲間を描く
	public void drawHighlight(float dx,float dy,int idx){
		// Uses the same facing-to-column mapping; the 20×43 image is lifted by 51, or by 49 when
		// facing 3.
		int spr;
		boolean reverseX;
		if ( idx == 2 ) {
			spr = 1;
			reverseX = true;
		} else if ( idx == 1 ) {
			spr = 1;
			reverseX = false;
		} else if ( idx == 3 ) {
			spr = 2;
			reverseX = false;
		} else {
			spr = 0;
			reverseX = false;
		}
		
		int u = spr * 20;
		if ( idx != 3 ) {
			renderer.drawSprite( icons[3], dx - 13, dy - 36 - 15, u, -11, 20, 43, reverseX, true, -1 );
		} else {
			renderer.drawSprite( icons[3], dx - 13, dy - 36 - 13, u, -11, 20, 43, reverseX, true, -1 );
		}
	}
	
	public void saveCursorState() {
		// Example: tileX 160 is stored as 200, the coordinates isTargetAt compares against.
		Game2.getParty().shipX = (int) (tileX*1.25f);
		Game2.getParty().shipY = (int) (tileY*1.25f);
		Game2.getParty().shipDir = cursor;
		Game2.getParty().shipMap = Game2.getField().mapId;
		dirty = true;
	}
	
	public boolean isTargetAt(int direction) {
		// タイル左上を原点に取る
		float x = tileX*1.25f;
		float y = tileY*1.25f;
		boolean result = false;
		
		// Aboard the ship this always returns false.
		if ( Game2.getParty().onShip )
			return result;
		
		if(Game2.getParty().shipMap != Game2.getField().mapId)
			result = false;
		else{
			switch ( direction )
			{
			// 下
			case 0: 
				// Example: tile (160, 80) becomes (200, 100); facing 1 tests (220, 100), and the
				// result is true only when the ship position matches exactly.
				y += 20;
				break;
			// 右
			case 1: 
				x += 20;
				break;
			// 左
			case 2: 
				x -= 20;
				break;
			// 上
			case 3: 
				y -= 20;
				break;
			default:
				break;
			}
			
			// 座標の差分で計算
			x = Game2.getParty().shipX-x;
			y = Game2.getParty().shipY-y;
			
			if ( x == 0.0f && y == 0.0f )
				result = true;
		}

		return result;
	}
	
	public boolean isNearEntity( int id ) {
		// The lock point is tested only when both coordinates differ from -1. The bounds are
		// strict, so the integer difference must be within 19 on each axis.
		if ( lockX != -1 && lockY != -1 ) {
			int x = Game2.getNpcs()[id].x - lockX;
			int y = Game2.getNpcs()[id].y - lockY;
			if ( x > -20.0f && x < 20.0f && y > -20.0f && y < 20.0f ) {
				return true;
			}
		}
		boolean ret = false;
		int t = 0;
		for ( int i = 0 ; i < 3 ; ++i ) {
			if ( !Game2.getParty().joined[i] )
				continue;
			// j equals t, the number of joined members already tested, so the k-th joined member
			// is compared with trailSaved[k].
			int j;
			if ( t == 1 )
				j = 1;
			else
				j = 0;
			if ( t == 2 )
				j = 2;
			int x = (int)( Game2.getNpcs()[id].x - trailSaved[j].posX );
			int y = (int)( Game2.getNpcs()[id].y - trailSaved[j].posY );
			if ( x > -20.0f && x < 20.0f && y > -20.0f && y < 20.0f ) {
				ret = true;
				break;
			}
			++t;
		}
		return ret;
	}
	
	public void pushTrail( float shiftX, float destX, float shiftY, float destY, int dir) {
		// The loop runs from the end so each entry copies its predecessor before that entry is
		// replaced. Entry 20 is dropped, the shift is added to each copied position, and a fresh
		// head takes dest and dir.
		for ( int i = 20; i >= 0; --i ) {
			if ( i != 0 ) {
				trail[i].posX = trail[i-1].posX+shiftX;
				trail[i].posY = trail[i-1].posY+shiftY;
				trail[i].frame = trail[i-1].frame;
				trail[i-1] = new TrailNode();
			} else {
				trail[i] = new TrailNode();
				trail[i].posX = destX;
				trail[i].posY = destY;
				trail[i].frame = dir;
			}
		}
		updateTrailOffsets();
	}
	
	public void pushSavedTrail( float shiftX, float destX, float shiftY, float destY, int dir) {
		// Works like pushTrail but copies positions without adding any shift.
		for ( int i = 20; i >= 0; --i ) {
			if ( i != 0 ) {
				trailSaved[i].posX = trailSaved[i-1].posX;
				trailSaved[i].posY = trailSaved[i-1].posY;
				trailSaved[i].frame = trailSaved[i-1].frame;
				trailSaved[i-1] = new TrailNode();
			} else {
				trailSaved[i] = new TrailNode();
				trailSaved[i].posX = destX;
				trailSaved[i].posY = destY;
				trailSaved[i].frame = dir;
			}
		}
	}
	
	public void updateTrailOffsets() {
		int i;
		float distX, distY;
		for ( i = 0; i < 21; i++ ) {
			// Example: screenW 160, posX 140 and camX 10 give velX = 10 − 20 × 0.1 = 8.
			distX = screenW-trail[i].posX;
	        distY = screenH-trail[i].posY;
			trail[i].velX = camX-distX*0.1f;
			trail[i].velY = camY-distY*0.1f;
		}
	}
	
	public void clearTrail() {
		TrailNode trailNodeTag = new TrailNode();
		trailNodeTag.posX = -10;
		trailNodeTag.posY = -10;
		trailNodeTag.frame = 0;
		trailNodeTag.velX = 0;
		trailNodeTag.velY = 0;
		
		// Every slot of both arrays then refers to one node at (-10, -10) until later pushes
		// replace them.
		for ( int i = 0; i < 21; i++ ) {
			trail[i] = trailNodeTag;
			trailSaved[i] = trailNodeTag;
		}
	}
	
	public Vec2 getPosition() {
		Vec2 vec = new Vec2();
		vec.x = camX;
		vec.y = camY;
		return vec;
	}
	
	public boolean isStopped() {
		return checkTrailSettled();
	}
	
	// 履歴がすべて先頭と同じ位置にあるか
	public boolean checkTrailSettled() {
		// Each call pushes the current head onto the trail of Game2.getCursor() before comparing,
		// and the comparison reads this object's trail.
		Game2.getCursor().pushTrail( 0.0f, screenW, 0.0f, screenH, cursor );
		for ( int i = 1; i < 21; i++ ) {
			if ( trail[i].posX != trail[0].posX || trail[i].posY != trail[0].posY ) {
				return false;
			}
		}
		return true;
	}
	
	public void shiftHistory() {
		// Rows move back one place from row 8 down, so row 0 always holds the newest values, with
		// zoneD stored minus 97.
		for ( int i = 8; i >= 1; i-- ) {
			history[i][0] = history[i-1][0];
			history[i][1] = history[i-1][1];
			history[i][2] = history[i-1][2];
			history[i][3] = history[i-1][3];
		}
		history[0][0] = facing;
		history[0][1] = subX;
		history[0][2] = zoneC;
		history[0][3] = zoneD-97;
	}
	
	/**
	 * Writes the same current values into all 9 rows, so later shifts start from a uniform
	 * history.
	 */
	public void fillHistory() {
		for ( int i = 0; i < 9; i++ ) {
			history[i][0] = facing;
			history[i][1] = subX;
			history[i][2] = zoneC;
			history[i][3] = zoneD-97;
		}
	}
}
