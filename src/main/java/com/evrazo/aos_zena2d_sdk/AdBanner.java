/*
 * Shows ad images as a strip in a popup window pinned to the top or bottom of the activity, and
 * rotates through them on a timer. The constructor computes insets and width, then builds the
 * popup, a ViewFlipper with slide animations, a once-a-second timer and the side icons. addInfo
 * and setInfos change the item list, and refresh rebuilds the flipper's children from cached image
 * files. The timer thread counts seconds and posts showNext to the UI thread when the refresh
 * interval is reached. The in-animation's callbacks report impressions, use up retries on the
 * finished page and ask AdManager for the next ad once the last page shows.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdBanner {
    private Activity activity;
    private ViewFlipper flipper;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds since the last flip. It starts from the constructor argument, is incremented on the
     * timer thread and can be read through getElapsedSeconds.
     */
    private int elapsedSeconds = 0;
    /**
     * While true, every timer tick returns at once, so the counter freezes until resume.
     */
    private boolean paused = false;


    private String medID = "";
    /**
     * medID and type are passed to prepareAd and onShowResult.
     */
    private int type = 0;
    private ImageView closeButton;

    /**
     * Copied from the first item in readyInfos. It is the only thing that decides whether the
     * close button is VISIBLE or GONE.
     */
    private boolean isRewardable = false;

    private PopupWindow popupWindow;
    /**
     * Only the TOP position maps to Gravity.TOP. BOTTOM and SOFT_KEY both anchor at the bottom.
     */
    private int gravity            = Gravity.BOTTOM;
    /**
     * topInset and bottomInset are the y offsets given to showAtLocation and update for TOP and
     * bottom gravity.
     */
    private int topInset            = 0;
    private int bottomInset         = 0;
    /**
     * Set to the smaller screen dimension. Every image is this wide and one sixth as tall.
     */
    private int bannerWidth = 0;

    public enum BannerPosition {BOTTOM, TOP, SOFT_KEY};
    private BannerPosition position = BannerPosition.BOTTOM;

    /**
     * Lets onLoaded send the first impression and the onShowResult callback just once, on the
     * first refresh.
     */
    private boolean needReport = true;


    private ArrayList<AdItem> readyInfos;

    /**
     * updateInsets and initWidth must run before buildLayout, because showPopup reads bannerWidth
     * and the insets when it creates and places the window.
     */
    AdBanner(Activity currentActivity, BannerPosition bannerPosition, int elapsedSeconds, boolean needReport){
        readyInfos = new ArrayList<AdItem>();
        this.activity = currentActivity;
        this.position = bannerPosition;

        gravity = (BannerPosition.TOP == bannerPosition) ? Gravity.TOP : Gravity.BOTTOM;
        this.elapsedSeconds = elapsedSeconds;
        this.needReport = needReport;

        updateInsets();
        initWidth();

        buildLayout();
    }

    @SuppressLint("ResourceType")
    private void setupFlipper(ViewGroup rootView) {
        // Slides the new page in from one full width to the right. Its duration is the tick
        // interval, 1000 ms, so a flip takes one timer tick.
        @SuppressLint("RtlHardcoded") Animation slideFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f
        );

        slideFromRight.setDuration(AdConfig.getTickInterval());

        Animation slideToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -1.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f
        );

        slideToLeft.setDuration(AdConfig.getTickInterval());

        flipper = new ViewFlipper(this.activity);
        flipper.setInAnimation(slideFromRight);
        flipper.setOutAnimation(slideToLeft);

        // The start callback reports an impression for the page now displayed. The end callback
        // treats the page before it as finished. In a flip from child 0 to child 1,
        // onPageChanged(0) runs. When the flipper wraps back to child 0, -1 is passed and
        // onPageChanged returns early.
        flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onPageStarted(flipper.getDisplayedChild());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onPageChanged(flipper.getDisplayedChild() -1);
                // Acts only when the last child is displayed.
                reportShown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        rootView.addView(flipper);
    }

    /**
     * From API 23 the insets are read from the decor view's root insets, and a missing activity,
     * window or insets gives 0. bottomInset changes only for SOFT_KEY while the keyboard is
     * hidden; otherwise it keeps its last value, which starts at 0. Older APIs use 0 for both.
     */
    private void updateInsets(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets rootWindowInsets = null;
            if(null != activity && null != activity.getWindow()){
                rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            }

            topInset = (null == rootWindowInsets) ? 0 : rootWindowInsets.getSystemWindowInsetTop();
            if(BannerPosition.SOFT_KEY == position && !AdManager.getInstance().isKeyboardShown()){
                bottomInset = (null == rootWindowInsets) ? 0 : rootWindowInsets.getSystemWindowInsetBottom();
            }
        }
        else{
            topInset = 0;
            bottomInset = 0;
        }
    }

    private void addCloseButton(ViewGroup rootView, View marginTarget){

        closeButton = ViewFactory.getInstance().createImageViewFromResource(activity, DrawableIds.closeIcon);
        rootView.addView(closeButton);

        @SuppressLint("RtlHardcoded") RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // The button sits at the parent's right edge with a 19 dp right margin. Its width is 64
        // raw pixels, because LayoutParams sizes are in pixels.
        cLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cLayoutParams.setMargins(0, 0, Utils.dpToPx(19.0f), 0);
        cLayoutParams.width = 64;

    }

    private ImageView addTopView(ViewGroup rootView){
        ImageView topView = ViewFactory.getInstance().createImageViewFromResource(activity, DrawableIds.topIcon);
        topView.setId(Utils.getThreadTimeMillisInt());
        rootView.addView(topView);

        @SuppressLint("RtlHardcoded") RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        // The top icon also aligns to the right edge at 64 px wide, so it lies under the close
        // button's area, minus the margin.
        lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lLayoutParams.width = 64;
        return topView;
    }


    private void showPopup(ViewGroup rootView){

        // The popup is bannerWidth wide and wraps its content's height. INPUT_METHOD_NEEDED lets
        // it move with the soft keyboard, and disabling clipping lets it sit outside the screen
        // bounds.
        popupWindow = new PopupWindow(rootView, bannerWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setClippingEnabled(false);

        // The window type is set through reflection, before the popup is shown. If the method is
        // absent or not accessible, the failure is only logged and the popup keeps its default type.
        try{
            @SuppressLint("PrivateApi") Method setLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            setLayoutTypeMethod.setAccessible(true);
            setLayoutTypeMethod.invoke(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }
        catch (NoSuchMethodException noSuchMethodException){
            Log.d("zena2d", noSuchMethodException.getLocalizedMessage());
        }
        catch (IllegalAccessException illegalAccessException){
            Log.d("zena2d", illegalAccessException.getLocalizedMessage());
        }
        catch (InvocationTargetException invocationTargetException){
            Log.d("zena2d", invocationTargetException.getLocalizedMessage());
        }

        // With bottom gravity the y offset lifts the banner above the bottom edge by bottomInset.
        // With top gravity it pushes the banner down by topInset.
        popupWindow.showAtLocation( rootView, gravity, 0, (Gravity.TOP == gravity) ? topInset : bottomInset);
    }

    private void setImageFile(ImageView adView, File imageFile){

        // Decodes the whole file into a bitmap, and FIT_XY stretches it to the box. For a 1080 px
        // width the box is 1080 x 180 px, using integer division.
        adView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.getLayoutParams().width = bannerWidth;
        adView.getLayoutParams().height = bannerWidth/6;
    }

    /**
     * The tick is a daemon timer, firing every 1000 ms after a 1000 ms delay. The rotate interval
     * is whole seconds, so the default 60000 ms gives 60 ticks per flip. Any refresh interval
     * below 1000 ms gives 0, and then every tick flips.
     */
    private void startTimer(){
        final int rotateInterval = AdConfig.getRefreshInterval()/1000;

        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if(paused){
                    return;
                }

                elapsedSeconds++;
                if(rotateInterval <= elapsedSeconds){
                    elapsedSeconds = 0;

                    // With one child or none there is nothing to flip to. The counter is still
                    // reset.
                    // destroy may null flipper on the UI thread, so this tick reads it once.
                    final ViewFlipper current = flipper;
                    if(null != current && 1 < current.getChildCount()){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because destroy may have cleared
                                // the flipper between posting and running.
                                if(null != flipper)
                                    flipper.showNext();
                            }
                        });
                    }
                }
            }
        };
        timer.schedule(timerTask, AdConfig.getTickInterval(), AdConfig.getTickInterval());
    }


    /**
     * A page is finished when it has just slid out. consumeRetry decides whether its item leaves
     * readyInfos. The flipper's children are not removed here; only refresh rebuilds them. The
     * rewardable flag and close button then follow whichever item is now first.
     */
    private void onPageChanged(int lastIndex){
        if(lastIndex < 0){
            return;
        }

        AdImageView adImageView = (AdImageView)flipper.getChildAt(lastIndex);
        AdItem readyInfoObj = adImageView.getReadyInfoObj();
        boolean removeFlag = readyInfoObj.consumeRetry();
        if(removeFlag){
            readyInfos.remove(readyInfoObj);
        }

        adImageView.release();

        if(0 < readyInfos.size()){
            isRewardable = readyInfos.get(0).isRewardable();
        }
        else{
            isRewardable = false;
        }

        if(null != closeButton) closeButton.setVisibility(!isRewardable? View.GONE : View.VISIBLE);
    }

    /**
     * Each child keeps its AdItem, so the animation callbacks can reach the item from a child
     * index.
     */
    private ImageView addAdView(AdItem readyInfoObj){
        ImageView adView = new AdImageView(this.activity, readyInfoObj);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.setAdjustViewBounds(true);
        flipper.addView(adView);
        return adView;
    }

    private void initWidth(){
        bannerWidth = Utils.getMinScreenDimension();
    }

    /**
     * Adds one image per cached material among the last retryCount names. For example, 5 names and
     * retryCount 2 give a start index of 3, so names 3 and 4 are loaded. If retryCount is larger
     * than the list, the start index is negative and nothing is added. Names with no cached file
     * are skipped.
     */
    private void loadAds(AdItem readyInfoObj){
        ArrayList<String> matNames = readyInfoObj.getMatNames();
        if(null == matNames) {
            return;
        }
        int retryCount = readyInfoObj.getRetryCount();
        int matNamesCount              = matNames.size();

        int startIndex = matNamesCount - retryCount;

        for(int i = startIndex; i < matNamesCount && 0 <= startIndex && matNames.size() > i; ++i){
            String matName = matNames.get(i);
            File materialFile               = AdFileStore.getCacheFile(activity, matName);
            if(null != materialFile) {
                ImageView adView   = addAdView(readyInfoObj);
                setImageFile(adView, materialFile);
            }
        }
    }

    /**
     * The popup is shown with the still-empty layer, and the flipper and icons are added to it
     * afterwards. The timer starts before any item exists. At construction isRewardable is false,
     * so the close button starts hidden.
     */
    private void buildLayout(){

        ViewGroup adLayer = new RelativeLayout(this.activity);
        adLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // popup 형식으로 운영
        showPopup(adLayer);

        // 이미지 바꿔치기용
        setupFlipper(adLayer);

        // 수동 이미지 변경 timer
        startTimer();

        // close button
        View topView = addTopView(adLayer);
        addCloseButton(adLayer, topView);

        closeButton.setVisibility(isRewardable ? View.VISIBLE : View.GONE);
    }

    /**
     * get(0) throws on an empty list, so readyInfos must hold at least one item here. refresh, the
     * only caller, runs after addInfo or setInfos.
     */
    private void onLoaded(){
        this.isRewardable = readyInfos.get(0).isRewardable();
        if(null != closeButton) closeButton.setVisibility(!this.isRewardable? View.GONE : View.VISIBLE);

        if(needReport) {
            needReport = false;

            // Sends the impression for the page on screen at first load, since no in-animation has
            // started yet.
            onPageStarted(flipper.getDisplayedChild());

            AdCallbackManager.getInstance().getEventListener().onShowResult(type, Boolean.TRUE, "SUCCESS");
        }
    }

    private void onPageStarted(int index){
        // getChildAt returns null for an index out of range, which the null check skips.
        AdImageView adImageView = (AdImageView)flipper.getChildAt(index);
        if(null != adImageView) {
            adImageView.reportImpression();
        }
    }

    /**
     * Rebuilds every page from scratch. With a single child, displayed index 0 equals count minus
     * 1, so reportShown asks for the next ad straight away.
     */
    private void refresh(){
        flipper.removeAllViews();

        for(AdItem readyInfo : readyInfos){
            loadAds(readyInfo);
        }

        reportShown();
        onLoaded();
    }

    private void reportShown(){
        // For example, with 3 children the next ad is prepared only when child 2 is displayed.
        if(flipper.getDisplayedChild() != flipper.getChildCount() - 1){
            return;
        }
        AdManager.getInstance().prepareAd(type, medID, true);
    }

    /**
     * Reads the insets again and moves the popup. Its width is reset to bannerWidth and its
     * current height is kept.
     */
    void updatePosition(){
        if(null == popupWindow) return;

        updateInsets();
        if(Gravity.TOP == gravity){
            popupWindow.update(0,topInset, bannerWidth, popupWindow.getHeight());
        }
        else{
            popupWindow.update(0,bottomInset, bannerWidth, popupWindow.getHeight());
        }
    }

    void updateSize(){
        if(null == popupWindow) return;

        if(AdManager.getInstance().isKeyboardShown()){
            // While the keyboard is shown, the popup's width drops to 0, which hides the banner.
            // Otherwise it is restored to bannerWidth.
            popupWindow.update(0, popupWindow.getHeight());
        }else {
            popupWindow.update(bannerWidth, popupWindow.getHeight());
        }
    }

    /**
     * medID and type are overwritten by each item added, so they describe the latest one.
     */
    void addInfo(AdItem readyInfoObj) {
        this.medID = readyInfoObj.getName();
        this.type   = readyInfoObj.getType();
        readyInfos.add(readyInfoObj);
        refresh();
    }

    void setInfos(final ArrayList<AdItem> readyInfosParam) {
        // The first item sets medID and type, so the list must not be empty. The caller's list
        // object is then held directly and changed in place by onPageChanged.
        this.medID  = readyInfosParam.get(0).getName();
        this.type    = readyInfosParam.get(0).getType();
        readyInfos   = readyInfosParam;
        refresh();
    }

    String getMedID(){
        return medID;
    }

    BannerPosition getPosition() {
        return position;
    }

    /**
     * Returns the live list, which onPageChanged edits, not a copy.
     */
    ArrayList<AdItem> getReadyInfos(){
        return readyInfos;
    }

    int getElapsedSeconds(){
        return elapsedSeconds;
    }

    /**
     * The timer is cancelled before the flipper is cleared, and the fields are then nulled. After
     * that, updatePosition and updateSize return early and any UI runnable already posted skips
     * showNext.
     */
    void destroy(){
        if(null != timer)            timer.cancel();
        if(null != timerTask)        timerTask.cancel();
        if(null != flipper) {
            flipper.setAutoStart(false);
            flipper.clearAnimation();
            flipper.removeAllViews();
        }
        if(null != popupWindow) popupWindow.dismiss();

        timer = null;
        timerTask = null;

        flipper  = null;
        popupWindow   = null;
    }

    void pause(){
        Log.d("zena2d", "bannerPaused");
        this.paused = true;
    }

    void resume(){
        Log.d("zena2d", "bannerResumed");
        this.paused = false;
    }
}
