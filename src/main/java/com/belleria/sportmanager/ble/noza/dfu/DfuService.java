package com.belleria.sportmanager.ble.noza.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The DFU service that NozaDfuHelper and MageneDfuHelper start; the upload itself is the DFU library's.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
