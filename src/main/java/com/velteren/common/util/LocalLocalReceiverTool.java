/*
 * Declares an empty public class with no fields or methods.
 */
package com.velteren.common.util;

public class LocalLocalReceiverTool {

}
