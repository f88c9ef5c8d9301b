/*
 * One image in the banner, tied to a single AdItem. An impression is sent at most once per item,
 * using the item's shown flag. A touch release inside the view's hit rectangle is forwarded to
 * AdManager as a click with its coordinates, but only once that item has been shown.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint({"AppCompatCustomView", "ViewConstructor"})
public class AdImageView extends ImageView  implements View.OnTouchListener {

    private AdItem readyInfo;
    // Reused on each touch so that no Rect is allocated per event.
    private Rect hitRect;

    @SuppressLint("ClickableViewAccessibility")
    AdImageView(Context context, AdItem readyInfo) {
        super(context);
        this.readyInfo = readyInfo;
        this.hitRect   = new Rect();
        setOnTouchListener(this);
    }

    void reportImpression(){
        // The flag lives on the item, so several images of one item still send only one
        // impression.
        if(this.readyInfo.isShown()) return;

        this.readyInfo.setShown(true);
        AdManager.getInstance().sendImpression(this.readyInfo.getType(), this.readyInfo.getName(), this.readyInfo.getData());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With a null view or event, the click is still reported, with an empty coordinate string.
        if(null == view || null == motionEvent) {
            AdManager.getInstance().handleClick(this.readyInfo.getType(), this.readyInfo.getName(), this.readyInfo.getData(), "");
            return false;
        }

        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_UP:
                view.getHitRect(hitRect);

                // getX and getY are relative to this view, while getHitRect fills bounds in the
                // parent's coordinates.
                if(this.readyInfo.isShown() && Utils.isPointInRect(motionEvent.getX(), motionEvent.getY(), hitRect)) {
                    AdManager.getInstance().handleClick(this.readyInfo.getType(), this.readyInfo.getName(), this.readyInfo.getData(), Utils.formatPoint(motionEvent.getX(), motionEvent.getY()));
                    // Returning false leaves the event unconsumed after the click is reported.
                    // Other actions, and releases that miss the check, return true and are
                    // consumed.
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    void release(){}

    AdItem getReadyInfoObj(){
        return this.readyInfo;
    }
}
