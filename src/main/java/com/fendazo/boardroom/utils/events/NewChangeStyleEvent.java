package com.fendazo.boardroom.utils.events;

/**
 * Carries the screen style (1..15) to switch to, which is 0 until a setter call changes it.
 */
public class NewChangeStyleEvent {
    private int style = 0;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

}
