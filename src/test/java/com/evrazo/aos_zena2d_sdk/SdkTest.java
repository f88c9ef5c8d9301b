package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.evrazo.aos_zena2d_sdk.listener.EventListener;

/**
 * Drives the SDK as a host app does: a host Activity, an EventListener that records every
 * callback as text, and the SDK's singletons reset before each test and pointed at the ad server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected ActivityController<Activity> hostController;
    protected Activity host;

    protected final EventListener listener = new EventListener() {
        public void onError(int type, String message, String detail) { events.add("onError " + type + " " + message); }
        public void onInitResult(Boolean ok, String message) { events.add("onInitResult " + ok + " " + message); }
        public void onError(int type, String medID) { events.add("onError " + type + " " + medID); }
        public void onReadyResult(int type, Boolean ok, String message) { events.add("onReadyResult " + type + " " + ok + " " + message); }
        public void onShowResult(int type, Boolean ok, String message) { events.add("onShowResult " + type + " " + ok + " " + message); }
        public void onReward(int type, String name, int amount) { events.add("onReward " + type + " " + name + " " + amount); }
        public void onClick(int type) { events.add("onClick " + type); }
    };

    @Before
    public void resetSdk() throws Exception {
        for (Class<?> cls : new Class<?>[] {AdManager.class, AdCallbackManager.class, AdQueueManager.class, AdRefresher.class,
                AdRequestSender.class, AdSdkSettings.class, AdConfig.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        StandIn.start();
    }

    /** Creates the host Activity and inits the SDK with one media id. */
    protected void init(String medID) {
        hostController = Robolectric.buildActivity(Activity.class).setup();
        host = hostController.get();
        AdManager.getInstance().init(host, new String[] {medID}, listener);
    }

    /** Inits the SDK and readies an ad of the type for the media id. */
    protected void ready(int type, String medID) throws Exception {
        init(medID);
        await("onInitResult true");
        AdManager.getInstance().removeBanner(type, medID);
        await("onReadyResult " + type);
    }

    /** Lets the main looper, its clock and the request threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the first event that starts with prefix, and returns it. */
    protected String await(String prefix) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().get();
    }

    protected String last() {
        return events.get(events.size() - 1);
    }

    /** Creates the Activity the host is asked to start, as Android would. */
    protected <T extends Activity> T startNext(Class<T> cls) throws InterruptedException {
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Pauses and resumes the host, as Android does when a screen above it closes. */
    protected void resumeHost() {
        hostController.pause().resume();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Number of requests to the server path that carry the bid id. */
    protected static long serverRequests(String path, String bidID) throws IOException {
        return Files.readAllLines(Paths.get("target/adserver.log")).stream()
                .filter(line -> line.startsWith(path + " ") && line.contains("\"BidID\":\"" + bidID + "\"")).count();
    }

    /** The close button AdActivity builds: the one plain Button directly in the root layout. */
    protected static View closeButton(AdActivity screen) {
        ViewGroup root = screen.rootLayout;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getClass() == Button.class) return root.getChildAt(i);
        }
        throw new AssertionError("no close button");
    }

    protected static void press(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
