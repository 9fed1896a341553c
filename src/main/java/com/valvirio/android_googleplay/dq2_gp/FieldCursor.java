/*
 * Turns touch input into one of four drag directions or a tap, drawn as a base sprite with four
 * arrow sprites around it and two knob sprites that follow the finger. hitTest decides whether a
 * press belongs to the pad: directly over it, or, for a press farther away, once the finger has
 * moved far enough from where it landed. update reads the touch position, picks dir and mode and
 * lights the matching arrow, and getDirectionFlags turns dir into a bit for callers. setPaused,
 * updateFrame and updateSprites share a looping fader that cross-fades the two knob sprites while
 * paused.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.FrameTimer;
import com.valvirio.android_googleplay.lib.MathUtil;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SceneNode;
import com.valvirio.android_googleplay.lib.Sprite;
import com.valvirio.android_googleplay.lib.Texture;
import com.valvirio.android_googleplay.lib.TouchView;
import com.valvirio.android_googleplay.lib.Vec2;

class FieldCursor extends SceneNode {
	public FieldCursor(Texture[] baseSpr,TouchView touch) {
		super();
		input=touch;
		
		sprites = new Sprite[7];
		targetPos = new Vec2();
		waypoints = Vec2.createArray(2);
		state = 0;
		anchorPos = new Vec2();
		// Distance from the centre to each arrow: half of 80 plus the base height less half an
		// arrow height.
		float s = (80+baseSpr[0].getHeight()-baseSpr[1].getHeight()/2)/2;
		Vec2 sub = new Vec2();
		sub.x = baseSpr[1].getWidth();
		sub.y = baseSpr[1].getHeight()/2;
		// Index 0 is the base, 1 to 4 the two-frame arrows at (0,-s), (0,s), (-s,0) and (s,0), and
		// 5 and 6 the knob sprites; update relies on this layout, with frame 1 marking the chosen
		// arrow.
		for (int i=0; i<7; ++i) {
			Sprite spr=null;
			switch(i) {
			case 0: spr=new Sprite(baseSpr[0]); break;
			case 1: case 2: case 3: case 4:
				spr=new Sprite(baseSpr[1]);
				spr.setGrid(1,2,0);
				break;
			case 5: case 6:
				spr=new Sprite(baseSpr[2]);
				spr.setGrid(1,2,0);
				break;
			default: continue;
			}
			switch(i) {
			case 1: spr.setPosition(0,-s); break;
			case 2: spr.setPosition(0,s); spr.setRotation(180); break;
			case 3: spr.setPosition(-s,0); spr.setRotation(270); break;
			case 4: spr.setPosition(s,0); spr.setRotation(90); break;
			}
			spr.centerOrigin();
			sprites[i]=spr;
			addChild(sprites[i]);
		}
		fader=new FrameTimer();
		paused=false;
		// distance starts as half the base width; hitTest scales it, and update uses distance-70
		// as the knob's reach.
		setDistance(sprites[0].getSize().x/2);
		centerOrigin();
		setTouchEnabled(true);
		resetCursor();
		update();
	}
	@Override
	public Vec2 getTouchSize() {
		Vec2 size=sprites[0].getSize();
		size.x*=scale.x;
		size.y*=scale.y;
		return size;
	}
	public void setDistance(float msec) { distance = msec; }
	public void updateTarget(Vec2 pos) {
		// Stored without screenOffsetX so it matches position; hitTest and update add the offset
		// back when comparing with raw touch points.
		targetPos.setXY(pos.x - screenOffsetX, pos.y);
	}
	public int getDirectionFlags() {
		int result = 0;
		// Mode 1 reports nothing; otherwise dir 0,1,2,3,4 maps to bits 2,8,1,4,16, and in mode 2 a
		// dir of -1 reports lastDir instead.
		if (mode!=1) {
			int wk=dir;
			if (mode==2 && dir==-1) wk=lastDir;
			switch(wk) {
			case 0: result=2; break;
			case 1: result=8; break;
			case 2: result=1; break;
			case 3: result=4; break;
			case 4: result=16; break;
			}
		}
		return result;
	}
	@Override
	public boolean hitTest(Vec2 p) {
		Vec2 butPos=new Vec2();
		Vec2 thresh=new Vec2();
		// Accept radius is the scaled distance, but below 150/displayScale it is remapped into
		// 70..150 (over displayScale): at scale 1, a distance*scale.x of 75 gives 0.5*80+70 = 110,
		// so a small pad still gets a wide hit area.
		float curTime = SLFunc.getDisplayScale();
		float maxFrame=distance*scale.x;
		float maxFar=150.0f/curTime;
		float maxLimit=70.0f/curTime;
		float curMax=maxFrame;
		if (maxFrame<maxFar) {
			curMax=((maxFrame/maxFar)*(maxFar-maxLimit))+maxLimit;
		}
		boolean result=false;
		butPos.x=(bounds.left+bounds.right)/2.0f-p.x+screenOffsetX;
		butPos.y=(bounds.top+bounds.bottom)/2.0f-p.y;
		thresh.x=0;
		thresh.y=0;
		Vec2 tp=new Vec2(butPos);
		// A press outside the radius first anchors a floating pad at the press point (state 2) and
		// is refused; later calls accept it once the finger is at least hitRadius from that
		// anchor. A press inside sets state 1 and is accepted at once.
		if (MathUtil.length(tp)>curMax) {
			if (state==0) {
				long now=input.getTime(0);
				resetCursor();
				startTime=now;
				state=2;
				anchorPos.set(p);
			} else if (state==2) {
				Vec2 wc=new Vec2(p);
				wc.x-=anchorPos.x;
				wc.y-=anchorPos.y;
				if (MathUtil.length(wc)>=hitRadius) {
					result=true;
				}
			}
		} else {
			if (state==0) state=1;
			result=true;
		}
		return result;
	}
	public void resetCursor() {
		waypoints[0].set(targetPos);
		waypoints[1].set(targetPos);
		dir=-1;
		lastDir=-1;
		turning=false;
		touchStarted=false;
		clearTouchState();
		// The dead zone before a direction counts goes back to 75, scaled.
		hitRadius=75*scale.x;
		state=0;
	}
	public void update() {
		updateTarget(input.getNowPos());
		long curTime = input.getTime(0);
		// On touch down, direction tracking restarts and t is measured from now.
		if (isTouchDown()) {
			resetCursor();
			startTime=curTime;
		}
		int[] flags = new int[7];
		float msec;
		for(int i=1; i<=6; ++i) flags[i]=0;
		if (!isTouching()) {
			if (wasTouching()) touchStarted=true;
		}
		int prevDir=dir;
		// Time since the touch began; under 100 sets mode 1 below.
		int t=(int)(SLFunc.currentTime()-startTime);
		if (isTouching()) {
			for (int i=0; i<7; ++i) {
				if (i!=5 && i!=6) sprites[i].setAlpha(165);
			}
			sprites[5].setBlendMode(1);
			sprites[6].setBlendMode(1);
			Vec2 offset=new Vec2(targetPos);
			// A floating pad measures from the anchor, adding screenOffsetX back because anchorPos
			// holds a raw touch point; otherwise it measures from the pad's own position.
			if (state==2) {
				offset.x-=anchorPos.x;
				offset.x+=screenOffsetX;
				offset.y-=anchorPos.y;
			} else {
				offset.x-=position.x;
				offset.y-=position.y;
			}
			float m = MathUtil.length(offset);
			float deg=MathUtil.angleOf(offset.x,-offset.y);
			// Shifting by 45 gives each direction a 90-degree sector centred on deg 0, 90, 180 or
			// 270: deg 30 gives 75, dir 0; deg 50 gives 95, dir 3.
			msec = deg+45.0f;
			if (msec>=360) msec-=360;
			if (m<hitRadius) {
				dir=-1;
				waypoints[0].set(targetPos);
			} else {
				if (msec<90) {
					dir=0;
				} else if (msec<180) {
					dir=3;
				} else if (msec<270) {
					dir=1;
				} else {
					dir=2;
				}
				// Reduces msec to the position within the current sector, 0 to 90, with 45 at its
				// centre.
				msec+=90;
				while (msec>=90) msec-=90;
				if (msec<32.5f || msec>=90.0f-32.5f) {
					// near a diagonal: the drag direction may switch to the neighbouring side
					Vec2 tp=new Vec2();
					tp.x=targetPos.x-waypoints[0].x;
					tp.y=targetPos.y-waypoints[0].y;
					// Only moves longer than 10 since the last waypoint are judged. The move angle
					// is turned relative to the current side and half of the sector, so a result
					// of -90 or less means the finger is heading across the diagonal, and dir
					// switches to the neighbouring side. Shorter moves keep the previous dir while
					// turning, so jitter does not flip it back.
					if (MathUtil.length(tp)>10.0f) {
						float moveDeg=MathUtil.angleOf(tp.x,-tp.y);
						float deg2=moveDeg;
						if (msec>=45.0f) deg2+=90.0f;
						switch(dir) {
						case 0:
							deg2=moveDeg;
							break;
						case 1:
							if (msec<45.0f) deg2-=180.0f;
							else deg2-=270.0f;
							break;
						case 2:
							if (msec<45.0f) deg2-=270.0f;
							else deg2=moveDeg;
							break;
						case 3:
							if (msec<45.0f) deg2-=90.0f;
							else deg2-=180.0f;
							break;
						}
						if (deg2<=-180) {
							deg2+=360.0f;
						} else if (deg2>=180) {
							deg2-=360.0f;
						}
						if (msec>=45.0f) deg2*=-1.0f;
						if (deg2<0 && MathUtil.abs(deg2)>=90.0f) {
							switch(dir) {
							case 0:
								if (msec<45.0f) dir=2;
								else dir=3;
								break;
							case 1:
								if (msec<45.0f) dir=3;
								else dir=2;
								break;
							case 2:
								if (msec<45.0f) dir=1;
								else dir=0;
								break;
							case 3:
								if (msec<45.0f) dir=0;
								else dir=1;
								break;
							}
							turning=true;
						}
						waypoints[0].set(targetPos);
					} else {
						if (turning) dir=prevDir;
					}
				} else {
					// Between 32.5 and 57.5 the sector alone decides, and any earlier turn is
					// dropped.
					turning=false;
				}
				// The arrow index is dir+1; flags set the frames at the end, and flags[5] switches
				// the knob to its second frame.
				int bt=-1;
				switch(dir) {
				case 0: bt=1; break;
				case 1: bt=2; break;
				case 2: bt=3; break;
				case 3: bt=4; break;
				}
				if (bt!=-1) {
					flags[bt]=1;
					sprites[bt].setAlpha(255);
					flags[5]=1;
				}
			}
			Vec2 subOffs=new Vec2();
			// The knob moves along deg by the finger distance, capped at distance-70.
			float maxLen=distance-70;
			if (m>maxLen) m=maxLen;
			subOffs.x=MathUtil.cosDeg(deg)*m;
			subOffs.y=-m*MathUtil.sinDeg(deg);
			sprites[5].moveTo(subOffs);
			sprites[6].moveTo(subOffs);
		} else {
			for (int i=0; i<7; ++i) {
				if (i!=5 && i!=6) sprites[i].setAlpha(102);
			}
			sprites[5].setPosition(0,0);
			sprites[6].setPosition(0,0);
			dir=-1;
		}
		switch(dir) {
		case 0: case 1: case 2: case 3:
			// Once a direction is held, the dead zone shrinks to 20, so moving back toward the
			// centre keeps it until within 20.
			hitRadius=20;
			break;
		}
		if (isTouchUp()) {
			Vec2 offset = new Vec2(targetPos);
			offset.x -= position.x;
			offset.y -= position.y;
			float m = MathUtil.length(offset);
			if (m < hitRadius) {
				dir = 4;
			}
		}
		// Mode 2 means released with a remembered lastDir. Mode 1 means within the first 100 of t,
		// where flags are withheld but lastDir records the direction. A tap always gives mode 0.
		mode = 0;
		if (dir!=4) {
			if (isTouchUp() && lastDir!=-1) {
				mode = 2;
			} else if (t < 100) {
				mode = 1;
				if (dir!=-1) lastDir=dir;
			}
		}
		// flags[6] stays 0 here; updateSprites sets frame 1 on sprite 6 while paused.
		for(int i=1; i<=6; ++i) sprites[i].setFrame(flags[i]);
		updateSprites();
	}
	public void setPaused(boolean tf) {
		if (paused != tf) {
			paused = tf;
			// Only pausing starts the fade; on unpause updateSprites stops reading the fader.
			if (tf) startFade(1);
			updateSprites();
		}
	}
	public void startFade(float time) {
		fader.setStartTime(SLFunc.getClock().now());
		fader.setFrameRate(60.0f);
		fader.setDuration(time);
		fader.setLooping(true);
		fader.start();
	}
	@Override
	public boolean isFinished() {
		// An unpaused cursor counts as finished at once; a paused one only when the fader is done.
		return !paused ? true : fader.isDone();
	}
	@Override
	public boolean updateFrame() {
		if (!fader.update()) {
		}
		updateSprites();
		return isFinished();
	}
	protected void updateSprites() {
		if (isTouching()) {
			sprites[5].setAlpha(331);
			sprites[6].hide();
		} else if (!paused) {
			sprites[5].setAlpha(204);
			sprites[6].hide();
		} else {
			float time;
			float waveTime=1.3f;
			// Maps elapsed time to 1.3..3.9, wraps past 2.6, folds values above 1.3 and caps at 1.
			// At elapsed 0 time is 1, so sprite 5 gets alpha 0 and sprite 6 gets 255*0.8 = 204; at
			// half a period time is 0, the reverse, so the knobs cross-fade each period.
			time = fader.getElapsed()*(waveTime*2)/fader.getPeriod()+waveTime;
			if (time>=waveTime*2) time-=waveTime*2;
			if (time>waveTime) time=waveTime*2-time;
			if (time>1) time=1;
			float alpha1 = 1.0f - time;
			float alpha2 = 1.0f - alpha1 * alpha1;
			alpha1 = 1.0f - time * time;
			sprites[5].setAlpha((int)(alpha1*255*alphaScale));
			sprites[6].setAlpha((int)(255*alpha2*alphaScale));
			sprites[6].show();
			sprites[6].setFrame(1);
		}
	}
	private float distance = 0.0f;
	private final float pulseMax = 1.3f;
	private final float minScale = 1.0f;
	private final float alphaScale = 0.8f;
	private final float radius = 75.0f;
	private boolean paused;
	private FrameTimer fader=null;
	private Sprite[] sprites;
	private Vec2 targetPos;
	private Vec2[] waypoints;
	/**
	 * -1 none, 0 to 3 the directions of arrows 1 to 4, 4 a tap.
	 */
	private int dir;
	private int lastDir;
	private int mode;
	private boolean turning;
	/**
	 * 0 idle, 1 press accepted over the pad, 2 floating pad anchored at anchorPos.
	 */
	private int state;
	private Vec2 anchorPos;
	private long startTime;
	private float hitRadius;
	private TouchView input;
}
