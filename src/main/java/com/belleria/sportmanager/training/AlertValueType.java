package com.belleria.sportmanager.training;

/**alert value type**/
public enum AlertValueType {
    /**
     * At most one not-reach alert per type is outstanding for each record.
     */
    hrm,
    ftp,
    rpm,
    speed
}
