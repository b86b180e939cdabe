/*
 * Converts objects to and from JSON through one shared Gson instance, which is safe to reuse
 * across threads.
 */
package com.welsania.pglive.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    private static Gson gson = new Gson();

    /**
     * Malformed JSON throws JsonSyntaxException to the caller.
     */
    public static <T> T fromJson(String data, Class<T> clazz) throws JsonSyntaxException {
        return gson.fromJson(data, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
