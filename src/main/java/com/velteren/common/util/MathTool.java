package com.velteren.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 *Min type:MathTool
 *
 *Function description: Math class
 *
 */
public class MathTool {
	//format the float to 3 decimal places, with a '.' separator whatever the device's locale.
	public static DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Get a random int number
	 * @param max the max value(0 <= number < max), the min value is 0.
	 * @return int number
	 */
	public static int getRandom(int max) {
		return new Random().nextInt(max);
	}

	/**
	 * Round half up
	 * @param value : double number
	 * @param scale : the length of decimal places 小数点后保留几位
	 * @return the double number after formatting
	 */
	public static double getRoundHalfup(double value, int scale) {
		// Double.toString gives the shortest decimal that round-trips, so 2.675 rounds to 2.68;
		// new BigDecimal(2.675) would hold 2.67499... and give 2.67.
		BigDecimal bg = new BigDecimal(Double.toString(value));
		return bg.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Round down the float number
	 * @param value : float number
	 * @param scale : the length of decimal places 小数点后保留几位
	 * @return the float number after formatting
	 */
	public static float getRoundDown(float value, int scale) {
		// ROUND_DOWN truncates toward zero. With scale 2, 1.239f gives 1.23 and -1.239f gives
		// -1.23.
		BigDecimal bg = new BigDecimal(Float.toString(value));
		return bg.setScale(scale, BigDecimal.ROUND_DOWN).floatValue();
	}
	
	/**
	 * Round a float number to two decimal places, rounding a 5 to the even neighbour
	 * @param value : float number
	 * @return the float number after formatting
	 */
	public static float getTwoFloat(float value) {
		// Digits past the third decimal are dropped first, so 1.2451 is handled as exactly 1.245.
		// The "0.000" pattern pads to three decimals, so 1.2f becomes "1.200".
		String f = MathTool.df.format(MathTool.getRoundDown(value, 3));
		// 得到第三个小数的具体数字
		int index = f.indexOf(".")+ 3;
		// This is the third decimal digit, which decides the rounding.
		int count = Integer.parseInt(String.valueOf(f.charAt(index))) ;
		// This is the value cut to two decimals, e.g. "1.235" gives 1.23.
		float f1 = Float.parseFloat(f.substring(0, index));
		float fres = 0;
		// A negative value rounds away from zero too, so its step is -0.01.
		float step = value < 0 ? -0.01f : 0.01f;
		if (count < 5) {
			// 小于5，不进位
			fres = f1;
		} else if (count > 5) {
			// 大于5，则进位
			fres = MathTool.addFloat(f1, step);
		} else {
			// 正好等于5
			index--;
			// On an exact 5, the second decimal's parity decides: 1.235 becomes 1.24 (3 is odd)
			// and 1.245 becomes 1.24 (4 is even).
			count = Integer.parseInt(String.valueOf(f.charAt(index))) ;
			if (count % 2 == 0) {
				// 是偶数，则不进位
				fres = f1;
			} else {
				// 不是偶数，则进位
				fres = MathTool.addFloat(f1, step);
			}
		}
		return fres;
	}
	
	/**
	 * Number multiplication
	 * @param a
	 * @param b
	 * @return a*b
	 */
	public static float mulFloat(float a,float b) {
		// Multiplies the printed decimal forms exactly, then rounds once when converting back to
		// float.
		BigDecimal bg1 = new BigDecimal(Float.toString(a));
		BigDecimal bg2 = new BigDecimal(Float.toString(b));
		return bg1.multiply(bg2).floatValue();
	}
	
	/**
	 * Number multiplication
	 * @param a
	 * @param b
	 * @return a*b
	 */
	public static double mulFloatToDouble(float a,float b) {
		BigDecimal bg1 = new BigDecimal(Float.toString(a));
		BigDecimal bg2 = new BigDecimal(Float.toString(b));
		return bg1.multiply(bg2).doubleValue();
	}
	
	/**
	 * Number addition
	 * @param a
	 * @param b
	 * @return a+b
	 */
	public static float addFloat(float a,float b) {
		// Adds the printed decimal forms exactly, so the 0.01 step in getTwoFloat carries no binary
		// drift.
		BigDecimal bg1 = new BigDecimal(Float.toString(a));
		BigDecimal bg2 = new BigDecimal(Float.toString(b));
		return bg1.add(bg2).floatValue();
	}
	
	/**
	 * Transfer String number to int number
	 * @param str
	 * @throws Exception
	 */
	public static int parseInt(String str) throws Exception{
		return Integer.parseInt(str);
	}
	
	/**
	 * Transfer String number to int number
	 * @param str
	 */
	public static int parseIntSafely(String str) {
		// Invalid text and "0" both give 0 and cannot be told apart.
		return parseIntSafely(str, 0);
	}
	
	/**
	 * Transfer String number to int number
	 * @param str
	 */
	public static int parseIntSafely(String str, int defaultValue) {
		int i = defaultValue;
		try {
			// Null, blank, padded (" 5"), non-numeric or out-of-int-range text leaves the default
			// in place.
			i = Integer.parseInt(str);
		} catch (Exception e) { }
		return i;
	}
	
	/**
	 * Transfer String number to float number
	 * @param str
	 */
	public static float parseFloat(String str) throws Exception{
		return Float.parseFloat(str);
	}
	
	/**
	 * Transfer String number to double number
	 * @param str
	 */
	public static double parseDouble(String str) throws Exception {
		return Double.parseDouble(str);
	}

	/**
	 * Transfer String number to Long value
	 * @param str
	 */
	public static Long parseLong(String str) throws Exception {
		return Long.parseLong(str);
	}
	
	public static String parseNumToChinese(long result){
		// The length counts the '-' sign, so a negative value reaches a branch one digit early.
		int len = new StringBuilder(result+"").length();
		
		if(len<=4)
			return new StringBuilder(result+"").toString();
		else if(len<=8){
			// The remainder below 10000 is dropped, e.g. 123456 gives "12万".
			return new StringBuilder(result/10000+"").append("万").toString();
		}else{
			String s = new StringBuilder(result/100000000+"").append("亿").toString();
			// 1234567890 gives "12亿3456万". For 1200000000, q is 0 and only "12亿" is returned.
			long q = result%100000000/10000;
			if(q>0)
				s=new StringBuilder(s+"").append(q+"").append("万").toString();
			return s;
		}
	}
}
