/*
 * Re-exposes nine drawable ids from R as public int constants under camel-case names, so other
 * code can refer to these images through this class instead of through R.
 */
package com.evrazo.aos_zena2d_sdk;

/**
 * Aliases for the drawable resources in the generated R class.
 */
public final class DrawableIds {
    public static final int closeIcon = R.drawable.close_icon;
    public static final int headerDrawable = R.drawable.header_drawable;
    public static final int iconDrawable = R.drawable.icon_drawable;
    public static final int installsIcon = R.drawable.installs_icon;
    public static final int muteOffIcon = R.drawable.mute_off_icon;
    public static final int muteOnIcon = R.drawable.mute_on_icon;
    public static final int noAppInfoImage = R.drawable.no_app_info_image;
    public static final int scoreIcon = R.drawable.score_icon;
    public static final int topIcon = R.drawable.top_icon;
}
