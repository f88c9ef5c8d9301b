/*
 * Gives each of the 41 string resources a public constant under a camel-case name, for use with
 * Context.getString, as PointWindowTest does.
 */
package com.evrazo.aos_zena2d_sdk;

/**
 * Aliases for the string resources in the generated R class.
 */
public final class StringIds {
    public static final int actionWithAppInfo = R.string.action_with_app_info;
    public static final int actionWithoutAppInfo = R.string.action_without_app_info;
    public static final int addAddressDescription = R.string.add_address_description;
    /**
     * The alert PointWindowTest expects when it withdraws 100 from a balance of 120 ETH.
     */
    public static final int amountOverLimit = R.string.amount_over_limit;
    public static final int changeAddress = R.string.change_address;
    public static final int coinUnit = R.string.coin_unit;
    public static final int confirmButton = R.string.confirm_button;
    public static final int confirmChangeAddress = R.string.confirm_change_address;
    public static final int confirmRegisterAddress = R.string.confirm_register_address;
    public static final int continueButton = R.string.continue_button;
    /**
     * Set as the address field's error when the address is confirmed while it is still empty, per
     * PointWindowTest.
     */
    public static final int emptyAddressError = R.string.empty_address_error;
    public static final int errorCannotEditAddr = R.string.error_cannot_edit_addr;
    public static final int errorExceededAddr = R.string.error_exceeded_addr;
    /**
     * Expected when 50 is requested after a withdrawal of 97.5 has left 22.5 ETH.
     */
    public static final int errorInsufficientFunds = R.string.error_insufficient_funds;
    public static final int errorInvalidAddr = R.string.error_invalid_addr;
    public static final int errorIsBlocked = R.string.error_is_blocked;
    public static final int errorNeedAddr = R.string.error_need_addr;
    public static final int errorNotEnoughPoint = R.string.error_not_enough_point;
    public static final int errorOnlyOnceDay = R.string.error_only_once_day;
    public static final int errorUnknown = R.string.error_unknown;
    public static final int errorWithdrawTimeout = R.string.error_withdraw_timeout;
    public static final int exitButton = R.string.exit_button;
    public static final int exitConfirmMessage = R.string.exit_confirm_message;
    public static final int infoMessage = R.string.info_message;
    public static final int installsLabel = R.string.installs_label;
    public static final int invalidAdId = R.string.invalid_ad_id;
    /**
     * Expected for an empty amount and for 150 against a balance of 120.
     */
    public static final int invalidAmount = R.string.invalid_amount;
    public static final int loading = R.string.loading;
    public static final int networkError = R.string.network_error;
    public static final int noAdId = R.string.no_ad_id;
    /**
     * Toast text shown when a withdrawal is tried before any address is registered.
     */
    public static final int noAddress = R.string.no_address;
    public static final int noAppInfoMessage = R.string.no_app_info_message;
    public static final int ok = R.string.ok;
    public static final int pointDescription = R.string.point_description;
    public static final int pointMessage = R.string.point_message;
    public static final int registerAddress = R.string.register_address;
    public static final int scoreLabel = R.string.score_label;
    public static final int secondsSuffix = R.string.seconds_suffix;
    public static final int videoErrorMessage = R.string.video_error_message;
    /**
     * Shown after the accepted withdrawal of 97.5 from 120, which leaves 22.5 ETH.
     */
    public static final int withdrawComplete = R.string.withdraw_complete;
    public static final int withdrawableFormat = R.string.withdrawable_format;
}
