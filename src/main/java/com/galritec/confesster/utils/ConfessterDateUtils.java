package com.galritec.confesster.utils;

import android.text.format.DateUtils;

public class ConfessterDateUtils {

    /**
     * The argument is in seconds. For example, 1500000000 becomes 1500000000000 ms.
     */
    public static String getRelevantDate(long milliseconds) {

        return String.valueOf(DateUtils.getRelativeTimeSpanString(milliseconds * 1000));
    }
}
