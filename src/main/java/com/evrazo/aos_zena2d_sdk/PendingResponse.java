package com.evrazo.aos_zena2d_sdk;

/**
 * A network reply kept by AdCallbackManager until a listener for its request type registers.
 */
class PendingResponse {
    private AdCallbackManager.RequestType requestType;
    private int code;
    private String message;
    private String detail;
    private boolean success;

    PendingResponse(AdCallbackManager.RequestType requestType, int code, String message, String detail, boolean success) {
        this.requestType = requestType;
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.success = success;
    }

    AdCallbackManager.RequestType getRequestType() {
        return requestType;
    }

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }

    String getDetail() {
        return detail;
    }

    boolean isSuccess() {
        return success;
    }
}
