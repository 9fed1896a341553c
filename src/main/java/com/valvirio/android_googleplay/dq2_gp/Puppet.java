/*
 * Models one character on the map: it is placed from a table entry, moved each frame and queued
 * for drawing. set() copies its position (scaled by 1.25), facing and mode from tbl, resets the
 * movement state and loads its image. sync() is the per-frame step: it saves the old position,
 * picks a move from the event displacement or from the low nibble of mode, applies it, rolls it
 * back when blocked, snaps the grid cell at multiples of 20, counts wait down and then calls
 * Draw(). The three collision tests let other code check a point against this puppet's cell and
 * the cell it is moving into. While bit 0x10 of mode is set, sync returns before moving or
 * drawing, and the three collision tests report no contact.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;

public class Puppet extends SLObject
{
	public Dq2	app;
	public int	no;
	/**
	 * Facing index: sync sets 0 when moving down, 1 right, 2 left and 3 up; Draw treats 4 and 5 as
	 * special poses.
	 */
	public int	muki;
	/**
	 * Low four bits select the movement pattern in sync, bit 0x10 disables the puppet and bit 0x20
	 * adds a check against other puppets after a map test.
	 */
	public int	mode;
	public int	id;
	
	/**
	 * Source entry; its x and y times 1.25 act as the home point that every route and the random
	 * wander measure from.
	 */
	public GameData.MapPuppet tbl = null;
	/**
	 * Pause applied after an event move ends; set() makes it 500.
	 */
	public int evtwait;
	/**
	 * Screen position last computed by Draw.
	 */
	public int mx,my;
	/**
	 * Position in scaled map pixels; one grid cell is 20 pixels.
	 */
	public int x = 0;
	public int y = 0;
	public int mapX,mapY;
	/**
	 * Cell indices, updated only when the matching coordinate lands exactly on a multiple of 20.
	 */
	public int numx = 0;
	public int numy = 0;
	public boolean mask;
	
	/**
	 * Position at the start of the current sync, restored when a move is blocked.
	 */
	public int old_x = 0;
	public int old_y = 0;
	/**
	 * Remaining event displacement; sync subtracts each step from it and stops that axis once it
	 * reaches 0.
	 */
	public int evtmove_x = 0;
	public int evtmove_y = 0;
	/**
	 * True while the puppet is partway between cells; no new move is chosen while it is set.
	 */
	public boolean moveflg = false;
	/**
	 * When false, as during event moves, sync skips the blocking checks.
	 */
	public boolean collision;
	/**
	 * Stops sync from turning the puppet to face its direction of travel.
	 */
	public boolean muki_lock;
	public boolean cnt_lock;
	/**
	 * Animation counter, wrapped to 16 bits; Draw switches walking frames every 10 counts.
	 */
	public int cnt = 0;
	public SLImage img = null;
	public SLImage flipimg = null;
	public int status;
	/**
	 * Stage index inside a scripted route.
	 */
	public int modework;
	/**
	 * Countdown lowered by 20 per sync; a new move starts only at 0.
	 */
	public int wait;
	/**
	 * Per-frame step on each axis: 4, -4 or 0.
	 */
	public int move_x;
	public int move_y;
	/**
	 * Scaled pixel position of the cell being entered, or -1 when idle.
	 */
	public int move_px = -1;
	public int move_py = -1;
	
/**
 * Queues this puppet's sprite through app.AddDrawData, picking the source cell from no, muki and
 * cnt; it draws nothing when off screen or masked.
 */
public void Draw()
{
	int tileX, tileY, srcX, srcY;
	float dy;
	int px2 , py3;
	boolean mask2;
	int frame;
	
	// A disabled puppet is drawn only in pose 5.
	if( (mode & 0x10) != 0 ){
		if( muki != 5 ){
			moveflg = false;
			return;
		}
	}
	
	// On map 8 a disabled puppet is hidden even in pose 5.
	if( APP.mpMap().miCurrentMap == 8 ){
		if( (mode & 0x10) != 0 ){
			moveflg = false;
			return;
		}
	}
	
	mask2 = false;
	// The roof test runs only while eventflg[137] is false; its result switches which visibility
	// rule applies below.
	if( APP.mpData().eventflg[137] == false ){
		mask2 = APP.mpMap().CheckRoof( (numx * 16), (numy * 16), muki, false );
	}
	
	boolean flip = false;
	// Screen position is the map offset held by app.mpMap plus the puppet's map position.
	px2 = (int)( app.mpMap.miOldPosX + x );
	py3 = (int)( app.mpMap.miOldPosY + y );
	int edgeX = (int)( app.mpMap.miOldPosX - 5.0f + x );
	int edgeY = (int)( app.mpMap.miOldPosY + 12 + y );
	
	mx = px2;
	my = py3;

	int extW = 0;
	int cellX = ( edgeX + 5 ) / 20;
	int cellY = ( edgeY + 5 ) / 20;
	
	if( cellX >= 16 ){
		if( APP.mpMap().miCurrentMap == 19 ){
			if( this.id == 13 ){
				if( APP.mpMap().mbRoof == true ){
				}
			}
		}
	}
	// Clamps cellY to the last 20-pixel row of the display.
	if( cellY >= (APP.v().DISP_HEIGHT / 20.0f)){
		cellY = (int)((APP.v().DISP_HEIGHT / 20.0f) - 1);
	}
	
	// Only puppets within 19 pixels horizontally and 29 vertically of the 320-wide display area
	// are drawn.
	if( (px2 >= -19) && (px2 <= (320 + 19)) &&
		(py3 >= -29) && (py3 <= (APP.v().DISP_HEIGHT + 29)) ){
		// Tile lookup: y is rounded to the nearest row with +10, and x is rounded the same way
		// when it is between cells; x 50 gives 60/20 = 3 rather than 50/20 = 2.
		tileX = x / 20;
		if( tileX < 0 ) tileX = 0;
		tileY = ( y + 10 ) / 20;
		if( tileY < 0 ) tileY = 0;
		if( ( x % 20 ) != 0 ){
			tileX = ( x + 10 ) / 20;
			if( tileX < 0 ) tileX = 0;
		}
		// Within 20 pixels of the bottom edge, the row above is tested instead.
		if( py3 > APP.v().DISP_HEIGHT - (int)(20) ){
			tileY -= 1;
		}
		
		// the puppet is hidden when its tile is covered by the map mask
		boolean visible;
		// On map 0 every puppet is visible.
		if( APP.mpMap().miCurrentMap == 0 ){
			visible = true;
		}
		else if( mask2 ){
			visible = !APP.mpMap().mask[tileX][tileY];
		}
		else{


			if( APP.mpMap().mask[ tileX ][ tileY ] == true ){
				visible = false;
			}
			else{
			
				// On map 19 a puppet in pose 4 is also hidden when the tile to its left is masked.
				if( APP.mpMap().miCurrentMap != 19 ){
					visible = true;
				}
				else if( muki != 4 ){
					visible = true;
				}
				else if( APP.mpMap().mask[ tileX - 1 ][ tileY ] != true ){
					visible = true;
				}
				else{
					visible = false;
				}
				
			}
		
		}
		
		if( visible ){
			// Common sprite sheet: 20x30 cells, two walking frames per direction starting at
			// muki*2, drawn at scale 1.25.
			if( no != 20 && no != 23 ){
				SLRender3D.SetScale( 1.25f, 1.25f );
				frame = muki * 2;

							
				// Except for no 1 and 2, the sheet has no left frames: pose 2 reuses the
				// right-facing frames at 2 mirrored, pose 3 moves to frame 4, and no 19 in pose 4
				// moves to frame 6.
				if ( no != 1 && no != 2){
					if( muki == 2 ){
						frame -= 2;
						flip = true;
					}
					else if( muki == 3 ){
						frame -= 2;
					}
					else if( no == 19 ){
						if( muki == 4 ){
							frame -= 2;
						}
					}
				}
				
				if( muki != 4 && muki != 5 ){
					// Walking frame alternates every 10 counts: cnt 13 gives 13 % 20 = 13, so the
					// second frame is used.
					if( (cnt % 20) < 10 ){
						srcX = ( frame + 0 ) * 20;
					}
					else{
						srcX = ( frame + 1 ) * 20;
					}
				}
				else{
					srcX = frame * 20;
					// Pose 5 is lowered 15 and widened by 5; the later -5 makes the net shift 10
					// pixels down.
					if( muki == 5 ){
						py3 += 15;
						extW = 5;
					}
				}
				
				srcY = 0;				
				dy = -5.0f;

				// no 24 switches to the second sprite row once eventflg[85] is set.
				if( ( no == 24 ) && APP.mpData().eventflg[85] ){
					srcY = 30;
					if( muki == 5 ){
						srcX = 120;
					}
				}
				
				// Pose 5 always uses the cell at (120, 30), overriding the choices above.
				if( muki == 5 ){
					dy = -5.0f;								
					py3 -= 5;
					srcX = 120;
					srcY = 30;
				}
				else if( muki == 4 ){
					// Pose 4 is drawn 12 pixels lower and 5 pixels wider.
					dy = -5.0f + 12.0f;								
					extW += 5;
				}								
									
				app.AddDrawData( img, px2 - 3, py3 - 13 + dy, srcX, srcY, 20 + extW, 30, flip, false, -1 );

			}
			else if( no == 20 ){
				// no 20 uses two frames for all directions, mirrored only for pose 2, with no
				// scale call of its own.
				if( (cnt % 20) < 10 ){
					srcX = 0;
				}
				else{
					srcX = 20;
				}
				
				boolean flip20 = false;
				if( muki == 2 ){
					flip20 = true;
				}
				app.AddDrawData( img, px2 - 3, py3 - 13 - 5, srcX, 0, 20, 30, flip20, false, -1 );
			}
			else if( no == 23 ){
				// no 23 uses columns 0 and 20, or 40 and 60 when facing right or left, never
				// mirrored.
				srcX = 0;
				if( muki == 1 || muki == 2 ){
					srcX = 40;
				}
				if( (cnt % 20) < 10 ){
					srcX = srcX + 0;
				}
				else{
					srcX += 20;
				}
				app.AddDrawData( img, px2 - 3, py3 - 13 - 5, srcX, 0, 20, 30, false, false, -1 );
			}
		}
		
	}
	
}

/**
 * Draw and sync dereference app, so this must run before either of them.
 */
public void SetGame( Dq2 app)
{
	this.app = app;
}

/**
 * Returns true when the point is within r horizontally (20, or 30 in pose 4) and 20 vertically of
 * the puppet or of the cell it is entering: a puppet at (100, 80) and point (115, 95) gives dx 15
 * and dy 15, so true.
 */
public boolean checkCollision( int _x , int _y )
{
	boolean ret = false;
	int rx = x;
	int ry = y;
	
	if( (mode & 0x10) != 0 ){
		ret = false;
	}
	else{
		int r = 20;
		int dx,dy;
		if( muki == 4 ){
			r = 30;
		}
		// On map 8 the puppet with id 0 is tested 10 pixels lower.
		if( ( APP.mpMap().miCurrentMap == 8 ) && ( id == 0 ) ){
			dx = _x - rx;
			dy = _y - ( ry + 10 );
		}
		else{
			dx = _x - rx;
			dy = _y - ry;
		}
		
		if( ( dx == 0) && (dy == 0) ){
			ret = true;
		}
		else if( ( dx > -r ) && ( dx < r ) &&
			( dy > -20 ) && ( dy < 20 ) ){	
			ret = true;
		}
		else if( ( move_px != -1 )&&( move_py != -1 ) ){
			dx = _x - move_px;
			dy = _y - move_py;
			if( ( dx > -r ) && ( dx < r ) &&
				( dy > -20  ) && ( dy < 20  ) ){	
				ret = true;
			}
		}		
		
	}
	return ret;
}

/**
 * Opposite sense to checkCollision: returns false when the point overlaps the puppet and true when
 * it is clear or disabled; x 100 against _x 120 gives dx 20, not below 20, so true.
 */
public boolean checkCollision2( int _x , int _y )
{
	boolean ret = true;
	int dx,dy;
	
	if( (mode & 0x10) != 0 ){
		ret = true;
	}
	else{
		int r = 20;
		if( muki == 4 ){
			r = 30;
		}

		dx = Math.abs( _x - x );
		dy = Math.abs( _y - y );
		if( ( dx > -r ) && ( dx < r ) &&
			( dy > -20 ) && ( dy < 20 ) ){	
			ret = false;
		}
		else{
			ret = true;			
		}
	}
	return ret;
}

/**
 * For direction dir, offsets the point by each COLLISION_MAP entry listed in COLLISION_DIR[dir]
 * from index 1 and returns the first index whose point falls in the box [-r, 10+r] by [0, 10]
 * around the puppet, otherwise -1.
 */
public int checkCollisionEx( int _x , int _y ,int dir )
{
	int ret = -1;
	int dx,dy;	
	int rx = x;
	int ry = y;
	// On map 140, ids 1 to 5 never report a hit.
	if( ( APP.mpMap().miCurrentMap == 140 ) && ( id >= 1 )&&( id <= 5 ) ){
		ret = -1;
	}
	else
	{
			
		if( (mode & 0x10) != 0 ){
			ret = -1;
		}
		else{
			int i;
			int r = 0;
			if( muki == 4 ){
				r = 10;
			}
			for( i = 1 ; i < GameData.COLLISION_DIR[dir].length ; i++ ){
				if( ( APP.mpMap().miCurrentMap == 8 ) && ( id == 0 ) ){
					dx = GameData.COLLISION_MAP[ GameData.COLLISION_DIR[dir][i] ][0] + _x - rx;
					dy = GameData.COLLISION_MAP[ GameData.COLLISION_DIR[dir][i] ][1] + _y -( ry + 10 );
				}
				else{
					dx = GameData.COLLISION_MAP[ GameData.COLLISION_DIR[dir][i] ][0] + _x - rx;
					dy = GameData.COLLISION_MAP[ GameData.COLLISION_DIR[dir][i] ][1] + _y - ry;
				}
				if( ( dx >= -r ) && ( dx <= ( 10 + r ) ) &&
					( dy >= -0 ) && ( dy <= 10 ) ){
					
					ret = i;
					break;
				}
				else
				{
					// Each miss resets ret, so the loop ends at -1 unless it breaks on a hit.
					ret = -1;
				}
			}
			
		}
			
	}
	
	
	return ret;
}

@Override
public void release()
{
	// Both references are nulled after release, so a repeated call does nothing.
	if( img != null ){
		SLFunc.ObjRelease( img );
		img = null;
	}
	if( flipimg != null ){
		SLFunc.ObjRelease( flipimg );
		flipimg = null;
	}
	
}

/**
 * Places the puppet from a table entry and resets all movement state.
 */
public void set(int _id, GameData.MapPuppet _tbl )
{
	id = _id;
	tbl = _tbl;
	no = tbl.no;
	// Values of no above 33 fall back to 0 before the texture name is looked up.
	if(  no > 33 ){
		no = 0;
	}
	
	// Table coordinates are scaled by 1.25; tbl.x 48 gives x 60 and numx 3.
	x = (int)( tbl.x * 1.25f );
	y = (int)( tbl.y * 1.25f );
	
	numx = (int)( x / 20.0f );
	numy = (int)( y / 20.0f );
	
	muki = tbl.muki;
	old_x = x;
	old_y = y;
	mode = tbl.mode;

	modework = 0;
	wait = 0;
	moveflg = false;
	move_x = 0;
	move_y = 0;
	evtmove_x = 0;
	evtmove_y = 0;
	evtwait = 500;

	// Releases any earlier image, so one instance can be set again.
	if( img != null ){
		SLFunc.ObjRelease( img );
		img = null;
	}
	
	String fname = GameData.charaTex_Name[no];

	img = SLImage.CreateImage( APP.mpRes().getData( fname ), 4 );
	img.setNearest( true );
	
	collision  = true;
	muki_lock = false;
	cnt_lock = false;
	// -1 marks that there is no cell being entered.
	move_px = -1;
	move_py = -1;

}

/**
 * Per-frame update; each call ends with Draw() unless mode bit 0x10 returns early.
 */
public void sync()
{
	// Saved first so that any block can return the puppet to where this frame began.
	old_x = x;
	old_y = y;	
	if( ( mode & 0x10 ) != 0 ){
		moveflg = false;
		return;
	}

	// During an event, movement comes only from evtmove, and collision is switched off so scripted
	// moves pass through.
	if( app.event.flg ){
		if( evtmove_x == 0 ){
			move_x = 0;
		}
		if( evtmove_y == 0 ){
			move_y = 0;
		}
		
		if( ( moveflg == false )&&( wait == 0 ) ){
			if( evtmove_x > 0 ){
				move_x = 4;
				collision = false;
			}
			else if( evtmove_x < 0 ){
				move_x = -4;
				collision = false;
			}
			if( evtmove_y > 0 ){
				move_y = 4;
				collision = false;
			}
			else if( evtmove_y < 0 ){
				move_y = -4;
				collision = false;
			}
		}
		
	}
	else if( ( moveflg == false )&&( wait == 0 ) ){
		if( app.mpMap.miCurrentMap == 12 ) {
			int puppetEvent = tbl.event;
		}

		// Outside events, movement is chosen only when idle and wait is 0.
		collision = true;
		
		// low nibble of mode: 1 and 2 wander randomly, 3 to 9 follow fixed routes
		int pattern = mode & 0xf;
		// Random wander stays within range of home: 40 pixels, or 20 for pattern 1; pattern 0
		// never moves.
		int range = 40;
	    switch( pattern ){
		case 0:
			break;
		case 1:
			range = 20;
		    break;	        	        
		case 2:
			break;
        case 3:
        	// Route stages issue at most one cell step per call and advance when a limit is
        	// reached; after each cell wait becomes 1000, a pause of about 50 calls. Pattern 3
        	// goes up 20, right 40, down to +20, left to 0, up to 0, then restarts.
        	switch( modework ){
        	case 0:
        			if( y - tbl.y * 1.25f > -20 ){
        				move_y = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 1:
        			if( x - tbl.x * 1.25f < 40 ){
        				move_x = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
        			if( y - tbl.y * 1.25f < 20 ){
        				move_y = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 3:
        			if( x - tbl.x * 1.25f > 0 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 4:
                	if( y - tbl.y * 1.25f > 0 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	default:
        		modework = 0;
        		break;
        	}
        	break;
        case 4:
        	// Pattern 4 walks down to +120 and back, facing right with a 4000 pause at stages 0,
        	// 4, 8 and 12; pattern 5 below follows the same shape facing left.
        	switch( modework ){
        	case 0:
        		muki = 1;
				wait = 4000;
        		modework++;
        		break;
        	case 1:
        			if( y - tbl.y * 1.25f < 20 ){
        				move_y = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
        			if( x - tbl.x * 1.25f > -20 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 3:
                	if( y - tbl.y * 1.25f < 60 ){
                		move_y = 4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	case 4:
        			muki = 1;
    				wait = 4000;
    				modework++;
        		break;
        	case 5:
            		if( y - tbl.y * 1.25f < 100 ){
            			move_y = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 6:
            		if( x - tbl.x * 1.25f < 0 ){
            			move_x = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 7:
                	if( y - tbl.y * 1.25f < 120 ){
                		move_y = 4;
                	}
                	else{
                		modework++;
                	}
        		break;	    
        	case 8:
        			muki = 1;
    				wait = 4000;
    				modework++;
        		break;
        	case 9:
            		if( y - tbl.y * 1.25f > 100 ){
            			move_y = -4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 10:
            		if( x - tbl.x * 1.25f > -20 ){
            			move_x = -4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 11:
                	if( y - tbl.y * 1.25f > 60 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;	    
        	case 12:
        			muki = 1;
    				wait = 4000;
    				modework++;
        		break;
        	case 13:
                	if( y - tbl.y * 1.25f > 20 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	case 14:
            		if( x - tbl.x * 1.25f < 0 ){
            			move_x = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 15:
                	if( y - tbl.y * 1.25f > 0 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	default:
        		modework = 0;
        	}
        	break;	        	        	        
        case 5:
        	switch( modework ){
        	case 0:
        		muki = 2;
				wait = 4000;
        		modework++;
        		break;
        	case 1:
        			if( y - tbl.y * 1.25f < 40 ){
        				move_y = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
        			if( x - tbl.x * 1.25f > -20 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 3:
                	if( y - tbl.y * 1.25f < 60 ){
                		move_y = 4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	case 4:
        			muki = 2;
    				wait = 4000;
    				modework++;
        		break;
        	case 5:
            		if( y - tbl.y * 1.25f < 80 ){
            			move_y = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 6:
            		if( x - tbl.x * 1.25f < 0 ){
            			move_x = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 7:
                	if( y - tbl.y * 1.25f < 120 ){
                		move_y = 4;
                	}
                	else{
                		modework++;
                	}
        		break;	    
        	case 8:
        			muki = 2;
    				wait = 4000;
    				modework++;
        		break;
        	case 9:
            		if( y - tbl.y * 1.25f > 80 ){
            			move_y = -4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 10:
            		if( x - tbl.x * 1.25f > -20 ){
            			move_x = -4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 11:
                	if( y - tbl.y * 1.25f > 60 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;	    
        	case 12:
        			muki = 2;
    				wait = 4000;
    				modework++;
        		break;
        	case 13:
                	if( y - tbl.y * 1.25f > 40 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	case 14:
            		if( x - tbl.x * 1.25f < 0 ){
            			move_x = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	case 15:
                	if( y - tbl.y * 1.25f > 0 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
        		break;
        	default:
        		modework = 0;
        	}
        	break;
	    case 6:
       		// Pattern 6 faces up and waits 2000, steps left one cell, waits again, then returns.
       		switch( modework ){
        	case 0:
        		muki = 3;
				wait = 2000;
        		modework++;
        		break;
        	case 1:
        			if( x - tbl.x * 1.25f > -20 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
    				muki = 3;
            		wait = 2000;
        			modework++;
        		break;
        	case 3:
            		if( x - tbl.x * 1.25f < 0 ){
            			move_x = 4;
            		}
            		else{
                		modework++;
            		}
        		break;	    
        	default:
        		modework = 0;
        	}
        	break;	        	        	        	        
	    case 7:
       		// Pattern 7 traces a loop: down 60, left to -80, up to -60, right to 0, down to 0.
       		switch( modework ){
        	case 0:
        			if( y - tbl.y * 1.25f < 60 ){
        				move_y = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 1:
        			if( x - tbl.x * 1.25f > -80 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
                	if( y - tbl.y * 1.25f > -60 ){
                		move_y = -4;
                	}
                	else{
                		modework++;
                	}
    			break;
        	case 3:
        			if( x - tbl.x * 1.25f < 0 ){
        				move_x = 4;
        			}
        			else{
                		modework++;
        			}
        		break;	    
        	case 4:
            		if( y - tbl.y * 1.25f < 0 ){
            			move_y = 4;
            		}
            		else{
                		modework++;
            		}
        		break;
        	default:
        		modework = 0;
        	}
		    break;
	    case 8:
    		// Pattern 8 does not return home: after reset, case 0 runs from -120, so it then
    		// circles x -140 to -120 and y -220 to -180.
    		switch( modework ){
        	case 0:
        			if( x - tbl.x * 1.25f > -140 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 1:
        			if( y - tbl.y * 1.25f > -220 ){
        				move_y = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
        			if( x - tbl.x * 1.25f < -120 ){
        				move_x = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 3:
        			if( y - tbl.y * 1.25f < -180 ){
            			move_y = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	default:
        		modework = 0;
        	}
	    	break;
	    case 9:
    		// Pattern 9 from home skips case 0 at once, then loops over x -180 to -140 and y 40 to
    		// 80.
    		switch( modework ){
        	case 0:
        			if( x - tbl.x * 1.25f < -140 ){
        				move_x = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 1:
        			if( y - tbl.y * 1.25f < 80 ){
        				move_y = 4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 2:
        			if( x - tbl.x * 1.25f > -180 ){
        				move_x = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	case 3:
        			if( y - tbl.y * 1.25f > 40 ){
            			move_y = -4;
        			}
        			else{
        				modework++;
        			}
        		break;
        	default:
        		modework = 0;
        	}
	    	break;	        	        
		default:                    
		    break;
		}

	    if( pattern == 1 || pattern == 2 ){
	        // Picks 0 to 13: 1 to 8 step one cell if still within range, 9 to 12 only turn and
	        // wait 1000, and other values leave the puppet idle.
	        switch( GameSys.getRand()%( 12 + 2 ) )
	        {
	        case 1:
	        case 2:
				if( ( x - tbl.x * 1.25f ) > -range ){
					move_x = -4;
				}
	            break;
	        case 3:
	        case 4:
				if( ( x - tbl.x * 1.25f ) < range ){
					move_x = 4;
				}
	            break;
	        case 5:
	        case 6:
				if( ( y - tbl.y * 1.25f ) > -range ){
					move_y = -4;
				}
	            break;
	        case 7:
	        case 8:
				if( ( y - tbl.y * 1.25f ) < range ){
					move_y = 4;
				}
	            break;
	        case 9:
				muki = 3;
				wait = 1000;
				break;
	        case 10:
				muki = 0;
				wait = 1000;
				break;
	        case 11:
				muki = 2;
				wait = 1000;
				break;
			case 12:
				muki = 1;
				wait = 1000;
				break;
	        }
	    }
	
	}


    // No move this frame restores collision.
    if( ( move_x == 0 ) && ( move_y == 0 ) && ( !moveflg ) ){
        collision  = true;
    }
    else{
    	
    	// Vertical movement is tested last, so it wins the facing when both axes move.
    	if( !muki_lock ){
			if( move_x < 0 ){
				muki = 2;
			}
			if( move_x > 0 ){
				muki = 1;
			}
			if( move_y < 0 ){
				muki = 3;
			}
			if( move_y > 0 ){
				muki = 0;
			}
    	}
    	
		// Event moves add 4 * 1.25, so x changes by 5 per frame instead of 4.
		if( app.event.flg ){
	        x += (move_x * 1.25f);
	        y += (move_y * 1.25f);
		}
		else{
	        x += move_x;
	        y += move_y;
		}
		// The target cell is the neighbour of numx/numy in the direction of travel; numx 3 moving
		// left gives move_px 40.
		move_px = x;
		move_py = y;	
		if( move_x < 0 ) {
			move_px = (int)( ( numx - 1 ) * 20.0f );
			move_py = (int)( numy * 20.0f );
		}
		if( move_x > 0 ){
			move_px = (int)( ( numx + 1 ) * 20.0f );
			move_py = (int)( numy * 20.0f );
		}
		if( move_y < 0 ){
			move_py = (int)( ( numy - 1 ) * 20.0f );
			move_px = (int)( numx * 20.0f );
		}
		if( move_y > 0 ){
			move_py = (int)( ( numy + 1 ) * 20.0f );
			move_px = (int)( numx * 20.0f );
		}
		
    	// CheckHitPuppet true rolls the move back; a MapHit true lets it stand, false rolls it
    	// back, and with bit 0x20 each other enabled puppet must also pass checkCollision2.
    	if( collision )
    	{
    		if( APP.mpChara().CheckHitPuppet( id ) == true ){
        		x = old_x;
        		y = old_y;
        		move_px = -1;
        		move_py = -1;
    		}
    		else if( app.mpMap.MapHit( numx , numy , muki , id , false ) == true ){
    			if( (mode & 0x20) != 0 ){
    				for( int i = 0 ; i < app.mpData.map[app.mpMap.miCurrentMap].puppet_cnt ; i++ ){
    		    		if( ( app.mbPuppetEnable[i] == true ) && ( id != app.mpPuppet[i].id ) ){
    		    			if( app.mpPuppet[i].checkCollision2( x , y ) == false ){ 
    		    				x = old_x;
    		    				y = old_y;
        		        		move_px = -1;
        		        		move_py = -1;
    		        			break;
    		        		}
    		    		}
    		    	}
    			}
    		}
    		else{
        		x = old_x;
        		y = old_y;
        		move_px = -1;
        		move_py = -1;
    		}
    	}
    	
		// Event moves use up evtmove; wait is cleared, except for no 24, so the next step starts
		// at once.
		if( app.event.flg ){
			evtmove_x -= move_x;
			evtmove_y -= move_y;
			if( evtmove_x == 0 ){
				move_x = 0;
			}
			if( evtmove_y == 0 ){
				move_y = 0;
			}
			if( no != 24 ){
				wait = 0;
			}
		}
        
        
		// An axis finishes when it lands on a multiple of 20: x 60 stepping +4 reaches 80 after
		// five calls and numx becomes 4.
		if( ( x % 20 ) == 0 ){
			numx = (int)( x / 20.0f );
			move_x = 0;
		}
		if( ( y % 20 ) == 0 ){
			numy = (int)( y / 20.0f );
			move_y = 0;
		}
		// Once both axes stop, the puppet is idle and pauses for evtwait in an event or 1000
		// otherwise.
		if( ( move_x == 0 ) && ( move_y == 0 ) ){
			moveflg = false;
			move_px = -1;
			move_py = -1;
			if( app.event.flg ){
				wait = evtwait;
			}
			else{
				wait = 1000;
			}
		}
		else{
			moveflg = true;
		}
    }
	// Counts down by 20 per call: 1000 lasts 50 calls and evtwait 500 lasts 25; a negative value
	// is reset to 0.
	if( wait > 0 ){
		wait -= 20;
	}
	else if( wait < 0 ){
		wait = 0;
	}
	// While eventflg[137] is set, waits are cancelled for every puppet except no 24.
	if( APP.mpData().eventflg[137] && ( no != 24 ) ){
		wait = 0;
	}
    if( !APP.puppet_lock() && !cnt_lock ){
    	// The mask wraps cnt from 65535 back to 0.
    	cnt = ( cnt + 1 ) & 0xffff;
    }
	// Drawing after the step shows the position reached this frame.
	Draw();
}

};
