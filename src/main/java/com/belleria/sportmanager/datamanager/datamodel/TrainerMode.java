/*
 * Control modes a trainer command can use, one held per TrainerResistanceData.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public enum TrainerMode {
    slope, resistance, erg
}
