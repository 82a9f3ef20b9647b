/*
 * Wraps one shared Gson that reads and writes dates in the "yyyy-MM-dd HH:mm:ss" pattern.
 */
package com.belvezo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

	private static Gson gson = new GsonBuilder()
		.setDateFormat("yyyy-MM-dd HH:mm:ss")
		.create();

	public static <T> T fromJson(String json, Class<T> tClass) {
		return gson.fromJson(json, tClass);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

}
