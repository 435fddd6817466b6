/*
 * Describes one conversion request: GPX given either as text or as a file path, plus the folder
 * the JSON file is written to.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.datamodel;

public class GPXInputData
{

    //--[Global Variables]-------------------------------------------------------------------------

    public String gpxStr = null;
    public String filePath = null;
    public String outputFolderPath = null;


    //--[Public Functions]-------------------------------------------------------------------------

    public boolean isStringType()
    {
        // Any non-null gpxStr, even an empty one, takes precedence over filePath.
        if (gpxStr != null)
        {
            return true;
        }

        return false;
    }

}
