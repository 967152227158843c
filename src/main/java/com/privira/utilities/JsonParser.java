/*
 * Turns JSON text into objects through one shared Gson instance.
 */
package com.privira.utilities;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {

	public static Gson gson = new Gson();

	public static <T> T deserializeByJson(String data, Type type) {
		// Text rejected by TextUtil.isValidate yields null without Gson being called.
		return TextUtil.isValidate(data) ? gson.<T> fromJson(data, type) : null;
	}

	public static <T> T deserializeByJson(String data, Class<T> clz) {
		return TextUtil.isValidate(data) ? gson.<T> fromJson(data, clz) : null;
	}

}
