/*
 * Enumerates four upload states: prepare, network_error, uploading and finish.
 */
package com.belleria.workout.data;

public enum FitUploadstatus {
    prepare,
    network_error,
    uploading,
    finish

}
