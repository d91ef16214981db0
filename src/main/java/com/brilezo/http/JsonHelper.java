/*
 * Shares one Gson instance, created lazily by the holder class on first use, between the two
 * fromJson overloads.
 */
package com.brilezo.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHelper {
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson getGson() {
        return GsonHolder.gson;
    }

    /**
     * A Class loses generic arguments; use the Type overload for generic targets.
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        Gson gson = getGson();
        T t = gson.fromJson(jsonString, clazz);
        return t;
    }

    /**
     * Keeps generic arguments, so ApiCallback can decode ResponseDataBean<SessionBean> with a
     * typed data field.
     */
    public static <T> T fromJson(String jsonString, Type type) {
        Gson gson = getGson();
        T t = gson.fromJson(jsonString, type);
        return t;
    }
}
