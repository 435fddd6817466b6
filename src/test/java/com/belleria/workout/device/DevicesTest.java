/*
 * Drives the device screens from the home screen to Settings and My Devices, with BLE peripherals
 * played through Peripheral. Tests advertise devices, connect them with the services they offer,
 * send notifications and read back what the app wrote. home() sets mMain and devices() sets
 * mDevices; open and close move screens in front of My Devices, so devices() must run before open,
 * close, pairNoza or pairMagene. Time moves by idling the main looper until a condition holds or
 * for a number of seconds. Firmware and usage requests are answered from files written under
 * AppStart.webServer()'s directory.
 */
package com.belleria.workout.device;

import static com.belleria.sportmanager.ble.Peripheral.service;
import static com.belleria.workout.AppStart.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.Peripheral;
import com.belleria.sportmanager.ble.noza.dfu.DfuService;
import com.belleria.workout.AppStart;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.db.DataBaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Devices from the app's start: Settings, My Devices, spin-down, firmware, usage. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Peripheral addresses for each device kind. They differ only in the last byte; 66:02 and
     * 66:09 are used inline for a non-trainer and for the bootloader.
     */
    private static final String NOZA = "00:11:22:33:66:01";
    private static final String MAGENE = "00:11:22:33:66:03";
    private static final String HRM = "00:11:22:33:66:04";
    private static final String CSC = "00:11:22:33:66:05";
    /**
     * The app writes commands to UART_RX and the trainer answers by notifying UART_TX, as
     * pairMagene and the smoothing test play it.
     */
    private static final String UART = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String UART_RX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String UART_TX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /** FE-C over BLE: 1 the service, 2 its data, 3 its commands. */
    private static String fec(int n) {
        // n is appended as one digit, so fec(1), fec(2) and fec(3) differ only in the eighth
        // character.
        return "6e40fec" + n + "-b5a3-f393-e0a9-e50e24dcca9e";
    }

    /**
     * Set by home() and devices(). tearDown uses mMain to take down the home screen, and open and
     * close need mDevices.
     */
    private ActivityController<MainActivity> mMain;
    private ActivityController<MyDeviceActivity> mDevices;

    /** Each test is a new process; some keep devices and usage before the app's start. */
    @Before
    public void setUp() {
        AppStart.newProcess();
    }

    @After
    public void tearDown() {
        if (mMain != null) {
            // Takes the home screen down through pause, stop and destroy; BLEGateway.close then
            // closes the static gateway before the next test.
            mMain.pause().stop().destroy();
        }
        BLEGateway.close();
    }

    @Test
    public void nozaPairsShowsSerialAndFirmwareTakesWheelSizeAndIsDeleted() throws Exception {
        MyDeviceActivity devices = devices();
        BluetoothGatt gatt = pairNoza(devices, true);
        // The firmware text is the 2a28 answer without its leading REV. Pairing also records usage
        // under the serial with a model prefix.
        assertEquals("16100148", text(devices, R.id.TrainerSNText));
        assertEquals("BT204.2.1.02", text(devices, R.id.TrainerFirmwareText));
        assertTrue(DataBaseUtils.getLastUsageBySN(devices, "NOZA-N1-16100148") > 0);

        // a new trainer asks for its wheel size; speed follows it
        Dialog dialog = ShadowDialog.getLatestDialog();
        // find walks the dialog's view tree for its first EditText, so no layout id is needed.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("2000");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2000", text(devices, R.id.TrainerWheelSizeText));
        final double[] last = new double[5];
        BLEGateway.registerListener(new BLEGateway.Listener() {
            public void onValueChanged(double[] data) { System.arraycopy(data, 0, last, 0, 5); }
        });
        // Cycling power measurements with flags 0x14, meaning torque and wheel data are present.
        // Their 12 bytes are flags, power, torque, a 32-bit wheel count and a 16-bit event time in
        // 1/2048 s.
        Peripheral.send(gatt, "2a63", Peripheral.le(12).putShort((short) 0x14).putShort((short) 150).putShort((short) 0).putInt(10).putShort((short) 0).array());
        Peripheral.send(gatt, "2a63", Peripheral.le(12).putShort((short) 0x14).putShort((short) 150).putShort((short) 0).putInt(13).putShort((short) 2048).array());
        // Between the two readings the wheel count goes from 10 to 13 and the time from 0 to 2048,
        // which is one second. So 3 turns of the 2000 mm wheel give 6.0 in slot 3.
        assertEquals(6.0, last[3], 1e-9);

        // a long press on the paired trainer deletes it
        ActivityController<ScanTrainerActivity> scan = open(R.id.TrainerScan, ScanTrainerActivity.class);
        ListView list = scan.get().findViewById(R.id.scanTrainerList);
        // The long press is played straight on the listener with a null view; position 0 is the
        // paired trainer.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(BLEGateway.IsTrainerConnected());
        close(scan);
        // Once it resumes after the deletion, My Devices shows an empty serial.
        assertEquals("", text(devices, R.id.TrainerSNText));
    }

    @Test
    public void mageneShowsSmoothingStateAndSwitchesIt() throws Exception {
        MyDeviceActivity devices = devices();
        BluetoothGatt gatt = pairMagene(devices);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.TrainerSpinDownPane).getVisibility());
        assertEquals("1.0.7", text(devices, R.id.TrainerFirmwareText));
        assertEquals("ON", text(devices, R.id.TrainerDataSmoothText));

        devices.findViewById(R.id.TrainerDataSmoothPane).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Until the trainer confirms, the pane shows the updating string instead of ON or OFF.
        assertEquals(devices.getString(R.string.MyDevice_Firmware_Updating), text(devices, R.id.TrainerDataSmoothText));
        assertArrayEquals("Smooth_Disabled".getBytes(), Peripheral.written(gatt));
        // once the write is done the app asks the state again and the trainer answers
        Peripheral.acknowledge(gatt, UART_RX);
        assertArrayEquals("Erg_Mode".getBytes(), Peripheral.written(gatt));
        Peripheral.send(gatt, UART_TX, "Disabled".getBytes());
        assertEquals("OFF", text(devices, R.id.TrainerDataSmoothText));
    }

    @Test
    public void heartRateMonitorPairsAndShowsItsBeat() throws Exception {
        MyDeviceActivity devices = devices();
        ActivityController<ScanHrmActivity> scan = open(R.id.HRMScan, ScanHrmActivity.class);
        Peripheral.advertise(HRM, "HRM-Pro 55");
        // One second lets the scan screen list the advertised monitor before row 0 is tapped.
        wait(1);
        tap((ListView) scan.get().findViewById(R.id.scanHrmList), 0);
        assertTrue(scan.get().isFinishing());
        close(scan);
        assertEquals("HRM-Pro 55", text(devices, R.id.HRMNameText));

        // The connection offers the standard heart rate service 180d with its measurement
        // characteristic 2a37.
        BluetoothGatt gatt = Peripheral.connect(HRM, service("180d", "2a37"));
        assertTrue(BLEGateway.IsHrmConnected());
        assertEquals(devices.getString(R.string.MyDevice_Status_Connected), text(devices, R.id.HRMStatusText));
        // Flags 0x00 mean an 8-bit heart rate follows, here 128. After the screen's refresh, the
        // status text shows the beat in place of Connected.
        Peripheral.send(gatt, "2a37", Peripheral.bytes(0x00, 128));
        wait(2);
        assertEquals("128", text(devices, R.id.HRMStatusText));
    }

    @Test
    public void cadenceSensorPairsAndShowsItsCadence() throws Exception {
        MyDeviceActivity devices = devices();
        // Passing false leaves the scan result undelivered, so no wheel-size dialog opens.
        pairNoza(devices, false); // cadence is worked out for the connected trainer
        ActivityController<ScanCscActivity> scan = open(R.id.CSCScan, ScanCscActivity.class);
        Peripheral.advertise(CSC, "CAD 2");
        wait(1);
        tap((ListView) scan.get().findViewById(R.id.scanCscList), 0);
        close(scan);
        assertEquals("CAD 2", text(devices, R.id.CSCNameText));

        BluetoothGatt gatt = Peripheral.connect(CSC, service("1816", "2a5b"));
        // CSC measurements with flags 0x02 carry crank data only: a 16-bit crank count and a
        // 16-bit event time in 1/1024 s, little-endian. So the readings are 10 turns at 0x0400,
        // then 12 turns at 0x0A00.
        Peripheral.send(gatt, "2a5b", Peripheral.bytes(0x02, 10, 0, 0x00, 0x04));
        Peripheral.send(gatt, "2a5b", Peripheral.bytes(0x02, 12, 0, 0x00, 0x0A));
        // 2 turns in 1.5 s is 80 a minute, shown with two decimals once the refresh has run.
        wait(2);
        // 2 turns in 1536/1024 s
        assertEquals("80.00", text(devices, R.id.CSCStatusText));
    }

    /** DeviceUtility.init connects the saved devices at the start; AppStateMonitor closes them in the background and reconnects on return. */
    @Test
    public void savedDevicesReconnectAtStartAndAfterBackground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Peripheral.advertise(NOZA, "NOZA-N1 16100148");
        // The trainer and the monitor are saved before the app starts, so the start's auto-connect
        // finds them. advertise returns the device that saveHRM keeps.
        DeviceSharedPreferences.saveTrainer(app, new BLEDevice(Peripheral.device(NOZA), DeviceConstant.DEVICE_TYPE_NOZA));
        DeviceSharedPreferences.saveHRM(app, Peripheral.advertise(HRM, "HRM-Pro 55"));
        home();
        // The peripherals complete the connections the app asked for. first is kept so the later
        // reconnection can be told apart.
        BluetoothGatt first = Peripheral.connect(NOZA, service("1818", "2a63"));
        Peripheral.connect(HRM, service("180d", "2a37"));
        assertTrue(BLEGateway.IsTrainerConnected() && BLEGateway.IsHrmConnected());

        // the wheel has not turned
        mMain.pause();
        wait(6);
        assertFalse("closed after 30 s idle in the background", BLEGateway.IsTrainerConnected() || BLEGateway.IsHrmConnected());
        mMain.resume();
        // The trainer address's gatt changes only when the app connects again, and the
        // auto-connect thread must also have finished.
        AppStart.idleUntil(() -> Peripheral.gatt(NOZA) != first && autoConnectDone());
        Peripheral.connect(NOZA, service("1818", "2a63"));
        assertTrue(BLEGateway.IsTrainerConnected());
    }

    /** Spin-down: the warm-up steps, the trainer's request to stop pedalling (FE-C page 2), its result (page 1). */
    @Test
    public void spinDownWarmsUpAsksToStopAndShowsTheResult() throws Exception {
        BluetoothGatt gatt = pairMagene(devices());
        // its animations run for ever: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        SpinDownActivity spin = open(R.id.TrainerSpinDownPane, SpinDownActivity.class).get();
        assertEquals("10", text(spin, R.id.TargetSpeedValue));
        // Two readings on the FE-C data characteristic start the warm-up.
        Peripheral.send(gatt, fec(2), Peripheral.fec(0x10, 0x19, 0, 0, 0x54, 0x0B, 0xFF, 0x30));
        Peripheral.send(gatt, fec(2), Peripheral.fec(0x10, 0x19, 4, 3, 0x54, 0x0B, 0xFF, 0x30)); // 2.9 m/s
        assertEquals("10", text(spin, R.id.CurrentSpeedValue));
        // Each 10 s of looper time raises the warm-up target by 10, from 10 to 20 to 30. After the
        // third step the app writes the calibration request.
        wait(10);
        assertEquals("20", text(spin, R.id.TargetSpeedValue));
        wait(10);
        assertEquals("30", text(spin, R.id.TargetSpeedValue));
        wait(10);
        assertArrayEquals("spin-down calibration asked", Peripheral.fec(0x01, 0x80, 0x00, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF), Peripheral.written(gatt));

        // in progress: target 8.5 m/s, speed condition 2: stop pedalling
        Peripheral.send(gatt, fec(2), Peripheral.fec(0x02, 0x80, 0xA0, 0x5A, 0x34, 0x21, 0xFF, 0xFF));
        assertEquals("0", text(spin, R.id.TargetSpeedValue));
        assertEquals(spin.getResources().getColor(R.color.colorBlue), ((TextView) spin.findViewById(R.id.SpinDownStep2)).getCurrentTextColor());
        // done: spin-down succeeded in 12345 ms
        Peripheral.send(gatt, fec(2), Peripheral.fec(0x01, 0x80, 0xFF, 0x5A, 0xFF, 0xFF, 0x39, 0x30));
        assertEquals(spin.getString(R.string.MyDevice_SpinDown_Success), text(spin, R.id.CurrentSpeedUnit));
        // The last two bytes of the result page, 0x39 0x30, read little-endian as 0x3039 = 12345
        // ms, shown as 12.3 s.
        assertTrue(text(spin, R.id.SpinDownResultThisTime).endsWith("【 12.3s 】"));
    }

    /**
     * The server's newer firmware prompts DialogActivity; TrainerFirmwareActivity downloads it,
     * checks its MD5, restarts the trainer in its bootloader and hands the file to DfuService for
     * the bootloader's address. No bootloader is played here, so progress comes as DfuService
     * broadcasts it.
     */
    @Test
    public void newerFirmwareIsDownloadedCheckedAndHandedToDfu() throws Exception {
        byte[] zip = firmwareOnServer("N1", "BT204.2.1.09");
        MyDeviceActivity devices = devices();
        BluetoothGatt trainer = pairNoza(devices, false);
        Application app = RuntimeEnvironment.getApplication();
        // The firmware check runs after pairing; waiting for any started activity catches
        // DialogActivity.
        AppStart.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        DialogActivity ask = AppStart.next(devices, DialogActivity.class).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TrainerFirmwareActivity screen = AppStart.next(ask, TrainerFirmwareActivity.class).get();
        assertEquals(screen.getString(R.string.MyDevice_Firmware_Update_Now), text(screen, R.id.TrainerUpdateButton));

        screen.findViewById(R.id.TrainerUpdateButton).performClick();
        // After the update tap the app scans again. Once a scan callback is registered, the
        // trainer address reconnects offering only the a026 service.
        AppStart.idleUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        BluetoothGatt dfuCommand = Peripheral.connect(NOZA, service("a026e001-0a7d-4ab3-97fa-f1500f9feb8b", "a026e002-0a7d-4ab3-97fa-f1500f9feb8b"));
        // The app writes its two-byte command on this new connection, not on the paired one.
        assertTrue(dfuCommand != trainer);
        assertArrayEquals(Peripheral.bytes(0xEA, 0xA8), Peripheral.written(dfuCommand));
        String bootloader = "00:11:22:33:66:09";
        // The bootloader appears under a new address with the trainer's serial in its name.
        // dfuStarted then checks that DFU was pointed at that address.
        Peripheral.advertise(bootloader, "Dfu 16100148");
        dfuStarted(bootloader, zip);

        progress(bootloader, 40);
        assertEquals(45, ((ProgressBar) screen.findViewById(R.id.TrainerFirmwareBusyingProgressBar)).getProgress());
        // done: the trainer comes back with the new firmware
        progress(bootloader, DfuBaseService.PROGRESS_COMPLETED);
        // After PROGRESS_COMPLETED the trainer reconnects on its own address and reports the new
        // version. The screen shows that version without REV.
        Peripheral.answer(Peripheral.connect(NOZA, service("1818", "2a63"), service("180a", "2a28")), "2a28", "REV BT204.2.1.09".getBytes());
        assertEquals(screen.getString(R.string.MyDevice_Firmware_Update_Success), text(screen, R.id.TrainerUpdateStatusText));
        assertEquals("BT204.2.1.09", text(screen, R.id.TrainerFirmwareVersionText));
    }

    /** Firmware on a Magene trainer (NOZA-S): from My Devices' firmware pane; DFU goes to the connected trainer itself. */
    @Test
    public void mageneFirmwareGoesToTheConnectedTrainer() throws Exception {
        byte[] zip = firmwareOnServer("S", "1.0.9");
        MyDeviceActivity devices = devices();
        pairMagene(devices);
        // Waits until the firmware helper holds the server's version info before the firmware pane
        // is opened.
        AppStart.idleUntil(() -> TrainerFirmwareHelper.getVersionInfo() != null);
        TrainerFirmwareActivity screen = open(R.id.TrainerFirmwarePane, TrainerFirmwareActivity.class).get();
        screen.findViewById(R.id.TrainerUpdateButton).performClick();
        // For this trainer, DFU is started for the connected trainer's own address; no bootloader
        // is advertised.
        dfuStarted(MAGENE, zip);
    }

    /** Usage kept on an earlier day is reported with the trainer's serial at the app's start. */
    @Test
    public void earlierUsageIsReportedAtStart() throws Exception {
        AppStart.webServer();
        Context app = RuntimeEnvironment.getApplication();
        // Each upload is stored in this directory as a file named by its count. Counting the files
        // first gives the name of the next one.
        File uploads = new File(System.getProperty("stub.uploads"), "webapi.vendor.example/connectServer/api/activity");
        int before = uploads.exists() ? uploads.list().length : 0;
        // One usage row dated 86400000 ms (a day) before now, so it falls on an earlier day.
        DataBaseUtils.insertUsage(app, "NOZA-N1-16100148", System.currentTimeMillis() - 86400000L);
        home();
        // The report empties the usage table; its body names the serial and opens an actTime list.
        AppStart.idleUntil(() -> DataBaseUtils.queryAllUsage(app).isEmpty());
        String body = new String(Files.readAllBytes(new File(uploads, String.valueOf(before + 1)).toPath()), "UTF-8");
        assertTrue(body, body.contains("{\"sn\":\"NOZA-N1-16100148\",\"actTime\":[\""));
    }

    /** The server offers newer firmware for the device type; its file is returned. */
    private static byte[] firmwareOnServer(String type, String version) throws Exception {
        File data = AppStart.webServer();
        // The zip is plain text, so the test knows its bytes and its MD5.
        byte[] zip = ("firmware " + type + " " + version).getBytes();
        write(new File(data, "webapi.vendor.example/firmware/" + type + ".zip"), zip);
        // The catalogue's MD5 is the lowercase hex of the zip's digest; %032x pads it to 32 digits
        // so leading zero bytes are kept.
        write(new File(data, "webapi.vendor.example/connectServer/api/deviceLatestVersion"), ("{\"success\":true,\"errorCode\":0,\"SoftwareList\":["
                + "{\"DeviceType\":\"" + type + "\",\"Version\":\"" + version + "\",\"ReleaseDate\":\"1700000000\",\"MD5\":\""
                + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)))
                + "\",\"FirmwareUrl\":\"https://webapi.vendor.example/firmware/" + type + ".zip\"}]}").getBytes());
        return zip;
    }

    /** DfuService was started for the address with the downloaded file. */
    private static void dfuStarted(String address, byte[] zip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] dfu = new Intent[1];
        // getNextStartedService removes each intent it returns, so the poll keeps the DfuService
        // intent when it passes and drops other services.
        AppStart.idleUntil(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(DfuService.class.getName())) {
                dfu[0] = started;
            }
            return dfu[0] != null;
        });
        assertEquals(address, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file handed to DFU must hold exactly the served bytes.
        assertArrayEquals(zip, Files.readAllBytes(new File(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }

    /** What DfuService broadcasts as it goes; a bootloader is not played here. */
    private static void progress(String address, int percentOrState) {
        // Sent on the local broadcast manager under DfuBaseService's progress action; idle runs
        // the receivers before the caller checks the screen.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, percentOrState).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address));
        idle();
    }

    private static void write(File file, byte[] content) throws Exception {
        // Creates the parent directories the server path needs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Pairs the Noza N1 from My Devices; the trainer answers its firmware version. */
    private BluetoothGatt pairNoza(MyDeviceActivity devices, boolean askWheelSize) throws Exception {
        ActivityController<ScanTrainerActivity> scan = open(R.id.TrainerScan, ScanTrainerActivity.class);
        Peripheral.advertise(NOZA, "NOZA-N1 16100148");
        // A second advertiser that is not a trainer; the one-row check below shows that the scan
        // lists trainers only.
        Peripheral.advertise("00:11:22:33:66:02", "Speaker 42");
        wait(1);
        ListView list = scan.get().findViewById(R.id.scanTrainerList);
        assertEquals("only the trainer is listed", 1, list.getAdapter().getCount());
        tap(list, 0);

        // The connection offers cycling power, device information and the a026 service.
        BluetoothGatt gatt = Peripheral.connect(NOZA, service("1818", "2a63"), service("180a", "2a28"),
                service("a026e001-0a7d-4ab3-97fa-f1500f9feb8b", "a026e002-0a7d-4ab3-97fa-f1500f9feb8b"));
        Peripheral.answer(gatt, "2a28", "REV BT204.2.1.02".getBytes());
        idle();
        assertTrue(scan.get().isFinishing());
        if (askWheelSize) {
            // Only with true is the scan screen's result delivered to My Devices; that delivery
            // opens the wheel-size dialog the first test fills in.
            shadowOf(devices).receiveResult(scan.getIntent(), shadowOf(scan.get()).getResultCode(), null);
        }
        close(scan);
        return gatt;
    }

    /** Pairs a Magene trainer (NOZA-S) from My Devices; it answers the smoothing state and its firmware version. */
    private BluetoothGatt pairMagene(MyDeviceActivity devices) throws Exception {
        ActivityController<ScanTrainerActivity> scan = open(R.id.TrainerScan, ScanTrainerActivity.class);
        Peripheral.advertise(MAGENE, "NOZA-S 16010024", 0x03, 0x03, 0x18, 0x18);
        wait(1);
        tap((ListView) scan.get().findViewById(R.id.scanTrainerList), 0);
        // The connection offers the UART, FE-C and device information services. The app's first
        // UART write, Erg_Mode, asks for the smoothing state.
        BluetoothGatt gatt = Peripheral.connect(MAGENE, service(UART, UART_TX, UART_RX), service(fec(1), fec(2), fec(3)), service("180a", "2a28"));
        assertArrayEquals("Erg_Mode".getBytes(), Peripheral.written(gatt));
        // The Enabled answer is what My Devices shows as ON.
        Peripheral.send(gatt, UART_TX, "Enabled".getBytes());
        Peripheral.answer(gatt, "2a28", "1.0.7".getBytes());
        idle();
        close(scan);
        return gatt;
    }

    /** Home, Settings, My Devices, as a user taps them. */
    private MyDeviceActivity devices() throws Exception {
        home();
        MainActivity main = mMain.get();
        // Plays a drawer tap on Settings; row 1 of its list opens My Devices.
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        idle();
        ListView settings = main.findViewById(R.id.list);
        tap(settings, 1);
        // MainActivity pauses as My Devices comes in front.
        mMain.pause();
        mDevices = AppStart.next(main, MyDeviceActivity.class);
        return mDevices.get();
    }

    /** DeviceUtility.init's auto-connect thread (started by the app's start) has run. */
    private static boolean autoConnectDone() throws Exception {
        // Reads DeviceUtility's private static flag by reflection; the thread is done when the
        // flag is false.
        java.lang.reflect.Field running = DeviceUtility.class.getDeclaredField("sbIsAutoConnecting");
        running.setAccessible(true);
        return !running.getBoolean(null);
    }

    /** The app's start behind the policy screen, once its auto-connect thread has run. */
    private void home() throws Exception {
        mMain = AppStart.home();
        // Waits until the start's auto-connect thread has finished before any test step.
        AppStart.idleUntil(DevicesTest::autoConnectDone);
    }

    /** A tap on My Devices' button opens a screen in front of it. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        mDevices.get().findViewById(button).performClick();
        // My Devices pauses as the new screen comes in front; next returns the controller of the
        // activity just started.
        mDevices.pause();
        return AppStart.next(mDevices.get(), type);
    }

    /** The screen closes and My Devices comes back. */
    private void close(ActivityController<? extends Activity> screen) {
        // The front screen pauses, My Devices resumes, and then the screen stops and is destroyed,
        // the order Android uses when a front activity finishes.
        screen.pause();
        mDevices.resume();
        screen.stop().destroy();
    }

    private static void tap(ListView list, int position) {
        // The clicked view is a row built by the adapter for the position, and the id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** The screens' refresh loops run once a second or two. */
    private static void wait(int seconds) {
        // Advances the main looper's clock, running each task that falls due, repeating refresh
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        // Idles first so that posted text updates land before the read.
        idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children: returns the root if it matches, else the first
        // match among its descendants, or null when there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
