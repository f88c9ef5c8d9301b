/*
 * Shows a title-less dialog that displays a confirmation panel with a point count, a completion
 * panel, or neither, chosen by DialogState. The first show runs onCreate, which inflates the
 * layout, caches the two panels and Resources, and wires the buttons. showWithState then stores
 * state and count, resets result, and redraws the panels. After the dialog closes, a caller reads
 * getResult to learn whether the confirming handler ran, and getState for the panel that was
 * shown.
 */
package com.evrazo.aos_zena2d_sdk.point;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrazo.aos_zena2d_sdk.LayoutIds;
import com.evrazo.aos_zena2d_sdk.StringIds;
import com.evrazo.aos_zena2d_sdk.ResourceIds;

public class PointDialog extends Dialog
{
    enum DialogState { NONE, COMFIRM, COMPLETE }

    private RelativeLayout confirmLayout;
    private RelativeLayout completeLayout;

    private DialogState    state;
    private int            count;

    /**
     * Null until the first showWithState, false after each show, and true only after
     * markConfirmed.
     */
    private Boolean        result;
    private Resources      resources;

    PointDialog(Context context)
    {
        super(context);
    }

    /**
     * Sets result before dismissing, so any dismiss listener already sees true.
     */
    private void markConfirmed()
    {
        this.result = true;
        this.dismiss();
    }

    private void bindViews()
    {
        TextView infoTextView = findViewById(ResourceIds.infoText);
        Button confirmButton = findViewById(ResourceIds.confirmButton);
        Button confirmCancelButton = findViewById(ResourceIds.confirmCancelButton);

        Button activateButton = findViewById(ResourceIds.activateButton);
        Button activateCancelButton = findViewById(ResourceIds.activateCancelButton);

        infoTextView.setText(Html.fromHtml(resources.getString(StringIds.infoMessage)));

        // Closes the dialog with result still false.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointDialog.this.dismiss();
            }
        });

        // The only handler that calls markConfirmed, so it is the only path that ends with result
        // true.
        confirmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointDialog.this.markConfirmed();
            }
        });

        // Both completion-panel buttons go through onBackPressed, which cancels, leaving result
        // false.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointDialog.this.onBackPressed();
            }
        });

        activateCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointDialog.this.onBackPressed();
            }
        });

    }

    /**
     * Needs state to be set by showWithState first; switching on a null state throws.
     */
    private void updateViews()
    {
        switch (this.state)
        {
            case NONE:
            {
                this.confirmLayout.setVisibility(View.GONE);
                this.completeLayout.setVisibility(View.GONE);
                break;
            }
            case COMFIRM:
            {
                TextView pointTextView = this.findViewById(ResourceIds.pointText);

                // The message template uses "0" as the placeholder for the point count.
                pointTextView.setText(this.resources.getString(StringIds.pointMessage).replace("0", String.valueOf(this.count)));

                this.confirmLayout.setVisibility(View.VISIBLE);
                this.completeLayout.setVisibility(View.GONE);
                break;
            }
            case COMPLETE:
            {
                this.confirmLayout.setVisibility(View.GONE);
                this.completeLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    Boolean getResult()
    {
        return this.result;
    }

    DialogState getState()
    {
        return this.state;
    }

    public void showWithState(DialogState state, int count)
    {
        // show comes first because the first show runs onCreate, which creates the panel views
        // that updateViews uses.
        super.show();

        this.state  = state;
        this.count  = count;
        // Cleared on every show so a result from an earlier show does not carry over.
        this.result = false;

        this.updateViews();
    }

    @Override
    public void onBackPressed()
    {
        // cancel closes the dialog as canceled, so a cancel listener runs as well as a dismiss
        // listener.
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds content.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(LayoutIds.pointDialog);

        this.resources = this.getContext().getResources();

        this.confirmLayout = findViewById(ResourceIds.confirmLayout);
        this.completeLayout = findViewById(ResourceIds.completeLayout);

        this.bindViews();
    }
}
