/*
 * Drives HostActivity through one scripted session in a polling loop. Each of up to 1500 steps
 * advances the main looper's clock by 100 ms and sleeps 20 ms so request threads can progress. It
 * then acts on any Activity start the host asked for, and on the screen currently up. Once the
 * point window's dialog is no longer showing, the test closes the window and returns; running out
 * of steps fails the test.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.evrazo.aos_zena2d_sdk.example.HostActivity;
import com.evrazo.aos_zena2d_sdk.point.PointWindow;

/**
 * Runs the example host under Robolectric against the ad server stand-in, playing Android's part
 * (it creates each Activity the SDK starts) and the user's (it taps the interstitial and presses
 * close when a screen is up), with the tests' helpers. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        System.out.println("ad server stand-in: " + StandIn.start());
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Activity screen = null;
        // 1500 steps of 100 ms of looper time give the session up to 150 s of simulated time, and
        // at least 1500 × 20 ms = 30 s of wall time if every step runs.
        for (int step = 0; step < 1500; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets background request threads, which the looper clock does not
            // drive, deliver their replies.
            Thread.sleep(20);

            Intent intent = shadowOf(host).getNextStartedActivity();
            // An intent with no component names no Activity class, for example a campaign URL
            // opened by a click, so it is only printed and screen keeps its current value.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  opens " + intent.getData());
            } else if (intent != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Replaces screen with an Activity of the intent's class, created and resumed as
                // Android would create it.
                screen = Robolectric.buildActivity(cls, intent).setup().get();
                System.out.println("  screen up: " + cls.getSimpleName());
            }

            // Interstitial's touch handler ignores taps until impressionState is 2, so a tap made
            // any earlier would not count as a click.
            if (screen instanceof Interstitial && ((Interstitial) screen).impressionState == 2) {
                View image = ((Interstitial) screen).contentLayout.getChildAt(0);
                SdkTest.press(image, image.getWidth() / 2f, image.getHeight() / 2f);
                System.out.println("  user taps the interstitial, then closes it");
                SdkTest.press(SdkTest.closeButton((AdActivity) screen), 1, 1);
                // Clearing screen stops the closed screen from being pressed again on later steps.
                screen = null;
            } else if (screen instanceof VideoExo && ((VideoExo) screen).rewardReady) {
                System.out.println("  countdown over; user closes the video");
                SdkTest.press(SdkTest.closeButton((AdActivity) screen), 1, 1);
                screen = null;
            } else if (screen instanceof PointWindow && !ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("  point window: " + SdkTest.text(screen, ResourceIds.coinText) + " | "
                        + SdkTest.text(screen, ResourceIds.addressText) + " | " + SdkTest.text(screen, ResourceIds.withdrawableText));
                System.out.println("  user closes the point window");
                screen.findViewById(ResourceIds.closeButtonId).performClick();
                // Idles the looper so the callbacks queued by the close run before the test
                // returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the example did not reach the point window");
    }
}
