/*
 * doubleToString keeps at most one decimal and drops a zero one: 12.0 gives "12", 3.46 gives
 * "3.5".
 */
package com.eldevik.library.sdk.utils;

import java.text.DecimalFormat;

/**
 * Numbers as the text a spoken prompt reads out.
 */
public class NumberUtils {
    public static String intToString(int number) {
        return String.valueOf(number);
    }

    public static String doubleToString(double number) {
        return new DecimalFormat("0.#").format(number);
    }
}
