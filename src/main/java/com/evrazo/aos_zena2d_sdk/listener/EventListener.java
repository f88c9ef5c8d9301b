/*
 * Callbacks for init, ready, show, reward, click and error results, mostly tagged with an integer
 * type; onError is overloaded.
 */
package com.evrazo.aos_zena2d_sdk.listener;

public interface EventListener
{
    void onError(int type, String message, String response);
    void onInitResult(Boolean success, String message);
    void onError(int type, String medID);
    void onReadyResult(int type, Boolean success, String message);
    void onShowResult(int type, Boolean success, String message);
    void onReward(int type, String reward, int rewards);
    void onClick(int type);
}
