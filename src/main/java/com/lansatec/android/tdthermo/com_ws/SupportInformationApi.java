package com.lansatec.android.tdthermo.com_ws;

import android.app.Activity;
import android.content.Context;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

import okhttp3.HttpUrl;
import okhttp3.Response;

public class SupportInformationApi {
    static String getURL() {
        return App.getAppString(R.string.api_support_production);
    }

    /**
     * Posts an empty request and expects the body to be a plain integer. A non-numeric body
     * reaches onFailure as NumberFormatException. When context is a finishing Activity nothing is
     * sent and neither callback fires.
     */
    public static void post(final Context context, final Callback callback) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        HttpUrl url = HttpUrl.parse(getURL());
        AsyncOkHttpClient.Callback c = new AsyncOkHttpClient.Callback() {
            @Override
            public void onSuccess(Response call, String body) {
                try {
                    // parseInt rejects surrounding whitespace, so a body with a trailing newline
                    // goes to onFailure.
                    int pattern = Integer.parseInt(body);
                    callback.onSuccess(pattern);
                } catch (NumberFormatException e) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Response call, Throwable e) {
                callback.onFailure(call, e);
            }
        };
        AsyncOkHttpClient.post(url, null, null, c);
    }



    public interface Callback {
        /**
         * Callback method to be invoked when an http request yields a response.
         *
         * @param pattern
         *            the integer parsed from the response body
         */
        void onSuccess(int pattern);

        /**
         * Callback method to be invoked when an http request fails.
         *
         * @param response response
         * @param t throwable when request fails.
         */
        void onFailure(Response response, Throwable t);
    }

    private Context context;
}
