/*
 * Configures the global OkGo client and builds API POST requests whose body is one encrypted _data
 * field. initOkGo sets timeouts, a common User-Agent header, no caching and three retries on the
 * OkGo singleton, which every request from postUrl uses. postEncrypted turns a string map into
 * JSON, encrypts it to hex with CryptoUtils' default key and IV, and posts it to AppPaths.basePath
 * plus the path plus the version query. postWithToken does the same and adds an access-token
 * header read from SessionBean.
 */
package com.brilezo.http.net;

import com.brilezo.base.AppPaths;
import com.brilezo.base.MainApp;
import com.brilezo.bean.SessionBean;
import com.brilezo.utils.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Assembles the API base URL, version query string, encrypted POST body
 * and the access-token header for requests.
 */
public class RequestHelper {

    private static OkGo okGo() {
        return OkGo.getInstance();
    }

    /**
     * Returns OkGo's OkHttpClient, or a new default client if none is available.
     * Never returns null.
     */
    public static OkHttpClient getHttpClient() {
        OkHttpClient client = null;
        try {
            // Any exception is printed and falls through to a freshly built default client.
            client = okGo().getOkHttpClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
        return client;
    }

    /** Initialize OkGo. */
    public static void initOkGo(MainApp app) {
        OkGo.getInstance().init(app);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts go onto the builder before build(), while the User-Agent header goes straight
        // onto the OkGo singleton as a common header.
        configureOkGo(builder);
        OkGo.getInstance()
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE)
                .setRetryCount(3);

    }

    private static void configureOkGo(OkHttpClient.Builder httpClient) {
        // Read and write wait up to 60 seconds each; connecting waits up to 30 seconds.
        httpClient.readTimeout(60000, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(60000, TimeUnit.MILLISECONDS);
        httpClient.connectTimeout(30000, TimeUnit.MILLISECONDS);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("User-Agent", "okhttp/3");//default add user-agent
        OkGo.getInstance().addCommonHeaders(httpHeaders);
    }

    /** "?_version=..&_device=android", ready to append to a request path. */
    public static String versionQuery() {
        // With versionName "1.2" this gives "?_version=1.2&_device=android"; it starts with '?',
        // so paths passed in must not carry their own query.
        return "?_version=" + MainApp.versionName + "&_device=android";
    }

    private static PostRequest postUrl(String path) {
        return OkGo.<String>post(AppPaths.basePath + path + versionQuery());
    }

    /** POST to {@code path} with {@code data} as JSON, encrypted into a {@code _data} hex field. */
    public static PostRequest postEncrypted(String path, HashMap<String, String> data) {
        // A null map is posted as an encrypted empty object "{}".
        if (data == null) data = new HashMap<String, String>();
        HttpParams params = new HttpParams();
        String json = "";
        try {
            JSONObject json_obj = new JSONObject();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                json_obj.put(entry.getKey(), entry.getValue());
            }
            // json is assigned only after every entry is put, so an exception leaves it as "" and
            // the empty string is encrypted.
            json = json_obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("request-data->" + path, json);
        // For example {"a":"1"} is encrypted and sent as the single hex form field _data.
        params.put("_data", CryptoUtils.encryptToHex(json, CryptoUtils.key, CryptoUtils.iv));
        return (PostRequest) postUrl(path).params(params);
    }

    /** POST {@code data} plus an {@code access-token} header. */
    public static PostRequest postWithToken(String path, HashMap<String, String> data) {
        if (data == null) data = new HashMap<String, String>();
        HttpHeaders headers = new HttpHeaders();
        headers.put("access-token", SessionBean.getToken());
        // the token itself is not logged
        Logger.log("access-token-->" + (SessionBean.getToken() == null ? "null" : "***"));
        // The header is added to the request postEncrypted built, so the body is encrypted in the
        // same way and also carries the token header.
        return (PostRequest) postEncrypted(path, data).headers(headers);
    }
}
