/*
 * Base full-screen ad screen. onCreate applies any saved orientation, drops the title bar,
 * registers the activity with AdManager and runs init. init reads the extras of AdManager's
 * pending intent, builds a root layout that holds a centered content layout, and then calls the
 * empty setupPlayerListener and setupPlayer hooks that subclasses override. impressionState
 * carries over between launches: it is read from the "isImpression" extra and written back to the
 * same intent in onDestroy.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import com.evrazo.aos_zena2d_sdk.listener.EventListener;

class AdActivity extends Activity {
    protected String medID;
    protected boolean showIcon = false;
    protected RelativeLayout contentLayout;
    /**
     * 0 before any impression, 1 once reportImpression has sent one, 2 after markImpression.
     * VideoExo accepts ad clicks only at 2, and any nonzero value stops reportImpression from
     * sending again.
     */
    protected int impressionState = 0;
    protected JSONObject readyInfoJson;
    protected ArrayList<String> matNames;
    protected boolean isPortrait = true;
    protected Rect hitRect;
    protected RelativeLayout rootLayout;
    protected Point screenSize;
    /**
     * Set from Utils.getMinScreenDimension; VideoExo fits the video's longer side to this length.
     */
    protected int screenWidth;
    /**
     * Index 0 to 2 of the product named in readyInfo, or -2 when no name matches. It is passed to
     * every AdManager and listener call in these classes.
     */
    protected int productIndex;

    int getProductIndex() {
        return productIndex;
    }

    void onCloseTouch(MotionEvent event) {
        onBackPressed();
    }

    void markImpression() {
        this.impressionState = 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    protected Button createCloseButton(ViewGroup layout) {
        Button closeButton = new Button(AdActivity.this);
        closeButton.setId(Utils.getThreadTimeMillisInt());
        closeButton.setBackgroundResource(DrawableIds.closeIcon);
        // Returning true for down and move events keeps the gesture routed to this button, so the
        // ACTION_UP arrives. On ACTION_UP it closes through onCloseTouch, which by default
        // performs the back action.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        onCloseTouch(event);
                        return false;
                    default:
                        break;
                }
                return true;
            }
        });
        layout.addView(closeButton);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.setMargins(0, Utils.dpToPx(18.0f), Utils.dpToPx(16.0f), 0);
        // Width and height are raw pixels, unlike the dp margins above.
        param.height = 72;
        param.width = 72;
        return closeButton;
    }

    protected void init() {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        readIntentExtras();
        createRootLayout();
        // setupPlayerListener must run before setupPlayer, because a subclass's setupPlayer
        // attaches the listener that setupPlayerListener creates.
        setupPlayerListener();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupPlayer();
            }
        });
    }

    protected void readIntentExtras() {
        // Extras come from the intent held by AdManager, not from getIntent(). When it is null,
        // every field keeps its default, and screenSize, screenWidth and hitRect stay unset.
        Intent intent = AdManager.getInstance().getPendingIntent();
        if (null == intent) {
            return;
        }

        Bundle bundle = intent.getExtras();
        medID = bundle.getString("medID", medID);
        showIcon = bundle.getBoolean("isEth", showIcon);
        impressionState = bundle.getInt("isImpression", impressionState);
        readyInfoJson = Utils.parseJsonOrNull(bundle.getString("readyInfo", null));
        matNames = Utils.getStringList(readyInfoJson, "MatNames");

        Utils.getStringOrNull(readyInfoJson, "BillingType");
        String productName = Utils.getStringOrNull(readyInfoJson, "Product");
        // -2 stays when none of the three product names equals the Product value. If more than one
        // matched, the last match would win.
        productIndex = -2;
        for (int loop = 0; loop < 3; loop++) {
            if (ProductNames.getProductName(loop).equals(productName)) {
                productIndex = loop;
            }
        }

        screenWidth = Utils.getMinScreenDimension();
        screenSize = Utils.getScreenSize();
        isPortrait = (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation);
        // Reused by subclasses for touch hit tests; onDestroy sets it back to null.
        this.hitRect = new Rect();
    }

    protected void createContentLayout() {
        contentLayout = new RelativeLayout(AdActivity.this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        rootLayout.addView(contentLayout);
    }

    protected void createRootLayout() {
        this.rootLayout = new RelativeLayout(AdActivity.this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, layoutParams);
        createContentLayout();
    }

    protected ImageView createIconView(ViewGroup layout, int align, int hMargin, int vMargin) {
        // Returns null when the icon is disabled, so callers must null-check the result.
        if (!showIcon) {
            return null;
        }

        ImageView image = ViewFactory.getInstance().createImageViewFromResource(this, DrawableIds.iconDrawable);
        layout.addView(image);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) image.getLayoutParams();
        param.addRule(align);
        param.width = 64;
        // The margin goes on the aligned side: right alignment puts hMargin on the right, and any
        // other rule puts it on the left.
        if (RelativeLayout.ALIGN_PARENT_RIGHT == align) {
            param.setMargins(0, vMargin, hMargin, 0);
        }
        else {
            param.setMargins(hMargin, vMargin, 0, 0);
        }

        return image;
    }

    protected ImageView createHeaderView(ViewGroup layout, int align, int hMargin, int vMargin) {
        ImageView image = ViewFactory.getInstance().createImageViewFromResource(this, DrawableIds.headerDrawable);
        image.setId(Utils.getThreadTimeMillisInt());
        layout.addView(image);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) image.getLayoutParams();
        param.addRule(align);
        param.width = 64;
        if (RelativeLayout.ALIGN_PARENT_RIGHT == align) {
            param.setMargins(0, vMargin, hMargin, 0);
        }
        else {
            param.setMargins(hMargin, vMargin, 0, 0);
        }

        return image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int orientation = AdManager.getInstance().getSavedOrientation();
        // Only non-negative saved values are applied; otherwise the default orientation is kept.
        if (-1 < orientation) {
            setRequestedOrientation(orientation);
        }

        // Must come before setContentView, which init reaches through createRootLayout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdManager.getInstance().setCurrentActivity(this);

        init();
    }

    @Override
    protected void onDestroy() {
        if (null != AdManager.getInstance()) {
            AdManager.getInstance().setCurrentActivity(null);
            AdManager.getInstance().dismissProgress();

            // Writing impressionState back into the pending intent lets a later launch from the
            // same intent restore it in readIntentExtras.
            Intent intent = AdManager.getInstance().getPendingIntent();
            if (null != intent) {
                intent.putExtra("isImpression", impressionState);
            }
        }

        this.hitRect = null;

        super.onDestroy();
    }

    protected void setupPlayer(){}

    @Override
    protected void onResume() {
        super.onResume();
        Utils.hideSystemBars(getWindow());
    }

    /**
     * Notifies the listener through onError with the product and medID. It then clears the pending
     * intent, so a later readIntentExtras finds no extras, and finishes the activity.
     */
    void closeAd() {
        EventListener eventListener = AdCallbackManager.getInstance().getEventListener();

        if (eventListener != null) {
            eventListener.onError(productIndex, medID);
        }
        AdManager.getInstance().setPendingIntent(null);

        finish();
    }

    protected void reportImpression() {
        // Any nonzero state, whether reported or marked, suppresses a second impression. The state
        // is set to 1 before the send.
        if (impressionState > 0) {
            return;
        }

        impressionState = 1;
        AdManager.getInstance().sendImpression(productIndex, medID, readyInfoJson);
        
        AdCallbackManager.getInstance().getEventListener().onShowResult(productIndex, true, "SUCCESS");
    }

    protected void setupPlayerListener() {}
}
