/*
 * Checks readying in three cases. A video ad downloads its four materials into the cache. An
 * unlisted media id fails with UNKNOWN_MEDID and queues nothing. AdQueueManager.isReady holds only
 * once every material name of the queue head has a cache file, and a head with no materials is
 * dropped.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;

public class ReadyTest extends SdkTest {

    @Test
    public void readyDownloadsEveryMaterial() throws Exception {
        ready(2, "MED-1");

        assertEquals("onReadyResult 2 true SUCCESS", last());
        for (String name : new String[] {"video.mp4", "icon.png", "shot1.png", "shot2.png"}) {
            // The name is passed as the assertion message, so a failure shows which file is
            // missing.
            assertNotNull(name, AdFileStore.getCacheFile(host, name));
        }
        assertTrue(AdManager.getInstance().isReady(2));
    }

    @Test
    public void unknownMediaIdFailsAndLeavesTheQueue() throws Exception {
        ready(1, "MED-UNLISTED");

        assertEquals("onReadyResult 1 false UNKNOWN_MEDID", last());
        assertNull(AdQueueManager.getInstance().poll(1, false));
        assertFalse(AdManager.getInstance().isReady(1));
    }

    @Test
    public void queueIsReadyOnlyWhenEveryMaterialOfItsHeadIsCached() throws Exception {
        init("MED-1");
        AdItem ad = new AdItem("MED-1", 1, false);
        // The item lists two materials, a.png and b.png.
        ad.load(new JSONObject("{\"MatNames\":[\"a.png\",\"b.png\"]}"));
        AdQueueManager.getInstance().enqueue(1, ad);
        AdFileStore.createCacheDir();

        // Empty files are enough here, since the test checks only that each file exists in the
        // cache.
        new FileOutputStream(AdFileStore.buildCachePath(host, "a.png")).close();
        assertFalse(AdQueueManager.getInstance().isReady(1));
        new FileOutputStream(AdFileStore.buildCachePath(host, "b.png")).close();
        assertTrue(AdQueueManager.getInstance().isReady(1));

        // A head item without materials can never be ready: it is dropped.
        AdQueueManager.getInstance().poll(1, true);
        AdQueueManager.getInstance().enqueue(1, new AdItem("MED-1", 1, false));
        // isReady returns false and also drops the head, so the queue is empty afterwards.
        assertFalse(AdQueueManager.getInstance().isReady(1));
        assertNull(AdQueueManager.getInstance().poll(1, false));
    }
}
