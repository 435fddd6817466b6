/*
 * Finishes inside onCreate, so starting it shows nothing and leaves no activity behind.
 */
package com.belleria.sportmanager.ble.noza.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty activity that finishes immediately.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
