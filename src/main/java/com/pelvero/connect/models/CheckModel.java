/*
 * Base class whose overloaded check methods turn null into a default: 0, 0.00, an empty string, a
 * new empty ArrayList or HashMap, or a fallback supplied by the caller. Non-null values come back
 * unchanged, except a Double, which is rounded to two decimals. Subclasses call these from their
 * getters so that callers never receive null from them.
 */
package com.pelvero.connect.models;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CheckModel {

    public Integer check(Integer integer) {
        if (integer == null) {
            return 0;
        } else {
            return integer;
        }
    }

    public Double check(Double dou) {
        if (dou == null) {
            return 0.00;
        } else {
            // Formats with Locale.ROOT symbols so the decimal separator is always a dot that
            // Double.valueOf can parse. For example, 12.3456 becomes "12.35" and then 12.35, while
            // 0.5 formats as ".50" and parses back to 0.5.
            NumberFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            df.setRoundingMode(RoundingMode.HALF_UP);
            return Double.valueOf(df.format(dou));
        }

    }

    public <T> ArrayList<T> check(ArrayList<T> arrayList) {
        if (arrayList == null) {
            return new ArrayList<>();
        } else {
            return arrayList;
        }
    }

    public HashMap<?, ?> check(HashMap<?, ?> hashMap) {
        if (hashMap == null) {
            return new HashMap<>();
        } else {
            return hashMap;
        }
    }

    public Map<?, ?> check(Map<?, ?> stringObjectHashMap) {
        if (stringObjectHashMap == null) {
            return new HashMap<>();
        } else {
            return stringObjectHashMap;
        }
    }

    public <T> T check(T o, T model) {
        if (o == null) {
            return model;
        } else {
            return o;
        }
    }

    public String check(String string) {
        if (string == null) {
            return "";
        } else {
            return string;
        }
    }
}
