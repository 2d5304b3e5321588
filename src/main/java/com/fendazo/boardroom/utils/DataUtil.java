/*
 * Stores and reads string settings in the application's private "Setting" preferences, the same
 * file that ErrorHandle and ErrorPostUtil read.
 */
package com.fendazo.boardroom.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {
    public static void saveData(String key, String value,Context context) {
        // A null or empty key or value is ignored, so an empty string can never be written to
        // clear a key.
        if (key==null || key.equals("")|| value==null || value.equals("")){
            return;
        }
        SharedPreferences.Editor editor;
        Application application = MyApplication.application;
        editor=application.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static String getData(String key,Context context){
        if(key==null || key.equals("")){
            return null;
        }
        Application application = MyApplication.application;
        SharedPreferences share = application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        // A missing key yields "", while a null or empty key yields null.
        return share.getString(key,"");
    }
}
