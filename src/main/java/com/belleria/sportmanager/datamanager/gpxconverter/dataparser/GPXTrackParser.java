/*
 * Collects one trk element's name and track points as GpxXmlParser forwards its events. A trkpt
 * start tag creates a GPXTrackSegmentData holding lat and lon, an ele text event fills in its
 * elevation, and the trkpt end tag appends the point to three collections kept at equal length:
 * the vertex JSON array, the LatLong list and the elevation list. Each override calls the base
 * first, so getStartTagName names the current element.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.dataparser;

import com.belleria.sportmanager.datamanager.datamodel.LatLong;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class GPXTrackParser extends GPXBaseParser
{

    //--[Global Variables]-------------------------------------------------------------------------

    private String m_RouteName = "";

    private GPXTrackSegmentData m_GPXTrackSegmentData = null;
    private JSONArray m_VertexJSONArray = new JSONArray();
    private ArrayList<LatLong> m_RouteVertexList = new ArrayList<>();
    private ArrayList<Float> m_RouteEleList = new ArrayList<>();


    //--[Override Functions]-----------------------------------------------------------------------

    @Override
    public void setStartTag(XmlPullParser xmlPullParser)
    {
        super.setStartTag(xmlPullParser);

        if (getStartTagName().equalsIgnoreCase("trkpt"))
        {
            // A fresh segment for each trkpt keeps an earlier point's elevation from carrying over
            // to a point without ele.
            m_GPXTrackSegmentData = new GPXTrackSegmentData();
            m_GPXTrackSegmentData.parserLatLong(xmlPullParser);
        }
    }

    @Override
    public void setEndTag(XmlPullParser _XmlPullParser)
    {
        super.setEndTag(_XmlPullParser);

        // Uses the parser's own current name, because the base call has just cleared
        // getStartTagName.
        if (_XmlPullParser.getName().equalsIgnoreCase("trkpt"))
        {
            try
            {
                // If the point's lat or lon failed to parse, getLatStr throws before anything is
                // appended, so the point is skipped and the three collections stay the same
                // length.
                JSONObject verObj = new JSONObject();
                verObj.put("lat", m_GPXTrackSegmentData.getLatStr());
                verObj.put("lng", m_GPXTrackSegmentData.getLngStr());
                verObj.put("alt", m_GPXTrackSegmentData.getEle());

                m_VertexJSONArray.put(verObj);
                m_RouteVertexList.add(m_GPXTrackSegmentData.getLatLng());
                m_RouteEleList.add(m_GPXTrackSegmentData.getEle());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setText(XmlPullParser xmlPullParser)
    {
        super.setText(xmlPullParser);

        if (getStartTagName().equalsIgnoreCase("ele"))
        {
            m_GPXTrackSegmentData.parserElevation(xmlPullParser);
        }
        else if (getStartTagName().equalsIgnoreCase("name"))
        {
            // Any name element inside the trk sets the route name, including one inside a trkpt;
            // the last one read wins.
            m_RouteName = xmlPullParser.getText();
        }
    }


    //--[Public Functions]-------------------------------------------------------------------------

    public String getRouteName()
    {
        return m_RouteName;
    }

    public String getVertexJSONStr()
    {
        return m_VertexJSONArray.toString();
    }

    public JSONArray getVertexJSON()
    {
        return m_VertexJSONArray;
    }

    public ArrayList<LatLong> getRouteVertexList()
    {
        return m_RouteVertexList;
    }

    public ArrayList<Float> getRouteEleList()
    {
        return m_RouteEleList;
    }


}
