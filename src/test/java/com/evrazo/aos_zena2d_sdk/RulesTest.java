/*
 * Covers rules that need no full ad flow. AdCallbackManager holds replies per request type until a
 * listener registers, then delivers them in arrival order and later ones live. The cache evicts
 * the oldest-modified files past its limit. AD_REQ replies decide the show outcome. Local time
 * adds the zone's offset, with no daylight saving outside its period. Touch points are formatted
 * according to the coordinate accuracy.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

import com.evrazo.aos_zena2d_sdk.AdCallbackManager.RequestType;
import com.evrazo.aos_zena2d_sdk.listener.ResultListener;

public class RulesTest extends SdkTest {

    @Test
    public void repliesBeforeTheirListenerAreHandedOverOldestFirst() {
        AdCallbackManager hub = AdCallbackManager.getInstance();
        List<String> got = new ArrayList<>();
        ResultListener recorder = new ResultListener() {
            public void onSuccess(int type, String message, String data) { got.add("success " + type + " " + data); }
            public void onFailure(int type, String message, String data) { got.add("failure " + type + " " + data); }
        };
        // Two AD_CLICK replies and one AD_REQ reply arrive with no listener registered, so all
        // three wait.
        hub.dispatchOrQueue(RequestType.AD_CLICK, 1, "MED-1", "first", true);
        hub.dispatchOrQueue(RequestType.AD_CLICK, 2, "MED-1", "second", false);
        hub.dispatchOrQueue(RequestType.AD_REQ, 3, "MED-1", "other", true);

        // Registering for AD_CLICK delivers only its two replies, oldest first, while the AD_REQ
        // reply keeps waiting.
        hub.putNetworkCallback(RequestType.AD_CLICK, recorder);
        assertEquals(List.of("success 1 first", "failure 2 second"), got);
        // With a listener in place, a new reply is dispatched at once.
        hub.dispatchOrQueue(RequestType.AD_CLICK, 4, "MED-1", "live", true);
        assertEquals("success 4 live", got.get(2));
        hub.putNetworkCallback(RequestType.AD_REQ, recorder);
        assertEquals("success 3 other", got.get(3));
    }

    private File cacheFile(String name, long modified) throws Exception {
        File file = new File(AdFileStore.buildCachePath(host, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 60 bytes per file: two files make 120 bytes, over the 100-byte limit set below,
            // while one file fits.
            out.write(new byte[60]);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void cacheDropsTheOldestFilesPastItsLimit() throws Exception {
        AdConfig.setServerUrl("http://127.0.0.1:1");
        init("MED-1");
        // With a limit of 100 bytes, any two of the 60-byte files exceed it.
        AdConfig.setCacheLimit(100);
        AdFileStore.createCacheDir();
        File newer = cacheFile("newer.png", 2000000L);
        File oldest = cacheFile("oldest.png", 1000000L);

        // Creating AdRefresher applies the limit: 120 bytes is over 100, so the older file,
        // oldest.png, is deleted.
        AdRefresher.getInstance();
        assertFalse(oldest.exists());
        assertTrue(newer.exists());

        File newest = cacheFile("newest.png", 3000000L);
        // A third file exceeds the limit again, and newer.png is now the oldest, so it is the one
        // removed.
        AdRefresher.getInstance().addFile(newest);
        assertFalse(newer.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void alreadyRequestedShowsTheAdAndOtherRepliesFailTheShow() throws Exception {
        ready(1, "MED-1");
        // ALREADY_ADREQ is treated as success, and the interstitial is started.
        AdCallbackManager.getInstance().dispatchOrQueue(RequestType.AD_REQ, 1, "MED-1", "{\"Error\":\"ALREADY_ADREQ\"}", true);
        startNext(Interstitial.class);

        AdQueueManager.getInstance().enqueue(1, new AdItem("MED-1", 1, false));
        // Any other Error code fails the show with that code and removes the queued item.
        AdCallbackManager.getInstance().dispatchOrQueue(RequestType.AD_REQ, 1, "MED-1", "{\"Error\":\"AD_EXPIRED\"}", true);
        assertEquals("onShowResult 1 false AD_EXPIRED", last());
        assertNull(AdQueueManager.getInstance().poll(1, false));

        AdQueueManager.getInstance().enqueue(1, new AdItem("MED-1", 1, false));
        // A body that is not JSON fails the show with the message null.
        AdCallbackManager.getInstance().dispatchOrQueue(RequestType.AD_REQ, 1, "MED-1", "not json", true);
        assertEquals("onShowResult 1 false null", last());
    }

    @Test
    public void localTimeAddsDaylightSavingOnlyWhileItIsInEffect() {
        // UTC+9 with a daylight-saving rule that first applies in 2100, so none is in effect now.
        SimpleTimeZone zone = new SimpleTimeZone(9 * 3600000, "later-dst", Calendar.MARCH, -1, Calendar.SUNDAY, 0, Calendar.OCTOBER, -1, Calendar.SUNDAY, 0);
        zone.setStartYear(2100);
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(zone);
        try {
            long utc = System.currentTimeMillis();
            // Subtracting the 9-hour offset should give UTC, within the second between the two
            // clock reads.
            long local = Utils.getLocalTimeMillis() - 9 * 3600000;
            assertTrue(local - utc >= 0 && local - utc < 1000);
        } finally {
            // Restored in finally so later tests keep the original default zone.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void touchPointsFollowTheCoordinateAccuracy() {
        AdConfig.setCoordAccuracy("integer");
        // integer truncates each coordinate, so 12.7 gives 12 and 3.2 gives 3.
        assertEquals("12,3", Utils.formatPoint(12.7f, 3.2f));
        AdConfig.setCoordAccuracy("decimal");
        // decimal keeps one digit, so 12.345 becomes 12.3.
        assertEquals("12.3,3.2", Utils.formatPoint(12.345f, 3.2f));
    }
}
