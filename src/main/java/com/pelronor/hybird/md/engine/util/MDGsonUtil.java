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

	public static HashMap<String, String> jsonToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> it = object.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object obj = object.get(key);
				String value = "";
				if (obj instanceof JSONObject) {
					value = ((JSONObject) obj).toString();
				} else if (obj instanceof String) {
					value = (String) obj;
				} else if (obj instanceof JSONArray) {
					value = ((JSONArray) obj).toString();
				} else {
					value = String.valueOf(obj);
				}
				map.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}


	public static JSONObject mapToJson(HashMap<String, Object> paramerters) {
		JSONObject object = new JSONObject();
		if (paramerters != null && paramerters != null) {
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
