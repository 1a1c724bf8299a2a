/*
 * Static helpers that convert between strings, dates, JSON, Bundles and integer lists. Most JSON
 * calls share one Gson held by a private singleton. The date parsers return DateUtils.NULL_DATE
 * for null input or text they cannot read, and the number parsers return 0. bundleFromObject and
 * objectFromBundle work as a pair: the first stores the class name under a fixed key and the JSON
 * under that class name, and the second reads both back.
 */
package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Conversion Utility class provides all converting methods.
 */
public final class ConversionHelper {
    /**
     * The singleton exists only to hold mGson; the private constructor prevents other instances.
     */
    private static final ConversionHelper INSTANCE = new ConversionHelper();
    public static final String CONVERTED_TYPE_NEWSFEED_ITEM = "newsfeeditem";
    public static final String BUNDLE_CONVERTING_CLASS_NAME = "BundleConverting_className";

    private Gson mGson = new Gson();

    private ConversionHelper() {
    }

    /**
     * Replacing every "Z" with "+0000" lets a UTC suffix match a numeric-offset pattern. If that
     * parse fails, a string of digits is read as epoch milliseconds, and any other text gives
     * NULL_DATE.
     */
    public static final Date parseAffinityDate(String sDate) {
        if (sDate == null)
            return DateUtils.NULL_DATE;

        try {
            return DateUtils.DATE_FORMAT.parse(sDate.replace("Z", "+0000"));
        } catch (Exception ex) {
        }

        try {
            return new Date(Long.parseLong(sDate));
        } catch (Exception ex) {
        }

        return DateUtils.NULL_DATE;
    }

    /**
     * Returns null both for a null date and when formatting throws.
     */
    public static final String formatAffinityDate(Date date) {
        if (date == null)
            return null;

        try {
            return DateUtils.DATE_FORMAT.format(date);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Only ParseException is caught here, so any other exception from the parser reaches the
     * caller.
     */
    public static final Date parseObvomexDate(String sDate) {
        if (sDate == null)
            return DateUtils.NULL_DATE;

        Date date = DateUtils.NULL_DATE;
        try {
            date = DateUtils.OBVOMEX_DATE_FORMAT.parse(sDate);
        } catch (ParseException e) {
        }
        return date;
    }

    public static final Date parseObvomexDateServerTime(String sDate) {
        if (sDate == null)
            return DateUtils.NULL_DATE;

        Date date = DateUtils.NULL_DATE;
        try {
            // A new Joda formatter is built on every call. ZZ expects an offset written with a
            // colon, such as "+05:30", and any failure leaves NULL_DATE.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
            date = formatter.parseDateTime(sDate).toDate();
        } catch (Exception e) {
        }
        return date;
    }
    public static final Date parseObvomexDateWithTimeZone(String sDate) {
        if (sDate == null)
            return DateUtils.NULL_DATE;

        Date date = DateUtils.NULL_DATE;
        try {
            date = DateUtils.OBVOMEX_DATE_FORMAT_WITH_TIMEZONE.parse(sDate);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * getConstructor finds only a public no-argument constructor. Every reflective failure is
     * wrapped in JsonParseException.
     */
    public static final <T> T createEmtyObject(Class<T> clazzOfT) {
        try {
            Constructor<T> constructor = clazzOfT.getConstructor();
            return constructor.newInstance();
        } catch (InstantiationException e) {
            throw new JsonParseException(e);
        } catch (IllegalAccessException e) {
            throw new JsonParseException(e);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        } catch (InvocationTargetException e) {
            throw new JsonParseException(e);
        } catch (NoSuchMethodException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * The JSONObject is serialised to text and then parsed by Gson into the class.
     */
    public static final <T> T objectFromJson(JSONObject obj, Class<T> clazzOfT) {
        if (obj == null)
            return null;

        return INSTANCE.mGson.fromJson(obj.toString(), clazzOfT);
    }

    public static final <T> T objectFromJson(String json, Class<T> clazzOfT) {
        if (json == null)
            return null;

        return INSTANCE.mGson.fromJson(json, clazzOfT);
    }

    public static final <T> T objectFromJson(String json, Type type) {
        if (json == null)
            return null;

        return INSTANCE.mGson.fromJson(json, type);
    }

    /**
     * Builds the List-of-clazz type so Gson knows the element type. This method uses a fresh Gson
     * and has no null check.
     */
    public static <T> List<T> listFromJson(String json, Class<T> clazz) {
        Type typeOfT = TypeToken.getParameterized(List.class, clazz).getType();
        return new Gson().fromJson(json, typeOfT);
    }

    public static final String objectToJson(Object obj) {
        if (obj == null)
            return null;

        return INSTANCE.mGson.toJson(obj);
    }

    /**
     * The capacity is 2 for the class-name entry and the JSON entry. If serialisation overflows
     * the stack, the bundle holds only the class name, and objectFromBundle then gets null JSON,
     * which Gson turns into null.
     */
    public static final Bundle bundleFromObject(Object obj) {
        if (obj == null)
            return null;
        Bundle data = new Bundle(2);
        data.putString(BUNDLE_CONVERTING_CLASS_NAME, obj.getClass().getName());
        try {
            data.putString(obj.getClass().getName(), INSTANCE.mGson.toJson(obj));
        } catch (StackOverflowError e) {
            L.e("StackOverflowError %s", obj.getClass().getName());
        }
        return data;
    }

    /**
     * Returns null for a null bundle, malformed JSON or an unknown class name; only the
     * unknown-class case is logged.
     */
    public static final <T> T objectFromBundle(Bundle bundle) {
        try {
            String className = bundle.getString(BUNDLE_CONVERTING_CLASS_NAME);
            return INSTANCE.mGson.<T>fromJson(bundle.getString(className), (Class<T>) Class.forName(className));
        } catch (NullPointerException e) {
        } catch (JsonSyntaxException e) {
        } catch (ClassNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
        return null;
    }

    /**
     * Boxes each element in order, and a null array throws.
     */
    public static List<Integer> asList(final int[] backingArray) {
        final List<Integer> asList = new ArrayList<>(backingArray.length);
        for (int i = 0; i < backingArray.length; i++) {
            asList.add(backingArray[i]);
        }
        return asList;
    }
	
	/**
	 * Returns 0 for null or non-numeric text, so "0" and "abc" give the same result.
	 */
	public static int stringToInt(String value) {
		int def = 0;
		try {
			def = Integer.parseInt(value);
		} catch (Exception ex) {
		}
		
		return def;
	}

    /**
     * Like stringToInt, returns 0 for null or unparseable text.
     */
    public static double stringToDouble(String value) {
        double def = 0;
        try {
            def = Double.parseDouble(value);
        } catch (Exception ex) {
        }

        return def;
    }
}
