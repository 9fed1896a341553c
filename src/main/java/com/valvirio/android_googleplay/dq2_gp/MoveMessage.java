/*
 * Converts between byte values and three-character "<XX" tags written in uppercase hex. It also
 * strips such tags from message text, optionally capitalising the character that follows a "<9F"
 * tag.
 */
package com.valvirio.android_googleplay.dq2_gp;

public class MoveMessage {
    public MoveMessage() {
    }
    
    /**
     * Only 0 to 255 fit two hex digits; for example, 159 gives "<9F".
     */
    public static String getTagString(int i) {
        int j = i % 16;
        String s = "0123456789ABCDEF".substring(j, j + 1);
        int k = i / 16;
        s = new StringBuilder(String.valueOf("0123456789ABCDEF".substring(k, k + 1))).append(s).toString();
        s = new StringBuilder(String.valueOf("<")).append(s).toString();
        return s;
    }
    
    public static int getTagIndex(String s) {
        // Reads the two hex characters after "<", so "9F" gives 9<<4|15 = 159.
        return "0123456789ABCDEF".indexOf(s.substring(0, 1)) << 4 | "0123456789ABCDEF".indexOf(s.substring(1, 2));
    }
    
    /**
     * Each "<" consumes the next two characters as a tag, and tags are never copied to the output.
     * When flag is false, a 159 tag makes the next token capitalised, so "<9Fhello" gives "Hello".
     */
    public static String getCapMString(String s, boolean flag) {
        String s1 = "";
        int i = s.length();
        int j = 0;
        boolean flag1 = false;
        while(j < i) {
            String s3 = s.substring(j, j + 1);
            String s4 = "";
            j++;
            
            if(s3.equals("<")) {
                s3 = s.substring(j, j + 2);
                j++;
                j++;
                if(getTagIndex(s3) == 159) {
                if(!flag) flag1 = true;
                    continue;
                }
            } else
                s4 = s3;
            // Any token clears the pending capitalisation, including another tag whose output is
            // empty.
            if(flag1) {
                s4 = getCapString(s4);
                flag1 = false;
            }
            s1 = new StringBuilder(String.valueOf(s1)).append(s4).toString();
        }
        return s1;
    }
    
    /**
     * Uppercases only the first character and returns an empty string unchanged.
     */
    public static String getCapString(String s) {
        int i = s.length();
        if(i != 0) {
            String s1 = s.substring(0, 1).toUpperCase();
            String s2 = "";
            if(i > 1)
                s2 = s.substring(1, i);
            s = new StringBuilder(String.valueOf(s1)).append(s2).toString();
        }
        return s;
    }
}
