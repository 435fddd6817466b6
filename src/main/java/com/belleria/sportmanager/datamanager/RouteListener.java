/*
 * Declares a callback interface with one no-argument method, finishRoute.
 */
package com.belleria.sportmanager.datamanager;

public interface RouteListener {
    void finishRoute();
}
