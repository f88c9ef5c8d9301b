/*
 * Tests the banner, ad type 0. showBanner readies an item for a media id, shows it, and reads
 * AdManager's private adBanner field by reflection. Each test then checks one path: a page turn
 * that brings in the next queued item and logs one impression request; a recycle that requeues
 * only unshown items; a click that reports onClick and opens the campaign's market URL; and a
 * campaign that opens PointWindow instead.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

import org.junit.Test;

import com.evrazo.aos_zena2d_sdk.point.PointWindow;

public class BannerTest extends SdkTest {

    private AdBanner showBanner(String medID) throws Exception {
        ready(0, medID);
        AdManager.getInstance().show(0);
        await("onShowResult 0");
        return field(AdManager.getInstance(), "adBanner");
    }

    /**
     * BidID is read from the item's data, and serverRequests matches it against the server log
     * lines.
     */
    private String bidID(AdItem ad) {
        return Utils.getStringOrNull(ad.getData(), "BidID");
    }

    @Test
    public void bannerGoesUpAndTakesTheNextItemWhenItsCycleEnds() throws Exception {
        AdBanner banner = showBanner("MED-1");
        assertEquals("onShowResult 0 true SUCCESS", last());
        assertTrue(AdManager.getInstance().isBannerActive());
        AdItem first = banner.getReadyInfos().get(0);

        // Robolectric's ViewFlipper turns pages without animating them; the test runs the page's
        // in-animation to its end, as Android does after the flip.
        ViewFlipper flipper = field(banner, "flipper");
        // Waits for the flipper to move to its second page.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        Animation slideIn = flipper.getInAnimation();
        // Sampling at time 0 and at AdConfig.getTickInterval() runs the animation to its end when
        // its duration is no longer than one tick, so its end handling takes place as it would
        // after a real flip.
        slideIn.setStartTime(0);
        slideIn.getTransformation(0, new Transformation());
        slideIn.getTransformation(AdConfig.getTickInterval(), new Transformation());
        // The test expects the ready list to grow to two items only after the in-animation has
        // ended.
        waitFor(() -> banner.getReadyInfos().size() == 2);
        assertTrue(banner.getReadyInfos().get(1).isActive());
        // Exactly one impression request for the first item's BidID must reach the server.
        assertEquals(1, serverRequests("CONSUMER_AD_IMPRESSION", bidID(first)));
    }

    @Test
    public void recycleRemovesTheBannerAndRequeuesOnlyUnshownItems() throws Exception {
        AdBanner banner = showBanner("MED-1");
        AdItem unshown = new AdItem("MED-1", 0, true);
        // This item is added to the list without ever being shown, unlike the item on screen.
        banner.getReadyInfos().add(unshown);

        AdManager.getInstance().recycleBanner();
        idle();
        assertFalse(AdManager.getInstance().isBannerActive());
        assertEquals("onError 0 MED-1", last());
        // The unshown item returns as the head of queue 0, inactive, while the shown item is not
        // requeued, so the next poll finds nothing.
        assertSame(unshown, AdQueueManager.getInstance().poll(0, true));
        assertFalse(unshown.isActive());
        assertNull(AdQueueManager.getInstance().poll(0, false));
    }

    @Test
    public void clickSendsItAndOpensTheCampaign() throws Exception {
        AdBanner banner = showBanner("MED-1");
        View image = ((ViewFlipper) field(banner, "flipper")).getChildAt(0);
        // A press at (2, 2) lands inside the first page's image, so it counts as a click.
        press(image, 2, 2);

        assertEquals("onClick 0", await("onClick"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.game", opened.getDataString());
        String bidID = bidID(banner.getReadyInfos().get(0));
        // The click request goes out on another thread, so the log is polled. The lambda cannot
        // throw checked exceptions, so IOException is rethrown as AssertionError.
        waitFor(() -> {
            try {
                return serverRequests("CONSUMER_AD_CLICK", bidID) == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pointWindowCampaignOpensThePointWindow() throws Exception {
        AdBanner banner = showBanner("MED-POINT");
        press(((ViewFlipper) field(banner, "flipper")).getChildAt(0), 2, 2);

        assertEquals("onClick 0", await("onClick"));
        // MED-POINT's campaign leads to a PointWindow start instead of a market intent.
        startNext(PointWindow.class);
    }
}
