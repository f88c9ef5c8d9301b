/*
 * Holds the five values a reply was dispatched with: request type, ad type, media id, raw response
 * text and success flag. AdCallbackManager can then replay the reply once a listener registers.
 * Only the constructor sets the fields, and package-private getters read them.
 */
package com.evrazo.aos_zena2d_sdk;

/**
 * A network reply kept by AdCallbackManager until a listener for its request type registers.
 */
class PendingResponse {
    private AdCallbackManager.RequestType requestType;
    private int type;
    private String medID;
    private String response;
    private boolean success;

    PendingResponse(AdCallbackManager.RequestType requestType, int type, String medID, String response, boolean success) {
        this.requestType = requestType;
        this.type = type;
        this.medID = medID;
        this.response = response;
        this.success = success;
    }

    AdCallbackManager.RequestType getRequestType() {
        return requestType;
    }

    int getType() {
        return type;
    }

    String getMedID() {
        return medID;
    }

    String getResponse() {
        return response;
    }

    boolean isSuccess() {
        return success;
    }
}
