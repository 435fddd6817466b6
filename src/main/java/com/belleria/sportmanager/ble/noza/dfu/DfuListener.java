package com.belleria.sportmanager.ble.noza.dfu;

import no.nordicsemi.android.dfu.DfuProgressListener;

/**
 * A wrapper class on DFU listener for noza.
 */
public class DfuListener implements DfuProgressListener {

    private static final boolean LOG = false;
    private static final String TAG = "Tool_DfuListener";

    /**
     * Set only by the constructor. Each event below is passed to it unchanged, or dropped when it
     * is null.
     */
    private DfuProgressCallback mListener = null;

    /**
     * A null callback is allowed. The listener then ignores every DFU event.
     */
    public DfuListener(DfuProgressCallback listener) {
        mListener = listener;
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        // Notify user that the device is connecting.
        if (mListener != null) {
            mListener.onDeviceConnecting(deviceAddress);
        }
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        // Notify user that the device is connected.
        if (mListener != null) {
            mListener.onDeviceConnected(deviceAddress);
        }
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        // Notify user that the DFU process is starting.
        if (mListener != null) {
            mListener.onDfuProcessStarting(deviceAddress);
        }
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        // Notify user that the DFU process has started.
        if (mListener != null) {
            mListener.onDfuProcessStarted(deviceAddress);
        }
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        // Notify user that the BLE is enabling dfu mode.
        if (mListener != null) {
            mListener.onEnablingDfuMode(deviceAddress);
        }
    }

    /**
     * Percent, speeds and part counts come from the library as they are. Nothing here checks or
     * clamps them.
     */
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed,
                                  float avgSpeed, int currentPart, int partsTotal) {
        // Notify user that the progress has changed.
        if (mListener != null) {
            mListener.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart,
                    partsTotal);
        }
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        // Notify user that the BLE is validating the firmware.
        if (mListener != null) {
            mListener.onFirmwareValidating(deviceAddress);
        }
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        // Notify user that the BLE device is disconnecting.
        if (mListener != null) {
            mListener.onDeviceDisconnecting(deviceAddress);
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        // Notify user that the BLE device is disconnected.
        if (mListener != null) {
            mListener.onDeviceDisconnected(deviceAddress);
        }
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        // Notify user that the DFU process has completed.
        if (mListener != null) {
            mListener.onDfuCompleted(deviceAddress);
        }
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        // Notify user that the DFU process has been aborted.
        if (mListener != null) {
            mListener.onDfuAborted(deviceAddress);
        }
    }

    /**
     * The error and errorType values keep the library's own codes. They are passed on without
     * translation.
     */
    @Override
    public void onError(String deviceAddress, final int error, int errorType, final String message) {
        // Notify user that an error has occurred.
        if (mListener != null) {
            mListener.onError(deviceAddress, error, errorType, message);
        }
    }
}
