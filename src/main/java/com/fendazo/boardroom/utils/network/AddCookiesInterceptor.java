/*
 * Reads the cookie strings saved under the "cookies" key of the private "Setting" preferences and
 * adds each one as its own Cookie header to every outgoing request before passing it on down the
 * OkHttp chain.
 */
package com.fendazo.boardroom.utils.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendazo.boardroom.utils.MyApplication;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

//这里添加cookies到的请求头
public class AddCookiesInterceptor implements Interceptor {


    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();
        //取出本地存储的cookies
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE); //私有数据
        // An empty set is the default, so with no saved cookies the request goes out unchanged.
        HashSet<String> preferences = (HashSet) sharedPreferences.getStringSet("cookies", new HashSet<>());
        //使用迭代器进行本地数据的遍历
        for (String cookie : preferences) {
            //添加到请求的请求头部
            builder.addHeader("Cookie", cookie);
            Log.v("OkHttp", "Adding Header: Cookie");
        }
        return chain.proceed(builder.build());
    }
}
