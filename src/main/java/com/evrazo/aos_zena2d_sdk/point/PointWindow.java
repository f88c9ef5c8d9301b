/*
 * Activity where the user sees a coin balance and withdrawable amount, registers or changes a
 * withdrawal address, and requests withdrawals. onCreate restores saved fields or asks the server
 * for account info, then builds the dialogs and views. It registers one reply listener per request
 * type with AdCallbackManager. Each reply is moved to the UI thread and checked by handleResponse,
 * which lets only "SUCCESS" replies through. Two modes switch between the balance layout and the
 * address-entry layout, and PointDialog drives the confirm and complete steps. Values, mode,
 * dialog state, a pending alert and the loading flag are saved, so a recreated activity shows the
 * same screen.
 */
package com.evrazo.aos_zena2d_sdk.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrazo.aos_zena2d_sdk.AdCallbackManager;
import com.evrazo.aos_zena2d_sdk.AdRequestSender;
import com.evrazo.aos_zena2d_sdk.AdManager;
import com.evrazo.aos_zena2d_sdk.ResourceIds;
import com.evrazo.aos_zena2d_sdk.LayoutIds;
import com.evrazo.aos_zena2d_sdk.StringIds;
import com.evrazo.aos_zena2d_sdk.Utils;
import com.evrazo.aos_zena2d_sdk.listener.ResultListener;

import org.json.JSONObject;

public class PointWindow extends Activity {
    private RelativeLayout mainLayout;
    private RelativeLayout addLayout;
    private Button addressButton;
    private Button addConfirmButton;
    private Button addCancelButton;
    private EditText addressEdit;
    private TextView coinText;
    private TextView addressText;
    private EditText amountEdit;
    private TextView etherLabel;
    private TextView withdrawableText;

    /**
     * Shared by every setAddress call; its gravity is changed and then reapplied to addressText.
     */
    private FrameLayout.LayoutParams layoutParams;
    private TextWatcher amountWatcher;

    private PointDialog pointDialog;
    private AlertDialog alertDialog;

    /**
     * Fixed at creation; chooses the paddings used to place the unit label.
     */
    private boolean isPortrait = true;

    /**
     * Server values are kept as text and parsed only when a withdrawal is checked.
     */
    private String coin = "0.0";
    private String address = "";
    /**
     * Address typed in the entry layout; putAddress sends it, and it becomes the shown address
     * once the COMPLETE dialog closes.
     */
    private String addressTemp = "";
    private String withdrawableEther = "0.0";
    private String amountText = "0.0";
    /**
     * Non-empty while an alert is up, so a recreated activity shows it again; the alert's OK
     * button clears it.
     */
    private String errorMessage = "";
    /**
     * Mirrors the progress indicator so it can be restored after recreation.
     */
    private boolean isLoading = false;

    /**
     * Passed to the dialog with each state; only saved state sets it here.
     */
    private int maxCount = 0;

    /**
     * MAIN shows the balance layout, ADD the address-entry layout.
     */
    private PointMode mode = PointMode.MAIN;
    /**
     * Restored from saved state and refreshed from the dialog each time it is dismissed.
     */
    private PointDialog.DialogState dialogMode = PointDialog.DialogState.NONE;
    /**
     * True while pointDialog is shown through showDialogMode; cleared when it is dismissed.
     */
    private boolean pointDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.pointWindow);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        isPortrait = Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation;

        // Order matters. restoreState fills the fields that initDialogs reads to reopen a dialog
        // or alert, and initViews pushes them into the views. Views must exist before callbacks
        // can update them.
        restoreState(savedInstanceState);
        initDialogs();
        initViews();
        registerCallbacks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repositions the unit label from the current amount text each time the window comes back
        // to the foreground.
        updateAmountPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("coin", coin);
        outState.putString("address", address);
        outState.putString("addressTemp", addressTemp);
        outState.putString("withdrawableEther", withdrawableEther);
        outState.putString("errorMessage", errorMessage);
        outState.putBoolean("isLoading", isLoading);
        outState.putInt("maxCount", maxCount);
        outState.putSerializable("pointMode", mode);
        outState.putBoolean("isPointWindowDialog", pointDialogShown);
        // Reads the live state from the dialog, because dialogMode only changes when the dialog is
        // dismissed.
        outState.putSerializable("dialogMode", pointDialog.getState());
    }

    @Override
    protected void onDestroy() {
        // Detaches view listeners and unregisters the three request types added in
        // registerCallbacks before teardown, then hides the progress indicator.
        amountEdit.removeTextChangedListener(amountWatcher);
        amountEdit.setOnFocusChangeListener(null);
        addressEdit.setOnFocusChangeListener(null);
        AdCallbackManager.getInstance().removeNetworkCallback(AdCallbackManager.RequestType.GET_MYINFO);
        AdCallbackManager.getInstance().removeNetworkCallback(AdCallbackManager.RequestType.WITH_DRAW);
        AdCallbackManager.getInstance().removeNetworkCallback(AdCallbackManager.RequestType.PUT_ADDRESS);
        stopLoading();

        super.onDestroy();
        // Dismisses any open dialog so its window is not left attached to a destroyed activity.
        if (pointDialog != null) {
            pointDialog.dismiss();
        }
        pointDialog = null;

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @Override
    public void onBackPressed() {
        // In ADD mode, back only returns to the balance layout. Otherwise it reports error code 3
        // with an empty message to the event listener and closes.
        if (PointMode.ADD == mode) {
            cancelAddAddress();
        } else {
            AdCallbackManager.getInstance().getEventListener().onError(3, "");
            // Clears the launch so the host's resume does not open the window again.
            AdManager.getInstance().setPendingIntent(null);
            super.onBackPressed();
        }
    }
    private void initDialogs() {
        // Not cancelable, so it closes only through its own controls, and every close runs
        // onDialogDismissed.
        pointDialog = new PointDialog(this);
        pointDialog.setCancelable(false);
        pointDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });

        // After recreation, reopens the dialog in the state it had when saved.
        if (pointDialogShown) {
            showDialogMode(dialogMode);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing it stops the alert from reappearing on the next recreation.
                errorMessage = "";
            }
        });
        alertDialog = alert.create();

        // Shows again an alert that was open when the state was saved.
        if (!"".equals(errorMessage)) {
            showMessage(errorMessage);
        }
    }

    /**
     * Each listener handles the server reply in onSuccess and shows the network error in
     * onFailure. Only replies with Error "SUCCESS" get past handleResponse.
     */
    private void registerCallbacks() {
        ResultListener getMyInfoListener = new ResultListener() {
            @Override
            public void onFailure(int type, String typeName, String response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int type, String typeName, String response) {
                JSONObject resultItem = handleResponse(type, typeName, response);
                if(resultItem == null) return;

                // Any of these may be null if the reply lacks the field.
                setCoin(Utils.getStringOrNull(resultItem, "Ether"));
                setAddress(Utils.getStringOrNull(resultItem, "Address"));
                setWithdrawable(Utils.getStringOrNull(resultItem, "WithdrawableEther"));
                amountEdit.setText("0.0");
                updateAmountPosition();

                stopLoading();
            }
        };

        ResultListener withdrawListener = new ResultListener() {
            @Override
            public void onFailure(int type, String typeName, String response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int type, String typeName, String response) {
                JSONObject resultItem = handleResponse(type, typeName, response);
                if(resultItem == null) return;

                Utils.getStringOrNull(resultItem, "Receipt");
                // The balance from the reply replaces the shown one; the showMessage call below
                // also ends the progress indicator.
                setCoin(Utils.getStringOrNull(resultItem, "Ether"));
                amountEdit.setText("0.0");
                updateAmountPosition();
                showMessage(getResources().getString(StringIds.withdrawComplete));
            }
        };

        ResultListener putAddressListener = new ResultListener() {
            @Override
            public void onFailure(int type, String typeName, String response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int type, String typeName, String response) {
                JSONObject resultItem = handleResponse(type, typeName, response);
                if(resultItem == null) return;
                stopLoading();
                // Opens the completion dialog; dismissing it commits addressTemp as the shown
                // address.
                showDialogMode(PointDialog.DialogState.COMPLETE);
            }
        };

        // Registered once per creation under each request type; onDestroy removes them.
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.GET_MYINFO, onUiThread(getMyInfoListener));
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.WITH_DRAW, onUiThread(withdrawListener));
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.PUT_ADDRESS, onUiThread(putAddressListener));
    }

    /**
     * Replies arrive on the request's background thread; the listener's calls run on the UI thread.
     */
    private ResultListener onUiThread(final ResultListener listener) {
        return new ResultListener() {
            @Override
            public void onSuccess(int type, String typeName, String response) {
                runOnUiThread(() -> listener.onSuccess(type, typeName, response));
            }

            @Override
            public void onFailure(int type, String typeName, String response) {
                runOnUiThread(() -> listener.onFailure(type, typeName, response));
            }
        };
    }

    private void initViews() {
        mainLayout = findViewById(ResourceIds.defaultLayoutId);
        addLayout = findViewById(ResourceIds.alternateLayoutId);

        TextView titleText = findViewById(ResourceIds.versionText);
        TextView accountAddressText = findViewById(ResourceIds.accountText);
        TextView description = findViewById(ResourceIds.descriptionText);

        coinText = findViewById(ResourceIds.coinText);
        addressText = findViewById(ResourceIds.addressText);
        withdrawableText = findViewById(ResourceIds.withdrawableText);
        etherLabel = findViewById(ResourceIds.etherLabel);
        amountEdit = findViewById(ResourceIds.amountEdit);
        amountWatcher = createAmountWatcher();
        addressButton = findViewById(ResourceIds.addressButton);
        Button withdraw = findViewById(ResourceIds.withdrawButton);
        Button closeBtn = findViewById(ResourceIds.closeButtonId);

        titleText.setText("1.3.1");

        // The ad id is shown with its last four characters masked, e.g. "abcd1234" becomes
        // "abcd****"; a null id shows nothing.
        String account = AdManager.getInstance().getAdId();
        if (account == null) {
            accountAddressText.setText("");
        } else {
            accountAddressText.setText(Utils.maskString(account, 4, false));
        }

        // The resource text is parsed as HTML so its markup renders.
        description.setText(Html.fromHtml(getResources().getString(StringIds.pointDescription)));
        // Pushes restored or default values into the freshly bound views.
        amountEdit.setText(amountText);
        setCoin(coin);
        setAddress(address);
        setWithdrawable(withdrawableEther);

        amountEdit.addTextChangedListener(amountWatcher);
        amountEdit.setOnFocusChangeListener(createFocusListener());

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = PointMode.ADD;
                updateModeView();
            }
        });

        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWithdrawClicked();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run before updateModeView, whose ADD branch sets text on addConfirmButton, which is
        // bound here.
        initAddViews();

        updateModeView();
    }

    private void initAddViews() {
        TextView addressLabel = findViewById(ResourceIds.addressLabel);
        addressLabel.setText(Html.fromHtml(getResources().getString(StringIds.addAddressDescription)));

        addressEdit = findViewById(ResourceIds.addressEdit);
        addConfirmButton = findViewById(ResourceIds.addConfirmButton);
        addCancelButton = findViewById(ResourceIds.addCancelButton);

        addressEdit.setOnFocusChangeListener(createFocusListener());

        addConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressConfirmed();
            }
        });

        addCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAddAddress();
            }
        });
    }

    /**
     * Ends any loading first, so every error or result alert also removes the progress indicator;
     * the message is kept for restoration.
     */
    private void showMessage(final String message) {
        stopLoading();
        errorMessage = message;
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    private void updateModeView() {
        switch (mode) {
            case MAIN:
                mainLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                break;
            case ADD:
                // The label tells the user whether this registers a first address or replaces the
                // current one.
                if (address != null && !address.isEmpty()) {
                    addConfirmButton.setText(StringIds.confirmChangeAddress);
                } else {
                    addConfirmButton.setText(StringIds.confirmRegisterAddress);
                }

                mainLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Places the unit label at x = (screen width + text width + padding) / 2, e.g. (1080 + 60 +
     * 50) * 0.5 = 595 in portrait. Returns without change while the label is not bound.
     */
    private void updateAmountPosition() {
        if (null == etherLabel) {
            return;
        }

        int padding = isPortrait ? 50 : 200;
        Point screenSize = Utils.getScreenSize();
        Rect textRect = Utils.getTextBounds(amountText, amountEdit.getPaint());
        etherLabel.setX((screenSize.x + textRect.width() + padding) * 0.5f);
    }

    /**
     * Returns the parsed reply only when Error is "SUCCESS". Every other path shows an alert,
     * which also stops loading, and returns null so the caller stops.
     */
    private JSONObject handleResponse(int type, String eventName, String response) {
        if (null == response) {
            showMessage(getResources().getString(StringIds.networkError));
            return null;
        }

        // Malformed JSON gives a null object; getStringOrNull then also yields null, so the reply
        // is reported as an unknown error.
        JSONObject resultItem = Utils.parseJsonOrNull(response);
        String error = Utils.getStringOrNull(resultItem, "Error");
        // 응답에 에러 코드가 없으면 알 수 없는 오류로 처리
        if (error == null) {
            showMessage(getResources().getString(StringIds.errorUnknown));
            return null;
        }
        switch (error) {
            case "SUCCESS":
                return resultItem;
            case "IS_BLOCKED":
                showMessage(getResources().getString(StringIds.errorIsBlocked));
                break;
            case "NEED_ADDR":
                showMessage(getResources().getString(StringIds.errorNeedAddr));
                break;
            case "UNKNOWN":
                showMessage(getResources().getString(StringIds.errorUnknown));
                break;
            case "INSUFFICIENT_FUNDS":
                showMessage(getResources().getString(StringIds.errorInsufficientFunds));
                break;
            case "WITHDRAW_TIMEOUT":
                showMessage(getResources().getString(StringIds.errorWithdrawTimeout));
                break;
            case "ONLY_ONCEDAY":
                showMessage(getResources().getString(StringIds.errorOnlyOnceDay));
                break;
            case "NOTENOUGH_POINT":
                showMessage(getResources().getString(StringIds.errorNotEnoughPoint));
                break;
            case "INVALID_ADDR":
                showMessage(getResources().getString(StringIds.errorInvalidAddr));
                break;
            case "EXCEEDED_ADDR":
                showMessage(getResources().getString(StringIds.errorExceededAddr));
                break;
            case "CANNOT_EDITADDR":
                showMessage(getResources().getString(StringIds.errorCannotEditAddr));
                break;
            // Codes without a localized message are shown raw after the prefix.
            default:
                showMessage("error : " + error);
                break;
        }

        return null;
    }

    private View.OnFocusChangeListener createFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the loss of focus matters: it hides the soft keyboard for the field that
                // lost focus.
                if (hasFocus) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        };
    }

    private TextWatcher createAmountWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int padding = isPortrait ? 20 : 100;
                // Keeps amountText current so updateAmountPosition measures what is typed, and
                // places the unit label just past the input's right edge.
                amountText = amountEdit.getText().toString();
                etherLabel.setX(amountEdit.getX() + amountEdit.getWidth() + padding);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void showNetworkError() {
        // Posts to the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(getResources().getString(StringIds.networkError));
            }
        });
    }

    private void setCoin(String value) {
        coin = value;
        // e.g. the value "1.5" shows as "1.5" followed by the unit string.
        coinText.setText(String.format("%s %s", value, getResources().getString(StringIds.coinUnit)));
    }

    private void setAddress(String value) {
        address = value;
        // Null or empty shows a grey placeholder, the register label and centered text. An address
        // shows in dark text, start-aligned, with the change label.
        if (value == null || value.isEmpty()) {
            addressText.setTextColor(Color.parseColor("#cccccc"));
            addressText.setText(StringIds.noAddress);
            addressButton.setText(StringIds.registerAddress);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            addressText.setTextColor(Color.parseColor("#191919"));
            addressText.setText(value);
            addressButton.setText(StringIds.changeAddress);
            layoutParams.gravity = Gravity.START;
        }
        addressText.setLayoutParams(layoutParams);
    }

    private void setWithdrawable(String value) {
        withdrawableEther = value;
        // Each "0" character in the format string is replaced by the value, e.g. "Max 0" with
        // "2.5" gives "Max 2.5".
        String text = getResources().getString(StringIds.withdrawableFormat).replace("0", withdrawableEther);
        withdrawableText.setText(text);
    }

    private void startLoading() {
        // Set before showing progress so onSaveInstanceState records it.
        isLoading = true;
        AdManager.getInstance().showProgress(this);
    }

    private void stopLoading() {
        AdManager.getInstance().dismissProgress();
        isLoading = false;
    }

    private void restoreState(Bundle savedInstanceState) {
        // On a fresh launch, requests account info only when an ad id is known, and shows progress
        // only if the request was dispatched.
        if (null == savedInstanceState) {
            String account = AdManager.getInstance().getAdId();
            if (account == null) {
                return;
            }

            if (AdRequestSender.getInstance().requestMyInfo(account, AdCallbackManager.RequestType.GET_MYINFO)) {
                startLoading();
            }
        } else {
            coin = savedInstanceState.getString("coin", coin);
            address = savedInstanceState.getString("address", address);
            addressTemp = savedInstanceState.getString("addressTemp", addressTemp);
            withdrawableEther = savedInstanceState.getString("withdrawableEther", withdrawableEther);
            errorMessage = savedInstanceState.getString("errorMessage", errorMessage);
            isLoading = savedInstanceState.getBoolean("isLoading", isLoading);
            maxCount = savedInstanceState.getInt("maxCount", maxCount);

            // Missing enum values fall back to MAIN and NONE.
            mode = (PointMode)savedInstanceState.getSerializable("pointMode");
            if (null == mode) {
                mode = PointMode.MAIN;
            }

            pointDialogShown = savedInstanceState.getBoolean("isPointWindowDialog", pointDialogShown);
            dialogMode = (PointDialog.DialogState)savedInstanceState.getSerializable("dialogMode");
            if (null == dialogMode) {
                dialogMode = PointDialog.DialogState.NONE;
            }

            // When restored mid-load, shows progress again but sends no new request.
            if (!isLoading) {
                return;
            }

            startLoading();
        }
    }

    private void onWithdrawClicked() {
        // Checks run in order: an address exists, the amount is not empty or a lone ".", the
        // amount is not above the withdrawable balance, then it is below 100. With withdrawable
        // "5.0" and amount "7" the user sees invalidAmount; with "200" and "150", amountOverLimit.
        if (address == null || address.isEmpty()) {
            if(!isFinishing()) Toast.makeText(this, StringIds.noAddress, Toast.LENGTH_SHORT).show();
            return;
        }

        amountText = amountEdit.getText().toString();
        if (amountText.isEmpty() || ".".equals(amountText)) {
            showMessage(getResources().getString(StringIds.invalidAmount));
            return;
        }

        float amount = Float.parseFloat(amountText);
        float withdrawable = Float.parseFloat(withdrawableEther);
        if (amount > withdrawable) {
            showMessage(getResources().getString(StringIds.invalidAmount));
        } else if (amount >= 100) {
            showMessage(getResources().getString(StringIds.amountOverLimit));
        } else {
            String account = AdManager.getInstance().getAdId();
            if (account == null) {
                return;
            }

            // Progress starts only when the request was actually sent.
            if (AdRequestSender.getInstance().requestWithdraw(account, amountText, AdCallbackManager.RequestType.WITH_DRAW)) {
                startLoading();
            }
        }
    }

    private void onAddressConfirmed() {
        // Ignored unless the entry layout is showing.
        if (PointMode.ADD != mode) {
            return;
        }

        addressTemp = addressEdit.getText().toString();
        // Only spaces are stripped, so an entry of nothing but spaces gets an inline error instead
        // of being sent.
        if (addressTemp.replace(" ", "").equals("")) {
            addressEdit.setError(getResources().getString(StringIds.emptyAddressError));
        } else {
            putAddress();
        }
    }

    /**
     * Returns to the balance layout and clears the input. It is used by back, the cancel button
     * and after a completed change.
     */
    private void cancelAddAddress() {
        if (PointMode.ADD != mode) {
            return;
        }

        mode = PointMode.MAIN;
        addressEdit.setText("");
        updateModeView();
    }

    private void showDialogMode(PointDialog.DialogState dialogMode) {
        if (null == pointDialog) { return; }
        // Marks the dialog as shown so onSaveInstanceState records it.
        pointDialog.showWithState(dialogMode, maxCount);
        pointDialogShown = true;
    }

    private void onDialogDismissed() {
        // Returns when pointDialog has already been cleared.
        if (null == pointDialog) { return; }
        dialogMode = pointDialog.getState();
        pointDialogShown = false;
        // A COMFIRM state with a positive result sends the address. COMPLETE commits addressTemp
        // and leaves ADD mode. Other states do nothing.
        switch (dialogMode) {
            case COMFIRM:
                if (pointDialog.getResult()) {
                    putAddress();
                }
                break;
            case COMPLETE:
                setAddress(addressTemp);
                cancelAddAddress();
                break;
        }
    }

    /**
     * Sends addressTemp for the current ad id; without an id nothing happens.
     */
    private void putAddress() {
        String account = AdManager.getInstance().getAdId();
        if (account == null) {
            return;
        }

        if (AdRequestSender.getInstance().requestPutAddress(account, addressTemp, AdCallbackManager.RequestType.PUT_ADDRESS)) {
            startLoading();
        }
    }

    /**
     * Selects which layout updateModeView shows.
     */
    enum PointMode {
        MAIN,
        ADD
    }
}
