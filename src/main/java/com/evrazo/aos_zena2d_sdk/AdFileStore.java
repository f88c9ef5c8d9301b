/*
 * Static helpers find downloaded ad materials in a "Zena2d" folder under the activity's cache
 * directory and hand video files to a VideoView or an ExoPlayer. Lookups return null when there is
 * no activity or the file does not exist. AdBanner.loadAds relies on that to skip missing images.
 * The video helpers return false, and set nothing, for a null or missing file.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import java.io.File;

public class AdFileStore {
    public static boolean createCacheDir(){
        File matDir = new File(getCacheDirPath(AdManager.getInstance().getActivity()));
        // mkdirs also returns false when the folder already exists, not only on failure.
        return matDir.mkdirs();
    }

    public static String getCacheDirPath(Activity currentActivity) {
        return currentActivity.getCacheDir() + File.separator + "Zena2d";
    }

    /**
     * Takes the caller's activity. getCurrentCacheFile does the same lookup with AdManager's
     * current activity.
     */
    public static File getCacheFile(Activity currentActivity, String fileName) {
        if (null == currentActivity) return null;

        return findCacheFile(currentActivity, fileName);
    }

    public static File getCurrentCacheFile(String fileName){
        Activity currentActivity = AdManager.getInstance().getActivity();
        if (null == currentActivity) return null;

        return findCacheFile(currentActivity, fileName);
    }

    public static String buildCachePath(Activity currentActivity, String fileName) {
        return getCacheDirPath(currentActivity) + File.separator + fileName;
    }

    private static File findCacheFile(Activity currentActivity, String fileName) {
        File file = new File(buildCachePath(currentActivity, fileName));
        if(!file.exists()) {
            Log.d("zena2d", "getLocalFile : NOT_FILE");
            return null;
        }
        return file;
    }

    public static void setVideoUri(Uri uri, VideoView target){
        target.setVideoURI(uri);
    }

    public static void prepareMedia(Uri uri, ExoPlayer mPlayer, Context context){
        // Builds a progressive media source for the file URI with the default data source and
        // extractors. prepare then starts loading it into the player.
        mPlayer.setMediaSource(
                new ProgressiveMediaSource.Factory(
                        new DefaultDataSource.Factory(context), new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri)));
        mPlayer.prepare();
    }

    public static boolean playVideoFile(File videoFile, VideoView target){
        if(null != videoFile && videoFile.exists()) {
            setVideoUri(Uri.fromFile(videoFile), target);
            return true;
        }
        return false;
    }

    public static boolean prepareMediaFile(File videoFile, ExoPlayer mPlayer, Context context){
        if(null != videoFile && videoFile.exists()) {
            prepareMedia(Uri.fromFile(videoFile), mPlayer, context);
            return true;
        }
        return false;
    }
}
