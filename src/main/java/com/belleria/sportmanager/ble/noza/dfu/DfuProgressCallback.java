/*
 * Receives DFU progress events keyed by device address. DfuListener forwards each Nordic library
 * callback to the matching method here and skips the call when it holds no callback, so
 * implementers see the library's connect, progress, completion, abort and error events.
 */
package com.belleria.sportmanager.ble.noza.dfu;

/**
 * A Java callback interface for DFU progress.
 */
public interface DfuProgressCallback {

    void onDeviceConnecting(String deviceAddress);

    void onDeviceConnected(String deviceAddress);

    void onDfuProcessStarting(String deviceAddress);

    void onDfuProcessStarted(String deviceAddress);

    void onEnablingDfuMode(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent,
                                  float speed, float avgSpeed, int currentPart, int partsTotal);

    void onFirmwareValidating(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDeviceDisconnected(String deviceAddress);

    void onDfuCompleted(String deviceAddress);

    void onDfuAborted(String deviceAddress);

    void onError(String deviceAddress, int error, int errorType, String message);
}
