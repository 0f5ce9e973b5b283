/*
 * Bundles JSON helpers: a lazily created singleton wraps one default Gson for binding objects,
 * while the static methods convert between org.json objects and hash maps without using it.
 */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDGsonUtil {

	private Gson gson;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile MDGsonUtil instance;

	private MDGsonUtil() {
		gson = new GsonBuilder().create();
	}


	public static MDGsonUtil getInstance() {
		if (instance == null) {
			synchronized (MDGsonUtil.class) {
				if (instance == null) {
					instance = new MDGsonUtil();

				}
			}
		}
		return instance;
	}

	/**
	 * Flattens one level. Nested objects and arrays become JSON text and other values go through
	 * String.valueOf, so {"a":1,"b":{"c":2}} maps a to "1" and b to {"c":2} as text. Unparsable
	 * input is printed and gives an empty map.
	 */
	public static HashMap<String, String> jsonToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> it = object.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object rawValue = object.get(key);
				String value = "";
				if (rawValue instanceof JSONObject) {
					value = rawValue.toString();
				} else if (rawValue instanceof String) {
					value = (String) rawValue;
				} else if (rawValue instanceof JSONArray) {
					value = rawValue.toString();
				} else {
					value = String.valueOf(rawValue);
				}
				map.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}


	/**
	 * Null input gives an empty object; a put that throws ends the loop, and only the keys copied
	 * before it are returned.
	 */
	public static JSONObject mapToJson(HashMap<String, Object> paramerters) {
		JSONObject object = new JSONObject();
		if (paramerters != null) {
			Set<String> keys = paramerters.keySet();
			try {
				for (String key : keys) {
					object.put(key, paramerters.get(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public String toJson(Object obj) {
		return gson.toJson(obj);

	}

}
