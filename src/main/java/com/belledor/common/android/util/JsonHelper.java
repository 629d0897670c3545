/*
 * Static conversions between org.json values and plain maps and lists. toList and fromJSON call
 * each other to walk nested arrays and objects, and toJSON walks maps and collections the other
 * way. Any other value is passed through as it is.
 */
package com.belledor.common.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between org.json values and plain Java maps and lists.
 */
public class JsonHelper {

	/**
	 * Turns an array of objects such as [{"name":"a","value":"1"}] into a map {a=1}, taking the key
	 * and the value from the named fields. A repeated key keeps the last value.
	 */
	public static HashMap<String, String> toMap(JSONArray array, String keyName, String valueName)
			throws JSONException {
		// A new map is built on every call; an empty array gives an empty map.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws JSONException for an element that is not an object, and
			// getString throws it for a missing key.
			JSONObject item = array.getJSONObject(i);
			map.put(item.getString(keyName), item.getString(valueName));
		}
		return map;
	}

	/**
	 * Turns an array into a list, with nested objects as maps and nested arrays as lists.
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			// Each element goes through fromJSON, so nested objects and arrays are converted
			// recursively.
			list.add(fromJSON(array.get(i)));
		}
		return list;
	}

	/**
	 * The reverse of toList: maps become JSONObject, collections JSONArray, other values stay.
	 */
	public static Object toJSON(Object object) throws JSONException {
		if (object instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				// Keys become strings through toString, and values are converted recursively, so
				// nested maps become nested objects.
				json.put(entry.getKey().toString(), toJSON(entry.getValue()));
			}
			return json;
		} else if (object instanceof Collection) {
			JSONArray json = new JSONArray();
			for (Object value : (Collection<?>) object) {
				json.put(toJSON(value));
			}
			return json;
		}
		// Strings, numbers, booleans and null are returned unchanged.
		return object;
	}

	public static boolean isEmptyArray(JSONArray array) {
		return array.length() == 0;
	}

	/**
	 * Recursive helper for toList: objects become HashMaps and arrays go back through toList.
	 */
	private static Object fromJSON(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			Map<String, Object> map = new HashMap<String, Object>();
			// Iteration follows the object's own key order, but the HashMap does not keep it.
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, fromJSON(object.get(key)));
			}
			return map;
		} else if (json instanceof JSONArray) {
			return toList((JSONArray) json);
		}
		// Scalars come back unchanged, and so does org.json's JSONObject.NULL sentinel, because it
		// is not a JSONObject.
		return json;
	}
}
