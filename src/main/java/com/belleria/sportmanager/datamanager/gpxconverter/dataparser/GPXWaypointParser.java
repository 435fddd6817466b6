/*
 * Collects one wpt element: its lat and lon attributes at the start tag and the text of its name,
 * desc, src, link and type children. GPXData reads it through the getters and files it as a sign
 * or a turn-by-turn instruction according to getWaypointType.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.dataparser;

import android.text.TextUtils;

import com.belleria.sportmanager.datamanager.datamodel.LatLong;

import org.xmlpull.v1.XmlPullParser;

public class GPXWaypointParser extends GPXBaseParser
{

    //--[Global Variables]-------------------------------------------------------------------------

    private static final String TURN_BY_TURN_TYPE = "Belleria Turn by Turn";

    private LatLong m_LatLong;
    private String m_Name = "";
    private String m_Desc = "";
    private String m_Src = "";
    private String m_Link = "";
    private String m_Type = "";

    /**
     * A waypoint without a src element counts as a sign.
     */
    private GpxWaypointSrcType m_GpxWaypointSrcType = GpxWaypointSrcType.smartSign;


    //--[Override Functions]-----------------------------------------------------------------------

    @Override
    public void setStartTag(XmlPullParser xmlPullParser)
    {
        super.setStartTag(xmlPullParser);

        if (getStartTagName().equalsIgnoreCase("wpt"))
        {
            // Unlike track points, errors here are not caught, so a bad wpt position fails the
            // whole conversion with parserFail.
            parserLatLong(xmlPullParser);
        }
    }

    @Override
    public void setEndTag(XmlPullParser _XmlPullParser)
    {
        super.setEndTag(_XmlPullParser);
    }

    @Override
    public void setText(XmlPullParser xmlPullParser)
    {
        super.setText(xmlPullParser);

        if (getStartTagName().equalsIgnoreCase("name"))
        {
            m_Name = xmlPullParser.getText();
        }
        else if (getStartTagName().equalsIgnoreCase("desc"))
        {
            m_Desc = xmlPullParser.getText();
        }
        else if (getStartTagName().equalsIgnoreCase("src"))
        {
            m_Src = xmlPullParser.getText();
            // Each src text event decides the kind again, so only the last one counts.
            if (m_Src.equalsIgnoreCase(TURN_BY_TURN_TYPE))
            {
                m_GpxWaypointSrcType = GpxWaypointSrcType.turnByTurn;
            }
            else
            {
                m_GpxWaypointSrcType = GpxWaypointSrcType.smartSign;
            }
        }
        else if (getStartTagName().equalsIgnoreCase("link"))
        {
            m_Link = xmlPullParser.getText();

        }
        else if (getStartTagName().equalsIgnoreCase("type"))
        {
            // The type text becomes the sign type or, for instructions, the direction.
            m_Type = xmlPullParser.getText();

        }
    }


    private void parserLatLong(XmlPullParser xmlPullParser)
    {
        String latStr = xmlPullParser.getAttributeValue(null, "lat");
        String lngStr = xmlPullParser.getAttributeValue(null, "lon");

        m_LatLong = new LatLong(Double.parseDouble(latStr), Double.parseDouble(lngStr));
    }

    public String getLatStr()
    {
        // Needs the wpt start tag to have set m_LatLong.
        return "" + m_LatLong.getLatitude();
    }

    public String getLngStr()
    {
        return "" + m_LatLong.getLongitude();
    }

    public LatLong getLatLng()
    {
        return m_LatLong;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getDesc()
    {
        return m_Desc;
    }

    public GpxWaypointSrcType getWaypointType()
    {
        return m_GpxWaypointSrcType;
    }

    public String getType()
    {
        if (TextUtils.isEmpty(m_Type))
        {
        }

        return m_Type;
    }

    public String getLink()
    {
        return m_Link;
    }




}
