package com.pelvero.connect.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives clock changes for the screen that registers it with itself as the TimeCastListener; it
 * is told whether the clock went back since the last change this receiver saw.
 */
public class TimeBroadCastReciever extends BroadcastReceiver {

    private long lastTime = System.currentTimeMillis();
    private TimeCastListener listener;

    public TimeBroadCastReciever() {
    }

    public TimeBroadCastReciever(TimeCastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        if (listener != null) {
            listener.onTimeChanges(now < lastTime);
        }
        lastTime = now;
    }

    public interface TimeCastListener {
        void onTimeChanges(boolean back);
    }
}
