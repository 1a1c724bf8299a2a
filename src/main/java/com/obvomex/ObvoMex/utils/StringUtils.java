package com.obvomex.ObvoMex.utils;

import java.math.BigDecimal;

/**
 * Text helpers. formatRelativeNumber shortens numbers from a threshold on with K, M or B, for
 * example 1500 with threshold 1000 and 1 decimal gives "1.5K"; below the threshold the number is
 * kept with at most the given decimals and no trailing zeros, so 12.0 gives "12".
 */
public class StringUtils {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    /** Null, empty or whitespace only. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String formatRelativeNumber(double number) {
        return formatRelativeNumber(number, 1000000L, 2);
    }

    public static String formatRelativeNumber(long number) {
        return formatRelativeNumber((double) number, 1000000L, 2);
    }

    public static String formatRelativeNumber(double number, long threshold, int decimals) {
        int suffix = 0;
        double value = number;
        if (Math.abs(number) >= threshold) {
            while (Math.abs(value) >= 1000 && suffix < SUFFIXES.length - 1) {
                value /= 1000;
                suffix++;
            }
        }
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return rounded.toPlainString() + SUFFIXES[suffix];
    }

    public static int countOccurrencesOf(String text, char c) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }
}
