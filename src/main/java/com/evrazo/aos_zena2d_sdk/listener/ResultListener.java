package com.evrazo.aos_zena2d_sdk.listener;

/**
 * Success and failure both report the ad type and media id with the reply, or the error text.
 */
public interface ResultListener
{
    void onSuccess(int type, String medID, String response);
    void onFailure(int type, String medID, String response);
}
