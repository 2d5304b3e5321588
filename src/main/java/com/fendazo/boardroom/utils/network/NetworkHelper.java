package com.fendazo.boardroom.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendazo.boardroom.utils.MyApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The one Retrofit the app talks to its server with. It is built on the saved "address" (which
 * ends in "/") when first asked for, or on a given URL by getCommonRetrofit2, which replaces it;
 * setRetrofitNull drops it so the next getCommonRetrofit reads the address again. Its client
 * sends the stored cookies and keeps the ones the server sets. Replies reach their callbacks on
 * the main thread, where the callers touch their views.
 */
public class NetworkHelper {

    private static Retrofit retrofit;
    private static OkHttpClient client;

    /**
     * Throws IllegalArgumentException, as Retrofit does, when the saved address is not a base URL.
     */
    public static synchronized Retrofit getCommonRetrofit() {
        if (retrofit == null) {
            String address = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE)
                    .getString("address", "");
            retrofit = build(address);
        }
        return retrofit;
    }

    /**
     * Builds on url and makes it the shared one. Throws IllegalArgumentException for a URL that is
     * not a base URL (not http(s), or a path not ending in "/"); the shared one is then unchanged.
     */
    public static synchronized Retrofit getCommonRetrofit2(String url) {
        retrofit = build(url);
        return retrofit;
    }

    public static synchronized void setRetrofitNull() {
        retrofit = null;
    }

    private static Retrofit build(String baseUrl) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new AddCookiesInterceptor())
                    .addInterceptor(new ReceivedCookiesInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Executor() {
                    final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
    }
}
