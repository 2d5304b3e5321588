/*
 * Deprecated alias whose getInstance returns the shared LightUtil singleton.
 */
package com.fendazo.boardroom.utils;

@Deprecated
public final class Light2Util {
    private Light2Util() {
    }

    public static LightUtil getInstance() {
        return LightUtil.getInstance();
    }
}
