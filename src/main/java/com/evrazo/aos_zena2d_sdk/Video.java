/*
 * Runs a cached video ad as a full-screen activity with a square video area, an info pane beside
 * or below it, a countdown, a mute toggle, an action button and a close control.
 * setupPlayerListener builds the media callbacks. setupPlayer builds the views, attaches those
 * callbacks and calls loadVideo last. onPrepared then hides the black cover, seeks to the saved
 * position and starts the countdown. The countdown or playback completion sets rewardReady, which
 * decides whether closing sends the watch result or asks for confirmation. Playback state is
 * written to the pending intent's extras in onDestroy and read back in readIntentExtras, so it
 * survives the activity being recreated.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.io.File;

import org.json.JSONObject;

public class Video extends AdActivity {

    /**
     * Full-screen layer that holds the split between the square pane and the info pane;
     * initLayouts adds it to rootLayout when the root is created.
     */
    protected RelativeLayout overlayLayout;
    /**
     * Info pane that takes the space left beside or below the square pane; it receives the icon,
     * title and stats, or the placeholder when there is no app info.
     */
    protected RelativeLayout endLayout;
    /**
     * Square pane, screenWidth on each side, kept invisible until showEndState; the screenshots
     * strip goes here so it takes the video's place at the end.
     */
    protected RelativeLayout loadingLayout;
    /**
     * Nested "AppInfo" object parsed from readyInfoJson; stays null when that string is absent or
     * empty, and then loadBanner returns false.
     */
    protected JSONObject appInfo;

    private ImageView thumbnailView;
    protected ImageView iconView;
    /**
     * One fifth of screenWidth, set in readIntentExtras; it sizes the icon and spacers and sets
     * their offsets, so it is still 0 if views are built before that runs.
     */
    protected float unitWidth = 0.0f;

    /**
     * Assigned only in onPrepared; until then updateVolume does nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Ad length in seconds from the "VideoLength" key; when positive it overrides the real video
     * duration for the countdown.
     */
    protected int videoLength = 0;
    private VideoView videoView;
    private CountDownTimer countDownTimer;
    protected TextView countdownText;
    /**
     * Playback position in milliseconds, sampled in onPause and saved to the pending intent so
     * playback resumes there after recreation.
     */
    protected long seekPosition = 0;
    protected boolean muted = false;

    /**
     * Once true, closing or pressing back sends the watch result instead of showing the exit
     * dialog.
     */
    protected boolean rewardReady = false;
    /**
     * Set when playback completes; it makes getPlayDuration return 0, and it makes onPrepared
     * restore the end state muted instead of resuming.
     */
    protected boolean playComplete = false;
    /**
     * Saved across recreation so that onPrepared can reopen the exit dialog.
     */
    protected boolean exitDialogShown = false;
    /**
     * Result of loadBanner; it must be set before createActionButton runs, because that method
     * picks the button text from it.
     */
    protected boolean hasBanner;
    private ToggleButton muteToggle;
    /**
     * Restored flag; when it is set together with playComplete, onPrepared calls onBackPressed
     * instead of starting playback.
     */
    protected boolean touchPending = false;

    /**
     * Built in setupPlayerListener and attached in setupPlayer; a field that is still null at
     * attachment time leaves that callback unset.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    
    protected AlertDialog exitDialog;
    
    /**
     * Builds the non-cancelable exit confirmation once, from setupViews; showExitConfirm only
     * shows it, so exitDialog stays null until setupViews has run.
     */
    private void createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringIds.exitConfirmMessage);
        builder.setCancelable(false);

        builder.setNegativeButton(StringIds.exitButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Leaving through this button ends the ad without sending the watch result.
                closeAd();
            }
        });

        builder.setPositiveButton(StringIds.continueButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // showExitConfirm cancelled the timer, so resuming starts a fresh countdown; the
                // remaining time still comes out right because each tick measures against the
                // player's position.
                setPlaybackPaused(false);
                startCountdown(getDuration());
                Utils.hideSystemBars(getWindow());
                dialog.dismiss();
                // Cleared so that a later recreation does not reopen the dialog.
                exitDialogShown = false;
            }
        });

        exitDialog = builder.create();
    }

    /**
     * Empty view of a fixed pixel size, used for the horizontal gaps in the stats row.
     */
    private Space createSpacer(int widthPx, int heightPx) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = widthPx;
        params.height = heightPx;
        Space space = new Space(this);
        space.setLayoutParams(params);
        return space;
    }

    /**
     * matNames index 0 names the cached video file. The impression is reported only when
     * playVideoFile returns true. Any exception dismisses the progress indicator and shows the
     * error dialog, whose button finishes the activity.
     */
    protected void loadVideo() {
        if (matNames == null)
            return;

        File video = AdFileStore.getCacheFile(Video.this, matNames.get(0));
        try {

            if (AdFileStore.playVideoFile(video, videoView)) {
                reportImpression();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("zena2d", "error : loadVideo() ");
            AdManager.getInstance().dismissProgress();
            showErrorDialog();
        }
    }

    /**
     * Can be called with no timer running; the field is nulled afterwards so no stale timer stays
     * referenced.
     */
    protected void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Applies the muted flag to both channels. It is called from onPrepared and from the mute
     * toggle, so a toggle made before preparation takes effect once the player is ready.
     */
    protected void updateVolume() {
        if (mediaPlayer == null)
            return;

        if (muted) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Cancels any running timer first, so only one countdown ticks at a time. The timer runs for
     * durationMs, but each tick takes the remaining time from the player position rather than from
     * elapsed time, so a restart after a pause or buffering still shows the true remainder. Ticks
     * come every 500 ms.
     */
    private CountDownTimer createCountdownTimer(final int durationMs) {
        cancelTimer();

        countDownTimer = new CountDownTimer(durationMs, 500L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: durationMs 30000 at position 27600 gives 2400 / 1000 = 2, so "2" is
                // shown and rewardReady turns true. At position 29200 the result is 0, and the
                // countdown finishes before onFinish fires.
                int remainSeconds = (durationMs - getCurrentPosition()) / 1000;

                // A result of exactly -1 is not displayed; countdownText is null until
                // addCountdownText has run.
                if (-1 != remainSeconds && null != countdownText) {
                    countdownText.setText(String.format("%s %s", String.valueOf(remainSeconds), getResources().getString(StringIds.secondsSuffix)));

                    if (1 > remainSeconds) {
                        onCountdownFinished();
                    }
                    else if (3 > remainSeconds) {
                        // The reward unlocks once fewer than 3 seconds remain, before the count
                        // reaches 0.
                        rewardReady = true;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reached when the timer's own span runs out without a tick having brought the
                // position-based count below 1.
                onCountdownFinished();
            }
        };
        return countDownTimer;
    }

    /**
     * The given duration first passes through getPlayDuration: 0 after completion, VideoLength ×
     * 1000 when that is set (15 becomes 15000), and otherwise the value passed in.
     */
    protected void startCountdown(int durationMs) {
        CountDownTimer timer = createCountdownTimer(getPlayDuration(durationMs));
        timer.start();
    }

    /**
     * Only pauses or resumes the VideoView; the countdown is left alone, so callers cancel or
     * restart it themselves.
     */
    protected void setPlaybackPaused(boolean isPaused) {
        if (isPaused) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * Returns true only when appInfo exists, its "Title" is non-empty and the icon file at
     * matNames index 1 is found. In that case the screenshots go into the square pane, and the
     * icon, title and stats go into the info pane. The local iconView shadows the field of the
     * same name, which setupViews fills separately.
     */
    protected boolean loadBanner() {
        if (appInfo == null) {
            return false;
        }

        String title = Utils.getStringOrNull(appInfo, "Title");
        if (null == title || "".equals(title)) {
            return false;
        }

        File iconFile = AdFileStore.getCacheFile(this, matNames.get(1));
        if (null != iconFile) {
            addScreenshots(loadingLayout);
            ImageView iconView = addIconImage(iconFile, endLayout);
            addTitleSection(endLayout, iconView);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Builds a toggle that shows only its background icon, because the on, off and current texts
     * are all cleared. The cast of its layout params requires root to be a RelativeLayout. The 96
     * size is in raw pixels, while the margins are converted from dp.
     */
    private void addMuteToggle(ViewGroup root) {
        muteToggle = new ToggleButton(this);
        muteToggle.setChecked(muted);
        updateMuteButton(muteToggle);
        muteToggle.setTextOff(null);
        muteToggle.setTextOn(null);
        muteToggle.setText(null);
        muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set first because updateMuteButton and updateVolume both read muted.
                muted = isChecked;
                updateMuteButton(muteToggle);
                updateVolume();
            }
        });
        root.addView(muteToggle);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) muteToggle.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(Utils.dpToPx(16), Utils.dpToPx(16), 0, 0);
        params.height = 96;
        params.width = 96;
    }

    private void updateMuteButton(ToggleButton button) {
        button.setBackgroundResource(muted ? DrawableIds.muteOnIcon : DrawableIds.muteOffIcon);
    }

    /**
     * Cancels the timer, unlocks the reward and pins the label at 0. It is reached from a late
     * tick, from onFinish and from playback completion, and it needs addCountdownText to have run
     * because it dereferences countdownText.
     */
    protected void onCountdownFinished() {
        cancelTimer();
        rewardReady = true;
        countdownText.setText(String.format("%s %s", String.valueOf(0), getResources().getString(StringIds.secondsSuffix)));
    }

    /**
     * Empty label pinned to the bottom of root and filled in by the countdown ticks; the cast
     * requires root to be a RelativeLayout.
     */
    private void addCountdownText(ViewGroup root) {
        countdownText = ViewFactory.getInstance().createLabel(this, "", 12);
        root.addView(countdownText);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countdownText.getLayoutParams();
        params.setMargins(0, 0, 0, Utils.dpToPx(8));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        countdownText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Column made of a top divider, a row holding the score and installs items, and a bottom
     * divider. The row's spacers are 0.1 and 1.0 unitWidth wide; with screenWidth 1080, unitWidth
     * is 216, so the spacers are 21 and 216 px.
     */
    private LinearLayout createInfoLayout() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(createDivider(Utils.dpToPx(16), 0, Utils.dpToPx(16), Utils.dpToPx(8)));

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(row);
        row.addView(createSpacer((int) (unitWidth * 0.1f), 0)); 
        row.addView(createInfoItem(Utils.getStringOrNull(appInfo, "Score"), DrawableIds.scoreIcon, getResources().getString(StringIds.scoreLabel)));
        row.addView(createSpacer((int) (unitWidth * 1.0f), 0)); 
        row.addView(createInfoItem(Utils.getStringOrNull(appInfo, "Installs"), DrawableIds.installsIcon, getResources().getString(StringIds.installsLabel)));
        ll.addView(createDivider(0, Utils.dpToPx(10), 0, 0));
        return ll;
    }

    /**
     * Full-size black cover added to rootLayout after the other views, so it draws above them.
     * onPrepared sets it to GONE, so it has to exist before the player prepares.
     */
    protected void addBackgroundImage(ViewGroup viewGroup) {
        thumbnailView = new ImageView(this);
        thumbnailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbnailView.setBackgroundColor(Color.BLACK);
        viewGroup.addView(thumbnailView);
    }

    /**
     * The header and icon offsets include screenWidth, so these views clear the square video pane,
     * which sits on top in portrait and on the left in landscape. The icon stays invisible until
     * onPrepared. This method also builds the close button, mute toggle, action button, countdown
     * label and exit dialog, which several later callbacks dereference.
     */
    protected void setupViews(ViewGroup noVideoRoot, ViewGroup contentRoot) {
        if (isPortrait) {
            createHeaderView(noVideoRoot, RelativeLayout.ALIGN_PARENT_LEFT,
                    Utils.dpToPx(35),
                    screenWidth + Utils.dpToPx(8)
            );
            iconView = createIconView(noVideoRoot, RelativeLayout.ALIGN_PARENT_LEFT,
                    Utils.dpToPx(16),
                    screenWidth + Utils.dpToPx(8)
            );
        } else {
            createHeaderView(noVideoRoot, RelativeLayout.ALIGN_PARENT_LEFT,
                    screenWidth + Utils.dpToPx(35),
                    Utils.dpToPx(18)
            );
            iconView = createIconView(noVideoRoot, RelativeLayout.ALIGN_PARENT_LEFT,
                    screenWidth + Utils.dpToPx(16),
                    Utils.dpToPx(18)
            );
        }
        if (iconView != null) {
            iconView.setVisibility(View.INVISIBLE);
        }

        createCloseButton(noVideoRoot);
        addMuteToggle(noVideoRoot);
        createActionButton(contentRoot);
        addCountdownText(contentRoot);
        createExitDialog();

        // Missing or zero leaves the countdown on the real video duration.
        videoLength = Utils.getIntOrZero(readyInfoJson, "VideoLength");
    }

    /**
     * Rounded 168×40 dp button centred 30 dp above the bottom of contentRoot; its text depends on
     * hasBanner, so loadBanner must run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected Button createActionButton(ViewGroup contentRoot) {
        Button actionButton = new Button(this);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(0xff3f38d6);
        actionButton.setBackground(drawable);

        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setId(Utils.getThreadTimeMillisInt());
        actionButton.setText(hasBanner ? StringIds.actionWithAppInfo : StringIds.actionWithoutAppInfo);

        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch is consumed and ignored until impressionState equals 2.
                if (2 != impressionState) {
                    return true;
                }

                if (null != view && null != event) {
                    int action = event.getActionMasked();
                    // Down and move events are consumed; only the release can count as a click.
                    if (action != MotionEvent.ACTION_UP) {
                        return true;
                    }

                    // A click counts only when the touch is released inside the view
                    view.getHitRect(hitRect);
                    if (!Utils.isPointInRect(event.getX(), event.getY(), hitRect)) {
                        return true;
                    }

                    // The click goes out with the release coordinates formatted as text; returning
                    // false lets the button's own touch handling run as well.
                    AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, Utils.formatPoint(event.getX(), event.getY()));
                } else {
                    // With a null view or event the click is still reported, with an empty
                    // position.
                    AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, "");
                }
                return false;
            }
        });

        contentRoot.addView(actionButton);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = Utils.dpToPx(168);
        params.height = Utils.dpToPx(40);
        params.bottomMargin = Utils.dpToPx(30);
        return actionButton;
    }

    /**
     * Rounded icon centred in noInfoRoot, unitWidth wide, with a top margin of 0.4 unitWidth in
     * portrait and 0.7 in landscape (86 or 151 px when unitWidth is 216); addTitleSection later
     * reads this margin to place the title.
     */
    protected ImageView addIconImage(File icon, RelativeLayout noInfoRoot) {
       
        ImageView iconView = ViewFactory.getInstance().createRoundedImageView(this, icon, 140.0f);
        noInfoRoot.addView(iconView);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.width = (int) unitWidth;

        
        if (isPortrait) {
            iconParams.setMargins(0, (int)(unitWidth*0.4f), 0, 0);
        }
        else {
            iconParams.setMargins(0, (int)(unitWidth*0.7f), 0, 0);
        }
        return iconView;
    }


    /**
     * Shown in place of the app details when loadBanner fails. The message's Y is the image's top
     * margin plus unitWidth plus 16 dp, which places it below an image taken to be unitWidth tall.
     */
    protected void showNoInfoPlaceholder() {
        ImageView gameIcon = ViewFactory.getInstance().createImageViewFromResource(this, DrawableIds.noAppInfoImage);
        endLayout.addView(gameIcon);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) gameIcon.getLayoutParams();
        iconParams.setMargins(0, Utils.dpToPx(73), 0, 0);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.width = (int) unitWidth;

        TextView bodyText = ViewFactory.getInstance().createLabel(this, getResources().getString(StringIds.noAppInfoMessage), 13);
        endLayout.addView(bodyText);
        bodyText.setTextColor(0xffbfbfbf);
        bodyText.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyText.setY(iconParams.topMargin + unitWidth + Utils.dpToPx(16));
    }

    /**
     * Horizontal scrolling strip, screenWidth wide and centred vertically in the square pane.
     * matNames entries from index 2 on are screenshots, so with fewer than three names the strip
     * is empty.
     */
    protected void addScreenshots(RelativeLayout loadingRoot) {
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
        scrollParams.width = screenWidth;
        scrollView.setLayoutParams(scrollParams);

        LinearLayout imageStrip = new LinearLayout(this);
        LinearLayout.LayoutParams stripParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageStrip.setLayoutParams(stripParams);
        imageStrip.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 2; i < matNames.size(); i++) {
            File screenshot = AdFileStore.getCacheFile(this, matNames.get(i));
            imageStrip.addView(ViewFactory.getInstance().createScaledImageView(this, screenshot, isPortrait));
        }
        scrollView.addView(imageStrip);
        loadingRoot.addView(scrollView);
    }

    /**
     * Stacks the title and genres under anchor, starting from the anchor's top margin plus
     * unitWidth, then places the stats block roughly midway through the height left below the
     * title.
     */
    protected void addTitleSection(RelativeLayout parent, View anchor) {
        RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) anchor.getLayoutParams();

        String title = Utils.getStringOrNull(appInfo, "Title");
        TextView titleView = ViewFactory.getInstance().createLabel(this, title, 22);
        parent.addView(titleView);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxEms(10);
        // Y is set directly from the layout params, because the anchor's laid-out position is not
        // known yet at build time.
        titleView.setY(anchorParams.topMargin + unitWidth + Utils.dpToPx(7));

        String genresText = Utils.getStringList(appInfo, "Genres").toString();
        TextView genresView = ViewFactory.getInstance().createLabel(this, genresText, 12);
        parent.addView(genresView);
        genresView.setTextColor(0xffbfbfbf);
        genresView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Treats the title as 22 dp tall and leaves a 7 dp gap below it.
        genresView.setY(titleView.getY() + Utils.dpToPx(22) + Utils.dpToPx(7));

        int availableHeight;
        if (isPortrait) {
            // In portrait the info pane gets the screen height minus the square pane (1920 − 1080
            // = 840 px); in landscape it spans the full height.
            availableHeight = screenSize.y - screenSize.x;
        } else {
            availableHeight = screenSize.y;
        }

        int infoRowHeight = Utils.dpToPx(70);
        float contentHeight = titleView.getY() + Utils.dpToPx(22) + infoRowHeight;
        // Example: availableHeight 840 and contentHeight 600 give 240 × 0.5 = 120, minus 25 dp; if
        // 25 dp is 50 px, the gap is 70 px. The gap goes negative when the content is taller than
        // the available height.
        int topGap = (int) ((availableHeight - contentHeight) * 0.5f - Utils.dpToPx(25));

        LinearLayout infoLayout = createInfoLayout();
        parent.addView(infoLayout);
        infoLayout.setY(titleView.getY() + Utils.dpToPx(22) + topGap);

        // The block is always built, but it is hidden unless "Show" is true and both Score and
        // Installs are non-empty and non-zero.
        if (!Utils.getBooleanOrFalse(appInfo, "Show") || Utils.isEmptyOrZero(Utils.getStringOrNull(appInfo, "Score"))
                || Utils.isEmptyOrZero(Utils.getStringOrNull(appInfo, "Installs"))) {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One-pixel light line with the given margins; its params type fits only LinearLayout parents.
     */
    private View createDivider(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, right, bottom);
        params.height = 1;
        View view = new View(this);
        view.setBackgroundColor(0xfffafafa);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Value on top, with an icon and label row below it. The icon is 20 dp wide, and the label
     * fills the row's height so CENTER_VERTICAL lines it up with the icon.
     */
    private LinearLayout createInfoItem(String value, int iconResId, String label) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);

        TextView valueView = ViewFactory.getInstance().createLabel(this, value, 18);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        item.addView(valueView);

        LinearLayout labelRow = new LinearLayout(this);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);
        item.addView(labelRow);

        ImageView icon = ViewFactory.getInstance().createImageViewFromResource(this, iconResId);
        labelRow.addView(icon);
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = Utils.dpToPx(20);

        TextView labelView = ViewFactory.getInstance().createLabel(this, label, 12);
        labelRow.addView(labelView);
        labelView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(0xffbfbfbf);

        return item;
    }

    /**
     * innerLayout stacks vertically in portrait and horizontally in landscape, so the square pane
     * sits on top or on the left and endLayout fills the rest. The square pane has the same size
     * and corner as createVideoLayoutParams, so the screenshots land where the video was. The pane
     * starts invisible.
     */
    private void initLayouts() {
        overlayLayout = new RelativeLayout(this);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(overlayLayout);

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        innerLayout.setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        loadingLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.width = loadingParams.height = screenWidth;
        loadingLayout.setBackgroundColor(Color.BLACK);
        loadingLayout.setLayoutParams(loadingParams);
        innerLayout.addView(loadingLayout);

        endLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams endLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        endLayout.setLayoutParams(endLayoutParams);
        innerLayout.addView(endLayout);

        overlayLayout.addView(innerLayout);

        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers this activity with AdManager first, then sends the watch with productIndex, medID,
     * readyInfoJson and the click position.
     */
    private void sendResult(String clickPos) {
        AdManager.getInstance().setCurrentActivity(this);

        AdManager.getInstance().sendWatch(productIndex, medID, readyInfoJson, clickPos);
    }

    /**
     * Example: after completion the result is 0; with VideoLength 15 it is 15000; with VideoLength
     * 0 the player's duration is passed through unchanged.
     */
    private int getPlayDuration(int durationMs) {
        if (playComplete) {
            return 0;
        }

        if (videoLength > 0) {
            return videoLength * 1000;
        }

        return durationMs;
    }

    /**
     * Square of side screenWidth at the top-left corner, matching loadingLayout, so the video and
     * the end-state pane overlap exactly.
     */
    private RelativeLayout.LayoutParams createVideoLayoutParams() {
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoLayoutParams.width = videoLayoutParams.height = screenWidth;
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return videoLayoutParams;
    }

    /**
     * Hides the countdown, mute toggle and video area, and reveals the square pane with
     * screenshots in the same place. It needs the views from setupViews.
     */
    protected void showEndState() {
        countdownText.setVisibility(View.GONE);
        muteToggle.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The steps run in a fixed order. The video view is added before layoutVideoView casts its
     * params. loadBanner sets hasBanner before setupViews uses it. The cover is added after the
     * content so it draws on top. loadVideo comes last, so the listeners are attached before the
     * video prepares.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupPlayer() {
        videoView = new VideoView(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Uses the same gating as the action button: nothing counts until impressionState
                // equals 2, and only a release inside the hit rect is reported with its position.
                if (2 != impressionState) {
                    return true;
                }

                if (null != view && null != event) {
                    int action = event.getActionMasked();
                    if (action != MotionEvent.ACTION_UP) {
                        return true;
                    }

                    view.getHitRect(hitRect);
                    if (!Utils.isPointInRect(event.getX(), event.getY(), hitRect)) {
                        return true;
                    }

                    AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, Utils.formatPoint(event.getX(), event.getY()));
                } else {
                    AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, "");
                }
                return false;
            }
        });

        contentLayout.addView(videoView);

        layoutVideoView(videoView);

        hasBanner = loadBanner();

        if (!hasBanner) {
            showNoInfoPlaceholder();
        }

        setupViews(rootLayout, endLayout);
        
        addBackgroundImage(rootLayout);
        
        if (playComplete) {
            showEndState();
        }

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnInfoListener(infoListener);

        loadVideo();
    }

    /**
     * Requires videoView to be already added to a RelativeLayout, so its params exist and have
     * that type.
     */
    private void layoutVideoView(VideoView videoView) {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Milliseconds from the VideoView; startCountdown passes the value through getPlayDuration.
     */
    protected int getDuration() {
        return videoView.getDuration();
    }

    protected int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Stops the countdown and pauses before showing the dialog, so time spent in it does not
     * count; the shown flag is saved across recreation.
     */
    protected void showExitConfirm() {
        cancelTimer();
        setPlaybackPaused(true);

        exitDialog.show();
        exitDialogShown = true;
    }

    /**
     * With the reward unlocked, the result goes out with the touch position, or an empty one when
     * event is null; otherwise the exit confirmation opens.
     */
    @Override
    void onCloseTouch(MotionEvent event) {
        if (rewardReady) {
            sendResult(event == null ? "" : Utils.formatPoint(event.getX(), event.getY()));
        } else {
            showExitConfirm();
        }
    }

    /**
     * Restores the state saved by onDestroy, using the current field value for any missing key,
     * then computes unitWidth and parses appInfo. Both of those come after the early return, so
     * they are set only when a pending intent exists.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        Intent externalIntent = AdManager.getInstance().getPendingIntent();
        if (null == externalIntent) {
            return;
        }

        Bundle bundle = externalIntent.getExtras();
        seekPosition = bundle.getLong("seek", seekPosition);
        muted = bundle.getBoolean("mute", muted);
        rewardReady = bundle.getBoolean("reward", rewardReady);
        playComplete = bundle.getBoolean("playComplete", playComplete);
        exitDialogShown = bundle.getBoolean("isCloseDialog", exitDialogShown);
        touchPending = bundle.getBoolean("isTouch", touchPending);

        unitWidth = (screenWidth * 0.2f);

        String appInfoString = Utils.getStringOrNull(readyInfoJson, "AppInfo");
        if (null != appInfoString && !"".equals(appInfoString)) {
            // The "AppInfo" string holds JSON whose own "AppInfo" key contains the object used
            // here.
            JSONObject jsonObject = Utils.parseJsonOrNull( appInfoString);
            appInfo = Utils.getJSONObjectOrNull(jsonObject, "AppInfo");
        }
    }

    /**
     * Black container for the video, sized and placed by createVideoLayoutParams.
     */
    @Override
    protected void createContentLayout() {
        contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundColor(Color.BLACK);
        contentLayout.setLayoutParams(createVideoLayoutParams());

        rootLayout.addView(contentLayout);
    }

    @Override
    protected void createRootLayout() {
        super.createRootLayout();

        // Runs after the superclass has built rootLayout, since initLayouts adds the overlay to
        // it.
        initLayouts();
    }

    @Override
    protected void setupPlayerListener() {
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so that updateVolume and the seeks below can reach the player.
                mediaPlayer = mp;
                // Removes the black cover now that the video can render.
                thumbnailView.setVisibility(View.GONE);

                AdManager.getInstance().dismissProgress();

                startCountdown(getDuration());

                updateVolume();

                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                }

                if (playComplete) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and later, SEEK_CLOSEST lands on the exact position rather
                        // than a nearby sync frame. A completed play is restored 500 ms before the
                        // saved spot and muted; for example, seekPosition 5000 seeks to 4500.
                        mediaPlayer.seekTo(((int) seekPosition - 500), MediaPlayer.SEEK_CLOSEST);
                    } else {

                        mediaPlayer.seekTo(((int) seekPosition - 500));
                    }

                    mediaPlayer.setVolume(0.0f, 0.0f);

                    // A touch recorded before recreation is replayed as a back press, and playback
                    // is not started.
                    if (touchPending) {
                        touchPending = false;

                        onBackPressed();
                        return;
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo((int) seekPosition, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo((int) seekPosition);
                    }
                }

                mediaPlayer.start();

                // Reopening the dialog pauses playback and cancels the countdown started above.
                if (exitDialogShown) {

                    showExitConfirm();
                }
            }
        };

        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Handles completion only once; clearing touchPending keeps a later recreation
                // from replaying a back press.
                if (playComplete) {
                    return;
                }

                playComplete = true;
                touchPending = false;

                onCountdownFinished();
                showEndState();
            }
        };

        infoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("zena2d", "RENDERING_START");
                        break;

                    // The countdown stops while the player stalls, so buffering time is not
                    // counted, and it is restarted when buffering ends.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d("zena2d", "MEDIA_INFO_BUFFERING_START");
                        AdManager.getInstance().showProgress(Video.this);
                        cancelTimer();
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d("zena2d", "MEDIA_INFO_BUFFERING_END");
                        AdManager.getInstance().dismissProgress();

                        startCountdown(getDuration());
                        break;
                }
                // Returns false for every event, reporting none as handled.
                return false;
            }
        };

        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.d("zena2d", "what : " + what + " extra : " + extra);
                AdManager.getInstance().dismissProgress();

                showErrorDialog();
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion callback for it.
                return true;
            }
        };
    }

    /**
     * Non-cancelable, so the only way out is the button, which finishes the activity. It is shown
     * for load exceptions and player errors.
     */
    protected void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringIds.videoErrorMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(StringIds.confirmButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {

        // Back never finishes the activity directly: it either sends the result or asks for
        // confirmation.
        if (rewardReady) {
            sendResult("");
        }
        else {
            showExitConfirm();
        }
    }

    @Override
    protected void onDestroy() {
        // The state is saved into the pending intent so the next instance's readIntentExtras can
        // resume from it. The dialog is dismissed so it does not stay attached to a destroyed
        // window.
        super.onDestroy();

        if (null != AdManager.getInstance()) {
            Intent externalIntent = AdManager.getInstance().getPendingIntent();

            if (null != externalIntent) {
                externalIntent.putExtra("seek", seekPosition);
                externalIntent.putExtra("mute", muted);
                externalIntent.putExtra("reward", rewardReady);
                externalIntent.putExtra("playComplete", playComplete);
                externalIntent.putExtra("isCloseDialog", exitDialogShown);
                externalIntent.putExtra("isTouch", touchPending);
            }
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        exitDialog = null;
    }

    @Override
    public void onPause() {
        // Cancels the countdown and samples the position, which onDestroy then saves for the next
        // instance.
        super.onPause();

        cancelTimer();

        if (videoView != null) {
            seekPosition = videoView.getCurrentPosition();
        }
    }
}
