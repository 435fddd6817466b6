/*
 * Holds one track point's position and elevation while its trkpt element is being read.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.dataparser;

import com.belleria.sportmanager.datamanager.datamodel.LatLong;

import org.xmlpull.v1.XmlPullParser;

public class GPXTrackSegmentData
{

    private LatLong m_LatLong;
    /**
     * Stays 0 when the point has no ele element or its text does not parse as a float.
     */
    private float m_Ele = 0.0F;

    public GPXTrackSegmentData()
    {
        super();
    }


    public void parserLatLong(XmlPullParser xmlPullParser)
    {
        try
        {
            String latStr = xmlPullParser.getAttributeValue(null, "lat");
            String lngStr = xmlPullParser.getAttributeValue(null, "lon");

            // A missing or malformed lat or lon attribute leaves m_LatLong null, which makes
            // getLatStr and getLngStr throw.
            m_LatLong = new LatLong(Double.parseDouble(latStr), Double.parseDouble(lngStr));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    public void parserElevation(XmlPullParser xmlPullParser)
    {
        try
        {
            m_Ele = Float.parseFloat(xmlPullParser.getText());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public LatLong getLatLng()
    {
        return m_LatLong;
    }

    public String getLatStr()
    {
        return "" + m_LatLong.getLatitude();
    }

    public String getLngStr()
    {
        return "" + m_LatLong.getLongitude();
    }

    public float getEle()
    {
        return m_Ele;
    }

}
