/*
 * Formats numbers and wraps message text to a pixel width. getConvLFString first breaks at one tag
 * delimiter and removes that tag, then breaks at spaces. getSplitString does the breaking: it
 * measures words with SLFunc.TextWidth and subtracts the width that getCmdWidth assigns to inline
 * '<' tags.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLFont;
import com.valvirio.android_googleplay.lib.SLFunc;


public class Main_Function {
   
	/**
	 * Right-aligns the absolute value in digit columns with leading spaces and drops the sign, so
	 * format(-42, 5) gives "   42". A value of 0 gives "0", because the first loop runs once while
	 * ten is 0.
	 */
	public static String	format(int val, int digit) {
		String buf="";
		String numstr[]={"0","1","2","3","4","5","6","7","8","9"};
	
		int abs = Math.abs(val);
		int ten = 0;
		int n;
		for (; ten==0 || abs!=0; ++ten, abs/=10) {
			n = abs%10;
			buf=numstr[n] + buf;
		}
		for (; ten < digit; ++ten){
			buf=" "+buf; 
		}
		return buf;
	}
	
	
	
	/**
	 * Each piece after a '<' counts as one tag worth the width of "<00", plus "00" or "0000" for
	 * the listed indices. For example, one tag with index 61 adds width("<00") + width("0000").
	 */
	static public  float getCmdWidth(String str_obj,SLFont n_font){
	
		String[] splits=str_obj.split("<");
	  
	  
		float width=SLFunc.TextWidth( "<00", n_font)*(splits.length -1);
		for(int i=1;i<splits.length;i++){
		
			int tagno =MoveMessage.getTagIndex(splits[i]);
		  switch( tagno )
		  {
		  
		    case 20:
		    case 26:
		    case 31:
		    case 32:
		    case 33:
		    case 45:
		    case 46:
		    case 48:
		    case 49:
		    case 50:
		    case 51:
		    case 52:
		    case 53:
		    case 54:
		    case 57:
		    case 58:
		    case 59:
		    case 60:
		    case 69:
		    case 74:
		    case 76:
		    case 82:
		    
		    width+= SLFunc.TextWidth( "00", n_font);
		      break;
		    case 35:
		    case 36:
		    case 37:
		    case 38:
		    case 39:
		    case 40:
		    case 41:
		    case 42:
		    case 56:
		    case 71:
		    case 83:
		    case 84:
		    case 85:
		    case 86:
		    case 87:
		    case 88:
		    width+= SLFunc.TextWidth( "00", n_font);
				
		      break;
		    
		    case 61:
		    case 62:
		    case 63:
		    case 64:
		    case 78:
		    case 81:
		    width+= SLFunc.TextWidth( "0000", n_font);
		    
		      break;
		    
		    case 67:
		    case 89:
		      width+= SLFunc.TextWidth( "0000", n_font);
		      break;
		    
		    default:
		      break;
		    
		  }
		  
		}
		return width;
		
		
	}
	
	
	static public  String getConvLFString(String src, SLFont font,float defWidth){
		return getConvLFString( src, font,defWidth,defWidth);
	
	} 
	
	
	
	static public  String getConvLFString(String src, SLFont font,float defWidth,float secondWidth){
	 
		String result="";
		
		String nkString= MoveMessage.getTagString(90);
		
		if(src.indexOf(nkString)>=0){
			result=SLFunc.StringGSub(getSplitString( src, nkString, font,defWidth,secondWidth), nkString, "");
		}else{
			result=src;
		}
 
	  return result.indexOf(" ")>=0 ? getSplitString( result, " ", font,defWidth,secondWidth) : result;
	  
	};
	
	
	static public  String getSplitString(String str_obj,String delim,SLFont font,float defWidth){
	  
		return getSplitString( str_obj, delim, font,defWidth,defWidth);
	};
	
	
	static public  String getSplitString(String str_obj,String delim,SLFont n_font,float defWidth,float secondWidth){
		float target_width=defWidth;
		
		String[] splits=str_obj.split("\n");
		StringBuilder  buf=new StringBuilder();    
		 
		for(int i=0;i<splits.length;i++){
			int first_flag=0;
			
		    
			
			// String.split treats delim as a regular expression and drops trailing empty pieces. A
			// line made only of delimiters therefore becomes one empty word.
			String[] splitwork=splits[i].split(delim);
			if(splitwork.length==0){ splitwork=new String[]{""}; }
			  
		  float width         = SLFunc.TextWidth(splitwork[0], n_font);
		  // Tag delimiters add no gap width of their own.
		  float separateWidth = delim.indexOf("<") >= 0 ? 0 : SLFunc.TextWidth(delim, n_font);
		  float cmdwidth      =getCmdWidth(splitwork[0], n_font);
		  
		  String line="";
		  line+=splitwork[0];
		  
		  for(int j=1;j<splitwork.length;j++){
			  
			   float w= SLFunc.TextWidth( splitwork[j], n_font);
			   float cmdWidth    = getCmdWidth(splitwork[j], n_font);
			   
			   // A piece holding the <53 tag adds one ideographic space's width to the running
			   // width.
			   if(splitwork[j].indexOf("<53")>=0){
				   width=width+SLFunc.TextWidth("\u3000", n_font);
			   }
			   
			  // wrap only when a non-negative limit is exceeded; tag widths are excluded
			  if( first_flag==0 && !( target_width < 0 ) && ! ( width + w + separateWidth - (cmdwidth + cmdWidth) <= target_width ) ){
					// Example with a limit of 100, a 5-wide space and three 40-wide words: 40,
					// then 85 fits, then 130 exceeds the limit, so a break is inserted and width
					// restarts at 40.
					width = w;
					cmdwidth = cmdWidth;
					line+="\n";
					line+=splitwork[j];
					// target_width is never reset per input line, so after the first break every
					// later line is measured against secondWidth.
					target_width = secondWidth;
			   }else{
					line+=delim;
					line+=splitwork[j];
					width += w + separateWidth;
					cmdwidth += cmdWidth;
				}
			  }
		 
		  buf.append(line);
		   
	   if(i<splits.length-1){
	     buf.append("\n");
	   }
		  
		 
	  }
	  
	 
	  return buf.toString();
	};
	
	
		
}
