/*
 * Formats a timestamp given in Unix seconds as a relative span such as "5 minutes ago", using the
 * platform DateUtils.
 */
package com.galritec.confesster.utils;

import android.text.format.DateUtils;

public class ConfessterDateUtils {

    /**
     * For example, 1500000000 seconds become 1500000000000 ms.
     */
    public static String getRelevantDate(long seconds) {

        return String.valueOf(DateUtils.getRelativeTimeSpanString(seconds * 1000));
    }
}
