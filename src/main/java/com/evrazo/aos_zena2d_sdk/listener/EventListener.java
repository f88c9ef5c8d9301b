package com.evrazo.aos_zena2d_sdk.listener;

/**
 * Boolean parameters are boxed, so implementations must allow for null.
 */
public interface EventListener
{
    void onStart(int eventType, String message, String url);
    void onDismiss(Boolean required, String url);
    void onError(int code, String data);
    void onComplete(int eventType, Boolean type, String data);
    void onCancel(int eventType, Boolean type, String data);
    void onProgress(int eventType, String progress, int data);
    void onClose(int eventType);
}
