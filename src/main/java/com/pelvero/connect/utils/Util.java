package com.pelvero.connect.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the context and activity of the screen that made it. The login screen makes one; nothing
 * else is asked of it.
 */
public class Util {

    private Context context;
    private Activity activity;

    public Util(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
