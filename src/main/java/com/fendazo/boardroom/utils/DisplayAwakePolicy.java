/*
 * Supplies FLAG_KEEP_SCREEN_ON, which BaseActivity adds in onCreate so that its windows keep the
 * display awake.
 */
package com.fendazo.boardroom.utils;

import android.view.WindowManager;

public final class DisplayAwakePolicy {
    private DisplayAwakePolicy() {
    }

    static int mergeRequiredFlags(int existingFlags) {
        // A bitwise OR keeps every existing flag and only adds the keep-screen-on bit.
        return existingFlags | requiredWindowFlags();
    }

    public static int requiredWindowFlags() {
        return WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }
}
