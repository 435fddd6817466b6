/*
 * Describes one not-reach alert: the value type and its unscaled min and max targets.
 */
package com.belleria.sportmanager.training;

/**not reach value data**/
public class AlertNotReachData {

    public AlertValueType alertValueType = AlertValueType.hrm;
    public int maxValue = 0;
    public int minValue = 0;


}
