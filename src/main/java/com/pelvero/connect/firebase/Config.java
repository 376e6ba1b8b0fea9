/*
 * Shared push constants: a local broadcast action and two notification ids.
 */
package com.pelvero.connect.firebase;

public class Config {
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
