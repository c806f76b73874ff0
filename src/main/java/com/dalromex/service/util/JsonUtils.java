/*
 * Converts between JSON text and Java objects with Gson, logging failures through CallKitLog
 * instead of throwing them.
 */
package com.dalromex.service.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON格式的解析与创建的相关工具类
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * json串转json对象
     *
     * @param str json串
     */
    public static <T> T fromJson(final String str, Class<T> classOfT) {
        // A new Gson is built on each call. Any parse error is logged and null is returned, so
        // callers must check for null.
        T obj = null;
        try {
            obj = new Gson().fromJson(str, classOfT);
        } catch (Exception e) {
            CallKitLog.e(TAG, "fromJson " + e);
        }

        return obj;
    }

    /**
     * Takes a reflection Type instead of a Class so generic targets, such as a list of some
     * element type, can be parsed. Errors here also yield null.
     */
    public static <T> T fromJson(String str, Type type) {
        T obj = null;
        try {
            obj = new Gson().fromJson(str, type);
        } catch (Exception e) {
            CallKitLog.e(TAG, "fromJson " + e);
        }

        return obj;
    }

    /**
     * 将json对象转成json串
     *
     * @param o    json对象实体
     */
    public static String toJson(Object o) {
        // A null object gives an empty string rather than JSON text, and a serialization error
        // leaves the same empty string.
        if (o == null) {
            return "";
        }
        Gson gson = new Gson();
        String str = "";
        try {
            str = gson.toJson(o);
        } catch (Exception e) {
            CallKitLog.e(TAG, "toJson " + e);
        }
        return str;
    }
}
