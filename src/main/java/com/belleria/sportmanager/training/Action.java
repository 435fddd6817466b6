/*
 * Evaluates one workout interval against live sensor readings. Each processData call checks power,
 * heart rate, cadence and speed against the interval's targets, raises not-reach and reach alerts
 * through AlertCallback, and keeps per-record success bookkeeping. Targets are either plain limits
 * or percentages of the user's calculated FTP, heart rate or threshold speed; checkValue resolves
 * which. Success is judged in 60-unit windows of passTime and added to successCumulativeSec, which
 * Step and Item sum into a completion rate. For ramped intervals the class also pushes an
 * interpolated power target through TrainDataChangeCallback, so both callbacks must be set before
 * processData reaches them.
 */
package com.belleria.sportmanager.training;

import com.belleria.sportmanager.datamanager.datamodel.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Action {

    /**
     * Length of a success window in passTime units; a window closes at each multiple of this
     * value.
     */
    protected static final int CHECK_TIME_PERIOD = 60;
    /**
     * Interval at which ramped intervals resend the power target.
     */
    private static final int CHECK_SEND_POWER_TIME_PERIOD_S = 10;

    //alert reach and not-reach
    protected static final int TRAINING_WARNING_NOT_REACH_TIME_S = -10;
    /**
     * Streak limits used by checkAlert: a not-reach alert fires at -10, and a recovery alert fires
     * at exactly 10.
     */
    protected static final int TRAINING_WARNING_REACH_TIME_S = 10;


    /**
     * Half of a window: 30 qualifying samples make a window successful.
     */
    protected static final int USER_SUCCES_TIME_S_IN_MIN = CHECK_TIME_PERIOD/2;

    /**
     * Marks a limit as unset; when both limits of a target are unset, the target always passes.
     */
    public static final int VALUE_NOT_ASSIGN = -1;
    /**
     * When both limits of a target hold this value, checkValue also always passes.
     */
    public static final int VALUE_MAX = -2;


    public long duration;
    public int distance; //unit m
    /**
     * The ftp, hrm and spd limits are percentages of the user's calculated FTP, calculated HR and
     * threshold speed when those bases are non-negative; rpm limits are always raw values.
     */
    public int ftpMin = VALUE_NOT_ASSIGN;
    public int ftpMax = VALUE_NOT_ASSIGN;
    public int hrmMin = VALUE_NOT_ASSIGN;
    public int hrmMax = VALUE_NOT_ASSIGN;
    public int rpmMin = VALUE_NOT_ASSIGN;
    public int rpmMax = VALUE_NOT_ASSIGN;
    public int gear = VALUE_NOT_ASSIGN;
    public int spdMin = VALUE_NOT_ASSIGN;
    public int spdMax = VALUE_NOT_ASSIGN;

    /**
     * Ramp endpoints in percent of FTP. When both are non-negative they replace ftpMin/ftpMax for
     * checking and drive sendConPower.
     */
    public int ftpConStart = VALUE_NOT_ASSIGN;
    public int ftpConEnd = VALUE_NOT_ASSIGN;

    public String title;

    /**
     * Lazy caches for the resolved FTP limits; null means the limit has not been computed yet.
     */
    private Integer checkFTPValueMin = null;
    private Integer checkFTPValueMax = null;

    protected enum Status {
        continueAction, finishAction
    }

    //分時間做個別處理
    private class RecordData {
        private boolean isSuccess = false;

        /**
         * Last passTime seen for this record.
         */
        private long duration = 0;// unit second
        public long successCumulativeSec = 0; // unit second
        private int userSuccessSecond = 0;// (全部ref) 一分鐘內累計Success時間

        private long heartRateSuccessSec = 0; //hrm達標或不到時間統計 -> 用於checkAlert
        private long rpmSuccessSec = 0; //rpm達標或不到時間統計 -> 用於checkAlert
        private long ftpSuccessSec = 0; //ftp達標或不到時間統計 -> 用於checkAlert
        private long speedSuccessSec = 0; //speed達標或不到時間統計 -> 用於checkAlert

        /**
         * passTime at which the current 60-unit window started.
         */
        private long checkStartTime = 0;

        /**
         * Types that have an active not-reach alert and are waiting to recover.
         */
        private Set<AlertValueType> m_AlertTypeSet = new HashSet<AlertValueType>();
    }

    /**
     * One RecordData per record index, created by the constructor; a recordIndex outside [0,
     * recordCount) throws ArrayIndexOutOfBoundsException.
     */
    private RecordData[] m_RecordDataArray = null;
    private AlertCallback m_AlertCallback = null;
    private TrainDataChangeCallback m_TrainDataChangeCallback = null;

    protected long alterDuration = 0;
    protected long spentTime = 0; //spent time during this action

    protected long pace;

    protected int stepIndex = -1;
    protected int actionIndex = -1;
    protected int range;


    public Action(int recordCount) {
        m_RecordDataArray = new RecordData[recordCount];
        //init all recordData
        for (int i = 0; i < recordCount; i++) {
            m_RecordDataArray[i] = new RecordData();
        }
    }

    protected void setAlertCallback(AlertCallback alertCallback) {
        m_AlertCallback = alertCallback;
    }

    protected boolean isSetAlertCallback() {
        return m_AlertCallback != null;
    }

    protected void setTrainDataCallback(TrainDataChangeCallback trainDataCallback) {
        m_TrainDataChangeCallback = trainDataCallback;
    }

    protected boolean isSetTrainDataCallback() {
        return m_TrainDataChangeCallback != null;
    }

    /**
     * Handles one sample for record recordIndex, where passTime is the time elapsed in this
     * interval. Returns finishAction once passTime equals duration or a positive distance target
     * is reached, and continueAction otherwise.
     */
    protected Status processData(long passTime, double traveledDistance, TrainingSensorData sensorData, UserData userData, int recordIndex) {
        RecordData recordData = m_RecordDataArray[recordIndex];

        // These are the bases for the HR and FTP percentage targets; a negative base makes
        // checkValue compare the raw limits instead.
        int checkHrmMeasureValue = userData.getCalculatorHR();
        int checkFTPValuexxxx = userData.getCalculatorFTP();
        int checkFTPMinValue = getCheckFTPValueMin();
        int checkFTPMaxValue = getCheckFTPValueMax();

        boolean isFTPReach = checkValue(sensorData.power, checkFTPMaxValue, checkFTPMinValue, checkFTPValuexxxx);
        boolean isHRReach = checkValue(sensorData.heartRate, hrmMax, hrmMin, checkHrmMeasureValue);
        // Cadence passes -1 as its base, so rpm limits are always compared as raw values.
        boolean isRpmReach = checkValue(sensorData.RPM, rpmMax, rpmMin, -1);
        // Speed limits are scaled against the user's threshold speed.
        boolean isSpeedReach = checkValue(sensorData.speedMeterSecond, spdMax, spdMin, userData.thresholdSpeedMS);

        //checkAlert
        ArrayList<AlertNotReachData> notReachList = new ArrayList<AlertNotReachData>();
        // checkAlert fills these lists only with types whose alert state changed on this sample.
        ArrayList<AlertValueType> reachList = new ArrayList<AlertValueType>();
        //ftp
        recordData.ftpSuccessSec = checkAlert(recordData.m_AlertTypeSet, reachList, notReachList, AlertValueType.ftp, isFTPReach, recordData.ftpSuccessSec, checkFTPMinValue, checkFTPMaxValue);
        //hrm
        recordData.heartRateSuccessSec = checkAlert(recordData.m_AlertTypeSet, reachList, notReachList, AlertValueType.hrm, isHRReach, recordData.heartRateSuccessSec, hrmMin, hrmMax);
        //rpm
        recordData.rpmSuccessSec = checkAlert(recordData.m_AlertTypeSet, reachList, notReachList, AlertValueType.rpm, isRpmReach, recordData.rpmSuccessSec, rpmMin, rpmMax);
        //speed
        recordData.speedSuccessSec = checkAlert(recordData.m_AlertTypeSet, reachList, notReachList, AlertValueType.speed, isSpeedReach, recordData.speedSuccessSec, spdMin, spdMax);


        // m_AlertCallback is dereferenced without a null check, so setAlertCallback must be called
        // before any target can stay missed for ten samples.
        if (notReachList.size() > 0) {
            m_AlertCallback.notReachValue(notReachList);
        }

        if (reachList.size() > 0) {
            m_AlertCallback.reachValue(reachList);
        }

        //check 1min user success => time |0-60| have success time

        if (passTime > recordData.checkStartTime) {
            // Samples at or before checkStartTime are skipped, so the first window counts passTime
            // 1 through 60.
            if (isFTPReach && isHRReach && isRpmReach && isSpeedReach) {
                recordData.userSuccessSecond += 1;
            }
        }

        // A window becomes successful once it has 30 qualifying samples; they need not be
        // consecutive.
        if (recordData.userSuccessSecond >= USER_SUCCES_TIME_S_IN_MIN) {
            recordData.isSuccess = true;
        }

        // At each multiple of 60 the window closes. A successful window credits its full length:
        // 35 qualifying samples between 0 and 60 credit 60, while 29 credit nothing. The window
        // then restarts at passTime.
        if (passTime % CHECK_TIME_PERIOD == 0) {
            if (recordData.isSuccess) {
                recordData.successCumulativeSec = recordData.successCumulativeSec + (passTime - recordData.checkStartTime);
            }

            recordData.isSuccess = false;
            recordData.userSuccessSecond = 0;
            recordData.checkStartTime = passTime;
        }


        // Stores the latest passTime as this record's duration; getTotalDuration sums these
        // values.
        recordData.duration = passTime;
        if (passTime == duration || (traveledDistance >= distance && distance > 0)) {
            // Settles the open partial window when the interval ends. A window shorter than 30 is
            // credited only if every sample in it qualified, e.g. 20 of 20; otherwise the
            // 30-sample rule applies. If the end falls on a multiple of 60, the window was just
            // closed above, so lastTime is 0 and nothing is credited twice.
            long lastTime = passTime - recordData.checkStartTime;
            if (lastTime != 0 && (lastTime < USER_SUCCES_TIME_S_IN_MIN) && (recordData.userSuccessSecond == lastTime)) {
                recordData.successCumulativeSec += recordData.userSuccessSecond;
            } else if (lastTime != 0 && (lastTime >= USER_SUCCES_TIME_S_IN_MIN) && (recordData.isSuccess)) {
                recordData.successCumulativeSec = recordData.successCumulativeSec + (passTime - recordData.checkStartTime);
            }


            return Status.finishAction;
        } else {
            //check need change power
            if (passTime > 0 && ftpConStart >= 0 && ftpConEnd >= 0) {
                // Ramped targets resend power every 10 units of passTime and never at 0; this
                // needs the train-data callback to be set.
                if (passTime % CHECK_SEND_POWER_TIME_PERIOD_S == 0 ) {
                    sendConPower(passTime, traveledDistance, userData);
                }
            }

            return Status.continueAction;
        }
    }

    /**
     * Updates one type's signed streak counter and returns it: a positive value counts consecutive
     * reaching samples and a negative value counts consecutive misses. A miss after a reaching
     * streak resets the counter to 0 rather than -1, so ten misses from a fresh 0 raise the alert,
     * but eleven are needed after a reaching streak. m_AlertTypeSet makes a not-reach alert fire
     * once, and a reach alert fires only for an alerted type when its counter hits exactly 10.
     */
    private long checkAlert(Set<AlertValueType> m_AlertTypeSet, ArrayList<AlertValueType> reachList, ArrayList<AlertNotReachData> notReachList, AlertValueType alertValueType, boolean isValueReach, long tempTime, int nowMinValue, int nowMaxValue) {
        long tempTimeForReturn = 0;
        if (!isValueReach) {
            tempTimeForReturn = (tempTime > 0) ? 0 : tempTime - 1;
            if (tempTimeForReturn <= TRAINING_WARNING_NOT_REACH_TIME_S) {
                if (!m_AlertTypeSet.contains(alertValueType)) {
                    AlertNotReachData notReachData = new AlertNotReachData();
                    notReachData.alertValueType = alertValueType;
                    notReachData.maxValue = nowMaxValue;
                    notReachData.minValue = nowMinValue;
                    notReachList.add(notReachData);
                    m_AlertTypeSet.add(alertValueType);
                }
            }

        } else {
            //value reach
            tempTimeForReturn = (tempTime >= 0) ? tempTime + 1 : 0;
            if (tempTimeForReturn == TRAINING_WARNING_REACH_TIME_S && m_AlertTypeSet.contains(alertValueType)) {
                reachList.add(alertValueType);
                m_AlertTypeSet.remove(alertValueType);
            }
        }
        return tempTimeForReturn;
    }


    /**
     * Decides whether sensorValue meets a target. Non-negative limits are rounded percentages of a
     * non-negative ftpValue, e.g. max 80 with base 250 gives 200; otherwise the limits are used
     * raw.
     */
    private boolean checkValue(double sensorValue, int maxValue, int minValue, double ftpValue) {
        // if maxvalue >= 0 and ftpvalue >= 0 -> check with ftpmeasure
        int checkMax = (maxValue >= 0 && ftpValue >= 0) ? Math.round((float) ((maxValue / 100.0) * ftpValue)) : maxValue;
        //checkMin
        int checkMin = (minValue >= 0 && ftpValue >= 0) ? Math.round((float) (ftpValue * ((minValue / 100.0)))) : minValue;

        // Both limits at -1, or both at -2, always pass. A lone positive max means strictly below
        // it, and a lone positive min means strictly above it. Any other combination is an
        // inclusive range check.
        boolean isValueReach =
                ((checkMax == VALUE_NOT_ASSIGN && checkMin == VALUE_NOT_ASSIGN) ? true : ((checkMax == VALUE_MAX && checkMin == VALUE_MAX) ? true : (checkMin == VALUE_NOT_ASSIGN && checkMax > 0) ? (sensorValue < checkMax) :
                        (checkMax == VALUE_NOT_ASSIGN && checkMin > 0) ? (sensorValue > checkMin) : (sensorValue <= checkMax && sensorValue >= checkMin)));

        return isValueReach;

    }


    /**
     * Interpolates the ramp from ftpConStart to ftpConEnd by progress, using distance when it is
     * set and passTime/duration otherwise. Example: a ramp from 50 to 100 with duration 600 at
     * passTime 300 gives 75%, so an FTP of 200 sends 150 to powerChange.
     */
    private void sendConPower(long passTime, double traveledDistance, UserData userData) {

        float passRate = 0.0f;
        int deltaFtp = ftpConEnd - ftpConStart;
        if (distance > 0) {
            passRate = (float) (traveledDistance / distance);
        } else {
            passRate = (float) ((passTime) / ((double) duration));
        }

        int curFtp = 0;
        if (deltaFtp >= 0) {
            curFtp = ftpConStart + (int) ((deltaFtp) * (passRate));
        } else if (deltaFtp < 0) {
            // For a falling ramp the offset is truncated before it is subtracted, so both
            // directions round toward ftpConStart: a ramp from 100 to 50 at rate 0.33 gives 100 -
            // 16 = 84.
            int passDeltaFtp = (int) (Math.abs(deltaFtp) * passRate);
            curFtp = ftpConStart - passDeltaFtp;
        }

        float conPowerRate = ((float) curFtp / 100f);

        int finalValue = (int) Math.floor(userData.getCalculatorFTP() * conPowerRate);

        m_TrainDataChangeCallback.powerChange(finalValue);

    }

    /**
     * Resolves the FTP lower limit and caches it: the smaller ramp endpoint when both endpoints
     * are set, otherwise ftpMin. Once cached, later changes to these fields are not seen.
     */
    public int getCheckFTPValueMin() {
        if (checkFTPValueMin != null) {
            return checkFTPValueMin;
        } else {
            if (ftpConStart >= 0 && ftpConEnd >= 0) {
                checkFTPValueMin = (ftpConStart >= ftpConEnd) ? ftpConEnd : ftpConStart;
            } else {
                checkFTPValueMin = ftpMin;
            }
            return checkFTPValueMin;
        }
    }

    /**
     * Same caching for the upper limit: the larger ramp endpoint, otherwise ftpMax.
     */
    public int getCheckFTPValueMax() {
        if (checkFTPValueMax != null) {
            return checkFTPValueMax;
        } else {
            if (ftpConStart >= 0 && ftpConEnd >= 0) {
                checkFTPValueMax = (ftpConStart >= ftpConEnd) ? ftpConStart : ftpConEnd;
            } else {
                checkFTPValueMax = ftpMax;
            }
            return checkFTPValueMax;
        }
    }

    /**
     * Sums the last passTime of every record slot.
     */
    protected long getTotalDuration() {
        long totalDuration = 0;
        for (RecordData recordData : m_RecordDataArray) {
            totalDuration += recordData.duration;
        }
        return totalDuration;
    }

    protected int getTotalsuccessCumulativeSec() {
        int totalsuccessCumulativeSec = 0;
        for (RecordData recordData : m_RecordDataArray) {
            totalsuccessCumulativeSec += recordData.successCumulativeSec;
        }
        return totalsuccessCumulativeSec;
    }

    public boolean hasDuration() {
        return duration > 0;
    }

    public boolean hasDistance() {
        return distance > 0;
    }

    /**
     * Copies the configured targets unscaled, so ramp intervals report ftpMin/ftpMax rather than
     * the ramp endpoints; durationS is the last passTime seen for recordIndex.
     */
    protected TrainingRecordFitData generateRecordFitData(int recordIndex) {
        TrainingRecordFitData recordFitData = new TrainingRecordFitData();
        recordFitData.stepName = this.title;
        recordFitData.ftpMin = this.ftpMin;
        recordFitData.ftpMax = this.ftpMax;
        recordFitData.hrmMin = this.hrmMin;
        recordFitData.hrmMax = this.hrmMax;
        recordFitData.rpmMin = this.rpmMin;
        recordFitData.rpmMax = this.rpmMax;
        recordFitData.spdMin = this.spdMin;
        recordFitData.spdMax = this.spdMax;
        recordFitData.gear = this.gear;
        recordFitData.distanceM = this.distance;
        recordFitData.durationS = m_RecordDataArray[recordIndex].duration;
        return recordFitData;
    }
}
