/*
 * Callback contract that gives an implementer four counts, each as a String.
 */
package com.pelvero.connect.interfaces;

public interface DashboardActivityInterface {
    public void show_the_counts(String noJobCardCount, String bookingCount, String serviceOverDueCount, String paymentRecallCount);
}
