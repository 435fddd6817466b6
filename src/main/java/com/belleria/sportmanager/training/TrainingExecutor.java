/*
 * Drives a workout plan one tick at a time, walking an Item's Steps and their Actions by stepIndex
 * and actionIndex while time and distance for the current action accumulate. Each triggerTimeTick
 * stores sensor and user data, advances time and distance, may send a one-shot hint just before
 * the action ends, and lets the Action decide when it is finished; changeNext then moves on,
 * repeats the step or ends the plan. setItem must come first, and the callbacks should be set
 * before ticking, because the tick path uses itemData and calls the callbacks directly.
 */
package com.belleria.sportmanager.training;

import com.belleria.sportmanager.datamanager.MyLog;
import com.belleria.sportmanager.datamanager.datamodel.TrainingCheckMode;
import com.belleria.sportmanager.datamanager.datamodel.UserData;

import java.util.ArrayList;

public class TrainingExecutor {
    /**
     * The time hint fires only on the tick where exactly this many seconds remain, because the
     * comparison uses ==, not <=.
     */
    public static final int HINT_CHANGE_NEXT_SEC = 10;
    /**
     * The distance hint becomes due once the remaining meters drop to this value or below, and
     * m_AlreadyCallAlertDist keeps it to one call per action.
     */
    public static final int HINT_CHANGE_NEXT_DIS_M = 100;
    /**
     * Picks which of the lap checks decide success in checkSuccessAction; a mode matched by none
     * of its five branches never counts a success.
     */
    private TrainingCheckMode m_TrainingCheckMode = TrainingCheckMode.all;
    private String TAG = getClass().getSimpleName();
    private StateCallback mStateCallback = null;
    private AlertCallback mAlertCallback = null;
    private TrainDataChangeCallback m_TrainDataChangeCallback = null;
    private UserData m_UserData = null;
    private TrainingSensorData m_TrainingSensorData = null;
    private ArrayList<Item> m_ItemList = new ArrayList<>();
    private Item itemData = null;
    // Time
    private long tripTime = 0;
    private long distance = 0;

    // index
    private int stepIndex = 0;
    private int actionIndex = 0;
    private Action curAction = null;
    private int curExpandIndex = -1; // 訓練中目前的Action index (包含loop)

    private int m_SuccessActionCount = 0;
    /**
     * Stays -1 until initData reads the item's expanded action count, and it is the divisor in
     * calculateCompleteRateNew.
     */
    private int m_TotalActionCount = -1; //訓練中執行的總動作

    // temp data for current action only
    private long passedDuration = 0;
    /**
     * Both counters are zeroed by clearTempActionInfo whenever changeNext runs, and passedDistance
     * grows by the sensor distance on each tick.
     */
    private double passedDistance = 0;
    /**
     * -1 means the current action has no duration target; otherwise it is recomputed each tick as
     * duration minus passedDuration and reset to the next action's full duration on a change.
     */
    private long remainDurationS = -1; // remain seconds (for current action)
    private double remainDistanceM = -1; // remain meters (for current action)

    private int loop = 1;

    /**
     * These flags limit the hints to one of each kind per action; promptStepChange and
     * promptActionChange clear them.
     */
    private boolean m_AlreadyCallAlertDist = false; //check if had callback already
    private boolean m_AlreadyCallAlertTime = false; //check if had callback already

    /**
     * Without a provider, checkSuccessAction returns early, so no finished action is counted as
     * successful.
     */
    private DataProvider m_DataProvider = null;

    /*
    設定課表
    return:是否設定成功
     */
    protected boolean setItem(String jsonStr) {
        // A parse failure comes back as null and is rejected here; a missing id parses to 0 and is
        // refused by setItem(Item).
        Item itemFormStr = Utils.jsonStringToItem(jsonStr);
        if (Utils.checkNullAndLog(itemFormStr, TAG, "setItem() - result of parsing itemJsonStr is null!")) {
            return false;
        }
        if (!setItem(itemFormStr)) {
            return false;
        }
        initData();
        return true;
    }

    /**
     * 設定課表
     *
     * @param item
     * @return
     */
    public boolean setItem(Item item) {
        if (Utils.checkNullAndLog(item, TAG, "setItem() - item is null!")) {
            return false;
        }
        // Ids of 0 or below are refused, and the JSON parser yields 0 when the id field is absent.
        if (item.id <= 0) {
            return false;
        }
        // Replacing the item restarts progress from the first action of the first step through
        // initData.
        this.itemData = item;
        initData();
        return true;
    }

    public Item getItem() {
        return this.itemData;
    }

    public boolean setCallback(StateCallback callback) {
        if (Utils.checkNullAndLog(callback, TAG, "setCallback() - the callback is null!")) {
            return false;
        }
        mStateCallback = callback;
        return true;
    }

    public boolean setAlertCallback(AlertCallback callback) {
        if (Utils.checkNullAndLog(callback, TAG, "setAlertCallback() - the callback is null!")) {
            return false;
        }
        mAlertCallback = callback;
        return true;
    }

    public boolean setTrainingDataChangeCallback(TrainDataChangeCallback callback) {
        if (Utils.checkNullAndLog(callback, TAG, "setTrainingDataChangeCallback() - the callback is null!")) {
            return false;
        }
        m_TrainDataChangeCallback = callback;
        return true;
    }

    /*
    設定資料提供者,訓練進行中導入
     */
    public void setDataProvider(DataProvider dataProvider) {
        m_DataProvider = dataProvider;
    }


    public void setCheckMode(TrainingCheckMode trainingCheckMode) {
        m_TrainingCheckMode = trainingCheckMode;
    }


    /**
     * 觸發訓練引擎推進與資訊取得
     *
     * @param sensor 外部感測資料
     * @param user 使用者資料
     */
    public void triggerTimeTick(TrainingSensorData sensor, UserData user) {
        // The inputs are stored first so that processData and the Action's own processing see this
        // tick's values.
        m_UserData = user;
        m_TrainingSensorData = sensor;
        // curAction is resolved again from the indices on each tick because changeNext on the
        // previous tick may have moved them.
        setupCurrentAction();
        // Each call counts as one unit of elapsed time, so for a 60 s action remainDurationS
        // reaches HINT_CHANGE_NEXT_SEC on the 50th tick of that action.
        processTime();
        processData();
        Logger.d("Time", "passedDuration=" + passedDuration);
        // The action change runs last so it sees the time and distance already advanced for this
        // tick.
        processActionChange();
    }

    /**
     * Resets the indices, counters, hint flags and per-action progress, then resolves the first
     * action. It needs itemData already assigned, and it leaves each Step's curLoop untouched.
     */
    private void initData() {
        stepIndex = 0;
        actionIndex = 0;
        curAction = null;
        tripTime = 0;
        m_SuccessActionCount = 0;
        clearTempActionInfo();
        remainDurationS = -1;
        remainDistanceM = -1;
        m_AlreadyCallAlertDist = false;
        m_AlreadyCallAlertTime = false;
        setupCurrentAction();
        // The expanded index is 1-based: the first action of the plan is number 1, and every
        // changeNext adds one.
        curExpandIndex = 1;
        m_TotalActionCount = itemData.getExpandActionCount();
        // The remaining targets are seeded from the first action so the getters report full values
        // before the first tick; a target the action lacks stays -1.
        if (curAction != null && curAction.hasDuration()) {
            remainDurationS = curAction.duration;
        }
        if (curAction != null && curAction.hasDistance()) {
            remainDistanceM = curAction.distance;
        }
    }

    /**
     * Any exception while resolving or wiring the action is printed and swallowed, so the tick
     * continues with whatever curAction was assigned.
     */
    private void setupCurrentAction() {
        try {
            curAction = itemData.getStepFor(stepIndex).getActionFor(actionIndex);
            // Callbacks are attached only to actions that have none yet, so a callback changed
            // after an action was first visited does not reach that action.
            if (!curAction.isSetAlertCallback()) {
                curAction.setAlertCallback(mAlertCallback);
            }
            if (!curAction.isSetTrainDataCallback()) {
                curAction.setTrainDataCallback(m_TrainDataChangeCallback);
            }
            curAction.stepIndex = stepIndex;
            curAction.actionIndex = actionIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processTime() {
        tripTime++;
        passedDuration++;
    }

    private void processData() {
        // With no user or sensor data, this tick adds no distance, but time has already advanced
        // and the action-change check still runs.
        if (Utils.checkNullAndLog(m_UserData, TAG, "processData() - dataProvider is null!")) {
            return;
        }
        if (Utils.checkNullAndLog(m_TrainingSensorData, TAG, "processData() - dataProvider is null!")) {
            return;
        }
        double speeds = m_TrainingSensorData.userDistanceM;
        double tempDis = speeds;
        // The sensor's userDistanceM is added on every tick, so passedDistance is the sum of the
        // values reported since the action began.
        passedDistance += tempDis;
    }

    /**
     * Computes the remaining time and distance for the current action and sends at most one time
     * hint and one distance hint before it ends. It then asks the Action itself whether it has
     * finished, and advances if it has.
     */
    private void processActionChange() {
        if (Utils.checkNullAndLog(itemData, TAG, "processActionChange() - itemData is null!")) {
            return;
        }
        Step curStep = itemData.getStepFor(stepIndex);
        if (Utils.checkNullAndLog(curStep, TAG, "processActionChange() - curStep is null!")) {
            return;
        }
        // This local curAction is resolved fresh from the step and shadows the field of the same
        // name.
        Action curAction = curStep.getActionFor(actionIndex);
        if (Utils.checkNullAndLog(curAction, TAG, "processActionChange() - curAction is null!")) {
            return;
        }
        boolean aboutToNext = false;
        boolean aboutToNext2 = false;
        if (curAction.hasDuration()) {
            // Example: a duration of 300 with passedDuration at 290 leaves 10, which matches
            // HINT_CHANGE_NEXT_SEC; at 291 the remainder is 9 and no time hint is raised.
            remainDurationS = curAction.duration - passedDuration;
            aboutToNext = (remainDurationS == HINT_CHANGE_NEXT_SEC);
        }
        if (curAction.hasDistance()) {
            // Example: a distance of 1000 with passedDistance at 905 leaves 95, which is within
            // HINT_CHANGE_NEXT_DIS_M, so the distance hint becomes due.
            remainDistanceM = (curAction.distance - passedDistance);
            aboutToNext2 = (remainDistanceM <= HINT_CHANGE_NEXT_DIS_M);
        }
        if (aboutToNext || aboutToNext2) {
            boolean notLastAction = true;
            // --- peek the next action index ---
            int nextActionIndex = actionIndex + 1;
            int nextStepIndex = stepIndex;

            Step lookHereStep = curStep;
            Action lookHereAction = lookHereStep.getActionFor(nextActionIndex);
            if (lookHereAction == null) { //loop
                if (lookHereStep.curLoop < lookHereStep.loop) {
                    lookHereAction = lookHereStep.getActionFor(0);
                    nextActionIndex = 0;
                } else {
                    nextStepIndex++;
                    lookHereStep = itemData.getStepFor(nextStepIndex);
                    if (lookHereStep != null) {
                        lookHereAction = lookHereStep.getActionFor(0);
                        nextActionIndex = 0;
                    } else {
                        // No further step means the plan ends with this action, so no hint is
                        // sent.
                        notLastAction = false;
                        nextActionIndex = 0;
                        nextStepIndex = 0;
                    }
                }
            }

            if (notLastAction) { // 不是最後一個動作
                if (lookHereAction != null) { //還有下一個步驟
                    boolean StepTimeStartCallback = false;
                    if (!m_AlreadyCallAlertTime) {
                        if (aboutToNext) {
                            StepTimeStartCallback = true;
                        }
                    }
                    // The time hint takes precedence; on a tick where it fires, the distance hint
                    // waits for a later tick.
                    if (StepTimeStartCallback) {
                        //time to prompt
                        m_AlreadyCallAlertTime = true;
                        mAlertCallback.changeNextAfterTenSec(nextStepIndex, nextActionIndex);

                    } else if (!m_AlreadyCallAlertDist) {
                        if (aboutToNext2) {
                            m_AlreadyCallAlertDist = true;
                            mAlertCallback.changeNextAfterDistanceM(nextStepIndex, nextActionIndex);
                        }
                    }
                }
            }
        }

        // The last argument is curLoop minus one for the current step. On finishAction, the lap is
        // scored before changeNext moves on and resets the per-action counters.
        Action.Status status = curAction.processData(passedDuration, passedDistance, m_TrainingSensorData, m_UserData, curStep.curLoop - 1);
        if (status == Action.Status.finishAction) {
            checkSuccessAction();
            changeNext();
        }
    }

    /**
     * Scores the action just finished against its targets, using lap averages from the
     * DataProvider; the check mode decides which results must pass for m_SuccessActionCount to
     * grow.
     */
    private void checkSuccessAction() {
        if (m_DataProvider == null) {
            return;
        }
        LapData lapData = m_DataProvider.getLapData();
        // Power, heart rate and speed bounds are scaled as percentages of the user's calculated
        // FTP, calculated HR and threshold speed; cadence passes -1 as its base, so its bounds are
        // compared as given.
        boolean isOkFtp = checkValue(lapData.avgPower, curAction.getCheckFTPValueMax(), curAction.getCheckFTPValueMin(), m_UserData.getCalculatorFTP(), "FTP");
        boolean isOkHr = checkValue(lapData.avgHeartRate, curAction.hrmMax, curAction.hrmMin, m_UserData.getCalculatorHR(), "HRM");
        boolean isOkCad = checkValue(lapData.avgCadence, curAction.rpmMax, curAction.rpmMin, -1d, "RPM");
        boolean isOkSpd = checkValue(lapData.avgSpeed, curAction.spdMax, curAction.spdMin, m_UserData.thresholdSpeedMS, "SPD");

        if (m_TrainingCheckMode == TrainingCheckMode.all) {
            if (isOkFtp && isOkHr && isOkCad && isOkSpd) {
                m_SuccessActionCount++;
            }
        } else if (m_TrainingCheckMode == TrainingCheckMode.onlyPower) {
            if (isOkFtp) {
                m_SuccessActionCount++;
            }
        } else if (m_TrainingCheckMode == TrainingCheckMode.onlyHeartRate) {
            if (isOkHr) {
                m_SuccessActionCount++;
            }
        } else if (m_TrainingCheckMode == TrainingCheckMode.onlySpeed) {
            if (isOkSpd) {
                m_SuccessActionCount++;
            }
        } else if (m_TrainingCheckMode == TrainingCheckMode.onlyCadence) {
            if (isOkCad) {
                m_SuccessActionCount++;
            }
        }
    }

    /**
     * Scales the percentage bounds by baseValue and widens each by 5%, then tests value. Example:
     * max 105, min 95 and base 200 give 210 raised to 220 and 190 lowered to 180, so 180 to 220
     * passes. -1/-1 or -2/-2 means no limit.
     */
    private boolean checkValue(double value, int valueMax, int valueMin, double baseValue, String type) {
        // A negative bound or a negative baseValue skips scaling for that side, so the bound is
        // compared as given.
        if (valueMax >= 0 && baseValue >= 0) {
            valueMax = Math.round((float) ((valueMax / 100.0) * baseValue));
            MyLog.v("type=" + type + " ,checkMaxValue 1 =" + valueMax + " ,value=" + value);
            // 上限放寬5%
            valueMax = (int) ((float) valueMax + (float) (valueMax * 0.05));
            MyLog.v("type=" + type + " ,checkMaxValue 2 =" + valueMax + " ,value=" + value);
        }
        if (valueMin >= 0 && baseValue >= 0) {
            valueMin = Math.round((float) (baseValue * (valueMin / 100.0)));
            MyLog.v("type=" + type + " ,checkMinValue 1 =" + valueMin + " ,value=" + value);
            // 下限放寬5%
            valueMin = (int) ((float) valueMin - (float) (valueMin * 0.05));
            MyLog.v("type=" + type + " ,checkMinValue 2 =" + valueMin + " ,value=" + value);
        }
        if (valueMax == -1 && valueMin == -1) {
            return true;
        } else if (valueMax == -2 && valueMin == -2) {
            return true;
        } else if (valueMin == -1 && valueMax > 0) {
            return value < valueMax;
        } else if (valueMax == -1 && valueMin > 0) {
            return value > valueMin;
        } else {
            return ((value <= valueMax) && (value >= valueMin));
        }
    }


    /**
     * 找出下一個動作/步驟
     *
     * @return 下一個動作, 課表結束時為 null
     */
    public Action findNext() {
        // Returns the action that changeNext would move to, reading state only; null means the
        // current action is the last of the plan.
        Step curStep = itemData.getStepFor(getNowStepIndex());
        // --- peek the next action index ---
        int nextActionIndex = actionIndex + 1;
        int nextStepIndex = getNowStepIndex();
        Action nextAction = curStep.getActionFor(nextActionIndex);
        if (nextAction == null && curStep.curLoop == curStep.loop) {
            nextStepIndex++;
            nextActionIndex = 0;
            Step nextStep = itemData.getStepFor(nextStepIndex);
            if (nextStep == null) {
                //the next step is null (item complete)
                return null;
            }
        } else if ((nextAction == null && curStep.curLoop < curStep.loop)) {
            nextActionIndex = 0;
            // loop
        }
        return itemData.getStepFor(nextStepIndex).getActionFor(nextActionIndex);
    }

    /**
     * 變更至下一個動作/步驟
     */
    public void changeNext() {
        // Moves to the next action in the step, or back to action 0 while the step still has
        // repeats (curLoop < loop), or to action 0 of the next step. With no next step, it reports
        // plan completion and leaves the indices where they are.
        Step curStep = itemData.getStepFor(getNowStepIndex());
        // --- peek the next action index ---
        int nextActionIndex = actionIndex + 1;
        Action nextAction = curStep.getActionFor(nextActionIndex);
        if (nextAction == null && curStep.curLoop == curStep.loop) {
            //(cur)action --  action
            //step -- (next)step
            Step nextStep = itemData.getStepFor(stepIndex + 1);
            if (nextStep == null) {
                //the next step is null (item complete)
                promptPlanFinish();
            } else {
                //the next step is ok
                curExpandIndex++;
                stepIndex++;
                actionIndex = 0;
                clearTempActionInfo();
                promptStepChange(stepIndex, actionIndex);
            }
        } else if ((nextAction == null && curStep.curLoop < curStep.loop)) { //loop
            // action -- (next)action
            //re-enter current step
            curExpandIndex++;
            curStep.curLoop++;
            actionIndex = 0;
            promptActionChange(stepIndex, actionIndex);
        } else {
            // action -- (next)action
            curExpandIndex++;
            actionIndex = nextActionIndex;
            promptActionChange(stepIndex, actionIndex);
        }
        // Per-action progress is zeroed on every path, including plan completion.
        clearTempActionInfo();
    }

    private void clearTempActionInfo() {
        passedDuration = 0;
        passedDistance = 0;
    }

    /**
     * return Current (maybe Action, maybe Rest)
     *
     * @return
     */
    public Action getCurAction() {
        // Reads straight from the indices rather than the cached curAction field, so it reflects a
        // move made by changeNext before the next tick.
        Step step = itemData.getStepFor(stepIndex);
        return step.getActionFor(actionIndex);
    }

    public long getRemainDurationS() {
        return remainDurationS;
    }

    public double getRemainDistanceM() {
        return remainDistanceM;
    }

    /**
     * The remaining values are pinned to 0 for targets the finished action had and to -1
     * otherwise; then the success-based completion rate goes to the state callback.
     */
    private void promptPlanFinish() {
        if (curAction.hasDuration()) {
            remainDurationS = 0; //if we reach the last action, there is no duration left
        } else {
            remainDurationS = -1;
        }
        if (curAction.hasDistance()) {
            remainDistanceM = 0; //if we reach the last action, there is no distance left
        } else {
            remainDistanceM = -1;
        }
        float completeRate = calculateCompleteRateNew();
        mStateCallback.finishPlan(completeRate);
    }

    /**
     * Clearing the hint flags lets the new action get its own hints, and the remaining values
     * restart from its full targets before listeners are told.
     */
    private void promptStepChange(int stepIndex, int actionIndex) {
        m_AlreadyCallAlertDist = false;
        m_AlreadyCallAlertTime = false;
        Step step = itemData.getStepFor(stepIndex);
        Action nextAct = step.getActionFor(actionIndex);

        if (nextAct.hasDuration()) {
            remainDurationS = nextAct.duration; //init duration of the next action
        } else {
            remainDurationS = -1;
        }
        if (nextAct.hasDistance()) {
            remainDistanceM = nextAct.distance; //init distance of the next action
        } else {
            remainDistanceM = -1;
        }
        mStateCallback.changeStep(stepIndex, actionIndex);
    }

    /**
     * Same reset as promptStepChange, but reported as an action change within the same step, which
     * also covers the repeat of a step.
     */
    private void promptActionChange(int stepIndex, int actionIndex) {
        m_AlreadyCallAlertDist = false;
        m_AlreadyCallAlertTime = false;
        Step step = itemData.getStepFor(stepIndex);
        Action nextAct = step.getActionFor(actionIndex);
        if (nextAct.hasDuration()) {
            remainDurationS = nextAct.duration; //init duration of the next action
        } else {
            remainDurationS = -1;
        }
        if (nextAct.hasDistance()) {
            remainDistanceM = nextAct.distance; //init distance of the next action
        } else {
            remainDistanceM = -1;
        }
        mStateCallback.changeAction(stepIndex, actionIndex);
    }


    /**
     * This is the rate as the Item computes it; plan completion reports calculateCompleteRateNew
     * instead.
     */
    private float calculateCompleteRate() {
        return itemData.getCompleteRate();
    }

    /**
     * Supplies the lap averages read once for each finished action in checkSuccessAction.
     */
    public interface DataProvider {

        public LapData getLapData();
    }


    /**
     * Averages for the lap just finished, each compared against one target range in checkValue.
     */
    public static class LapData {
        public double avgSpeed;
        public double avgHeartRate;
        public double avgCadence;
        public double avgPower;
    }

    public int getTotalActionCount() {
        return m_TotalActionCount;
    }

    public int getCurExpandIndex() {
        return curExpandIndex;
    }

    public int getNowStepIndex() {
        return stepIndex;
    }

    public int getNowActionIndex() {
        return actionIndex;
    }

    /**
     * Percentage of expanded actions judged successful: 3 successes out of 4 gives 3 / 4 * 100 =
     * 75.0. The float cast comes before the division, so it is not integer division.
     */
    public float calculateCompleteRateNew() {
        float result = 0;
        result = (float) m_SuccessActionCount / m_TotalActionCount * 100;
        return result;
    }
}
