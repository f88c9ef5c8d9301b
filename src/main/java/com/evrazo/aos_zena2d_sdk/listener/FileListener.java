package com.evrazo.aos_zena2d_sdk.listener;

import android.view.View;

import java.io.File;

/**
 * Receives a finished file with its view, or the reason a download failed.
 */
public interface FileListener
{
    void onFileReady(File file, View view, int type);
    void onDownloadFailed(String message, int type);
}
