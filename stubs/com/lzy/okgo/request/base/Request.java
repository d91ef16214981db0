// Stand-in for OkGo 3's base Request (not served by any registry): url, tag and headers of a
// request; execute runs it asynchronously on OkHttp and calls the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    private final String url;
    private Object tag;
    private final HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        this.url = url;
    }

    /** Tags the call, for OkGo.cancelTag. */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return (R) this;
    }

    /** The OkHttp GET request with the common headers, then this request's own. */
    public okhttp3.Request.Builder builder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        HttpHeaders all = new HttpHeaders();
        all.putAll(OkGo.getInstance().getCommonHeaders());
        all.putAll(headers);
        for (Map.Entry<String, String> header : all.entrySet()) {
            if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Calls onStart, then sends the request (again on I/O errors, up to OkGo's retry count);
     * convertResponse runs on OkHttp's thread, then onSuccess or onError, and onFinish. All but
     * convertResponse run on the main thread; nothing more runs once the call is cancelled.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(builder().build());
        } catch (RuntimeException e) {
            deliver(main, null, callback, null, e);
            return;
        }
        call.enqueue(new Callback() {
            int retries = OkGo.getInstance().getRetryCount();

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries-- > 0) {
                    call.clone().enqueue(this);
                } else {
                    deliver(main, call, callback, null, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body = null;
                Throwable error = null;
                try {
                    // Any non-2xx code is an error here; OkGo fails only 404 and 5xx and passes
                    // other codes' bodies to convertResponse.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    body = callback.convertResponse(response);
                } catch (Throwable e) {
                    error = e;
                } finally {
                    response.close();
                }
                deliver(main, call, callback, body, error);
            }
        });
    }

    private static <T> void deliver(Handler main, final Call call, final AbsCallback<T> callback,
                                    final T body, final Throwable error) {
        main.post(() -> {
            if (call != null && call.isCanceled()) return;
            if (error == null) {
                callback.onSuccess(new Response<>(body, null));
            } else {
                callback.onError(new Response<T>(null, error));
            }
            callback.onFinish();
        });
    }
}
