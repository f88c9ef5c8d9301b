/*
 * Walks one interstitial end to end. It readies and shows the ad, starts the Activity the SDK asks
 * for, and waits for impressionState 2. Tapping the image centre then yields onClick and the ETH 5
 * reward. Finally it closes the screen and checks that the host is not sent another screen.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class InterstitialTest extends SdkTest {

    @Test
    public void interstitialShowsTakesAClickAndCloses() throws Exception {
        ready(1, "MED-1");
        AdManager.getInstance().show(1);
        Interstitial screen = startNext(Interstitial.class);

        assertEquals("onShowResult 1 true SUCCESS", await("onShowResult 1"));
        assertEquals("interstitial.png", screen.matNames.get(0));
        assertTrue(screen.showIcon);
        View image = screen.contentLayout.getChildAt(0);
        // The image's touch handler ignores taps until impressionState reaches 2.
        waitFor(() -> screen.impressionState == 2);
        press(image, image.getWidth() / 2f, image.getHeight() / 2f);
        assertEquals("onClick 1", await("onClick"));
        assertEquals("onReward 1 ETH 5", await("onReward"));

        press(closeButton(screen), 1, 1);
        assertEquals("onError 1 MED-1", last());
        assertTrue(screen.isFinishing());
        shadowOf(host).getNextStartedActivity();   // the campaign page the click opened
        resumeHost();
        // Resuming the host must not start another Activity after the close.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
