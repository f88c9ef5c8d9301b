package com.evrazo.aos_zena2d_sdk.listener;

/**
 * Boolean parameters are boxed, so implementations must allow for null.
 */
public interface EventListener
{
    void onError(int eventType, String message, String url);
    void onInitResult(Boolean required, String url);
    void onError(int code, String data);
    void onReadyResult(int eventType, Boolean type, String data);
    void onShowResult(int eventType, Boolean type, String data);
    void onReward(int eventType, String progress, int data);
    void onClick(int eventType);
}
