/*
 * Holds one route's parsed GPX content and derives its statistics. GpxXmlParser creates it at the
 * gpx start tag, feeds it waypoints through addGpxWaypoint and the track through setVertext, then
 * calls generateAscentDescent before generateDistance at the gpx end tag; GPXToJSONFile and
 * GPXOutputData then read the fields and getters. Route name, vertices and elevations come from
 * the stored GPXTrackParser, so those getters and both generate methods need setVertext to have
 * been called first.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.datamodel;

import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.gpxconverter.dataparser.GPXTrackParser;
import com.belleria.sportmanager.datamanager.gpxconverter.dataparser.GPXWaypointParser;
import com.belleria.sportmanager.datamanager.gpxconverter.dataparser.GpxWaypointSrcType;
import com.belleria.sportmanager.datamanager.math.GeographyMath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPXData
{
    //--[Global Variables]-------------------------------------------------------------------------

    public String m_RouteGUID = "";
    public float m_RouteDistance = 0;
    /**
     * Cumulative distance from the first vertex to each vertex, one entry per vertex in the order
     * of the track's vertex list.
     */
    public ArrayList<Float> m_RouteDistanceList = new ArrayList<>();

    /**
     * Parallel to m_SmartSignJSONArray: index i in both lists refers to the same sign, which
     * generateSmartSignDistance relies on.
     */
    public ArrayList<GPXWaypointParser> m_GpxWaypointParserSmartSignList = new ArrayList<>();

    private GPXTrackParser m_GpxTrackParser = null;

    public JSONArray m_SmartSignJSONArray = new JSONArray();
    public JSONArray m_TurnByTurnJSONArray = new JSONArray();
    public double m_Ascent = 0.0f;
    public double m_Descent = 0.0f;
    public int m_Difficulty = 0;


    //--[Constructor]------------------------------------------------------------------------------

    public GPXData()
    {
        super();

        // The GUID also names the output file, so two instances created in the same millisecond
        // share both the GUID and the file name.
        m_RouteGUID = "GPX_" + System.currentTimeMillis();
    }


    //--[Public Functions]-------------------------------------------------------------------------

    public String getRouteName()
    {
        return m_GpxTrackParser.getRouteName();
    }

    public String getVertexJSONStr()
    {
        return  m_GpxTrackParser.getVertexJSONStr();
    }

    public JSONArray getVertexJSONArray()
    {
        return  m_GpxTrackParser.getVertexJSON();
    }

    public String getSmartSignJSONStr()
    {
        return m_SmartSignJSONArray.toString();
    }

    public String getTurnByTurnJSONStr()
    {
        return m_TurnByTurnJSONArray.toString();
    }

    public void setVertext(GPXTrackParser _GPXTrackParser)
    {
        m_GpxTrackParser = _GPXTrackParser;
    }

    public void addGpxWaypoint(GPXWaypointParser _GPXWaypointParser)
    {
        GpxWaypointSrcType gpxWaypointSrcType = _GPXWaypointParser.getWaypointType();
        // Waypoints whose src matched the turn-by-turn marker become instructions; every other
        // waypoint becomes a sign.
        switch (gpxWaypointSrcType)
        {
            case smartSign:
                addSmartSign(_GPXWaypointParser);
                break;
            case turnByTurn:
                addTurnByTurn(_GPXWaypointParser);
                break;
        }
    }

    public void generateAscentDescent()
    {
        ArrayList<Float> routeEleList = m_GpxTrackParser.getRouteEleList();
        // Example with elevations 10, 15, 12, 20: the differences +5, -3 and +8 give ascent 13 and
        // descent 3, and a zero difference adds nothing; a point without an ele element carries
        // elevation 0 and takes part like any other.
        float preEle = 0.0f;
        for (int i = 0; i < routeEleList.size(); i++)
        {
            float ele = routeEleList.get(i);

            if (i > 0)
            {
                float diff = ele - preEle;
                if (diff >= 0)
                {
                    m_Ascent += diff;
                }
                else
                {
                    m_Descent += Math.abs(diff);
                }
            }

            preEle = ele;
        }
    }

    public void generateDistance()
    {
        generateVertextDistance();
        // Sign distances are looked up in m_RouteDistanceList, so the vertex distances have to be
        // built first.
        generateSmartSignDistance();

        // Difficulty depends on m_Ascent, which is why generateAscentDescent has to run before
        // this method.
        m_Difficulty = GeographyMath.calculateLevel(m_RouteDistance, m_Ascent);
    }


    //--[Private Functions]------------------------------------------------------------------------

    private void generateVertextDistance()
    {
        LatLong lastLatLong = null;

        for (int i = 0; i < m_GpxTrackParser.getRouteVertexList().size(); i++)
        {
            LatLong latLong = m_GpxTrackParser.getRouteVertexList().get(i);

            if (i > 0)
            {
                // Example: segments of 100 and 50 between three vertices give list entries 0, 100
                // and 150 and a total of 150; on a first call the first vertex records 0.
                m_RouteDistance += GeographyMath.getPosDist(lastLatLong.latitude, lastLatLong.longitude, latLong.latitude, latLong.longitude);
            }

            m_RouteDistanceList.add(m_RouteDistance);
            lastLatLong = latLong;
        }
    }

    public void generateSmartSignDistance()
    {
        try
        {
            for (int i = 0; i < m_GpxWaypointParserSmartSignList.size(); i++)
            {
                GPXWaypointParser gpxWaypointParser = m_GpxWaypointParserSmartSignList.get(i);

                // CalculateSignDistOnRoute receives the vertices, their cumulative distances and
                // the sign's position, and its result is stored in the sign's JSON object as a
                // string.
                float signDistOnRoute = (float) GeographyMath.CalculateSignDistOnRoute(m_GpxTrackParser.getRouteVertexList(), m_RouteDistanceList,
                        gpxWaypointParser.getLatLng());

                JSONObject signObj = m_SmartSignJSONArray.getJSONObject(i);
                signObj.put("distance", "" + signDistOnRoute);
            }
        }
        catch (Exception e) {
            // An exception ends the loop, so the remaining signs get no distance field.
            e.printStackTrace();
        }
    }


    private void addSmartSign(GPXWaypointParser _GPXWaypointParser)
    {
        try
        {
            JSONObject signObj = new JSONObject();
            signObj.put("type", _GPXWaypointParser.getType());
            signObj.put("lat", _GPXWaypointParser.getLatStr());
            signObj.put("lng", _GPXWaypointParser.getLngStr());
            signObj.put("name", _GPXWaypointParser.getName());
            signObj.put("text", _GPXWaypointParser.getDesc());
            signObj.put("thumb", _GPXWaypointParser.getLink());

            // The JSON object and the parser are appended together so the two lists keep matching
            // indexes.
            m_SmartSignJSONArray.put(signObj);
            m_GpxWaypointParserSmartSignList.add(_GPXWaypointParser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addTurnByTurn(GPXWaypointParser _GPXWaypointParser)
    {
        try
        {
            JSONObject insObj = new JSONObject();
            insObj.put("lat", _GPXWaypointParser.getLatStr());
            insObj.put("lng", _GPXWaypointParser.getLngStr());
            insObj.put("text", _GPXWaypointParser.getDesc());
            // For instructions, the waypoint's type text is stored as the direction.
            insObj.put("direction", _GPXWaypointParser.getType());

            m_TurnByTurnJSONArray.put(insObj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
