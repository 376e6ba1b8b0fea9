/*
 * Stand-in for the code-scanner library (com.budiyev.android:code-scanner), which no registry here
 * serves. It has only what the app calls. There is no camera: the scanner keeps the decode
 * callback the app sets, and a test hands it the decoded text through getDecodeCallback().
 */
package com.budiyev.android.codescanner;

import android.content.Context;

public class CodeScanner {

    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;

    private int camera = CAMERA_BACK;
    private DecodeCallback decodeCallback;

    /**
     * The view shows no preview here, so neither argument is kept.
     */
    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    /**
     * No camera to start; the view stays as laid out.
     */
    public void startPreview() {
    }

    /**
     * No camera to release.
     */
    public void releaseResources() {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * The callback the app set, for a test to hand it a decoded code.
     */
    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }
}
