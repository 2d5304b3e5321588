/*
 * Declares one private helper taking a Context, whose body runs no statements.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;

public class PermissionUtil {
    private void  getPermission(Context context){
    }
}
