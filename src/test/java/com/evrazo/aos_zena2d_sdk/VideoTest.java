/*
 * Tests closing a rewarded video ad. showVideo shows ad 2 through AdManager and waits for the
 * VideoExo screen and a successful onShowResult; each test then presses the screen's close button,
 * either before or after rewardReady is set.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

public class VideoTest extends SdkTest {

    private VideoExo showVideo() throws Exception {
        ready(2, "MED-1");
        AdManager.getInstance().show(2);
        VideoExo screen = startNext(VideoExo.class);
        assertEquals("onShowResult 2 true SUCCESS", await("onShowResult 2"));
        return screen;
    }

    @Test
    public void closeBeforeTheCountdownAsksFirst() throws Exception {
        VideoExo screen = showVideo();
        press(closeButton(screen), 1, 1);
        assertTrue(screen.exitDialog.isShowing());
        assertFalse(screen.isFinishing());

        // The negative button ends the ad, so onError is reported and the screen finishes.
        screen.exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("onError 2 MED-1", last());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeAfterTheCountdownSendsTheWatchAndRewards() throws Exception {
        VideoExo screen = showVideo();
        // After rewardReady is set, the close press leads to onReward and a finished screen
        // instead of the exit dialog.
        waitFor(() -> screen.rewardReady);
        press(closeButton(screen), 1, 1);

        assertEquals("onReward 2 ETH 10", await("onReward"));
        waitFor(screen::isFinishing);
    }
}
