/*
 * Keeps one character on the field map in step with the 20-unit tile grid. setup places it from a
 * movement spec, scaling the spec's coordinates by 1.25 and loading its sprite sheet. update is
 * meant to run once per tick: it either carries out a scripted move while the owner's map scene
 * runs an event, or picks the next step from the pattern in the low four bits of flags; it then
 * moves, rejects blocked moves, snaps to tiles, counts down the wait timer and ends by calling
 * draw. draw culls the sprite, hides it on hidden tiles and picks a sheet cell from mode and the
 * frame counter. hitTest, findSegment and isOutside are position queries, and update uses
 * isOutside against the owner's other characters. setOwner and setup must both run before update,
 * which reads owner's scenes and character list as well as spec.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Disposable;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SpriteRenderer;
import com.valvirio.android_googleplay.lib.Texture;

/**
 * Positions are in the scaled field space, where one tile is 20 units and the owner's map offset
 * turns them into screen coordinates.
 */
public class MapCharacter extends Disposable {
    /**
     * Start point, sprite kind, facing and flags come from here, and every pattern in update
     * measures its limits from spec.x and spec.y times 1.25.
     */
    public DataTables.MoveSpec spec;
    /**
     * Passed to the event manager and to checkMove, used to skip this character in the overlap
     * loop, and special-cased on map 8 (slot 0) and map 140 (slots 1 to 5).
     */
    public int slot;
    public int x;
    public int y;
    /**
     * Tile column the character last stood aligned on; update only changes it when x is a multiple
     * of 20, so during a step it still names the starting tile.
     */
    public int tileX;
    public int tileY;
    /**
     * Facing set by update from the step signs: 0 for +y, 1 for +x, 2 for -x, 3 for -y. Values 4
     * and 5 can arrive through spec.direction; they widen hitTest and change the sprite cell in
     * draw.
     */
    public int mode;
    /**
     * Index into DataTables.spriteNames; kinds 1, 2, 19, 20, 23 and 24 also change drawing or
     * waiting.
     */
    public int kind;
    /**
     * Position at the start of the current update, restored when a move is rejected.
     */
    public int prevX;
    public int prevY;
    /**
     * The low four bits pick the movement pattern, bit 16 freezes the character and bit 32 turns
     * on the overlap check against other characters.
     */
    public int flags;
    /**
     * Scripted distance still to go, in unscaled units: each scripted tick subtracts the 4-unit
     * step while the position moves 5 units.
     */
    public int remainX;
    public int remainY;
    /**
     * True while update drives the character itself; a scripted step clears it, and that skips the
     * map and overlap checks.
     */
    public boolean active;
    /**
     * True while the character is between tiles; a new step is only chosen when this is false.
     */
    public boolean moving;
    /**
     * Animation counter; draw alternates cells every 10 values of frame % 20.
     */
    public int frame;
    public Texture spriteA;
    public Texture spriteB;
    /**
     * Per-tick displacement of plus or minus 4, cleared when the axis reaches a tile boundary.
     */
    public int stepX;
    public int stepY;
    public BattleContext owner;
    /**
     * Leg index within route patterns 3 to 9; it advances when a leg's limit is reached and the
     * default branch resets it to 0.
     */
    public int patternStep;
    /**
     * Countdown that must reach 0 before a new step is chosen; update lowers it by 20 per call.
     */
    public int waitTimer;
    /**
     * Corner of the destination tile while a step is in progress, or -1 when idle; hitTest also
     * tests this point.
     */
    public int targetX;
    public int targetY;
    /**
     * Wait applied after a scripted step ends; setup sets it to 500.
     */
    public int moveDelay;
    /**
     * When true, update moves the character without turning it to face the move.
     */
    public boolean blocked;
    /**
     * When true, frame stops advancing, which freezes the walk animation.
     */
    public boolean paused;
    /**
     * Screen position last computed by draw.
     */
    public int screenX;
    public int screenY;

    /**
     * Only partly initialises: spec is null and no sprite is loaded, so setup must run before
     * update or draw. A target of -1 means hitTest has no destination to check.
     */
    public MapCharacter() {
        spec = null;
        x = 0;
        y = 0;
        tileX = 0;
        tileY = 0;
        mode = 0;
        prevX = 0;
        prevY = 0;
        remainX = 0;
        remainY = 0;
        moving = false;
        frame = 0;
        spriteA = null;
        spriteB = null;

        targetX = -1;
        targetY = -1;
    }

    public void setOwner(BattleContext owner) {
        this.owner = owner;
    }

    @Override
    public void dispose() {
        if (spriteA != null) {
            SLFunc.release(spriteA);
            spriteA = null;
        }
        if (spriteB != null) {
            SLFunc.release(spriteB);
            spriteB = null;
        }
    }

    /**
     * Scales the spec position by 1.25 and derives the tile by dividing by 20: spec.x 48 gives x
     * 60 and tileX 3. Movement, wait and target state are reset, facing and flags are copied, and
     * a fresh sheet is loaded for the kind.
     */
    public void setup(int slot, DataTables.MoveSpec spec) {
        this.slot = slot;
        this.spec = spec;
        kind = spec.kind;
        // Kinds above 33 fall back to sprite 0.
        if (kind > 33) {
            kind = 0;
        }
        x = (int) (spec.x * 1.25F);
        y = (int) (spec.y * 1.25F);
        tileX = (int) (x / 20.0f);
        tileY = (int) (y / 20.0f);
        mode = spec.direction;
        prevX = x;
        prevY = y;
        flags = spec.flags;
        patternStep = 0;
        waitTimer = 0;
        moving = false;
        stepX = 0;
        stepY = 0;
        remainX = 0;
        remainY = 0;
        moveDelay = 500;
        // Releases a sheet left from an earlier setup on this object before loading the new one;
        // spriteB is not touched here.
        if (spriteA != null) {
            SLFunc.release(spriteA);
            spriteA = null;
        }
        String spriteName = DataTables.spriteNames[kind];
        spriteA = Texture.create(Game2.getResourceLoader().loadBitmap(spriteName), 4);
        spriteA.setEnabled(true);
        active = true;
        blocked = false;
        paused = false;
        targetX = -1;
        targetY = -1;
    }

    /**
     * True when the point lies inside the character's box around its current position, or, while
     * it is stepping, inside the same box around the destination tile corner. Frozen characters
     * (bit 16) never match.
     */
    public boolean hitTest(int pointX, int pointY) {
        int baseY = this.y;
        boolean result;
        if ((flags & 16) != 0) {
            result = false;
        } else {
            int range;
            // Facing 4 widens the horizontal half-width from 20 to 30; the vertical half-width
            // stays 20.
            if (mode == 4) {
                range = 30;
            } else {
                range = 20;
            }
            if (mode == 5) {
                baseY -= 0;
            }
            int dx;
            int dy;
            // On map 8 the slot-0 character is tested against a point 10 units below its position.
            if (Game2.getField().mapId == 8 && slot == 0) {
                dx = pointX - x;
                baseY += 10;
                dy = pointY - baseY;
            } else {
                dx = pointX - x;
                dy = pointY - this.y;
            }
            if (dx == 0 && dy == 0) {
                result = true;
            } else if ((dx > (-range) && dx < range && dy > -20 && dy < 20 ? true : false)) {
                result = true;
            } else if (targetX != -1 && targetY != -1) {
                int tx = pointX - targetX;
                int ty = pointY - targetY;
                result = (tx > (-range) && tx < range &&
                        !(ty <= -20.0f) && !(ty >= 20.0f)) ? true : false;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Walks the entries of DataTables.paths[pathIndex] from index 1 and returns the first index
     * whose DataTables.positions pair, added to the point, falls in a small window at the
     * character's position. Returns -1 if none match, if bit 16 is set, or for slots 1 to 5 on map
     * 140.
     */
    public int findSegment(int pointX, int pointY, int pathIndex) {
        int baseY = this.y;
        int result;
        if (Game2.getField().mapId == 140 && slot >= 1 && slot <= 5) {
            result = -1;
        } else if ((flags & 16) != 0) {
            result = -1;
        } else {
            int margin;
            // Facing 4 widens the window to 10 units on each side of its usual 0 to 10 span.
            if (mode == 4) {
                margin = 10;
            } else {
                margin = 0;
            }
            if (mode == 5) {
                baseY += 0;
            }
            // Entry 0 of the path is never tested.
            int i = 1;
            while (true) {
                if (i >= DataTables.paths[pathIndex].length) {
                    result = -1;
                    break;
                }
                int dx;
                int dy;
                // Same map 8, slot 0 case as in hitTest: the reference point is 10 units below y.
                if (Game2.getField().mapId == 8 && slot == 0) {
                    dx = DataTables.positions[DataTables.paths[pathIndex][i]][0] +
                            pointX - x;
                    dy = DataTables.positions[DataTables.paths[pathIndex][i]][1] +
                            pointY - (baseY + 10);
                } else {
                    dx = DataTables.positions[DataTables.paths[pathIndex][i]][0] +
                            pointX - x;
                    dy = DataTables.positions[DataTables.paths[pathIndex][i]][1] +
                            pointY - y;
                }
                // Inclusive window: with x 100, y 60, margin 0, point (95, 55) and position pair
                // (5, 8), dx is 0 and dy is 3, so index i is returned.
                if (dx >= (-margin) && dx <= margin + 10 &&
                        dy >= -0 && dy <= 10) {
                    result = i;
                    break;
                }
                i++;
            }
        }
        return result;
    }

    /**
     * Complement of hitTest's box around the current position, with the same half-widths, without
     * the target check and without the map 8 offset. A point exactly 20 units to the right gives
     * absX 20 and counts as outside. Frozen characters always count as outside, so they never stop
     * a bit-32 mover.
     */
    public boolean isOutside(int pointX, int pointY) {
        boolean result;
        if ((flags & 16) != 0) {
            result = true;
        } else {
            int range;
            if (mode == 4) {
                range = 30;
            } else {
                range = 20;
            }
            int absX = Math.abs(pointX - x);
            int absY = Math.abs(pointY - y);
            result = absX <= (-range) || absX >= range ||
                    absY <= -20.0f || absY >= 20.0f;
        }
        return result;
    }

    public void update() {
        // Saved before any change so that a rejected move can restore this exact position.
        prevX = x;
        prevY = y;
        // A frozen character neither moves nor is drawn by update.
        if ((flags & 16) != 0) {
            moving = false;
        } else {
            // While an event runs, movement comes only from remainX and remainY; the patterns are
            // skipped.
            if (owner.mapScene.eventRunning) {
                // Once an axis has no distance left, its step is cleared so the move stops on that
                // axis.
                if (remainX == 0) {
                    stepX = 0;
                }
                if (remainY == 0) {
                    stepY = 0;
                }
                // A scripted step starts only when idle and not waiting. Clearing active skips the
                // map and overlap checks, so scripts can move the character through obstacles.
                if (!moving && waitTimer == 0) {
                    if (remainX > 0) {
                        stepX = 4;
                        active = false;
                    } else if (remainX < 0) {
                        stepX = -4;
                        active = false;
                    }
                    if (remainY > 0) {
                        stepY = 4;
                        active = false;
                    } else if (remainY < 0) {
                        stepY = -4;
                        active = false;
                    }
                }
            } else if (!moving && waitTimer == 0) {
                if (owner.mapFieldScene.mapId == 12 && spec.category == 8) {
                }
                // Self-driven moves set active so that the collision checks below apply.
                active = true;
                int pattern = flags & 0x0F;
                // patterns 1 and 2 wander randomly, 3 to 9 follow fixed routes around the start position
                switch (flags & 0x0F) {
                    case 0:
                    default:
                        break;
                    case 1:
                        // Results 1 to 8 step one way, but only while within 20 units of the start
                        // on that side; results 9 to 12 just face a direction and wait 1000; any
                        // other result leaves the character idle this tick. At exactly 20 units
                        // left of the start, result 1 does nothing.
                        switch (Rng.nextRandom() % 14) {
                            case 1:
                            case 2:
                                if (x - spec.x * 1.25F > -20.0f) {
                                    stepX = -4;
                                }
                                break;
                            case 3:
                            case 4:
                                if (x - spec.x * 1.25F < 20.0f) {
                                    stepX = 4;
                                }
                                break;
                            case 5:
                            case 6:
                                if (y - spec.y * 1.25F > -20.0f) {
                                    stepY = -4;
                                }
                                break;
                            case 7:
                            case 8:
                                if (y - spec.y * 1.25F < 20.0f) {
                                    stepY = 4;
                                }
                                break;
                            case 9:
                                mode = 3;
                                waitTimer = 1000;
                                break;
                            case 10:
                                mode = 0;
                                waitTimer = 1000;
                                break;
                            case 11:
                                mode = 2;
                                waitTimer = 1000;
                                break;
                            case 12:
                                mode = 1;
                                waitTimer = 1000;
                                break;
                        }
                        break;
                    case 2:
                        // Same as pattern 1 but ranging up to 40 units from the start.
                        switch (Rng.nextRandom() % 14) {
                            case 1:
                            case 2:
                                if (x - spec.x * 1.25F > -40.0f) {
                                    stepX = -4;
                                }
                                break;
                            case 3:
                            case 4:
                                if (x - spec.x * 1.25F < 40.0f) {
                                    stepX = 4;
                                }
                                break;
                            case 5:
                            case 6:
                                if (y - spec.y * 1.25F > -40.0f) {
                                    stepY = -4;
                                }
                                break;
                            case 7:
                            case 8:
                                if (y - spec.y * 1.25F < 40.0f) {
                                    stepY = 4;
                                }
                                break;
                            case 9:
                                mode = 3;
                                waitTimer = 1000;
                                break;
                            case 10:
                                mode = 0;
                                waitTimer = 1000;
                                break;
                            case 11:
                                mode = 2;
                                waitTimer = 1000;
                                break;
                            case 12:
                                mode = 1;
                                waitTimer = 1000;
                                break;
                        }
                        break;
                    case 3:
                        // Each leg steps until its limit is reached; the first idle tick at the
                        // limit only advances patternStep. Route relative to the start: up to -20,
                        // right to +40, down to +20, left to 0, up to 0, then reset.
                        switch (patternStep) {
                            case 0:
                                if (y - spec.y * 1.25F > -20.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 1:
                                if (x - spec.x * 1.25F < 40.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                if (y - spec.y * 1.25F < 20.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 3:
                                if (x - spec.x * 1.25F > 0.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 4:
                                if (y - spec.y * 1.25F > 0.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                    case 4:
                        // Walks down in a zigzag to +120 and back up to the start, stopping at
                        // four points to face mode 1 and wait 4000 (200 updates).
                        switch (patternStep) {
                            case 0:
                                mode = 1;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 1:
                                if (y - spec.y * 1.25F < 20.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                if (x - spec.x * 1.25F > -20.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 3:
                                if (y - spec.y * 1.25F < 60.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 4:
                                mode = 1;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 5:
                                if (y - spec.y * 1.25F < 100.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 6:
                                if (x - spec.x * 1.25F < 0.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 7:
                                if (y - spec.y * 1.25F < 120.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 8:
                                mode = 1;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 9:
                                if (y - spec.y * 1.25F > 100.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 10:
                                if (x - spec.x * 1.25F > -20.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 11:
                                if (y - spec.y * 1.25F > 60.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 12:
                                mode = 1;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 13:
                                if (y - spec.y * 1.25F > 20.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 14:
                                if (x - spec.x * 1.25F < 0.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 15:
                                if (y - spec.y * 1.25F > 0.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                    case 5:
                        // Like pattern 4 but waiting while facing mode 2 and with y stops at 40,
                        // 60, 80 and 120.
                        switch (patternStep) {
                            case 0:
                                mode = 2;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 1:
                                if (y - spec.y * 1.25F < 40.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                if (x - spec.x * 1.25F > -20.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 3:
                                if (y - spec.y * 1.25F < 60.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 4:
                                mode = 2;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 5:
                                if (y - spec.y * 1.25F < 80.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 6:
                                if (x - spec.x * 1.25F < 0.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 7:
                                if (y - spec.y * 1.25F < 120.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 8:
                                mode = 2;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 9:
                                if (y - spec.y * 1.25F > 80.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 10:
                                if (x - spec.x * 1.25F > -20.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 11:
                                if (y - spec.y * 1.25F > 60.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 12:
                                mode = 2;
                                waitTimer = 4000;
                                ++patternStep;
                                break;
                            case 13:
                                if (y - spec.y * 1.25F > 40.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 14:
                                if (x - spec.x * 1.25F < 0.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 15:
                                if (y - spec.y * 1.25F > 0.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                    case 6:
                        // Shuttles between the start and 20 units left, facing mode 3 and waiting
                        // 2000 before each leg.
                        switch (patternStep) {
                            case 0:
                                mode = 3;
                                waitTimer = 2000;
                                ++patternStep;
                                break;
                            case 1:
                                if (x - spec.x * 1.25F > -20.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                mode = 3;
                                waitTimer = 2000;
                                ++patternStep;
                                break;
                            case 3:
                                if (x - spec.x * 1.25F < 0.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                    case 7:
                        // Loops a rectangle: down to +60, left to -80, up to -60, right to 0, down
                        // to 0.
                        switch (patternStep) {
                            case 0:
                                if (y - spec.y * 1.25F < 60.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 1:
                                if (x - spec.x * 1.25F > -80.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                if (y - spec.y * 1.25F > -60.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 3:
                                if (x - spec.x * 1.25F < 0.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 4:
                                if (y - spec.y * 1.25F < 0.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                    case 8:
                        // The last leg does not return to the start: after the first lap to (-120,
                        // -180), the next lap goes left to -140, up to -220, right to -120 and
                        // down to -180, so the character keeps circling that 20 by 40 block.
                        switch (patternStep) {
                            case 0:
                                if (x - spec.x * 1.25F > -140.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 1:
                                if (y - spec.y * 1.25F > -220.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                if (x - spec.x * 1.25F < -120.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 3:
                                if (y - spec.y * 1.25F < -180.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                    case 9:
                        // From the start the first leg is skipped because x is not left of -140;
                        // the route is down to +80, left to -180, up to +40, and later laps circle
                        // between -180 and -140 across and 40 and 80 down.
                        switch (patternStep) {
                            case 0:
                                if (x - spec.x * 1.25F < -140.0f) {
                                    stepX = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 1:
                                if (y - spec.y * 1.25F < 80.0f) {
                                    stepY = 4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 2:
                                if (x - spec.x * 1.25F > -180.0f) {
                                    stepX = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            case 3:
                                if (y - spec.y * 1.25F > 40.0f) {
                                    stepY = -4;
                                } else {
                                    ++patternStep;
                                }
                                break;
                            default:
                                patternStep = 0;
                                break;
                        }
                        break;
                }
            }
            // Nothing to do this tick, so the character returns to self-driven state.
            if (stepX == 0 && stepY == 0 && !moving) {
                active = true;
            } else {
                // The y checks come last, so when a script sets both steps the facing follows the
                // y direction.
                if (!blocked) {
                    if (stepX < 0) {
                        mode = 2;
                    }
                    if (stepX > 0) {
                        mode = 1;
                    }
                    if (stepY < 0) {
                        mode = 3;
                    }
                    if (stepY > 0) {
                        mode = 0;
                    }
                }
                // Scripted steps cover 5 units per tick (4 times 1.25), so a 20-unit tile takes
                // four ticks instead of five.
                if (owner.mapScene.eventRunning) {
                    x = (int) (x + stepX * 1.25F);
                    y = (int) (y + stepY * 1.25F);
                } else {
                    x += stepX;
                    y += stepY;
                }
                // The destination is the tile next to tileX/tileY in the step direction; tileX
                // still holds the starting tile, so with tileX 5 and a step in +x, targetX is 120.
                targetX = x;
                targetY = y;
                if (stepX < 0) {
                    targetX = (int) ((tileX - 1) * 20.0f);
                    targetY = (int) (tileY * 20.0f);
                }
                if (stepX > 0) {
                    targetX = (int) ((tileX + 1) * 20.0f);
                    targetY = (int) (tileY * 20.0f);
                }
                if (stepY < 0) {
                    targetX = (int) (tileX * 20.0f);
                    targetY = (int) ((tileY - 1) * 20.0f);
                }
                if (stepY > 0) {
                    targetX = (int) (tileX * 20.0f);
                    targetY = (int) ((tileY + 1) * 20.0f);
                }
                if (active) {
                    // The map check uses the starting tile and the new facing. If it fails, or the
                    // event manager blocks this slot, the move is undone and the target cleared,
                    // but the steps stay set.
                    if (Game2.getEventManager().isSlotBlocked(slot) || !owner.mapFieldScene.checkMove(tileX, tileY, mode, slot, false)) {
                        x = prevX;
                        y = prevY;
                        targetX = -1;
                        targetY = -1;
                    } else if ((flags & 32) != 0) {
                        // With bit 32, the new position is compared against every active character
                        // on this map except the one with the same slot; landing inside any of
                        // their boxes undoes the move.
                        for (int i1 = 0; i1 < owner.tables.maps[owner.mapFieldScene.mapId].count; ++i1) {
                            if (owner.active[i1] && slot != owner.characters[i1].slot) {
                                if (!owner.characters[i1].isOutside(x, y)) {
                                    x = prevX;
                                    y = prevY;
                                    targetX = -1;
                                    targetY = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Trace with remainX 16 from x 100: four ticks move x to 105, 110, 115, 120 while
                // remainX falls to 12, 8, 4, 0, so 16 units of script distance make one 20-unit
                // tile.
                if (owner.mapScene.eventRunning) {
                    remainX -= stepX;
                    remainY -= stepY;
                    if (remainX == 0) {
                        stepX = 0;
                    }
                    if (remainY == 0) {
                        stepY = 0;
                    }
                    // Kind 24 keeps its wait timer during scripted steps; other kinds have it
                    // zeroed so they are never held between ticks of a scripted move.
                    if (kind != 24) {
                        waitTimer = 0;
                    }
                }
                // On a tile boundary the tile index catches up and the step ends: x 120 gives
                // tileX 6. A rejected move that restores an aligned position also ends the step
                // here.
                if (x % 20 == 0) {
                    tileX = (int) (x / 20.0f);
                    stepX = 0;
                }
                if (y % 20 == 0) {
                    tileY = (int) (y / 20.0f);
                    stepY = 0;
                }
                // With both steps cleared the move is over: scripted moves wait moveDelay,
                // self-driven ones wait 1000, which is 50 updates at 20 per call, so pattern
                // routes pause after every tile.
                if (stepX == 0 && stepY == 0) {
                    moving = false;
                    targetX = -1;
                    targetY = -1;
                    if (owner.mapScene.eventRunning) {
                        waitTimer = moveDelay;
                    } else {
                        waitTimer = 1000;
                    }
                } else {
                    moving = true;
                }
            }
            // Lowers the wait by 20 per update, so 4000 lasts 200 updates; a value that is not a
            // multiple of 20 can go negative and is cleared to 0 on the next call.
            waitTimer = waitTimer > 0 ? waitTimer - 5 * 4 : 0;
            // With save switch 137 set, waits are dropped for every kind except 24.
            if (Game2.getSaveData().switches[137] && kind != 24) {
                waitTimer = 0;
            }
            if (!Game2.isPaused() && !paused) {
                // Wraps to 0 after 65535.
                frame = frame + 1 & 0xFFFF;
            }
            draw();
        }
    }

    /**
     * Computes the screen position, returns early when the character is off screen or on a hidden
     * tile, then draws one cell of spriteA chosen from kind, mode and frame.
     */
    public void draw() {
        boolean flip = true;
        // With bit 16 the character is only drawn when facing 5, and even then not on map 8,
        // because the second test is only reached with facing 5.
        if ((flags & 16) != 0 && mode != 5) {
            moving = false;
        } else if (Game2.getField().mapId == 8 && (flags & 16) != 0) {
            moving = false;
        } else {
            boolean blockedHere = false;
            // checkTile is given coordinates on a 16-unit grid; with switch 137 set the check is
            // skipped and counts as unblocked.
            if (!Game2.getSaveData().switches[137]) {
                blockedHere = Game2.getField().checkTile(tileX * 16, tileY * 16, mode, false);
            }
            // Screen position is the field's offset plus the field position, stored in screenX and
            // screenY for other code.
            int left = (int) (this.owner.mapFieldScene.offsetX + x);
            int top = (int) (this.owner.mapFieldScene.offsetY + y);
            int rectLeft = (int) (this.owner.mapFieldScene.offsetX - 5.0f + x);
            int rectTop = (int) (12 + this.owner.mapFieldScene.offsetY + y);
            this.screenX = left;
            this.screenY = top;
            int cellX = (rectLeft + 5) / 20;
            int cellY = (rectTop + 5) / 20;

            if (cellX >= 16 && Game2.getField().mapId == 19 && slot == 13 && Game2.getField().eventFlag) {
            }
            if (cellY >= Game2.getScreen().height / 20.0f) {
                cellY = (int) ((Game2.getScreen().height / 20.0f) - 1.0f);
            }
            // Draws only when the anchor lies within the visible area plus a margin of about one
            // cell on each side.
            if (left >= (-19) && left <= 339 && top >= (-29) && top <= Game2.getScreen().height + 29.0f) {
                // The column comes from x / 20, but mid-step x is rounded to the nearest column: x
                // 115 gives (115 + 10) / 20 = 6 and x 105 gives 5. The row is rounded the same way
                // from y.
                int tileColumn = x / 20;
                if (tileColumn < 0) {
                    tileColumn = 0;
                }
                int tileRow = (y + 10) / 20;
                if (tileRow < 0) {
                    tileRow = 0;
                }
                if (x % 20 != 0) {
                    tileColumn = (x + 10) / 20;
                    if (tileColumn < 0) {
                        tileColumn = 0;
                    }
                }
                // Within 20 pixels of the bottom of the screen the row above is used.
                if (top > Game2.getScreen().height - 20.0f) {
                    tileRow--;
                }
                // skip drawing when the character stands on a hidden tile
                if (Game2.getField().mapId != 0) {
                    // Both branches hide the character when its own tile is hidden; only the
                    // unblocked branch adds the check of the left neighbour for facing 4 on map
                    // 19.
                    if (blockedHere) {
                        if (Game2.getField().hiddenTiles[tileColumn][tileRow]) {
                            return;
                        }
                    } else {
                        if (Game2.getField().hiddenTiles[tileColumn][tileRow]) {
                            return;
                        }
                        if (Game2.getField().mapId == 19 && mode == 4) {
                            if (Game2.getField().hiddenTiles[tileColumn - 1][tileRow]) {
                                return;
                            }
                        }
                    }
                }
                int frameIndex;
                // Kinds 20 and 23 use unscaled 20 by 30 cells drawn 3 units left of and 18 units
                // above the screen position.
                if (kind == 20 || kind == 23) {
                    if (kind == 20) {
                        // Kind 20 alternates between cells at x 0 and 20 every 10 frames and is
                        // mirrored only while facing 2.
                        if (frame % 20 < 10) {
                            frameIndex = 0;
                        } else {
                            frameIndex = 20;
                        }
                        if (mode != 2) {
                            flip = false;
                        }
                        this.owner.drawSprite(this.spriteA, left - 3, top - 13 - 5, frameIndex, 0, 20.0f, 30.0f, flip, false, -1);
                    } else if (kind == 23) {
                        // Kind 23 uses the cell pair at x 40 when facing 1 or 2, otherwise the
                        // pair at x 0, plus 20 for the second animation frame; it is never
                        // mirrored.
                        if (mode != 1 && mode != 2) {
                            frameIndex = 0;
                        } else {
                            frameIndex = 40;
                        }
                        if (frame % 20 < 10) {
                            frameIndex += 0;
                        } else {
                            frameIndex += 20;
                        }
                        this.owner.drawSprite(this.spriteA, left - 3, top - 13 - 5, frameIndex, 0, 20.0f, 30.0f, false, false, -1);
                    }
                } else {
                    // All other kinds are drawn with the texture scaled by 1.25.
                    SpriteRenderer.setTexScale(1.25f, 1.25f);
                    float imgX;
                    float imgY;
                    float yOffset;
                    int extraWidth;
                    // Each facing owns a pair of 20-wide columns starting at mode * 2; kinds 1 and
                    // 2 use their own pair for every facing and are never mirrored.
                    int j = mode * 2;
                    if (kind == 1 || kind == 2) {
                        flip = false;
                    } else {
                        // Facing 2 reuses the facing-1 columns drawn mirrored: with frame % 20 at
                        // 15, j is 2 and the cell is at x 60.
                        if (mode == 2) {
                            j -= 2;
                        } else if (mode == 3) {
                            j -= 2;
                            flip = false;
                        } else if (mode == 4 && kind == 19) {
                            j -= 2;
                            flip = false;
                        } else {
                            flip = false;
                        }
                    }
                    // Facings 4 and 5 show one still cell with no walk animation; facing 5 also
                    // moves the sprite down and widens the cell by 5.
                    if (mode == 4 || mode == 5) {
                        imgX = j * 20;
                        if (mode == 5) {
                            top += 15;
                            extraWidth = 5;
                        } else {
                            extraWidth = 0;
                        }
                    } else if (frame % 20 < 10) {
                        imgX = (j + 0) * 20;
                        extraWidth = 0;
                    } else {
                        imgX = (j + 1) * 20;
                        extraWidth = 0;
                    }
                    // Kind 24 switches to the second row (y 30) of its sheet while save switch 85
                    // is set.
                    if (kind == 24 && Game2.getSaveData().switches[85]) {
                        if (mode == 5) {
                            imgX = 120.0f;
                            imgY = 30.0f;
                        } else {
                            imgY = 30.0f;
                        }
                    } else {
                        imgY = 0.0f;
                    }
                    // Facing 5 always uses the cell at (120, 30), whatever was chosen above; with
                    // the earlier +15 the sprite ends up 10 units lower than for other facings.
                    if (mode == 5) {
                        top -= 5;
                        imgX = 120.0f;
                        yOffset = -5.0f;
                        imgY = 30.0f;
                    } else if (mode == 4) {
                        // Facing 4 draws 12 units lower than the other facings and 5 units wider,
                        // a 25-wide cell.
                        yOffset = -5.0f + 12.0f;
                        extraWidth += 5;
                    } else {
                        yOffset = -5.0f;
                    }
                    // Facing 0 at frame 12 with imgY 0 draws the cell at (20, 0), 20 wide, placed
                    // 3 units left of and 18 units above the screen position.
                    this.owner.drawSprite(this.spriteA, left - 3, top - 13 + yOffset, imgX, imgY, 20.0f + extraWidth, 30.0f, flip, false, -1);
                }
            }
        }
    }
}
