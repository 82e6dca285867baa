package com.dorvevex.f20ad.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DateUtil {

    /**
     * Parses text with a SimpleDateFormat pattern, e.g. "7:5" with "H:m"; null when it does not
     * parse.
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Formats a date with a SimpleDateFormat pattern, e.g. "HH:mm" gives "07:05".
     */
    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
