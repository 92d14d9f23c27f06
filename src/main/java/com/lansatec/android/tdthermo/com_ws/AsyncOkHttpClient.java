/*
 * Sends one HTTP POST through the shared OkHttp client and reports the outcome on the main thread.
 * post builds the request and enqueues it. OkHttp's worker thread then reads the whole body and
 * closes the response. After that, exactly one Callback method is posted to the main looper:
 * onSuccess for a 2xx status, and onFailure for a transport error, a body read error, a non-2xx
 * status or a null url.
 */
package com.lansatec.android.tdthermo.com_ws;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 非同期の HTTP POST。結果はメインスレッドで Callback に返す。
 */
public class AsyncOkHttpClient {

    public interface Callback {
        /** HTTP 2xx の応答。body は応答本文。 */
        void onSuccess(Response response, String body);

        /** 通信失敗（response は null）、または 2xx 以外の応答。 */
        void onFailure(Response response, Throwable t);
    }

    /**
     * Bound to the main looper when the class loads, so every Callback method runs on the UI
     * thread whatever thread called post.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncOkHttpClient() {
    }

    /**
     * @param url      送信先
     * @param headers  追加するヘッダ（null可）
     * @param body     送信する本文（null なら空の本文）
     * @param callback 結果の通知先
     */
    public static void post(HttpUrl url, Headers headers, RequestBody body, final Callback callback) {
        if (url == null) {
            // Posted rather than called directly, so even this early failure arrives later on the
            // main thread, like every other outcome.
            mainHandler.post(() -> callback.onFailure(null, new IllegalArgumentException("url is null")));
            return;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder.headers(headers);
        }
        // An absent body is replaced by an empty one, because the builder's post needs a body
        // object.
        builder.post(body != null ? body : RequestBody.create(null, new byte[0]));

        OkHttpSingleton.createInstance().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(null, e));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final String text;
                try {
                    // The body is read here on OkHttp's worker thread, before anything is handed
                    // to the main thread.
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onFailure(response, e));
                    return;
                } finally {
                    // Closing here frees the connection on both the success and the read-error
                    // path. The Response handed to the callback still gives status and headers but
                    // not its body, so the text argument must be used instead.
                    response.close();
                }
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(response, text));
                } else {
                    // A non-2xx status is reported as an IOException naming the code, such as
                    // "HTTP 404"; the body text read above is not passed on in that case.
                    final IOException e = new IOException("HTTP " + response.code());
                    mainHandler.post(() -> callback.onFailure(response, e));
                }
            }
        });
    }
}
