/*
 * Receives training alerts; Action.processData passes it the types that newly left their target
 * range or newly recovered.
 */
package com.belleria.sportmanager.training;

import java.util.ArrayList;

public interface AlertCallback {

    void changeNextAfterTenSec(int stepIndex, int actionIndex);

    void changeNextAfterDistanceM(int stepIndex, int actionIndex);

    void notReachValue(ArrayList<AlertNotReachData> alertNotReachDataList);

    void reachValue(ArrayList<AlertValueType> alertValueTypeList);

}
