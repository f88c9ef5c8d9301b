package com.evrazo.aos_zena2d_sdk;

/**
 * Aliases for the layout and close-button view ids in the generated R class.
 */
public final class ResourceIds {
    public static final int defaultLayoutId = R.id.webViewLayout1;
    public static final int alternateLayoutId = R.id.webViewLayout2;

    public static final int closeButtonId = R.id.closeButton;
}
