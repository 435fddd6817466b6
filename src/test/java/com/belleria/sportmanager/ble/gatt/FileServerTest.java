/*
 * Runs the file-transfer GATT server on Robolectric's shadow adapter, calling the server's
 * callbacks directly as the stack would. init registers one service; the test reaches the private
 * server field, confirms the service callback, then hands over three files and advertises. It then
 * replays a central's subscribe and read, and the responses the shadow server recorded show the
 * descriptor echo and the JSON file list.
 */
package com.belleria.sportmanager.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseSettings;
import android.os.ParcelUuid;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GATT server opens, adds its services one after another, advertises and serves the file list to a central. */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

    @Test
    public void serverAdvertisesAndAnswersTheFileListToASubscriber() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        FileServer server = new FileServer();
        assertTrue(server.init(RuntimeEnvironment.getApplication(), "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb"));
        // mBluetoothGattServer is private to GattServer, so reflection is the only way the test
        // can inspect what was registered.
        Field field = GattServer.class.getDeclaredField("mBluetoothGattServer");
        field.setAccessible(true);
        BluetoothGattServer gattServer = (BluetoothGattServer) field.get(server);
        assertEquals("one service at a time", 1, gattServer.getServices().size());
        // Replays the stack's status-0 callback for the first service; the file-transfer service
        // is looked up after it.
        server.onServiceAdded(0, gattServer.getServices().get(0));
        BluetoothGattService files = gattServer.getService(UUID.fromString(FileServer.SERVICE_ID_FILE_TRANSFER));

        File dir = Files.createTempDirectory("rides").toFile();
        File ride = new File(dir, "ride.fit");
        Files.write(ride.toPath(), new byte[2048]);
        File empty = new File(dir, "empty.fit");
        empty.createNewFile();
        // A 2048-byte file, an empty file and a path never created; only the first appears in the
        // list below.
        server.setFiles(new ArrayList<>(Arrays.asList(ride, empty, new File(dir, "gone.fit"))));

        server.setupAdvertisement(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, AdvertiseSettings.ADVERTISE_TX_POWER_LOW, 0, false,
                new String[]{FileServer.SERVICE_ID_FILE_TRANSFER});
        server.startAdvertising();
        // Its service UUIDs are the ones passed to setupAdvertisement.
        List<ParcelUuid> advertised = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids();
        assertEquals(Arrays.asList(ParcelUuid.fromString(FileServer.SERVICE_ID_FILE_TRANSFER)), advertised);

        // a central subscribes to the notifications, then reads the file list
        BluetoothDevice central = adapter.getRemoteDevice("00:11:22:33:88:01");
        BluetoothGattDescriptor cccd = files.getCharacteristic(UUID.fromString(FileServer.CHARACTERISTIC_ID_NOTIFY))
                .getDescriptor(UUID.fromString(GattServer.CLIENT_CHARACTERISTIC_CONFIG));
        // Request 1, response needed, offset 0: the subscription a central writes to the notify
        // characteristic's descriptor.
        server.onDescriptorWriteRequest(central, 1, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        BluetoothGattCharacteristic list = files.getCharacteristic(UUID.fromString(FileServer.CHARACTERISTIC_ID_READ_WRITE));
        server.onCharacteristicReadRequest(central, 2, 0, list);

        List<byte[]> responses = shadowOf(gattServer).getResponses();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, responses.get(0));
        // The empty file and the missing file are left out, and md5 is empty.
        assertEquals("[{\"name\":\"ride.fit\",\"size\":2048,\"md5\":\"\"}]", new String(responses.get(1), "UTF-8"));
    }
}
