/*
 * Names the two dashboard kinds, each stored under its own slot-list keys.
 */
package com.belleria.workout.go;

public enum DashboardType {
    Value,
    Chart
}
