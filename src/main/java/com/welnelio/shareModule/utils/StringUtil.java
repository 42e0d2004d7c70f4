/*
 * Null-tolerant string helpers: a blank test, null-to-text conversion, integer parsing with a zero
 * default and insertion at an index.
 */
package com.welnelio.shareModule.utils;

public class StringUtil {


	
	/**
	 * Null, 空，空格, 返回true,不为空，返回false
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.trim().equals("")) {
			return true;
		}
		return false;
	}

	public static String getStr(Object obj) {
	    String str = "";
	    if (obj == null) {
		return str;
	    } else {
		return obj.toString();
	    }
	}

	public static String parseString(String s) {
	    
	    // Only the exact texts "null" and "NULL" are mapped to empty; "Null" is returned
	    // unchanged.
	    if (s == null || "null".equals(s) || "NULL".equals(s)) {
	        s = "";
	    }
	    
	    return s;
	}
	
	public static int parseInt(String s) {
	    
	    // Blank input gives 0; other text goes straight to Integer.parseInt, so " 12" or "abc"
	    // throws NumberFormatException.
	    return isEmpty(s) ? 0 : Integer.parseInt(s);
	    
	}
        /**
     * 在字符串的指定位置插入给定的字符串
     * @param str
     * @param index
     * @param insertStr
     * @return
     */
    public static String insertString(String str,int index,String insertStr){
	int length;
	
	if(str == null) return str;
	
	length = str.length();
	// An index equal to the length is also rejected, so insertString("ab", 2, "c") returns "ab",
	// while insertString("ab", 1, "c") gives "acb".
	if(index < 0 ||index >= length) return str;
	
	str = str.substring(0, index)+insertStr+str.substring(index, length);
	
	return str;
    }

	
	public static void main(String[] args) {
		
		String str = "";
		boolean bool = StringUtil.isEmpty(str);
		System.out.print(bool);
	}

}
