/*
 * Keeps one first-in, first-out list of AdItems per ad type, with 0 for banner, 1 for interstitial
 * and 2 for video, in a lazily created singleton. enqueue appends, and poll returns the head,
 * removing it only when asked. isReady reports whether every material file of the head item is in
 * the AdFileStore cache. Any other type number is ignored: enqueue does nothing, poll returns null
 * and isReady returns false.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;

import java.util.ArrayList;

public class AdQueueManager {
    private ArrayList<AdItem> bannerQueue = new ArrayList<>();
    private ArrayList<AdItem> interstitialQueue = new ArrayList<>();
    private ArrayList<AdItem> videoQueue = new ArrayList<>();

    private static AdQueueManager instance;

    static AdQueueManager getInstance() {
        if (instance == null) {
            instance = new AdQueueManager();
        }
        return instance;
    }
    private AdQueueManager() {
        super();
    }

    // Drops the head item if it has no materials; otherwise checks all are cached
    private boolean hasFileReady(ArrayList<AdItem> queue) {
        if (queue.size() == 0) return false;

        ArrayList<String> matNames = queue.get(0).getMatNames();
        // Only one item is dropped per call, so a following head that also has no materials is
        // removed by the next call.
        if (matNames == null || matNames.size() == 0) {
            queue.remove(0);
            return false;
        }
        for (String matName : matNames) {
            // One material missing from the cache makes the head not ready; nothing is removed in
            // that case.
            if (AdFileStore.getCurrentCacheFile(matName) == null) return false;
        }

        Log.d("zena2d", "isFile : " + queue.size());
        return true;
    }

    /**
     * isPop true removes the head; false only reads it.
     */
    private AdItem pollFrom(ArrayList<AdItem> queue, boolean isPop) {
        if (1 > queue.size()) return null;

        AdItem item = null;
        try {
            item = (isPop) ? queue.remove(0) : queue.get(0);
        } catch (Exception ex) {

        }

        return item;
    }


    void enqueue(int adType, AdItem adItem) {
        switch (adType) {
            case 0 : bannerQueue.add(adItem); break;
            case 1 : interstitialQueue.add(adItem); break;
            case 2 : videoQueue.add(adItem); break;
            default: break;
        }
    }

    AdItem poll(int adType, boolean isPop) {
        switch (adType) {
            case 0 : return pollFrom(bannerQueue, isPop);
            case 1 : return pollFrom(interstitialQueue, isPop);
            case 2 : return pollFrom(videoQueue, isPop);
            default: break;
        }

        return null;
    }

    boolean isReady(int adType) {
        boolean isReady = false;
        switch (adType) {
            case 0 : isReady = hasFileReady(bannerQueue); break;
            case 1 : isReady = hasFileReady(interstitialQueue); break;
            case 2 : isReady = hasFileReady(videoQueue); break;
            default: break;
        }

        return isReady;
    }
}
