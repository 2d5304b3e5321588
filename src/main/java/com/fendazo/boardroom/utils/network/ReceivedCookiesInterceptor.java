package com.fendazo.boardroom.utils.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendazo.boardroom.utils.MyApplication;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies a response sets, as "name=value" strings in the StringSet "cookies" of the
 * "Setting" preferences, which AddCookiesInterceptor sends back. A cookie set again replaces the
 * stored one of the same name; the others stay.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> headers = response.headers("Set-Cookie");
        if (!headers.isEmpty()) {
            synchronized (ReceivedCookiesInterceptor.class) {
                SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                // A copy: the set that getStringSet returns must not be changed.
                Set<String> cookies = new HashSet<>(sharedPreferences.getStringSet("cookies", new HashSet<String>()));
                for (String header : headers) {
                    String pair = header.split(";", 2)[0].trim();
                    int eq = pair.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    String prefix = pair.substring(0, eq + 1);
                    for (String stored : new HashSet<>(cookies)) {
                        if (stored.startsWith(prefix)) {
                            cookies.remove(stored);
                        }
                    }
                    cookies.add(pair);
                }
                sharedPreferences.edit().putStringSet("cookies", cookies).commit();
            }
        }
        return response;
    }
}
