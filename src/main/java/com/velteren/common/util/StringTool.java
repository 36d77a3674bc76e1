package com.velteren.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *Min type:StringTool.java
 * 
 *Function description:String tools
 *
 */
public class StringTool {
	/**
	 * Encode the string
	 * @param param
	 * @return
	 */
	 public static String UTFCode(String param) {
		  String newPara=null;
			try {
				// Form encoding turns a space into "+". UTF-8 is always supported, so null comes
				// back only from the catch.
				newPara = URLEncoder.encode(param,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		  return newPara;
		}
	
	/**
	 * Delete the space on the head and tail of the string 
	 * @param param
	 * @return  String
	 */
	public static String getNotNullStr(String param){
		if(isNotNull(param)){
			return param.trim();
		}else{
			return "";
		}
	}
	
	/**
	 * Check whether the string is null
	 * @param param
	 * @return true/false
	 */
	public static boolean isNull(String param) {
		// Whitespace-only text counts as null.
		if (param == null || "".equals(param.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check whether the string is null
	 * @param param
	 * @return true/false
	 */
	public static boolean isNotNull(String param) {
		if (param == null || "".equals(param.trim())) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * check whether the quota text contains something
	 * @param ms mark string to match
	 * @param str source string
	 */
	public static boolean contains(String ms, String str) {
		// ms is a regular expression, not literal text, and find matches anywhere. So
		// contains("a.c", "xabcx") is true, while matchingText needs the whole string to match.
		return Pattern.compile(ms).matcher(str).find();
	}
	
	/**
	 * check whether the source String match the quota text
	 * @param ms mark string to match
	 * @param str source string
	 */
	public static boolean matchingText(String ms, String str) {
		return Pattern.compile(ms).matcher(str).matches();
	}

	public static boolean matchText(String ms, String str) {
		return Pattern.compile(ms).matcher(str).find();
	}
	
	/**
	 * check whether the string is number
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
        // "*" also matches the empty string, so "" and "  " return true. A sign or decimal point
        // fails, e.g. "-1". A null str throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str.trim());
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }
	
	/**
	 * Delete the first two characters of a term starting with "201". For example: 2012101 --> 12101 
	 * @param term
	 * @return
	 */
	public static String dealTerm(String term){
		// Example: "2012101" gives "12101".
		if(term != null && term.startsWith("201")){
			return term.substring(2);
		}
		return term;
	}
	
	/**
	 * String conversion
	 * @param str
	 * @return
	 */
	public static String getEncode(String str){
		// '=' and all other characters pass through unchanged.
		return str.replace("+", "-").replace("/", "*");
	}
	
	/**
	 * Default string value
	 * @param target
	 * @param defaultVal
	 * @return
	 */
	public static String getDefaultNotNullStr(String target, String defaultVal) {
		String result = defaultVal;
		if (defaultVal == null) {
			result = "";
		}
		// The literal text "null", in any case, is treated as absent.
		if ("null".equalsIgnoreCase(target)) {
			return result;
		}
		if (isNotNull(target)) {
			return target;
		}
		return result;
	}
	
	/**
	 * Format numeric strings
	 * @param type
	 * @param num
	 * @return
	 */
	public static String formatNumber(String type,double num){
		DecimalFormat df = new DecimalFormat(type); 
		// type is a DecimalFormat pattern. At most two fraction digits are kept, using the default
		// HALF_EVEN rounding, so ("0.000", 1.2345) gives "1.23".
		df.setMaximumFractionDigits(2);
		return  df.format(num);
	}
	
	/**
	 * Get substring
	 * @param str
	 * @param start
	 * @param end
	 * @return
	 */
	public static String subString(String str,int start,int end){
		try {
			// A null str or out-of-range indices give null instead of an exception.
			return str.substring(start, end);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Get String Length
	 * @param value
	 * @return
	 */
	public static int getStringlength(String value){
		if(value == null){
			return 0;
		}
		int valueLength = 0;
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			valueLength = valueLength + 1;
			// Characters at or above 0x80 count twice, so "ab中" gives 4. Counting is per UTF-16
			// unit.
			if (!isLetter(chars[i])) {
				valueLength = valueLength + 1;
			}
		}
		return valueLength;
	}

	/**
	 * whether is a letter character
	 * 
	 */

	public static boolean isLetter(char c) {
		int k = 0x80;
		// c / 0x80 is 0 only for c < 128, so digits, spaces and punctuation also count as letters.
		return c / k == 0 ? true : false;
	}
}
