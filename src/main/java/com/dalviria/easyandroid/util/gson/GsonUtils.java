/*
 * Wraps one shared Gson instance for converting objects to and from JSON, and adds null-tolerant
 * lookups on JsonObject. The has check underlies the typed getters. They return the caller's
 * default when the key is missing, holds JSON null, or holds a value that cannot be converted.
 */
package com.dalviria.easyandroid.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson 解析工具
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so this single one serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * 解析 JSON 数组，json 为空或 null 时返回 null
     */
    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> classOfT) {
        // getParameterized builds the ArrayList<T> type at runtime, so elements become T rather
        // than generic maps. Gson returns null for null or empty input.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, classOfT).getType());
    }

    public static <T> ArrayList<T> fromJsonArray(JsonElement json, Class<T> classOfT) {
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, classOfT).getType());
    }

    /**
     * 是否包含 key 且值不为 null
     */
    public static boolean has(JsonObject jsonObject, String key) {
        // A key mapped to JSON null counts as absent, so the get overloads return the default for
        // it.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.get(key).isJsonNull();
    }

    public static boolean hasJsonObject(JsonObject jsonObject, String key) {
        return has(jsonObject, key) && jsonObject.get(key).isJsonObject();
    }

    public static boolean hasJsonArray(JsonObject jsonObject, String key) {
        return has(jsonObject, key) && jsonObject.get(key).isJsonArray();
    }

    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {
        return hasJsonObject(jsonObject, key) ? jsonObject.getAsJsonObject(key) : null;
    }

    /**
     * 取值，不存在或类型不符时返回默认值，下同
     */
    public static String get(JsonObject jsonObject, String key, String def) {
        try {
            return has(jsonObject, key) ? jsonObject.get(key).getAsString() : def;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * getAsInt parses numeric strings, so {"n":"12"} gives 12. {"n":"abc"} throws
     * NumberFormatException and returns def, and an object value also ends in the catch.
     */
    public static int get(JsonObject jsonObject, String key, int def) {
        try {
            return has(jsonObject, key) ? jsonObject.get(key).getAsInt() : def;
        } catch (Exception e) {
            return def;
        }
    }

    public static long get(JsonObject jsonObject, String key, long def) {
        try {
            return has(jsonObject, key) ? jsonObject.get(key).getAsLong() : def;
        } catch (Exception e) {
            return def;
        }
    }

    public static double get(JsonObject jsonObject, String key, double def) {
        try {
            return has(jsonObject, key) ? jsonObject.get(key).getAsDouble() : def;
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean get(JsonObject jsonObject, String key, boolean def) {
        try {
            return has(jsonObject, key) ? jsonObject.get(key).getAsBoolean() : def;
        } catch (Exception e) {
            return def;
        }
    }
}
