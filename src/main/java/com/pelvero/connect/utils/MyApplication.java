package com.pelvero.connect.utils;

import android.app.Application;

import com.pelvero.connect.recievers.ConnectivityReceiver;

/**
 * The application. It keeps its own instance for the screens, and the screen that listens for
 * connectivity changes.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private ConnectivityReceiver.ConnectivityReceiverListener connectivityListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        connectivityListener = listener;
    }

    public ConnectivityReceiver.ConnectivityReceiverListener getConnectivityListener() {
        return connectivityListener;
    }
}
