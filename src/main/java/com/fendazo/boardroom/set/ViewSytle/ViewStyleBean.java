/*
 * Defines fifteen int constants, STYLE1 to STYLE15, each equal to its own number, that identify
 * layout styles; the class has no state or methods, so callers only compare or switch on these
 * values.
 */
package com.fendazo.boardroom.set.ViewSytle;

//布局样式的bean

public class ViewStyleBean {

    public static final int STYLE1 = 1;
    public static final int STYLE2 = 2;
    public static final int STYLE3 = 3;
    public static final int STYLE4 = 4;
    public static final int STYLE5 = 5;
    public static final int STYLE6 = 6;
    public static final int STYLE7 = 7;
    public static final int STYLE8 = 8;
    public static final int STYLE9 = 9;
    public static final int STYLE10 = 10;
    public static final int STYLE11 = 11;
    public static final int STYLE12 = 12;
    public static final int STYLE13 = 13;

    public static final int STYLE14 = 14;

    public static final int STYLE15 = 15;

}
