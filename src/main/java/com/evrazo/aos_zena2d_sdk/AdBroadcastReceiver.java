/*
 * Declares a broadcast receiver whose onReceive has an empty body, so every intent delivered to it
 * is ignored.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdBroadcastReceiver extends BroadcastReceiver {
    public AdBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
