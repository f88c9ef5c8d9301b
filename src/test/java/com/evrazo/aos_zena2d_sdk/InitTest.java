package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrazo.aos_zena2d_sdk.listener.EventListener;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final EventListener listener = new EventListener() {
        public void onError(int type, String message, String detail) { events.add("onError " + type + " " + message); }
        public void onInitResult(Boolean ok, String message) { events.add("onInitResult " + ok + " " + message); }
        public void onError(int type, String medID) { events.add("onError " + type + " " + medID); }
        public void onReadyResult(int type, Boolean ok, String message) { events.add("onReadyResult " + type + " " + ok + " " + message); }
        public void onShowResult(int type, Boolean ok, String message) { events.add("onShowResult " + type + " " + ok + " " + message); }
        public void onReward(int type, String name, int amount) { events.add("onReward " + type + " " + name + " " + amount); }
        public void onClick(int type) { events.add("onClick " + type); }
    };

    @Test
    public void unreachableServerFailsInitAndLaterShow() throws Exception {
        AdConfig.setServerUrl("http://127.0.0.1:1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().init(host, new String[] {"MED-1"}, listener);

        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.get(0).startsWith("onInitResult false ConnectException"));

        AdManager.getInstance().show(1);
        assertEquals("onShowResult 1 false need ids and init", events.get(events.size() - 1));
    }
}
