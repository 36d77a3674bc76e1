package com.cysabex.widget.control.share;

/**
 * All fields are static and mutable, so every page reads and writes the same values.
 */
public class ControlConfig {
	/** record share type */
	public static int S_shareType = -1;
	/** the url need to server to record share */
	public static String S_shareRecordUrl = "/activity/activityNotify.do";
	/**share success or fail*/
	public static boolean S_isShareSuccess = false;
	/**whether share success in other pages*/
	public static boolean S_shareFlag = true;
}
