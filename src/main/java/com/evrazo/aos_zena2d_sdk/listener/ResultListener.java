package com.evrazo.aos_zena2d_sdk.listener;

/**
 * Success and failure both report the event type with a message.
 */
public interface ResultListener
{
    void onSuccess(int eventType, String message, String data);
    void onFailure(int eventType, String message, String erro);
}
