package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import f.b.a.b.a3;
import f.b.a.b.b3;
import f.b.a.b.e2;
import f.b.a.b.j2;
import f.b.a.b.y1;

public class VideoExo extends Video {
    private boolean paused = true;
    private e2 player;
    private SurfaceView surfaceView;
    private b3.d_2 playerListener;

    private boolean resumePlayback() {
        if ((null == player) || player.g()) {
            return false;
        }

        j2 format = player.r();
        if (null == format) {
            return false;
        }

        AdSessionManager.getInstance().clearSession();

        fitViewToVideo(surfaceView, format.E, format.F);

        startCountdown(getDuration());
        updateVolume();
        if (null != iconView) {
            iconView.setVisibility(View.VISIBLE);
        }

        if (playComplete) {
            player.m(savedPosition - 500);
            player.c(0.0f);

            if (touchPending) {
                touchPending = false;
                onBackPressed();
                return false;
            }
        }
        else {
            player.m(savedPosition);
        }

        player.n(true);

        if (exitDialogShown) {
            showExitConfirm();
        }

        return true;
    }

    private void releasePlayer() {
        if (null == player) {
            return;
        }

        player.i(playerListener);
        player.release();
        this.player = null;
        this.surfaceView = null;
    }

    private void pausePlayback() {
        if (null == player) {
            return;
        }

        savedPosition = player.getCurrentPosition();
        player.n(false);
    }

    private void fitViewToVideo(View view, int width, int height) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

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
    protected void loadVideo2() {
        String fileName = Utils.getArrayString(readyInfoJson, "MatNames", 0);
        if ((null == fileName) || "".equals(fileName)) {
            return;
        }

        if (!CacheFiles.prepareMediaFile(CacheFiles.getCacheFile(this, fileName), player, getApplicationContext())) {
            return;
        }

        rewardComplete();
    }

    @Override
    protected void updateVolume() {
        if (null == player) {
            return;
        }

        if (muted) {
            player.c(0);
        }
        else {
            player.c(1);
        }
    }

    @Override
    protected void setPlaybackPaused(boolean paused) {
        this.paused = paused;
        player.n(!paused);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void setupPlayer() {
        surfaceView = new SurfaceView(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (2 != impressionState) {
                    return true;
                }

                if ((null == view) || (null == event)) {
                    AdSessionManager.getInstance().reportClick(productIndex, extraString, readyInfoJson, "");
                    return false;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        view.getHitRect(hitRect);
                        if (!Utils.isInRect(event.getX(), event.getY(), hitRect)) {
                            break;
                        }

                        AdSessionManager.getInstance().reportClick(productIndex, extraString, readyInfoJson, Utils.pointToString(event.getX(), event.getY()));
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
        if (playComplete) {
            showEndState();
        }

        e2.b builder = new e2.b(this);
        builder.j(new f.b.a.b.a2(this));
        builder.k(new f.b.a.b.d4.s(this));
        builder.i(new y1());

        player = builder.a();
        player.l(surfaceView);
        player.p(playerListener);

        loadVideo2();

        ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
        param.width = 0;
        param.height = 0;
        surfaceView.setLayoutParams(param);
    }

    @Override
    protected void setupPlayerListener() {
        playerListener = new b3.d_2() {
            @Override
            public void M(int state) {
                switch (state) {
                    case 2: // buffering
                        cancelTimer();
                        break;
                    case 3: // ready
                        if (paused) {
                            break;
                        }
                        if (resumePlayback()) {
                            return;
                        }
                        AdSessionManager.getInstance().clearSession();
                        VideoExo.this.startCountdown(getDuration());
                        break;
                    case 4: // ended
                        if (VideoExo.this.playComplete) {
                            break;
                        }
                        VideoExo.this.playComplete = true;
                        VideoExo.this.touchPending = false;
                        VideoExo.this.onCountdownFinished();
                        VideoExo.this.showEndState();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void u(a3 playbackParameters) {
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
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
        return null == player ? -1 : (int) player.getCurrentPosition();
    }
}
