/*
 * Plays the ad's cached video with ExoPlayer on a SurfaceView inside the content layout that
 * AdActivity builds. setupPlayerListener first creates the Player.Listener. setupPlayer then
 * builds the views and player, attaches that listener and loads the first material file, reporting
 * an impression once the file is prepared. Playback starts through resumePlayback, called from the
 * listener's READY state or from onResume; it sizes the surface to the video and seeks to the
 * saved position. onPause saves that position, and the paused flag keeps READY events from
 * starting playback while the activity is paused.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class VideoExo extends Video {
    /**
     * Starts true, so READY events that arrive before the first onResume do not start playback.
     */
    private boolean paused = true;
    private ExoPlayer player;
    private SurfaceView surfaceView;
    private Player.Listener playerListener;

    /**
     * Returns true only when it starts playback. It returns false when there is no player, when
     * the player is already playing, when the video format is not known yet, or when a finished ad
     * is being left through onBackPressed.
     */
    private boolean resumePlayback() {
        if ((null == player) || player.getPlayWhenReady()) {
            return false;
        }

        Format format = player.getVideoFormat();
        if (null == format) {
            return false;
        }

        AdManager.getInstance().dismissProgress();

        fitViewToVideo(surfaceView, format.width, format.height);

        startCountdown(getDuration());
        updateVolume();
        if (null != iconView) {
            iconView.setVisibility(View.VISIBLE);
        }

        if (playComplete) {
            // For a finished ad, playback resumes 500 ms before the saved position at volume 0,
            // overriding the updateVolume call above. If a touch is pending, the screen is left
            // through onBackPressed instead.
            player.seekTo(seekPosition - 500);
            player.setVolume(0.0f);

            if (touchPending) {
                touchPending = false;
                onBackPressed();
                return false;
            }
        }
        else {
            player.seekTo(seekPosition);
        }

        player.setPlayWhenReady(true);

        if (exitDialogShown) {
            showExitConfirm();
        }

        return true;
    }

    private void releasePlayer() {
        if (null == player) {
            return;
        }

        // The listener is removed before release. Both references are then nulled, so the null
        // checks in the other methods skip later calls.
        player.removeListener(playerListener);
        player.release();
        this.player = null;
        this.surfaceView = null;
    }

    private void pausePlayback() {
        if (null == player) {
            return;
        }

        // Saves the position that resumePlayback seeks back to.
        seekPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
    }

    private void fitViewToVideo(View view, int width, int height) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Portrait or square video gets height screenWidth and a scaled width; wider video gets
        // width screenWidth and a scaled height. Example: 720x1280 with screenWidth 1080 gives
        // height 1080 and width 720*0.84375 = 607.
        if (1.0 >= ((float) width / (float) height)) {
            param.height = screenWidth;
            float balance = (float) param.height / (float) height;
            param.width = (int) (((float) width) * balance);
        }
        else {
            param.width = screenWidth;
            float balance = (float) param.width / (float) width;
            param.height = (int) (((float) height) * balance);
        }

        view.setLayoutParams(param);
    }

    @Override
    protected void loadVideo() {
        // Only the first MatNames entry is played. A missing or empty name leaves the player
        // unprepared, and no impression is sent.
        String fileName = Utils.getStringFromArray(readyInfoJson, "MatNames", 0);
        if ((null == fileName) || "".equals(fileName)) {
            return;
        }

        if (!AdFileStore.prepareMediaFile(AdFileStore.getCacheFile(this, fileName), player, getApplicationContext())) {
            return;
        }

        // Reached only after the cached file was prepared into the player.
        reportImpression();
    }

    @Override
    protected void updateVolume() {
        if (null == player) {
            return;
        }

        if (muted) {
            player.setVolume(0);
        }
        else {
            player.setVolume(1);
        }
    }

    @Override
    protected void setPlaybackPaused(boolean paused) {
        this.paused = paused;
        player.setPlayWhenReady(!paused);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void setupPlayer() {
        surfaceView = new SurfaceView(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches are consumed and ignored until markImpression sets the state to 2.
                if (2 != impressionState) {
                    return true;
                }

                // With no view or event, the click is still sent, with an empty point string.
                if ((null == view) || (null == event)) {
                    AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, "");
                    return false;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // Only an ACTION_UP inside the hit rect counts as a click, and it carries
                        // the touch coordinates. Other events return true so the rest of the
                        // gesture keeps arriving.
                        view.getHitRect(hitRect);
                        if (!Utils.isPointInRect(event.getX(), event.getY(), hitRect)) {
                            break;
                        }

                        AdManager.getInstance().handleClick(productIndex, medID, readyInfoJson, Utils.formatPoint(event.getX(), event.getY()));
                        return false;
                    default:
                        break;
                }

                return true;
            }
        });
        contentLayout.addView(surfaceView);

        hasBanner = loadBanner();
        if (!hasBanner) {
            showNoInfoPlaceholder();
        }

        setupViews(rootLayout, endLayout);
        // When playComplete is already set, the end state is shown before any player exists.
        if (playComplete) {
            showEndState();
        }

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        builder.setRenderersFactory(new DefaultRenderersFactory(this));
        builder.setTrackSelector(new DefaultTrackSelector(this));
        builder.setLoadControl(new DefaultLoadControl());

        player = builder.build();
        // The surface and the listener are attached before loadVideo, so state changes during
        // preparation reach them.
        player.setVideoSurfaceView(surfaceView);
        player.addListener(playerListener);

        loadVideo();

        // The surface starts at 0x0, so nothing shows until resumePlayback sizes it from the video
        // format.
        ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
        param.width = 0;
        param.height = 0;
        surfaceView.setLayoutParams(param);
    }

    @Override
    protected void setupPlayerListener() {
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_BUFFERING:
                        // Buffering stops the countdown; the READY case starts it again.
                        cancelTimer();
                        break;
                    case Player.STATE_READY:
                        // READY is ignored while paused, both before the first onResume and after
                        // onPause.
                        if (paused) {
                            break;
                        }
                        // resumePlayback handles the first start. When it declines, for example
                        // because playback was already running and has just rebuffered, the
                        // countdown is restarted here from the full duration.
                        if (resumePlayback()) {
                            return;
                        }
                        AdManager.getInstance().dismissProgress();
                        startCountdown(getDuration());
                        break;
                    case Player.STATE_ENDED:
                        // The end sequence runs only once. playComplete also sends later resumes
                        // down the finished path in resumePlayback.
                        if (playComplete) {
                            break;
                        }
                        playComplete = true;
                        touchPending = false;
                        onCountdownFinished();
                        showEndState();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        };
    }

    @Override
    public void onDestroy() {
        // super runs first, so AdActivity clears the current activity and saves impressionState
        // before the player is released.
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused is set before the position is saved, so READY events during the pause are
        // ignored.
        this.paused = true;
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        resumePlayback();
    }

    @Override
    protected int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    protected int getCurrentPosition() {
        // Returns -1 while the player is not built or has been released.
        return null == player ? -1 : (int) player.getCurrentPosition();
    }
}
