/*
 * Thin wrappers around one shared Gson instance. The TypeToken forms keep generic type information
 * that a plain Class loses, so a list such as List<Category> parses with the right element type.
 */
package com.calvotro.xhb.focusapp.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

//json解析工具类
public class JsonUtil {
    /**
     * A single Gson serves every call; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    public static <T> T toBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T toBean(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public static <T> T toBeanList(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }
}
