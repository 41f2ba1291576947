package com.google.zxing.client.android;

/**
 * The SDK's listener of the QR scanner; the scanner hands its results to the one registered
 * with PnZxingHelper.
 */
public interface ScanQRListener {
}
