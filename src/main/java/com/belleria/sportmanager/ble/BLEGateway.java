/*
 * Gathers readings from Bluetooth LE fitness sensors into one set of static fields and passes them
 * to app listeners. Each trainer helper, and the HRM and CSC helpers, is created lazily with a
 * private listener class. That listener writes raw samples into the shared fields and keeps the
 * previous sample beside the current one. calculateData turns each current/previous pair into
 * distance, cadence and speed, handling counter wrap, and notifyListeners sends the result as a
 * five-element array to every registered Listener. The trainer that connected most recently sets
 * sTrainerType, which picks both the calculation branch and the helper that resistance commands go
 * to. All state is static, so every caller shares one gateway until close() drops the helpers and
 * listeners.
 */
package com.belleria.sportmanager.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.belleria.sportmanager.ble.fitness.FitnessMachineHelper;
import com.belleria.sportmanager.ble.magene.MageneHelper;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.sportmanager.ble.tacx.TacxHelper;
import com.belleria.sportmanager.ble.wahoo.WahooHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BLEGateway {

    /**
     * TAG.
     */
    private static final String TAG = "Tool_BLEGateway";

    /**
     * 值為0.0.
     */
    public static final double DEFAULT_VALUE = 0.0;

    /**
     * 無讀值.
     */
    public static final double NO_READING = -1.0;

    /**
     * 合理功率範圍，低於此值才算合理.
     */
    private static final int sMaxValidPower = 2000;

    /**
     * 是否顯示新資料來源讀值.
     */
    private static final boolean sbShowValueLog = false;

    /**
     * HRM編號.
     */
    public static final int DEVICE_TYPE_HRM = 181211;

    /**
     * 諾正編號.
     */
    public static final int DEVICE_TYPE_NOZA = 181016;

    /**
     * MAGENE編號.
     */
    public static final int DEVICE_TYPE_MAGENE = 190618;

    /**
     * WAHOO編號.
     */
    public static final int DEVICE_TYPE_WAHOO = 200212;

    /**
     * TACX編號.
     */
    public static final int DEVICE_TYPE_TACX = 200420;

    /**
     * FTM編號.
     */
    public static final int DEVICE_TYPE_FTM = 200602;

    /**
     * Receivers of every five-element reading array, from notifyListeners and from the disconnect
     * readings; registerListener keeps null and duplicates out, and close() empties it.
     */
    private static ArrayList<Listener> sListenerList = new ArrayList<>();
    /**
     * While true, the device listeners drop samples whose power is 2000 or more; false lets every
     * sample through.
     */
    private static boolean sbPowerFilterEnabled = true;
    /**
     * Single slot for feature, firmware and smoothing callbacks; setEventListener ignores null, so
     * only close() clears it.
     */
    private static EventListener sEventListener = null;

    /**
     * 踏板機連接狀態監聽器.
     */
    private static ArrayList<ConnectionStateListener> sTrainerConnectionStateListenerList = new ArrayList<>();

    /**
     * Calibration監聽器.
     */
    private static CalibrationListener sCalibrationListener = null;

    /**
     * Noza連接Helper.
     */
    private static NozaHelper sNozaHelper = null;

    /**
     * MAGENE連接Helper.
     */
    private static MageneHelper sMageneHelper = null;

    /**
     * WAHOO連接Helper.
     */
    private static WahooHelper sWahooHelper = null;

    /**
     * TACX連接Helper.
     */
    private static TacxHelper sTacxHelper = null;

    /**
     * FTM連接Helper.
     */
    private static FitnessMachineHelper sFitnessMachineHelper = null;

    /**
     * 踏板機連接狀態.
     */
    private static boolean sbTrainerConnected = false;

    /**
     * 踏板機類型
     */
    private static int sTrainerType = 0;

    /**
     * 輪胎車輪大小.
     */
    private static int sTrainerWheelSize = 2096;

    /**
     * 上次車目輪轉動時間.
     */
    private static long sTrainerLastTimestamp = 0;

    /**
     * HRM連接狀態監聽器.
     */
    private static ArrayList<ConnectionStateListener> sHrmConnectionStateListenerList = new ArrayList<>();

    /**
     * HRM連接狀態.
     */
    private static boolean sbHRMConnected = false;

    /**
     * HRM連接Helper.
     */
    private static HrmHelper sHrmHelper = null;

    /**
     * CSC連接狀態監聽器.
     */
    private static ArrayList<ConnectionStateListener> sCscConnectionStateListenerList = new ArrayList<>();

    /**
     * CSC連接狀態.
     */
    private static boolean sbCSCConnected = false;

    /**
     * CSC連接Helper.
     */
    private static CscHelper sCscHelper = null;

    /**
     * Power level.
     */
    private static double sPower = NO_READING;

    /**
     * Accumulated torque.
     */
    private static double sAccumulatedTorque = NO_READING;

    /**
     * Cumulative wheel revolutions.
     */
    private static double sCumulativeWheelRevolutions = NO_READING;

    /**
     * Last wheel event time.
     */
    private static double sLastWheelEventTime = NO_READING;

    /**
     * BPM.
     */
    private static double sBPM = NO_READING;

    /**
     * Prev cumulative wheel revolutions.
     */
    private static double sPrevCumulativeWheelRevolutions = NO_READING;

    /**
     * Prev last wheel event time.
     */
    private static double sPrevLastWheelEventTime = NO_READING;

    /**
     * Cadence.
     */
    private static double sCadence = NO_READING;

    /**
     * Cumulative crank revolutions.
     */
    private static double sCumulativeCrankRevolutions = NO_READING;

    /**
     * Last crank event time.
     */
    private static double sLastCrankEventTime = NO_READING;

    /**
     * Prev cumulative crank revolutions.
     */
    private static double sPrevCumulativeCrankRevolutions = NO_READING;

    /**
     * Prev last crank event time.
     */
    private static double sPrevLastCrankEventTime = NO_READING;

    /**
     * Accumulated distance.
     */
    private static double sAccumulatedDistance = NO_READING;

    /**
     * Speed.
     */
    private static double sSpeed = NO_READING;

    /**
     * Prev Accumulated distance.
     */
    private static double sPrevAccumulatedDistance = NO_READING;

    /**
     * 取得Noza實體.
     *
     * @param context Context
     * @return NozaHelper
     */
    public static NozaHelper getNozaHelper(Context context) {
        // The helper is built once and then reused. context is read only on this first call, so
        // later calls get the same instance whatever Context they pass. The helper is given the
        // application context, never the caller's own context.
        if (sNozaHelper == null) {
            // Passing a new NozaListener here routes this helper's callbacks into the shared
            // static fields.
            sNozaHelper = new NozaHelper(context.getApplicationContext(), new NozaListener());
        }
        return sNozaHelper;
    }

    /**
     * 取得Magene實體.
     *
     * @param context Context
     * @return MageneHelper
     */
    public static MageneHelper getMageneHelper(Context context) {
        // Same lazy, reused pattern as getNozaHelper; MageneListener receives this helper's
        // callbacks.
        if (sMageneHelper == null) {
            sMageneHelper = new MageneHelper(context.getApplicationContext(), new MageneListener());
        }
        return sMageneHelper;
    }

    /**
     * 取得Wahoo實體.
     *
     * @param context Context
     * @return WahooHelper
     */
    public static WahooHelper getWahooHelper(Context context) {
        if (sWahooHelper == null) {
            sWahooHelper = new WahooHelper(context.getApplicationContext(), new WahooListener());
        }
        return sWahooHelper;
    }

    /**
     * 取得Tacx實體.
     *
     * @param context Context
     * @return TacxHelper
     */
    public static TacxHelper getTacxHelper(Context context) {
        // Same lazy pattern; TacxListener receives this helper's callbacks.
        if (sTacxHelper == null) {
            sTacxHelper = new TacxHelper(context.getApplicationContext(), new TacxListener());
        }
        return sTacxHelper;
    }

    /**
     * 取得FTM實體.
     *
     * @param context Context
     * @return FitnessMachineHelper
     */
    public static FitnessMachineHelper getFitnessMachineHelper(Context context) {
        // Same lazy pattern; FitnessMachineListener receives this helper's callbacks.
        if (sFitnessMachineHelper == null) {
            sFitnessMachineHelper = new FitnessMachineHelper(context.getApplicationContext(), new FitnessMachineListener());
        }
        return sFitnessMachineHelper;
    }

    /**
     * 取得連接狀態.
     *
     * @return 是否連接
     */
    public static boolean IsTrainerConnected() {
        // Set true by any trainer listener's onConnected and false by its onDisconnected. It does
        // not say which trainer is connected; sTrainerType records that.
        return sbTrainerConnected;
    }

    /**
     * 取得HrmHelper實體.
     *
     * @param context Context
     */
    public static HrmHelper getHrmHelper(Context context) {
        // HrmListener never touches sTrainerType, so a heart rate monitor works alongside any
        // trainer type.
        if (sHrmHelper == null) {
            sHrmHelper = new HrmHelper(context.getApplicationContext(), new HrmListener());
        }
        return sHrmHelper;
    }

    /**
     * 取得連接狀態.
     *
     * @return 是否連接
     */
    public static boolean IsHrmConnected() {
        // Changed only by the HrmListener connect and disconnect callbacks.
        return sbHRMConnected;
    }

    /**
     * 取得CscHelper實體.
     *
     * @param context Context
     */
    public static CscHelper getCscHelper(Context context) {
        // CscListener feeds the crank fields. calculateData turns them into cadence only for the
        // four trainer types listed in its second switch.
        if (sCscHelper == null) {
            sCscHelper = new CscHelper(context.getApplicationContext(), new CscListener());
        }
        return sCscHelper;
    }

    /**
     * 取得連接狀態.
     *
     * @return 是否連接
     */
    public static boolean IsCscConnected() {
        return sbCSCConnected;
    }

    /**
     * Register listener.
     *
     * @param listener Listener
     */
    public static void registerListener(Listener listener) {
        // Null is ignored and a listener already present is not added again, so each Listener gets
        // one onValueChanged per update.
        if (listener != null) {
            if (!sListenerList.contains(listener)) {
                sListenerList.add(listener);
            }
        }
    }

    /**
     * Unregister listener.
     *
     * @param listener Listener
     */
    public static void unregisterListener(Listener listener) {
        // Removing a listener that was never registered leaves the list unchanged.
        if (listener != null) {
            sListenerList.remove(listener);
        }
    }

    /**
     * 注冊監聽器，只能注冊一個.
     *
     * @param listener 監聽器
     */
    public static void setEventListener(EventListener listener) {
        // Only one EventListener is held. A new one replaces the old, and passing null keeps the
        // current one instead of clearing it.
        if (listener != null) {
            sEventListener = listener;
        }
    }

    /**
     * 注冊踏板機連接狀態監聽器.
     *
     * @param listener Listener
     */
    public static void registerTrainerConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            // Removing before adding keeps a single entry per listener and moves a re-registered
            // listener to the end, so it is notified last.
            sTrainerConnectionStateListenerList.remove(listener);
            sTrainerConnectionStateListenerList.add(listener);
        }
    }

    /**
     * 取消注冊踏板機連接狀態監聽器.
     *
     * @param listener Listener
     */
    public static void unregisterTrainerConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            sTrainerConnectionStateListenerList.remove(listener);
        }
    }

    /**
     * 注冊HRM連接狀態監聽器.
     *
     * @param listener Listener
     */
    public static void registerHrmConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            // Same remove-then-add rule as the trainer list, so an HRM listener is never notified
            // twice.
            sHrmConnectionStateListenerList.remove(listener);
            sHrmConnectionStateListenerList.add(listener);
        }
    }

    /**
     * 取消注冊HRM連接狀態監聽器.
     *
     * @param listener Listener
     */
    public static void unregisterHrmConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            sHrmConnectionStateListenerList.remove(listener);
        }
    }

    /**
     * 注冊CSC連接狀態監聽器.
     *
     * @param listener Listener
     */
    public static void registerCscConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            sCscConnectionStateListenerList.remove(listener);
            sCscConnectionStateListenerList.add(listener);
        }
    }

    /**
     * 取消注冊CSC連接狀態監聽器.
     *
     * @param listener Listener
     */
    public static void unregisterCscConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            sCscConnectionStateListenerList.remove(listener);
        }
    }

    /**
     * 釋放資源.
     */
    public static void close() {
        // Full teardown. Each helper is closed and set to null so the next getter builds a new
        // one, and every listener list, the event listener and sTrainerType are cleared. This
        // method does not reset the connection flags, the stored readings or sCalibrationListener.
        Log.v(TAG, "[close]");
        if (sNozaHelper != null) {
            sNozaHelper.closeBLE();
            sNozaHelper = null;
        }
        if (sMageneHelper != null) {
            sMageneHelper.closeBLE();
            sMageneHelper = null;
        }
        if (sWahooHelper != null) {
            sWahooHelper.closeBLE();
            sWahooHelper = null;
        }
        if (sTacxHelper != null) {
            sTacxHelper.closeBLE();
            sTacxHelper = null;
        }
        if (sFitnessMachineHelper != null) {
            sFitnessMachineHelper.closeBLE();
            sFitnessMachineHelper = null;
        }
        if (sHrmHelper != null) {
            sHrmHelper.closeBLE();
            sHrmHelper = null;
        }
        if (sCscHelper != null) {
            sCscHelper.closeBLE();
            sCscHelper = null;
        }
        sListenerList.clear();
        sEventListener = null;
        // With sTrainerType at 0, the resistance, calibration and smoothing methods take their
        // default branch and return false or 0 until a trainer connects again.
        sTrainerType = 0;
        sTrainerConnectionStateListenerList.clear();
        sHrmConnectionStateListenerList.clear();
        sCscConnectionStateListenerList.clear();
    }

    /**
     * 設定阻力，依據Power.
     *
     * @param power 目標Power bit/W
     * @return 是否發送成功
     */
    public static boolean setTrainerResistanceByPower(int power) {
        // The command goes to the helper for the type recorded by the most recent onConnected. No
        // disconnect callback clears sTrainerType, so calls made after a disconnect are still
        // routed to that helper. DEVICE_TYPE_FTM and 0 have no case and return false without
        // sending anything.
        boolean rtn = false;
        switch (sTrainerType) {
            case DEVICE_TYPE_NOZA:
                rtn = CommandHelper.setNozaResistanceByPower(power, sNozaHelper);
                break;
            case DEVICE_TYPE_MAGENE:
                rtn = CommandHelper.setMageneResistanceByPower(power, sMageneHelper);
                break;
            case DEVICE_TYPE_WAHOO:
                rtn = CommandHelper.setWahooResistanceByPower(power, sWahooHelper);
                break;
            case DEVICE_TYPE_TACX:
                rtn = CommandHelper.setTacxResistanceByPower(power, sTacxHelper);
                break;
            default:
        }
        return rtn;
    }

    /**
     * 設定阻力，依據坡度.
     *
     * @param slope 坡度 %
     * @return 是否發送成功
     */
    public static boolean setTrainerResistanceBySlope(float slope) {
        // Routed exactly like setTrainerResistanceByPower; slope is passed on unchanged as a
        // percentage.
        boolean rtn = false;
        switch (sTrainerType) {
            case DEVICE_TYPE_NOZA:
                rtn = CommandHelper.setNozaResistanceBySlope(slope, sNozaHelper);
                break;
            case DEVICE_TYPE_MAGENE:
                rtn = CommandHelper.setMageneResistanceBySlope(slope, sMageneHelper);
                break;
            case DEVICE_TYPE_WAHOO:
                rtn = CommandHelper.setWahooResistanceBySlope(slope, sWahooHelper);
                break;
            case DEVICE_TYPE_TACX:
                rtn = CommandHelper.setTacxResistanceBySlope(slope, sTacxHelper);
                break;
            default:
        }
        return rtn;
    }

    /**
     * 設定阻力等級.
     *
     * @param level 目標阻力
     * @return 是否發送成功
     */
    public static boolean setTrainerResistance(float level) {
        // Routed like the other resistance setters; level is passed through as given.
        boolean rtn = false;
        switch (sTrainerType) {
            case DEVICE_TYPE_NOZA:
                rtn = CommandHelper.setNozaResistance(level, sNozaHelper);
                break;
            case DEVICE_TYPE_MAGENE:
                rtn = CommandHelper.setMageneResistance(level, sMageneHelper);
                break;
            case DEVICE_TYPE_WAHOO:
                rtn = CommandHelper.setWahooResistance(level, sWahooHelper);
                break;
            case DEVICE_TYPE_TACX:
                rtn = CommandHelper.setTacxResistance(level, sTacxHelper);
                break;
            default:
        }
        return rtn;
    }

    /**
     * 開始Spin down校正.
     *
     * @param listener 校正監聽器
     * @return 是否發送成功
     */
    public static boolean startTrainerSpinDownCalibration(CalibrationListener listener) {
        // Only a DEVICE_TYPE_MAGENE trainer can start spin-down. For any other type the listener
        // is not stored and false is returned.
        boolean rtn = false;
        switch (sTrainerType) {
            case DEVICE_TYPE_MAGENE:
                // A null listener keeps the calibration listener set earlier. Calibration pages
                // from MageneListener and TacxListener then still reach it.
                if (listener != null) {
                    sCalibrationListener = listener;
                }
                rtn = CommandHelper.startMageneSpinDownCalibration(sMageneHelper);
                break;
            default:
        }
        return rtn;
    }

    /**
     * 改變功率平滑.
     *
     * @param enable 開/關
     * @return 是否發送成功
     */
    public static boolean setTrainerDataSmooth(boolean enable) {
        // Smoothing is only switched for DEVICE_TYPE_MAGENE; every other type returns false.
        boolean rtn = false;
        switch (sTrainerType) {
            case DEVICE_TYPE_MAGENE:
                if (enable) {
                    rtn = sMageneHelper.enableDataSmooth();
                } else {
                    rtn = sMageneHelper.disableDataSmooth();
                }
                break;
            default:
        }
        return rtn;
    }

    /**
     * 取得功率平滑狀態.
     *
     * @return 狀態
     */
    public static int getTrainerDataSmooth() {
        // 0 is also returned for every type other than DEVICE_TYPE_MAGENE, so a caller cannot use
        // this value alone to tell an unsupported trainer from a status of 0.
        int rtn = 0;
        switch (sTrainerType) {
            case DEVICE_TYPE_MAGENE:
                rtn = sMageneHelper.getDataSmoothStatus();
                break;
            default:
        }
        return rtn;
    }

    /**
     * 移除校正監聽器.
     */
    public static void unregisterCalibrationListener() {
        // From now on, calibration pages with mode 1.0 or 2.0 are dropped until
        // startTrainerSpinDownCalibration is given a new listener.
        sCalibrationListener = null;
    }

    /**
     * 設定車輪圓周.
     *
     * @param mm 單位mm
     */
    public static void setTrainerWheelSize(int mm) {
        // Zero and negative sizes are ignored and the previous value is kept, 2096 mm by default.
        // The size only affects DEVICE_TYPE_NOZA and DEVICE_TYPE_WAHOO, whose distance and speed
        // come from wheel revolutions.
        if (mm > 0) {
            sTrainerWheelSize = mm;
        }
    }

    /**
     * 是否啟用Power過濾，2000以上會被忽略.
     *
     * @param enable 是否開啟
     */
    public static void setPowerFilterEnabled(boolean enable) {
        // Applies only to samples that arrive after the change; readings already stored are not
        // checked again.
        sbPowerFilterEnabled = enable;
    }

    /**
     * 取得玩車輪閒置時間(ms).
     *
     * @return 時間
     */
    public static long getTrainerIdleTimeMS() {
        // sTrainerLastTimestamp moves forward only in calculateData, on a trainer update that
        // shows distance or power (speed for DEVICE_TYPE_FTM). Before any such update it is 0, so
        // the result is the whole current epoch time in ms.
        long now = Calendar.getInstance().getTimeInMillis();
        long idle = now - sTrainerLastTimestamp;
        Log.d(TAG, "[getTrainerIdleTimeMS]" + idle);
        return idle;
    }

    /**
     * 取得HRM BPM.
     *
     * @return the 值
     */
    public static double getHRMReading() {
        // NO_READING (-1.0) until a heart rate arrives and again after the HRM disconnects.
        // FitnessMachineListener also writes this field.
        return sBPM;
    }

    /**
     * 取得Cadence.
     *
     * @return the 值
     */
    public static double getCSCReading() {
        // Holds the cadence last computed by calculateData from crank data, or the value
        // FitnessMachineListener set directly. After a CSC disconnect it is NO_READING.
        return sCadence;
    }

    /**
     * 關閉所有連接.
     */
    public static void closeAllBLE() {
        // Unlike close(), this keeps the helpers and every listener, so the getters return the
        // same helper instances afterwards and registrations stay in place.
        if (sNozaHelper != null) {
            sNozaHelper.closeBLE();
        }
        if (sMageneHelper != null) {
            sMageneHelper.closeBLE();
        }
        if (sWahooHelper != null) {
            sWahooHelper.closeBLE();
        }
        if (sTacxHelper != null) {
            sTacxHelper.closeBLE();
        }
        if (sFitnessMachineHelper != null) {
            sFitnessMachineHelper.closeBLE();
        }
        if (sHrmHelper != null) {
            sHrmHelper.closeBLE();
        }
        if (sCscHelper != null) {
            sCscHelper.closeBLE();
        }
    }

    /**
     * 計算資料.
     *
     * @param checkIdle 判斷是否閒置
     * @return 陣列 (0. Distance, 1. Cadence, 2. Power, 3. Speed, 4. BPM)
     */
    private static double[] calculateData(boolean checkIdle) {
        // These stay 0.0 when the current/previous pair is not ready. The first trainer sample
        // after a connect or reset therefore yields 0 distance and, apart from DEVICE_TYPE_FTM, 0
        // speed.
        double calDistance = 0.0;
        double calCadence = 0.0;
        double calSpeed = 0.0;
        // The first switch derives distance and speed from trainer data, and the second derives
        // cadence from crank data. The returned cadence slot is always read from sCadence, so the
        // first switch's use of calCadence never reaches the output.
        switch (sTrainerType) {
            case DEVICE_TYPE_NOZA:
            case DEVICE_TYPE_WAHOO:
                // ready 判斷
                if (sLastWheelEventTime != sPrevLastWheelEventTime && sPrevLastWheelEventTime != NO_READING) {
                    // Wheel event times count in 1/2048 s and roll over, so a smaller new time
                    // means the counter wrapped and 65536 is added back. Example: previous 65000,
                    // new 500 gives 500 - 65000 + 65536 = 1036 ticks, about 0.506 s.
                    int max = 65536;
                    // wrap around
                    if (sLastWheelEventTime < sPrevLastWheelEventTime) {
                        calDistance = sCumulativeWheelRevolutions - sPrevCumulativeWheelRevolutions;
                        // Here calCadence holds elapsed wheel time in 1/2048 s ticks, not cadence.
                        // It only serves to compute speed.
                        calCadence = sLastWheelEventTime - sPrevLastWheelEventTime + max;
                    } else {
                        calDistance = sCumulativeWheelRevolutions - sPrevCumulativeWheelRevolutions;
                        calCadence = sLastWheelEventTime - sPrevLastWheelEventTime;
                    }
                    // 計算
                    calDistance = calDistance * sTrainerWheelSize / 1000;
                    // Revolutions times wheel size in mm divided by 1000 gives metres, and speed
                    // is metres per second. Example: 2 revolutions at 2096 mm give 4.192 m; 1024
                    // ticks / 2048 is 0.5 s, so speed is 8.384 m/s.
                    calSpeed = calDistance / (calCadence / 2048.0);
                    // 用於idle判斷
                    if (checkIdle) {
                        // Idle time is refreshed only on calls with checkIdle true that show
                        // movement or positive power.
                        if (calDistance > 0 || sPower > 0) {
                            sTrainerLastTimestamp = Calendar.getInstance().getTimeInMillis();
                        }
                    } else {
                        // Calls with checkIdle false reuse the same stored pair, so distance is
                        // zeroed. A delta is then reported only by the trainer update that
                        // produced it, not again by HRM, CSC or power-only updates. Speed is still
                        // returned.
                        calDistance = 0;
                    }
                }
                break;
            case DEVICE_TYPE_MAGENE:
            case DEVICE_TYPE_TACX:
                // ready 判斷
                if (sAccumulatedDistance != sPrevAccumulatedDistance && sPrevAccumulatedDistance != NO_READING) {
                    // Accumulated distance counts 0 to 255 and wraps. Example: previous 250 and
                    // new 4 give 4 - 250 + 256 = 10.
                    int max = 256;
                    // wrap around
                    if (sAccumulatedDistance < sPrevAccumulatedDistance) {
                        calDistance = sAccumulatedDistance - sPrevAccumulatedDistance + max;
                    } else {
                        calDistance = sAccumulatedDistance - sPrevAccumulatedDistance;
                    }
                    // Speed is taken as the device reports it rather than derived from the wheel.
                    // It is returned only when the distance pair is ready; otherwise 0.0 is sent.
                    calSpeed = sSpeed;
                    // 用於idle判斷
                    if (checkIdle) {
                        if (calDistance > 0 || sPower > 0) {
                            sTrainerLastTimestamp = Calendar.getInstance().getTimeInMillis();
                        }
                    } else {
                        calDistance = 0;
                    }
                }
                break;
            case DEVICE_TYPE_FTM:
                // For DEVICE_TYPE_FTM, speed is copied before the readiness check, so it is
                // returned even when distance has not changed.
                calSpeed = sSpeed;
                // ready 判斷
                if (sAccumulatedDistance != sPrevAccumulatedDistance && sPrevAccumulatedDistance != NO_READING) {
                    int max = 256;
                    // wrap around
                    if (sAccumulatedDistance < sPrevAccumulatedDistance) {
                        calDistance = sAccumulatedDistance - sPrevAccumulatedDistance + max;
                    } else {
                        calDistance = sAccumulatedDistance - sPrevAccumulatedDistance;
                    }
                    // 用於idle判斷
                    if (checkIdle) {
                        // For this type the idle test uses reported speed in place of power.
                        if (calDistance > 0 || sSpeed > 0) {
                            sTrainerLastTimestamp = Calendar.getInstance().getTimeInMillis();
                        }
                    } else {
                        calDistance = 0;
                    }
                }
                break;
            default:
        }

        // Cadence is computed from the crank fields only while sTrainerType is one of these four
        // types. For 0 or DEVICE_TYPE_FTM, the array carries sCadence as last set elsewhere:
        // NO_READING, or the FTM's own cadence.
        switch (sTrainerType) {
            case DEVICE_TYPE_NOZA:
            case DEVICE_TYPE_MAGENE:
            case DEVICE_TYPE_WAHOO:
            case DEVICE_TYPE_TACX:
                // ready 判斷
                if (sLastCrankEventTime != sPrevLastCrankEventTime && sPrevLastCrankEventTime != NO_READING) {
                    // Crank event time counts 1/1024 s ticks in 16 bits. Example: previous 1000
                    // and new 2024 give 1024 ticks, 1.0 s; previous 65000 and new 488 wrap to 488
                    // - 65000 + 65536 = 1024 ticks, also 1.0 s.
                    int max = 65536;
                    // wrap around
                    if (sLastCrankEventTime < sPrevLastCrankEventTime) {
                        calCadence = (sLastCrankEventTime - sPrevLastCrankEventTime + max) / 1024.0;
                    } else {
                        calCadence = (sLastCrankEventTime - sPrevLastCrankEventTime) / 1024.0;
                    }
                    // 計算
                    calCadence = (sCumulativeCrankRevolutions - sPrevCumulativeCrankRevolutions) / calCadence;
                    // Revolutions per second times 60 gives revolutions per minute. Example: 2
                    // revolutions in 1.0 s become 120.
                    calCadence = (calCadence * 60);
                    // Stored so that HRM, power-only and other calls without a new crank sample
                    // keep returning this cadence.
                    sCadence = calCadence;
                } else if (sLastCrankEventTime == sPrevLastCrankEventTime && sPrevLastCrankEventTime != NO_READING) {
                    // An event time equal to the previous one means no crank revolution since the
                    // last sample, so cadence drops to 0.
                    calCadence = 0;
                    sCadence = calCadence;
                }

                break;
            default:
        }

        return new double[]{calDistance, sCadence, sPower, calSpeed, sBPM};
    }

    /**
     * 通知監聽器.
     *
     * @param checkIdle 判斷是否閒置
     */
    private static void notifyListeners(boolean checkIdle) {
        // The array is computed once per call and the same instance goes to every listener. A
        // listener that edits it changes what the listeners after it receive.
        double[] data = calculateData(checkIdle);

        for (Listener l : sListenerList) {
            l.onValueChanged(data);
        }
    }

    /**
     * 通知監聽器踏板機連接.
     */
    private static void notifyTrainerConnected() {
        // Trainer listeners call this before resetTrainerData, so connection listeners run while
        // the previous session's readings are still stored.
        for (ConnectionStateListener l : sTrainerConnectionStateListenerList) {
            l.onConnected();
        }
    }

    /**
     * 通知監聽器踏板機中斷.
     */
    private static void notifyTrainerDisconnected() {
        for (ConnectionStateListener l : sTrainerConnectionStateListenerList) {
            l.onDisconnected();
        }
    }

    /**
     * 通知監聽器HRM連接.
     */
    private static void notifyHRMConnected() {
        for (ConnectionStateListener l : sHrmConnectionStateListenerList) {
            l.onConnected();
        }
    }

    /**
     * 通知監聽器HRM中斷.
     */
    private static void notifyHRMDisconnected() {
        for (ConnectionStateListener l : sHrmConnectionStateListenerList) {
            l.onDisconnected();
        }
    }

    /**
     * 通知監聽器CSC連接.
     */
    private static void notifyCSCConnected() {
        for (ConnectionStateListener l : sCscConnectionStateListenerList) {
            l.onConnected();
        }
    }

    /**
     * 通知監聽器CSC中斷.
     */
    private static void notifyCSCDisconnected() {
        for (ConnectionStateListener l : sCscConnectionStateListenerList) {
            l.onDisconnected();
        }
    }

    /**
     * Only power, torque, wheel and accumulated distance fields are cleared. Speed and cadence
     * keep their values.
     */
    private static void resetTrainerData() {
        // Clearing the Prev fields as well makes the readiness checks in calculateData fail until
        // two new samples arrive. A reconnect therefore never diffs against the previous session's
        // data.
        sPower = NO_READING;
        sAccumulatedDistance = NO_READING;
        sPrevAccumulatedDistance = NO_READING;
        sAccumulatedTorque = NO_READING;
        sCumulativeWheelRevolutions = NO_READING;
        sLastWheelEventTime = NO_READING;
        sPrevCumulativeWheelRevolutions = NO_READING;
        sPrevLastWheelEventTime = NO_READING;
    }

    private static void resetHRMData() {
        // Reset so that, after a reconnect, the first heart rate differs from sBPM and is sent,
        // unless it is -1.0 itself.
        sBPM = NO_READING;
    }

    private static void resetCSCData() {
        // All four crank fields go to NO_READING, so cadence needs two fresh samples after a
        // reconnect.
        sCumulativeCrankRevolutions = NO_READING;
        sLastCrankEventTime = NO_READING;
        sPrevCumulativeCrankRevolutions = NO_READING;
        sPrevLastCrankEventTime = NO_READING;
        sCadence = NO_READING;
    }

    private static void sendTrainerDisconnectReading() {
        // Distance and speed are sent as NO_READING instead of being computed. This runs after
        // resetTrainerData, so power is NO_READING too, while cadence and BPM carry their last
        // values.
        double distance = BLEGateway.NO_READING;
        double speed = BLEGateway.NO_READING;
        double cadence = sCadence;
        double power = sPower;
        double bpm = sBPM;

        double[] data = {distance, cadence, power, speed, bpm};
        for (Listener l : sListenerList) {
            l.onValueChanged(data);
        }
    }

    private static void sendHRMDisconnectReading() {
        // calculateData(false) zeroes distance and leaves idle time alone. BPM in the array is
        // NO_READING because resetHRMData ran first.
        double[] data = calculateData(false);
        for (Listener l : sListenerList) {
            l.onValueChanged(data);
        }
    }

    private static void sendCSCDisconnectReading() {
        // This runs after resetCSCData, so the crank fields fail both checks in calculateData and
        // the cadence slot is NO_READING.
        double[] data = calculateData(false);
        for (Listener l : sListenerList) {
            l.onValueChanged(data);
        }
    }

    /**
     * Listener.
     */
    public interface Listener {
        /**
         * 讀值改變
         *
         * @param data Data
         */
        void onValueChanged(double[] data);
    }

    /**
     * 連接狀態監聽器.
     */
    public interface ConnectionStateListener {
        /**
         * 連接.
         */
        void onConnected();

        /**
         * 中斷.
         */
        void onDisconnected();
    }

    /**
     * At most one instance is held, in sEventListener. The trainer listener classes skip these
     * callbacks when none is set.
     */
    public interface EventListener {

        /**
         * FitnessMachineListener.onFeatureRead passes the fitness machine feature flags first and
         * the target setting feature flags second.
         */
        void onFitnessMachineFeatureRead(boolean[] boolArray, boolean[] boolArray2);

        /**
         * 讀到韌體版本
         *
         * @param version 版本
         */
        void onFirmwareVersionRead(String version);

        /**
         * 讀到訓練平滑設定
         *
         * @param isDataSmooth 是否啟動
         */
        void onDataSmoothRead(boolean isDataSmooth);
    }

    /**
     * Calibration監聽器.
     */
    public interface CalibrationListener {
        /**
         * 收到校正資料
         *
         * @param data Data
         */
        void onValueChanged(double[] data);
    }

    /**
     * 諾正感應器監聽器.
     */
    private static class NozaListener implements NozaHelper.BLEListener {

        private static final String TAG = "Tool_NozaListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@NozaListener]" + bleDevice.getName());

            sbTrainerConnected = true;
            // The trainer that connected most recently decides which calculateData branch reads
            // the shared fields and where resistance commands go.
            sTrainerType = DEVICE_TYPE_NOZA;
            BLEGateway.notifyTrainerConnected();

            // Runs after the connect notification, so the first sample from this device is never
            // diffed against older data.
            BLEGateway.resetTrainerData();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@NozaListener]" + bleDevice.getName());

            sbTrainerConnected = false;
            BLEGateway.notifyTrainerDisconnected();

            BLEGateway.resetTrainerData();

            // Sent after the reset, so listeners receive a final array with distance, speed and
            // power all NO_READING.
            BLEGateway.sendTrainerDisconnectReading();
        }

        /**
         * A timeout leaves the connection flag and readings as they were.
         */
        @Override
        public void onConnectionTimeout(BluetoothDevice bleDevice) {
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, long[] value) {
            // While the filter is on, a sample with power of 2000 or more is dropped whole, wheel
            // data included, and the Prev fields are not shifted. 1999 passes; 2000 does not.
            if (sMaxValidPower > value[1] || !sbPowerFilterEnabled) {
                // Current values move to the Prev fields before they are overwritten, which gives
                // calculateData the consecutive pair it diffs.
                sPrevCumulativeWheelRevolutions = sCumulativeWheelRevolutions;
                sPrevLastWheelEventTime = sLastWheelEventTime;

                // value[0] is not read. Indices 1 to 4 carry power, torque, cumulative wheel
                // revolutions and last wheel event time.
                sPower = value[1];
                sAccumulatedTorque = value[2];
                sCumulativeWheelRevolutions = value[3];
                sLastWheelEventTime = value[4];

                // true marks this as a trainer movement update, so distance is reported and idle
                // time may be refreshed.
                BLEGateway.notifyListeners(true);
            }
        }

        @Override
        public void onDeviceDiscovered(BluetoothDevice bleDevice, int rssi) {
        }

        @Override
        public void onFirmwareVersionRead(String version) {
            Log.d(TAG, "[onFirmwareVersionRead@NozaListener]" + version);
            if (sEventListener != null) {
                sEventListener.onFirmwareVersionRead(version);
            }
        }
    }

    /**
     * MAGENE感應器監聽器.
     */
    private static class MageneListener implements MageneHelper.BLEListener {

        private static final String TAG = "Tool_MageneListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@MageneListener]" + bleDevice.getName());

            sbTrainerConnected = true;
            // DEVICE_TYPE_MAGENE is the only type for which spin-down calibration and data
            // smoothing do anything.
            sTrainerType = DEVICE_TYPE_MAGENE;
            BLEGateway.notifyTrainerConnected();

            BLEGateway.resetTrainerData();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@MageneListener]" + bleDevice.getName());

            sbTrainerConnected = false;
            BLEGateway.notifyTrainerDisconnected();

            BLEGateway.resetTrainerData();

            BLEGateway.sendTrainerDisconnectReading();
        }

        @Override
        public void onConnectionTimeout(BluetoothDevice bleDevice) {
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, double[] value) {
            double mode, power, accumulatedDistance, speed;

            mode = value[0];
            // value[0] selects the page: 16.0 carries distance and speed, 25.0 power, and 1.0 and
            // 2.0 calibration. Any other value is ignored.
            if (mode == 16.0) {
                // Device Data Page
                accumulatedDistance = value[1];
                speed = value[2];

                // Only the distance pair is shifted; this page leaves power untouched.
                sPrevAccumulatedDistance = sAccumulatedDistance;
                sAccumulatedDistance = accumulatedDistance;
                sSpeed = speed;

                BLEGateway.notifyListeners(true);

            } else if (mode == 25.0) {
                // Power Data Page
                power = value[1];

                // Power pages notify with checkIdle false. That array has distance 0, and power
                // alone does not refresh idle time.
                if (sMaxValidPower > power || !sbPowerFilterEnabled) {
                    sPower = value[1];
                    BLEGateway.notifyListeners(false);
                }

            } else if (mode == 1.0 || mode == 2.0) {
                // Calibration Page
                if (sCalibrationListener == null) {
                    return;
                }
                // The raw array is forwarded with value[0] included, so the receiver gets the page
                // mode along with the data.
                sCalibrationListener.onValueChanged(value);
            }
        }

        @Override
        public void onDeviceDiscovered(BluetoothDevice bleDevice, int rssi) {
        }

        @Override
        public void onFirmwareVersionRead(String version) {
            Log.d(TAG, "[onFirmwareVersionRead@MageneListener]" + version);
            if (sEventListener != null) {
                sEventListener.onFirmwareVersionRead(version);
            }
        }

        @Override
        public void onDataSmoothRead(boolean isDataSmooth) {
            Log.d(TAG, "[onDataSmoothRead@MageneListener]" + isDataSmooth);
            // The smoothing state read from the device reaches the app only through the
            // EventListener.
            if (sEventListener != null) {
                sEventListener.onDataSmoothRead(isDataSmooth);
            }
        }

    }

    /**
     * WAHOO感應器監聽器.
     */
    private static class WahooListener implements WahooHelper.BLEListener {

        private static final String TAG = "Tool_WahooListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@WahooListener]" + bleDevice.getName());

            sbTrainerConnected = true;
            // DEVICE_TYPE_WAHOO wheel data goes through the same calculateData branch as
            // DEVICE_TYPE_NOZA.
            sTrainerType = DEVICE_TYPE_WAHOO;
            BLEGateway.notifyTrainerConnected();

            BLEGateway.resetTrainerData();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@WahooListener]" + bleDevice.getName());

            sbTrainerConnected = false;
            BLEGateway.notifyTrainerDisconnected();

            BLEGateway.resetTrainerData();

            BLEGateway.sendTrainerDisconnectReading();
        }

        @Override
        public void onConnectionTimeout(BluetoothDevice bleDevice) {
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, long[] value) {
            // Same filter, Prev shift and value layout as NozaListener.onValueChanged.
            if (sMaxValidPower > value[1] || !sbPowerFilterEnabled) {
                sPrevCumulativeWheelRevolutions = sCumulativeWheelRevolutions;
                sPrevLastWheelEventTime = sLastWheelEventTime;

                sPower = value[1];
                sAccumulatedTorque = value[2];
                sCumulativeWheelRevolutions = value[3];
                sLastWheelEventTime = value[4];

                BLEGateway.notifyListeners(true);
            }

        }

        @Override
        public void onDeviceDiscovered(BluetoothDevice device, int rssi) {

        }

        @Override
        public void onFirmwareVersionRead(String version) {
            Log.d(TAG, "[onFirmwareVersionRead@WahooListener]" + version);
            if (sEventListener != null) {
                sEventListener.onFirmwareVersionRead(version);
            }
        }

    }

    /**
     * TACX感應器監聽器.
     */
    private static class TacxListener implements TacxHelper.BLEListener {

        private static final String TAG = "Tool_TacxListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@TacxListener]" + bleDevice.getName());

            sbTrainerConnected = true;
            // DEVICE_TYPE_TACX shares the accumulated-distance branch of calculateData with
            // DEVICE_TYPE_MAGENE, but has no spin-down or smoothing case.
            sTrainerType = DEVICE_TYPE_TACX;
            BLEGateway.notifyTrainerConnected();

            BLEGateway.resetTrainerData();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@TacxListener]" + bleDevice.getName());

            sbTrainerConnected = false;
            BLEGateway.notifyTrainerDisconnected();

            BLEGateway.resetTrainerData();

            BLEGateway.sendTrainerDisconnectReading();
        }

        @Override
        public void onConnectionTimeout(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnectionTimeout@TacxListener]" + bleDevice.getName());
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, double[] value) {
            double mode, power, accumulatedDistance, speed;
            mode = value[0];
            // Page handling matches MageneListener. Pages 1.0 and 2.0 reach sCalibrationListener,
            // which only startTrainerSpinDownCalibration sets, and only while the type is
            // DEVICE_TYPE_MAGENE.
            if (mode == 16.0) {
                accumulatedDistance = value[1];
                speed = value[2];

                sPrevAccumulatedDistance = sAccumulatedDistance;
                sAccumulatedDistance = accumulatedDistance;
                sSpeed = speed;

                BLEGateway.notifyListeners(true);
            } else if (mode == 25.0) {
                power = value[1];

                if (sMaxValidPower > power || !sbPowerFilterEnabled) {
                    sPower = value[1];
                    BLEGateway.notifyListeners(false);
                }
            } else if (mode == 1.0 || mode == 2.0) {
                if (sCalibrationListener == null) {
                    return;
                }
                sCalibrationListener.onValueChanged(value);
            }
        }

        @Override
        public void onDeviceDiscovered(BluetoothDevice device, int rssi) {
            Log.d(TAG, "[onDeviceDiscovered@TacxListener]" + device.getName());
        }

        @Override
        public void onFirmwareVersionRead(String version) {
            Log.d(TAG, "[onFirmwareVersionRead@TacxListener]" + version);
            if (sEventListener != null) {
                sEventListener.onFirmwareVersionRead(version);
            }
        }

    }

    /**
     * FTM感應器監聽器.
     */
    private static class FitnessMachineListener implements FitnessMachineHelper.BLEListener {

        private static final String TAG = "Tool_FitnessMachineListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@FitnessMachineListener]" + bleDevice.getName());

            sbTrainerConnected = true;
            // DEVICE_TYPE_FTM has no case in the resistance setters, so they return false while
            // this is the current type.
            sTrainerType = DEVICE_TYPE_FTM;
            BLEGateway.notifyTrainerConnected();

            BLEGateway.resetTrainerData();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@FitnessMachineListener]" + bleDevice.getName());

            sbTrainerConnected = false;
            BLEGateway.notifyTrainerDisconnected();

            BLEGateway.resetTrainerData();

            BLEGateway.sendTrainerDisconnectReading();
        }

        @Override
        public void onConnectionTimeout(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnectionTimeout@FitnessMachineListener]" + bleDevice.getName());
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, double[] value) {
            double power, cadence, accumulatedDistance, speed, BPM;

            // By Java precedence this reads as (power present and below 2000) or filter off. With
            // the filter on, a power of -1.0 drops the whole sample. With it off, every sample
            // passes, NO_READING power included.
            if (value[3] != NO_READING && sMaxValidPower > value[3] || !sbPowerFilterEnabled) {
                // This layout differs from the other trainers: 0 distance, 1 cadence, 2 speed, 3
                // power, 4 heart rate.
                power = value[3];
                cadence = value[1];
                accumulatedDistance = value[0];
                speed = value[2];
                BPM = value[4];

                // Only the distance pair keeps a previous value; calculateData diffs it with the
                // 256 wrap.
                sPrevAccumulatedDistance = sAccumulatedDistance;
                sAccumulatedDistance = accumulatedDistance;
                // Cadence and BPM are written directly. They replace any value from a CSC or HRM
                // sensor until that sensor's next update, and calculateData does not recompute
                // cadence for this type.
                sCadence = cadence;
                sSpeed = speed;
                sPower = power;
                sBPM = BPM;

                BLEGateway.notifyListeners(true);
            }
        }

        @Override
        public void onDeviceDiscovered(BluetoothDevice device, int rssi) {
            Log.d(TAG, "[onDeviceDiscovered@FitnessMachineListener]" + device.getName());
        }

        @Override
        public void onFeatureRead(boolean[] fitnessMachineFeatureArray, boolean[] targetSettingFeatureArray) {
            if (sEventListener != null) {
                // Both feature arrays are forwarded unchanged, in the order the helper supplied
                // them.
                sEventListener.onFitnessMachineFeatureRead(fitnessMachineFeatureArray, targetSettingFeatureArray);
            }
        }

    }

    /**
     * HRM感應器監聽器.
     */
    private static class HrmListener implements HrmHelper.BLEListener {

        private static final String TAG = "Tool_HrmListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@HrmListener]" + bleDevice.getName());

            // Only the flag changes on connect; sBPM was already reset at the previous disconnect.
            sbHRMConnected = true;
            BLEGateway.notifyHRMConnected();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@HrmListener]" + bleDevice.getName());

            sbHRMConnected = false;
            BLEGateway.notifyHRMDisconnected();

            BLEGateway.resetHRMData();

            BLEGateway.sendHRMDisconnectReading();
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, double bpm) {
            Log.d(TAG, "[onValueChanged@HrmListener]bpm: " + bpm);

            // Equal readings are skipped, so listeners hear only changes in heart rate.
            // notifyListeners(false) sends them with distance 0.
            if (bpm != sBPM) {
                sBPM = bpm;
                notifyListeners(false);
            }
        }

    }

    /**
     * CSC感應器監聽器.
     */
    private static class CscListener implements CscHelper.BLEListener {

        private static final String TAG = "Tool_CscListener";

        @Override
        public void onConnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onConnected@CscListener]" + bleDevice.getName());

            sbCSCConnected = true;
            BLEGateway.notifyCSCConnected();
        }

        @Override
        public void onDisconnected(BluetoothDevice bleDevice) {
            Log.d(TAG, "[onDisconnected@CscListener]" + bleDevice.getName());

            sbCSCConnected = false;
            BLEGateway.notifyCSCDisconnected();

            BLEGateway.resetCSCData();

            BLEGateway.sendCSCDisconnectReading();
        }

        @Override
        public void onValueChanged(BluetoothDevice bleDevice, String macAddress, long[] value) {
            Log.d(TAG, "[onValueChanged@CscListener]value: " + Arrays.toString(value));
            // A negative revolution count or event time rejects the sample without shifting the
            // pair.
            if (value[2] >= 0 && value[3] >= 0) {
                // Shifted before storing, as with the wheel fields. After the first accepted
                // sample the Prev fields still hold NO_READING, so no cadence is derived yet.
                sPrevCumulativeCrankRevolutions = sCumulativeCrankRevolutions;
                sPrevLastCrankEventTime = sLastCrankEventTime;

                sCumulativeCrankRevolutions = value[2];
                sLastCrankEventTime = value[3];
                // false: crank updates neither report distance nor refresh trainer idle time.
                notifyListeners(false);
            }
        }

    }

}
