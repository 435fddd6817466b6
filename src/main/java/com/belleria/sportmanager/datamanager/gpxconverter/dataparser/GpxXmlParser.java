/*
 * Reads a GPX document with an XmlPullParser and builds a GPXData from it. The event loop hands
 * each wpt or trk element to a fresh element parser, forwards nested tags and text to it, and at
 * the element's end tag passes it into m_GPXData; the gpx end tag triggers the ascent, descent and
 * distance calculations. The result is a GPXStatus, and after success or outofLimit m_GPXData
 * holds the data read so far.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.dataparser;

import android.util.Log;

import com.belleria.sportmanager.datamanager.gpxconverter.GPXStatus;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXData;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXInputData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GpxXmlParser
{

    //--[Constant Variables]-----------------------------------------------------------------------

    private static final int LIMIT_VERTICES = 30000;


    //--[Global Variables]-------------------------------------------------------------------------

    public GPXData m_GPXData = null;


    //--[Public Functions]-------------------------------------------------------------------------

    public GPXStatus parser(GPXInputData _GpxInputData)
    {
        InputStream inputStream = null;
        try
        {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            if (!_GpxInputData.isStringType())
            {
                inputStream = new FileInputStream(new File(_GpxInputData.filePath));
                // A null encoding lets the pull parser detect the encoding from the document.
                xmlPullParser.setInput(inputStream, null);
            }
            else
            {
                xmlPullParser.setInput(new StringReader(_GpxInputData.gpxStr));
            }

            // Element parser for the wpt or trk currently open, or null outside them.
            GPXBaseParser objParser = null;

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        Log.v("Chk", "START_DOCUMENT");
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        // Element names are matched case-insensitively throughout.
                        if (name.equalsIgnoreCase("wpt"))
                        {
                            objParser = new GPXWaypointParser();
                            objParser.setStartTag(xmlPullParser);
                        }
                        else if (name.equalsIgnoreCase("trk"))
                        {
                            objParser = new GPXTrackParser();
                            objParser.setStartTag(xmlPullParser);
                        }
                        else if (name.equalsIgnoreCase("gpx"))
                        {
                            // Waypoints and tracks are stored in m_GPXData, so they have to appear
                            // inside the gpx element; otherwise the NullPointerException that
                            // follows is caught and reported as parserFail.
                            m_GPXData = new GPXData();
                        }
                        else
                        {
                            // Children of the open wpt or trk update that parser's current element
                            // name and, in a track, a trkpt starts a new point.
                            if (objParser != null)
                            {
                                objParser.setStartTag(xmlPullParser);
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (objParser != null)
                        {
                            objParser.setText(xmlPullParser);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endName = xmlPullParser.getName();
                        if (endName.equalsIgnoreCase("gpx"))
                        {
                            // Ascent has to be computed before generateDistance, which derives
                            // difficulty from it.
                            m_GPXData.generateAscentDescent();
                            m_GPXData.generateDistance();
                        }
                        else if (endName.equalsIgnoreCase("wpt"))
                        {
                            objParser.setEndTag(xmlPullParser);
                            m_GPXData.addGpxWaypoint((GPXWaypointParser)objParser);
                            // Dropping the parser after storing the waypoint means text outside
                            // any wpt or trk is ignored.
                            objParser = null;
                        }
                        else if (endName.equalsIgnoreCase("trkpt") && objParser instanceof GPXTrackParser)
                        {
                            GPXTrackParser gpxTrackParser = (GPXTrackParser)objParser;
                            if (gpxTrackParser != null)
                            {
                                // The check runs before this point is appended, so it sees only
                                // earlier points: point 30002 is the first to find 30001 stored
                                // and stops parsing, while a track of 30001 points passes.
                                if (gpxTrackParser.getRouteVertexList().size() > LIMIT_VERTICES)
                                {
                                    return GPXStatus.outofLimit;
                                }
                            }

                            objParser.setEndTag(xmlPullParser);
                        }
                        else if (endName.equalsIgnoreCase("trk"))
                        {
                            // The track is handed to GPXData before the parser is dropped; a later
                            // trk replaces an earlier one.
                            m_GPXData.setVertext((GPXTrackParser)objParser);
                            objParser.setEndTag(xmlPullParser);
                            objParser = null;
                        }
                        else
                        {
                            if (objParser != null)
                            {
                                objParser.setEndTag(xmlPullParser);
                            }
                        }
                        break;
                }

                eventType = xmlPullParser.next();

            }

            Log.v("Chk", "end");
            // Reached only when the pull parser reports END_DOCUMENT without an exception.
            return GPXStatus.success;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Clearing the data makes isParserSuccess report false after a failed parse.
            m_GPXData = null;
        }
        finally
        {
            // The file stream is closed on every return path, including the early outofLimit
            // return.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return GPXStatus.parserFail;
    }

    public boolean isParserSuccess()
    {
        // Also true after an outofLimit return, since that path keeps m_GPXData.
        return m_GPXData != null;
    }

}
