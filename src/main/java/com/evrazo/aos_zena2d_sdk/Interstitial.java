package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * The interstitial ad screen: the campaign's first material, an image from the ad cache, with the
 * header, the reward icon and the close button.
 */
public class Interstitial extends AdActivity {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupPlayer() {
        File image = AdFileStore.getCacheFile(this, matNames.get(0));
        if (null != image) {
            ImageView imageView = ViewFactory.getInstance().createScaledImageView(this, image, false);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only a release inside the image is a click, and only after the impression
                    // reply (impressionState 2).
                    if (2 != impressionState || MotionEvent.ACTION_UP != event.getActionMasked()) {
                        return true;
                    }

                    view.getHitRect(hitRect);
                    if (!Utils.isPointInRect(event.getX(), event.getY(), hitRect)) {
                        return true;
                    }

                    AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, Utils.formatPoint(event.getX(), event.getY()));
                    return false;
                }
            });
            contentLayout.addView(imageView);
        }

        createHeaderView(rootLayout, RelativeLayout.ALIGN_PARENT_LEFT, Utils.dpToPx(35), Utils.dpToPx(18));
        createIconView(rootLayout, RelativeLayout.ALIGN_PARENT_LEFT, Utils.dpToPx(16), Utils.dpToPx(18));
        createCloseButton(rootLayout);

        if (null != image) {
            reportImpression();
        }
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }
}
