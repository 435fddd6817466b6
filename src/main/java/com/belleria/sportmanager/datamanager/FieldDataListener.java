/*
 * Declares a callback that is handed a FieldData value when data changes.
 */
package com.belleria.sportmanager.datamanager;

import com.belleria.sportmanager.datamanager.datamodel.FieldData;

public interface FieldDataListener {
    void onDataChange(FieldData data);
}
