/*
 * getAdId starts a daemon thread that calls AdvertisingIdClient and wraps the result in AdIdInfo.
 * The info, or any Exception thrown, is posted through a Handler on the main looper. Listener
 * methods therefore run on the main thread, and one of them is called per request.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services off the main thread and reports it, or the
 * failure, back on the main thread.
 */
public class AdIdHelper {
    public interface AdIdListener {
        void onAdIdLoaded(AdIdInfo adIdInfo);
        void onAdIdError(Exception e);
    }

    public static class AdIdInfo {
        private final AdvertisingIdClient.Info info;

        AdIdInfo(AdvertisingIdClient.Info info) {
            this.info = info;
        }

        public String getId() {
            return info.getId();
        }

        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }
    }

    static void getAdId(Context context, AdIdListener listener) {
        // The application context is used so the thread holds no reference to a passed-in
        // Activity.
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread() {
            public void run() {
                try {
                    AdIdInfo adIdInfo = new AdIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(appContext));
                    mainHandler.post(() -> listener.onAdIdLoaded(adIdInfo));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onAdIdError(e));
                }
            }
        };
        // A daemon thread, so a pending lookup does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
