/*
 * Tracks the party leader's position in three units and draws the party from it. The units are
 * screen pixels (mfPos), chip units (mfPosNum) and map units (miMapPos, chip times 16). Each step
 * pushes the leader's position onto a trail; the second and third members and the dog are drawn
 * from older trail entries, so they follow behind. Each frame, Control advances the two-frame walk
 * animation, draws the living members, coffins for dead ones, the parked ship or the boarded ship,
 * and then refreshes the roof flag. MoveChara asks the map whether the step is open and starts it;
 * FollowMove and Move bracket the step through mbMove. Party flags, hp, ship data and event flags
 * are read through APP, so SetGame and setMap must be called before Control or MoveChara.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLVec2;

//移動履歴使用
public class Player extends SLObject
{
	public Dq2	app;
	public final static int MOVE_MODE = 0;
	/**
	 * Trail index for the third party slot; its direction is read one entry further back.
	 */
	public final static int MOON_NUM = 16;
	public final static int MOON_NUM_2 = 2;
	/**
	 * Trail index for the second party slot; SAMAR_NUM_2 is the extra offset used to read its
	 * direction.
	 */
	public final static int SAMAR_NUM = 7;
	public final static int SAMAR_NUM_2 = 1;


    public static final int MAX_HISTORY = 21;   //移動履歴数

    public SLImage[] mpImage;

    static class MoveHistory implements Cloneable{
        public float posx;
        public float posy;
        public float posnumx;
        public float posnumy;
        public int Dir; //方向

        public MoveHistory(){}

        /**
         * Copies all five fields, so the new entry shares no state with src.
         */
        public MoveHistory(MoveHistory src) {
            posx = src.posx;
            posy = src.posy;
            posnumx = src.posnumx;
            posnumy = src.posnumy;
            Dir = src.Dir;
        }

    };

    public float mfPosX, mfPosY;
    public float mfPosNumX, mfPosNumY; //チップ単位の座標
    public float mfNextPosX, mfNextPosY; //移動分
    /**
     * -1 in either coordinate means no booking; CheckHitPuppet then skips the booking test and
     * MoveChara writes -1 when a step is blocked.
     */
    public int mfBookingPosX, mfBookingPosY; //次の移動先予約
    public int miStep;
    public int miDir;
    public boolean mbMapMove;
    /**
     * True while a step is running: FollowMove sets it, Move clears it, and MoveChara starts no
     * new step while it is set.
     */
    public boolean mbMove;
    /**
     * Walk frame, 0 or 1, toggled by Control and added into every sprite's texture column.
     */
    public int miAnimNum;
    public int miAnimCount;

    /**
     * Kept equal to the chip coordinate times 16 by addPos, setPos, addPosByMap and setPosByMap.
     */
    public int miMapPosX, miMapPosY; //地図上の座標
    public int miNextLenX, miNextLenY; //移動分

    public int miShipDrawX, miShipDrawY; //船描画座標
    public int miShipAnim; //船アニメーション
    public boolean mbDrawShip; //船描画

    public boolean mbOnObject; //オブジェクト上にいるか

    /**
     * Leader screen positions, newest at index 0; Draw reads entries 7, 8, 16 and 17 and
     * checkPosbuf compares all 21. The constructor replaces these arrays.
     */
    public MoveHistory[] mHistory = new MoveHistory[MAX_HISTORY];
    /**
     * Second trail filled from map units times 1.25; CheckHitPuppet compares entries 0 to 2 with
     * puppets.
     */
    public MoveHistory[] mHistory2 = new MoveHistory[MAX_HISTORY];

    public boolean mbRoof; //屋根

    public Map mpMap;

    /**
     * Slot numbers into mpImage; IMG_MAX sizes every loop over the images.
     */
    public static final class CHARA_IMG_NUM{
        public static final int IMG_RORESIA = 0;
        public static final int IMG_SAMARTORIA = 1;
        public static final int IMG_MOONBULK = 2;
        public static final int IMG_COFFIN = 3;
        public static final int IMG_SHIP = 4;
        public static final int IMG_DOG = 5;

        public static final int IMG_MAX = 6;
    };

    public int dispno[];    // 表示No

    public int cnt;
    public int hosuu;
    /**
     * Nine rows of {x, y, muki, disp_y - 97}, newest at row 0, filled by initPosbuf and shifted by
     * setPosbuf.
     */
    public int[][] posbuf;

    public int old_x, old_y;   // 1歩前の座標
    public int move_x, move_y; // 1歩の移動予定座標
    public int evtmove_x, evtmove_y;   // 移動予定値

    public boolean disp;   // 表示フラグ
    public int disp_x, disp_y; // 座標
    public int x, y;       // 座標
    public int muki;       // 向き
    public boolean moveflg;    // 移動フラグ
    public int yaneflg;
    public int yaneflg_old;
    public int wait, sewait, evtwait;
    public int butukaricnt;
    public int yurex, yurey;
    public int miOldDir;
    /**
     * Six previous directions, index 0 the most recent, shifted by UpDateOldDir.
     */
    public int miOldDirArray[] = new int[6];
    public boolean shipHit;//勇者が船にぶつかった。

    /**
     * Control adds CHARA_ANIM_SPEED each call and flips the frame on reaching CHARA_ANIM_NUM: 60 /
     * 6 gives a flip every 10 calls. CHARA_ANIM_SPEED_F is the 20-pixel frame width in the sprite
     * sheets.
     */
    public static final int CHARA_ANIM_NUM = 60;
    public static final int CHARA_ANIM_SPEED = 6;
    public static final int CHARA_ANIM_SPEED_F = 20;


    /**
     * Places the leader at screen (160, 240), gives every trail slot its own zeroed entry and
     * loads all images, so APP's resources must already be available at construction.
     */
    public Player(int no){
        int i;

        dispno = new int[3];
        posbuf = new int[9][4];

        mpImage = new SLImage[6];

        mHistory = new MoveHistory[MAX_HISTORY];
        mHistory2 = new MoveHistory[MAX_HISTORY];

        //位置リセット
        mfPosX = 160.0f;
        mfPosY = 240.0f;
        mfPosNumX = 0.0f;
        mfPosNumY = 0.0f;
        mfNextPosX = 0.0f;
        mfNextPosY = 0.0f;
        miStep = 0;
        miDir = 0;
        mbMove = false;
        miAnimNum = 0;
        mbDrawShip = false;
        mbOnObject = false;

        //移動履歴リセット（最初すべて同じ場所に来ておく）
        for(i = 0; i < MAX_HISTORY; i++) {
            mHistory[i] = new MoveHistory();
            mHistory2[i] = new MoveHistory();
        }
        //初期位置
        for(i = 0; i < 6; i++) {
            mHistory[i].posx = 0;
            mHistory[i].posy = 0;
            mHistory[i].Dir = 0; //下
        }

        for(i=0;i < 6; i++) {
            mpImage[i] = null;
        }
        CreateImage();	//画像生成
        evtmove_x = 0;
        evtmove_y = 0;
        wait = 0;
        sewait = 0;
        evtwait = 0;
        yurex = yurey = 0;
    }

    //★パペットとの当たり判定（移動予約位置と仲間の位置）
    public boolean CheckHitPuppet(int puppetNo) {
        boolean bHit = true;
        // Hit when the puppet lies strictly within 20 on both axes of the booked target. A
        // difference of 19 hits; exactly 20 does not.
        if( mfBookingPosX != -1 && mfBookingPosY != -1 ) {
            int diffX = APP.mpPuppet()[puppetNo].x - mfBookingPosX;
            int diffY = APP.mpPuppet()[puppetNo].y - mfBookingPosY;
            if( !(diffX <= -20.0f) && !(diffX >= 20.0f) && !(diffY <= -20.0f) && !(diffY >= 20.0f) ) {
                return bHit;
            }
        }
        int num = 0;
        int i = 0;
        // num counts only active members, so the k-th active member is checked against
        // mHistory2[k]. If member 1 is inactive, member 2 uses entry 1. A hit breaks out with bHit
        // still true; the loop ends false after all three slots.
        while( true ) {
            if( i >= 3 ) {
                bHit = false;
                break;
            }
            if( APP.mpPlayerData().flg[i] ) {
                int idx = 0;
                if( num == 1 ) {
                    idx = 1;
                }
                if( num == 2 ) {
                    idx = 2;
                }
                // The float difference is truncated toward zero, so 19.9 counts as 19 and hits.
                int diffX = (int) ( APP.mpPuppet()[puppetNo].x - mHistory2[idx].posx );
                int diffY = (int) ( APP.mpPuppet()[puppetNo].y - mHistory2[idx].posy );
                if( !(diffX <= -20.0f) && !(diffX >= 20.0f) && !(diffY <= -20.0f) && !(diffY >= 20.0f) ) {
                    break;
                }
                num++;
            }
            i++;
        }
        return bHit;
    }

    //★指定座標との当たり判定
    public boolean CheckHitPuppet(int posX, int posY) {
        // Chip coordinates times 20 give the units posX is in. With mfPosNumX 3 (60), posX 75
        // differs by 15 and hits, while posX 80 differs by 20 and misses.
        float diffX = posX - mfPosNumX * 20.0f;
        float diffY = posY - mfPosNumY * 20.0f;
        return !(diffX <= -20.0f) && !(diffX >= 20.0f) && !(diffY <= -20.0f) && !(diffY >= 20.0f);
    }

    //★画像生成
    public void CreateImage() {
        int i;
        // Maps each image slot to an index into the texture-name table: slots 0 to 4 use their own
        // number, and dog slot 5 uses index 22.
        int[] imgNum = {
                CHARA_IMG_NUM.IMG_RORESIA,
                CHARA_IMG_NUM.IMG_SAMARTORIA,
                CHARA_IMG_NUM.IMG_MOONBULK,
                CHARA_IMG_NUM.IMG_COFFIN,
                CHARA_IMG_NUM.IMG_SHIP,
                22, //犬のテクスチャ
        };

        for( i = 0; i < CHARA_IMG_NUM.IMG_MAX; i++ ) {
            mpImage[i] = SLImage.CreateImage( APP.mpRes().getData(GameData.charaTex_Name[imgNum[i]]),
                    4 );
            mpImage[i].setNearest(true);

            //テクスチャ生成失敗したら再トライ
            if( mpImage[i].getWidth() == 0 )
            {
                mpImage[i] = SLImage.CreateImage( APP.mpRes().getData(GameData.charaTex_Name[imgNum[i]]),
                        4 );
                mpImage[i].setNearest(true);
            }
        }
    }

    //★更新
    //★アニメーションのカウンタ
    public void Control() {
        // wait stops at -1, since it is only decremented while at or above 0.
        if(wait >= 0 ) wait--;

        miAnimCount += CHARA_ANIM_SPEED;

        if( miAnimCount >= CHARA_ANIM_NUM ){
            if( miAnimNum == 0 ) miAnimNum = 1;
            else miAnimNum = 0;
            miAnimCount = 0;
        }
        else if( miAnimCount < 0 ) miAnimCount = CHARA_ANIM_SPEED;

        Draw();

        // The roof flag is left unchanged on map 0 and while the map is changing.
        if( mpMap.miCurrentMap != 0 && mpMap.mbChanging == false) {
            mbRoof = mpMap.CheckRoof(miMapPosX, miMapPosY, mHistory[0].Dir);
        }
    };

    public void sync(){};

    public void keyMove(){
        //何もしない
    }

    //★勇者キャラ描画
    public void Draw(){

        // Active living members come first, then active dead ones, so coffins trail at the back.
        // With member 0 dead and members 1 and 2 alive, order is {1, 2, 0}. Slots left at -1 fall
        // to the default case and draw nothing.
        int order[] = { -1, -1, -1 };
        int zz = 0;
        int tmp;
        for (int i = 0; i < 3; i++) {
            if (APP.mpPlayerData().flg[i] == false)
                continue;
            if (APP.mpPlayerData().hp[i] != 0) {
                order[zz] = i;
                zz++;
            }
        }

        for (int i = 0; i < 3; i++) {
            if (APP.mpPlayerData().flg[i] == false)
                continue;
            if (APP.mpPlayerData().hp[i] == 0) {
                order[zz] = i;
                zz++;
            }
        }

        tmp = miDir;

        // Event flag 98 hides the whole party and ship; the return comes before SetScale, so the
        // scale is not changed.
        if( APP.mpData().eventflg[98] == true ) {
            return;
        }

        float zh, zv;

        int dispmax = 3;

        SLRender3D.SetScale( 1.25f, 1.25f );

        float mfScaleCenterX, mfScaleCenterY;
        mfScaleCenterX = mfScaleCenterY = 0.0f;

        if( APP.mpPlayerData().ship_flg == false ) {
            // The parked ship is only drawn while not aboard; the boarded case is the else branch.
            DrawShip();

            //犬の表示
            if( true == APP.mpData().eventflg[94] ) {
                // The dog shares trail entry 16 with the third slot. zv leaves out the 30-pixel
                // body height because drawDog subtracts it, giving the same y - 38 top as the
                // members.
                zh = mHistory[16].posx - CHARA_ANIM_SPEED_F / 2.0f - 3/*少しずれる*/;
                zv = mHistory[16].posy + -8.0f/*ｼﾞｬﾝﾌﾟ用定数*/;
                int dogAnimNum = ( mHistory[16].Dir * 2 + miAnimNum ) * CHARA_ANIM_SPEED_F;
                drawDog( zh, zv, mHistory[16].Dir );
            }

            // Slots are added from the back (2) to the front, so the leader is added last.
            for(int j = dispmax - 1; j > -1; j--) {
                float zh2 = 0, zv2 = 0;
                mfScaleCenterX = 0; //棺桶描画用の基準座標
                mfScaleCenterY = 0;
                int dir = 0;

                if(j == 0) { //勇者
                    // Top-left of a 20x30 frame: x - 20/2 - 3 = x - 13 and y - 30 - 8 = y - 38.
                    // The raw position is kept as the coffin anchor.
                    zh2 = mfPosX - CHARA_ANIM_SPEED_F / 2.0f - 3/*少しずれる*/;
                    zv2 = mfPosY - 10.0f * 3.0f/*CyaraSize*/ + -8.0f/*ｼﾞｬﾝﾌﾟ用定数*/;
                    dir = this.miDir;
                    mfScaleCenterX = mfPosX;
                    mfScaleCenterY = mfPosY;
                }
                else if(j == 1) {
                    zh2 = mHistory[SAMAR_NUM].posx - CHARA_ANIM_SPEED_F / 2.0f - 3/*少しずれる*/;
                    zv2 = mHistory[SAMAR_NUM].posy - 10.0f * 3.0f/*CyaraSize*/ + -8.0f/*ｼﾞｬﾝﾌﾟ用定数*/;
                    // Direction comes from one trail entry older than the position.
                    dir = mHistory[SAMAR_NUM + SAMAR_NUM_2].Dir; //1つ追加で履歴を使う
                    mfScaleCenterX = mHistory[SAMAR_NUM].posx;
                    mfScaleCenterY = mHistory[SAMAR_NUM].posy;
                }
                //ムーンブルク
                else if(j == 2) {
                    zh2 = mHistory[MOON_NUM].posx - CHARA_ANIM_SPEED_F / 2.0f - 3/*少しずれる*/;
                    zv2 = mHistory[MOON_NUM].posy - 10.0f * 3.0f /*CyaraSize*/+ -8.0f/*ｼﾞｬﾝﾌﾟ用定数*/;
                    dir = mHistory[MOON_NUM + 1].Dir; //1つ追加で履歴を使う
                    mfScaleCenterX = mHistory[MOON_NUM].posx;
                    mfScaleCenterY = mHistory[MOON_NUM].posy;
                    //条件を満たしても描画位置と向きは通常と同じ
                    if( APP.mpPlayerData().getPlayerCnt() == 3) {
                        if( hosuu <= 2 ) {
                            if (APP.mpPlayerData().hp[0] != 0 && APP.mpPlayerData().hp[1] != 0 && APP.mpPlayerData().hp[2] != 0) {
                                if ( tmp == 3 && APP.fadeflg() == false  && APP.event().demono == 0 &&
                                        APP.mpMap().changedemoflg == false )
                                {
                                    zh2 = mHistory[MOON_NUM].posx - CHARA_ANIM_SPEED_F / 2.0f - 3/*少しずれる*/;
                                    zv2 = mHistory[MOON_NUM].posy - 10.0f * 3.0f/*CyaraSize*/ + -8.0f/*ｼﾞｬﾝﾌﾟ用定数*/;
                                    dir = mHistory[MOON_NUM + 1].Dir; //1つ追加で履歴を使う
                                    mfScaleCenterX = mHistory[MOON_NUM].posx;
                                    mfScaleCenterY = mHistory[MOON_NUM].posy;
                                }
                            }
                        }
                    }
                }
                // Texture x offset: each direction owns two 20-pixel frames. For dir 3 on frame 1
                // it is (3*2 + 1) * 20 = 140.
                float animNum = ( dir * 2 + miAnimNum ) * CHARA_ANIM_SPEED_F;
                // The slot gives position and direction, while order[j] picks the member whose
                // image and hp are used.
                switch( order[j] ) {
                    // 死んだら棺桶
                    case 0:
                        if( app.mpPlayerData.hp[0] != 0 ) {
                            app.AddDrawData( mpImage[0], zh2, zv2, animNum, 0.0f, CHARA_ANIM_SPEED_F, 10.0f * 3.0f, false, true, 0 );
                            break;
                        }
                        drawCoffin( mfScaleCenterX, mfScaleCenterY, dir );
                        break;
                    case 1:
                        //表示禁止
                        if( !APP.mpData().eventflg[97] ) {
                            if( app.mpPlayerData.hp[1] != 0 ) {
                                // The yurex/yurey offset applies only to members 1 and 2 and not
                                // to their coffins.
                                app.AddDrawData( mpImage[1], zh2 + yurex, zv2 + yurey, animNum, 0.0f, CHARA_ANIM_SPEED_F, 10.0f * 3.0f, false, true, 1 );
                                break;
                            }
                            drawCoffin( mfScaleCenterX, mfScaleCenterY, dir );
                        }
                        break;
                    case 2:
                        //表示禁止
                        if( !APP.mpData().eventflg[97] ) {
                            if( app.mpPlayerData.hp[2] != 0 ) {
                                app.AddDrawData( mpImage[2], zh2 + yurex, zv2 + yurey, animNum, 0.0f, CHARA_ANIM_SPEED_F, 10.0f * 3.0f, false, true, 2 );
                            }
                            else {
                                drawCoffin( mfScaleCenterX, mfScaleCenterY, dir );
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else {
            // Aboard, only the ship is drawn at the leader's position. The sheet has three
            // direction columns: dir 2 reuses column 1 mirrored, and dir 3 moves to column 2.
            int dir = tmp;
            boolean dispTurn = false;
            if( dir == 2 ) //右なら左向きに変換
            {
                dir = 1;
                dispTurn = true;
            }
            if( dir == 3 ) {
                dir = 2;
            }
            // For dir 2 on frame 1: column 1, so (1*2 + 1) * 20 = 60, drawn mirrored.
            float shipAnimNum = ( dir * 2 + miAnimNum ) * CHARA_ANIM_SPEED_F;
            app.AddDrawData( mpImage[CHARA_IMG_NUM.IMG_SHIP], mfPosX - CHARA_ANIM_SPEED_F / 2.0f - 3/*少しずれる*/, mfPosY - 10.0f * 3.0f/*CyaraSize*/ + -8.0f/*ｼﾞｬﾝﾌﾟ用定数*/, shipAnimNum, 0.0f, CHARA_ANIM_SPEED_F, 10.0f * 3.0f, dispTurn, true,-1 );
        }

        SLRender3D.SetScale( 1.0f, 1.0f );
    }

    public int allCollision(int tmp, int tmp2, int tmp3)
    {
        return 0;
    }

    public boolean checkCollision(int tmp, int tmp2)
    {
        return false;
    }

    //★全員が同じ位置に集まっているか
    public boolean checkPosbuf() {
        // Pushes the current screen position with zero offset before comparing. If APP.mpChara()
        // is this player, standing still for 20 calls makes every entry equal.
        APP.mpChara().UpDateHistory(0.0f, mfPosX, 0.0f, mfPosY, miDir);
        boolean result;
        // True only when entries 1 to 20 all match entry 0's position; Dir is not compared.
        for(int i = 1; i < MAX_HISTORY; i++) {
            if( mHistory[i].posx != mHistory[0].posx || mHistory[i].posy != mHistory[0].posy ) {
                result = false;
                return result;
            }
        }
        result = true;
        return result;
    }

    public boolean syugou() {
        return checkPosbuf();
    }

    //★移動履歴バッファ初期化
    public void initPosbuf() {
        int i;
        // Every row gets the same values, so the buffer starts collapsed on one spot.
        for(i = 0; i < 9; i++) {
            posbuf[i][0] = x;
            posbuf[i][1] = y;
            posbuf[i][2] = muki;
            // Right after set, disp_y is 97, so this column starts at 0.
            posbuf[i][3] = disp_y - 97;
        }
    }

    public void setPosbuf() {
        int i;
        // Copies from the back so no row is overwritten before it is read; row 8's old values are
        // dropped.
        for(i = 8; i >= 1; i--) {
            posbuf[i][0] = posbuf[i - 1][0];
            posbuf[i][1] = posbuf[i - 1][1];
            posbuf[i][2] = posbuf[i - 1][2];
            posbuf[i][3] = posbuf[i - 1][3];
        }
        posbuf[0][0] = x;
        posbuf[0][1] = y;
        posbuf[0][2] = muki;
        posbuf[0][3] = disp_y - 97;
    }

    public void set(int x, int y, int muki) {
        this.x = x;
        this.y = y;
        this.muki = muki;
        old_x = x;
        old_y = y;
        // These must be assigned before initPosbuf, which reads x, y, muki and disp_y.
        disp_x = 110;
        disp_y = 97;
        evtwait = 200;
        initPosbuf();
    }

    //★移動履歴をもとに格納
    public void UpDateHistory(float moveX, float posX, float moveY, float posY, int miDir) {
        int i;
        //新しいところから格納していく
        for(i = MAX_HISTORY - 1; i >= 0; i--) {
            if(i != 0) {
                // The offset moves the whole trail along with the new entry: moveX -20 shifts
                // every older point 20 pixels left.
                mHistory[i].posx = mHistory[i - 1].posx + moveX;
                mHistory[i].posy = mHistory[i - 1].posy + moveY;
                mHistory[i].Dir = mHistory[i - 1].Dir;
                // A fresh object per slot undoes the shared references that initHistory and
                // ResetHistory leave. Afterwards slots 0 to 19 are new objects and slot 20 keeps
                // the old one.
                mHistory[i - 1] = new MoveHistory();
            }
            else {  //クリアして新しいの格納
                mHistory[i] = new MoveHistory();
                mHistory[i].posx = posX;
                mHistory[i].posy = posY;
                mHistory[i].Dir = miDir;
            }
        }
        //posx, posy情報をもとにposnumx, posnumyを再計算
        updateHistoryPos();
    }

    //追従してくるメンバーの向きを更新
    public void UpDateOldDir(int miDir) {
        // Shifts from the oldest end; index 0 takes the current direction before the new one
        // overwrites it.
        miOldDirArray[5] = miOldDirArray[4];
        miOldDirArray[4] = miOldDirArray[3];
        miOldDirArray[3] = miOldDirArray[2];
        miOldDirArray[2] = miOldDirArray[1];
        miOldDirArray[1] = miOldDirArray[0];
        miOldDirArray[0] = this.miDir;
        this.miDir = miDir;
    }

    public void UpDateHistory2(float miDir) {
    }

    //★mHistory2に履歴を格納
    public void updateFinHistory(float moveX, float posX, float moveY, float posY, int miDir) {
        int i;
        //新しいところから格納していく
        for(i = MAX_HISTORY - 1; i >= 0; i--) {
            if(i != 0) {
                mHistory2[i].posx = mHistory2[i - 1].posx;
                mHistory2[i].posy = mHistory2[i - 1].posy;
                mHistory2[i].Dir = mHistory2[i - 1].Dir;
                mHistory2[i - 1] = new MoveHistory();
            }
            else {  //クリアして新しいの格納
                mHistory2[i] = new MoveHistory();
                mHistory2[i].posx = posX;
                mHistory2[i].posy = posY;
                mHistory2[i].Dir = miDir;
            }
        }
    }

    //★保存データから座標補正（モーション時の座標反映用）
    public void updateHistoryPos() {
        int i;
        float posdiffx;
        float posdiffy;

        //差分値をもとにposnum座標算出
        for(i = 0; i < MAX_HISTORY; i++) {
            // Each entry's chip position is the leader's minus a tenth of the pixel gap. With
            // mfPosX 160, entry posx 140 and mfPosNumX 5, this gives 5 - 20 * 0.1 = 3.
            posdiffx = mfPosX - mHistory[i].posx;
            posdiffy = mfPosY - mHistory[i].posy;

            mHistory[i].posnumx = mfPosNumX - posdiffx * 0.1f;
            mHistory[i].posnumy = mfPosNumY - posdiffy * 0.1f;
        }
    }

    //★移動履歴を現在位置で初期化
    public void initHistory() {
        UpDateHistory( 0.0f, mfPosX, 0.0f, mfPosY, miDir );
        // This trail uses map units times 1.25, the same scale as the ship coordinates in HitShip
        // and SetShipDataSelf.
        updateFinHistory( 0.0f, miMapPosX * 1.25f, 0.0f, miMapPosY * 1.25f, miDir );
        for(int i = 1; i < MAX_HISTORY; i++) {
            // All slots then reference entry 0's object, so writing one field changes every slot
            // until the next UpDateHistory or updateFinHistory replaces them.
            mHistory[i] = mHistory[0];
        }
        for(int i = 1; i < mHistory2.length; i++) {
            mHistory2[i] = mHistory2[0];
        }
    }

    //移動履歴初期化
    public void ResetHistory() {
        int i;
        // One object at (-10, -10) is shared by every slot of both trails.
        MoveHistory tmp = new MoveHistory();

        //画面外へ
        tmp.posx = -10.0f;
        tmp.posy = -10.0f;
        tmp.Dir = 0;
        tmp.posnumx = 0;
        tmp.posnumy = 0;

        //移動履歴リセット
        for(i = 0; i < MAX_HISTORY; i++) {
            mHistory[i] = tmp;
            mHistory2[i] = tmp;
        }
    }

    public void MoveChara(int miDir, int move_mode)
    {
        boolean bHit;
        this.miDir = miDir;

        if(APP.mpPlayerData().ship_flg) //船乗っている時は向き更新
            APP.mpPlayerData().ship_muki = miDir;

        // A false result means the step in miDir is blocked, and the booking on app.mpChara is
        // cleared.
        bHit = mpMap.MapHit(mfPosNumX, mfPosNumY, miDir, -1, true);
        if(bHit == false){
            //移動できないので予約を解除
            app.mpChara.mfBookingPosX= -1;
            app.mpChara.mfBookingPosY= -1;
        }
        //アニメーションの方向更新（ノーモーションのとき用）
        this.miDir = miDir;

        // 壁に当たったときの効果音
        if((bHit == false && app.mpMap.mbHitPuppet == false) &&
                sewait <= 0 && APP.mpMap().changedemoflg == false )
        {
            // sewait throttles the bump sound. It plays, is set to 5, then counts down 4, 3, 2, 1,
            // 0 over the next five calls, so holding against a wall plays it once every six calls.
            app.sound.setSe( 37, 5 );

            sewait = 5;
        }
        else
            sewait--;


        //座標補正してる間は実行しない
        if(mbMove == false) {
            // A new step is asked of the map only when none is running and the way is open.
            if(bHit == true){
                mpMap.CheckMove(this.miDir);
            }
        }
    }

    //★移動方向補正（勇者と一緒に移動）
    public void FollowMove(int miDir) {
        UpDateOldDir( miDir );

        // Only one axis is written; the other keeps its previous value until Move clears both.
        // mbMove then blocks MoveChara from starting another step.
        switch(miDir) { //補正移動
            case 0:
                miNextLenY = 1;
                break;
            case 1:
                miNextLenX = 8;
                break;
            case 2:
                miNextLenX = -8;
                break;
            case 3:
                miNextLenY = -8;
                break;
        };
        mbMove = true;
    }

    //★船との当たり判定
    public boolean HitShip(int dir) {
        boolean bHit = false;
        // Map units times 1.25 match the ship's stored scale, where one tile is 20. With miMapPosX
        // 64 (80) and dir 1, the target x is 100.
        float fPosX = miMapPosX * 1.25f;
        float fPosY = miMapPosY * 1.25f;
        if( APP.mpPlayerData().ship_flg == false && APP.mpPlayerData().ship_map == APP.mpMap().miCurrentMap ) {
            switch(dir) {
                case 0:
                    fPosY += 20.0f;
                    break;
                case 1:
                    fPosX += 20.0f;
                    break;
                case 2:
                    fPosX -= 20.0f;
                    break;
                case 3:
                    fPosY -= 20.0f;
                    break;
            }
            float diffX = APP.mpPlayerData().ship_x - fPosX;
            float diffY = APP.mpPlayerData().ship_y - fPosY;
            // Exact match only: the ship must sit on the adjacent tile. The check runs only when
            // not aboard and the ship is on the current map.
            if( diffX == 0.0f && diffY == 0.0f ) {
                bHit = true;
            }
        }
        return bHit;
    }

    //移動アニメーション完了アクション
    public void Move() {
        miStep++;

        // miStep is an int, so this holds at 4: the fourth call after a step starts clears all
        // step state.
        if(miStep >= 3.25f) {
            miStep = 0;
            mfNextPosX = 0.0f;
            mfNextPosY = 0.0f;
            miNextLenX = 0;
            miNextLenY = 0;
            mbMapMove = false;
            mbMove = false;
        }
    }

    //★画像取得
    public SLImage getImage(int miRestoNum) {
        // Indices outside 0 to IMG_MAX - 1 return null.
        if( miRestoNum >= 0 && miRestoNum < CHARA_IMG_NUM.IMG_MAX ) {
        }
        else {
            return null;
        }
        return mpImage[miRestoNum];
    }

    public void addPos(float speedX, float speedY) {
        mfPosNumX += speedX;
        mfPosNumY += speedY;

        // The cast truncates toward zero: chip 2.5 gives 40, and -0.1 gives 0.
        miMapPosX = (int)( mfPosNumX * 16.0f );
        miMapPosY = (int)( mfPosNumY * 16.0f );
    }

    public void setPos(float miChipNumX, float miChipNumY) {
        mfPosNumX = ( miChipNumX );
        mfPosNumY = ( miChipNumY );
        miMapPosX = (int) ( mfPosNumX * 16.0f );
        miMapPosY = (int) ( mfPosNumY * 16.0f );
        // Unlike addPos, this collapses both trails onto the new spot.
        initHistory(); //このタイミングで履歴初期化
    }

    public void addPosByMap(int miMapPosX, int miMapPosY) { //マップ座標で移動
        this.miMapPosX += miMapPosX;
        this.miMapPosY += miMapPosY;
        // Inverse of the chip-to-map conversion: 40 gives 2.5. The trails are not reset.
        mfPosNumX = this.miMapPosX / 16.0f;
        mfPosNumY = this.miMapPosY / 16.0f;
    }

    public void setPosByMap(int miMapPosX, int miMapPosY) { //マップ座標でセット
        this.miMapPosX = miMapPosX;
        this.miMapPosY = miMapPosY;
        mfPosNumX = miMapPosX / 16.0f;
        mfPosNumY = miMapPosY / 16.0f;
        initHistory(); //このタイミングで履歴初期化
    }

    public void SetPosFloat(float fPosx, float fPosy)
    {
        // Sets only the screen position; chip and map coordinates are unchanged.
        mfPosX = fPosx;
        mfPosY = fPosy;
    }

    //★座標データ
    public SLVec2 getPos() {
        // Returns a new vector each call, so the caller may change it freely.
        SLVec2 result = new SLVec2();
        result.x = mfPosNumX;
        result.y = mfPosNumY;
        return result;
    }

    public void SetDir(int miDir) {
        this.miDir = miDir;
    }

    public void SetDrawShip(float fPosX, float fPosY) {
        // Fractions are truncated toward zero.
        miShipDrawX = (int) fPosX;
        miShipDrawY = (int) fPosY;
    }

    public void SetGame(Dq2 app) {
        this.app = app;
    }

    public void setMap(Map mpMap) {
        this.mpMap = mpMap;
    }

    //★船データセット
    public void SetShipDataSelf() {
        // Stores the ship at the player's tile in the times-1.25 scale, which is what HitShip
        // compares against.
        APP.mpPlayerData().ship_x = (int)( miMapPosX * 1.25f );
        APP.mpPlayerData().ship_y = (int)( miMapPosY * 1.25f );
        APP.mpPlayerData().ship_muki = miDir;
        APP.mpPlayerData().ship_map = APP.mpMap().miCurrentMap;

        mbDrawShip = true;
    }

    //★船描画
    public void DrawShip() {
        //表示するか
        if( APP.mpPlayerData().ship_map == APP.mpMap().miCurrentMap ) {
            boolean bTurnFlag = false;
            int ship_muki = APP.mpPlayerData().ship_muki;
            // Directions 0 and 1 use their own columns, 2 uses column 1 mirrored, and 3 uses
            // column 2. Any other value is replaced by miDir and written back to the saved ship
            // data.
            switch( APP.mpPlayerData().ship_muki ) {
                case 0:
                case 1: {
                }
                break;
                case 2:
                    ship_muki = 1;
                    bTurnFlag = true;
                    break;
                case 3:
                    ship_muki = 2;
                    break;
                default:
                    ship_muki = APP.mpPlayerData().ship_muki = miDir; //向きが変
                    break;
            }
            int shipAnimNum = ( ship_muki * 2 + miAnimNum ) * CHARA_ANIM_SPEED_F;
            // Screen position is the stored ship position plus the map's miOldPos, shifted 3 left
            // and 20 up.
            int drawX = (int) ( APP.mpPlayerData().ship_x + APP.mpMap().miOldPosX - 3 );
            int drawY = (int) ( APP.mpPlayerData().ship_y + APP.mpMap().miOldPosY - 20.0f );
            if( drawX >= 0 && drawY >= 0 ) {
                boolean bMask = APP.mpMap().mask[drawX / 20][drawY / 20];
            }
            //フィールド以外ではマスクされていなければ描画
            if( APP.mpMap().miCurrentMap == 0
                    || !APP.mpMap().mask[APP.mpPlayerData().ship_x / 20][APP.mpPlayerData().ship_y / 20] ) {
                // On map 0 the ship is always drawn; on other maps it is drawn only if mask is
                // false at tile (ship_x / 20, ship_y / 20).
                app.AddDrawData( mpImage[CHARA_IMG_NUM.IMG_SHIP], drawX, drawY, shipAnimNum, 0, CHARA_ANIM_SPEED_F, 10.0f * 3.0f, bTurnFlag, false, -1 );
            }
        }
    }

    //★棺桶描画
    public void drawCoffin(float posX, float posY, int dir) {
        boolean bTurnFlag = false;
        int animNum = 0;
        // Column 0 faces dir 0, column 1 faces dir 1, column 1 mirrored faces dir 2, and column 2
        // faces dir 3.
        if( dir == 2 ) {
            animNum = 1;
            bTurnFlag = true;
        }
        else if( dir == 1 ) {
            animNum = 1;
            bTurnFlag = false;
        }
        else if( dir == 3 ) {
            animNum = 2;
        }
        // Coffins have one frame per column, so miAnimNum is not used.
        int texX = animNum * 20;
        if( dir != 3 ) {
            // A 20x43 region starting at texture y -11. Dir 3 is drawn 2 pixels lower than the
            // others.
            app.AddDrawData( mpImage[CHARA_IMG_NUM.IMG_COFFIN], posX - 13.0f, posY - 36.0f - 15.0f, texX, -11, 20.0f, 43.0f, bTurnFlag, true, -1 );
        }
        else {
            app.AddDrawData( mpImage[CHARA_IMG_NUM.IMG_COFFIN], posX - 13.0f, posY - 36.0f - 13.0f, texX, -11, 20.0f, 43.0f, bTurnFlag, true, -1 );
        }
    }

    //★犬描画
    public void drawDog(float posX, float posY, int dir) {
        boolean bTurnFlag = false;
        int animNum = 0;
        switch( dir ) {
            case 1:
                animNum = 1;
                break;
            case 2:
                animNum = 1;
                bTurnFlag = true;
                break;
            case 3:
                animNum = 2;
                break;
            default:
                break;
        }
        // Uses the same column mapping as the coffin but with two frames: dir 3 on frame 1 gives
        // (2*2 + 1) * 20 = 100.
        int texX = ( animNum * 2 + miAnimNum ) * CHARA_ANIM_SPEED_F;
        app.AddDrawData( mpImage[CHARA_IMG_NUM.IMG_DOG], posX, posY - 30.0f, texX, 0, 20.0f, 30.0f, bTurnFlag, true, -1 );
    }

    @Override
    public void release() {
        // Freed slots are set to null, so a second release skips them.
        for(int i = 0; i < CHARA_IMG_NUM.IMG_MAX; i++) {
            if( mpImage[i] != null ) {
                SLFunc.ObjRelease( mpImage[i] );
                mpImage[i] = null;
            }
        }
    }
}
