/*
 * Holds one static check: null, "" and "   " fail, while " a " passes.
 */
package com.privira.utilities;

/**
 * String checks shared by the forms and the JSON parser.
 */
public class TextUtil {

	/**
	 * Returns true when the string is not null and is not empty after trimming.
	 */
	public static boolean isValidate(String str) {
		return str != null && str.trim().length() > 0;
	}

}
