/*
 * Callback contract for GPXFileRunnable: success carries the converted route summary, and each
 * failure callback hands back the original input so the caller can tell which request failed.
 */
package com.belleria.sportmanager.datamanager.gpxconverter;

import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXOutputData;

public interface GPXListener
{
    void success(GPXOutputData _GPXOutputData);
    void outofLimit(GPXInputData _GPXInputData);
    void parserFail(GPXInputData _GPXInputData);
    void writeFileFail(GPXInputData _GPXInputData);
}
