package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.VideoView;

import f.b.a.b.b4.j0;
import f.b.a.b.e2;
import f.b.a.b.p2;

import java.io.File;

public class AdFileStore {
    /**
     * mkdirs also returns false when the directory already exists, so false does not by itself
     * mean failure.
     */
    public static boolean createCacheDir(){
        File matDir = new File(getCacheDirPath(AdManager.getInstance().getCurrentActivity()));
        return matDir.mkdirs();
    }

    public static String getCacheDirPath(Activity currentActivity) {
        return currentActivity.getCacheDir() + File.separator + "Zena2d";
    }

    /**
     * Returns null when there is no activity or the file is not in the cache.
     */
    public static File getCacheFile(Activity currentActivity, String fileName) {
        if (null == currentActivity) return null;

        return findCacheFile(currentActivity, fileName);
    }

    public static File getCurrentCacheFile(String fileName){
        Activity currentActivity = AdManager.getInstance().getCurrentActivity();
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

    public static void prepareMedia(Uri uri, e2 mPlayer, Context context){
        mPlayer.b(
                new j0.b(
                        new f.b.a.b.e4.x.a(context), new f.b.a.b.y3.h_2())
                        .a(p2.c(uri)));
        mPlayer.a();
    }

    /**
     * Returns false and leaves target untouched when the file is null or missing.
     */
    public static boolean playVideoFile(File videoFile, VideoView target){
        if(null != videoFile && videoFile.exists()) {
            setVideoUri(Uri.fromFile(videoFile), target);
            return true;
        }
        return false;
    }

    /**
     * Returns false without calling mPlayer when the file is null or missing.
     */
    public static boolean prepareMediaFile(File videoFile, e2 mPlayer, Context context){
        if(null != videoFile && videoFile.exists()) {
            prepareMedia(Uri.fromFile(videoFile), mPlayer, context);
            return true;
        }
        return false;
    }
}
