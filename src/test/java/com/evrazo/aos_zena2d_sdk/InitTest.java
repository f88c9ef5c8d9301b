/*
 * Checks init in three cases. With the server reachable, its config is applied: integer
 * coordinates, a 2000 refresh interval, a 50 MiB cache limit and 3 retries. With no server, init
 * reports the connection exception and show is refused. The advertising id also survives a reset
 * of every singleton.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InitTest extends SdkTest {

    @Test
    public void initThroughTheServerAppliesItsConfig() throws Exception {
        init("MED-1");

        assertEquals("onInitResult true SUCCESS", await("onInitResult"));
        assertEquals("integer", AdConfig.getCoordAccuracy());
        assertEquals(2000, AdConfig.getRefreshInterval());
        assertEquals(50L * 1024 * 1024, AdConfig.getCacheLimit());
        assertEquals(3, AdConfig.getRetryCount());
    }

    @Test
    public void unreachableServerFailsInitAndLaterShow() throws Exception {
        // Nothing listens on port 1 of localhost, so the connection is refused and init fails with
        // ConnectException.
        AdConfig.setServerUrl("http://127.0.0.1:1");
        init("MED-1");

        assertTrue(await("onInitResult").startsWith("onInitResult false ConnectException"));
        AdManager.getInstance().show(1);
        assertEquals("onShowResult 1 false need ids and init", last());
    }

    @Test
    public void adIdIsKeptAcrossCallsAndRestarts() throws Exception {
        init("MED-1");
        String adID = AdManager.getInstance().getAdId();
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, adID.length());
        assertEquals(adID, AdManager.getInstance().getAdId());

        resetSdk();
        init("MED-1");
        assertEquals(adID, AdManager.getInstance().getAdId());
    }
}
