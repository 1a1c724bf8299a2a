/*
 * Base for parsers that turn a response JSONObject into a typed Response subclass with a RestError
 * attached. Subclasses implement parse. The static helpers map JSON to a class through
 * ConversionHelper, and when mapping yields null they fall back to an empty instance with a new
 * RestError. Instance helpers reshape raw JSON before mapping: a bare string under a key, or bare
 * strings inside an array under it, become objects of the form {"_id": value}, and a nested object
 * can be replaced by its JSON text. parsePageInfo and optJSONArray read optional parts of a
 * response and give default values when those parts are absent.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIParsingModule<T extends Response> {

	public static final String KEY_PID = "pid";
	public static final String KEY_NEXT = "next";
	public static final String KEY_CHANNELS = "channels";
	public static final String KEY_USERS = "users";
	public static final String KEY_GROUPS = "groups";
	private static final JSONArray EMPTY_JSON_ARRAY = new JSONArray();

	public abstract T parse(RequestType requestType, JSONObject jsonObject, RestError restError);

	/**
	 * If objectFromJson returns null, the result is an empty instance from createEmtyObject, and a
	 * null restError is replaced by a new RestError to mark the failure. On success, the given
	 * restError is attached unchanged, even when it is null.
	 */
	public static <D extends Response> D parseGson(JSONObject jsonObject, RestError restError, Class<D> clazz) {

		D d = ConversionHelper.objectFromJson(jsonObject, clazz);

		if (d == null) {
			d = ConversionHelper.createEmtyObject(clazz);
			if (restError == null) restError = new RestError();
		}
		d.setRestError(restError);
		return d;
	}

	public static <D extends Response> D parseGsonArray(JSONArray jsonArray, RestError restError, Class<D> clazz) {

		// The array is turned into JSON text with String.valueOf and mapped by the string
		// overload; a null jsonArray becomes the text "null".
		D d = ConversionHelper.objectFromJson(String.valueOf(jsonArray), clazz);

		if (d == null) {
			d = ConversionHelper.createEmtyObject(clazz);
			if (restError == null) restError = new RestError();
		}
		d.setRestError(restError);
		return d;
	}

	/**
	 * Example: {"owner":"a1"} becomes {"owner":{"_id":"a1"}}, and for {"owner":["a1",3]} only the
	 * string element changes, giving [{"_id":"a1"},3]. Other value types and missing keys are left
	 * as they are.
	 */
	protected final void putWrappedStringAsObject(JSONObject jsonObject, String key) {
		if (jsonObject == null) return;
		Object object = jsonObject.opt(key);
		if (object instanceof String) {
			putWrappedObjectTo(jsonObject, key, object);
		} else if (object instanceof JSONArray) {
			putWrappedStringAsObject((JSONArray) object);
		}
	}

	/**
	 * If the key holds something other than an object, optJSONObject returns null,
	 * value.toString() throws NullPointerException, and the generic catch leaves the entry
	 * unchanged.
	 */
	public void putJasonObjectAsString(JSONObject parent, String key) {
		if (parent == null) return;
		if (parent.has(key)) {
			JSONObject object = parent.optJSONObject(key);
			JSONObject value = object;
			try {
				parent.put(key, value.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	}

	private final void putWrappedObjectTo(JSONObject jsonObject, String key, Object object) {
		try {
			jsonObject.put(key, wrapToJSON(object));
		} catch (JSONException e) {
		}
	}

	private final void putWrappedStringAsObject(JSONArray jsonArray) {
		Object object;
		// The null check sits in the loop condition, so a null array skips the loop. Elements are
		// replaced in place by index, so the array keeps its length.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			object = jsonArray.opt(i);
			if (object instanceof String) {
				putWrappedObjectToArray(jsonArray, i, object);
			}
		}
	}

	private final void putWrappedObjectToArray(JSONArray jsonArray, int index, Object object) {
		try {
			jsonArray.put(index, wrapToJSON(object));
		} catch (JSONException e) {
		}
	}

	/**
	 * Stores the value's toString() under "_id"; if anything throws, an empty object is returned
	 * instead.
	 */
	protected final JSONObject wrapToJSON(Object object) {
		try {
			JSONObject wrapped = new JSONObject();
			wrapped.put("_id", object.toString());
			return wrapped;
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * optString gives an empty string for a missing key, so a partial page object still yields a
	 * PageInfo; only a null argument returns the shared PageInfo.NULL.
	 */
	public static PageInfo parsePageInfo(JSONObject responsePageInfo) {
		if (responsePageInfo != null) {
			String next = responsePageInfo.optString(KEY_NEXT);
			String pid = responsePageInfo.optString(KEY_PID);
			return new PageInfo(next, pid);
		}
		return PageInfo.NULL;
	}

	/**
	 * Returns one shared static empty JSONArray when the key is missing or does not hold an array,
	 * so adding to the returned array would change what later callers receive.
	 */
	public static JSONArray optJSONArray(JSONObject responseData, String key) {
		JSONArray chanelPlainMessages = responseData.optJSONArray(key);
		if (chanelPlainMessages == null) return EMPTY_JSON_ARRAY;
		return chanelPlainMessages;
	}

	public static ErrorResponse createErrorResponse(String error) {
		return new ErrorResponse(error);
	}


	/**
	 * Reads the "wrap_array" items as UserResponse and returns them inside a UserListResponse.
	 * clazz.cast throws when clazz cannot hold a UserListResponse, and that exception, like any
	 * mapping failure, falls through to an empty response of clazz.
	 */
	public static <D extends Response> D parseGsonWrappedArray(JSONObject jsonObject, RestError restError, Class<D> clazz) {
		JSONArray jsonArray = jsonObject.optJSONArray("wrap_array");
		if (jsonArray != null) {
			try {
				List<UserResponse> wrapUserResponse = ConversionHelper.listFromJson(jsonArray.toString(), UserResponse.class);
				UserListResponse userListResponse = new UserListResponse();
				userListResponse.setUsers(wrapUserResponse);
				userListResponse.setRestError(restError);
				return clazz.cast(userListResponse);
			} catch (Exception e) {
			}
		}
		return createEmptyResponse(clazz, restError);
	}

	/**
	 * Same fallback as in parseGson, used when wrapped-array parsing finds no usable array.
	 */
	private static <D extends Response> D createEmptyResponse(Class<D> clazz, RestError restError) {
		D d = ConversionHelper.createEmtyObject(clazz);
		if (restError == null) restError = new RestError();
		d.setRestError(restError);
		return d;
	}
}
