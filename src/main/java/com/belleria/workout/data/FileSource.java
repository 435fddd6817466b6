/*
 * Enumerates five source kinds as constants, with no further behavior.
 */
package com.belleria.workout.data;

public enum FileSource {
    BLE,
    WIFI,
    X3,
    CONNECT,
    WORKOUT
}
