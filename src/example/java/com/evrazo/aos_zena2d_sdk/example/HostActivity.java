package com.evrazo.aos_zena2d_sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.evrazo.aos_zena2d_sdk.AdManager;
import com.evrazo.aos_zena2d_sdk.listener.EventListener;

/**
 * A host app's Activity, as an app developer writes it with the SDK's public API only: it prints
 * every callback and, driven by them, readies and shows a banner, an interstitial and a video ad,
 * then opens the point window.
 */
public class HostActivity extends Activity implements EventListener {
    static final String MEDIA_ID = "MED-1";

    private final AdManager ads = AdManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads.init(this, new String[] {MEDIA_ID}, this);
    }

    private static void print(String callback, Object... args) {
        StringBuilder sb = new StringBuilder(callback).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        System.out.println(sb.append(')'));
    }

    @Override
    public void onInitResult(Boolean success, String message) {
        print("onInitResult", success, message);
        if (success) ads.removeBanner(0, MEDIA_ID);
    }

    @Override
    public void onReadyResult(int type, Boolean success, String message) {
        print("onReadyResult", type, success, message);
        if (success) ads.show(type);
    }

    @Override
    public void onShowResult(int type, Boolean success, String message) {
        print("onShowResult", type, success, message);
        if (success && type == 0) ads.removeBanner(1, MEDIA_ID);
    }

    /** An ad screen or the point window was closed. */
    @Override
    public void onError(int type, String medID) {
        print("onError", type, medID);
        if (type == 1) ads.removeBanner(2, MEDIA_ID);
        if (type == 2) ads.openPointWindow();
    }

    @Override
    public void onError(int type, String message, String detail) {
        print("onError", type, message, detail);
    }

    @Override
    public void onReward(int type, String name, int amount) {
        print("onReward", type, name, amount);
    }

    @Override
    public void onClick(int type) {
        print("onClick", type);
    }
}
