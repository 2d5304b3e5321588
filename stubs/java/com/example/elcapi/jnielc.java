/*
 * Stand-in for com.example.elcapi.jnielc, the device maker's LED driver: a JNI library that exists
 * only on the door tablet itself, so it can't be had here. It drives no light; it keeps the last
 * state it was given, which can be read back.
 */
package com.example.elcapi;

import java.util.Map;
import java.util.TreeMap;

public class jnielc {
    private static boolean started;
    /** Channel (0xA1 red, 0xA2 green, 0xA3 blue; 0xB1-0xB3 the left zone) to its level. */
    private static final Map<Integer, Integer> levels = new TreeMap<Integer, Integer>();

    public static synchronized int seekstart() {
        started = true;
        return 0;
    }

    public static synchronized int seekstop() {
        started = false;
        return 0;
    }

    /** All channels off. */
    public static synchronized int ledoff() {
        levels.clear();
        return 0;
    }

    public static synchronized int ledseek(int channel, int level) {
        if (level == 0) {
            levels.remove(channel);
        } else {
            levels.put(channel, level);
        }
        return 0;
    }

    /** The channels that are lit, with their levels. */
    public static synchronized Map<Integer, Integer> levels() {
        return new TreeMap<Integer, Integer>(levels);
    }

    /** Whether a seekstart has not yet been closed by seekstop. */
    public static synchronized boolean isStarted() {
        return started;
    }
}
