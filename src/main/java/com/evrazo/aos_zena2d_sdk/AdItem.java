/*
 * Holds the state of one ad: its name, numeric type, the active, ready, shown and finished flags,
 * and the server JSON loaded into it with its material names and reward flag. retryCount is a
 * single counter shared by consumeRetry, which lowers it, and isLastMaterial, which raises it.
 */
package com.evrazo.aos_zena2d_sdk;

import java.util.ArrayList;

import org.json.JSONObject;

class AdItem {
    private String name;
    private int type = -2;
    private boolean finished = false;
    private boolean ready = false;
    private boolean active = false;
    private boolean shown = false;
    private boolean rewardable = false;
    private JSONObject data;
    private ArrayList<String> matNames;
    private int retryCount = 0;

    AdItem(String itemName, int itemType, boolean itemActive) {
        this.name = itemName;
        this.type = itemType;
        this.active = itemActive;
    }

    /**
     * Decrements the counter and reports true once it reaches zero or below; starting from 0, the
     * first call yields -1 and true.
     */
    boolean consumeRetry() {
        this.retryCount -= 1;
        return retryCount <= 0;
    }

    boolean isActive() {
        return this.active;
    }
    boolean isReady() {
        return this.ready;
    }
    boolean isFinished() {
        return this.finished;
    }
    boolean isShown() {
        return this.shown;
    }
    // Advances to the next material; true once no material is left
    boolean isLastMaterial() {
        // Counts materials tried. With three names, successive calls return false, false, then
        // true as the count reaches 1, 2 and 3; with no name list the result stays false.
        this.retryCount += 1;
        if (matNames == null) return false;

        return !(matNames.size() > this.retryCount);
    }
    boolean isRewardable() {
        return this.rewardable;
    }

    JSONObject getData() {
        return this.data;
    }
    ArrayList<String> getMatNames() {
        return this.matNames;
    }

    String getName() {
        return this.name;
    }

    int getType() {
        return this.type;
    }
    int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Replaces both data and matNames, so AdQueueManager's readiness check sees the new material
     * list from then on.
     */
    void load(JSONObject object) {
        this.data = object;
        this.matNames = Utils.getStringList(this.data, "MatNames");
        Utils.getStringOrNull(this.data, "BillingType");
        this.rewardable = Utils.getBooleanOrFalse(this.data, "Reward");
    }

    void setActive(boolean active) {
        this.active = active;
    }
    void setShown(boolean shown) {
        this.shown = shown;
    }
    void setReady(boolean ready) {
        this.ready = ready;
    }
    void markFinished() {
        this.finished = true;
    }
}
