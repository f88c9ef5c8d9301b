/*
 * Keeps the ad cache directory under the size limit from AdConfig by deleting the oldest files
 * first. On creation the singleton scans the directory tree, sorts the files by modification time
 * from oldest to newest and trims. addFile appends a newly written file at the newest end, after
 * rescanning if the oldest listed file has disappeared, and then trims again. The list is a
 * synchronized wrapper, so single list operations are locked.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AdRefresher {
    private static AdRefresher instance;

    private final List<File> cacheFiles;

    private long totalSize(){
        long cacheSize = 0;
        // Walks from the last index to the first and skips null entries. Each file's name, size
        // and timestamp are logged as it goes.
        for(int i = cacheFiles.size() -1; 0 <= i && i <= cacheFiles.size() -1; --i){
            File cacheFile = cacheFiles.get(i);
            if(null != cacheFile){
                cacheSize += cacheFile.length();
                Log.d("zena2d", "checkCacheList - Name:" + cacheFile.getName() + " Size: " + cacheFile.length() + " Date: " + cacheFile.lastModified());
            }
        }
        Log.d("zena2d", "cacheSize - " + cacheSize + " / " + AdConfig.getCacheLimit());
        return cacheSize;
    }

    private void scanFiles(File file)
    {
        if (file.isDirectory())
        {
            // listFiles returns null on an I/O error, and requireNonNull then throws.
            // Subdirectories are walked recursively, so only plain files reach the list.
            for (File temp : Objects.requireNonNull(file.listFiles()))
            {
                if (temp.isFile())
                {
                    cacheFiles.add(temp);
                }
                else
                {
                    scanFiles(temp);
                }
            }
        }
        else if (file.isFile())
        {
            cacheFiles.add(file);
        }
    }

    static AdRefresher getInstance(){
        if(null == instance){
            instance = new AdRefresher();
        }
        return instance;
    }

    /**
     * Index 0 is the oldest file. For example, with a 100 MB limit, 120 MB cached and a 30 MB
     * oldest file, one deletion brings the total to 90 MB and the loop ends. The entry is removed
     * and its size subtracted before delete runs, and a failed delete stops trimming.
     */
    private void trimCache(){
        long cacheSize = totalSize();
        while(AdConfig.getCacheLimit() < cacheSize){
            File cacheFile = cacheFiles.get(0);
            cacheFiles.remove(0);
            cacheSize -= cacheFile.length();
            if(!cacheFile.delete()) break;
        }
    }

    private void sortByDate() {
        try {
            Collections.sort(cacheFiles, new Comparator<File>() {
                @Override
                public int compare(File file, File file1) {
                    // The sign is taken from the long difference instead of casting it to int, so
                    // large timestamp gaps cannot overflow the comparator result.
                    long diff = file.lastModified() - file1.lastModified();
                    if(diff > 0) {
                        return 1;
                    } else if(diff == 0) {
                        return 0;
                    }else {
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addFile(File file){
        // A missing oldest entry means the list no longer matches the disk, so it is rebuilt
        // before the new file is appended.
        if(0 < cacheFiles.size() && !cacheFiles.get(0).exists()){
            reload();
        }

        cacheFiles.add(file);

        trimCache();
    }

    void clear(){
        cacheFiles.clear();
    }

    void reload(){
        clear();
        Activity currentActivity = AdManager.getInstance().getActivity();
        // With no current activity, the list stays empty, so trimCache finds nothing to delete.
        if (null == currentActivity) return;

        scanFiles(new File(AdFileStore.getCacheDirPath(currentActivity)));
        sortByDate();
    }
    private AdRefresher(){
        cacheFiles = Collections.synchronizedList(new ArrayList<>());

        reload();
        trimCache();
    }
}
