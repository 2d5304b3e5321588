package com.fendazo.boardroom.utils;

import com.fendazo.boardroom.roomstatus.model.Reserve;
import com.fendazo.boardroom.roomstatus.model.Section;

import java.util.ArrayList;

/**
 * Tells the screens whether a list they show has changed, so they rebuild the view only then.
 * Two null lists are equal; a null list never equals a non-null one.
 */
public class ArrayListUtil {

    /**
     * Same size and, in order, the same shown fields of each section: name, start and end minute,
     * reserve type and the organizer's name.
     */
    public static boolean isListEqual(ArrayList<Section> oldList, ArrayList<Section> newList) {
        if (oldList == null || newList == null) {
            return oldList == newList;
        }
        if (oldList.size() != newList.size()) {
            return false;
        }
        for (int i = 0; i < oldList.size(); i++) {
            Section a = oldList.get(i);
            Section b = newList.get(i);
            if (a == b) {
                continue;
            }
            if (a == null || b == null
                    || !equal(a.getName(), b.getName())
                    || !equal(a.getStartMinutes(), b.getStartMinutes())
                    || !equal(a.getEndMinutes(), b.getEndMinutes())
                    || !equal(a.getReserveType(), b.getReserveType())
                    || !equal(userName(a.getReserve()), userName(b.getReserve()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same size and the same strings in the same order.
     */
    public static boolean isListStringEqual(ArrayList<String> oldList, ArrayList<String> newList) {
        if (oldList == null || newList == null) {
            return oldList == newList;
        }
        return oldList.equals(newList);
    }

    private static String userName(Reserve reserve) {
        return reserve == null ? null : reserve.getUserName();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
