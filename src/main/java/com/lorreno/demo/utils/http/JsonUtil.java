/*
 * Two static helpers turn JSON text into one bean or an array of beans through one shared Gson
 * instance, logging parse errors and returning null in their place.
 */
package com.lorreno.demo.utils.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Array;

/**
 * JSON text to beans through Gson. Text that does not parse gives null, never an exception.
 */
public class JsonUtil {
	private static final Gson GSON = new Gson();

	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			// Gson also returns null here for null or empty text.
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException | IllegalStateException e) {
			Log.e("JsonUtil", "parseObject: " + e.getMessage());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(String json, Class<T> clazz) {
		try {
			// An empty array of the element class supplies the array type: for RecordInfo it is
			// RecordInfo[].class.
			return (T[]) GSON.fromJson(json, Array.newInstance(clazz, 0).getClass());
		} catch (JsonParseException | IllegalStateException e) {
			Log.e("JsonUtil", "parseArray: " + e.getMessage());
			return null;
		}
	}
}
