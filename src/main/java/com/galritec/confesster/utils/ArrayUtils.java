package com.galritec.confesster.utils;

public class ArrayUtils {

    /**
     * Turns values into the strings that execSQL binds, in the same order.
     */
    public static String[] build(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }
}
