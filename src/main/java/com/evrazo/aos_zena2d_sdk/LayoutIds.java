package com.evrazo.aos_zena2d_sdk;

/**
 * Aliases for the layout resources in the generated R class.
 */
public final class LayoutIds {
    public static final int pointWindow = R.layout.point_window;
    public static final int pointDialog = R.layout.point_dialog;
}
