/*
 * Keeps a single static scan listener: each set replaces the previous one, and get returns null
 * until one is set.
 */
package com.google.zxing.client.android;

/**
 * The SDK's hook into the QR scanner: the listener of the next scan.
 */
public abstract class PnZxingHelper {
    private static ScanQRListener scanQRListener;

    public static void setScanQRListener(ScanQRListener listener) {
        scanQRListener = listener;
    }

    public static ScanQRListener getScanQRListener() {
        return scanQRListener;
    }
}
