/*
 * Singleton that runs an ad SDK for one host activity: init binds the activity, registers
 * lifecycle, layout, network-result and download callbacks, loads stored identity and device data,
 * then fetches the advertising ID, whose callback sends the config request. Per-type ads, keyed 0
 * banner, 1 interstitial, 2 video, move through a queue in AdQueueManager. removeBanner or
 * prepareAd sends AD_READY, readyListener loads the item, loadMaterials fetches its files, and
 * fileListener finishes it. show then sends AD_REQ through requestAd, and reqListener displays the
 * ad. The bound activity, the banner and the queue are shared by all these callbacks, and init
 * must run before show or prepare calls.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import com.evrazo.aos_zena2d_sdk.listener.EventListener;
import com.evrazo.aos_zena2d_sdk.listener.FileListener;
import com.evrazo.aos_zena2d_sdk.listener.ResultListener;
import com.evrazo.aos_zena2d_sdk.point.PointWindow;

/**
 * 광고 SDK 싱글톤 매니저.
 * 광고 초기화, 로드, 표시, 생명주기 관리를 담당.
 */
@SuppressLint("StaticFieldLeak")
public class AdManager implements Application.ActivityLifecycleCallbacks, AdIdHelper.AdIdListener {
    /**
     * Also used as the SharedPreferences file name in loadPrefs, the config listener and getAdId,
     * so changing it loses the stored uuid, install time and day marker.
     */
    private static final String LOG_TAG = "zena2d";

    // --- 기기 정보 ---
    private String radioVersion = "";
    /**
     * Built by collectDeviceInfo as the device model followed by the VERSION_CODES name or names
     * equal to the running SDK level.
     */
    private String deviceInfo = "";
    /**
     * Holds a generated upper-case UUID until an advertising ID is seen, after which getAdId
     * overwrites and persists it; getAdId only hands it out when it is 36 characters long.
     */
    private String uuid = "";
    /**
     * UTC time of the first run in "yyyy-MM-dd HH:mm:ss", written once by loadPrefs and kept in
     * preferences after that.
     */
    private String installTime = "";

    // --- 설치 추적 ---
    private long todayTime = 0;
    /**
     * Created on the first getInstance call and reused after that; the constructor is private, so
     * this is the only instance.
     */
    static private AdManager instance;

    // --- 상태 ---
    private boolean initialized = false;
    /**
     * Set on every global layout when more than 15% of the decor view's height lies below the
     * visible frame.
     */
    private boolean keyboardShown = false;
    /**
     * Set by removeBanner for type 0 and consumed by show(0); isReady(0) also requires it, and
     * recycleBanner clears it.
     */
    private boolean bannerRequested = false;
    /**
     * show(0) sets this false, and showAd builds a banner only while it is false; recycleBanner
     * sets it back to true.
     */
    private boolean popupAllowed = true;
    /**
     * True only when checkInstaller finds the Play Store package as the initiating installer.
     */
    private boolean marketInstall = true;
    private int savedOrientation = -1;
    /**
     * Counts AD_READY resends for self-promoting campaigns; prepareAd zeroes it when it starts a
     * fresh item and retryReady increments it.
     */
    private int readyRefreshCount = 0;

    // --- Android 컨텍스트 ---
    private AdBanner.BannerPosition bannerPosition = AdBanner.BannerPosition.SOFT_KEY;
    /**
     * Host activity bound by init and set to null in onActivityDestroyed; getAdId returns null
     * while it is null, so most requests stop then.
     */
    private Activity activity;
    /**
     * Ad screen set through setCurrentActivity; notifyActivity closes it, and onActivityResumed
     * relaunches pendingIntent only while it is null.
     */
    private Activity currentActivity;

    // --- 설정 ---
    private String adIds = "";
    /**
     * Null when the ID lookup failed; hasNoAdIdInfo also treats a limit-tracking result as absent,
     * so getAdId falls back to uuid.
     */
    private AdIdHelper.AdIdInfo adIdInfo;

    // --- 위젯/리스너 ---
    private AdBanner adBanner;
    /**
     * Only one dialog exists at a time: showProgress returns early while this is set, and
     * dismissProgress nulls it.
     */
    private ProgressDialog progressDialog;
    private EventListener eventListener;
    /**
     * Last ad or point screen intent launched, kept so onActivityResumed can start it again when
     * no ad screen is current.
     */
    private Intent pendingIntent;
    private AdBroadcastReceiver receiver;

    // --- 레이아웃 ---
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /** 준비된 광고의 표시 요청(AD_REQ)을 서버로 전송. */
    private void requestAd(int type) {
        // A null ID (no activity, or an invalid ID) aborts silently, and the ad stays queued.
        String adID = getAdId();
        if (adID == null) return;
        AdItem ad;

        // Passing false keeps the item queued; getAd itself reports "readyAd call before" and
        // returns null when the queue is not ready.
        ad = this.getAd(type, false);

        if (ad == null) return;

        // Only an item whose materials are finished and that has not yet been requested goes on,
        // so a second show for the same item sends nothing.
        if (!ad.isFinished() || ad.isReady()) return;

        // Marked before sending; recycleBanner treats such an item as already used and does not
        // requeue it.
        ad.setReady(true);
        String bidID = Utils.getStringOrNull(ad.getData(),"BidID");
        AdRequestSender.getInstance().sendAdRequest(type, adID, ad.getName(), bidID, AdCallbackManager.RequestType.AD_REQ);
    }

    /**
     * Asynchronous: the result arrives in onAdIdLoaded or onAdIdError, which send the config
     * request while not yet initialized. init and every onActivityResumed call this.
     */
    private void fetchAdId() {
        AdIdHelper.getAdId(activity, this);
    }

    private Boolean hasAdIds() {
        // adIds stays empty until init finds a non-blank entry, so show, removeBanner and the
        // daily connect check this.
        if ("".equals(this.adIds)){
            Log.d(LOG_TAG,"need ids for init");
            return false;
        }

        return true;
    }

    private void collectDeviceInfo(){
        // The VERSION_CODES constants are static ints, so getInt ignores the Object passed as
        // receiver.
        var fields = Build.VERSION_CODES.class.getFields();
        var sb = new StringBuilder();
        sb.append(Build.MODEL);
        for (var field : fields) {
            var fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
                e.printStackTrace();
            }
            // Each code name whose value equals SDK_INT is appended; on API 34 the text ends with
            // ", UPSIDE_DOWN_CAKE 34".
            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(", ").append(fieldName).append(" ").append(fieldValue);
            }
        }
        this.deviceInfo = sb.toString();

        Log.d(LOG_TAG, "DeviceInfo : " + this.deviceInfo);
    }

    private void checkEmulator(){
        // A null radio version is stored as "", so getRadioVersion never returns null; the empty
        // value is what the log reports as an emulator.
        this.radioVersion = Build.getRadioVersion();
        if (this.radioVersion == null) {
            this.radioVersion = "";
        }

        Log.d(LOG_TAG,"IsEmulator : " + this.radioVersion.equals(""));
    }

    private boolean checkPackageName(String campUrl){
        String packageName = "";
        if (campUrl == null || "".equals(campUrl)) {
            packageName = "";
        } else {
            String[] urls = campUrl.split("=");
            if (2 == urls.length) {
                packageName = urls[1];
            } else {
                packageName = "";
            }
        }

        Log.d(LOG_TAG, "checkEqualPackageName: " + activity.getPackageName() + " : " + packageName);

        return activity.getPackageName().equals(packageName);
    }


    private void checkInstaller(){
        String initiatingPackage = "";
        PackageManager pm = this.activity.getPackageManager();
        // Below API 30 the installer name comes from the older call; from API 30 on it is the
        // initiating package from InstallSourceInfo, and a NameNotFoundException leaves it "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            initiatingPackage = pm.getInstallerPackageName(this.activity.getPackageName());
        } else {
            try {
                InstallSourceInfo installSourceInfo = pm.getInstallSourceInfo(this.activity.getPackageName());
                initiatingPackage = installSourceInfo.getInitiatingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        this.marketInstall = "com.android.vending".equals(initiatingPackage);
        Log.d(LOG_TAG, "market: " + initiatingPackage + " : " + this.marketInstall);
    }

    private Boolean isInitialized() {
        // initialized turns true in requestAdConfig before the config reply arrives, and it is
        // reset on config failure.
        if (!initialized) Log.d(LOG_TAG,"no init complete");
        return initialized;
    }



    /**
     * Must run before fetchAdId so getAdId has a uuid. todayTime defaults to 0, so the first
     * config success on a device always counts as a new day and sends a connect. Generated values
     * are written in one apply.
     */
    private void loadPrefs() {
        SharedPreferences prefs = this.activity.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        this.uuid = prefs.getString("uuid","");
        if ("".equals(this.uuid)) {
            this.uuid = UUID.randomUUID().toString().toUpperCase();
            edit.putString("uuid",this.uuid);
        }
        Log.d(LOG_TAG,"uuid : " + this.uuid);

        this.installTime = prefs.getString("installTime","");
        if ("".equals(this.installTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.installTime = sdf.format(new Date());
            edit.putString("installTime", this.installTime);
        }

        this.todayTime = prefs.getLong("todayTime",0);
        edit.apply();
    }

    private JSONObject parseResponse(int type, String killEvent, String response){
        // A null response means the server call produced no body; every stage reports that through
        // onError.
        if (response == null) {   //서버오류
            eventListener.onError(type, "RESPONSE_ERROR", "null");
            return null;
        }

        JSONObject res = Utils.parseJsonOrNull(response);
        // String.valueOf turns a missing Error into the string "null", which reaches the default
        // branch.
        String error = String.valueOf(Utils.getStringOrNull(res,"Error"));

        // ALREADY_ADREQ is handled like SUCCESS and returns the parsed result. Every other code,
        // and "null" for a body with no Error code, ends in null after its cleanup.
        switch (error) {
            case "ALREADY_ADREQ":
                Log.d(LOG_TAG,"error : " + error + " - " + type + " - " + response);
                return res;
            case "EXCEEDED_IMPRESSION":
            case "AD_DISABLED":
            case "AD_NOTFOUND":
                AdQueueManager.getInstance().poll(type,true);
                eventListener.onReadyResult(type,false, error);
                // Only a failed ready for the banner type clears the banner that is showing; other
                // stages and types only drop the queued item.
                if ("READY".equals(killEvent)) {
                    // 배너(0) 준비 실패 시 현재 배너 정리
                    if (type == 0) {
                        if (adBanner != null) {
                            recycleBanner();
                        }
                    }
                }
                break;
            case "AD_EXPIRED":
                // An expired ad fails at show time, so it is reported through onShowResult rather
                // than onReadyResult.
                AdQueueManager.getInstance().poll(type,true);
                eventListener.onShowResult(type,false, error);
                break;
            case "SUCCESS":
                return res;
            case "UNKNOWN":
            // These codes share handleError with the default branch but are not logged.
            case "UNKNOWN_MEDID":
                handleError(error, type, killEvent, response);
                break;
            default:
                handleError(error, type, killEvent, response);
                Log.d(LOG_TAG,"error : " + error + " - " + type + " - " + killEvent);
        }

        return null;
    }

    /**
     * killEvent names the stage that failed. CONFIG undoes initialization, WATCH also closes the
     * ad screen, and READY drops the item. REQ drops the item and reports a ready failure for an
     * active item, one prepared with a request, or a show failure otherwise. IMPRESSION and CLICK
     * reach the default onError.
     */
    private void handleError(String error, int type, String killEvent, String response) {
        switch (killEvent) {
            case "CONFIG":
                this.initialized = false;
                eventListener.onInitResult(false, error);
                break;
            case "WATCH":
                eventListener.onError(type,error, response);
                notifyActivity();
                break;
            case "REQ":
                if (AdQueueManager.getInstance().poll(type,true).isActive()) {
                    eventListener.onReadyResult(type,false, error);
                } else {
                    eventListener.onShowResult(type,false, error);
                }
                break;
            case "READY":
                AdQueueManager.getInstance().poll(type,true);
                eventListener.onReadyResult(type,false, error);
                break;
            default:
                eventListener.onError(type,error, response);
        }
    }

    private String getCampUrl(JSONObject result) {
        return Utils.getStringOrNull(result,"CampURL");
    }

    /**
     * Creates the single instance on the first call; every later call returns the same object.
     */
    static public AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    private boolean hasNoAdIdInfo() {
        // True also when tracking is limited, so such users are identified by the stored uuid
        // instead.
        return adIdInfo == null || adIdInfo.isLimitAdTrackingEnabled();
    }

    private AdItem getAd(int type, Boolean clear) {
        // When the queue for the type is not ready, the item is taken with the caller's clear flag
        // and a "readyAd call before" failure is sent: onShowResult when there is no item or it is
        // inactive, and onError for an active one. null is then returned.
        if (!AdQueueManager.getInstance().isReady(type)) {
            AdItem ad = AdQueueManager.getInstance().poll(type, clear);
            if (ad == null || !ad.isActive()) {
                eventListener.onShowResult(type,false, "readyAd call before");
            } else {
                eventListener.onError(type,"readyAd call before", "");
            }
            return null;
        }
        return AdQueueManager.getInstance().poll(type, clear);
    }

    private void loadMaterials(int type, AdItem ad) {
        String url;

        // Each material name is resolved on its own. A cached file goes straight to the download
        // callback, and a missing one is downloaded into the cache path. Both end in
        // fileListener.onFileReady, which finishes the item at its last material.
        for (String matName: ad.getMatNames()) {
            File file = AdFileStore.getCacheFile(activity, matName);
            if (file == null) {
                url = AdConfig.getMaterialUrl() + AdConfig.getMiddlePath(type) + matName;
                String filePath = AdFileStore.buildCachePath(activity, matName);
                AdFileStore.createCacheDir();
                AdRequestSender.getInstance().startDownload(url, filePath, AdCallbackManager.AdType.ALL, null, type);
            } else {
                var callback = AdCallbackManager.getInstance().getDownloadCallback(AdCallbackManager.AdType.ALL);
                if (callback != null) callback.onFileReady(file, null, type);
                Log.d(LOG_TAG, "load : " + file.getPath());
            }
        }
        Log.d(LOG_TAG, "AD BillingType : " + Utils.getStringOrNull(ad.getData(), "BillingType"));
    }

    private void retryReady(int type, String medID) {
        readyRefreshCount++;
        // The count rises before the check, so with a retry count of 3, calls 1 to 3 resend
        // AD_READY and the fourth drops the item with AD_NOTFOUND.
        if (AdConfig.getRetryCount() < readyRefreshCount) {
            AdQueueManager.getInstance().poll(type, true);
            eventListener.onReadyResult(type, false, "AD_NOTFOUND");
            return;
        }

        String adID = getAdId();
        if (adID == null) {
            // Without a valid ID the retry cannot be sent, so the item is dropped without any
            // callback.
            AdQueueManager.getInstance().poll(type, true);
        } else {
            AdRequestSender.getInstance().sendReady(type, adID, medID, AdCallbackManager.RequestType.AD_READY);
        }
        Log.d(LOG_TAG, "readyRefreshCount: " + readyRefreshCount + " / " + AdConfig.getRetryCount());
    }

    /**
     * Runs after a successful AD_REQ for an inactive item and takes the item off the queue. Type 0
     * builds a banner on the UI thread only after show(0) has cleared popupAllowed; types 1 and 2
     * start the interstitial or video screen; other types do nothing.
     */
    private void showAd(int type) {
        AdItem ad;

        switch(type) {
            case 0: // 배너
                ad = getAd(type, true);
                if (ad!= null && !this.popupAllowed) {
                    // Copied into a local so the runnable can use it.
                    AdItem bannerAd = ad;
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adBanner = new AdBanner(activity, bannerPosition, 0, true);
                            adBanner.addInfo(bannerAd);
                        }
                    });
                }
                break;
            case 1: // 전면
                ad = getAd(type, true);
                if (ad != null) {
                    // The ad data travels as JSON text in the intent extras, together with the
                    // rewardable flag.
                    launchActivity(Interstitial.class, ad.getName(), ad.isRewardable(), ad.getData().toString());
                }
                break;
            case 2: // 동영상
                ad = getAd(type, true);
                if (ad != null) {
                    launchActivity(VideoExo.class, ad.getName(), ad.isRewardable(), ad.getData().toString());
                }
                break;
        }
    }

    /**
     * Registers one result listener per request type with AdCallbackManager, plus one download
     * listener for all ad types. onActivityDestroyed clears these maps, so init must run this
     * again for each new activity.
     */
    private void registerListeners() {
        AdSdkSettings.getInstance().registerListeners(adIds);

        ResultListener configListener = new ResultListener(){
            @Override
            public void onSuccess(int type, String medID, String response) {
                JSONObject result = parseResponse(type, "CONFIG", response);
                if (result == null) return;

                // Keys and values are paired by index, and the settings below are read by their
                // server-side names.
                ArrayList<String> keys = Utils.getStringList(result, "Keys");
                ArrayList<String> values = Utils.getStringList(result, "Values");

                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < keys.size(); i++) {
                    map.put(keys.get(i), values.get(i));
                }

                AdConfig.setCoordAccuracy(map.get("Coordinate accuracy"));
                // The server sends seconds and megabytes: a rolling time of 30 becomes 30000 ms,
                // and a cache size of 50 becomes 52428800 bytes.
                AdConfig.setRefreshInterval(Integer.parseInt(map.get("Banner rolling time")) * 1000);
                AdConfig.setCacheLimit(Integer.parseInt(map.get("Maximum cache size")) * 1024 *1024);
                AdConfig.setRetryCount(Integer.parseInt(map.get("Number of ad re-requests")));

                AdRefresher.getInstance();
                eventListener.onInitResult(true, "SUCCESS");

                // The connect request goes out at most once per local day: todayTime holds the
                // start of the last day sent, and any earlier value is replaced and persisted.
                long localNow = Utils.truncateToDay(Utils.getLocalTimeMillis());
                if (todayTime >= localNow) return;
                todayTime = localNow;

                if (activity != null) {
                    SharedPreferences prefs = activity.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("todayTime",todayTime);
                    edit.apply();
                }

                String adID = getAdId();
                if (adID != null && hasAdIds()) AdRequestSender.getInstance().sendConnect(adID, adIds, AdCallbackManager.RequestType.AD_CONNECT);
            }

            @Override
            public void onFailure(int type, String medID, String response) {
                initialized = false;
                eventListener.onInitResult(false, response);
            }
        };

        ResultListener readyListener = new ResultListener(){
            @Override
            public void onSuccess(int type, String medID, String response) {
                JSONObject result = parseResponse(type, "READY", response);
                if (result == null) return;
                // If the queue no longer holds an item, for example after a drop, an inactive one
                // is created so the reply is not lost.
                AdItem ad = AdQueueManager.getInstance().poll(type, false);
                if (ad == null) {
                    ad = new AdItem(medID, type, false);
                    AdQueueManager.getInstance().enqueue(type, ad);
                }

                // A campaign that points at the host's own package is skipped by asking again, up
                // to the configured retry count.
                if (checkPackageName(getCampUrl(result))) {
                    retryReady(type, medID);
                    return;
                }

                // Data is loaded before the materials, since the material names come from it.
                ad.load(result);

                loadMaterials(type, ad);
            }

            @Override
            public void onFailure(int type, String medID, String response) {
                AdQueueManager.getInstance().poll(type, true);
                eventListener.onReadyResult(type, false, response);
            }
        };

        ResultListener reqListener = new ResultListener(){
            @Override
            public void onFailure(int type, String medID, String response) {
                // Mirrors the REQ branch of handleError: the dropped item's active flag picks
                // between a ready failure and a show failure.
                if ( AdQueueManager.getInstance().poll(type,true).isActive()) {
                    eventListener.onReadyResult(type,false, response);
                } else {
                    eventListener.onShowResult(type,false, response);
                }
            }

            @Override
            public void onSuccess(int type, String medID, String response) {
                JSONObject result = parseResponse(type, "REQ", response);
                if (result == null) return;

                // An active item is added to the existing banner instead of opening a new display.
                // It is removed from the queue first, so it is dropped when no banner exists.
                if (AdQueueManager.getInstance().poll(type,false).isActive()) {
                    AdItem ad = AdQueueManager.getInstance().poll(type,true);
                    if (adBanner == null) return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again on the UI thread because recycleBanner may have nulled
                            // the banner in the meantime.
                            if (adBanner != null) adBanner.addInfo(ad);
                        }
                    });
                } else {
                    showAd(type);
                }
            }
        };

        ResultListener impressionListener = new ResultListener(){
            @Override
            public void onSuccess(int type, String medID, String response) {
                // Only the error handling of parseResponse matters here, and the parsed result is
                // not used.
                parseResponse(type, "IMPRESSION", response);

                if (type == 1 || type == 2) {
                    if (currentActivity == null) return;
                    // The impression is marked only when the current screen shows the same ad
                    // type.
                    AdActivity currentAd = (AdActivity)currentActivity;
                    if (currentAd.getProductIndex() == type){
                        currentAd.markImpression();
                    }
                }
            }

            @Override
            public void onFailure(int type, String medID, String response) {
                eventListener.onError(type,"IMPRESSION", response);
            }
        };

        ResultListener clickListener = new ResultListener(){
            @Override
            public void onSuccess(int type, String medID, String response) {
                JSONObject result = parseResponse(type, "CLICK", response);
                if (result == null) return;

                if (1 == type ) {
                    String rewardsStr = Utils.getStringOrNull(result,"Rewards");
                    // Only type 1 clicks carry a reward; a missing or empty Rewards counts as 0.
                    int rewards = TextUtils.isEmpty(rewardsStr) ? 0 : Integer.parseInt(rewardsStr);
                    eventListener.onReward(type, Utils.getStringOrNull(result,"Reward"), rewards);
                }
            }

            @Override
            public void onFailure(int type, String medID, String response) {
                eventListener.onError(type, "CLICK", response);
            }
        };

        ResultListener watchListener = new ResultListener(){
            @Override
            public void onSuccess(int type, String medID, String response) {
                JSONObject result = parseResponse(type, "WATCH", response);
                if (result == null) return;

                String rewardsStr = Utils.getStringOrNull(result,"Rewards");
                // A missing or empty Rewards counts as 0, and the ad screen is closed after either
                // outcome.
                int rewards = TextUtils.isEmpty(rewardsStr) ? 0 : Integer.parseInt(rewardsStr);
                eventListener.onReward(type, Utils.getStringOrNull(result,"Reward"), rewards);
                notifyActivity();
            }

            @Override
            public void onFailure(int type, String medID, String response) {
                eventListener.onError(type, "WATCH", response);
                notifyActivity();
            }

        };


        FileListener fileListener = new FileListener() {
            @Override
            public void onFileReady(File file, View view, int type) {
                AdItem ad = AdQueueManager.getInstance().poll(type, false);
                // Acts only once the item's last material is ready. An active item goes straight
                // on to AD_REQ; otherwise the app is told the ad is ready.
                if (ad != null && ad.isLastMaterial()) {
                    ad.markFinished();
                    if (ad.isActive()) {
                        requestAd(type);
                    } else {
                        eventListener.onReadyResult(type, true, "SUCCESS");
                    }
                }
            }

            @Override
            public void onDownloadFailed(String errorMessage, int type) {
                // Any failed material drops the whole item.
                AdQueueManager.getInstance().poll(type,true);
                eventListener.onReadyResult(type, false, errorMessage);
            }
        };

        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.AD_CONFIG, configListener);
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.AD_READY, readyListener);
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.AD_REQ, reqListener);
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.AD_IMPRESSION, impressionListener);
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.AD_CLICK, clickListener);
        AdCallbackManager.getInstance().putNetworkCallback(AdCallbackManager.RequestType.AD_VIDEOWATCH,watchListener);

        AdCallbackManager.getInstance().putDownloadCallback(AdCallbackManager.AdType.ALL, fileListener);
    }

    private void addLayoutListener() {
        View decorView = this.activity.getWindow().getDecorView();
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                // decorView is captured once, so this guards a view that was never obtained.
                if (decorView == null) return;

                Rect dimens = new Rect();
                decorView.getWindowVisibleDisplayFrame(dimens);

                // For example, a decor height of 2000 px with a visible bottom of 1200 leaves 800
                // px, above the 300 px threshold, so the keyboard counts as shown.
                int keypadHeight = decorView.getHeight()-dimens.bottom;
                keyboardShown = keypadHeight > decorView.getHeight() * 0.15;
                Log.d(LOG_TAG,"isKeyBoard : "+ keyboardShown);

                if(adBanner == null) return;

                // The banner's size and position are recomputed on every layout pass so it follows
                // keyboard and window changes.
                adBanner.updateSize();
                adBanner.updatePosition();
            }
        };

        decorView.getViewTreeObserver()
                 .addOnGlobalLayoutListener(this.layoutListener);
    }

    private void launchActivity(Class<?> cls, String medID, Boolean rewardable, String readyInfo) {
        Intent intent = new Intent(this.activity, cls);
        // SINGLE_TOP, together with the pendingIntent copy, lets onActivityResumed relaunch the
        // same screen without stacking duplicates.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("medID", medID);
        intent.putExtra("isEth", rewardable);
        intent.putExtra("readyInfo", readyInfo);
        setPendingIntent(intent);
        activity.startActivity(intent);
    }

    private void requestAdConfig() {
        String adID = getAdId();
        if (adID == null) {
            eventListener.onInitResult(false, "no adid");
        } else {
            // Set before the reply so later ID callbacks do not resend config; the config
            // listener's failure paths set it back to false.
            initialized = true;
            AdRequestSender.getInstance().sendConfigRequest(adID, AdCallbackManager.RequestType.AD_CONFIG);
        }
    }

    /**
     * The BidID from the ad data ties the watch report to the original bid.
     */
    void sendWatch(int type, String medID, JSONObject ad, String data) {
        String adID = getAdId();
        if (adID == null) return;
        String bidID = Utils.getStringOrNull(ad,"BidID");
        AdRequestSender.getInstance().sendWatch(type, adID, medID, bidID, data, AdCallbackManager.RequestType.AD_VIDEOWATCH);
    }

    public void notifyActivity() {
        if (currentActivity == null) return;
        // Only a current screen of type AdActivity is closed, and other activities are left open.
        if (currentActivity instanceof AdActivity) {
            AdActivity curAct = (AdActivity) currentActivity;
            curAct.closeAd();
        }
    }

    public void show(int type) {
        // Every type reports a show failure until config has started and an ID was given to init.
        if(!isInitialized() || !hasAdIds()) {
            eventListener.onShowResult(type,false, "need ids and init");
            return;
        }
        if (type == 0) {
            // The banner is shown once per removeBanner call: bannerRequested is consumed here,
            // and clearing popupAllowed lets showAd build the banner.
            if (adBanner == null && this.bannerRequested) {
                this.bannerRequested = false;
                this.popupAllowed = false;
                requestAd(type);
            }
        } else if (3 > type) {
            requestAd(type);
        }
    }

    public void openPointWindow() {
        String adID = getAdId();
        if (adID == null) return;
        // Without an encoding the array stays empty and the window gets an empty resource;
        // Base64.DEFAULT also adds a trailing newline.
        byte[] src = new byte[0];
        try {
            src = adID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String target = Base64.encodeToString(src, Base64.DEFAULT);
        Intent intent = new Intent(activity, PointWindow.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("resource",target);
        setPendingIntent(intent);
        activity.startActivity(intent);
    }


    /**
     * Returns the advertising ID when tracking is allowed, otherwise the stored uuid. The uuid is
     * compared in lower case because a generated one is upper case, and a new advertising ID
     * replaces and persists it. Any result not 36 characters long is shown as a toast and returned
     * as null.
     */
    public String getAdId() {
        if (activity == null) return null;
        String adIdTemp = null;
        if (!hasNoAdIdInfo()) {
            adIdTemp = this.adIdInfo.getId();
        }

        if (adIdTemp != null && !adIdTemp.equals(this.uuid.toLowerCase())) {
            this.uuid = adIdTemp;
            SharedPreferences prefs = this.activity.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("uuid",this.uuid);
            edit.apply();

            Log.d(LOG_TAG, "adID : " + this.uuid);
        } else {
            adIdTemp = this.uuid;
            Log.d(LOG_TAG, "adID = uuid : " + adIdTemp);
        }

        if (adIdTemp == null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {if (!activity.isFinishing()) Toast.makeText(activity,StringIds.noAdId,Toast.LENGTH_SHORT).show();}
            });
        } else if (36 == (adIdTemp.length())) {
            // A standard UUID string is 36 characters, for example 8-4-4-4-12 hex digits with four
            // hyphens.
            return adIdTemp;
        } else {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {if (!activity.isFinishing()) Toast.makeText(activity,StringIds.invalidAdId,Toast.LENGTH_SHORT).show();}
            });
        }

        return null;
    }

    String getRadioVersion() {
        return radioVersion;
    }

    Activity getActivity() {
        return activity;
    }

    String getDeviceInfo() {
        return deviceInfo;
    }

    String getInstallTime() {
        return installTime;
    }

    Boolean isKeyboardShown() {
        return keyboardShown;
    }

    int getSavedOrientation() {
        return savedOrientation;
    }

    @Override
    public void onAdIdLoaded(AdIdHelper.AdIdInfo adIdInfo) {
        this.adIdInfo = adIdInfo;
        // Config is requested only once per initialization, even though every resume fetches the
        // ID again.
        if (!this.initialized) requestAdConfig();
    }

    Intent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public void onAdIdError(Exception e) {
        // Falls back to the stored uuid, so config can still start without an advertising ID.
        this.adIdInfo = null;
        if (!this.initialized) requestAdConfig();
    }

    /**
     * Rebinding first tears down the previous activity and its callbacks. Only the first non-blank
     * entry of adIDs is kept. An existing banner is rebuilt 100 ms later on the new activity with
     * its position, elapsed seconds and items, because onActivityDestroyed destroys the banner's
     * view but keeps the object.
     */
    public void init(Activity activity, String[] adIDs, EventListener eventListener) {
        if (instance == null) return;
        if (this.activity != null) {
            this.onActivityDestroyed(this.activity);
        }

        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(instance);

        AdCallbackManager.getInstance().setEventListener(eventListener);
        this.eventListener = eventListener;

        if (adIDs != null) {
            for (String adID : adIDs) {
                // Entries made only of spaces are skipped as blank.
                if ( adID != null && !adID.replace(" ","").equals("")) {
                    this.adIds = adID;
                    break;
                }
            }
        }

        addLayoutListener();
        registerListeners();
        // Runs before fetchAdId so the ID callback can fall back to a loaded uuid.
        loadPrefs();
        checkEmulator();
        collectDeviceInfo();
        checkInstaller();

        fetchAdId();

        Log.d(LOG_TAG, "init : " + this.adIds);
        if (adBanner == null) return;

        Thread thread = new Thread() {
            public void run(){
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AdManager.this.activity.runOnUiThread(new Runnable() {
                    // 기존 배너를 새 액티비티에서 다시 생성
                    public void run() {
                        if (adBanner == null) return;
                        AdBanner.BannerPosition position = adBanner.getPosition();
                        int index = adBanner.getElapsedSeconds();
                        ArrayList<AdItem> items = adBanner.getReadyInfos();

                        adBanner.destroy();
                        adBanner = new AdBanner(AdManager.this.activity, position, index, false);
                        adBanner.setInfos(items);
                    }
                });
            }
        };
        thread.start();
    }

    public Boolean isBannerActive() {
        return adBanner != null;
    }

    /**
     * An ad is ready when its queue is ready and its materials are finished; the banner also needs
     * a pending removeBanner request. Types 3 and up are never ready.
     */
    public boolean isReady(int type) {
        if (type == 0) {
            AdItem ad = AdQueueManager.getInstance().poll(type, false);
            return AdQueueManager.getInstance().isReady(type) && ad.isFinished() && this.bannerRequested;
        } else if (3 > type) {
            AdItem ad = AdQueueManager.getInstance().poll(type, false);
            return AdQueueManager.getInstance().isReady(type) && ad.isFinished();
        }

        return false;
    }

    void openUrl(String url) {
        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(openURL);
    }

    /**
     * Prepares an ad without showing it, and refuses the banner while one is on screen.
     * bannerRequested is set after prepareAd so that show(0) can display it later.
     */
    public void removeBanner(int type, String medID) {
        if(!isInitialized() || !hasAdIds()) {
            eventListener.onReadyResult(type,false, "need ids and init");
            return;
        }

        if (type == 0) {
            if (adBanner != null) {
                eventListener.onReadyResult(type, false, "removeBanner call before");
                return;
            }
            prepareAd(type, medID, false);
            this.bannerRequested = true;
        } else if (3 > type) {
            prepareAd(type, medID, false);
        }
    }

    public void recycleBanner() {
        // Flags reset at once so a new banner can be requested before the UI-thread teardown runs.
        this.bannerRequested = false;
        this.popupAllowed = true;
        if (adBanner != null && this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    String medID = adBanner.getMedID();
                    ArrayList<AdItem> items = adBanner.getReadyInfos();

                    adBanner.destroy();
                    adBanner = null;
                    // The type of the first item is reported along with the banner's medID.
                    eventListener.onError(items.get(0).getType(), medID);

                    // Items not yet shown or requested go back into the cache as inactive, keyed
                    // by their type, so they can be shown later. Shown or requested items are
                    // dropped.
                    for (AdItem ad : items) {
                        if (!ad.isShown() && !ad.isReady()) {
                            ad.setActive(false);
                            AdQueueManager.getInstance().enqueue(ad.getType(), ad);
                            Log.d(LOG_TAG, "recycle: " + ad.getMatNames());
                        }
                    }
                }
            });
        }
    }

    public void setBannerPosition(AdBanner.BannerPosition bannerPosition) {
        // A null position keeps the current one.
        if(bannerPosition != null) this.bannerPosition = bannerPosition;
    }

    void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void setPendingIntent(Intent intent) {
        this.pendingIntent = intent;
    }

    /**
     * Only the bound activity's destruction cleans up: the banner's view, the receiver, the
     * lifecycle callbacks, the layout listener, the dialog and the callback maps. adBanner is kept
     * so a later init can rebuild it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != this.activity) return;
        Log.d(LOG_TAG, "onActivityDestroyed");

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (adBanner != null) {
                    adBanner.destroy();
                }
            }
        });

        if (this.receiver != null) this.activity.unregisterReceiver(receiver);
        this.activity.getApplication().unregisterActivityLifecycleCallbacks(instance);

        View decorView = this.activity.getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(layoutListener);
        dismissProgress();

        AdCallbackManager.getInstance().clearMaps();
        AdCallbackManager.getInstance().clearResponses();

        this.activity = null;
        this.currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the bound activity resumes or pauses the banner.
        if (activity == this.activity) {
            if (this.adBanner != null) {
                this.adBanner.resume();
            }
        }

        // A pending ad or point screen is started again when the host comes back and no ad screen
        // is current.
        if (this.currentActivity == null && this.pendingIntent != null) {
            this.activity.startActivity(this.pendingIntent);
        }

        // Every resumed activity fetches the ID again, so a changed advertising ID or tracking
        // setting is seen.
        fetchAdId();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            if (this.adBanner != null) {
                this.adBanner.pause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }


    public void showProgress(Context context) {
        if (progressDialog != null) return;
        // The message text comes from the host activity's resources, even when another context
        // shows the dialog.
        this.progressDialog = ProgressDialog.show(context, "",this.activity.getResources().getString(StringIds.loading), true);
    }

    public void dismissProgress() {
        if (this.progressDialog == null) return;
        progressDialog.dismiss();
        this.progressDialog = null;
    }

    void handleClick(int type, String medID, JSONObject ad, String data) {
        String adID = getAdId();
        if (adID == null) return;
        String bidID = Utils.getStringOrNull(ad, "BidID");
        String url = getCampUrl(ad);
        // An empty or missing campaign URL ends here, before any request or onClick.
        if (url == null || "".equals(url)) return;
        // "point.window" opens the point window instead of sending a click request or opening a
        // URL; onClick is called for both paths.
        if ("point.window".equals(url)) {
            openPointWindow();
        } else {
            AdRequestSender.getInstance().sendClick(type, adID, medID, bidID, url, data, AdCallbackManager.RequestType.AD_CLICK);
            openUrl(url);
        }

        eventListener.onClick(type);
    }

    void sendImpression(int type, String medID, JSONObject ad) {
        String adID = getAdId();
        if (adID == null) return;
        String bidID = Utils.getStringOrNull(ad,"BidID");
        AdRequestSender.getInstance().sendImpression(type, adID, medID, bidID, AdCallbackManager.RequestType.AD_IMPRESSION);
    }

    /**
     * A ready, finished item is either requested at once when isRequest is set or reported ready.
     * A finished item in a queue that is not ready is dropped and started over. An unfinished item
     * means work is still in progress. A new item resets the retry count and sends AD_READY.
     */
    void prepareAd(int type, String medID, boolean isRequest) {
        String adID = getAdId();
        if (adID == null) return;
        AdItem ad = AdQueueManager.getInstance().poll(type,false);

        if (AdQueueManager.getInstance().isReady(type) && ad.isFinished()) {
            if (isRequest) {
                // Marking the item active makes fileListener and reqListener treat it as a chained
                // request rather than a plain ready.
                ad.setActive(true);
                requestAd(type);
            } else {
                eventListener.onReadyResult(type, true, "SUCCESS");
            }
            return;
        }

        if (ad != null && ad.isFinished()) {
            AdQueueManager.getInstance().poll(type,true);
            ad = null;
        }

        if (ad != null) {
            Log.d(LOG_TAG, "Readying or DownLoading...");
        } else {
            readyRefreshCount = 0;
            ad = new AdItem(medID, type, isRequest);
            AdQueueManager.getInstance().enqueue(type,ad);
            AdRequestSender.getInstance().sendReady(type, adID, medID, AdCallbackManager.RequestType.AD_READY);
        }
    }


}
