package com.evrazo.aos_zena2d_sdk.listener;

import android.view.View;

import java.io.File;

/**
 * Receives a finished file with its view, plus typed status messages.
 */
public interface FileListener
{
    void onFileReady(File file, View view, int eventType);
    void onMessage(String message, int messageType);
}
