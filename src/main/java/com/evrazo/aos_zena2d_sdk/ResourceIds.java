/*
 * Collects view ids from the generated R.id class into public constants, covering two web-view
 * layouts, a close button, and a set of texts, edit fields, buttons and layouts.
 */
package com.evrazo.aos_zena2d_sdk;

public final class ResourceIds {
    /**
     * The first three constants are renamed from their R.id fields: webViewLayout1 becomes the
     * default layout id and webViewLayout2 the alternate one.
     */
    public static final int defaultLayoutId = R.id.webViewLayout1;
    public static final int alternateLayoutId = R.id.webViewLayout2;

    public static final int closeButtonId = R.id.closeButton;

    /**
     * From here on, each constant keeps the name of its R.id field, so renaming an id in a layout
     * file breaks compilation here until the matching line is updated.
     */
    public static final int accountText = R.id.accountText;
    public static final int activateButton = R.id.activateButton;
    public static final int activateCancelButton = R.id.activateCancelButton;
    public static final int addCancelButton = R.id.addCancelButton;
    public static final int addConfirmButton = R.id.addConfirmButton;
    public static final int addressButton = R.id.addressButton;
    public static final int addressEdit = R.id.addressEdit;
    public static final int addressLabel = R.id.addressLabel;
    public static final int addressText = R.id.addressText;
    public static final int amountEdit = R.id.amountEdit;
    public static final int coinText = R.id.coinText;
    public static final int completeLayout = R.id.completeLayout;
    public static final int confirmButton = R.id.confirmButton;
    public static final int confirmCancelButton = R.id.confirmCancelButton;
    public static final int confirmLayout = R.id.confirmLayout;
    public static final int descriptionText = R.id.descriptionText;
    public static final int etherLabel = R.id.etherLabel;
    public static final int infoText = R.id.infoText;
    public static final int pointText = R.id.pointText;
    public static final int versionText = R.id.versionText;
    public static final int withdrawButton = R.id.withdrawButton;
    public static final int withdrawableText = R.id.withdrawableText;
}
