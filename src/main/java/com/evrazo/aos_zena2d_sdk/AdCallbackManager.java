/*
 * Routes server replies to listeners registered per request type and keeps file-download listeners
 * per ad type, all in one lazily created singleton. Replies come in through dispatchOrQueue. When
 * a listener is registered for the reply's request type, it gets onSuccess or onFailure at once;
 * otherwise the reply is stored in pendingResponses. Registering a network listener with
 * putNetworkCallback first hands it every stored reply of that type, then keeps it for later ones.
 * clearMaps drops the listeners and the event listener, while stored replies stay until
 * clearResponses.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.evrazo.aos_zena2d_sdk.listener.EventListener;
import com.evrazo.aos_zena2d_sdk.listener.FileListener;
import com.evrazo.aos_zena2d_sdk.listener.ResultListener;

public class AdCallbackManager {
    public enum AdType {
        BANNER,
        INTERSTITIAL,
        VIDEO,
        ALL
    }

    public enum RequestType {
        AD_CONFIG,
        AD_CONNECT,
        AD_CONNECT_REQ,
        AD_CONNECT_IMPRESSION,
        AD_CONNECT_CLICK,
        AD_READY,
        AD_REQ,
        AD_IMPRESSION,
        AD_CLICK,
        AD_VIDEOWATCH,
        ADDRESS_COUNT,
        GET_MYINFO,
        PUT_ADDRESS,
        WITH_DRAW,
    }

    private Map<RequestType, ResultListener> networkCallbacks = new HashMap<>();
    private Map<AdType, FileListener> downloadCallbacks = new HashMap<>();
    /**
     * New replies are inserted at index 0, so the list runs from newest to oldest;
     * dispatchResponses walks it from the end and so delivers the oldest first.
     */
    private ArrayList<PendingResponse> pendingResponses = new ArrayList<>();

    private EventListener eventListener;

    private static AdCallbackManager instance;
    public static AdCallbackManager getInstance() {
        if (instance == null) {
            instance = new AdCallbackManager();
        }
        return instance;
    }
    private AdCallbackManager() {
        super();
    }

    // Delivers queued responses that arrived before a listener was registered
    private void dispatchResponses(RequestType requestType, ResultListener listener) {
        if (pendingResponses.size() == 0) return;

        // Walking backward means remove(i) never shifts an item still to be visited. With replies
        // A then B queued, the list is [B, A] and A is delivered before B.
        for (int i = pendingResponses.size() - 1; i >= 0; i--) {
            PendingResponse item = pendingResponses.get(i);
            if (item == null) continue;
            if (item.getRequestType() == requestType) {
                // A null listener drops the response, as dispatchOrQueue does.
                if (listener != null) {
                    if (item.isSuccess()) {
                        listener.onSuccess(item.getType(), item.getMedID(), item.getResponse());
                    } else {
                        listener.onFailure(item.getType(), item.getMedID(), item.getResponse());
                    }
                }
                pendingResponses.remove(i);
            }
        }
    }

    void putDownloadCallback(AdType adType, FileListener listener) {
        removeDownloadCallback(adType);
        downloadCallbacks.put(adType, listener);
    }
    /**
     * Drains stored replies of this type to the new listener first, then replaces any listener
     * already held for the type, so later replies go straight to it instead of being queued.
     */
    public void putNetworkCallback(RequestType requestType, ResultListener listener) {
        dispatchResponses(requestType, listener);

        removeNetworkCallback(requestType);
        networkCallbacks.put(requestType, listener);
    }
    /**
     * Accepts any Serializable key; the enum keys used here qualify because every Java enum is
     * Serializable.
     */
    boolean hasKey(Map<?, ?> map, Serializable key) {
        return map.containsKey(key);
    }
    void clearMaps() {
        Log.d("zena2d", "networkMap: " + networkCallbacks.size());
        Log.d("zena2d", "downLoadMap: " + downloadCallbacks.size());
        networkCallbacks.clear();
        downloadCallbacks.clear();
        eventListener = null;
    }
    void clearResponses() {
        Log.d("zena2d", "responseList: " + pendingResponses.size());
        pendingResponses.clear();
    }
    FileListener getDownloadCallback(AdType type) {
        if (hasKey(downloadCallbacks, type)) {
            return downloadCallbacks.get(type);
        } else {
            return null;
        }
    }
    public EventListener getEventListener() {
        return eventListener;
    }
    void dispatchOrQueue(RequestType requestType, int type, String medID, String response, boolean isSuccess) {
        if (requestType == null) return;

        // A key mapped to null still counts as registered, so a reply for it is neither delivered
        // nor queued.
        if (hasKey(networkCallbacks, requestType)) {
            ResultListener listener = networkCallbacks.get(requestType);
            if (listener == null) return;
            if (isSuccess) {
                listener.onSuccess(type, medID, response);
            } else {
                listener.onFailure(type, medID, response);
            }
        } else {
            pendingResponses.add(0, new PendingResponse(requestType, type, medID, response, isSuccess));
            Log.d("zena2d", "responseList: " + pendingResponses.size());
        }
    }
    void removeDownloadCallback(AdType type) {
        if (hasKey(downloadCallbacks, type)) {
            downloadCallbacks.remove(type);
        }
    }
    /**
     * After removal, replies of this type are queued again until a listener is put back.
     */
    public void removeNetworkCallback(RequestType type) {
        if (hasKey(networkCallbacks, type)) {
            networkCallbacks.remove(type);
        }
    }
    /**
     * Replaces the event listener and returns the value just stored, which is the argument itself.
     */
    EventListener setEventListener(EventListener callback) {
        eventListener = callback;

        return eventListener;
    }
}
