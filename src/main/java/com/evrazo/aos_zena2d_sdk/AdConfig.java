/*
 * Holds the SDK's endpoints, request paths and tuning values in one lazily created, process-wide
 * instance, reached through static getters and setters. The first access creates the instance and
 * applies environment code 2's base URLs. setEnvironment swaps the four base URLs per environment
 * code, and the other setters overwrite single values. Request paths are fixed, and the tick
 * interval is a constant 1000 ms.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;

public class AdConfig {

    private static AdConfig instance;

    /**
     * The same URLs that environment code 2 sets, and getInstance applies them again on creation.
     */
    private String serverUrl    = "https://sdk.adserver.example";
    private String materialUrl  = "https://cdn.adserver.example";
    private String trackingUrl  = "https://tracking.adserver.example";
    private String apiUrl     = "https://api.adserver.example/product";

    private String configPath   = "/ad/v1/CONSUMER_AD_CONFIG";
    private String readyPath    = "/ad/v3/CONSUMER_AD_READY";
    private String requestPath  = "/ad/v3/CONSUMER_AD_REQ";
    private String impressionPath  = "/ad/v1/CONSUMER_AD_IMPRESSION";
    private String clickPath    = "/ad/v3/CONSUMER_AD_CLICK";
    private String watchPath    = "/ad/v3/CONSUMER_AD_WATCH";

    private String coordAccuracy = "integer";

    /**
     * In milliseconds. AdBanner divides it by 1000 to get seconds between flips.
     */
    private int refreshInterval = 60000;
    private int environment;
    private int retryCount      = 5;
    /**
     * 256 MiB, which is 268,435,456 bytes. AdRefresher deletes the oldest files while the cache
     * total exceeds this.
     */
    private long cacheLimit     = (256L * 1024L * 1024L);

    //Stage: 1, Prod: 2, Test: 3
    static void setEnvironment(int environmentParam){
        AdConfig sdkConfig = AdConfig.getInstance();
        sdkConfig.environment = environmentParam;
        // Code 3 leaves the tracking and API URLs empty. Any code not listed only stores the
        // number and keeps the current URLs.
        switch (environmentParam){
            case 3:
                sdkConfig.serverUrl    = "http://test.adserver.example:50000";
                sdkConfig.materialUrl  = "https://storage.adserver.example/ad-test-material";
                sdkConfig.trackingUrl  = "";
                sdkConfig.apiUrl     = "";
                break;
            case 2:
                sdkConfig.serverUrl    = "https://sdk.adserver.example";
                sdkConfig.materialUrl  = "https://cdn.adserver.example";
                sdkConfig.trackingUrl  = "https://tracking.adserver.example";
                sdkConfig.apiUrl     = "https://api.adserver.example/product";
                break;
            case 1:
                sdkConfig.serverUrl    = "http://stage.adserver.example:50000";
                sdkConfig.materialUrl  = "https://storage.adserver.example/ad-stage-material";
                sdkConfig.trackingUrl  = "http://stage.tracking.adserver.example";
                sdkConfig.apiUrl     = "https://api.adserver.example/stage";
                break;
            default: break;
        }
    }

    static void setCoordAccuracy(String newCoordAccuracy){
        AdConfig sdkConfig = AdConfig.getInstance();
        sdkConfig.coordAccuracy = newCoordAccuracy;
    }

    static void setApiUrl(String apiUrl){
        getInstance().apiUrl = apiUrl;
    }

    static void setServerUrl(String serverUrl){
        getInstance().serverUrl = serverUrl;
    }

    static void setMaterialUrl(String materialUrl){
        getInstance().materialUrl = materialUrl;
    }

    static void setRetryCount(int retryCount){
        getInstance().retryCount = retryCount;
    }

    static void setRefreshInterval(int refreshInterval){
        getInstance().refreshInterval = refreshInterval;
    }

    static void setCacheLimit(long cacheSize){
        getInstance().cacheLimit = cacheSize;
    }

    /**
     * Used as both the banner timer period and the slide animation duration, so one flip lasts one
     * tick.
     */
    static int getTickInterval(){
        return 1000;
    }

    /**
     * Maps product type 0, 1 or 2 to its path segment. Any other value is logged and yields an
     * empty segment.
     */
    static String getMiddlePath(int productType){
        String middlePath = "";
        switch (productType){
            case 0:
                middlePath = "/banner/";
                break;
            case 1:
                middlePath = "/interstitial/";
                break;
            case 2:
                middlePath = "/video/";
                break;
            default:
                Log.d("zena2d", "getMiddlePath : ProductTypeError");
        }
        return middlePath;
    }

    static String getRequestPath(){
        return getInstance().requestPath;
    }

    static String getReadyPath(){
        return getInstance().readyPath;
    }

    static String getImpressionPath(){
        return getInstance().impressionPath;
    }

    static String getClickPath(){
        return getInstance().clickPath;
    }

    static String getWatchPath(){
        return getInstance().watchPath;
    }

    static String getConfigPath(){
        return getInstance().configPath;
    }

    static String getApiUrl(){
        return getInstance().apiUrl;
    }

    static String getServerUrl(){
        return getInstance().serverUrl;
    }

    static String getMaterialUrl(){
        return getInstance().materialUrl;
    }

    static String getTrackingUrl(){
        return getInstance().trackingUrl;
    }

    static String getCoordAccuracy(){
        return getInstance().coordAccuracy;
    }

    static int getRetryCount(){
        return getInstance().retryCount;
    }

    static int getRefreshInterval(){
        return getInstance().refreshInterval;
    }

    static long getCacheLimit(){
        return getInstance().cacheLimit;
    }

    /**
     * No locking is used. setEnvironment calls getInstance again, but by then instance is already
     * assigned, so the call does not recurse.
     */
    private static AdConfig getInstance(){
        if(null == instance){
            instance = new AdConfig();
            AdConfig.setEnvironment(2);
        }
        return instance;
    }
}
