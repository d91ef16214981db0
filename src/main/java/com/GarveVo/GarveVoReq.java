/*
 * Bridges a JavaScript fetch to OkHttp. Each call stores a progress config under its task id,
 * enqueues the request, and settles the promise from OkHttp's callback thread. The body is read
 * through ProgressResponseBody, which looks the config up in the shared static map on every read,
 * so removing the entry stops further events. The entry is removed both on failure and after the
 * body has been read.
 */
package com.GarveVo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL for JS, emitting GarveVoProgress events (through ProgressResponseBody) while the body is read.
 */
public class GarveVoReq extends ReactContextBaseJavaModule {

    /** Progress settings of the running tasks, by task id. */
    private static final Map<String, GarveVoProgressConfig> configs = new ConcurrentHashMap<>();

    /**
     * One client per module instance, reused for every fetch this module makes.
     */
    private final OkHttpClient client = new OkHttpClient();

    public GarveVoReq(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /** The progress settings of the task, or null when it is not running. */
    public static GarveVoProgressConfig getProgressConfig(String taskId) {
        return configs.get(taskId);
    }

    /**
     * Resolves with the body text, or rejects when the request fails. count and interval are those
     * of GarveVoProgressConfig; includeChunk sends each read's text in the events.
     */
    @ReactMethod
    public void fetch(final String taskId, String url, int count, int interval, final boolean includeChunk,
                      final Promise promise) {
        // A second fetch with the same task id replaces this entry, and whichever of the two
        // finishes first removes the entry for both.
        configs.put(taskId, new GarveVoProgressConfig(count, interval));
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                configs.remove(taskId);
                promise.reject("fetch_error", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                IOException error = null;
                try {
                    // string() reads the whole body through the progress wrapper, so every
                    // progress event for the task is emitted here, on OkHttp's thread, before the
                    // promise settles.
                    body = new ProgressResponseBody(getReactApplicationContext(), taskId, response.body(), includeChunk).string();
                } catch (IOException e) {
                    error = e;
                } finally {
                    // The task's config is gone before JavaScript hears the result.
                    configs.remove(taskId);
                    // Runs even when reading threw, so the connection is always released.
                    response.close();
                }
                if (error != null) {
                    promise.reject("fetch_error", error.getMessage());
                } else {
                    promise.resolve(body);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "GarveVoReq";
    }
}
