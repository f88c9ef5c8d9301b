package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrazo.aos_zena2d_sdk.listener.EventListener;

/**
 * Drives the SDK as a host app does: a host Activity, an EventListener that records every
 * callback as text, and the SDK's singletons reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected final List<String> events = new CopyOnWriteArrayList<>();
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
    }

    /** Creates the host Activity and inits the SDK with one media id. */
    protected void init(String medID) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().init(host, new String[] {medID}, listener);
    }

    /** Lets the main looper and the request threads run until an event starting with prefix arrives. */
    protected String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String event : events) {
                if (event.startsWith(prefix)) return event;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        fail("no " + prefix + " in " + events);
        return null;
    }
}
