/*
 * A Glide DataFetcher that downloads a text file over the shared OkHttp client and turns it into
 * image bytes. The text is passed through a few token-to-character replacements, and everything up
 * to the first comma is cut off. The rest is Base64-decoded and handed to Glide as a ByteBuffer.
 * loadData runs the whole chain synchronously: fetchBase64, readStream, replaceBase64Chars, then
 * decoding. The stream, buffer and response are kept in fields so that cleanup can reach them
 * after the load.
 */
package com.brilezo.utils.glide.loader;

import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.brilezo.http.net.RequestHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests a text-encoded image and decodes its Base64 content
 * 获取图片文本，并返回解码后的内容
 */
public class Base64DataFetcher implements DataFetcher<ByteBuffer> {
    private final String url;
    /**
     * These fields are set during fetchBase64 and readStream and are closed both there and again
     * in cleanup.
     */
    private InputStream stream = null;
    private ByteArrayOutputStream responseBuffer = null;
    private Call call = null;
    private Response response = null;

    public Base64DataFetcher(String url) {
        this.url = url;
    }

    /**
     * 获取图片 content 内容
     * @return 图片 content 内容
     */
    private String fetchBase64(){
        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            // execute() blocks the calling thread until the response headers arrive.
            response = RequestHelper.getHttpClient().newCall(request).execute();
            // A non-2xx status falls through to return null, which loadData reports as an
            // IOException.
            if (response.isSuccessful()) {
                stream = response.body().byteStream();
                String content = readStream(stream);
                if (content != null) {
                    content = replaceBase64Chars(content);
                    if (content != null) {
                        // This cuts any prefix up to the first comma. For example, "head,XYZ"
                        // becomes "XYZ". Without a comma, indexOf gives -1, so the start is 0 and
                        // the whole text is kept.
                        return content.substring(content.indexOf(',') + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                try {
                    // The body is closed first and then the response, each in its own try so that
                    // one failure does not skip the other.
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读取 content 内容
     * @param is
     * @return Response Content
     */
    private String readStream(InputStream is){
        try {
            responseBuffer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int l;
            // The stream is read in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            while ((l = is.read(buf)) != -1) {
                responseBuffer.write(buf, 0, l);
            }
            buf = responseBuffer.toByteArray();
            // The collected bytes are decoded as UTF-8. On an IOException the method returns null.
            return new String(buf, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (responseBuffer != null) {
                try {
                    responseBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A fetch failure and a decode failure both call onLoadFailed.
     */
    @Override
    public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
        String base64 = fetchBase64();
        if (base64 == null) {
            callback.onLoadFailed(new IOException("no image text from " + url));
        } else {
            try {
                // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input,
                // which is caught below and reported as a failed load.
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                callback.onDataReady(ByteBuffer.wrap(bytes));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }
    }

    /**
     * Clean up, such as closing opened streams
     * 清除流
     */
    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (responseBuffer != null) {
            try {
                responseBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel the fetch, this is just a suggestion, it may be too late to cancel
     * 取消 fetch
     */
    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * THE RETURN TYPE
     * 返回对象类型
     * @return DATA CLASS
     */
    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    /**
     * The data source corresponding to this request
     * @return DATA SOURCE
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Each replace runs on the output of the one before it, in the order shown. For example,
     * "x$$y**" becomes "xJy=". It returns null only if a replacement throws.
     */
    private String replaceBase64Chars(String base64){
        String base64String = null;
        try {
            // 还原文本中被替换的 Base64 字符
            base64String = base64.replace("**", "=");
            base64String = base64String.replace("$$", "J");
            base64String = base64String.replace("##", "H");
            base64String = base64String.replace("^^", "A");
        }catch (Exception e){
            e.printStackTrace();
        }

        return base64String;
    }

}
