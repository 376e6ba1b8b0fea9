/*
 * Converts loosely typed values to Integer or Double, returning zero instead of throwing whenever
 * conversion fails.
 */
package com.pelvero.connect.utils;

public class DigitsHelper {

    public Integer parseInt(Object i) {
        try {
            // Parses the value's text, so "42" and 42 give 42, while "3.5" or null (text "null")
            // fail and yield 0.
            return Integer.parseInt(String.valueOf(i));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    public Integer parseInt_(Double i) {
        try {
            return i.intValue();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }
    public Double parseDouble(Object i) {
        try {
            return Double.parseDouble(String.valueOf(i));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0d;
    }

}
