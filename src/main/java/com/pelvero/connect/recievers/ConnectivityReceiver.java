/*
 * Each broadcast looks up the active network again through ConnectivityManager rather than reading
 * the intent. The result goes to the single listener that MyApplication returns.
 */
package com.pelvero.connect.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvero.connect.utils.MyApplication;

/**
 * Registered by each screen for connectivity changes; tells the listener that MyApplication holds
 * whether the device is connected now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, while a network that is still connecting
        // counts as connected.
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
        // A listener must be set on MyApplication before the first broadcast, since the call is
        // made on it directly.
        MyApplication.getInstance().getConnectivityListener().onNetworkConnectionChanged(isConnected);
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
