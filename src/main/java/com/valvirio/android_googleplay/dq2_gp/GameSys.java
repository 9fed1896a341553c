/*
 * Gathers small global helpers: random numbers, console logging, an integer parser and label
 * constants. drawValue, the fade, soft-label and timing methods have empty bodies, and checkKey
 * always returns false.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFunc;

public class GameSys {

	public static final int APP_VER=100;
  
	public static  int getRand(){
		return SLFunc.GetRand(65536);
	};
  
	/**
	 * This ignores app and calls SLFunc.GetRand(65536), exactly like the no-argument overload.
	 */
	public static int  getRand(Dq2 app){
		return SLFunc.GetRand(65536);
	};
	public static void SysLog( String msg ){
		System.out.println( msg );
	};
  
	public static void drawValue(int count,int color,int digit){
	};
  
	public static boolean checkKey(int key, int type){
		return false;
	};
  
	/**
	 * Reads an optional '-', then an optional lowercase "0x", then digits of that base, stopping
	 * at the first character that is not one. For example, "-0x1A" gives 26 negated to -26, and
	 * "12ab" gives 12. The string must be non-empty and have a character after any sign or prefix,
	 * or charAt throws. Large values wrap under int arithmetic.
	 */
	public static int	strtoval(String str) {
		  int i=0, n=0, m=0, val=0;
		  int minus;
		  int hex=0;
		  
		  if (str.charAt(0) == '-') {
			  minus=1;
			  n=1;
		  }else{
			minus=0;
		  }
		  i=n;
		  if(str.length()>=2){
			  if (str.charAt(i) == '0'&& str.charAt(i+1) == 'x') {
			  	hex=1;
		  	  	i=i+2;
		  	  }
		  }
	  
		  while(true) {
			  m=-1;
			  if (str.charAt(i) >= '0' && str.charAt(i) <= '9')
				  m=str.charAt(i)-'0';
			  if (hex==1&&str.charAt(i) >= 'a' && str.charAt(i) <= 'f')
				  m=str.charAt(i) - 'a' + 10;
			  if (hex==1&&str.charAt(i) >= 'A' && str.charAt(i) <= 'F')
				  m=str.charAt(i) - 'A' + 10;
			  if (m>=0) {
				  if( hex==0){
					  val = val * 10 + m;
				  }else{
					  val = val *16 + m;
				  }
				 
				  i++;
			  }else{
				  break;
			  }
			  if(i>=str.length()){
				  break;
			  }
		  }
		  if(minus==1){
			  return -val;
		  }else{
			  return val;
		  }
		   
	};
	  
	 public static void setFade( int alpha ){
		  
	 };
	 
	 public static void clearFade(){
		  
	 };
	 
	 public static void initFade(){
		  
	 };
	 
	 public static final int SOFT_LABEL_NULL     =0;
	 public static final int SOFT_LABEL_OK       =1;
	 public static final int SOFT_LABEL_CANCEL   =2;
	 public static final int SOFT_LABEL_COMMAND  =3;
	 public static final int SOFT_LABEL_OPTION   =4;
	 public static final int SOFT_LABEL_KATAKANA =5;
	 public static final int SOFT_LABEL_HIRAGANA =6;
	 
	 public static void setSoftLabel( int x, int id ){
	 
	 };
	 
	 public static void  initSoftLabel(){
	 
	 };
      
	public static final int  FRAME_TIME         =50;      

	private static long start=0;
	
	  public static void    StartTimeMillis(){
		 return ;
	  };
	  
	  public static void  EndTimeMillis(String name){
		 return;
		  
	  };
	 
}
