/*
 * Holds process-wide static state: a mutable back flag and one shared dashboard callback, which
 * one component stores through the setter and others read back through the getter.
 */
package com.pelvero.connect;

import com.pelvero.connect.interfaces.DashboardActivityInterface;

public class Constant {

    public static boolean back = true;

    private static DashboardActivityInterface dashboardActivityInterface;

    public static DashboardActivityInterface getDashboardActivityInterface() {
        return dashboardActivityInterface;
    }

    public static void setDashboardActivityInterface(DashboardActivityInterface dashboardActivityInterfaces) {
        dashboardActivityInterface = dashboardActivityInterfaces;
    }
}
