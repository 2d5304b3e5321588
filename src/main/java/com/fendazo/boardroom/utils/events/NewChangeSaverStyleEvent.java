/*
 * Holds one mutable int, defaulting to 0, with a plain getter and setter.
 */
package com.fendazo.boardroom.utils.events;

public class NewChangeSaverStyleEvent {
    private int SaverStyle = 0;

    public int getSaverStyle() {
        return SaverStyle;
    }

    public void setSaverStyle(int saverStyle) {
        SaverStyle = saverStyle;
    }

}
