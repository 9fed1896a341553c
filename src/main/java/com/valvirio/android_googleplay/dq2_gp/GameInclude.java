/*
 * Holds shared layout, movement and input constants: screen and window sizes, command-window
 * positions and margins, map-chip size and move speeds, plus nested classes of int codes. Most of
 * these values are compile-time constants. MAP_CMD_WINDOW_Y and the two fields built from it are
 * instead computed when the class is initialised. KEY_POS, KEY_SIZE and COM_UI_POS are arrays
 * indexed by the KEYUI_POSNUM codes.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLVec2;

public class GameInclude {

 
  public static final int   SCREEN_W=320;
  public static final int   SCREEN_H=480;
  public static final int  WINDOW_WIDTH=320;
  public static final int  WINDOW_HEIGHT=480;
   
  public static final int  MENU_BASELY=240;
  public static final int  BUTTON_BASERX=100; 
  
  public static final float  DRAW_SIZE=1.25f;
  public static final float  DRAW_SIZE2=1.3333f;
  
 
  public static final float  MES_CMD_WINDOW_H=100.0f;
   
  public static final float  MAP_CMD_WIDTH=270.0f;
  public static final float  MAP_CMD_H=48.0f;
  public static final float  BATTLE_CMD_WIDTH=270.0f;
  public static final float  BATTLE_CMD_H=48.0f;
  public static final float  SEL_CMD_H=48.0f;

  public static final float  MAP_CMD_W_S=130.0f;
   
  public static final float  WINDOW_NMES_LINE_H=25.0f;
  public static final float  WINDOW_GOLD_W=110.0f;
  public static final float  WINDOW_GOLD_H=26.0f;
    
  public static final float  WINDOW_EQUIP_H=100.0f;
  public static final float  WINDOW_HP_CMD_W= 62.0f;
  public static final float  WINDOW_HP_CMD_H= 80.0f;
  public static final float  WINDOW_HP_CMD_H2=65.0f;
   

  /**
   * This is not a compile-time constant: it reads APP.v().BACK_VIEW_H during class initialisation,
   * so APP.v() must already return a usable object when GameInclude is initialised, and the value
   * stays fixed afterwards.
   */
  public static final float  MAP_CMD_WINDOW_Y = 270-APP.v().BACK_VIEW_H;
  public static final float  MAP_CMD_X=25;
  public static final float  MAP_CMD_Y=44;
  
  public static final float  MAP_CMD_MARGIN_W= 10;
  public static final float  MAP_CMD_MARGIN_H= 4;
  
  /**
   * This sits 48 below the map command window; for example, with BACK_VIEW_H at 0 the window is at
   * 270 and this is at 318.
   */
  public static final float    MAP_CMD_SEL_WINDOW_Y=MAP_CMD_WINDOW_Y + 48;
  /**
   * Battle commands reuse the map window's top edge, so both move together with BACK_VIEW_H.
   */
  public static final float  BATTLE_CMD_WINDOW_Y =MAP_CMD_WINDOW_Y;
  
  public static final float  MAP_CMD_WINDOW_H = 210;
  
  
  public static final float  BATTLE_CMD_X=25;
  public static final float  BATTLE_CMD_Y=44;
  
  public static final float  BATTLE_CMD_MARGIN_W=10;
  public static final float  BATTLE_CMD_MARGIN_H=4;
  
  public static final float  BATTLE_CMD_WINDOW_H=210;
   
  public static final float  SEL_CMD_X=25;
  public static final float  SEL_CMD_Y=25;
  
  public static final float  WINDOW_HP_CMD_MARGIN=4;
	
  public static final float    PARTY_CONTROL_CMD_W=64;
  public static final float    PARTY_CONTROL_CMD_H=64;
  
  public static final float  PARTY_CONTROL2_CMD_W=130;
  public static final float  PARTY_CONTROL2_CMD_H=48;

  public static final int   MAPCHIP_SIZE= 16;
  public static final  float MOVE_ADD_SPEED=0.9f;
  
  public static final  float  MOVE_SPEED=3.25f;
  public static final  float  MOVE_SPEED2=3f;
  public static final  float  MOVE_DEFAULT_SPEED=0.5f;
  public static final  int   MOVE_FRAME=2;
  
  
  public static final  int   MAP_ANIM_SPEED=5;
  
  
  public class Muki{
	  public static final int shita=0;
	  public static final int migi=1;
	  public static final int hidari=2;
	  public static final int ue=3;
	 
  };
  
  public class Type{
	  public static final int Roresia=0;
	  public static final  int Samaru=1;
	  public static final  int Moon=2;
	  public static final  int Hitsugi=3;
	  public static final  int Ship=4;
	  public static final  int Ou=5;
	  public static final  int Daizin=6;
	  public static final  int Hime=7;
	  public static final  int Kishi=8;
	  public static final  int Kenshi=9;
	  public static final  int Shounin=10;
	  public static final  int Otoko=11;
	  public static final  int Onna=12;
	  public static final  int Sister=13;
	  public static final  int Shinpu=14;
	  public static final  int Rouzin=15;
	 
  };
  
  public static final  int      POS_RORESIA_X=215;
  public static final  int	    POS_RORESIA_Y=73;
  
  /**
   * This is an index into KEY_SIZE: KEYSIZE_MEDIUM is 1, so the default scale is KEY_SIZE[1],
   * which is 0.45f.
   */
  public static final   int KEY_SIZE_DEFAULT=KEYUI_POSNUM.KEYSIZE_MEDIUM;
  
  
  /**
   * It is indexed by the KEYPOS_ codes 0 to 3, and entries 1 and 3 hold the same point (160,380).
   */
  public static final  SLVec2[]  KEY_POS=new SLVec2[]{new SLVec2(80,380),new SLVec2(160,380),new SLVec2(240,380),new SLVec2(160,380)};
  public static final  float[]   KEY_SIZE={0.35f,0.45f,0.65f};
  /**
   * It is indexed by the COMUIPOS_ codes: RIGHT and CENTER1 map to x 251, and CENTER2 and LEFT map
   * to x 11, all at y 353.
   */
  public static final  SLVec2[]  COM_UI_POS=new SLVec2[]{new SLVec2(251,353),new SLVec2(251,353),new SLVec2(11,353),new SLVec2(11,353)};
  
  /**
   * These are index codes for KEY_POS, KEY_SIZE and COM_UI_POS. Each group starts at 0 and must
   * stay below its array's length (4, 3 and 4).
   */
  public class KEYUI_POSNUM{
	
	 public static final  int KEYPOS_LEFT=0;
	 public static final  int KEYPOS_CENTER1=1;
	 public static final  int KEYPOS_CENTER2=2;
	 public static final  int KEYPOS_RIGHT=3;
  
	 public static final  int intKEYSIZE_SMALL=0;
	 public static final  int KEYSIZE_MEDIUM=1;
	 public static final  int KEYSIZE_LARGE=2;
	 
	 public static final  int COMUIPOS_RIGHT =0;
	 public static final  int COMUIPOS_CENTER1 =1;
	 public static final  int COMUIPOS_CENTER2 =2;
	 public static final  int COMUIPOS_LEFT =3;
  }
  
  public static final  int SIZE_WM_X  =256;
  public static final  int SIZE_WM_Y  =256;
 
  public static final  int FILE_KILL       = 0;
  public static final int DISABLE_SAVE     = 0;
  public static final int DISABLE_SOUND    = 0;
  public static final int DISABLE_SHOP     = 0;

}
