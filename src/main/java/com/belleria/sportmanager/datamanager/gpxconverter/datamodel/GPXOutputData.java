/*
 * Route summary passed to GPXListener.success, built from a GPXData and the path of its written
 * JSON file.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.datamodel;

public class GPXOutputData
{

    //--[Global Variables]-------------------------------------------------------------------------

    public String ID;
    public String name;
    public double distance;
    public double ascent;
    public double descent;
    public int difficulty;
    public String thumbnail;
    public String filePath;


    //--[Constructor]------------------------------------------------------------------------------

    public GPXOutputData(GPXData _GPXData, String _FilePath)
    {
        // Values are read once here, so later changes to the GPXData do not show up; reading the
        // name needs the GPXData's track to be set.
        ID = _GPXData.m_RouteGUID;
        name = _GPXData.getRouteName();
        distance = _GPXData.m_RouteDistance;
        ascent = _GPXData.m_Ascent;
        descent = _GPXData.m_Descent;
        difficulty = _GPXData.m_Difficulty;
        // The thumbnail is always empty.
        thumbnail = "";

        filePath = _FilePath;
    }

}
